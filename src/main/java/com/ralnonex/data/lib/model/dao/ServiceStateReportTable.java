/*
 * Maps ServiceStateReport objects to the ServiceStateReport table, which has an _id key, a NOT
 * NULL integer TS and a nullable SERVICESTATE text column. The ServiceState enum is kept as its
 * constant name: it is written with name() and read back with valueOf, and null is carried through
 * as SQL NULL. Slots and bind positions follow the Columns enum order, which matches createSql.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.model.ServiceStateReport;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.LongConverter;

public class ServiceStateReportTable extends TableHelper<ServiceStateReport>  {

  @Override
  public String getTableName() {
    return "ServiceStateReport";
  }

  @Override
  public Column[] getColumns() {
    return Columns.values();
  }

  public long getId(ServiceStateReport obj) {
    return obj.getId();
  }

  public void setId(ServiceStateReport obj, long id) {
    obj.setId(id);
  }

  @Override
  public Column getIdCol() {
    return Columns._id;
  }

  @Override
  public String createSql() {
    return "CREATE TABLE IF NOT EXISTS ServiceStateReport(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,TS INTEGER NOT NULL,SERVICESTATE TEXT)";
  }

  @Override
  public String dropSql() {
    return "DROP TABLE IF EXISTS ServiceStateReport";
  }

  public String upgradeSql(int oldVersion, int newVersion) {
    return null;
  }


  public enum Columns implements Column {
    /**
     * These names double as SQL column names for asc(), desc() and the lookups in getRowValues,
     * and their order fixes slots 0 to 2.
     */
    _id, TS, SERVICESTATE;

    public String asc() {
      return name() + " ASC";
    }

    public String desc() {
      return name() + " DESC";
    }

  }

  @Override
  public String[] getRowValues(Cursor c) {
    String[] values = new String[getColumns().length];
    String[] defaultValues = getDefaultValues();
    int colIdx = c.getColumnIndex("_id");
    values[0] = colIdx < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
    colIdx = c.getColumnIndex("TS");
    values[1] = colIdx < 0 ? defaultValues[1] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
    colIdx = c.getColumnIndex("SERVICESTATE");
    // SERVICESTATE is copied unchanged as text, because it already stores the enum name.
    values[2] = colIdx < 0 ? defaultValues[2] : getStringOrNull(c, colIdx);
    return values;
  }

  @Override
  public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
    if (rowValues[0] == null) {
      insHelper.bindNull(1);
    }
    else {
      insHelper.bind(1, LongConverter.GET.fromString(rowValues[0]));
    }
    if (rowValues[1] == null) {
      insHelper.bindNull(2);
    }
    else {
      insHelper.bind(2, LongConverter.GET.fromString(rowValues[1]));
    }
    if (rowValues[2] == null) {
      insHelper.bindNull(3);
    }
    else {
      // The stored name is bound as a string at position 3 with no conversion.
      insHelper.bind(3, rowValues[2]);
    }
  }

  @Override
  public String[] getDefaultValues() {
    String[] values = new String[getColumns().length];
    ServiceStateReport defaultObj = new ServiceStateReport();
    values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
    values[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTs()));
    // The default object's state gives null or its constant name, the same form getRowValues
    // yields from a cursor.
    values[2] = defaultObj.getServiceState() == null ? null : defaultObj.getServiceState().name();
    return values;
  }

  @Override
  public ServiceStateReport newInstance(Cursor c) {
    ServiceStateReport obj = new ServiceStateReport();
    obj.setId(c.getLong(0));
    obj.setTs(c.getLong(1));
    // valueOf is only reached for a non-null value, since it throws on null. A name with no
    // matching ServiceState constant throws IllegalArgumentException, so existing rows depend on
    // the constant names staying unchanged.
    obj.setServiceState(c.isNull(2) ? null : ServiceStateReport.ServiceState.valueOf(c.getString(2)));
    return obj;
  }

  public ContentValues getEditableValues(ServiceStateReport obj) {
    ContentValues cv = new ContentValues();
    cv.put("_id", obj.getId());
    cv.put("TS", obj.getTs());
    // A null state is stored as null, which the SERVICESTATE column allows.
    cv.put("SERVICESTATE", obj.getServiceState() == null ? null : obj.getServiceState().name());
    return cv;
  }

  public Query buildFilter(Query filter, ServiceStateReport obj) {
    // Only fields that differ from a new ServiceStateReport become equality tests. The state is
    // compared by identity and filtered by its constant name, or by null when obj's state is null.
    ServiceStateReport defaultObj = new ServiceStateReport();
    if (obj.getId() != defaultObj.getId()) {
      filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
    }
    if (obj.getTs() != defaultObj.getTs()) {
      filter = filter.eq(Columns.TS, LongConverter.GET.toSql(obj.getTs()));
    }
    if (obj.getServiceState() != defaultObj.getServiceState()) {
      filter = filter.eq(Columns.SERVICESTATE, obj.getServiceState() == null ? null : obj.getServiceState().name());
    }
    return filter;
  }

}
