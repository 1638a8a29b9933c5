/*
 * Maps RunningService objects to and from rows of the RunningService table for the storm
 * TableHelper base class. The order of the Columns constants is the column order that every
 * positional method depends on. getRowValues and getDefaultValues fill a string array indexed by
 * column ordinal, and bindRowValues binds entry i to insert parameter i+1. newInstance reads
 * cursor column i. The TYPE and STATUS enums are stored as their constant names in TEXT columns
 * and are turned back into enums with valueOf.
 */
package com.ralnonex.data.lib.model.analytics.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.model.analytics.RunningService;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

@SuppressWarnings("PMD.GodClass")
public class RunningServiceTable extends TableHelper<RunningService> {

	@Override
	public String getTableName() {
		return "RunningService";
	}

	@Override
	public Column[] getColumns() {
		return Columns.values();
	}

	@Override
	public long getId(RunningService obj) {
		return obj.getId();
	}

	@Override
	public void setId(RunningService obj, long id) {
		obj.setId(id);
	}

	@Override
	public Column getIdCol() {
		return Columns._id;
	}

	@Override
	public String createSql() {
		// The columns here must stay in the same order as the Columns constants, because
		// newInstance reads cursor columns by position and not by name.
		return "CREATE TABLE IF NOT EXISTS RunningService(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,TYPE TEXT,"
				+ "CLASSNAME TEXT,TIME INTEGER NOT NULL,STATUS TEXT)";
	}

	@Override
	public String dropSql() {
		return "DROP TABLE IF EXISTS RunningService";
	}

	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		// No upgrade statement is supplied for any pair of versions.
		return null;
	}

	@SuppressWarnings({ "PMD.NcssMethodCount", "PMD.CyclomaticComplexity", "PMD.NPathComplexity" })
	@Override
	public String[] getRowValues(Cursor c) {
		final String[] values = new String[getColumns().length];
		final String[] defaultValues = getDefaultValues();
		int colIdx = c.getColumnIndex("_id");
		values[0] = colIdx < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
		colIdx = c.getColumnIndex("TYPE");
		values[1] = colIdx < 0 ? defaultValues[1] : getStringOrNull(c, colIdx);
		colIdx = c.getColumnIndex("CLASSNAME");
		values[2] = colIdx < 0 ? defaultValues[2] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
		colIdx = c.getColumnIndex("TIME");
		values[3] = colIdx < 0 ? defaultValues[3] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
		colIdx = c.getColumnIndex("STATUS");
		values[4] = colIdx < 0 ? defaultValues[4] : getStringOrNull(c, colIdx);

		return values;
	}

	@SuppressWarnings("PMD.NcssMethodCount")
	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
		if (rowValues[0] == null) {
			insHelper.bindNull(1);
		} else {
			insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));
		}
		if (rowValues[1] == null) {
			insHelper.bindNull(2);
		} else {
			insHelper.bind(2, rowValues[1]);
		}
		if (rowValues[2] == null) {
			insHelper.bindNull(3);
		} else {
			insHelper.bind(3, StringConverter.GET.fromString(rowValues[2]));
		}
		if (rowValues[3] == null) {
			insHelper.bindNull(4);
		} else {
			insHelper.bind(4, LongConverter.GET.fromString(rowValues[3]));
		}
		if (rowValues[4] == null) {
			insHelper.bindNull(5);
		} else {
			insHelper.bind(5, rowValues[4]);
		}
	}

	@Override
	public String[] getDefaultValues() {
		final String[] values = new String[getColumns().length];
		final RunningService defaultObj = new RunningService();
		values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
		values[1] = defaultObj.getType() == null ? null : defaultObj.getType().name();
		values[2] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getClassName()));
		values[3] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTime()));
		values[4] = defaultObj.getStatus() == null ? null : defaultObj.getStatus().name();

		return values;
	}

	@SuppressWarnings("PMD.NcssMethodCount")
	@Override
	public RunningService newInstance(Cursor c) {
		final RunningService obj = new RunningService();
		obj.setId(c.getLong(0));
		obj.setType(c.isNull(1) ? null : RunningService.Type.valueOf(c.getString(1)));
		obj.setClassName(c.getString(2));
		obj.setTime(c.getLong(3));
		obj.setStatus(c.isNull(4) ? null : RunningService.Status.valueOf(c.getString(4)));

		return obj;
	}

	@Override
	public ContentValues getEditableValues(RunningService obj) {
		final ContentValues cv = new ContentValues();
		cv.put("_id", obj.getId());
		cv.put("TYPE", obj.getType() == null ? null : obj.getType().name());
		cv.put("CLASSNAME", obj.getClassName());
		cv.put("TIME", obj.getTime());
		cv.put("STATUS", obj.getStatus() == null ? null : obj.getStatus().name());

		return cv;
	}

	@Override
	public Query buildFilter(Query filter, RunningService obj) {
		final RunningService defaultObj = new RunningService();
		if (obj.getId() != defaultObj.getId()) {
			filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
		}
		if (obj.getType() != defaultObj.getType()) {
			filter = filter.eq(Columns.TYPE, obj.getType() == null ? null : obj.getType().name());
		}
		if (obj.getClassName() != defaultObj.getClassName()) {
			filter = filter.eq(Columns.CLASSNAME, StringConverter.GET.toSql(obj.getClassName()));
		}
		if (obj.getTime() != defaultObj.getTime()) {
			filter = filter.eq(Columns.TIME, LongConverter.GET.toSql(obj.getTime()));
		}
		if (obj.getStatus() != defaultObj.getStatus()) {
			filter = filter.eq(Columns.STATUS, obj.getStatus() == null ? null : obj.getStatus().name());
		}

		return filter;
	}

	/**
	 * Description of columns
	 * 
	 */
	public enum Columns implements TableHelper.Column {
		/**
		 * asc and desc build ordering clauses from the constant name, so TIME gives "TIME ASC" or
		 * "TIME DESC".
		 */
		_id, TYPE, CLASSNAME, TIME, STATUS;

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
