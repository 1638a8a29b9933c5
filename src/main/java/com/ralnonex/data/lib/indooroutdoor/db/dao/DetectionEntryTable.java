/*
 * Storm table mapping for DetectionEntry. It defines the column set, the CREATE and DROP
 * statements, and conversions between an entry, ContentValues, cursor rows and string arrays used
 * for bulk insert. Each conversion depends on one column order: the Columns enum, createSql, the
 * array indexes in getRowValues and getDefaultValues, the 1-based bind positions and the cursor
 * positions in newInstance. Enum fields are stored as their name() text and read back with
 * valueOf. Adding or reordering a column means changing every one of these places together.
 */
package com.ralnonex.data.lib.indooroutdoor.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.indooroutdoor.db.DetectionEntry;
import com.ralnonex.data.lib.indooroutdoor.model.DetectionState;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.indooroutdoor.model.Trigger;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.FloatConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class DetectionEntryTable extends TableHelper<DetectionEntry> {
    /**
     * Constant names double as SQL column names, so each must match createSql exactly; declaration
     * order gives the array indexes used below.
     */
    public enum Columns implements Column {
        _id, TIMESTAMP, ENVIRONMENT, CONFIDENCE, DETECTOR, STATE, TRIGGEREDBY, USERINPUTENVIRONMENT;

        /**
         * Yields an ORDER BY fragment such as "TIMESTAMP ASC"; desc gives "TIMESTAMP DESC".
         */
        @Override
        public String asc() {
            return this.name() + " ASC";
        }

        @Override
        public String desc() {
            return this.name() + " DESC";
        }
    }

    @Override
    public String getTableName() {
        return "DetectionEntry";
    }

    @Override
    public Column[] getColumns() {
        return Columns.values();
    }

    @Override
    public long getId(DetectionEntry obj) {
        return obj.getId();
    }

    @Override
    public void setId(DetectionEntry obj, long id) {
        obj.setId(id);
    }

    @Override
    public Column getIdCol() {
        return Columns._id;
    }

    @Override
    public String createSql() {
        // IF NOT EXISTS makes repeated creation a no-op. TIMESTAMP is the only required data
        // column; all others accept NULL, which null fields in an entry become.
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS DetectionEntry");
        sb.append('(');
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(',');
        sb.append("TIMESTAMP INTEGER NOT NULL");
        sb.append(',');
        sb.append("ENVIRONMENT TEXT");
        sb.append(',');
        sb.append("CONFIDENCE REAL");
        sb.append(',');
        sb.append("DETECTOR TEXT");
        sb.append(',');
        sb.append("STATE TEXT");
        sb.append(',');
        sb.append("TRIGGEREDBY TEXT");
        sb.append(',');
        sb.append("USERINPUTENVIRONMENT TEXT");
        sb.append(')');
        return sb.toString();
    }

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS DetectionEntry";
    }

    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Override for DatabaseHelper.UpgradeStrategy.UPGRADE table upgrades
        return null;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        // Reads columns by name, so a cursor holding only some of them still works. A missing
        // column (index -1) takes the value a freshly built DetectionEntry would have, which is
        // null for the four enum columns.
        String[] values = new String[getColumns().length];
        String[] defaultValues = getDefaultValues();
        int colIdx;
        colIdx = c.getColumnIndex("_id");
        // Index i of the returned array always holds the column at position i of Columns.
        values[0] = colIdx < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("TIMESTAMP");
        values[1] = colIdx < 0 ? defaultValues[1] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("ENVIRONMENT");
        values[2] = colIdx < 0 ? defaultValues[2] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("CONFIDENCE");
        values[3] = colIdx < 0 ? defaultValues[3] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));
        colIdx = c.getColumnIndex("DETECTOR");
        values[4] = colIdx < 0 ? defaultValues[4] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("STATE");
        values[5] = colIdx < 0 ? defaultValues[5] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("TRIGGEREDBY");
        values[6] = colIdx < 0 ? defaultValues[6] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("USERINPUTENVIRONMENT");
        values[7] = colIdx < 0 ? defaultValues[7] : getStringOrNull(c, colIdx);
        return values;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
        // InsertHelper positions are 1-based, so rowValues[0] binds to 1 up to rowValues[7] at 8.
        // A null string is bound as SQL NULL rather than converted.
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
            insHelper.bind(4, FloatConverter.GET.fromString(rowValues[3]));
        }
        if (rowValues[4] == null) {
            insHelper.bindNull(5);
        } else {
            insHelper.bind(5, StringConverter.GET.fromString(rowValues[4]));
        }
        if (rowValues[5] == null) {
            insHelper.bindNull(6);
        } else {
            insHelper.bind(6, rowValues[5]);
        }
        if (rowValues[6] == null) {
            insHelper.bindNull(7);
        } else {
            insHelper.bind(7, rowValues[6]);
        }
        if (rowValues[7] == null) {
            insHelper.bindNull(8);
        } else {
            insHelper.bind(8, rowValues[7]);
        }
    }

    @Override
    public String[] getDefaultValues() {
        // Builds the fallback row from an entry made with the empty constructor, whose enum,
        // detector and confidence fields are null and whose id and timestamp are 0.
        String[] values = new String[getColumns().length];
        DetectionEntry defaultObj = new DetectionEntry();
        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
        values[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTimestamp()));
        values[2] = defaultObj.getEnvironment() == null ? null : defaultObj.getEnvironment().name();
        values[3] = FloatConverter.GET.toString(FloatConverter.GET.toSql(defaultObj.getConfidence()));
        values[4] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getDetector()));
        values[5] = defaultObj.getState() == null ? null : defaultObj.getState().name();
        values[6] = defaultObj.getTriggeredBy() == null ? null : defaultObj.getTriggeredBy().name();
        values[7] = defaultObj.getUserInputEnvironment() == null ? null : defaultObj.getUserInputEnvironment().name();
        return values;
    }

    @Override
    public DetectionEntry newInstance(Cursor c) {
        DetectionEntry obj = new DetectionEntry();
        // Reads by position rather than name, so the cursor must return the columns in Columns
        // order, as a SELECT * on the table created by createSql does.
        obj.setId(c.getLong(0));
        obj.setTimestamp(c.getLong(1));
        // Enum text goes back through valueOf, so stored text that no longer names a constant
        // throws IllegalArgumentException.
        obj.setEnvironment(c.isNull(2) ? null : Environment.valueOf(c.getString(2)));
        obj.setConfidence(FloatConverter.GET.fromSql(getFloatOrNull(c, 3)));
        obj.setDetector(c.getString(4));
        obj.setState(c.isNull(5) ? null : DetectionState.valueOf(c.getString(5)));
        obj.setTriggeredBy(c.isNull(6) ? null : Trigger.valueOf(c.getString(6)));
        obj.setUserInputEnvironment(c.isNull(7) ? null : Environment.valueOf(c.getString(7)));
        return obj;
    }

    @Override
    public ContentValues getEditableValues(DetectionEntry obj) {
        ContentValues cv = new ContentValues();
        // The id is included, so these values also carry the row's key.
        cv.put("_id", obj.getId());
        cv.put("TIMESTAMP", obj.getTimestamp());
        cv.put("ENVIRONMENT", obj.getEnvironment() == null ? null : obj.getEnvironment().name());
        cv.put("CONFIDENCE", FloatConverter.GET.toSql(obj.getConfidence()));
        cv.put("DETECTOR", obj.getDetector());
        cv.put("STATE", obj.getState() == null ? null : obj.getState().name());
        cv.put("TRIGGEREDBY", obj.getTriggeredBy() == null ? null : obj.getTriggeredBy().name());
        cv.put("USERINPUTENVIRONMENT", obj.getUserInputEnvironment() == null ? null : obj.getUserInputEnvironment().name());
        return cv;
    }

    @Override
    public Query buildFilter(Query filter, DetectionEntry obj) {
        // Builds a query-by-example: only fields that differ from a default entry become equality
        // conditions. For example, an entry with only environment set and id and timestamp still 0
        // yields a single ENVIRONMENT condition. Because the default id and timestamp are 0, a
        // filter can never ask for the value 0 in those columns.
        DetectionEntry defaultObj = new DetectionEntry();
        if (obj.getId() != defaultObj.getId()) {
            filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
        }
        if (obj.getTimestamp() != defaultObj.getTimestamp()) {
            filter = filter.eq(Columns.TIMESTAMP, LongConverter.GET.toSql(obj.getTimestamp()));
        }
        if (obj.getEnvironment() != defaultObj.getEnvironment()) {
            filter = filter.eq(Columns.ENVIRONMENT, obj.getEnvironment() == null ? null : obj.getEnvironment().name());
        }
        // Compares with !=, and the default confidence and detector are null, so any non-null
        // value adds a condition.
        if (obj.getConfidence() != defaultObj.getConfidence()) {
            filter = filter.eq(Columns.CONFIDENCE, FloatConverter.GET.toSql(obj.getConfidence()));
        }
        if (obj.getDetector() != defaultObj.getDetector()) {
            filter = filter.eq(Columns.DETECTOR, StringConverter.GET.toSql(obj.getDetector()));
        }
        if (obj.getState() != defaultObj.getState()) {
            filter = filter.eq(Columns.STATE, obj.getState() == null ? null : obj.getState().name());
        }
        if (obj.getTriggeredBy() != defaultObj.getTriggeredBy()) {
            filter = filter.eq(Columns.TRIGGEREDBY, obj.getTriggeredBy() == null ? null : obj.getTriggeredBy().name());
        }
        if (obj.getUserInputEnvironment() != defaultObj.getUserInputEnvironment()) {
            filter = filter.eq(Columns.USERINPUTENVIRONMENT, obj.getUserInputEnvironment() == null ? null : obj.getUserInputEnvironment().name());
        }
        return filter;
    }

}
