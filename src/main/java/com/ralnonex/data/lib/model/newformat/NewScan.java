/*
 * Converts stored scan records into a nested export object. Each of the three constructors first
 * calls populateScan to fill the shared sections: ids, times, user, device, app, network,
 * connectivity, and the optional location and environment. The call constructor then adds a Call,
 * and the throughput constructor adds a DataThroughput with a computed loss ratio. No constructor
 * sets snapshots; a caller attaches them with setSnapshots.
 */
package com.ralnonex.data.lib.model.newformat;

import com.ralnonex.data.lib.model.CallScan;
import com.ralnonex.data.lib.model.DataThroughputScan;
import com.ralnonex.data.lib.model.RoamingType;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.util.DroppedCallUtils;

import java.util.ArrayList;

public class NewScan {
    private String id;
    private Long startTime;
    private Long endTime;
    /**
     * triggeredBy and stoppedReason hold enum constant names, or null when the source enum is
     * null.
     */
    private String triggeredBy;
    private String stoppedReason;
    private User user;
    private Device device;
    private App app;
    private ScanNetwork network;
    private ScanConnectivity connectivity;
    private Location location;
    private IndoorOutdoor indoorOutdoor;
    private Call call;
    private DataThroughput dataThroughput;
    /**
     * Stays null until setSnapshots is called.
     */
    private ArrayList<NewSnapshot> snapshots;

    public NewScan(Scan s) {
        populateScan(s);
    }

    /**
     * Only the dropped-call reason is passed on, and DroppedCallUtils derives the whole Call from
     * it.
     */
    public NewScan(CallScan scan) {
        populateScan(scan);

        // Call
        this.call = DroppedCallUtils.getCall(scan.getDroppedCallReason());
    }

    public NewScan(DataThroughputScan scan) {
        populateScan(scan);

        // Data Throughput
        Float packetLossRatio;
        // The float casts prevent long division. For example, 3 lost of 120 total gives 0.025 here
        // but would give 0 in integer arithmetic. When the lost count is null or 0, the ratio is
        // set to 0f without dividing.
        if (scan.getLostPackets() != null && scan.getLostPackets() > 0) {
            packetLossRatio = ((float) scan.getLostPackets() / (float) scan.getTotalPackets());
        } else {
            packetLossRatio = 0f;
        }
        this.dataThroughput = new DataThroughput(
                scan.getLatency(),
                scan.getLostPackets(),
                scan.getReceivedPackets(),
                scan.getTotalPackets(),
                scan.getDownloadSpeed(),
                scan.getUploadSpeed(),
                scan.getDownloadSize(),
                scan.getUploadSize(),
                scan.getWarmupDownloadSize(),
                scan.getWarmupUploadSize(),
                scan.getServerAddress(),
                packetLossRatio
        );
    }

    /**
     * Overwrites every shared field it sets. getPhoneType() and getNetworkType() are dereferenced
     * without a null check, so the source scan must have both.
     */
    public void populateScan(Scan s) {
        this.id = s.getScanId();
        this.startTime = s.getStartTime();
        this.endTime = s.getEndTime();
        this.triggeredBy = s.getTriggeredBy() != null ? s.getTriggeredBy().name() : null;
        this.stoppedReason = s.getStoppedReason() != null ? s.getStoppedReason().name() : null;
        this.user = new User(s.getUserId());
        this.device = new Device(
                s.getImei(),
                s.getModel(),
                s.getOsVersion(),
                "android",
                s.getManufacturer(),
                s.getPhoneType().name()
        );
        this.app = new App(s.getAppVersion(), s.getFormatVersion(), s.getAppId(), s.getSdkVersion());

        // Network
        RoamingType roamingType = s.getRoaming() != null ? s.getRoaming() : RoamingType.UNKNOWN;
        this.network = populateScanNetwork(s, roamingType);
        this.connectivity = new ScanConnectivity(s.getConnectivityType());

        // Location
        if (s.getLocation() != null) {
            // location and indoorOutdoor are left null when the source scan has no location or
            // environment.
            this.location = populateLocation(s);
        }

        // Environment
        if(s.getEnvironment() != null){
            this.indoorOutdoor = populateIndoorOutdoor(s);
        }
    }

    /**
     * MCC and MNC become decimal strings through Long.toString, so leading zeros are not kept; for
     * example, a value of 1 becomes "1". Roaming and network type are stored as enum names.
     */
    private ScanNetwork populateScanNetwork(Scan s, RoamingType roamingType) {
        return new ScanNetwork(
                Long.toString(s.getMcc()),
                Long.toString(s.getMnc()),
                s.getOperatorName(),
                roamingType.name(),
                s.getNetworkType().name(),
                s.getCellInfo(),
                s.getCellInfosNeighbors()
        );
    }

    /**
     * Accuracy and speed are widened to double. The provider comes from getProvider, whereas
     * NewSnapshot reads getLocationProvider.
     */
    private Location populateLocation(Scan s) {
        return new Location(
                s.getLocation().getLat(),
                s.getLocation().getLon(),
                (double) s.getAccuracy(),
                (double) s.getSpeed(),
                s.getLocationTimestamp(),
                s.getProvider(),
                s.getGpsStatus()
        );
    }

    private IndoorOutdoor populateIndoorOutdoor(Scan s) {
        return new IndoorOutdoor(
                s.getEnvironment().name(),
                s.getEnvironmentConfidence(),
                s.getEnvironmentTime(),
                s.getEnvironmentDetector()
        );
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getTriggeredBy() {
        return triggeredBy;
    }

    public void setTriggeredBy(String triggeredBy) {
        this.triggeredBy = triggeredBy;
    }

    public String getStoppedReason() {
        return stoppedReason;
    }

    public void setStoppedReason(String stoppedReason) {
        this.stoppedReason = stoppedReason;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public ScanNetwork getNetwork() {
        return network;
    }

    public void setNetwork(ScanNetwork network) {
        this.network = network;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public DataThroughput getDataThroughput() {
        return dataThroughput;
    }

    public void setDataThroughput(DataThroughput dataThroughput) {
        this.dataThroughput = dataThroughput;
    }

    public ArrayList<NewSnapshot> getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(ArrayList<NewSnapshot> snapshots) {
        this.snapshots = snapshots;
    }

    public ScanConnectivity getConnectivity() {
        return connectivity;
    }

    public void setConnectivity(ScanConnectivity scanConnectivity) {
        this.connectivity = scanConnectivity;
    }

    public IndoorOutdoor getIndoorOutdoor() {
        return indoorOutdoor;
    }

    public void setIndoorOutdoor(IndoorOutdoor indoorOutdoor) {
        this.indoorOutdoor = indoorOutdoor;
    }
}
