/*
 * Maps CallReport objects to and from the CallReport table for the storm TableHelper base class.
 * The Columns order _id, TS, CALLSTATE sets the array index, the 1-based insert parameter and the
 * cursor position that every positional method uses. The call state is stored as its CallState
 * constant name.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.model.CallReport;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.LongConverter;

@SuppressWarnings("PMD.GodClass")
public class CallReportTable extends TableHelper<CallReport> {

	@Override
	public String getTableName() {
		return "CallReport";
	}

	@Override
	public Column[] getColumns() {
		return Columns.values();
	}

	@Override
	public long getId(CallReport obj) {
		return obj.getId();
	}

	@Override
	public void setId(CallReport obj, long id) {
		obj.setId(id);
	}

	@Override
	public Column getIdCol() {
		return Columns._id;
	}

	@Override
	public String createSql() {
		// The order here must match Columns, because newInstance reads cursor columns by index.
		return "CREATE TABLE IF NOT EXISTS CallReport(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "TS INTEGER NOT NULL,CALLSTATE TEXT)";
	}

	@Override
	public String dropSql() {
		return "DROP TABLE IF EXISTS CallReport";
	}

	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}

	@SuppressWarnings({ "PMD.NcssMethodCount", "PMD.CyclomaticComplexity", "PMD.NPathComplexity" })
	@Override
	public String[] getRowValues(Cursor c) {
		final String[] values = new String[getColumns().length];
		final String[] defaultValues = getDefaultValues();
		int colIdx = c.getColumnIndex("_id");
		values[0] = colIdx < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
		colIdx = c.getColumnIndex("TS");
		values[1] = colIdx < 0 ? defaultValues[1] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
		colIdx = c.getColumnIndex("CALLSTATE");
		values[2] = colIdx < 0 ? defaultValues[2] : getStringOrNull(c, colIdx);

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
		final String[] values = new String[getColumns().length];
		final CallReport defaultObj = new CallReport();
		values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
		values[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTs()));
		values[2] = defaultObj.getCallState() == null ? null : defaultObj.getCallState().name();

		return values;
	}

	@SuppressWarnings("PMD.NcssMethodCount")
	@Override
	public CallReport newInstance(Cursor c) {
		final CallReport obj = new CallReport();
		obj.setId(c.getLong(0));
		obj.setTs(c.getLong(1));
		obj.setCallState(c.isNull(2) ? null : CallReport.CallState.valueOf(c.getString(2)));

		return obj;
	}

	@Override
	public ContentValues getEditableValues(CallReport obj) {
		final ContentValues cv = new ContentValues();
		cv.put("_id", obj.getId());
		cv.put("TS", obj.getTs());
		cv.put("CALLSTATE", obj.getCallState() == null ? null : obj.getCallState().name());

		return cv;
	}

	@Override
	public Query buildFilter(Query filter, CallReport obj) {
		final CallReport defaultObj = new CallReport();
		if (obj.getId() != defaultObj.getId()) {
			filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
		}
		if (obj.getTs() != defaultObj.getTs()) {
			filter = filter.eq(Columns.TS, LongConverter.GET.toSql(obj.getTs()));
		}
		if (obj.getCallState() != defaultObj.getCallState()) {
			filter = filter.eq(Columns.CALLSTATE, obj.getCallState() == null ? null : obj.getCallState().name());
		}

		return filter;
	}

	/**
	 * Description of columns
	 * 
	 */
	public enum Columns implements TableHelper.Column {
		/**
		 * asc and desc append the sort keyword to the constant name, for example "TS ASC".
		 */
		_id, TS, CALLSTATE;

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
