/*
 * Stores data spans, each holding a time, a span value and a state code plus a list of named byte
 * counters, in two SQLite tables linked by dataspanid. getDataSpans reads every span, attaches its
 * counters and sorts by time. The result is kept as an in-memory cache, and copies of it are
 * returned. addDataSpans writes a batch in one transaction: spans that already have an id are
 * updated, the rest are inserted, and all their counter rows are replaced. Every write sets the
 * cache back to null, so the next read reloads.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DataSpansTable extends BxDatabaseHelper.Table {
  public static final int DATA_SPAN_STATE_0 = 0;
  public static final int DATA_SPAN_STATE_1 = 1;
  public static final int DATA_SPAN_STATE_2 = 2;
  public static final int DATA_SPAN_STATE_3 = 3;
  public static final int DATA_SPAN_STATE_4 = 4;
  public static final int DATA_SPAN_STATE_5 = 5;
  public static final int DATA_SPAN_STATE_6 = 6;

  public static final int DATA_SPAN_KIND_0 = 0;
  public static final int DATA_SPAN_KIND_1 = 1;

  /**
   * One named counter of a span. Only name and the three byte values are read back, so row ids are
   * not kept on the object.
   */
  public class DataSpanByte {
    public String name = "";
    public Long mbytes = 0L;
    public Long startbytes = 0L;
    public Long endbytes = 0L;
  }

  /**
   * A span row plus its counters. An id of 0 or less marks a span that addDataSpans will insert
   * rather than update.
   */
  public class DataSpan {
    public Long id = 0L;
    public Long time = 0L;
    public Integer span = 0;
    public Integer state = 0;
    public ArrayList<DataSpanByte> bytes = new ArrayList<DataSpanByte>();
  }

  /**
   * Spans as last loaded, or null to force a reload. The clone returned by getDataSpans copies
   * only the list, so the DataSpan objects are shared with callers.
   */
  private ArrayList<DataSpan> cache = null;

  public DataSpansTable(BandwidthManager bwm, BxDatabaseHelper dbh) {
    super(bwm, dbh);
  }

  private static final String TABLE_SPANS = "dataspans";
  private static final String TABLE_SPAN_BYTES = "dataspanbytes";
  private static final String COLUMN_ID = "id";
  private static final String COLUMN_TIME = "time";
  private static final String COLUMN_SPAN = "span";
  private static final String COLUMN_STATE = "state";
  private static final String COLUMN_SPAN_ID = "dataspanid";
  private static final String COLUMN_NAME = "name";
  private static final String COLUMN_MBYTES = "mbytes";
  private static final String COLUMN_START_BYTES = "startbytes";
  private static final String COLUMN_END_BYTES = "endbytes";

  @Override
  public String getTableName() { return "DataSpans"; }
  @Override
  public String getTableNames() { return TABLE_SPANS + "," + TABLE_SPAN_BYTES; }

  @Override
  public Boolean hasColumn(String table, String column) {
    Boolean has = false;
    return has;
  }

  @Override
  public void createTable(SQLiteDatabase db) {
    // Both tables are dropped and rebuilt together, which empties spans and counters at once.
    // removeAllDataSpans uses this as its delete-all.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPANS);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPAN_BYTES);
    db.execSQL("CREATE TABLE " + TABLE_SPANS + "(" + COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_TIME + " INTEGER, " +
            COLUMN_SPAN + " INTEGER, " +
            COLUMN_STATE + " INTEGER)");
    db.execSQL("CREATE TABLE " + TABLE_SPAN_BYTES + "(" + COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_SPAN_ID + " INTEGER, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_MBYTES + " INTEGER, " +
            COLUMN_START_BYTES + " INTEGER, " +
            COLUMN_END_BYTES + " INTEGER)");
    Logger.log("DB Created " + TABLE_SPANS);
    cache = null;
  }

  /**
   * Has no upgrade step, so existing tables are kept for every old version.
   */
  @Override
  public void upgradeTable(SQLiteDatabase db, int oldVersion) {
  }

  public DataSpan createDataSpan() { return new DataSpan(); }
  public DataSpanByte createDataSpanByte() { return new DataSpanByte(); }

  public ArrayList<DataSpan> getDataSpans() {
    synchronized (getLock()) {
      ArrayList<DataSpan> pl = null;

      if (cache != null)
        pl = (ArrayList<DataSpan>) cache.clone();
      else {
        try {
          pl = new ArrayList<DataSpan>();
          beginOperation("getDataSpans");
          setCursor(getLastDatabase().rawQuery("SELECT " +
                  COLUMN_ID + "," +
                  COLUMN_TIME + "," +
                  COLUMN_SPAN + "," +
                  COLUMN_STATE +
                  " FROM " + TABLE_SPANS + " ORDER BY " + COLUMN_TIME + " ASC", null));

          if (getCursor() != null) {
            if (getCursor().moveToFirst()) {
              do {
                DataSpan p = createDataSpan();
                p.id = getCursor().getLong(0);
                p.time = getCursor().getLong(1);
                p.span = getCursor().getInt(2);
                p.state = getCursor().getInt(3);
                pl.add(p);
              } while (getCursor().moveToNext());
            }

            closeCursor();
          }

          // Counters are loaded only after the span cursor is closed. getDataSpanBytes installs
          // its own cursor through setCursor, which would replace the cursor the span loop is
          // reading.
          for (DataSpan s : pl) {
            s.bytes = getDataSpanBytes(s.id);
          }

          // The query already orders by time, and this in-memory sort is stable, so spans with
          // equal times keep the order the query returned. The unboxed times are compared to give
          // -1, 0 or 1.
          Collections.sort(pl, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
              return compareSpans((DataSpan) o1, (DataSpan) o2);
            }

            public int compareSpans(DataSpan span1, DataSpan span2) {
              return span1.time > span2.time ? 1 : span1.time < span2.time ? -1 : 0;
            }
          });
          // The cache is set only once the list is complete. An exception therefore leaves the
          // cache null, the caller gets an empty list, and the next call retries the database.
          cache = pl;
        }
        catch (Exception ex) {
          logException(ex);
        }
        finally {
          endOperation();
        }

        if (cache == null)
          pl = new ArrayList<DataSpan>();
        else
          pl = (ArrayList<DataSpan>) cache.clone();
      }

      return pl;
    }
  }

  /**
   * Opens no operation and takes no lock of its own, so it relies on its caller for both. The
   * query has no ORDER BY, so counters come back in the database's order.
   */
  private ArrayList<DataSpanByte> getDataSpanBytes(Long id) {
    ArrayList<DataSpanByte> pl = new ArrayList<DataSpanByte>();
    setCursor(getLastDatabase().rawQuery("SELECT " +
            COLUMN_ID + "," +
            COLUMN_SPAN_ID + "," +
            COLUMN_NAME + "," +
            COLUMN_MBYTES + "," +
            COLUMN_START_BYTES + "," +
            COLUMN_END_BYTES +
            " FROM " + TABLE_SPAN_BYTES + " WHERE " + COLUMN_SPAN_ID + "=?", new String[] {FormatUtil.toText(id)}));

    if (getCursor() != null) {
      if (getCursor().moveToFirst()) {
        do {
          DataSpanByte p = createDataSpanByte();
          p.name = getCursor().getString(2);
          p.mbytes = getCursor().getLong(3);
          p.startbytes = getCursor().getLong(4);
          p.endbytes = getCursor().getLong(5);
          pl.add(p);
        } while (getCursor().moveToNext());
      }

      closeCursor();
    }

    return pl;
  }

  public void addDataSpans(ArrayList<DataSpan> dataSpans) {
    synchronized (getLock()) {
      ArrayList<DataSpan> inserted = new ArrayList<DataSpan>();
      try {
        openSession("addDataSpans");
        getDatabase().beginTransaction();

        for (DataSpan s : dataSpans) {
          ContentValues values = new ContentValues();
          values.put(COLUMN_TIME, s.time);
          values.put(COLUMN_SPAN, s.span);
          values.put(COLUMN_STATE, s.state);

          // A positive id updates the stored span; any other id inserts a new row and writes the
          // new id back to the caller's object. In both cases the counters stored for that id are
          // deleted and the object's current counters are reinserted.
          if (s.id > 0) {
            getDatabase().update(TABLE_SPANS, values, COLUMN_ID + "=?", new String[] {FormatUtil.toText(s.id)});
            getDatabase().delete(TABLE_SPAN_BYTES, COLUMN_SPAN_ID + "=?", new String[] {FormatUtil.toText(s.id)});
          }
          else {
            s.id = getDatabase().insert(TABLE_SPANS, null, values);
            inserted.add(s);
            getDatabase().delete(TABLE_SPAN_BYTES, COLUMN_SPAN_ID + "=?", new String[] {FormatUtil.toText(s.id)});
          }

          for (DataSpanByte sb : s.bytes) {
            values = new ContentValues();
            values.put(COLUMN_SPAN_ID, s.id);
            values.put(COLUMN_NAME, sb.name);
            values.put(COLUMN_MBYTES, sb.mbytes);
            values.put(COLUMN_START_BYTES, sb.startbytes);
            values.put(COLUMN_END_BYTES, sb.endbytes);
            getDatabase().insert(TABLE_SPAN_BYTES, null, values);
          }
        }

        getDatabase().setTransactionSuccessful();
      }
      catch (Exception ex) {
        logException(ex);
        // Because setTransactionSuccessful was not reached, the finally block rolls the batch
        // back. The ids given to newly inserted spans are therefore reset to 0, so the caller's
        // objects read as unsaved again and a retry inserts them.
        for (DataSpan s : inserted) {
          s.id = 0L;
        }
      }
      finally {
        try {
          // The transaction is ended only if one is open, which also covers a failure before
          // beginTransaction. Errors while ending it are ignored so that the cache reset and
          // endSession still run.
          if (getDatabase() != null && getDatabase().inTransaction())
            getDatabase().endTransaction();
        }
        catch (Exception ex) {}

        cache = null;
        endSession();
      }
    }

    Logger.log("DB Added dataspans, count " + FormatUtil.formatCount(getDataSpans().size()));
  }

  public void removeAllDataSpans() {
    synchronized (getLock()) {
      try {
        openSession("removeDataSpans");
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
   * Each id is removed in its own session and transaction, so a failure on one id does not undo
   * the others.
   */
  public void removeDataSpans(ArrayList<Long> ids) {
    for (Long id : ids) {
      removeDataSpan(id);
    }
  }

  public void removeDataSpan(Long id) {
    int removeCount = 0;

    synchronized (getLock()) {
      try {
        openSession("removeDataSpan");
        getDatabase().beginTransaction();
        // The span and its counters are deleted in the same transaction, so one is never removed
        // without the other. removeCount counts span rows only and decides whether a log line is
        // written.
        removeCount = getDatabase().delete(TABLE_SPANS, COLUMN_ID + "=?", new String[] {FormatUtil.toText(id)});
        getDatabase().delete(TABLE_SPAN_BYTES, COLUMN_SPAN_ID + "=?", new String[] {FormatUtil.toText(id)});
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
      Logger.log("DB Removed dataspan, id " + id);
  }

  public String describeDataSpans(ArrayList<DataSpan> spans, Boolean queuedOnly) {
    String value = " ";

    if (spans != null) {
      for (DataSpan s : spans) {
        // With queuedOnly set, only spans whose state is DATA_SPAN_STATE_0 are listed. An entry
        // reads as CRLF, four spaces, then for example DATASPAN: 100;60;0;wifi,5,10,20, with one
        // name,mbytes,startbytes,endbytes group per counter. Every entry starts with CRLF because
        // value begins as a space.
        if (queuedOnly && s.state != DATA_SPAN_STATE_0)
          continue;

        try {
          value += (value.length() > 0 ? "\r\n" : "") + "    DATASPAN: "
                  + s.time.toString() + ";"
                  + s.span.toString() + ";"
                  + s.state.toString();

          // Counters are appended one at a time. A null value here keeps the part of the span
          // already added and skips the rest of that span.
          for (DataSpanByte sb : s.bytes) {
            value += ";"
                    + sb.name + ","
                    + sb.mbytes.toString() + ","
                    + sb.startbytes.toString() + ","
                    + sb.endbytes.toString();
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
