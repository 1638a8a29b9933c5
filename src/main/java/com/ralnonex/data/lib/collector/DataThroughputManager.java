package com.ralnonex.data.lib.collector;

import android.content.Context;
import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The main class of this module, it receives a list of @BaseCollector extenders to run
 * one after the other. The manager will pause between tests according to the default or explicit
 * value specified by the call {@link #WAIT_BETWEEN_TESTS}. The default is 100 milliseconds.
 */
public class DataThroughputManager
{
    ///////////////////////////////////////////////////////////////////////////
    // region Private Constants

    private static final String TAG = "DataThroughputManager";

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Public Enumerations

    public static final int RETRY_NEVER = -1;
    /**
     * Retry values passed to onCollectionFailed. This class sends RETRY_NEVER only when the data
     * cap is exceeded.
     */
    public static final int RETRY_CONDITIONS = 120;
    public static final int RETRY_OS = 300;
    public static final int RETRY_CONFIG = 1800;

    /**
     * Reasons are reported to listeners as name() strings, so renaming a constant changes what
     * callers receive.
     */
    public enum REASON
    {
        TASK_CONFIG,
        TASK_INTERRUPTED,
        TASK_TIMEOUT,
        TASK_INTERNAL_FAILURE,
        MANAGER_CONDITIONS_CHANGED
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Public Constants

    /**
     * Specifies for how long to keep a collection task running. Also makes sure that a
     * task won't run forever.
     */
    public static long TASK_RUN_TIMEOUT_MILLI = BaseCollector.secToMilli(120);

    /**
     * Used to trigger a fail scenario for all other tasks when one of the tasks fails
     */
    public static boolean FAIL_ALL_IF_ONE_TASK_FAILS = true;

    /**
     * How long to wait between running tests, in milliseconds.
     */
    public static int WAIT_BETWEEN_TESTS = 100;

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    /// region Public Life Cycle

    /**
     * One and only constructor, you simply give it a context and a callback to figure out when
     * all collection tasks finished.
     * @param ctx the context
     * @param onAllTasksFinishedListener notified when the collection finishes, fails or is restricted
     */
    public DataThroughputManager(Context ctx, OnAllTasksFinishedListener onAllTasksFinishedListener)
    {
        // Settings live in DataThroughputConfig.instance(). The two config setters below change
        // that shared instance, not state held by this manager.
        DataThroughputConfig.instance().initialize(ctx);
        this.onAllTasksFinishedListener = onAllTasksFinishedListener;
        collectionConditions = new CollectionConditions(ctx);
        this.ctx = ctx;
    }

    /// endregion

    ///////////////////////////////////////////////////////////////////////////
    /// region Public Members

    /**
     * Adds a new task to the list of tasks to execute sequentially
     * @param collector the data collector
     * @param callback  the callback for this collection task
     */
    public synchronized void add(BaseCollector collector, OnTaskFinishedListener callback)
    {
        // Tasks run in the order they are added. Add them before start(): the manager thread
        // iterates this list without the lock, and ArrayList's iterator throws
        // ConcurrentModificationException if the list changes during iteration.
        collectionTasks.add(new CollectionTask(collector, callback));
    }

    /**
     * Sets the downloaded configuration
     * @param config the downloaded JSON configuration
     */
    public synchronized void setDownloadedConfig(JSONObject config)
    {
        DataThroughputConfig.instance().setDownloaded(config);
    }

    /**
     * Sets one local configuration
     * @param prefix the group (prefix) to which this setting belongs to
     * @param key the key
     * @param value the value
     */
    public synchronized void setLocalConfigValue(String prefix, String key, Object value)
    {
        DataThroughputConfig.instance().setLocalConfigValue(prefix, key, value);
    }

    /**
     * Starts running all the tasks one after the other on a background thread
     */
    public synchronized void start()
    {
        DataThroughputLogger.i(TAG, "Starting collection.");

        // Each call creates a new thread, and cancel() interrupts only the thread from the most
        // recent start().
        managerThread = new Thread()
        {
            @Override
            public void run()
            {
                final OnAllTasksFinishedListener finishedListener = onAllTasksFinishedListener;
                final CollectionConditions conditions = collectionConditions;
                boolean atLeastOneTaskFailed = false;

                try {
                    DataThroughputLogger.i(TAG, "Checking running conditions.");

                    // A failed initial check is reported as restricted, not failed, and no task
                    // runs.
                    if (!conditions.isReady()) {
                        String reason = conditions.getReason().name();
                        DataThroughputLogger.i(TAG, String.format("Running conditions not met. Reason: %s", reason));

                        finishedListener.onCollectionRestricted(reason);
                        return;
                    } else {
                        DataThroughputLogger.i(TAG, "Running conditions met, starting collection.");
                    }
                } catch (InterruptedException e) {
                    DataThroughputLogger.i(TAG, "Task failed: collection interrupted externally while checking conditions.");

                    finishedListener.onCollectionFailed(REASON.TASK_INTERRUPTED.name(),
                                                        "Interrupted externally while checking conditions.",
                                                        RETRY_OS);

                    return;
                }

                Iterator<CollectionTask> taskIterator = collectionTasks.iterator();
                // Normal exit goes through onCollectionFinished. Every break below follows an
                // onCollectionFailed call, except when FAIL_ALL_IF_ONE_TASK_FAILS stops the loop
                // after a failure already reported.
                while (true) {
                    // Only report completion when every task has been run
                    if (!taskIterator.hasNext()) {
                        DataThroughputLogger.i(TAG, "All collection tasks completed.");
                        onAllTasksFinishedListener.onCollectionFinished();
                        break;
                    }

                    final CollectionTask task = taskIterator.next();
                    try {
                        // The interrupt flag is checked only between tasks. An interrupt during
                        // join() arrives as InterruptedException in the catch below.
                        if (this.isInterrupted()) {
                            DataThroughputLogger.i(TAG, "Task failed: collection interrupted externally before it started.");

                            finishedListener.onCollectionFailed(REASON.TASK_INTERRUPTED.name(),
                                                                "Interrupted externally before it started.",
                                                                RETRY_OS);

                            break;
                        }

                        // Check for remaining bandwidth before running next test
                        if (!conditions.isStillReady()) {
                            final CollectionConditions.REASON reason = conditions.getReason();
                            // An exceeded data cap is reported with RETRY_NEVER. Any other change
                            // in conditions allows a retry after RETRY_CONDITIONS.
                            int retryTimeout = (reason == CollectionConditions.REASON.DATA_CAP_EXCEEDED ? RETRY_NEVER : RETRY_CONDITIONS);

                            DataThroughputLogger.i(TAG,
                                    String.format("Running conditions not met (changed). Reason: %s.", reason.name()));

                            finishedListener.onCollectionFailed(REASON.MANAGER_CONDITIONS_CHANGED.name(), reason.name(), retryTimeout);
                            break;
                        }

                        DataThroughputLogger.i(TAG, "Running conditions still valid, starting next task.");

                        // Start next task
                        final BaseCollector currentCollection = task.Collector;
                        currentCollection.setNetworkType(conditions.getLatestNetworkType());

                        DataThroughputLogger.i(TAG,
                                String.format("Starting task %s.", currentCollection.getClass().getSimpleName()));

                        task.CollectionThread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // This failure is reported from the task thread. The manager still
                                // continues after join(), and isSuccessful() decides whether the
                                // task also counts as failed.
                                if (!currentCollection.isReady()) {
                                    DataThroughputLogger.i(TAG, "Task is not ready, bad configuration.");

                                    finishedListener.onCollectionFailed(REASON.TASK_CONFIG.name(),
                                                                        currentCollection.getInternalError(),
                                                                        RETRY_CONFIG);
                                } else {
                                    DataThroughputLogger.i(TAG, "Task is ready, starting.");

                                    // Give collectors the remaining byte budget
                                    currentCollection.setRemainingBytes(conditions.getRemainingBytes());

                                    // Run the collection task
                                    int uid = ctx.getApplicationInfo().uid;
                                    // TrafficStats counts every byte sent and received under the
                                    // app's uid. The logged difference therefore includes any
                                    // other app traffic during execute().
                                    long startTotal = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);

                                    // Notify just before starting the test
                                    task.Callback.onPreTestStart();

                                    currentCollection.execute();

                                    // Traffic stats
                                    long endTotal = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
                                    DataThroughputLogger.i(TAG, "Traffic stats usage = " + (endTotal - startTotal));
                                }
                            }
                        });

                        task.CollectionThread.start();
                        // Waits at most TASK_RUN_TIMEOUT_MILLI, 120000 ms by default. If the
                        // thread is still alive afterwards, interruptTaskIfActive returns true and
                        // the task is treated as timed out. A value of 0 makes join() wait without
                        // limit.
                        task.CollectionThread.join(TASK_RUN_TIMEOUT_MILLI);

                        // Shutdown
                        if (!interruptTaskIfActive(task)) {
                            // onTestFinished is called only for tasks that ended within the
                            // timeout. Their results reach the caller through the collector passed
                            // in here.
                            task.Callback.onTestFinished(task.Collector);

                            if (task.Collector.isSuccessful()) {
                                JSONObject result = task.Collector.getJSONOutput();
                                DataThroughputLogger.i(TAG, "Task completed, getting results.");
                                DataThroughputLogger.d(TAG, result.toString());
                            } else {
                                int timeout = task.Collector.getRetryTimeout();
                                finishedListener.onCollectionFailed(REASON.TASK_INTERNAL_FAILURE.name(),
                                                                    task.Collector.getInternalError(),
                                                                    timeout);
                                atLeastOneTaskFailed = true;
                            }
                        } else {
                            DataThroughputLogger.i(TAG, "Task failed: timed-out.");

                            finishedListener.onCollectionFailed(REASON.TASK_TIMEOUT.name(),
                                                                task.Collector.getInternalError(),
                                                                RETRY_OS);
                            atLeastOneTaskFailed = true;
                        }

                        // Update remaining bandwidth
                        if (conditions.getLatestNetworkType() != 1) {
                            long usedBytes = task.Collector.getNetUsage();
                            conditions.addDataUsed(usedBytes);
                        }

                        // When this flag is false, each failure is still reported but the
                        // remaining tasks run, and onCollectionFinished is called at the end. A
                        // caller can then get both failure and finish callbacks for one run.
                        if (FAIL_ALL_IF_ONE_TASK_FAILS && atLeastOneTaskFailed) {
                            break;
                        }

                        // Wait between tests
                        waitBetweenTests();
                    } catch (InterruptedException e) {
                        DataThroughputLogger.i(TAG,
                                String.format("Task failed: interrupted externally while running. Reason: %s", e.getMessage()));

                        // Interrupts the collection thread that join() was waiting on, so it is
                        // not left running after cancellation.
                        interruptAllTasks();

                        finishedListener.onCollectionFailed(REASON.TASK_INTERRUPTED.name(),
                                                            "Interrupted externally while running.",
                                                            RETRY_OS);
                        break;
                    }
                }
            }
        };

        managerThread.start();
    }

    /**
     * Stops the collection by interrupting the manager thread, if it is running.
     */
    public synchronized void cancel()
    {
        if (managerThread != null) {
            if (managerThread.isAlive())
            {
                DataThroughputLogger.i(TAG, "Canceling collection.");
                managerThread.interrupt();
                DataThroughputLogger.i(TAG, "Collection canceled.");
            }
            else
            {
                DataThroughputLogger.d(TAG, "Cancellation not needed, manager not running.");
            }
        }
        else
        {
            DataThroughputLogger.d(TAG,"managerThread is null");
        }
    }

    /// endregion

    ///////////////////////////////////////////////////////////////////////////
    ///region Private Members

    /**
     * Interrupts all the threads
     */
    private synchronized boolean interruptAllTasks()
    {
        DataThroughputLogger.i(TAG, "Interrupting all running tasks.");
        int interrupted = 0;

        for (CollectionTask task : collectionTasks) {
            if (interruptTaskIfActive(task)) {
                interrupted++;
            }
        }

        DataThroughputLogger.i(TAG, String.format("Interrupted %d tasks.", interrupted));
        return (interrupted > 0);
    }

    /**
     * Interrupts currently running tasks
     * @param task the task to interrupt
     * @return if the task was interrupted
     */
    private synchronized boolean interruptTaskIfActive(CollectionTask task)
    {
        boolean interrupted = false;

        // interrupt() only sets the thread's flag, so the collector must react to it to stop.
        // Clearing the reference makes later calls treat the task as inactive, even if its thread
        // is still running.
        if (task != null && task.CollectionThread != null && task.CollectionThread.isAlive()) {
            DataThroughputLogger.i(TAG,
                String.format("Interrupting task: %s.", task.Collector.getClass().getSimpleName()));

            task.CollectionThread.interrupt();
            task.CollectionThread = null;
            interrupted = true;
        }

        return interrupted;
    }

    /**
     * Pauses for {@link #WAIT_BETWEEN_TESTS} milliseconds after a task
     */
    private void waitBetweenTests()
    {
        try {
            // The pause is in milliseconds and applies after every task that does not stop the
            // loop.
            Thread.sleep(WAIT_BETWEEN_TESTS);
            DataThroughputLogger.d(TAG, "Wait between tests succeeded.");
        } catch (InterruptedException ex) {
            DataThroughputLogger.w(TAG, "Wait between tests interrupted.");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Private class to encapsulate a task and its callback
     */
    class CollectionTask
    {
        /**
         * CollectionThread is null until the task is started, and is reset to null once the task
         * is interrupted.
         */
        BaseCollector Collector;
        Thread CollectionThread;
        OnTaskFinishedListener Callback;

        public CollectionTask(BaseCollector collector, OnTaskFinishedListener callback)
        {
            this.Collector = collector;
            this.Callback = callback;
        }
    }

    private Context ctx;
    private ArrayList<CollectionTask> collectionTasks = new ArrayList<>();
    private OnAllTasksFinishedListener onAllTasksFinishedListener;
    private Thread managerThread;
    private CollectionConditions collectionConditions;

    ///endregion

    ///////////////////////////////////////////////////////////////////////////
    ///region Listeners

    /**
     * A listener to be notified when all tasks are done, or when the collection fails or is restricted
     */
    public interface OnAllTasksFinishedListener
    {
        /**
         * These callbacks run on background threads. onCollectionFailed with TASK_CONFIG comes
         * from the task's own thread, and the others come from the manager thread.
         */
        void onCollectionFinished();
        void onCollectionRestricted(String reason);
        void onCollectionFailed(String reason, String details, int retryTimeout);
    }

    /**
     * A @CollectionTask callback object
     */
    public interface OnTaskFinishedListener
    {
        void onPreTestStart();
        void onTestFinished(BaseCollector collector);
    }

    ///endregion
}
