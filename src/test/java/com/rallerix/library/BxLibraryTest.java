package com.rallerix.library;

import static com.rallerix.library.WifiTestSupport.associate;
import static com.rallerix.library.WifiTestSupport.requested;
import static com.rallerix.library.WifiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import standin.wifi.WifiStandIn;

/** The library's jobs run from its public calls, with Robolectric's Wi-Fi as the device. */
@RunWith(RobolectricTestRunner.class)
public class BxLibraryTest {
    private static final String TOKEN = "wifi-app-token";
    private static final String CAFE_BSSID = "02:11:22:33:44:55";

    private Application app;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        WifiTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        WifiTestSupport.endProcess();
    }

    private void scan(String ssid, String bssid, String capabilities) {
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(ssid, bssid, capabilities, -55, 2437)));
    }

    /** Creates the library, waits for the preapproved download and starts the service. */
    private BxService startWithDownload(BxLibrary library) throws Exception {
        assertTrue(waitFor(() -> library.getHotspots().size() == 2));
        library.start();
        return WifiTestSupport.runStartedService(app);
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.SSID.equals("\"" + ssid + "\"")) return config;
        }
        return null;
    }

    @Test
    public void initAndStartContactTheServerAndRunTheService() throws Exception {
        BxLibrary library = new BxLibrary(app, TOKEN, true);
        assertTrue(waitFor(() -> requested("basic")));
        assertTrue(BxLibrary.isInitialized(app));
        assertEquals(BxLibrary.StartState.STOPPED, library.getStartState());

        library.start();
        WifiTestSupport.runStartedService(app).doWork();
        assertTrue(library.isStarted());
        assertEquals(BxLibrary.StartState.MONITORING, library.getStartState());
    }

    @Test
    public void initDownloadsPreapprovedHotspotsTradersAndSignatures() throws Exception {
        scan("CafeNet", CAFE_BSSID, "[WPA2-PSK-CCMP][ESS]");
        BxLibrary library = new BxLibrary(app, TOKEN, true);
        BandwidthManager manager = BandwidthManager.getInstance();
        assertTrue(waitFor(() -> manager.getSignatureTable().getSignatures().size() == 2 && manager.getTraderTable().getTrader("cafeco") != null
                && library.getHotspots().size() == 2));

        PreapprovedStore.Preapproved cafe = manager.getPreapprovedStore().findPreapproved(CAFE_BSSID, "CafeNet", 0.0, 0.0, 0L);
        assertEquals("cafe-secret-1", manager.getDataStore().decode(cafe.presharedKey));
        assertEquals("cafe-secret-1", manager.getDataStore().decode(manager.getTraderTable().getTrader("cafeco").presharedKey));
        assertTrue(manager.getPreapprovedStore().getEditableList().stream().anyMatch(p -> p.ssid.startsWith("REGION")));
    }

    @Test
    public void scanWithPreapprovedHotspotEndsInConfiguredConnectedNetwork() throws Exception {
        scan("CafeNet", CAFE_BSSID, "[WPA2-PSK-CCMP][ESS]");
        BxLibrary library = new BxLibrary(app, TOKEN, true);
        BxService service = startWithDownload(library);

        service.doWork();
        assertEquals(BxLibrary.Status.CONNECTING, library.getStatus());
        WifiConfiguration config = configured("CafeNet");
        assertEquals("\"cafe-secret-1\"", config.preSharedKey);
        assertTrue(shadowOf(wifi).isNetworkEnabled(config.networkId));

        associate("CafeNet", CAFE_BSSID);
        service.doWork();
        assertEquals(BxLibrary.Status.CONNECTED, library.getStatus());
        assertEquals("CafeNet", library.getConnectedHotspot().SSID);
    }

    @Test
    public void captiveSignInPostsTheLoginToThePortal() throws Exception {
        scan("LibraryGuest", "02:99:88:77:66:55", "[ESS]");
        BxLibrary library = new BxLibrary(app, TOKEN, true);
        library.setCredentials("hotspot-user", "hotspot-pass");
        library.enableCaptiveSignIn(true);
        BxService service = startWithDownload(library);
        WifiStandIn.captive = true;

        service.doWork();
        associate("LibraryGuest", "02:99:88:77:66:55");
        service.doWork();
        assertEquals(Collections.singletonList("hotspot-user:hotspot-pass"), WifiStandIn.portalLogins);
        assertEquals(BxLibrary.Status.CONNECTED, library.getStatus());
    }

    /** With the screen off and no timer running, the service's sleep thread rests between passes. */
    @Test
    public void screenOffServiceRestsBetweenPasses() throws Exception {
        BxLibrary library = new BxLibrary(app, TOKEN, true);
        library.start();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        BxService service = WifiTestSupport.runStartedService(app);
        service.onStartCommand(null, 0, 1);
        // The service's threads start after five seconds; two more show whether the sleep thread rests.
        long end = System.currentTimeMillis() + 7000L;
        try {
            waitFor(() -> System.currentTimeMillis() > end);
        } finally {
            service.onDestroy();
        }
        int passes = Logger.readLog().split("Sleep thread ").length - 1;
        assertTrue("sleep thread passes: " + passes, passes <= 1);
    }

    /** While connected, the work loop shows the signal of the connected hotspot. */
    @Test
    public void connectedHotspotSignalIsShown() throws Exception {
        scan("CafeNet", CAFE_BSSID, "[WPA2-PSK-CCMP][ESS]");
        BxService service = startWithDownload(new BxLibrary(app, TOKEN, true));
        StringBuffer shown = new StringBuffer();
        NetworkEventDispatcher.addListener(new NetworkEventDispatcher.NoOpNetworkListener() {
            @Override
            public void onShowNotification(Integer signal, Integer quality, String ssid) {
                shown.append(signal).append(' ').append(ssid).append(';');
            }
        });
        service.doWork();
        associate("CafeNet", CAFE_BSSID);
        service.doWork();
        assertTrue(shown.toString(), shown.toString().contains("-55 CafeNet;"));
    }

    /** With radio management and hotspot discovery on, the work loop switches Wi-Fi on and joins the open network in range. */
    @Test
    public void radioManagementAndDiscoveryJoinAnOpenNetwork() throws Exception {
        scan("StreetFree", "02:77:66:55:44:33", "[ESS]");
        BxLibrary library = new BxLibrary(app, TOKEN, true);
        library.enableRadioManagement(true);
        library.setRadioManagementMode(BxLibrary.RadioManagementMode.SCREEN_ON_OFF);
        library.enableHotspotDiscovery(true);
        library.start();
        BxService service = WifiTestSupport.runStartedService(app);
        wifi.setWifiEnabled(false);
        service.doWork();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(BxLibrary.Status.CONNECTING, library.getStatus());
        assertTrue(shadowOf(wifi).isNetworkEnabled(configured("StreetFree").networkId));
    }

    /** When the user switches Wi-Fi off on the network the library made and manages, the engine's pass suspends the library for the server's period. */
    @Test
    public void userInterventionOnTheManagedNetworkSuspendsTheLibraryForItsPeriod() throws Exception {
        scan("CafeNet", CAFE_BSSID, "[WPA2-PSK-CCMP][ESS]");
        BxLibrary library = new BxLibrary(app, TOKEN, true);
        library.enableRadioManagement(true);
        BxService service = startWithDownload(library);
        service.doWork();
        associate("CafeNet", CAFE_BSSID);
        service.doWork();
        // Full management, and the server's suspension period after an intervention on a managed network.
        BandwidthManager manager = BandwidthManager.getInstance();
        manager.getTimeSeries().setOption(80, true);
        manager.getTimeSeries().setValue(2, 600000L);

        wifi.setWifiEnabled(false);
        service.doWork();
        assertEquals(BxLibrary.StartState.SUSPENDED_USER_INTERVENTION, library.getStartState());
    }

    /** With the data warning on (flag 44), mobile traffic between two passes shows its toast once, and none again within the gap (option 45). */
    @Test
    public void mobileTrafficBetweenPassesWarnsOnceWithinTheGap() throws Exception {
        new BxLibrary(app, TOKEN, true).start();
        BxService service = WifiTestSupport.runStartedService(app);
        TimeSeries options = BandwidthManager.getInstance().getTimeSeries();
        options.setValue(45, 3600000L);
        service.doWork();
        int[] shown = {0, 1, 1};
        for (int pass = 0; pass < 3; pass++) {
            options.setOption(44, pass > 0);
            ShadowTrafficStats.setMobileRxBytes(1000000 * (pass + 1));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
            service.doWork();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[pass], ShadowToast.shownToastCount());
        }
        assertEquals(app.getString(com.selnonia.generic.myaccountcommonui.R.string.bx_data_warning_mobile_message), ShadowToast.getTextOfLatestToast());
    }

    /** Activity recognition starts when the library runs, once a minute: the first update tells it the user walks. */
    @Test
    public void activityRecognitionStartsWhenTheLibraryRuns() throws Exception {
        Location walking = new Location(LocationManager.GPS_PROVIDER);
        walking.setSpeed(1.5f);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, walking);
        BxLibrary library = new BxLibrary(app, TOKEN, true);
        assertTrue(waitFor(() -> requested("basic")));
        library.start();
        WifiTestSupport.runStartedService(app).doWork();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        Intent update = null;
        int updates = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(BxActivityService.class.getName())) {
                update = started;
                updates++;
            }
        }
        assertEquals(1, updates);
        Robolectric.buildIntentService(BxActivityService.class, update).create().handleIntent();
        assertTrue(BandwidthManager.getInstance().getActivityMonitor().isMoving());
    }

    @Test
    public void speedTestMeasuresTheStandInFile() throws Exception {
        scan("CafeNet", CAFE_BSSID, "[WPA2-PSK-CCMP][ESS]");
        BxLibrary library = new BxLibrary(app, TOKEN, true);
        BxService service = startWithDownload(library);
        AtomicLong measured = new AtomicLong();
        NetworkEventDispatcher.addListener(new NetworkEventDispatcher.NoOpNetworkListener() {
            @Override
            public void onCapacityMeasured(Long bps) {
                measured.compareAndSet(0L, bps);
            }
        });
        service.doWork();
        associate("CafeNet", CAFE_BSSID);
        // The device counts what the stand-in served as Wi-Fi traffic (and some sent bytes).
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        Thread counter = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                ShadowTrafficStats.setTotalRxBytes(65536 + (int) WifiStandIn.speedBytesServed.get());
                ShadowTrafficStats.setTotalTxBytes(4096 + (int) (WifiStandIn.speedBytesServed.get() / 100));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        counter.start();
        try {
            service.doWork();
            assertTrue(waitFor(() -> measured.get() != 0L));
        } finally {
            counter.interrupt();
        }
        assertTrue(WifiStandIn.speedBytesServed.get() >= 500 * 1024);
        assertTrue(measured.get() > 0L);
    }

    /** The stand-in's rows of one upload kind, once the library has sent them. */
    private static List<JSONObject> uploaded(String req) throws InterruptedException {
        assertTrue(waitFor(() -> {
            synchronized (WifiStandIn.uploads) {
                return WifiStandIn.uploads.containsKey(req);
            }
        }));
        synchronized (WifiStandIn.uploads) {
            return new ArrayList<>(WifiStandIn.uploads.get(req));
        }
    }

    @Test
    public void initDownloadsTheHotspotsInRangeAPageAtATime() throws Exception {
        scan("CafeNet", CAFE_BSSID, "[WPA2-PSK-CCMP][ESS]");
        AtomicInteger lastPage = new AtomicInteger();
        AtomicInteger inRange = new AtomicInteger();
        NetworkEventDispatcher.addListener(new NetworkEventDispatcher.NoOpNetworkListener() {
            @Override
            public void onDownloading(Double latitude, Double longitude, Integer range, Integer page, Integer size, Integer max) {
                lastPage.accumulateAndGet(page, Math::max);
                inRange.set(max);
            }
        });
        BxLibrary library = new BxLibrary(app, TOKEN, true);
        // One hotspot a page; the seed's third hotspot lies far outside the range of the device's place.
        assertTrue(waitFor(() -> library.getHotspots().size() == 2 && lastPage.get() >= 2));
        assertEquals(2, inRange.get());
    }

    @Test
    public void serverOptionsBringTheServerAddressList() throws Exception {
        new BxLibrary(app, TOKEN, true);
        assertTrue(waitFor(() -> BandwidthManager.getInstance().getReportRegistry().getServerUrl().equals("https://api.service.example/library.php")));
    }

    @Test
    public void assetsAreListedAndTheirPagesStored() throws Exception {
        new BxLibrary(app, TOKEN, true);
        assertTrue(waitFor(() -> requested("basic")));
        BandwidthManager.getInstance().getAssetLoader().requestAssets(true);
        assertTrue(AssetLoader.readAssetText("eula").contains("Terms of use"));
        assertTrue(AssetLoader.readAssetText("faq").contains("Questions"));
        assertTrue(AssetLoader.readAssetText("settings").contains("autoConnect"));
    }

    /** A device without a geocoding service: the platform geocoder fails at once, as it does there. */
    @Implements(Geocoder.class)
    public static class ShadowNoGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }
    }

    @Test
    @Config(shadows = ShadowNoGeocoder.class)
    public void geocodingFindsAnAddressAndNothingForAnUnknownOne() throws Exception {
        LocationTracker tracker = BandwidthManager.obtain(app).getLocationTracker();
        List<LocationTracker.GeocodeResult> found = tracker.geocodeName("1 Book Ave");
        assertEquals(1, found.size());
        assertEquals("1 Book Ave", found.get(0).address);
        assertEquals(40.7420, found.get(0).latitude, 1e-6);
        assertTrue(tracker.geocodeName("99 Nowhere Rd").isEmpty());
    }

    @Test
    public void speedUploadCarriesTheRecordedRows() throws Exception {
        new BxLibrary(app, TOKEN, true);
        BandwidthManager manager = BandwidthManager.getInstance();
        ArrayList<SpeedTable.Speed> speeds = new ArrayList<>();
        for (long bits : new long[] {1000000L, 2000000L}) {
            SpeedTable.Speed speed = manager.getSpeedTable().newSpeed();
            speed.ssid = "CafeNet";
            speed.throughput = bits;
            speeds.add(speed);
        }
        manager.getSpeedTable().addSpeeds(speeds);
        manager.getSpeedTest().postSpeeds();
        List<JSONObject> rows = uploaded("update");
        assertEquals(2, rows.size());
        assertEquals("CafeNet", rows.get(1).getString("ssid"));
        assertEquals(2000000L, rows.get(1).getLong("throughput"));
    }

    @Test
    public void dataUsageFlushCarriesTheSamplesWithTheirBytes() throws Exception {
        new BxLibrary(app, TOKEN, true);
        BandwidthManager manager = BandwidthManager.getInstance();
        ShadowTrafficStats.setTotalRxBytes(8000);
        ShadowTrafficStats.setTotalTxBytes(2000);
        ShadowTrafficStats.setMobileRxBytes(3000);
        ShadowTrafficStats.setMobileTxBytes(1000);
        manager.getDataUsageRecorder().recordUsage(false);
        manager.getDataUsageRecorder().recordUsage(false);
        manager.getDataUsageRecorder().flushRecords();
        List<JSONObject> rows = uploaded("triggers");
        assertEquals(2, rows.size());
        // Wi-Fi is all traffic but the mobile; the larger received count comes first.
        JSONArray bytes = rows.get(1).getJSONArray("bytes");
        assertEquals("WIFI", bytes.getJSONObject(0).getString("name"));
        assertEquals(5000L, bytes.getJSONObject(0).getLong("rxbytes"));
        assertEquals(3000L, bytes.getJSONObject(1).getLong("rxbytes"));
    }

    @Test
    public void finishedSessionIsPostedWithItsTimesAndBytes() throws Exception {
        new BxLibrary(app, TOKEN, true);
        TransactionState transactions = new TransactionState(BandwidthManager.getInstance());
        long end = Clock.getServerTime() - 60000L;
        transactions.recordTransaction(CAFE_BSSID, "CafeNet", end - 120000L, end, 1000L, 40.7412, -73.9896, 0L, "", 0, 0, 0, 51000L, "");
        transactions.postFinals();
        JSONObject record = uploaded("transaction").get(0);
        assertEquals(end - 120000L, record.getLong("startTicks"));
        assertEquals(end, record.getLong("endTicks"));
        assertEquals(50000L, record.getLong("endBytes") - record.getLong("startBytes"));
    }

    /** A hotspot removed by its name alone takes its bssids along, so the next hotspot stored does not inherit them. */
    @Test
    public void removingAHotspotByNameTakesItsBssidsAlong() throws Exception {
        PreapprovedStore store = BandwidthManager.obtain(app).getPreapprovedStore();
        store.addPreapprovedWithSsid(PreapprovedStore.PREAPPROVED_MANUAL, "Den", "", "", false, "02:de:00:00:00:01", "DenNet", "den-secret", "", 0.0, 0.0, 0L, 0L, 0, 0L, 0L, 0L, 0L, 0f, "", 0L, 0f, "", 0L, 0L, 0L, false);
        store.removePreapprovedByBssid("", "DenNet", false);
        Long hall = store.addPreapprovedWithSsid(PreapprovedStore.PREAPPROVED_MANUAL, "Hall", "", "", false, "", "HallNet", "hall-secret", "", 0.0, 0.0, 0L, 0L, 0, 0L, 0L, 0L, 0L, 0f, "", 0L, 0f, "", 0L, 0L, 0L, false);
        assertEquals(Collections.emptyList(), store.getById(hall).bssids);
    }
}
