package com.rallerix.library;

/**
 * What the library knows of the hotspot in use: whether it made and manages the network
 * configuration (settings "ApprovedManaged") and whether user interventions are tracked on it
 * (option 80, full management).
 */
public class HotspotInfo {
    private final BandwidthManager app;

    public HotspotInfo(BandwidthManager app) {
        this.app = app;
    }

    public Boolean isManaged() {
        return app.getApprovalStatus().isApproved() && app.getSettings().getBoolean("ApprovedManaged", false);
    }

    public Boolean tracksInterventions() {
        return isManaged() && app.getTimeSeries().getOption(80);
    }
}
