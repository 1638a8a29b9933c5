package com.ralnonex.data.lib.model;

/**
 * Report of a location fix (LocationSampler, InitialStateUtils) with the GPS status at the time.
 */
public class LocationReport extends Report {

    private double latitude;
    private double longitude;
    private float accuracy;
    private float speed;
    private long locationTs;
    private String provider;
    private String gpsStatus;

    public LocationReport() {
    }

    /**
     * The report time is now; the fix keeps its own time in locationTs.
     */
    public LocationReport(android.location.Location location, String gpsStatus) {
        this.ts = System.currentTimeMillis();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.getAccuracy();
        this.speed = location.getSpeed();
        this.locationTs = location.getTime();
        this.provider = location.getProvider();
        this.gpsStatus = gpsStatus;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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

    public long getLocationTs() {
        return locationTs;
    }

    public void setLocationTs(long locationTs) {
        this.locationTs = locationTs;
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

    @Override
    public String toString() {
        return "LocationReport{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                ", provider='" + provider + '\'' +
                ", gpsStatus='" + gpsStatus + '\'' +
                '}';
    }
}
