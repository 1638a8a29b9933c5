/*
 * Holds a connectivity snapshot as three strings: the current network type, the last network type
 * and the connection state. One constructor turns enum values into their constant names and the
 * other takes the strings as they are. Getters and setters read and replace each field.
 */
package com.ralnonex.data.lib.model.newformat;

import android.net.NetworkInfo;

import com.ralnonex.data.lib.model.ConnectionReport;

public class SnapshotConnectivity {

    private String type;

    private String lastType;

    private String state;

    /**
     * Stores each enum's name(), such as CONNECTED for the state. A null argument leaves its field
     * null instead of failing.
     */
    public SnapshotConnectivity(ConnectionReport.NetworkType connectivityType, ConnectionReport.NetworkType lastConnectivityType, NetworkInfo.State connectivtyState){

        super();

        if (connectivityType !=null) {
            this.type = connectivityType.name();
        }
        if (lastConnectivityType != null) {
            this.lastType = lastConnectivityType.name();
        }
        if (connectivtyState != null) {
            this.state = connectivtyState.name();
        }

    }

    /**
     * Copies the strings without checking them, so null or any other text is kept as given.
     */
    public SnapshotConnectivity(String type, String lastType, String state){

        super();

        this.type = type;
        this.lastType = lastType;
        this.state = state;

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastType() {
        return lastType;
    }

    public void setLastType(String lastType) {
        this.lastType = lastType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
