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
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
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
        assertTrue(waitFor(() -> manager.getProbeRecords().getSignatures().size() == 2 && manager.getStateRecords().getTrader("cafeco") != null
                && library.getHotspots().size() == 2));

        PreapprovedStore.Preapproved cafe = manager.getAssetRecords().findPreapproved(CAFE_BSSID, "CafeNet", 0.0, 0.0, 0L);
        assertEquals("cafe-secret-1", manager.getDataStore().decode(cafe.presharedKey));
        assertEquals("cafe-secret-1", manager.getDataStore().decode(manager.getStateRecords().getTrader("cafeco").presharedKey));
        assertTrue(manager.getAssetRecords().getEditableList().stream().anyMatch(p -> p.ssid.startsWith("REGION")));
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

    /** When Wi-Fi drops off the network the library made and manages, an intervention suspends the library for the server's period. */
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

        shadowOf(wifi).setScanResults(Collections.emptyList());
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        service.doWork();
        new WifiInterventionHandler(manager).applyWifiIntervention();
        service.doWork();
        assertEquals(BxLibrary.StartState.SUSPENDED_USER_INTERVENTION, library.getStartState());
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
}
