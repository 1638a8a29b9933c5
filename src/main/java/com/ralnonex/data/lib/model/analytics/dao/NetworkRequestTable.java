/*
 * Maps NetworkRequest analytics records to and from a SQLite table named NetworkRequest for the
 * storm TableHelper base class. The Columns enum fixes one order that every method relies on: the
 * DDL column order, the array indexes in getRowValues, getDefaultValues and bindRowValues, and the
 * cursor positions in newInstance. Rows travel as String arrays through type converters
 * (getRowValues, then bindRowValues), as ContentValues keyed by column name, and as objects built
 * from cursors; enum fields are stored by their name(). buildFilter turns a partly filled
 * NetworkRequest into equality conditions, using a default-constructed NetworkRequest as the
 * reference for "not set".
 */
package com.ralnonex.data.lib.model.analytics.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.model.ConnectionReport;
import com.ralnonex.data.lib.model.analytics.NetworkRequest;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class NetworkRequestTable extends TableHelper<NetworkRequest> {

    /**
     * Columns in table order: ordinal i is index i in the string arrays, position i in the cursor
     * read by newInstance, and position i+1 in bindRowValues, so reordering or inserting a
     * constant shifts all of them together.
     */
    public enum Columns implements Column {
        _id,
        APPNAME,
        APPVERSION,
        IMEI,
        SDKVERSION,
        DATE,
        SENT,
        TYPE,
        CONNECTIVITYTYPE,
        SERVERADDRESS ,
        STATUSCODE,
        TOTALELEMENTS,
        BODYSIZES,
        NETWORKAPPUSAGE,
        CURRENTRX,
        CURRENTTX,
        CURRENTTOTALAPPUSAGE,
        STATUS
        ;

        /**
         * Builds an ORDER BY fragment from the constant's name, e.g. DATE.asc() gives "DATE ASC",
         * so constant names must equal the SQL column names exactly.
         */
        @Override
        public String asc() {
            return name() + " ASC";
        }

        @Override
        public String desc() {
            return name() + " DESC";
        }
    }

    @Override
    public String getTableName() {
        return "NetworkRequest";
    }

    @Override
    public Column[] getColumns() {
        return Columns.values();
    }

    @Override
    public long getId(NetworkRequest obj) {
        return obj.getId();
    }

    @Override
    public void setId(NetworkRequest obj, long id) {
        obj.setId(id);
    }

    /**
     * _id is the key column; getId and setId read and write the matching field on the object.
     */
    @Override
    public Column getIdCol() {
        return Columns._id;
    }

    @Override
    public String createSql() {
        // Numeric columns other than _id are NOT NULL, so an insert that binds NULL into one of
        // them is rejected by SQLite; text columns, including the enum-name columns TYPE,
        // CONNECTIVITYTYPE and STATUS, accept NULL. IF NOT EXISTS lets this run against a database
        // that already has the table.
        return "CREATE TABLE IF NOT EXISTS NetworkRequest("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "APPNAME TEXT,"
                + "APPVERSION TEXT,"
                + "IMEI TEXT,"
                + "SDKVERSION TEXT,"
                + "DATE INTEGER NOT NULL,"
                + "SENT INTEGER NOT NULL,"
                + "TYPE TEXT,"
                + "CONNECTIVITYTYPE TEXT,"
                + "SERVERADDRESS TEXT,"
                + "STATUSCODE INTEGER NOT NULL,"
                + "TOTALELEMENTS INTEGER NOT NULL,"
                + "BODYSIZES INTEGER NOT NULL,"
                + "NETWORKAPPUSAGE INTEGER NOT NULL,"
                + "CURRENTRX INTEGER NOT NULL,"
                + "CURRENTTX INTEGER NOT NULL,"
                + "CURRENTTOTALAPPUSAGE INTEGER NOT NULL,"
                + "STATUS TEXT"
                + ")";
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS NetworkRequest";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        return null;
    }

    /**
     * Reads one row into strings in Columns order. Each column is found by name, so a cursor that
     * lacks a column (index -1) gets that slot from getDefaultValues instead. Numbers and the SENT
     * flag go through their converters' toString, while the three enum-name columns are copied as
     * raw strings.
     */
    @Override
    public String[] getRowValues(Cursor c) {
        // Array length is tied to the enum, so a new constant needs a matching slot assignment
        // below.
        String[] values = new String[getColumns().length];
        // Computed once per call, even when every column is present.
        String[] defaultValues = getDefaultValues();
        int colIdx;

        colIdx = c.getColumnIndex("_id");
        values[0] = colIdx < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("APPNAME");
        values[1] = colIdx < 0 ? defaultValues[1] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("APPVERSION");
        values[2] = colIdx < 0 ? defaultValues[2] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("IMEI");
        values[3] = colIdx < 0 ? defaultValues[3] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("SDKVERSION");
        values[4] = colIdx < 0 ? defaultValues[4] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("DATE");
        values[5] = colIdx < 0 ? defaultValues[5] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("SENT");
        // SENT is held as an integer in the table and is read through BooleanConverter.
        values[6] = colIdx < 0 ? defaultValues[6] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex("TYPE");
        // TYPE holds an enum name, so it needs no converter.
        values[7] = colIdx < 0 ? defaultValues[7] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("CONNECTIVITYTYPE");
        values[8] = colIdx < 0 ? defaultValues[8] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("SERVERADDRESS");
        values[9] = colIdx < 0 ? defaultValues[9] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("STATUSCODE");
        values[10] = colIdx < 0 ? defaultValues[10] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex("TOTALELEMENTS");
        values[11] = colIdx < 0 ? defaultValues[11] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex("BODYSIZES");
        values[12] = colIdx < 0 ? defaultValues[12] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("NETWORKAPPUSAGE");
        values[13] = colIdx < 0 ? defaultValues[13] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("CURRENTRX");
        values[14] = colIdx < 0 ? defaultValues[14] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("CURRENTTX");
        values[15] = colIdx < 0 ? defaultValues[15] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("CURRENTTOTALAPPUSAGE");
        values[16] = colIdx < 0 ? defaultValues[16] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("STATUS");
        values[17] = colIdx < 0 ? defaultValues[17] : getStringOrNull(c, colIdx);

        return values;
    }

    /**
     * Binds a getRowValues-style array into an insert. InsertHelper positions are 1-based, so slot
     * i binds to position i+1. Null slots are bound as SQL NULL; other slots are parsed back with
     * the same converter that produced them, so the two methods must change in step.
     */
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
        // A NULL id in an INTEGER PRIMARY KEY column makes SQLite assign a fresh rowid.
        if (rowValues[0] == null)
            insHelper.bindNull(1);
        else
            insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]).longValue());
        if (rowValues[1] == null)
            insHelper.bindNull(2);
        else
            insHelper.bind(2, StringConverter.GET.fromString(rowValues[1]));
        if (rowValues[2] == null)
            insHelper.bindNull(3);
        else
            insHelper.bind(3, StringConverter.GET.fromString(rowValues[2]));
        if (rowValues[3] == null)
            insHelper.bindNull(4);
        else
            insHelper.bind(4, StringConverter.GET.fromString(rowValues[3]));
        if (rowValues[4] == null)
            insHelper.bindNull(5);
        else
            insHelper.bind(5, StringConverter.GET.fromString(rowValues[4]));
        if (rowValues[5] == null)
            insHelper.bindNull(6);
        else
            insHelper.bind(6, LongConverter.GET.fromString(rowValues[5]).longValue());
        // The boolean converter's result is bound as an int, the form SENT holds in the table.
        if (rowValues[6] == null)
            insHelper.bindNull(7);
        else
            insHelper.bind(7, BooleanConverter.GET.fromString(rowValues[6]).intValue());
        // Enum names are bound unchanged as text.
        if (rowValues[7] == null)
            insHelper.bindNull(8);
        else
            insHelper.bind(8, rowValues[7]);
        if (rowValues[8] == null)
            insHelper.bindNull(9);
        else
            insHelper.bind(9, rowValues[8]);
        if (rowValues[9] == null)
            insHelper.bindNull(10);
        else
            insHelper.bind(10, StringConverter.GET.fromString(rowValues[9]));
        // STATUSCODE and TOTALELEMENTS go through the Integer converter, and the size and usage
        // columns after them go through the Long converter.
        if (rowValues[10] == null)
            insHelper.bindNull(11);
        else
            insHelper.bind(11, IntegerConverter.GET.fromString(rowValues[10]).intValue());
        if (rowValues[11] == null)
            insHelper.bindNull(12);
        else
            insHelper.bind(12, IntegerConverter.GET.fromString(rowValues[11]).intValue());
        if (rowValues[12] == null)
            insHelper.bindNull(13);
        else
            insHelper.bind(13, LongConverter.GET.fromString(rowValues[12]).longValue());
        if (rowValues[13] == null)
            insHelper.bindNull(14);
        else
            insHelper.bind(14, LongConverter.GET.fromString(rowValues[13]).longValue());
        if (rowValues[14] == null)
            insHelper.bindNull(15);
        else
            insHelper.bind(15, LongConverter.GET.fromString(rowValues[14]).longValue());
        if (rowValues[15] == null)
            insHelper.bindNull(16);
        else
            insHelper.bind(16, LongConverter.GET.fromString(rowValues[15]).longValue());
        if (rowValues[16] == null)
            insHelper.bindNull(17);
        else
            insHelper.bind(17, LongConverter.GET.fromString(rowValues[16]).longValue());
        if (rowValues[17] == null)
            insHelper.bindNull(18);
        else
            insHelper.bind(18, rowValues[17]);
    }

    /**
     * Serializes a freshly constructed NetworkRequest into the same string form. Whatever that
     * constructor sets is therefore what getRowValues substitutes for absent columns.
     */
    @Override
    public String[] getDefaultValues() {
        String[] values = new String[getColumns().length];
        NetworkRequest defaultObj = new NetworkRequest();
        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
        values[1] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getAppName()));
        values[2] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getAppVersion()));
        values[3] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getImei()));
        values[4] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getSdkVersion()));
        values[5] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getDate()));
        values[6] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(defaultObj.isSent()));
        // A null enum field becomes a null slot rather than a name.
        values[7] = defaultObj.getType() == null ? null : defaultObj.getType().name();
        values[8] = defaultObj.getConnectivityType() == null ? null : defaultObj.getConnectivityType().name();
        values[9] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getServerAddress()));
        values[10] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultObj.getStatusCode()));
        values[11] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultObj.getTotalElements()));
        values[12] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getBodySizes()));
        values[13] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getNetworkAppUsage()));
        values[14] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getCurrentRx()));
        values[15] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getCurrentTx()));
        values[16] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getCurrentTotalAppUsage()));
        values[17] = defaultObj.getStatus() == null ? null : defaultObj.getStatus().name();
        return values;
    }

    /**
     * Reads by fixed position, not by name, so the cursor must return all eighteen columns in
     * Columns order. SENT is true only for the stored value 1. Enum columns go through valueOf, so
     * a stored name that matches no constant throws IllegalArgumentException; SQL NULL gives a
     * null field.
     */
    @Override
    public NetworkRequest newInstance(Cursor c) {
        NetworkRequest obj = new NetworkRequest();
        obj.setId(c.getLong(0));
        obj.setAppName(c.getString(1));
        obj.setAppVersion(c.getString(2));
        obj.setImei(c.getString(3));
        obj.setSdkVersion(c.getString(4));
        obj.setDate(c.getLong(5));
        // Any stored value other than 1, including 0, reads as false.
        obj.setSent(c.getInt(6) == 1);
        obj.setType(c.isNull(7) ? null : NetworkRequest.Type.valueOf(c.getString(7)));
        obj.setConnectivityType(c.isNull(8) ? null : ConnectionReport.NetworkType.valueOf(c.getString(8)));
        obj.setServerAddress(c.getString(9));
        obj.setStatusCode(c.getInt(10));
        obj.setTotalElements(c.getInt(11));
        obj.setBodySizes(c.getLong(12));
        obj.setNetworkAppUsage(c.getLong(13));
        obj.setCurrentRx(c.getLong(14));
        obj.setCurrentTx(c.getLong(15));
        obj.setCurrentTotalAppUsage(c.getLong(16));
        obj.setStatus(c.isNull(17) ? null : NetworkRequest.Status.valueOf(c.getString(17)));
        return obj;
    }

    /**
     * Builds values keyed by column name for writing the object. _id is included, and SENT is
     * written as 1 or 0 to match newInstance.
     */
    @Override
    public ContentValues getEditableValues(NetworkRequest obj) {
        ContentValues cv = new ContentValues();
        cv.put("_id", obj.getId());
        cv.put("APPNAME", obj.getAppName());
        cv.put("APPVERSION", obj.getAppVersion());
        cv.put("IMEI", obj.getImei());
        cv.put("SDKVERSION", obj.getSdkVersion());
        cv.put("DATE", obj.getDate());
        cv.put("SENT", obj.isSent() ? 1 : 0);
        // Enums are stored by name(), the form newInstance parses back with valueOf.
        cv.put("TYPE", obj.getType() == null ? null : obj.getType().name());
        cv.put("CONNECTIVITYTYPE", obj.getConnectivityType() == null ? null : obj.getConnectivityType().name());
        cv.put("SERVERADDRESS", obj.getServerAddress());
        cv.put("STATUSCODE", obj.getStatusCode());
        cv.put("TOTALELEMENTS", obj.getTotalElements());
        cv.put("BODYSIZES", obj.getBodySizes());
        cv.put("NETWORKAPPUSAGE", obj.getNetworkAppUsage());
        cv.put("CURRENTRX", obj.getCurrentRx());
        cv.put("CURRENTTX", obj.getCurrentTx());
        cv.put("CURRENTTOTALAPPUSAGE", obj.getCurrentTotalAppUsage());
        cv.put("STATUS", obj.getStatus() == null ? null : obj.getStatus().name());
        return cv;
    }

    /**
     * Query by example: each field of obj that differs (by != comparison) from a
     * default-constructed NetworkRequest adds one equality condition, and fields equal to the
     * default add none. For example, if obj differs from the default only by a statusCode of 404,
     * the result is filter plus STATUSCODE = 404. As a result, a field set to exactly its default
     * value cannot be filtered on. The result of each eq is kept as the new filter.
     */
    @Override
    public Query buildFilter(Query filter, NetworkRequest obj) {
        NetworkRequest defaultObj = new NetworkRequest();
        if (obj.getId() != defaultObj.getId())
            filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
        if (obj.getAppName() != defaultObj.getAppName())
            filter = filter.eq(Columns.APPNAME, StringConverter.GET.toSql(obj.getAppName()));
        if (obj.getAppVersion() != defaultObj.getAppVersion())
            filter = filter.eq(Columns.APPVERSION, StringConverter.GET.toSql(obj.getAppVersion()));
        if (obj.getImei() != defaultObj.getImei())
            filter = filter.eq(Columns.IMEI, StringConverter.GET.toSql(obj.getImei()));
        if (obj.getSdkVersion() != defaultObj.getSdkVersion())
            filter = filter.eq(Columns.SDKVERSION, StringConverter.GET.toSql(obj.getSdkVersion()));
        if (obj.getDate() != defaultObj.getDate())
            filter = filter.eq(Columns.DATE, LongConverter.GET.toSql(obj.getDate()));
        // The boolean is turned into its SQL form by the converter before comparing.
        if (obj.isSent() != defaultObj.isSent())
            filter = filter.eq(Columns.SENT, BooleanConverter.GET.toSql(obj.isSent()));
        // Enum fields compare by identity and filter on the same name() string used in storage.
        if (obj.getType() != defaultObj.getType())
            filter = filter.eq(Columns.TYPE, obj.getType() == null ? null : obj.getType().name());
        if (obj.getConnectivityType() != defaultObj.getConnectivityType())
            filter = filter.eq(Columns.CONNECTIVITYTYPE, obj.getConnectivityType() == null ? null : obj.getConnectivityType().name());
        if (obj.getServerAddress() != defaultObj.getServerAddress())
            filter = filter.eq(Columns.SERVERADDRESS, StringConverter.GET.toSql(obj.getServerAddress()));
        if (obj.getStatusCode() != defaultObj.getStatusCode())
            filter = filter.eq(Columns.STATUSCODE, IntegerConverter.GET.toSql(obj.getStatusCode()));
        if (obj.getTotalElements() != defaultObj.getTotalElements())
            filter = filter.eq(Columns.TOTALELEMENTS, IntegerConverter.GET.toSql(obj.getTotalElements()));
        if (obj.getBodySizes() != defaultObj.getBodySizes())
            filter = filter.eq(Columns.BODYSIZES, LongConverter.GET.toSql(obj.getBodySizes()));
        if (obj.getNetworkAppUsage() != defaultObj.getNetworkAppUsage())
            filter = filter.eq(Columns.NETWORKAPPUSAGE, LongConverter.GET.toSql(obj.getNetworkAppUsage()));
        if (obj.getCurrentRx() != defaultObj.getCurrentRx())
            filter = filter.eq(Columns.CURRENTRX, LongConverter.GET.toSql(obj.getCurrentRx()));
        if (obj.getCurrentTx() != defaultObj.getCurrentTx())
            filter = filter.eq(Columns.CURRENTTX, LongConverter.GET.toSql(obj.getCurrentTx()));
        if (obj.getCurrentTotalAppUsage() != defaultObj.getCurrentTotalAppUsage())
            filter = filter.eq(Columns.CURRENTTOTALAPPUSAGE, LongConverter.GET.toSql(obj.getCurrentTotalAppUsage()));
        if (obj.getStatus() != defaultObj.getStatus())
            filter = filter.eq(Columns.STATUS, obj.getStatus() == null ? null : obj.getStatus().name());
        // When nothing differs from the default, the filter comes back with no conditions added.
        return filter;
    }
}
