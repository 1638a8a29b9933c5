package com.rallerix.library;

import static com.rallerix.library.WifiTestSupport.associate;
import static com.rallerix.library.WifiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.BxUtilities;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.TestMyApplication;
import com.selnonia.generic.myaccountcommonui.activity.WifiOptimizerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.Collections;

/** The library as the app's own start (MyApplication, then BxUtilities) makes and starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.FreshApp.class)
public class AppStartTest {

    /** The app, whose start meets a fresh process with the stand-ins up (Robolectric makes it before a test's @Before). */
    public static class FreshApp extends TestMyApplication {
        @Override
        public void onCreate() {
            try {
                WifiTestSupport.freshProcess();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @After
    public void tearDown() throws Exception {
        WifiTestSupport.endProcess();
    }

    /**
     * The server accepts the key that the app's start hands to the library: the hotspots come
     * down, and once the service runs the Wi-Fi optimizer shows the library running.
     */
    @Test
    public void appStartDownloadsHotspotsAndTheOptimizerShowsTheLibraryRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("CafeNet", "02:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -55, 2437)));
        assertTrue(waitFor(() -> BxUtilities.getBxLibrary().getHotspots().size() == 2));
        WifiTestSupport.runStartedService(app).doWork();
        WifiOptimizerActivity screen = Robolectric.buildActivity(WifiOptimizerActivity.class).setup().get();
        assertEquals("Status: connecting", ((TextView) screen.findViewById(R.id.wifi_optimizer_status)).getText().toString());
    }

    /**
     * The work loop counts a Wi-Fi session's bytes: the library reports them as today's Wi-Fi
     * data (in kilobytes), the Wi-Fi optimizer shows them as this month's, and a reset clears them.
     */
    @Test
    public void wifiSessionIsReportedShownAndReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BxService service = WifiTestSupport.runStartedService(app);
        // The server's first answer sets the library's clock; the session is timed after it.
        assertTrue(waitFor(() -> BxUtilities.getBxLibrary().hasContactedServer()));
        associate("CafeNet", "02:11:22:33:44:55");
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(100000);
        ShadowTrafficStats.setTotalTxBytes(0);
        service.doWork();
        ShadowTrafficStats.setTotalRxBytes(2100000);
        ShadowTrafficStats.setTotalTxBytes(500000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        service.doWork();

        BxLibrary library = BxUtilities.getBxLibrary();
        assertEquals(2500L, (long) library.getDataUsage(BxLibrary.DataUsageType.WIFI, BxLibrary.DataUsageDuration.TODAY));
        WifiOptimizerActivity screen = Robolectric.buildActivity(WifiOptimizerActivity.class).setup().get();
        assertEquals("Wi-Fi data this month: 2.5 MB", ((TextView) screen.findViewById(R.id.wifi_optimizer_data_usage)).getText().toString());
        library.resetDataUsage();
        service.doWork();
        assertEquals(0L, (long) library.getDataUsage(BxLibrary.DataUsageType.WIFI, BxLibrary.DataUsageDuration.TODAY));
    }
}
