/*
 * Counts the scan rows whose end time falls within the last hour, using the readable database and
 * the table name that the ScanDao base class provides.
 */
package com.ralnonex.data.lib.db.helper;

import android.content.Context;
import android.database.Cursor;

import com.ralnonex.data.lib.model.dao.ScanDao;
import com.ralnonex.data.lib.model.dao.ScanTable;

public class ScanDaoHelper extends ScanDao {

    public ScanDaoHelper(Context ctx) {
        super(ctx);
    }

    public int getLastHourScans() {
        String whereClause = " " + ScanTable.Columns.ENDTIME.name() + " > ? ";
        // The cutoff is now minus 3,600,000 ms. For example, at now = 10,000,000 only rows with
        // ENDTIME above 6,400,000 are counted.
        String[] whereArgs = new String[] {Long.toString(System.currentTimeMillis() - 3600000L)};

        int result;

        Cursor cursor = getReadableDb().query(
                getTableHelper().getTableName(),
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null);
        // Only the row count is needed, so the cursor is closed right after reading it.
        result = cursor.getCount();
        cursor.close();
        return result;
    }
}
