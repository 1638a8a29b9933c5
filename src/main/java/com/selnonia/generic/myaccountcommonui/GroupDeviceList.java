package com.selnonia.generic.myaccountcommonui;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.DeviceGroup;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccountDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's pages: each entry is either one device or a group with its devices, in the
 * order the account lists them.
 */
public class GroupDeviceList implements Parcelable {

    private List<GroupOrDevice> groupOrDeviceList = new ArrayList<GroupOrDevice>();

    public GroupDeviceList() {
    }

    /** One entry per group (its first device is the master) and one per device outside a group. */
    public GroupDeviceList(ResponseAccountDetails.AccountDetails accountDetails) {
        for (Device device : accountDetails.getDevices()) {
            if (device.isInGroup() && device.getGroup() != null) {
                GroupOrDevice entry = findGroup(device.getGroup().getGroupId());
                if (entry == null) {
                    entry = new GroupOrDevice();
                    entry.setGroup(device.getGroup());
                    entry.setMasterDevice(device);
                    groupOrDeviceList.add(entry);
                }
                entry.getDeviceList().add(device);
            } else {
                GroupOrDevice entry = new GroupOrDevice();
                entry.setMasterDevice(device);
                entry.getDeviceList().add(device);
                groupOrDeviceList.add(entry);
            }
        }
    }

    /**
     * Wraps one device, as the dashboard shows a single remembered device.
     */
    public GroupDeviceList(Device device) {
        GroupOrDevice entry = new GroupOrDevice();
        entry.setMasterDevice(device);
        entry.getDeviceList().add(device);
        if (device.isInGroup()) {
            entry.setGroup(device.getGroup());
        }
        groupOrDeviceList.add(entry);
    }

    private GroupOrDevice findGroup(String groupId) {
        for (GroupOrDevice entry : groupOrDeviceList) {
            if (entry.isGroup() && entry.getGroup().getGroupId() != null && entry.getGroup().getGroupId().equals(groupId)) {
                return entry;
            }
        }
        return null;
    }

    public List<GroupOrDevice> getGroupOrDeviceList() {
        return groupOrDeviceList;
    }

    protected GroupDeviceList(Parcel in) {
        in.readList(groupOrDeviceList, GroupOrDevice.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(groupOrDeviceList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupDeviceList> CREATOR = new Creator<GroupDeviceList>() {
        @Override
        public GroupDeviceList createFromParcel(Parcel in) {
            return new GroupDeviceList(in);
        }

        @Override
        public GroupDeviceList[] newArray(int size) {
            return new GroupDeviceList[size];
        }
    };

    /**
     * One dashboard page: a single device, or a group (getGroup() set) with its devices.
     */
    public static class GroupOrDevice implements Parcelable {

        private Device masterDevice;
        private DeviceGroup group;
        private List<Device> deviceList = new ArrayList<Device>();

        public GroupOrDevice() {
        }

        public Device getMasterDevice() {
            return masterDevice;
        }

        public void setMasterDevice(Device masterDevice) {
            this.masterDevice = masterDevice;
        }

        public DeviceGroup getGroup() {
            return group;
        }

        public void setGroup(DeviceGroup group) {
            this.group = group;
        }

        public List<Device> getDeviceList() {
            return deviceList;
        }

        public boolean isGroup() {
            return group != null;
        }

        protected GroupOrDevice(Parcel in) {
            masterDevice = in.readParcelable(Device.class.getClassLoader());
            group = in.readParcelable(DeviceGroup.class.getClassLoader());
            in.readList(deviceList, Device.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(masterDevice, flags);
            dest.writeParcelable(group, flags);
            dest.writeList(deviceList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GroupOrDevice> CREATOR = new Creator<GroupOrDevice>() {
            @Override
            public GroupOrDevice createFromParcel(Parcel in) {
                return new GroupOrDevice(in);
            }

            @Override
            public GroupOrDevice[] newArray(int size) {
                return new GroupOrDevice[size];
            }
        };
    }
}
