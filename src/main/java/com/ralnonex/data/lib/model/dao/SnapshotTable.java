/*
 * Maps Snapshot objects to and from a 32-column SQLite table through the Storm TableHelper
 * contract. The Columns enum, createSql, getRowValues, bindRowValues, getDefaultValues and
 * newInstance all depend on one shared column order. Index i in a string row, cursor position i
 * and insert parameter i+1 all name the same column. Enum fields are stored as their constant
 * names and SENT as a 0/1 integer, while the cell, signal, neighbour and location objects are
 * stored as text made by their own converters. getRowValues and bindRowValues carry a row as an
 * array of strings, while newInstance, getEditableValues and buildFilter move data directly
 * between a Snapshot and the database.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.NetworkInfo;

import com.ralnonex.data.lib.db.converter.ExtractedCellInfoConverter;
import com.ralnonex.data.lib.db.converter.ExtractedNeighboursCellInfoConverter;
import com.ralnonex.data.lib.db.converter.ExtractedSignalConverter;
import com.ralnonex.data.lib.db.converter.LocationConverter;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.model.CallReport;
import com.ralnonex.data.lib.model.ConnectionReport;
import com.ralnonex.data.lib.model.ServiceStateReport;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.TelephonyNetworkType;
import com.ralnonex.data.lib.model.UserActivityType;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.FloatConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Holds no state of its own, so every method builds what it needs on each call. getRowValues
 * (through getDefaultValues) and buildFilter each construct a fresh Snapshot to learn its default
 * field values.
 */
public class SnapshotTable extends TableHelper<Snapshot> {

    /**
     * The name returned here must stay equal to the one written out in createSql and dropSql,
     * because those strings spell it separately.
     */
    @Override
    public String getTableName() {
        return "Snapshot";
    }

    /**
     * Returns the enum constants in declaration order. Its length (32) sizes the string arrays in
     * getRowValues and getDefaultValues, and that order gives the index each array slot stands
     * for.
     */
    @Override
    public TableHelper.Column[] getColumns() {
        return Columns.values();
    }

    @Override
    public long getId(Snapshot obj) {
        return obj.getId();
    }

    @Override
    public void setId(Snapshot obj, long id) {
        obj.setId(id);
    }

    /**
     * Names _id as the key column; createSql declares it the AUTOINCREMENT primary key.
     */
    @Override
    public Column getIdCol() {
        return Columns._id;
    }

    /**
     * Column order here must match the Columns enum and the positional reads in newInstance, which
     * use indexes 0 to 31 in this order. The numeric columns are NOT NULL, while text columns,
     * including the enum-name columns, accept NULL. IF NOT EXISTS lets this run against a database
     * that already has the table.
     */
    @Override
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS Snapshot("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "SCANID TEXT,"
                + "SENT INTEGER NOT NULL,"
                + "SID TEXT,"
                + "TIME INTEGER NOT NULL,"
                + "LASTDURATION INTEGER NOT NULL,"
                + "TYPE TEXT,"
                + "REASON TEXT,"
                + "NETWORKTYPE TEXT,"
                + "LASTNETWORKTYPE TEXT,"
                + "RX INTEGER NOT NULL,"
                + "NEIGHBOURSCELLINFO TEXT,"
                + "SIGNALINFO TEXT,"
                + "CELLINFO TEXT,"
                + "CONNECTIVITYTYPE TEXT,"
                + "LASTCONNECTIVITYTYPE TEXT,"
                + "CONNECTIVTYSTATE TEXT,"
                + "SERVICESTATUS TEXT,"
                + "LASTSERVICESTATUS TEXT,"
                + "LOCATION TEXT,"
                + "ACCURACY REAL NOT NULL,"
                + "SPEED REAL NOT NULL,"
                + "LOCATIONTIMESTAMP INTEGER NOT NULL,"
                + "LOCATIONPROVIDER TEXT,"
                + "GPSSTATUS TEXT,"
                + "ENVIRONMENT TEXT,"
                + "ENVIRONMENTCONFIDENCE REAL NOT NULL,"
                + "ENVIRONMENTTIME INTEGER NOT NULL,"
                + "ENVIRONMENTDETECTOR TEXT,"
                + "USERACTIVITYTYPE TEXT,"
                + "USERACTIVITYCONFIDENCE REAL NOT NULL,"
                + "USERACTIVITYTIME INTEGER NOT NULL)";
    }

    /**
     * IF EXISTS keeps this from failing when the table was never created.
     */
    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS Snapshot";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        return null;
    }

    /**
     * Reads the current cursor row into 32 strings, finding each column by name rather than by
     * position. A cursor that projects only some columns therefore still works: any column it
     * lacks gets the value a fresh Snapshot would hold. Numeric and converter-backed columns pass
     * through their converter's toString, while enum columns are copied as the raw stored name.
     * The resulting array has the layout that bindRowValues expects.
     */
    @Override
    public String[] getRowValues(Cursor c) {
        // Sized from getColumns, so there is one slot per Columns constant; the hard-coded indexes
        // below assume the enum order.
        String[] values = new String[getColumns().length];
        // Computed once per call, which constructs one new Snapshot, so a fallback is ready for
        // any column the cursor is missing.
        String[] defaultValues = getDefaultValues();
        int colIdx;

        // getColumnIndex returns -1 for an absent name. For example, a cursor without _id leaves
        // values[0] as the default object's id string.
        colIdx = c.getColumnIndex("_id");
        values[0] = (colIdx < 0) ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("SCANID");
        values[1] = (colIdx < 0) ? defaultValues[1] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("SENT");
        // SENT is stored as an integer, so it is read as an int and rendered by BooleanConverter.
        values[2] = (colIdx < 0) ? defaultValues[2] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex("SID");
        values[3] = (colIdx < 0) ? defaultValues[3] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("TIME");
        values[4] = (colIdx < 0) ? defaultValues[4] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("LASTDURATION");
        values[5] = (colIdx < 0) ? defaultValues[5] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("TYPE");
        // Enum columns already hold the constant name as text, so no converter is applied here or
        // in bindRowValues.
        values[6] = (colIdx < 0) ? defaultValues[6] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("REASON");
        values[7] = (colIdx < 0) ? defaultValues[7] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("NETWORKTYPE");
        values[8] = (colIdx < 0) ? defaultValues[8] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("LASTNETWORKTYPE");
        values[9] = (colIdx < 0) ? defaultValues[9] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("RX");
        // RX is an INTEGER column and is rendered through IntegerConverter.
        values[10] = (colIdx < 0) ? defaultValues[10] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex("NEIGHBOURSCELLINFO");
        // The neighbour, signal and cell columns, and LOCATION below, hold text written by their
        // own converters, and the same converter turns it into the row string.
        values[11] = (colIdx < 0) ? defaultValues[11] : ExtractedNeighboursCellInfoConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("SIGNALINFO");
        values[12] = (colIdx < 0) ? defaultValues[12] : ExtractedSignalConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("CELLINFO");
        values[13] = (colIdx < 0) ? defaultValues[13] : ExtractedCellInfoConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("CONNECTIVITYTYPE");
        values[14] = (colIdx < 0) ? defaultValues[14] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("LASTCONNECTIVITYTYPE");
        values[15] = (colIdx < 0) ? defaultValues[15] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("CONNECTIVTYSTATE");
        values[16] = (colIdx < 0) ? defaultValues[16] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("SERVICESTATUS");
        values[17] = (colIdx < 0) ? defaultValues[17] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("LASTSERVICESTATUS");
        values[18] = (colIdx < 0) ? defaultValues[18] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("LOCATION");
        values[19] = (colIdx < 0) ? defaultValues[19] : LocationConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("ACCURACY");
        // ACCURACY and the other REAL columns go through FloatConverter, which bindRowValues also
        // uses to parse them back.
        values[20] = (colIdx < 0) ? defaultValues[20] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));
        colIdx = c.getColumnIndex("SPEED");
        values[21] = (colIdx < 0) ? defaultValues[21] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));
        colIdx = c.getColumnIndex("LOCATIONTIMESTAMP");
        values[22] = (colIdx < 0) ? defaultValues[22] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("LOCATIONPROVIDER");
        values[23] = (colIdx < 0) ? defaultValues[23] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("GPSSTATUS");
        values[24] = (colIdx < 0) ? defaultValues[24] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("ENVIRONMENT");
        values[25] = (colIdx < 0) ? defaultValues[25] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("ENVIRONMENTCONFIDENCE");
        values[26] = (colIdx < 0) ? defaultValues[26] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));
        colIdx = c.getColumnIndex("ENVIRONMENTTIME");
        values[27] = (colIdx < 0) ? defaultValues[27] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("ENVIRONMENTDETECTOR");
        values[28] = (colIdx < 0) ? defaultValues[28] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("USERACTIVITYTYPE");
        values[29] = (colIdx < 0) ? defaultValues[29] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("USERACTIVITYCONFIDENCE");
        values[30] = (colIdx < 0) ? defaultValues[30] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));
        colIdx = c.getColumnIndex("USERACTIVITYTIME");
        values[31] = (colIdx < 0) ? defaultValues[31] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        return values;
    }

    /**
     * Binds a string row from getRowValues into an insert statement. InsertHelper parameters are
     * 1-based, so rowValues[i] goes to parameter i+1; for example, rowValues[10] (RX) goes to
     * parameter 11. A null entry binds SQL NULL. Otherwise the column's converter turns the string
     * back into its SQL value with fromString.
     */
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
        if (rowValues[0] == null) {
            insHelper.bindNull(1);
        } else {
            // _id is bound like any other column, so the inserted row takes the id carried in the
            // array. When rowValues[0] is null, SQLite assigns one, since _id is an INTEGER
            // PRIMARY KEY.
            insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));
        }
        if (rowValues[1] == null) {
            insHelper.bindNull(2);
        } else {
            insHelper.bind(2, StringConverter.GET.fromString(rowValues[1]));
        }
        if (rowValues[2] == null) {
            insHelper.bindNull(3);
        } else {
            // SENT is bound through BooleanConverter, the inverse of how getRowValues reads it.
            insHelper.bind(3, BooleanConverter.GET.fromString(rowValues[2]));
        }
        if (rowValues[3] == null) {
            insHelper.bindNull(4);
        } else {
            insHelper.bind(4, StringConverter.GET.fromString(rowValues[3]));
        }
        if (rowValues[4] == null) {
            insHelper.bindNull(5);
        } else {
            insHelper.bind(5, LongConverter.GET.fromString(rowValues[4]));
        }
        if (rowValues[5] == null) {
            insHelper.bindNull(6);
        } else {
            insHelper.bind(6, LongConverter.GET.fromString(rowValues[5]));
        }
        if (rowValues[6] == null) {
            insHelper.bindNull(7);
        } else {
            // Enum names are bound as plain strings, mirroring the raw copy in getRowValues.
            insHelper.bind(7, rowValues[6]);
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
        if (rowValues[9] == null) {
            insHelper.bindNull(10);
        } else {
            insHelper.bind(10, rowValues[9]);
        }
        if (rowValues[10] == null) {
            insHelper.bindNull(11);
        } else {
            insHelper.bind(11, IntegerConverter.GET.fromString(rowValues[10]));
        }
        if (rowValues[11] == null) {
            insHelper.bindNull(12);
        } else {
            // Converter-backed text columns are restored with fromString, the counterpart of
            // toString in getRowValues.
            insHelper.bind(12, ExtractedNeighboursCellInfoConverter.GET.fromString(rowValues[11]));
        }
        if (rowValues[12] == null) {
            insHelper.bindNull(13);
        } else {
            insHelper.bind(13, ExtractedSignalConverter.GET.fromString(rowValues[12]));
        }
        if (rowValues[13] == null) {
            insHelper.bindNull(14);
        } else {
            insHelper.bind(14, ExtractedCellInfoConverter.GET.fromString(rowValues[13]));
        }
        if (rowValues[14] == null) {
            insHelper.bindNull(15);
        } else {
            insHelper.bind(15, rowValues[14]);
        }
        if (rowValues[15] == null) {
            insHelper.bindNull(16);
        } else {
            insHelper.bind(16, rowValues[15]);
        }
        if (rowValues[16] == null) {
            insHelper.bindNull(17);
        } else {
            insHelper.bind(17, rowValues[16]);
        }
        if (rowValues[17] == null) {
            insHelper.bindNull(18);
        } else {
            insHelper.bind(18, rowValues[17]);
        }
        if (rowValues[18] == null) {
            insHelper.bindNull(19);
        } else {
            insHelper.bind(19, rowValues[18]);
        }
        if (rowValues[19] == null) {
            insHelper.bindNull(20);
        } else {
            insHelper.bind(20, LocationConverter.GET.fromString(rowValues[19]));
        }
        if (rowValues[20] == null) {
            insHelper.bindNull(21);
        } else {
            insHelper.bind(21, FloatConverter.GET.fromString(rowValues[20]));
        }
        if (rowValues[21] == null) {
            insHelper.bindNull(22);
        } else {
            insHelper.bind(22, FloatConverter.GET.fromString(rowValues[21]));
        }
        if (rowValues[22] == null) {
            insHelper.bindNull(23);
        } else {
            insHelper.bind(23, LongConverter.GET.fromString(rowValues[22]));
        }
        if (rowValues[23] == null) {
            insHelper.bindNull(24);
        } else {
            insHelper.bind(24, StringConverter.GET.fromString(rowValues[23]));
        }
        if (rowValues[24] == null) {
            insHelper.bindNull(25);
        } else {
            insHelper.bind(25, StringConverter.GET.fromString(rowValues[24]));
        }
        if (rowValues[25] == null) {
            insHelper.bindNull(26);
        } else {
            insHelper.bind(26, rowValues[25]);
        }
        if (rowValues[26] == null) {
            insHelper.bindNull(27);
        } else {
            insHelper.bind(27, FloatConverter.GET.fromString(rowValues[26]));
        }
        if (rowValues[27] == null) {
            insHelper.bindNull(28);
        } else {
            insHelper.bind(28, LongConverter.GET.fromString(rowValues[27]));
        }
        if (rowValues[28] == null) {
            insHelper.bindNull(29);
        } else {
            insHelper.bind(29, StringConverter.GET.fromString(rowValues[28]));
        }
        if (rowValues[29] == null) {
            insHelper.bindNull(30);
        } else {
            insHelper.bind(30, rowValues[29]);
        }
        if (rowValues[30] == null) {
            insHelper.bindNull(31);
        } else {
            insHelper.bind(31, FloatConverter.GET.fromString(rowValues[30]));
        }
        if (rowValues[31] == null) {
            insHelper.bindNull(32);
        } else {
            insHelper.bind(32, LongConverter.GET.fromString(rowValues[31]));
        }
    }

    /**
     * Builds the string row of a freshly constructed Snapshot, using the same layout and
     * converters as getRowValues, so it can fill in any column a cursor lacks. Each value goes
     * from object to SQL form with toSql, then to a string with toString.
     */
    @Override
    public String[] getDefaultValues() {
        // Same length and order as in getRowValues, so the two arrays can be indexed together.
        String[] values = new String[getColumns().length];
        Snapshot defaultObj = new Snapshot();
        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
        values[1] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getScanId()));
        values[2] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(defaultObj.isSent()));
        values[3] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getSid()));
        values[4] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTime()));
        values[5] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getLastDuration()));
        // Enum fields have no converter: a null field stays null, and otherwise its constant name
        // is used, matching how TYPE and the other enum columns are stored.
        values[6] = defaultObj.getType() == null ? null : defaultObj.getType().name();
        values[7] = defaultObj.getReason() == null ? null : defaultObj.getReason().name();
        values[8] = defaultObj.getNetworkType() == null ? null : defaultObj.getNetworkType().name();
        values[9] = defaultObj.getLastNetworkType() == null ? null : defaultObj.getLastNetworkType().name();
        values[10] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultObj.getRx()));
        values[11] = ExtractedNeighboursCellInfoConverter.GET.toString(ExtractedNeighboursCellInfoConverter.GET.toSql(defaultObj.getNeighboursCellInfo()));
        values[12] = ExtractedSignalConverter.GET.toString(ExtractedSignalConverter.GET.toSql(defaultObj.getSignalInfo()));
        values[13] = ExtractedCellInfoConverter.GET.toString(ExtractedCellInfoConverter.GET.toSql(defaultObj.getCellInfo()));
        values[14] = defaultObj.getConnectivityType() == null ? null : defaultObj.getConnectivityType().name();
        values[15] = defaultObj.getLastConnectivityType() == null ? null : defaultObj.getLastConnectivityType().name();
        values[16] = defaultObj.getConnectivtyState() == null ? null : defaultObj.getConnectivtyState().name();
        values[17] = defaultObj.getServiceStatus() == null ? null : defaultObj.getServiceStatus().name();
        values[18] = defaultObj.getLastServiceStatus() == null ? null : defaultObj.getLastServiceStatus().name();
        values[19] = LocationConverter.GET.toString(LocationConverter.GET.toSql(defaultObj.getLocation()));
        values[20] = FloatConverter.GET.toString(FloatConverter.GET.toSql(defaultObj.getAccuracy()));
        values[21] = FloatConverter.GET.toString(FloatConverter.GET.toSql(defaultObj.getSpeed()));
        values[22] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getLocationTimestamp()));
        values[23] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getLocationProvider()));
        values[24] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getGpsStatus()));
        values[25] = defaultObj.getEnvironment() == null ? null : defaultObj.getEnvironment().name();
        values[26] = FloatConverter.GET.toString(FloatConverter.GET.toSql(defaultObj.getEnvironmentConfidence()));
        values[27] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getEnvironmentTime()));
        values[28] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getEnvironmentDetector()));
        values[29] = defaultObj.getUserActivityType() == null ? null : defaultObj.getUserActivityType().name();
        values[30] = FloatConverter.GET.toString(FloatConverter.GET.toSql(defaultObj.getUserActivityConfidence()));
        values[31] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getUserActivityTime()));
        return values;
    }

    /**
     * Builds a Snapshot from the current cursor row by column position, not by name. The cursor
     * must therefore contain all 32 columns in createSql order, as a query selecting every table
     * column returns them. A projection with fewer or reordered columns would put values into the
     * wrong fields or fail.
     */
    @Override
    public Snapshot newInstance(Cursor c) {
        Snapshot obj = new Snapshot();
        obj.setId(c.getLong(0));
        obj.setScanId(c.getString(1));
        // Only a stored 1 becomes true; 0 or any other integer reads as false.
        obj.setSent(c.getInt(2) == 1);
        obj.setSid(c.getString(3));
        obj.setTime(c.getLong(4));
        obj.setLastDuration(c.getLong(5));
        // Enum columns are checked for NULL first, then mapped with valueOf. valueOf throws
        // IllegalArgumentException for a stored name that is not a constant of the enum, so
        // renaming a constant breaks reading rows written under the old name.
        obj.setType(c.isNull(6) ? null : CallReport.CallState.valueOf(c.getString(6)));
        obj.setReason(c.isNull(7) ? null : Snapshot.Reason.valueOf(c.getString(7)));
        obj.setNetworkType(c.isNull(8) ? null : TelephonyNetworkType.valueOf(c.getString(8)));
        obj.setLastNetworkType(c.isNull(9) ? null : TelephonyNetworkType.valueOf(c.getString(9)));
        // RX and the other numeric columns are read directly; createSql declares them NOT NULL.
        obj.setRx(c.getInt(10));
        // Text written by a converter's toSql is parsed back with the matching fromSql.
        obj.setNeighboursCellInfo(ExtractedNeighboursCellInfoConverter.GET.fromSql(getStringOrNull(c, 11)));
        obj.setSignalInfo(ExtractedSignalConverter.GET.fromSql(getStringOrNull(c, 12)));
        obj.setCellInfo(ExtractedCellInfoConverter.GET.fromSql(getStringOrNull(c, 13)));
        obj.setConnectivityType(c.isNull(14) ? null : ConnectionReport.NetworkType.valueOf(c.getString(14)));
        obj.setLastConnectivityType(c.isNull(15) ? null : ConnectionReport.NetworkType.valueOf(c.getString(15)));
        // CONNECTIVTYSTATE holds the name of an android.net.NetworkInfo.State constant.
        obj.setConnectivtyState(c.isNull(16) ? null : NetworkInfo.State.valueOf(c.getString(16)));
        obj.setServiceStatus(c.isNull(17) ? null : ServiceStateReport.ServiceState.valueOf(c.getString(17)));
        obj.setLastServiceStatus(c.isNull(18) ? null : ServiceStateReport.ServiceState.valueOf(c.getString(18)));
        obj.setLocation(LocationConverter.GET.fromSql(getStringOrNull(c, 19)));
        obj.setAccuracy(c.getFloat(20));
        obj.setSpeed(c.getFloat(21));
        obj.setLocationTimestamp(c.getLong(22));
        // LOCATIONPROVIDER, GPSSTATUS and ENVIRONMENTDETECTOR are plain strings, read without a
        // converter.
        obj.setLocationProvider(c.getString(23));
        obj.setGpsStatus(c.getString(24));
        obj.setEnvironment(c.isNull(25) ? null : Environment.valueOf(c.getString(25)));
        obj.setEnvironmentConfidence(c.getFloat(26));
        obj.setEnvironmentTime(c.getLong(27));
        obj.setEnvironmentDetector(c.getString(28));
        obj.setUserActivityType(c.isNull(29) ? null : UserActivityType.valueOf(c.getString(29)));
        obj.setUserActivityConfidence(c.getFloat(30));
        obj.setUserActivityTime(c.getLong(31));
        return obj;
    }

    /**
     * Produces the column-to-value map for writing a Snapshot, keyed by the column names in
     * createSql. Unlike the string-row path, values go in with their Java types, and only the
     * converter-backed columns go through toSql.
     */
    @Override
    public ContentValues getEditableValues(Snapshot obj) {
        ContentValues cv = new ContentValues();
        // _id is included, so the map carries whatever id the object currently holds.
        cv.put("_id", obj.getId());
        cv.put("SCANID", obj.getScanId());
        // SENT is written as 1 or 0, which newInstance reads back by comparing with 1.
        cv.put("SENT", obj.isSent() ? 1 : 0);
        cv.put("SID", obj.getSid());
        cv.put("TIME", obj.getTime());
        cv.put("LASTDURATION", obj.getLastDuration());
        // Enums are stored by name, or as NULL when the field is null; valueOf in newInstance
        // relies on this form.
        cv.put("TYPE", obj.getType() == null ? null : obj.getType().name());
        cv.put("REASON", obj.getReason() == null ? null : obj.getReason().name());
        cv.put("NETWORKTYPE", obj.getNetworkType() == null ? null : obj.getNetworkType().name());
        cv.put("LASTNETWORKTYPE", obj.getLastNetworkType() == null ? null : obj.getLastNetworkType().name());
        cv.put("RX", obj.getRx());
        // The neighbour, signal and cell objects are turned into text by their converters, in the
        // form newInstance parses back with fromSql.
        cv.put("NEIGHBOURSCELLINFO", ExtractedNeighboursCellInfoConverter.GET.toSql(obj.getNeighboursCellInfo()));
        cv.put("SIGNALINFO", ExtractedSignalConverter.GET.toSql(obj.getSignalInfo()));
        cv.put("CELLINFO", ExtractedCellInfoConverter.GET.toSql(obj.getCellInfo()));
        cv.put("CONNECTIVITYTYPE", obj.getConnectivityType() == null ? null : obj.getConnectivityType().name());
        cv.put("LASTCONNECTIVITYTYPE", obj.getLastConnectivityType() == null ? null : obj.getLastConnectivityType().name());
        cv.put("CONNECTIVTYSTATE", obj.getConnectivtyState() == null ? null : obj.getConnectivtyState().name());
        cv.put("SERVICESTATUS", obj.getServiceStatus() == null ? null : obj.getServiceStatus().name());
        cv.put("LASTSERVICESTATUS", obj.getLastServiceStatus() == null ? null : obj.getLastServiceStatus().name());
        cv.put("LOCATION", LocationConverter.GET.toSql(obj.getLocation()));
        // Floats and longs are stored as the object holds them; the NOT NULL columns receive
        // whatever number is set.
        cv.put("ACCURACY", obj.getAccuracy());
        cv.put("SPEED", obj.getSpeed());
        cv.put("LOCATIONTIMESTAMP", obj.getLocationTimestamp());
        // Plain string fields are put as they are, and a null string becomes a NULL column value.
        cv.put("LOCATIONPROVIDER", obj.getLocationProvider());
        cv.put("GPSSTATUS", obj.getGpsStatus());
        cv.put("ENVIRONMENT", obj.getEnvironment() == null ? null : obj.getEnvironment().name());
        cv.put("ENVIRONMENTCONFIDENCE", obj.getEnvironmentConfidence());
        cv.put("ENVIRONMENTTIME", obj.getEnvironmentTime());
        cv.put("ENVIRONMENTDETECTOR", obj.getEnvironmentDetector());
        cv.put("USERACTIVITYTYPE", obj.getUserActivityType() == null ? null : obj.getUserActivityType().name());
        cv.put("USERACTIVITYCONFIDENCE", obj.getUserActivityConfidence());
        cv.put("USERACTIVITYTIME", obj.getUserActivityTime());
        return cv;
    }

    /**
     * Turns a Snapshot into a query-by-example. Each field whose value differs from that of a
     * freshly constructed Snapshot adds an equality condition on its column, and fields equal to
     * the default add nothing. As a result, a filter can never ask for a column to equal its
     * default value. For instance, if a fresh Snapshot's time were 0, an object with time 5000
     * adds TIME = 5000, while one with time 0 leaves TIME out.
     */
    @Override
    public Query buildFilter(Query filter, Snapshot obj) {
        Snapshot defaultObj = new Snapshot();
        if (obj.getId() != defaultObj.getId()) {
            filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
        }
        // Primitive fields compare by value. Strings, enums and other objects compare with !=,
        // that is, by identity, so such a field counts as different whenever it is not the same
        // reference the default object holds.
        if (obj.getScanId() != defaultObj.getScanId()) {
            filter = filter.eq(Columns.SCANID, StringConverter.GET.toSql(obj.getScanId()));
        }
        if (obj.isSent() != defaultObj.isSent()) {
            filter = filter.eq(Columns.SENT, BooleanConverter.GET.toSql(obj.isSent()));
        }
        if (obj.getSid() != defaultObj.getSid()) {
            filter = filter.eq(Columns.SID, StringConverter.GET.toSql(obj.getSid()));
        }
        if (obj.getTime() != defaultObj.getTime()) {
            filter = filter.eq(Columns.TIME, LongConverter.GET.toSql(obj.getTime()));
        }
        if (obj.getLastDuration() != defaultObj.getLastDuration()) {
            filter = filter.eq(Columns.LASTDURATION, LongConverter.GET.toSql(obj.getLastDuration()));
        }
        if (obj.getType() != defaultObj.getType()) {
            // If the default holds a non-null enum and the object holds null, this passes null to
            // eq for TYPE. The same applies to every enum column below.
            filter = filter.eq(Columns.TYPE, obj.getType() == null ? null : obj.getType().name());
        }
        if (obj.getReason() != defaultObj.getReason()) {
            filter = filter.eq(Columns.REASON, obj.getReason() == null ? null : obj.getReason().name());
        }
        if (obj.getNetworkType() != defaultObj.getNetworkType()) {
            filter = filter.eq(Columns.NETWORKTYPE, obj.getNetworkType() == null ? null : obj.getNetworkType().name());
        }
        if (obj.getLastNetworkType() != defaultObj.getLastNetworkType()) {
            filter = filter.eq(Columns.LASTNETWORKTYPE, obj.getLastNetworkType() == null ? null : obj.getLastNetworkType().name());
        }
        if (obj.getRx() != defaultObj.getRx()) {
            filter = filter.eq(Columns.RX, IntegerConverter.GET.toSql(obj.getRx()));
        }
        // Cell, signal and location fields are matched on their converted text, so the condition
        // compares against the serialized form stored in the column.
        if (obj.getNeighboursCellInfo() != defaultObj.getNeighboursCellInfo()) {
            filter = filter.eq(Columns.NEIGHBOURSCELLINFO, ExtractedNeighboursCellInfoConverter.GET.toSql(obj.getNeighboursCellInfo()));
        }
        if (obj.getSignalInfo() != defaultObj.getSignalInfo()) {
            filter = filter.eq(Columns.SIGNALINFO, ExtractedSignalConverter.GET.toSql(obj.getSignalInfo()));
        }
        if (obj.getCellInfo() != defaultObj.getCellInfo()) {
            filter = filter.eq(Columns.CELLINFO, ExtractedCellInfoConverter.GET.toSql(obj.getCellInfo()));
        }
        if (obj.getConnectivityType() != defaultObj.getConnectivityType()) {
            filter = filter.eq(Columns.CONNECTIVITYTYPE, obj.getConnectivityType() == null ? null : obj.getConnectivityType().name());
        }
        if (obj.getLastConnectivityType() != defaultObj.getLastConnectivityType()) {
            filter = filter.eq(Columns.LASTCONNECTIVITYTYPE, obj.getLastConnectivityType() == null ? null : obj.getLastConnectivityType().name());
        }
        if (obj.getConnectivtyState() != defaultObj.getConnectivtyState()) {
            filter = filter.eq(Columns.CONNECTIVTYSTATE, obj.getConnectivtyState() == null ? null : obj.getConnectivtyState().name());
        }
        if (obj.getServiceStatus() != defaultObj.getServiceStatus()) {
            filter = filter.eq(Columns.SERVICESTATUS, obj.getServiceStatus() == null ? null : obj.getServiceStatus().name());
        }
        if (obj.getLastServiceStatus() != defaultObj.getLastServiceStatus()) {
            filter = filter.eq(Columns.LASTSERVICESTATUS, obj.getLastServiceStatus() == null ? null : obj.getLastServiceStatus().name());
        }
        if (obj.getLocation() != defaultObj.getLocation()) {
            filter = filter.eq(Columns.LOCATION, LocationConverter.GET.toSql(obj.getLocation()));
        }
        // Floats are compared with !=, so any difference at all adds the ACCURACY condition.
        if (obj.getAccuracy() != defaultObj.getAccuracy()) {
            filter = filter.eq(Columns.ACCURACY, FloatConverter.GET.toSql(obj.getAccuracy()));
        }
        if (obj.getSpeed() != defaultObj.getSpeed()) {
            filter = filter.eq(Columns.SPEED, FloatConverter.GET.toSql(obj.getSpeed()));
        }
        if (obj.getLocationTimestamp() != defaultObj.getLocationTimestamp()) {
            filter = filter.eq(Columns.LOCATIONTIMESTAMP, LongConverter.GET.toSql(obj.getLocationTimestamp()));
        }
        if (obj.getLocationProvider() != defaultObj.getLocationProvider()) {
            filter = filter.eq(Columns.LOCATIONPROVIDER, StringConverter.GET.toSql(obj.getLocationProvider()));
        }
        if (obj.getGpsStatus() != defaultObj.getGpsStatus()) {
            filter = filter.eq(Columns.GPSSTATUS, StringConverter.GET.toSql(obj.getGpsStatus()));
        }
        if (obj.getEnvironment() != defaultObj.getEnvironment()) {
            filter = filter.eq(Columns.ENVIRONMENT, obj.getEnvironment() == null ? null : obj.getEnvironment().name());
        }
        if (obj.getEnvironmentConfidence() != defaultObj.getEnvironmentConfidence()) {
            filter = filter.eq(Columns.ENVIRONMENTCONFIDENCE, FloatConverter.GET.toSql(obj.getEnvironmentConfidence()));
        }
        if (obj.getEnvironmentTime() != defaultObj.getEnvironmentTime()) {
            filter = filter.eq(Columns.ENVIRONMENTTIME, LongConverter.GET.toSql(obj.getEnvironmentTime()));
        }
        if (obj.getEnvironmentDetector() != defaultObj.getEnvironmentDetector()) {
            filter = filter.eq(Columns.ENVIRONMENTDETECTOR, StringConverter.GET.toSql(obj.getEnvironmentDetector()));
        }
        if (obj.getUserActivityType() != defaultObj.getUserActivityType()) {
            filter = filter.eq(Columns.USERACTIVITYTYPE, obj.getUserActivityType() == null ? null : obj.getUserActivityType().name());
        }
        if (obj.getUserActivityConfidence() != defaultObj.getUserActivityConfidence()) {
            filter = filter.eq(Columns.USERACTIVITYCONFIDENCE, FloatConverter.GET.toSql(obj.getUserActivityConfidence()));
        }
        if (obj.getUserActivityTime() != defaultObj.getUserActivityTime()) {
            filter = filter.eq(Columns.USERACTIVITYTIME, LongConverter.GET.toSql(obj.getUserActivityTime()));
        }
        // Each eq result is assigned back to filter, so the conditions build on one another and
        // the last result carries them all.
        return filter;
    }

    /**
     * Constant names double as the SQL column names, and their declaration order is the column
     * index used throughout: ordinal 0 is _id, 10 is RX and 31 is USERACTIVITYTIME. Adding or
     * reordering a constant needs the same change in createSql, getRowValues, bindRowValues,
     * getDefaultValues and newInstance.
     */
    public static enum Columns implements TableHelper.Column {
        _id, SCANID, SENT, SID, TIME, LASTDURATION, TYPE, REASON, NETWORKTYPE, LASTNETWORKTYPE, RX, NEIGHBOURSCELLINFO, SIGNALINFO, CELLINFO, CONNECTIVITYTYPE, LASTCONNECTIVITYTYPE, CONNECTIVTYSTATE, SERVICESTATUS, LASTSERVICESTATUS, LOCATION, ACCURACY, SPEED, LOCATIONTIMESTAMP, LOCATIONPROVIDER, GPSSTATUS, ENVIRONMENT, ENVIRONMENTCONFIDENCE, ENVIRONMENTTIME, ENVIRONMENTDETECTOR, USERACTIVITYTYPE, USERACTIVITYCONFIDENCE, USERACTIVITYTIME;

        /**
         * Builds an ORDER BY term from the constant name; for example, SPEED gives "SPEED ASC".
         */
        @Override
        public String asc() {
            return name() + " ASC";
        }

        /**
         * The descending form of the same term; for example, TIME gives "TIME DESC".
         */
        @Override
        public String desc() {
            return name() + " DESC";
        }
    }
}
