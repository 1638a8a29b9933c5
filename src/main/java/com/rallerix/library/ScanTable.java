/*
 * Persists network scan results (network ids, position, signal and cell data) in a SQLite table
 * and serves them through a lazily loaded cache. addScans writes a batch in one transaction,
 * encrypting the network names and storing coordinates as encoded integer millionths of a degree;
 * getScans reverses both when it loads rows into the cache. Every write runs under the base class
 * lock inside a session and then nulls the cache, so the next getScans reloads it. upgradeTable
 * converts the encrypted and encoded columns for two schema versions and rebuilds the table if
 * that fails.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ScanTable extends BxDatabaseHelper.Table {

    //========================================================================
    // Internal members
    //------------------------------------------------------------------------

    // Public classes

    public class Scan {

        /**
         * Assigned by the database; addScans ignores it on insert.
         */
        public Long id = 0l;
        public String bssid = "";
        public String ssid = "";
        /**
         * Degrees; stored as an encoded whole number of millionths, so precision beyond six
         * decimals is lost.
         */
        public Double latitude = 0.0;
        public Double longitude = 0.0;
        public Long accuracy = 0l;
        public String security = "";
        public Integer rssi = 0;
        public Integer channel = 0;
        public String cellId = "";
        /**
         * addScans ignores this and stores its own insert time, the server clock divided by 1000.
         */
        public Long time = 0l;
    }
    
    // Private data

    private static final String TABLE_NAME = "availables";
    private static final String ID_COLUMN = "id";
    private static final String BSSID_COLUMN = "bssid";
    private static final String SSID_COLUMN = "ssid";
    private static final String LATITUDE_COLUMN = "latitude";
    private static final String LONGITUDE_COLUMN = "longitude";
    private static final String ACCURACY_COLUMN = "accuracy";
    private static final String SECURITY_COLUMN = "security";
    private static final String RSSI_COLUMN = "rssi";
    private static final String CHANNEL_COLUMN = "channel";
    private static final String CELLID_COLUMN = "cellid";
    private static final String TIME_COLUMN = "time";

    /**
     * Null until loaded and after any write; getScans builds it and returns copies.
     */
    private ArrayList<Scan> scanCache = null;

    //========================================================================
    // De/constructors
    //------------------------------------------------------------------------

    public ScanTable(BandwidthManager store, BxDatabaseHelper dbh) {
        super(store, dbh);
    }

    //========================================================================
    // Table overrides
    //------------------------------------------------------------------------

    @Override
    public String getTableName() {
        return "Scans";
    }

    @Override
    public String getTableNames() {
        return TABLE_NAME;
    }

    /**
     * The tableName argument is ignored; only these four column names give true.
     */
    @Override
    public Boolean hasColumn(String tableName, String columnName) {

        // Encrypted columns
        return (columnName.equals(BSSID_COLUMN) ||
            columnName.equals(SSID_COLUMN) ||
            columnName.equals(LATITUDE_COLUMN) ||
            columnName.equals(LONGITUDE_COLUMN));
    }

    @Override
    public void createTable(SQLiteDatabase db) {

        final String dropQuery = "DROP TABLE IF EXISTS " + TABLE_NAME;

        // Latitude and longitude are INTEGER because they hold encoded millionths, not degrees.
        final String createQuery =
            "CREATE TABLE " + TABLE_NAME + "(" + ID_COLUMN + " INTEGER PRIMARY KEY, " +
            BSSID_COLUMN + " TEXT, " +
            SSID_COLUMN + " TEXT, " +
            LATITUDE_COLUMN + " INTEGER, " +
            LONGITUDE_COLUMN + " INTEGER, " +
            ACCURACY_COLUMN + " INTEGER, " +
            SECURITY_COLUMN + " TEXT, " +
            RSSI_COLUMN + " INTEGER, " +
            CHANNEL_COLUMN + " INTEGER, " +
            CELLID_COLUMN + " TEXT, " +
            TIME_COLUMN + " INTEGER)";

        db.execSQL(dropQuery);
        db.execSQL(createQuery);

        Logger.log("DB Created scans");

        scanCache = null;
    }
    
    /**
     * Acts only when version is exactly 90 or 96; any other value leaves the table as it is.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int version) {
        
        // Upgrade network and location columns
        if (version == 90) {
            // Version 90 passes the network names and the coordinates as two separate column
            // groups.
            try {
                DbUtils.upgradeColumns(db, TABLE_NAME,
                    new String[] { BSSID_COLUMN, SSID_COLUMN },
                    new String[] { LATITUDE_COLUMN, LONGITUDE_COLUMN });
            }
            
            // Couldn't upgrade, recreate table
            catch (Exception e) {
                Logger.logException(e);
                // Rebuilding drops every stored scan, so a failed conversion trades the data for a
                // usable schema.
                createTable(db);
            }
        }

        // Upgrade network columns
        else if (version == 96) {
            // Version 96 converts only the network name columns.
            try {
                DbUtils.upgradeColumns(db, TABLE_NAME, new String[] { BSSID_COLUMN, SSID_COLUMN });
            }
            
            // Couldn't upgrade, recreate table
            catch (Exception e) {
                Logger.logException(e);
                createTable(db);
            }
        }
    }

    //========================================================================
    // Public method group "Scans" 
    //------------------------------------------------------------------------

    // Scans

    /** 
    * Factory for new Scan objects
    */
    public Scan createScan() {
        return new Scan();
    }

    /**
     * Returns a shallow copy whose Scan objects are shared with the cache. The query has no ORDER
     * BY, so row order is not fixed.
     */
    public ArrayList<Scan> getScans() {
        synchronized (getLock()) {
        	if (scanCache != null) {
        		return (ArrayList<Scan>)scanCache.clone();
        	}
        	
            // On a failure while reading, the catch drops the partial cache, the caller gets an
            // empty list, and the next call retries.
            try {
            	// Set the cache before querying; it is filled as rows are read
            	scanCache = new ArrayList<Scan>();
            	
                // Query from database
	            beginOperation("getScans");
	
	            setCursor(getLastDatabase().rawQuery(
	                "SELECT " + ID_COLUMN + "," +
	        	    BSSID_COLUMN + "," +
	        	    SSID_COLUMN + "," + 
	        	    LATITUDE_COLUMN + "," +
	        	    LONGITUDE_COLUMN + "," +
	        	    ACCURACY_COLUMN + "," +
	        	    SECURITY_COLUMN + "," +
	        	    RSSI_COLUMN + "," +
	        	    CHANNEL_COLUMN + "," +
	                CELLID_COLUMN + "," +
	        	    TIME_COLUMN + 
	                " FROM " + TABLE_NAME,
	                null));
	
	            if (getCursor() != null) {
	                if (getCursor().moveToFirst()) {
	                    do {
	                        Scan scan = createScan();
	                        scan.id = getCursor().getLong(0);
	                        scan.bssid = decryptValue(getCursor().getString(1));
	                        scan.ssid = decryptValue(getCursor().getString(2));
	                        // Reverses the insert encoding: a stored value that decodes to
	                        // 51500000 yields 51.5 degrees.
	                        scan.latitude = Double.valueOf(decodeTicks(getCursor().getLong(3))) / 1000000;
	                        scan.longitude = Double.valueOf(decodeTicks(getCursor().getLong(4))) / 1000000;
	                        scan.accuracy = getCursor().getLong(5);
	                        scan.security = getCursor().getString(6);
	                        scan.rssi = getCursor().getInt(7);
	                        scan.channel = getCursor().getInt(8);
	                        scan.cellId = getCursor().getString(9);
	                        scan.time = getCursor().getLong(10);
	                        scanCache.add(scan);
	                   } while(getCursor().moveToNext());
	                }
	    
	                closeCursor();
	            }
            } catch (Exception e) {
                logException(e);
                scanCache = null;
            } finally {
                endOperation();
            }
            
            if (scanCache == null) {
            	return new ArrayList<ScanTable.Scan>();
            }
    
            return (ArrayList<Scan>)scanCache.clone();
        }
    }

    public void addScans(ArrayList<Scan> scans, Boolean deleteOldScans) {
        synchronized (getLock()) {
            try {
                openSession("addScans");
     
                // One transaction covers the deletes and all inserts; if any step throws,
                // setTransactionSuccessful is skipped and endTransaction in the finally rolls
                // everything back.
                getDatabase().beginTransaction();

                // Delete scans of the same networks from the last hour
                if (deleteOldScans){
	                // All deletes run before any insert, so rows added by this same batch are
	                // never deleted by it.
	                for (Scan scan : scans) {
	                    // Removes rows for the same bssid that are newer than one hour: with the
	                    // clock at 5000000, the cutoff is 5000 - 3600 = 1400 seconds. The match is
	                    // on the encrypted value with NOCASE, so it finds only rows whose stored
	                    // text equals encryptValue's output for this scan.
	                    getDatabase().delete(TABLE_NAME, 
	                    		BSSID_COLUMN + "=? COLLATE NOCASE and " + 
	                    		TIME_COLUMN + ">" + Long.toString((Clock.getServerTime() / 1000) - 3600),
	                    		new String[] { encryptValue(scan.bssid) });
	                }
                }
                
                // Add to database
                for (Scan scan : scans)
                {
                    ContentValues values = new ContentValues();
                    values.put(BSSID_COLUMN, encryptValue(scan.bssid));
                    values.put(SSID_COLUMN, encryptValue(scan.ssid));
                    // Scales degrees to millionths and rounds to the nearest whole: 1.5000004 gives
                    // 1500000.4, which is stored as 1500000.
                    values.put(LATITUDE_COLUMN, encodeTicks(Math.round(scan.latitude * 1000000d)));
                    values.put(LONGITUDE_COLUMN, encodeTicks(Math.round(scan.longitude * 1000000d)));
                    values.put(ACCURACY_COLUMN, scan.accuracy);
                    values.put(SECURITY_COLUMN, scan.security);
                    values.put(RSSI_COLUMN, scan.rssi);
                    values.put(CHANNEL_COLUMN, scan.channel);
                    values.put(CELLID_COLUMN, scan.cellId);
                    values.put(TIME_COLUMN, Clock.getServerTime() / 1000);
             
                    getDatabase().insert(TABLE_NAME, null, values);

                }
         
                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                logException(e);
            } finally {
                try {
                    // The check keeps endTransaction from running when the exception came before
                    // beginTransaction.
                    if (getDatabase() != null && getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                } catch (Exception e) {}

                // Cleared on both success and failure, so the next read always comes from the
                // database.
                scanCache = null;
                endSession();
            }
        }

        // Runs outside the lock and reloads the cache through getScans to log the row count.
        Logger.log("DB Added scans, count " + FormatUtil.toText(getScans().size()));
    }

    public void clearScans() {
        
            synchronized (getLock()) {
                try {
                    openSession("removeScans");
     
                    // Drops and recreates the table, emptying it; createTable also nulls the
                    // cache.
                    createTable(getDatabase());
                    
                    scanCache = null;
                } catch (Exception e) {
                    logException(e);
                } finally {
                    endSession();
                }
            }
    }

    /**
     * Each id is removed in its own lock and session, so the batch isn't atomic: a failure on one
     * id is logged inside removeScan and the rest still run, while a null list throws.
     */
    public void removeScanIds(ArrayList<Long> ids) {

        for (Long id : ids) {

            removeScan(id);
        }
    }

    public void removeScan(Long scanId) {
        // Stays 0 when the delete throws or no row had the id, so only real removals are logged.
        int changeCount = 0;

        synchronized (getLock()) {
            try {
                openSession("removeScan");
    
                changeCount = getDatabase().delete(TABLE_NAME, ID_COLUMN + "=?", new String[] {
                	FormatUtil.toText(scanId) });
    
                scanCache = null;
            } catch (Exception e) {
                logException(e);
            } finally {
                endSession();
            }
        }

        if (changeCount > 0) {

                Logger.log("DB Removed scan, id " + scanId);
        }
    }

   public String dumpScans(ArrayList<Scan> scans) {

        // The leading space makes every entry, the first included, start with a line break.
        String result = " ";

        if (scans != null) {

            for (Scan scan : scans) {

                try {
                    // A null field whose toString is called throws, and that scan is skipped; time
                    // and id are not printed.
                    result += ((result.length() > 0) ? "\r\n" : "") +
                        "    SCAN: " + "\"" + scan.ssid + "\" " + scan.bssid + " " +
                        scan.latitude.toString() + ";" +
                        scan.longitude.toString() + ";" +
                        scan.accuracy.toString() + ";" +
                        scan.security + ";" +
                        scan.rssi.toString() + ";" + 
                        scan.channel.toString() + ";" +
                        scan.cellId;
                } catch (Exception e) {
                    continue;
                }
            }

        } else {
            result = "null";
        }

        return result;
    }
	
}
