/*
 * Keeps confidence records per network in the SQLite table "confidences": bssid, ssid, a location
 * and a verified score. bssid and ssid are stored encrypted, and coordinates are stored as encoded
 * millionths of a degree. getConfidences loads decrypted entries and caches them. findConfidence
 * searches that cache, first for the exact network and then for the same ssid near a location.
 * addConfidence either adjusts the score of a matching row or inserts a new one. Writes run in
 * sessions under getLock() and null the cache, so the next read reloads it.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ConfidenceTable extends BxDatabaseHelper.Table {

    private static final String tableName = "confidences";
    private static final String idColumn = "id";
    private static final String bssidColumn = "bssid";
    private static final String ssidColumn = "ssid";
    private static final String latitudeColumn = "latitude";
    private static final String longitudeColumn = "longitude";
    private static final String verifiedColumn = "verified";
    private static final String timeColumn = "time";

    /**
     * Decrypted contents of the table, or null when the next access must read the table again.
     * findConfidence searches this list directly.
     */
    private ArrayList<ConfidenceEntry> cache = null;

    /// Constructor
    /// @param def - bandwidth manager
    /// @param base - helper
    public ConfidenceTable(BandwidthManager def, BxDatabaseHelper base) {
        super(def, base);
    }

    @Override
    public String getTableName() {
        return "Confidences";
    }

    @Override
    public String getTableNames() {
        return tableName;
    }

    @Override
    public Boolean hasColumn(String table, String field) {
        // Ignores the table argument and answers true for the two identifier columns, which
        // upgradeTable encrypts, and for the two coordinate columns.
        if (field.equals(bssidColumn) || field.equals(ssidColumn) || field.equals(latitudeColumn) || field.equals(longitudeColumn)) return true;
        return false;
    }

    @Override
    public void createTable(SQLiteDatabase database) {

        database.execSQL("DROP TABLE IF EXISTS " + tableName);
        database.execSQL("CREATE TABLE " + tableName + "(" +
                        idColumn + " INTEGER PRIMARY KEY, " +
                        bssidColumn + " TEXT, " +
                        ssidColumn + " TEXT, " +
                        latitudeColumn + " INTEGER, " +
                        longitudeColumn + " INTEGER, " +
                        verifiedColumn + " INTEGER, " +
                        timeColumn + " INTEGER" +
                ")"
        );

        Logger.debug("DB Created " + tableName);
        cache = null;

    }

    @Override
    public void upgradeTable(SQLiteDatabase database, int priorVersion) {
        // From version 95 the table is rebuilt empty. From 96 the existing bssid and ssid values
        // go through DbUtils.encryptColumns, and the table is rebuilt empty if that throws. Other
        // prior versions leave the table alone.
        if (priorVersion == 95) {
            createTable(database);
        } else if (priorVersion == 96) {
            try {
                String[] columnsToEncrypt = new String[] { bssidColumn, ssidColumn };
                DbUtils.encryptColumns(database, ConfidenceTable.tableName, columnsToEncrypt);
            } catch (Exception ex) {
                Logger.error(ex);
                createTable(database);
            }
        }
    }

    // creates a new ConfidenceEntry object
    public ConfidenceEntry newEntry() {
        return new ConfidenceEntry();
    }

    // confidence record
    public class ConfidenceEntry {

        public Long id = 0L;
        public String bssid = "";
        public String ssid = "";
        public Double latitude = 0.0;
        public Double longitude = 0.0;
        public Long verified = 0L;
        public Long time = 0L;

    }

    // returns a list of confidence
    public ArrayList<ConfidenceEntry> getConfidences() {
        synchronized (getLock()) {

            // clone confidences if in memory
            if (cache != null) {
                return (ArrayList<ConfidenceEntry>) cache.clone();
            }

            ArrayList<ConfidenceEntry> confidences = null;
            try {

                // create a new array list
                confidences = new ArrayList<ConfidenceEntry>();
                // The cache is set before reading; a read that throws partway clears it, so the
                // next call reads the table again.
                cache = confidences;

                // open a database session
                beginOperation("getConfidences");

                // read records from table
                setCursor(getLastDatabase().rawQuery("SELECT " + idColumn + "," + bssidColumn + "," + ssidColumn + "," + latitudeColumn + "," + longitudeColumn + "," + verifiedColumn + "," + timeColumn + " FROM " + tableName, null));
                if (getCursor() != null) {

                    // loop through records
                    if (getCursor().moveToFirst()) {
                        do {

                            // create and populate a ConfidenceEntry object
                            ConfidenceEntry confidence = newEntry();
                            confidence.id = getCursor().getLong(0);
                            // Values are decrypted on load, so the cached entries, and everything
                            // findConfidence compares against, hold plain text.
                            confidence.bssid = decryptValue(getCursor().getString(1));
                            confidence.ssid = decryptValue(getCursor().getString(2));
                            confidence.latitude = decodeTicks(getCursor().getLong(3)) / 1E6;
                            confidence.longitude = decodeTicks(getCursor().getLong(4)) / 1E6;
                            confidence.verified = getCursor().getLong(5);
                            confidence.time = getCursor().getLong(6);

                            // add it to the list
                            confidences.add(confidence);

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

            // return confidences
            if (cache == null) {
                return new ArrayList<ConfidenceEntry>();
            } else {
                // Here confidences is the same list as cache, so the caller receives a shallow
                // copy of the cache.
                return (ArrayList<ConfidenceEntry>) confidences.clone();
            }

        }
    }

    // looks for a confidence that matches bssid, ssid, latitude and longitude
    public ConfidenceEntry findConfidence(String bssid, String ssid, Double latitude, Double longitude, Long tolerance) {
        synchronized (getLock()) {

            // load confidence information
            if (cache == null) {
                // Loads the cache. If that read fails, cache stays null and the method returns
                // null below.
                getConfidences();
            }

            // make sure that we have confidence information to search through
            if (cache != null) {

                // look for matching bssid and ssid
                ConfidenceEntry found = null;
                // First pass looks for the exact network, comparing both bssid and ssid without
                // regard to case. It is skipped when no bssid is given. The entry returned is the
                // cached object itself, not a copy.
                if (bssid.length() > 0) {
                    for (ConfidenceEntry entry : cache) {
                        if (entry.bssid.equalsIgnoreCase(bssid) && entry.ssid.equalsIgnoreCase(ssid)) {
                            found = entry;
                            break;
                        }
                    }
                }

                // look for nearby matching ssid
                if (found == null) {
                    Long foundLat = Long.MAX_VALUE;
                    Long foundLng = Long.MAX_VALUE;
                    // Tolerance is in millionths of a degree and is raised to at least 2.
                    if (tolerance < 2) {
                        tolerance = (long)2;
                    }
                    for (ConfidenceEntry entry : cache) {
                        // Second pass matches on ssid alone, and only when the caller has no bssid
                        // or the stored entry has none. Two known but different bssids never match
                        // here.
                        if ((bssid.length() == 0 || entry.bssid.length() == 0) && entry.ssid.equalsIgnoreCase(ssid)) {

                            // get starting metrics
                            if (foundLat == Long.MAX_VALUE) {
                                // The target is converted only once, when the first candidate is
                                // found. Adding 0.5 before longValue() turns 47.1234567 into
                                // 47123457.
                                foundLat = FormatUtil.toDouble(latitude * 1E6 + 0.5).longValue();
                                foundLng = FormatUtil.toDouble(longitude * 1E6 + 0.5).longValue();
                            }

                            // get current metrics
                            Long currentLat = FormatUtil.toDouble(entry.latitude * 1E6 + 0.5).longValue();
                            Long currentLng = FormatUtil.toDouble(entry.longitude * 1E6 + 0.5).longValue();

                            // we are at zero
                            if (currentLat >= -2 && currentLat <= 2 && currentLng >= -2 && currentLng <= 2) {
                                found = entry;
                                break;
                            }

                            // look for nearby point
                            if (currentLat >= (foundLat - tolerance) && currentLat <= (foundLat + tolerance) && currentLng >= (foundLng - tolerance) && currentLng <= (foundLng + tolerance)) {
                                found = entry;
                                break;
                            }

                        }
                    }
                }

                // return result
                return found;

            }

            // we found nothing
            return null;

        }
    }

    // adds a confidence to the database
    public void addConfidence(String bssid, String ssid, Double latitude, Double longitude, Boolean verified) {
        synchronized (getLock()) {

            // add confidence to database
            try {

                // open database session
                openSession("addConfidence");

                // see if we find a matching confidence
                Long existingId = (long)-1;
                // A verification adds one to the score of an existing row, and a non-verification
                // subtracts one.
                Long amountVerified = verified ? (long)1 : (long)-1;
                // Compares the stored text with the encrypted arguments, ignoring case. Only the
                // first matching row is used.
                setCursor(getLastDatabase().query(tableName, new String[]{idColumn, verifiedColumn}, bssidColumn + "=? COLLATE NOCASE and " + ssidColumn + "=? COLLATE NOCASE", new String[]{encryptValue(bssid), encryptValue(ssid)}, null, null, null, null));
                if (getCursor() != null) {

                    // update found confidence
                    if (getCursor().moveToFirst()) {
                        existingId = getCursor().getLong(0);
                        amountVerified += getCursor().getLong(1);
                    }

                    // cleanup
                    closeCursor();

                }

                // limit verified count
                amountVerified = Math.min(amountVerified, (long)5);
                amountVerified = Math.max(amountVerified, (long)-5);

                // create content values
                ContentValues confidenceValues = new ContentValues();
                confidenceValues.put(latitudeColumn, encodeTicks(Math.round(latitude * 1E6)));
                confidenceValues.put(longitudeColumn, encodeTicks(Math.round(longitude * 1E6)));
                confidenceValues.put(verifiedColumn, amountVerified);
                confidenceValues.put(timeColumn, Clock.getServerTime() / 1000L);

                // update existing row
                if (existingId >= 0) {
                    getDatabase().update(tableName, confidenceValues, idColumn + "=?", new String[]{FormatUtil.toText(existingId)});
                }

                // insert new row
                else {
                    confidenceValues.put(bssidColumn, encryptValue(bssid));
                    confidenceValues.put(ssidColumn, encryptValue(ssid));
                    getDatabase().insert(tableName, null, confidenceValues);
                }
                cache = null;

            }
            catch (Exception ex) {
                logException(ex);
            }
            finally {
                endSession();
            }
        }
        // Logged after the lock is released. The count comes from a fresh read, because the write
        // cleared the cache.
        Logger.debug("DB Added confidence, count " + FormatUtil.formatNumber(getConfidences().size()));
    }

    // removes a single confidence from the database
    public void removeConfidence(Long confidenceId) {
        int rowCount = 0;
        synchronized (getLock()) {

            try {

                // open a database connection
                openSession("removeConfidence");

                // delete the confidence
                rowCount = getDatabase().delete(tableName, idColumn + "=?", new String[]{FormatUtil.toText(confidenceId)});
                cache = null;

            } catch (Exception ex) {
                logException(ex);
            } finally {
                endSession();
            }
        }
        // Logs only when the delete reported a row, so an unknown id produces no log line.
        if (rowCount > 0) {
            Logger.debug("DB Removed confidence, id " + confidenceId);
        }
    }

    // clean table
    public void clearConfidences() {
        synchronized (getLock()) {

            // clear all confidences from database
            try {

                // open a database session
                openSession("removeConfidences");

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

    // describes the confidences for logs
    public String describeConfidences(ArrayList<ConfidenceEntry> confidences) {
        // Starting from a single space means every entry, including the first, is preceded by a
        // line break. An entry that throws is skipped.
        String result = " ";
        if (confidences != null) {
            for (ConfidenceEntry confidence : confidences) {
                try {
                    result += (result.length() > 0 ? "\r\n" : "") + ("    CONFIDENCE: " + confidence.bssid + ";" + confidence.ssid + ";" + confidence.latitude.toString() + ";" + confidence.longitude.toString() + ";" + confidence.verified.toString());
                } catch (Exception ignored) {
                }
            }
        } else {
            result = "null";
        }
        return result;
    }

}
