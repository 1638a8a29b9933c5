/*
 * Records a cellular data connection state and a telephony network type as a Report. The full
 * constructor turns raw integer codes into enum values by their ordinal position.
 */
package com.ralnonex.data.lib.model;

public class CellularDataConnectionReport extends Report {

    public enum DataConnectionState {
        DATA_DISCONNECTED,
        DATA_CONNECTING,
        DATA_CONNECTED,
        DATA_SUSPENDED,
        UNKNOWN;
    }

    private DataConnectionState state;
    private TelephonyNetworkType networkType;

    public CellularDataConnectionReport() {
    }

    public CellularDataConnectionReport(long timestamp,
                                        int state,
                                        int networkType
    ) {
        this.ts = timestamp;
        // networkType is used as an ordinal into TelephonyNetworkType. Negative codes, or codes at
        // or past the enum's length, map to UNKNOWN.
        if (networkType >= 0 && networkType < TelephonyNetworkType.values().length)
            this.networkType = TelephonyNetworkType.values()[networkType];
        else
            this.networkType = TelephonyNetworkType.UNKNOWN;

        // -1 maps to UNKNOWN explicitly, and other codes index DataConnectionState by ordinal. So
        // 0 to 3 give DATA_DISCONNECTED through DATA_SUSPENDED, while 4 and anything from 5 up
        // give UNKNOWN.
        if (state == -1) {   // unknown data state
            this.state = DataConnectionState.UNKNOWN;
        } else if (state < DataConnectionState.values().length)
            this.state = DataConnectionState.values()[state];
        else
            this.state = DataConnectionState.UNKNOWN;

    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the same ts value that setTs writes.
     */
    public long getTimestamp() {
        return ts;
    }

    @Override
    public void setTs(long time) {
        this.ts = time;
    }

    /**
     * @return the state
     */
    public DataConnectionState getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(DataConnectionState state) {
        this.state = state;
    }

    public TelephonyNetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(TelephonyNetworkType networkType) {
        this.networkType = networkType;
    }
}
