package com.ralnonex.data.lib.model;

import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.sce.lib.model.cell.Cell;

/**
 * A scan: the device, app, network, location and environment state when a trigger started it; its
 * snapshots point back to it by scan id. Stored by ScanDao (column order of ScanTable) and
 * uploaded once, then marked sent.
 */
public class Scan {

    private long id;
    private String scanId;
    private long startTime;
    private long endTime;
    private TriggerType triggeredBy;
    private StoppedType stoppedReason;
    private String userId;
    private String imei;
    private String model;
    private String osVersion;
    private String deviceType;
    private String manufacturer;
    private PhoneType phoneType;
    private String appId;
    private String appVersion;
    private String formatVersion;
    private String sdkVersion;
    private int mcc;
    private int mnc;
    private String operatorName;
    private RoamingType roaming;
    private TelephonyNetworkType networkType;
    private Cell cellInfo;
    private ExtractedNeighborsCell cellInfosNeighbors;
    private ConnectionReport.NetworkType connectivityType;
    private Location location;
    private float accuracy;
    private float speed;
    private long locationTimestamp;
    private String provider;
    private String gpsStatus;
    private Environment environment;
    private float environmentConfidence;
    private long environmentTime;
    private String environmentDetector;
    private boolean sent;

    public Scan() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getScanId() {
        return scanId;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public TriggerType getTriggeredBy() {
        return triggeredBy;
    }

    public void setTriggeredBy(TriggerType triggeredBy) {
        this.triggeredBy = triggeredBy;
    }

    public StoppedType getStoppedReason() {
        return stoppedReason;
    }

    public void setStoppedReason(StoppedType stoppedReason) {
        this.stoppedReason = stoppedReason;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public PhoneType getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(PhoneType phoneType) {
        this.phoneType = phoneType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(String formatVersion) {
        this.formatVersion = formatVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public RoamingType getRoaming() {
        return roaming;
    }

    public void setRoaming(RoamingType roaming) {
        this.roaming = roaming;
    }

    public TelephonyNetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(TelephonyNetworkType networkType) {
        this.networkType = networkType;
    }

    public Cell getCellInfo() {
        return cellInfo;
    }

    public void setCellInfo(Cell cellInfo) {
        this.cellInfo = cellInfo;
    }

    public ExtractedNeighborsCell getCellInfosNeighbors() {
        return cellInfosNeighbors;
    }

    public void setCellInfosNeighbors(ExtractedNeighborsCell cellInfosNeighbors) {
        this.cellInfosNeighbors = cellInfosNeighbors;
    }

    public ConnectionReport.NetworkType getConnectivityType() {
        return connectivityType;
    }

    public void setConnectivityType(ConnectionReport.NetworkType connectivityType) {
        this.connectivityType = connectivityType;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getLocationTimestamp() {
        return locationTimestamp;
    }

    public void setLocationTimestamp(long locationTimestamp) {
        this.locationTimestamp = locationTimestamp;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(String gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public float getEnvironmentConfidence() {
        return environmentConfidence;
    }

    public void setEnvironmentConfidence(float environmentConfidence) {
        this.environmentConfidence = environmentConfidence;
    }

    public long getEnvironmentTime() {
        return environmentTime;
    }

    public void setEnvironmentTime(long environmentTime) {
        this.environmentTime = environmentTime;
    }

    public String getEnvironmentDetector() {
        return environmentDetector;
    }

    public void setEnvironmentDetector(String environmentDetector) {
        this.environmentDetector = environmentDetector;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * How a scan ended: NORMAL at its timeout or STOP command, RESTRICTED when its conditions
     * did not allow it, FAILED when its collection failed.
     */
    public enum StoppedType {
        NORMAL,
        RESTRICTED,
        FAILED
    }

    @Override
    public String toString() {
        return "Scan{" +
                "id=" + id +
                ", scanId='" + scanId + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", triggeredBy=" + triggeredBy +
                ", stoppedReason=" + stoppedReason +
                ", networkType=" + networkType +
                ", connectivityType=" + connectivityType +
                ", sent=" + sent +
                '}';
    }

}
