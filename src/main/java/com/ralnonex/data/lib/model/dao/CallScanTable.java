/*
 * Maps CallScan objects to and from a SQLite table named CallScan for the storm TableHelper base
 * class. It supplies the schema, the row conversions in both directions and query-by-example
 * filters. Every method addresses columns in one fixed order, the declaration order of Columns,
 * which also matches the column order in createSql. Array slots and cursor positions 0 to 36 and
 * bind positions 1 to 37 therefore all refer to the same column. Enum-typed fields are stored as
 * their name() text, cell info and location go through the project's converters as text, and the
 * sent flag is stored as an integer. getRowValues and bindRowValues carry rows as string arrays,
 * while newInstance and getEditableValues carry typed objects and ContentValues.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.db.converter.ExtractedCellInfoConverter;
import com.ralnonex.data.lib.db.converter.ExtractedNeighboursCellInfoConverter;
import com.ralnonex.data.lib.db.converter.LocationConverter;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.model.CallScan;
import com.ralnonex.data.lib.model.ConnectionReport;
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
 * None of the methods derive positions from one another. Adding, removing or reordering a column
 * therefore means changing createSql, Columns and every hard-coded index in getRowValues,
 * bindRowValues, getDefaultValues and newInstance together.
 */
public class CallScanTable extends TableHelper<CallScan> {

    @Override
    public String getTableName() {
        // The same literal name appears in createSql and dropSql, so all three must stay
        // identical.
        return "CallScan";
    }

    @Override
    public Column[] getColumns() {
        // The length of this array, 37, sizes the value arrays in getRowValues and
        // getDefaultValues, so the enum must keep exactly one constant per table column.
        return Columns.values();
    }

    @Override
    public long getId(CallScan obj) {
        return obj.getId();
    }

    @Override
    public void setId(CallScan obj, long id) {
        // Only sets the key on the object in memory; nothing is written to the database here.
        obj.setId(id);
    }

    @Override
    public Column getIdCol() {
        // _id is declared INTEGER PRIMARY KEY AUTOINCREMENT, so binding NULL for it on insert lets
        // SQLite assign the next key.
        return Columns._id;
    }

    @Override
    public String createSql() {
        // IF NOT EXISTS lets this run against a database that already has the table without
        // failing. Columns holding primitive numbers are NOT NULL: the times, MCC, MNC, ACCURACY,
        // SPEED, the environment confidence and time, and SENT. Every TEXT column accepts NULL,
        // which is how an unset enum, string or converted object is stored. The order of columns
        // here must match Columns and the positional reads in newInstance.
        return "CREATE TABLE IF NOT EXISTS CallScan(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,SCANID TEXT,STARTTIME INTEGER NOT NULL,ENDTIME INTEGER NOT NULL,TRIGGEREDBY TEXT,STOPPEDREASON TEXT,USERID TEXT,IMEI TEXT,MODEL TEXT,OSVERSION TEXT,DEVICETYPE TEXT,MANUFACTURER TEXT,PHONETYPE TEXT,APPID TEXT,APPVERSION TEXT,FORMATVERSION TEXT,SDKVERSION TEXT,MCC INTEGER NOT NULL,MNC INTEGER NOT NULL,OPERATORNAME TEXT,ROAMING TEXT,NETWORKTYPE TEXT,CELLINFO TEXT,CELLINFOSNEIGHBORS TEXT,CONNECTIVITYTYPE TEXT,LOCATION TEXT,ACCURACY REAL NOT NULL,SPEED REAL NOT NULL,LOCATIONTIMESTAMP INTEGER NOT NULL,PROVIDER TEXT,GPSSTATUS TEXT,ENVIRONMENT TEXT,ENVIRONMENTCONFIDENCE REAL NOT NULL,ENVIRONMENTTIME INTEGER NOT NULL,ENVIRONMENTDETECTOR TEXT,SENT INTEGER NOT NULL,DROPPEDCALLREASON TEXT)";
    }

    @Override
    public String dropSql() {
        // IF EXISTS keeps the drop from failing when the table was never created.
        return "DROP TABLE IF EXISTS CallScan";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // No upgrade statement is supplied for any pair of old and new versions.
        return null;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        // One string slot per column, filled in Columns order, so slot n always holds column
        // ordinal n.
        String[] values = new String[getColumns().length];
        // Fallback values come from a freshly constructed CallScan and are used only when the
        // cursor lacks a column. For example, a cursor that selected only _id and SCANID leaves
        // slots 2 to 36 holding these defaults.
        String[] defaultValues = getDefaultValues();
        int colIdx;

        // Columns are found by name rather than by position, so a partial or reordered projection
        // still fills the right slots; getColumnIndex returns -1 for an absent column, which
        // selects the default.
        colIdx = c.getColumnIndex(Columns._id.name());
        values[0] = colIdx < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.SCANID.name());
        values[1] = colIdx < 0 ? defaultValues[1] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.STARTTIME.name());
        // Numeric columns are read with the typed getter and turned into text by the matching
        // converter, the form bindRowValues later parses back with fromString.
        values[2] = colIdx < 0 ? defaultValues[2] : LongConverter.GET.toString(getLongOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.ENDTIME.name());
        values[3] = colIdx < 0 ? defaultValues[3] : LongConverter.GET.toString(getLongOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.TRIGGEREDBY.name());
        // Enum columns already hold the constant's name as text, so the raw string is kept with no
        // converter. A NULL cell stays null, and bindRowValues binds it back as NULL.
        values[4] = colIdx < 0 ? defaultValues[4] : (String) getStringOrNull(c, colIdx);

        colIdx = c.getColumnIndex(Columns.STOPPEDREASON.name());
        values[5] = colIdx < 0 ? defaultValues[5] : (String) getStringOrNull(c, colIdx);

        colIdx = c.getColumnIndex(Columns.USERID.name());
        values[6] = colIdx < 0 ? defaultValues[6] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.IMEI.name());
        values[7] = colIdx < 0 ? defaultValues[7] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.MODEL.name());
        values[8] = colIdx < 0 ? defaultValues[8] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.OSVERSION.name());
        values[9] = colIdx < 0 ? defaultValues[9] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.DEVICETYPE.name());
        values[10] = colIdx < 0 ? defaultValues[10] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.MANUFACTURER.name());
        values[11] = colIdx < 0 ? defaultValues[11] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.PHONETYPE.name());
        values[12] = colIdx < 0 ? defaultValues[12] : (String) getStringOrNull(c, colIdx);

        colIdx = c.getColumnIndex(Columns.APPID.name());
        values[13] = colIdx < 0 ? defaultValues[13] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.APPVERSION.name());
        values[14] = colIdx < 0 ? defaultValues[14] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.FORMATVERSION.name());
        values[15] = colIdx < 0 ? defaultValues[15] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.SDKVERSION.name());
        values[16] = colIdx < 0 ? defaultValues[16] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.MCC.name());
        // MCC and MNC are integer columns and use IntegerConverter, so a stored 310 becomes the
        // text "310" in slot 17.
        values[17] = colIdx < 0 ? defaultValues[17] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.MNC.name());
        values[18] = colIdx < 0 ? defaultValues[18] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.OPERATORNAME.name());
        values[19] = colIdx < 0 ? defaultValues[19] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.ROAMING.name());
        values[20] = colIdx < 0 ? defaultValues[20] : (String) getStringOrNull(c, colIdx);

        colIdx = c.getColumnIndex(Columns.NETWORKTYPE.name());
        values[21] = colIdx < 0 ? defaultValues[21] : (String) getStringOrNull(c, colIdx);

        colIdx = c.getColumnIndex(Columns.CELLINFO.name());
        // Cell info, neighbour cell info and location are stored as text. The converters' toString
        // produces the slot text that bindRowValues feeds back through the same converter's
        // fromString.
        values[22] = colIdx < 0 ? defaultValues[22] : ExtractedCellInfoConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.CELLINFOSNEIGHBORS.name());
        values[23] = colIdx < 0 ? defaultValues[23] : ExtractedNeighboursCellInfoConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.CONNECTIVITYTYPE.name());
        values[24] = colIdx < 0 ? defaultValues[24] : (String) getStringOrNull(c, colIdx);

        colIdx = c.getColumnIndex(Columns.LOCATION.name());
        values[25] = colIdx < 0 ? defaultValues[25] : LocationConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.ACCURACY.name());
        // ACCURACY, SPEED and ENVIRONMENTCONFIDENCE are REAL columns and pass through
        // FloatConverter in the same way.
        values[26] = colIdx < 0 ? defaultValues[26] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.SPEED.name());
        values[27] = colIdx < 0 ? defaultValues[27] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.LOCATIONTIMESTAMP.name());
        values[28] = colIdx < 0 ? defaultValues[28] : LongConverter.GET.toString(getLongOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.PROVIDER.name());
        values[29] = colIdx < 0 ? defaultValues[29] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.GPSSTATUS.name());
        values[30] = colIdx < 0 ? defaultValues[30] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.ENVIRONMENT.name());
        values[31] = colIdx < 0 ? defaultValues[31] : (String) getStringOrNull(c, colIdx);

        colIdx = c.getColumnIndex(Columns.ENVIRONMENTCONFIDENCE.name());
        values[32] = colIdx < 0 ? defaultValues[32] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.ENVIRONMENTTIME.name());
        values[33] = colIdx < 0 ? defaultValues[33] : LongConverter.GET.toString(getLongOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.ENVIRONMENTDETECTOR.name());
        values[34] = colIdx < 0 ? defaultValues[34] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.SENT.name());
        // SENT is read as an int and rendered as text by the boolean converter; bindRowValues
        // reverses this for slot 35.
        values[35] = colIdx < 0 ? defaultValues[35] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));

        colIdx = c.getColumnIndex(Columns.DROPPEDCALLREASON.name());
        values[36] = colIdx < 0 ? defaultValues[36] : StringConverter.GET.toString(getStringOrNull(c, colIdx));

        // The array can go straight into bindRowValues to re-insert the same row, since both use
        // the same slot order.
        return values;
    }

    // Bind positions are 1-based, so each column binds at its array index + 1.
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
        // Each slot is a string produced by getRowValues, and the matching converter's fromString
        // turns it back into the typed SQL value before binding. A null slot binds SQL NULL, which
        // for _id lets SQLite generate a fresh key.
        if (rowValues[0] == null) insHelper.bindNull(1); else insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));
        if (rowValues[1] == null) insHelper.bindNull(2); else insHelper.bind(2, StringConverter.GET.fromString(rowValues[1]));
        // STARTTIME and ENDTIME are NOT NULL, so a null in slot 2 or 3 binds NULL and the insert
        // is rejected by the constraint.
        if (rowValues[2] == null) insHelper.bindNull(3); else insHelper.bind(3, LongConverter.GET.fromString(rowValues[2]));
        if (rowValues[3] == null) insHelper.bindNull(4); else insHelper.bind(4, LongConverter.GET.fromString(rowValues[3]));
        // Enum names are bound as plain text, the reverse of the raw string read in getRowValues.
        if (rowValues[4] == null) insHelper.bindNull(5); else insHelper.bind(5, rowValues[4]);
        if (rowValues[5] == null) insHelper.bindNull(6); else insHelper.bind(6, rowValues[5]);
        if (rowValues[6] == null) insHelper.bindNull(7); else insHelper.bind(7, StringConverter.GET.fromString(rowValues[6]));
        if (rowValues[7] == null) insHelper.bindNull(8); else insHelper.bind(8, StringConverter.GET.fromString(rowValues[7]));
        if (rowValues[8] == null) insHelper.bindNull(9); else insHelper.bind(9, StringConverter.GET.fromString(rowValues[8]));
        if (rowValues[9] == null) insHelper.bindNull(10); else insHelper.bind(10, StringConverter.GET.fromString(rowValues[9]));
        if (rowValues[10] == null) insHelper.bindNull(11); else insHelper.bind(11, StringConverter.GET.fromString(rowValues[10]));
        if (rowValues[11] == null) insHelper.bindNull(12); else insHelper.bind(12, StringConverter.GET.fromString(rowValues[11]));
        if (rowValues[12] == null) insHelper.bindNull(13); else insHelper.bind(13, rowValues[12]);
        if (rowValues[13] == null) insHelper.bindNull(14); else insHelper.bind(14, StringConverter.GET.fromString(rowValues[13]));
        if (rowValues[14] == null) insHelper.bindNull(15); else insHelper.bind(15, StringConverter.GET.fromString(rowValues[14]));
        if (rowValues[15] == null) insHelper.bindNull(16); else insHelper.bind(16, StringConverter.GET.fromString(rowValues[15]));
        if (rowValues[16] == null) insHelper.bindNull(17); else insHelper.bind(17, StringConverter.GET.fromString(rowValues[16]));
        // MCC and MNC are also NOT NULL, so slots 17 and 18 must hold parseable integer text.
        if (rowValues[17] == null) insHelper.bindNull(18); else insHelper.bind(18, IntegerConverter.GET.fromString(rowValues[17]));
        if (rowValues[18] == null) insHelper.bindNull(19); else insHelper.bind(19, IntegerConverter.GET.fromString(rowValues[18]));
        if (rowValues[19] == null) insHelper.bindNull(20); else insHelper.bind(20, StringConverter.GET.fromString(rowValues[19]));
        if (rowValues[20] == null) insHelper.bindNull(21); else insHelper.bind(21, rowValues[20]);
        if (rowValues[21] == null) insHelper.bindNull(22); else insHelper.bind(22, rowValues[21]);
        // Slots 22, 23 and 25 pass through the same converters whose toString produced them in
        // getRowValues, so the stored text keeps the converter's format.
        if (rowValues[22] == null) insHelper.bindNull(23); else insHelper.bind(23, ExtractedCellInfoConverter.GET.fromString(rowValues[22]));
        if (rowValues[23] == null) insHelper.bindNull(24); else insHelper.bind(24, ExtractedNeighboursCellInfoConverter.GET.fromString(rowValues[23]));
        if (rowValues[24] == null) insHelper.bindNull(25); else insHelper.bind(25, rowValues[24]);
        if (rowValues[25] == null) insHelper.bindNull(26); else insHelper.bind(26, LocationConverter.GET.fromString(rowValues[25]));
        if (rowValues[26] == null) insHelper.bindNull(27); else insHelper.bind(27, FloatConverter.GET.fromString(rowValues[26]));
        if (rowValues[27] == null) insHelper.bindNull(28); else insHelper.bind(28, FloatConverter.GET.fromString(rowValues[27]));
        if (rowValues[28] == null) insHelper.bindNull(29); else insHelper.bind(29, LongConverter.GET.fromString(rowValues[28]));
        if (rowValues[29] == null) insHelper.bindNull(30); else insHelper.bind(30, StringConverter.GET.fromString(rowValues[29]));
        if (rowValues[30] == null) insHelper.bindNull(31); else insHelper.bind(31, StringConverter.GET.fromString(rowValues[30]));
        if (rowValues[31] == null) insHelper.bindNull(32); else insHelper.bind(32, rowValues[31]);
        if (rowValues[32] == null) insHelper.bindNull(33); else insHelper.bind(33, FloatConverter.GET.fromString(rowValues[32]));
        if (rowValues[33] == null) insHelper.bindNull(34); else insHelper.bind(34, LongConverter.GET.fromString(rowValues[33]));
        if (rowValues[34] == null) insHelper.bindNull(35); else insHelper.bind(35, StringConverter.GET.fromString(rowValues[34]));
        // SENT goes back through the boolean converter, the partner of the toString for slot 35. A
        // null here would bind NULL into a NOT NULL column.
        if (rowValues[35] == null) insHelper.bindNull(36); else insHelper.bind(36, BooleanConverter.GET.fromString(rowValues[35]));
        if (rowValues[36] == null) insHelper.bindNull(37); else insHelper.bind(37, StringConverter.GET.fromString(rowValues[36]));
    }

    @Override
    public String[] getDefaultValues() {
        // Same length and slot order as getRowValues, since that method indexes this array by the
        // same positions.
        String[] values = new String[getColumns().length];
        // Defaults are whatever the CallScan constructor leaves in each field. Each one goes
        // through the same toSql-then-toString path as stored data, so a default and a read value
        // for one column share a text form.
        CallScan obj = new CallScan();

        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getId()));
        values[1] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getScanId()));
        values[2] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getStartTime()));
        values[3] = LongConverter.GET.toString(LongConverter.GET.toSql(obj.getEndTime()));
        // Enum defaults become their constant name, or null when the constructor leaves the field
        // unset; no converter is involved, matching how getRowValues reads enum columns.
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
        // Object-valued defaults such as cell info and location go through their converter's toSql
        // first, so a null object yields whatever that converter produces for null.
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
        // The boolean default goes through toSql and then toString, giving the same text form
        // getRowValues produces for SENT.
        values[35] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(obj.isSent()));
        values[36] = StringConverter.GET.toString(StringConverter.GET.toSql(obj.getDroppedCallReason()));

        return values;
    }


    @Override
    public CallScan newInstance(Cursor c) {
        // Reads strictly by position 0 to 36, so the cursor must contain every column in createSql
        // order, as a SELECT * on this table does. Unlike getRowValues, which looks columns up by
        // name, a partial projection here would shift or miss fields.
        CallScan obj = new CallScan();
        obj.setId(c.getLong(0));
        obj.setScanId(c.getString(1));
        obj.setStartTime(c.getLong(2));
        obj.setEndTime(c.getLong(3));
        // Enum columns are checked with isNull first because valueOf cannot take null. Stored text
        // that is not the name of a constant of that enum makes valueOf throw
        // IllegalArgumentException.
        obj.setTriggeredBy(c.isNull(4) ? null : TriggerType.valueOf(c.getString(4)));
        obj.setStoppedReason(c.isNull(5) ? null : Scan.StoppedType.valueOf(c.getString(5)));
        obj.setUserId(c.getString(6));
        obj.setImei(c.getString(7));
        obj.setModel(c.getString(8));
        obj.setOsVersion(c.getString(9));
        obj.setDeviceType(c.getString(10));
        obj.setManufacturer(c.getString(11));
        obj.setPhoneType(c.isNull(12) ? null : PhoneType.valueOf(c.getString(12)));
        obj.setAppId(c.getString(13));
        obj.setAppVersion(c.getString(14));
        obj.setFormatVersion(c.getString(15));
        obj.setSdkVersion(c.getString(16));
        // MCC and MNC come back as ints, matching the INTEGER NOT NULL declaration.
        obj.setMcc(c.getInt(17));
        obj.setMnc(c.getInt(18));
        obj.setOperatorName(c.getString(19));
        obj.setRoaming(c.isNull(20) ? null : RoamingType.valueOf(c.getString(20)));
        obj.setNetworkType(c.isNull(21) ? null : TelephonyNetworkType.valueOf(c.getString(21)));
        // Converted columns are read with getStringOrNull and decoded by the converter's fromSql,
        // the inverse of the toSql used in getEditableValues.
        obj.setCellInfo(ExtractedCellInfoConverter.GET.fromSql(getStringOrNull(c, 22)));
        obj.setCellInfosNeighbors(ExtractedNeighboursCellInfoConverter.GET.fromSql(getStringOrNull(c, 23)));
        obj.setConnectivityType(c.isNull(24) ? null : ConnectionReport.NetworkType.valueOf(c.getString(24)));
        obj.setLocation(LocationConverter.GET.fromSql(getStringOrNull(c, 25)));
        obj.setAccuracy(c.getFloat(26));
        obj.setSpeed(c.getFloat(27));
        obj.setLocationTimestamp(c.getLong(28));
        obj.setProvider(c.getString(29));
        obj.setGpsStatus(c.getString(30));
        obj.setEnvironment(c.isNull(31) ? null : Environment.valueOf(c.getString(31)));
        obj.setEnvironmentConfidence(c.getFloat(32));
        obj.setEnvironmentTime(c.getLong(33));
        obj.setEnvironmentDetector(c.getString(34));
        // Only a stored 1 yields true. A stored 0, or any other integer, reads as false, matching
        // the 1 or 0 that getEditableValues writes.
        obj.setSent(c.getInt(35) == 1 ? true : false);
        obj.setDroppedCallReason(c.getString(36));
        return obj;
    }

    @Override
    public ContentValues getEditableValues(CallScan obj) {
        // Keys are the Columns names, so these values line up with the table's columns for an
        // insert or update. _id is included, so the object's current id is written along with the
        // data.
        ContentValues cv = new ContentValues();
        cv.put(Columns._id.name(), obj.getId());
        cv.put(Columns.SCANID.name(), obj.getScanId());
        cv.put(Columns.STARTTIME.name(), obj.getStartTime());
        cv.put(Columns.ENDTIME.name(), obj.getEndTime());
        // Enums are written as their name() text, or null when unset; newInstance reads them back
        // with valueOf.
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
        cv.put(Columns.MCC.name(), obj.getMcc());
        cv.put(Columns.MNC.name(), obj.getMnc());
        cv.put(Columns.OPERATORNAME.name(), obj.getOperatorName());
        cv.put(Columns.ROAMING.name(), obj.getRoaming() == null ? null : obj.getRoaming().name());
        cv.put(Columns.NETWORKTYPE.name(), obj.getNetworkType() == null ? null : obj.getNetworkType().name());
        // Cell info, neighbours and location are written in the converter's SQL form, the same
        // form newInstance decodes with fromSql.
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
        // SENT is stored explicitly as 1 or 0, and newInstance treats only 1 as true.
        cv.put(Columns.SENT.name(), obj.isSent() ? 1 : 0);
        cv.put(Columns.DROPPEDCALLREASON.name(), obj.getDroppedCallReason());
        return cv;
    }

    // Adds an equality condition for every field that differs from a fresh instance's default.
    @Override
    public Query buildFilter(Query filter, CallScan obj) {
        // A fresh instance is the baseline, so a probe object works as query-by-example: fields
        // left at the constructor's value add no condition. For example, suppose a fresh CallScan
        // has mcc 0 and sent false, and the probe sets mcc to 310 and sent to true. The filter
        // then gains an MCC equality on 310 and a SENT equality and nothing else. A field
        // deliberately set to its default value cannot be filtered on this way.
        CallScan defaultObj = new CallScan();

        // Each eq returns a Query, which is assigned back to filter so later conditions build on
        // it; conditions are added in Columns order.
        if (obj.getId() != defaultObj.getId()) {
            filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
        }
        if (obj.getScanId() != defaultObj.getScanId()) {
            filter = filter.eq(Columns.SCANID, StringConverter.GET.toSql(obj.getScanId()));
        }
        if (obj.getStartTime() != defaultObj.getStartTime()) {
            filter = filter.eq(Columns.STARTTIME, LongConverter.GET.toSql(obj.getStartTime()));
        }
        if (obj.getEndTime() != defaultObj.getEndTime()) {
            filter = filter.eq(Columns.ENDTIME, LongConverter.GET.toSql(obj.getEndTime()));
        }
        // Enum conditions compare against the stored name text, the same form getEditableValues
        // writes, and pass null when the probe's field is unset.
        if (obj.getTriggeredBy() != defaultObj.getTriggeredBy()) {
            filter = filter.eq(Columns.TRIGGEREDBY, obj.getTriggeredBy() == null ? null : obj.getTriggeredBy().name());
        }
        if (obj.getStoppedReason() != defaultObj.getStoppedReason()) {
            filter = filter.eq(Columns.STOPPEDREASON, obj.getStoppedReason() == null ? null : obj.getStoppedReason().name());
        }
        if (obj.getUserId() != defaultObj.getUserId()) {
            filter = filter.eq(Columns.USERID, StringConverter.GET.toSql(obj.getUserId()));
        }
        if (obj.getImei() != defaultObj.getImei()) {
            filter = filter.eq(Columns.IMEI, StringConverter.GET.toSql(obj.getImei()));
        }
        if (obj.getModel() != defaultObj.getModel()) {
            filter = filter.eq(Columns.MODEL, StringConverter.GET.toSql(obj.getModel()));
        }
        if (obj.getOsVersion() != defaultObj.getOsVersion()) {
            filter = filter.eq(Columns.OSVERSION, StringConverter.GET.toSql(obj.getOsVersion()));
        }
        if (obj.getDeviceType() != defaultObj.getDeviceType()) {
            filter = filter.eq(Columns.DEVICETYPE, StringConverter.GET.toSql(obj.getDeviceType()));
        }
        if (obj.getManufacturer() != defaultObj.getManufacturer()) {
            filter = filter.eq(Columns.MANUFACTURER, StringConverter.GET.toSql(obj.getManufacturer()));
        }
        if (obj.getPhoneType() != defaultObj.getPhoneType()) {
            filter = filter.eq(Columns.PHONETYPE, obj.getPhoneType() == null ? null : obj.getPhoneType().name());
        }
        if (obj.getAppId() != defaultObj.getAppId()) {
            filter = filter.eq(Columns.APPID, StringConverter.GET.toSql(obj.getAppId()));
        }
        if (obj.getAppVersion() != defaultObj.getAppVersion()) {
            filter = filter.eq(Columns.APPVERSION, StringConverter.GET.toSql(obj.getAppVersion()));
        }
        if (obj.getFormatVersion() != defaultObj.getFormatVersion()) {
            filter = filter.eq(Columns.FORMATVERSION, StringConverter.GET.toSql(obj.getFormatVersion()));
        }
        if (obj.getSdkVersion() != defaultObj.getSdkVersion()) {
            filter = filter.eq(Columns.SDKVERSION, StringConverter.GET.toSql(obj.getSdkVersion()));
        }
        if (obj.getMcc() != defaultObj.getMcc()) {
            filter = filter.eq(Columns.MCC, IntegerConverter.GET.toSql(obj.getMcc()));
        }
        if (obj.getMnc() != defaultObj.getMnc()) {
            filter = filter.eq(Columns.MNC, IntegerConverter.GET.toSql(obj.getMnc()));
        }
        if (obj.getOperatorName() != defaultObj.getOperatorName()) {
            filter = filter.eq(Columns.OPERATORNAME, StringConverter.GET.toSql(obj.getOperatorName()));
        }
        if (obj.getRoaming() != defaultObj.getRoaming()) {
            filter = filter.eq(Columns.ROAMING, obj.getRoaming() == null ? null : obj.getRoaming().name());
        }
        if (obj.getNetworkType() != defaultObj.getNetworkType()) {
            filter = filter.eq(Columns.NETWORKTYPE, obj.getNetworkType() == null ? null : obj.getNetworkType().name());
        }
        // Object fields are compared in their converter's SQL form, the same form stored by
        // getEditableValues.
        if (obj.getCellInfo() != defaultObj.getCellInfo()) {
            filter = filter.eq(Columns.CELLINFO, ExtractedCellInfoConverter.GET.toSql(obj.getCellInfo()));
        }
        if (obj.getCellInfosNeighbors() != defaultObj.getCellInfosNeighbors()) {
            filter = filter.eq(Columns.CELLINFOSNEIGHBORS, ExtractedNeighboursCellInfoConverter.GET.toSql(obj.getCellInfosNeighbors()));
        }
        if (obj.getConnectivityType() != defaultObj.getConnectivityType()) {
            filter = filter.eq(Columns.CONNECTIVITYTYPE, obj.getConnectivityType() == null ? null : obj.getConnectivityType().name());
        }
        if (obj.getLocation() != defaultObj.getLocation()) {
            filter = filter.eq(Columns.LOCATION, LocationConverter.GET.toSql(obj.getLocation()));
        }
        // Float fields add an exact equality condition whenever the probe's value differs from the
        // default at all.
        if (obj.getAccuracy() != defaultObj.getAccuracy()) {
            filter = filter.eq(Columns.ACCURACY, FloatConverter.GET.toSql(obj.getAccuracy()));
        }
        if (obj.getSpeed() != defaultObj.getSpeed()) {
            filter = filter.eq(Columns.SPEED, FloatConverter.GET.toSql(obj.getSpeed()));
        }
        if (obj.getLocationTimestamp() != defaultObj.getLocationTimestamp()) {
            filter = filter.eq(Columns.LOCATIONTIMESTAMP, LongConverter.GET.toSql(obj.getLocationTimestamp()));
        }
        if (obj.getProvider() != defaultObj.getProvider()) {
            filter = filter.eq(Columns.PROVIDER, StringConverter.GET.toSql(obj.getProvider()));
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
        // The boolean adds a SENT condition only when the probe's isSent differs from a fresh
        // instance's.
        if (obj.isSent() != defaultObj.isSent()) {
            filter = filter.eq(Columns.SENT, BooleanConverter.GET.toSql(obj.isSent()));
        }
        if (obj.getDroppedCallReason() != defaultObj.getDroppedCallReason()) {
            filter = filter.eq(Columns.DROPPEDCALLREASON, StringConverter.GET.toSql(obj.getDroppedCallReason()));
        }
        // A probe with every field at its default returns the incoming filter unchanged.
        return filter;
    }

    /**
     * Declaration order gives each column its position: ordinal 0 is _id and ordinal 36 is
     * DROPPEDCALLREASON, matching the array slots and cursor indices used above. Each constant's
     * name() is the SQL column name.
     */
    public static enum Columns implements Column {
        _id,
        SCANID,
        STARTTIME,
        ENDTIME,
        TRIGGEREDBY,
        STOPPEDREASON,
        USERID,
        IMEI,
        MODEL,
        OSVERSION,
        DEVICETYPE,
        MANUFACTURER,
        PHONETYPE,
        APPID,
        APPVERSION,
        FORMATVERSION,
        SDKVERSION,
        MCC,
        MNC,
        OPERATORNAME,
        ROAMING,
        NETWORKTYPE,
        CELLINFO,
        CELLINFOSNEIGHBORS,
        CONNECTIVITYTYPE,
        LOCATION,
        ACCURACY,
        SPEED,
        LOCATIONTIMESTAMP,
        PROVIDER,
        GPSSTATUS,
        ENVIRONMENT,
        ENVIRONMENTCONFIDENCE,
        ENVIRONMENTTIME,
        ENVIRONMENTDETECTOR,
        SENT,
        DROPPEDCALLREASON,
        ;

        @Override
        public String asc() {
            // Builds an ORDER BY fragment from the column name; for example, STARTTIME.asc() gives
            // "STARTTIME ASC".
            return name() + " ASC";
        }

        @Override
        public String desc() {
            // Same pattern for descending order; for example, ENDTIME.desc() gives "ENDTIME DESC".
            return name() + " DESC";
        }
    }
}
