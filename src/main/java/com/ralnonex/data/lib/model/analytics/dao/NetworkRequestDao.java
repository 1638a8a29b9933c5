/*
 * Storm data-access object for NetworkRequest rows, wired like the Agent one: it uses the
 * ReportsFactory database helper for the given Context and returns a new NetworkRequestTable
 * whenever the table mapping is requested.
 */
package com.ralnonex.data.lib.model.analytics.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.analytics.NetworkRequest;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class NetworkRequestDao extends ReportSqlDao<NetworkRequest> {

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return ReportsFactory.getDatabaseHelper(ctx);
    }

    @Override
    public TableHelper getTableHelper() {
        return new NetworkRequestTable();
    }

    public NetworkRequestDao(Context ctx) {
        super(ctx);
    }

}
