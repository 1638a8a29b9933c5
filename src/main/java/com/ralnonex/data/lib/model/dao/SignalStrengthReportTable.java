/*
 * Maps SignalStrengthReport objects to and from rows of a five-column SQLite table for the Storm
 * TableHelper framework. The declaration order of the Columns enum sets the array positions shared
 * by getRowValues, bindRowValues and getDefaultValues, and the cursor positions read by
 * newInstance. getRowValues and bindRowValues turn a row into strings and back through the column
 * converters. getEditableValues prepares values for writes. buildFilter turns the non-default
 * fields of an example object into equality conditions.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.db.converter.ExtractedSignalConverter;
import com.ralnonex.data.lib.model.SignalStrengthReport;
import com.ralnonex.data.lib.model.TelephonyNetworkType;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;

public class SignalStrengthReportTable extends TableHelper<SignalStrengthReport> {

	/**
	 * Must stay equal to the table name used in createSql and dropSql.
	 */
	public String getTableName() {
		return "SignalStrengthReport";
	}

	/**
	 * Enum declaration order gives the positions 0 to 4 used by the value arrays and by the
	 * positional cursor reads in newInstance, so reordering constants shifts every one of them.
	 */
	public Column[] getColumns() {
		return Columns.values();
	}

	public long getId(SignalStrengthReport obj) {
		return obj.getId();
	}

	public void setId(SignalStrengthReport obj, long id) {
		obj.setId(id);
	}

	public Column getIdCol() {
		return Columns._id;
	}

	/**
	 * NETWORKTYPE holds an enum constant name as text, and EXTRACTEDSIGNAL holds the converter's
	 * text form. TS and SIGNALSTRENGTH are NOT NULL, and getEditableValues always supplies them
	 * from the object's getters.
	 */
	public String createSql() {
		return "CREATE TABLE IF NOT EXISTS SignalStrengthReport("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "TS INTEGER NOT NULL,"
				+ "NETWORKTYPE TEXT,"
				+ "SIGNALSTRENGTH INTEGER NOT NULL,"
				+ "EXTRACTEDSIGNAL TEXT" + ")";
	}

	public String dropSql() {
		return "DROP TABLE IF EXISTS SignalStrengthReport";
	}

	/**
	 * No upgrade statement is supplied for any pair of versions.
	 */
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * Columns are looked up by name, so the cursor may hold them in any order or leave some out. A
	 * column that is absent takes its value from getDefaultValues. The result is one string per
	 * column in Columns order, which is the shape bindRowValues reads back.
	 */
	public String[] getRowValues(Cursor c) {
		String[] values = new String[getColumns().length];
		String[] defaultValues = getDefaultValues();

		int colIdx;

		colIdx = c.getColumnIndex("_id");
		values[0] = colIdx < 0 ? defaultValues[0]
				: LongConverter.GET.toString(this.getLongOrNull(c, colIdx));

		colIdx = c.getColumnIndex("TS");
		values[1] = colIdx < 0 ? defaultValues[1]
				: LongConverter.GET.toString(this.getLongOrNull(c, colIdx));

		colIdx = c.getColumnIndex("NETWORKTYPE");
		values[2] = colIdx < 0 ? defaultValues[2]
				: this.getStringOrNull(c, colIdx);

		colIdx = c.getColumnIndex("SIGNALSTRENGTH");
		values[3] = colIdx < 0 ? defaultValues[3]
				: IntegerConverter.GET.toString(this.getIntOrNull(c, colIdx));

		colIdx = c.getColumnIndex("EXTRACTEDSIGNAL");
		values[4] = colIdx < 0 ? defaultValues[4]
				: ExtractedSignalConverter.GET.toString(this.getStringOrNull(c,
						colIdx));

		return values;
	}

	/**
	 * InsertHelper bind positions are 1-based, so rowValues[i] goes to position i+1. A null string
	 * binds SQL NULL and never reaches a converter's fromString.
	 */
	public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
		if (rowValues[0] == null)
			insHelper.bindNull(1);
		else
			insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));

		if (rowValues[1] == null)
			insHelper.bindNull(2);
		else
			insHelper.bind(2, LongConverter.GET.fromString(rowValues[1]));

		if (rowValues[2] == null)
			insHelper.bindNull(3);
		else
			insHelper.bind(3, rowValues[2]);

		if (rowValues[3] == null)
			insHelper.bindNull(4);
		else
			insHelper.bind(4, IntegerConverter.GET.fromString(rowValues[3]));

		if (rowValues[4] == null)
			insHelper.bindNull(5);
		else
			insHelper
					.bind(5, ExtractedSignalConverter.GET.fromString(rowValues[4]));
	}

	/**
	 * Defaults come from a freshly constructed SignalStrengthReport, so they follow whatever its
	 * no-arg constructor sets. getRowValues uses them for columns missing from a cursor.
	 */
	public String[] getDefaultValues() {
		String[] values = new String[getColumns().length];

		SignalStrengthReport defaultObj = new SignalStrengthReport();

		values[0] = LongConverter.GET
				.toString(LongConverter.GET.toSql(defaultObj.getId()));

		values[1] = LongConverter.GET
				.toString(LongConverter.GET.toSql(defaultObj.getTs()));

		// The enum is stored by name(), and newInstance reverses this with valueOf. Renaming a
		// constant therefore makes existing rows fail to load, because valueOf throws
		// IllegalArgumentException for an unknown name.
		values[2] = (defaultObj.getNetworkType() == null ? null : defaultObj
				.getNetworkType().name());

		values[3] = IntegerConverter.GET.toString(IntegerConverter.GET
				.toSql(defaultObj.getSignalStrength()));

		values[4] = ExtractedSignalConverter.GET.toString(
				ExtractedSignalConverter.GET.toSql(defaultObj
						.getExtractedSignal()));

		return values;
	}

	/**
	 * Reads by position, so the cursor must hold the columns in Columns order, as a SELECT * on
	 * the table from createSql does.
	 */
	public SignalStrengthReport newInstance(Cursor c) {
		SignalStrengthReport obj = new SignalStrengthReport();

		obj.setId(c.getLong(0));

		obj.setTs(c.getLong(1));

		// The isNull check is needed because Enum.valueOf throws NullPointerException for a null
		// name.
		obj.setNetworkType(c.isNull(2) ? null : TelephonyNetworkType
				.valueOf(c.getString(2)));

		obj.setSignalStrength(c.getInt(3));

		obj.setExtractedSignal(ExtractedSignalConverter.GET.fromSql(this
				.getStringOrNull(c, 4)));

		return obj;
	}

	/**
	 * Includes _id, so these values carry the object's current id into the write.
	 */
	public ContentValues getEditableValues(SignalStrengthReport obj) {
		ContentValues cv = new ContentValues();

		cv.put("_id", obj.getId());

		cv.put("TS", obj.getTs());

		cv.put("NETWORKTYPE", obj.getNetworkType() == null ? null : obj
				.getNetworkType().name());

		cv.put("SIGNALSTRENGTH", obj.getSignalStrength());

		cv.put("EXTRACTEDSIGNAL", ExtractedSignalConverter.GET.toSql(obj
				.getExtractedSignal()));

		return cv;
	}

	/**
	 * A field becomes an equality condition only when it differs from a new object's value, so
	 * fields left at their defaults act as wildcards. As a result, a value equal to the
	 * constructor default can't be matched this way. For example, if the default signal strength
	 * is 0, an example with 0 adds no SIGNALSTRENGTH condition.
	 */
	public Query buildFilter(Query filter, SignalStrengthReport obj) {
		SignalStrengthReport defaultObj = new SignalStrengthReport();

		if (obj.getId() != defaultObj.getId())
			filter = filter.eq(
					Columns._id,
					LongConverter.GET.toSql(obj.getId()));

		if (obj.getTs() != defaultObj.getTs())
			filter = filter.eq(
					Columns.TS,
					LongConverter.GET.toSql(obj.getTs()));

		if (obj.getNetworkType() != defaultObj.getNetworkType())
			filter = filter.eq(
					Columns.NETWORKTYPE,
					(obj.getNetworkType() == null ? null : obj.getNetworkType()
							.name()));

		if (obj.getSignalStrength() != defaultObj.getSignalStrength())
			filter = filter.eq(
					Columns.SIGNALSTRENGTH,
					IntegerConverter.GET.toSql(obj.getSignalStrength()));

		// Compares object references, so any instance other than the default object's own adds a
		// condition.
		if (obj.getExtractedSignal() != defaultObj.getExtractedSignal())
			filter = filter.eq(
					Columns.EXTRACTEDSIGNAL,
					ExtractedSignalConverter.GET.toSql(obj.getExtractedSignal()));

		return filter;
	}

	/**
	 * Constant names are the literal SQL column names, and they are used in Query conditions and
	 * in asc and desc.
	 */
	public enum Columns implements Column {
		_id,

		TS,

		NETWORKTYPE,

		SIGNALSTRENGTH,

		EXTRACTEDSIGNAL;

		/**
		 * Builds an ORDER BY fragment, for example TS.desc() gives "TS DESC".
		 */
		public String asc() {
			return this.name() + " ASC";
		}

		public String desc() {
			return this.name() + " DESC";
		}
	}

}
