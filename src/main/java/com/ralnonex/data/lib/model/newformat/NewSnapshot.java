/*
 * Converts a stored Snapshot into the export format that NewScan holds in its snapshots list. The
 * constructor copies the scalar fields, turns the type and reason enums into names, and groups the
 * raw values into network, connectivity and service objects. Location, indoorOutdoor and
 * userActivity are built only when the source has a location, an environment or a user activity
 * type; otherwise they stay null.
 */
package com.ralnonex.data.lib.model.newformat;

import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.UserActivity;

public class NewSnapshot {
    private String id;
    private Long time;
    private Long lastDuration;
    private String type;
    private String reason;
    private SnapshotNetwork network;
    private SnapshotConnectivity connectivity;
    private SnapshotService service;
    private Location location;
    private IndoorOutdoor indoorOutdoor;
    private UserActivity userActivity;

    public NewSnapshot(Snapshot s) {
        this.id = s.getSid();
        this.time = s.getTime();
        this.lastDuration = s.getLastDuration();
        // Null-safe: a missing enum becomes a null string rather than throwing.
        this.type = s.getType() != null ? s.getType().name() : null;
        this.reason = s.getReason() != null ? s.getReason().name() : null;

        // Network values are passed through unconverted, unlike ScanNetwork in NewScan, which
        // turns its identifiers and types into strings.
        this.network = new SnapshotNetwork(
                s.getNetworkType(),
                s.getLastNetworkType(),
                s.getRx(),
                s.getSignalInfo(),
                s.getCellInfo(),
                s.getNeighboursCellInfo()
        );

        // Current and previous connectivity type are kept side by side along with the state. The
        // getter name is used exactly as the Snapshot model spells it.
        this.connectivity = new SnapshotConnectivity(
                s.getConnectivityType(),
                s.getLastConnectivityType(),
                s.getConnectivtyState()
        );

        // Carries both the current and the previous service status.
        this.service = new SnapshotService(s.getServiceStatus(), s.getLastServiceStatus());

        if (s.getLocation() != null) {
            // Has the same shape as NewScan.populateLocation: accuracy and speed are widened to
            // double, but the provider comes from getLocationProvider.
            this.location = new Location(
                    s.getLocation().getLat(),
                    s.getLocation().getLon(),
                    (double) s.getAccuracy(),
                    (double) s.getSpeed(),
                    s.getLocationTimestamp(),
                    s.getLocationProvider(),
                    s.getGpsStatus()
            );
        }

        if(s.getEnvironment() != null){
            this.indoorOutdoor = new IndoorOutdoor(
                    s.getEnvironment().name(),
                    s.getEnvironmentConfidence(),
                    s.getEnvironmentTime(),
                    s.getEnvironmentDetector()
            );
        }

        // Only the activity type is null-checked; its confidence and time are copied whatever
        // their values.
        if(s.getUserActivityType() != null){
            this.userActivity = new UserActivity(
                    s.getUserActivityType().name(),
                    s.getUserActivityConfidence(),
                    s.getUserActivityTime()
            );
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getLastDuration() {
        return lastDuration;
    }

    public void setLastDuration(Long lastDuration) {
        this.lastDuration = lastDuration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public SnapshotNetwork getNetwork() {
        return network;
    }

    public void setNetwork(SnapshotNetwork network) {
        this.network = network;
    }

    public SnapshotConnectivity getConnectivity() {
        return connectivity;
    }

    public void setConnectivity(SnapshotConnectivity connectivity) {
        this.connectivity = connectivity;
    }

    public SnapshotService getService() {
        return service;
    }

    public void setService(SnapshotService service) {
        this.service = service;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public IndoorOutdoor getIndoorOutdoor() {
        return indoorOutdoor;
    }

    public void setIndoorOutdoor(IndoorOutdoor indoorOutdoor) {
        this.indoorOutdoor = indoorOutdoor;
    }

    public UserActivity getUserActivity() {
        return userActivity;
    }

    public void setUserActivity(UserActivity userActivity) {
        this.userActivity = userActivity;
    }
}
