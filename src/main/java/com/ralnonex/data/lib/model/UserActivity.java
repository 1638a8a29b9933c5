package com.ralnonex.data.lib.model;

/**
 * The user's activity in a snapshot upload: the activity type name, its confidence and when it was detected.
 */
public class UserActivity {

    private String type;
    private float confidence;
    private Long time;

    public UserActivity(String type, float confidence, Long time) {
        this.type = type;
        this.confidence = confidence;
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }


}
