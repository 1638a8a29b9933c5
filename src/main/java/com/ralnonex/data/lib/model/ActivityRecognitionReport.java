/*
 * Holds a recognized user activity type and its confidence as a Report. The two-argument
 * constructor stamps the report with the current wall-clock time through setTs, while the
 * no-argument constructor leaves the timestamp unset.
 */
package com.ralnonex.data.lib.model;

public class ActivityRecognitionReport extends Report {
    private UserActivityType userActivityType;
    private int confidence;

    public ActivityRecognitionReport(){
    }

    public ActivityRecognitionReport(UserActivityType userActivityType, int confidence){
        this.userActivityType = userActivityType;
        this.confidence = confidence;
        setTs(System.currentTimeMillis());
    }

	public UserActivityType getUserActivityType() {
		return userActivityType;
	}

	public void setUserActivityType(UserActivityType userActivityType) {
		this.userActivityType = userActivityType;
	}

	public int getConfidence() {
		return confidence;
	}

	public void setConfidence(int confidence) {
		this.confidence = confidence;
	}
}
