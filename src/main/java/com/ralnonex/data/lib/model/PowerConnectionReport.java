package com.ralnonex.data.lib.model;

/**
 * Report of a power connection change. The no-argument constructor leaves the state null.
 */
public class PowerConnectionReport extends Report {

    /**
     * This enum defines all the execution power states
     */
    public enum PowerState {
        CONNECTED,
        UNCONNECTED
    }

    private PowerState powerState;


    public PowerConnectionReport() {

    }

    /**
     * @param timestamp
     * @param powerState
     */
    public PowerConnectionReport(long timestamp, PowerState powerState) {
        this.ts = timestamp;
        this.powerState = powerState;
    }


    /**
     * @return the powerState
     */
    public PowerState getPowerState() {
        return powerState;
    }


    /**
     * @param powerState the powerState to set
     */
    public void setPowerState(PowerState powerState) {
        this.powerState = powerState;
    }

    @Override
    public String toString() {
        return "PowerConnectionReport{" +
                "powerState=" + powerState +
                '}';
    }
}
