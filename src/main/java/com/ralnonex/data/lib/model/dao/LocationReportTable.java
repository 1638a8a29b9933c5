/*
 * Maps LocationReport objects to and from the LocationReport SQLite table for the storm
 * TableHelper framework. It supplies the table's DDL, converts cursor rows to objects, converts
 * objects to ContentValues, exports and imports rows as string arrays, and builds query-by-example
 * filters. One column order is shared by several places: createSql, the Columns enum, the array
 * slots of getRowValues and getDefaultValues, the 1-based bind positions and the fixed cursor
 * positions in newInstance. Adding, removing or moving a column therefore means changing all of
 * them together.
 */
package com.ralnonex.data.lib.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnonex.data.lib.model.LocationReport;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.DoubleConverter;
import com.turbomanage.storm.types.FloatConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class LocationReportTable extends TableHelper<LocationReport>  {

  @Override
  public String getTableName() {
    return "LocationReport";
  }

  @Override
  public Column[] getColumns() {
    return Columns.values();
  }

  public long getId(LocationReport obj) {
    return obj.getId();
  }

  public void setId(LocationReport obj, long id) {
    obj.setId(id);
  }

  @Override
  public Column getIdCol() {
    // _id is the INTEGER PRIMARY KEY AUTOINCREMENT column declared in createSql, so it serves as
    // the row id for the framework.
    return Columns._id;
  }

  @Override
  public String createSql() {
    // Only PROVIDER and GPSSTATUS are declared nullable; every other column is NOT NULL. IF NOT
    // EXISTS makes running this statement a no-op when the table is already present.
    return "CREATE TABLE IF NOT EXISTS LocationReport(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,TS INTEGER NOT NULL,LATITUDE REAL NOT NULL,LONGITUDE REAL NOT NULL,ACCURACY REAL NOT NULL,SPEED REAL NOT NULL,LOCATIONTS INTEGER NOT NULL,PROVIDER TEXT,GPSSTATUS TEXT)";
  }

  @Override
  public String dropSql() {
    return "DROP TABLE IF EXISTS LocationReport";
  }

  public String upgradeSql(int oldVersion, int newVersion) {
    // Returning null supplies no upgrade statement for any pair of versions.
    return null;
  }


  /**
   * Constant names double as SQL column names: asc() and desc() build ORDER BY terms from name(),
   * and the order of values() fixes every array slot and bind position in this class. Constants
   * must keep the spelling and order used in createSql.
   */
  public enum Columns implements Column {
    _id, TS, LATITUDE, LONGITUDE, ACCURACY, SPEED, LOCATIONTS, PROVIDER, GPSSTATUS;

    public String asc() {
      return name() + " ASC";
    }

    public String desc() {
      return name() + " DESC";
    }

  }

  @Override
  public String[] getRowValues(Cursor c) {
    // There is one slot per enum constant, and slot i holds column i as text. A null slot is
    // written back as SQL NULL by bindRowValues.
    String[] values = new String[getColumns().length];
    // Defaults stand in for any column the cursor lacks, because getColumnIndex returns -1 for an
    // absent name. For example, a cursor projecting only _id and TS gets slots 2 to 8 from a new
    // LocationReport.
    String[] defaultValues = getDefaultValues();
    int colIdx = c.getColumnIndex("_id");
    values[0] = colIdx < 0 ? defaultValues[0] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
    colIdx = c.getColumnIndex("TS");
    values[1] = colIdx < 0 ? defaultValues[1] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
    colIdx = c.getColumnIndex("LATITUDE");
    values[2] = colIdx < 0 ? defaultValues[2] : DoubleConverter.GET.toString(getDoubleOrNull(c, colIdx));
    colIdx = c.getColumnIndex("LONGITUDE");
    values[3] = colIdx < 0 ? defaultValues[3] : DoubleConverter.GET.toString(getDoubleOrNull(c, colIdx));
    colIdx = c.getColumnIndex("ACCURACY");
    values[4] = colIdx < 0 ? defaultValues[4] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));
    colIdx = c.getColumnIndex("SPEED");
    values[5] = colIdx < 0 ? defaultValues[5] : FloatConverter.GET.toString(getFloatOrNull(c, colIdx));
    colIdx = c.getColumnIndex("LOCATIONTS");
    values[6] = colIdx < 0 ? defaultValues[6] : LongConverter.GET.toString(getLongOrNull(c, colIdx));
    colIdx = c.getColumnIndex("PROVIDER");
    values[7] = colIdx < 0 ? defaultValues[7] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
    colIdx = c.getColumnIndex("GPSSTATUS");
    values[8] = colIdx < 0 ? defaultValues[8] : StringConverter.GET.toString(getStringOrNull(c, colIdx));
    return values;
  }

  @Override
  public void bindRowValues(DatabaseUtils.InsertHelper insHelper, String[] rowValues) {
    // The array is 0-based but InsertHelper positions are 1-based, so slot i is bound at position
    // i+1, matching the column order of createSql. Each value is parsed back with the same
    // converter type that getRowValues used to format it.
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
      insHelper.bind(3, DoubleConverter.GET.fromString(rowValues[2]));
    }
    if (rowValues[3] == null) {
      insHelper.bindNull(4);
    }
    else {
      insHelper.bind(4, DoubleConverter.GET.fromString(rowValues[3]));
    }
    if (rowValues[4] == null) {
      insHelper.bindNull(5);
    }
    else {
      insHelper.bind(5, FloatConverter.GET.fromString(rowValues[4]));
    }
    if (rowValues[5] == null) {
      insHelper.bindNull(6);
    }
    else {
      insHelper.bind(6, FloatConverter.GET.fromString(rowValues[5]));
    }
    if (rowValues[6] == null) {
      insHelper.bindNull(7);
    }
    else {
      insHelper.bind(7, LongConverter.GET.fromString(rowValues[6]));
    }
    if (rowValues[7] == null) {
      insHelper.bindNull(8);
    }
    else {
      insHelper.bind(8, StringConverter.GET.fromString(rowValues[7]));
    }
    if (rowValues[8] == null) {
      insHelper.bindNull(9);
    }
    else {
      insHelper.bind(9, StringConverter.GET.fromString(rowValues[8]));
    }
  }

  @Override
  public String[] getDefaultValues() {
    String[] values = new String[getColumns().length];
    // Values come from a freshly constructed LocationReport, so they reflect its field
    // initialisers. Each one passes through toSql and then toString, giving the same text form
    // that getRowValues produces from a cursor.
    LocationReport defaultObj = new LocationReport();
    values[0] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getId()));
    values[1] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getTs()));
    values[2] = DoubleConverter.GET.toString(DoubleConverter.GET.toSql(defaultObj.getLatitude()));
    values[3] = DoubleConverter.GET.toString(DoubleConverter.GET.toSql(defaultObj.getLongitude()));
    values[4] = FloatConverter.GET.toString(FloatConverter.GET.toSql(defaultObj.getAccuracy()));
    values[5] = FloatConverter.GET.toString(FloatConverter.GET.toSql(defaultObj.getSpeed()));
    values[6] = LongConverter.GET.toString(LongConverter.GET.toSql(defaultObj.getLocationTs()));
    values[7] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getProvider()));
    values[8] = StringConverter.GET.toString(StringConverter.GET.toSql(defaultObj.getGpsStatus()));
    return values;
  }

  @Override
  public LocationReport newInstance(Cursor c) {
    // Fields are read by fixed position, not by name, so the cursor must hold all nine columns in
    // createSql order, as SELECT * on this table does. A projection in any other order puts values
    // into the wrong fields.
    LocationReport obj = new LocationReport();
    obj.setId(c.getLong(0));
    obj.setTs(c.getLong(1));
    obj.setLatitude(c.getDouble(2));
    obj.setLongitude(c.getDouble(3));
    obj.setAccuracy(c.getFloat(4));
    obj.setSpeed(c.getFloat(5));
    obj.setLocationTs(c.getLong(6));
    obj.setProvider(c.getString(7));
    obj.setGpsStatus(c.getString(8));
    return obj;
  }

  public ContentValues getEditableValues(LocationReport obj) {
    ContentValues cv = new ContentValues();
    // _id is put along with the other fields, so these values always carry the object's id column
    // too.
    cv.put("_id", obj.getId());
    cv.put("TS", obj.getTs());
    cv.put("LATITUDE", obj.getLatitude());
    cv.put("LONGITUDE", obj.getLongitude());
    cv.put("ACCURACY", obj.getAccuracy());
    cv.put("SPEED", obj.getSpeed());
    cv.put("LOCATIONTS", obj.getLocationTs());
    cv.put("PROVIDER", obj.getProvider());
    cv.put("GPSSTATUS", obj.getGpsStatus());
    return cv;
  }

  public Query buildFilter(Query filter, LocationReport obj) {
    // A column becomes an equality test only when obj's value differs from that of a new
    // LocationReport. A field left at its default adds no condition, so a match on a default value
    // cannot be expressed here. Each eq call returns a Query that is reassigned to filter, which
    // chains the conditions.
    LocationReport defaultObj = new LocationReport();
    if (obj.getId() != defaultObj.getId()) {
      filter = filter.eq(Columns._id, LongConverter.GET.toSql(obj.getId()));
    }
    if (obj.getTs() != defaultObj.getTs()) {
      filter = filter.eq(Columns.TS, LongConverter.GET.toSql(obj.getTs()));
    }
    if (obj.getLatitude() != defaultObj.getLatitude()) {
      filter = filter.eq(Columns.LATITUDE, DoubleConverter.GET.toSql(obj.getLatitude()));
    }
    if (obj.getLongitude() != defaultObj.getLongitude()) {
      filter = filter.eq(Columns.LONGITUDE, DoubleConverter.GET.toSql(obj.getLongitude()));
    }
    if (obj.getAccuracy() != defaultObj.getAccuracy()) {
      filter = filter.eq(Columns.ACCURACY, FloatConverter.GET.toSql(obj.getAccuracy()));
    }
    if (obj.getSpeed() != defaultObj.getSpeed()) {
      filter = filter.eq(Columns.SPEED, FloatConverter.GET.toSql(obj.getSpeed()));
    }
    if (obj.getLocationTs() != defaultObj.getLocationTs()) {
      filter = filter.eq(Columns.LOCATIONTS, LongConverter.GET.toSql(obj.getLocationTs()));
    }
    if (obj.getProvider() != defaultObj.getProvider()) {
      filter = filter.eq(Columns.PROVIDER, StringConverter.GET.toSql(obj.getProvider()));
    }
    if (obj.getGpsStatus() != defaultObj.getGpsStatus()) {
      filter = filter.eq(Columns.GPSSTATUS, StringConverter.GET.toSql(obj.getGpsStatus()));
    }
    return filter;
  }

}
