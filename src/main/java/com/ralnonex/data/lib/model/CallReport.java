package com.ralnonex.data.lib.model;

/**
 * Report of a call state at a given time. The no-argument constructor leaves the state null.
 */
public class CallReport extends Report {

    /**
     * This enum defines all the execution call states
     */
    public enum CallState {
        IDLE,
        INCALL,
    }

    private CallState callState;


    public CallReport() {

    }

    public CallReport(long timestamp, CallState callState) {
        // Writes the inherited ts field directly instead of going through setTs.
        this.ts = timestamp;
        this.callState = callState;
    }

    /**
     * @return the callState
     */
    public CallState getCallState() {
        return callState;
    }


    /**
     * @param callState the callState to set
     */
    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    @Override
    public String toString() {
        return "CallReport{" +
                "callState=" + callState +
                '}';
    }
}
