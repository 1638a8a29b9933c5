/*
 * Ties DockReport to the ReportsFactory database helper and to a new DockReportTable on each
 * getTableHelper call, so the ReportSqlDao base class has both the database and the DockReport row
 * mapping.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.DockReport;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class DockReportDao extends ReportSqlDao<DockReport> {

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return ReportsFactory.getDatabaseHelper(ctx);
    }

    @Override
    public TableHelper getTableHelper() {
        return new DockReportTable();
    }

    public DockReportDao(Context ctx) {
        super(ctx);
    }
}
