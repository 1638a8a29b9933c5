package com.ralnonex.data.lib.db.helper;

import android.content.Context;

import com.ralnonex.data.lib.model.dao.SnapshotDao;

public class SnapshotDaoHelper extends SnapshotDao {

    public SnapshotDaoHelper(Context ctx) {
        super(ctx);
    }

    /**
     * Deletes every row marked sent and returns the number of rows removed.
     */
    public int deleteOldestSent(int nbRowsToDelete) {
        String whereClause = " sent = 1";
        String[] whereArgs = null;

        return getWritableDb().delete(
                getTableHelper().getTableName(),
                whereClause,
                whereArgs);
    }

}
