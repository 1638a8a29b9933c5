/*
 * Keeps a catalogue of traders in one SQLite table plus an in-memory copy, each trader identified
 * by a tag that getTrader, deleteTrader and the add methods match case-insensitively. getTraders
 * loads the table once and serves copies of the cache, and getTrader searches that cache. The
 * write methods run under getLock() inside openSession and endSession and clear the cache so the
 * next read reloads. addTraders and addTrader replace any row with the same tag and stamp each new
 * row with Clock.getServerTime() divided by 1000. deleteTradersByAge later removes rows whose
 * stamp is older than a number of days, unless a preapproved entry names their tag.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TraderTable extends BxDatabaseHelper.Table
{
    private final static String table = "traders";

    private final static String idColumn = "id";
    private final static String nameColumn = "name";
    private final static String tagColumn = "tag";
    private final static String iconUrlColumn = "iconUrl";
    private final static String iconRgbColumn = "iconrgb";
    private final static String termsUrlColumn = "termsUrl";
    private final static String notificationColumn = "notification";
    private final static String captiveColumn = "captive";
    private final static String bssidColumn = "bssid";
    private final static String ssidColumn = "ssid";
    private final static String presharedKeyColumn = "presharedkey";
    private final static String securityColumn = "security";
    private final static String latitudeColumn = "latitude";
    private final static String longitudeColumn = "longitude";
    private final static String rangeColumn = "range";
    private final static String rssiColumn = "rssi";
    private final static String disRssiColumn = "disrssi";
    private final static String disEncodingColumn = "disencoding";
    private final static String disThroughputColumn = "disthroughput";
    private final static String disNoInternetColumn = "disnointernet";
    private final static String complexColumn = "complex";
    private final static String timeColumn = "time";
    private final static String updatedColumn = "updated";

    /**
     * Row holder with one field per column; complex and disNoInternet are stored as 1 or 0.
     * captive and presharedKey hold the value as stored, since neither read path calls
     * decryptValue on them.
     */
    public class Trader
    {
        public Long id = 0L;
        public String name = "";
        public String tag = "";
        public String iconUrl = "";
        public Integer iconRgb = 0xFFFFFFFF;
        public String termsUrl = "";
        public String notification = "";
        public String captive = "";
        public Boolean complex = true;
        public String bssid = "";
        public String ssid = "";
        public String presharedKey = "";
        public String security = "";
        public Double latitude = 0.0;
        public Double longitude = 0.0;
        public Long range = 0L;
        public Integer rssi = 0;
        public Integer disRssi = 0;
        public Integer disEncoding = 0;
        public Long disThroughput = 0L;
        public Boolean disNoInternet = true;
        public Long time = 0L;
        public Long updated = 0L;
    }

    /**
     * Full list of rows as last loaded, or null when the next read must reload; getTrader searches
     * it directly.
     */
    private ArrayList<Trader> cache = null;

    public TraderTable(BandwidthManager manager, BxDatabaseHelper helper) { super(manager, helper); }
    @Override
    public String getTableName() { return "Traders"; }
    @Override
    public String getTableNames() { return table; }
    /**
     * Returns true only for presharedkey and captive, the two columns written through
     * encryptValue; the first argument is not consulted.
     */
    @Override
    public Boolean hasColumn(String column, String column2) {
        return ((column2.equals(presharedKeyColumn)) || (column2.equals(captiveColumn)));
    }

    /**
     * Drops any existing table first, so every call discards all traders; coordinates are INTEGER
     * because they are saved as micro-degree counts.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        // creating table
        db.execSQL("CREATE TABLE " + table + "(" +
                idColumn + " INTEGER PRIMARY KEY, " +
                nameColumn + " TEXT, " +
                tagColumn + " TEXT, " +
                iconUrlColumn + " TEXT, " +
                iconRgbColumn + " INTEGER, " +
                termsUrlColumn + " TEXT, " +
                notificationColumn + " TEXT, " +
                captiveColumn + " TEXT, " +
                bssidColumn + " TEXT, " +
                ssidColumn + " TEXT, " +
                presharedKeyColumn + " TEXT, " +
                securityColumn + " TEXT, " +
                latitudeColumn + " INTEGER, " +
                longitudeColumn + " INTEGER, " +
                rangeColumn + " INTEGER, " +
                rssiColumn + " INTEGER, " +
                disRssiColumn + " INTEGER, " +
                disEncodingColumn + " INTEGER, " +
                disThroughputColumn + " INTEGER, " +
                disNoInternetColumn + " INTEGER, " +
                complexColumn + " INTEGER, " +
                timeColumn + " INTEGER, " +
                updatedColumn +
                " INTEGER)"
        );
        Logger.info("DB Created " + table);

        cache = null;
    }

    /**
     * At 86 the four dis columns are appended, and existing rows hold NULL in them; these
     * statements are not wrapped in try, so an error reaches the caller. At 96 the captive and
     * presharedkey columns are converted by DbUtils.encryptTextColumns, and if that throws the
     * table is rebuilt empty.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int version) {
        if (version == 86) {
            // add columns to traders table
            db.execSQL("ALTER TABLE " + table + " ADD " + disRssiColumn + " INTEGER");
            db.execSQL("ALTER TABLE " + table + " ADD " + disEncodingColumn + " INTEGER");
            db.execSQL("ALTER TABLE " + table + " ADD " + disThroughputColumn + " INTEGER");
            db.execSQL("ALTER TABLE " + table + " ADD " + disNoInternetColumn + " INTEGER");
            Logger.info("DB Altered " + table);
        } else if (version == 96) {
            try {
                DbUtils.encryptTextColumns(db, table, new String[]{presharedKeyColumn, captiveColumn});
            } catch (Exception ex) {
                Logger.error(ex);
                createTable(db);
            }
        }
    }

    public Trader newTrader() { return new Trader(); }
    /**
     * Returns a new list on every call and an empty one after a failed read, with the cache left
     * null. The SELECT order fixes the indexes 0 to 22 read below; complex is at index 8, not in
     * declaration order.
     */
    public ArrayList<Trader> getTraders() {
        synchronized (getLock()) {
            if (cache != null) {
                return (ArrayList<Trader>) cache.clone();
            }
            ArrayList<Trader> ret = null;
            try {
                ret = new ArrayList<Trader>();

                // The cache points at the list being filled, and is cleared again if the read
                // fails.
                cache = ret;

                beginOperation("getTraders");

                setCursor(getLastDatabase().rawQuery("SELECT " + idColumn + "," + nameColumn + "," + tagColumn + "," + iconUrlColumn + "," + iconRgbColumn + "," + termsUrlColumn + "," + notificationColumn + "," + captiveColumn + "," + complexColumn + "," + bssidColumn + "," + ssidColumn + "," + presharedKeyColumn + "," + securityColumn + "," + latitudeColumn + "," + longitudeColumn + "," + rangeColumn + "," + rssiColumn + "," + disRssiColumn + "," + disEncodingColumn + "," + disThroughputColumn + "," + disNoInternetColumn + "," + timeColumn + "," + updatedColumn + " FROM " + table, null));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        do {
                            Trader trader = newTrader();
                            trader.id = getCursor().getLong(0);
                            trader.name = getCursor().getString(1);
                            trader.tag = getCursor().getString(2);
                            trader.iconUrl = getCursor().getString(3);
                            trader.iconRgb = getCursor().getInt(4);
                            trader.termsUrl = getCursor().getString(5);
                            trader.notification = getCursor().getString(6);
                            trader.captive = getCursor().getString(7);
                            // Any stored value other than 1 yields false.
                            trader.complex = (getCursor().getInt(8) == 1);
                            trader.bssid = getCursor().getString(9);
                            trader.ssid = getCursor().getString(10);
                            trader.presharedKey = getCursor().getString(11);
                            trader.security = getCursor().getString(12);
                            // Coordinates here are stored without encodeTicks, so the raw integer
                            // is divided directly: 51507400 gives 51.5074.
                            trader.latitude = getCursor().getLong(13) / 1e6;
                            trader.longitude = getCursor().getLong(14) / 1e6;
                            trader.range = getCursor().getLong(15);
                            trader.rssi = getCursor().getInt(16);
                            trader.disRssi = getCursor().getInt(17);
                            trader.disEncoding = getCursor().getInt(18);
                            trader.disThroughput = getCursor().getLong(19);
                            trader.disNoInternet = (getCursor().getInt(20) == 1);
                            trader.time = getCursor().getLong(21);
                            trader.updated = getCursor().getLong(22);
                            ret.add(trader);
                        } while (getCursor().moveToNext());
                    }
                    closeCursor();
                }
            } catch (Exception e) {
                logException(e);
                cache = null;
            } finally {
                endOperation();
            }
            if (cache == null) {
                ret = new ArrayList<Trader>();
            } else {
                ret = (ArrayList<Trader>) cache.clone();
            }
            return ret;
        }
    }

    /**
     * getTraders takes the same getLock() monitor, which Java lets the holding thread re-enter. A
     * cache hit returns the first trader whose tag matches ignoring case, and it is the cached
     * object itself rather than a copy; no match gives null. The direct query below runs only when
     * getTraders left the cache null after a failed load.
     */
    public Trader getTrader(String tag) {
        synchronized (getLock()) {
            // if in traders cache
            if (cache == null) {
                getTraders();
            }
            if (cache != null) {
                Trader trader = null;
                for (Trader t : cache) {
                    if (t.tag.equalsIgnoreCase(tag)) {
                        trader = t;
                        break;
                    }
                }
                return trader;
            }

            Trader trader = null;
            try {
                beginOperation("getTrader");

                // COLLATE NOCASE mirrors the equalsIgnoreCase loop for ASCII tags; only the first
                // matching row is read.
                setCursor(getLastDatabase().query(table, new String[]{idColumn, nameColumn, tagColumn, iconUrlColumn, iconRgbColumn, termsUrlColumn, notificationColumn, captiveColumn, complexColumn, bssidColumn, ssidColumn, presharedKeyColumn, securityColumn, latitudeColumn, longitudeColumn, rangeColumn, rssiColumn, disRssiColumn, disEncodingColumn, disThroughputColumn, disNoInternetColumn, timeColumn, updatedColumn}, tagColumn + "=? COLLATE NOCASE", new String[]{tag}, null, null, null, null));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        trader = newTrader();
                        trader.id = getCursor().getLong(0);
                        trader.name = getCursor().getString(1);
                        trader.tag = getCursor().getString(2);
                        trader.iconUrl = getCursor().getString(3);
                        trader.iconRgb = getCursor().getInt(4);
                        trader.termsUrl = getCursor().getString(5);
                        trader.notification = getCursor().getString(6);
                        trader.captive = getCursor().getString(7);
                        trader.complex = (getCursor().getInt(8) == 1);
                        trader.bssid = getCursor().getString(9);
                        trader.ssid = getCursor().getString(10);
                        trader.presharedKey = getCursor().getString(11);
                        trader.security = getCursor().getString(12);
                        trader.latitude = getCursor().getLong(13) / 1e6;
                        trader.longitude = getCursor().getLong(14) / 1e6;
                        trader.range = getCursor().getLong(15);
                        trader.rssi = getCursor().getInt(16);
                        trader.disRssi = getCursor().getInt(17);
                        trader.disEncoding = getCursor().getInt(18);
                        trader.disThroughput = getCursor().getLong(19);
                        trader.disNoInternet = (getCursor().getInt(20) == 1);
                        trader.time = getCursor().getLong(21);
                        trader.updated = getCursor().getLong(22);
                    }
                    closeCursor();
                }
            } catch (Exception e) {
                logException(e);
            } finally {
                endOperation();
            }
            return trader;
        }
    }

    /**
     * Scans every updated value and keeps the largest; an empty table or a failed read returns 0.
     */
    public Long getLatestUpdated() {
        Long ret = 0L;
        synchronized (getLock()) {
            try {
                beginOperation("getMostRecentTrader");

                setCursor(getLastDatabase().rawQuery("SELECT " + updatedColumn + " FROM " + table, null));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        do {
                            ret = Math.max(ret, getCursor().getLong(0));
                        } while (getCursor().moveToNext());
                    }
                    closeCursor();
                }
            } catch (Exception e) {
                logException(e);
            } finally {
                endOperation();
            }
            return ret;
        }
    }

    /**
     * All deletes and inserts share one transaction, so a failure anywhere rolls back the batch
     * and the previous rows remain.
     */
    public void addTraders(ArrayList<Trader> traders) {
        synchronized (getLock()) {
            try {
                openSession("addTraders");

                getDatabase().beginTransaction();

                // delete existing traders of same tag
                for (Trader trader : traders) {
                    // Traders with an empty tag are neither deleted nor inserted.
                    if (trader.tag.length() > 0) {
                        getDatabase().delete(table, tagColumn + "=? COLLATE NOCASE", new String[]{trader.tag});
                    }
                }

                // add traders
                for (Trader trader : traders) {
                    if (trader.tag.length() > 0) {
                        // prepare data
                        ContentValues values = new ContentValues();
                        values.put(nameColumn, trader.name);
                        values.put(tagColumn, trader.tag);
                        values.put(iconUrlColumn, trader.iconUrl);
                        values.put(iconRgbColumn, trader.iconRgb);
                        values.put(termsUrlColumn, trader.termsUrl);
                        values.put(notificationColumn, trader.notification);
                        values.put(captiveColumn, encryptValue(trader.captive));
                        values.put(complexColumn, trader.complex ? 1 : 0);
                        values.put(bssidColumn, trader.bssid);
                        values.put(ssidColumn, trader.ssid);
                        values.put(presharedKeyColumn, encryptValue(trader.presharedKey));
                        values.put(securityColumn, trader.security);
                        values.put(latitudeColumn, FormatUtil.floor(trader.latitude * 1e6 + 0.5).longValue());
                        values.put(longitudeColumn, FormatUtil.floor(trader.longitude * 1e6 + 0.5).longValue());
                        values.put(rangeColumn, trader.range);
                        values.put(rssiColumn, trader.rssi);
                        values.put(disRssiColumn, trader.disRssi);
                        values.put(disEncodingColumn, trader.disEncoding);
                        values.put(disThroughputColumn, trader.disThroughput);
                        values.put(disNoInternetColumn, trader.disNoInternet ? 1 : 0);
                        // time records when the row was written, in seconds, and is the value
                        // deleteTradersByAge compares; updated keeps the caller's value.
                        values.put(timeColumn, Clock.getServerTime() / 1000L);
                        values.put(updatedColumn, trader.updated);

                        // insert trader
                        getDatabase().insert(table, null, values);
                    }
                }

                // save changes
                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                logException(e);
            } finally {
                try {
                    if ((getDatabase() != null) && (getDatabase().inTransaction())) {
                        getDatabase().endTransaction();
                    }
                } catch (Exception ex) {}

                cache = null;

                endSession();
            }
        }
        String message;
        // With the cache cleared, the first getTraders call reloads the table and the second is
        // served from the cache.
        message = "DB Added " + table + ", count " + FormatUtil.toText(getTraders().size()) + ": " + describeTraders(getTraders(), true);
        Logger.info(message);
    }

    /**
     * Inserts one trader with the network, location and dis fields blank or zero and disNoInternet
     * set to 1; an empty tag is ignored. deleteTrader removes the old row in its own session
     * before the insert, so the two steps are not one transaction.
     */
    public void addTrader(String name, String tag, String iconUrl, Integer iconRgb, String termsUrl, String notification, String captive, Boolean complex, String ssid, Long updated) {
        if (tag.length() == 0) {
            return;
        }

        synchronized (getLock()) {
            // delete existing trader of same tag
            deleteTrader(tag);

            try {
                openSession("addTrader");

                // prepare data
                ContentValues values = new ContentValues();
                values.put(nameColumn, name);
                values.put(tagColumn, tag);
                values.put(iconUrlColumn, iconUrl);
                values.put(iconRgbColumn, iconRgb);
                values.put(termsUrlColumn, termsUrl);
                values.put(notificationColumn, notification);
                values.put(captiveColumn, encryptValue(captive));
                values.put(complexColumn, complex ? 1 : 0);
                values.put(bssidColumn, "");
                values.put(ssidColumn, ssid);
                values.put(presharedKeyColumn, "");
                values.put(securityColumn, "");
                values.put(latitudeColumn, 0.0);
                values.put(longitudeColumn, 0.0);
                values.put(rangeColumn, 0L);
                values.put(rssiColumn, 0);
                values.put(disRssiColumn, 0);
                values.put(disEncodingColumn, 0);
                values.put(disThroughputColumn, 0);
                values.put(disNoInternetColumn, 1);
                values.put(timeColumn, Clock.getServerTime() / 1000L);
                values.put(updatedColumn, updated);

                // insert trader
                getDatabase().insert(table, null, values);

                cache = null;
            } catch (Exception e) {
                logException(e);
            } finally {
                endSession();
            }
        }
        String message;
        message = "DB Added trader, count " + FormatUtil.toText(getTraders().size());
        Logger.info(message);
    }

    /**
     * Empties the table by dropping and recreating it through createTable.
     */
    public void clearTraders() {
        synchronized (getLock()) {
            try {
                openSession("removeTraders");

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
     * Removes every row whose tag matches ignoring case, and logs only when at least one row went.
     */
    public void deleteTrader(String tag) {
        int result = 0;
        synchronized (getLock()) {
            try {
                openSession("removeTrader");

                result = getDatabase().delete(table, tagColumn + "=? COLLATE NOCASE", new String[]{tag});

                cache = null;
            } catch (Exception e) {
                logException(e);
            } finally {
                endSession();
            }
        }
        if (result > 0) {
            // Drops the last letter of the table name, giving "trader".
            Logger.info("DB Removed " + table.substring(0,table.length() - 1) + ", " + tag);
        }
    }

    public void deleteTradersByAge(Long days) {
        // Days are turned into milliseconds and the result into seconds to match the time column.
        // With days = 7, 7 × 86,400,000 = 604,800,000 ms is subtracted, so rows stamped more than
        // 604,800 seconds ago are candidates; days is a Long, so the product is computed in long
        // arithmetic.
        Long cutoff = (Clock.getServerTime() - days * 60000L * 60L * 24L) / 1000L;
        // The preapproved map is fetched before the lock is taken.
        LinkedHashMap<Long, PreapprovedStore.Preapproved> preapproved = DbUtils.getPreapprovedStore().getPreapprovedMap();
        int result = 0;
        synchronized (getLock()) {
            try {
                openSession("removeTradersByAge");

                getDatabase().beginTransaction();

                // Only rows strictly older than the cutoff are selected.
                setCursor(getDatabase().query(table, new String[]{idColumn, tagColumn}, timeColumn + "<" + cutoff.toString(), null, null, null, null, null));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        do {
                            String tag = getCursor().getString(1);
                            // keep traders referenced by a preapproved entry
                            if (tag.length() > 0) {
                                for (PreapprovedStore.Preapproved preapprove : preapproved.values()) {
                                    if ((preapprove.sellTag.equals(tag)) || (preapprove.buyTag.equals(tag))) {
                                        tag = "";
                                        break;
                                    }
                                }
                            }
                            if (tag.length() > 0) {
                                // Rows are deleted by id while the cursor over the same table is
                                // still open, inside the transaction; result counts the removed
                                // rows for the log line.
                                result += getDatabase().delete(table, idColumn + "=?", new String[]{FormatUtil.longToText(getCursor().getLong(0))});
                            }
                        } while (getCursor().moveToNext());
                    }
                    closeCursor();
                }

                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                logException(e);
            } finally {
                try {
                    if ((getDatabase() != null) && (getDatabase().inTransaction())) {
                        getDatabase().endTransaction();
                    }
                } catch (Exception ex) {}

                cache = null;

                endSession();
            }
        }
        // The cutoff is turned back into milliseconds for FormatUtil.formatDate.
        Logger.info("DB Removed " + FormatUtil.toText(result) + " " + table + " by age older than " + FormatUtil.formatDate(cutoff * 1000L));
    }

    /**
     * With isList, names are joined by "; " starting from an empty string, so Alpha and Beta give
     * "Alpha; Beta". Otherwise the report starts as a space, so every entry is preceded by a line
     * break. A trader whose fields throw is skipped, and a null list gives "null".
     */
    public String describeTraders(ArrayList<Trader> traders, Boolean isList) {
        String report = isList ? "" : " ";
        if (traders != null) {
            for (Trader trader : traders) {
                try {
                    if (isList) {
                        report += (report.length() > 0 ? "; " : "") + trader.name;
                    } else {
                        report += (report.length() > 0 ? "\r\n" : "") + "    TRADER: " +
                                trader.name + ";" +
                                trader.tag + ";" +
                                trader.ssid + ";" +
                                trader.iconUrl + ";#" + Integer.toHexString(trader.iconRgb) + ";" +
                                trader.notification + ";" +
                                Logger.mask(decryptValue(trader.captive)) + ";" +
                                trader.time.toString();
                    }
                }
                catch (Exception e) {}
            }
        } else {
            report = "null";
        }
        return report;
    }
}
