/*
 * Relays log messages to registered listeners through one lazily created shared instance that
 * holds the listener list. register and remove add or drop listeners, and each level method (v, i,
 * d, w, e) passes the message to the matching callback of every listener. All static entry points
 * lock on the class, so registering, removing and dispatching never overlap.
 */
package com.ralnonex.data.lib.collector;

import java.util.ArrayList;

public class DataThroughputLogger
{
    ///////////////////////////////////////////////////////////////////////////
    //region Constructors

    protected DataThroughputLogger()
    {
        // Use instance() to obtain the shared instance.
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Static Members

    private static DataThroughputLogger instance = null;

    /**
     * Creates the instance on first use. Holding the class lock keeps two threads from each
     * creating one.
     */
    public static synchronized DataThroughputLogger instance()
    {
        if (instance == null) {
            instance = new DataThroughputLogger();
        }
        return instance;
    }

    public static synchronized void register(OnLogReceivedListener listener)
    {
        if (null != listener) {
            // Null listeners are ignored. Duplicates are not checked, so a listener registered
            // twice receives every message twice.
            instance().listeners.add(listener);
        }
    }

    public static synchronized void remove(OnLogReceivedListener listener)
    {
        if (null != listener) {
            // ArrayList.remove drops only the first matching entry, so a listener registered twice
            // needs two calls.
            instance().listeners.remove(listener);
        }
    }

    public static synchronized void v(String tag, String msg)
    {
        if (isLogValid(tag, msg)) {
            // Listeners run on the caller's thread while the class lock is held, so logging from
            // other threads waits until every listener returns.
            for(OnLogReceivedListener listener: instance().listeners) {
                listener.onLogVerboseReceived(msg);
            }
        }
    }

    public static synchronized void i(String tag, String msg)
    {
        if (isLogValid(tag, msg)) {
            for(OnLogReceivedListener listener: instance().listeners) {
                listener.onLogInfoReceived(msg);
            }
        }
    }

    public static synchronized void d(String tag, String msg)
    {
        if (isLogValid(tag, msg)) {
            for(OnLogReceivedListener listener: instance().listeners) {
                listener.onLogDebugReceived(msg);
            }
        }
    }

    public static synchronized void w(String tag, String msg)
    {
        if (isLogValid(tag, msg)) {
            for(OnLogReceivedListener listener: instance().listeners) {
                listener.onLogWarnReceived(msg);
            }
        }
    }

    public static synchronized void e(String tag, String msg)
    {
        if (isLogValid(tag, msg)) {
            for(OnLogReceivedListener listener: instance().listeners) {
                listener.onLogErrorReceived(msg);
            }
        }
    }

    private static boolean isLogValid(String tag, String msg) {
        // A message is dropped when either argument is null, even though the tag is never passed
        // to listeners.
        return tag != null && msg != null;
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Private Members

    private ArrayList<OnLogReceivedListener> listeners = new ArrayList<OnLogReceivedListener>();

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Listeners

    public interface OnLogReceivedListener
    {
        /**
         * Each callback receives only the message text.
         */
        void onLogVerboseReceived(String msg);
        void onLogInfoReceived(String msg);
        void onLogDebugReceived(String msg);
        void onLogWarnReceived(String msg);
        void onLogErrorReceived(String msg);
    }

    //endregion
}
