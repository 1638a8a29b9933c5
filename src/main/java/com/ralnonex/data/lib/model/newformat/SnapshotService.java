package com.ralnonex.data.lib.model.newformat;

import com.ralnonex.data.lib.model.ServiceStateReport;

/**
 * Service-state section of a new-format snapshot.
 */
public class SnapshotService {

    private ServiceStateReport.ServiceState status;
    private ServiceStateReport.ServiceState lastStatus;

    public SnapshotService(ServiceStateReport.ServiceState status, ServiceStateReport.ServiceState lastStatus) {
        this.status = status;
        this.lastStatus = lastStatus;
    }

    public ServiceStateReport.ServiceState getStatus() {
        return status;
    }

    public void setStatus(ServiceStateReport.ServiceState status) {
        this.status = status;
    }


}
