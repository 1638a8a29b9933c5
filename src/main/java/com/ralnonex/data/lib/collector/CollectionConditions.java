/*
 * Decides whether a measurement may run now and tracks how much mobile data the measurements have
 * used. The constructor loads the enable flag and data cap through DataThroughputConfig under the
 * "all" prefix. It then reads the first-run time and bytes used from SharedPreferences, resetting
 * both on first run or after 31 days. isReady refreshes networkType and checks that measurements
 * are enabled, that the device is not roaming, that the cap is not reached and that the network is
 * idle; the idle check blocks for about 10 s. isStillReady rechecks roaming and the cap, and that
 * the network type still matches the one isReady saw. Each failing check records a REASON for
 * getReason, and addDataUsed adds to and persists the usage counted against the cap.
 */
package com.ralnonex.data.lib.collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

import java.util.concurrent.TimeUnit;

public class CollectionConditions {
  /**
   * The default cap is 104857600 bytes, replaced by the "maxDataCapBytes" config value; -1 means
   * no cap.
   */
  private static final int MAX_DATA_CAP_BYTES = 100 * 1024 * 1024; // 100 MB
  /**
   * The network counts as idle when total device rx+tx over one 5-second window is below 65536
   * bytes.
   */
  private static final int NET_IDLE_BYTES = 64 * 1024; // 64 KB
  private static final int NET_IDLE_WAIT_TIME_MILLIS = 5000; // 5 sec

  private static final String DT_FILE_KEY = "datathroughput.dt";
  private static final String DT_FIRST_RUN = "datathroughput.dt.first_run";
  private static final String DT_DATA_USED = "datathroughput.dt.data_used";

  private static final String TAG = "DataThroughputConditions";

  private Context ctx;
  /**
   * Holds the last failing condition. Passing checks never clear it, so it can be stale after a
   * later success.
   */
  private REASON reason = null;

  private long firstRun;
  private long dataUsedBytes;
  /**
   * -1 until isReady runs, and also -1 when there is no active network.
   */
  private int networkType = -1;
  private int maxDataCapBytes = MAX_DATA_CAP_BYTES;
  private boolean isEnabled = true;

  public enum REASON {
    ROAMING,
    NETWORK_ACTIVE,
    DATA_CAP_EXCEEDED,
    NETWORK_TYPE_CHANGED,
    GLOBALLY_DISABLED
  }

  public CollectionConditions(Context c) {
    ctx = c;
    loadConfig();

    DataThroughputLogger.i(TAG,"Loading preferences.");
    SharedPreferences mPrefs = ctx.getSharedPreferences(DT_FILE_KEY, Context.MODE_PRIVATE);
    SharedPreferences.Editor mEditor = mPrefs.edit();

    // The -1 defaults mark keys that were never written.
    firstRun = mPrefs.getLong(DT_FIRST_RUN, -1);
    dataUsedBytes = mPrefs.getLong(DT_DATA_USED, -1);
    DataThroughputLogger.d(TAG, String.format(
        "First run=%d%n, Data used=%d%n", firstRun, dataUsedBytes));

    boolean doReset = false;

    // First initialization
    if (firstRun == -1 || dataUsedBytes == -1) {
      DataThroughputLogger.i(TAG, "DT module first run.");
      doReset = true;
    }

    //Monthly resetting
    long thirtyOnedaysMillis = TimeUnit.DAYS.toMillis(31);

    // When firstRun is -1 the difference is huge, so this also fires. A start 32 days ago also
    // exceeds 31 days and triggers a reset.
    if ((System.currentTimeMillis() - firstRun) > thirtyOnedaysMillis) {
      DataThroughputLogger.i(TAG, "DT module running for 31 days, initializing.");
      doReset = true;
    }

    // A reset zeroes usage, starts a new window from now and persists both with an asynchronous
    // apply().
    if (doReset) {
      dataUsedBytes = 0;
      firstRun = System.currentTimeMillis();
      mEditor.putLong(DT_DATA_USED, dataUsedBytes);
      mEditor.putLong(DT_FIRST_RUN, firstRun);
      mEditor.apply();
    }
  }

  /**
   * The && chain stops at the first false, so the sleeping idle check runs only when the cheaper
   * checks pass, and reason names that first failure. This method must run before isStillReady so
   * that networkType is set.
   */
  public synchronized boolean isReady() throws InterruptedException {
    networkType = getNetworkType(ctx);

    return  isGloballyEnabled() &&
        isNotRoaming() &&
        isDataCapNotExceeded() &&
        isNetworkIdle();
  }

  /**
   * Uses the networkType cached by isReady without refreshing it first, so the type-change check
   * compares it to the current network.
   */
  public synchronized boolean isStillReady() {
    return isNotRoaming() &&
           isDataCapNotExceeded() &&
           isNetworkTypeNotChanged();
  }

  public synchronized REASON getReason() {
    return reason;
  }

  /**
   * Only adds and persists the bytes. The 31-day window is reset only when an instance is
   * constructed.
   */
  public synchronized void addDataUsed(long bytes) {
    dataUsedBytes += bytes;
    SharedPreferences mPrefs = ctx.getSharedPreferences(DT_FILE_KEY, Context.MODE_PRIVATE);
    SharedPreferences.Editor mEditor = mPrefs.edit();
    mEditor.putLong(DT_DATA_USED, dataUsedBytes);
    mEditor.apply();
  }

  /**
   * Wi-Fi and an unlimited cap (-1) report 0 because no cap applies there. On mobile, the value
   * goes negative once usage passes the cap.
   */
  public synchronized long getRemainingBytes() {
    // Example on mobile: a cap of 104857600 with 4857600 used gives 100000000.
    return (networkType == ConnectivityManager.TYPE_WIFI || maxDataCapBytes == -1)
        ? 0: maxDataCapBytes - dataUsedBytes;
  }

  public synchronized int getLatestNetworkType() {
    return networkType;
  }

  /**
   * Returns the ConnectivityManager TYPE_ value of the active network, or -1 when none is active.
   */
  public static synchronized int getNetworkType(Context ctx) {
    ConnectivityManager cm = (ConnectivityManager) ctx
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    return ni != null ? ni.getType() : -1;
  }

  private synchronized void loadConfig() {
    // Each value comes from a local override, then the downloaded "all" section, then the current
    // field. The casts expect a Boolean and an Integer.
    DataThroughputConfig config = DataThroughputConfig.instance().initialize(ctx);
    config.setPrefix("all");
    isEnabled =
        (Boolean) config.getValueOrDefault("isEnabled", isEnabled);
    maxDataCapBytes = (Integer) config.getValueOrDefault("maxDataCapBytes", maxDataCapBytes);
  }

  private synchronized boolean isNotRoaming() {
    boolean result = true;
    // if Wi-Fi, no roaming
    if(networkType != ConnectivityManager.TYPE_WIFI) {
      TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
      result = !tm.isNetworkRoaming();
      if (!result) {
        DataThroughputLogger.i(TAG, "Condition not met: Device is roaming.");
      reason = REASON.ROAMING;
      }
    }
    return result;
  }

  private synchronized boolean isNetworkIdle()
      throws InterruptedException{
    int uid = android.os.Process.myUid();

    // Sleeps 5 s before the first sample and another 5 s before the second, so isReady holds this
    // object's lock for about 10 s.
    Thread.sleep(NET_IDLE_WAIT_TIME_MILLIS);
    TrafficData td_1 = new TrafficData(uid).collect();

    Thread.sleep(NET_IDLE_WAIT_TIME_MILLIS);
    TrafficData td = new TrafficData(uid).collect();

    // Subtracts the first sample from the second. Only the total counters decide idleness.
    TrafficData td_diff = new TrafficData(td_1, td);
    boolean result = td_diff.isNotExceeded(NET_IDLE_BYTES);
    if (!result) {
      DataThroughputLogger.i(TAG, "Condition not met: Network is active.");
      reason = REASON.NETWORK_ACTIVE;
    }
    return result;
  }

  private synchronized boolean isDataCapNotExceeded() {
    boolean result = true;
    // No limit on Wi-Fi.
    if (networkType != ConnectivityManager.TYPE_WIFI) {
      if (maxDataCapBytes != -1) {
        // The comparison is strict, so usage equal to the cap already fails.
        result = dataUsedBytes < maxDataCapBytes;
        if (!result) {
          DataThroughputLogger.i(TAG, "Condition not met: Data cap exceeded.");
          reason = REASON.DATA_CAP_EXCEEDED;
        }
      }
    }
    return result;
  }

  private synchronized boolean isGloballyEnabled() {
    if (!isEnabled) {
      DataThroughputLogger.i(TAG, "Condition not met: Disabled in configuration.");
      reason = REASON.GLOBALLY_DISABLED;
    }
    return isEnabled;
  }


  private synchronized boolean isNetworkTypeNotChanged() {
    // A networkType of -1 (no network when isReady ran, or never set) passes this check.
    boolean result = networkType == -1 || networkType == getNetworkType(ctx);
    if (!result) {
      DataThroughputLogger.i(TAG, "Condition not met: Network connectivity type changed.");
      reason = REASON.NETWORK_TYPE_CHANGED;
    }
    return result;
  }

  /**
   * Reads the persisted usage directly and returns 0 when it is absent. It needs no instance and
   * does not apply the 31-day reset.
   */
  public static long getDataThroughputDataUsed(Context context){
    SharedPreferences mPrefs = context.getSharedPreferences(DT_FILE_KEY, Context.MODE_PRIVATE);
    long dataUsed = mPrefs.getLong(DT_DATA_USED, 0);

    return dataUsed;

  }

  /**
   * A snapshot of TrafficStats counters for the mobile interfaces, all interfaces and one uid, or
   * the difference of two snapshots.
   */
  class TrafficData {
    public long mobileRxBytes = 0;
    public long mobileTxBytes = 0;
    public long totalRxBytes = 0;
    public long totalTxBytes = 0;
    public long appRxBytes = 0;
    public long appTxBytes = 0;
    public long time = 0;
    public long duration = 0;
    public int uid;

    public TrafficData(int uid) {
      this.uid = uid;
    }

    public TrafficData(TrafficData a, TrafficData b) {
      this.uid = a.uid;

      mobileRxBytes = statDiff(b.mobileRxBytes, a.mobileRxBytes);
      mobileTxBytes = statDiff(b.mobileTxBytes, a.mobileTxBytes);
      totalRxBytes = statDiff(b.totalRxBytes, a.totalRxBytes);
      totalTxBytes = statDiff(b.totalTxBytes, a.totalTxBytes);
      appRxBytes = statDiff(b.appRxBytes, a.appRxBytes);
      appTxBytes = statDiff(b.appTxBytes, a.appTxBytes);

      // time is in milliseconds, and the difference is multiplied by 1000.
      duration = (b.time - a.time)*1000;
      time = b.time;
    }

    public TrafficData collect() {
      time = System.currentTimeMillis();
      mobileRxBytes = TrafficStats.getMobileRxBytes();
      mobileTxBytes = TrafficStats.getMobileTxBytes();
      totalRxBytes = TrafficStats.getTotalRxBytes();
      totalTxBytes = TrafficStats.getTotalTxBytes();
      appRxBytes = TrafficStats.getUidRxBytes(uid);
      appTxBytes = TrafficStats.getUidTxBytes(uid);
      return this;
    }

    /**
     * statDiff returns UNSUPPORTED (-1) when either side is unsupported. That negative value makes
     * the sum small, so the network is treated as idle.
     */
    public boolean isNotExceeded(int maxBytes) {
      return ((totalRxBytes + totalTxBytes) < maxBytes);
    }

    private long statDiff(long b1, long b2) {
      // b1 is the later reading and b2 the earlier one.
      return (b1 != TrafficStats.UNSUPPORTED && b2 != TrafficStats.UNSUPPORTED) ? b1-b2 : TrafficStats.UNSUPPORTED;
    }
  }
}
