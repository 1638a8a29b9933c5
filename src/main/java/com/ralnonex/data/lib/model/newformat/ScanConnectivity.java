package com.ralnonex.data.lib.model.newformat;

import com.ralnonex.data.lib.model.ConnectionReport;

/**
 * Connectivity section of a new-format scan.
 */
public class ScanConnectivity {

    private ConnectionReport.NetworkType type;

    public ScanConnectivity(ConnectionReport.NetworkType type) {
        this.type = type;
    }

    public ConnectionReport.NetworkType getType() {
        return type;
    }

    public void setType(ConnectionReport.NetworkType type) {
        this.type = type;
    }


}
