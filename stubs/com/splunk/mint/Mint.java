/* Stand-in for Splunk Mint crash reporting (the collector's calls), not the vendor's code. */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/**
 * A session starts crash reporting: uncaught exceptions are logged (tag "Mint") before the
 * previous handler runs; closing the session ends it.
 */
public final class Mint {

    private static final String TAG = "Mint";
    private static String sessionKey;

    private Mint() {
    }

    public static synchronized void initAndStartSession(Context context, String apiKey) {
        if (sessionKey == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    if (sessionKey != null) {
                        Log.e(TAG, "crash in " + thread.getName() + " (session " + sessionKey + ")", error);
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, error);
                    }
                }
            });
        }
        sessionKey = apiKey;
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static synchronized void closeSession(Context context) {
        sessionKey = null;
        Log.i(TAG, "session closed for " + context.getPackageName());
    }
}
