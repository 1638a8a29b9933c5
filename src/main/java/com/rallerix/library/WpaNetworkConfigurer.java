package com.rallerix.library;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;

/**
 * Fills a configuration for a WPA/WPA2 personal network: the pre-shared key, quoted unless it is
 * a 64-digit hex key.
 */
public class WpaNetworkConfigurer implements WifiController.ConfigFiller {
    private BandwidthManager app = null;

    public WpaNetworkConfigurer(BandwidthManager app) {
        this.app = app;
    }

    @Override
    public void configure(WifiConfiguration config, String bssid, String ssid, String secret) {
        config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
        boolean hex = secret.length() == 64 && secret.matches("[0-9A-Fa-f]*");
        config.preSharedKey = hex ? secret : "\"" + secret + "\"";
    }
}
