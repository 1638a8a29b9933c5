package com.rallerix.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

/**
 * The library's hub: one per process, holding the application context and handing out the one
 * instance of each part. The parts that only keep the hub are made with it; the others on first
 * use, and those whose constructors make a Handler on a looper thread (obtain makes them when
 * called on one, else the main thread does). BxService knows the hub as its engine manager
 * (init, getInstance, getStamp, getCurrent) and reaches the Wi-Fi engine through getApproval.
 */
public class BandwidthManager {
    private static volatile BandwidthManager instance = null;
    private static Context appContext = null;
    private static Long stamp = 0L;

    // Parts that only keep the hub: made with it, so reading them never waits on a lock.
    private final Settings settings;
    private final TimeSeries timeSeries;
    private final ReportRegistry reportRegistry;
    private final BxApproval approval;
    private final ConfigLoader configLoader;
    private final CounterRecords counterRecords;
    private final CaptivePortalManager captivePortalManager;
    private final HotspotInfo hotspotInfo;
    private final DeviceInfo deviceInfo;
    private Clock clock;
    private NetworkEventDispatcher dispatcher;
    /** The other parts, made on first use. */
    private final Map<Class<?>, Object> parts = new ConcurrentHashMap<Class<?>, Object>();

    private BandwidthManager(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        settings = new Settings(appContext);
        timeSeries = new TimeSeries(this);
        reportRegistry = new ReportRegistry(this);
        approval = new BxApproval(this);
        configLoader = new ConfigLoader(this);
        counterRecords = new CounterRecords(this);
        captivePortalManager = new CaptivePortalManager(this);
        hotspotInfo = new HotspotInfo(this);
        deviceInfo = new DeviceInfo(this);
    }

    public static synchronized BandwidthManager obtain(Context context) {
        if (instance == null) {
            BandwidthManager made = new BandwidthManager(context);
            made.clock = new Clock(made);
            made.dispatcher = new NetworkEventDispatcher(made);
            stamp = System.currentTimeMillis();
            instance = made;
            if (Looper.myLooper() != null) {
                // The parts that make a Handler are made here, on the caller's looper thread.
                instance.getDataStore();
                instance.getWifiController();
                instance.getLocationTracker();
                instance.getPreapprovalManager();
                instance.getAssetLoader();
                instance.getDataUsageRecorder();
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

    /** The part of the given type, made by maker the first time. */
    @SuppressWarnings("unchecked")
    private <T> T part(Class<T> type, Callable<T> maker) {
        Object made = parts.get(type);
        if (made == null) {
            synchronized (parts) {
                made = parts.get(type);
                if (made == null) {
                    try {
                        made = maker.call();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    parts.put(type, made);
                }
            }
        }
        return (T) made;
    }

    /** Like part, but the making and its lock are taken on the main thread when called off a looper. */
    @SuppressWarnings("unchecked")
    private <T> T mainPart(Class<T> type, Callable<T> maker) {
        Object made = parts.get(type);
        if (made == null) {
            made = onMain(() -> part(type, maker));
        }
        return (T) made;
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

    public Settings getSettings() {
        return settings;
    }

    public TimeSeries getTimeSeries() {
        return timeSeries;
    }

    public ReportRegistry getReportRegistry() {
        return reportRegistry;
    }

    public BxApproval getApproval() {
        return approval;
    }

    public ConfigLoader getConfigLoader() {
        return configLoader;
    }

    public CounterRecords getCounterRecords() {
        return counterRecords;
    }

    public CaptivePortalManager getCaptivePortalManager() {
        return captivePortalManager;
    }

    public HotspotInfo getHotspotInfo() {
        return hotspotInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    // The other parts: made on first use, the dispatcher by obtain

    public BxDatabaseHelper getDataStore() {
        return mainPart(BxDatabaseHelper.class, () -> new BxDatabaseHelper(this));
    }

    public WifiController getWifiController() {
        return mainPart(WifiController.class, () -> new WifiController(this));
    }

    public LocationTracker getLocationTracker() {
        return mainPart(LocationTracker.class, () -> new LocationTracker(this));
    }

    public LocationRefresher getLocationRefresher() {
        return part(LocationRefresher.class, () -> new LocationRefresher(this));
    }

    public PreapprovalManager getPreapprovalManager() {
        return mainPart(PreapprovalManager.class, () -> new PreapprovalManager(this));
    }

    public ResourceHelper getResourceHelper() {
        return part(ResourceHelper.class, () -> new ResourceHelper(this));
    }

    public ActivityMonitor getActivityMonitor() {
        return part(ActivityMonitor.class, () -> new ActivityMonitor(this));
    }

    public AssetLoader getAssetLoader() {
        return mainPart(AssetLoader.class, () -> new AssetLoader(this));
    }

    public PlaceDetector getPlacesTracker() {
        return part(PlaceDetector.class, () -> new PlaceDetector(this));
    }

    public SpeedTest getSpeedTest() {
        return part(SpeedTest.class, () -> new SpeedTest(this));
    }

    public BandwidthCounter getBandwidthCounter() {
        return part(BandwidthCounter.class, () -> new BandwidthCounter(this));
    }

    public UserAccount getUserAccount() {
        return part(UserAccount.class, () -> new UserAccount(this));
    }

    public GcmManager getGcmManager() {
        return part(GcmManager.class, () -> new GcmManager(this));
    }

    public DataWarningNotifier getDataWarningNotifier() {
        return part(DataWarningNotifier.class, () -> new DataWarningNotifier(this));
    }

    public WifiInterventionHandler getInterventionHandler() {
        return part(WifiInterventionHandler.class, () -> new WifiInterventionHandler(this));
    }

    public FrequentsTracker getFrequentsTracker() {
        return part(FrequentsTracker.class, () -> new FrequentsTracker(this));
    }

    public NetworkEventDispatcher getDispatcher() {
        return dispatcher;
    }

    public DataUsageRecorder getDataUsageRecorder() {
        return mainPart(DataUsageRecorder.class, () -> new DataUsageRecorder(this));
    }

    // Tables, owned by the database helper

    public PreapprovedStore getPreapprovedStore() { return getDataStore().getPreapprovedStore(); }
    public ScanTable getScanTable() { return getDataStore().getScanTable(); }
    public BlacklistStore getBlacklistStore() { return getDataStore().getBlacklistStore(); }
    public DiagnosticsStore getDiagnosticsStore() { return getDataStore().getDiagnosticsStore(); }
    public FrequentStore getFrequentStore() { return getDataStore().getFrequentStore(); }
    public DataSpansTable getDataSpansTable() { return getDataStore().getDataSpansTable(); }
    public AssetsTable getAssetsTable() { return getDataStore().getAssetsTable(); }
    public SignatureTable getSignatureTable() { return getDataStore().getSignatureTable(); }
    public ConfiguredTable getConfiguredTable() { return getDataStore().getConfiguredTable(); }
    public DataUsagesTable getDataUsagesTable() { return getDataStore().getDataUsagesTable(); }
    public AnalyticsTable getAnalyticsTable() { return getDataStore().getAnalyticsTable(); }
    public CellTable getCellTable() { return getDataStore().getCellTable(); }
    public TraderTable getTraderTable() { return getDataStore().getTraderTable(); }
    public ConfidenceTable getConfidenceTable() { return getDataStore().getConfidenceTable(); }
    public SpeedTable getSpeedTable() { return getDataStore().getSpeedTable(); }
}
