/*
 * Keeps the library's settings, counters and timestamps as key-value pairs in one private
 * SharedPreferences file named by PREFERENCES_UTILS, through static getter and setter pairs built
 * on the key constants below. Setters that take a Context open the file, write one key and commit
 * at once. The Editor overloads only stage a value, so callers open an editor with
 * beginEditorSession, apply their setters and end with commitEditorSession before getters see the
 * change. Getters fall back to a fixed value or a packaged bool or integer resource when a key was
 * never written, so any stored value overrides the packaged configuration. Counters are raised by
 * reading, adding and writing back, and the application UUID is created on its first read.
 */
package com.ralnonex.data.lib.util;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralnonex.data.lib.R;
import com.ralnonex.data.lib.model.TriggerType;

import java.util.UUID;

public class PreferenceUtils {

    /**
     * Name of the SharedPreferences file that every method here opens, except
     * getDataThroughputConfig, which reads a separate file. It is public so other code can open
     * the same store directly.
     */
    public static final String PREFERENCES_UTILS = "PREFERENCES_UTILS";

    /**
     * These key strings are what is persisted on the device. Changing one leaves its earlier value
     * unreachable, and the matching getter returns its default again.
     */
    private static final String LAST_RX = "LAST_RX";

    private static final String LAST_TX = "LAST_TX";

    private static final String LAST_REQUEST_SUCCEEDED = "LAST_REQUEST_SUCCEEDED";

    /**
     * Holds the toString form of a TriggerType constant, which getServiceTrigger turns back into
     * the enum with valueOf.
     */
    private static final String SERVICE_TRIGGER = "SERVICE_TRIGGER";

    private static final String SCAN_SERVICE_LAST_START = "SCAN_SERVICE_LAST_START";

    private static final String CALL_SCAN_SERVICE_LAST_START = "CALL_SCAN_SERVICE_LAST_START";

    private static final String SERVICE_LAST_END = "SERVICE_LAST_END";

    private static final String CALL_SERVICE_LAST_END = "CALL_SERVICE_LAST_END";

    private static final String SDK_ENABLED = "SDK_ENABLED";

    private static final String CONNECTIVITY_RECEIVER = "CONNECTIVITY_RECEIVER";

    private static final String CALL_RECEIVER = "CALL_RECEIVER";

    private static final String DOCK_RECEIVER = "DOCK_RECEIVER";

    private static final String PERIODICALLY_RECEIVER = "PERIODICALLY_RECEIVER";

    private static final String DATA_THROUGHPUT_RECEIVER = "DATA_THROUGHPUT_RECEIVER";

    private static final String POWER_CONNECTION_RECEIVER = "POWER_CONNECTION_RECEIVER";

    /**
     * The stored key string differs from the constant name, so code or tools that read the file
     * directly must use "SERVICE_STATE".
     */
    private static final String SERVICE_STATE_TRIGGER = "SERVICE_STATE";

    private static final String SIGNAL_STRENGTH_TRIGGER = "SIGNAL_STRENGTH";

    private static final String CELLULAR_CONNECTION_TRIGGER = "CELLULAR_CONNECTION";

    private static final String CELL_INFO_TRIGGER = "CELL_INFO";

    private static final String CONNECTIVITY_TRIGGER = "CONNECTIVITY_TRIGGER";

    private static final String TIMELY_TRIGGER = "TIMELY_TRIGGER";

    private static final String USE_GPS = "USE_GPS";

    private static final String NO_LOCATION_SNAPSHOTS = "NO_LOCATION_SNAPSHOTS";

    private static final String LOCATION_SNAPSHOTS = "LOCATION_SNAPSHOTS";

    private static final String SENT_SNAPSHOTS = "SENT_SNAPSHOTS";

    private static final String COMPLETE_SCANS = "COMPLETE_SCANS";

    private static final String SENT_SCANS = "SENT_SCANS";

    private static final String SNAPSHOTS_COUNTER = "SNAPSHOTS_COUNTER";

    private static final String SHOULD_SEND_SNAPSHOTS = "SHOULD_SEND_SNAPSHOTS";

    private static final String LOG_FILE_NAME = "LOG_FILE_NAME";

    private static final String SERVICE_STARTED = "SERVICE_STARTED";

    private static final String REPORT_TO_SERVER = "REPORT_TO_SERVER";

    private static final String MIN_BATTERY_LEVEL = "MIN_BATTERY_LEVEL";

    private static final String TIMEOUT_CALL = "TIMEOUT_CALL";

    private static final String TIMEOUT_CONNECTIVITY = "TIMEOUT_CONNECTIVITY";

    private static final String TIMEOUT_DOCK = "TIMEOUT_DOCK";

    private static final String TIMEOUT_POWER = "TIMEOUT_POWER";

    private static final String TIMEOUT_PERIODICALLY = "TIMEOUT_PERIODICALLY";

    private static final String PERIODICALLY_INTERVAL = "PERIODICALLY_INTERVAL";

    private static final String TIMELY_INTERVAL = "TIMELY_INTERVAL";

    private static final String MAX_SCANS = "MAX_SCANS";

    private static final String MAXIMUM_SNAPSHOTS = "MAXIMUM_SNAPSHOTS";

    private static final String REPORT_TO_SERVER_INTERVAL = "REPORT_TO_SERVER_INTERVAL";

    private static final String SEND_FREQUENTLY = "SEND_FREQUENTLY";

    private static final String SCAN_ID = "SCAN_ID";

    private static final String DATA_THROUGHPUT_SERVICE_LAST_END = "DATA_THROUGHPUT_SERVICE_LAST_END";

    private static final String DATA_THROUGHPUT_SCAN_SERVICE_LAST_START = "DATA_THROUGHPUT_SCAN_SERVICE_LAST_START";

    private static final String DATA_THROUGHPUT_INTERVAL = "DATA_THROUGHPUT_INTERVAL";

    private static final String DATA_THROUGHPUT_RETRY_COUNT = "DATA_THROUGHPUT_RETRY_COUNT";

    private static final String DATA_THROUGHPUT_LAST_ALARM_TIME = "DATA_THROUGHPUT_LAST_ALARM_TIME";

    private static final String DATA_CAP_DURATION = "DATA_CAP_DURATION";

    private static final String DATA_CAP_START_TIME = "DATA_CAP_START_TIME";

    /**
     * Backs setDataCapDurationBytes and getDataCapDurationBytes. It is separate from
     * DATA_CAP_DURATION, which holds an int of minutes.
     */
    private static final String DATA_CAP_MONTH_BYTES = "DATA_CAP_MONTH_BYTES";

    private static final String DATA_CAP_SIZE = "DATA_CAP_SIZE";

    /**
     * Holds the random identifier that getApplicationUUID creates on demand. Once written, it is
     * returned unchanged on later reads.
     */
    private static final String APPLICATION_UUID = "APPLICATION_UUID";

    private static final String ENABLE_NOTIFICATIONS = "ENABLE_NOTIFICATIONS";

    /**
     * Sets the last RX value in preferences <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param rx      the last RX value
     */
    public static void setLastRx(Context context, long rx) {
        // Opens the file in private mode, so only this app can read it, and commit writes
        // synchronously before returning. The boolean result of commit is discarded, so a failed
        // write is not reported to the caller.
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        settings.edit().putLong(LAST_RX, rx).commit();
    }

    /**
     * Returns the value of the <code>LAST_RX</code> key from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return The last RX value.
     */
    public static Long getLastRx(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns 0 before the first setLastRx. The primitive from getLong is boxed into the Long
        // return type, so the result is never null.
        return settings.getLong(LAST_RX, 0L);
    }

    /**
     * Sets the last TX value in preferences <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param tx      the last TX value
     */
    public static void setLastTx(Context context, long tx) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Same pattern as setLastRx, under the LAST_TX key, committed at once.
        settings.edit().putLong(LAST_TX, tx).commit();
    }

    /**
     * Returns the value of the <code>LAST_TX</code> key from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return The last TX value.
     */
    public static Long getLastTx(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns 0 when no TX value was ever stored, boxed into a non-null Long.
        return settings.getLong(LAST_TX, 0L);
    }

    /**
     * Returns the value of the <code>LAST_REQUEST_SUCCEEDED</code> key from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if the last request succeeded, false otherwise.
     */
    public static boolean getLastRequestSucceded(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Defaults to true, so an install that has never recorded a request is treated as if its
        // last request succeeded.
        return settings.getBoolean(LAST_REQUEST_SUCCEEDED, true);
    }

    /**
     * Sets the <code>LAST_REQUEST_SUCCEEDED</code> key with the given value in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param value   the status to set, true if it succeeded, false otherwise
     */
    public static void setLastRequestSucceded(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Commits synchronously, so a getLastRequestSucceded call made after this returns sees the
        // new value.
        settings.edit().putBoolean(LAST_REQUEST_SUCCEEDED, value).commit();
    }

    /**
     * Sets the triggering service the state under the <code>SERVICE_TRIGGER</code> key.
     *
     * @param context application context.
     * @param trigger trigger type
     */
    @Deprecated
    public static void setServiceTrigger(Context context, TriggerType trigger) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // A separate Editor variable is used here, but the effect matches the chained form used
        // elsewhere: one key put and committed.
        Editor editor = settings.edit();
        // trigger.toString() runs before anything is written, so a null trigger throws
        // NullPointerException and nothing is stored.
        editor.putString(SERVICE_TRIGGER, trigger.toString()).commit();
    }

    /**
     * Returns the value of the <code>SERVICE_TRIGGER</code> key from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context.
     * @return trigger type
     */
    @Deprecated
    public static TriggerType getServiceTrigger(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // The fallback is the string form of TriggerType.NONE, so an unset key maps to NONE.
        String val = settings.getString(SERVICE_TRIGGER, TriggerType.NONE.toString());
        // valueOf matches constant names exactly and throws IllegalArgumentException if the stored
        // string matches none of them.
        return TriggerType.valueOf(val);
    }


    /**
     * Saves under <code>SCAN_SERVICE_LAST_START</code> key in <code>PREFERENCES_UTILS</code>
     * the value for start timestamp of triggering event.
     *
     * @param context   application context
     * @param starttime start timestamp of the last triggering service
     */
    @Deprecated
    public static void setScanServiceStart(Context context, long starttime) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores a timestamp supplied by the caller. The overload without a time argument stores
        // the current time under the same key, and getScanServiceStart reads it back.
        settings.edit().putLong(SCAN_SERVICE_LAST_START, starttime).commit();
    }

    /**
     * Saves under <code>SCAN_SERVICE_LAST_START</code> key in <code>PREFERENCES_UTILS</code>
     * the value for start timestamp of triggering event.
     *
     * @param context   application context
     */
    @Deprecated
    public static void setScanServiceStart(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        Editor editor = settings.edit();
        // System.currentTimeMillis() is wall-clock milliseconds since the epoch, so the value
        // moves if the device clock is changed. With a start of 1000 and an end of 4500 from
        // getScanServiceEnd, the run length is 3500 ms.
        editor.putLong(SCAN_SERVICE_LAST_START, System.currentTimeMillis()).commit();
    }

    /**
     * Saves under <code>CALL_SCAN_SERVICE_LAST_START</code> key in <code>PREFERENCES_UTILS</code>
     * the value for start timestamp of triggering event.
     *
     * @param context   application context
     * @param starttime start timestamp of the last triggering service
     */
    @Deprecated
    public static void setCallScanServiceStart(Context context, long starttime) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Same as setScanServiceStart with a time argument, but under
        // CALL_SCAN_SERVICE_LAST_START, which getCallScanServiceStart reads.
        settings.edit().putLong(CALL_SCAN_SERVICE_LAST_START, starttime).commit();
    }

    /**
     * Saves under <code>CALL_SCAN_SERVICE_LAST_START</code> key in <code>PREFERENCES_UTILS</code>
     * the value for start timestamp of triggering event.
     *
     * @param context   application context
     */
    @Deprecated
    public static void setCallScanServiceStart(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        Editor editor = settings.edit();
        // Records the current wall-clock time as the call scan start. The matching end is written
        // by setCallScanServiceEnd under CALL_SERVICE_LAST_END.
        editor.putLong(CALL_SCAN_SERVICE_LAST_START, System.currentTimeMillis()).commit();
    }

    /**
     * Saves under <code>DATA_THROUGHPUT_SCAN_SERVICE_LAST_START</code> key in <code>PREFERENCES_UTILS</code>
     * the value for start timestamp of triggering event.
     *
     * @param context   application context
     * @param starttime start timestamp of the last triggering service
     */
    @Deprecated
    public static void setDataThroughputServiceStart(Context context, long starttime) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the given start under DATA_THROUGHPUT_SCAN_SERVICE_LAST_START, read back by
        // getDataThroughputScanServiceStart.
        settings.edit().putLong(DATA_THROUGHPUT_SCAN_SERVICE_LAST_START, starttime).commit();
    }

    /**
     * Saves under <code>DATA_THROUGHPUT_SCAN_SERVICE_LAST_START</code> key in <code>PREFERENCES_UTILS</code>
     * the value for start timestamp of triggering event.
     *
     * @param context   application context
     */
    @Deprecated
    public static void setDataThroughputServiceStart(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        Editor editor = settings.edit();
        // Current-time variant for the data throughput start. Its end counterpart is
        // setDataThroughputScanServiceEnd, which uses the DATA_THROUGHPUT_SERVICE_LAST_END key.
        editor.putLong(DATA_THROUGHPUT_SCAN_SERVICE_LAST_START, System.currentTimeMillis()).commit();
    }

    /**
     * Returns the value of the <code>SCAN_SERVICE_LAST_START</code> key from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     */
    @Deprecated
    public static long getScanServiceStart(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns -1 when no start was recorded. Real millisecond timestamps are positive, so
        // callers can test for a negative result before subtracting.
        return settings.getLong(SCAN_SERVICE_LAST_START, -1);
    }

    /**
     * Returns the value of the <code>CALL_SCAN_SERVICE_LAST_START</code> key from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     */
    @Deprecated
    public static long getCallScanServiceStart(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns -1 when setCallScanServiceStart was never called.
        return settings.getLong(CALL_SCAN_SERVICE_LAST_START, -1);
    }

    /**
     * Returns the value of the <code>DATA_THROUGHPUT_SCAN_SERVICE_LAST_START</code> key from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     */
    @Deprecated
    public static long getDataThroughputScanServiceStart(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns -1 when no data throughput start was recorded.
        return settings.getLong(DATA_THROUGHPUT_SCAN_SERVICE_LAST_START, -1);
    }

    /**
     * Saves under <code>SERVICE_LAST_END</code> key in <code>PREFERENCES_UTILS</code>
     * the value for end timestamp of triggering event.
     *
     * @param context application context
     */
    @Deprecated
    public static void setScanServiceEnd(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        Editor editor = settings.edit();
        // Records the end of a run. The start of the same run is written by setScanServiceStart
        // under a different key, so both must have been called before their difference means
        // anything.
        editor.putLong(SERVICE_LAST_END, System.currentTimeMillis()).commit();
    }

    /**
     * Returns the value of the <code>SERVICE_LAST_END</code> key from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return the timeestamp when the triggering service ended
     */
    @Deprecated
    public static long getScanServiceEnd(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns -1 if setScanServiceEnd was never called. If read while a new run has started
        // but not ended, the end can be earlier than the latest start, and end minus start is then
        // negative.
        return settings.getLong(SERVICE_LAST_END, -1);
    }

    /**
     * Saves under <code>CALL_SERVICE_LAST_END</code> key in <code>PREFERENCES_UTILS</code>
     * the value for end timestamp of triggering event.
     *
     * @param context application context
     */
    @Deprecated
    public static void setCallScanServiceEnd(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        Editor editor = settings.edit();
        // Stamps the current time as the end of a call scan, the counterpart of
        // setCallScanServiceStart.
        editor.putLong(CALL_SERVICE_LAST_END, System.currentTimeMillis()).commit();
    }

    /**
     * Returns the value of the <code>CALL_SERVICE_LAST_END</code> key from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return the timeestamp when the triggering service ended
     */
    public static long getCallScanServiceEnd(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns -1 when no call scan end was recorded. Unlike its neighbours, this getter
        // carries no @Deprecated mark.
        return settings.getLong(CALL_SERVICE_LAST_END, -1);
    }

    /**
     * Saves under <code>DATA_THROUGHPUT_SERVICE_LAST_END</code> key in <code>PREFERENCES_UTILS</code>
     * the value for end timestamp of triggering event.
     *
     * @param context application context
     */
    @Deprecated
    public static void setDataThroughputScanServiceEnd(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        Editor editor = settings.edit();
        // Stamps the current time as the end of a data throughput run.
        editor.putLong(DATA_THROUGHPUT_SERVICE_LAST_END, System.currentTimeMillis()).commit();
    }

    /**
     * Returns the value of the <code>DATA_THROUGHPUT_SERVICE_LAST_END</code> key from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return the timeestamp when the triggering service ended
     */
    @Deprecated
    public static long getDataThroughputScanServiceEnd(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns -1 when no data throughput end was recorded.
        return settings.getLong(DATA_THROUGHPUT_SERVICE_LAST_END, -1);
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param enable  boolean flag
     */
    public static void setSdkEnable(Context context, boolean enable) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Commits the flag at once. The Editor overload below only stages it.
        settings.edit().putBoolean(SDK_ENABLED, enable).commit();
    }

    /**
     * Sets the enable flag in the given editor.
     *
     * @param editor  shared preferences editor
     * @param enable  boolean flag
     */
    public static void setSdkEnable(Editor editor, boolean enable) {
        // Only stages the value on the given editor. Nothing is persisted or visible to
        // isSDKEnabled until the caller commits, for example through commitEditorSession.
        editor.putBoolean(SDK_ENABLED, enable);
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if SDK is enabled, false otherwise
     */
    public static boolean isSDKEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // When the key was never written, the answer comes from the R.bool.config_sdk_enabled
        // resource. The packaged setting therefore applies only until a value is stored, in either
        // true or false form.
        return settings.getBoolean(SDK_ENABLED, context.getResources().getBoolean(R.bool.config_sdk_enabled));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setConnectivityReceiver(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the connectivity receiver flag and commits it synchronously.
        settings.edit().putBoolean(CONNECTIVITY_RECEIVER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getConnectivityReceiver(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the packaged config_data_enable_connection_receiver resource. The resource
        // is looked up on every call, even when a stored value exists, because the default
        // argument is evaluated first.
        return settings.getBoolean(CONNECTIVITY_RECEIVER, context.getResources().getBoolean(R.bool.config_data_enable_connection_receiver));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setCallReceiver(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the call receiver flag and commits it at once.
        settings.edit().putBoolean(CALL_RECEIVER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getCallReceiver(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the config_data_enable_call_receiver resource when no flag was stored.
        return settings.getBoolean(CALL_RECEIVER, context.getResources().getBoolean(R.bool.config_data_enable_call_receiver));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setDockReceiver(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the dock receiver flag and commits it at once.
        settings.edit().putBoolean(DOCK_RECEIVER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getDockReceiver(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the config_data_enable_dock_receiver resource when unset.
        return settings.getBoolean(DOCK_RECEIVER, context.getResources().getBoolean(R.bool.config_data_enable_dock_receiver));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setPeriodicallyReceiver(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the periodic receiver flag and commits it at once.
        settings.edit().putBoolean(PERIODICALLY_RECEIVER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getPeriodicallyReceiver(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_enable_periodically_receiver when unset.
        return settings.getBoolean(PERIODICALLY_RECEIVER, context.getResources().getBoolean(R.bool.config_data_enable_periodically_receiver));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setDataTroughputReceiver(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the data throughput receiver flag under DATA_THROUGHPUT_RECEIVER.
        settings.edit().putBoolean(DATA_THROUGHPUT_RECEIVER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getDataTroughputReceiver(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the config_data_enable_data_troughput_receiver resource when unset.
        return settings.getBoolean(DATA_THROUGHPUT_RECEIVER, context.getResources().getBoolean(R.bool.config_data_enable_data_troughput_receiver));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setPowerConnectionReceiver(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the power connection receiver flag and commits it.
        settings.edit().putBoolean(POWER_CONNECTION_RECEIVER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getPowerConnectionReceiver(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_enable_power_receiver when unset.
        return settings.getBoolean(POWER_CONNECTION_RECEIVER, context.getResources().getBoolean(R.bool.config_data_enable_power_receiver));
    }

    /**
     * Sets the state in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean value
     */
    public static void setServiceStateTrigger(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Writes under the key string "SERVICE_STATE", not the constant's name.
        settings.edit().putBoolean(SERVICE_STATE_TRIGGER, conf).commit();
    }

    /**
     * Returns the state flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getServiceStateTrigger(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_trigger_on_service_state_change when no value was stored under
        // "SERVICE_STATE".
        return settings.getBoolean(SERVICE_STATE_TRIGGER, context.getResources().getBoolean(R.bool.config_data_trigger_on_service_state_change));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setSignalStrengthTrigger(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Writes under the key string "SIGNAL_STRENGTH".
        settings.edit().putBoolean(SIGNAL_STRENGTH_TRIGGER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getSignalStrengthTrigger(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_trigger_on_signal_strengh_category_change when unset.
        return settings.getBoolean(SIGNAL_STRENGTH_TRIGGER, context.getResources().getBoolean(R.bool.config_data_trigger_on_signal_strengh_category_change));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setCellularConnectionTrigger(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Writes under the key string "CELLULAR_CONNECTION".
        settings.edit().putBoolean(CELLULAR_CONNECTION_TRIGGER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getCellularConnectionTrigger(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_trigger_on_data_connection_state_change when unset.
        return settings.getBoolean(CELLULAR_CONNECTION_TRIGGER, context.getResources().getBoolean(R.bool.config_data_trigger_on_data_connection_state_change));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setCellInfoTrigger(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Writes under the key string "CELL_INFO".
        settings.edit().putBoolean(CELL_INFO_TRIGGER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getCellInfoTrigger(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_trigger_on_cell_info_change when unset.
        return settings.getBoolean(CELL_INFO_TRIGGER, context.getResources().getBoolean(R.bool.config_data_trigger_on_cell_info_change));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setConnectivityTrigger(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the connectivity trigger flag, which is separate from the CONNECTIVITY_RECEIVER
        // flag set by setConnectivityReceiver.
        settings.edit().putBoolean(CONNECTIVITY_TRIGGER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getConnectivityTrigger(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_trigger_on_connection_change when unset.
        return settings.getBoolean(CONNECTIVITY_TRIGGER, context.getResources().getBoolean(R.bool.config_data_trigger_on_connection_change));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setTimelyTrigger(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the timely trigger flag. The interval it pairs with is kept under
        // TIMELY_INTERVAL.
        settings.edit().putBoolean(TIMELY_TRIGGER, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if enabled, false otherwise
     */
    public static boolean getTimelyTrigger(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_trigger_timely when unset.
        return settings.getBoolean(TIMELY_TRIGGER, context.getResources().getBoolean(R.bool.config_data_trigger_timely));
    }

    /**
     * Sets the enable flag in <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @param conf    boolean flag
     */
    public static void setGPSConf(Context context, boolean conf) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the USE_GPS flag and commits it at once.
        settings.edit().putBoolean(USE_GPS, conf).commit();
    }

    /**
     * Returns the enabled flag from <code>PREFERENCES_UTILS</code>.
     *
     * @param context application context
     * @return true if GPS use is enabled, false otherwise
     */
    public static boolean getGPSConf(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the config_data_use_gps resource when unset.
        return settings.getBoolean(USE_GPS, context.getResources().getBoolean(R.bool.config_data_use_gps));
    }

    /**
     * Sets snapshots without location.
     *
     * @param context application context
     * @param num     number of snapshots without location
     */
    public static void setNoLocationSnapshots(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Overwrites the counter outright, for example with 0 to reset it.
        // incrementNoLocationSnapshots adds to it instead.
        settings.edit().putInt(NO_LOCATION_SNAPSHOTS, num).commit();
    }

    /**
     * Reads the stored count (0 if absent), adds increment and commits the sum. A stored 4 with
     * increment 3 becomes 7. A negative increment lowers the count, and int addition wraps, so
     * Integer.MAX_VALUE plus 1 is stored as Integer.MIN_VALUE.
     */
    public static void incrementNoLocationSnapshots(Context context, int increment) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // The read here and the commit below are separate calls, so the sum is based on whatever
        // was stored when this read ran.
        int num = settings.getInt(NO_LOCATION_SNAPSHOTS, 0);
        num += increment;
        settings.edit().putInt(NO_LOCATION_SNAPSHOTS, num).commit();
    }

    /**
     * Returns 0 when the counter was never written or was reset to 0.
     */
    public static int getNoLocationSnapshots(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        return settings.getInt(NO_LOCATION_SNAPSHOTS, 0);
    }

    /**
     * Overwrites LOCATION_SNAPSHOTS outright, for example with 0 to reset it.
     */
    public static void setLocationSnapshots(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        settings.edit().putInt(LOCATION_SNAPSHOTS, num).commit();
    }

    /**
     * Same read-add-commit as incrementNoLocationSnapshots, on LOCATION_SNAPSHOTS. An absent key
     * counts as 0, so a first call with 2 stores 2.
     */
    public static void incrementLocationSnapshots(Context context, int increment) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        int num = settings.getInt(LOCATION_SNAPSHOTS, 0);
        num += increment;
        settings.edit().putInt(LOCATION_SNAPSHOTS, num).commit();
    }

    /**
     * Returns 0 when no location snapshots were counted.
     */
    public static int getLocationSnapshots(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        return settings.getInt(LOCATION_SNAPSHOTS, 0);
    }

    /**
     * Overwrites the sent snapshot count outright.
     */
    public static void setSentSnapshots(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        settings.edit().putInt(SENT_SNAPSHOTS, num).commit();
    }

    /**
     * Adds increment to SENT_SNAPSHOTS, reading 0 if absent. A stored 10 with increment 5 becomes
     * 15.
     */
    public static void incrementSentSnapshots(Context context, int increment) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        int num = settings.getInt(SENT_SNAPSHOTS, 0);
        num += increment;
        settings.edit().putInt(SENT_SNAPSHOTS, num).commit();
    }

    /**
     * Returns 0 when nothing was counted as sent.
     */
    public static int getSentSnapshots(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        return settings.getInt(SENT_SNAPSHOTS, 0);
    }

    /**
     * Overwrites SNAPSHOTS_COUNTER, which getNumberOfSnapshots reads.
     */
    public static void setNumberOfSnapshots(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        settings.edit().putInt(SNAPSHOTS_COUNTER, num).commit();
    }

    /**
     * Adds num to SNAPSHOTS_COUNTER with the same read-add-commit steps. The one-argument overload
     * below is the same with num fixed at 1.
     */
    public static void incrementNumberOfSnapshots(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        int storedNum = settings.getInt(SNAPSHOTS_COUNTER, 0);
        storedNum += num;
        settings.edit().putInt(SNAPSHOTS_COUNTER, storedNum).commit();
    }

    /**
     * Steps SNAPSHOTS_COUNTER by exactly one. An absent key becomes 1, and a stored 7 becomes 8.
     */
    public static void incrementNumberOfSnapshots(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        int num = settings.getInt(SNAPSHOTS_COUNTER, 0);
        num += 1;
        settings.edit().putInt(SNAPSHOTS_COUNTER, num).commit();
    }

    /**
     * Overwrites COMPLETE_SCANS outright, for example with 0 to reset it.
     */
    public static void setCompleteScans(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        settings.edit().putInt(COMPLETE_SCANS, num).commit();
    }

    /**
     * Adds one to COMPLETE_SCANS. This counter has no overload that takes a step size.
     */
    public static void incrementCompleteScans(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        int num = settings.getInt(COMPLETE_SCANS, 0);
        num += 1;
        settings.edit().putInt(COMPLETE_SCANS, num).commit();
    }

    /**
     * Returns 0 when no complete scans were counted.
     */
    public static int getCompleteScans(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        return settings.getInt(COMPLETE_SCANS, 0);
    }

    /**
     * Overwrites SENT_SCANS outright.
     */
    public static void setSentScans(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        settings.edit().putInt(SENT_SCANS, num).commit();
    }

    /**
     * Adds num to SENT_SCANS, treating an absent key as 0. A stored 2 with num 3 becomes 5.
     */
    public static void incrementSentScans(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        int sentScans = settings.getInt(SENT_SCANS, 0);
        sentScans += num;
        settings.edit().putInt(SENT_SCANS, sentScans).commit();
    }

    /**
     * Returns 0 when no sent scans were counted.
     */
    public static int getSentScans(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        return settings.getInt(SENT_SCANS, 0);
    }

    /**
     * Reads the SNAPSHOTS_COUNTER written by setNumberOfSnapshots and both
     * incrementNumberOfSnapshots overloads, returning 0 if none.
     */
    public static int getNumberOfSnapshots(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        return settings.getInt(SNAPSHOTS_COUNTER, 0);
    }

    /**
     * Stores the flag that shouldSendSnapshots returns and commits it.
     */
    public static void setShouldSendSnapshots(Context context, boolean shouldSend) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        settings.edit().putBoolean(SHOULD_SEND_SNAPSHOTS, shouldSend).commit();
    }

    /**
     * Defaults to false, unlike the trigger flags, which take their defaults from resources.
     */
    public static boolean shouldSendSnapshots(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        return settings.getBoolean(SHOULD_SEND_SNAPSHOTS, false);
    }

    /**
     * Returns null, not an empty string, when no name was stored, so callers must check for null
     * before using it as a file name.
     */
    public static String getLogCurrentLogfileName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        return settings.getString(LOG_FILE_NAME, null);
    }

    public static void setLogCurrentLogfileName(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Under the SharedPreferences contract, a null name removes the key, after which
        // getLogCurrentLogfileName returns null again.
        settings.edit().putString(LOG_FILE_NAME, name).commit();
    }

    public static void setDataLibStarted(Context context, boolean started) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the started flag under the SERVICE_STARTED key.
        settings.edit().putBoolean(SERVICE_STARTED, started).commit();
    }

    public static boolean getDataLibStarted(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Defaults to false, so a fresh install reads as not started.
        return settings.getBoolean(SERVICE_STARTED, false);
    }

    public static void setLastReportToServer(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the time of the last report under the REPORT_TO_SERVER key.
        settings.edit().putLong(REPORT_TO_SERVER, time).commit();
    }

    public static long getLastReportToServer(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns -1 when no report was ever recorded, in line with the service timestamps above.
        return settings.getLong(REPORT_TO_SERVER, -1);
    }

    public static void setMinBatteryLevel(Context context, long minBattery) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the minimum battery level as a long and commits it.
        settings.edit().putLong(MIN_BATTERY_LEVEL, minBattery).commit();
    }

    public static void setMinBatteryLevel(Editor editor, long minBattery) {
        // Only stages the level on the caller's editor. It is persisted when that editor is
        // committed.
        editor.putLong(MIN_BATTERY_LEVEL, minBattery);
    }

    public static long getMinBatteryLevel(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // The integer resource default is widened from int to long. The key is always written with
        // putLong, so reading it with getLong matches the stored type.
        return settings.getLong(MIN_BATTERY_LEVEL, context.getResources().getInteger(R.integer.min_battery_level));
    }

    public static void setTimeoutCallAlarm(Context context, long minBattery) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the given value under TIMEOUT_CALL and commits it at once.
        settings.edit().putLong(TIMEOUT_CALL, minBattery).commit();
    }

    public static void setTimeoutCallAlarm(SharedPreferences.Editor editor, long minBattery) {
        // Staging form of setTimeoutCallAlarm. It has no effect until the editor is committed.
        editor.putLong(TIMEOUT_CALL, minBattery);
    }

    public static long getTimeoutCallAlarm(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the timeout_call_alarm integer resource, widened to long, when unset.
        return settings.getLong(TIMEOUT_CALL, context.getResources().getInteger(R.integer.timeout_call_alarm));
    }

    public static void setTimeoutConnectivityAlarm(Context context, long minBattery) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the given value under TIMEOUT_CONNECTIVITY and commits it.
        settings.edit().putLong(TIMEOUT_CONNECTIVITY, minBattery).commit();
    }

    public static void setTimeoutConnectivityAlarm(SharedPreferences.Editor editor, long minBattery) {
        // Stages TIMEOUT_CONNECTIVITY on the caller's editor without committing.
        editor.putLong(TIMEOUT_CONNECTIVITY, minBattery);
    }

    public static long getTimeoutConnectivityAlarm(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the timeout_connectivity_alarm resource when unset.
        return settings.getLong(TIMEOUT_CONNECTIVITY, context.getResources().getInteger(R.integer.timeout_connectivity_alarm));
    }

    public static void setTimeoutDockAlarm(Context context, long minBattery) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the given value under TIMEOUT_DOCK and commits it.
        settings.edit().putLong(TIMEOUT_DOCK, minBattery).commit();
    }

    public static void setTimeoutDockAlarm(SharedPreferences.Editor editor, long minBattery) {
        // Stages TIMEOUT_DOCK on the caller's editor without committing.
        editor.putLong(TIMEOUT_DOCK, minBattery);
    }

    public static long getTimeoutDockAlarm(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the timeout_cardock_alarm resource when unset.
        return settings.getLong(TIMEOUT_DOCK, context.getResources().getInteger(R.integer.timeout_cardock_alarm));
    }

    public static void setTimeoutPowerAlarm(Context context, long minBattery) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the given value under TIMEOUT_POWER and commits it.
        settings.edit().putLong(TIMEOUT_POWER, minBattery).commit();
    }

    public static void setTimeoutPowerAlarm(SharedPreferences.Editor editor, long minBattery) {
        // Stages TIMEOUT_POWER on the caller's editor without committing.
        editor.putLong(TIMEOUT_POWER, minBattery);
    }

    public static long getTimeoutPowerAlarm(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the timeout_pluggedin_alarm resource when unset.
        return settings.getLong(TIMEOUT_POWER, context.getResources().getInteger(R.integer.timeout_pluggedin_alarm));
    }

    public static void setTimeoutPeriodicallyAlarm(Context context, long minBattery) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the given value under TIMEOUT_PERIODICALLY and commits it.
        settings.edit().putLong(TIMEOUT_PERIODICALLY, minBattery).commit();
    }

    public static void setTimeoutPeriodicallyAlarm(SharedPreferences.Editor editor, long minBattery) {
        // Stages TIMEOUT_PERIODICALLY on the caller's editor without committing.
        editor.putLong(TIMEOUT_PERIODICALLY, minBattery);
    }

    public static long getTimeoutPeriodicallyAlarm(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the timeout_periodically_alarm resource when unset.
        return settings.getLong(TIMEOUT_PERIODICALLY, context.getResources().getInteger(R.integer.timeout_periodically_alarm));
    }

    public static void setPeriodicallyInterval(Context context, long interval) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the periodic interval as a long and commits it.
        settings.edit().putLong(PERIODICALLY_INTERVAL, interval).commit();
    }

    public static void setPeriodicallyInterval(SharedPreferences.Editor editor, long interval) {
        // Stages PERIODICALLY_INTERVAL. Until commit, getPeriodicallyInterval still returns the
        // old or default value.
        editor.putLong(PERIODICALLY_INTERVAL, interval);
    }

    public static long getPeriodicallyInterval(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_periodically_time_interval when unset.
        return settings.getLong(PERIODICALLY_INTERVAL, context.getResources().getInteger(R.integer.config_data_periodically_time_interval));
    }

    public static void setDataThrouthputInterval(Context context, long interval) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores DATA_THROUGHPUT_INTERVAL and commits it at once.
        settings.edit().putLong(DATA_THROUGHPUT_INTERVAL, interval).commit();
    }

    public static void setDataThrouthputInterval(SharedPreferences.Editor editor, long interval) {
        // Stages DATA_THROUGHPUT_INTERVAL on the caller's editor without committing.
        editor.putLong(DATA_THROUGHPUT_INTERVAL, interval);
    }

    @Deprecated
    public static long getDataThrouthputInterval(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_data_throughput_time_interval when unset.
        return settings.getLong(DATA_THROUGHPUT_INTERVAL, context.getResources().getInteger(R.integer.config_data_data_throughput_time_interval));
    }

    public static void setTimelyInterval(Context context, long interval) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores TIMELY_INTERVAL, the interval that goes with the TIMELY_TRIGGER flag.
        settings.edit().putLong(TIMELY_INTERVAL, interval).commit();
    }

    public static void setTimelyInterval(SharedPreferences.Editor editor, long interval) {
        // Stages TIMELY_INTERVAL on the caller's editor without committing.
        editor.putLong(TIMELY_INTERVAL, interval);
    }

    public static long getTimelyInterval(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_timely_interval when unset.
        return settings.getLong(TIMELY_INTERVAL, context.getResources().getInteger(R.integer.config_data_timely_interval));
    }

    public static void setMaxScans(Context context, long maxScans) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // MAX_SCANS is kept as a long, although its packaged default is an int resource.
        settings.edit().putLong(MAX_SCANS, maxScans).commit();
    }

    public static void setMaxScans(SharedPreferences.Editor editor, long maxScans) {
        // Stages MAX_SCANS on the caller's editor without committing.
        editor.putLong(MAX_SCANS, maxScans);
    }

    public static long getMaxScans(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_max_scans, widened to long, when unset.
        return settings.getLong(MAX_SCANS, context.getResources().getInteger(R.integer.config_data_max_scans));
    }

    public static void setMaxSnapshots(Context context, long num) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the snapshot limit under MAXIMUM_SNAPSHOTS. That is a different key from
        // SNAPSHOTS_COUNTER, which counts the snapshots taken.
        settings.edit().putLong(MAXIMUM_SNAPSHOTS, num).commit();
    }

    public static void setMaxSnapshots(SharedPreferences.Editor editor, long num) {
        // Stages MAXIMUM_SNAPSHOTS on the caller's editor without committing.
        editor.putLong(MAXIMUM_SNAPSHOTS, num);
    }

    public static long getMaxSnapshots(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_max_snapshots when unset.
        return settings.getLong(MAXIMUM_SNAPSHOTS, context.getResources().getInteger(R.integer.config_data_max_snapshots));
    }

    public static void setReportToServerInterval(Context context, long interval) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the report interval, which is separate from the last report time kept under
        // REPORT_TO_SERVER.
        settings.edit().putLong(REPORT_TO_SERVER_INTERVAL, interval).commit();
    }

    public static void setReportToServerInterval(SharedPreferences.Editor editor, long interval) {
        // Stages REPORT_TO_SERVER_INTERVAL on the caller's editor without committing.
        editor.putLong(REPORT_TO_SERVER_INTERVAL, interval);
    }

    public static long getReportToServerInterval(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the config_data_server_service_delay resource when unset.
        return settings.getLong(REPORT_TO_SERVER_INTERVAL, context.getResources().getInteger(R.integer.config_data_server_service_delay));
    }

    public static void setSendFrequently(Context context, boolean sendFrequently) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the SEND_FREQUENTLY flag and commits it.
        settings.edit().putBoolean(SEND_FREQUENTLY, sendFrequently).commit();
    }

    public static void setSendFrequently(SharedPreferences.Editor editor, boolean sendFrequently) {
        // Stages SEND_FREQUENTLY on the caller's editor without committing.
        editor.putBoolean(SEND_FREQUENTLY, sendFrequently);
    }

    public static boolean isSendFrequently(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Defaults to false rather than to a resource value.
        return settings.getBoolean(SEND_FREQUENTLY, false);
    }

    public static void setDataThroughputRetryCount(Context context, int count) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Overwrites the retry count. There is no increment helper, so callers read it, change it
        // and set it back.
        settings.edit().putInt(DATA_THROUGHPUT_RETRY_COUNT, count).commit();
    }

    public static int getDataThroughputRetryCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns 0 when no retry was recorded.
        return settings.getInt(DATA_THROUGHPUT_RETRY_COUNT, 0);
    }

    public static void setDataThroughputLastAlarm(Context context, long timestamp) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the timestamp given by the caller; nothing here reads the clock.
        settings.edit().putLong(DATA_THROUGHPUT_LAST_ALARM_TIME, timestamp).commit();
    }

    public static long getDataThroughputLastAlarm(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Defaults to 0, not the -1 used by the service timestamps, so a never-set check here must
        // compare against 0.
        return settings.getLong(DATA_THROUGHPUT_LAST_ALARM_TIME, 0L);
    }

    public static void setDataCapStartTime(Context context, long timestamp) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the start of the data cap period as given.
        settings.edit().putLong(DATA_CAP_START_TIME, timestamp).commit();
    }

    public static long getDataCapStartTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns 0 when no cap period start was stored.
        return settings.getLong(DATA_CAP_START_TIME, 0L);
    }

    public static void setDataCapDurationBytes(Context context, long bytes) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Writes the byte total under DATA_CAP_MONTH_BYTES as a long.
        settings.edit().putLong(DATA_CAP_MONTH_BYTES, bytes).commit();
    }

    public static long getDataCapDurationBytes(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Returns 0 when no byte total was stored.
        return settings.getLong(DATA_CAP_MONTH_BYTES, 0);
    }

    public static String getDataThroughputConfig(Context context) {
        // Opens the separate "datathroughput.dt.config" file, not PREFERENCES_UTILS, so this value
        // is not affected by the editor session helpers below.
        SharedPreferences settings = context.getSharedPreferences("datathroughput.dt.config", MODE_PRIVATE);
        // Returns an empty string when no configuration was stored.
        return settings.getString("datathroughput.dt.downloadedConfig", "");
    }

    public static void setDataCapDuration(Context context, int minutes) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // DATA_CAP_DURATION is an int, in minutes, unlike the long intervals above.
        settings.edit().putInt(DATA_CAP_DURATION, minutes).commit();
    }

    public static void setDataCapDuration(SharedPreferences.Editor editor, int minutes) {
        // Stages DATA_CAP_DURATION on the caller's editor without committing.
        editor.putInt(DATA_CAP_DURATION, minutes);
    }

    public static int getDataCapDuration(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to config_data_cap_duration_minutes when unset. The getter reads with getInt,
        // matching the putInt writes.
        return settings.getInt(DATA_CAP_DURATION, context.getResources().getInteger(R.integer.config_data_cap_duration_minutes));
    }

    public static void setDataCapSize(Context context, int size) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stored as an int, so a cap size above Integer.MAX_VALUE (about 2.1 billion) cannot be
        // represented.
        settings.edit().putInt(DATA_CAP_SIZE, size).commit();
    }

    public static void setDataCapSize(SharedPreferences.Editor editor, int size) {
        // Stages DATA_CAP_SIZE on the caller's editor without committing.
        editor.putInt(DATA_CAP_SIZE, size);
    }

    public static int getDataCapSize(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Falls back to the config_data_cap_size_bytes resource when unset.
        return settings.getInt(DATA_CAP_SIZE, context.getResources().getInteger(R.integer.config_data_cap_size_bytes));
    }

    public static boolean areNotificationsEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Defaults to false, so notifications stay off until setNotificationsEnabled stores true.
        return settings.getBoolean(ENABLE_NOTIFICATIONS, false);
    }

    public static void setNotificationsEnabled(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Stores the notification flag and commits it at once.
        settings.edit().putBoolean(ENABLE_NOTIFICATIONS, value).commit();
    }



    /**
     * Writes a new identifier over any stored one and returns the same string it wrote. It is
     * private, so it is reached only through getApplicationUUID.
     */
    private static String createApplicationUUID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        Editor editor = settings.edit();
        // UUID.randomUUID yields a random version-4 identifier as a 36-character hyphenated
        // string.
        String uuidStr = UUID.randomUUID().toString();
        editor.putString(APPLICATION_UUID, uuidStr).commit();
        return uuidStr;
    }

    /**
     * Reads the stored identifier and creates one only when it is missing, so repeated calls
     * return the same value until the preferences file is cleared.
     */
    public static String getApplicationUUID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        String res = settings.getString(APPLICATION_UUID, "");
        // An absent key yields the default empty string, which triggers creation. A stored empty
        // string would be replaced the same way.
        if (res.length() == 0) {
            res = createApplicationUUID(context);
        }
        return res;
    }

    /**
     * Returns a fresh editor on PREFERENCES_UTILS. Values staged on it through the Editor
     * overloads above stay invisible to getters until commitEditorSession is called.
     */
    public static SharedPreferences.Editor beginEditorSession(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_UTILS, MODE_PRIVATE);
        // Each edit() call returns a new editor, so changes staged in separate sessions do not
        // mix.
        return settings.edit();
    }
    /**
     * Ends a session started by beginEditorSession by writing all staged changes in one
     * synchronous commit. Changes on an editor that is never committed are discarded.
     */
    public static void commitEditorSession(SharedPreferences.Editor editor) {
        // The boolean result of commit is discarded, so the caller is not told whether the write
        // succeeded.
        editor.commit();
    }

}
