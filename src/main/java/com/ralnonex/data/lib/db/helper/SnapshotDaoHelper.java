package com.ralnonex.data.lib.db.helper;

import android.content.Context;

import com.ralnonex.data.lib.model.dao.SnapshotDao;

public class SnapshotDaoHelper extends SnapshotDao {

    public SnapshotDaoHelper(Context ctx) {
        super(ctx);
    }

    /**
     * Deletes up to nbRowsToDelete of the oldest rows marked sent and returns the number of rows removed.
     */
    public int deleteOldestSent(int nbRowsToDelete) {
        String whereClause = " rowid IN (SELECT rowid FROM " + getTableHelper().getTableName()
                + " WHERE sent = 1 ORDER BY rowid LIMIT ?)";
        String[] whereArgs = {Integer.toString(nbRowsToDelete)};

        return getWritableDb().delete(
                getTableHelper().getTableName(),
                whereClause,
                whereArgs);
    }

}
