/*
 * Data-access object for ConnectionReport rows that plugs the ReportsFactory database helper and a
 * ConnectionReportTable into ReportSqlDao.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.ConnectionReport;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class ConnectionReportDao extends ReportSqlDao<ConnectionReport> {

    public DatabaseHelper getDbHelper(Context ctx) {
        return ReportsFactory.getDatabaseHelper(ctx);
    }

    /**
     * Creates a new table helper on every call instead of caching one.
     */
    @Override
    public TableHelper getTableHelper() {
        return new ConnectionReportTable();
    }

    public ConnectionReportDao(Context ctx) {
        super(ctx);
    }
}
