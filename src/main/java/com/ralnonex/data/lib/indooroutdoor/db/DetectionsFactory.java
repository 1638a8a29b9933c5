/*
 * Supplies the database name, version and table list to the storm library, and holds the one
 * DatabaseHelper that every DAO in the process shares. getDatabaseHelper creates that helper
 * lazily on first use and passes itself in as the factory, so the helper's schema comes from
 * getName, getVersion and getTableHelpers.
 */
package com.ralnonex.data.lib.indooroutdoor.db;

import android.content.Context;

import com.ralnonex.data.lib.indooroutdoor.db.dao.DetectionEntryTable;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.api.DatabaseFactory;

public class DetectionsFactory implements DatabaseFactory {

    private static final int DB_VERSION = 7;
    private static final String DB_NAME = "detections";
    /**
     * Volatile so that a thread which skips the lock sees a fully constructed helper.
     */
    private static volatile DatabaseHelper mInstance = null;

    private static final TableHelper[] TABLE_HELPERS = {new DetectionEntryTable()};

    private DetectionsFactory() {
    }

    /**
     * @return Unique instance of DetectionDatabaseHelper, with upgrade strategy {@link DatabaseHelper.UpgradeStrategy#DROP_CREATE}
     */
    public static DatabaseHelper getDatabaseHelper(Context ctx) {
        // Double-checked locking: the outer check avoids taking the lock after the first call, and
        // the inner check stops two racing threads from each creating a helper. The helper keeps
        // the application context rather than the caller's, and the first caller's context is the
        // one used.
        if (mInstance == null) {
            synchronized (DetectionsFactory.class) {
                if (mInstance == null) {
                    mInstance = new DetectionDatabaseHelper(ctx.getApplicationContext(), new DetectionsFactory());
                }
            }
        }
        return mInstance;
    }

    @Override
    public String getName() {
        return DB_NAME;
    }

    @Override
    public int getVersion() {
        return DB_VERSION;
    }

    @Override
    public TableHelper[] getTableHelpers() {
        return TABLE_HELPERS;
    }

}
