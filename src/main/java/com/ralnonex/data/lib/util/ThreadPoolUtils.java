/*
 * An eager singleton: its instance is created when the class loads, and the constructor puts a
 * one-thread pool in the static field. Tasks submitted through getThreadPool therefore run one at
 * a time, in submission order.
 */
package com.ralnonex.data.lib.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class ThreadPoolUtils {
    private static ThreadPoolUtils ourInstance = new ThreadPoolUtils();

    public static ThreadPoolUtils getInstance() {
        return ourInstance;
    }

    // A single-threaded pool for asynchronous work
    private static ThreadPoolExecutor sThreadPool;

    private ThreadPoolUtils() {
        sThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(
                1);
    }

    public ThreadPoolExecutor getThreadPool(){
        return sThreadPool;
    }
}
