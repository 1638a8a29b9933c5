/*
 * Binds Scan records to ReportSqlDao, taking the database helper from ReportsFactory for the given
 * context and the row mapping from a new ScanTable on each getTableHelper call.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.Scan;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class ScanDao extends ReportSqlDao<Scan> {

    public ScanDao(Context ctx) {
        super(ctx);
    }

    @Override
    public DatabaseHelper getDbHelper(final Context ctx) {
        return ReportsFactory.getDatabaseHelper(ctx);
    }

    @Override
    public TableHelper getTableHelper() {
        return new ScanTable();
    }

}
