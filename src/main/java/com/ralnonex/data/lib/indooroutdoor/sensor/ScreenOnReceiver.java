/*
 * Handles a screen-on broadcast by checking the cached last detection result against a 40-minute
 * age. Only when that check fails does it log, write a "Trigger|ScreenOn|0" trace line and start a
 * short detection tagged with the screen-on trigger.
 */
package com.ralnonex.data.lib.indooroutdoor.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.model.Trigger;
import com.ralnonex.data.lib.indooroutdoor.services.IndoorOutdoorClient;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

import java.util.concurrent.TimeUnit;

/**
 * Intercepts screen on events and starts Indoor/Outdoor
 * detection after a threshold time between
 * the current timestamp and the last detection has passed.
 */
public class ScreenOnReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenOnReceiver";
    /**
     * 40 minutes in milliseconds (2,400,000). This is longer than the 30 minutes used by the power
     * and WiFi receivers and shorter than the alarm's 60.
     */
    private static final long TRIGGER_AGE = TimeUnit.MINUTES.toMillis(40);

    @Override
    public void onReceive(Context context, Intent intent) {
        IndoorOutdoorLogger.v(TAG, "Screen on receiver of Indoor/Outdoor lib.");

        DetectionResult latestResult = DetectionResult.loadFromCache(context);
        // If isTimestampValid returns true for this age, nothing happens apart from the verbose
        // log line above.
        if (!latestResult.isTimestampValid(TRIGGER_AGE)) {
            IndoorOutdoorLogger.d(context,
                    TAG, "User present and last detection is old enough, starting detection.");
            IndoorOutdoorLogger.ds(context, String.format("Trigger|ScreenOn|0"));
            IndoorOutdoorClient client = new IndoorOutdoorClient(context, null);
            client.startShortDetection(Trigger.SCREEN_ON);
        }
    }
}
