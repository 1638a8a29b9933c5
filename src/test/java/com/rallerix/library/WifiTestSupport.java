package com.rallerix.library;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.wifi.WifiStandIn;

/**
 * Test support: starts the stand-ins, forgets the library's process-wide state between tests
 * (Robolectric keeps statics across tests, Android would start a new process) and waits for
 * background work while letting the main looper run.
 */
final class WifiTestSupport {
    private WifiTestSupport() {
    }

    static void freshProcess() throws Exception {
        WifiStandIn.start();
        WifiStandIn.captive = false;
        synchronized (WifiStandIn.requests) {
            WifiStandIn.requests.clear();
        }
        WifiStandIn.portalLogins.clear();
        synchronized (WifiStandIn.uploads) {
            WifiStandIn.uploads.clear();
        }
        clear(BandwidthManager.class, "instance", "appContext");
        clear(BxLibrary.class, "_library", "_context", "_manager", "_callback", "_eventsHandler");
        clear(BxService.class, "instance", "manager");
        clear(BxDatabaseHelper.class, "database", "lastDatabase", "cursor");
        clear(DataWarningNotifier.class, "app", "listener");
        zero(BxLibrary.class, "_dataUsageTicks");
        zero(BxService.class, "lastScanTime");
        Field listeners = NetworkEventDispatcher.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    /** Stops what the test left running on its own threads and waits for its tasks to end. */
    static void endProcess() throws Exception {
        BandwidthManager manager = BandwidthManager.getInstance();
        if (manager != null) {
            manager.getSpeedTest().stopSpeedCheck();
            manager.getLocationTracker().stopUpdates();
        }
        Field tracked = TaskMonitor.class.getDeclaredField("tasks");
        tracked.setAccessible(true);
        List<?> tasks = (List<?>) tracked.get(null);
        Field queue = BxReceiver.class.getDeclaredField("pendingIntents");
        queue.setAccessible(true);
        waitFor(() -> {
            try {
                synchronized (tasks) {
                    return tasks.isEmpty() && queue.get(null) == null;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Times of the last read or scan: Android would start them at 0. */
    private static void zero(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, 0L);
        }
    }

    /**
     * Waits up to 30 s. The device clock (Robolectric's, which stands still on its own) moves on
     * with the wait, so the library's clock, which follows it, does too.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the service the library asked Android to start, listed as running as Android would. */
    static BxService runStartedService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BxService.class.getName(), started.getComponent().getClassName());
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = started.getComponent();
        info.process = app.getPackageName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return Robolectric.buildService(BxService.class, started).create().get();
    }

    /** The device joins the given network (as it does the one the library configured). */
    static void associate(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(ssid);
        shadow.setBSSID(bssid);
        shadow.setSupplicantState(SupplicantState.COMPLETED);
        shadow.setRssi(-55);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    static boolean requested(String name) {
        synchronized (WifiStandIn.requests) {
            return WifiStandIn.requests.stream().anyMatch(r -> name.equals(r.optString("req")));
        }
    }
}
