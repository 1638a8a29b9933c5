/*
 * Records network names (ssid) in one SQLite table, each with a time stored as getServerTime
 * divided by 1000, and answers whether a name is present, optionally within a time window.
 * getConnecteds loads every row once into an in-memory cache and hands out copies of that list.
 * Every write (add, remove, recreate) sets the cache back to null, so the next read reloads from
 * the database. ssid values are written through encryptValue and read back through decryptValue.
 * Lookups by name ignore letter case.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ConnectedsTable extends BxDatabaseHelper.Table {
  public class Connected {
    public Long id = 0L;
    public String ssid = "";
    public Long time = 0L;
  }

  /**
   * Rows as last loaded, or null when the next getConnecteds must query the database.
   * ArrayList.clone copies only the list, so callers share these Connected objects with the cache.
   */
  private ArrayList<Connected> cache = null;

  public ConnectedsTable(BandwidthManager bwm, BxDatabaseHelper dbh) {
    super(bwm, dbh);
  }

  private static final String TABLE_NAME = "connecteds";
  private static final String COLUMN_ID = "id";
  private static final String COLUMN_SSID = "ssid";
  private static final String COLUMN_TIME = "time";

  @Override
  public String getTableName() { return "Connecteds"; }
  @Override
  public String getTableNames() { return TABLE_NAME; }

  /**
   * Returns true for the ssid column whatever table name is passed, and false for any other
   * column.
   */
  @Override
  public Boolean hasColumn(String table, String column) {
    Boolean has = false;

    if (column.equals(COLUMN_SSID))
      has = true;

    return has;
  }

  @Override
  public void createTable(SQLiteDatabase db) {
    // Dropping first lets createTable act as a wipe as well as a create; removeAllConnecteds and
    // the version 91 upgrade both rely on this. The cache is cleared to match the empty table.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_SSID + " TEXT, " +
            COLUMN_TIME + " INTEGER)");
    Logger.log("DB Created " + TABLE_NAME);
    cache = null;
  }

  @Override
  public void upgradeTable(SQLiteDatabase db, int oldVersion) {
    // Version 91 rows are discarded by recreating the table. Version 96 rows are kept and
    // DbUtils.encryptColumns is run on ssid; if that throws, the table is recreated empty. Any
    // other oldVersion leaves the table untouched.
    if (oldVersion == 91) {
      createTable(db);
    }
    else if (oldVersion == 96) {
      try {
        DbUtils.encryptColumns(db, TABLE_NAME, new String[] {COLUMN_SSID});
      }
      catch (Exception ex) {
        Logger.logException(ex);
        createTable(db);
      }
    }
  }

  public Connected createConnected() { return new Connected(); }

  public ArrayList<Connected> getConnecteds() {
    synchronized (getLock()) {
      ArrayList<Connected> pl = null;

      if (cache != null)
        pl = (ArrayList<Connected>) cache.clone();
      else {
        try {
          pl = new ArrayList<Connected>();
          // The list becomes the cache before it is filled and is filled in place, so after a
          // successful read the cache holds every row. The catch resets the cache to null so that
          // a partly read list is not kept.
          cache = pl;
          beginOperation("getConnecteds");
          setCursor(getLastDatabase().rawQuery("SELECT " +
                  COLUMN_ID + "," +
                  COLUMN_SSID + "," +
                  COLUMN_TIME +
                  " FROM " + TABLE_NAME, null));

          if (getCursor() != null) {
            if (getCursor().moveToFirst()) {
              do {
                Connected p = createConnected();
                p.id = getCursor().getLong(0);
                p.ssid = decryptValue(getCursor().getString(1));
                p.time = getCursor().getLong(2);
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

        // After a failed read the caller gets an empty list, and the next call queries the
        // database again.
        if (cache == null)
          pl = new ArrayList<Connected>();
        else
          pl = (ArrayList<Connected>) cache.clone();
      }

      return pl;
    }
  }

  public void addConnected(String ssid) {
    synchronized (getLock()) {
      // Empty names are ignored, and a name already stored under any letter case is not added a
      // second time.
      if (ssid.length() > 0) {
        if (!isConnected(ssid)) {
          try {
            openSession("addConnected");
            ContentValues values = new ContentValues();
            values.put(COLUMN_SSID, encryptValue(ssid));
            // isConnectedSince multiplies this value back by 1000 so it can be compared with
            // getServerTime.
            values.put(COLUMN_TIME, Clock.getServerTime() / 1000);
            getDatabase().insert(TABLE_NAME, null, values);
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
    }

    Logger.log("DB Added connected, count " + FormatUtil.formatCount(getConnecteds().size()));
  }

  public Boolean isConnected(String ssid) {
    return isConnectedSince(ssid, 0L);
  }

  /**
   * A since of 0 accepts a match of any age. For example, with since 3600000, a row added when
   * getServerTime was 1000000 (stored as 1000), and the time now 2800000, the difference is
   * 1800000. That is below 3600000, so the result is true. Errors are logged and give false.
   */
  public Boolean isConnectedSince(String ssid, Long since) {
    try {
      for (Connected p : getConnecteds()) {
        if (p.ssid.equalsIgnoreCase(ssid)) {
          if (since.longValue() == 0)
            return true;
          else if (Clock.getServerTime() - (p.time * 1000) < since)
            return true;
        }
      }
    }
    catch (Exception ex) {
      logException(ex);
    }

    return false;
  }

  /**
   * Iterates a snapshot from getConnecteds, so deleting rows inside the loop does not disturb the
   * iteration. Every row that matches, ignoring case, is removed by its id.
   */
  public void removeConnectedBySsid(String ssid) {
    try {
      for (Connected p : getConnecteds()) {
        if (p.ssid.equalsIgnoreCase(ssid))
          removeConnected(p.id);
      }
    }
    catch (Exception ex) {
      logException(ex);
    }
  }

  public void removeAllConnecteds() {
    synchronized (getLock()) {
      try {
        openSession("removeConnecteds");
        createTable(getDatabase());
      }
      catch (Exception ex) {
        logException(ex);
      }
      finally {
        endSession();
      }
    }
  }

  public void removeConnected(Long id) {
    int removeCount = 0;

    synchronized (getLock()) {
      try {
        openSession("removeConnected");
        // The cache is cleared even when no row matched. Only a positive count produces a log
        // line.
        removeCount = getDatabase().delete(TABLE_NAME, COLUMN_ID + "=?", new String[] {FormatUtil.toText(id)});
        cache = null;
      }
      catch (Exception ex) {
        logException(ex);
      }
      finally {
        endSession();
      }
    }

    if (removeCount > 0)
      Logger.log("DB Removed connected, id " + id);
  }

  /**
   * Because value starts as a single space, every entry, the first included, is preceded by CRLF.
   * Each entry is built in full before it is appended, so one with a null time throws and is
   * skipped entirely. A null list gives the text null.
   */
  public String describeConnecteds(ArrayList<Connected> connecteds) {
    String value = " ";

    if (connecteds != null) {
      for (Connected c : connecteds) {
        try {
          value += (value.length() > 0 ? "\r\n" : "") + "    CONNECTED: " + c.ssid + ";" + c.time.toString();
        }
        catch (Exception ex) {}
      }
    }
    else
      value = "null";

    return value;
  }
}
