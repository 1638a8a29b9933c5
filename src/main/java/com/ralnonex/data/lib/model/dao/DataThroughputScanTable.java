/*
 * Maps DataThroughputScan objects to and from a SQLite table of 47 columns through the storm
 * TableHelper contract. The Columns enum fixes the column order. createSql, the positional reads
 * in newInstance and the 1-based binds in bindRowValues all depend on that order. Rows travel in
 * three forms: typed objects (newInstance, getEditableValues), string arrays (getRowValues,
 * getDefaultValues, bindRowValues), and query-by-example filters (buildFilter). Enum fields are
 * stored as their constant names. Cell info and location go through dedicated converters, and the
 * sent flag is stored as 1 or 0.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.db.converter.ExtractedCellInfoConverter;
import com.ralnonex.data.lib.db.converter.ExtractedNeighboursCellInfoConverter;
import com.ralnonex.data.lib.db.converter.LocationConverter;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.model.ConnectionReport;
import com.ralnonex.data.lib.model.DataThroughputScan;
import com.ralnonex.data.lib.model.PhoneType;
import com.ralnonex.data.lib.model.RoamingType;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.model.TelephonyNetworkType;
import com.ralnonex.data.lib.model.TriggerType;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.FloatConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

/**
 * Table helper for DataThroughputScan. Every method below must list fields in the same order as
 * Columns, because several of them address columns by position rather than by name. Adding or
 * moving a field means editing createSql, getRowValues, bindRowValues, getDefaultValues,
 * newInstance, getEditableValues and buildFilter together.
 */
public class DataThroughputScanTable extends TableHelper<DataThroughputScan> {

    /**
     * The single table name used by createSql and dropSql, so renaming it here renames the table
     * in both statements.
     */
    @Override
    public String getTableName() {
        return "DataThroughputScan";
    }

    /**
     * Enum values() returns a new array in declaration order on every call. Its length, 47, sizes
     * the arrays built in getRowValues and getDefaultValues.
     */
    @Override
    public Column[] getColumns() {
        return Columns.values();
    }

    /**
     * Lets the generic helper read a row id without knowing the concrete model type.
     */
    @Override
    public long getId(DataThroughputScan obj) {
        return obj.getId();
    }

    /**
     * Counterpart of getId, through which the helper can store an id on the model object.
     */
    @Override
    public void setId(DataThroughputScan obj, long id) {
        obj.setId(id);
    }

    /**
     * Identifies _id as the key column, matching the INTEGER PRIMARY KEY declared in createSql.
     */
    @Override
    public Column getIdCol() {
        return Columns._id;
    }

    /**
     * Column names double as SQL identifiers via name(). The ordinal of each constant is its
     * position: _id is 0 and SERVERADDRESS is 46. Those positions match array indexes in
     * getRowValues and getDefaultValues, and match bind slot minus one in bindRowValues.
     */
    public static enum Columns implements Column {
        _id, SCANID, STARTTIME, ENDTIME, TRIGGEREDBY, STOPPEDREASON, USERID, IMEI, MODEL, OSVERSION, DEVICETYPE, MANUFACTURER, PHONETYPE, APPID, APPVERSION, FORMATVERSION,
        SDKVERSION, MCC, MNC, OPERATORNAME, ROAMING, NETWORKTYPE, CELLINFO, CELLINFOSNEIGHBORS, CONNECTIVITYTYPE, LOCATION, ACCURACY, SPEED, LOCATIONTIMESTAMP, PROVIDER, GPSSTATUS,
        ENVIRONMENT, ENVIRONMENTCONFIDENCE, ENVIRONMENTTIME, ENVIRONMENTDETECTOR, SENT, LATENCY, LOSTPACKETS, RECEIVEDPACKETS, TOTALPACKETS, DOWNLOADSPEED, UPLOADSPEED,
        DOWNLOADSIZE, UPLOADSIZE, WARMUPDOWNLOADSIZE, WARMUPUPLOADSIZE, SERVERADDRESS;

        /**
         * Builds an ORDER BY fragment from the constant name, e.g. STARTTIME yields "STARTTIME
         * ASC".
         */
        @Override
        public String asc() {
            return name() + " ASC";
        }

        /**
         * Same as asc but descending, e.g. ENDTIME yields "ENDTIME DESC".
         */
        @Override
        public String desc() {
            return name() + " DESC";
        }
    }

    /**
     * Assembles the CREATE TABLE statement with columns in Columns order. IF NOT EXISTS makes a
     * repeated call harmless, but it also leaves an existing table with an older layout untouched.
     * Each appended piece ends in a comma except the last, which closes the column list.
     */
    @Override
    public String createSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + getTableName() + "(");
        // AUTOINCREMENT on an INTEGER PRIMARY KEY makes SQLite assign a new, never-reused rowid
        // when _id is inserted as NULL.
        sb.append(Columns._id + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        // Plain strings and enum names are TEXT; enums are written as name() in getEditableValues
        // and bindRowValues.
        sb.append(Columns.SCANID + " TEXT,");
        // STARTTIME and ENDTIME are NOT NULL, so an insert that binds null here fails the
        // constraint.
        sb.append(Columns.STARTTIME + " INTEGER NOT NULL,");
        sb.append(Columns.ENDTIME + " INTEGER NOT NULL,");
        sb.append(Columns.TRIGGEREDBY + " TEXT,");
        sb.append(Columns.STOPPEDREASON + " TEXT,");
        sb.append(Columns.USERID + " TEXT,");
        sb.append(Columns.IMEI + " TEXT,");
        sb.append(Columns.MODEL + " TEXT,");
        sb.append(Columns.OSVERSION + " TEXT,");
        sb.append(Columns.DEVICETYPE + " TEXT,");
        sb.append(Columns.MANUFACTURER + " TEXT,");
        sb.append(Columns.PHONETYPE + " TEXT,");
        sb.append(Columns.APPID + " TEXT,");
        sb.append(Columns.APPVERSION + " TEXT,");
        sb.append(Columns.FORMATVERSION + " TEXT,");
        sb.append(Columns.SDKVERSION + " TEXT,");
        // MCC and MNC are NOT NULL integers, read back with cursor.getInt in newInstance.
        sb.append(Columns.MCC + " INTEGER NOT NULL,");
        sb.append(Columns.MNC + " INTEGER NOT NULL,");
        sb.append(Columns.OPERATORNAME + " TEXT,");
        sb.append(Columns.ROAMING + " TEXT,");
        sb.append(Columns.NETWORKTYPE + " TEXT,");
        // CELLINFO and CELLINFOSNEIGHBORS hold the string form produced by their converters'
        // toSql, not a structured value.
        sb.append(Columns.CELLINFO + " TEXT,");
        sb.append(Columns.CELLINFOSNEIGHBORS + " TEXT,");
        sb.append(Columns.CONNECTIVITYTYPE + " TEXT,");
        // LOCATION is likewise the LocationConverter string form, rebuilt into an object by
        // fromSql in newInstance.
        sb.append(Columns.LOCATION + " TEXT,");
        // REAL columns hold the float fields; they are NOT NULL and read with cursor.getFloat.
        sb.append(Columns.ACCURACY + " REAL NOT NULL,");
        sb.append(Columns.SPEED + " REAL NOT NULL,");
        sb.append(Columns.LOCATIONTIMESTAMP + " INTEGER NOT NULL,");
        sb.append(Columns.PROVIDER + " TEXT,");
        sb.append(Columns.GPSSTATUS + " TEXT,");
        sb.append(Columns.ENVIRONMENT + " TEXT,");
        sb.append(Columns.ENVIRONMENTCONFIDENCE + " REAL NOT NULL,");
        sb.append(Columns.ENVIRONMENTTIME + " INTEGER NOT NULL,");
        sb.append(Columns.ENVIRONMENTDETECTOR + " TEXT,");
        // SENT holds the boolean as an integer: getEditableValues writes 1 or 0, and newInstance
        // treats only 1 as true.
        sb.append(Columns.SENT + " INTEGER NOT NULL,");
        // The measurement columns from LATENCY to WARMUPDOWNLOADSIZE have no NOT NULL, so they can
        // store missing values. They are read back through getLongOrNull.
        sb.append(Columns.LATENCY + " INTEGER,");
        sb.append(Columns.LOSTPACKETS + " INTEGER,");
        sb.append(Columns.RECEIVEDPACKETS + " INTEGER,");
        sb.append(Columns.TOTALPACKETS + " INTEGER,");
        sb.append(Columns.DOWNLOADSPEED + " INTEGER,");
        sb.append(Columns.UPLOADSPEED + " INTEGER,");
        sb.append(Columns.DOWNLOADSIZE + " INTEGER,");
        sb.append(Columns.UPLOADSIZE + " INTEGER,");
        sb.append(Columns.WARMUPDOWNLOADSIZE + " INTEGER,");
        // WARMUPUPLOADSIZE is NOT NULL, unlike the sizes before it, and is read and written as a
        // plain long elsewhere in this class.
        sb.append(Columns.WARMUPUPLOADSIZE + " INTEGER NOT NULL,");
        // The last column closes the parenthesis instead of adding a trailing comma.
        sb.append(Columns.SERVERADDRESS + " TEXT)");
        return sb.toString();
    }

    /**
     * DROP TABLE IF EXISTS succeeds whether or not the table is present.
     */
    @Override
    public String dropSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS " + getTableName());
        return sb.toString();
    }

    /**
     * Returns null for every version pair, so this helper supplies no upgrade statement of its
     * own.
     */
    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        return null;
    }

    /**
     * Produces a row as strings, one slot per column in Columns order. Each column is looked up by
     * name, so a cursor missing some columns still yields a full array. A missing column takes its
     * slot from getDefaultValues, while NULL database values become whatever the converter gives
     * for null. The result is in the form bindRowValues consumes.
     */
    @Override
    public String[] getRowValues(Cursor cursor) {
        String[] values = new String[getColumns().length];
        // Defaults are computed once per call from a fresh DataThroughputScan and used only for
        // columns the cursor lacks.
        String[] defaultValues = getDefaultValues();
        int colIdx;
        // getColumnIndex returns -1 for an unknown name, which the colIdx < 0 test turns into the
        // default value.
        colIdx = cursor.getColumnIndex("_id");
        // _id goes through LongConverter, so a stored 42 becomes the string form LongConverter
        // gives for 42.
        values[0] = colIdx < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("SCANID");
        values[1] = colIdx < 0 ? defaultValues[1] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("STARTTIME");
        values[2] = colIdx < 0 ? defaultValues[2] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("ENDTIME");
        values[3] = colIdx < 0 ? defaultValues[3] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("TRIGGEREDBY");
        // Enum columns are copied as the raw stored name with no converter, matching
        // bindRowValues, which binds them back unchanged.
        values[4] = colIdx < 0 ? defaultValues[4] : getStringOrNull(cursor, colIdx);
        colIdx = cursor.getColumnIndex("STOPPEDREASON");
        values[5] = colIdx < 0 ? defaultValues[5] : getStringOrNull(cursor, colIdx);
        colIdx = cursor.getColumnIndex("USERID");
        values[6] = colIdx < 0 ? defaultValues[6] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("IMEI");
        values[7] = colIdx < 0 ? defaultValues[7] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("MODEL");
        values[8] = colIdx < 0 ? defaultValues[8] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("OSVERSION");
        values[9] = colIdx < 0 ? defaultValues[9] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("DEVICETYPE");
        values[10] = colIdx < 0 ? defaultValues[10] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("MANUFACTURER");
        values[11] = colIdx < 0 ? defaultValues[11] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("PHONETYPE");
        values[12] = colIdx < 0 ? defaultValues[12] : getStringOrNull(cursor, colIdx);
        colIdx = cursor.getColumnIndex("APPID");
        values[13] = colIdx < 0 ? defaultValues[13] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("APPVERSION");
        values[14] = colIdx < 0 ? defaultValues[14] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("FORMATVERSION");
        values[15] = colIdx < 0 ? defaultValues[15] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("SDKVERSION");
        values[16] = colIdx < 0 ? defaultValues[16] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("MCC");
        values[17] = colIdx < 0 ? defaultValues[17] : IntegerConverter.GET.toString(getIntOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("MNC");
        values[18] = colIdx < 0 ? defaultValues[18] : IntegerConverter.GET.toString(getIntOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("OPERATORNAME");
        values[19] = colIdx < 0 ? defaultValues[19] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("ROAMING");
        values[20] = colIdx < 0 ? defaultValues[20] : getStringOrNull(cursor, colIdx);
        colIdx = cursor.getColumnIndex("NETWORKTYPE");
        values[21] = colIdx < 0 ? defaultValues[21] : getStringOrNull(cursor, colIdx);
        colIdx = cursor.getColumnIndex("CELLINFO");
        // Cell info is already a string in the database, and the converter's toString turns that
        // stored string into the array form.
        values[22] = colIdx < 0 ? defaultValues[22] : ExtractedCellInfoConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("CELLINFOSNEIGHBORS");
        values[23] = colIdx < 0 ? defaultValues[23] : ExtractedNeighboursCellInfoConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("CONNECTIVITYTYPE");
        values[24] = colIdx < 0 ? defaultValues[24] : getStringOrNull(cursor, colIdx);
        colIdx = cursor.getColumnIndex("LOCATION");
        // Location follows the same pattern through LocationConverter.
        values[25] = colIdx < 0 ? defaultValues[25] : LocationConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("ACCURACY");
        // Floats are read as nullable and rendered by FloatConverter, so a NULL stays
        // distinguishable from 0.0.
        values[26] = colIdx < 0 ? defaultValues[26] : FloatConverter.GET.toString(getFloatOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("SPEED");
        values[27] = colIdx < 0 ? defaultValues[27] : FloatConverter.GET.toString(getFloatOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("LOCATIONTIMESTAMP");
        values[28] = colIdx < 0 ? defaultValues[28] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("PROVIDER");
        values[29] = colIdx < 0 ? defaultValues[29] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("GPSSTATUS");
        values[30] = colIdx < 0 ? defaultValues[30] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("ENVIRONMENT");
        values[31] = colIdx < 0 ? defaultValues[31] : getStringOrNull(cursor, colIdx);
        colIdx = cursor.getColumnIndex("ENVIRONMENTCONFIDENCE");
        values[32] = colIdx < 0 ? defaultValues[32] : FloatConverter.GET.toString(getFloatOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("ENVIRONMENTTIME");
        values[33] = colIdx < 0 ? defaultValues[33] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("ENVIRONMENTDETECTOR");
        values[34] = colIdx < 0 ? defaultValues[34] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("SENT");
        // SENT is read as an int and rendered by BooleanConverter, so the 1 or 0 stored by
        // getEditableValues becomes the converter's boolean string.
        values[35] = colIdx < 0 ? defaultValues[35] : BooleanConverter.GET.toString(getIntOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("LATENCY");
        // Each measurement column is read with getLongOrNull, keeping NULL apart from zero in the
        // string array.
        values[36] = colIdx < 0 ? defaultValues[36] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("LOSTPACKETS");
        values[37] = colIdx < 0 ? defaultValues[37] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("RECEIVEDPACKETS");
        values[38] = colIdx < 0 ? defaultValues[38] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("TOTALPACKETS");
        values[39] = colIdx < 0 ? defaultValues[39] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("DOWNLOADSPEED");
        values[40] = colIdx < 0 ? defaultValues[40] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("UPLOADSPEED");
        values[41] = colIdx < 0 ? defaultValues[41] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("DOWNLOADSIZE");
        values[42] = colIdx < 0 ? defaultValues[42] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("UPLOADSIZE");
        values[43] = colIdx < 0 ? defaultValues[43] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("WARMUPDOWNLOADSIZE");
        values[44] = colIdx < 0 ? defaultValues[44] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("WARMUPUPLOADSIZE");
        // WARMUPUPLOADSIZE is read as nullable here, unlike in newInstance.
        values[45] = colIdx < 0 ? defaultValues[45] : LongConverter.GET.toString(getLongOrNull(cursor, colIdx));
        colIdx = cursor.getColumnIndex("SERVERADDRESS");
        values[46] = colIdx < 0 ? defaultValues[46] : StringConverter.GET.toString(getStringOrNull(cursor, colIdx));
        // The array always has 47 slots. Slots stay null only where the converter or default
        // produced null.
        return values;
    }

    /**
     * Inserts one string row through an InsertHelper. rowValues[k] is bound to slot k+1 because
     * insert parameters are 1-based; for example rowValues[0] (_id) goes to slot 1 and
     * rowValues[46] (SERVERADDRESS) to slot 47. This only lines up if the helper's columns follow
     * Columns order. The array must hold at least 47 entries.
     */
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
        // A null _id binds NULL, letting SQLite assign a fresh key. A non-null value keeps the
        // row's original id, and a duplicate id then violates the primary key.
        if (rowValues[0] == null) {
            insHelper.bindNull(1);
        } else {
            insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));
        }
        if (rowValues[1] == null) {
            insHelper.bindNull(2);
        } else {
            insHelper.bind(2, StringConverter.GET.fromString(rowValues[1]));
        }
        // Binding null to a NOT NULL column such as STARTTIME makes the insert fail rather than
        // store a default.
        if (rowValues[2] == null) {
            insHelper.bindNull(3);
        } else {
            insHelper.bind(3, LongConverter.GET.fromString(rowValues[2]));
        }
        if (rowValues[3] == null) {
            insHelper.bindNull(4);
        } else {
            insHelper.bind(4, LongConverter.GET.fromString(rowValues[3]));
        }
        if (rowValues[4] == null) {
            insHelper.bindNull(5);
        } else {
            // Enum names are bound as the stored string; no check is made here that the name
            // matches a constant, so a mismatch only surfaces in newInstance.
            insHelper.bind(5, rowValues[4]);
        }
        if (rowValues[5] == null) {
            insHelper.bindNull(6);
        } else {
            insHelper.bind(6, rowValues[5]);
        }
        if (rowValues[6] == null) {
            insHelper.bindNull(7);
        } else {
            insHelper.bind(7, StringConverter.GET.fromString(rowValues[6]));
        }
        if (rowValues[7] == null) {
            insHelper.bindNull(8);
        } else {
            insHelper.bind(8, StringConverter.GET.fromString(rowValues[7]));
        }
        if (rowValues[8] == null) {
            insHelper.bindNull(9);
        } else {
            insHelper.bind(9, StringConverter.GET.fromString(rowValues[8]));
        }
        if (rowValues[9] == null) {
            insHelper.bindNull(10);
        } else {
            insHelper.bind(10, StringConverter.GET.fromString(rowValues[9]));
        }
        if (rowValues[10] == null) {
            insHelper.bindNull(11);
        } else {
            insHelper.bind(11, StringConverter.GET.fromString(rowValues[10]));
        }
        if (rowValues[11] == null) {
            insHelper.bindNull(12);
        } else {
            insHelper.bind(12, StringConverter.GET.fromString(rowValues[11]));
        }
        if (rowValues[12] == null) {
            insHelper.bindNull(13);
        } else {
            insHelper.bind(13, rowValues[12]);
        }
        if (rowValues[13] == null) {
            insHelper.bindNull(14);
        } else {
            insHelper.bind(14, StringConverter.GET.fromString(rowValues[13]));
        }
        if (rowValues[14] == null) {
            insHelper.bindNull(15);
        } else {
            insHelper.bind(15, StringConverter.GET.fromString(rowValues[14]));
        }
        if (rowValues[15] == null) {
            insHelper.bindNull(16);
        } else {
            insHelper.bind(16, StringConverter.GET.fromString(rowValues[15]));
        }
        if (rowValues[16] == null) {
            insHelper.bindNull(17);
        } else {
            insHelper.bind(17, StringConverter.GET.fromString(rowValues[16]));
        }
        if (rowValues[17] == null) {
            insHelper.bindNull(18);
        } else {
            // MCC and MNC are parsed with IntegerConverter, so a non-numeric string here fails in
            // the converter before anything is bound.
            insHelper.bind(18, IntegerConverter.GET.fromString(rowValues[17]));
        }
        if (rowValues[18] == null) {
            insHelper.bindNull(19);
        } else {
            insHelper.bind(19, IntegerConverter.GET.fromString(rowValues[18]));
        }
        if (rowValues[19] == null) {
            insHelper.bindNull(20);
        } else {
            insHelper.bind(20, StringConverter.GET.fromString(rowValues[19]));
        }
        if (rowValues[20] == null) {
            insHelper.bindNull(21);
        } else {
            insHelper.bind(21, rowValues[20]);
        }
        if (rowValues[21] == null) {
            insHelper.bindNull(22);
        } else {
            insHelper.bind(22, rowValues[21]);
        }
        if (rowValues[22] == null) {
            insHelper.bindNull(23);
        } else {
            // The converter's fromString reverses the toString used in getRowValues, yielding the
            // value bound into the TEXT column.
            insHelper.bind(23, ExtractedCellInfoConverter.GET.fromString(rowValues[22]));
        }
        if (rowValues[23] == null) {
            insHelper.bindNull(24);
        } else {
            insHelper.bind(24, ExtractedNeighboursCellInfoConverter.GET.fromString(rowValues[23]));
        }
        if (rowValues[24] == null) {
            insHelper.bindNull(25);
        } else {
            insHelper.bind(25, rowValues[24]);
        }
        if (rowValues[25] == null) {
            insHelper.bindNull(26);
        } else {
            insHelper.bind(26, LocationConverter.GET.fromString(rowValues[25]));
        }
        if (rowValues[26] == null) {
            insHelper.bindNull(27);
        } else {
            // Float strings are parsed back by FloatConverter before binding into the REAL
            // columns.
            insHelper.bind(27, FloatConverter.GET.fromString(rowValues[26]));
        }
        if (rowValues[27] == null) {
            insHelper.bindNull(28);
        } else {
            insHelper.bind(28, FloatConverter.GET.fromString(rowValues[27]));
        }
        if (rowValues[28] == null) {
            insHelper.bindNull(29);
        } else {
            insHelper.bind(29, LongConverter.GET.fromString(rowValues[28]));
        }
        if (rowValues[29] == null) {
            insHelper.bindNull(30);
        } else {
            insHelper.bind(30, StringConverter.GET.fromString(rowValues[29]));
        }
        if (rowValues[30] == null) {
            insHelper.bindNull(31);
        } else {
            insHelper.bind(31, StringConverter.GET.fromString(rowValues[30]));
        }
        if (rowValues[31] == null) {
            insHelper.bindNull(32);
        } else {
            insHelper.bind(32, rowValues[31]);
        }
        if (rowValues[32] == null) {
            insHelper.bindNull(33);
        } else {
            insHelper.bind(33, FloatConverter.GET.fromString(rowValues[32]));
        }
        if (rowValues[33] == null) {
            insHelper.bindNull(34);
        } else {
            insHelper.bind(34, LongConverter.GET.fromString(rowValues[33]));
        }
        if (rowValues[34] == null) {
            insHelper.bindNull(35);
        } else {
            insHelper.bind(35, StringConverter.GET.fromString(rowValues[34]));
        }
        if (rowValues[35] == null) {
            insHelper.bindNull(36);
        } else {
            // BooleanConverter.fromString turns the boolean string back into the value stored in
            // the integer SENT column.
            insHelper.bind(36, BooleanConverter.GET.fromString(rowValues[35]));
        }
        if (rowValues[36] == null) {
            insHelper.bindNull(37);
        } else {
            // Each measurement value is parsed by LongConverter; a null slot stores NULL in these
            // nullable columns.
            insHelper.bind(37, LongConverter.GET.fromString(rowValues[36]));
        }
        if (rowValues[37] == null) {
            insHelper.bindNull(38);
        } else {
            insHelper.bind(38, LongConverter.GET.fromString(rowValues[37]));
        }
        if (rowValues[38] == null) {
            insHelper.bindNull(39);
        } else {
            insHelper.bind(39, LongConverter.GET.fromString(rowValues[38]));
        }
        if (rowValues[39] == null) {
            insHelper.bindNull(40);
        } else {
            insHelper.bind(40, LongConverter.GET.fromString(rowValues[39]));
        }
        if (rowValues[40] == null) {
            insHelper.bindNull(41);
        } else {
            insHelper.bind(41, LongConverter.GET.fromString(rowValues[40]));
        }
        if (rowValues[41] == null) {
            insHelper.bindNull(42);
        } else {
            insHelper.bind(42, LongConverter.GET.fromString(rowValues[41]));
        }
        if (rowValues[42] == null) {
            insHelper.bindNull(43);
        } else {
            insHelper.bind(43, LongConverter.GET.fromString(rowValues[42]));
        }
        if (rowValues[43] == null) {
            insHelper.bindNull(44);
        } else {
            insHelper.bind(44, LongConverter.GET.fromString(rowValues[43]));
        }
        if (rowValues[44] == null) {
            insHelper.bindNull(45);
        } else {
            insHelper.bind(45, LongConverter.GET.fromString(rowValues[44]));
        }
        if (rowValues[45] == null) {
            insHelper.bindNull(46);
        } else {
            // WARMUPUPLOADSIZE is NOT NULL, so a null slot here makes the insert fail.
            insHelper.bind(46, LongConverter.GET.fromString(rowValues[45]));
        }
        if (rowValues[46] == null) {
            insHelper.bindNull(47);
        } else {
            // Last bind, slot 47, for SERVERADDRESS; the slot count must equal the number of
            // columns.
            insHelper.bind(47, StringConverter.GET.fromString(rowValues[46]));
        }
    }

    /**
     * Renders every field of a freshly constructed DataThroughputScan into the same string form
     * getRowValues produces. Whatever the model's constructor sets is therefore what missing
     * columns fall back to. Converted fields pass through toSql then toString, so they take the
     * same path a database value would.
     */
    @Override
    public String[] getDefaultValues() {
        String[] values = new String[getColumns().length];
        // A new instance per call, so defaults always reflect the current constructor.
        DataThroughputScan obj = new DataThroughputScan();
        // _id default comes from getId on the new object, passed through the same LongConverter as
        // in getRowValues.
        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getId()));
        values[1] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getScanId()));
        values[2] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getStartTime()));
        values[3] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getEndTime()));
        // Enum fields yield null when unset, otherwise their name(), matching how
        // getEditableValues stores them.
        values[4] = obj.getTriggeredBy() == null ? null : obj.getTriggeredBy().name();
        values[5] = obj.getStoppedReason() == null ? null : obj.getStoppedReason().name();
        values[6] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getUserId()));
        values[7] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getImei()));
        values[8] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getModel()));
        values[9] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getOsVersion()));
        values[10] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getDeviceType()));
        values[11] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getManufacturer()));
        values[12] = obj.getPhoneType() == null ? null : obj.getPhoneType().name();
        values[13] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getAppId()));
        values[14] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getAppVersion()));
        values[15] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getFormatVersion()));
        values[16] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getSdkVersion()));
        values[17] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(obj.getMcc()));
        values[18] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(obj.getMnc()));
        values[19] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getOperatorName()));
        values[20] = obj.getRoaming() == null ? null : obj.getRoaming().name();
        values[21] = obj.getNetworkType() == null ? null : obj.getNetworkType().name();
        // Object-valued fields go through their converters' toSql first so the string equals what
        // would come out of the database.
        values[22] = ExtractedCellInfoConverter.GET.toString(ExtractedCellInfoConverter.GET.toSql(obj.getCellInfo()));
        values[23] = ExtractedNeighboursCellInfoConverter.GET.toString(ExtractedNeighboursCellInfoConverter.GET.toSql(obj.getCellInfosNeighbors()));
        values[24] = obj.getConnectivityType() == null ? null : obj.getConnectivityType().name();
        values[25] = LocationConverter.GET.toString(LocationConverter.GET.toSql(obj.getLocation()));
        values[26] = FloatConverter.GET.toString(FloatConverter.GET.toSql(obj.getAccuracy()));
        values[27] = FloatConverter.GET.toString(FloatConverter.GET.toSql(obj.getSpeed()));
        values[28] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getLocationTimestamp()));
        values[29] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getProvider()));
        values[30] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getGpsStatus()));
        values[31] = obj.getEnvironment() == null ? null : obj.getEnvironment().name();
        values[32] = FloatConverter.GET.toString(FloatConverter.GET.toSql(obj.getEnvironmentConfidence()));
        values[33] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getEnvironmentTime()));
        values[34] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getEnvironmentDetector()));
        // The sent flag's default is rendered via BooleanConverter, the converter getRowValues
        // uses for SENT.
        values[35] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(obj.isSent()));
        // Measurement defaults use LongConverter, so a null field becomes whatever string
        // LongConverter gives for null.
        values[36] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getLatency()));
        values[37] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getLostPackets()));
        values[38] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getReceivedPackets()));
        values[39] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getTotalPackets()));
        values[40] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getDownloadSpeed()));
        values[41] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getUploadSpeed()));
        values[42] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getDownloadSize()));
        values[43] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getUploadSize()));
        values[44] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getWarmupDownloadSize()));
        values[45] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getWarmupUploadSize()));
        // Slot 46 closes the array, mirroring the SERVERADDRESS column.
        values[46] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getServerAddress()));
        return values;
    }

    /**
     * Builds a model object by reading the cursor strictly by position from 0 upward. This is
     * correct only when the cursor's columns appear in exactly Columns order, as a full-row select
     * of this table gives. A projection with fewer or reordered columns would shift every later
     * field.
     */
    @Override
    public DataThroughputScan newInstance(Cursor cursor) {
        int colIdx = 0;
        DataThroughputScan obj = new DataThroughputScan();
        // Non-null primitive columns are read directly with the typed getters.
        obj.setId(cursor.getLong(colIdx++));
        obj.setScanId(cursor.getString(colIdx++));
        obj.setStartTime(cursor.getLong(colIdx++));
        obj.setEndTime(cursor.getLong(colIdx++));
        // Enum columns are checked with isNull first because Enum.valueOf throws on a null name. A
        // stored name with no matching constant throws IllegalArgumentException. The index is
        // advanced on its own line because it is used twice in the expression.
        obj.setTriggeredBy(cursor.isNull(colIdx) ? null : TriggerType.valueOf(cursor.getString(colIdx)));
        colIdx++;
        obj.setStoppedReason(cursor.isNull(colIdx) ? null : Scan.StoppedType.valueOf(cursor.getString(colIdx)));
        colIdx++;
        obj.setUserId(cursor.getString(colIdx++));
        obj.setImei(cursor.getString(colIdx++));
        obj.setModel(cursor.getString(colIdx++));
        obj.setOsVersion(cursor.getString(colIdx++));
        obj.setDeviceType(cursor.getString(colIdx++));
        obj.setManufacturer(cursor.getString(colIdx++));
        obj.setPhoneType(cursor.isNull(colIdx) ? null : PhoneType.valueOf(cursor.getString(colIdx)));
        colIdx++;
        obj.setAppId(cursor.getString(colIdx++));
        obj.setAppVersion(cursor.getString(colIdx++));
        obj.setFormatVersion(cursor.getString(colIdx++));
        obj.setSdkVersion(cursor.getString(colIdx++));
        // MCC and MNC use getInt, matching their INTEGER NOT NULL declaration.
        obj.setMcc(cursor.getInt(colIdx++));
        obj.setMnc(cursor.getInt(colIdx++));
        obj.setOperatorName(cursor.getString(colIdx++));
        obj.setRoaming(cursor.isNull(colIdx) ? null : RoamingType.valueOf(cursor.getString(colIdx)));
        colIdx++;
        obj.setNetworkType(cursor.isNull(colIdx) ? null : TelephonyNetworkType.valueOf(cursor.getString(colIdx)));
        colIdx++;
        // Cell info columns may be NULL, so they are read with getStringOrNull and handed to the
        // converter's fromSql. The index is post-incremented inside the call.
        obj.setCellInfo(ExtractedCellInfoConverter.GET.fromSql(getStringOrNull(cursor, colIdx++)));
        obj.setCellInfosNeighbors(ExtractedNeighboursCellInfoConverter.GET.fromSql(getStringOrNull(cursor, colIdx++)));
        // CONNECTIVITYTYPE follows the same isNull-then-valueOf pattern, resolving to
        // ConnectionReport.NetworkType.
        obj.setConnectivityType(cursor.isNull(colIdx) ? null : ConnectionReport.NetworkType.valueOf(cursor.getString(colIdx)));
        colIdx++;
        // Location is rebuilt from its stored string by LocationConverter.fromSql.
        obj.setLocation(LocationConverter.GET.fromSql(getStringOrNull(cursor, colIdx++)));
        obj.setAccuracy(cursor.getFloat(colIdx++));
        obj.setSpeed(cursor.getFloat(colIdx++));
        obj.setLocationTimestamp(cursor.getLong(colIdx++));
        obj.setProvider(cursor.getString(colIdx++));
        obj.setGpsStatus(cursor.getString(colIdx++));
        obj.setEnvironment(cursor.isNull(colIdx) ? null : Environment.valueOf(cursor.getString(colIdx)));
        colIdx++;
        obj.setEnvironmentConfidence(cursor.getFloat(colIdx++));
        obj.setEnvironmentTime(cursor.getLong(colIdx++));
        obj.setEnvironmentDetector(cursor.getString(colIdx++));
        // Only the integer 1 counts as sent; 0, or any other value, yields false.
        obj.setSent(cursor.getInt(colIdx++) == 1);
        // Nullable measurements go through getLongOrNull and LongConverter.fromSql, so a NULL
        // column reaches the setter as the converter's null result rather than 0.
        obj.setLatency(LongConverter.GET.fromSql(getLongOrNull(cursor, colIdx++)));
        obj.setLostPackets(LongConverter.GET.fromSql(getLongOrNull(cursor, colIdx++)));
        obj.setReceivedPackets(LongConverter.GET.fromSql(getLongOrNull(cursor, colIdx++)));
        obj.setTotalPackets(LongConverter.GET.fromSql(getLongOrNull(cursor, colIdx++)));
        obj.setDownloadSpeed(LongConverter.GET.fromSql(getLongOrNull(cursor, colIdx++)));
        obj.setUploadSpeed(LongConverter.GET.fromSql(getLongOrNull(cursor, colIdx++)));
        obj.setDownloadSize(LongConverter.GET.fromSql(getLongOrNull(cursor, colIdx++)));
        obj.setUploadSize(LongConverter.GET.fromSql(getLongOrNull(cursor, colIdx++)));
        obj.setWarmupDownloadSize(LongConverter.GET.fromSql(getLongOrNull(cursor, colIdx++)));
        // WARMUPUPLOADSIZE is read with plain getLong, consistent with its NOT NULL column.
        obj.setWarmupUploadSize(cursor.getLong(colIdx++));
        // The final read consumes position 46; colIdx ends at 47, the column count.
        obj.setServerAddress(cursor.getString(colIdx++));
        return obj;
    }

    /**
     * Builds the column-name-to-value map for inserts and updates. It uses the same encodings as
     * the other paths: enum names, converter strings for cell info and location, 1 or 0 for sent,
     * and converter output for the nullable measurements.
     */
    @Override
    public ContentValues getEditableValues(DataThroughputScan obj) {
        ContentValues cv = new ContentValues();
        // _id is included, so an update or insert through these values carries the object's
        // current id along with the other fields.
        cv.put(Columns._id.name(), obj.getId());
        cv.put(Columns.SCANID.name(), obj.getScanId());
        cv.put(Columns.STARTTIME.name(), obj.getStartTime());
        cv.put(Columns.ENDTIME.name(), obj.getEndTime());
        // Enum fields are stored as name() or NULL, the form newInstance's valueOf expects.
        cv.put(Columns.TRIGGEREDBY.name(), obj.getTriggeredBy() == null ? null : obj.getTriggeredBy().name());
        cv.put(Columns.STOPPEDREASON.name(), obj.getStoppedReason() == null ? null : obj.getStoppedReason().name());
        cv.put(Columns.USERID.name(), obj.getUserId());
        cv.put(Columns.IMEI.name(), obj.getImei());
        cv.put(Columns.MODEL.name(), obj.getModel());
        cv.put(Columns.OSVERSION.name(), obj.getOsVersion());
        cv.put(Columns.DEVICETYPE.name(), obj.getDeviceType());
        cv.put(Columns.MANUFACTURER.name(), obj.getManufacturer());
        cv.put(Columns.PHONETYPE.name(), obj.getPhoneType() == null ? null : obj.getPhoneType().name());
        cv.put(Columns.APPID.name(), obj.getAppId());
        cv.put(Columns.APPVERSION.name(), obj.getAppVersion());
        cv.put(Columns.FORMATVERSION.name(), obj.getFormatVersion());
        cv.put(Columns.SDKVERSION.name(), obj.getSdkVersion());
        // MCC and MNC are written as plain ints into their NOT NULL columns.
        cv.put(Columns.MCC.name(), obj.getMcc());
        cv.put(Columns.MNC.name(), obj.getMnc());
        cv.put(Columns.OPERATORNAME.name(), obj.getOperatorName());
        cv.put(Columns.ROAMING.name(), obj.getRoaming() == null ? null : obj.getRoaming().name());
        cv.put(Columns.NETWORKTYPE.name(), obj.getNetworkType() == null ? null : obj.getNetworkType().name());
        // Cell info and location are stored as their converters' string forms, which newInstance
        // and getRowValues decode.
        cv.put(Columns.CELLINFO.name(), ExtractedCellInfoConverter.GET.toSql(obj.getCellInfo()));
        cv.put(Columns.CELLINFOSNEIGHBORS.name(), ExtractedNeighboursCellInfoConverter.GET.toSql(obj.getCellInfosNeighbors()));
        cv.put(Columns.CONNECTIVITYTYPE.name(), obj.getConnectivityType() == null ? null : obj.getConnectivityType().name());
        cv.put(Columns.LOCATION.name(), LocationConverter.GET.toSql(obj.getLocation()));
        cv.put(Columns.ACCURACY.name(), obj.getAccuracy());
        cv.put(Columns.SPEED.name(), obj.getSpeed());
        cv.put(Columns.LOCATIONTIMESTAMP.name(), obj.getLocationTimestamp());
        cv.put(Columns.PROVIDER.name(), obj.getProvider());
        cv.put(Columns.GPSSTATUS.name(), obj.getGpsStatus());
        cv.put(Columns.ENVIRONMENT.name(), obj.getEnvironment() == null ? null : obj.getEnvironment().name());
        cv.put(Columns.ENVIRONMENTCONFIDENCE.name(), obj.getEnvironmentConfidence());
        cv.put(Columns.ENVIRONMENTTIME.name(), obj.getEnvironmentTime());
        cv.put(Columns.ENVIRONMENTDETECTOR.name(), obj.getEnvironmentDetector());
        // Written as 1 or 0 explicitly; newInstance reads back true only for 1.
        cv.put(Columns.SENT.name(), obj.isSent() ? 1 : 0);
        // Measurements pass through LongConverter.toSql so a missing value can be stored as NULL.
        cv.put(Columns.LATENCY.name(), LongConverter.GET.toSql(obj.getLatency()));
        cv.put(Columns.LOSTPACKETS.name(), LongConverter.GET.toSql(obj.getLostPackets()));
        cv.put(Columns.RECEIVEDPACKETS.name(), LongConverter.GET.toSql(obj.getReceivedPackets()));
        cv.put(Columns.TOTALPACKETS.name(), LongConverter.GET.toSql(obj.getTotalPackets()));
        cv.put(Columns.DOWNLOADSPEED.name(), LongConverter.GET.toSql(obj.getDownloadSpeed()));
        cv.put(Columns.UPLOADSPEED.name(), LongConverter.GET.toSql(obj.getUploadSpeed()));
        cv.put(Columns.DOWNLOADSIZE.name(), LongConverter.GET.toSql(obj.getDownloadSize()));
        cv.put(Columns.UPLOADSIZE.name(), LongConverter.GET.toSql(obj.getUploadSize()));
        cv.put(Columns.WARMUPDOWNLOADSIZE.name(), LongConverter.GET.toSql(obj.getWarmupDownloadSize()));
        // WARMUPUPLOADSIZE is written directly, matching its NOT NULL column.
        cv.put(Columns.WARMUPUPLOADSIZE.name(), obj.getWarmupUploadSize());
        cv.put(Columns.SERVERADDRESS.name(), obj.getServerAddress());
        return cv;
    }

    /**
     * Builds a query-by-example filter. Each field is compared with the same field of a freshly
     * constructed DataThroughputScan, and an equality condition is added only where they differ
     * under !=. A field whose value equals the constructor default can never be used as a
     * criterion. For example, an object with only scanId set filters on SCANID alone, plus any
     * other field that differs from a new instance.
     */
    @Override
    public Query buildFilter(Query filter, DataThroughputScan obj) {
        // The fresh instance defines which values count as unset, so changing the model's
        // constructor defaults changes which fields filter.
        DataThroughputScan defaultValue = new DataThroughputScan();
        // Primitive fields such as the id are compared by value.
        if (obj.getId() != defaultValue.getId()) {
            filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
        }
        // For object-typed fields != compares references, so any value that is not the very same
        // object as the default adds a condition.
        if (obj.getScanId() != defaultValue.getScanId()) {
            filter = filter.eq(Columns.SCANID, StringConverter.GET.toSql(obj.getScanId()));
        }
        if (obj.getStartTime() != defaultValue.getStartTime()) {
            filter = filter.eq(Columns.STARTTIME, LongConverter.GET.toSql(obj.getStartTime()));
        }
        if (obj.getEndTime() != defaultValue.getEndTime()) {
            filter = filter.eq(Columns.ENDTIME, LongConverter.GET.toSql(obj.getEndTime()));
        }
        // Enum constants are singletons, so reference comparison is value comparison here. The
        // name() is used as the filter value, matching how enums are stored.
        if (obj.getTriggeredBy() != defaultValue.getTriggeredBy()) {
            filter = filter.eq(Columns.TRIGGEREDBY, obj.getTriggeredBy() == null ? null : obj.getTriggeredBy().name());
        }
        if (obj.getStoppedReason() != defaultValue.getStoppedReason()) {
            filter = filter.eq(Columns.STOPPEDREASON, obj.getStoppedReason() == null ? null : obj.getStoppedReason().name());
        }
        if (obj.getUserId() != defaultValue.getUserId()) {
            filter = filter.eq(Columns.USERID, StringConverter.GET.toSql(obj.getUserId()));
        }
        if (obj.getImei() != defaultValue.getImei()) {
            filter = filter.eq(Columns.IMEI, StringConverter.GET.toSql(obj.getImei()));
        }
        if (obj.getModel() != defaultValue.getModel()) {
            filter = filter.eq(Columns.MODEL, StringConverter.GET.toSql(obj.getModel()));
        }
        if (obj.getOsVersion() != defaultValue.getOsVersion()) {
            filter = filter.eq(Columns.OSVERSION, StringConverter.GET.toSql(obj.getOsVersion()));
        }
        if (obj.getDeviceType() != defaultValue.getDeviceType()) {
            filter = filter.eq(Columns.DEVICETYPE, StringConverter.GET.toSql(obj.getDeviceType()));
        }
        if (obj.getManufacturer() != defaultValue.getManufacturer()) {
            filter = filter.eq(Columns.MANUFACTURER, StringConverter.GET.toSql(obj.getManufacturer()));
        }
        if (obj.getPhoneType() != defaultValue.getPhoneType()) {
            filter = filter.eq(Columns.PHONETYPE, obj.getPhoneType() == null ? null : obj.getPhoneType().name());
        }
        if (obj.getAppId() != defaultValue.getAppId()) {
            filter = filter.eq(Columns.APPID, StringConverter.GET.toSql(obj.getAppId()));
        }
        if (obj.getAppVersion() != defaultValue.getAppVersion()) {
            filter = filter.eq(Columns.APPVERSION, StringConverter.GET.toSql(obj.getAppVersion()));
        }
        if (obj.getFormatVersion() != defaultValue.getFormatVersion()) {
            filter = filter.eq(Columns.FORMATVERSION, StringConverter.GET.toSql(obj.getFormatVersion()));
        }
        if (obj.getSdkVersion() != defaultValue.getSdkVersion()) {
            filter = filter.eq(Columns.SDKVERSION, StringConverter.GET.toSql(obj.getSdkVersion()));
        }
        // MCC and MNC filter as integers via IntegerConverter.
        if (obj.getMcc() != defaultValue.getMcc()) {
            filter = filter.eq(Columns.MCC, IntegerConverter.GET.toSql(obj.getMcc()));
        }
        if (obj.getMnc() != defaultValue.getMnc()) {
            filter = filter.eq(Columns.MNC, IntegerConverter.GET.toSql(obj.getMnc()));
        }
        if (obj.getOperatorName() != defaultValue.getOperatorName()) {
            filter = filter.eq(Columns.OPERATORNAME, StringConverter.GET.toSql(obj.getOperatorName()));
        }
        if (obj.getRoaming() != defaultValue.getRoaming()) {
            filter = filter.eq(Columns.ROAMING, obj.getRoaming() == null ? null : obj.getRoaming().name());
        }
        if (obj.getNetworkType() != defaultValue.getNetworkType()) {
            filter = filter.eq(Columns.NETWORKTYPE, obj.getNetworkType() == null ? null : obj.getNetworkType().name());
        }
        // Cell info and location filter on their converter string forms, so a match requires the
        // stored string to equal the converted value exactly.
        if (obj.getCellInfo() != defaultValue.getCellInfo()) {
            filter = filter.eq(Columns.CELLINFO, ExtractedCellInfoConverter.GET.toSql(obj.getCellInfo()));
        }
        if (obj.getCellInfosNeighbors() != defaultValue.getCellInfosNeighbors()) {
            filter = filter.eq(Columns.CELLINFOSNEIGHBORS, ExtractedNeighboursCellInfoConverter.GET.toSql(obj.getCellInfosNeighbors()));
        }
        if (obj.getConnectivityType() != defaultValue.getConnectivityType()) {
            filter = filter.eq(Columns.CONNECTIVITYTYPE, obj.getConnectivityType() == null ? null : obj.getConnectivityType().name());
        }
        if (obj.getLocation() != defaultValue.getLocation()) {
            filter = filter.eq(Columns.LOCATION, LocationConverter.GET.toSql(obj.getLocation()));
        }
        // Float fields differ from the default under exact != comparison, and the filter then
        // demands an exact stored REAL match.
        if (obj.getAccuracy() != defaultValue.getAccuracy()) {
            filter = filter.eq(Columns.ACCURACY, FloatConverter.GET.toSql(obj.getAccuracy()));
        }
        if (obj.getSpeed() != defaultValue.getSpeed()) {
            filter = filter.eq(Columns.SPEED, FloatConverter.GET.toSql(obj.getSpeed()));
        }
        if (obj.getLocationTimestamp() != defaultValue.getLocationTimestamp()) {
            filter = filter.eq(Columns.LOCATIONTIMESTAMP, LongConverter.GET.toSql(obj.getLocationTimestamp()));
        }
        if (obj.getProvider() != defaultValue.getProvider()) {
            filter = filter.eq(Columns.PROVIDER, StringConverter.GET.toSql(obj.getProvider()));
        }
        if (obj.getGpsStatus() != defaultValue.getGpsStatus()) {
            filter = filter.eq(Columns.GPSSTATUS, StringConverter.GET.toSql(obj.getGpsStatus()));
        }
        if (obj.getEnvironment() != defaultValue.getEnvironment()) {
            filter = filter.eq(Columns.ENVIRONMENT, obj.getEnvironment() == null ? null : obj.getEnvironment().name());
        }
        if (obj.getEnvironmentConfidence() != defaultValue.getEnvironmentConfidence()) {
            filter = filter.eq(Columns.ENVIRONMENTCONFIDENCE, FloatConverter.GET.toSql(obj.getEnvironmentConfidence()));
        }
        if (obj.getEnvironmentTime() != defaultValue.getEnvironmentTime()) {
            filter = filter.eq(Columns.ENVIRONMENTTIME, LongConverter.GET.toSql(obj.getEnvironmentTime()));
        }
        if (obj.getEnvironmentDetector() != defaultValue.getEnvironmentDetector()) {
            filter = filter.eq(Columns.ENVIRONMENTDETECTOR, StringConverter.GET.toSql(obj.getEnvironmentDetector()));
        }
        // The boolean is converted by BooleanConverter for comparison with the 1 or 0 stored in
        // SENT.
        if (obj.isSent() != defaultValue.isSent()) {
            filter = filter.eq(Columns.SENT, BooleanConverter.GET.toSql(obj.isSent()));
        }
        // Measurement fields filter through LongConverter.toSql, the same conversion
        // getEditableValues uses when storing them.
        if (obj.getLatency() != defaultValue.getLatency()) {
            filter = filter.eq(Columns.LATENCY, LongConverter.GET.toSql(obj.getLatency()));
        }
        if (obj.getLostPackets() != defaultValue.getLostPackets()) {
            filter = filter.eq(Columns.LOSTPACKETS, LongConverter.GET.toSql(obj.getLostPackets()));
        }
        if (obj.getReceivedPackets() != defaultValue.getReceivedPackets()) {
            filter = filter.eq(Columns.RECEIVEDPACKETS, LongConverter.GET.toSql(obj.getReceivedPackets()));
        }
        if (obj.getTotalPackets() != defaultValue.getTotalPackets()) {
            filter = filter.eq(Columns.TOTALPACKETS, LongConverter.GET.toSql(obj.getTotalPackets()));
        }
        if (obj.getDownloadSpeed() != defaultValue.getDownloadSpeed()) {
            filter = filter.eq(Columns.DOWNLOADSPEED, LongConverter.GET.toSql(obj.getDownloadSpeed()));
        }
        if (obj.getUploadSpeed() != defaultValue.getUploadSpeed()) {
            filter = filter.eq(Columns.UPLOADSPEED, LongConverter.GET.toSql(obj.getUploadSpeed()));
        }
        if (obj.getDownloadSize() != defaultValue.getDownloadSize()) {
            filter = filter.eq(Columns.DOWNLOADSIZE, LongConverter.GET.toSql(obj.getDownloadSize()));
        }
        if (obj.getUploadSize() != defaultValue.getUploadSize()) {
            filter = filter.eq(Columns.UPLOADSIZE, LongConverter.GET.toSql(obj.getUploadSize()));
        }
        if (obj.getWarmupDownloadSize() != defaultValue.getWarmupDownloadSize()) {
            filter = filter.eq(Columns.WARMUPDOWNLOADSIZE, LongConverter.GET.toSql(obj.getWarmupDownloadSize()));
        }
        // WARMUPUPLOADSIZE also filters through LongConverter.toSql, although it is written
        // directly in getEditableValues.
        if (obj.getWarmupUploadSize() != defaultValue.getWarmupUploadSize()) {
            filter = filter.eq(Columns.WARMUPUPLOADSIZE, LongConverter.GET.toSql(obj.getWarmupUploadSize()));
        }
        if (obj.getServerAddress() != defaultValue.getServerAddress()) {
            filter = filter.eq(Columns.SERVERADDRESS, StringConverter.GET.toSql(obj.getServerAddress()));
        }
        // Each eq call's result is reassigned to filter, so conditions accumulate across all 47
        // checks before the query is returned.
        return filter;
    }
}
