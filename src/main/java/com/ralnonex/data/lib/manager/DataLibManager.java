/*
 * Static facade that turns stored preference flags into enabled or disabled Android manifest
 * components and scheduled alarms. Callers pass a map keyed by TriggerConf to init or
 * updateParameters, and the values are written through PreferenceUtils. startSDK or
 * changeStateOfExternalTriggers then reads those flags back and switches each of the six trigger
 * receivers on or off through PackageManager. stop reverses this: it disables the receivers,
 * cancels alarms and, when the last init carried a map, rewrites preferences from boolean
 * resources. The in-memory flag restoreDefaultValues links the map-taking init to the next stop.
 */
package com.ralnonex.data.lib.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ralnonex.data.lib.R;
import com.ralnonex.data.lib.collector.DataThroughputConfig;
import com.ralnonex.data.lib.helper.RemoteConfigHelper;
import com.ralnonex.data.lib.helper.ServiceHelper;
import com.ralnonex.data.lib.indooroutdoor.services.IndoorOutdoorClient;
import com.ralnonex.data.lib.model.TimeOfDay;
import com.ralnonex.data.lib.receiver.BootReceiver;
import com.ralnonex.data.lib.receiver.CallReceiver;
import com.ralnonex.data.lib.receiver.ConnectionReceiver;
import com.ralnonex.data.lib.receiver.DataThroughputReceiver;
import com.ralnonex.data.lib.receiver.DockStateReceiver;
import com.ralnonex.data.lib.receiver.PeriodicallyReceiver;
import com.ralnonex.data.lib.receiver.PowerConnectionReceiver;
import com.ralnonex.data.lib.receiver.RemoteConfigReceiver;
import com.ralnonex.data.lib.service.ServerIntentService;
import com.ralnonex.data.lib.trigger.TriggerConf;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.PreferenceUtils;

import java.util.HashMap;

/**
 * Every member is static, and there is no instance state. Lasting state lives in shared
 * preferences and in PackageManager component settings, so it survives a process restart. The
 * exception is restoreDefaultValues, which lives only in memory.
 */
public class DataLibManager {

    private static final String TAG = DataLibManager.class.getSimpleName();
    /**
     * Only init(context, parameters) sets this to true, and stopSDK reads it and then clears it.
     * Because it is held in memory only, a process restart between that init and stop resets it to
     * false. In that case stop leaves the stored configuration untouched.
     */
    private static Boolean restoreDefaultValues = false;

    /**
     * Init the library
     */
    public static void init(Context context) {

        // This overload starts from whatever preferences already hold and does not set
        // restoreDefaultValues. A later stop therefore keeps the stored configuration, unless an
        // earlier map-taking init in the same process set the flag.
        startSDK(context);
    }

    /**
     * @param parameters map including configuration changes
     */
    public static void init(Context context, HashMap<TriggerConf, Object> parameters) {

        // The flag is raised before anything is written, so the next stop will reset every
        // preference it covers to its resource default.
        restoreDefaultValues = true;
        // This calls the public overload with useTransaction false, so SDK_ENABLED is honored and
        // optional values are written one setter at a time. It must run before startSDK, because
        // startSDK reads these same preferences to decide which receivers to enable.
        updateParameters(context, parameters, false);
        startSDK(context);
    }

    /**
     * This matches the public three-argument overload, except that it ignores SDK_ENABLED and
     * always writes optional values one by one. Each value is cast to Boolean, so a value of
     * another type throws ClassCastException. A missing key leaves the stored flag unchanged.
     */
    private static void updateParameters(Context context, HashMap<TriggerConf, Object> parameters) {

        if (parameters.containsKey(TriggerConf.EXT_CONNECTIVITY))
            PreferenceUtils.setConnectivityReceiver(context, (Boolean) parameters.get(TriggerConf.EXT_CONNECTIVITY));

        if (parameters.containsKey(TriggerConf.EXT_CALL))
            PreferenceUtils.setCallReceiver(context, (Boolean) parameters.get(TriggerConf.EXT_CALL));

        if (parameters.containsKey(TriggerConf.EXT_CARDOCK))
            PreferenceUtils.setDockReceiver(context, (Boolean) parameters.get(TriggerConf.EXT_CARDOCK));

        if (parameters.containsKey(TriggerConf.EXT_PERIODICALLY))
            PreferenceUtils.setPeriodicallyReceiver(context, (Boolean) parameters.get(TriggerConf.EXT_PERIODICALLY));

        if (parameters.containsKey(TriggerConf.EXT_DATA_THROUGHPUT))
            PreferenceUtils.setDataTroughputReceiver(context, (Boolean) parameters.get(TriggerConf.EXT_DATA_THROUGHPUT));

        if (parameters.containsKey(TriggerConf.EXT_POWER))
            PreferenceUtils.setPowerConnectionReceiver(context, (Boolean) parameters.get(TriggerConf.EXT_POWER));

        if (parameters.containsKey(TriggerConf.INT_SERVICE_STATE))
            PreferenceUtils.setServiceStateTrigger(context, (Boolean) parameters.get(TriggerConf.INT_SERVICE_STATE));

        if (parameters.containsKey(TriggerConf.INT_SIGNAL_STRENGTH))
            PreferenceUtils.setSignalStrengthTrigger(context, (Boolean) parameters.get(TriggerConf.INT_SIGNAL_STRENGTH));

        if (parameters.containsKey(TriggerConf.INT_CELLULAR_DATA))
            PreferenceUtils.setCellularConnectionTrigger(context, (Boolean) parameters.get(TriggerConf.INT_CELLULAR_DATA));

        if (parameters.containsKey(TriggerConf.INT_CELL_INFO))
            PreferenceUtils.setCellInfoTrigger(context, (Boolean) parameters.get(TriggerConf.INT_CELL_INFO));

        if (parameters.containsKey(TriggerConf.INT_CONNECTIVITY))
            PreferenceUtils.setConnectivityTrigger(context, (Boolean) parameters.get(TriggerConf.INT_CONNECTIVITY));

        if (parameters.containsKey(TriggerConf.INT_TIMELY))
            PreferenceUtils.setTimelyTrigger(context, (Boolean) parameters.get(TriggerConf.INT_TIMELY));

        if (parameters.containsKey(TriggerConf.INT_GPS))
            PreferenceUtils.setGPSConf(context, (Boolean) parameters.get(TriggerConf.INT_GPS));


        // Numeric and optional settings are written only after all trigger flags, through the
        // per-call variant rather than a single editor.
        updateOptionalValues(context, parameters);
    }

    /**
     * Stop the library, no triggers will be activated
     */
    public static void stop(Context context) {

        // Receivers are disabled and alarms cancelled first, then ServiceHelper's upload action is
        // requested through ServerIntentService. That request is made even though the triggers are
        // already off.
        stopSDK(context);
        ServerIntentService.startActionUpload(context);
    }

    /**
     * The order is fixed: the installation UUID is created if absent, BootReceiver is enabled, the
     * six external triggers are set, indoor/outdoor detection starts, and finally the remote
     * config alarm is rescheduled.
     */
    private static void startSDK(Context context) {

        //generate an UUID for this application instalation
        PreferenceUtils.getApplicationUUID(context);

        // enable it from manifest file
        enableComponent(context, BootReceiver.class);

        // When the SDK flag is off, all six triggers are forced off whatever their individual
        // flags say. When it is on, each trigger follows its own stored flag. The periodic alarm
        // is set up last in the enabled branch, after the other receivers. This branch repeats the
        // logic of changeStateOfExternalTriggers.
        if (!PreferenceUtils.isSDKEnabled(context)) {
            setPeriodicallyTriggerState(context, false);
            setCallTriggerState(context, false);
            setConnectionTriggerState(context, false);
            setDataTroughputTriggerState(context, false);
            setDockTriggerState(context, false);
            setPowerConnectionTriggerState(context, false);
        } else {
            setCallTriggerState(context, PreferenceUtils.getCallReceiver(context));
            setConnectionTriggerState(context, PreferenceUtils.getConnectivityReceiver(context));
            setDataTroughputTriggerState(context, PreferenceUtils.getDataTroughputReceiver(context));
            setDockTriggerState(context, PreferenceUtils.getDockReceiver(context));
            setPowerConnectionTriggerState(context, PreferenceUtils.getPowerConnectionReceiver(context));
            setPeriodicallyTriggerState(context, PreferenceUtils.getPeriodicallyReceiver(context));
        }

        // enable indoor/outdoor detection
        IndoorOutdoorClient.init(context);

        // RemoteConfigReceiver and its alarm are set up after the SDK check, so they run in both
        // branches, including when the SDK flag is false.
        enableComponent(context, RemoteConfigReceiver.class);
        // Cancelling before setting up keeps a repeated init from leaving an earlier remote config
        // alarm alongside the new one.
        RemoteConfigHelper.cancelRemoteConfigAlarms(context);
        RemoteConfigHelper.setupRemoteConfigAlarm(context);
    }

    /**
     * This undoes startSDK: optional preference reset, BootReceiver off, remote config alarm and
     * receiver off, all six triggers off, then the indoor/outdoor client cancelled.
     */
    private static void stopSDK(Context context) {

        LogUtils.d(TAG, "stop Datalib");

        // Preferences are reset from R.bool resources only when a map-taking init ran since the
        // last stop. After an init(context) alone, the stored values stay, and a later
        // init(context) brings back the same set of receivers.
        if (restoreDefaultValues) {
            PreferenceUtils.setSdkEnable(context, context.getResources().getBoolean(R.bool.config_sdk_enabled));
            PreferenceUtils.setConnectivityReceiver(context, context.getResources().getBoolean(R.bool.config_data_enable_connection_receiver));
            PreferenceUtils.setCallReceiver(context, context.getResources().getBoolean(R.bool.config_data_enable_call_receiver));
            PreferenceUtils.setDockReceiver(context, context.getResources().getBoolean(R.bool.config_data_enable_dock_receiver));
            PreferenceUtils.setPowerConnectionReceiver(context, context.getResources().getBoolean(R.bool.config_data_enable_power_receiver));

            PreferenceUtils.setServiceStateTrigger(context, context.getResources().getBoolean(R.bool.config_data_trigger_on_service_state_change));
            PreferenceUtils.setSignalStrengthTrigger(context, context.getResources().getBoolean(R.bool.config_data_trigger_on_signal_strengh_category_change));
            PreferenceUtils.setCellularConnectionTrigger(context, context.getResources().getBoolean(R.bool.config_data_trigger_on_data_connection_state_change));
            PreferenceUtils.setCellInfoTrigger(context, context.getResources().getBoolean(R.bool.config_data_trigger_on_cell_info_change));
            PreferenceUtils.setConnectivityTrigger(context, context.getResources().getBoolean(R.bool.config_data_trigger_on_connection_change));
            PreferenceUtils.setTimelyTrigger(context, context.getResources().getBoolean(R.bool.config_data_trigger_timely));
            PreferenceUtils.setGPSConf(context, context.getResources().getBoolean(R.bool.config_data_use_gps));
        }

        LogUtils.d(TAG, "update shared preferences to init state");

        // Once disabled, BootReceiver stays off until startSDK enables it again.
        disableComponent(context, BootReceiver.class);

        // The remote config alarm is cancelled before its receiver is disabled, so it cannot fire
        // into a receiver that is being turned off.
        RemoteConfigHelper.cancelRemoteConfigAlarms(context);
        disableComponent(context, RemoteConfigReceiver.class);
        LogUtils.d(TAG, "Disable Remote Config Receiver");

        // These calls switch components and alarms only and do not change the per-trigger
        // preference flags. The resets above and below are the only preference writes in stop.
        setCallTriggerState(context, false);
        setConnectionTriggerState(context, false);
        setDataTroughputTriggerState(context, false);
        setDockTriggerState(context, false);
        setPeriodicallyTriggerState(context, false);
        setPowerConnectionTriggerState(context, false);

        // The periodically flag is restored here rather than in the block above. The disable call
        // before it reads no preferences, so the position does not change its effect.
        if (restoreDefaultValues)
            PreferenceUtils.setPeriodicallyReceiver(context, context.getResources().getBoolean(R.bool.config_data_enable_periodically_receiver));

        // Clearing the flag means a second stop without a new map-taking init leaves preferences
        // as they are.
        restoreDefaultValues = false;

        // stop scan service if exists
        LogUtils.d(TAG, "stop scan service if exists");
        // This pairs with IndoorOutdoorClient.init in startSDK.
        IndoorOutdoorClient.cancel(context);
    }

    /**
     * Enable or disable the data throughput collector.
     *
     * @param context Context
     * @param value   The value to set the general data throughput collection to
     */
    public static void setDTConfigGlobalEnabled(final Context context, final boolean value) {

        // The shared DataThroughputConfig instance is initialized with the context before the
        // write. The value is stored under scope "all" and key "isEnabled".
        DataThroughputConfig instance = DataThroughputConfig.instance().initialize(context);
        instance.setLocalConfigValue("all", "isEnabled", value);
    }

    /**
     * Set the maximum data throughput capturing size to this value. -1 is accepted as well.
     *
     * @param context Context
     * @param value   The value to set the max day throughput capacity to
     */
    public static void setDTConfigMaxCapacity(final Context context, final int value) {

        // Only values below -1 are rejected. For example, -1 and 0 pass, while -5 throws
        // IllegalArgumentException before the config instance is touched.
        if (value < -1) {

            throw new IllegalArgumentException("Value must be greater than 0");
        }

        // The value is stored under scope "all" and key "maxDataCapBytes" on the same shared
        // instance.
        DataThroughputConfig instance = DataThroughputConfig.instance().initialize(context);
        instance.setLocalConfigValue("all", "maxDataCapBytes", value);
    }

    /**
     * Test if a component is enabled
     *
     * @return true if enabled otherwise false
     */
    public static boolean isComponentEnabled(Context context, Class<?> cls) {

        // The state reported here is the runtime setting that enableComponent and disableComponent
        // change.
        ComponentName componentName = new ComponentName(context, cls);
        PackageManager packageManager = context.getPackageManager();
        int state = packageManager.getComponentEnabledSetting(componentName);

        // COMPONENT_ENABLED_STATE_DEFAULT means the manifest value applies, and it is counted as
        // enabled without reading the manifest. A component that was never toggled therefore
        // reports true.
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    private static void enableComponent(Context context, Class<?> cls) {

        ComponentName connectionReceiverComponent = new ComponentName(context, cls);

        // The setting persists across reboots. DONT_KILL_APP keeps the host process alive when the
        // component state changes.
        context.getPackageManager().setComponentEnabledSetting(connectionReceiverComponent,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private static void disableComponent(Context context, Class<?> cls) {

        ComponentName connectionReceiverComponent = new ComponentName(context, cls);

        // This is the mirror of enableComponent. The component stays disabled until
        // enableComponent is called for the same class.
        context.getPackageManager().setComponentEnabledSetting(connectionReceiverComponent,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Each present key is written with its own setter call, and absent keys leave stored values
     * unchanged. The (int) cast on an Object unboxes an Integer. A Long value such as 5L throws
     * ClassCastException, and a null value throws NullPointerException, so later keys in the list
     * are then not written.
     */
    private static void updateOptionalValues(Context context, HashMap<TriggerConf, Object> map) {

        if (map.containsKey(TriggerConf.TIMEOUT_CALL)) {

            PreferenceUtils.setTimeoutCallAlarm(context, (int) map.get(TriggerConf.TIMEOUT_CALL));
            LogUtils.d(TAG, "set timeout call to = " + map.get(TriggerConf.TIMEOUT_CALL));
        }

        if (map.containsKey(TriggerConf.TIMEOUT_CONNECTIVITY)) {

            PreferenceUtils.setTimeoutConnectivityAlarm(context, (int) map.get(TriggerConf.TIMEOUT_CONNECTIVITY));
            LogUtils.d(TAG, "set timeout connectivity to = " + map.get(TriggerConf.TIMEOUT_CONNECTIVITY));
        }

        if (map.containsKey(TriggerConf.TIMEOUT_CARDOCK)) {

            PreferenceUtils.setTimeoutDockAlarm(context, (int) map.get(TriggerConf.TIMEOUT_CARDOCK));
            LogUtils.d(TAG, "set timeout cardock to = " + map.get(TriggerConf.TIMEOUT_CARDOCK));
        }

        if (map.containsKey(TriggerConf.TIMEOUT_POWER)) {

            PreferenceUtils.setTimeoutPowerAlarm(context, (int) map.get(TriggerConf.TIMEOUT_POWER));
            LogUtils.d(TAG, "set timeout power to = " + map.get(TriggerConf.TIMEOUT_POWER));
        }

        if (map.containsKey(TriggerConf.TIMEOUT_PERIODICALLY)) {

            PreferenceUtils.setTimeoutPeriodicallyAlarm(context, (int) map.get(TriggerConf.TIMEOUT_PERIODICALLY));
            LogUtils.d(TAG, "set timeout periodically to = " + map.get(TriggerConf.TIMEOUT_PERIODICALLY));
        }

        if (map.containsKey(TriggerConf.PERIODICALLY_INTERVAL)) {

            PreferenceUtils.setPeriodicallyInterval(context, (int) map.get(TriggerConf.PERIODICALLY_INTERVAL));
            LogUtils.d(TAG, "set periodically interval to = " + map.get(TriggerConf.PERIODICALLY_INTERVAL));
        }

        if (map.containsKey(TriggerConf.TIMELY_INTERVAL)) {

            PreferenceUtils.setTimelyInterval(context, (int) map.get(TriggerConf.TIMELY_INTERVAL));
            LogUtils.d(TAG, "set timely interval to = " + map.get(TriggerConf.TIMELY_INTERVAL));
        }

        if (map.containsKey(TriggerConf.REPORT_TO_SERVER_INTERVAL)) {

            PreferenceUtils.setReportToServerInterval(context, (int) map.get(TriggerConf.REPORT_TO_SERVER_INTERVAL));
            LogUtils.d(TAG, "set report to server interval to = " + map.get(TriggerConf.REPORT_TO_SERVER_INTERVAL));
        }

        if (map.containsKey(TriggerConf.MAX_SCANS)) {

            PreferenceUtils.setMaxScans(context, (int) map.get(TriggerConf.MAX_SCANS));
            LogUtils.d(TAG, "set max scans to = " + map.get(TriggerConf.MAX_SCANS));
        }

        if (map.containsKey(TriggerConf.MAX_SNAPSHOTS)) {

            PreferenceUtils.setMaxSnapshots(context, (int) map.get(TriggerConf.MAX_SNAPSHOTS));
            LogUtils.d(TAG, "set max snapshots to = " + map.get(TriggerConf.MAX_SNAPSHOTS));
        }

        // This is the only boolean among the optional values. It needs a Boolean in the map and
        // follows the same unboxing rules as the int casts.
        if (map.containsKey(TriggerConf.SEND_FREQUENTLY)) {

            PreferenceUtils.setSendFrequently(context, (boolean) map.get(TriggerConf.SEND_FREQUENTLY));
            LogUtils.d(TAG, "set send frequency to = " + map.get(TriggerConf.SEND_FREQUENTLY));
        }

        if (map.containsKey(TriggerConf.MIN_BATTERY_LEVEL)) {

            PreferenceUtils.setMinBatteryLevel(context, (int) map.get(TriggerConf.MIN_BATTERY_LEVEL));
            LogUtils.d(TAG, "set min battery level to = " + map.get(TriggerConf.MIN_BATTERY_LEVEL));
        }

        // The duration is given in minutes as an int, for example 60 for one hour.
        if(map.containsKey(TriggerConf.DATA_CAP_DURATION_MINUTES)) {

            PreferenceUtils.setDataCapDuration(context, (int) map.get(TriggerConf.DATA_CAP_DURATION_MINUTES));
            LogUtils.d(TAG, "set dataCap duration in minutes to = " + map.get(TriggerConf.DATA_CAP_DURATION_MINUTES));
        }

        // The size is an int number of bytes, so the largest expressible cap is Integer.MAX_VALUE,
        // about 2.1 GB.
        if(map.containsKey(TriggerConf.DATA_CAP_SIZE_BYTES)) {

            PreferenceUtils.setDataCapSize(context, (int) map.get(TriggerConf.DATA_CAP_SIZE_BYTES));
            LogUtils.d(TAG, "set dataCap size in bytes to = " + map.get(TriggerConf.DATA_CAP_SIZE_BYTES));
        }
    }

    /**
     * This covers the same keys as updateOptionalValues, but every setter writes into one editor
     * from beginEditorSession. Nothing becomes visible to readers of the preferences until
     * commitEditorSession runs at the end.
     */
    private static void updateOptionalValuesWithTransaction(Context context, HashMap<TriggerConf, Object> map) {

        SharedPreferences.Editor editor = PreferenceUtils.beginEditorSession(context);

        if (map.containsKey(TriggerConf.TIMEOUT_CALL)) {

            PreferenceUtils.setTimeoutCallAlarm(editor, (int) map.get(TriggerConf.TIMEOUT_CALL));
            LogUtils.d(TAG, "set timeout call to = " + map.get(TriggerConf.TIMEOUT_CALL));
        }

        if (map.containsKey(TriggerConf.TIMEOUT_CONNECTIVITY)) {

            PreferenceUtils.setTimeoutConnectivityAlarm(editor, (int) map.get(TriggerConf.TIMEOUT_CONNECTIVITY));
            LogUtils.d(TAG, "set timeout connectivity to = " + map.get(TriggerConf.TIMEOUT_CONNECTIVITY));
        }

        if (map.containsKey(TriggerConf.TIMEOUT_CARDOCK)) {

            PreferenceUtils.setTimeoutDockAlarm(editor, (int) map.get(TriggerConf.TIMEOUT_CARDOCK));
            LogUtils.d(TAG, "set timeout cardock to = " + map.get(TriggerConf.TIMEOUT_CARDOCK));
        }

        if (map.containsKey(TriggerConf.TIMEOUT_POWER)) {

            PreferenceUtils.setTimeoutPowerAlarm(editor, (int) map.get(TriggerConf.TIMEOUT_POWER));
            LogUtils.d(TAG, "set timeout power to = " + map.get(TriggerConf.TIMEOUT_POWER));
        }

        if (map.containsKey(TriggerConf.TIMEOUT_PERIODICALLY)) {

            PreferenceUtils.setTimeoutPeriodicallyAlarm(editor, (int) map.get(TriggerConf.TIMEOUT_PERIODICALLY));
            LogUtils.d(TAG, "set timeout periodically to = " + map.get(TriggerConf.TIMEOUT_PERIODICALLY));
        }

        if (map.containsKey(TriggerConf.PERIODICALLY_INTERVAL)) {

            PreferenceUtils.setPeriodicallyInterval(editor, (int) map.get(TriggerConf.PERIODICALLY_INTERVAL));
            LogUtils.d(TAG, "set periodically interval to = " + map.get(TriggerConf.PERIODICALLY_INTERVAL));
        }

        if (map.containsKey(TriggerConf.TIMELY_INTERVAL)) {

            PreferenceUtils.setTimelyInterval(editor, (int) map.get(TriggerConf.TIMELY_INTERVAL));
            LogUtils.d(TAG, "set timely interval to = " + map.get(TriggerConf.TIMELY_INTERVAL));
        }

        if (map.containsKey(TriggerConf.REPORT_TO_SERVER_INTERVAL)) {

            PreferenceUtils.setReportToServerInterval(editor, (int) map.get(TriggerConf.REPORT_TO_SERVER_INTERVAL));
            LogUtils.d(TAG, "set report to server interval to = " + map.get(TriggerConf.REPORT_TO_SERVER_INTERVAL));
        }

        if (map.containsKey(TriggerConf.MAX_SCANS)) {

            PreferenceUtils.setMaxScans(editor, (int) map.get(TriggerConf.MAX_SCANS));
            LogUtils.d(TAG, "set max scans to = " + map.get(TriggerConf.MAX_SCANS));
        }

        if (map.containsKey(TriggerConf.MAX_SNAPSHOTS)) {

            PreferenceUtils.setMaxSnapshots(editor, (int) map.get(TriggerConf.MAX_SNAPSHOTS));
            LogUtils.d(TAG, "set max snapshots to = " + map.get(TriggerConf.MAX_SNAPSHOTS));
        }

        if (map.containsKey(TriggerConf.SEND_FREQUENTLY)) {

            PreferenceUtils.setSendFrequently(editor, (boolean) map.get(TriggerConf.SEND_FREQUENTLY));
            LogUtils.d(TAG, "set send frequency to = " + map.get(TriggerConf.SEND_FREQUENTLY));
        }

        if (map.containsKey(TriggerConf.MIN_BATTERY_LEVEL)) {

            PreferenceUtils.setMinBatteryLevel(editor, (int) map.get(TriggerConf.MIN_BATTERY_LEVEL));
            LogUtils.d(TAG, "set min battery level to = " + map.get(TriggerConf.MIN_BATTERY_LEVEL));
        }

        if(map.containsKey(TriggerConf.DATA_CAP_DURATION_MINUTES)) {

            PreferenceUtils.setDataCapDuration(editor, (int) map.get(TriggerConf.DATA_CAP_DURATION_MINUTES));
            LogUtils.d(TAG, "set dataCap duration in minutes to = " + map.get(TriggerConf.DATA_CAP_DURATION_MINUTES));
        }

        if(map.containsKey(TriggerConf.DATA_CAP_SIZE_BYTES)) {

            PreferenceUtils.setDataCapSize(editor, (int) map.get(TriggerConf.DATA_CAP_SIZE_BYTES));
            LogUtils.d(TAG, "set dataCap size in bytes to = " + map.get(TriggerConf.DATA_CAP_SIZE_BYTES));
        }

        // If a cast above throws, this line is never reached and none of this call's optional
        // values are stored. The trigger flags that updateParameters wrote earlier through the
        // context are already saved.
        PreferenceUtils.commitEditorSession(editor);
    }

    /**
     * @param useTransaction use a transaction for shared preferences
     */
    public static void updateParameters(Context context, HashMap<TriggerConf, Object> map, boolean useTransaction) {


        // SDK_ENABLED is handled only in this overload. The method stores values but does not
        // toggle any component. Callers must follow it with changeStateOfExternalTriggers, or an
        // init, for receivers to reflect the new flags.
        if (map.containsKey(TriggerConf.SDK_ENABLED))
            PreferenceUtils.setSdkEnable(context, (boolean) map.get(TriggerConf.SDK_ENABLED));

        if (map.containsKey(TriggerConf.EXT_CONNECTIVITY))
            PreferenceUtils.setConnectivityReceiver(context, (Boolean) map.get(TriggerConf.EXT_CONNECTIVITY));

        if (map.containsKey(TriggerConf.EXT_CALL))
            PreferenceUtils.setCallReceiver(context, (Boolean) map.get(TriggerConf.EXT_CALL));

        if (map.containsKey(TriggerConf.EXT_CARDOCK))
            PreferenceUtils.setDockReceiver(context, (Boolean) map.get(TriggerConf.EXT_CARDOCK));

        if (map.containsKey(TriggerConf.EXT_PERIODICALLY))
            PreferenceUtils.setPeriodicallyReceiver(context, (Boolean) map.get(TriggerConf.EXT_PERIODICALLY));

        if (map.containsKey(TriggerConf.EXT_DATA_THROUGHPUT))
            PreferenceUtils.setDataTroughputReceiver(context, (Boolean) map.get(TriggerConf.EXT_DATA_THROUGHPUT));

        if (map.containsKey(TriggerConf.EXT_POWER))
            PreferenceUtils.setPowerConnectionReceiver(context, (Boolean) map.get(TriggerConf.EXT_POWER));

        if (map.containsKey(TriggerConf.INT_SERVICE_STATE))
            PreferenceUtils.setServiceStateTrigger(context, (Boolean) map.get(TriggerConf.INT_SERVICE_STATE));

        if (map.containsKey(TriggerConf.INT_SIGNAL_STRENGTH))
            PreferenceUtils.setSignalStrengthTrigger(context, (Boolean) map.get(TriggerConf.INT_SIGNAL_STRENGTH));

        if (map.containsKey(TriggerConf.INT_CELLULAR_DATA))
            PreferenceUtils.setCellularConnectionTrigger(context, (Boolean) map.get(TriggerConf.INT_CELLULAR_DATA));

        if (map.containsKey(TriggerConf.INT_CELL_INFO))
            PreferenceUtils.setCellInfoTrigger(context, (Boolean) map.get(TriggerConf.INT_CELL_INFO));

        if (map.containsKey(TriggerConf.INT_CONNECTIVITY))
            PreferenceUtils.setConnectivityTrigger(context, (Boolean) map.get(TriggerConf.INT_CONNECTIVITY));

        if (map.containsKey(TriggerConf.INT_TIMELY))
            PreferenceUtils.setTimelyTrigger(context, (Boolean) map.get(TriggerConf.INT_TIMELY));

        if (map.containsKey(TriggerConf.INT_GPS))
            PreferenceUtils.setGPSConf(context, (Boolean) map.get(TriggerConf.INT_GPS));

        // Trigger flags above are always written one by one through the context. useTransaction
        // only chooses how the optional values are written.
        if (useTransaction)
            updateOptionalValuesWithTransaction(context, map);
        else
            updateOptionalValues(context, map);

    }

    /**
     * This re-applies the stored SDK and per-trigger flags to the six receivers, using the same
     * rules as startSDK. It leaves BootReceiver, the remote config receiver and indoor/outdoor
     * detection as they are.
     */
    public static void changeStateOfExternalTriggers(Context context) {

        if (!PreferenceUtils.isSDKEnabled(context)) {
            setPeriodicallyTriggerState(context, false);
            setCallTriggerState(context, false);
            setConnectionTriggerState(context, false);
            setDataTroughputTriggerState(context, false);
            setDockTriggerState(context, false);
            setPowerConnectionTriggerState(context, false);
        } else {
            setCallTriggerState(context, PreferenceUtils.getCallReceiver(context));
            setConnectionTriggerState(context, PreferenceUtils.getConnectivityReceiver(context));
            setDataTroughputTriggerState(context, PreferenceUtils.getDataTroughputReceiver(context));
            setDockTriggerState(context, PreferenceUtils.getDockReceiver(context));
            setPowerConnectionTriggerState(context, PreferenceUtils.getPowerConnectionReceiver(context));
            setPeriodicallyTriggerState(context, PreferenceUtils.getPeriodicallyReceiver(context));
        }
    }

    /**
     * Turning the trigger on only enables CallReceiver in the manifest; the system then delivers
     * matching broadcasts. No alarm is involved.
     */
    private static void setCallTriggerState(Context context, boolean enable) {

        if (enable) {
            enableComponent(context, CallReceiver.class);
            LogUtils.d(TAG, "Enable Call Receiver");

        } else {
            disableComponent(context, CallReceiver.class);
            LogUtils.d(TAG, "Disable Call Receiver");
        }
    }

    /**
     * This follows the same pattern as the call trigger and toggles only ConnectionReceiver.
     */
    private static void setConnectionTriggerState(Context context, boolean enable) {

        if (enable) {
            enableComponent(context, ConnectionReceiver.class);
            LogUtils.d(TAG, "Enable External Connection Receiver");

        } else {
            disableComponent(context, ConnectionReceiver.class);
            LogUtils.d(TAG, "Disable External Connection Receiver");
        }
    }

    /**
     * This is the only trigger whose enable path also reschedules alarms, one each for morning,
     * noon and evening.
     */
    private static void setDataTroughputTriggerState(Context context, boolean enable) {

        if (enable) {
            enableComponent(context, DataThroughputReceiver.class);
            LogUtils.d(TAG, "Enable Data Throughput Receiver");

            // Cancelling first means that enabling again, which happens on every init and
            // changeStateOfExternalTriggers while the flag is on, leaves one set of three alarms
            // rather than adding more.
            ServiceHelper.cancelDataThroughputAlarms(context);
            ServiceHelper.setupDataThroughputAlarm(context, TimeOfDay.MORNING);
            ServiceHelper.setupDataThroughputAlarm(context, TimeOfDay.NOON);
            ServiceHelper.setupDataThroughputAlarm(context, TimeOfDay.EVENING);

        } else {
            // Alarms are cancelled before the receiver is disabled, so no scheduled alarm is left
            // pointing at a disabled component.
            ServiceHelper.cancelDataThroughputAlarms(context);
            disableComponent(context, DataThroughputReceiver.class);
            LogUtils.d(TAG, "Disable Data Throughput Receiver");
        }
    }

    /**
     * This follows the same pattern as the call trigger and toggles only DockStateReceiver.
     */
    private static void setDockTriggerState(Context context, boolean enable) {

        if (enable) {
            enableComponent(context, DockStateReceiver.class);
            LogUtils.d(TAG, "Enable Dock Receiver");

        } else {
            disableComponent(context, DockStateReceiver.class);
            LogUtils.d(TAG, "Disable Dock Receiver");
        }
    }

    /**
     * Enabling switches on the receiver and then schedules a repeating alarm from the stored
     * interval. Disabling stops the alarm first and then switches off the receiver.
     */
    private static void setPeriodicallyTriggerState(Context context, boolean enable) {

        if (enable) {
            enableComponent(context, PeriodicallyReceiver.class);
            LogUtils.d(TAG, "Enable Periodically Receiver");

            long interval = PreferenceUtils.getPeriodicallyInterval(context);

            ServiceHelper.setupPeriodicallyAlarm(context, interval);
            // The log divides by 60 and labels the result as minutes, so it treats the interval as
            // seconds. Integer division truncates: 900 logs as 15 min and 90 logs as 1 min.
            LogUtils.d(TAG, "Setup alarm of " + interval / 60L + " min");

        } else {
            LogUtils.d(TAG, "Stop periodically repeating alarm");

            // The repeating alarm is stopped before its receiver is disabled, for the same reason
            // as in the data throughput path.
            ServiceHelper.stopPeriodicallyAlarm(context);

            disableComponent(context, PeriodicallyReceiver.class);
            LogUtils.d(TAG, "Disable Periodically Receiver");
        }
    }

    /**
     * This follows the same pattern as the call trigger and toggles only PowerConnectionReceiver,
     * with no alarm.
     */
    private static void setPowerConnectionTriggerState(Context context, boolean enable) {

        if (enable) {
            enableComponent(context, PowerConnectionReceiver.class);
            LogUtils.d(TAG, "Enable Power Connection Receiver");

        } else {
            disableComponent(context, PowerConnectionReceiver.class);
            LogUtils.d(TAG, "Disable Power Connection Receiver");
        }
    }
}
