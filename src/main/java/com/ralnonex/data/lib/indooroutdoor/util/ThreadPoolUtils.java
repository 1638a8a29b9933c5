/*
 * Holds one eagerly created executor with a single worker thread, so tasks submitted through
 * getThreadPool run one at a time.
 */
package com.ralnonex.data.lib.indooroutdoor.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Singleton class containing the thread pool where all threads are dispatched
 */
public class ThreadPoolUtils {

  private static ThreadPoolExecutor sThreadPool;

  private static ThreadPoolUtils ourInstance = new ThreadPoolUtils();

  public static ThreadPoolUtils getInstance() {
    return ourInstance;
  }

  private ThreadPoolUtils() {

    // Runs once, when class initialisation builds ourInstance.
    sThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
  }

  public ThreadPoolExecutor getThreadPool(){

    return sThreadPool;
  }
}
