/*
 * Schedules a daily RTC_WAKEUP alarm that broadcasts to RemoteConfigReceiver at 06:00, in the
 * default time zone, plus a random offset, and can cancel it again. Both the setup and cancel
 * methods build the PendingIntent through the same helper, so cancel matches the alarm that setup
 * registered.
 */
package com.ralnonex.data.lib.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnonex.data.lib.R;
import com.ralnonex.data.lib.collector.DataThroughputConfig;
import com.ralnonex.data.lib.receiver.RemoteConfigReceiver;

import org.joda.time.DateTime;

public class RemoteConfigHelper {
    private static final String TAG = RemoteConfigHelper.class.getSimpleName();

    /**
     * The request code shared by setup and cancel. The PendingIntent is matched on this code
     * together with the receiver intent.
     */
    private static final int REMOTE_CONFIG_ID = -2;

    public static void setupRemoteConfigAlarm(Context context) {
        // Midnight at start of the day
        DateTime dayMidnight = new DateTime(System.currentTimeMillis()).withTimeAtStartOfDay();
        // Random offset in seconds within the configured time window
        long timeWindow = context.getResources().getInteger(R.integer.conf_requests_time_window);
        // The offset is uniform in [0, window) seconds. For example, a window of 3600 gives a
        // trigger between 06:00 and just before 07:00.
        long timeOffset = (long)(Math.random() * timeWindow);
        Log.d(TAG, "timeOffset is: " + timeOffset);
        // 06:00 plus the random offset
        long alarmTime = dayMidnight.plus(6 * 3600000L + timeOffset * 1000)
                .getMillis();
        // When the download config is empty, a time that has already passed is kept, and
        // AlarmManager delivers a past trigger time right away, so a fetch happens today.
        boolean configEmpty = DataThroughputConfig.instance().initialize(context).isDownloadConfigEmpty();
        if (!configEmpty && alarmTime < System.currentTimeMillis()) {
            // Today's time has already passed, start tomorrow
            alarmTime += 86400000L;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getRemoteConfigPendingIntent(context);

        // Repeat every day
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelRemoteConfigAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancel alarms
        am.cancel(getRemoteConfigPendingIntent(context));
    }

    private static PendingIntent getRemoteConfigPendingIntent(Context context) {
        Intent intent = new Intent(context, RemoteConfigReceiver.class);
        // With FLAG_UPDATE_CURRENT, calling setup again reuses the matching PendingIntent, so
        // setRepeating replaces the earlier alarm instead of adding a second one.
        return PendingIntent.getBroadcast(context, REMOTE_CONFIG_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
