/*
 * Stores measured throughput samples in one SQLite table and keeps an in-memory list of all rows;
 * each sample carries a time, cell, Wi-Fi network, signal levels and a location. Reads go through
 * getSpeeds, which loads the table once between beginOperation and endOperation and then serves
 * copies of the cached list. Every write method runs under getLock() inside openSession and
 * endSession and clears the cache, so the next read reloads. Wi-Fi names pass through encryptValue
 * and decryptValue, and coordinates are stored as scaled integers run through encodeTicks and
 * decodeTicks.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SpeedTable extends BxDatabaseHelper.Table
{
    private final static String table = "speeds";

    private final static String idColumn = "id";
    private final static String timeColumn = "time";
    private final static String cellIdColumn = "cellid";
    private final static String bssidColumn = "bssid";
    private final static String ssidColumn = "ssid";
    private final static String mobileRssiColumn = "mobilerssi";
    private final static String wifiRssiColumn = "wifirssi";
    private final static String throughputColumn = "throughput";
    private final static String latitudeColumn = "latitude";
    private final static String longitudeColumn = "longitude";
    private final static String accuracyColumn = "accuracy";

    /**
     * Row holder with one field per column plus defaults for anything not filled from the
     * database; as an inner class it is created through newSpeed on a table object.
     */
    public class Speed
    {
        public Long id = 0L;
        public Long time = 0L;
        public String cellId = "";
        public String bssid = "";
        public String ssid = "";
        public Integer mobileRssi = 0;
        public Integer wifiRssi = 0;
        public Long throughput = 0L;
        public Double latitude = 0.0;
        public Double longitude = 0.0;
        public Long accuracy = 0L;
        public String deviceId = "";
        public String deviceModel = "";
    }

    /**
     * Full list of rows as last loaded, or null when the next read must reload; the read and write
     * methods replace or clear it under getLock().
     */
    private ArrayList<Speed> cache = null;

    public SpeedTable(BandwidthManager manager, BxDatabaseHelper helper) { super(manager, helper); }
    @Override
    public String getTableName() { return "Speeds"; }
    @Override
    public String getTableNames() { return table; }
    /**
     * Returns true only when the second name is bssid, ssid, latitude or longitude, the columns
     * that are encrypted or encoded on write; the first argument is not consulted.
     */
    @Override
    public Boolean hasColumn(String column, String column2) {
        return ((column2.equals(bssidColumn)) || (column2.equals(ssidColumn)) ||
                (column2.equals(latitudeColumn)) || (column2.equals(longitudeColumn))
        );
    }

    /**
     * Drops any existing table first, so every call discards all stored speeds; coordinates are
     * INTEGER because they are saved as encoded micro-degree counts.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        // creating table
        db.execSQL("CREATE TABLE " + table + "(" +
                idColumn + " INTEGER PRIMARY KEY, " +
                timeColumn + " INTEGER, " +
                cellIdColumn + " TEXT, " +
                bssidColumn + " TEXT, " +
                ssidColumn + " TEXT, " +
                mobileRssiColumn + " INTEGER, " +
                wifiRssiColumn + " INTEGER, " +
                throughputColumn + " INTEGER, " +
                latitudeColumn + " INTEGER, " +
                longitudeColumn + " INTEGER, " +
                accuracyColumn +
                " INTEGER)"
        );
        Logger.info("DB Created " + table);

        cache = null;
    }

    /**
     * Runs one migration step per schema version: at 90 both text columns and both coordinate
     * columns are converted by DbUtils.encryptColumns, at 96 only the two text columns. If
     * conversion throws, the table is rebuilt empty and its rows are lost; any other version
     * changes nothing.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int version) {
        if (version == 90) {
            try {
                DbUtils.encryptColumns(db, table, new String[]{bssidColumn, ssidColumn}, new String[]{latitudeColumn, longitudeColumn});
            } catch (Exception ex) {
                Logger.error(ex);
                createTable(db);
            }
        } else if (version == 96) {
            try {
                DbUtils.encryptTextColumns(db, table, new String[]{bssidColumn, ssidColumn});
            } catch (Exception ex) {
                Logger.error(ex);
                createTable(db);
            }
        }
    }

    public Speed newSpeed() { return new Speed(); }
    /**
     * Returns a new list on every call, so callers may add or remove items without touching the
     * cache, although the Speed objects inside are shared with it.
     */
    public ArrayList<Speed> getSpeeds() {
        synchronized (getLock()) {
            if (cache != null) {
                return (ArrayList<Speed>) cache.clone();
            }
            ArrayList<Speed> ret = null;
            try {
                ret = new ArrayList<Speed>();

                // The cache points at the list being filled; if the query fails part way, it is
                // cleared so the next read reloads the table.
                cache = ret;

                // endOperation sits in finally, so the bracket is closed even when the query
                // throws.
                beginOperation("getSpeeds");

                setCursor(getLastDatabase().rawQuery("SELECT " + idColumn + "," + timeColumn + "," + cellIdColumn + "," + bssidColumn + "," + ssidColumn + ","+ mobileRssiColumn + "," + wifiRssiColumn + "," + throughputColumn + "," + latitudeColumn + "," + longitudeColumn + "," + accuracyColumn + " FROM " + table, null));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        do {
                            Speed speed = newSpeed();
                            speed.id = getCursor().getLong(0);
                            speed.time = getCursor().getLong(1);
                            speed.cellId = getCursor().getString(2);
                            speed.bssid = decryptValue(getCursor().getString(3));
                            speed.ssid = decryptValue(getCursor().getString(4));
                            speed.mobileRssi = getCursor().getInt(5);
                            speed.wifiRssi = getCursor().getInt(6);
                            speed.throughput = getCursor().getLong(7);
                            // Stored values are micro-degrees after decodeTicks, so 51507400
                            // becomes 51.5074.
                            speed.latitude = decodeTicks(getCursor().getLong(8)) / 1e6;
                            speed.longitude = decodeTicks(getCursor().getLong(9)) / 1e6;
                            speed.accuracy = getCursor().getLong(10);
                            ret.add(speed);
                        } while (getCursor().moveToNext());
                    }
                    closeCursor();
                }
            } catch (Exception e) {
                cache = null;
                logException(e);
            } finally {
                endOperation();
            }
            // A read that failed part way leaves cache null, and the caller gets a fresh empty
            // list instead of the partial rows.
            if (cache == null) {
                ret = new ArrayList<Speed>();
            } else {
                ret = (ArrayList<Speed>) cache.clone();
            }
            return ret;
        }
    }

    /**
     * All rows go in one transaction; if any insert throws, setTransactionSuccessful is skipped
     * and endTransaction rolls the whole batch back.
     */
    public void addSpeeds(ArrayList<Speed> speeds) {
        synchronized (getLock()) {
            try {
                openSession("addSpeeds");

                getDatabase().beginTransaction();

                // add speeds
                for (Speed speed : speeds) {
                    // prepare data
                    ContentValues values = new ContentValues();
                    values.put(timeColumn, speed.time);
                    values.put(cellIdColumn, speed.cellId);
                    values.put(bssidColumn, encryptValue(speed.bssid));
                    values.put(ssidColumn, encryptValue(speed.ssid));
                    values.put(mobileRssiColumn, speed.mobileRssi);
                    values.put(wifiRssiColumn, speed.wifiRssi);
                    values.put(throughputColumn, speed.throughput);
                    // Degrees are scaled to micro-degrees with a half added before
                    // FormatUtil.floor; 51.5074 gives about 51507400.5 before flooring, and the
                    // result is then passed to encodeTicks.
                    values.put(latitudeColumn, encodeTicks(FormatUtil.floor(speed.latitude * 1e6 + 0.5).longValue()));
                    values.put(longitudeColumn, encodeTicks(FormatUtil.floor(speed.longitude * 1e6 + 0.5).longValue()));
                    values.put(accuracyColumn, speed.accuracy);

                    // insert speed
                    speed.id = getDatabase().insert(table, null, values);
                }

                // save changes
                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                logException(e);
            } finally {
                try {
                    // endTransaction is called only if beginTransaction was reached, and its own
                    // errors are swallowed so the cache is still cleared and the session still
                    // closed.
                    if ((getDatabase() != null) && (getDatabase().inTransaction())) {
                        getDatabase().endTransaction();
                    }
                } catch (Exception ex) {}

                cache = null;

                endSession();
            }
        }
        String message;
        // Runs after the lock is released; with the cache cleared, getSpeeds reloads the table to
        // count the rows.
        message = "DB Added " + table + ", count " + FormatUtil.toText(getSpeeds().size());
        Logger.info(message);
    }

    /**
     * Empties the table by dropping and recreating it through createTable.
     */
    public void clearSpeeds() {
        synchronized (getLock()) {
            try {
                openSession("removeSpeeds");

                // re-create table
                createTable(getDatabase());

                cache = null;
            } catch (Exception e) {
                logException(e);
            } finally {
                endSession();
            }
        }
    }

    /**
     * Each id is deleted in its own lock and session, so earlier deletions stay done if a later
     * one fails.
     */
    public void deleteSpeeds(ArrayList<Long> speedIds) {
        for (Long speedId : speedIds) {
            deleteSpeed(speedId);
        }
    }

    public void deleteSpeed(Long speedId) {
        int result = 0;
        synchronized (getLock()) {
            try {
                openSession("removeSpeed");

                result = getDatabase().delete(table, idColumn + "=?", new String[]{FormatUtil.longToText(speedId)});
            } catch (Exception e) {
                logException(e);
            } finally {
                // Cleared in finally, so even a failed delete forces the next read to reload.
                cache = null;

                endSession();
            }
        }
        if (result > 0) {
            // Drops the last letter of the table name, giving "speed".
            Logger.info("DB Removed " + table.substring(0,table.length() - 1) + ", id " + speedId);
        }
    }

    /**
     * The report starts as a single space, so it is never empty and every entry, the first
     * included, is preceded by a line break. A speed whose fields throw is skipped silently, and a
     * null list gives "null".
     */
    public String describeSpeeds(ArrayList<Speed> speeds) {
        String report = " ";
        if (speeds != null) {
            for (Speed speed : speeds) {
                try {
                    report += (report.length() > 0 ? "\r\n" : "") + "    SPEED: " +
                            speed.time.toString() + ";" +
                            speed.cellId + ";" +
                            speed.ssid + ";" +
                            speed.throughput.toString() + ";" +
                            Logger.mask(speed.latitude.toString() + "," + speed.longitude.toString() + "," + speed.accuracy.toString() + "m"); }
                catch (Exception e) {}
            }
        } else {
            report = "null";
        }
        return report;
    }
}
