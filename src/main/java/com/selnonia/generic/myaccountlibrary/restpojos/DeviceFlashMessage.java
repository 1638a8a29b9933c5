package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A message the back end shows for a device ("hot" ones open in the app).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DeviceFlashMessage implements Parcelable {

    private String flashText = "";
    private boolean flashHot;
    private boolean flashContinued;

    public DeviceFlashMessage() {
    }

    public String getFlashText() { return flashText; }
    public boolean getFlashHot() { return flashHot; }
    public boolean getFlashContinued() { return flashContinued; }
    public void setFlashContinued(boolean flashContinued) { this.flashContinued = flashContinued; }

    protected DeviceFlashMessage(Parcel in) {
        flashText = in.readString();
        flashHot = in.readInt() == 1;
        flashContinued = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flashText);
        dest.writeInt(flashHot ? 1 : 0);
        dest.writeInt(flashContinued ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceFlashMessage> CREATOR = new Creator<DeviceFlashMessage>() {
        @Override
        public DeviceFlashMessage createFromParcel(Parcel in) {
            return new DeviceFlashMessage(in);
        }

        @Override
        public DeviceFlashMessage[] newArray(int size) {
            return new DeviceFlashMessage[size];
        }
    };
}
