/*
 * Keeps a list of scouts, each an SSID stored encrypted plus a pattern and an insert time, in a
 * SQLite table with a lazily loaded cache. getScouts loads the cache and returns copies of it.
 * hasScout, hasRecentScout and removeScoutsMatching search that copy with the same
 * case-insensitive match, where an empty pattern on either side matches any pattern. truncateValue
 * inserts a scout only when no match exists yet. Writes run under the base lock inside a session
 * and null the cache.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ScoutTable extends BxDatabaseHelper.Table {

    public class Scout {
        public Long id = 0l;
        public String pattern = "";
        public String ssid = "";
        /**
         * The server clock divided by 1000 at insert; hasRecentScout multiplies it back by 1000
         * before comparing it with the clock.
         */
        public Long time = 0l;
    }

    private static final String TABLE_NAME = "scouts";
    private static final String ID_COLUMN = "id";
    private static final String PATTERN_COLUMN = "pattern";
    private static final String SSID_COLUMN = "ssid";
    private static final String TIME_COLUMN = "time";

    /**
     * Null when not loaded or after a write; getScouts refills it.
     */
    private ArrayList<Scout> scoutCache = null;

    public ScoutTable(BandwidthManager store, BxDatabaseHelper dbh) {
        super(store, dbh);
    }

    @Override
    public String getTableName() {
        return "Scouts";
    }

    @Override
    public String getTableNames() {
        return TABLE_NAME;
    }

    /**
     * Only the ssid column is flagged; the tableName argument is ignored.
     */
    @Override
    public Boolean hasColumn(String tableName, String columnName) {

        // Encrypted columns
        return (columnName.equals(SSID_COLUMN));
    }

    @Override
    public void createTable(SQLiteDatabase db) {

        final String dropQuery = "DROP TABLE IF EXISTS " + TABLE_NAME;

        final String createQuery =
            "CREATE TABLE " + TABLE_NAME + "(" + ID_COLUMN + " INTEGER PRIMARY KEY, " +
            PATTERN_COLUMN + " TEXT, " +
            SSID_COLUMN + " TEXT, " +
            TIME_COLUMN + " INTEGER)";

        db.execSQL(dropQuery);
        db.execSQL(createQuery);

        Logger.log("DB Created " + TABLE_NAME);

        scoutCache = null;
    }
    
    @Override
    public void upgradeTable(SQLiteDatabase db, int version) {
        
        // Recreate table for version 97
        if (version == 97) {
            // Only version 97 acts, and it rebuilds the table, dropping all scouts.
            createTable(db);
        }
    }

    public Scout createScout() {
        return new Scout();
    }

    public ArrayList<Scout> getScouts() {
        synchronized (getLock()) {
        	if (scoutCache != null) {
                return (ArrayList<Scout>)scoutCache.clone();
        	}
        	
            // If reading throws, the catch drops the partial cache, so the caller gets an empty
            // list and the next call retries.
            try {
            	// Set the cache before querying; it is filled as rows are read
            	scoutCache = new ArrayList<Scout>();
            	
                // Query from database
	            beginOperation("getScouts");
	
	            setCursor(getLastDatabase().rawQuery(
	                "SELECT " + ID_COLUMN + "," +
	    	        PATTERN_COLUMN + "," +
	    	        SSID_COLUMN + "," +
	    	        TIME_COLUMN + 
	                " FROM " + TABLE_NAME,
	                null));
	
	            if (getCursor() != null) {
	                if (getCursor().moveToFirst()) {
	                    do {
	                        Scout scout = createScout();
	                        scout.id = getCursor().getLong(0);
	                        scout.pattern = getCursor().getString(1);
	                        scout.ssid = decryptValue(getCursor().getString(2));
	                        scout.time = getCursor().getLong(3);
	                        scoutCache.add(scout);
	                    } while(getCursor().moveToNext());
	                }
	                
	                closeCursor();
	            }
            } catch (Exception e) {
                logException(e);
                scoutCache = null;
            } finally {
                endOperation();
            }
            
            if (scoutCache == null) {
            	return new ArrayList<ScoutTable.Scout>();
            }

            return (ArrayList<Scout>)scoutCache.clone();
        }
    }

    public void truncateValue(String pattern, String ssid) {
        
        synchronized (getLock()) {
        	// A null ssid throws here, outside the try, so the exception leaves the method. An
        	// empty ssid or an existing match (any pattern if either side is empty) inserts
        	// nothing, though the count is still logged.
        	if (ssid.length() > 0 && !hasScout(pattern, ssid)) {
	            try {
	                openSession("addScout");
	     
	                ContentValues values = new ContentValues();
	                values.put(PATTERN_COLUMN, pattern);
	                values.put(SSID_COLUMN, encryptValue(ssid));
	                values.put(TIME_COLUMN, Clock.getServerTime() / 1000);
	         
	                getDatabase().insert(TABLE_NAME, null, values);
	
	                // Invalidate cache
	                scoutCache = null;
	
	            } catch (Exception e) {
	                logException(e);
	            } finally {
	                endSession();
	            }
        	}
        }

        // Runs outside the lock and reloads through getScouts to count rows.
        Logger.log("DB Added scout, count " + FormatUtil.toText(getScouts().size()));
    }

    public Boolean hasScout(String pattern, String ssid) {
        
        // Zero minutes means a match of any age counts.
        return hasRecentScout(pattern, ssid, 0l);
    }

    public Boolean hasRecentScout(String pattern, String ssid, Long minutes) {
        
        Boolean found = false;

        try {
        	for (Scout scout : getScouts()) {
                // The pattern matches when either side is empty or both are equal ignoring case;
                // the ssid must be equal ignoring case. A null field throws, which the catch logs
                // and turns into false.
                if ((scout.pattern.length() == 0 || pattern.length() == 0 ||
                    scout.pattern.equalsIgnoreCase(pattern)) && scout.ssid.equalsIgnoreCase(ssid)) {

                    if (minutes != 0l) {
                        // Skips scouts older than the window, treating the clock as milliseconds:
                        // with minutes 5, time 1000 and the clock at 1400000, the age is 1400000 -
                        // 1000000 = 400000, more than 300000, so that scout is skipped.
                        if (Clock.getServerTime() - scout.time * 1000 > minutes * 60 * 1000) {
                            continue;
                        }
                    }

                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        
        return found;
    }

    public void removeScoutsMatching(String pattern, String ssid) {
        
        try {
            // Iterates a copy from getScouts, so removeScout nulling the cache doesn't disturb the
            // loop. Each removal is a separate session, and an exception stops the remaining
            // removals.
            for (Scout scout : getScouts()) {
                if ((scout.pattern.length() == 0 || pattern.length() == 0 ||
                    scout.pattern.equalsIgnoreCase(pattern)) && scout.ssid.equalsIgnoreCase(ssid)) {

                    removeScout(scout.id);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public void clearScouts() {
        
        synchronized (getLock()) {
            try {
                openSession("removeScouts");

                // createTable drops every scout and nulls the cache itself.
                createTable(getDatabase());
                
            } catch (Exception e) {
                logException(e);
            } finally {
                endSession();
            }
        }
    }
    
    public void removeScout(Long scoutId) {
        int changeCount = 0;

        synchronized (getLock()) {
            try {
                openSession("removeScout");
     
                changeCount = getDatabase().delete(TABLE_NAME, ID_COLUMN + "=?",
                    new String[] { FormatUtil.toText(scoutId) });
    
                scoutCache = null;
            } catch (Exception e) {
                logException(e);
            } finally {
                endSession();
            }
        }

        if (changeCount > 0) {

                Logger.log("DB Removed scout, id " + scoutId);
        }
    }

    public String dumpScouts(ArrayList<Scout> scouts) {

        // The leading space makes every entry, the first included, start with a line break; a null
        // time skips that scout.
        String result = " ";

        if (scouts != null) {

            for (Scout scout : scouts) {

                try {
                    result += ((result.length() > 0) ? "\r\n" : "") +
                        "    SCOUT: " +
                        scout.pattern + ";" +
                        scout.ssid + ";" + 
                        scout.time.toString();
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
