/*
 * Hands the ReportSqlDao base class the ReportsFactory database helper and, on each getTableHelper
 * call, a new LocationReportTable, so LocationReport records are stored through that table's
 * mapping.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.LocationReport;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class LocationReportDao extends ReportSqlDao<LocationReport> {

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return ReportsFactory.getDatabaseHelper(ctx);
    }

    @Override
    public TableHelper getTableHelper() {
        return new LocationReportTable();
    }

    public LocationReportDao(Context ctx) {
        super(ctx);
    }
}
