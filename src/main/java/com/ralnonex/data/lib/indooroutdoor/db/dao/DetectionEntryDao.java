/*
 * DAO for DetectionEntry rows: it gets the shared database helper from DetectionsFactory and
 * inherits insert-with-purge and getLast from DetectionSqlDao.
 */
package com.ralnonex.data.lib.indooroutdoor.db.dao;

import android.content.Context;

import com.ralnonex.data.lib.indooroutdoor.db.DetectionEntry;
import com.ralnonex.data.lib.indooroutdoor.db.DetectionSqlDao;
import com.ralnonex.data.lib.indooroutdoor.db.DetectionsFactory;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class DetectionEntryDao extends DetectionSqlDao<DetectionEntry> {
    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return DetectionsFactory.getDatabaseHelper(ctx);
    }

    /**
     * Returns a new table helper on every call, which is harmless because DetectionEntryTable
     * keeps no state.
     */
    @Override
    public TableHelper getTableHelper() {
        return new DetectionEntryTable();
    }

    public DetectionEntryDao(Context ctx) {
        super(ctx);
    }

}
