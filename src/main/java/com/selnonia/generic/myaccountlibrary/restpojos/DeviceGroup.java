package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A group of devices sharing one plan (Parcelable: travels with its Device).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DeviceGroup implements Parcelable {

    private String groupId;
    private String groupName;
    private String groupStatus;
    private String masterEsnStatus;
    private int numberOfLines;
    private int availableCapacity;
    private int groupDeviceCount;

    public DeviceGroup() {
    }

    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getGroupStatus() { return groupStatus; }
    public String getMasterEsnStatus() { return masterEsnStatus; }
    public int getNumberOfLines() { return numberOfLines; }
    public int getAvailableCapacity() { return availableCapacity; }
    public int getGroupDeviceCount() { return groupDeviceCount; }

    protected DeviceGroup(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        groupStatus = in.readString();
        masterEsnStatus = in.readString();
        numberOfLines = in.readInt();
        availableCapacity = in.readInt();
        groupDeviceCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(groupStatus);
        dest.writeString(masterEsnStatus);
        dest.writeInt(numberOfLines);
        dest.writeInt(availableCapacity);
        dest.writeInt(groupDeviceCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceGroup> CREATOR = new Creator<DeviceGroup>() {
        @Override
        public DeviceGroup createFromParcel(Parcel in) {
            return new DeviceGroup(in);
        }

        @Override
        public DeviceGroup[] newArray(int size) {
            return new DeviceGroup[size];
        }
    };
}
