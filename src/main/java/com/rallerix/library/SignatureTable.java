/*
 * Stores signatures, each a numeric code computed from an SSID plus an insert time, in a SQLite
 * table with a lazily loaded cache. computeSsidCode turns an SSID into the code.
 * getSignatureBySsid and getSignatureByCode look a code up in the cache and query the database
 * directly only if loading the cache failed. addSignatures replaces rows with matching codes in
 * one transaction, and getMostRecentTime scans the table for the newest insert time. Writes run
 * under the base lock inside a session and null the cache so the next read reloads it.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class SignatureTable extends BxDatabaseHelper.Table {

    public class Signature {

        public Long id = 0l; 
        /**
         * The sum from computeSsidCode; the column is declared TEXT but is written and read as a
         * number.
         */
        public Long ssidCode = 0l;
        public Long time = 0l;
    }

    private static final String TABLE_NAME = "signatures";
    private static final String ID_COLUMN = "id";
    private static final String SSIDCODE_COLUMN = "ssidcode";
    private static final String TIME_COLUMN = "time";

    /**
     * Null until loaded, and again after each write or createTable.
     */
    private ArrayList<Signature> signatureCache = null;

    public SignatureTable(BandwidthManager store, BxDatabaseHelper dbh) {
        super(store, dbh);
    }

    @Override
    public String getTableName() {
        return "Signatures";
    }

    @Override
    public String getTableNames() {
        return TABLE_NAME;
    }

    @Override
    public Boolean hasColumn(String tableName, String columnName) {
        // No column of this table is reported.
        return false;
    }
    
    @Override
    public void createTable(SQLiteDatabase db) {

        final String dropQuery = "DROP TABLE IF EXISTS " + TABLE_NAME;

        final String createQuery =
            "CREATE TABLE " + TABLE_NAME + "(" + ID_COLUMN + " INTEGER PRIMARY KEY, " +
            SSIDCODE_COLUMN + " TEXT, " +
            TIME_COLUMN + " INTEGER)";

        db.execSQL(dropQuery);
        db.execSQL(createQuery);

        Logger.log("DB Created " + TABLE_NAME);

        signatureCache = null;
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int version) {
        
        // Recreate table for version 94
        if (version == 94){
            // Only version 94 acts, rebuilding the table and dropping every signature.
            createTable(db);
        }
    }

    public Signature createSignature() {
        return new Signature();
    }

    /**
     * Returns a shallow copy of the cache. The Signature objects are shared with it.
     */
    public ArrayList<Signature> getSignatures() {
        synchronized (getLock()) {
        	if (signatureCache != null) {
        		return (ArrayList<Signature>)signatureCache.clone();
        	}
        	
        	// A failure while reading drops the partial cache, returns an empty list and leaves
        	// the next call to retry.
        	try {
            	// Set the cache before querying; it is filled as rows are read
            	signatureCache = new ArrayList<Signature>();

                // Query from database
	            beginOperation("getSignatures");

	            setCursor(getLastDatabase().rawQuery(
	                "SELECT " + ID_COLUMN + "," +
		                SSIDCODE_COLUMN + "," + 
		                TIME_COLUMN + 
		                " FROM " + TABLE_NAME,
		                null));
		
		            if (getCursor() != null) {
		                if (getCursor().moveToFirst()) {
		                    do {
		                        Signature signature = createSignature();
		                        signature.id = getCursor().getLong(0);
		                        signature.ssidCode = getCursor().getLong(1);
		                        signature.time = getCursor().getLong(2);
		                        signatureCache.add(signature);
		                    } while(getCursor().moveToNext());
		                }
		    
		                closeCursor();
		            }
	            } catch (Exception e) {
	                logException(e);
	                signatureCache = null;
	            } finally {
	                endOperation();
	            }
	            
	            if (signatureCache == null) {
	            	return new ArrayList<SignatureTable.Signature>();
	            }

	            return (ArrayList<Signature>)signatureCache.clone();
        	}
    }
    
    /**
     * Adds each byte of the SSID, read as 0 to 255, times its 1-based position, over at most 22
     * bytes: "ab" gives 97*1 + 98*2 = 293. The largest possible code is 255 * (1+...+22) = 64515.
     * Bytes past the 22nd don't count, and the bytes come from the platform default charset.
     */
    public Long computeSsidCode(String ssid) {
        Long signature = 0l;
        
        // Position-weighted sum of the first 22 bytes
        byte[] bytes = ssid.getBytes();
        Integer count = bytes.length;
        if (count > 22) {
            count = 22;
        }
        for (Integer i = 0; i < count; i++) {
            signature += (bytes[i] & 0xff) * (i + 1l);
        }
        
        return signature;
    }
    
    public Signature getSignatureBySsid(String ssid) {
        
        // Equal SSIDs give equal codes, so this finds the row for an SSID, or for any SSID whose
        // sum comes out the same.
        return getSignatureByCode(computeSsidCode(ssid));
    }
    
    public Signature getSignatureByCode(Long ssidCode) {
        Signature signature = null;

        synchronized (getLock()) {
	        
	    	// Load the cache if needed, then search it
	    	if (signatureCache == null) {
	    		// getSignatures sets the cache, or leaves it null when the query throws.
	    		getSignatures();
	    	}
	    	if (signatureCache != null) {
	    		Iterator<Signature> iterator = signatureCache.iterator();
	    		while (iterator.hasNext()) {
	    			signature = iterator.next();
	    			if (signature.ssidCode.equals(ssidCode)) {
	    				// Returns the cached object itself, not a copy, so changes to it show in
	    				// the cache; the first match in cache order wins.
	    				return signature;
	    			}
	    		}
	    		return null;
	    	}
	    	
            // Reached only when the cache couldn't be loaded; queries the row directly and returns
            // null when none matches or the query throws.
            try {
                beginOperation("getSignature");

                setCursor(getLastDatabase().query(
                    TABLE_NAME,
                    new String[] { ID_COLUMN, SSIDCODE_COLUMN, TIME_COLUMN },
                    SSIDCODE_COLUMN + "=? COLLATE NOCASE",
                    new String[] { ssidCode.toString() },
                    null, null, null, null));
    
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {

                        signature = createSignature();
                        signature.id = getCursor().getLong(0);
                        signature.ssidCode = getCursor().getLong(1);
                        signature.time = getCursor().getLong(2);
                    }
        
                    closeCursor();
                }
            } catch (Exception e) {
                logException(e);
            } finally {
                endOperation();
            }
            
            return signature;
        }
    }

    /**
     * Reads every row and keeps the largest time; an empty table or a failed query gives 0, and
     * times below 0 never win.
     */
    public Long getMostRecentTime() {
        Long newestTime = 0l;

        synchronized (getLock()) {
            try {
                beginOperation("getMostRecentSignature");

                setCursor(getLastDatabase().rawQuery(
                    "SELECT " + TIME_COLUMN + " FROM " + TABLE_NAME,
                    null));

                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        do {

                            newestTime = Math.max(newestTime, getCursor().getLong(0));

                        } while(getCursor().moveToNext());
                    }

                    closeCursor();
                }
            } catch (Exception e) {
                logException(e);
            } finally {
                endOperation();
            }

            return newestTime;
        }
    }

    public void addSignatures(ArrayList<Signature> signatures) {
        synchronized (getLock()) {
            try {
                openSession("addSignatures");
     
                // One transaction covers the deletes and inserts; if anything throws,
                // setTransactionSuccessful is skipped and the finally rolls the whole batch back.
                getDatabase().beginTransaction();

                // Update existing signatures
                for (Signature signature : signatures) {
                    // All matching rows are deleted before any insert, so duplicate codes within
                    // the batch each get a new row.
                    getDatabase().delete(TABLE_NAME, SSIDCODE_COLUMN + "=? COLLATE NOCASE", new String[] { signature.ssidCode.toString() });
                }

                // Add to database
                for (Signature signature : signatures) {
                    ContentValues values = new ContentValues();
                    values.put(SSIDCODE_COLUMN, signature.ssidCode);
                    // The time is the server clock divided by 1000 at insert; signature.time and
                    // signature.id passed in are not stored.
                    values.put(TIME_COLUMN, Clock.getServerTime() / 1000);
                    getDatabase().insert(TABLE_NAME, null, values);
                }
                
                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                logException(e);
            } finally {
                try {
                    if (getDatabase() != null && getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                } catch (Exception e) {}
                
                // Nulled on success and failure alike; the count log below reloads it outside the
                // lock.
                signatureCache = null;
                endSession();
            }
        }
        
        Logger.log("DB Added signatures, count " + FormatUtil.toText(getSignatures().size()));
    }

    public void clearSignatures() {
        
            synchronized (getLock()) {
                try {
                    openSession("removeSignatures");
     
                    // createTable drops every signature and nulls the cache.
                    createTable(getDatabase());
                    
                    signatureCache = null;
                } catch (Exception e) {
                    logException(e);
                } finally {
                    endSession();
                }
            }
    }
    
    public String dumpSignatures(ArrayList<Signature> signatures) {

        // The leading space means every entry, the first included, starts with a line break; a
        // null ssidCode skips that entry.
        String result = " ";

        if (signatures != null) {

            for (Signature signature : signatures) {
                try {
                    result += ((result.length() > 0) ? "\r\n" : "") +
                        "    SIGNATURE: " + signature.ssidCode.toString();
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
