package com.ralnonex.data.lib.indooroutdoor.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Util class providing the logging entry points and the registration of log listeners.
 * Valid messages are currently not output anywhere.
 */
public class IndoorOutdoorLogger {

  public interface OnLogReceivedListener{
    void onLogVerboseReceived(String msg);
    void onLogDebugReceived(String msg);
    void onLogInfoReceived(String msg);
    void onLogWarnReceived(String msg);
    void onLogErrorReceived(String msg);
  }

  /**
   * Instances come from instance(), which creates one lazily under the class lock.
   */
  protected IndoorOutdoorLogger(){
    listeners = new ArrayList<>();
  }

  private static IndoorOutdoorLogger instance = null;
  public static synchronized IndoorOutdoorLogger instance(){
    if (instance==null){
      instance = new IndoorOutdoorLogger();
    }

    return instance;
  }

  private ArrayList<OnLogReceivedListener> listeners;
  /**
   * Null listeners are ignored. Duplicates are kept, and each remove call drops only one
   * occurrence.
   */
  public static synchronized void register(OnLogReceivedListener listener){
    if (listener!=null) instance().listeners.add(listener);
  }
  public static synchronized void remove(OnLogReceivedListener listener){
    if (listener!=null) instance().listeners.remove(listener);
  }

  /**
   * Entry point for a VERBOSE log message
   * @param tag an object that identifies the class that will form the tag
   * @param msg the verbose message
   */
  public static synchronized void v(String tag, String msg) {
    // Every entry point is static synchronized on the class, so log calls are serialized with
    // register and remove.
    if (isLogValid(tag, msg)){

    }
  }

  /**
   * Entry point for an INFO log message
   * @param tag an object that identifies the class that will form the tag
   * @param msg the info message
   */
  public static synchronized void i(String tag, String msg) {
    if (isLogValid(tag, msg)){

    }
  }

  /**
   * Entry point for a DEBUG log message
   * @param tag an object that identifies the class that will form the tag
   * @param msg the debug message
   */
  public static synchronized void d(String tag, String msg) {
    if (isLogValid(tag, msg)){

    }
  }

  /**
   * Entry point for a DEBUG log message
   * @param tag an object that identifies the class that will form the tag
   * @param msg the debug message
   */
  public static synchronized void d(Context context, String tag, String msg) {
    if (isLogValid(tag, msg)){

    }
  }

  /**
   * Entry point for a WARNING log message
   * @param tag an object that identifies the class that will form the tag
   * @param msg the warning message
   */
  public static synchronized void w(String tag, String msg) {
    if (isLogValid(tag, msg)){

    }
  }

  /**
   * Entry point for a WARNING log message
   * @param tag an object that identifies the class that will form the tag
   * @param msg the warning message
   */
  public static synchronized void w(Context context, String tag, String msg) {
    if (isLogValid(tag, msg)){

    }
  }

  /**
   * Entry point for an ERROR log message
   * @param tag an object that identifies the class that will form the tag
   * @param msg the error message
   */
  public static synchronized void e(String tag, String msg) {
    if (isLogValid(tag, msg)){

    }
  }

  /**
   * Entry point for an ERROR log message
   * @param tag an object that identifies the class that will form the tag
   * @param msg the error message
   */
  public static synchronized void e(Context context, String tag, String msg) {
    if (isLogValid(tag, msg)){

    }
  }

  /**
   * Entry point for a DEBUG log message with the TEST_STAT tag
   * @param msg the debug message
   */
  public static synchronized void ds(Context context, String msg) {
    String tag = "TEST_STAT";
    if (isLogValid(tag, msg)){

    }
  }

  /**
   * Only null counts as invalid, so empty strings pass.
   */
  private static boolean isLogValid(String tag, String msg){

    return !(tag == null || msg == null);
  }
}
