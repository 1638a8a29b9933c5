package com.selnonia.generic.myaccountlibrary;

/**
 * One device's push notification choice (kept as JSON with Gson, sent by
 * SetPushNotificationPreferenceRequest).
 */
public class TagDetails {

    private String min;
    private String esn;
    private String nickName;
    private boolean preference;

    public TagDetails() {
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getEsn() {
        return esn;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean getPreference() {
        return preference;
    }

    public void setPreference(boolean preference) {
        this.preference = preference;
    }
}
