/*
 * Compresses strings to GZIP bytes and reads this app's per-uid byte counters from TrafficStats.
 * The usage methods add received and sent bytes into one total, and subtract a total the caller
 * saved earlier to get the usage for an interval.
 */
package com.ralnonex.data.lib.util;

import android.content.Context;
import android.net.TrafficStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class HttpUtils {

    /**
     * Uses the platform default charset. The GZIP stream is closed before the buffer is read so
     * its trailer gets written. Returns null if an IOException is caught, while a null str throws
     * from getBytes.
     */
    public static byte[] gzip(String str){
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        byte[] bytes = null;
        try {
            byte[] data = str.getBytes();
            OutputStream zipper = new GZIPOutputStream(arr);
            zipper.write(data);
            zipper.close();
            bytes = arr.toByteArray();
            arr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Returns the number of bytes received by this app's uid since boot,
     * as reported by TrafficStats.
     */
    public static long getCurrentRx(Context context) {
        int uid = context.getApplicationInfo().uid;
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        return rxBytes;
    }

    public static long getCurrentTx(Context context) {
        int uid = context.getApplicationInfo().uid;
        long txBytes = TrafficStats.getUidTxBytes(uid);
        return txBytes;
    }

    public static long getCurrentNetworkUsage(Context context) {
        return getCurrentRx(context) + getCurrentTx(context);
    }

    /**
     * The caller must pass an earlier result of getCurrentNetworkUsage. For example, previous 1000
     * with rx 1500 and tx 700 now gives 2200 - 1000 = 1200.
     */
    public static long getDiffNetworkUsage(Context context, long
            previousNetworkUsage) {
        return getCurrentNetworkUsage(context) - previousNetworkUsage;
    }


}
