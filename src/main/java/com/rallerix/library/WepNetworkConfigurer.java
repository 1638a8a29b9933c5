package com.rallerix.library;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;

/**
 * Fills a configuration for a WEP network: shared or open authentication, the key in slot 0
 * (hex keys of 10, 26 or 58 digits go in bare, others quoted).
 */
public class WepNetworkConfigurer implements WifiController.ConfigFiller {
    private BandwidthManager app = null;

    public WepNetworkConfigurer(BandwidthManager app) {
        this.app = app;
    }

    @Override
    public void configure(WifiConfiguration config, String bssid, String ssid, String secret) {
        config.allowedKeyManagement.set(KeyMgmt.NONE);
        config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
        config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
        config.allowedGroupCiphers.set(GroupCipher.WEP40);
        config.allowedGroupCiphers.set(GroupCipher.WEP104);
        int length = secret.length();
        boolean hex = (length == 10 || length == 26 || length == 58) && secret.matches("[0-9A-Fa-f]*");
        config.wepKeys[0] = hex ? secret : "\"" + secret + "\"";
        config.wepTxKeyIndex = 0;
    }
}
