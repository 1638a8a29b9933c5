/*
 * Maps DockReport objects onto the three-column DockReport table: _id, TS, and a DOCKSTATE text
 * column holding the dock state's constant name. Slot 0 is _id, 1 is TS and 2 is DOCKSTATE, and
 * Columns, createSql, the string-array methods and newInstance all use that order. getRowValues
 * and bindRowValues carry rows as strings, newInstance and getEditableValues carry them as typed
 * objects, and buildFilter matches on the fields that differ from a new DockReport.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.model.DockReport;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.LongConverter;

public class DockReportTable extends TableHelper<DockReport> {

	@Override
	public String getTableName() {
		return "DockReport";
	}

	@Override
	public Column[] getColumns() {
		return Columns.values();
	}

	@Override
	public long getId(DockReport obj) {
		return obj.getId();
	}

	@Override
	public void setId(DockReport obj, long id) {
		obj.setId(id);
	}

	@Override
	public Column getIdCol() {
		return Columns._id;
	}
	
	@Override
	public String createSql() {
		return "CREATE TABLE IF NOT EXISTS DockReport(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,TS INTEGER NOT NULL,DOCKSTATE TEXT)";
	}

	@Override
	public String dropSql() {
		return "DROP TABLE IF EXISTS DockReport";
	}

	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}

	@Override
	public String[] getRowValues(Cursor c) {
		String[] values = new String[getColumns().length];
		// Any of the three columns the cursor lacks is filled from getDefaultValues, which builds
		// a fresh DockReport on each call.
		String[] defaultValues = getDefaultValues();
		int colIdx;
		colIdx = c.getColumnIndex("_id");
		values[0] = colIdx<0? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
		colIdx = c.getColumnIndex("TS");
		values[1] = colIdx<0? defaultValues[1] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
		colIdx = c.getColumnIndex("DOCKSTATE");
		values[2] = colIdx<0? defaultValues[2] : getStringOrNull(c, colIdx);
		return values;
	}

	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
		// Parameters count from 1, so slots 0 to 2 bind to parameters 1 to 3, and a null slot
		// binds NULL instead of being skipped.
		if (rowValues[0] == null) {
			insHelper.bindNull(1);
		} else {
			insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));
		}
		if (rowValues[1] == null) {
			insHelper.bindNull(2);
		} else {
			insHelper.bind(2, LongConverter.GET.fromString(rowValues[1]));
		}
		if (rowValues[2] == null) {
			insHelper.bindNull(3);
		} else {
			insHelper.bind(3, rowValues[2]);
		}
	}

	@Override
	public String[] getDefaultValues() {
		String[] values = new String[getColumns().length];
		DockReport defaultObj = new DockReport();
		values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
		values[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTs()));
		values[2] = defaultObj.getDockState() == null? null : defaultObj.getDockState().name();
		return values;
	}

	@Override
	public DockReport newInstance(Cursor c) {
		DockReport obj = new DockReport();
		// Values are read by position, so the cursor must hold _id, TS and DOCKSTATE as columns 0,
		// 1 and 2.
		obj.setId(c.getLong(0));
		obj.setTs(c.getLong(1));
		// A NULL DOCKSTATE gives a null dock state. Any other text goes through valueOf, which
		// throws IllegalArgumentException when no DockState constant has that name.
		obj.setDockState(c.isNull(2) ? null : DockReport.DockState.valueOf(c.getString(2)));
		return obj;
	}

	@Override
	public ContentValues getEditableValues(DockReport obj) {
		ContentValues cv = new ContentValues();
		cv.put("_id", obj.getId());
		cv.put("TS", obj.getTs());
		cv.put("DOCKSTATE", obj.getDockState() == null? null : obj.getDockState().name());
		return cv;
	}
	
	@Override
	public Query buildFilter(Query filter, DockReport obj) {
		// A DockReport whose dock state alone differs from the default yields the single condition
		// DOCKSTATE = that state's name; id and ts left at their defaults add nothing.
		DockReport defaultObj = new DockReport();
		if (obj.getId() != defaultObj.getId()) {
			filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
		}
		if (obj.getTs() != defaultObj.getTs()) {
			filter = filter.eq(Columns.TS, LongConverter.GET.toSql(obj.getTs()));
		}
		if (obj.getDockState() != defaultObj.getDockState()) {
			filter = filter.eq(Columns.DOCKSTATE, obj.getDockState() == null? null : obj.getDockState().name());
		}
		return filter;
	}

	public static enum Columns implements Column {
		/**
		 * Declaration order matches the table's column order and the slot indices, and asc or desc
		 * give clauses such as "_id ASC".
		 */
		_id, TS, DOCKSTATE;

		@Override
		public String asc() {
			return name() + " ASC";
		}

		@Override
		public String desc() {
			return name() + " DESC";
		}
	}
}
