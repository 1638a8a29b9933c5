package com.ralnonex.data.lib.indooroutdoor.services;

import android.Manifest;
import android.content.Context;

import com.ralnonex.data.lib.indooroutdoor.detector.BaseDetector;
import com.ralnonex.data.lib.indooroutdoor.detector.DetectorFactory;
import com.ralnonex.data.lib.indooroutdoor.detector.LightDetector;
import com.ralnonex.data.lib.indooroutdoor.detector.MagneticFieldDetector;
import com.ralnonex.data.lib.indooroutdoor.detector.MotionDetector;
import com.ralnonex.data.lib.indooroutdoor.detector.WifiDetector;
import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.indooroutdoor.model.IndoorOutdoorDetectionAggregator;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;
import com.ralnonex.data.lib.indooroutdoor.util.PermissionUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs every detector on its own thread, waits for all of them, then aggregates the cycle's
 * results only if no detector aborted. In loop mode this repeats until the manager thread is
 * interrupted.
 */
public class IndoorOutdoorManager implements BaseDetector.SensorDetectionListener {

    private static final String TAG = "IndoorOutdoorManager";
    /**
     * Both the field and the constructor take this constant, so while it is false isStatefulValid
     * always returns false and only the stateless path runs.
     */
    private static final boolean STATEFUL_ENABLED = false;
    /**
     * Stateful aggregation is allowed only when the stateless confidence is at or below this
     * value.
     */
    private static final double STATEFUL_CONFIDENCE_THRESHOLD = 1d;
    /**
     * Passed as the maximum age when loading the previous cached result: 20 s = 20000 ms.
     */
    private static final long STATEFUL_AGE_MAX = TimeUnit.SECONDS.toMillis(20);


    /**
     * Keeps track of our detection details inside our task list
     */
    class DetectionTask {
        /**
         * Replaced on every cycle by the manager thread, and set to null by interruptTaskIfActive.
         */
        Thread DetectionThread;
        BaseDetector Detector;

        public DetectionTask(BaseDetector detector) {
            this.Detector = detector;
        }
    }

    /**
     * Task list
     */
    private ArrayList<DetectionTask> detectionTasks = new ArrayList<>();
    private boolean stateful = STATEFUL_ENABLED;
    private boolean loop = false;
    private int trigger = 0;
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private AggregatedDetectionListener aggregatedListener;
    private Context ctx;
    private Thread managerThread;

    private IndoorOutdoorDetectionAggregator indoorOutdoorDetectionAggregator;

    public interface AggregatedDetectionListener {
        void onNewStatelessAggregatedDetection(DetectionResult result);

        void onNewStatefulAggregatedDetection(DetectionResult result);
    }


    /**
     * Creates an IndoorOutdoorManager
     *
     * @param ctx           The context that should be used for this detection
     * @param listener      Aggregated results listener
     * @param loop          If this should be run in loop mode
     * @param trigger       The trigger passed to the aggregator
     */
    public IndoorOutdoorManager(Context ctx, AggregatedDetectionListener listener, boolean loop, int trigger) {

        aggregatedListener = listener;
        // Holds the application context because the manager thread can outlive the component that
        // created the manager.
        this.ctx = ctx.getApplicationContext();

        this.stateful = STATEFUL_ENABLED;
        this.loop = loop;
        this.trigger = trigger;
        this.indoorOutdoorDetectionAggregator = new IndoorOutdoorDetectionAggregator(this.trigger);

        // Detectors are created once, here. If none can be created, start() does nothing.
        addAll(ctx);
    }

    /**
     * Check if there's a Thread running our full detection
     *
     * @return If the detection is running
     */
    private synchronized boolean isRunning() {
        return isRunning.get();
    }


    /**
     * Adds a detector to the detection plan
     *
     * @param detector The detector to add
     */
    public synchronized void add(BaseDetector detector) {
        // add ourselves so we get detection results
        detector.setSensorDetectionListener(this);
        // The listener is set before the task is queued so every result from this detector reaches
        // the aggregator.
        detectionTasks.add(new DetectionTask(detector));
    }

    /**
     * Adds the available detections to the detection plan
     *
     * @param ctx The context used to create the detectors
     */
    private synchronized void addAll(Context ctx) {
        // The list is rebuilt only while no cycle is running, so the manager thread never sees it
        // cleared.
        if (!isRunning()) {
            IndoorOutdoorLogger.d(TAG, "Creating the Indoor/Outdoor tasks");
            detectionTasks.clear();

            BaseDetector detector;
            // The Wi-Fi detector is added only when fine or approximate location is granted, as it
            // reads the access point's address; the other detectors are always attempted. A null
            // from the factory means the detector is skipped.
            detector = DetectorFactory.createDetector(LightDetector.class, ctx);
            if (detector != null) add(detector);
            detector = DetectorFactory.createDetector(MagneticFieldDetector.class, ctx);
            if (detector != null) add(detector);
            detector = DetectorFactory.createDetector(MotionDetector.class, ctx);
            if (detector != null) add(detector);
            if (PermissionUtils.granted(ctx, Manifest.permission.ACCESS_FINE_LOCATION) || PermissionUtils.granted(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                detector = DetectorFactory.createDetector(WifiDetector.class, ctx);
                if (detector != null) add(detector);
            }
            IndoorOutdoorLogger.d(TAG, "Added all the tasks.");
        }
    }

    /**
     * Starts the Indoor/Outdoor manager
     */
    public synchronized void start() {
        // Returns without setting isRunning, so an empty manager never starts a thread.
        if (detectionTasks.size() == 0) {
            IndoorOutdoorLogger.i(TAG, "No detection tasks");
            return;
        }
        IndoorOutdoorLogger.d(TAG, "Starting the Indoor/Outdoor manager");

        // Ensures only one manager thread. isRunning is cleared only by cancel(), not when a
        // non-loop run finishes, so a later start() logs "already running" until cancel() is
        // called.
        if (isRunning.compareAndSet(false, true)) {
            IndoorOutdoorLogger.i(TAG, "Starting detection.");
            managerThread = new Thread() {
                public void run() {
                    do {
                        try {
                            // Starts all detectors in parallel, then joins them all, so
                            // aggregation sees the whole cycle.
                            for (DetectionTask task : detectionTasks) {
                                final BaseDetector currentDetection = task.Detector;
                                IndoorOutdoorLogger.v(TAG, String.format("Starting task %s.", currentDetection.getClass().getSimpleName()));
                                task.DetectionThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentDetection.execute();
                                    }
                                });
                                task.DetectionThread.start();
                            }

                            //Wait for all our detection threads to finish
                            for (DetectionTask task : detectionTasks) {
                                // The thread may already have been set to null by
                                // interruptTaskIfActive.
                                if (task.DetectionThread != null)
                                    task.DetectionThread.join();
                            }

                            // If any detector aborted, the cycle produces no aggregated result.
                            if (isCycleComplete()) detectAggregated();
                        } catch (InterruptedException e) {
                            // An interrupt arriving during join also stops the detector threads
                            // that are still running.
                            IndoorOutdoorLogger.i(TAG, String.format("Manager stopped (interrupted). %s", getExceptionMessage("Reason: ", e)));
                            interruptAllTasks();
                            // restore the interrupt flag so the loop below ends
                            Thread.currentThread().interrupt();
                        }
                    } while (loop && !Thread.interrupted());
                }
            };
            managerThread.start();
            IndoorOutdoorLogger.d(TAG, "Indoor/Outdoor manager started");
        } else {
            IndoorOutdoorLogger.i(TAG, "Manager already running.");
        }
    }

    /**
     * Cancels the detection.
     */
    public synchronized void cancel() {
        // Only interrupts the thread and does not wait for it to exit. isRunning is cleared right
        // away, so start() can run again immediately.
        if (managerThread != null && managerThread.isAlive()) {
            IndoorOutdoorLogger.d(TAG, "Stopping the Indoor/Outdoor manager");
            managerThread.interrupt();
            IndoorOutdoorLogger.d(TAG, "Indoor/Outdoor manager stopped");
        } else {
            IndoorOutdoorLogger.v(TAG, "Cancellation not needed, manager not running.");
        }

        isRunning.set(false);
    }

    @Override
    public void onNewSensorDetection(DetectionResult result) {
        // Called on the detector threads; results are stored under result.detector.
        indoorOutdoorDetectionAggregator.put(result.detector, result);
    }

    /**
     * Returns true if our detection cycle is complete and none of its tasks were aborted.
     *
     * @return True if the cycle is complete
     */
    private boolean isCycleComplete() {
        // A single aborted detector fails the whole cycle. An empty task list counts as complete.
        for (DetectionTask task : detectionTasks) {
            if (task.Detector.isAborted()) {
                IndoorOutdoorLogger.d(ctx, TAG, String.format("Cycle aborted. Reason: %s", task.Detector.getErrorString()));
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if we can return an aggregate result in our current configuration for our prevEnv.
     *
     * @return If stateful aggregation is possible
     */
    private boolean isStatefulValid(Environment prevEnv, DetectionResult statelessResult) {
        return stateful
                && prevEnv != Environment.UNKNOWN
                && statelessResult.environment != Environment.UNKNOWN
                && statelessResult.confidence <= STATEFUL_CONFIDENCE_THRESHOLD;
    }

    /**
     * Calculates the IndoorOutdoorDetection for all the finished detections.
     * Sends a message too if we have a result
     */
    private void detectAggregated() {
        // The previous environment comes from the cache, limited to STATEFUL_AGE_MAX.
        Environment previousHiddenState = DetectionResult.loadFromCache(ctx, STATEFUL_AGE_MAX).environment;
        DetectionResult aggregatedResult = indoorOutdoorDetectionAggregator.getStatelessResult();

        if (isStatefulValid(previousHiddenState, aggregatedResult)) {
            aggregatedResult = indoorOutdoorDetectionAggregator.getStatefulResult(previousHiddenState);
            // UNKNOWN results are neither saved nor reported, on either path.
            if (aggregatedResult.environment != Environment.UNKNOWN) {
                aggregatedResult.saveToDB(ctx);
                aggregatedListener.onNewStatefulAggregatedDetection(aggregatedResult);
                IndoorOutdoorLogger.d(TAG, String.format("Manager (Stateful): %s || %s", aggregatedResult.environment.getPrettyName(), aggregatedResult.confidence.toString()));
                IndoorOutdoorLogger.d(TAG, String.format("DEBUG_STAT: %s | %s | %s", aggregatedResult.environment.getPrettyName(), aggregatedResult.confidence.toString(), aggregatedResult.trigger.toString()));
            }
        } else {
            if (aggregatedResult.environment != Environment.UNKNOWN) {
                aggregatedResult.saveToDB(ctx);
                aggregatedListener.onNewStatelessAggregatedDetection(aggregatedResult);
                IndoorOutdoorLogger.d(TAG, String.format("Manager (Stateless): %s || %s", aggregatedResult.environment.getPrettyName(), aggregatedResult.confidence.toString()));
                IndoorOutdoorLogger.d(TAG, String.format("DEBUG_STAT: %s | %s | %s", aggregatedResult.environment.getPrettyName(), aggregatedResult.confidence.toString(), aggregatedResult.trigger.toString()));
            }
        }
    }


    /**
     * Stops all running JavaThreads
     *
     * @return true if at least one detection was interrupted
     */
    private synchronized boolean interruptAllTasks() {
        IndoorOutdoorLogger.i(TAG, "Interrupting all running tasks.");
        int interrupted = 0;
        for (DetectionTask task : detectionTasks)
            if (interruptTaskIfActive(task)) interrupted++;

        IndoorOutdoorLogger.i(TAG, String.format("Interrupted %d tasks.", interrupted));
        return interrupted > 0;
    }

    /**
     * Returns the appended message or the empty string if there's no message
     *
     * @return An appended message
     */
    private String getExceptionMessage(String basePiece, Exception e) {
        // For example, a null or empty message gives "", and "x" with base "Reason: " gives
        // "Reason: x".
        String msg = e.getMessage();
        return (msg == null || msg.isEmpty()) ? "" :
                basePiece + msg;
    }

    /**
     * Stops the task if active
     *
     * @param task The task to stop
     * @return True if interrupted
     */
    private synchronized boolean interruptTaskIfActive(DetectionTask task) {
        if (task != null && task.DetectionThread != null && task.DetectionThread.isAlive()) {
            IndoorOutdoorLogger.i(TAG, String.format("Interrupting task: %s.", task.Detector.getClass().getSimpleName()));
            task.DetectionThread.interrupt();
            // Set to null so the join loop and later interrupts skip this task.
            task.DetectionThread = null;
            return true;
        }
        return false;
    }

}
