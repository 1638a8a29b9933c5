/*
 * Maps Agent objects to and from the SQLite table Agent under Storm's table-helper contract: it
 * supplies the create and drop statements, the column list, and conversions between an Agent, a
 * Cursor row, string arrays of row values, ContentValues and query filters. The Columns enum
 * order, the column order in createSql, the positional cursor reads in newInstance and the
 * one-based bind indexes in bindRowValues all have to line up, so adding or moving a column means
 * changing every one of them. Default values come from a freshly built Agent, and the same
 * defaults drive the query-by-example in buildFilter.
 */
package com.ralnonex.data.lib.model.analytics.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.model.analytics.Agent;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class AgentTable extends TableHelper<Agent> {
    @Override
    public String getTableName() {
        return "Agent";
    }

    /**
     * Declaration order gives each column's array slot in getRowValues, getDefaultValues and the
     * Cursor reads, from _id at 0 to UPDATEFILE at 8.
     */
    public enum Columns implements TableHelper.Column {
        _id, CURRENTAPPPACKAGE, TIME, AGENT, APPAGENT, APPAGENTLASTMODIFIED, REASON, WHO, UPDATEFILE;

        /**
         * Builds an ORDER BY term from the constant's name; for example, TIME gives "TIME ASC".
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
    public Column[] getColumns() {
        return Columns.values();
    }

    @Override
    public long getId(Agent obj) {
        return obj.getId();
    }

    @Override
    public void setId(Agent obj, long id) {
        obj.setId(id);
    }

    @Override
    public Column getIdCol() {
        return Columns._id;
    }
    @Override
    public String createSql() {
        // IF NOT EXISTS lets this run against an existing database without error. TIME, AGENT,
        // APPAGENTLASTMODIFIED and UPDATEFILE are NOT NULL, so an insert that binds null into row
        // slots 2, 3, 5 or 8 is rejected by SQLite.
        return "CREATE TABLE IF NOT EXISTS Agent(" 
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" 
                + ",CURRENTAPPPACKAGE TEXT" 
                + ",TIME INTEGER NOT NULL" 
                + ",AGENT INTEGER NOT NULL" 
                + ",APPAGENT TEXT" 
                + ",APPAGENTLASTMODIFIED INTEGER NOT NULL" 
                + ",REASON TEXT" 
                + ",WHO TEXT" 
                + ",UPDATEFILE INTEGER NOT NULL" 
                + ")";
    }
    @Override
    public String dropSql() {
        // IF EXISTS keeps this from failing when the table was never created.
        return "DROP TABLE IF EXISTS Agent";
    }
    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        // Returns null for every version pair, so no migration statements are supplied here.
        return null;
    }

    @Override
    public String[] getRowValues(Cursor c) {
        // Columns are looked up by name rather than by position, so a cursor with a partial or
        // reordered projection still works. Any column missing from the cursor has getColumnIndex
        // return -1, and its slot then takes the value from getDefaultValues.
        String[] values = new String[getColumns().length];
        String[] defaultValues = getDefaultValues();
        int colIdx;
        colIdx = c.getColumnIndex("_id");
        values[0] = colIdx < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("CURRENTAPPPACKAGE");
        values[1] = colIdx < 0 ? defaultValues[1] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("TIME");
        values[2] = colIdx < 0 ? defaultValues[2] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("AGENT");
        values[3] = colIdx < 0 ? defaultValues[3] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));
        colIdx = c.getColumnIndex("APPAGENT");
        values[4] = colIdx < 0 ? defaultValues[4] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("APPAGENTLASTMODIFIED");
        values[5] = colIdx < 0 ? defaultValues[5] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
        colIdx = c.getColumnIndex("REASON");
        // REASON holds an enum constant name as text and is copied without a converter, matching
        // the raw bind of slot 6 in bindRowValues.
        values[6] = colIdx < 0 ? defaultValues[6] : getStringOrNull(c, colIdx);
        colIdx = c.getColumnIndex("WHO");
        values[7] = colIdx < 0 ? defaultValues[7] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
        colIdx = c.getColumnIndex("UPDATEFILE");
        values[8] = colIdx < 0 ? defaultValues[8] : BooleanConverter.GET.toString(getIntOrNull(c, colIdx));
        return values;
    }
    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
        // InsertHelper parameters are one-based, so array slot n binds to parameter n + 1. A null
        // slot binds SQL NULL instead of going through a converter.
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
        if (rowValues[2] == null) {
            insHelper.bindNull(3);
        } else {
            insHelper.bind(3, LongConverter.GET.fromString(rowValues[2]));
        }
        if (rowValues[3] == null) {
            insHelper.bindNull(4);
        } else {
            insHelper.bind(4, BooleanConverter.GET.fromString(rowValues[3]));
        }
        if (rowValues[4] == null) {
            insHelper.bindNull(5);
        } else {
            insHelper.bind(5, StringConverter.GET.fromString(rowValues[4]));
        }
        if (rowValues[5] == null) {
            insHelper.bindNull(6);
        } else {
            insHelper.bind(6, LongConverter.GET.fromString(rowValues[5]));
        }
        if (rowValues[6] == null) {
            insHelper.bindNull(7);
        } else {
            insHelper.bind(7, rowValues[6]);
        }
        if (rowValues[7] == null) {
            insHelper.bindNull(8);
        } else {
            insHelper.bind(8, StringConverter.GET.fromString(rowValues[7]));
        }
        if (rowValues[8] == null) {
            insHelper.bindNull(9);
        } else {
            insHelper.bind(9, BooleanConverter.GET.fromString(rowValues[8]));
        }
    }
    @Override
    public String[] getDefaultValues() {
        String[] values = new String[getColumns().length];
        // The defaults are whatever a no-argument Agent holds, so changing Agent's field
        // initializers changes these strings and also what buildFilter treats as unset.
        Agent defaultObj = new Agent();
        values[0] = LongConverter.GET.toString(LongConverter.GET.toSql((long) defaultObj.getId()));
        values[1] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getCurrentAppPackage()));
        values[2] = LongConverter.GET.toString(LongConverter.GET.toSql((long) defaultObj.getTime()));
        values[3] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(defaultObj.isAgent()));
        values[4] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getAppAgent()));
        values[5] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getAppAgentLastModified()));
        // The reason is stored by name(), and a null reason stays null rather than becoming a
        // string.
        values[6] = defaultObj.getReason() == null ? null : defaultObj.getReason().name();
        values[7] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getWho()));
        values[8] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(defaultObj.isUpdateFile()));
        return values;
    }
    @Override
    public Agent newInstance(Cursor c) {
        Agent obj = new Agent();
        // These positional reads assume the cursor's columns are in Columns order, which a SELECT
        // * on the table from createSql returns.
        obj.setId(c.getLong(0));
        obj.setCurrentAppPackage(c.getString(1));
        obj.setTime(c.getLong(2));
        // Only a stored 1 decodes to true; any other integer gives false.
        obj.setAgent(c.getInt(3) == 1 ? true : false);
        obj.setAppAgent(c.getString(4));
        obj.setAppAgentLastModified(c.getLong(5));
        // A non-null REASON must exactly match an Agent.Action constant name, otherwise valueOf
        // throws IllegalArgumentException.
        obj.setReason(c.isNull(6) ? null : Agent.Action.valueOf(c.getString(6)));
        obj.setWho(c.getString(7));
        obj.setUpdateFile(c.getInt(8) == 1 ? true : false);
        return obj;
    }
    @Override
    public ContentValues getEditableValues(Agent obj) {
        ContentValues cv = new ContentValues();
        // _id is included along with every other column; booleans are written as 1 or 0, and the
        // reason as its constant name or null.
        cv.put("_id", (long)obj.getId());
        cv.put("CURRENTAPPPACKAGE", obj.getCurrentAppPackage());
        cv.put("TIME", (long)obj.getTime());
        cv.put("AGENT", obj.isAgent() ? 1 : 0);
        cv.put("APPAGENT", obj.getAppAgent());
        cv.put("APPAGENTLASTMODIFIED", obj.getAppAgentLastModified());
        cv.put("REASON", obj.getReason() == null ? null : obj.getReason().name());
        cv.put("WHO", obj.getWho());
        cv.put("UPDATEFILE", obj.isUpdateFile() ? 1 : 0);
        return cv;
    }
    @Override
    public Query buildFilter(Query filter, Agent obj) {
        // Query by example: each field of obj that differs by != from a new Agent's value adds an
        // equality condition. If every field is at its default except TIME = 500, the only
        // condition added is TIME = 500. A field set on purpose to its default value adds no
        // condition, so it can't be filtered on this way.
        Agent defaultObj = new Agent();
        if (obj.getId() != defaultObj.getId()) {
            filter = filter.eq(Columns._id, LongConverter.GET.toSql((long) obj.getId()));
        }
        if (obj.getCurrentAppPackage() != defaultObj.getCurrentAppPackage()) {
            filter = filter.eq(Columns.CURRENTAPPPACKAGE, StringConverter.GET.toSql(obj.getCurrentAppPackage()));
        }
        if (obj.getTime() != defaultObj.getTime()) {
            filter = filter.eq(Columns.TIME, LongConverter.GET.toSql((long) obj.getTime()));
        }
        if (obj.isAgent() != defaultObj.isAgent()) {
            filter = filter.eq(Columns.AGENT, BooleanConverter.GET.toSql(obj.isAgent()));
        }
        if (obj.getAppAgent() != defaultObj.getAppAgent()) {
            filter = filter.eq(Columns.APPAGENT, StringConverter.GET.toSql(obj.getAppAgent()));
        }
        if (obj.getAppAgentLastModified() != defaultObj.getAppAgentLastModified()) {
            filter = filter.eq(Columns.APPAGENTLASTMODIFIED, LongConverter.GET.toSql(obj.getAppAgentLastModified()));
        }
        if (obj.getReason() != defaultObj.getReason()) {
            filter = filter.eq(Columns.REASON, obj.getReason() == null ? null : obj.getReason().name());
        }
        if (obj.getWho() != defaultObj.getWho()) {
            filter = filter.eq(Columns.WHO, StringConverter.GET.toSql(obj.getWho()));
        }
        if (obj.isUpdateFile() != defaultObj.isUpdateFile()) {
            filter = filter.eq(Columns.UPDATEFILE, BooleanConverter.GET.toSql(obj.isUpdateFile()));
        }
        return filter;
    }
}
