package com.rallerix.library;

import static com.rallerix.library.WifiTestSupport.requested;
import static com.rallerix.library.WifiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;

/** The library's jobs run from the broadcasts its manifest receiver takes. */
@RunWith(RobolectricTestRunner.class)
public class BxReceiverTest {
    private static final String CAFE_BSSID = "02:11:22:33:44:55";

    private Application app;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        WifiTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("CafeNet", CAFE_BSSID, "[WPA2-PSK-CCMP][ESS]", -55, 2437)));
    }

    @After
    public void tearDown() throws Exception {
        WifiTestSupport.endProcess();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).putExtra("FROM", "com.example.other").putExtra("VERSION", "7"));
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.SSID.equals("\"" + ssid + "\"")) return config;
        }
        return null;
    }

    @Test
    public void serverCommandAfterAPushBlacklistsTheNetwork() throws Exception {
        // Any broadcast starts the library with the app token of the resources.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(waitFor(() -> BxLibrary.getLibrary() != null && BxLibrary.getLibrary().getHotspots().size() == 2));
        BxService service = WifiTestSupport.runStartedService(app);

        // Another app's library got a push: this one asks the server, which answers a blacklist command.
        broadcast("com.rallerix.ACTION_RECEIVED");
        BandwidthManager manager = BandwidthManager.getInstance();
        assertTrue(waitFor(() -> manager.getBlacklistStore().isBlacklisted(CAFE_BSSID, "CafeNet", 0.0, 0.0)));

        service.doWork();
        assertEquals(BxLibrary.Status.NONE_APPROVED, BxLibrary.getLibrary().getStatus());
        assertNull(configured("CafeNet"));
    }

    @Test
    public void stopAndStartServiceBroadcastsSuspendAndResumeTheLibrary() throws Exception {
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(waitFor(() -> requested("basic")));
        WifiTestSupport.runStartedService(app).doWork();
        BxLibrary library = BxLibrary.getLibrary();
        assertTrue(library.isStarted());

        broadcast("com.rallerix.STOP_SERVICE");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(library.isStarted());
        assertEquals(BxLibrary.StartState.STOPPED, library.getStartState());

        broadcast("com.rallerix.START_SERVICE");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(library.isStarted());
    }

    @Test
    public void broadcastSoonAfterACrashRemovesTheNetworkTheLibraryMade() throws Exception {
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(waitFor(() -> BxLibrary.getLibrary() != null && BxLibrary.getLibrary().getHotspots().size() == 2));
        WifiTestSupport.runStartedService(app).doWork();
        assertTrue(configured("CafeNet") != null);

        // The process dies with the service; the next broadcasts come to a new one.
        WifiTestSupport.endProcess();
        WifiTestSupport.freshProcess();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(configured("CafeNet"));
        assertFalse(wifi.isWifiEnabled());
    }
}
