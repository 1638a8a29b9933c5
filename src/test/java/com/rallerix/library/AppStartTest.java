package com.rallerix.library;

import static com.rallerix.library.WifiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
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
}
