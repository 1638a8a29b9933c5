/*
 * Maps CellularDataConnectionReport objects to a four-column SQLite table for the storm
 * TableHelper. _id and TS are stored as integers, and STATE and NETWORKTYPE are stored as TEXT
 * holding each enum constant's name(). Enum values are written with name() and read back with
 * valueOf. Renaming or removing a constant therefore leaves stored rows that newInstance cannot
 * read. A null enum field is stored as SQL NULL and read back as null.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.model.CellularDataConnectionReport;
import com.ralnonex.data.lib.model.TelephonyNetworkType;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.LongConverter;

public class CellularDataConnectionReportTable extends TableHelper<CellularDataConnectionReport> {

	/**
	 * Declaration order must match createSql, the cursor positions 0 to 3 read in newInstance and
	 * the parameters 1 to 4 bound in bindRowValues.
	 */
	public enum Columns implements Column {
		_id, TS, STATE, NETWORKTYPE;

		public String asc() {
			return name() + " ASC";
		}

		public String desc() {
			return name() + " DESC";
		}
	}

	public Column[] getColumns() {
		return Columns.values();
	}

	public String getTableName() {
		return "CellularDataConnectionReport";
	}

	public Column getIdCol() {
		return Columns._id;
	}

	public long getId(CellularDataConnectionReport obj) {
		return obj.getId();
	}

	public void setId(CellularDataConnectionReport obj, long id) {
		obj.setId(id);
	}

	public String createSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName())
				.append('(');

		sb.append(Columns._id).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");

		sb.append(Columns.TS).append(" INTEGER NOT NULL,");

		sb.append(Columns.STATE).append(" TEXT,");

		sb.append(Columns.NETWORKTYPE).append(" TEXT");

		sb.append(')');
		return sb.toString();
	}

	public String dropSql() {
		StringBuilder sb = new StringBuilder("DROP TABLE IF EXISTS ").append(getTableName());
		return sb.toString();
	}

	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * Finds each column by name, so a partial projection still works; a column the cursor lacks
	 * (index -1) takes its default string.
	 */
	public String[] getRowValues(Cursor c) {
		String[] values = new String[getColumns().length];
		String[] defaultValues = getDefaultValues();
		int i;

		i = c.getColumnIndex("_id");
		values[0] = (i < 0) ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, i));

		i = c.getColumnIndex("TS");
		values[1] = (i < 0) ? defaultValues[1] : LongConverter.GET.toString(getLongOrNull(c, i));

        // enum columns are stored by name
        i = c.getColumnIndex("STATE");
        values[2] = (i < 0) ? defaultValues[2] : getStringOrNull(c, i);

        i = c.getColumnIndex("NETWORKTYPE");
        values[3] = (i < 0) ? defaultValues[3] : getStringOrNull(c, i);

		return values;
	}

	/**
	 * Parameters are 1-based; the enum names are bound as plain strings, the same form that
	 * getRowValues and getEditableValues produce.
	 */
	public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
		if (rowValues[0] == null) insHelper.bindNull(1);
		else  insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));

		if (rowValues[1] == null) insHelper.bindNull(2);
		else  insHelper.bind(2, LongConverter.GET.fromString(rowValues[1]));

		if (rowValues[2] == null) insHelper.bindNull(3);
		else  insHelper.bind(3, rowValues[2]);

		if (rowValues[3] == null) insHelper.bindNull(4);
		else  insHelper.bind(4, rowValues[3]);

	}

	public String[] getDefaultValues() {
		String[] values = new String[getColumns().length];

		CellularDataConnectionReport defaultObj = new CellularDataConnectionReport();

		values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));

		values[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTs()));

        // A null default stays null rather than becoming a name, and bindRowValues then writes it
        // as SQL NULL.
        values[2] = (defaultObj.getState() == null) ? null : defaultObj.getState().name();
        values[3] = (defaultObj.getNetworkType() != null) ? defaultObj.getNetworkType().name() : null;

		return values;
	}

	public CellularDataConnectionReport newInstance(Cursor c) {
		CellularDataConnectionReport obj = new CellularDataConnectionReport();

		obj.setId(c.getLong(0));

		obj.setTs(c.getLong(1));

        // The isNull check keeps NULL from reaching valueOf, which rejects null and throws
        // IllegalArgumentException for text that is not a constant name.
        obj.setState(c.isNull(2) ? null : CellularDataConnectionReport.DataConnectionState.valueOf(c.getString(2)));

		obj.setNetworkType(!c.isNull(3) ? TelephonyNetworkType.valueOf(c.getString(3)) : null);

		return obj;
	}

	public ContentValues getEditableValues(CellularDataConnectionReport obj) {
		ContentValues cv = new ContentValues();
		cv.put("_id", obj.getId());

		cv.put("TS", obj.getTs());

        cv.put("STATE", obj.getState() == null ? null : obj.getState().name());
        cv.put("NETWORKTYPE", obj.getNetworkType() != null ? obj.getNetworkType().name() : null);

		return cv;
	}

	/**
	 * Only fields that differ from a fresh object become conditions. For enums, != compares
	 * constants by identity, which here means equality. For example, with only state changed from
	 * its default, just STATE equal to that name is added. A field set to null while its default
	 * is non-null adds an eq with a null value.
	 */
	public Query buildFilter(Query filter, CellularDataConnectionReport obj) {
		CellularDataConnectionReport defaultObj = new CellularDataConnectionReport();
		if (obj.getId() != defaultObj.getId()) {
			filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
		}
		if (obj.getTs() != defaultObj.getTs()) {
			filter = filter.eq(Columns.TS, LongConverter.GET.toSql(obj.getTs()));
		}
		if (obj.getState() !=  defaultObj.getState()) {
			filter = filter.eq(Columns.STATE, obj.getState() == null ? null : obj.getState().name());
		}
		if (obj.getNetworkType() !=  defaultObj.getNetworkType()) {
			filter = filter.eq(Columns.NETWORKTYPE, obj.getNetworkType() == null ? null : obj.getNetworkType().name());
		}
		return filter;
	}
}
