/*
 * Keeps a shared list of running AsyncTasks with their start times so slow ones can be logged and
 * overdue ones cancelled. Callers track a task as it starts and untrack it when it ends;
 * cancelOverdue cancels and drops unfinished entries older than the timeout. Every access locks
 * the list itself.
 */
package com.rallerix.library;

import android.os.AsyncTask;

import java.util.ArrayList;

public class TaskMonitor {

    public static class TrackedTask {
        AsyncTask task = null;
        String name = "";
        Long startTime = 0L;
    }

    private static ArrayList<TrackedTask> tasks = new ArrayList<TrackedTask>();
    // tasks older than five minutes get cancelled
    private static Long timeoutMillis = 300000L;

    public static void track(AsyncTask task, String name) {
        Logger.trace(name);
        synchronized (TaskMonitor.tasks) {
            TrackedTask tt = new TrackedTask();
            tt.task = task;
            tt.name = name;
            // Start times use the same server clock that untrack and cancelOverdue compare
            // against.
            tt.startTime = Clock.getServerTime();
            TaskMonitor.tasks.add(tt);
        }
    }

    public static void untrack(AsyncTask task) {
        synchronized (TaskMonitor.tasks) {
            Boolean ok = false;
            // Matched by reference; an untracked task is ignored. The break right after the remove
            // ends the loop before the changed list is iterated again.
            for (TrackedTask t : tasks) {
                if (t.task == task) {
                    Long timeAllowedInMs = 15000L;
                    // Tasks over 15 seconds are only logged, never stopped here.
                    if ((Clock.getServerTime() - t.startTime) > timeAllowedInMs)
                        Logger.debug("Long running asynctask " + t.name + " " + FormatUtil.formatDuration((Clock.getServerTime() - t.startTime)));
                    TaskMonitor.tasks.remove(t);
                    ok = true;
                    break;
                }
            }
        }
        Logger.traceDone();
    }

    public static void cancelOverdue() {
        synchronized (TaskMonitor.tasks) {
            try {
                // Walks backwards so removals never shift unvisited entries. Example: a task
                // started at 1,000,000 ms is overdue once the clock passes 1,300,000.
                for (Integer n = tasks.size() - 1; n >= 0; n--) {
                    TrackedTask t = TaskMonitor.tasks.get(n);
                    if (t.startTime < (Clock.getServerTime() - TaskMonitor.timeoutMillis)) {
                        try {
                            if (t.task.getStatus() != AsyncTask.Status.FINISHED) {
                                Logger.debug("Cancel asynctask " + t.name);
                                t.task.cancel(true);
                            }
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                        // Dropped even when it had already finished or cancel threw.
                        TaskMonitor.tasks.remove(t);
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

}
