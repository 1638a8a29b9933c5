package com.ralnonex.data.lib.manager;

import android.content.Context;
import android.os.Build;

import com.ralnonex.data.lib.collector.DataThroughputConfig;
import com.ralnonex.data.lib.helper.PermissionsHelper;
import com.ralnonex.data.lib.sampler.LocationDetector;
import com.ralnonex.data.lib.trigger.TriggerConf;
import com.ralnonex.data.lib.util.ParameterUtils;
import com.ralnonex.data.lib.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ConfigurationProcessor {
    private static final String TAG = "ConfigurationProcessor";

    public static final String DATA_THROUGHPUT_CONFIG = "data_throughput_config";

    public static void applyNewConfiguration(Context context, JSONObject newConfig){
        HashMap<TriggerConf, Object> configuration = new HashMap<>();

        try {
            Iterator<String> iterator = newConfig.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                key = key.toLowerCase();

                if(key.equalsIgnoreCase(DATA_THROUGHPUT_CONFIG)){
                    applyDataThroughputConfig(context, newConfig.getJSONObject(DATA_THROUGHPUT_CONFIG));
                    continue;
                }

                TriggerConf triggerConf = null;
                try {
                    triggerConf = TriggerConf.valueOf(key.toUpperCase());

                }catch (Exception e){
                    continue;
                }
                Object newValue = newConfig.get(key);

                configuration.put(triggerConf, newValue);
            }

            DataLibManager.updateParameters(context, configuration, true);

            DataLibManager.changeStateOfExternalTriggers(context);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private static void applyDataThroughputConfig(Context context, JSONObject config) {
        DataThroughputConfig dataThroughputConfig = DataThroughputConfig.instance().initialize(context);
        dataThroughputConfig.setDownloaded(config);
    }

    public static JSONObject getCurrentConfiguration(Context context){
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();

            jsonObject.put("sdk_enabled", PreferenceUtils.isSDKEnabled(context));

            JSONObject deviceObj = new JSONObject();
            deviceObj.put("imei",ParameterUtils.getImei(context));
            jsonObject.put("device", deviceObj);

            boolean connectivityReceiver = PreferenceUtils.getConnectivityReceiver(context);
            jsonObject.put(TriggerConf.EXT_CONNECTIVITY.name().toLowerCase(), connectivityReceiver);

            connectivityReceiver = PreferenceUtils.getPowerConnectionReceiver(context);
            jsonObject.put(TriggerConf.EXT_POWER.name().toLowerCase(), connectivityReceiver);

            connectivityReceiver = PreferenceUtils.getCallReceiver(context);
            jsonObject.put(TriggerConf.EXT_CALL.name().toLowerCase(), connectivityReceiver);

            connectivityReceiver = PreferenceUtils.getDockReceiver(context);
            jsonObject.put(TriggerConf.EXT_CARDOCK.name().toLowerCase(), connectivityReceiver);

            connectivityReceiver = PreferenceUtils.getPeriodicallyReceiver(context);
            jsonObject.put(TriggerConf.EXT_PERIODICALLY.name().toLowerCase(), connectivityReceiver);

            boolean triggerBool = PreferenceUtils.getServiceStateTrigger(context);
            jsonObject.put(TriggerConf.INT_SERVICE_STATE.name().toLowerCase(), triggerBool);

            triggerBool = PreferenceUtils.getSignalStrengthTrigger(context);
            jsonObject.put(TriggerConf.INT_SIGNAL_STRENGTH.name().toLowerCase(), triggerBool);

            triggerBool = PreferenceUtils.getCellularConnectionTrigger(context);
            jsonObject.put(TriggerConf.INT_CELLULAR_DATA.name().toLowerCase(), triggerBool);

            triggerBool = PreferenceUtils.getCellInfoTrigger(context);
            jsonObject.put(TriggerConf.INT_CELL_INFO.name().toLowerCase(), triggerBool);

            triggerBool = PreferenceUtils.getConnectivityTrigger(context);
            jsonObject.put(TriggerConf.INT_CONNECTIVITY.name().toLowerCase(), triggerBool);

            triggerBool = PreferenceUtils.getTimelyTrigger(context);
            jsonObject.put(TriggerConf.INT_TIMELY.name().toLowerCase(), triggerBool);

            triggerBool = PreferenceUtils.getGPSConf(context);
            jsonObject.put(TriggerConf.INT_GPS.name().toLowerCase(), triggerBool);

            long minBatteryLevel = PreferenceUtils.getMinBatteryLevel(context);
            jsonObject.put(TriggerConf.MIN_BATTERY_LEVEL.name().toLowerCase(), minBatteryLevel);

            long timeout = PreferenceUtils.getTimeoutCallAlarm(context);
            jsonObject.put(TriggerConf.TIMEOUT_CALL.name().toLowerCase(), timeout);

            timeout = PreferenceUtils.getTimeoutConnectivityAlarm(context);
            jsonObject.put(TriggerConf.TIMEOUT_CONNECTIVITY.name().toLowerCase(), timeout);

            timeout = PreferenceUtils.getTimeoutDockAlarm(context);
            jsonObject.put(TriggerConf.TIMEOUT_CARDOCK.name().toLowerCase(), timeout);

            timeout = PreferenceUtils.getTimeoutPowerAlarm(context);
            jsonObject.put(TriggerConf.TIMEOUT_POWER.name().toLowerCase(), timeout);

            timeout = PreferenceUtils.getTimeoutPeriodicallyAlarm(context);
            jsonObject.put(TriggerConf.TIMEOUT_PERIODICALLY.name().toLowerCase(), timeout);

            long interval;
            interval = PreferenceUtils.getPeriodicallyInterval(context);
            jsonObject.put(TriggerConf.PERIODICALLY_INTERVAL.name().toLowerCase(), interval);

            interval = PreferenceUtils.getTimelyInterval(context);
            jsonObject.put(TriggerConf.TIMELY_INTERVAL.name().toLowerCase(), interval);

            long maxScans = PreferenceUtils.getMaxScans(context);
            jsonObject.put(TriggerConf.MAX_SCANS.name().toLowerCase(), maxScans);

            long maxSnapshots = PreferenceUtils.getMaxSnapshots(context);
            jsonObject.put(TriggerConf.MAX_SNAPSHOTS.name().toLowerCase(), maxSnapshots);

            long reportToServerInterval = PreferenceUtils.getReportToServerInterval(context);
            jsonObject.put(TriggerConf.REPORT_TO_SERVER_INTERVAL.name().toLowerCase(), reportToServerInterval);

            boolean sendFrequently = PreferenceUtils.isSendFrequently(context);
            jsonObject.put(TriggerConf.SEND_FREQUENTLY.name().toLowerCase(), sendFrequently);

            connectivityReceiver = PreferenceUtils.getDataTroughputReceiver(context);
            jsonObject.put(TriggerConf.EXT_DATA_THROUGHPUT.name().toLowerCase(), connectivityReceiver);

            long dataCapDuration = PreferenceUtils.getDataCapDuration(context);
            jsonObject.put(TriggerConf.DATA_CAP_DURATION_MINUTES.name().toLowerCase(), dataCapDuration);

            long dataCapSize = PreferenceUtils.getDataCapSize(context);
            jsonObject.put(TriggerConf.DATA_CAP_SIZE_BYTES.name().toLowerCase(), dataCapSize);

            String dataThroughputConfigStr = PreferenceUtils.getDataThroughputConfig(context);
            if(dataThroughputConfigStr.length() != 0) {
                JSONObject dataThroughputConfig = new JSONObject(dataThroughputConfigStr);
                jsonObject.put(DATA_THROUGHPUT_CONFIG, dataThroughputConfig);
            }

        }catch(Exception ex){
            ex.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    public static JSONObject getCommonInformation(Context context){
        JSONObject res = new JSONObject();
        try {
            Object json = getCurrentCap(context);
            json = json == null ? JSONObject.NULL : json;
            res.put("reporting", json);

            json = getDeviceInformation(context);
            json = json == null ? JSONObject.NULL : json;
            res.put("device", json);

            json = getAppInformation(context);
            json = json == null ? JSONObject.NULL : json;
            res.put("app", json);

            json = getNetworkInformation(context);
            json = json == null ? JSONObject.NULL : json;
            res.put("network", json);

            LocationDetector detector = new LocationDetector();
            json = detector.getLocationInfo(context);
            json = json == null ? JSONObject.NULL : json;
            res.put("location", json);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return res;
    }

    private static JSONObject getCurrentCap(Context context){

        JSONObject res = new JSONObject();
        try {
            long capBytes = PreferenceUtils.getDataCapDurationBytes(context);
            res.put("cap", capBytes);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return res;
    }

    private static JSONObject getDeviceInformation(Context context) {

        JSONObject res = new JSONObject();
        try {
            // the imei is reported whatever the permission check returns
            if(!PermissionsHelper.granted(context, "android.permission.READ_PHONE_STATE")) {
            }
            res.put("imei", ParameterUtils.getImei(context));
            res.put("model", Build.MODEL);
            res.put("osVersion", Build.VERSION.RELEASE);
            res.put("type", "ANDROID");
            res.put("manufacturer", Build.MANUFACTURER);
            res.put("phoneType", ParameterUtils.getPhoneType(context).toString());
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return res;
    }

    private static JSONObject getAppInformation(Context context) {

        JSONObject res = new JSONObject();
        try {
            res.put("version", ParameterUtils.getAppVersion(context));
            res.put("id", ParameterUtils.getPackageName(context));
            res.put("sdkVersion", ParameterUtils.getSdkVersion());
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return res;
    }

    private static JSONObject getNetworkInformation(Context context) {

        JSONObject res = new JSONObject();
        try {
            res.put("mcc", ParameterUtils.getMcc(context));
            res.put("mnc", ParameterUtils.getMnc(context));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return res;
    }
}
