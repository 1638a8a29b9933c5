/*
 * Maps ConnectionReport objects onto a nine-column SQLite table and back. The Columns enum order,
 * the CREATE TABLE column order and the array slots 0 to 8 used by getRowValues, bindRowValues and
 * getDefaultValues all line up, so a column added or moved must change in every one of them. Rows
 * travel two ways: as string arrays (getRowValues reads them, bindRowValues writes them through an
 * insert helper) and as typed objects (newInstance reads them, getEditableValues builds
 * ContentValues for writes). Enum fields are stored as their constant names and booleans as 1 or
 * 0, and buildFilter turns an example object into equality conditions.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.NetworkInfo;

import com.ralnonex.data.lib.model.ConnectionReport;
import com.ralnonex.data.lib.model.RoamingType;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class ConnectionReportTable extends TableHelper<ConnectionReport> {

	@Override
	public String getTableName() {
		return "ConnectionReport";
	}

	@Override
	public Column[] getColumns() {
		return Columns.values();
	}

	@Override
	public long getId(ConnectionReport obj) {
		return obj.getId();
	}

	@Override
	public void setId(ConnectionReport obj, long id) {
		obj.setId(id);
	}

	@Override
	public Column getIdCol() {
		return Columns._id;
	}
	
	@Override
	public String createSql() {
		// Enum fields get TEXT columns holding the constant name, and booleans get INTEGER
		// columns. Besides the key, only TS and the three flag columns are NOT NULL, so the enum
		// columns and CELLULARNETWORKTYPE may hold NULL.
		return "CREATE TABLE IF NOT EXISTS ConnectionReport(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,TS INTEGER NOT NULL,NETWORKTYPE TEXT,NOCONNECTIVITY INTEGER NOT NULL,FAILOVER INTEGER NOT NULL,ROAMING INTEGER NOT NULL,CELLULARNETWORKTYPE TEXT,ROAMINGTYPE TEXT,STATE TEXT)";
	}

	@Override
	public String dropSql() {
		return "DROP TABLE IF EXISTS ConnectionReport";
	}

	@Override
	public String upgradeSql(int oldVersion, int newVersion) {
		return null;
	}

	@Override
	public String[] getRowValues(Cursor c) {
		String[] values = new String[getColumns().length];
		// Defaults come from a freshly built ConnectionReport on every call and fill any slot
		// whose column the cursor lacks. A cursor holding only _id and TS still yields a full
		// nine-slot array.
		String[] defaultValues = getDefaultValues();
		int colIdx;
		// Columns are found by name here, unlike in newInstance, so the cursor may hold them in
		// any order.
		colIdx = c.getColumnIndex("_id");
		values[0] = colIdx<0? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
		colIdx = c.getColumnIndex("TS");
		values[1] = colIdx<0? defaultValues[1] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
		colIdx = c.getColumnIndex("NETWORKTYPE");
		values[2] = colIdx<0? defaultValues[2] : getStringOrNull(c, colIdx);
		colIdx = c.getColumnIndex("NOCONNECTIVITY");
		// Flag integers become text through BooleanConverter, so bindRowValues can turn them back
		// with fromString.
		values[3] = colIdx<0? defaultValues[3] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));
		colIdx = c.getColumnIndex("FAILOVER");
		values[4] = colIdx<0? defaultValues[4] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));
		colIdx = c.getColumnIndex("ROAMING");
		values[5] = colIdx<0? defaultValues[5] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));
		colIdx = c.getColumnIndex("CELLULARNETWORKTYPE");
		values[6] = colIdx<0? defaultValues[6] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
		colIdx = c.getColumnIndex("ROAMINGTYPE");
		values[7] = colIdx<0? defaultValues[7] : getStringOrNull(c, colIdx);
		colIdx = c.getColumnIndex("STATE");
		values[8] = colIdx<0? defaultValues[8] : getStringOrNull(c, colIdx);
		return values;
	}

	@Override
	public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
		// InsertHelper parameters count from 1, so array slot i binds to parameter i+1. A null
		// slot binds SQL NULL rather than being skipped, which keeps every parameter set.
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
			insHelper.bind(4, BooleanConverter.GET.fromString(rowValues[3]));
		}
		if (rowValues[4] == null) {
			insHelper.bindNull(5);
		} else {
			insHelper.bind(5, BooleanConverter.GET.fromString(rowValues[4]));
		}
		if (rowValues[5] == null) {
			insHelper.bindNull(6);
		} else {
			insHelper.bind(6, BooleanConverter.GET.fromString(rowValues[5]));
		}
		if (rowValues[6] == null) {
			insHelper.bindNull(7);
		} else {
			insHelper.bind(7, StringConverter.GET.fromString(rowValues[6]));
		}
		if (rowValues[7] == null) {
			insHelper.bindNull(8);
		} else {
			insHelper.bind(8, rowValues[7]);
		}
		if (rowValues[8] == null) {
			insHelper.bindNull(9);
		} else {
			insHelper.bind(9, rowValues[8]);
		}
	}

	@Override
	public String[] getDefaultValues() {
		String[] values = new String[getColumns().length];
		// The defaults follow whatever a new ConnectionReport holds, and enum fields left null
		// there give null slots.
		ConnectionReport defaultObj = new ConnectionReport();
		values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
		values[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTs()));
		values[2] = defaultObj.getNetworkType() == null? null : defaultObj.getNetworkType().name();
		values[3] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(defaultObj.isNoConnectivity()));
		values[4] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(defaultObj.isFailOver()));
		values[5] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(defaultObj.isRoaming()));
		values[6] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getCellularNetworkType()));
		values[7] = defaultObj.getRoamingType() == null? null : defaultObj.getRoamingType().name();
		values[8] = defaultObj.getState() == null? null : defaultObj.getState().name();
		return values;
	}

	@Override
	public ConnectionReport newInstance(Cursor c) {
		ConnectionReport obj = new ConnectionReport();
		// Values are read by position 0 to 8, so the cursor must hold all nine columns in table
		// order, as SELECT * on this table does.
		obj.setId(c.getLong(0));
		obj.setTs(c.getLong(1));
		// Enum text is turned back by valueOf, which throws IllegalArgumentException when the
		// stored name matches no constant.
		obj.setNetworkType(c.isNull(2) ? null : ConnectionReport.NetworkType.valueOf(c.getString(2)));
		// Only the stored value 1 reads as true, matching the 1 or 0 that getEditableValues
		// writes; any other integer reads as false.
		obj.setNoConnectivity(c.getInt(3)==1);
		obj.setFailOver(c.getInt(4)==1);
		obj.setRoaming(c.getInt(5)==1);
		obj.setCellularNetworkType(c.getString(6));
		obj.setRoamingType(c.isNull(7) ? null : RoamingType.valueOf(c.getString(7)));
		obj.setState(c.isNull(8) ? null : NetworkInfo.State.valueOf(c.getString(8)));
		return obj;
	}

	@Override
	public ContentValues getEditableValues(ConnectionReport obj) {
		ContentValues cv = new ContentValues();
		cv.put("_id", obj.getId());
		cv.put("TS", obj.getTs());
		cv.put("NETWORKTYPE", obj.getNetworkType() == null? null : obj.getNetworkType().name());
		cv.put("NOCONNECTIVITY", obj.isNoConnectivity() ? 1 : 0);
		cv.put("FAILOVER", obj.isFailOver() ? 1 : 0);
		cv.put("ROAMING", obj.isRoaming() ? 1 : 0);
		cv.put("CELLULARNETWORKTYPE", obj.getCellularNetworkType());
		cv.put("ROAMINGTYPE", obj.getRoamingType() == null? null : obj.getRoamingType().name());
		cv.put("STATE", obj.getState() == null? null : obj.getState().name());
		return cv;
	}
	
	@Override
	public Query buildFilter(Query filter, ConnectionReport obj) {
		// This is query by example. A field adds an equality condition only when it differs from a
		// new ConnectionReport, so a field left at its default adds none and cannot be searched
		// for this way. For example, an object that differs from the default only in ts, set to
		// 5000, yields just TS = 5000.
		ConnectionReport defaultObj = new ConnectionReport();
		if (obj.getId() != defaultObj.getId()) {
			filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
		}
		if (obj.getTs() != defaultObj.getTs()) {
			filter = filter.eq(Columns.TS, LongConverter.GET.toSql(obj.getTs()));
		}
		// Enum fields compare by identity, which for enum constants is the same as equality, and
		// they are filtered on their constant name.
		if (obj.getNetworkType() != defaultObj.getNetworkType()) {
			filter = filter.eq(Columns.NETWORKTYPE, obj.getNetworkType() == null? null : obj.getNetworkType().name());
		}
		if (obj.isNoConnectivity() != defaultObj.isNoConnectivity()) {
			filter = filter.eq(Columns.NOCONNECTIVITY, BooleanConverter.GET.toSql(obj.isNoConnectivity()));
		}
		if (obj.isFailOver() != defaultObj.isFailOver()) {
			filter = filter.eq(Columns.FAILOVER, BooleanConverter.GET.toSql(obj.isFailOver()));
		}
		if (obj.isRoaming() != defaultObj.isRoaming()) {
			filter = filter.eq(Columns.ROAMING, BooleanConverter.GET.toSql(obj.isRoaming()));
		}
		if (obj.getCellularNetworkType() != defaultObj.getCellularNetworkType()) {
			filter = filter.eq(Columns.CELLULARNETWORKTYPE, StringConverter.GET.toSql(obj.getCellularNetworkType()));
		}
		if (obj.getRoamingType() != defaultObj.getRoamingType()) {
			filter = filter.eq(Columns.ROAMINGTYPE, obj.getRoamingType() == null? null : obj.getRoamingType().name());
		}
		if (obj.getState() != defaultObj.getState()) {
			filter = filter.eq(Columns.STATE, obj.getState() == null? null : obj.getState().name());
		}
		return filter;
	}

	/**
	 * Constant names are exactly the SQL column names, and their declaration order is the column
	 * order. asc and desc build order clauses from name(), so TS.desc() gives "TS DESC".
	 */
	public static enum Columns implements Column {
		_id, TS, NETWORKTYPE, NOCONNECTIVITY, FAILOVER, ROAMING, CELLULARNETWORKTYPE, ROAMINGTYPE, STATE;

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
