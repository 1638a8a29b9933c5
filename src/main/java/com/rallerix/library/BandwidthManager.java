package com.rallerix.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The library's hub: one per process, holding the application context and handing out the one
 * instance of each part. Parts are made on first use; the ones whose constructors make a Handler
 * are made on the main thread. BxService knows the hub as its engine manager (init, getInstance,
 * getStamp, getCurrent) and reaches the Wi-Fi engine through getRouter and its siblings.
 */
public class BandwidthManager {
    private static BandwidthManager instance = null;
    private static Context appContext = null;
    private static Long stamp = 0L;

    private Settings settings;
    private TimeSeries timeSeries;
    private ReportRegistry reportRegistry;
    private BxApproval approval;
    private ConfigLoader configLoader;
    private CounterRecords counterRecords;
    private CaptivePortalManager syncer;
    private HotspotInfo hotspotInfo;
    private DeviceInfo deviceInfo;
    private BxDatabaseHelper dbHelper;
    private WifiController wifiController;
    private LocationTracker locationTracker;
    private LocationRefresher locationRefresher;
    private PreapprovalManager preapprovalManager;
    private ResourceHelper resourceHelper;
    private ActivityMonitor activityMonitor;
    private AssetLoader assetLoader;
    private PlaceDetector placeDetector;
    private SpeedTest speedTest;
    private BandwidthCounter bandwidthCounter;
    private UserAccount userAccount;
    private GcmManager gcmManager;
    private DataWarningNotifier dataWarningNotifier;
    private FrequentsTracker frequentsTracker;
    private NetworkEventDispatcher dispatcher;
    private DataUsageRecorder dataUsageRecorder;
    private Clock clock;

    private BandwidthManager(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BandwidthManager obtain(Context context) {
        if (instance == null) {
            instance = new BandwidthManager(context);
            stamp = System.currentTimeMillis();
            instance.clock = new Clock(instance);
            instance.dispatcher = new NetworkEventDispatcher(instance);
            if (Looper.myLooper() != null) {
                // The parts that make a Handler are made here, on the caller's looper thread.
                instance.getDataStore();
                instance.getScanResults();
                instance.getBackoff();
                instance.getDbHelper();
                instance.getNotifier();
                instance.getPingSender();
            }
        }
        return instance;
    }

    public static BandwidthManager getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Boolean isInitialized() {
        return instance != null;
    }

    /**
     * Throws when no context has been handed in yet, so callers' catch blocks skip the work.
     */
    public static void ensureContext() {
        if (appContext == null) {
            throw new IllegalStateException("BandwidthManager has no context");
        }
    }

    public void ensureInitialized() {
        ensureContext();
    }

    // BxService's names for the hub

    public static void init(Context context) {
        obtain(context);
    }

    public static BandwidthManager getInstance(Context context) {
        return obtain(context);
    }

    public static Long getStamp() {
        return stamp;
    }

    public static BandwidthManager getCurrent() {
        return instance;
    }

    public void stop() {
        getApproval().stopMonitoring();
    }

    public Boolean isRunning() {
        return getSettings().getBoolean("Running", false);
    }

    public void setRunning(Boolean running) {
        getSettings().putBoolean("Running", running);
        getSettings().commit();
    }

    /**
     * Runs a constructor on the main thread, for parts that make a Handler when built.
     */
    private static <T> T onMain(Callable<T> maker) {
        try {
            if (Looper.myLooper() != null) {
                return maker.call();
            }
            FutureTask<T> task = new FutureTask<T>(maker);
            new Handler(Looper.getMainLooper()).post(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Parts written for the hub

    public synchronized Settings getSettings() {
        if (settings == null) settings = new Settings(appContext);
        return settings;
    }

    public synchronized TimeSeries getTimeSeries() {
        if (timeSeries == null) timeSeries = new TimeSeries(this);
        return timeSeries;
    }

    public synchronized ReportRegistry getReportRegistry() {
        if (reportRegistry == null) reportRegistry = new ReportRegistry(this);
        return reportRegistry;
    }

    public synchronized BxApproval getApproval() {
        if (approval == null) approval = new BxApproval(this);
        return approval;
    }

    public BxApproval getApprovalStatus() {
        return getApproval();
    }

    public BxApproval getApprovalStore() {
        return getApproval();
    }

    public BxApproval getUpdater() {
        return getApproval();
    }

    public BxApproval getScheduler() {
        return getApproval();
    }

    public synchronized ConfigLoader getConfigLoader() {
        if (configLoader == null) configLoader = new ConfigLoader(this);
        return configLoader;
    }

    public synchronized CounterRecords getCounterRecords() {
        if (counterRecords == null) counterRecords = new CounterRecords(this);
        return counterRecords;
    }

    public synchronized CaptivePortalManager getSyncer() {
        if (syncer == null) syncer = new CaptivePortalManager(this);
        return syncer;
    }

    public synchronized HotspotInfo getHotspotInfo() {
        if (hotspotInfo == null) hotspotInfo = new HotspotInfo(this);
        return hotspotInfo;
    }

    public synchronized DeviceInfo getPreferences() {
        if (deviceInfo == null) deviceInfo = new DeviceInfo(this);
        return deviceInfo;
    }

    // BxService's engine getters: the approval engine does this work

    public BxApproval getRouter() { return getApproval(); }
    public BxApproval getSignalMonitor() { return getApproval(); }
    public BxApproval getStatus() { return getApproval(); }
    public BxApproval getWorkState() { return getApproval(); }
    public BxApproval getWorkScheduler() { return getApproval(); }
    public BxApproval getConnection() { return getApproval(); }
    public BxApproval getNetwork() { return getApproval(); }
    public BxApproval getTimers() { return getApproval(); }
    public SpeedTest getQualityTest() { return getSensorManager(); }

    // Present parts under the names their callers use

    public synchronized BxDatabaseHelper getDataStore() {
        if (dbHelper == null) dbHelper = onMain(() -> new BxDatabaseHelper(this));
        return dbHelper;
    }

    public synchronized WifiController getScanResults() {
        if (wifiController == null) wifiController = onMain(() -> new WifiController(this));
        return wifiController;
    }

    public synchronized LocationTracker getBackoff() {
        if (locationTracker == null) locationTracker = onMain(() -> new LocationTracker(this));
        return locationTracker;
    }

    public LocationTracker getLocationTracker() {
        return getBackoff();
    }

    public synchronized LocationRefresher getCleaner() {
        if (locationRefresher == null) locationRefresher = new LocationRefresher(this);
        return locationRefresher;
    }

    public synchronized PreapprovalManager getDbHelper() {
        if (preapprovalManager == null) preapprovalManager = onMain(() -> new PreapprovalManager(this));
        return preapprovalManager;
    }

    public synchronized ResourceHelper getUrlBuilder() {
        if (resourceHelper == null) resourceHelper = new ResourceHelper(this);
        return resourceHelper;
    }

    public ResourceHelper getMessages() {
        return getUrlBuilder();
    }

    public synchronized ActivityMonitor getActivityMonitor() {
        if (activityMonitor == null) activityMonitor = new ActivityMonitor(this);
        return activityMonitor;
    }

    public synchronized AssetLoader getNotifier() {
        if (assetLoader == null) assetLoader = onMain(() -> new AssetLoader(this));
        return assetLoader;
    }

    public synchronized PlaceDetector getPlacesTracker() {
        if (placeDetector == null) placeDetector = new PlaceDetector(this);
        return placeDetector;
    }

    public synchronized SpeedTest getSensorManager() {
        if (speedTest == null) speedTest = new SpeedTest(this);
        return speedTest;
    }

    public synchronized BandwidthCounter getSignalHistory() {
        if (bandwidthCounter == null) bandwidthCounter = new BandwidthCounter(this);
        return bandwidthCounter;
    }

    public BandwidthCounter getStatsCollector() {
        return getSignalHistory();
    }

    public synchronized UserAccount getWifiCache() {
        if (userAccount == null) userAccount = new UserAccount(this);
        return userAccount;
    }

    public synchronized GcmManager getWifiMonitor() {
        if (gcmManager == null) gcmManager = new GcmManager(this);
        return gcmManager;
    }

    public synchronized DataWarningNotifier getEventQueue() {
        if (dataWarningNotifier == null) dataWarningNotifier = new DataWarningNotifier(this);
        return dataWarningNotifier;
    }

    public synchronized FrequentsTracker getNetworkMonitor() {
        if (frequentsTracker == null) frequentsTracker = new FrequentsTracker(this);
        return frequentsTracker;
    }

    public NetworkEventDispatcher getLifecycle() {
        return dispatcher;
    }

    public synchronized DataUsageRecorder getPingSender() {
        if (dataUsageRecorder == null) dataUsageRecorder = onMain(() -> new DataUsageRecorder(this));
        return dataUsageRecorder;
    }

    // Tables, owned by the database helper

    public PreapprovedStore getAssetRecords() { return getDataStore().getTableSixteen(); }
    public ScanTable2 getBackupRecords() { return getDataStore().getTableSeventeen(); }
    public BlacklistStore getBlacklistRecords() { return getDataStore().getTableFour(); }
    public BlacklistStore getUploader() { return getDataStore().getTableFour(); }
    public DiagnosticsStore getDnsRecords() { return getDataStore().getTableTwelve(); }
    public FrequentStore getEventRecords() { return getDataStore().getTableFourteen(); }
    public DataSpansTable getLatencyRecords() { return getDataStore().getTableTen(); }
    public AssetsTable getNetworkRecords() { return getDataStore().getTableThree(); }
    public SignatureTable getProbeRecords() { return getDataStore().getTableNineteen(); }
    public ConfiguredTable getReporter() { return getDataStore().getTableEight(); }
    public DataUsagesTable getRoutingRecords() { return getDataStore().getTableEleven(); }
    public AnalyticsTable getSessionLog() { return getDataStore().getTableTwo(); }
    public CellTable getSignalRecords() { return getDataStore().getTableSix(); }
    public TraderTable getStateRecords() { return getDataStore().getTableTwentyOne(); }
    public ConfidenceTable getTrafficRecords() { return getDataStore().getTableSeven(); }
    public SpeedTable getUsageRecords() { return getDataStore().getTableTwenty(); }
}
