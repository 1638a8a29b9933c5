/*
 * Records which network pairs (bssid, ssid) have been marked as configured, in the SQLite table
 * "configureds". Both identifiers are stored encrypted, along with a time in seconds.
 * getConfigureds loads decrypted entries and caches them. isConfigured, removeMatching and
 * addConfigured all work from the copy it returns. The removal methods delete rows by primary key
 * and null the cache. removeConfiguredsOlderThan prunes rows by stored time inside one
 * transaction.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ConfiguredTable extends BxDatabaseHelper.Table {

    private static final String tableName = "configureds";
    private static final String idColumn = "id";
    private static final String bssidColumn = "bssid";
    private static final String ssidColumn = "ssid";
    private static final String timeColumn = "time";

    /**
     * Decrypted contents of the table, or null when the next getConfigureds call must read the
     * table again.
     */
    private ArrayList<ConfiguredEntry> cache = null;

    /// Constructor
    /// @param def - bandwidth manager
    /// @param base - helper
    public ConfiguredTable(BandwidthManager def, BxDatabaseHelper base) {
        super(def, base);
    }

    @Override
    public String getTableName() {
        return "Configureds";
    }

    @Override
    public String getTableNames() {
        return tableName;
    }

    @Override
    public Boolean hasColumn(String table, String field) {
        // Ignores the table argument and answers true only for the two identifier columns, the
        // ones that upgradeTable migrates and encrypts.
        if (field.equals(bssidColumn) || field.equals(ssidColumn)) return true;
        return false;
    }

    @Override
    public void createTable(SQLiteDatabase database) {

        database.execSQL("DROP TABLE IF EXISTS " + tableName);
        database.execSQL("CREATE TABLE " + tableName + "(" +
                        idColumn + " INTEGER PRIMARY KEY, " +
                        bssidColumn + " TEXT, " +
                        ssidColumn + " TEXT, " +
                        timeColumn + " INTEGER" +
                ")"
        );

        Logger.debug("DB Created " + tableName);
        cache = null;

    }

    @Override
    public void upgradeTable(SQLiteDatabase database, int priorVersion) {
        // Prior version 88 rebuilds the table empty. Version 90 migrates the two text columns with
        // no number columns, and version 96 encrypts them. A failure in either migration rebuilds
        // the table empty, and any other version is left alone.
        if (priorVersion == 88) {
            createTable(database);
        } else if (priorVersion == 90) {
            try {
                String[] textColumnsToMigrate = new String[] { bssidColumn, ssidColumn };
                String[] numberColumnsToMigrate = null;
                DbUtils.migrateColumns(database, tableName, textColumnsToMigrate, numberColumnsToMigrate);
            } catch (Exception ex) {
                Logger.error(ex);
                createTable(database);
            }
        } else if (priorVersion == 96) {
            try {
                String[] columnsToEncrypt = new String[] { bssidColumn, ssidColumn };
                DbUtils.encryptColumns(database, ConfiguredTable.tableName, columnsToEncrypt);
            } catch (Exception ex) {
                Logger.error(ex);
                createTable(database);
            }
        }
    }

    // creates a new ConfiguredEntry object
    public ConfiguredEntry newEntry() {
        return new ConfiguredEntry();
    }

    // configured record
    public class ConfiguredEntry {

        public Long id = 0L;
        public String bssid = "";
        public String ssid = "";
        public Long time = 0L;

    }

    // returns a list of configureds
    public ArrayList<ConfiguredEntry> getConfigureds() {
        synchronized (getLock()) {

            // clone configureds if in memory
            if (cache != null) {
                return (ArrayList<ConfiguredEntry>) cache.clone();
            }

            ArrayList<ConfiguredEntry> configureds = null;
            try {

                // create a new array list
                configureds = new ArrayList<ConfiguredEntry>();
                // The cache is set before reading; a read that throws partway clears it, so the
                // next call reads the table again.
                cache = configureds;

                // open a database session
                beginOperation("getConfigureds");

                // read records from table
                setCursor(getLastDatabase().rawQuery("SELECT " + idColumn + "," + bssidColumn + "," + ssidColumn + "," + timeColumn + " FROM " + tableName, null));
                if (getCursor() != null) {

                    // loop through records
                    if (getCursor().moveToFirst()) {
                        do {

                            // create and populate a ConfiguredEntry object
                            ConfiguredEntry configured = newEntry();
                            configured.id = getCursor().getLong(0);
                            // Identifiers are decrypted on load, so isConfigured and
                            // removeMatching compare plain text.
                            configured.bssid = decryptValue(getCursor().getString(1));
                            configured.ssid = decryptValue(getCursor().getString(2));
                            configured.time = getCursor().getLong(3);

                            // add it to the list
                            configureds.add(configured);

                        } while (getCursor().moveToNext());
                    }

                    // close cursor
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

            // return configureds
            if (cache == null) {
                return new ArrayList<ConfiguredEntry>();
            } else {
                return (ArrayList<ConfiguredEntry>) configureds.clone();
            }

        }
    }

    // adds a configured to the database
    public void addConfigured(String bssid, String ssid) {
        // isConfigured runs before the lock is taken, so a pair already present is not inserted
        // again. With an empty bssid, any entry with the same ssid counts as present.
        if (isConfigured(bssid, ssid)) return;
        synchronized (getLock()) {

            // add configured to database
            try {

                // open database session
                openSession("addConfigured");

                // create content values
                ContentValues configuredValues = new ContentValues();
                configuredValues.put(bssidColumn, encryptValue(bssid));
                configuredValues.put(ssidColumn, encryptValue(ssid));
                configuredValues.put(timeColumn, Clock.getServerTime() / 1000L);

                // insert the values into the database
                getDatabase().insert(tableName, null, configuredValues);
                // Cleared only after a successful insert. If the insert throws, the previous cache
                // stays.
                cache = null;

            }
            catch (Exception ex) {
                logException(ex);
            }
            finally {
                endSession();
            }
        }
        // Logged outside the lock, using a fresh read of the table.
        Logger.debug("DB Added configured, count " + FormatUtil.formatNumber(getConfigureds().size()));
    }

    // indicates if we have marked a bssid and ssid as configured
    public Boolean isConfigured(String bssid, String ssid) {

        // find bssid configurations
        try {
            // Works on the copy returned by getConfigureds, so the scan sees a snapshot and holds
            // no lock of its own.
            ArrayList<ConfiguredEntry> configureds = getConfigureds();
            for (ConfiguredEntry configured : configureds) {
                // An empty bssid acts as a wildcard. Otherwise bssid must match exactly, case
                // included, while ssid is compared without regard to case.
                if ((bssid.length() == 0 || configured.bssid.equals(bssid)) && configured.ssid.equalsIgnoreCase(ssid)) {
                    return true;
                }
            }
        }
        catch (Exception ex) {
            logException(ex);
        }

        // we could not find a marker
        return false;
    }

    // removes matching configured entries
    public void removeMatching(String bssid, String ssid) {

        // find bssid configurations
        try {
            // Iterating the copy lets removeConfigured delete rows and clear the cache without
            // disturbing this loop. Each match is deleted in its own session.
            ArrayList<ConfiguredEntry> configureds = getConfigureds();
            for (ConfiguredEntry configured : configureds) {
                if ((bssid.length() == 0 || configured.bssid.equals(bssid)) && configured.ssid.equalsIgnoreCase(ssid)) {
                    removeConfigured(configured.id);
                }
            }
        }
        catch (Exception ex) {
            logException(ex);
        }

    }

    // removes a single configured from the database
    public void removeConfigured(Long configuredId) {
        int rowCount = 0;
        synchronized (getLock()) {

            try {

                // open a database connection
                openSession("removeConfigured");

                // delete the configured
                rowCount = getDatabase().delete(tableName, idColumn + "=?", new String[]{FormatUtil.toText(configuredId)});
                cache = null;

            } catch (Exception ex) {
                logException(ex);
            } finally {
                endSession();
            }
        }
        if (rowCount > 0) {
            Logger.debug("DB Removed configured, id " + configuredId);
        }
    }

    // remove configured by age
    public void removeConfiguredsOlderThan(Long deleteOlderDays) {

        // determine the cut off time in seconds
        Long deleteOlderUTC = (Clock.getServerTime() - deleteOlderDays * 60 * 1000 * 60 * 24) / 1000;

        // delete configured older than cut off timestamp
        int totalRowCount = 0;
        synchronized (getLock()) {

            int currentRowCount = 0;
            try {

                // open database session
                openSession("removeConfiguredsByAge");
                // The query and every delete share one transaction. It commits only if
                // setTransactionSuccessful is reached; otherwise endTransaction in the finally
                // block rolls it back.
                getDatabase().beginTransaction();

                // fetch configureds to delete
                setCursor(getDatabase().query(tableName, new String[] { idColumn }, timeColumn + "<" + deleteOlderUTC.toString(), null, null, null, null, null));
                if (getCursor() != null) {

                    // remove matching records
                    if (getCursor().moveToFirst()) {
                        do{

                            // determine id to remove
                            Long configuredId = getCursor().getLong(0);

                            // remove it
                            currentRowCount = getDatabase().delete(tableName, idColumn + "=?", new String[]{FormatUtil.toText(configuredId)});

                            // increase caller counter
                            totalRowCount += currentRowCount;

                        } while (getCursor().moveToNext());
                    }

                    // close cursor
                    closeCursor();

                }

                // finish db transaction
                getDatabase().setTransactionSuccessful();

            }
            catch (Exception ex) {
                logException(ex);
            }
            finally {
                try {
                    if (getDatabase() != null && getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                } catch (Exception ignored) {
                }
                // The cache is cleared whether or not the transaction committed.
                cache = null;
                endSession();
            }
        }
        // The cutoff is multiplied back to milliseconds for formatDate.
        Logger.debug("DB Removed " + FormatUtil.formatNumber(totalRowCount) + " configureds by age older than " + FormatUtil.formatDate(deleteOlderUTC * 1000));
    }

    // clean table
    public void clearConfigureds() {
        synchronized (getLock()) {

            // clear all configureds from database
            try {

                // open a database session
                openSession("removeConfigureds");

                // recreate the table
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

    // describes the configureds for logs
    public String describeConfigureds(ArrayList<ConfiguredEntry> configureds) {
        // Starting from a single space means every entry, including the first, is preceded by a
        // line break. An entry that throws is skipped.
        String result = " ";
        if (configureds != null) {
            for (ConfiguredEntry configured : configureds) {
                try {
                    result += (result.length() > 0 ? "\r\n" : "") + ("    CONFIGURED: " + configured.bssid + ";" + configured.ssid);
                } catch (Exception ignored) {
                }
            }
        } else {
            result = "null";
        }
        return result;
    }

    /**
     * Negation of isConfigured, so it is also true when the lookup throws and isConfigured falls
     * back to false.
     */
    public Boolean isUnconfigured(String bssid, String ssid) { return !isConfigured(bssid, ssid); }
}
