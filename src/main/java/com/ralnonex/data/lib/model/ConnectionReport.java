package com.ralnonex.data.lib.model;

import android.net.NetworkInfo;

public class ConnectionReport extends Report {

    public enum NetworkType {
        MOBILE, WIFI, MOBILE_MMS, MOBILE_SUPL, MOBILE_DUN,
        MOBILE_HIPRI, WIMAX, BLUETOOTH, DUMMY, ETHERNET, NONE, UNKNOWN;
    }

    private NetworkType networkType;
    private boolean noConnectivity;
    private boolean failOver;
    private boolean roaming;
    /**
     * Initialized to UNKNOWN so we can keep track of Connectivity reports properly.
     * Initializing the field to UNKNOWN avoids further checks for null values all over the codebase
     */
    private NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
    private String cellularNetworkType;
    private RoamingType roamingType;


    public ConnectionReport() {
    }

    /**
     * @param timestamp
     */
    public ConnectionReport(long timestamp, NetworkInfo info, RoamingType roamingType) {
        // Copies failover, roaming, subtype name and state from info, which must not be null.
        // noConnectivity keeps its default of false.
        this.ts = timestamp;
        this.failOver = info.isFailover();
        this.roaming = info.isRoaming();
        this.cellularNetworkType = info.getSubtypeName();
        this.roamingType = roamingType;
        // The platform connection type is mapped by ordinal, so the NetworkType constants must
        // stay in the platform's order. Codes at or past values().length become UNKNOWN.
        if (info.getType() < ConnectionReport.NetworkType.values().length)
            this.networkType = ConnectionReport.NetworkType.values()[info.getType()];
        else
            this.networkType = ConnectionReport.NetworkType.UNKNOWN;
        this.state = info.getState();

    }

    /**
     * RoamingType.UNKNOWN will be set
     *
     * @param timestamp
     */
    public ConnectionReport(long timestamp, ConnectionReport.NetworkType networkType) {
        // state keeps its UNKNOWN default. failOver and roaming stay false, and
        // cellularNetworkType stays null.
        this.ts = timestamp;
        this.networkType = networkType;
        this.roamingType = RoamingType.UNKNOWN;
    }

    /**
     * @param timestamp
     * @param noConnectivity
     */
    public ConnectionReport(long timestamp, ConnectionReport.NetworkType networkType, boolean noConnectivity) {
        // Same as the two-argument constructor, but also records whether connectivity is absent.
        // state again stays UNKNOWN.
        this.ts = timestamp;
        this.networkType = networkType;
        this.noConnectivity = noConnectivity;
        this.roamingType = RoamingType.UNKNOWN;
    }

    /**
     * @return the state
     */
    public NetworkInfo.State getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(NetworkInfo.State state) {
        this.state = state;
    }

    /**
     * @return the roaming
     */
    public boolean isRoaming() {
        return roaming;
    }

    /**
     * @param roaming the roaming to set
     */
    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    /**
     * @return the failOver
     */
    public boolean isFailOver() {
        return failOver;
    }

    /**
     * @param failOver the failOver to set
     */
    public void setFailOver(boolean failOver) {
        this.failOver = failOver;
    }

    /**
     * @return the networkType
     */
    public NetworkType getNetworkType() {
        return networkType;
    }

    /**
     * @param networkType the networkType to set
     */
    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    /**
     * @return the noConnectivity
     */
    public boolean isNoConnectivity() {
        return noConnectivity;
    }

    /**
     * @param noConnectivity the noConnectivity to set
     */
    public void setNoConnectivity(boolean noConnectivity) {
        this.noConnectivity = noConnectivity;
    }

    /**
     * @return the cellularNetworkType
     */
    public String getCellularNetworkType() {
        return cellularNetworkType;
    }

    /**
     * @param cellularNetworkType the cellularNetworkType to set
     */
    public void setCellularNetworkType(String cellularNetworkType) {
        this.cellularNetworkType = cellularNetworkType;
    }

    public RoamingType getRoamingType() {
        return roamingType;
    }

    public void setRoamingType(RoamingType roamingType) {
        this.roamingType = roamingType;
    }

    /**
     * Lists every field except the id and timestamp.
     */
    @Override
    public String toString() {
        return "ConnectionReport{" +
                "networkType=" + networkType +
                ", noConnectivity=" + noConnectivity +
                ", failOver=" + failOver +
                ", roaming=" + roaming +
                ", cellularNetworkType='" + cellularNetworkType + '\'' +
                ", roamingType=" + roamingType +
                ", state=" + state +
                '}';
    }
}
