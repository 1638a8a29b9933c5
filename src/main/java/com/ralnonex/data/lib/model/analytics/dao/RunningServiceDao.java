/*
 * DAO for RunningService records that plugs the shared reports database helper from ReportsFactory
 * and a RunningServiceTable row mapper into the ReportSqlDao base.
 */
package com.ralnonex.data.lib.model.analytics.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.analytics.RunningService;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class RunningServiceDao extends ReportSqlDao<RunningService> {

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return ReportsFactory.getDatabaseHelper(ctx);
    }

    /**
     * Creates a new mapper object on each call.
     */
    @Override
    public TableHelper getTableHelper() {
        return new RunningServiceTable();
    }

    public RunningServiceDao(Context ctx) {
        super(ctx);
    }
}
