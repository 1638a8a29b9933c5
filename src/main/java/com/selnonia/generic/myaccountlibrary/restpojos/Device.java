package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One device (line) of an account, as validate device and account details return it; travels in
 * Intents (Parcelable).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Device implements Parcelable {

    private String deviceEsn;
    private String deviceMin;
    private String deviceNickName;
    /** "" until known: the group menu's rows are plain new devices whose status is compared. */
    private String deviceStatus = "";
    private String deviceType;
    private String devicePartClass;
    private String brand;
    private String lastDayService;
    private String leaseStatus;
    private String inquiryType;
    private String securityPin;
    private int servicePlanId;
    private String servicePlanName;
    private String servicePlanDescription;
    private String servicePlanDescription2;
    private String servicePlanDescription3;
    private String servicePlanDescription4;
    private String validateDeviceAccountId;
    private String validatedDeviceAccountStatus;
    private int validateDeviceAccountDeviceCount;
    private int reserveCount;
    private boolean accountDetailsDefaultDevice;
    private boolean autoRefill;
    private boolean protectionEligible;
    private boolean protectionEnrolled;
    private boolean inGroup;
    private boolean reservedLine;
    private boolean simRequired;
    private DeviceGroup group;
    private DeviceFlashMessage deviceFlashMessage;
    private Rewards accountDetailsDeviceRewards;
    private Sim sim;

    public Device() {
    }

    /** An empty device (no number, no plan) for screens shown before anything is loaded. */
    public void setDeviceDefaults() {
        deviceEsn = "";
        deviceMin = "";
        deviceNickName = "";
        deviceStatus = "";
        deviceType = "";
        devicePartClass = "";
        brand = "";
        lastDayService = "";
        leaseStatus = "";
        securityPin = "";
        servicePlanName = "";
        servicePlanDescription = "";
        servicePlanDescription2 = "";
        servicePlanDescription3 = "";
        servicePlanDescription4 = "";
        validateDeviceAccountId = "";
        validatedDeviceAccountStatus = "";
        deviceFlashMessage = new DeviceFlashMessage();
        accountDetailsDeviceRewards = new Rewards();
        sim = new Sim();
    }

    public String getDeviceEsn() { return deviceEsn; }
    public String getDeviceMin() { return deviceMin; }
    public void setDeviceMin(String deviceMin) { this.deviceMin = deviceMin; }
    public String getDeviceNickName() { return deviceNickName; }
    public void setDeviceNickName(String deviceNickName) { this.deviceNickName = deviceNickName; }
    public String getDeviceStatus() { return deviceStatus; }
    public void setDeviceStatus(String deviceStatus) { this.deviceStatus = deviceStatus; }
    public String getDeviceType() { return deviceType; }
    public String getDevicePartClass() { return devicePartClass; }
    public String getBrand() { return brand; }
    public String getLastDayService() { return lastDayService; }
    public void setLastDayService(String lastDayService) { this.lastDayService = lastDayService; }
    public String getLeaseStatus() { return leaseStatus; }
    public String getInquiryType() { return inquiryType; }
    public String getSecurityPin() { return securityPin; }
    public int getServicePlanId() { return servicePlanId; }
    public String getServicePlanName() { return servicePlanName; }
    public String getServicePlanDescription() { return servicePlanDescription; }
    public String getServicePlanDescription2() { return servicePlanDescription2; }
    public String getServicePlanDescription3() { return servicePlanDescription3; }
    public String getServicePlanDescription4() { return servicePlanDescription4; }
    public String getValidateDeviceAccountId() { return validateDeviceAccountId; }
    public String getValidatedDeviceAccountStatus() { return validatedDeviceAccountStatus; }
    public int getValidateDeviceAccountDeviceCount() { return validateDeviceAccountDeviceCount; }
    public int getReserveCount() { return reserveCount; }
    public boolean getAccountDetailsDefaultDevice() { return accountDetailsDefaultDevice; }
    public boolean getAutoRefill() { return autoRefill; }
    public boolean getProtectionEligible() { return protectionEligible; }
    public boolean getProtectionEnrolled() { return protectionEnrolled; }
    public boolean isInGroup() { return inGroup; }
    public boolean isReservedLine() { return reservedLine; }
    public boolean isSimRequired() { return simRequired; }
    public DeviceGroup getGroup() { return group; }
    public void setGroup(DeviceGroup group) { this.group = group; }
    public DeviceFlashMessage getDeviceFlashMessage() { return deviceFlashMessage; }
    public Rewards getAccountDetailsDeviceRewards() { return accountDetailsDeviceRewards; }
    public Sim getSim() { return sim; }

    /** Reward points of the device. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Rewards {
        private boolean hasBenefits;
        private double pointsAccrued;
        private int totalPoints;

        public boolean getHasBenefits() { return hasBenefits; }
        public double getPointsAccrued() { return pointsAccrued; }
        public int getTotalPoints() { return totalPoints; }
    }

    /** The SIM card in the device. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Sim {
        private String iccid = "";
        private String carrier = "";
        private String status = "";

        public String getIccid() { return iccid; }
        public String getCarrier() { return carrier; }
        public String getStatus() { return status; }
    }

    protected Device(Parcel in) {
        String[] texts = in.createStringArray();
        deviceEsn = texts[0];
        deviceMin = texts[1];
        deviceNickName = texts[2];
        deviceStatus = texts[3];
        deviceType = texts[4];
        devicePartClass = texts[5];
        brand = texts[6];
        lastDayService = texts[7];
        leaseStatus = texts[8];
        inquiryType = texts[9];
        securityPin = texts[10];
        servicePlanName = texts[11];
        servicePlanDescription = texts[12];
        servicePlanDescription2 = texts[13];
        servicePlanDescription3 = texts[14];
        servicePlanDescription4 = texts[15];
        validateDeviceAccountId = texts[16];
        validatedDeviceAccountStatus = texts[17];
        int[] numbers = in.createIntArray();
        servicePlanId = numbers[0];
        validateDeviceAccountDeviceCount = numbers[1];
        reserveCount = numbers[2];
        boolean[] flags = in.createBooleanArray();
        accountDetailsDefaultDevice = flags[0];
        autoRefill = flags[1];
        protectionEligible = flags[2];
        protectionEnrolled = flags[3];
        inGroup = flags[4];
        reservedLine = flags[5];
        simRequired = flags[6];
        group = in.readParcelable(DeviceGroup.class.getClassLoader());
        deviceFlashMessage = in.readParcelable(DeviceFlashMessage.class.getClassLoader());
        if (in.readInt() == 1) {
            accountDetailsDeviceRewards = new Rewards();
            accountDetailsDeviceRewards.hasBenefits = in.readInt() == 1;
            accountDetailsDeviceRewards.pointsAccrued = in.readDouble();
            accountDetailsDeviceRewards.totalPoints = in.readInt();
        }
        if (in.readInt() == 1) {
            sim = new Sim();
            sim.iccid = in.readString();
            sim.carrier = in.readString();
            sim.status = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{deviceEsn, deviceMin, deviceNickName, deviceStatus, deviceType, devicePartClass,
                brand, lastDayService, leaseStatus, inquiryType, securityPin, servicePlanName, servicePlanDescription,
                servicePlanDescription2, servicePlanDescription3, servicePlanDescription4, validateDeviceAccountId,
                validatedDeviceAccountStatus});
        dest.writeIntArray(new int[]{servicePlanId, validateDeviceAccountDeviceCount, reserveCount});
        dest.writeBooleanArray(new boolean[]{accountDetailsDefaultDevice, autoRefill, protectionEligible, protectionEnrolled,
                inGroup, reservedLine, simRequired});
        dest.writeParcelable(group, flags);
        dest.writeParcelable(deviceFlashMessage, flags);
        dest.writeInt(accountDetailsDeviceRewards == null ? 0 : 1);
        if (accountDetailsDeviceRewards != null) {
            dest.writeInt(accountDetailsDeviceRewards.hasBenefits ? 1 : 0);
            dest.writeDouble(accountDetailsDeviceRewards.pointsAccrued);
            dest.writeInt(accountDetailsDeviceRewards.totalPoints);
        }
        dest.writeInt(sim == null ? 0 : 1);
        if (sim != null) {
            dest.writeString(sim.iccid);
            dest.writeString(sim.carrier);
            dest.writeString(sim.status);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
