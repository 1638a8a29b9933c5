/*
 * Records a service state as a Report, converting an integer code from the full constructor into a
 * ServiceState by ordinal. toString prints the id, the timestamp and the state.
 */
package com.ralnonex.data.lib.model;

public class ServiceStateReport extends Report {

    /**
     * This enum defines all the execution service states
     */
    public enum ServiceState {
        STATE_IN_SERVICE,
        STATE_OUT_OF_SERVICE,
        STATE_EMERGENCY_ONLY,
        STATE_POWER_OFF,
        UNKNOWN;
    }

    private ServiceState serviceState;


    public ServiceStateReport() {

    }

    /**
     *
     * @param timestamp
     * @param state
     */
    public ServiceStateReport(long timestamp, int state) {
        this.ts = timestamp;
        // -1 maps to UNKNOWN, and other codes index the enum directly. So 0 gives
        // STATE_IN_SERVICE, 3 gives STATE_POWER_OFF and 4 gives UNKNOWN.
        if (state == -1){
            this.serviceState = ServiceState.UNKNOWN;
        }else{
            this.serviceState = ServiceState.values()[state];
        }
    }

    /**
     * @return the serviceState
     */
    public ServiceState getServiceState() {
        return serviceState;
    }

    /**
     * @param serviceState the serviceState to set
     */
    public void setServiceState(ServiceState serviceState) {
        this.serviceState = serviceState;
    }


    @Override
    public String toString() {
        return "ServiceStateReport [id=" + id + ", ts=" + ts + ", serviceState=" + serviceState + "]";
    }


}
