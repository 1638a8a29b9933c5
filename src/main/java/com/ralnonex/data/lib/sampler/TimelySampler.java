/*
 * Produces a TIMELY snapshot at a fixed interval read from preferences, using a java.util.Timer
 * that start creates and stop cancels. Each tick builds the snapshot on the timer's own thread and
 * passes it to the listener, if one was given.
 */
package com.ralnonex.data.lib.sampler;

import android.content.Context;

import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.util.BuilderUtils;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.PreferenceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TimelySampler extends AbstractSampler {

    private static final String TAG = TimelySampler.class.getSimpleName();

    private NewSnapshotListener snapshotListener;
    private long delay;

    private Timer timer;
    private TimerTask task;

    public TimelySampler(final Context context, NewSnapshotListener listener) {
        // The preference is read as seconds and converted to milliseconds once, here. A zero or
        // negative result makes Timer.schedule throw IllegalArgumentException when start runs.
        this.delay = 1000L * PreferenceUtils.getTimelyInterval(context);
        this.snapshotListener = listener;
        task = new TimerTask() {
            @Override
            public void run() {
                LogUtils.d(TAG, "Generate timely snapshot in thread " + Thread.currentThread().getName());
                Snapshot s = BuilderUtils.generateSnapshot(context, Snapshot.Reason.TIMELY);
                if (snapshotListener != null) {
                    snapshotListener.onNewSnapshot(s);
                }
            }
        };
    }

    @Override
    public void start() {
        timer = new Timer(TimelySampler.class.getSimpleName());
        // task is built once, and a TimerTask can be scheduled only once, so each start
        // schedules a fresh TimerTask that runs it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, delay, delay);
    }

    @Override
    public void stop() {
        // Covers stop being called before start has ever created a timer.
        if (timer != null) {
            timer.cancel();
        }
    }
}
