/*
 * Holds one 2G GSM cell reading with bsc, lac and rx beside the inherited ecid, cellid and
 * timestamp. Validity needs both ecid and cellid, while bsc may stay null. equals and hashCode
 * cover all five id and signal fields but not the timestamp.
 */
package com.ralnonex.sce.lib.model.cell;

import com.ralnonex.sce.lib.model.util.CompareUtils;

import java.io.Serializable;

/**
 * POJO class for 2G GSM cell information.
 *
 * Mandatory information to consider for a 2G GSM cell as valid are an ECID and a CellID  that are not <tt>null</tt>.
 *
 */
public class Cell2gGsm extends Cell implements Serializable {

    private Integer bsc;
    private Integer lac;
    private Integer rx;

    public Cell2gGsm() {
    }

    /**
     * timestamp is a boxed Long that is unboxed into the primitive field, so passing null throws
     * NullPointerException. bsc is not set here and stays null until setBsc is called.
     */
    public Cell2gGsm(final Integer cellid, final Integer ecid, final Integer lac, final Integer rx, final Long timestamp) {
        this.ecid = ecid;
        this.cellid = cellid;
        this.lac = lac;
        this.rx = rx;
        this.timestamp = timestamp;

    }

    public Integer getBsc() {
        return bsc;
    }

    public void setBsc(final Integer bsc) {
        this.bsc = bsc;
    }

    public Integer getLac() {
        return lac;
    }

    public void setLac(final Integer lac) {
        this.lac = lac;
    }

    @Override
    public String toString() {
        return "ExtractedCell2gGsm{" +
                "bsc=" + bsc +
                ", ecid=" + ecid +
                ", cellid=" + cellid +
                ", lac=" + lac +
                '}';
    }

    @Override
    public boolean equals(final Object obj) {
        boolean ret = false;
        if (this == obj) {
            ret = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            final Cell2gGsm that = (Cell2gGsm) obj;

            // An exact class match is required first. Then ecid, cellid, bsc, rx and lac are
            // compared in order, and the timestamp plays no part.
            ret = CompareUtils.equals(this.ecid, that.ecid) &&
                    CompareUtils.equals(this.cellid, that.cellid) &&
                    CompareUtils.equals(this.bsc, that.bsc) &&
                    CompareUtils.equals(this.rx, that.rx) &&
                    CompareUtils.equals(this.lac, that.lac);

        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Example: with bsc=1, lac=2 and every other field null, ret is 1, then 31*1+2=33, then
        // 1023, then 31713, and finally 983103.
        int ret = bsc != null ? bsc.hashCode() : 0;
        ret = 31 * ret + (lac != null ? lac.hashCode() : 0);
        ret = 31 * ret + (ecid != null ? ecid.hashCode() : 0);
        ret = 31 * ret + (cellid != null ? cellid.hashCode() : 0);
        ret = 31 * ret + (rx != null ? rx.hashCode() : 0);
        return ret;
    }

    @Override
    public boolean isValid() {
        return ecid != null && cellid != null;
    }

    public Integer getRx() {
        return rx;
    }

    public void setRx(final Integer rx) {
        this.rx = rx;
    }
}
