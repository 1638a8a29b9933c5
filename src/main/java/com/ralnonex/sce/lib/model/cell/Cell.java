package com.ralnonex.sce.lib.model.cell;

/**
 * Root class that is extended by cell classes.
 *
 */
public abstract class Cell implements java.io.Serializable {

    /**
     * Subclass constructors assign these fields directly. Either may stay null, and each
     * subclass's isValid decides which ones must be set.
     */
    protected Integer cellid;
    protected Integer ecid;
    /**
     * Stays 0 until set, and no subclass compares it in equals.
     */
    protected long timestamp;

    public Integer getCellid() {
        return cellid;
    }

    public void setCellid(Integer cellid) {
        this.cellid = cellid;
    }

    public Integer getEcid() {
        return ecid;
    }

    public void setEcid(Integer ecid) {
        this.ecid = ecid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns information whether the cell information is valid.
     * Depending on the mode (2G, 3G, LTE) mandatory information that qualifies a cell as valid differ.
     */
    public abstract boolean isValid();
}
