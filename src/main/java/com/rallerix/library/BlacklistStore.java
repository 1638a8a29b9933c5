/*
 * Keeps a SQLite table of blocked networks, each row holding an encrypted bssid and ssid, an
 * encoded location, an end time, a not-available flag, a reason and a group id. Reads go through
 * getAll, which fills a cached list and queues lapsed or blank rows in pendingEntries;
 * flushPendingTask, posted on the handler, deletes the queued rows afterwards. find searches that
 * cache by bssid, then by ssid near a location, and deletes any lapsed match it finds, reporting
 * it as not found. Every write runs under getLock() and sets the cache to null so the next read
 * reloads it; pruneUnavailable clears entries against a Wi-Fi scan.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Relies on the base Table for getLock(), the cursor helpers, value encryption and tick encoding;
 * writes are wrapped in openSession/endSession and reads in beginOperation/endOperation.
 */
public class BlacklistStore extends BxDatabaseHelper.Table {

    private static final String TABLE_NAME = "blacklisteds";
    
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_BSSID = "bssid";
    private static final String COLUMN_SSID = "ssid";
    private static final String COLUMN_END = "end";
    private static final String COLUMN_NOT_AVAIL = "notavail";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_ADDRESS = "address";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_REASON = "reason"; 
    private static final String COLUMN_GROUP_ID = "groupid";
    
    /**
     * Values stored in the reason column; within this class only REASON_AUTHENTICATION_FAILURE and
     * REASON_NOT_APPROVED are acted on, both in pruneUnavailable.
     */
    public static final int REASON_CODE_0 = 0;
    public static final int REASON_CODE_1 = 1;
    public static final int REASON_AUTHENTICATION_FAILURE = 2; // authentication failure
    public static final int REASON_CODE_3 = 3;
    public static final int REASON_CODE_4 = 4;
    public static final int REASON_CODE_5 = 5;
    public static final int REASON_NOT_APPROVED = 6; // no approval
    public static final int REASON_CODE_7 = 7;
    public static final int REASON_CODE_8 = 8;
    public static final int REASON_CODE_9 = 9;
    public static final int REASON_CODE_10 = 10;
    
    public BlacklistStore(BandwidthManager bandwidthManager, BxDatabaseHelper databaseHelper) {
        
        super(bandwidthManager, databaseHelper);
        
    }
    
    /**
     * Returns a label that differs in case from TABLE_NAME; the SQL built in getAll uses
     * getTableNames instead.
     */
    @Override public String getTableName() { return "Blacklisteds"; }
    @Override public String getTableNames() { return TABLE_NAME; }
    
    /**
     * Answers true for bssid, ssid, latitude and longitude only, and ignores tableName.
     */
    @Override public Boolean hasColumn(String tableName, String columnName) {
        
        if (columnName.equals(COLUMN_BSSID) ||
            columnName.equals(COLUMN_SSID) ||
            columnName.equals(COLUMN_LATITUDE) || 
            columnName.equals(COLUMN_LONGITUDE))
            return true;
        
        return false;
        
    }

    
    /**
     * Null means the next getAll must reload from the table; when filled it holds only rows that
     * had not lapsed at load time and have a bssid or ssid.
     */
    private ArrayList<BlacklistEntry> cachedEntries = null;

    
    /**
     * Drops before creating, so calling it empties the table; removeAll and the failed-upgrade
     * paths rely on that.
     */
    @Override public void createTable(SQLiteDatabase db) {
        
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + 
                    COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    COLUMN_BSSID + " TEXT, " + // encrypted
                    COLUMN_SSID + " TEXT, " + // encrypted
                    COLUMN_END + " INTEGER, " +
                    COLUMN_NOT_AVAIL + " INTEGER, " +
                    COLUMN_NAME + " TEXT, " + // encrypted
                    COLUMN_ADDRESS + " TEXT, " + // encrypted
                    COLUMN_LATITUDE + " INTEGER, " +
                    COLUMN_LONGITUDE + " INTEGER, " +
                    COLUMN_REASON + " INTEGER, " +
                    COLUMN_GROUP_ID + " INTEGER" +
                  ")");
        
        Logger.info("DB Created blacklisteds");
        
        // The cache is reset here because an emptied table must not keep being served from a list
        // read before the drop.
        this.cachedEntries = null;
        
    }

    /**
     * Only upgrades from version 90 (column encoding) and 96 (encryption) change anything; any
     * other old version leaves the table as is.
     */
    @Override public void upgradeTable(SQLiteDatabase db, int oldVersion) {
        
        if (oldVersion == 90) {
            
            try {
                
                // Convert columns to encoded types
                DbUtils.migrateColumns(db, TABLE_NAME,
                    new String[] { COLUMN_BSSID, COLUMN_SSID, COLUMN_NAME, COLUMN_ADDRESS },
                    new String[] { COLUMN_LATITUDE, COLUMN_LONGITUDE });
                
            } catch (Exception e) {
                
                Logger.logException(e);
                // On a failed migration the table is rebuilt empty, so every blacklist row is lost
                // but the layout matches createTable.
                createTable(db);
                
            }
            
        } else if (oldVersion == 96) {
            
            try {
                
                // Encrypt columns
                DbUtils.encryptColumns(db, TABLE_NAME,
                    new String[] { COLUMN_BSSID, COLUMN_SSID, COLUMN_NAME, COLUMN_ADDRESS });
                
            } catch (Exception e) {
                
                Logger.logException(e);
                createTable(db);
                
            }
            
        }
        
    }    
    
    /**
     * An inner class, so each entry belongs to a store instance and is built through newEntry. A
     * latitude and longitude of 0.0 means no location, which find treats as matching any location.
     */
    public class BlacklistEntry {
        public Long id = 0L;
        public String bssid = "";
        public String ssid = "";
        public String name = "";
        public String address = "";
        public Double latitude = 0.0;
        public Double longitude = 0.0;
        public Long end = 0L;
        public Boolean notAvailable = false;
        public Integer reason = 0;
        public Long groupId = 0L;
    }
    
    public BlacklistEntry newEntry() {
        return new BlacklistEntry();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the store, so that
     * thread needs one, and the flush task runs on it.
     */
    private Handler handler = new Handler();
    /**
     * Rows that getAll set aside for deletion. Null once they have been flushed or a row has been
     * inserted.
     */
    private ArrayList<BlacklistEntry> pendingEntries = null;
    
    /**
     * Deletes the rows getAll queued, under the same lock as every read and write.
     */
    private Runnable flushPendingTask = new Runnable() {
        
        @Override
        public void run() {
            
            synchronized (getLock()) {
                
                try {
                    
                    if (pendingEntries != null) {
                        
                        // Get a shallow copy to iterate
                        ArrayList<BlacklistEntry> copy = (ArrayList<BlacklistEntry>)pendingEntries.clone();
                        for (BlacklistEntry e : copy) {
                            
                            // A single row with neither bssid nor ssid clears the whole table; the
                            // loop stops because the remaining removals would have nothing left to
                            // delete.
                            if (e.bssid.length() == 0 && e.ssid.length() == 0) {
                                
                                removeAll();
                                
                                break;
                                
                            }
                            
                            // Passing false deletes only the matching row and skips the group
                            // lookup that remove does for not-available marking.
                            remove(e.bssid, e.ssid, e.latitude, e.longitude, false);
                            
                        }
                        
                        // Cleared only once the loop finishes; if a removal throws, the queue
                        // stays set and a later reload adds to it and posts the flush again.
                        pendingEntries = null;
                        
                    }
                    
                } catch (Throwable t) {
                    
                    Logger.logException(t);
                    
                }
                
            }
            
        }
        
    };
    
    /**
     * Returns the cached list when present; otherwise it reads every row, newest end first, keeps
     * the live ones in the cache, queues blank and lapsed ones for deletion and posts the flush.
     * The result is never null: an empty list comes back when the read fails.
     */
    public ArrayList<BlacklistEntry> getAll() {

        synchronized (getLock()) {
            
            if (cachedEntries != null) {
                
                // ArrayList.clone is shallow, so callers get their own list but share the entry
                // objects with the cache; changing an entry's fields changes the cached one too.
                return (ArrayList<BlacklistEntry>)cachedEntries.clone();
                
            } else {
                
                // An existing queue is kept, so rows queued by a read whose flush has not run yet
                // stay queued.
                if (pendingEntries == null)
                    pendingEntries = new ArrayList<BlacklistStore.BlacklistEntry>();
                
                try {
    
                    // Assigned before the query; a failed read clears it again, so the next call
                    // reads the table again.
                    cachedEntries = new ArrayList<BlacklistStore.BlacklistEntry>();
                    
                    beginOperation("getBlacklisteds");
                    
                    // Sorting by end descending means find's first-match searches over the cache
                    // pick, among several matches, the one with the latest end.
                    setCursor(getLastDatabase().rawQuery("SELECT id," + 
                                                         COLUMN_BSSID + "," +
                                                         COLUMN_SSID + "," +
                                                         COLUMN_NAME + "," + 
                                                         COLUMN_ADDRESS + "," +
                                                         COLUMN_LATITUDE + "," +
                                                         COLUMN_LONGITUDE + "," +
                                                         COLUMN_END + "," + 
                                                         COLUMN_NOT_AVAIL + "," +
                                                         COLUMN_REASON + "," + 
                                                         COLUMN_GROUP_ID +
                                                         " FROM " + getTableNames() + 
                                                         " ORDER BY " + COLUMN_END + " DESC", null));
                    
                    if (getCursor() != null) {
                        
                        if (getCursor().moveToFirst()) {
                            
                            do {
                                
                                BlacklistEntry entry = newEntry();
                    			
                                entry.id = getCursor().getLong(0);
                                entry.bssid = decryptValue(getCursor().getString(1));
                                entry.ssid = decryptValue(getCursor().getString(2));
                                // Coordinates are stored as encoded ticks of millionths of a
                                // degree; a value that decodes to 47606200 becomes 47.6062.
                                entry.latitude = ((double)decodeTicks(getCursor().getLong(5))) / 1E06;
                                entry.longitude = ((double)decodeTicks(getCursor().getLong(6))) / 1E06;
                                entry.end = getCursor().getLong(7);
                                // Read back as true only when the stored flag is 1.
                                entry.notAvailable = getCursor().getInt(8) == 1;
                                entry.reason = getCursor().getInt(9);
                                entry.groupId = getCursor().getLong(10);
                                
                                // Rows with neither bssid nor ssid are kept out of the cache and
                                // queued; the flush task responds to them by clearing the table.
                                if (entry.bssid.length() == 0 && entry.ssid.length() == 0) {
                                    
                                    pendingEntries.add(entry);
                                    continue;
    								
                                }
                                
                                // Lapsed rows are kept out of the cache and queued for deletion:
                                // with server time 2000 a row with end 1000 is queued, while end 0
                                // is kept.
                                if (isInEffect(entry)) {
                                    
                                    pendingEntries.add(entry);
                                    continue;
                                    
                                }
                                
                                cachedEntries.add(entry);
                                
                            } while (getCursor().moveToNext());
                            
                        }

                        closeCursor();
                        
                    }
    
                    
                } catch (Exception e) {
                    
                    cachedEntries = null;
                    logException(e);
                    
                } finally {

                    endOperation();
                    
                }
                
                // The flush runs as a later message on the handler's thread, after this call has
                // returned and released the lock, so no rows are deleted while this read is in
                // progress.
                handler.postDelayed(flushPendingTask, 0);
                
                // Instead of returning null, return an empty array list
                if (cachedEntries == null)
                    return new ArrayList<BlacklistEntry>();
                
                // Get a shallow copy to iterate, for thread safety
                return (ArrayList<BlacklistEntry>)cachedEntries.clone();
                    
            }

        }

    }
    
    /**
     * Returns the entry blocking the bssid, or the ssid at the location, or null. Callers must
     * pass non-null arguments: the bssid length is read and the coordinates are unboxed. A lapsed
     * match is deleted and reported as null.
     */
    public BlacklistEntry find(String bssid, String ssid, Double latitude, Double longitude) {
        
        BlacklistEntry foundEntry = null;
        
        synchronized (getLock()) {
            
            BlacklistEntry oldEntry = null;
    
            // getAll fills the cache unless its read failed, in which case nothing is found.
            if (cachedEntries == null)
                getAll();
            
            if (cachedEntries != null) {
                
                // In the cache a bssid match alone is enough; ssid and location are not compared.
                if (bssid.length() > 0) {
                    // Search for a match based on the bssid
                    
                    for (BlacklistEntry oldEntry2 : cachedEntries) {
                        
                        if (oldEntry2.bssid.equalsIgnoreCase(bssid)) {
                            
                            oldEntry = oldEntry2;
                            
                            break;
                            
                        }
                        
                    }
                    
                    if (oldEntry != null)
                        foundEntry = oldEntry;
                    
                }
                
                if (foundEntry == null) {
                    // Search for a match based on the case-insensitive ssid and latitude and longitude
    
                    long lat = Long.MAX_VALUE;
                    long lon = Long.MAX_VALUE;
                    
                    for (BlacklistEntry oldEntry2 : cachedEntries) {
                        
                        if (oldEntry2.ssid.equalsIgnoreCase(ssid)) {
                            
                            // Long.MAX_VALUE marks lat and lon as not yet computed, so the
                            // caller's location is scaled only once, at the first ssid match.
                            if (lat == Long.MAX_VALUE) {
    
                                lat = (long)FormatUtil.toLong(latitude * 1E06 + 0.5);
                                lon = (long)FormatUtil.toLong(longitude * 1E06 + 0.5);
    
                            }
            
                            // Both sides are compared in millionths of a degree with a window of
                            // ±2: a caller at 47.606200 and an entry at 47.606202 scale to roughly
                            // 47606200 and 47606202 and match, while an entry at 47.606203 falls
                            // outside.
                            long oldLat = (long)FormatUtil.toLong(oldEntry2.latitude * 1E06 + 0.5);
                            long oldLon = (long)FormatUtil.toLong(oldEntry2.longitude * 1E06 + 0.5);
    
                            // Near the given location, or an entry stored without a location
                            if ((oldLat >= lat - 2 && oldLat <= lat + 2 &&
                                 oldLon >= lon - 2 && oldLon <= lon + 2) ||
                                (oldLat >= -2 && oldLat <= 2 &&
                                 oldLon >= -2 && oldLon <= 2)) {
    
                                oldEntry = oldEntry2;
                                
                                break;
                                
                            }
                            
                        }
                        
                    }
                    
                    if (oldEntry != null)
                        foundEntry = oldEntry;
                    
                }
                
            } else {
                
                // Reached only when getAll could not fill the cache. The table is queried
                // directly: first bssid together with ssid, then ssid with the exact encoded
                // location, with no ±2 window.
                try {
    
                    beginOperation("getBlacklisted");
                    
                    if (bssid.length() > 0) {
                        
                        setCursor(getLastDatabase().query(TABLE_NAME,
                                                          new String[] { "id", COLUMN_BSSID, COLUMN_SSID, COLUMN_NAME, COLUMN_ADDRESS, COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_END, COLUMN_NOT_AVAIL, COLUMN_REASON, COLUMN_GROUP_ID }, 
                                                          COLUMN_BSSID + "=? COLLATE NOCASE and " + 
                                                          COLUMN_SSID + "=? COLLATE NOCASE", 
                                                          new String[] { encryptValue(bssid), encryptValue(ssid) }, 
                                                          null, null, null, null));
                            
                        if (getCursor() != null) {
                                
                            if (getCursor().moveToFirst() == false) {
    
                                // An empty bssid result is closed so the ssid-and-location query
                                // below is tried instead.
                                closeCursor();
                                
                            }
                            
                        }
                        
                    }
                    
                    if (getCursor() == null) {
                        
                        // The encoded coordinates are written into the SQL text as numbers, while
                        // the ssid is bound as its encrypted form.
                        setCursor(getLastDatabase().query(TABLE_NAME,
                                                          new String[] { "id", COLUMN_BSSID, COLUMN_SSID, COLUMN_NAME, COLUMN_ADDRESS, COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_END, COLUMN_NOT_AVAIL, COLUMN_REASON, COLUMN_GROUP_ID }, 
                                                          COLUMN_SSID + "=? COLLATE NOCASE and " +
                                                          COLUMN_LATITUDE + "=" + FormatUtil.toText(encodeTicks(FormatUtil.toLong(latitude * 1E06 + 0.5))) + " and " +
                                                          COLUMN_LONGITUDE + "=" + FormatUtil.toText(encodeTicks(FormatUtil.toLong(longitude * 1E06 + 0.5))), 
                                                          new String[] { encryptValue(ssid) }, 
                                                          null, null, null, null));
                        
                        if (getCursor() != null) {
                            
                            if (getCursor().moveToFirst() == false) {
    
                                closeCursor();
                                
                            }
                            
                        }
                        
                    }
                    
                    if (getCursor() != null) {
                        
                        // Only the first row is read; these queries have no ORDER BY, so SQLite
                        // decides which of several matches is returned.
                        if (getCursor().moveToFirst()) {
                            
                            oldEntry = newEntry();
                			
                            oldEntry.id = getCursor().getLong(0);
                            oldEntry.bssid = decryptValue(getCursor().getString(1));
                            oldEntry.ssid = decryptValue(getCursor().getString(2));
                            oldEntry.latitude = ((double)decodeTicks(getCursor().getLong(5))) / 1E06;
                            oldEntry.longitude = ((double)decodeTicks(getCursor().getLong(6))) / 1E06;
                            oldEntry.end = getCursor().getLong(7);
                            oldEntry.notAvailable = getCursor().getInt(8) == 1;
                            oldEntry.reason = getCursor().getInt(9);
                            oldEntry.groupId = getCursor().getLong(10);
    							
                        }
                        
                        closeCursor();
                        
                    }
                    
                } catch (Exception e) {
    
                    // An error leaves oldEntry null, so find reports no match.
                    logException(e);
                    
                } finally {
    
                    endOperation();
                    
                }
                
                foundEntry = oldEntry;
                
            }
        
        }
        
        // Runs after the lock is released, and remove takes it again. This catches rows read
        // straight from the table as well as cached rows that lapsed after the cache was loaded.
        if (foundEntry != null) {
            
            if (isInEffect(foundEntry)) {
                
                remove(foundEntry.bssid, foundEntry.ssid, foundEntry.latitude, foundEntry.longitude, false);
                
                foundEntry = null;
                
            }
            
        }
        
        return foundEntry;
    
    }
    
    
    /**
     * Runs find for each bssid and returns the match with the latest end, or null when none match.
     */
    public BlacklistEntry findFirst(ArrayList<String> bssids, String ssid, Double latitude, Double longitude) {
    	
    	BlacklistEntry top = null;
    		
    	// With an empty list the search uses only ssid and location, through find with an empty
    	// bssid.
    	if (bssids.size() > 0) {
    		
    		for (String bssid : bssids) {
    			
    			BlacklistEntry bl = find(bssid, ssid, latitude, longitude);
    			
    			if (bl != null) {
    			
    				// On equal end the earlier match stays. Example: matches with end 100 and then
    				// 200 return the one with 200. Because find can also match by ssid and
    				// location, several bssids may return the same entry.
    				if ((top != null && top.end < bl.end) ||
    				    top == null) {
    				
    					top = bl;
    				
    				}
    				
    			}
    			
    		}
    		
    	} else {
    		
    		BlacklistEntry bl = find("", ssid, latitude, longitude);
    		
    		top = bl;
    		
    	}
    		
    	return top;
    		
    }
    
    
    /**
     * True when end is set and already earlier than server time, that is, when the entry has
     * lapsed. End 0 never lapses, and neither does Long.MAX_VALUE.
     */
    private Boolean isInEffect(BlacklistEntry entry) {
    	
    	if (entry.end.longValue() > 0 && 
    		entry.end.longValue() < Clock.getServerTime()) {
    		
    		return true;
    		
    	}
    	
    	return false;

    }

    
    /**
     * True when findFirst finds a match that has not lapsed; lapsed matches met along the way are
     * deleted by find.
     */
    public Boolean isBlacklisted(ArrayList<String> bssids, String ssid, Double latitude, Double longitude) {
    	
    	BlacklistEntry bl = findFirst(bssids, ssid, latitude, longitude);

    	return bl != null;

    }


    /**
     * Same test for a single bssid; an empty bssid searches by ssid and location only.
     */
    public Boolean isBlacklisted(String bssid, String ssid, Double latitude, Double longitude) {
        
        BlacklistEntry bl = find(bssid, ssid, latitude, longitude);
        
        return bl != null;

    }


    /**
     * Does nothing for an empty ssid. With a non-empty ssid but no bssids nothing is removed or
     * inserted; only the log line is written.
     */
    public void addAll(ArrayList<String> bssids, String ssid, Double latitude, Double longitude, Long end, Boolean notAvailable, Integer reason) {
    	
    	if (ssid.length() != 0) {
    		
    		Long groupId = 0L;
    			
    		// Several bssids share a group id taken from server time, so removeByGroupId can
    		// delete them together; a single bssid gets 0, which means no group.
    		if (bssids.size() > 1)
    			groupId = Clock.getServerTime();
    			
			// remove all bssids from blacklist 
			for (String bssid : bssids) 
				remove(bssid, ssid, latitude, longitude, false);
    			
			// add entry for each bssid
			for (String bssid : bssids) 
				insertRow(bssid, ssid, latitude, longitude, end, notAvailable, reason, groupId);
			
			// The first getAll reloads the cache that insertRow reset; the second is served from
			// that reload.
			Logger.info("DB Added blacklisteds, " + ssid + " (" + (bssids.size() > 0 ? Logger.quote(bssids.toString().replace("[", "").replace("]", "")) : "") + "), count " + FormatUtil.toText(getAll().size()) + describe(getAll()));
    		
		}
    	
	}
		
    
    /**
     * Replaces any row for the bssid with one ungrouped row (group id 0); an empty ssid is
     * ignored. With an empty bssid, the row removed first is the one with the same ssid and exact
     * location.
     */
    public void add(String bssid, String ssid, Double latitude, Double longitude, Long end, Boolean notAvailable, Integer reason) {
    	
    	if (ssid.length() != 0) {
    			
            // remove the bssid from blacklist 
            remove(bssid, ssid, latitude, longitude, false);
            
            // add entry for the bssid
            insertRow(bssid, ssid, latitude, longitude, end, notAvailable, reason, 0L);
            
            Logger.info("DB Added blacklisted, " + ssid + " (" + (bssid.length() > 0 ? Logger.quote(bssid) : "") + "), count " + FormatUtil.toText(getAll().size()) + describe(getAll()));

        }
            
    }

    
    /**
     * Inserts one row without any duplicate check and without checking ssid; add and addAll call
     * remove first so each bssid keeps a single row. Coordinates are stored as encodeTicks of
     * millionths of a degree, the same form that find and remove compare against. An insert
     * failure is logged, not thrown.
     */
    public void insertRow(String bssid, String ssid, Double latitude, Double longitude, Long end, Boolean notAvailable, Integer reason, Long groupId) {
        
        synchronized (getLock()) {
            
            try {
                
                openSession("addBlacklisted");
                
                ContentValues values = new ContentValues();
                values.put(COLUMN_BSSID, encryptValue(bssid));
                values.put(COLUMN_SSID, encryptValue(ssid));
                values.put(COLUMN_LATITUDE, encodeTicks(FormatUtil.toLong(latitude * 1E06 + 0.5)));
                values.put(COLUMN_LONGITUDE, encodeTicks(FormatUtil.toLong(longitude * 1E06 + 0.5)));
                values.put(COLUMN_END, end);
                values.put(COLUMN_NOT_AVAIL, notAvailable);
                values.put(COLUMN_REASON, reason);
                values.put(COLUMN_GROUP_ID, groupId);
                
                getDatabase().insert(TABLE_NAME, null, values);
    			
                // Reset only after the insert succeeds. If the insert throws, the cache keeps its
                // old content. Rows still lapsed are queued again on the next reload.
                cachedEntries = null;
                pendingEntries = null;
                
            } catch (Exception e) {
            	
                logException(e);
                
            } finally {
                
                endSession();
                
            }
        
        }
        
    }


    public void removeAll() {
        
        synchronized (getLock()) {
            
            try {
                
                openSession("removeBlacklisteds");
                
                // Recreating the table deletes every row. pendingEntries is left as is, and its
                // later flush finds no rows to delete.
                createTable(getDatabase());
                
                cachedEntries = null;
    			
            } catch (Exception e) {
                
                logException(e);
                
            } finally {
                
                endSession();
                
            }
        
        }
    
    }


    /**
     * Deletes rather than flags: each bssid goes through remove with group handling on, so a
     * grouped match takes its whole group with it.
     */
    public void markNotAvailable(ArrayList<String> bssids, String ssid, Double latitude, Double longitude) {
    	
		// remove all bssids from blacklist 
		for (String bssid : bssids) 
			remove(bssid, ssid, latitude, longitude, true);
    	
	}
    
    
    /**
     * Same as the list form for one bssid; an empty bssid deletes by ssid and exact location.
     */
    public void markNotAvailable(String bssid, String ssid, Double latitude, Double longitude) {

    	remove(bssid, ssid, latitude, longitude, true);

    }


    /**
     * Deletes the rows for a bssid, or for an ssid and location when bssid is empty. With
     * markNotAvailable it first deletes the whole group of the matching entry. Arguments must be
     * non-null, since the log line calls toString on the coordinates.
     */
    public void remove(String bssid, String ssid, Double latitude, Double longitude, Boolean markNotAvailable) {
    	
        int result = 0;
        
        synchronized (getLock()) {
        	
        	// find may itself delete the entry if it has lapsed. The group is deleted only when
        	// the entry is grouped and its bssid equals the given one, or no bssid was given. find
        	// and removeByGroupId re-enter getLock(), which Java monitors allow.
        	if (markNotAvailable) {
        		
        		BlacklistEntry bl = find(bssid, ssid, latitude, longitude);
        		
        		if (bl != null && bl.groupId != 0 &&
        		    (bssid.length() == 0 || bl.bssid.equalsIgnoreCase(bssid)))
        			removeByGroupId(bl.groupId);
        		
        	}
            
            try {
                
                openSession("removeBlacklisted");
                
                // With a bssid, every row carrying it is deleted whatever its ssid or location;
                // without one, a row must have the same ssid and exactly the same encoded
                // location, with no ±2 window.
                if (bssid.length() > 0) {
                
                    result = getDatabase().delete(TABLE_NAME, COLUMN_BSSID + "=? COLLATE NOCASE",
                                                  new String[] { encryptValue(bssid) });
                    	
                } else {
                	
                    result = getDatabase().delete(TABLE_NAME, COLUMN_SSID + "=? COLLATE NOCASE and " + 
                                                              COLUMN_LATITUDE + "=" + FormatUtil.toText(encodeTicks(FormatUtil.toLong(latitude * 1E06 + 0.5))) + " and " +
                                                              COLUMN_LONGITUDE + "=" + FormatUtil.toText(encodeTicks(FormatUtil.toLong(longitude * 1E06 + 0.5))), 
                                                  new String[] { encryptValue(ssid) });
                	
                }
                	
                // Reset even when no row was deleted, so the next read reloads.
                cachedEntries = null;
    			
            } catch (Exception e) {
            	
                logException(e);
                
            } finally {
                
                endSession();
                
            }
        
        }
        
        // Logged only when at least one row was deleted.
        if (result > 0)
            Logger.info("DB Removed blacklisted, " + ssid + " (" + (bssid.length() > 0 ? Logger.quote(bssid) : "") + ") " + Logger.quote(latitude.toString() + "," + longitude.toString()));

    }
    
    
    /**
     * Deletes every row that carries the group id, bound as text. Id 0 marks ungrouped rows, so
     * passing 0 would delete all of them; the callers in this class pass only non-zero ids.
     */
    public void removeByGroupId(Long group) {
        
        int result = 0;
        
        synchronized (getLock()) {

            try {
                
                openSession("removeBlacklisted");
                
                result = getDatabase().delete(TABLE_NAME, COLUMN_GROUP_ID + "=?",
                                              new String[] { FormatUtil.toText(group) });
    			
                cachedEntries = null;
                
            } catch (Exception e) {
            	
                logException(e);
                
            } finally {
                
                endSession();
                
            }
        
        }
        
        if (result > 0)
            Logger.info("DB Removed " + Integer.toString(result) + " blacklisteds, group id " + FormatUtil.toText(group));

    }


    /**
     * Drops blacklist entries against a Wi-Fi scan: not-available entries that nothing in the scan
     * matches, permanent authentication-failure entries and, when asked, not-approved entries.
     */
    public void pruneUnavailable(ArrayList<WifiController.ScanEntry> results, Boolean includeNotApproved) {
    	
		// With null or empty results nothing is pruned, not even the authentication-failure or
		// not-approved entries.
		if (results != null && results.size() > 0) {
			
			// Iterates a copy, so removals inside the loop, which reset the cache, do not disturb
			// the iteration; rows already deleted with their group may still be visited and then
			// delete nothing.
			for (BlacklistEntry bl : getAll()) {
				
				Boolean remove = false;
				
				if (bl.notAvailable) {
					
					// check all scans for this ssid/bssid; if not there, delete from blacklist
					remove = true;
								
					for (WifiController.ScanEntry scanEntry : results) {
						
						// An entry with a bssid is seen only when that bssid is in the scan; an
						// entry without one is seen when its ssid is.
						if ((bl.bssid.length() > 0 && bl.bssid.equalsIgnoreCase(scanEntry.bssid)) ||
							     
							(bl.bssid.length() == 0 && bl.ssid.equalsIgnoreCase(scanEntry.ssid))) {
							
							remove = false;

							break;
							
						}
							
					}
					
					// A grouped entry stays while any row of its group is seen. Example: group 5
					// holds bssids A and B, and the scan shows only B; A is not seen, but B is, so
					// A is kept.
					if (remove && bl.groupId != 0) {
						
						for (BlacklistEntry blg : getAll()) {
							
							if (blg.groupId.equals(bl.groupId)) {
								
								for (WifiController.ScanEntry scanEntry : results) {
	
									if ((blg.bssid.length() > 0 && blg.bssid.equalsIgnoreCase(scanEntry.bssid)) ||
										     
										(blg.bssid.length() == 0 && blg.ssid.equalsIgnoreCase(scanEntry.ssid))) {
										
										remove = false;

										break;
										
									}
										
								}
								
							}
							
							// Stops scanning the group once one of its rows is seen.
							if (remove == false)
								break;
							
						}
						
					}

					if (remove) {
						
						Logger.info("Blacklist is no longer available, " + bl.ssid + " (" + bl.bssid + ")");
						
						// Group handling is on, so the entry's whole group is deleted with it.
						remove(bl.bssid, bl.ssid, bl.latitude, bl.longitude, true);
						
					}
					
				} else if (bl.end.longValue() == Long.MAX_VALUE && 
                           bl.reason.intValue() == BlacklistStore.REASON_AUTHENTICATION_FAILURE) {
					
					// These entries never lapse by time, since their end is Long.MAX_VALUE, so any
					// non-empty scan removes them here.
					Logger.info("Blacklist is for authentication failure and is permanent, " + bl.ssid + " (" + bl.bssid + ")");
                    
                    remove(bl.bssid, bl.ssid, bl.latitude, bl.longitude, true);
                    
				} else if (includeNotApproved && 
                           bl.reason.intValue() == BlacklistStore.REASON_NOT_APPROVED) {
					
				    // Only removed when includeNotApproved is true; otherwise they stay until
				    // their end passes.
				    Logger.info("Blacklist is for no approval, " + bl.ssid + " (" + bl.bssid + ")");
	                
                    remove(bl.bssid, bl.ssid, bl.latitude, bl.longitude, true);
	                
				}
				
			}

		}
    	
    }

        
    /**
     * Builds a log text with one line per entry, or "null" for a null list.
     */
    public String describe(ArrayList<BlacklistEntry> blacklist) {
    	
    	String values = " ";
    		
    	if (blacklist != null) {
        		
    		for (BlacklistEntry entry : blacklist) {
    			
                try {
    			
    				// values starts as a single space, so it is never empty and each entry,
    				// including the first, is preceded by a line break. end is shown divided by
    				// 1000, and an entry that throws while being formatted is skipped.
    				values = values + (values.length() > 0 ? "\r\n" : "") +
                                "    BLACKLISTED: " +
                                "\"" + entry.ssid + "\"" + " " + Logger.quote(entry.bssid) +
                                (entry.name.length() > 0 ? " " + entry.name : "") + ";" +
                                Logger.quote(entry.latitude.toString() + "," + entry.longitude.toString()) + ";" +
                                FormatUtil.toText(entry.end / 1000) + ";" +
                                entry.reason.toString() + ";" + entry.groupId.toString();
    		
                } catch (Exception e) { }
            
            }
    			
        } else {
    			
        	values = "null";

        }

    	return values;
    	
    }
    

    // The names the server commands and Wi-Fi controller use
    public void addEntry(String bssid, String ssid, Double latitude, Double longitude, Long end, Boolean notAvailable, Integer reason) { add(bssid, ssid, latitude, longitude, end, notAvailable, reason); }
    /**
     * Always deletes without group handling, so other rows in the entry's group stay.
     */
    public void removeEntry(String bssid, String ssid, Double latitude, Double longitude) { remove(bssid, ssid, latitude, longitude, false); }
    /**
     * Empties the table by recreating it.
     */
    public void clearEntries() { removeAll(); }
}
