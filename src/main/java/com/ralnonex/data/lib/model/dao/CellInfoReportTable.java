/*
 * Maps CellInfoReport objects to and from a four-column SQLite table for the storm TableHelper.
 * The Columns enum sets the column names and their order, and createSql builds the schema in that
 * same order. Every read, write and bind method relies on that order. The id and timestamp go
 * through LongConverter, and each of the two extracted-info fields goes through its own converter
 * in both directions. A freshly built CellInfoReport supplies the defaults: it fills in columns a
 * cursor lacks and decides which fields buildFilter turns into conditions.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.db.converter.ExtractedCellInfoConverter;
import com.ralnonex.data.lib.db.converter.ExtractedNeighboursCellInfoConverter;
import com.ralnonex.data.lib.model.CellInfoReport;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.LongConverter;

public class CellInfoReportTable extends TableHelper<CellInfoReport> {

	/**
	 * Declaration order is the column order: newInstance reads cursor positions 0 to 3 and
	 * bindRowValues binds parameters 1 to 4 in this order, so adding or moving a constant means
	 * changing those methods too.
	 */
	public enum Columns implements Column {
		_id, TS, EXTRACTEDCELLINFO, EXTRACTEDNEIGHBORSCELL;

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
		return "CellInfoReport";
	}

	public Column getIdCol() {
		return Columns._id;
	}

	public long getId(CellInfoReport obj) {
		return obj.getId();
	}

	public void setId(CellInfoReport obj, long id) {
		obj.setId(id);
	}

	/**
	 * Every column clause but the last ends with a comma, and a new column must keep that pattern
	 * or the statement is invalid SQL.
	 */
	public String createSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName())
				.append('(');

		sb.append(Columns._id).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");

		sb.append(Columns.TS).append(" INTEGER NOT NULL,");

		sb.append(Columns.EXTRACTEDCELLINFO).append(" TEXT,");

		sb.append(Columns.EXTRACTEDNEIGHBORSCELL).append(" TEXT");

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
	 * Looks each column up by name, so a cursor with only some columns still works; an absent
	 * column (index -1) takes its string from getDefaultValues, in the same form that
	 * bindRowValues parses back.
	 */
	public String[] getRowValues(Cursor c) {
		String[] values = new String[getColumns().length];
		String[] defaultValues = getDefaultValues();
		int i;

		i = c.getColumnIndex("_id");
		values[0] = (i < 0) ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, i));

		i = c.getColumnIndex("TS");
		values[1] = (i < 0) ? defaultValues[1] : LongConverter.GET.toString(getLongOrNull(c, i));

		i = c.getColumnIndex("EXTRACTEDCELLINFO");
		values[2] = (i < 0) ? defaultValues[2] : ExtractedCellInfoConverter.GET.toString(getStringOrNull(c, i));

		i = c.getColumnIndex("EXTRACTEDNEIGHBORSCELL");
		values[3] = (i < 0) ? defaultValues[3] : ExtractedNeighboursCellInfoConverter.GET.toString(getStringOrNull(c, i));

		return values;
	}

	/**
	 * InsertHelper parameters are 1-based, so array slot n binds to parameter n+1, and a null slot
	 * becomes SQL NULL without reaching a converter.
	 */
	public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
		if (rowValues[0] == null) insHelper.bindNull(1);
		else  insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));

		if (rowValues[1] == null) insHelper.bindNull(2);
		else  insHelper.bind(2, LongConverter.GET.fromString(rowValues[1]));

		if (rowValues[2] == null) insHelper.bindNull(3);
		else  insHelper.bind(3, ExtractedCellInfoConverter.GET.fromString(rowValues[2]));

		if (rowValues[3] == null) insHelper.bindNull(4);
		else  insHelper.bind(4, ExtractedNeighboursCellInfoConverter.GET.fromString(rowValues[3]));

	}

	/**
	 * Uses whatever the no-argument CellInfoReport constructor sets, turned into SQL form and then
	 * into a string, like getRowValues.
	 */
	public String[] getDefaultValues() {
		String[] values = new String[getColumns().length];

		CellInfoReport defaultObj = new CellInfoReport();

		values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));

		values[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTs()));

		values[2] = ExtractedCellInfoConverter.GET.toString(ExtractedCellInfoConverter.GET.toSql(defaultObj.getExtractedCellInfo()));

		values[3] = ExtractedNeighboursCellInfoConverter.GET.toString(ExtractedNeighboursCellInfoConverter.GET.toSql(defaultObj.getExtractedNeighborsCell()));

		return values;
	}

	/**
	 * Reads by fixed position, so the cursor must project columns in Columns order.
	 */
	public CellInfoReport newInstance(Cursor c) {
		CellInfoReport obj = new CellInfoReport();

		obj.setId(c.getLong(0));

		obj.setTs(c.getLong(1));

		obj.setExtractedCellInfo(ExtractedCellInfoConverter.GET.fromSql(getStringOrNull(c, 2)));

		obj.setExtractedNeighborsCell(ExtractedNeighboursCellInfoConverter.GET.fromSql(getStringOrNull(c, 3)));

		return obj;
	}

	/**
	 * _id is included, so the values carry the object's current id along with its data.
	 */
	public ContentValues getEditableValues(CellInfoReport obj) {
		ContentValues cv = new ContentValues();
		cv.put("_id", obj.getId());

		cv.put("TS", obj.getTs());

		cv.put("EXTRACTEDCELLINFO", ExtractedCellInfoConverter.GET.toSql(obj.getExtractedCellInfo()));

		cv.put("EXTRACTEDNEIGHBORSCELL", ExtractedNeighboursCellInfoConverter.GET.toSql(obj.getExtractedNeighborsCell()));

		return cv;
	}

	/**
	 * Adds an equality condition only for fields that differ from a fresh CellInfoReport, so a
	 * field holding its default value can never be filtered on; the two extracted-info fields are
	 * compared with !=, that is, by reference.
	 */
	public Query buildFilter(Query filter, CellInfoReport obj) {
		CellInfoReport defaultObj = new CellInfoReport();
		if (obj.getId() != defaultObj.getId()) {
			filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
		}
		if (obj.getTs() != defaultObj.getTs()) {
			filter = filter.eq(Columns.TS, LongConverter.GET.toSql(obj.getTs()));
		}
		if (obj.getExtractedCellInfo() !=  defaultObj.getExtractedCellInfo()) {
			filter = filter.eq(Columns.EXTRACTEDCELLINFO, ExtractedCellInfoConverter.GET.toSql(obj.getExtractedCellInfo()));
		}
		if (obj.getExtractedNeighborsCell() !=  defaultObj.getExtractedNeighborsCell()) {
			filter = filter.eq(Columns.EXTRACTEDNEIGHBORSCELL, ExtractedNeighboursCellInfoConverter.GET.toSql(obj.getExtractedNeighborsCell()));
		}
		return filter;
	}
}
