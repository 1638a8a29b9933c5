package com.rallerix.library;

import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The library's log: lines go to logcat under tag "HOTSPOTLIB" while logging is allowed
 * (BxLibrary.enableLogging, settings "AllowLogging") and the last lines are kept for sendLog.
 * Personal values (addresses, identities, places) are shown masked.
 */
public class Logger {
    private static final String LOG_TAG = "HOTSPOTLIB";
    private static final int MAX_LINES = 500;
    private static final LinkedList<String> lines = new LinkedList<String>();
    private static final ThreadLocal<String> threadTag = new ThreadLocal<String>();

    private static boolean allowed() {
        try {
            BandwidthManager app = BandwidthManager.getInstance();
            return app != null && app.getSettings().getBoolean("AllowLogging", false);
        } catch (Throwable e) {
            return false;
        }
    }

    private static void write(int priority, String text) {
        String tag = threadTag.get();
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + (tag != null ? tag + " " : "") + text;
        synchronized (lines) {
            lines.add(line);
            if (lines.size() > MAX_LINES) lines.removeFirst();
        }
        if (allowed()) Log.println(priority, LOG_TAG, text);
    }

    public static void log(String text) { write(Log.VERBOSE, text); }
    public static void log(Throwable e) { error(e); }
    public static void info(String text) { write(Log.INFO, text); }
    public static void debug(String text) { write(Log.DEBUG, text); }
    public static void error(Throwable e) { error("", e); }
    public static void error(Throwable e, boolean report) { error("", e); }
    public static void error(String text, Throwable e) { write(Log.ERROR, text + (e != null ? " " + Log.getStackTraceString(e) : "")); }
    public static void error(String text, Throwable e, boolean report) { error(text, e); }
    public static void logException(Throwable e) { error(e); }
    public static void logException(Throwable e, boolean report) { error(e); }
    public static void logError(Throwable e) { error(e); }
    public static void logError(Throwable e, boolean report) { error(e); }
    public static void reportException(Throwable e, boolean report) { error(e); }

    /** Shows the first and last character only. */
    public static String mask(String value) {
        if (value == null || value.length() < 3) return "***";
        return value.charAt(0) + "***" + value.charAt(value.length() - 1);
    }

    public static String redact(String value) { return mask(value); }
    public static String obscure(String value) { return mask(value); }
    public static String maskSensitive(String value) { return mask(value); }
    public static String quote(String value) { return "[" + mask(value) + "]"; }
    public static String toLogText(String value) { return mask(value); }
    public static String formatForLog(String value) { return sanitize(value); }
    public static String formatValue(Object value) { return value == null ? "null" : value.toString(); }

    public static String sanitize(String value) {
        return value == null ? "" : value.replace('\r', ' ').replace('\n', ' ');
    }

    /** The time stamp of a line of readLog. */
    public static String formatEntryTime(String entry) {
        return entry != null && entry.length() >= 23 ? entry.substring(0, 23) : "";
    }

    public static String readLog() {
        synchronized (lines) {
            StringBuilder text = new StringBuilder();
            for (String line : lines) text.append(line).append('\n');
            return text.toString();
        }
    }

    public static String getDeviceInfo(boolean full) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", library " + BxLibrary.getVersion();
    }

    public static void setTag(String tag) { threadTag.set(tag); }
    public static void tag(String tag) { threadTag.set(tag); }
    public static void beginThread(String tag) { threadTag.set(tag); }
    public static void startThread(String tag) { threadTag.set(tag); }
    public static void endThread() { threadTag.remove(); }
    public static void close() { threadTag.remove(); }
    public static void trace(String text) { debug(text); }
    public static void traceDone() { }
    public static void enter(String tag) { threadTag.set(tag); }
    public static void exit() { threadTag.remove(); }
    public static void finish() { }
    public static void flush() { }
}
