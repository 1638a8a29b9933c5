/*
 * Sends flow messages to the debug log and locates a flow-log CSV file in the app's folder on
 * external storage. getFile(Context) returns that file as a Uri, creating the folder and an empty
 * file when they are absent.
 */
package com.ralnonex.data.lib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This class is used to log the flow messages and to locate the flow log file.
 *
 *
 */
public class FlowFileUtils {

    /**
     * The logging tag.
     */
    private static final String TAG = "FlowFileUtils";

    private static final String FILENAME = "flowlogs";

    private static final String EXTENSION = ".csv";

    private static final String SEPARATOR = ";";

    protected static final SimpleDateFormat fileDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS", Locale.US);

    /**
     * The message goes only to LogUtils at debug level under this class's tag.
     */
    public static void w(Context context, String message) {
        LogUtils.d(TAG, message);
    }

    private static File getFile(Context context, String fileName, String extension) {
        File external = Environment.getExternalStorageDirectory();
        // The resulting path is <external storage>/Android/data/<package name>/flowlogs.csv.
        File folderApp = new File(external.getAbsolutePath() + "/Android/data/" + ParameterUtils.getPackageName(context));
        if (!folderApp.exists()) {
            // The result of mkdirs is not checked. If it fails, createNewFile below throws
            // IOException, which is printed.
            folderApp.mkdirs();
        }

        File fileScans = new File(folderApp , fileName + extension);
        if (!fileScans.exists()) {
            try {
                fileScans.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The File is returned even when it could not be created.
        return fileScans;
    }

    public static Uri getFile(Context context) {
        return Uri.fromFile(FlowFileUtils.getFile(context, FILENAME, EXTENSION));
    }

}
