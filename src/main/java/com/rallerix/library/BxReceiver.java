/*
 * Handles wifi, connectivity, screen, boot and app-specific broadcasts for the bandwidth library.
 * It first checks whether the library is up; if not, and this is not a boot broadcast, it applies
 * a 30-minute throttle kept in shared preferences. Otherwise it initializes the library from
 * resource strings and handles start, stop and cross-app contact commands directly. Every other
 * intent goes into a static queue that one AsyncTask worker drains, and that worker dispatches the
 * events to the manager's controllers. The queue and the marker for the intent in progress are
 * guarded by queueLock, while workerLock keeps draining loops from overlapping.
 */
package com.rallerix.library;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

public class BxReceiver extends BroadcastReceiver {

    /**
     * Sets this receiver's manifest component to enabled through PackageManager, and DONT_KILL_APP
     * keeps the process alive. Any failure is logged, not thrown, including a missing application
     * context.
     */
    public static void enableReceiver() {
        try {
            Logger.info("Enable receiver");
            ComponentName receiver = new ComponentName(BandwidthManager.getAppContext().getApplicationContext(), BxReceiver.class);
            PackageManager pm = BandwidthManager.getAppContext().getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Once disabled, the system stops delivering manifest broadcasts to this receiver until
     * enableReceiver is called again. Failures are logged the same way.
     */
    public static void disableReceiver() {
        try {
            Logger.info("Disable receiver");
            ComponentName receiver = new ComponentName(BandwidthManager.getAppContext().getApplicationContext(), BxReceiver.class);
            PackageManager pm = BandwidthManager.getAppContext().getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * The worker holds this lock for its whole loop, so at most one loop drains the queue at a
     * time, even if a new worker is started while an old one is finishing.
     */
    private static final Object workerLock = new Object();

    /**
     * Guards pendingIntents and lastQueuedIntent, which are static and shared by every receiver
     * object and worker.
     */
    private static final Object queueLock = new Object();
    /**
     * Null means no worker is draining. The first broadcast that finds it null creates the list
     * and is the one that starts a worker.
     */
    private static LinkedList<Intent> pendingIntents = null;
    /**
     * The intent the worker is handling now. It lets a repeated high-frequency action be dropped
     * instead of queued.
     */
    private static Intent lastQueuedIntent = null;
    /**
     * An instance field, so it starts at 0 for each receiver object; the worker reads and updates
     * the one belonging to the receiver that started it.
     */
    private Long lastIdleContactTicks = 0L;
    /**
     * 12 hours is 43,200,000 ms. A last server contact older than this triggers a new contact from
     * the worker.
     */
    private Long idleContactIntervalMillis = 1000 * 60 * 60 * 12L; // 12 hours

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.tag("UI");

            try {
                // Throttle path: taken when the manager does not exist or the service is not
                // running, unless the intent is BOOT_COMPLETED. A boot broadcast always goes on to
                // full startup.
                if ((BandwidthManager.getInstance() == null || !BxService.isRunning(context)) && (intent == null || intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))) {

                    // The preferences file is named after the package, except that one specific
                    // package uses a fixed file name.
                    String prefsName = context.getPackageName();

                    if (prefsName.equals("com.rallerix.spotwifi")) {
                        prefsName = "RalleRix";
                    }

                    SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
                    SharedPreferences.Editor editor = prefs.edit();

                    Long lastReceiverTicks = prefs.getLong("ReceiverStartTicks", 0L);

                    // 30 minutes is 1,800,000 ms. Example: last start at T and now T+10 min gives
                    // 600,000, which is below the limit, so the else branch runs and returns. At
                    // T+40 min the new time is stored and startup continues.
                    if (System.currentTimeMillis() - lastReceiverTicks >= 1000 * 60 * 30) {
                        editor.putLong("ReceiverStartTicks", System.currentTimeMillis());
                        editor.commit();
                    } else {
                        // Within 30 minutes of the last start: only remove the approved network, then stop here
                        Long remainingReceiverTicks = 1000 * 60 * 30 - (System.currentTimeMillis() - lastReceiverTicks);

                        // Uses the plain stored SSID unless an encrypted one exists. If decrypting
                        // it fails, the plain value is kept.
                        String xSSID = prefs.getString("ApprovedSSID", "");

                        if (prefs.getString("XApprovedSSID", "").length() > 0) {
                            try {
                                xSSID = CryptoUtil.decrypt(CryptoUtil.getDefaultKey(), prefs.getString("XApprovedSSID", ""), false);
                            } catch (Exception e) {
                                Logger.error(e, false);
                            }
                        }

                        Boolean created = prefs.getBoolean("ApprovedCreated", false);
                        Boolean managed = prefs.getBoolean("ApprovedManaged", false);
                        Long approvedTicks = prefs.getLong("ApprovedTicks", 0L);
                        Long receiverApprovedTicks = prefs.getLong("ReceiverApprovedTicks", 0L);

                        // Acts only on a network the library both created and manages, and only
                        // once per approval. ReceiverApprovedTicks records the approvedTicks
                        // already handled, so repeated broadcasts within the window do not repeat
                        // the removal.
                        if (xSSID.length() > 0 && created && managed && !approvedTicks.equals(receiverApprovedTicks)) {
                            editor.putLong("ReceiverApprovedTicks", approvedTicks);
                            editor.putLong("EnabledWifiTicks", 0L);
                            editor.commit();

                            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                            // Configured networks keep ordinary SSIDs in quotes, so the name is
                            // wrapped to match. Example: Guest becomes "Guest". The comparison
                            // ignores case.
                            String ssid = "\"" + xSSID + "\"";

                            List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();

                            // getConfiguredNetworks may return null. Only the first matching entry
                            // is removed, and saveConfiguration persists the removal.
                            if (wifiList != null) {
                                for (WifiConfiguration i : wifiList) {
                                    String wifiSSID = i.SSID != null ? i.SSID : "";

                                    if (wifiSSID.equalsIgnoreCase(ssid)) {
                                        wifiManager.removeNetwork(i.networkId);
                                        wifiManager.saveConfiguration();
                                        break;
                                    }
                                }
                            }

                            // Wifi is switched off whenever this branch runs, whether or not a
                            // matching network was found.
                            wifiManager.setWifiEnabled(false);
                        }

                        return;
                    }
                }
            } catch (Throwable e) {
                // ignored
            }

            // Reached on boot, when the throttle window has passed, when the library is already
            // running, or when the throttle check threw (that error is ignored).
            BandwidthManager manager = BandwidthManager.obtain(context);

            try {
                // An empty token in resources means no automatic initialization from resources.
                String appToken = manager.getResourceHelper().getString("bx_app_token", "");

                if (appToken.length() > 0 && !BxLibrary.isInitialized(context)) {
                    BxLibrary library = new BxLibrary(context, appToken, false);

                    String username = manager.getResourceHelper().getString("bx_username", "");
                    String password = manager.getResourceHelper().getString("bx_password", "");

                    if (username.length() > 0) {
                        library.setCredentials(username, password);
                    }

                    // Each of these four flags is turned off only by the exact string "false". Any
                    // other value, including "FALSE" or an empty string, turns it on.
                    String radioManagement = manager.getResourceHelper().getString("bx_enable_radio_management", "true");
                    String captiveSignIn = manager.getResourceHelper().getString("bx_enable_captive_sign_in", "true");
                    String obeyWifiSleepPolicy = manager.getResourceHelper().getString("bx_obey_wifi_sleep_policy", "false");
                    String discoverOpenHotspots = manager.getResourceHelper().getString("bx_discover_open_hotspots", "false");

                    if (radioManagement.equals("false")) {
                        library.enableRadioManagement(false);
                    } else {
                        library.enableRadioManagement(true);
                    }

                    if (captiveSignIn.equals("false")) {
                        library.enableCaptiveSignIn(false);
                    } else {
                        library.enableCaptiveSignIn(true);
                    }

                    if (obeyWifiSleepPolicy.equals("false")) {
                        library.obeyWifiSleepPolicy(false);
                    } else {
                        library.obeyWifiSleepPolicy(true);
                    }

                    if (discoverOpenHotspots.equals("false")) {
                        library.enableHotspotDiscovery(false);
                    } else {
                        library.enableHotspotDiscovery(true);
                    }

                    // Unlike the flags, start needs the exact string "true" to run.
                    String start = manager.getResourceHelper().getString("bx_start", "true");

                    if (start.equals("true")) {
                        library.start();
                    }

                    if (intent != null && intent.getAction() != null) {
                        Logger.info("INITIALIZE INTENT: " + intent.getAction());
                    }
                }

                // After a process restart the library may be marked initialized but have no object
                // in memory. It is rebuilt from the token saved in settings.
                if (BxLibrary.getLibrary() == null && BxLibrary.isInitialized(context)) {
                    String savedToken = manager.getSettings().getString("AppToken", "");

                    if (savedToken.length() > 0) {
                        new BxLibrary(context, savedToken, false);
                    }
                }
            } catch (Throwable e) {
                Logger.error(e, false);
            }

            try {
                // While the approval is initializing, the broadcast is dropped entirely rather
                // than queued. An error during this check is ignored and processing continues.
                if (manager.getApproval().getConnectedState() == BxApproval.ConnectedState.INITIALIZING) {
                    return;
                }
            } catch (Throwable e) {
                // ignored
            }

            if (intent != null && intent.getAction() != null) {
                // Actions are matched by suffix, so any prefix is accepted.
                if (intent.getAction().endsWith("ACTION_RECEIVED")) {
                    String version = intent.getStringExtra("VERSION");
                    String fromAppPackage = intent.getStringExtra("FROM");

                    // A missing FROM extra becomes "NA", so such a broadcast counts as coming from
                    // another app.
                    if (fromAppPackage == null) {
                        fromAppPackage = "NA";
                    }

                    if (version == null) {
                        version = "";
                    }

                    if (fromAppPackage.length() > 0 && version.length() > 0) {
                    }

                    // Only broadcasts from a different package force a server contact. This branch
                    // does not return, so the intent is also queued below.
                    if (!fromAppPackage.equals(AppInfo.getPackageName())) {
                        Logger.info("INTENT: Action received in " + AppInfo.getPackageName() + " from " + fromAppPackage);
                        manager.getReportRegistry().requestContact(true);
                    }
                } else if (intent.getAction().endsWith("START_SERVICE")) {
                    Logger.info("INTENT: Start service");

                    if (!manager.isRunning()) {
                        manager.setRunning(true);
                    }

                    manager.getApproval().resetSchedule();

                    try {
                        if (!BxService.isRunning(context)) {
                            Logger.info("Start service from Receiver.onReceive");
                            BxService.start(context);
                        }

                        return;
                    } catch (Throwable e) {
                        Logger.error(e, false);
                        return;
                    }
                } else if (intent.getAction().endsWith("STOP_SERVICE")) {
                    Logger.info("INTENT: Start service");

                    if (manager.isRunning()) {
                        manager.setRunning(false);
                    }

                    // Suspends approvals with Long.MAX_VALUE as the first argument. When the
                    // device is connected under a preapproved entry, an event is reported before
                    // the service stops. It returns, so the intent is not queued.
                    manager.getApproval().suspend(Long.MAX_VALUE, 0);

                    try {
                        if (manager.getWifiController().isConnected()) {
                            PreapprovedStore.Preapproved approval = manager.getApproval().getCurrent();

                            if (approval != null && approval.editable == PreapprovedStore.TYPE_PREAPPROVED) {
                                manager.getApproval().reportEvent(18010, 2L);
                            }
                        }

                        if (BxService.isRunning(context)) {
                            Logger.info("Stop service from Receiver.onReceive");
                            BxService.stop(context);
                        }

                        return;
                    } catch (Throwable e) {
                        Logger.error(e, false);
                        return;
                    }
                }
            }

            boolean startWorker = false;

            synchronized (queueLock) {
                // The broadcast that creates the queue is the one that must start the worker.
                if (pendingIntents == null) {
                    pendingIntents = new LinkedList<>();

                    startWorker = true;
                }

                // At most 128 intents wait at once. Further broadcasts are silently dropped until
                // the worker catches up.
                if (pendingIntents.size() < 128) {
                    boolean queueIntent = true;

                    String action = intent.getAction();

                    // These five frequent actions are collapsed: one is skipped if the worker is
                    // handling the same action now or if one is already waiting. Example: three
                    // RSSI_CHANGED arriving while SCAN_RESULTS is being handled leads to the first
                    // being queued and the other two dropped. All other actions are always queued.
                    if (action.equals("android.net.wifi.RSSI_CHANGED") ||
                            action.equals("android.net.wifi.SCAN_RESULTS") ||
                            action.equals("android.net.wifi.supplicant.STATE_CHANGE") ||
                            action.equals("android.net.wifi.STATE_CHANGE") ||
                            action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        if (lastQueuedIntent != null && lastQueuedIntent.getAction().equals(action)) {
                            queueIntent = false;
                        } else {
                            for (Intent i : pendingIntents) {
                                if (i.getAction().equals(action)) {
                                    queueIntent = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (queueIntent) {
                        pendingIntents.add(intent);
                    }
                }
            }

            if (startWorker) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Registered with TaskMonitor for the whole run and unregistered before
                        // the task returns.
                        TaskMonitor.track(this, "Receiver");

                        synchronized (workerLock) {
                            try {
                                Integer count = 1;

                                while (true) {
                                    Intent intent = null;

                                    synchronized (queueLock) {
                                        // The queue may have been reset to null by the error path,
                                        // which ends this loop.
                                        if (pendingIntents == null) {
                                            break;
                                        }

                                        intent = pendingIntents.poll();

                                        // Resetting to null in the same locked block as the empty
                                        // poll means no broadcast can add to a queue that nobody
                                        // will drain. The next broadcast then starts a new worker.
                                        if (intent == null) {
                                            pendingIntents = null;
                                            lastQueuedIntent = null;
                                            break;
                                        }

                                        lastQueuedIntent = intent;
                                    }

                                    ++count;

                                    // manager is the object captured from onReceive. If any
                                    // required component is missing, the intent is skipped but
                                    // draining continues.
                                    if (manager == null || manager.getApproval() == null || manager.getWifiController() == null || manager.getReportRegistry() == null) {
                                        continue;
                                    }

                                    if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                                        Logger.info("INTENT: Boot completed");

                                        // Requests a server contact 60,000 ms after boot. The
                                        // handler belongs to the looper of the thread that built
                                        // this receiver, so the runnable runs there and not on the
                                        // worker thread.
                                        handler.postDelayed(bootContactRunnable, 1000 * 60);

                                        if (manager.getBandwidthCounter() != null) {
                                            manager.getBandwidthCounter().onBootCompleted();
                                        }
                                    }

                                    // Events are dispatched only while the approval's next time is
                                    // not Long.MAX_VALUE and the manager is marked running. The
                                    // service is restarted first if it stopped.
                                    if (manager.getApproval().getNextTicks() != Long.MAX_VALUE && manager.isRunning()) {
                                        try {
                                            if (!BxService.isRunning(context)) {
                                                Logger.info("Start service from Receiver.onReceive");
                                                BxService.start(context);
                                            }
                                        } catch (Throwable e) {
                                            Logger.error(e, false);
                                        }

                                        if (intent != null && intent.getAction() != null) {
                                            // Screen-on is forwarded only while the config loader
                                            // is active, and screen-off only while it is inactive.
                                            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                                                if (manager.getConfigLoader().isActive() == true) {
                                                    NetworkEventDispatcher.notifyScreenOn();
                                                }
                                            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                                                if (manager.getConfigLoader().isActive() == false) {
                                                    NetworkEventDispatcher.notifyScreenOff();
                                                }
                                            } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                                                manager.getWifiController();
                                                // Stamps the scan cache with the server clock before
                                                // listeners are told that results are available.
                                                WifiController.setCachedTime(Clock.getServerTime());
                                                NetworkEventDispatcher.notifyScanResultsAvailable();
                                            } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                                                // Converts the supplicant state to a detailed
                                                // network state. After the refreshes,
                                                // OBTAINING_IPADDR or DISCONNECTED also resets the
                                                // approval.
                                                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
                                                int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);

                                                manager.getWifiController().refresh();
                                                manager.getFrequentsTracker().refresh();
                                                manager.getApproval().refresh();
                                                manager.getApproval().refresh();

                                                if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR || state == NetworkInfo.DetailedState.DISCONNECTED) {
                                                    manager.getApproval().reset();
                                                }
                                            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                                                manager.getWifiController().refresh();
                                                manager.getFrequentsTracker().refresh();
                                                manager.getApproval().refresh();

                                                manager.getApproval().refresh();

                                                // Both actions refresh state, but only a supplicant
                                                // connection change notifies listeners.
                                                if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                                                    NetworkEventDispatcher.notifyNetworkStateChanged();
                                                }
                                            } else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                                                try {
                                                    // The RSSI is read from the current connection info,
                                                    // not from the intent. Errors here are ignored.
                                                    WifiManager wifiManager = (WifiManager) BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);

                                                    if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                                                        int rssi = wifiManager.getConnectionInfo().getRssi();
                                                        manager.getDispatcher();
                                                        NetworkEventDispatcher.notifyRssiChanged(rssi);
                                                    }
                                                } catch (Throwable e) {
                                                    // ignore
                                                }
                                            }
                                        }
                                    }

                                    // Runs for every dequeued intent, whatever happened above.
                                    // Example: server time 100 h and last contact at 80 h gives 80
                                    // < 88, so contact is requested and 80 h is recorded. Later
                                    // intents see 80 is not greater than 80 and do nothing until a
                                    // newer contact happens.
                                    if (manager.getReportRegistry().getLastContactTicks() > lastIdleContactTicks && manager.getReportRegistry().getLastContactTicks() < Clock.getServerTime() - idleContactIntervalMillis) {
                                        lastIdleContactTicks = manager.getReportRegistry().getLastContactTicks();

                                        Logger.info("Contact server after long idle");

                                        manager.getReportRegistry().requestContact(true);
                                    }
                                }
                            } catch (Throwable e) {
                                Logger.error(e);

                                // The loop ended early, so the queue it leaves is dropped and the
                                // next broadcast starts a new worker.
                                synchronized (queueLock) {
                                    // The loop ended early, so the queue it leaves is dropped and
                                    // the next broadcast starts a new worker.
                                    pendingIntents = null;
                                }
                            }
                        }

                        synchronized (queueLock) {
                            try {
                                // Clears any empty leftover queue and the in-progress marker, so a
                                // later worker does not skip an action because of this worker's
                                // last intent.
                                if (pendingIntents != null && pendingIntents.size() == 0) {
                                    pendingIntents = null;
                                }

                                lastQueuedIntent = null;
                            } catch (Throwable e) {
                                Logger.error(e);
                            }
                        }

                        TaskMonitor.untrack(this);

                        return null;
                    }
                }.execute();
            }
        } catch (Throwable e) {
            Logger.error(e, false);
        }
    }

    /**
     * Created when the receiver object is built and bound to that thread's looper. It is used only
     * for the delayed boot contact.
     */
    private Handler handler = new Handler();

    /**
     * Forces a server contact and a location update after reboot. The manager is looked up when
     * the runnable runs, and any failure, including a missing instance, is logged.
     */
    private Runnable bootContactRunnable = new Runnable() {
        public void run() {
            try {
                BandwidthManager manager = BandwidthManager.getInstance();

                Logger.info("Contact server after reboot");
                manager.getReportRegistry().requestContact(true);
                manager.getLocationTracker().update();
            } catch (Throwable e) {
                Logger.error(e, false);
            }

            return;
        }
    };
}
