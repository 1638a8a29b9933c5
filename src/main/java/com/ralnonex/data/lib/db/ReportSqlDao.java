/*
 * Base DAO for report tables that keeps each table at its newest 5000 rows and can export a table
 * to CSV. Every insert goes through the parent insert and then counts the table. When the count
 * exceeds the cap, the rows with the lowest ids are deleted. SQL errors are logged and turned into
 * -1 or null rather than thrown.
 */
package com.ralnonex.data.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.ralnonex.data.lib.util.FileUtils;
import com.ralnonex.data.lib.util.LogUtils;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.csv.CsvTableWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class ReportSqlDao<T> extends SQLiteDao<T> {

    private final static String TAG = "ReportSqlDao";
    /**
     * Row cap per table; a purge keeps exactly this many rows, those with the highest ids.
     */
    private final static int ROWS_LIMIT = 5000;

    public ReportSqlDao(Context context) {
        super(context);
    }

    public T getLast() {
        T result = null;
        Cursor cursor = null;
        try {
            // The ORDER BY and LIMIT ride on the WHERE text handed to query, so the always-true
            // 1=1 keeps the clause valid; the highest id is taken as the newest row.
            String whereClause = " 1=1 ORDER BY " + getTableHelper().getIdCol() + " DESC LIMIT 1";
            cursor = query(whereClause, null);
            result = asObject(cursor);
        } catch (SQLException ex) {
            LogUtils.e(TAG, "get Last report SQLiteException: " + ex.getMessage());
        } finally {
            if((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return result;
    }

    private int getCount() {
        // Stays -1 if the query fails, and -1 never exceeds the cap, so insert then skips the
        // purge.
        int result = -1;
        Cursor cursor = null;
        try {
            cursor = query(null, null);
            result = cursor.getCount();
        } catch (SQLException ex) {
            LogUtils.e(TAG, "get Last report SQLiteException: " + ex.getMessage());
        } finally {
            if((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public long insert(T entity) {
        long result = -1;
        try {
            // The new row id is stored before counting, so a failure in the count or purge still
            // returns that id; only a failed insert yields -1.
            result = super.insert(entity);
            if (getCount() > ROWS_LIMIT) {
                purge(ROWS_LIMIT);
            }
        } catch (SQLException e) {
            Log.e(TAG, "could not insert into database for I/O reasons: " + e.getMessage());
        }
        return result;
    }

    private int purge(int maxRows) {
        String idColumnName = getTableHelper().getIdCol().toString();
        String tableName = getTableHelper().getTableName();
        // Keeps the maxRows highest ids and deletes the rest; with 5001 rows and maxRows 5000, the
        // single row with the lowest id is removed.
        String whereClause = idColumnName + " NOT IN (SELECT " + idColumnName + " from " + tableName + " ORDER BY " + idColumnName + " DESC LIMIT ?)";
        String[] whereArgs = new String[] { Long.toString(maxRows) };
        return getWritableDb().delete(getTableHelper().getTableName(), whereClause, whereArgs);
    }

    /**
     * Export report data to CSV file
     *
     * @param context   application context
     * @return  Uri of file
     */
    public Uri exportToCSV(Context context) throws FileNotFoundException {
        Uri result = null;
        try {
            SQLiteDatabase db = getDbHelper(context).getReadableDatabase();
            // The millisecond timestamp gives each export its own file name, and the same suffix
            // is needed again below to find the written file.
            String suffix = "_" + System.currentTimeMillis() + ".csv";
            CsvTableWriter csvTableWriter = new CsvTableWriter(getTableHelper());
            // dumpToCsv reports how many rows it wrote; with zero rows no copy is made and null is
            // returned.
            int insertedRows = csvTableWriter.dumpToCsv(context, db, suffix);
            String tableName = getTableHelper().getTableName();
            if (insertedRows > 0) { //Check that Export operation was successful
                // The path is rebuilt from the database path, its version, the table name and the
                // same suffix, so it must match what dumpToCsv produced inside the app's files
                // directory.
                File file = new File(context.getFilesDir() + "/" +
                        FileUtils.getCsvFilename(db.getPath(), db.getVersion(), tableName, suffix));
                if (file.exists()) {
                    File publicFile = FileUtils.getPublicFile(context, tableName);
                    try {
                        FileUtils.copy(file, publicFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    result = Uri.fromFile(publicFile);
                }
            }
        } catch (SQLException ex) {
            LogUtils.e(TAG, "exportToCSV SQLiteException " + ex.getMessage());
        }
        return result;
    }
}
