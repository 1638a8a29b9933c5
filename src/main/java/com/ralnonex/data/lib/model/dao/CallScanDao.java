/*
 * Gives CallScan a data access object. It takes its database helper from ReportsFactory for the
 * context, and builds a new CallScanTable for row mapping on every getTableHelper call.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.CallScan;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class CallScanDao extends ReportSqlDao<CallScan> {

	public CallScanDao(Context ctx) {
		super(ctx);
	}
	
	@Override
	public DatabaseHelper getDbHelper(Context ctx) {
		return ReportsFactory.getDatabaseHelper(ctx);
	}

	@Override
	public TableHelper getTableHelper() {
		return new CallScanTable();
	}

}
