/*
 * Storm helper for the reports database, built with the factory that supplies its name, version
 * and tables, and choosing the backup-and-restore strategy when the schema version changes.
 */
package com.ralnonex.data.lib.db;

import android.content.Context;

import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.api.DatabaseFactory;

/**
 * Storm database helper for the reports database
 */
public class ReportDatabaseHelper extends DatabaseHelper {
    public static final int DB_VERSION = 78;
    public static final String DB_NAME = "reports";

    public ReportDatabaseHelper(Context ctx, DatabaseFactory dbFactory) {
        super(ctx, dbFactory);
    }

    @Override
    public UpgradeStrategy getUpgradeStrategy() {
        return UpgradeStrategy.BACKUP_RESTORE;
    }
}
