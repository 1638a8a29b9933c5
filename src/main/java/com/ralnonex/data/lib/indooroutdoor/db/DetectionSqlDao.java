package com.ralnonex.data.lib.indooroutdoor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.turbomanage.storm.SQLiteDao;

/**
 * Base DAO that caps its table at ROWS_LIMIT rows by trimming the lowest ids after each insert.
 */
public abstract class DetectionSqlDao<T> extends SQLiteDao<T> {
    private static final String TAG = "DetectionSqlDao";
    private static final int ROWS_LIMIT = 3000;

    public DetectionSqlDao(Context ctx) {
        super(ctx);
    }

    /**
     * Returns the last report from database.
     *
     * @return Last report object, null if no object in database
     */
    public T getLast() {
        T report = null;
        Cursor c = null;
        try {
            // The query takes only a where clause, so ORDER BY and LIMIT are appended after an
            // always-true condition. With autoincrement ids, the highest id is the latest insert.
            String where = " 1=1 ORDER BY " + getTableHelper().getIdCol() + " DESC LIMIT 1";
            c = super.query(where, null);
            report = asObject(c);
        } catch (SQLException e) {
            // A failed query leaves report null, the same result as an empty table.
            Log.e(TAG, "get Last report SQLiteException: " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return report;
    }

    /**
     * Returns the count of reports.
     */
    private int getCount() {
        // -1 marks a failed count, which never exceeds ROWS_LIMIT, so insert then skips the purge.
        int size = -1;
        Cursor c = null;
        try {
            c = super.query(null, null);
            size = c.getCount();
        } catch (SQLException e) {
            Log.e(TAG, "get Last report SQLiteException: " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return size;
    }

    /**
     * Add a new entry to database. (This method override inserts entry, and checks if purge is needed.
     *
     * @param entry entry to insert.
     * @return id of the entry inserted.
     */
    public long insert(T entry) {
        long id = -1;
        try {
            id = super.insert(entry);
            // The count is checked after the insert, so the table briefly holds one extra row. At
            // 3001 rows, the purge deletes the single lowest id.
            if (getCount() > ROWS_LIMIT) {
                purge(ROWS_LIMIT);
            }
        }
        catch (SQLException e) {
            // If the insert worked but the count or purge failed, id still holds the new row's id.
            // It stays -1 only when the insert itself failed.
            Log.e(TAG, "could not insert into database for I/O reasons: " + e.getMessage());
        }
        return id;
    }

    /**
     * Purge the reports.
     *
     * @param maxRows max number of rows to keep.
     * @return number of rows impacted by purge.
     */
    private int purge(int maxRows) {

        String id = getTableHelper().getIdCol().toString();
        String table = getTableHelper().getTableName();

        // Keeps the maxRows highest ids and deletes every other row. The limit is bound as a
        // string argument.
        String purgeRequest = id + " NOT IN (SELECT " + id + " from " + table + " ORDER BY " + id + " DESC LIMIT ?)";
        String[] whereArgs = {Long.toString(maxRows)};
        int impactedRows = getWritableDb().delete(getTableHelper().getTableName(), purgeRequest, whereArgs);

        return impactedRows;
    }
}
