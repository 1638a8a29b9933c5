package com.selnonia.generic.myaccountlibrary.restpojos;

import com.selnonia.generic.myaccountlibrary.TagDetails;

import java.util.List;

/**
 * Body of SetPushNotificationPreferenceRequest: push on or off per device.
 */
public class RequestPushNotificationPreference {

    private RequestCommon common;
    private PushNotificationPreference request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public PushNotificationPreference getRequest() { return request; }
    public void setRequest(PushNotificationPreference request) { this.request = request; }

    public static class PushNotificationPreference {
        private List<TagDetails> preferences;

        public List<TagDetails> getPreferences() { return preferences; }
        public void setPreferences(List<TagDetails> preferences) { this.preferences = preferences; }
    }
}
