/*
 * Extends Scan with a dropped-call reason, and toString appends that reason to the Scan text,
 * joined by "+{".
 */
package com.ralnonex.data.lib.model;

public class CallScan extends Scan {

    private String droppedCallReason;

    public String getDroppedCallReason() {
        return droppedCallReason;
    }

    public void setDroppedCallReason(String droppedCallReason) {
        this.droppedCallReason = droppedCallReason;
    }

    @Override
    public String toString() {
        return super.toString() + "+{" +
                "droppedCallReason='" + droppedCallReason + '\'' +
                '}';
    }
}
