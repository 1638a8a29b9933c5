package com.ralnonex.data.lib.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ralnonex.data.lib.model.TimeOfDay;
import com.ralnonex.data.lib.receiver.DataThroughputReceiver;
import com.ralnonex.data.lib.receiver.PeriodicallyReceiver;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This class provide helper for alarms and their pending intents
 */

public class ServiceHelper {

    /**
     * Request code for the retry alarm. TimeOfDay ordinals are never negative, so the retry
     * PendingIntent never replaces or cancels a per-time-of-day one.
     */
    private static final int RETRY_ID = -1;
    private static final String TAG = "ServiceHelper";
    public static final String TIME_OF_DAY_EXTRA = "TIME_OF_DAY_EXTRA";

    public static final SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",
            Locale.ENGLISH);

    /**
     * This method returns true if the device is charging or if battery level is superior
     * to min configured battery level otherwise return false
     *
     * @param context Context
     * @return true if the device is charging or battery level is superior to min configured
     * battery level otherwise return false
     */
    public static boolean checkBatteryLevel(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the last sticky battery broadcast without registering anything,
        // so nothing needs unregistering.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The float cast keeps the fraction. For example, level 45 with scale 50 gives 90.0.
        float batteryPct = level * 100 / (float) scale;
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Only BATTERY_STATUS_CHARGING counts. A full battery on the charger reports a different
        // status and falls through to the level check.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        LogUtils.d("ServiceHelper", "Battery Level is: " + batteryPct);
        // The comparison is strict, so a level equal to the configured minimum returns false.
        return isCharging || batteryPct > PreferenceUtils.getMinBatteryLevel(context);
    }

    /*
    Setup an inexact repeating alarm for the PeriodicallyReceiver
     */
    public static void setupPeriodicallyAlarm(Context context, long pollingFrequency) {
        LogUtils.d(TAG, "In setupPeriodicallyAlarm.");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPeriodicallyPendingIntent(context);
        LogUtils.d(TAG, "setup Periodically Repeating Alarm.");
        // pollingFrequency is in seconds, so 900 becomes 900000 ms. The first run is due now, but
        // the system may shift inexact alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pollingFrequency * 1000, pendingIntent);
    }

    /**
     * Utils method used to stop the PeriodicallyReceiver
     *
     * @param context Context
     */
    public static void stopPeriodicallyAlarm(Context context) {
        LogUtils.d(TAG, "In stop alarm.");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPeriodicallyPendingIntent(context);
        LogUtils.d(TAG, "Stop Repeating Alarm.");
        // Cancel matches on the same receiver and request code 0, so a freshly built PendingIntent
        // cancels the alarm set earlier.
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Get The periodically pendingIntent reused in different method
     *
     * @param context Context
     * @return The pending intent
     */
    private static PendingIntent getPeriodicallyPendingIntent(Context context) {
        Intent intent = new Intent(context, PeriodicallyReceiver.class);
        // Setup and stop must build an identical intent and request code to refer to the same
        // alarm.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Setup data throughput alarm for a given timeOfDay
     *
     * @param context   Context
     * @param timeOfDay Time Of Day
     */
    public static void setupDataThroughputAlarm(Context context, TimeOfDay timeOfDay) {
        long referenceTimestamp = PreferenceUtils.getDataThroughputLastAlarm(context);
        long now = System.currentTimeMillis();
        // The first trigger is derived from the last stored alarm time and the current time. The
        // alarm then repeats daily.
        long alarmTime = timeOfDay.getNextAlarmTimestamp(referenceTimestamp, now, now);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getDataThroughputPendingIntent(context, timeOfDay);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Setup a data throughput alarm repeating every 90 seconds, starting now
     *
     * @param context Context
     */
    public static void setupDataThroughputContAlarm(Context context) {

        long alarmTime = System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This reuses the MORNING PendingIntent. It replaces any daily MORNING alarm, the receiver
        // sees MORNING as its time of day, and cancelling MORNING also stops it.
        PendingIntent pendingIntent = getDataThroughputPendingIntent(context, TimeOfDay.MORNING);
        // 90000 ms is 90 seconds.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, 90000, pendingIntent);
    }

    /**
     * setup a retry alarm after the given number of seconds
     *
     * @param context Context
     * @param retry   delay in seconds
     */
    public static void setupDataThroughputRetryAlarm(Context context, int retry) {
        LogUtils.d(TAG, "In Data Throughput Alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getDataThroughputRetryPendingIntent(context);
        // This is a one-shot alarm. For example, retry 30 fires 30000 ms from now. A second call
        // replaces a pending retry because the PendingIntent is the same.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (retry * 1000), pendingIntent);
    }

    /**
     * utils method to cancel data throughput alarm receiver
     *
     * @param context Context
     */
    public static void cancelDataThroughputAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // cancel retry alarm
        PendingIntent retryPendingIntent = getDataThroughputRetryPendingIntent(context);
        // The retry alarm has its own request code, so the loop below does not reach it.
        alarmManager.cancel(retryPendingIntent);

        // Loop on TimeOfDay values to cancel each active Alarm
        for (TimeOfDay timeOfDay : TimeOfDay.values()) {
            PendingIntent pendingIntent = getDataThroughputPendingIntent(context, timeOfDay);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Utils method to cancel data throughput alarm
     *
     * @param context   Context
     * @param timeOfDay time of day
     */
    public static void cancelDataThroughputAlarm(Context context, TimeOfDay timeOfDay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getDataThroughputPendingIntent(context, timeOfDay);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Get data throughput PendingIntent reused in different method
     *
     * @param context   Context
     * @param timeOfDay time of day the data throughput receiver is started on
     * @return The pending intent
     */
    private static PendingIntent getDataThroughputPendingIntent(Context context, TimeOfDay timeOfDay) {
        Intent intent = new Intent(context, DataThroughputReceiver.class);
        intent.putExtra(TIME_OF_DAY_EXTRA, timeOfDay.name());
        // Extras are ignored when matching PendingIntents, so the ordinal request code is what
        // keeps each TimeOfDay alarm separate. Reordering the enum changes which code belongs to
        // which value.
        return PendingIntent.getBroadcast(context, timeOfDay.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Get Retry PendingIntent reused in different method
     *
     * @param context Context
     * @return the retry pending intent
     */
    private static PendingIntent getDataThroughputRetryPendingIntent(Context context) {
        Intent intent = new Intent(context, DataThroughputReceiver.class);
        // No TIME_OF_DAY_EXTRA is set, so the receiver gets none on a retry.
        return PendingIntent.getBroadcast(context, ServiceHelper.RETRY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
