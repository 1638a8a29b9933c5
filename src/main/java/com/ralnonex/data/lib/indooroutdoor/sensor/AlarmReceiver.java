/*
 * Responds to an alarm broadcast by loading the cached last detection result. If that result fails
 * the timestamp check against a 60-minute age, it logs the trigger, writes a "Trigger|Alarm|0"
 * trace line and starts a short detection tagged as an alarm trigger.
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
 * Intercepts on alarm events and starts Indoor/Outdoor detection after
 * a threshold between the current timestamp and the last detection.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";
    /**
     * 60 minutes expressed in milliseconds (3,600,000), the age passed to the cached result's
     * timestamp check.
     */
    private static final long TRIGGER_AGE = TimeUnit.MINUTES.toMillis(60);

    @Override
    public void onReceive(Context context, Intent intent) {

        IndoorOutdoorLogger.v(TAG, "Alarm receiver of Indoor/Outdoor lib.");
        DetectionResult latestResult = DetectionResult.loadFromCache(context);
        // Detection starts only when isTimestampValid returns false. The log wording treats this
        // as the last detection being older than TRIGGER_AGE. A recent result suppresses the alarm
        // trigger entirely.
        if (!latestResult.isTimestampValid(TRIGGER_AGE)) {
            IndoorOutdoorLogger.d(context, TAG, "Alarm triggered and last detection is old enough, starting detection.");
            IndoorOutdoorLogger.ds(context, String.format("Trigger|Alarm|0"));
            IndoorOutdoorClient client = new IndoorOutdoorClient(context, null);
            client.startShortDetection(Trigger.ALARM);
        }
    }
}
