/*
 * Gives the ReportSqlDao base class what it needs for DataThroughputScan records: getDbHelper
 * returns the helper from ReportsFactory, and getTableHelper returns a new DataThroughputScanTable
 * on each call to do the row mapping.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.DataThroughputScan;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class DataThroughputScanDao extends ReportSqlDao<DataThroughputScan> {

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return ReportsFactory.getDatabaseHelper(ctx);
    }

    @Override
    public TableHelper getTableHelper() {
        return new DataThroughputScanTable();
    }

    public DataThroughputScanDao(Context ctx) {
        super(ctx);
    }
}
