/*
 * Binds the Snapshot model to the reports database. The DAO takes its database helper from
 * ReportsFactory and gets a new SnapshotTable for row mapping on each getTableHelper call.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.Context;

import com.ralnonex.data.lib.db.ReportSqlDao;
import com.ralnonex.data.lib.db.ReportsFactory;
import com.ralnonex.data.lib.model.Snapshot;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;

public class SnapshotDao extends ReportSqlDao<Snapshot> {

	@Override
	public DatabaseHelper getDbHelper(Context ctx) {
		return ReportsFactory.getDatabaseHelper(ctx);
	}

	@Override
	public TableHelper getTableHelper() {
		return new SnapshotTable();
	}


	public SnapshotDao(Context ctx) {
		super(ctx);
	}
}
