package com.ralnonex.data.lib.model.newformat;

/**
 * Device section of a new-format scan.
 */
public class Device {

    private String imei;
    private String model;
    private String osVersion;
    private String type;
    private String manufacturer;
    private String phoneType;

    public Device(String imei, String model, String osVersion, String type, String manufacturer, String phoneType) {
        this.imei = imei;
        this.model = model;
        this.osVersion = osVersion;
        this.type = type;
        this.manufacturer = manufacturer;
        this.phoneType = phoneType;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }


}
