/*
 * Holds one LTE cell reading: the inherited ecid, cellid and timestamp plus nine optional Integer
 * fields (cqi, enb, pci, rsrp, rsrq, rssnr, rx, ta, tac). Unlike the 2G and 3G types, a reading is
 * valid only when enb is set as well as ecid and cellid. equals compares the two inherited ids and
 * all nine fields but ignores the timestamp, and hashCode folds in the same fields.
 */
package com.ralnonex.sce.lib.model.cell;

import com.ralnonex.sce.lib.model.util.CompareUtils;

import java.io.Serializable;

/**
 * POJO class for LTE cell information.
 *
 * Mandatory information to consider for a LTE cell as valid are an ECID, a CellID and an eNB that are not <tt>null</tt>.
 *
 */
public class CellLte extends Cell implements Serializable {

    private Integer cqi;
    /**
     * Mandatory for isValid, together with ecid and cellid; none of the 2G or 3G types needs a
     * value like this to be valid.
     */
    private Integer enb;
    private Integer pci;
    private Integer rsrp;
    private Integer rsrq;
    private Integer rssnr;
    private Integer rx;
    private Integer ta;
    private Integer tac;

    public Integer getCqi() {
        return cqi;
    }

    public void setCqi(final Integer cqi) {
        this.cqi = cqi;
    }

    public Integer getEnb() {
        return enb;
    }

    public void setEnb(final Integer enb) {
        this.enb = enb;
    }

    public Integer getPci() {
        return pci;
    }

    public void setPci(final Integer pci) {
        this.pci = pci;
    }

    public Integer getRsrp() {
        return rsrp;
    }

    public void setRsrp(final Integer rsrp) {
        this.rsrp = rsrp;
    }

    public Integer getRsrq() {
        return rsrq;
    }

    public void setRsrq(final Integer rsrq) {
        this.rsrq = rsrq;
    }

    public Integer getRssnr() {
        return rssnr;
    }

    public void setRssnr(final Integer rssnr) {
        this.rssnr = rssnr;
    }

    public Integer getRx() {
        return rx;
    }

    public void setRx(final Integer rx) {
        this.rx = rx;
    }

    public Integer getTa() {
        return ta;
    }

    public void setTa(final Integer ta) {
        this.ta = ta;
    }

    public Integer getTac() {
        return tac;
    }

    public void setTac(final Integer tac) {
        this.tac = tac;
    }

    @Override
    public String toString() {
        return "ExtractedCellInfoLte{" +
                "cellid=" + cellid +
                ", ecid=" + ecid +
                ", enb=" + enb +
                ", tac=" + tac +
                ", pci=" + pci +
                ", ta=" + ta +
                ", rx=" + rx +
                ", rsrp=" + rsrp +
                ", rsrq=" + rsrq +
                ", cqi=" + cqi +
                ", rssnr=" + rssnr +
                '}';
    }

    @Override
    public boolean equals(final Object obj) {
        // Only an object whose class is exactly CellLte can be equal. The eleven fields are then
        // compared one by one through CompareUtils.equals, and the timestamp is never consulted,
        // so repeated readings of one cell taken at different times are equal.
        boolean ret = false;
        if (this == obj) {
            ret = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            final CellLte that = (CellLte) obj;
            ret = CompareUtils.equals(this.ecid, that.ecid) &&
                    CompareUtils.equals(this.cellid, that.cellid) &&
                    CompareUtils.equals(this.enb, that.enb) &&
                    CompareUtils.equals(this.tac, that.tac) &&
                    CompareUtils.equals(this.pci, that.pci) &&
                    CompareUtils.equals(this.ta, that.ta) &&
                    CompareUtils.equals(this.rx, that.rx) &&
                    CompareUtils.equals(this.rsrp, that.rsrp) &&
                    CompareUtils.equals(this.rsrq, that.rsrq) &&
                    CompareUtils.equals(this.cqi, that.cqi) &&
                    CompareUtils.equals(this.rssnr, that.rssnr);
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Starts from enb and applies ret = 31 * ret + the field's hash for each following field,
        // with 0 for a null field. With this many fields the value soon overflows int and wraps,
        // which does not matter for hashing. Every field that equals compares also feeds the hash,
        // so equal readings always share a hash code.
        int ret = enb != null ? enb.hashCode() : 0;
        ret = 31 * ret + (ecid != null ? ecid.hashCode() : 0);
        ret = 31 * ret + (cellid != null ? cellid.hashCode() : 0);
        ret = 31 * ret + (enb != null ? enb.hashCode() : 0);
        ret = 31 * ret + (tac != null ? tac.hashCode() : 0);
        ret = 31 * ret + (pci != null ? pci.hashCode() : 0);
        ret = 31 * ret + (ta != null ? ta.hashCode() : 0);
        ret = 31 * ret + (rx != null ? rx.hashCode() : 0);
        ret = 31 * ret + (rsrp != null ? rsrp.hashCode() : 0);
        ret = 31 * ret + (rsrq != null ? rsrq.hashCode() : 0);
        ret = 31 * ret + (cqi != null ? cqi.hashCode() : 0);
        ret = 31 * ret + (rssnr != null ? rssnr.hashCode() : 0);
        return ret;
    }

    @Override
    public boolean isValid() {
        // Example: ecid=1, cellid=2 and enb=null gives false; setting enb to any value, including
        // 0, makes it true.
        return ecid != null && cellid != null && enb != null;
    }
}
