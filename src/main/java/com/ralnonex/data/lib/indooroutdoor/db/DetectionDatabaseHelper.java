/*
 * Database helper for the detections store: it hands the context and a DatabaseFactory to the
 * storm base class and asks for the DROP_CREATE upgrade strategy.
 */
package com.ralnonex.data.lib.indooroutdoor.db;

import android.content.Context;

import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.api.DatabaseFactory;

public class DetectionDatabaseHelper extends DatabaseHelper {
    public static final int DB_VERSION = 7;
    public static final String DB_NAME = "detections";

    public DetectionDatabaseHelper(Context ctx, DatabaseFactory dbFactory) {
        super(ctx, dbFactory);
    }

    public UpgradeStrategy getUpgradeStrategy() {
        return UpgradeStrategy.DROP_CREATE;
    }
}
