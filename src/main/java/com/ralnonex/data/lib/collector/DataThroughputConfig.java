/*
 * A process-wide singleton holding a JSON configuration, persisted in SharedPreferences, with
 * per-key local overrides. initialize must be called first: it sets the application context and
 * restores the last stored configuration. setDownloaded, and downloadStub through it, replace and
 * persist that configuration. Lookups go through getValueOrDefault, which checks an override
 * stored as Gson JSON under a prefix-qualified key, then the section of the downloaded JSON named
 * by the current prefix, then the caller's default. The prefix is shared state, so setPrefix
 * affects every later lookup by any caller.
 */
package com.ralnonex.data.lib.collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DataThroughputConfig {
  private static final String TAG = "DataThroughputConfig";
  private static final String DT_CONFIG_DOWNLOADED_KEY = "datathroughput.dt.downloadedConfig";
  private static final String DT_CONFIG_FILE_KEY = "datathroughput.dt.config";
  private static final String DT_CONFIG_KEY_PREFIX = "datathroughput.dt.config.";

  /**
   * Created lazily under the class lock in instance().
   */
  private static DataThroughputConfig instance = null;

  JSONObject downloadedConfig;
  String prefix = "";
  Context ctx = null;

  protected DataThroughputConfig() {
  }

  public static synchronized DataThroughputConfig instance() {
    if (instance == null) {
      instance = new DataThroughputConfig();
    }
    return instance;
  }

  /**
   * Builds the configuration from a fixed JSON literal and stores it through setDownloaded. Its
   * top-level sections serve as lookup prefixes. It returns false only when parsing fails.
   */
  public synchronized boolean downloadStub() {
    DataThroughputLogger.i(TAG, "Reloading configuration.");

    String json = "{\n" +
        "  \"latency\": {\n" +
        "    \"maxExecutionTimeMilli\": 20000,\n" +
        "    \"delayTimeoutMilli\": 2000,\n" +
        "    \"interPacketTimeNano\": 1000000000,\n" +
        "    \"datagramNum\": 20,\n" +
        "    \"percentile\": 100.0\n" +
        "  },\n" +
        "  \"throughput\": {\n" +
        "    \"nThreads\": 3,\n" +
        "    \"bufferSizeBytes\": 262144,\n" +
        "    \"sendDataChunkSize\": 512,\n" +
        "    \"warmupMaxTime\": 5000000,\n" +
        "    \"warmupMaxBytes\": 2621440,\n" +
        "    \"transferMaxTimeMicro\": 15000000,\n" +
        "    \"transferMaxBytes\": 20971520,\n" +
        "    \"postDataLength\": 10485760\n" +
        "  },\n" +
        "  \"all\": {\n" +
        "    \"servers\": [\n" +
        "      {\n" +
        "        \"address\": \"1.1.1.1\",\n" +
        "        \"udpPort\": 7070,\n" +
        "        \"tcpPort\": 8080\n" +
        "      }, {\n" +
        "        \"address\": \"2.2.2.2\",\n" +
        "        \"udpPort\": 7070,\n" +
        "        \"tcpPort\": 8080\n" +
        "      }\n" +
        "    ],\n" +
        "    \"isEnabled\": true,\n" +
        "    \"maxDataCapBytes\": 104857600\n" +
        "  }\n" +
        "}";
    try {
      setDownloaded(new JSONObject(json));
      DataThroughputLogger.i(TAG, "Configuration reloaded successfully.");
      return true;
    } catch (JSONException err) {
      DataThroughputLogger.e(TAG, "Configuration reloading failed: " + err.getMessage());
    }

    return false;
  }

  /**
   * Requires initialize. It replaces both the in-memory JSON and the persisted string that
   * initialize restores in a new process.
   */
  public synchronized DataThroughputConfig setDownloaded(JSONObject config) {
    if (ctx != null) {
      downloadedConfig = config;
      SharedPreferences mPrefs = ctx.getSharedPreferences(DT_CONFIG_FILE_KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor mEditor = mPrefs.edit();
      mEditor.putString(DT_CONFIG_DOWNLOADED_KEY, config.toString());
      mEditor.apply();
    } else {
      throw new IllegalStateException("Context is not set, use initialize() first.");
    }
    return this;
  }

  /**
   * Stores the value as Gson JSON under a key such as "datathroughput.dt.config.all.isEnabled" for
   * prefix "all" and key "isEnabled". getValueOrDefault reads it before any downloaded value.
   */
  public synchronized DataThroughputConfig setLocalConfigValue(
      String prefix, String key, Object value) {
    if (ctx != null) {
      Gson gson = new Gson();
      SharedPreferences mPrefs = ctx.getSharedPreferences(DT_CONFIG_FILE_KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor mEditor = mPrefs.edit();
      mEditor.putString(getOverrideKey(prefix, key), gson.toJson(value));
      mEditor.apply();
    } else {
      throw new IllegalStateException("Context is not set, use initialize() first.");
    }
    return this;
  }

  public synchronized boolean isDownloadConfigEmpty() {
    if (ctx == null) {
      throw new IllegalStateException("Context is not set, use initialize() first.");
    }
    return downloadedConfig == null;
  }

  public synchronized DataThroughputConfig setPrefix(String prefix) {
    this.prefix = prefix;
    return this;
  }

  /**
   * Keeps the application context. Stored configuration is loaded only when none is in memory, so
   * an earlier setDownloaded is not replaced. A parse failure leaves the configuration null.
   */
  public synchronized  DataThroughputConfig initialize(Context ctx) {
    if (ctx == null) {
      throw new IllegalStateException("Context is not set, cannot be null.");
    }
    this.ctx = ctx.getApplicationContext();

    if (downloadedConfig == null) {
      // instance is this object when the config was obtained through instance().
      SharedPreferences sharedPreferences = instance.ctx.getSharedPreferences(DT_CONFIG_FILE_KEY, Context.MODE_PRIVATE);
      try {
        String spConfig = sharedPreferences.getString(DT_CONFIG_DOWNLOADED_KEY, null);
        if (spConfig != null) {
          downloadedConfig = new JSONObject(spConfig);
        }
      } catch (JSONException e) {
        DataThroughputLogger.w(TAG, "Failed loading configuration from SharedPreferences.");
      }
    }

    return this;
  }

  public synchronized Object getValueOrDefault(String fieldName, Object defaultValue) {

    try {
      if (ctx != null) {
        Gson gson = new Gson();
        SharedPreferences mPrefs = ctx.getSharedPreferences(DT_CONFIG_FILE_KEY, Context.MODE_PRIVATE);
        String result = mPrefs.getString(getOverrideKey(prefix, fieldName), null);
        if (result != null) {
          // The override is decoded to the default's class, so the default must be non-null and of
          // the expected type, such as Integer for a cap.
          return gson.fromJson(result, defaultValue.getClass());
        }
      }

      // Any failure, such as a null configuration, a missing section or a missing key, ends in the
      // catch and returns the default. Downloaded values come back as org.json types such as
      // Integer, Double or Boolean.
      if (!prefix.isEmpty()) {
        JSONObject jsonObj = (JSONObject) downloadedConfig.get(prefix);

        return jsonObj.get(fieldName);
      } else {
        return downloadedConfig.get(fieldName);
      }
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public synchronized Double getDoubleValueOrDefault(String fieldName, Object defaultValue) {
    Object result = getValueOrDefault(fieldName, defaultValue);
    Double retValue;
    try {
       // A JSON number without a decimal point comes back as an Integer, so it is converted here;
       // 0 becomes 0.0.
       retValue = (Double)result;
    } catch (ClassCastException e) {
      // in case of receiving integer 0 instead of 0.0 the parsing goes weird
      retValue = Double.valueOf((Integer)result);
    }
    return retValue;
  }

  private static String getOverrideKey(String prefix, String fieldName) {
    // An empty prefix omits its segment, so key "x" gives "datathroughput.dt.config.x".
    return DT_CONFIG_KEY_PREFIX + (!prefix.isEmpty() ? prefix + "." : "") + fieldName;
  }

}
