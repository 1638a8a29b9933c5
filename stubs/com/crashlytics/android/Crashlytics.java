// Stand-in for Crashlytics, not the vendor's code: keys, log lines and caught exceptions are
// recorded on this device (in memory and in Android's log) and sent nowhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new LinkedHashMap<String, String>();
    private static final List<String> logLines = new ArrayList<String>();
    private static final List<Throwable> exceptions = new ArrayList<Throwable>();

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void log(String message) {
        logLines.add(message);
        Log.d(TAG, String.valueOf(message));
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
        Log.w(TAG, "non-fatal", throwable);
    }

    public static synchronized Map<String, String> getKeys() {
        return new LinkedHashMap<String, String>(keys);
    }

    public static synchronized List<String> getLogLines() {
        return new ArrayList<String>(logLines);
    }

    public static synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<Throwable>(exceptions);
    }
}
