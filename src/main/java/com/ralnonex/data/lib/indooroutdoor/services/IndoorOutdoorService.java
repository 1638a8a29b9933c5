/*
 * Runs indoor/outdoor detection on request from clients and rebroadcasts each aggregated result.
 * onStartCommand reads the mode, client and trigger extras, syncLoopClients tracks the loop-mode
 * clients, and shouldRun decides whether a run starts. runService then takes a partial wake lock,
 * arms a timeout timer and starts a thread that builds and starts an IndoorOutdoorManager and an
 * IndoorOutdoorClient. The manager calls back with results, which are cached and sent as an
 * ordered broadcast. The service stops when the timer finishes or the last loop client cancels,
 * and onDestroy cancels the manager, broadcasts the shutdown and releases the wake lock.
 */
package com.ralnonex.data.lib.indooroutdoor.services;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;

import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.util.FlowFileUtils;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Because it is the manager's aggregated listener, its detection callbacks run on the manager's
 * background thread, not the main thread.
 */
public class IndoorOutdoorService extends MintService implements IndoorOutdoorManager.AggregatedDetectionListener {

    public static final String TAG = "IndoorOutdoorService";
    public static final String TAG_WAKELOCK = "IndoorOutdoorServiceWakelock";
    public static final String SHUTDOWN = "IndoorOutdoorServiceShutdown";

    public static final long DETECTION_CANCEL = -1L;
    public static final long TIMEOUT_SERVICE_MAX = TimeUnit.MINUTES.toMillis(10);
    public static final long TICK_SHORT = TimeUnit.SECONDS.toMillis(1);
    public static final long TICK_LOOP = TimeUnit.SECONDS.toMillis(10);
    /**
     * Mode values double as durations in milliseconds: onStartCommand passes the mode on as the
     * timeout, so a short request keeps the service up 15 seconds and a loop request 5 minutes.
     */
    public static final long DETECTION_SHORT = TimeUnit.SECONDS.toMillis(15);
    public static final long DETECTION_LOOP = TimeUnit.MINUTES.toMillis(5);

    /**
     * Static, so every instance of the service shares one wake lock; volatile, so its creation is
     * seen across threads.
     */
    private static volatile PowerManager.WakeLock lockStatic = null;

    private IndoorOutdoorManager manager;
    private IndoorOutdoorClient client;
    private IndoorOutdoorLogger.OnLogReceivedListener logListener;
    /**
     * Set by the first accepted request and never cleared in this class, so later requests take
     * the already-started branches of shouldRun.
     */
    private AtomicBoolean isStarted = new AtomicBoolean(false);
    private AtomicBoolean isInLoopMode = new AtomicBoolean(false);
    private ArrayList<String> loopModeClients = new ArrayList<>();
    private CountDownTimer countDownTimer;
    /**
     * A start thread builds and starts the manager only if it is still this one; cancelManager
     * clears it.
     */
    private Thread startThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        IndoorOutdoorLogger.d(this, TAG, "IndoorOutdoorService was created.");
        super.onCreate();
        registerForLogs();
    }

    @Override
    public void onDestroy() {
        IndoorOutdoorLogger.d(this, TAG, "IndoorOutdoorService was destroyed.");
        // Cancelled first so that a pending onFinish cannot call stopSelf again during teardown.
        if (countDownTimer != null)
            countDownTimer.cancel();
        cancelManager();
        DetectionResult.saveDetectionTimeToCache(this, System.currentTimeMillis());
        IndoorOutdoorLogger.remove(logListener);
        broadcastShutdown();
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IndoorOutdoorLogger.v(TAG, "IndoorOutdoorService received onStartCommand.");

        if (intent != null) {
            long mode = intent.getLongExtra("MODE_EXTRA", 0L);
            String clientIdentifier = intent.getStringExtra("CLIENT_EXTRA");
            int trigger = intent.getIntExtra("TRIGGER_EXTRA", 0);

            if (clientIdentifier == null || clientIdentifier.isEmpty()) {
                IndoorOutdoorLogger.e(this, TAG, "IndoorOutdoorService CLIENT_EXTRA missing.");
            } else {
                syncLoopClients(clientIdentifier, mode);

                if (mode != DETECTION_CANCEL) {
                    if (shouldRun(mode)) {
                        // The timeout comes from the same extra as the mode, so it equals the
                        // mode: DETECTION_SHORT gives a 15 000 ms timer, and a mode of 0 gives a
                        // zero timer that finishes at once and stops the service.
                        long timeout = intent.getLongExtra("MODE_EXTRA", 0L);
                        runService(this, this, mode, timeout, trigger);
                    }
                }
            }
        }
        // If the process is killed, the system does not restart the service until a new intent
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onNewStatelessAggregatedDetection(DetectionResult result) {
        IndoorOutdoorLogger.v(TAG, "IndoorOutdoorService onNewStatelessAggregatedDetection.");
        // The cached result is what the manager later reads back as the previous environment, if
        // it is at most 20 seconds old.
        result.saveToCache(this);
        broadcastDetection(result);
    }

    @Override
    public void onNewStatefulAggregatedDetection(DetectionResult result) {
        IndoorOutdoorLogger.v(TAG, "IndoorOutdoorService onNewStatefulAggregatedDetection.");
        result.saveToCache(this);
        broadcastDetection(result);
    }

    /**
     * Makes sure that the participating loop clients are synced.
     * @param clientIdentifier The client identifier
     * @param mode The requested mode
     */
    private synchronized void syncLoopClients (String clientIdentifier, long mode) {
        // Example: clients A and B ask for loop mode and both are recorded; when A cancels, B
        // keeps the service running; when B cancels, the list is empty and stopSelf leads to
        // onDestroy.
        if (mode == DETECTION_LOOP) {
            if (!loopModeClients.contains(clientIdentifier)) {
                IndoorOutdoorLogger.d(this, TAG, "IndoorOutdoorService added client "+clientIdentifier);
                loopModeClients.add(clientIdentifier);
            }
        } else if (mode == DETECTION_CANCEL) {
            loopModeClients.remove(clientIdentifier);
            IndoorOutdoorLogger.d(this, TAG, "IndoorOutdoorService removed client "+clientIdentifier);
            if (loopModeClients.isEmpty()) {
                IndoorOutdoorLogger.d(this, TAG, "IndoorOutdoorService stopping self");
                stopSelf();
            }
        }
    }

    /**
     * Checks if we should run our long detection.
     * @param mode - The detection mode requested.
     * @return If detection should begin.
     */
    private boolean shouldRun (long mode) {
        boolean shouldRun = false;
        if (mode != DETECTION_CANCEL) {
            // The first request on this instance always runs, whatever its mode.
            if (isStarted.compareAndSet(false, true)) {
                shouldRun = true;
            } else {
                if (isInLoopMode.get()) {
                    // already running in LOOP mode so no reason to start
                    IndoorOutdoorLogger.d(this, TAG, "IndoorOutdoorService already running in loop detection mode.");
                } else {
                    // A short request, or one without a mode, while a non-loop run is active is
                    // ignored; any other mode cancels that run and restarts.
                    if (mode == DETECTION_SHORT || mode == 0L) {
                        // for mode short, no need to stop, nothing will commute
                        IndoorOutdoorLogger.d(this, TAG, "IndoorOutdoorService already running in short detection mode.");
                    } else {
                        // force only one instance as long or loop modes are the only other modes.
                        cancelManager();
                        // cancelManager set the manager and client to null, so runService builds
                        // new ones with the new loop flag.
                        shouldRun = true;
                    }
                }
            }
        }

        return shouldRun;
    }

    /**
     * Starts the indoor outdoor manager if not already running.
     *
     * @param mode    The requested detection mode, e.g. DETECTION_SHORT or DETECTION_LOOP
     * @param timeout The timeout that our service keeps running (used so we don't block indefinitely)
     */
    private void runService(final Context ctx, final IndoorOutdoorManager.AggregatedDetectionListener detectionListener, long mode, long timeout, final int trigger) {
        acquireWakeLock();
        // Clamp example: a mode of 1 200 000 ms becomes 600 000, while 300 000 stays as it is.
        timeout = timeout < TIMEOUT_SERVICE_MAX ? timeout : TIMEOUT_SERVICE_MAX;
        // onTick does nothing, so the tick only sets how often the timer fires; only a timeout
        // exactly equal to DETECTION_SHORT gets 1-second ticks.
        long tick = timeout == DETECTION_SHORT ? TICK_SHORT : TICK_LOOP;

        // Each accepted request restarts the timeout, so the service's lifetime counts from the
        // latest request.
        if (countDownTimer != null)
            countDownTimer.cancel();

        countDownTimer = new CountDownTimer(timeout, tick) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                IndoorOutdoorLogger.d(IndoorOutdoorService.this, TAG, "Timeout reached");

                if (countDownTimer != null)
                    countDownTimer.cancel();

                stopSelf();
                IndoorOutdoorLogger.d(IndoorOutdoorService.this, TAG, "Indoor Outdoor Service shut down.");
            }
        };
        countDownTimer.start();

        // A mode of 0 only arms the timer; no manager is started.
        if (mode != 0L) {
            isInLoopMode.set(mode == DETECTION_LOOP);

            Thread thread = new Thread() {
                public void run() {
                    // Locking on the service orders this with cancelManager: a cancel either lands
                    // before the identity check or waits until the manager has started.
                    synchronized (IndoorOutdoorService.this) {
                    if (startThread != this) {
                        return;
                    }
                    // An existing manager is kept with its original loop flag, and its start
                    // returns early if it is already running.
                    if (manager == null) {
                        manager = new IndoorOutdoorManager(ctx, detectionListener, isInLoopMode.get(), trigger);
                    }

                    if (client == null) {
                        client = new IndoorOutdoorClient(ctx, null);
                    }

                    manager.start();
                    client.startUserActivityRealTimeUpdates();
                    }
                }
            };

            synchronized (this) {
                startThread = thread;
            }
            thread.start();
        }
    }

    /**
     * Cancels our Indoor/Outdoor manager.
     */
    private synchronized void cancelManager() {
        // Clearing startThread makes a start thread that has not yet taken the lock return without
        // starting anything.
        startThread = null;
        if (manager != null)
            manager.cancel();

        if (client != null)
            client.startUserActivityUpdates();

        manager = null;
        client = null;
    }

    private void broadcastShutdown() {
        final Intent intent = new Intent(SHUTDOWN);
        sendBroadcast(intent);
    }

    private void broadcastDetection(DetectionResult result) {
        final Intent intent = new Intent("IndoorOutdoorDetection");
        // Environment, state and trigger travel as a name, a string and an int, so receivers need
        // no model classes to read those three.
        intent.putExtra("IndoorOutdoorDetectionEnvironment", result.environment.getPrettyName());
        intent.putExtra("IndoorOutdoorDetectionConfidence", result.confidence);
        intent.putExtra("IndoorOutdoorDetectionDetector", result.detector);
        intent.putExtra("IndoorOutdoorDetectionState", result.state.toString());
        intent.putExtra("IndoorOutdoorDetectionTrigger", result.trigger.toInt());
        // Ordered, so receivers get it one at a time in priority order; kept to this app's own
        // receivers, as it carries the user's surroundings.
        intent.setPackage(getPackageName());
        sendOrderedBroadcast(intent, null);
    }

    // Non-reference-counted lock that allow us to control when to release
    private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG_WAKELOCK);
            // Without reference counting, one release frees the lock however many times it was
            // acquired.
            lockStatic.setReferenceCounted(false);
        }

        return (lockStatic);
    }

    // ensure the wake lock has been aquired
    private synchronized void acquireWakeLock() {
        PowerManager.WakeLock wakelock = getWakeLock(getApplicationContext());
        // The acquire has no timeout; within this class the lock is released only from onDestroy.
        if (!wakelock.isHeld()) {
            wakelock.acquire();
            IndoorOutdoorLogger.d(this, TAG, "WakeLock was acquired.");
            IndoorOutdoorLogger.ds(this, String.format("WakeLock|A|%d", System.currentTimeMillis()));
        }
    }

    // ensure the wake lock has been released
    private void releaseWakeLock() {
        PowerManager.WakeLock wakelock = getWakeLock(getApplicationContext());
        if (wakelock != null) {
            boolean isHeld = wakelock.isHeld();
            if (isHeld) wakelock.release();
            IndoorOutdoorLogger.d(this, TAG, "WakeLock was " + (isHeld ? "released" : "not held"));
            IndoorOutdoorLogger.ds(this, String.format("WakeLock|%s|%d", (isHeld ? "R" : "N"), System.currentTimeMillis()));
        }
    }

    /**
     * Registers for log @link{OnLogReceivedListener}, writes every non-verbose log to the flow log file
     * and posts it on the event bus.
     */
    private void registerForLogs() {
        final EventBus eventBus = EventBus.getDefault();
        // Each method is synchronized on the listener, so log lines arriving from the manager and
        // detector threads reach the file and the event bus one at a time.
        logListener = new IndoorOutdoorLogger.OnLogReceivedListener() {
            @Override
            public synchronized void onLogVerboseReceived(String message) {
                // don't write verbose logs to file.
            }

            @Override
            public synchronized void onLogDebugReceived(String message) {
                FlowFileUtils.w(IndoorOutdoorService.this, message);
                eventBus.post(message);
            }

            @Override
            public synchronized void onLogInfoReceived(String message) {
                FlowFileUtils.w(IndoorOutdoorService.this, message);
                eventBus.post(message);
            }

            @Override
            public synchronized void onLogWarnReceived(String message) {
                FlowFileUtils.w(IndoorOutdoorService.this, message);
                eventBus.post(message);
            }

            @Override
            public synchronized void onLogErrorReceived(String message) {
                FlowFileUtils.w(IndoorOutdoorService.this, message);
                eventBus.post(message);
            }
        };
        IndoorOutdoorLogger.register(logListener);
    }
}
