/*
 * Reacts to WiFi network state broadcasts in two ways. A connection to a recognized indoor BSSID
 * may start a short detection. A connection to an unrecognized one drives the learning cycle kept
 * in WiFiConnection's shared preferences: record a start time, then append the MAC once the
 * session qualifies. A disconnect gives the session one last chance to qualify and then clears the
 * stored start, so the next connection starts timing afresh.
 */
package com.ralnonex.data.lib.indooroutdoor.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.indooroutdoor.model.Trigger;
import com.ralnonex.data.lib.indooroutdoor.model.WiFiConnection;
import com.ralnonex.data.lib.indooroutdoor.services.IndoorOutdoorClient;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

import java.util.concurrent.TimeUnit;

/**
 * Intercepts connecting and disconnecting to a WiFi network and
 * starts the Indoor/Outdoor detection on recognized
 * indoor WiFi networks if the condition for the
 * time between the current timestamp and the last detection
 * fetches the requirements.
 */
public class WifiConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = "WifiConnectionReceiver";
    private static final long TRIGGER_AGE = TimeUnit.MINUTES.toMillis(30);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without the network info extra are ignored.
        NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (netInfo != null) {
            if (netInfo.isConnected()) {

                IndoorOutdoorLogger.v(TAG, "WiFi connection receiver of Indoor/Outdoor lib - connected.");
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                String macAddress = connectionInfo.getBSSID();

                // TextUtils.isEmpty covers both a null and an empty BSSID, which can occur while
                // the connection is still settling. Nothing is stored in that case.
                if (TextUtils.isEmpty(macAddress)) {
                    IndoorOutdoorLogger.w(context, TAG, "Unknown MAC address.");
                } else if (WiFiConnection.isNetworkIndoorRecognized(context, macAddress)) {
                    DetectionResult latestResult = DetectionResult.loadFromCache(context);
                    // Detection runs when the last cached result was not INDOOR, even if it is
                    // recent, or when it fails the 30-minute timestamp check. Only a recent INDOOR
                    // result suppresses it.
                    if (!latestResult.environment.equals(Environment.INDOOR)
                            || !latestResult.isTimestampValid(TRIGGER_AGE)) {
                        String identifiedSSID = connectionInfo.getSSID();
                        IndoorOutdoorLogger.d(context, TAG,
                                String.format("WiFi network %s recognized and last detection is old enough, starting detection.", identifiedSSID));
                        IndoorOutdoorLogger.ds(context, String.format("Trigger|WiFiRecognized|%s", identifiedSSID));
                        IndoorOutdoorClient client = new IndoorOutdoorClient(context, null);
                        client.startShortDetection(Trigger.WIFI);
                    }
                } else {
                    // The first connected broadcast stores this BSSID and the current time. Later
                    // broadcasts in the same session reuse the stored start. For example, a
                    // connection at 22:00 seen again at 04:30 has lasted 390 minutes, which is at
                    // least 360. Its start hour of 22 lies outside 5 to 15, so if the phone is not
                    // in motion the MAC is appended once and the start is cleared.
                    if (WiFiConnection.getConnectionStartTime(context) == null) {
                        // So that it's only called once per connection:
                        // if same WiFi information is seen repeatedly in a session.
                        IndoorOutdoorLogger.d(context, TAG,
                                String.format("Unrecognized WiFi network %s.", connectionInfo.getSSID()));
                        WiFiConnection.saveConnectionStartTime(context, macAddress);
                    } else {
                        WiFiConnection.saveMacIfDurationSufficient(context);
                    }
                }
            } else if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                IndoorOutdoorLogger.v(TAG, "WiFi connection receiver of Indoor/Outdoor lib - disconnected.");
                // This must run before the clear. Clearing first would make getConnectionStartTime
                // return null, so a long session would never be counted. A network needs three
                // qualifying sessions before it counts as recognized.
                WiFiConnection.saveMacIfDurationSufficient(context);
                WiFiConnection.clearConnectionStartTime(context);
            }
        }
    }
}
