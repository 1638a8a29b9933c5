/*
 * Creates one shared executor when the class loads: the private constructor runs once for the
 * static instance and builds a fixed pool with a single thread, so submitted tasks run one after
 * another.
 */
package com.ralnonex.sce.lib.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolUtils {

    private static ThreadPoolUtils ourInstance = new ThreadPoolUtils();
    private static ThreadPoolExecutor sThreadPool;

    public static ThreadPoolUtils getInstance() {
        return ourInstance;
    }

    private ThreadPoolUtils() {
        sThreadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
    }

    public ThreadPoolExecutor getThreadPool() {
        return sThreadPool;
    }
}
