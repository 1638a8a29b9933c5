/*
 * Starts a short detection with a power trigger after a power broadcast, but only when three
 * checks pass in order. The phone must be charging on AC. WiFi must be connected to a BSSID stored
 * in the recognized-indoor list at least three times. The cached last detection must also fail the
 * 30-minute timestamp check. If any check fails, the broadcast is only logged at verbose level.
 */
package com.ralnonex.data.lib.indooroutdoor.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.model.Trigger;
import com.ralnonex.data.lib.indooroutdoor.model.WiFiConnection;
import com.ralnonex.data.lib.indooroutdoor.services.IndoorOutdoorClient;
import com.ralnonex.data.lib.indooroutdoor.util.Conditions;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

import java.util.concurrent.TimeUnit;

/**
 * Intercepts changes of the power connection events and starts
 * Indoor/Outdoor detection if the phone is connected to AC power and WiFi network
 * is identified as indoor environment.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = "PowerConnectionReceiver";
    /**
     * 30 minutes in milliseconds (1,800,000), the age used for the cached-result timestamp check.
     */
    private static final long TRIGGER_AGE = TimeUnit.MINUTES.toMillis(30);

    @Override
    public void onReceive(Context context, Intent intent) {
        IndoorOutdoorLogger.v(TAG, "Power connection receiver of Indoor/Outdoor lib.");

        if (Conditions.isBatteryChargingOnAC(context)) {
            IndoorOutdoorLogger.d(context, TAG, "Power plugged and connected to AC.");
            // The && short-circuits, so the BSSID lookup in shared preferences runs only once
            // isWifiConnected confirms a connected WiFi with a network id other than -1. An empty
            // BSSID makes the recognition check return false.
            if (WiFiConnection.isWifiConnected(context) && WiFiConnection.isCurrentNetworkIndoorRecognized(context)) {
                DetectionResult latestResult = DetectionResult.loadFromCache(context);
                // A recent cached detection blocks a repeat, so a phone that is plugged and
                // unplugged often starts at most one detection per passing of this check.
                if (!latestResult.isTimestampValid(TRIGGER_AGE)) {
                    IndoorOutdoorLogger.d(context, TAG,
                            "AC power while connected to a recognized WiFi network, and last detection is old enough, starting detection.");
                    IndoorOutdoorClient client = new IndoorOutdoorClient(context, null);
                    client.startShortDetection(Trigger.POWER);
                }
            }
        }
    }
}
