/*
 * Holds the dropped-call details of a scan in the export format: a flag, a reason text and an
 * error code. NewScan gets a filled instance from DroppedCallUtils.
 */
package com.ralnonex.data.lib.model.newformat;

public class Call {

    // Call
    private boolean dropped;
    private String droppedReason;
    private Long droppedErrorCode;

    /**
     * Parameter order differs from field order: the reason comes first, then the error code, then
     * the flag.
     */
    public Call(String droppedCallReason, Long droppedErrorCode, boolean droppedCall) {
        this.dropped = droppedCall;
        this.droppedReason = droppedCallReason;
        this.droppedErrorCode = droppedErrorCode;
    }

    public boolean getDropped() {
        return dropped;
    }

    public void setDropped(boolean dropped) {
        this.dropped = dropped;
    }

    public String getDroppedReason() {
        return droppedReason;
    }

    public void setDroppedReason(String droppedReason) {
        this.droppedReason = droppedReason;
    }

    public Long getDroppedErrorCode() {
        return droppedErrorCode;
    }

    public void setDroppedErrorCode(Long droppedErrorCode) {
        this.droppedErrorCode = droppedErrorCode;
    }
}
