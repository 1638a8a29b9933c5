package com.ralnonex.data.lib.model.newformat;

/**
 * Location section of a new-format scan or snapshot.
 */
public class Location {

    private double lat;
    private double lon;
    private double accuracy;
    private double speed;
    private long timestamp;
    private String provider;
    private String gpsStatus;

    public Location(double lat, double lon, double accuracy, double speed, long timestamp, String provider, String gpsStatus) {
        this.lat = lat;
        this.lon = lon;
        this.accuracy = accuracy;
        this.speed = speed;
        this.timestamp = timestamp;
        this.provider = provider;
        this.gpsStatus = gpsStatus;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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


}
