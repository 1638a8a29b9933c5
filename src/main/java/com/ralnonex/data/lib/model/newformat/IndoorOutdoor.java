package com.ralnonex.data.lib.model.newformat;

/**
 * Indoor/outdoor section of a new-format scan or snapshot.
 */
public class IndoorOutdoor {

    private String environment;
    private float confidence;
    private long time;
    private String detector;

    public IndoorOutdoor(String environment, float confidence, long time, String detector) {
        this.environment = environment;
        this.confidence = confidence;
        this.time = time;
        this.detector = detector;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDetector() {
        return detector;
    }

    public void setDetector(String detector) {
        this.detector = detector;
    }


}
