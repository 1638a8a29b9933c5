/*
 * Maps ActivityRecognitionReport objects to and from the ActivityRecognitionReport table for the
 * storm TableHelper base class. Each positional method follows the order of the Columns constants.
 * Row value arrays use index i for the column with ordinal i, insert parameters are bound at i+1,
 * and cursor column i fills field i. USERACTIVITYTYPE holds a UserActivityType constant name as
 * TEXT. TS and CONFIDENCE are declared NOT NULL.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.model.ActivityRecognitionReport;
import com.ralnonex.data.lib.model.UserActivityType;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;

@SuppressWarnings("PMD.GodClass")
public class ActivityRecognitionReportTable extends TableHelper<ActivityRecognitionReport> {

	@Override
	public String getTableName() {
		return "ActivityRecognitionReport";
	}

	@Override
	public Column[] getColumns() {
		return Columns.values();
	}

	@Override
	public long getId(ActivityRecognitionReport obj) {
		return obj.getId();
	}

	@Override
	public void setId(ActivityRecognitionReport obj, long id) {
		obj.setId(id);
	}

	@Override
	public Column getIdCol() {
		return Columns._id;
	}

	@Override
	public String createSql() {
		// The column order here must match the Columns constants, because newInstance reads by
		// position.
		return "CREATE TABLE IF NOT EXISTS ActivityRecognitionReport(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "TS INTEGER NOT NULL,USERACTIVITYTYPE TEXT,CONFIDENCE INTEGER NOT NULL)";
	}

	@Override
	public String dropSql() {
		return "DROP TABLE IF EXISTS ActivityRecognitionReport";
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
		colIdx = c.getColumnIndex("USERACTIVITYTYPE");
		values[2] = colIdx < 0 ? defaultValues[2] : getStringOrNull(c, colIdx);
		colIdx = c.getColumnIndex("CONFIDENCE");
		values[3] = colIdx < 0 ? defaultValues[3] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx));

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
		if (rowValues[3] == null) {
			insHelper.bindNull(4);
		} else {
			insHelper.bind(4, IntegerConverter.GET.fromString(rowValues[3]));
		}
	}

	@Override
	public String[] getDefaultValues() {
		final String[] values = new String[getColumns().length];
		final ActivityRecognitionReport defaultObj = new ActivityRecognitionReport();
		values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
		values[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTs()));
		values[2] = defaultObj.getUserActivityType() == null ? null : defaultObj.getUserActivityType().name();
		values[3] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultObj.getConfidence()));

		return values;
	}

	@SuppressWarnings("PMD.NcssMethodCount")
	@Override
	public ActivityRecognitionReport newInstance(Cursor c) {
		final ActivityRecognitionReport obj = new ActivityRecognitionReport();
		obj.setId(c.getLong(0));
		obj.setTs(c.getLong(1));
		obj.setUserActivityType(
				c.isNull(2) ? null : UserActivityType.valueOf(c.getString(2)));
		obj.setConfidence(c.getInt(3));

		return obj;
	}

	@Override
	public ContentValues getEditableValues(ActivityRecognitionReport obj) {
		final ContentValues cv = new ContentValues();
		cv.put("_id", obj.getId());
		cv.put("TS", obj.getTs());
		cv.put("USERACTIVITYTYPE",
				obj.getUserActivityType() == null ? null : obj.getUserActivityType().name());
		cv.put("CONFIDENCE", obj.getConfidence());

		return cv;
	}

	@Override
	public Query buildFilter(Query filter, ActivityRecognitionReport obj) {
		final ActivityRecognitionReport defaultObj = new ActivityRecognitionReport();
		if (obj.getId() != defaultObj.getId()) {
			filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
		}
		if (obj.getTs() != defaultObj.getTs()) {
			filter = filter.eq(Columns.TS, LongConverter.GET.toSql(obj.getTs()));
		}
		if (obj.getUserActivityType() != defaultObj.getUserActivityType()) {
			filter = filter.eq(
					Columns.USERACTIVITYTYPE,
					obj.getUserActivityType() == null ? null : obj.getUserActivityType().name());
		}
		if (obj.getConfidence() != defaultObj.getConfidence()) {
			filter = filter.eq(Columns.CONFIDENCE, IntegerConverter.GET.toSql(obj.getConfidence()));
		}

		return filter;
	}

	/**
	 * Description of columns
	 * 
	 */
	public enum Columns implements TableHelper.Column {
		/**
		 * asc and desc join the constant name with the sort keyword, for example "TS DESC".
		 */
		_id, TS, USERACTIVITYTYPE, CONFIDENCE;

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
