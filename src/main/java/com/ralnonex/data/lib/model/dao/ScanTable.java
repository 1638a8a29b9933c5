/*
 * Maps Scan objects to and from the SQLite table "Scan" for the Storm ORM, by filling in the hooks
 * of TableHelper. The Columns enum fixes one column order, and that order is shared by the CREATE
 * TABLE statement, by the string arrays of getRowValues, getDefaultValues and bindRowValues, and
 * by the cursor positions read in newInstance. Enum fields are stored as their constant name,
 * several object fields go through project converters, and the sent flag is stored as an integer.
 * getEditableValues feeds inserts and updates, and buildFilter turns a partly filled Scan into
 * equality conditions for queries.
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

public class ScanTable extends TableHelper<Scan> {

    /**
     * The declaration order of these constants is the column order everywhere in this class:
     * ordinal n is index n in the value arrays and bind position n+1, so a new column must be
     * added in the same place in createSql, getRowValues, bindRowValues, getDefaultValues,
     * newInstance, getEditableValues and buildFilter.
     */
    public enum Columns implements TableHelper.Column {
        _id, SCANID, STARTTIME, ENDTIME, TRIGGEREDBY, STOPPEDREASON, USERID, IMEI, MODEL, OSVERSION, DEVICETYPE, MANUFACTURER, PHONETYPE, APPID, APPVERSION, FORMATVERSION, SDKVERSION, MCC, MNC, OPERATORNAME, ROAMING, NETWORKTYPE, CELLINFO, CELLINFOSNEIGHBORS, CONNECTIVITYTYPE, LOCATION, ACCURACY, SPEED, LOCATIONTIMESTAMP, PROVIDER, GPSSTATUS, ENVIRONMENT, ENVIRONMENTCONFIDENCE, ENVIRONMENTTIME, ENVIRONMENTDETECTOR, SENT;

        /**
         * @return name() + " ASC"
         */
        @Override
        public String asc() {
            // Builds an ORDER BY term from the exact constant name, for example STARTTIME.asc()
            // gives "STARTTIME ASC"; this works because the SQL column names are the constant
            // names.
            return name() + " ASC";
        }

        /**
         * @return name() + " DESC"
         */
        @Override
        public String desc() {
            // For example ENDTIME.desc() yields "ENDTIME DESC", which sorts the newest end time
            // first.
            return name() + " DESC";
        }
    }

    @Override
    public String getTableName() {
        // Must match the name written literally in createSql and dropSql, which do not call this
        // method.
        return "Scan";
    }

    @Override
    public TableHelper.Column[] getColumns() {
    	// The length of this array sizes the value arrays built in getRowValues and
    	// getDefaultValues.
    	return Columns.values();
    }

    @Override
    public long getId(Scan obj) {
        // Storm reads the primary key through this hook; it mirrors the _id column.
        return obj.getId();
    }
    
    @Override
    public void setId(Scan obj, long id) {
        // Called by Storm to write a key back into the object, for example after an insert has
        // produced a new AUTOINCREMENT value.
        obj.setId(id);
    }

    @Override
    public TableHelper.Column getIdCol() {
    	// Names _id as the key column, matching the PRIMARY KEY declared in createSql.
    	return Columns._id;
    }

    @Override
    public String createSql() {
        // Every numeric or boolean column is NOT NULL while text, enum and converted-object
        // columns accept NULL. Because of IF NOT EXISTS, running this on a database that already
        // has the table changes nothing, so a column added here does not reach existing installs
        // without an upgrade statement.
        return "CREATE TABLE IF NOT EXISTS Scan"
                +"("+Columns._id.name()+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                +","+Columns.SCANID.name()+" TEXT"
                +","+Columns.STARTTIME.name()+" INTEGER NOT NULL"
                +","+Columns.ENDTIME.name()+" INTEGER NOT NULL"
                +","+Columns.TRIGGEREDBY.name()+" TEXT"
                +","+Columns.STOPPEDREASON.name()+" TEXT"
                +","+Columns.USERID.name()+" TEXT"
                +","+Columns.IMEI.name()+" TEXT"
                +","+Columns.MODEL.name()+" TEXT"
                +","+Columns.OSVERSION.name()+" TEXT"
                +","+Columns.DEVICETYPE.name()+" TEXT"
                +","+Columns.MANUFACTURER.name()+" TEXT"
                +","+Columns.PHONETYPE.name()+" TEXT"
                +","+Columns.APPID.name()+" TEXT"
                +","+Columns.APPVERSION.name()+" TEXT"
                +","+Columns.FORMATVERSION.name()+" TEXT"
                +","+Columns.SDKVERSION.name()+" TEXT"
                +","+Columns.MCC.name()+" INTEGER NOT NULL"
                +","+Columns.MNC.name()+" INTEGER NOT NULL"
                +","+Columns.OPERATORNAME.name()+" TEXT"
                +","+Columns.ROAMING.name()+" TEXT"
                +","+Columns.NETWORKTYPE.name()+" TEXT"
                +","+Columns.CELLINFO.name()+" TEXT"
                +","+Columns.CELLINFOSNEIGHBORS.name()+" TEXT"
                +","+Columns.CONNECTIVITYTYPE.name()+" TEXT"
                +","+Columns.LOCATION.name()+" TEXT"
                +","+Columns.ACCURACY.name()+" REAL NOT NULL"
                +","+Columns.SPEED.name()+" REAL NOT NULL"
                +","+Columns.LOCATIONTIMESTAMP.name()+" INTEGER NOT NULL"
                +","+Columns.PROVIDER.name()+" TEXT"
                +","+Columns.GPSSTATUS.name()+" TEXT"
                +","+Columns.ENVIRONMENT.name()+" TEXT"
                +","+Columns.ENVIRONMENTCONFIDENCE.name()+" REAL NOT NULL"
                +","+Columns.ENVIRONMENTTIME.name()+" INTEGER NOT NULL"
                +","+Columns.ENVIRONMENTDETECTOR.name()+" TEXT"
                +","+Columns.SENT.name()+" INTEGER NOT NULL"
                +")";
    }

    @Override
    public String dropSql() {
        // Uses the literal table name, so it stays in step with createSql and getTableName only by
        // hand.
        return "DROP TABLE IF EXISTS Scan";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns null for every pair of versions, so this table supplies no migration statement
        // of its own.
        return null;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        // Each slot holds one column as text, indexed by Columns ordinal; bindRowValues reads the
        // same layout back.
        final String[] values = new String[getColumns().length];
        // Computed once per call, since a column missing from the cursor takes its value from
        // these defaults.
        final String[] defaultValues = getDefaultValues();
        int colIdx;
        // Columns are looked up by name, not position, so this method accepts a cursor whose
        // projection is partial or differently ordered; getColumnIndex returns -1 when the name is
        // absent.
        colIdx = c.getColumnIndex(Columns._id.name());
        // Example: for a cursor selecting only _id and SCANID, slots 0 and 1 come from the row and
        // slot 2 (STARTTIME) is taken from defaultValues[2].
        values[0] = (colIdx<0) ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.SCANID.name());
        values[1] = (colIdx<0) ? defaultValues[1] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.STARTTIME.name());
        values[2] = (colIdx<0) ? defaultValues[2] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.ENDTIME.name());
        values[3] = (colIdx<0) ? defaultValues[3] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.TRIGGEREDBY.name());
        // Enum columns already hold the constant name as text, so they are copied straight from
        // the cursor with no converter.
        values[4] = (colIdx<0) ? defaultValues[4] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex(Columns.STOPPEDREASON.name());
        values[5] = (colIdx<0) ? defaultValues[5] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex(Columns.USERID.name());
        values[6] = (colIdx<0) ? defaultValues[6] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.IMEI.name());
        values[7] = (colIdx<0) ? defaultValues[7] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.MODEL.name());
        values[8] = (colIdx<0) ? defaultValues[8] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.OSVERSION.name());
        values[9] = (colIdx<0) ? defaultValues[9] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.DEVICETYPE.name());
        values[10] = (colIdx<0) ? defaultValues[10] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.MANUFACTURER.name());
        values[11] = (colIdx<0) ? defaultValues[11] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.PHONETYPE.name());
        values[12] = (colIdx<0) ? defaultValues[12] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex(Columns.APPID.name());
        values[13] = (colIdx<0) ? defaultValues[13] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.APPVERSION.name());
        values[14] = (colIdx<0) ? defaultValues[14] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.FORMATVERSION.name());
        values[15] = (colIdx<0) ? defaultValues[15] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.SDKVERSION.name());
        values[16] = (colIdx<0) ? defaultValues[16] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.MCC.name());
        // MCC and MNC are read as integers and rendered back to text through IntegerConverter.
        values[17] = (colIdx<0) ? defaultValues[17] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.MNC.name());
        values[18] = (colIdx<0) ? defaultValues[18] : IntegerConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.OPERATORNAME.name());
        values[19] = (colIdx<0) ? defaultValues[19] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.ROAMING.name());
        values[20] = (colIdx<0) ? defaultValues[20] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex(Columns.NETWORKTYPE.name());
        values[21] = (colIdx<0) ? defaultValues[21] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex(Columns.CELLINFO.name());
        // The cell info columns hold whatever text ExtractedCellInfoConverter wrote; the text is
        // routed through the same converter family so bindRowValues can reverse it.
        values[22] = (colIdx<0) ? defaultValues[22] : ExtractedCellInfoConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.CELLINFOSNEIGHBORS.name());
        values[23] = (colIdx<0) ? defaultValues[23] : ExtractedNeighboursCellInfoConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.CONNECTIVITYTYPE.name());
        values[24] = (colIdx<0) ? defaultValues[24] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex(Columns.LOCATION.name());
        // LOCATION is handled like the cell info columns, with LocationConverter on both legs.
        values[25] = (colIdx<0) ? defaultValues[25] : LocationConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.ACCURACY.name());
        // REAL columns pass through FloatConverter, so the text form is whatever that converter
        // produces for a float.
        values[26] = (colIdx<0) ? defaultValues[26] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.SPEED.name());
        values[27] = (colIdx<0) ? defaultValues[27] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.LOCATIONTIMESTAMP.name());
        values[28] = (colIdx<0) ? defaultValues[28] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.PROVIDER.name());
        values[29] = (colIdx<0) ? defaultValues[29] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.GPSSTATUS.name());
        values[30] = (colIdx<0) ? defaultValues[30] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.ENVIRONMENT.name());
        values[31] = (colIdx<0) ? defaultValues[31] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex(Columns.ENVIRONMENTCONFIDENCE.name());
        values[32] = (colIdx<0) ? defaultValues[32] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.ENVIRONMENTTIME.name());
        values[33] = (colIdx<0) ? defaultValues[33] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.ENVIRONMENTDETECTOR.name());
        values[34] = (colIdx<0) ? defaultValues[34] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex(Columns.SENT.name());
        // SENT is an INTEGER column, so it is read with getIntOrNull and then rendered by
        // BooleanConverter, matching the BooleanConverter.fromString call in bindRowValues.
        values[35] = (colIdx<0) ? defaultValues[35] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));
        return values;
    }
    
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
        // Bind positions are 1-based, so slot n of rowValues goes to position n+1. A null slot is
        // bound as SQL NULL; for a NOT NULL column such as _id with AUTOINCREMENT that lets SQLite
        // assign the key, while for STARTTIME or the other NOT NULL columns it makes the later
        // insert fail.
        if (rowValues[0]==null) {
            insHelper.bindNull(1);
        } else {
            // fromString undoes the toString applied in getRowValues, so the value is bound as a
            // number rather than as text.
            insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));
        }
        if (rowValues[1]==null) {
            insHelper.bindNull(2);
        } else {
            insHelper.bind(2, StringConverter.GET.fromString(rowValues[1]));
        }
        if (rowValues[2]==null) {
            insHelper.bindNull(3);
        } else {
            insHelper.bind(3, LongConverter.GET.fromString(rowValues[2]));
        }
        if (rowValues[3]==null) {
            insHelper.bindNull(4);
        } else {
            insHelper.bind(4, LongConverter.GET.fromString(rowValues[3]));
        }
        if (rowValues[4]==null) {
            insHelper.bindNull(5);
        } else {
            // Enum names are bound as plain text, the reverse of the direct copy in getRowValues;
            // a name must still match a constant for newInstance to read the row back.
            insHelper.bind(5, rowValues[4]);
        }
        if (rowValues[5]==null) {
            insHelper.bindNull(6);
        } else {
            insHelper.bind(6, rowValues[5]);
        }
        if (rowValues[6]==null) {
            insHelper.bindNull(7);
        } else {
            insHelper.bind(7, StringConverter.GET.fromString(rowValues[6]));
        }
        if (rowValues[7]==null) {
            insHelper.bindNull(8);
        } else {
            insHelper.bind(8, StringConverter.GET.fromString(rowValues[7]));
        }
        if (rowValues[8]==null) {
            insHelper.bindNull(9);
        } else {
            insHelper.bind(9, StringConverter.GET.fromString(rowValues[8]));
        }
        if (rowValues[9]==null) {
            insHelper.bindNull(10);
        } else {
            insHelper.bind(10, StringConverter.GET.fromString(rowValues[9]));
        }
        if (rowValues[10]==null) {
            insHelper.bindNull(11);
        } else {
            insHelper.bind(11, StringConverter.GET.fromString(rowValues[10]));
        }
        if (rowValues[11]==null) {
            insHelper.bindNull(12);
        } else {
            insHelper.bind(12, StringConverter.GET.fromString(rowValues[11]));
        }
        if (rowValues[12]==null) {
            insHelper.bindNull(13);
        } else {
            // PHONETYPE is another enum column, bound as its stored name with no conversion.
            insHelper.bind(13, rowValues[12]);
        }
        if (rowValues[13]==null) {
            insHelper.bindNull(14);
        } else {
            insHelper.bind(14, StringConverter.GET.fromString(rowValues[13]));
        }
        if (rowValues[14]==null) {
            insHelper.bindNull(15);
        } else {
            insHelper.bind(15, StringConverter.GET.fromString(rowValues[14]));
        }
        if (rowValues[15]==null) {
            insHelper.bindNull(16);
        } else {
            insHelper.bind(16, StringConverter.GET.fromString(rowValues[15]));
        }
        if (rowValues[16]==null) {
            insHelper.bindNull(17);
        } else {
            insHelper.bind(17, StringConverter.GET.fromString(rowValues[16]));
        }
        if (rowValues[17]==null) {
            insHelper.bindNull(18);
        } else {
            // IntegerConverter turns the text back into a number so MCC is stored in its INTEGER
            // column.
            insHelper.bind(18, IntegerConverter.GET.fromString(rowValues[17]));
        }
        if (rowValues[18]==null) {
            insHelper.bindNull(19);
        } else {
            insHelper.bind(19, IntegerConverter.GET.fromString(rowValues[18]));
        }
        if (rowValues[19]==null) {
            insHelper.bindNull(20);
        } else {
            insHelper.bind(20, StringConverter.GET.fromString(rowValues[19]));
        }
        if (rowValues[20]==null) {
            insHelper.bindNull(21);
        } else {
            insHelper.bind(21, rowValues[20]);
        }
        if (rowValues[21]==null) {
            insHelper.bindNull(22);
        } else {
            insHelper.bind(22, rowValues[21]);
        }
        if (rowValues[22]==null) {
            insHelper.bindNull(23);
        } else {
            // The converter turns the text form back into its SQL value before binding, mirroring
            // getRowValues.
            insHelper.bind(23, ExtractedCellInfoConverter.GET.fromString(rowValues[22]));
        }
        if (rowValues[23]==null) {
            insHelper.bindNull(24);
        } else {
            insHelper.bind(24, ExtractedNeighboursCellInfoConverter.GET.fromString(rowValues[23]));
        }
        if (rowValues[24]==null) {
            insHelper.bindNull(25);
        } else {
            insHelper.bind(25, rowValues[24]);
        }
        if (rowValues[25]==null) {
            insHelper.bindNull(26);
        } else {
            // LOCATION is bound after LocationConverter.fromString, the reverse of the conversion
            // applied when the row was read.
            insHelper.bind(26, LocationConverter.GET.fromString(rowValues[25]));
        }
        if (rowValues[26]==null) {
            insHelper.bindNull(27);
        } else {
            // ACCURACY and the other REAL columns are turned back into floats by FloatConverter
            // before binding.
            insHelper.bind(27, FloatConverter.GET.fromString(rowValues[26]));
        }
        if (rowValues[27]==null) {
            insHelper.bindNull(28);
        } else {
            insHelper.bind(28, FloatConverter.GET.fromString(rowValues[27]));
        }
        if (rowValues[28]==null) {
            insHelper.bindNull(29);
        } else {
            insHelper.bind(29, LongConverter.GET.fromString(rowValues[28]));
        }
        if (rowValues[29]==null) {
            insHelper.bindNull(30);
        } else {
            insHelper.bind(30, StringConverter.GET.fromString(rowValues[29]));
        }
        if (rowValues[30]==null) {
            insHelper.bindNull(31);
        } else {
            insHelper.bind(31, StringConverter.GET.fromString(rowValues[30]));
        }
        if (rowValues[31]==null) {
            insHelper.bindNull(32);
        } else {
            insHelper.bind(32, rowValues[31]);
        }
        if (rowValues[32]==null) {
            insHelper.bindNull(33);
        } else {
            insHelper.bind(33, FloatConverter.GET.fromString(rowValues[32]));
        }
        if (rowValues[33]==null) {
            insHelper.bindNull(34);
        } else {
            insHelper.bind(34, LongConverter.GET.fromString(rowValues[33]));
        }
        if (rowValues[34]==null) {
            insHelper.bindNull(35);
        } else {
            insHelper.bind(35, StringConverter.GET.fromString(rowValues[34]));
        }
        if (rowValues[35]==null) {
            insHelper.bindNull(36);
        } else {
            // The boolean text is turned back into its SQL form before binding into the NOT NULL
            // SENT column at position 36.
            insHelper.bind(36, BooleanConverter.GET.fromString(rowValues[35]));
        }
    }
    
    @Override
    public String[] getDefaultValues() {
        // Produces the same per-column text layout as getRowValues, so either array can be passed
        // to bindRowValues.
        final String[] values = new String[getColumns().length];
        // Defaults come from whatever a freshly constructed Scan holds, so changing a field
        // initialiser in Scan changes the fallback values here as well.
        final Scan defaultObj = new Scan();
        // Each plain field goes object to SQL value to text, the same text form getRowValues
        // builds from a cursor.
        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
        values[1] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getScanId()));
        values[2] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getStartTime()));
        values[3] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getEndTime()));
        // Enum defaults are their constant name, or null when the new Scan leaves the field unset.
        values[4] = defaultObj.getTriggeredBy()==null ? null : defaultObj.getTriggeredBy().name();
        values[5] = defaultObj.getStoppedReason()==null ? null : defaultObj.getStoppedReason().name();
        values[6] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getUserId()));
        values[7] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getImei()));
        values[8] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getModel()));
        values[9] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getOsVersion()));
        values[10] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getDeviceType()));
        values[11] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getManufacturer()));
        values[12] = defaultObj.getPhoneType()==null ? null : defaultObj.getPhoneType().name();
        values[13] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getAppId()));
        values[14] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getAppVersion()));
        values[15] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getFormatVersion()));
        values[16] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getSdkVersion()));
        values[17] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultObj.getMcc()));
        values[18] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(defaultObj.getMnc()));
        values[19] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getOperatorName()));
        values[20] = defaultObj.getRoaming()==null ? null : defaultObj.getRoaming().name();
        values[21] = defaultObj.getNetworkType()==null ? null : defaultObj.getNetworkType().name();
        // Object defaults use the same converter pair as the cursor path, so both arrays share one
        // text format.
        values[22] = ExtractedCellInfoConverter.GET.toString(ExtractedCellInfoConverter.GET.toSql(defaultObj.getCellInfo()));
        values[23] = ExtractedNeighboursCellInfoConverter.GET.toString(ExtractedNeighboursCellInfoConverter.GET.toSql(defaultObj.getCellInfosNeighbors()));
        values[24] = defaultObj.getConnectivityType()==null ? null : defaultObj.getConnectivityType().name();
        values[25] = LocationConverter.GET.toString(LocationConverter.GET.toSql(defaultObj.getLocation()));
        values[26] = FloatConverter.GET.toString(FloatConverter.GET.toSql(defaultObj.getAccuracy()));
        values[27] = FloatConverter.GET.toString(FloatConverter.GET.toSql(defaultObj.getSpeed()));
        values[28] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getLocationTimestamp()));
        values[29] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getProvider()));
        values[30] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getGpsStatus()));
        values[31] = defaultObj.getEnvironment()==null ? null : defaultObj.getEnvironment().name();
        values[32] = FloatConverter.GET.toString(FloatConverter.GET.toSql(defaultObj.getEnvironmentConfidence()));
        values[33] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getEnvironmentTime()));
        values[34] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getEnvironmentDetector()));
        // The sent default is written in BooleanConverter's text form so bindRowValues can parse
        // it.
        values[35] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(defaultObj.isSent()));
        return values;
    }

    @Override
    public Scan newInstance(Cursor c) {
        // Reads by fixed position, so the cursor must list all thirty-six columns in Columns
        // order, as a query selecting every column in table order does; a narrower or reordered
        // projection puts values in the wrong fields.
        final Scan obj = new Scan();
        // Android's SQLite cursor returns 0 from getLong, getInt and getFloat for a NULL cell, so
        // numeric fields never receive null here.
        obj.setId(c.getLong(0));
        obj.setScanId(c.getString(1));
        obj.setStartTime(c.getLong(2));
        obj.setEndTime(c.getLong(3));
        // isNull is checked first because valueOf(null) throws NullPointerException; a stored name
        // that no longer matches any constant throws IllegalArgumentException.
        obj.setTriggeredBy(c.isNull(4)?null:TriggerType.valueOf(c.getString(4)));
        obj.setStoppedReason(c.isNull(5)?null:Scan.StoppedType.valueOf(c.getString(5)));
        obj.setUserId(c.getString(6));
        obj.setImei(c.getString(7));
        obj.setModel(c.getString(8));
        obj.setOsVersion(c.getString(9));
        obj.setDeviceType(c.getString(10));
        obj.setManufacturer(c.getString(11));
        obj.setPhoneType(c.isNull(12)?null:PhoneType.valueOf(c.getString(12)));
        obj.setAppId(c.getString(13));
        obj.setAppVersion(c.getString(14));
        obj.setFormatVersion(c.getString(15));
        obj.setSdkVersion(c.getString(16));
        // Stored as INTEGER NOT NULL by createSql, so getInt returns the value written by
        // getEditableValues.
        obj.setMcc(c.getInt(17));
        obj.setMnc(c.getInt(18));
        obj.setOperatorName(c.getString(19));
        obj.setRoaming(c.isNull(20)?null:RoamingType.valueOf(c.getString(20)));
        obj.setNetworkType(c.isNull(21)?null:TelephonyNetworkType.valueOf(c.getString(21)));
        // getStringOrNull hands the converter the raw text or null, so the converter decides what
        // a NULL cell becomes.
        obj.setCellInfo(ExtractedCellInfoConverter.GET.fromSql(getStringOrNull(c, 22)));
        obj.setCellInfosNeighbors(ExtractedNeighboursCellInfoConverter.GET.fromSql(getStringOrNull(c, 23)));
        // The connectivity column uses ConnectionReport.NetworkType, a different enum from the
        // NETWORKTYPE column read at position 21.
        obj.setConnectivityType(c.isNull(24)?null:ConnectionReport.NetworkType.valueOf(c.getString(24)));
        obj.setLocation(LocationConverter.GET.fromSql(getStringOrNull(c, 25)));
        obj.setAccuracy(c.getFloat(26));
        obj.setSpeed(c.getFloat(27));
        obj.setLocationTimestamp(c.getLong(28));
        obj.setProvider(c.getString(29));
        obj.setGpsStatus(c.getString(30));
        // Same null guard as the other enum columns, using Environment.valueOf.
        obj.setEnvironment(c.isNull(31)?null:Environment.valueOf(c.getString(31)));
        obj.setEnvironmentConfidence(c.getFloat(32));
        obj.setEnvironmentTime(c.getLong(33));
        obj.setEnvironmentDetector(c.getString(34));
        // Only an exact 1 reads as true: stored 1 gives true, while 0 or any other value such as 2
        // gives false.
        obj.setSent(c.getInt(35)==1);
        return obj;
    }

    @Override
    public ContentValues getEditableValues(Scan obj) {
        // Keys are column names, so order does not matter here, unlike newInstance and
        // bindRowValues.
        final ContentValues cv = new ContentValues();
        // The id is written too, so an update through these values also sets _id to the object's
        // current id.
        cv.put(Columns._id.name(), obj.getId());
        cv.put(Columns.SCANID.name(), obj.getScanId());
        cv.put(Columns.STARTTIME.name(), obj.getStartTime());
        cv.put(Columns.ENDTIME.name(), obj.getEndTime());
        // A null enum is stored as SQL NULL; otherwise its constant name is written, the form
        // newInstance parses with valueOf.
        cv.put(Columns.TRIGGEREDBY.name(), obj.getTriggeredBy()==null ? null : obj.getTriggeredBy().name());
        cv.put(Columns.STOPPEDREASON.name(), obj.getStoppedReason()==null ? null : obj.getStoppedReason().name());
        cv.put(Columns.USERID.name(), obj.getUserId());
        cv.put(Columns.IMEI.name(), obj.getImei());
        cv.put(Columns.MODEL.name(), obj.getModel());
        cv.put(Columns.OSVERSION.name(), obj.getOsVersion());
        cv.put(Columns.DEVICETYPE.name(), obj.getDeviceType());
        cv.put(Columns.MANUFACTURER.name(), obj.getManufacturer());
        cv.put(Columns.PHONETYPE.name(), obj.getPhoneType()==null ? null : obj.getPhoneType().name());
        cv.put(Columns.APPID.name(), obj.getAppId());
        cv.put(Columns.APPVERSION.name(), obj.getAppVersion());
        cv.put(Columns.FORMATVERSION.name(), obj.getFormatVersion());
        cv.put(Columns.SDKVERSION.name(), obj.getSdkVersion());
        // MCC and MNC land in INTEGER NOT NULL columns.
        cv.put(Columns.MCC.name(), obj.getMcc());
        cv.put(Columns.MNC.name(), obj.getMnc());
        cv.put(Columns.OPERATORNAME.name(), obj.getOperatorName());
        cv.put(Columns.ROAMING.name(), obj.getRoaming()==null ? null : obj.getRoaming().name());
        cv.put(Columns.NETWORKTYPE.name(), obj.getNetworkType()==null ? null : obj.getNetworkType().name());
        // Converted fields are stored in the SQL form their converter returns, the same call
        // buildFilter uses, so filters compare against the stored form.
        cv.put(Columns.CELLINFO.name(), ExtractedCellInfoConverter.GET.toSql(obj.getCellInfo()));
        cv.put(Columns.CELLINFOSNEIGHBORS.name(), ExtractedNeighboursCellInfoConverter.GET.toSql(obj.getCellInfosNeighbors()));
        cv.put(Columns.CONNECTIVITYTYPE.name(), obj.getConnectivityType()==null ? null : obj.getConnectivityType().name());
        cv.put(Columns.LOCATION.name(), LocationConverter.GET.toSql(obj.getLocation()));
        // ACCURACY and SPEED fill REAL NOT NULL columns.
        cv.put(Columns.ACCURACY.name(), obj.getAccuracy());
        cv.put(Columns.SPEED.name(), obj.getSpeed());
        cv.put(Columns.LOCATIONTIMESTAMP.name(), obj.getLocationTimestamp());
        cv.put(Columns.PROVIDER.name(), obj.getProvider());
        cv.put(Columns.GPSSTATUS.name(), obj.getGpsStatus());
        cv.put(Columns.ENVIRONMENT.name(), obj.getEnvironment()==null ? null : obj.getEnvironment().name());
        cv.put(Columns.ENVIRONMENTCONFIDENCE.name(), obj.getEnvironmentConfidence());
        cv.put(Columns.ENVIRONMENTTIME.name(), obj.getEnvironmentTime());
        cv.put(Columns.ENVIRONMENTDETECTOR.name(), obj.getEnvironmentDetector());
        // Booleans are stored as 1 or 0, matching the ==1 test in newInstance.
        cv.put(Columns.SENT.name(), obj.isSent()?1:0);
        return cv;
    }


    @Override
    public Query buildFilter(Query f, Scan obj) {
        // A new Scan serves as the template: only fields whose value differs from it become
        // conditions, so a field can never be filtered for its default value.
        final Scan defaultObj = new Scan();
        // != compares primitive values by value and objects by reference, so an object field adds
        // a condition whenever it is not the very instance the new Scan holds.
        if (obj.getId() != defaultObj.getId()) {
            // Each condition is chained onto f, so all conditions must hold at once. Example: a
            // Scan whose only changed field is SCANID yields the single condition SCANID equals
            // that value.
            f = f.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
        }
        if (obj.getScanId() != defaultObj.getScanId()) {
            f = f.eq(Columns.SCANID, StringConverter.GET.toSql(obj.getScanId()));
        }
        if (obj.getStartTime() != defaultObj.getStartTime()) {
            f = f.eq(Columns.STARTTIME, LongConverter.GET.toSql(obj.getStartTime()));
        }
        if (obj.getEndTime() != defaultObj.getEndTime()) {
            f = f.eq(Columns.ENDTIME, LongConverter.GET.toSql(obj.getEndTime()));
        }
        if (obj.getTriggeredBy() != defaultObj.getTriggeredBy()) {
            // Enum conditions compare against the stored constant name, matching what
            // getEditableValues writes.
            f = f.eq(Columns.TRIGGEREDBY, obj.getTriggeredBy()==null ? null : obj.getTriggeredBy().name());
        }
        if (obj.getStoppedReason() != defaultObj.getStoppedReason()) {
            f = f.eq(Columns.STOPPEDREASON, obj.getStoppedReason()==null ? null : obj.getStoppedReason().name());
        }
        if (obj.getUserId() != defaultObj.getUserId()) {
            f = f.eq(Columns.USERID, StringConverter.GET.toSql(obj.getUserId()));
        }
        if (obj.getImei() != defaultObj.getImei()) {
            f = f.eq(Columns.IMEI, StringConverter.GET.toSql(obj.getImei()));
        }
        if (obj.getModel() != defaultObj.getModel()) {
            f = f.eq(Columns.MODEL, StringConverter.GET.toSql(obj.getModel()));
        }
        if (obj.getOsVersion() != defaultObj.getOsVersion()) {
            f = f.eq(Columns.OSVERSION, StringConverter.GET.toSql(obj.getOsVersion()));
        }
        if (obj.getDeviceType() != defaultObj.getDeviceType()) {
            f = f.eq(Columns.DEVICETYPE, StringConverter.GET.toSql(obj.getDeviceType()));
        }
        if (obj.getManufacturer() != defaultObj.getManufacturer()) {
            f = f.eq(Columns.MANUFACTURER, StringConverter.GET.toSql(obj.getManufacturer()));
        }
        if (obj.getPhoneType() != defaultObj.getPhoneType()) {
            f = f.eq(Columns.PHONETYPE, obj.getPhoneType()==null ? null : obj.getPhoneType().name());
        }
        if (obj.getAppId() != defaultObj.getAppId()) {
            f = f.eq(Columns.APPID, StringConverter.GET.toSql(obj.getAppId()));
        }
        if (obj.getAppVersion() != defaultObj.getAppVersion()) {
            f = f.eq(Columns.APPVERSION, StringConverter.GET.toSql(obj.getAppVersion()));
        }
        if (obj.getFormatVersion() != defaultObj.getFormatVersion()) {
            f = f.eq(Columns.FORMATVERSION, StringConverter.GET.toSql(obj.getFormatVersion()));
        }
        if (obj.getSdkVersion() != defaultObj.getSdkVersion()) {
            f = f.eq(Columns.SDKVERSION, StringConverter.GET.toSql(obj.getSdkVersion()));
        }
        if (obj.getMcc() != defaultObj.getMcc()) {
            f = f.eq(Columns.MCC, IntegerConverter.GET.toSql(obj.getMcc()));
        }
        if (obj.getMnc() != defaultObj.getMnc()) {
            f = f.eq(Columns.MNC, IntegerConverter.GET.toSql(obj.getMnc()));
        }
        if (obj.getOperatorName() != defaultObj.getOperatorName()) {
            f = f.eq(Columns.OPERATORNAME, StringConverter.GET.toSql(obj.getOperatorName()));
        }
        if (obj.getRoaming() != defaultObj.getRoaming()) {
            f = f.eq(Columns.ROAMING, obj.getRoaming()==null ? null : obj.getRoaming().name());
        }
        if (obj.getNetworkType() != defaultObj.getNetworkType()) {
            f = f.eq(Columns.NETWORKTYPE, obj.getNetworkType()==null ? null : obj.getNetworkType().name());
        }
        if (obj.getCellInfo() != defaultObj.getCellInfo()) {
            // The condition compares the converter's SQL form with the stored text, so it matches
            // only when the two forms are identical.
            f = f.eq(Columns.CELLINFO, ExtractedCellInfoConverter.GET.toSql(obj.getCellInfo()));
        }
        if (obj.getCellInfosNeighbors() != defaultObj.getCellInfosNeighbors()) {
            f = f.eq(Columns.CELLINFOSNEIGHBORS, ExtractedNeighboursCellInfoConverter.GET.toSql(obj.getCellInfosNeighbors()));
        }
        if (obj.getConnectivityType() != defaultObj.getConnectivityType()) {
            f = f.eq(Columns.CONNECTIVITYTYPE, obj.getConnectivityType()==null ? null : obj.getConnectivityType().name());
        }
        if (obj.getLocation() != defaultObj.getLocation()) {
            f = f.eq(Columns.LOCATION, LocationConverter.GET.toSql(obj.getLocation()));
        }
        if (obj.getAccuracy() != defaultObj.getAccuracy()) {
            // Floats are compared for exact equality in SQL, so a value that does not survive the
            // round trip exactly will match no row.
            f = f.eq(Columns.ACCURACY, FloatConverter.GET.toSql(obj.getAccuracy()));
        }
        if (obj.getSpeed() != defaultObj.getSpeed()) {
            f = f.eq(Columns.SPEED, FloatConverter.GET.toSql(obj.getSpeed()));
        }
        if (obj.getLocationTimestamp() != defaultObj.getLocationTimestamp()) {
            f = f.eq(Columns.LOCATIONTIMESTAMP, LongConverter.GET.toSql(obj.getLocationTimestamp()));
        }
        if (obj.getProvider() != defaultObj.getProvider()) {
            f = f.eq(Columns.PROVIDER, StringConverter.GET.toSql(obj.getProvider()));
        }
        if (obj.getGpsStatus() != defaultObj.getGpsStatus()) {
            f = f.eq(Columns.GPSSTATUS, StringConverter.GET.toSql(obj.getGpsStatus()));
        }
        if (obj.getEnvironment() != defaultObj.getEnvironment()) {
            f = f.eq(Columns.ENVIRONMENT, obj.getEnvironment()==null ? null : obj.getEnvironment().name());
        }
        if (obj.getEnvironmentConfidence() != defaultObj.getEnvironmentConfidence()) {
            f = f.eq(Columns.ENVIRONMENTCONFIDENCE, FloatConverter.GET.toSql(obj.getEnvironmentConfidence()));
        }
        if (obj.getEnvironmentTime() != defaultObj.getEnvironmentTime()) {
            f = f.eq(Columns.ENVIRONMENTTIME, LongConverter.GET.toSql(obj.getEnvironmentTime()));
        }
        if (obj.getEnvironmentDetector() != defaultObj.getEnvironmentDetector()) {
            f = f.eq(Columns.ENVIRONMENTDETECTOR, StringConverter.GET.toSql(obj.getEnvironmentDetector()));
        }
        if (obj.isSent() != defaultObj.isSent()) {
            // Because the default is skipped, this condition only ever filters for the value that
            // differs from a new Scan's sent flag.
            f = f.eq(Columns.SENT, BooleanConverter.GET.toSql(obj.isSent()));
        }
        // If every field equals the default, f comes back with no conditions added.
        return f;
    }
}
