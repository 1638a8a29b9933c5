/*
 * Gives CallReport a data access object. It gets its database helper from ReportsFactory for the
 * context, and builds a new CallReportTable for row mapping on every getTableHelper call.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.CallReport;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class CallReportDao extends ReportSqlDao<CallReport> {

	public CallReportDao(Context ctx) {
		super(ctx);
	}
	
	@Override
	public DatabaseHelper getDbHelper(Context ctx) {
		return ReportsFactory.getDatabaseHelper(ctx);
	}

	@Override
	public TableHelper getTableHelper() {
		return new CallReportTable();
	}

}
