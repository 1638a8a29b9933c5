/*
 * Keeps saved network entries in two SQLite tables: one row per entry, and one row per bssid
 * linked to its entry by preapprovedid. Each entry is an ssid with optional bssids, a position,
 * prices, policies and limits. Reads go through an in-memory map of all entries, which
 * getPreapprovedMap builds on first use; the write methods set it to null, so the next read
 * reloads it. findPreapproved matches a network against that map by bssid, then by ssid and
 * distance, and queries the tables only when the map gives nothing. Writes run under the lock from
 * getLock inside a session, most in one transaction, and can ask DbUtils for a sync afterwards.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Implements the Table methods grouped at the end of the class (names, column check, create and
 * upgrade) for its two tables; its only other state is the entry cache and defaultRange.
 */
public class PreapprovedStore extends BxDatabaseHelper.Table {
    // <editor-fold defaultstate="collapsed" desc="Constants">
    
    private final static String m_TABLE_PREAPPROVEDS = "preapproveds";
    /**
     * Link table: one row per bssid, whose preapprovedid holds the id of its entry in the main
     * table; an entry may own any number of these rows.
     */
    private final static String m_TABLE_PREAPPROVEDBSSIDS = "preapprovedbssids";
    
    /**
     * Index on ssid ignoring case plus the stored coordinates, matching the ssid COLLATE NOCASE
     * lookups and the coordinate window in removePreapprovedByLocation.
     */
    private final static String m_INDEX_SSID_LATLNG = "preapprovedsbyssidlatlng";
    private final static String m_INDEX_BSSIDS_PREAPPROVEDID = "preapprovedbssidssbypreapprovedid";
    /**
     * Case-insensitive index on bssid, matching the bssid lookups and deletes, which all use
     * COLLATE NOCASE.
     */
    private final static String m_INDEX_BSSIDS_BSSID = "preapprovedbssidssbybssid";
    
    private final static String m_COLUMN_ID = "id";
    private final static String m_COLUMN_EDITABLE = "editable";
    private final static String m_COLUMN_NAME = "name";
    private final static String m_COLUMN_ADDRESS = "address";
    private final static String m_COLUMN_GEOCODE = "geocode";
    private final static String m_COLUMN_FIXED = "fixed";
    private final static String m_COLUMN_BSSID = "bssid";
    private final static String m_COLUMN_SSID = "ssid";
    
    private final static String m_COLUMN_PRESHAREDKEY = "presharedkey";
    private final static String m_COLUMN_CAPTIVE = "captive";
    
    /**
     * Stored as whole microdegrees (degrees times one million, rounded), not as reals.
     */
    private final static String m_COLUMN_LATITUDE = "latitude";
    private final static String m_COLUMN_LONGITUDE = "longitude";
    private final static String m_COLUMN_ACCURACY = "accuracy";
    /**
     * Radius around the stored position; findPreapproved accepts a position within the larger of
     * this and the caller's accuracy.
     */
    private final static String m_COLUMN_RANGE = "range";
    
    private final static String m_COLUMN_DISPLAY = "display";
    
    private final static String m_COLUMN_VISITEDID = "visitedid";
    private final static String m_COLUMN_MAXSECONDS = "maxseconds";
    private final static String m_COLUMN_MAXBYTES = "maxbytes";
    
    private final static String m_COLUMN_BUYPOLICY = "buypolicy";
    private final static String m_COLUMN_BUYPRICE = "buyprice";
    private final static String m_COLUMN_BUYTAG = "buytag";
    private final static String m_COLUMN_SELLPOLICY = "sellpolicy";
    private final static String m_COLUMN_SELLPRICE = "sellprice";
    private final static String m_COLUMN_SELLTAG = "selltag";
    
    /**
     * A zero read from the table becomes Long.MAX_VALUE in memory; removeExpired compares this
     * column with Clock.getServerTime and skips zero.
     */
    private final static String m_COLUMN_EXPIRATION = "expiration";
    
    /**
     * Seconds from Clock.getServerTime at insert; removePreapprovedsByAge compares it with a
     * cut-off in seconds.
     */
    private final static String m_COLUMN_TIME = "time";
    private final static String m_COLUMN_UPDATED = "updated";
    
    private final static String m_COLUMN_OBJECTID = "objectid";
    
    private final static String m_COLUMN_PREAPPROVEDID = "preapprovedid";
    
    /**
     * Values of the editable column. Removal by kind groups them into two sets: HOME, IMPORT and
     * LEARN as one, USER and MANUAL as the other.
     */
    public static int PREAPPROVED_USER = 0;
    public static int PREAPPROVED_HOME = 1;
    public static int PREAPPROVED_MANUAL = 2;
    public static int PREAPPROVED_IMPORT = 3;
    public static int PREAPPROVED_LEARN = 4;
    // The kinds as the callers name them: rows from the server, added by the user, imported
    public static int TYPE_PREAPPROVED = PREAPPROVED_USER;
    public static int TYPE_MANUAL = PREAPPROVED_MANUAL;
    public static int TYPE_IMPORTED = PREAPPROVED_IMPORT;
    
    /**
     * Values of the display column; this class stores and reads them but applies none of them
     * itself.
     */
    public static int DISPLAY_DEFAULT = 0;
    public static int DISPLAY_SHOW = 1;
    public static int DISPLAY_HIDE = 2;
    public static int DISPLAY_ONLY = 3;
    
    /**
     * Values that findPreapproved writes to Preapproved.matched to tell how an entry was found;
     * MATCH_NONE is the default for an entry that was never matched.
     */
    public static int MATCH_NONE = 0;
    public static int MATCH_SSID = 1;
    public static int MATCH_LOCATION = 2;
    public static int MATCH_BSSID = 3;
    
    // </editor-fold>
    
    public class Preapproved {
        public Long id = 0L;
        public Integer editable = PREAPPROVED_USER;
        public String name = "";
        public String address = "";
        public String geocode = "";
        public Boolean fixed = true;
        /**
         * Never null for entries from the cache: an entry without link rows gets an empty list.
         */
        public ArrayList<String>bssids = new ArrayList<String>();
        public String ssid = "";
        
        public String presharedKey = "";
        public String captive = "";
        
        /**
         * Degrees; the tables hold these values times one million.
         */
        public Double latitude = 0.0;
        public Double longitude = 0.0;
        public Long accuracy = 0L;
        public Long range = 0L;
        
        public Integer display = DISPLAY_DEFAULT;
        
        public Long visitedId = 0L;
        public Long maxSeconds = 0L;
        public Long maxBytes = 0L;
        public Long buyPolicy = 0L;
        public Float buyPrice = 0f;
        public String buyTag = "";
        public Long sellPolicy = 0L;
        public Float sellPrice = 0f;
        public String sellTag = "";
        
        /**
         * Long.MAX_VALUE is never below the current server time, so removeExpired never deletes a
         * row read with this value.
         */
        public Long expiration = Long.MAX_VALUE;
        
        public Long time = 0L;
        public Long updated = 0L;
        
        public Long objectId = 0L;
        
        /**
         * Held only in memory; nothing in this class changes these three fields from their
         * defaults.
         */
        public Integer duration = 1;
        public Double active = 0.0;
        public Double offset = 0.0;
        
        /**
         * Set by findPreapproved on the object it returns, and on the same-ssid cached objects it
         * passes while matching by position, so a cached entry keeps the kind from the last search
         * that touched it.
         */
        public Integer matched = MATCH_NONE;
        
        public Preapproved() { }
    }
    
    public PreapprovedStore(BandwidthManager context, BxDatabaseHelper helper) {
        super(context, helper);
    }
    
    /**
     * Preapproved is an inner class and needs an enclosing store, so outside code creates entries
     * through this method.
     */
    public Preapproved newPreapproved() { return new Preapproved(); }
    
    /**
     * All entries keyed by row id, in the order the main-table query returns them; null means not
     * loaded yet or dropped after a write.
     */
    private LinkedHashMap<Long,Preapproved> cache = null;
    /**
     * Floor for the accuracy used in findPreapproved, and upper limit of the accuracy for a
     * geocode lookup in addPreapproved; it is compared directly with range values.
     */
    private Long defaultRange = 100L;

    /**
     * Builds the cache lazily and returns the shared map itself, not a copy. The map is assigned
     * before loading and cleared again if loading throws; that call then returns an empty map.
     */
    public LinkedHashMap<Long,Preapproved> getPreapprovedMap() {
        synchronized(getLock())
        {
            // Each write except setVisitedId resets cache to null, so this shortcut returns data
            // loaded after the last such write.
            if (this.cache != null) {return this.cache;}
            
            this.cache = new LinkedHashMap<Long,Preapproved>();
            try {
                beginOperation("getPreapproveds");
                
                // Link rows grouped by owner id, filled first so that each entry can take its list
                // while the second query runs.
                HashMap<Long,ArrayList<String>> bssids = new HashMap<Long,ArrayList<String>>();
                
                // Ordering by preapprovedid keeps all link rows of one owner together, which the
                // loop relies on: it opens a new list only when the owner id changes. For rows
                // with owners 5, 5, 7 it builds two lists, two bssids for 5 and one for 7.
                setCursor(getLastDatabase().rawQuery("SELECT id,preapprovedid,bssid FROM " + m_TABLE_PREAPPROVEDBSSIDS + " ORDER BY preapprovedid ASC, id ASC", null));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        
                        Long currentId = 0L;
                        ArrayList<String> currentBssids = null;
                        
                        do {
                            String bssid = getCursor().getString(2);
                            // Empty bssid strings are dropped, so cached lists hold no empty
                            // values.
                            if (bssid.length() > 0) {
                                
                                if (!currentId.equals(getCursor().getLong(1))) {
                                    
                                    currentId = getCursor().getLong(1);
                                    currentBssids = new ArrayList<String>();
                                    bssids.put(currentId,currentBssids);
                                    
                                }
                                
                                currentBssids.add(bssid);
                                
                            }
                        } while (getCursor().moveToNext());
                    }
                    closeCursor();
                }

                // The positional getters below follow the column order of this SELECT, not the
                // CREATE TABLE order, where display comes right after range.
                setCursor(getLastDatabase().rawQuery("SELECT id,editable,name,address,geocode,fixed,ssid,presharedkey,captive,latitude,longitude,accuracy,range,visitedid,maxseconds,maxbytes,buypolicy,buyprice,buytag,sellpolicy,sellprice,selltag,expiration,time,updated,objectid,display FROM " + m_TABLE_PREAPPROVEDS, null));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        do {
                            Preapproved preapproved = newPreapproved();
                            
                            preapproved.id = getCursor().getLong(0);
                            preapproved.editable = getCursor().getInt(1);
                            preapproved.name = getCursor().getString(2);
                            preapproved.address = getCursor().getString(3);
                            preapproved.geocode = getCursor().getString(4);
                            preapproved.fixed = (getCursor().getInt(5) == 1);
                            preapproved.ssid = getCursor().getString(6);
                            preapproved.presharedKey = getCursor().getString(7);
                            preapproved.captive = getCursor().getString(8);
                            // coordinates are stored as microdegrees
                            preapproved.latitude = (double)getCursor().getLong(9) / 1000000d;
                            preapproved.longitude = (double)getCursor().getLong(10) / 1000000d;
                            preapproved.accuracy = getCursor().getLong(11);
                            preapproved.range = getCursor().getLong(12);
                            preapproved.visitedId = getCursor().getLong(13);
                            preapproved.maxSeconds = getCursor().getLong(14);
                            preapproved.maxBytes = getCursor().getLong(15);
                            preapproved.buyPolicy = getCursor().getLong(16);
                            preapproved.buyPrice = getCursor().getFloat(17);
                            preapproved.buyTag = getCursor().getString(18);
                            preapproved.sellPolicy = getCursor().getLong(19);
                            preapproved.sellPrice = getCursor().getFloat(20);
                            preapproved.sellTag = getCursor().getString(21);
                            // A stored zero is read as no expiry, Long.MAX_VALUE.
                            preapproved.expiration = (getCursor().getLong(22) == 0L ? Long.MAX_VALUE : getCursor().getLong(22));
                            preapproved.time = getCursor().getLong(23);
                            preapproved.updated = getCursor().getLong(24);
                            preapproved.objectId = getCursor().getLong(25);
                            preapproved.display = getCursor().getInt(26);
                            
                            // An entry with no link rows gets a fresh empty list instead of null,
                            // so callers can loop over bssids without a check.
                            preapproved.bssids = bssids.get(preapproved.id);
                            if (preapproved.bssids == null) {preapproved.bssids = new ArrayList<String>();}
                            
                            // id is the primary key, so each row gives exactly one map entry.
                            this.cache.put(preapproved.id, preapproved);
                            
                        } while (getCursor().moveToNext());
                    }
                    closeCursor();
                }
            }
            catch(Exception ex) {
                logException(ex);
                // A failed load leaves cache null, so the next call loads again instead of serving
                // a half-filled map.
                this.cache = null;
            }
            finally {
                endOperation();
            }

            // After a failure the caller gets a fresh empty map that is not the cache, so adding
            // to it changes nothing stored.
            return (this.cache == null) ? new LinkedHashMap<Long,Preapproved>() : this.cache;
        }
    }

    /**
     * Returns only the MANUAL entries, as the cached objects themselves in cache order; on any
     * failure it returns the list built so far.
     */
    public ArrayList<Preapproved> getEditableList() {
        ArrayList<Preapproved> preapproveds = new ArrayList<Preapproved>();

        try
        {
            LinkedHashMap<Long,Preapproved> cache = getPreapprovedMap();
            for (Preapproved info : cache.values()) {
                if (info.editable == PREAPPROVED_MANUAL) {
                    preapproveds.add(info);
                }
            }
        }
        catch(Exception ex)
        {
            Logger.logException(ex);
        }
        
        return preapproveds;
    }
    
    /**
     * Picks cached entries inside a box, not a circle. The edges come from LocationTracker offsets
     * of plus and minus distanceKm times 1000 on each axis. For distanceKm 5 the offsets are 5000
     * and -5000, and an entry near a corner of the box is accepted although it lies farther from
     * the centre than the midpoints of the edges.
     */
    public LinkedHashMap<Long,Preapproved> getPreapprovedsNear(Double latitude, Double longitude, Integer distanceKm)
    {
        LinkedHashMap<Long,Preapproved> list = new LinkedHashMap<Long,Preapproved>();

        // Loaded outside the lock; this is the shared cache or, after a failed load, an empty map.
        LinkedHashMap<Long,Preapproved> cache = getPreapprovedMap();

        // The entries in the returned map are the shared cached objects, keyed by id in cache
        // order.
        synchronized(getLock())
        {
            Double north = LocationTracker.offsetLatitude(latitude,longitude,distanceKm.longValue() * 1000L);
            Double south = LocationTracker.offsetLatitude(latitude,longitude,distanceKm.longValue() * -1000L);
            Double east = LocationTracker.offsetLongitude(latitude,longitude,distanceKm.longValue() * 1000L);
            Double west = LocationTracker.offsetLongitude(latitude,longitude,distanceKm.longValue() * -1000L);

            for (Preapproved info : cache.values())
            {
                if ((info.longitude >= west) && (info.longitude <= east) &&
                    (info.latitude >= south) && (info.latitude <= north))
                {
                    list.put(info.id, info);
                }
            }
        }
        
        return list;
    }

    /**
     * Matching order: a cached entry with the same ssid and bssid gives MATCH_BSSID. Otherwise,
     * when a bssid is given, same-ssid entries are tried by location. The database is queried only
     * when the cache yields nothing. matched is written on the shared cached object, so other
     * holders of that entry see the latest match kind.
     */
    public Preapproved findPreapproved(String bssid, String ssid, Double latitude, Double longitude, Long accuracy) {
        
        // Raises small accuracies to defaultRange: with 100, an accuracy of 30 becomes 100, while
        // 250 stays 250.
        accuracy = Math.max(accuracy, defaultRange);
        
        synchronized(getLock()) {

            Preapproved info = null;
            
            // Called to load this.cache; if the load fails, this.cache stays null and both cache
            // passes are skipped.
            getPreapprovedMap();
            
            if (this.cache != null) {
                
                // First pass: the first cached entry in cache order whose ssid equals ssid
                // ignoring case and which owns a bssid equal to bssid ignoring case is returned at
                // once.
                for (Preapproved preapproved : this.cache.values()) {
                    if (preapproved.ssid.equalsIgnoreCase(ssid)) {
                        
                        for (String _bssid : preapproved.bssids) {
                            if (_bssid.equalsIgnoreCase(bssid)) {
                                
                                preapproved.matched = MATCH_BSSID;
                                
                                return preapproved;
                                
                            }
                        }
                        
                    }
                }
                
                // Same-ssid matching by position is tried only when a bssid is given; with an
                // empty bssid the search goes straight to the database.
                if (bssid.length() > 0) {
                    
                    // Both coordinates at zero mean no position. The confidence table is asked for
                    // one by bssid and ssid, and its coordinates are used when it returns an
                    // entry.
                    if ((latitude == 0d) && (longitude == 0d)) {
                        ConfidenceTable.ConfidenceEntry confidenceEntry = this.app.getConfidenceTable().findConfidence(bssid, ssid, 0.0, 0.0, 0L);
                        if (confidenceEntry != null) {
                            latitude = confidenceEntry.latitude;
                            longitude = confidenceEntry.longitude;
                        }
                    }
                    
                    Preapproved alternativeInfo = null;
                    for (Preapproved preapproved : this.cache.values()) {
                        if (preapproved.ssid.equalsIgnoreCase(ssid)) {
                            
                            // Written before the checks, so every same-ssid entry passed over
                            // keeps MATCH_SSID on the shared object.
                            preapproved.matched = MATCH_SSID;
                            
                            // Without a position, the first same-ssid entry in cache order is
                            // returned. With a position, an entry closer than the larger of the
                            // raised accuracy and its range gives MATCH_LOCATION: with accuracy
                            // 100 and range 250, a distance of 180 matches and 300 does not.
                            if ((latitude == 0d) && (longitude == 0d)) {
                                return preapproved;
                            } else if (LocationTracker.haversineDistance(preapproved.latitude, preapproved.longitude, latitude, longitude) <= Math.max(accuracy, preapproved.range)) {
                                
                                preapproved.matched = MATCH_LOCATION;
                                
                                return preapproved;
                            } else if ((preapproved.editable == PREAPPROVED_HOME) || (preapproved.editable == PREAPPROVED_IMPORT) || (preapproved.editable == PREAPPROVED_LEARN)) {
                                // HOME, IMPORT and LEARN entries are returned on ssid alone, out
                                // of range too, with MATCH_SSID.
                                return preapproved;
                            }
                            
                            // Other out-of-range entries are kept only as a fallback; the last one
                            // seen in cache order is returned when nothing better turns up.
                            alternativeInfo = preapproved;
                            
                        }
                    }
                    
                    // So when the bssid is not empty and any cached entry shares the ssid, the
                    // database is not queried.
                    if (alternativeInfo != null) {
                        
                        alternativeInfo.matched = MATCH_SSID;
                        
                        return alternativeInfo;
                    }
                    
                }
                
            }
            
            // Database path, reached when the cache held no usable match or failed to load. It
            // leaves the cursor on the chosen main row, or sets it to null when nothing matches.
            try {
                beginOperation("getPreapproved");
                
                Integer matched = MATCH_NONE;
                
                // Looks the bssid up in the link table ignoring case; when several owners share
                // it, the lowest link id wins.
                setCursor(getLastDatabase().query(m_TABLE_PREAPPROVEDBSSIDS, new String[] {m_COLUMN_ID, m_COLUMN_PREAPPROVEDID, m_COLUMN_BSSID}, m_COLUMN_BSSID + "=?" + " COLLATE NOCASE", new String[] {bssid}, null, null, m_COLUMN_ID + " ASC", null));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        
                        matched = MATCH_BSSID;
                        
                        Long id = getCursor().getLong(1);
                        
                        closeCursor();
                        
                        // Loads the owning row; if that row is missing, the cursor is closed and
                        // the method returns null.
                        setCursor(getLastDatabase().query(m_TABLE_PREAPPROVEDS, new String[] {m_COLUMN_ID, m_COLUMN_EDITABLE, m_COLUMN_NAME, m_COLUMN_ADDRESS, m_COLUMN_GEOCODE, m_COLUMN_FIXED, m_COLUMN_SSID, m_COLUMN_PRESHAREDKEY, m_COLUMN_CAPTIVE, m_COLUMN_LATITUDE, m_COLUMN_LONGITUDE, m_COLUMN_ACCURACY, m_COLUMN_RANGE, m_COLUMN_VISITEDID, m_COLUMN_MAXSECONDS, m_COLUMN_MAXBYTES, m_COLUMN_BUYPOLICY, m_COLUMN_BUYPRICE, m_COLUMN_BUYTAG, m_COLUMN_SELLPOLICY, m_COLUMN_SELLPRICE, m_COLUMN_SELLTAG, m_COLUMN_EXPIRATION, m_COLUMN_TIME, m_COLUMN_UPDATED, m_COLUMN_OBJECTID, m_COLUMN_DISPLAY}, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(id)}, null, null, null, null));
                        if (getCursor() != null) {
                            if (!getCursor().moveToFirst()) {
                                closeCursor();
                            }
                        }
                        
                    } else if ((bssid.length() > 0) && ((latitude != 0d) || (longitude != 0d))) {
                        
                        // Reached when no link row has this bssid but both a bssid and a position
                        // are given; a row found by distance is reported as MATCH_LOCATION.
                        matched = MATCH_LOCATION;
                        
                        closeCursor();
                        
                        // All rows with this ssid, ignoring case, in table order; the loop stops
                        // at the first row whose stored position lies within the larger of
                        // accuracy and that row's range.
                        setCursor(getLastDatabase().query(m_TABLE_PREAPPROVEDS, new String[] {m_COLUMN_ID, m_COLUMN_EDITABLE, m_COLUMN_NAME, m_COLUMN_ADDRESS, m_COLUMN_GEOCODE, m_COLUMN_FIXED, m_COLUMN_SSID, m_COLUMN_PRESHAREDKEY, m_COLUMN_CAPTIVE, m_COLUMN_LATITUDE, m_COLUMN_LONGITUDE, m_COLUMN_ACCURACY, m_COLUMN_RANGE, m_COLUMN_VISITEDID, m_COLUMN_MAXSECONDS, m_COLUMN_MAXBYTES, m_COLUMN_BUYPOLICY, m_COLUMN_BUYPRICE, m_COLUMN_BUYTAG, m_COLUMN_SELLPOLICY, m_COLUMN_SELLPRICE, m_COLUMN_SELLTAG, m_COLUMN_EXPIRATION, m_COLUMN_TIME, m_COLUMN_UPDATED, m_COLUMN_OBJECTID, m_COLUMN_DISPLAY}, m_COLUMN_SSID + "=?" + " COLLATE NOCASE", new String[] {ssid}, null, null, null, null));
                        if (getCursor() != null) {
                            if (getCursor().moveToFirst()) {
                                
                                do {
                                    if (getCursor().getString(6).equalsIgnoreCase(ssid)) {
                                        
                                        if ((latitude == 0d) && (longitude == 0d)) {
                                            matched = MATCH_SSID;
                                            break;
                                        } else if (LocationTracker.haversineDistance((double)getCursor().getLong(9) / 1000000d, (double)getCursor().getLong(10) / 1000000d, latitude, longitude) <= Math.max(accuracy, getCursor().getLong(12))) {
                                            // break leaves the cursor on this row, which the code
                                            // below reads.
                                            break;
                                        }
                                        
                                    }
                                } while (getCursor().moveToNext());
                                
                                // no row in range: nothing matched
                                if (getCursor().isAfterLast()) {
                                    closeCursor();
                                }
                            } else {
                                closeCursor();
                            }
                        }
                        
                    } else {

                        // No link row for the bssid, and either no bssid or no position: nothing
                        // more is looked up and the result is null.
                        closeCursor();
                        
                    }
                }
                
                // Returning here inside try still runs endOperation in finally.
                if (getCursor() == null) {return null;}
                
                // The result is a new object outside the cache, so its matched does not change
                // cached entries.
                info = newPreapproved();

                info.id = getCursor().getLong(0);
                info.editable = getCursor().getInt(1);
                info.name = getCursor().getString(2);
                info.address = getCursor().getString(3);
                info.geocode = getCursor().getString(4);
                info.fixed = (getCursor().getInt(5) == 1);
                info.ssid = getCursor().getString(6);
                info.presharedKey = getCursor().getString(7);
                info.captive = getCursor().getString(8);
                info.latitude = (double)getCursor().getLong(9) / 1000000d;
                info.longitude = (double)getCursor().getLong(10) / 1000000d;
                info.accuracy = getCursor().getLong(11);
                info.range = getCursor().getLong(12);
                info.visitedId = getCursor().getLong(13);
                info.maxSeconds = getCursor().getLong(14);
                info.maxBytes = getCursor().getLong(15);
                info.buyPolicy = getCursor().getLong(16);
                info.buyPrice = getCursor().getFloat(17);
                info.buyTag = getCursor().getString(18);
                info.sellPolicy = getCursor().getLong(19);
                info.sellPrice = getCursor().getFloat(20);
                info.sellTag = getCursor().getString(21);
                info.expiration = (getCursor().getLong(22) == 0L ? Long.MAX_VALUE : getCursor().getLong(22));
                info.time = getCursor().getLong(23);
                info.updated = getCursor().getLong(24);
                info.objectId = getCursor().getLong(25);
                info.display = getCursor().getInt(26);
                
                // Reads the link rows with a cursor of its own, so the shared cursor still points
                // at this row; unlike the cache, this list keeps empty bssid strings.
                info.bssids = getBssids(info.id, info.ssid);
                
                info.matched = matched;

                // Closed only after every column has been read.
                closeCursor();
            }
            catch(Exception ex) {
                // Any failure is logged and info is returned as it stands, null if the failure
                // came before it was created.
                logException(ex);
            }
            finally {
                endOperation();
            }
            
            return info;
            
        }
    }

    /**
     * A preapprovedId of zero means no entry and gives null without loading the cache; any other
     * id gives the cached object, or null when it is absent.
     */
    public Preapproved findByRecord(ConnectionRegistry.CaptiveEntry record) {
        synchronized(getLock()) {
            
            Preapproved info = null;
            
            if (record.preapprovedId != 0) {
                info = this.getPreapprovedMap().get(record.preapprovedId);
            }
            
            return info;
        }
    }

    /**
     * Returns the cached object itself, so changes to it are seen by every holder until the next
     * reload.
     */
    public Preapproved getById(Long id) {
        synchronized(getLock())
        {
            return this.getPreapprovedMap().get(id);
        }
    }
    
    /**
     * Reads one entry's link rows straight from the database, in link id order. Exceptions reach
     * the caller, and the local cursor is closed in every case. The ssid parameter is not used.
     */
    private ArrayList<String> getBssids(Long id, String ssid) {

        ArrayList<String> bssids = new ArrayList<String>();

        Cursor cursor = null;
        try
        {
            cursor = getLastDatabase().rawQuery("SELECT id,preapprovedid,bssid FROM " + m_TABLE_PREAPPROVEDBSSIDS + " WHERE " + "preapprovedid=?" + " ORDER BY " + m_COLUMN_ID + " ASC", new String[] {FormatUtil.formatInteger(id)});
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        bssids.add(cursor.getString(2));
                    }  while (cursor.moveToNext());
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return bssids;
    }

    /**
     * Runs the full search, so it sets matched on cached entries just as findPreapproved does.
     */
    public Boolean hasPreapproved(String bssid, String ssid, Double latitude, Double longitude, Long accuracy)
    {
        return (findPreapproved(bssid, ssid, latitude, longitude, accuracy) != null);
    }

    /**
     * Writes a batch of entries, deletes the stored rows they replace, and returns how many of
     * them replaced nothing. An empty newList does nothing and returns 0, with no sync and no log.
     * The caller's entries are changed: id becomes the new row id, and presharedKey and captive
     * hold the encrypted values.
     */
    public Long replaceAll(LinkedHashMap<Long,Preapproved> newList, Boolean sync)
    {
        int size = 0;
        
        if (newList.size() != 0)
        {
            
            // Built from the current cache. preapprovedGuids holds the first-seen USER rows
            // without an objectId but with an ssid and a buy or sell tag, keyed by exact-case
            // ssid. matchedIds holds later rows of that kind with the same ssid.
            // preapprovedObjectIds holds USER rows by positive objectId, and preapprovedBssids
            // maps every cached bssid to its owner, the last owner winning.
            HashMap<String,Long> preapprovedGuids = new HashMap<String,Long>();
            ArrayList<Long> matchedIds = new ArrayList<Long>();
            
            HashMap<Long,Long> preapprovedObjectIds = new HashMap<Long,Long>();
            HashMap<String,Long> preapprovedBssids = new HashMap<String,Long>();
            
            synchronized(getLock())
            {
                LinkedHashMap<Long,Preapproved> newCache = getPreapprovedMap();
                
                for (Preapproved preapproved : newCache.values()) {
                    if (preapproved.editable == PREAPPROVED_USER) {
                        // For two such rows with ssid x, ids 4 then 9 in cache order, 4 goes into
                        // preapprovedGuids and 9 into matchedIds for deletion.
                        if ((preapproved.objectId == 0L) && (preapproved.ssid.length() > 0) && ((preapproved.buyTag.length() > 0) || (preapproved.sellTag.length() > 0)) ) {
                            if (preapprovedGuids.containsKey(preapproved.ssid)) {
                                matchedIds.add(preapproved.id);
                            } else {
                                preapprovedGuids.put(preapproved.ssid, preapproved.id);
                            }
                        } else if (preapproved.objectId > 0) {
                            preapprovedObjectIds.put(preapproved.objectId, preapproved.id);
                        }
                    }

                    // Covers entries of every kind, not only USER ones, so a new entry with a
                    // known bssid replaces whichever row owns it.
                    for (String bssid : preapproved.bssids) {
                        preapprovedBssids.put(bssid, preapproved.id);
                    }
                }
            }

            synchronized(getLock())
            {
                try
                {
                    // All deletes and inserts run in one transaction; if anything throws,
                    // endTransaction runs without setTransactionSuccessful and rolls them all
                    // back.
                    openSession("addPreapproveds");
                    getDatabase().beginTransaction();
                    
                    int removed = 0;
                    
                    // Duplicate rows are removed first, together with their link rows.
                    for (Long id : matchedIds) {
                        removed += getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(id)});
                        getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + "=?", new String[] {FormatUtil.formatInteger(id)});
                    }
                    
                    for (Preapproved preapproved : newList.values()) {
                        // Entries with an empty ssid are skipped entirely: they are neither
                        // inserted nor counted.
                        if (preapproved.ssid.length() > 0) {
                            
                            // Reset for each entry, so removed counts only the rows this entry
                            // replaced; the duplicate deletions above do not count.
                            removed = 0;
                            
                            // An entry with a positive objectId replaces the USER row with that
                            // objectId; one with objectId zero replaces the first-seen tagged USER
                            // row with the same exact-case ssid.
                            if ((preapproved.objectId > 0) && (preapprovedObjectIds.containsKey(preapproved.objectId))) {
                                Long id = preapprovedObjectIds.get(preapproved.objectId);
                                removed += getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(id)});
                                getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + "=?", new String[] {FormatUtil.formatInteger(id)});
                            } else if ((preapproved.objectId == 0) && (preapproved.ssid.length() > 0) && (preapprovedGuids.containsKey(preapproved.ssid))) {
                                Long id = preapprovedGuids.get(preapproved.ssid);
                                removed += getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(id)});
                                getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + "=?", new String[] {FormatUtil.formatInteger(id)});
                            }

                            // Each known bssid removes its owner row and every link row for that
                            // bssid, matched ignoring case, although the map lookup itself is
                            // exact-case. Deleting a row already removed above returns 0 and adds
                            // nothing.
                            for (String bssid : preapproved.bssids) {
                                if (preapprovedBssids.containsKey(bssid)) {
                                    Long id = preapprovedBssids.get(bssid);
                                    removed += getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(id)});
                                    getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + "=?", new String[] {FormatUtil.formatInteger(id)});
                                    getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_BSSID + "=?" + " COLLATE NOCASE", new String[] {bssid});
                                }
                            }
                            
                            // Scaled to microdegrees and rounded to the nearest whole, for negative
                            // values too. For example, 37.1234567 becomes 37123457, and -1.2345678
                            // becomes -1234568.
                            Long latitudeE6 = Math.round(preapproved.latitude * (double)1000000);
                            Long longitudeE6 = Math.round(preapproved.longitude * (double)1000000);
                            
                            // Counts only entries that replaced no row: of three new entries where
                            // one shares an objectId with a stored row, 2 are counted.
                            if (removed == 0) {
                                size++;
                            }

                            ContentValues row = new ContentValues();
                            
                            row.put(m_COLUMN_EDITABLE, preapproved.editable);
                            row.put(m_COLUMN_NAME, preapproved.name.trim());
                            row.put(m_COLUMN_ADDRESS, preapproved.address.trim());
                            row.put(m_COLUMN_GEOCODE, preapproved.geocode.trim());
                            row.put(m_COLUMN_FIXED, (preapproved.fixed ? 1 : 0));
                            row.put(m_COLUMN_SSID, preapproved.ssid);
                            // The caller's object keeps the encrypted value.
                            preapproved.presharedKey = encryptValue(preapproved.presharedKey);
                            row.put(m_COLUMN_PRESHAREDKEY, preapproved.presharedKey);
                            preapproved.captive = encryptValue(preapproved.captive);
                            row.put(m_COLUMN_CAPTIVE, preapproved.captive);
                            row.put(m_COLUMN_LATITUDE, latitudeE6);
                            row.put(m_COLUMN_LONGITUDE, longitudeE6);
                            row.put(m_COLUMN_ACCURACY, preapproved.accuracy);
                            row.put(m_COLUMN_RANGE, preapproved.range);
                            row.put(m_COLUMN_VISITEDID, preapproved.visitedId);
                            row.put(m_COLUMN_MAXSECONDS, preapproved.maxSeconds);
                            row.put(m_COLUMN_MAXBYTES, preapproved.maxBytes);
                            row.put(m_COLUMN_BUYPOLICY, preapproved.buyPolicy);
                            row.put(m_COLUMN_BUYPRICE, preapproved.buyPrice);
                            row.put(m_COLUMN_BUYTAG, preapproved.buyTag);
                            row.put(m_COLUMN_SELLPOLICY, preapproved.sellPolicy);
                            row.put(m_COLUMN_SELLPRICE, preapproved.sellPrice);
                            row.put(m_COLUMN_SELLTAG, preapproved.sellTag);
                            // Zero is stored as Long.MAX_VALUE, and readers also turn a stored
                            // zero into that value, so both paths agree.
                            row.put(m_COLUMN_EXPIRATION, (preapproved.expiration == 0L ? Long.MAX_VALUE : preapproved.expiration));
                            // Insert time in seconds, the unit removePreapprovedsByAge compares
                            // with.
                            row.put(m_COLUMN_TIME, Clock.getServerTime() / 1000L);
                            row.put(m_COLUMN_UPDATED, preapproved.updated);
                            row.put(m_COLUMN_OBJECTID, preapproved.objectId);
                            row.put(m_COLUMN_DISPLAY, preapproved.display);
                            
                            // Overwrites the caller's id with the new row id.
                            // SQLiteDatabase.insert returns -1 when the insert fails.
                            preapproved.id = getDatabase().insert(m_TABLE_PREAPPROVEDS, null, row);
                            
                            // Each bssid becomes one link row, empty strings included, although
                            // the cache drops empty ones when it loads.
                            if (preapproved.bssids.size() > 0) {
                                for (String bssid : preapproved.bssids) {
                                    ContentValues bssidRow = new ContentValues();
                                    
                                    bssidRow.put(m_COLUMN_PREAPPROVEDID, preapproved.id);
                                    bssidRow.put(m_COLUMN_BSSID, bssid);
                                    
                                    getDatabase().insert(m_TABLE_PREAPPROVEDBSSIDS, null, bssidRow);
                                }
                            }
                        }
                    }
                    
                    getDatabase().setTransactionSuccessful();
                }
                catch (Exception ex)
                {
                    logException(ex);
                }
                finally
                {
                    try
                    {
                        // Ends the transaction only if one is open; it commits only when
                        // setTransactionSuccessful was reached.
                        if ((getDatabase() != null) && getDatabase().inTransaction())
                        {
                            getDatabase().endTransaction();
                        }
                    }
                    catch (Exception ex) { }
                    
                    // Reset in every case, so the next read shows what the tables hold after the
                    // commit or the rollback.
                    this.cache = null;
                    
                    endSession();
                }
            }
            
            if (sync) {
                DbUtils.getInstance().requestSync();
            }
            
            // getPreapprovedMap reloads the cache from the tables here, so the logged count is the
            // stored total after the batch.
            Logger.log("DB Added " + FormatUtil.toText(newList.size()) + " preapproveds, count " + getPreapprovedMap().size());
        }
        return (long)size;
    }
    
    /**
     * Wraps a single bssid in a list; an empty bssid gives an empty list, so no link row is
     * written.
     */
    public Long addPreapprovedWithSsid(Integer editable, String name, String address, String geocode, Boolean fixed, String bssid, String ssid, String presharedKey, String captive, Double latitude, Double longitude, Long accuracy, Long range, Integer display, Long visitedId, Long maxSeconds, Long maxBytes, Long buyPolicy, Float buyPrice, String buyTag, Long sellPolicy, Float sellPrice, String sellTag, Long expiration, Long updated, Long objectId, Boolean sync) {
        ArrayList<String> bssids = new ArrayList<String>();
        if (bssid.length() > 0) {bssids.add(bssid);}
        
        return addPreapproved(editable, name, address, geocode, fixed, bssids, ssid, presharedKey, captive, latitude, longitude, accuracy, range, display, visitedId, maxSeconds, maxBytes, buyPolicy, buyPrice, buyTag, sellPolicy, sellPrice, sellTag, expiration, updated, objectId, sync);
    }
    
    /**
     * Adds one entry and returns its new row id: 0 for an empty ssid, and otherwise the value of
     * SQLiteDatabase.insert, which is -1 on failure. Stored rows with the same ssid at the same
     * position, or owning any of the bssids, are removed first.
     */
    public Long addPreapproved(Integer editable, String name, String address, String geocode, Boolean fixed, ArrayList<String> bssids, String ssid, String presharedKey, String captive, Double latitude, Double longitude, Long accuracy, Long range, Integer display, Long visitedId, Long maxSeconds, Long maxBytes, Long buyPolicy, Float buyPrice, String buyTag, Long sellPolicy, Float sellPrice, String sellTag, Long expiration, Long updated, Long objectId, Boolean sync) {
        Long id = 0L;
        
        Preapproved preapproved = null;
        
        synchronized(getLock()) {
        
            // An empty ssid is refused before anything is read or deleted.
            if (ssid.length() == 0) {return 0L;}
            
            // Only the first bssid takes part in the search, and range is passed as the accuracy.
            preapproved = findPreapproved(bssids.size() > 0 ? bssids.get(0) : "", ssid, latitude, longitude, range);

            // Removes rows with this ssid whose stored coordinates lie within 2 microdegrees of
            // the new ones. These inner removals pass false for sync; the caller's sync flag is
            // applied once at the end.
            removePreapprovedByLocation(ssid, latitude, longitude, false);
            
            if (bssids.size() > 0) {
                // Each bssid removes the row that owns it. An empty string in the list would
                // delete every row with this ssid, since removePreapprovedByBssid treats an empty
                // bssid that way.
                for (String bssid : bssids) {removePreapprovedByBssid(bssid, ssid, false);}
            }
            
            // If an entry still matches after the removals, the earlier match is dropped and a new
            // id is assigned; otherwise the old match's id is written into the new row below.
            if (preapproved != null) {if (findPreapproved(bssids.size() > 0 ? bssids.get(0) : "", ssid, latitude, longitude, range) != null) {preapproved = null;}}
            
            // A geocode is looked up only when none is given and the accuracy is above zero and at
            // most defaultRange, for example 50 with the default of 100.
            if ((geocode.length() == 0) && (accuracy > 0L) && (accuracy <= defaultRange)) {
                geocode = this.app.getLocationTracker().getAddressForCoordinates(latitude, longitude);
            }

            try
            {
                openSession("addPreapproved");

                ContentValues row = new ContentValues();
                
                if (preapproved != null) {row.put(m_COLUMN_ID, preapproved.id);} // replace match
                
                row.put(m_COLUMN_EDITABLE, editable);
                row.put(m_COLUMN_NAME, name.trim());
                row.put(m_COLUMN_ADDRESS, address.trim());
                row.put(m_COLUMN_GEOCODE, geocode.trim());
                row.put(m_COLUMN_FIXED, (fixed ? 1 : 0));
                row.put(m_COLUMN_SSID, ssid);
                row.put(m_COLUMN_PRESHAREDKEY, encryptValue(presharedKey));
                row.put(m_COLUMN_CAPTIVE, encryptValue(captive));
                row.put(m_COLUMN_LATITUDE, Math.round(latitude * (double)1000000));
                row.put(m_COLUMN_LONGITUDE, Math.round(longitude * (double)1000000));
                row.put(m_COLUMN_ACCURACY, accuracy);
                row.put(m_COLUMN_RANGE, range);
                row.put(m_COLUMN_VISITEDID, visitedId);
                row.put(m_COLUMN_MAXSECONDS, maxSeconds);
                row.put(m_COLUMN_MAXBYTES, maxBytes);
                row.put(m_COLUMN_BUYPOLICY, buyPolicy);
                row.put(m_COLUMN_BUYPRICE, buyPrice);
                row.put(m_COLUMN_BUYTAG, buyTag);
                row.put(m_COLUMN_SELLPOLICY, sellPolicy);
                row.put(m_COLUMN_SELLPRICE, sellPrice);
                row.put(m_COLUMN_SELLTAG, sellTag);
                row.put(m_COLUMN_EXPIRATION, expiration);
                row.put(m_COLUMN_TIME, Clock.getServerTime() / 1000L);
                row.put(m_COLUMN_UPDATED, updated);
                row.put(m_COLUMN_OBJECTID, objectId);
                row.put(m_COLUMN_DISPLAY, display);
                
                // The new row id, or -1 on failure, becomes both the owner of the link rows and
                // the return value.
                id = getDatabase().insert(m_TABLE_PREAPPROVEDS, null, row);

                if (bssids.size() > 0) {
                    for (String bssid : bssids) {
                        row = new ContentValues();
                        
                        row.put(m_COLUMN_PREAPPROVEDID, id);
                        row.put(m_COLUMN_BSSID, bssid);
                        
                        getDatabase().insert(m_TABLE_PREAPPROVEDBSSIDS, null, row);
                    }
                }
                
                // Reset here only on success; on failure the removals above have already reset it.
                this.cache = null;
            }
            catch(Exception ex)
            {
                logException(ex);
            }
            finally
            {
                endSession();
            }
            
        }
        
        if (sync) {DbUtils.getInstance().requestSync();}
        
        // Replaced means the id of the earlier match was written into the new row.
        if (preapproved != null) {Logger.log("DB Replaced preapproved, id " + id.toString() + " " + ssid);}
        else {Logger.log("DB Added preapproved, id " + id.toString() + " " + ssid);}
        
        return id;
    }
    
    /**
     * Writes visitedId only when it differs from the object's value, then updates that object. The
     * cache is not reset, so in memory the change is seen only through this object.
     */
    public void setVisitedId(Preapproved preapprovedEntry, Long visitedId)
    {
        try
        {
            if (!preapprovedEntry.visitedId.equals(visitedId))
            {
                ContentValues row = new ContentValues();

                row.put(m_COLUMN_VISITEDID, visitedId);
                getDatabase().update(m_TABLE_PREAPPROVEDS, row, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(preapprovedEntry.id)});

                preapprovedEntry.visitedId = visitedId;
            }
        }
        catch (Exception ex)
        {
            logException(ex);
        }
    }

    /**
     * Deletes one entry and its link rows in one transaction. count is the number of main rows
     * deleted, 0 or 1, and only an actual deletion is logged; sync is requested whenever the flag
     * asks for it, even if nothing was deleted.
     */
    public void removePreapprovedById(Long id, Boolean sync) {
        int count = 0;
        
        synchronized(getLock()) {
        
            try
            {
                openSession("removePreapproved(id)");
                getDatabase().beginTransaction();

                count = getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(id)});
                getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + "=?", new String[] {FormatUtil.formatInteger(id)});

                getDatabase().setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                logException(ex);
            }
            finally
            {
                try
                {
                    if ((getDatabase() != null) && getDatabase().inTransaction())
                    {
                        getDatabase().endTransaction();
                    }
                }
                catch (Exception ex) { }
                
                this.cache = null;
                
                endSession();
            }
            
        }
        
        if (sync) {DbUtils.getInstance().requestSync();}
        
        if (count > 0) {Logger.log("DB Removed preapproved, id " + id.toString());}
    }

    /**
     * With a bssid, it removes the entry owning the first link row found for that bssid, ignoring
     * case, then every remaining link row with that bssid; ssid then serves only for the log. With
     * an empty bssid, it removes every entry with the ssid, ignoring case, along with its link
     * rows.
     */
    public void removePreapprovedByBssid(String bssid, String ssid, Boolean sync)
    {
        int count = 0;

        synchronized(getLock())
        {
            try
            {
                openSession("removePreapproved(bssid)");
                getDatabase().beginTransaction();
                
                if (bssid.length() > 0)
                {
                    // There is no ORDER BY, so when several entries share the bssid, the one
                    // removed depends on table order.
                    setCursor(getDatabase().query(m_TABLE_PREAPPROVEDBSSIDS, new String[] {m_COLUMN_ID, m_COLUMN_PREAPPROVEDID, m_COLUMN_BSSID}, m_COLUMN_BSSID + "=?" + " COLLATE NOCASE", new String[] {bssid}, null, null, null, null));
                    if (getCursor() != null)
                    {
                        if (getCursor().moveToFirst())
                        {
                            count = getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(getCursor().getLong(1))});
                            getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + "=?", new String[] {FormatUtil.formatInteger(getCursor().getLong(1))});
                        }
                        
                        closeCursor();
                    }

                    // Clears the bssid from any other owner; those entries stay but no longer
                    // match by it.
                    getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_BSSID + "=?" + " COLLATE NOCASE", new String[] {bssid});
                }
                else
                {
                    // Link rows go first because the subquery finds their owners through the main
                    // rows, which the next statement deletes.
                    getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + " IN (SELECT " + m_COLUMN_ID + " FROM " + m_TABLE_PREAPPROVEDS + " WHERE " + m_COLUMN_SSID + "=?" + " COLLATE NOCASE)", new String[] {ssid});
                    count = getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_SSID + "=?" + " COLLATE NOCASE", new String[] {ssid});
                }
                
                getDatabase().setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                logException(ex);
            }
            finally
            {
                try
                {
                    if ((getDatabase() != null) && getDatabase().inTransaction())
                    {
                        getDatabase().endTransaction();
                    }
                }
                catch (Exception ex) { }

                this.cache = null;
                
                endSession();
            }
        }
        
        if (sync) {DbUtils.getInstance().requestSync();}
        
        if (count > 0) {Logger.log("DB Removed preapproved by bssid, " + ssid + " (" + Logger.redact(bssid) + ")");}
    }
    
    /**
     * Removes every entry with the ssid, ignoring case, whose stored latitude and longitude each
     * lie within 2 microdegrees of the given ones, together with its link rows.
     */
    public void removePreapprovedByLocation(String ssid, Double latitude, Double longitude, Boolean sync)
    {
        int count = 0;
        
        synchronized(getLock()) {
            
            try
            {
                openSession("removePreapproved(ssid)");
                getDatabase().beginTransaction();

                // Each bound is the coordinate times one million plus 0.5, cut to a whole number,
                // then minus or plus 2. For latitude 37.1234567 that gives 37123457, so stored
                // latitudes 37123455 to 37123459 match. The coordinates are written into the SQL
                // as numbers; only ssid is bound.
                setCursor(getDatabase().query(m_TABLE_PREAPPROVEDS, new String[] {m_COLUMN_ID, m_COLUMN_SSID, m_COLUMN_LATITUDE, m_COLUMN_LONGITUDE}, m_COLUMN_SSID + "=?" + " COLLATE NOCASE and " + m_COLUMN_LATITUDE + ">=" + FormatUtil.formatInteger(FormatUtil.toDouble(latitude * (double)1000000 + 0.5).longValue() - 2L) + " and " + m_COLUMN_LATITUDE + "<=" + FormatUtil.formatInteger(FormatUtil.toDouble(latitude * (double)1000000 + 0.5).longValue() + 2L) + " and " + m_COLUMN_LONGITUDE + ">=" + FormatUtil.formatInteger(FormatUtil.toDouble(longitude * (double)1000000 + 0.5).longValue() - 2L) + " and " + m_COLUMN_LONGITUDE + "<=" + FormatUtil.formatInteger(FormatUtil.toDouble(longitude * (double)1000000 + 0.5).longValue() + 2L), new String[] {ssid}, null, null, null, null));
                if (getCursor() != null)
                {
                    if (getCursor().moveToFirst())
                    {
                        do
                        {
                            // count sums the main rows deleted and is used only for the log line.
                            count += getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(getCursor().getLong(0))});
                            getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + "=?", new String[] {FormatUtil.formatInteger(getCursor().getLong(0))});
                        }
                        while (getCursor().moveToNext());
                    }
                    closeCursor();
                }

                getDatabase().setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                logException(ex);
            }
            finally
            {
                try
                {
                    if ((getDatabase() != null) && getDatabase().inTransaction())
                    {
                        getDatabase().endTransaction();
                    }
                }
                catch (Exception ex) { }

                this.cache = null;
                
                endSession();
            }
            
        }
        
        if (sync) {DbUtils.getInstance().requestSync();}
        
        if (count > 0) {Logger.log("DB Removed preapproved by loc, " + ssid + " (" + Logger.redact(latitude.toString() + "," + longitude.toString()) + ")");}
    }
    
    /**
     * home selects HOME, IMPORT and LEARN rows, and user selects USER and MANUAL rows; with both
     * false the clause stays empty and nothing is deleted. A sync is requested whenever a row was
     * deleted, since there is no flag.
     */
    public void removePreapprovedsByEditable(Boolean home, Boolean user)
    {
        int count = 0;
        
        synchronized(getLock())
        {
            try
            {
                openSession("removePreapprovedsByEditable");
                getDatabase().beginTransaction();

                    String editableClause = "";
                    if (home) {
                        // The length check puts " or " between the groups: with both flags the
                        // clause is (editable=1 or editable=3 or editable=4) or (editable=0 or
                        // editable=2).
                        editableClause += (editableClause.length() > 0 ? " or " : "") + "(" + m_COLUMN_EDITABLE + "=" + Integer.toString(PREAPPROVED_HOME) + " or " + m_COLUMN_EDITABLE + "=" + Integer.toString(PREAPPROVED_IMPORT) + " or " + m_COLUMN_EDITABLE + "=" + Integer.toString(PREAPPROVED_LEARN) + ")";
                    }
                    if (user) {
                        editableClause += (editableClause.length() > 0 ? " or " : "") + "(" + m_COLUMN_EDITABLE + "=" + Integer.toString(PREAPPROVED_USER) + " or " + m_COLUMN_EDITABLE + "=" + Integer.toString(PREAPPROVED_MANUAL) + ")";
                    }
                    
                    if (editableClause.length() > 0) {
                        
                        setCursor(getDatabase().query(m_TABLE_PREAPPROVEDS, new String[] {m_COLUMN_ID, m_COLUMN_SSID, m_COLUMN_LATITUDE, m_COLUMN_LONGITUDE}, editableClause, null, null, null, null, null));
                        if (getCursor() != null) {
                            if (getCursor().moveToFirst()) {
                                do {
                                    count += getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(getCursor().getLong(0))});
                                    getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + "=?", new String[] {FormatUtil.formatInteger(getCursor().getLong(0))});
                                } while (getCursor().moveToNext());
                            }
                            closeCursor();
                        }
                        
                    }

                getDatabase().setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                logException(ex);
            }
            finally
            {
                try
                {
                    if ((getDatabase() != null) && getDatabase().inTransaction())
                    {
                        getDatabase().endTransaction();
                    }
                }
                catch (Exception ex) { }
                
                this.cache = null;
                
                endSession();
            }
            
        }
        
        if (count > 0) {DbUtils.getInstance().requestSync();}
        
        if (count > 0) {Logger.log("DB Removed " + FormatUtil.toText(count) + " preapproveds");}
    }
    
    /**
     * Removes USER and MANUAL rows whose stored time is more than days before now; rows of other
     * kinds stay whatever their age.
     */
    public void removePreapprovedsByAge(Long days) {
        // One day is 60000 x 60 x 24 = 86,400,000 ms, so days 30 moves the cut-off back
        // 2,592,000,000 ms.
        Long expirationDate = Clock.getServerTime() - days * 60000L * 60L * 24L;
        // time is stored in seconds, so the cut-off is converted to seconds as well.
        Long expirationSeconds = expirationDate / 1000L;
        
        int count = 0;
        
        synchronized(getLock())
        {
            try
            {
                openSession("removePreapprovedsByAge");
                getDatabase().beginTransaction();

                    setCursor(getDatabase().query(m_TABLE_PREAPPROVEDS, new String[] {m_COLUMN_ID, m_COLUMN_SSID, m_COLUMN_LATITUDE, m_COLUMN_LONGITUDE}, m_COLUMN_TIME + "<" + expirationSeconds.toString() + " and (" + m_COLUMN_EDITABLE + "=" + Integer.toString(PREAPPROVED_USER) + " or " + m_COLUMN_EDITABLE + "=" + Integer.toString(PREAPPROVED_MANUAL) + ")", null, null, null, null, null));
                    if (getCursor() != null)
                    {
                        if (getCursor().moveToFirst())
                        {
                            do
                            {
                                count += getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(getCursor().getLong(0))});
                                getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + "=?", new String[] {FormatUtil.formatInteger(getCursor().getLong(0))});
                            }
                            while (getCursor().moveToNext());
                        }
                        closeCursor();
                    }

                getDatabase().setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                logException(ex);
            }
            finally
            {
                try
                {
                    if ((getDatabase() != null) && getDatabase().inTransaction())
                    {
                        getDatabase().endTransaction();
                    }
                }
                catch (Exception ex) { }
                
                this.cache = null;
                
                endSession();
            }
            
        }
        
        if (count > 0) {DbUtils.getInstance().requestSync();}
        
        // Logged even when nothing was removed.
        Logger.log("DB Removed " + FormatUtil.toText(count) + " preapproveds by age older than " + FormatUtil.formatDate(expirationSeconds * 1000L));
    }
    
    /**
     * Removes rows whose expiration lies before the current server time, compared in the unit
     * Clock.getServerTime returns. Zero is excluded and Long.MAX_VALUE is never earlier, so rows
     * without expiry stay.
     */
    public void removeExpired() {
        int count = 0;
        
        Long nowValue = Clock.getServerTime();
        
        synchronized(getLock()) {
            
            try
            {
                openSession("removePreapprovedsByExpiration");
                getDatabase().beginTransaction();

                setCursor(getDatabase().query(m_TABLE_PREAPPROVEDS, new String[] {m_COLUMN_ID, m_COLUMN_SSID, m_COLUMN_LATITUDE, m_COLUMN_LONGITUDE}, m_COLUMN_EXPIRATION + "<" + nowValue.toString() + " and " + m_COLUMN_EXPIRATION + ">0", null, null, null, null, null));
                if (getCursor() != null)
                {
                    if (getCursor().moveToFirst())
                    {
                        do
                        {
                            count += getDatabase().delete(m_TABLE_PREAPPROVEDS, m_COLUMN_ID + "=?", new String[] {FormatUtil.formatInteger(getCursor().getLong(0))});
                            getDatabase().delete(m_TABLE_PREAPPROVEDBSSIDS, m_COLUMN_PREAPPROVEDID + "=?", new String[] {FormatUtil.formatInteger(getCursor().getLong(0))});
                        }
                        while (getCursor().moveToNext());
                    }
                    closeCursor();
                }

                getDatabase().setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                logException(ex);
            }
            finally
            {
                try
                {
                    if ((getDatabase() != null) && getDatabase().inTransaction())
                    {
                        getDatabase().endTransaction();
                    }
                }
                catch (Exception ex) { }
                
                this.cache = null;
                
                endSession();
            }
            
        }
        
        if (count > 0) {DbUtils.getInstance().requestSync();}
        
        Logger.log("DB Removed " + FormatUtil.toText(count) + " preapproveds by expiration");
    }
    
    /**
     * Drops and recreates both tables and their indexes through createTable and discards the
     * cache, so every entry is lost.
     */
    public void deleteAll() {
        synchronized(getLock()) {
            try
            {
                openSession("removePreapproveds");
                createTable(getDatabase());
                this.cache = null;
            }
            catch (Exception ex)
            {
                logException(ex);
            }
            finally
            {
                endSession();
            }
        }
    }

    /**
     * Full format without filters: every entry is included, since every name contains the empty
     * string.
     */
    public String formatPreapproveds(LinkedHashMap<Long,Preapproved> list)
    {
        return formatPreapprovedsFiltered(list, false, false, "");
    }
    
    /**
     * Builds one text line per entry with its bssids, address and coordinates, plus the key and
     * captive values in the full form, passing these through Logger.redact. A null map gives
     * "null" and an empty one gives a single space.
     */
    public String formatPreapprovedsFiltered(LinkedHashMap<Long,Preapproved> list, Boolean compact, Boolean visited, String contextName) {
        // Starts as one space, so its length is never zero and every line, the first included, is
        // preceded by CR LF.
        String value = " ";

        if (list != null)
        {
            if (list.size() > 0)
            {
                for (Preapproved info : list.values())
                {
                    // With visited set, entries whose visitedId is zero or less are left out.
                    if (visited && (info.visitedId <= 0L)) {continue;}
                    
                    // Filters by a case-sensitive substring of the name; an empty contextName
                    // keeps every entry.
                    boolean appendInfo = info.name.contains(contextName);
                    
                    try {
                        if (appendInfo) {
                            String bssid = "";
                            for (String b : info.bssids)
                            {
                                // Joins the bssids with commas: two bssids x and y give x,y.
                                bssid += (bssid.length() > 0 ? "," : "") + b;
                            }
                            
                            // The compact form leaves out key, captive, limits, sell price and
                            // tag, and times.
                            if (compact)
                            {
                                value += (value.length() > 0 ? "\r\n" : "") + "    PREAPPROVED: \"" + info.ssid + "\" " + Logger.redact(bssid) + " " + info.id + ";" + info.name + ";" + Logger.redact(info.address.replace('\r', ' ').replace('\n', ' ')) + ";" + Logger.redact(info.latitude.toString() + "," + info.longitude.toString() + "," + info.accuracy.toString() + "m") + ";" + info.visitedId;
                            }
                            else
                            {
                                value += (value.length() > 0 ? "\r\n" : "") + "    PREAPPROVED: \"" + info.ssid + "\" " + Logger.redact(bssid) + " " + info.id + ";" + info.name + ";" + Logger.redact(info.address.replace('\r', ' ').replace('\n', ' ')) + ";" + Logger.redact(info.presharedKey) + ";" + Logger.redact(info.captive) + ";" + Logger.redact(info.latitude.toString() + "," + info.longitude.toString() + "," + info.accuracy.toString() + "m") + ";" + info.visitedId + ";" + info.maxSeconds.toString() + ";" + info.maxBytes.toString() + ";" + info.sellPrice.toString() + ";" + info.sellTag + ";" + info.time.toString() + ";" + info.updated.toString();
                            }
                        }
                    } catch (Exception ex) {
                        // entries that fail to format are skipped
                    }
                }
            }
        }
        else
        {
            value = "null";
        }

        return value;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Table interface">
    
    @Override
    public String getTableName()
    {
        return "Preapproveds";
    }
    
    @Override
    public String getTableNames()
    {
        return m_TABLE_PREAPPROVEDS + "," + m_TABLE_PREAPPROVEDBSSIDS;
    }
    
    @Override
    public Boolean hasColumn(String tableName, String columnName)
    {
        // True only for the presharedkey and captive columns of the main table, the two columns
        // that encryptValue writes and upgradeTable encrypts.
        return (tableName.equals(m_TABLE_PREAPPROVEDS) && (columnName.equals(m_COLUMN_PRESHAREDKEY) || columnName.equals(m_COLUMN_CAPTIVE)));
    }
    
    @Override
    public void createTable(SQLiteDatabase db)
    {
        // Drops before creating, so this both creates the tables and wipes them; deleteAll relies
        // on that.
        db.execSQL("DROP TABLE IF EXISTS " + m_TABLE_PREAPPROVEDS);
        db.execSQL("DROP TABLE IF EXISTS " + m_TABLE_PREAPPROVEDBSSIDS);
        db.execSQL("DROP INDEX IF EXISTS " + m_INDEX_SSID_LATLNG);
        db.execSQL("DROP INDEX IF EXISTS " + m_INDEX_BSSIDS_PREAPPROVEDID);
        db.execSQL("DROP INDEX IF EXISTS " + m_INDEX_BSSIDS_BSSID);
        
        db.execSQL("CREATE TABLE " + m_TABLE_PREAPPROVEDS +
                   "(" + m_COLUMN_ID + " INTEGER PRIMARY KEY, " + m_COLUMN_EDITABLE + " INTEGER, " + m_COLUMN_NAME + " TEXT, " + m_COLUMN_ADDRESS + " TEXT, " + m_COLUMN_GEOCODE + " TEXT, " + m_COLUMN_FIXED + " INTEGER, " + m_COLUMN_SSID + " TEXT, " + m_COLUMN_PRESHAREDKEY + " TEXT, " + m_COLUMN_CAPTIVE + " TEXT, " + m_COLUMN_LATITUDE + " INTEGER, " + m_COLUMN_LONGITUDE + " INTEGER, " + m_COLUMN_ACCURACY + " INTEGER, " + m_COLUMN_RANGE + " INTEGER, " + m_COLUMN_DISPLAY + " INTEGER, " + m_COLUMN_VISITEDID + " INTEGER, " + m_COLUMN_MAXSECONDS + " INTEGER, " + m_COLUMN_MAXBYTES + " INTEGER, " + m_COLUMN_BUYPOLICY + " INTEGER, " + m_COLUMN_BUYPRICE + " REAL, " + m_COLUMN_BUYTAG + " TEXT, " + m_COLUMN_SELLPOLICY + " INTEGER, " + m_COLUMN_SELLPRICE + " REAL, " + m_COLUMN_SELLTAG + " TEXT, " + m_COLUMN_EXPIRATION + " INTEGER, " + m_COLUMN_TIME + " INTEGER, " + m_COLUMN_UPDATED + " INTEGER, " + m_COLUMN_OBJECTID + " INTEGER" + ")");
        
        db.execSQL("CREATE TABLE " + m_TABLE_PREAPPROVEDBSSIDS +
                   "(" + m_COLUMN_ID + " INTEGER PRIMARY KEY, " + m_COLUMN_PREAPPROVEDID + " INTEGER, " + m_COLUMN_BSSID + " TEXT" + ")");
        
        // The indexes use COLLATE NOCASE like the queries, so SQLite can use them for the
        // case-insensitive ssid and bssid lookups.
        db.execSQL("CREATE INDEX " + m_INDEX_SSID_LATLNG + " ON " + m_TABLE_PREAPPROVEDS + "(" + m_COLUMN_SSID + " COLLATE NOCASE," + m_COLUMN_LATITUDE + "," + m_COLUMN_LONGITUDE + ")");
        db.execSQL("CREATE INDEX " + m_INDEX_BSSIDS_PREAPPROVEDID + " ON " + m_TABLE_PREAPPROVEDBSSIDS + "(" + m_COLUMN_PREAPPROVEDID + ")");
        db.execSQL("CREATE INDEX " + m_INDEX_BSSIDS_BSSID + " ON " + m_TABLE_PREAPPROVEDBSSIDS + "(" + m_COLUMN_BSSID + " COLLATE NOCASE" + ")");
        
        Logger.log("DB Created " + m_TABLE_PREAPPROVEDS);

        // Any cached entries belonged to the dropped tables.
        this.cache = null;
    }
    
    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion)
    {
        // Only these two exact old versions are handled; any other version leaves the tables
        // unchanged here.
        if (oldVersion == 92)
        {
            // Existing rows get NULL in the new display column.
            db.execSQL("ALTER TABLE " + m_TABLE_PREAPPROVEDS + " ADD " + m_COLUMN_DISPLAY + " INTEGER");

            Logger.log("DB Altered " + m_TABLE_PREAPPROVEDS);
        }
        else if (oldVersion == 96)
        {
            try
            {
                // Encrypts the stored key and captive values of existing rows.
                DbUtils.encryptColumns(db, m_TABLE_PREAPPROVEDS, new String[] {m_COLUMN_PRESHAREDKEY, m_COLUMN_CAPTIVE});
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
                
                // If encryption fails, the tables are recreated empty and all entries are lost.
                createTable(db);
            }
        }
    }
    
    // </editor-fold>
    
}
