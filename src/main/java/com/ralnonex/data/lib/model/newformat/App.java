package com.ralnonex.data.lib.model.newformat;

/**
 * App section of a new-format scan.
 */
public class App {

    private String version;
    private String formatVersion;
    private String id;
    private String sdkVersion;

    public App(String version, String formatVersion, String id, String sdkVersion) {
        this.version = version;
        this.formatVersion = formatVersion;
        this.id = id;
        this.sdkVersion = sdkVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(String formatVersion) {
        this.formatVersion = formatVersion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }


}
