/*
 * Holds one 2G CDMA cell reading as nullable Integer fields on top of the ids and timestamp
 * inherited from Cell, and gives it value equality, a matching hash and a validity check. Equality
 * and the hash cover the inherited ecid and cellid plus all five fields declared here, but never
 * the timestamp, so two readings of the same cell taken at different times compare equal. A
 * reading counts as valid once bsc is set, whatever the other fields hold.
 */
package com.ralnonex.sce.lib.model.cell;

import com.ralnonex.sce.lib.model.util.CompareUtils;

import java.io.Serializable;

/**
 * POJO class for 2G CDMA cell information.
 *
 * Mandatory information to consider for a 2G CDMA cell as valid are a BSC that is not <tt>null</tt>.
 *
 */
public class Cell2gCdma extends Cell implements Serializable {

    /**
     * The only field isValid checks; while it is null the reading is not valid even if every other
     * field is set.
     */
    private Integer bsc;
    private Integer lac;
    private Integer networkId;
    private Integer systemId;
    private Integer rx;

    public Integer getBsc() {
        return bsc;
    }

    public void setBsc(Integer bsc) {
        this.bsc = bsc;
    }

    public Integer getLac() {
        return lac;
    }

    public void setLac(Integer lac) {
        this.lac = lac;
    }

    @Override
    public String toString() {
        return "Cell2gCdma{" +
                "bsc=" + bsc +
                ", lac=" + lac +
                ", networkId=" + networkId +
                ", systemId=" + systemId +
                ", rx=" + rx +
                '}';
    }

    @Override
    public boolean equals(final Object obj) {
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // Cell2gCdma. The fields are compared through CompareUtils.equals in turn, and the chain
        // stops at the first mismatch.
        boolean ret = false;
        if (this == obj) {
            ret = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            final Cell2gCdma that = (Cell2gCdma) obj;
            ret = CompareUtils.equals(this.ecid, that.ecid) &&
                    CompareUtils.equals(this.cellid, that.cellid) &&
                    CompareUtils.equals(this.bsc, that.bsc) &&
                    CompareUtils.equals(this.networkId, that.networkId) &&
                    CompareUtils.equals(this.systemId, that.systemId) &&
                    CompareUtils.equals(this.rx, that.rx) &&
                    CompareUtils.equals(this.lac, that.lac);
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Starts from bsc and folds in the other six fields with the multiply-by-31 step, where a
        // null field adds 0. The int may overflow and wrap, which does not harm a hash value.
        int ret = bsc != null ? bsc.hashCode() : 0;
        ret = 31 * ret + (ecid != null ? ecid.hashCode() : 0);
        ret = 31 * ret + (cellid != null ? cellid.hashCode() : 0);
        ret = 31 * ret + (lac != null ? lac.hashCode() : 0);
        ret = 31 * ret + (networkId != null ? networkId.hashCode() : 0);
        ret = 31 * ret + (systemId != null ? systemId.hashCode() : 0);
        ret = 31 * ret + (rx != null ? rx.hashCode() : 0);
        return ret;
    }

    @Override
    public boolean isValid() {
        return bsc != null;
    }

    public Integer getNetworkId() {
        return networkId;
    }

    public void setNetworkId(final Integer networkId) {
        this.networkId = networkId;
    }

    public Integer getSystemId() {
        return systemId;
    }

    public void setSystemId(final Integer systemId) {
        this.systemId = systemId;
    }

    public Integer getRx() {
        return rx;
    }

    public void setRx(final Integer rx) {
        this.rx = rx;
    }

}
