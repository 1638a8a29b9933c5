package com.ralnonex.data.lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.ralnonex.data.lib.model.dao.ScanDao;
import com.ralnonex.data.lib.util.ThreadPoolUtils;
import com.turbomanage.storm.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import standin.collector.CollectorStandIns;

/**
 * Plays Android's part for the collector's tests: grants the permissions, reports the battery,
 * starts the stand-in servers, and runs the services that the code starts, as the system would,
 * until nothing is left to run.
 */
final class Device {

    private static final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void setUp() throws Exception {
        running.clear();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        CollectorStandIns.start();
        // the reports database outlives the test's application: start each test empty
        DatabaseHelper reports = new ScanDao(app()).getDbHelper(app());
        reports.dropAndCreate(reports.getWritableDatabase());
    }

    /** Runs the started services (and what they start) and the main thread's due work. */
    @SuppressWarnings("unchecked")
    static void run() throws Exception {
        for (int round = 0; round < 200; round++) {
            settle();
            Intent intent = shadowOf(app()).getNextStartedService();
            if (intent == null) {
                if (!stopRunning()) {
                    return;
                }
                continue;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
            } else if (running.containsKey(cls)) {
                running.get(cls).withIntent(intent).startCommand(0, round);
            } else {
                running.put(cls, Robolectric.buildService(cls, intent).create().startCommand(0, round));
            }
            stopRunning();
        }
    }

    /** Lets time pass on the main thread (alarms are not fired), then runs what follows. */
    static void wait(Duration duration) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        run();
    }

    /** Runs until the service has stopped itself, for work on threads of its own. */
    static void runUntilStopped(Class<?> cls, Duration limit) throws Exception {
        long end = System.currentTimeMillis() + limit.toMillis();
        run();
        while (isRunning(cls) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            run();
        }
    }

    static boolean isRunning(Class<?> cls) {
        return running.containsKey(cls);
    }

    private static boolean stopRunning() {
        boolean stopped = false;
        for (Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                it.remove();
                controller.destroy();
                stopped = true;
            }
        }
        return stopped;
    }

    /** Waits for the collector's pool and runs the main thread's pending work. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = ThreadPoolUtils.getInstance().getThreadPool();
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }
}
