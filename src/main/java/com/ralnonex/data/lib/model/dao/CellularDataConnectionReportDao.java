/*
 * Data-access object for CellularDataConnectionReport rows that plugs the ReportsFactory database
 * helper and a CellularDataConnectionReportTable into ReportSqlDao.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.CellularDataConnectionReport;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class CellularDataConnectionReportDao extends ReportSqlDao<CellularDataConnectionReport> {

    public DatabaseHelper getDbHelper(Context ctx) {
        return ReportsFactory.getDatabaseHelper(ctx);
    }

    /**
     * Creates a new table helper on every call instead of caching one.
     */
    @Override
    public TableHelper getTableHelper() {
        return new CellularDataConnectionReportTable();
    }

    public CellularDataConnectionReportDao(Context ctx) {
        super(ctx);
    }
}
