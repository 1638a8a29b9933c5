/*
 * Gives ServiceStateReport records a data-access object by combining ReportSqlDao with the
 * ReportsFactory database helper for the context and a fresh ServiceStateReportTable for column
 * mapping.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.ServiceStateReport;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class ServiceStateReportDao extends ReportSqlDao<ServiceStateReport> {

    public ServiceStateReportDao(Context ctx) {
        super(ctx);
    }

    @Override
    public DatabaseHelper getDbHelper(final Context ctx) {
        return ReportsFactory.getDatabaseHelper(ctx);
    }

    @Override
    public TableHelper getTableHelper() {
        return new ServiceStateReportTable();
    }

}
