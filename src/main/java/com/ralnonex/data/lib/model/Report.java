package com.ralnonex.data.lib.model;

/**
 * Base of the report entities: the row id and the time the report was taken (ms). Subclasses
 * write both fields directly.
 */
public abstract class Report {

    protected long id;
    protected long ts;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
