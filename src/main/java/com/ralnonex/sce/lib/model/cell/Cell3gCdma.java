/*
 * Holds one 3G CDMA cell reading: lac, networkId, rnc, systemId and rx on top of the inherited
 * ecid, cellid and timestamp. A reading is valid when both cellid and ecid are set; the other
 * fields are optional. equals compares every field except the timestamp, while hashCode uses only
 * a subset of them, which still gives equal objects equal hashes.
 */
package com.ralnonex.sce.lib.model.cell;

import com.ralnonex.sce.lib.model.util.CompareUtils;

import java.io.Serializable;

/**
 * POJO class for 3G CDMA cell information.
 *
 * Mandatory information to consider for a 3G CDMA cell as valid are an ECID and CellID that are not <tt>null</tt>.
 *
 */
public class Cell3gCdma extends Cell implements Serializable {

    private Integer lac;
    private Integer networkId;
    private Integer rnc;
    private Integer systemId;
    private Integer rx;

    public Integer getLac() {
        return lac;
    }

    public void setLac(final Integer lac) {
        this.lac = lac;
    }

    public Integer getNetworkId() {
        return networkId;
    }

    public void setNetworkId(final Integer networkId) {
        this.networkId = networkId;
    }

    public Integer getRnc() {
        return rnc;
    }

    public void setRnc(final Integer rnc) {
        this.rnc = rnc;
    }

    public Integer getSystemId() {
        return systemId;
    }

    public void setSystemId(final Integer systemId) {
        this.systemId = systemId;
    }

    @Override
    public String toString() {
        return "ExtractedCell3gCdma{" +
                "cellid=" + cellid +
                ", ecid=" + ecid +
                ", rnc=" + rnc +
                ", systemId=" + systemId +
                ", networkId=" + networkId +
                ", lac=" + lac +
                '}';
    }

    @Override
    public boolean equals(final Object obj) {
        // Requires exactly the same class, so subclasses never match. It then checks ecid, cellid,
        // systemId, networkId, lac, rx and rnc with CompareUtils.equals and stops at the first
        // difference.
        boolean ret = false;
        if (this == obj) {
            ret = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            final Cell3gCdma that = (Cell3gCdma) obj;
            ret = CompareUtils.equals(this.ecid, that.ecid) &&
                    CompareUtils.equals(this.cellid, that.cellid) &&
                    CompareUtils.equals(this.systemId, that.systemId) &&
                    CompareUtils.equals(this.networkId, that.networkId) &&
                    CompareUtils.equals(this.lac, that.lac) &&
                    CompareUtils.equals(this.rx, that.rx) &&
                    CompareUtils.equals(this.rnc, that.rnc);

        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Built from rnc, ecid, cellid, systemId, networkId and lac only. rx is left out, so two
        // readings that differ only in rx get the same hash, but equals still tells them apart. A
        // null field contributes 0 at its step.
        int ret = rnc != null ? rnc.hashCode() : 0;
        ret = 31 * ret + (ecid != null ? ecid.hashCode() : 0);
        ret = 31 * ret + (cellid != null ? cellid.hashCode() : 0);
        ret = 31 * ret + (systemId != null ? systemId.hashCode() : 0);
        ret = 31 * ret + (networkId != null ? networkId.hashCode() : 0);
        ret = 31 * ret + (lac != null ? lac.hashCode() : 0);
        return ret;
    }

    @Override
    public boolean isValid() {
        // Example: cellid=12 with ecid=null gives false, even if rnc and lac are set.
        return cellid != null && ecid != null;
    }

    public Integer getRx() {
        return rx;
    }

    public void setRx(final Integer rx) {
        this.rx = rx;
    }
}
