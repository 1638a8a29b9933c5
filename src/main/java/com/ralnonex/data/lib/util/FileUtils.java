package com.ralnonex.data.lib.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the CSV export of the report tables.
 */
public class FileUtils {

    /**
     * The name Storm's CsvTableWriter gives its dump in the app's files folder:
     * database file name, "v" + version, table name, then the suffix.
     */
    public static String getCsvFilename(String dbPath, int dbVersion, String tableName, String suffix) {
        String[] parts = dbPath.split("/");
        String dbName = parts[parts.length - 1];
        return String.format("%s.v%d.%s%s", dbName, dbVersion, tableName, suffix);
    }

    /**
     * @return the file, in the app's external files folder, that a table's export is copied to.
     */
    public static File getPublicFile(Context context, String tableName) {
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        return new File(folder, tableName + ".csv");
    }

    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
