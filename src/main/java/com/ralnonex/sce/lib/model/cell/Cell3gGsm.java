/*
 * Holds one 3G GSM cell reading with rnc, psc, lac and rscp alongside the inherited ecid, cellid
 * and timestamp. The full constructor fills every field except rnc, which only its setter sets.
 * Validity needs cellid and ecid. equals and hashCode both cover the six id and signal fields and
 * ignore the timestamp.
 */
package com.ralnonex.sce.lib.model.cell;

import com.ralnonex.sce.lib.model.util.CompareUtils;

import java.io.Serializable;

/**
 * POJO class for 3G GSM cell information.
 *
 * Mandatory information to consider for a 3G GSM cell as valid are an ECID and CellID that are not <tt>null</tt>.
 *
 */
public class Cell3gGsm extends Cell implements Serializable {

    private Integer rnc;
    private Integer psc;
    private Integer lac;
    private Integer rscp;

    public Cell3gGsm() {
    }

    /**
     * The argument order is psc, cellid, ecid, lac, rscp, timestamp, unlike the Cell2gGsm
     * constructor, which starts with cellid. Because the first five are all Integer, passing them
     * in the wrong order compiles without error and silently swaps the values.
     */
    public Cell3gGsm(final Integer psc, final Integer cellid, final Integer ecid, final Integer lac, final Integer rscp, final long timestamp) {
        this.psc = psc;
        this.cellid = cellid;
        this.ecid = ecid;
        this.lac = lac;
        this.rscp = rscp;
        this.timestamp = timestamp;
    }

    public Integer getRscp() {
        return rscp;
    }

    public void setRscp(final Integer rscp) {
        this.rscp = rscp;
    }

    public Integer getPsc() {
        return psc;
    }

    public void setPsc(final Integer psc) {
        this.psc = psc;
    }

    public Integer getLac() {
        return lac;
    }

    public void setLac(final Integer lac) {
        this.lac = lac;
    }

    public Integer getRnc() {
        return rnc;
    }

    public void setRnc(final Integer rnc) {
        this.rnc = rnc;
    }

    @Override
    public String toString() {
        return "Cell3gGsm {" +
                "cellid=" + cellid +
                ", ecid=" + ecid +
                ", rnc=" + rnc +
                ", psc=" + psc +
                ", lac=" + lac +
                ", rscp=" + rscp +
                '}';
    }

    @Override
    public boolean equals(final Object obj) {
        boolean ret = false;
        if (this == obj) {
            ret = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            final Cell3gGsm that = (Cell3gGsm) obj;
            // An exact class match comes first, so subclasses never equal this type. Then ecid,
            // cellid, rnc, lac, rscp and psc are compared in that order.
            ret = CompareUtils.equals(this.ecid, that.ecid) &&
                    CompareUtils.equals(this.cellid, that.cellid) &&
                    CompareUtils.equals(this.rnc, that.rnc) &&
                    CompareUtils.equals(this.lac, that.lac) &&
                    CompareUtils.equals(this.rscp, that.rscp) &&
                    CompareUtils.equals(this.psc, that.psc);

        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Each step is ret = 31 * ret + the field's hash, with 0 for null. Example: with psc=3 and
        // every other field null, ret goes 0, 3, 93, 2883, 89373 and ends at 2770563.
        int ret = rnc != null ? rnc.hashCode() : 0;
        ret = 31 * ret + (psc != null ? psc.hashCode() : 0);
        ret = 31 * ret + (ecid != null ? ecid.hashCode() : 0);
        ret = 31 * ret + (cellid != null ? cellid.hashCode() : 0);
        ret = 31 * ret + (lac != null ? lac.hashCode() : 0);
        ret = 31 * ret + (rscp != null ? rscp.hashCode() : 0);
        return ret;
    }

    @Override
    public boolean isValid() {
        return cellid != null && ecid != null;
    }
}
