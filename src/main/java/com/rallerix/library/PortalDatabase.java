package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table "pages": the captive-portal pages fetched during sign-in (tag, url, arguments, host path,
 * fingerprint, page), kept for a day.
 */
public class PortalDatabase extends BxDatabaseHelper.Table {
    private static final String TABLE = "pages";
    private static final long KEEP = 86400000L;

    public PortalDatabase(BandwidthManager app, BxDatabaseHelper helper) {
        super(app, helper);
    }

    @Override
    public String getTableName() { return TABLE; }

    @Override
    public String getTableNames() { return TABLE; }

    @Override
    public Boolean hasColumn(String table, String column) { return TABLE.equals(table); }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, url TEXT, args TEXT, hostpath TEXT, fingerprint TEXT, page TEXT, time INTEGER)");
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int version) {
        createTable(db);
    }

    public void addPage(String tag, String url, String args, String hostPath, String fingerprint, String page) {
        synchronized (getLock()) {
            try {
                openSession("addPage");
                ContentValues values = new ContentValues();
                values.put("tag", tag);
                values.put("url", encryptValue(url));
                values.put("args", encryptValue(args));
                values.put("hostpath", hostPath);
                values.put("fingerprint", fingerprint);
                values.put("page", encryptValue(page));
                values.put("time", Clock.getServerTime());
                getDatabase().insert(TABLE, null, values);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                endSession();
            }
        }
    }

    public void cleanUp() {
        synchronized (getLock()) {
            try {
                openSession("cleanUpPages");
                getDatabase().delete(TABLE, "time<?", new String[] {Long.toString(Clock.getServerTime() - KEEP)});
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                endSession();
            }
        }
    }
}
