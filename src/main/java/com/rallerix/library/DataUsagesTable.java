/*
 * Stores data usage samples in two SQLite tables linked by datausageid. Each sample holds a time,
 * a cell id, bssid and ssid, two rssi values, throughput and a location, plus per-name tx and rx
 * byte counts. bssid and ssid are written through encryptValue and coordinates through
 * encodeTicks. getDataUsages reverses both while loading every sample in time order into an
 * in-memory cache, and copies of it are returned. addDataUsages inserts a batch in one
 * transaction, removals work by id or by age, and each write sets the cache back to null so the
 * next read reloads.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DataUsagesTable extends BxDatabaseHelper.Table {
  public class DataUsageByte {
    public String name = "";
    public Long txbytes = 0L;
    public Long rxbytes = 0L;
  }

  /**
   * frequency and linkSpeed have no column: addDataUsages does not write them, and loaded objects
   * keep 0.
   */
  public class DataUsage {
    public Long id = 0L;
    public Long time = 0L;
    public String cellid = "";
    public String bssid = "";
    public String ssid = "";
    public Integer mobilerssi = 0;
    public Integer wifirssi = 0;
    public Long throughput = 0L;
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public Long accuracy = 0L;
    public Integer frequency = 0;
    public Integer linkSpeed = 0;
    public ArrayList<DataUsageByte> bytes = new ArrayList<DataUsageByte>();
  }

  /**
   * Samples as last loaded, or null to force a reload. The copies handed out share the DataUsage
   * objects with the cache, since ArrayList.clone copies only the list.
   */
  private ArrayList<DataUsage> cache = null;

  public DataUsagesTable(BandwidthManager bwm, BxDatabaseHelper dbh) {
    super(bwm, dbh);
  }

  private static final String TABLE_USAGES = "datausages";
  private static final String TABLE_USAGE_BYTES = "datausagebytes";
  private static final String COLUMN_ID = "id";
  private static final String COLUMN_TIME = "time";
  private static final String COLUMN_CELL_ID = "cellid";
  private static final String COLUMN_BSSID = "bssid";
  private static final String COLUMN_SSID = "ssid";
  private static final String COLUMN_MOBILE_RSSI = "mobilerssi";
  private static final String COLUMN_WIFI_RSSI = "wifirssi";
  private static final String COLUMN_THROUGHPUT = "throughput";
  private static final String COLUMN_LATITUDE = "latitude";
  private static final String COLUMN_LONGITUDE = "longitude";
  private static final String COLUMN_ACCURACY = "accuracy";
  private static final String COLUMN_USAGE_ID = "datausageid";
  private static final String COLUMN_NAME = "name";
  private static final String COLUMN_TX_BYTES = "txbytes";
  private static final String COLUMN_RX_BYTES = "rxbytes";

  @Override
  public String getTableName() { return "DataUsages"; }
  @Override
  public String getTableNames() { return TABLE_USAGES + "," + TABLE_USAGE_BYTES; }

  /**
   * Reports only bssid, ssid, latitude and longitude of the usages table, the columns that
   * upgradeTable rewrites for version 90. Nothing in the byte table is reported.
   */
  @Override
  public Boolean hasColumn(String table, String column) {
    Boolean has = false;

    if (table.equals(TABLE_USAGES)) {
      if (column.equals(COLUMN_BSSID) ||
              column.equals(COLUMN_SSID) ||
              column.equals(COLUMN_LATITUDE) ||
              column.equals(COLUMN_LONGITUDE))
        has = true;
    }

    return has;
  }

  @Override
  public void createTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_USAGES);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_USAGE_BYTES);
    // Latitude and longitude are INTEGER columns because they hold encoded ticks rather than
    // degrees.
    db.execSQL("CREATE TABLE " + TABLE_USAGES + "(" + COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_TIME + " INTEGER, " +
            COLUMN_CELL_ID + " TEXT, " +
            COLUMN_BSSID + " TEXT, " +
            COLUMN_SSID + " TEXT, " +
            COLUMN_MOBILE_RSSI + " INTEGER, " +
            COLUMN_WIFI_RSSI + " INTEGER, " +
            COLUMN_THROUGHPUT + " INTEGER, " +
            COLUMN_LATITUDE + " INTEGER, " +
            COLUMN_LONGITUDE + " INTEGER, " +
            COLUMN_ACCURACY + " INTEGER)");
    db.execSQL("CREATE TABLE " + TABLE_USAGE_BYTES + "(" + COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_USAGE_ID + " INTEGER, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_TX_BYTES + " INTEGER, " +
            COLUMN_RX_BYTES + " INTEGER)");
    Logger.log("DB Created " + TABLE_USAGES);
    cache = null;
  }

  @Override
  public void upgradeTable(SQLiteDatabase db, int oldVersion) {
    // Version 90 rows have bssid and ssid encrypted and the coordinates encoded; version 96 rows
    // only need bssid and ssid encrypted. If the conversion throws, both tables are recreated
    // empty. Any other oldVersion leaves the data untouched.
    if (oldVersion == 90) {
      try {
        DbUtils.encryptAndEncodeColumns(db, TABLE_USAGES, new String[] {COLUMN_BSSID, COLUMN_SSID}, new String[] {COLUMN_LATITUDE, COLUMN_LONGITUDE});
      }
      catch (Exception ex) {
        Logger.logException(ex);
        createTable(db);
      }
    }
    else if (oldVersion == 96) {
      try {
        DbUtils.encryptColumns(db, TABLE_USAGES, new String[] {COLUMN_BSSID, COLUMN_SSID});
      }
      catch (Exception ex) {
        Logger.logException(ex);
        createTable(db);
      }
    }
  }

  public DataUsage createDataUsage() { return new DataUsage(); }
  public DataUsageByte createDataUsageByte() { return new DataUsageByte(); }

  public ArrayList<DataUsage> getDataUsages() {
    synchronized (getLock()) {
      ArrayList<DataUsage> pl = null;

      if (cache != null)
        pl = (ArrayList<DataUsage>) cache.clone();
      else {
        try {
          pl = new ArrayList<DataUsage>();
          // The list becomes the cache before it is filled and is filled in place, so after a
          // successful read the cache holds every sample. The catch sets the cache back to null.
          cache = pl;
          beginOperation("getDataUsages");
          setCursor(getLastDatabase().rawQuery("SELECT " +
                  COLUMN_ID + "," +
                  COLUMN_TIME + "," +
                  COLUMN_CELL_ID + "," +
                  COLUMN_BSSID + "," +
                  COLUMN_SSID + "," +
                  COLUMN_MOBILE_RSSI + "," +
                  COLUMN_WIFI_RSSI + "," +
                  COLUMN_THROUGHPUT + "," +
                  COLUMN_LATITUDE + "," +
                  COLUMN_LONGITUDE + "," +
                  COLUMN_ACCURACY +
                  " FROM " + TABLE_USAGES + " ORDER BY " + COLUMN_TIME + " ASC", null));

          if (getCursor() != null) {
            if (getCursor().moveToFirst()) {
              do {
                DataUsage p = createDataUsage();
                p.id = getCursor().getLong(0);
                p.time = getCursor().getLong(1);
                p.cellid = getCursor().getString(2);
                // Cell id is read as stored; only the two network names pass through decryptValue.
                p.bssid = decryptValue(getCursor().getString(3));
                p.ssid = decryptValue(getCursor().getString(4));
                p.mobilerssi = getCursor().getInt(5);
                p.wifirssi = getCursor().getInt(6);
                p.throughput = getCursor().getLong(7);
                // coordinates are stored as encoded millionths of a degree
                p.latitude = decodeTicks(getCursor().getLong(8)) / 1e6;
                p.longitude = decodeTicks(getCursor().getLong(9)) / 1e6;
                p.accuracy = getCursor().getLong(10);
                pl.add(p);
              } while (getCursor().moveToNext());
            }

            closeCursor();
          }
        }
        catch (Exception ex) {
          cache = null;
          logException(ex);
        }
        finally {
          endOperation();
        }

        // Counters are fetched after endOperation, with one query per sample, each in its own
        // operation. Because pl and cache are the same list, the cached samples receive the
        // counters too. After a failed read the counters are still loaded into pl, which is then
        // discarded in favour of an empty list.
        for (DataUsage s : pl) {
          s.bytes = getDataUsageBytes(s.id);
        }

        if (cache == null)
          pl = new ArrayList<DataUsage>();
        else
          pl = (ArrayList<DataUsage>) cache.clone();
      }

      return pl;
    }
  }

  /**
   * Counters come back with the largest rxbytes first. On an error, the rows already read are
   * still returned.
   */
  private ArrayList<DataUsageByte> getDataUsageBytes(Long id) {
    ArrayList<DataUsageByte> pl = new ArrayList<DataUsageByte>();

    try {
      beginOperation("getDataUsageBytes");
      setCursor(getLastDatabase().rawQuery("SELECT " +
              COLUMN_ID + "," +
              COLUMN_USAGE_ID + "," +
              COLUMN_NAME + "," +
              COLUMN_TX_BYTES + "," +
              COLUMN_RX_BYTES +
              " FROM " + TABLE_USAGE_BYTES + " WHERE " + COLUMN_USAGE_ID + "=?" + " ORDER BY " + COLUMN_RX_BYTES + " DESC", new String[] {FormatUtil.toText(id)}));

      if (getCursor() != null) {
        if (getCursor().moveToFirst()) {
          do {
            DataUsageByte p = createDataUsageByte();
            p.name = getCursor().getString(2);
            p.txbytes = getCursor().getLong(3);
            p.rxbytes = getCursor().getLong(4);
            pl.add(p);
          } while (getCursor().moveToNext());
        }

        closeCursor();
      }
    }
    catch (Exception ex) {
      logException(ex);
    }
    finally {
      endOperation();
    }

    return pl;
  }

  /**
   * Always inserts: any id already on a given object is overwritten with the new row id, which
   * then keys that sample's byte rows. The whole batch shares one transaction, so a failure
   * anywhere rolls back every sample in it.
   */
  public void addDataUsages(ArrayList<DataUsage> dataUsages) {
    synchronized (getLock()) {
      try {
        openSession("addDataUsages");
        getDatabase().beginTransaction();

        for (DataUsage s : dataUsages) {
          ContentValues values = new ContentValues();
          // Written as given; removeDataUsagesOlderThan compares this column against getServerTime
          // divided by 1000.
          values.put(COLUMN_TIME, s.time);
          values.put(COLUMN_CELL_ID, s.cellid);
          values.put(COLUMN_BSSID, encryptValue(s.bssid));
          values.put(COLUMN_SSID, encryptValue(s.ssid));
          values.put(COLUMN_MOBILE_RSSI, s.mobilerssi);
          values.put(COLUMN_WIFI_RSSI, s.wifirssi);
          values.put(COLUMN_THROUGHPUT, s.throughput);
          // Math.round rounds to millionths of a degree, for negative values too. For
          // example, 37.7749 gives 37774900, which goes to encodeTicks. Reading divides
          // the decoded value by 1e6.
          values.put(COLUMN_LATITUDE, encodeTicks(Math.round(s.latitude * 1e6)));
          values.put(COLUMN_LONGITUDE, encodeTicks(Math.round(s.longitude * 1e6)));
          values.put(COLUMN_ACCURACY, s.accuracy);
          s.id = getDatabase().insert(TABLE_USAGES, null, values);

          for (DataUsageByte sb : s.bytes) {
            values = new ContentValues();
            values.put(COLUMN_USAGE_ID, s.id);
            values.put(COLUMN_NAME, sb.name);
            values.put(COLUMN_TX_BYTES, sb.txbytes);
            values.put(COLUMN_RX_BYTES, sb.rxbytes);
            getDatabase().insert(TABLE_USAGE_BYTES, null, values);
          }
        }

        getDatabase().setTransactionSuccessful();
      }
      catch (Exception ex) {
        logException(ex);
      }
      finally {
        // The transaction is ended only when one is open, and it rolls back if
        // setTransactionSuccessful was not reached. Errors here are ignored so that the cache
        // reset and endSession still run.
        try {
          if (getDatabase() != null && getDatabase().inTransaction())
            getDatabase().endTransaction();
        }
        catch (Exception ex) {}

        cache = null;
        endSession();
      }
    }

    // Runs outside the lock and reloads the whole table, because the cache was just cleared, only
    // to log the count.
    Logger.log("DB Added datausages, count " + FormatUtil.formatCount(getDataUsages().size()));
  }

  public void removeAllDataUsages() {
    synchronized (getLock()) {
      try {
        openSession("removeDataUsages");
        createTable(getDatabase());
        cache = null;
      }
      catch (Exception ex) {
        logException(ex);
      }
      finally {
        endSession();
      }
    }
  }

  /**
   * Each id is removed in its own session and transaction, so a failure on one id leaves the other
   * removals in place.
   */
  public void removeDataUsages(ArrayList<Long> ids) {
    for (Long id : ids) {
      removeDataUsage(id);
    }
  }

  public void removeDataUsage(Long id) {
    int removeCount = 0;

    synchronized (getLock()) {
      try {
        openSession("removeDataUsage");
        getDatabase().beginTransaction();
        // The sample and its counters are deleted in one transaction. removeCount reflects sample
        // rows only and decides whether a log line is written.
        removeCount = getDatabase().delete(TABLE_USAGES, COLUMN_ID + "=?", new String[] {FormatUtil.toText(id)});
        getDatabase().delete(TABLE_USAGE_BYTES, COLUMN_USAGE_ID + "=?", new String[] {FormatUtil.toText(id)});
        getDatabase().setTransactionSuccessful();
      }
      catch (Exception ex) {
        logException(ex);
      }
      finally {
        try {
          if (getDatabase() != null && getDatabase().inTransaction())
            getDatabase().endTransaction();
        }
        catch (Exception ex) {}

        cache = null;
        endSession();
      }
    }

    if (removeCount > 0)
      Logger.log("DB Removed datausage, id " + id);
  }

  public void removeDataUsagesOlderThan(Long age) {
    int removeCount = 0;
    // age is scaled by 86400000, the milliseconds in a day, in long arithmetic. For example, age 7
    // subtracts 604800000 from getServerTime, and the result is divided by 1000 to match the
    // stored time values.
    Long ageTime = (Clock.getServerTime() - (age * 60 * 1000 * 60 * 24)) / 1000;

    synchronized (getLock()) {
      try {
        openSession("removeDataUsagesByAge");
        getDatabase().beginTransaction();
        // Selects the ids of rows whose time is strictly below the cutoff. Each matched sample and
        // its counters are deleted while the cursor walks those ids, all inside one transaction.
        setCursor(getDatabase().query(TABLE_USAGES, new String[] {COLUMN_ID}, COLUMN_TIME + "<" + ageTime.toString(), null, null, null, null, null));

        if (getCursor() != null) {
          if (getCursor().moveToFirst()) {
            do {
              removeCount += getDatabase().delete(TABLE_USAGES, COLUMN_ID + "=?", new String[] {FormatUtil.toText(getCursor().getLong(0))});
              getDatabase().delete(TABLE_USAGE_BYTES, COLUMN_USAGE_ID + "=?", new String[] {FormatUtil.toText(getCursor().getLong(0))});
            } while (getCursor().moveToNext());
          }

          closeCursor();
        }

        getDatabase().setTransactionSuccessful();
      }
      catch (Exception ex) {
        logException(ex);
      }
      finally {
        try {
          if (getDatabase() != null && getDatabase().inTransaction())
            getDatabase().endTransaction();
        }
        catch (Exception ex) {}

        cache = null;
        endSession();
      }
    }

    // ageTime is multiplied back by 1000 for formatDate. The logged count covers sample rows only.
    Logger.log("DB Removed " + FormatUtil.formatCount(removeCount) + " datausages by age older than " + FormatUtil.formatDate(ageTime * 1000));
  }

  /**
   * The output leaves out bssid, both rssi values, frequency and linkSpeed. Every entry starts
   * with CRLF because value begins as a space. An entry that throws on a null field before its
   * counters is dropped entirely, while one that throws inside the counter loop keeps what was
   * already appended.
   */
  public String describeDataUsages(ArrayList<DataUsage> usages) {
    String value = " ";

    if (usages != null) {
      for (DataUsage u : usages) {
        try {
          value += (value.length() > 0 ? "\r\n" : "") + "    DATAUSAGE: "
                  + u.time.toString() + ";"
                  + u.cellid + ";"
                  + u.ssid + ";"
                  + u.throughput.toString() + ";"
                  + u.latitude.toString() + ";"
                  + u.longitude.toString() + ";"
                  + u.accuracy.toString();

          for (DataUsageByte b : u.bytes) {
            value += ";"
                    + b.name + ","
                    + b.txbytes.toString() + ","
                    + b.rxbytes.toString();
          }
        }
        catch (Exception ex) {}
      }
    }
    else
      value = "null";

    return value;
  }
}
