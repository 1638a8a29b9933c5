package com.ralnonex.data.lib.model;

/**
 * Report of a dock state change. The two-argument constructor writes the inherited ts field
 * directly.
 */
public class DockReport extends Report {

    /**
     * This enum defines all the dock states
     */
    public enum DockState {
        DOCKED,
        UNDOCKED
    }

    private DockState dockState;


    public DockReport() {

    }

    /**
     * @param timestamp
     * @param dockState
     */
    public DockReport(long timestamp, DockState dockState) {
        this.ts = timestamp;
        this.dockState = dockState;
    }

    /**
     * @return the dockState
     */
    public DockState getDockState() {
        return dockState;
    }


    /**
     * @param dockState the dockState to set
     */
    public void setDockState(DockState dockState) {
        this.dockState = dockState;
    }

    @Override
    public String toString() {
        return "DockReport{" +
                "dockState=" + dockState +
                '}';
    }
}
