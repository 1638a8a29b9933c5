package com.selnonia.generic.myaccountlibrary;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug trace of the screens and services: every line goes to logcat and, when
 * DebugConfig.DEBUG_LOGGER is on, is appended to the named file in the app's files folder.
 */
public class SelnoniaLogger {

    private final String fileName;
    private FileWriter writer;

    public SelnoniaLogger(String fileName) {
        this.fileName = fileName;
    }

    public void add(String tag, String method, String msg) {
        String line = method + ": " + msg;
        Log.d(tag == null ? "SelnoniaLogger" : tag, line);
        if (DebugConfig.DEBUG_LOGGER) {
            try {
                if (writer == null) {
                    File file = file(fileName);
                    if (file == null) return;
                    writer = new FileWriter(file, true);
                }
                writer.write(stamp() + " " + tag + " " + line + "\n");
                writer.flush();
            } catch (IOException ignored) {
            }
        }
    }

    public void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    public static void writeLog(String fileName, String cls, String method, String msg) {
        SelnoniaLogger logger = new SelnoniaLogger(fileName);
        logger.add(cls, method, msg);
        logger.close();
    }

    private static File file(String fileName) {
        Context context = GlobalLibraryValues.getAppContext();
        return context == null ? null : new File(context.getFilesDir(), fileName);
    }

    private static String stamp() {
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
