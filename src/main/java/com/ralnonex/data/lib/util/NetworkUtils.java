/*
 * Answers connectivity questions and tracks bytes against a data cap kept in PreferenceUtils.
 * increaseDataCap adds to the stored byte counter, and dataCapExceeded compares that counter with
 * the cap size. checkDataCap clears the counter and restarts the period once the period has run
 * out. Calling checkDataCap before the other two keeps bytes from an expired period from counting
 * against the cap.
 */
package com.ralnonex.data.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.joda.time.DateTime;

public class NetworkUtils {

    public static boolean isOnWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // False when the device reports no Wi-Fi NetworkInfo at all.
        return mWifi != null && mWifi.isConnected();
    }

    public static boolean isOnRegularCellularConnection(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // The mobile network must be both available and connected; otherwise the result is false.
        if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {

            // A roaming connection doesn't count as a regular cellular connection
            return !mobile.isRoaming();

        } else
            return false;
    }

    public static boolean dataCapExceeded(Context context)
    {

        long dataCap = PreferenceUtils.getDataCapDurationBytes(context);
        long maxCap = PreferenceUtils.getDataCapSize(context);

        // Reaching the cap counts as exceeded. With a cap of 1000 and a counter of 1000, the
        // result is true.
        return dataCap >= maxCap;
    }

    public static void increaseDataCap(Context context, long bytesToAdd){

        long currentBytes = PreferenceUtils.getDataCapDurationBytes(context);
        // Reads the counter, adds to it and writes it back as separate preference calls.
        PreferenceUtils.setDataCapDurationBytes(context, (currentBytes + bytesToAdd));

    }


    // Reset the data cap counter once its period (in minutes) has elapsed
    public static void checkDataCap(Context context)
    {

        long now = System.currentTimeMillis();

        // The deadline is the start time plus the duration in minutes. Start 0 with 60 minutes
        // gives 3,600,000 ms, so a now of 3,600,001 resets the counter to 0 and makes now the new
        // start.
        long monthSinceStart =
                new DateTime(PreferenceUtils.getDataCapStartTime(context))
                        .plusMinutes(PreferenceUtils.getDataCapDuration(context))
                        .getMillis();


        if (now > monthSinceStart) {

            PreferenceUtils.setDataCapStartTime(context,now);
            PreferenceUtils.setDataCapDurationBytes(context,0L);

        }
    }

}
