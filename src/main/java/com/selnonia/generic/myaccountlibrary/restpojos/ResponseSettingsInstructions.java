package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * APN settings and how to enter them, per operating system.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseSettingsInstructions {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private SettingsInstructions response;

    public ResponseStatus getCommon() { return status; }

    public SettingsInstructions getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateSettingsInstructions() throws MyAccountServiceException {
        if (!(response != null && response.getOperatingSystem() != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class SettingsInstructions implements Parcelable {
        private ApnSettings apnSettings;
        private List<OperatingSystem> operatingSystem;

        public ApnSettings getApnSettings() { return apnSettings; }
        public List<OperatingSystem> getOperatingSystem() { return operatingSystem; }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) { JsonParcel.write(dest, this); }

        public static final Creator<SettingsInstructions> CREATOR = new Creator<SettingsInstructions>() {
            @Override
            public SettingsInstructions createFromParcel(Parcel in) { return JsonParcel.read(in, SettingsInstructions.class); }

            @Override
            public SettingsInstructions[] newArray(int size) { return new SettingsInstructions[size]; }
        };
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class ApnSettings {
        private String instructions;
        private List<Setting> settings;

        public String getInstructions() { return instructions; }
        public List<Setting> getSettings() { return settings; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Setting {
        private String settingName;
        private String settingValue;

        public String getSettingName() { return settingName; }
        public String getSettingValue() { return settingValue; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class OperatingSystem {
        private String operatingSystemId;
        private String operatingSystemDesc;

        public String getOperatingSystemId() { return operatingSystemId; }
        public String getOperatingSystemDesc() { return operatingSystemDesc; }
    }
}
