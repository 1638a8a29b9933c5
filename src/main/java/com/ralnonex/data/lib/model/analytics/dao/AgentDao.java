/*
 * Storm data-access object for Agent rows: it gets its database helper from ReportsFactory for the
 * given Context and returns a new AgentTable whenever the table mapping and SQL statements are
 * requested.
 */
package com.ralnonex.data.lib.model.analytics.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.analytics.Agent;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class AgentDao extends ReportSqlDao<Agent> {

    @Override
    public DatabaseHelper getDbHelper(Context ctx) {
        return ReportsFactory.getDatabaseHelper(ctx);
    }

    @Override
    public TableHelper getTableHelper() {
        return new AgentTable();
    }

    public AgentDao(Context ctx) {
        super(ctx);
    }

}
