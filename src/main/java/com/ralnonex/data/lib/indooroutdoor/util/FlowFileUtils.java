/*
 * Locates a flowlogs.csv file under Android/data/<package name> on external storage, and returns
 * either the lines that contain a given string or the file's URI. The file is resolved only while
 * the write-external-storage permission is granted. Both r and getFile(Context) go through the
 * private getFile, which creates the folder and an empty file on first use, so a read right after
 * creation yields an empty string.
 */
package com.ralnonex.data.lib.indooroutdoor.util;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FlowFileUtils {

    private static final String TAG = "FlowFileUtils";

    private static final String EXTENSION = ".csv";

    private static final String FILENAME = "flowlogs";

    private static final String SEPARATOR = ";";

    protected static final SimpleDateFormat fileDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

    public static void w(Context context, String message) {

        if (PermissionUtils.granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Nothing is written to the log file
        }
    }

    public static String r(Context context, String matchString) throws IOException {

        String ret  = "";
        StringBuilder stringBuilder = new StringBuilder();

        // getFile returns null without the permission, and r then returns the empty string instead
        // of reading or throwing.
        File file = getFile(context, FILENAME, EXTENSION);
        if (file!=null){

            BufferedReader br = new BufferedReader(new FileReader(file));

            try {
                String line;

                while ((line = br.readLine()) != null) {
                    // Matching is a plain case-sensitive substring test, and each kept line gets a
                    // trailing line break, so two matching lines come back as two lines each
                    // ending in a break.
                    if (line.contains(matchString)) stringBuilder.append(line).append('\n');
                }
            } finally {
                // Closing in finally releases the reader even when readLine throws; that
                // IOException still propagates to the caller.
                br.close();
            }

            ret = stringBuilder.toString();
        }

        return ret;
    }

    private static File getFile(Context context, String filename, String extension){

        File file = null;

        if (PermissionUtils.granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            //Find the dir to save cached file
            File sdCard = Environment.getExternalStorageDirectory();
            File folderApp = new File(sdCard.getAbsolutePath() + "/Android/data/" + ParameterUtils.getPackageName(context));

            if (!folderApp.exists()) {
                folderApp.mkdirs();
            }

            file = new File (folderApp, filename + extension);

            // A failed createNewFile is only printed, so the returned File may name a path that
            // does not exist, and FileReader in r then throws FileNotFoundException.
            if (!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    /**
     * Retrieves the URI of the flow log file, or null if the storage permission is not granted
     */
    public static Uri getFile(Context context) {

        File file = getFile(context, FILENAME, EXTENSION);

        return file !=  null ? Uri.fromFile(file) : null;
    }
}
