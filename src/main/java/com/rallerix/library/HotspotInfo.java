package com.rallerix.library;

/**
 * What the library knows of the hotspot in use: whether it made and manages the network
 * configuration (settings "ApprovedCreated" and "ApprovedManaged", which BxReceiver also reads to
 * remove it after a crash) and whether user interventions are tracked on it (option 80, full
 * management).
 */
public class HotspotInfo {
    private final BandwidthManager app;

    public HotspotInfo(BandwidthManager app) {
        this.app = app;
    }

    public Boolean isManaged() {
        return app.getSettings().getBoolean("ApprovedCreated", false) && app.getSettings().getBoolean("ApprovedManaged", false);
    }

    public Boolean tracksInterventions() {
        return isManaged() && app.getTimeSeries().getOption(80);
    }
}
