package com.rallerix.library;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables' static view of the one database helper (the hub's): column migrations run there,
 * and requestSync tells the approval engine that the preapproved rows changed.
 */
public class DbUtils {
    private static final DbUtils instance = new DbUtils();

    public static DbUtils getInstance() {
        return instance;
    }

    private static BxDatabaseHelper helper() {
        return BandwidthManager.getInstance().getDataStore();
    }

    public void requestSync() {
        BandwidthManager app = BandwidthManager.getInstance();
        if (app != null) app.getApproval().reload();
    }

    public static PreapprovedStore getPreapprovedStore() {
        return BandwidthManager.getInstance().getPreapprovedStore();
    }

    /** Plain columns to stored form: strings encrypted, longs encoded. */
    public static void migrateColumns(SQLiteDatabase db, String table, String[] strings, String[] longs) {
        helper().migrateColumns(db, table, strings, longs);
    }

    public static void convertColumns(SQLiteDatabase db, String table, String[] strings, String[] longs) {
        migrateColumns(db, table, strings, longs);
    }

    public static void convertTextColumns(SQLiteDatabase db, String table, String[] strings) {
        migrateColumns(db, table, strings, null);
    }

    public static void upgradeColumns(SQLiteDatabase db, String table, String[] strings) {
        migrateColumns(db, table, strings, null);
    }

    public static void upgradeColumns(SQLiteDatabase db, String table, String[] strings, String[] longs) {
        migrateColumns(db, table, strings, longs);
    }

    /** Strings from the database key to the default key. */
    public static void encryptColumns(SQLiteDatabase db, String table, String[] strings) {
        helper().encryptColumns(db, table, strings);
    }

    public static void encryptTextColumns(SQLiteDatabase db, String table, String[] strings) {
        encryptColumns(db, table, strings);
    }

    /** Strings re-encrypted and plain longs encoded. */
    public static void encryptColumns(SQLiteDatabase db, String table, String[] strings, String[] longs) {
        encryptColumns(db, table, strings);
        migrateColumns(db, table, null, longs);
    }

    public static void encryptAndEncodeColumns(SQLiteDatabase db, String table, String[] strings, String[] longs) {
        encryptColumns(db, table, strings, longs);
    }
}
