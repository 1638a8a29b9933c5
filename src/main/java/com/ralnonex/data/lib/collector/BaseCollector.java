/*
 * Abstract base for measurement tasks that run as Runnables. It keeps the network type label, run
 * status, result, first error message with its retry delay, JSON output and a remaining-byte
 * budget, and most accessors are synchronized on the instance. Subclasses implement execute, run,
 * isReady and getNetUsage, and report the outcome through testSucceeded or testFailed; both set
 * the result and mark the status DONE. Callers then read isSuccessful, getRetryTimeout,
 * getInternalError and getJSONOutput. Static helpers convert between time units and build error
 * text from exceptions.
 */
package com.ralnonex.data.lib.collector;

import android.net.ConnectivityManager;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseCollector implements Runnable {
  public enum STATUS { IDLE, RUNNING, DONE }
  public enum RESULT { SUCCESS, FAILURE }

  public static final String TAG = "DataThroughputCollector";

  /**
   * Retry delays in seconds for each kind of failure. testFailed stores one of them, and
   * getRetryTimeout returns it. For example, RETRY_CONFIG is 30*60 = 1800 s.
   */
  public static final int RETRY_SERVER = 180;
  public static final int RETRY_CONFIG = 30 * 60;
  public static final int RETRY_NETWORK = 120;
  public static final int RETRY_OS = 5 * 60;

  public static final String JSON_TYPE = "type";
  public static final String JSON_TARGET_IPADDRESS = "target_ipaddress";

  public static final String JSON_TIMESTAMP = "timestamp";
  public static final String JSON_DATETIME = "datetime";

  public static final String JSON_TARGET = "target";
  public static final String JSON_NET_TYPE = "network_type";
  public static final String JSON_SUCCESS = "success";

  public static final String NETWORK_TYPE_WIFI = "WIFI";
  public static final String NETWORK_TYPE_MOBILE = "MOBILE";

  protected String networkType;
  RESULT _result;
  STATUS _status = STATUS.IDLE;

  /**
   * Stays -1 until an outcome is recorded. testSucceeded sets it to 0, and the first testFailed
   * sets it to the given delay.
   */
  private int retryTimeoutSec = -1;
  private String errorString = "";
  private JSONObject jsonOutput = null;
  protected long remainingBytes = 0;

  protected BaseCollector() {
    super();
    networkType = "";
  }

  /**
   * Type codes other than Wi-Fi and mobile leave networkType unchanged, so it keeps "" or the
   * previous label.
   */
  public synchronized void setNetworkType(int type) {
    if(type == ConnectivityManager.TYPE_WIFI) {
      networkType = NETWORK_TYPE_WIFI;
    }
    else if(type == ConnectivityManager.TYPE_MOBILE) {
      networkType = NETWORK_TYPE_MOBILE;
    }
  }

  public synchronized void start() {
    _status = STATUS.RUNNING;
  }

  public synchronized void stop() {
    _status = STATUS.DONE;
  }

  protected synchronized void setJSONOutput(Map<String, Object> output) {
    jsonOutput = new JSONObject(output);
  }

  public synchronized JSONObject getJSONOutput() {
    return jsonOutput;
  }

  public synchronized boolean isSuccessful() {
    return _result == RESULT.SUCCESS;
  }

  public synchronized int getRetryTimeout() {
    return retryTimeoutSec;
  }

  public synchronized String getInternalError() {
    return errorString;
  }

  public synchronized void setRemainingBytes(long remainingBytes) {
    this.remainingBytes = remainingBytes;
  }

  /**
   * Only the first failure since the last success is kept, because an empty errorString means no
   * error has been recorded. That first call stores the message and retry time, logs the message
   * and returns true. Later calls still set FAILURE and DONE, but they return false and keep the
   * first retry time. A null or empty message leaves errorString as "", so the next failure again
   * counts as the first.
   */
  protected synchronized boolean testFailed(String errorMsg, int retryTime) {
    setResult(RESULT.FAILURE);
    setStatus(STATUS.DONE);

    boolean firstError = false;

    if (errorString.equals("")) {
      retryTimeoutSec = retryTime;
      errorString = (errorMsg == null) ? "" : errorMsg;
      DataThroughputLogger.e(TAG, errorString);
      firstError = true;
    }
    return firstError;
  }

  /**
   * Clearing errorString lets the next testFailed be recorded as a first error.
   */
  protected synchronized void testSucceeded() {
    setResult(RESULT.SUCCESS);
    setStatus(STATUS.DONE);

    retryTimeoutSec = 0;
    errorString = "";
  }

  /**
   * Joins the message, a space and toString(). A null message gives a leading space, as in "
   * java.io.IOException".
   */
  protected static String getExceptionMessage(Exception e) {
    String msg = e.getMessage();
    StringBuilder errorStringBuilder = new StringBuilder();
    errorStringBuilder.append( (msg == null) ? "" : msg);
    errorStringBuilder.append(" ");
    errorStringBuilder.append(e.toString());
    String errorString = errorStringBuilder.toString();
    return errorString;
  }

  private synchronized void setResult(RESULT result) {
    _result = result;
  }

  private synchronized void setStatus(STATUS status) {
    _status = status;
  }

  protected static boolean between(int i, int minValueInclusive, int maxValueInclusive) {
    return (i >= minValueInclusive && i <= maxValueInclusive);
  }

  /**
   * Seconds since the Unix epoch, from the wall clock.
   */
  public static long unixTimeStamp() {
    return System.currentTimeMillis()/1000;
  }

  public static long nowMicro() {
    // Based on nanoTime, so it only suits measuring intervals and does not give a time of day.
    return System.nanoTime() / 1000;
  }

  /**
   * These return int, so they hold only small inputs. secToMilli overflows above 2147483 s and
   * secToMicro above 2147 s. In secToNano, for example 1.5 gives 1500000000, while anything above
   * about 2.147 s is clamped to Integer.MAX_VALUE by the cast.
   */
  public static int secToMilli(int sec) {
    return 1000 * sec;
  }

  public static long nanoToMilli(long nano) {
    return nano / 1000000L;
  }

  public static int secToMicro(int sec) {
    return 1000000 * sec;
  }
  public static int secToNano(double sec) {
    return (int)(1000000000 * sec);
  }

  public static double microToSec(double micro) {
    return micro / 1000000;
  }

  public static long microToMilli(long micro) {
    return micro / 1000;
  }

  public abstract void execute();
  public abstract boolean isReady();
  @Override
  public abstract void run();
  public abstract int getNetUsage();
}
