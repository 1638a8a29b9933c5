package com.ralnonex.data.lib.indooroutdoor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ralnonex.data.lib.indooroutdoor.util.Conditions;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Identifying WiFi network as indoor or outdoor and storing the network MAC
 * addresses that are repeatedly identified as indoor.
 */
public class WiFiConnection {

    public static final String TAG = "IndoorOutdoorWiFiConnection";
    /**
     * A connection must last 360 minutes (21,600,000 ms) before its network can be stored as
     * indoor.
     */
    public static final Long MINUTES_THRESHOLD = TimeUnit.MINUTES.toMillis(360);
    public static final int NUMBER_OF_REPEATS = 3;

    /**
     * All state lives in one private preferences file. The recognized list is a single
     * comma-separated string in which the same MAC may appear several times.
     */
    private static final String IO_FILE_KEY = "io.wifi";
    private static final String IO_START_MAC = "io.wifi.startmac";
    private static final String IO_START_TIMESTAMP = "io.wifi.starttimestamp";
    private static final String IO_RECOGNIZED_MACS = "io.wifi.recognized";

    /**
     * Check if the WiFi connection is enabled.
     * @param ctx application context
     * @return  true if the WIFI is connected
     */
    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // A network id of -1 means the device is not associated with a configured network, so a
        // connected NetworkInfo alone is not enough.
        return wifiNetworkInfo != null && connectionInfo != null && wifiNetworkInfo.isConnected()
                && connectionInfo.getNetworkId() != -1;
    }

    /**
     * If the current WiFi network is recognized as an indoor network.
     * @param ctx application context
     * @return true if the WIFI network is recognized as indoor
     */
    public static boolean isCurrentNetworkIndoorRecognized (Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // The BSSID can be null or empty when not associated, and that case is reported as not
        // recognized.
        String currentMac = connectionInfo.getBSSID();
        if (TextUtils.isEmpty(currentMac)) {
            return false;
        }
        return isNetworkIndoorRecognized(ctx, currentMac);
    }


    /**
     * If the WiFi network is recognized as an indoor network.
     * The WiFi network is recognized as indoor if the mac address
     * appears at least NUMBER_OF_REPEATS times in the recognized
     * indoor WiFi network mac addresses list.
     * @param ctx       application context
     * @param macAddress MAC address of an identified WiFi network

     * @return true if the WIFI network is recognized as indoor
     */
    public static boolean isNetworkIndoorRecognized (Context ctx, final String macAddress) {
        boolean isIndoorRecognized = false;
        if (!TextUtils.isEmpty(macAddress)) {
            // Both sides are lowercased, so the match ignores case.
            String currentMacCompare = macAddress.toLowerCase();
            SharedPreferences sP = ctx.getSharedPreferences(IO_FILE_KEY, Context.MODE_PRIVATE);
            String macList = sP.getString(IO_RECOGNIZED_MACS, "");
            // An empty stored string splits into one empty element, which never matches because an
            // empty MAC was already rejected above.
            String[] macListAsArr = macList.split(",");
            int countRepeats = 0;
            // Every stored copy counts, so "a,b,a,a" gives 3 for "a".
            for (String mac : macListAsArr) {
                if (mac.toLowerCase().equals(currentMacCompare)) {
                    countRepeats++;
                }
            }
            // A MAC is recognized from its third stored entry onward.
            isIndoorRecognized = countRepeats >= 3;
        }
        return isIndoorRecognized;
    }

    /**
     * Save the start of the WiFi connection. If the connection lasts at least the threshold
     * and started in a specific timeframe during a day, then the WiFi network can be recognized as indoor.
     * @param ctx application context
     * @param macAddress get start mac address of the connected WiFi network
     * @return true on success
     */
    public static boolean saveConnectionStartTime(Context ctx, final String macAddress) {
        SharedPreferences sP = ctx.getSharedPreferences(IO_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sP.edit();
        // This overwrites any earlier start. commit() writes synchronously and returns false if
        // the write fails.
        editor.putString(IO_START_MAC, macAddress);
        editor.putLong(IO_START_TIMESTAMP, System.currentTimeMillis());
        return editor.commit();
    }

    /**
     * Get the start of the WiFi connection for inspection that it has lasted
     * at least the threshold and started in a specific timeframe during a day. In such case,
     * the WiFi network can be recognized as indoor.
     * @param ctx application context
     * @return start time of the connection
     */

    public static Long getConnectionStartTime(Context ctx) {
        SharedPreferences sP = ctx.getSharedPreferences(IO_FILE_KEY, Context.MODE_PRIVATE);
        // -1 is the "no start" value, written by clearConnectionStartTime as well as being the
        // default.
        long timestamp = sP.getLong(IO_START_TIMESTAMP, -1);
        if (timestamp == -1) {
            return null;
        }
        return timestamp;
    }

    /**
     * Clears the start time on disconnecting from a WiFi network.
     * @param ctx application context
     * @return true on success
     */
    public static boolean clearConnectionStartTime(Context ctx) {
        SharedPreferences sP = ctx.getSharedPreferences(IO_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sP.edit();
        // Writing -1 makes getConnectionStartTime return null, so the next connected broadcast
        // starts a new measurement.
        editor.putString(IO_START_MAC, "");
        editor.putLong(IO_START_TIMESTAMP, -1);
        return editor.commit();
    }

    /**
     * Save the MAC address of the WiFi network if it produces a sufficient connection duration.
     * Additionally, some specific timeframes during a day and some motion states are checked.
     *
     * @param ctx application context
     * @return true on success
     */
    public static boolean saveMacIfDurationSufficient(Context ctx) {
        boolean isSuccessful = false;
        Long connectionStartTimeMillis = WiFiConnection.getConnectionStartTime(ctx);
        if (connectionStartTimeMillis != null) {
            // Under the threshold nothing is saved and the start time is kept, so a later call can
            // still succeed.
            if (System.currentTimeMillis() - connectionStartTimeMillis < MINUTES_THRESHOLD) {
                IndoorOutdoorLogger.d(ctx, TAG, "WiFi network not connected for a long enough duration - not saved.");
            } else {
                // The hour is taken from the start, in the device's default time zone. Only starts
                // from 16:00 to 04:59 qualify: 15:30 is rejected, 16:00 is accepted.
                DateTime startTime = new DateTime(connectionStartTimeMillis);
                int hourOfDay = startTime.getHourOfDay();
                if (hourOfDay >= 5 && hourOfDay < 16) {
                    IndoorOutdoorLogger.d(ctx, TAG, "WiFi network not recognized at the daytime.");
                } else if (Conditions.isInMotion(ctx)) {
                    IndoorOutdoorLogger.d(ctx, TAG, "WiFi network not recognized when in motion.");
                } else {
                    isSuccessful = saveLatestMacAsIndoors(ctx);
                }
            }
        }
        return isSuccessful;
    }

    /**
     * Saves the MAC address of the WiFi network as recognized indoors.
     * @param ctx application context
     * @return true on success
     */
    private static boolean saveLatestMacAsIndoors(Context ctx) {
        boolean isSuccessful = false;
        SharedPreferences sP = ctx.getSharedPreferences(IO_FILE_KEY, Context.MODE_PRIVATE);
        // This is the MAC recorded at connection start, which may differ from the network
        // connected now.
        final String macAddress = sP.getString(IO_START_MAC, "");
        // Once a MAC has three entries it is not appended again. In that case this returns false
        // and the start time is left in place.
        if (!WiFiConnection.isNetworkIndoorRecognized(ctx, macAddress)) {
            String macList = sP.getString(IO_RECOGNIZED_MACS, "");
            // This avoids a leading comma on the first entry.
            if (macList.isEmpty()) {
                macList = macAddress;
            } else {
                macList += "," + macAddress;
            }
            SharedPreferences.Editor editor = sP.edit();
            editor.putString(IO_RECOGNIZED_MACS, macList);
            IndoorOutdoorLogger.d(ctx, TAG,
                    String.format("Saved new recognized MAC addresses list: %s", macList));
            // Clearing the start makes each qualifying period count only once. The clear uses its
            // own commit, so the returned result reflects only the list write.
            clearConnectionStartTime(ctx);
            isSuccessful = editor.commit();
        }
        return isSuccessful;
    }
}
