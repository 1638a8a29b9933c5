package com.rallerix.library;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What the device tells of itself: telephony (operator MCC/MNC, roaming, the serving cell as the
 * last "key" with its operator name, network type and data state), the Wi-Fi connection, and the
 * phone number the user gave.
 */
public class DeviceInfo {
    private final BandwidthManager app;

    public DeviceInfo(BandwidthManager app) {
        this.app = app;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) BandwidthManager.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private WifiManager wifi() {
        return (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
    }

    private String operator() {
        String op = telephony().getNetworkOperator();
        return op == null ? "" : op;
    }

    public String getMcc() { return operator().length() >= 5 ? operator().substring(0, 3) : ""; }
    public String getMnc() { return operator().length() >= 5 ? operator().substring(3) : ""; }
    public Boolean isRoaming() { return telephony().isNetworkRoaming(); }
    public String getDeviceId() { return app.getGcmManager().getDeviceId(); }
    public String getDeviceModel() { return Build.MANUFACTURER + " " + Build.MODEL; }
    public String getDefaultPreapproved() { return app.getSettings().getString("DefaultPreapproved", ""); }

    /** The serving cell, "mccmnc" while no cell id is known. */
    public String getLastKey() { return operator(); }
    public String getLastName() { String n = telephony().getNetworkOperatorName(); return n == null ? "" : n; }
    public String getLastSecurity() { return Integer.toString(telephony().getDataNetworkType()); }
    public String getLastChannel() { return Integer.toString(telephony().getDataState()); }
    public Integer getLastTime() { return 0; }

    public String getPhoneNumber() { return app.getSettings().getString("XPhoneNumber", "", true); }

    public Boolean setPhoneNumber(String number, String region, String code) {
        app.getSettings().putString("XPhoneNumber", number, true);
        app.getSettings().putString("PhoneRegion", region);
        app.getSettings().putString("PhoneCountryCode", code);
        app.getSettings().commit();
        return true;
    }

    public Boolean isWifiEnabled() { return wifi().isWifiEnabled(); }

    private WifiInfo info() { return wifi().getConnectionInfo(); }

    public Integer getRssi() { return info() != null ? info().getRssi() : -127; }

    public String getSsid() {
        String ssid = info() != null ? info().getSSID() : "";
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) return "";
        return ssid.replace("\"", "");
    }

    public Boolean is24GhzBand() { return info() != null && info().getFrequency() < 3000; }
}
