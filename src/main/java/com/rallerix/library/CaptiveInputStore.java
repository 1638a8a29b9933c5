/*
 * Keeps a SQLite table of named input values per ssid, each with a priority, a type, an encrypted
 * value and a populated flag, and caches the rows in cachedInputs. getAll loads the cache sorted
 * by ssid and then priority; findBySsid and truncateValue search it, and add uses truncateValue to
 * replace the row with the same ssid and name before inserting. Every write runs under getLock()
 * and sets the cache to null so the next read reloads it.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CaptiveInputStore extends BxDatabaseHelper.Table {
	
    private static final String TABLE_NAME = "captiveinputs";
    
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_SSID = "ssid";
    private static final String COLUMN_PRIORITY = "priority";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_POPULATED = "populated";
    
	public CaptiveInputStore(BandwidthManager bandwidthManager, BxDatabaseHelper databaseHelper) {
		
		super(bandwidthManager, databaseHelper);
		
	}

	@Override public String getTableName() { return "CaptiveInputs"; }
	@Override public String getTableNames() { return TABLE_NAME; }
	
	/**
	 * Answers true for the value column only, whatever tableName is passed.
	 */
	@Override public Boolean hasColumn(String tableName, String columnName) {
	    
	    if (columnName.equals(COLUMN_VALUE))
	        return true;
	    
	    return false;
	    
	}

	
	/**
	 * Null means the next getAll must reload the table; it is reset by every write.
	 */
	private ArrayList<CaptiveInputEntry> cachedInputs = null;


	/**
	 * Drops before creating, so calling it empties the table; removeAll relies on that.
	 */
	@Override public void createTable(SQLiteDatabase db) {
		
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + 
                     COLUMN_ID + " INTEGER PRIMARY KEY, " +
                     COLUMN_SSID + " TEXT, " +
                     COLUMN_PRIORITY + " INTEGER, " + 
                     COLUMN_TYPE + " TEXT, " +
                     COLUMN_NAME + " TEXT, " +
                     COLUMN_VALUE + " TEXT, " + // encrypted
                     COLUMN_POPULATED + " INTEGER" +
                   ")");
        
        Logger.info("DB Created captiveinputs");
        
        this.cachedInputs = null;
		
	}

	
	/**
	 * Leaves the table unchanged for every old version.
	 */
	@Override public void upgradeTable(SQLiteDatabase db, int oldVersion) {
		
	}
	
   
	/**
	 * An inner class, so entries are built through newEntry on a store instance.
	 */
	public class CaptiveInputEntry {

        public Long id = 0L;
        public String ssid = "";
        public Integer priority = 0;
        public String type = "";
        public String name = "";
		public String value = "";
        public Boolean populated = false;

	}


	public CaptiveInputEntry newEntry() {
		
		return new CaptiveInputEntry();
		
	}
	
	/**
	 * Returns a shallow copy of the cache, loading it first when it is null. The copy shares its
	 * entry objects with the cache.
	 */
	public ArrayList<CaptiveInputEntry> getAll() {
		
	    synchronized (getLock()) {
	        
    		if (cachedInputs != null) {
    			
                return (ArrayList<CaptiveInputEntry>)cachedInputs.clone();
                
    		} else {
    		
        		try {
        			
        			// Assigned before the query, so when the read throws, the rows gathered so far
        			// stay cached and later calls return them until a write resets the cache.
        			cachedInputs = new ArrayList<CaptiveInputEntry>();
        			
        			beginOperation("getCaptiveInputs");
        			
        			setCursor(getLastDatabase().rawQuery("SELECT " + COLUMN_ID + "," + 
                                                                 COLUMN_SSID + "," + 
                                                                 COLUMN_PRIORITY + "," + 
                                                                 COLUMN_TYPE + "," + 
                                                                 COLUMN_NAME + "," + 
                                                                 COLUMN_VALUE + "," +
                                                                 COLUMN_POPULATED + 
        			                                    " FROM " + getTableNames() + 
        			                                    " ORDER BY " + COLUMN_SSID + " ASC, " + COLUMN_PRIORITY + " ASC", 
        			                                    null));
        			
        			if (getCursor() != null) {
        				
        				if (getCursor().moveToFirst()) {
        					
            				do {
            					
            					CaptiveInputEntry captiveInput = newEntry();
                			
                				captiveInput.id = getCursor().getLong(0);
                				// ssid, type and name are stored as plain text; only value passes
                				// through decryptValue.
                				captiveInput.ssid = getCursor().getString(1);
                				captiveInput.priority = getCursor().getInt(2);
                				captiveInput.type = getCursor().getString(3);
                				captiveInput.name = getCursor().getString(4);
                				captiveInput.value = decryptValue(getCursor().getString(5));
                                // Populated reads as true only when the stored flag is 1, which
                                // add writes explicitly.
                                captiveInput.populated = getCursor().getInt(6) == 1;

            					cachedInputs.add(captiveInput);
            				
            				} while (getCursor().moveToNext());
            				
        				}
    				
        				closeCursor();
        				
        			}
        			
        		} catch (Exception e) {
        			
        			logException(e);
					
        		} finally {

        			endOperation();
        			
        		}
        		
    			if (cachedInputs == null)
    			    return new ArrayList<CaptiveInputEntry>();
        		
    			return (ArrayList<CaptiveInputEntry>)cachedInputs.clone();
    			
    		}
    		
	    }

	}


    /**
     * Returns the cached entries whose ssid equals the given one, ignoring case, in priority
     * order; an error yields an empty list. The entries are the cached objects themselves, not
     * copies.
     */
    public ArrayList<CaptiveInputEntry> findBySsid(String ssid) {
        
        ArrayList<CaptiveInputEntry> output = new ArrayList<CaptiveInputEntry>();
        
        synchronized (getLock()) {
            
            try {
                
                getAll();
                
                if (cachedInputs != null) {
                    
                    for (CaptiveInputEntry input : cachedInputs) {
                        
                        if (input.ssid.equalsIgnoreCase(ssid))
                            output.add(input);
                        
                    }
                    
                }
                
            } catch (Exception e) {
                
                logException(e);
                
            }
            
        }
        
        return output;

    }

    /**
     * Looks up the entry with the given ssid and name, both compared ignoring case, and returns
     * the first in ssid-then-priority order, or null when there is none or the read fails.
     */
    public CaptiveInputEntry truncateValue(String ssid, String name) {

        synchronized (getLock()) {
            
            try {
                
                getAll();
                
                if (cachedInputs != null) {
                    
                    for (CaptiveInputEntry input : cachedInputs) {
                        
                        if (input.ssid.equalsIgnoreCase(ssid) &&
                            input.name.equalsIgnoreCase(name)) {
                            
                            return input;
                            
                        }
                        
                    }
                    
                }
                
            } catch (Exception e) {
                
                logException(e);
                
            }
            
            return null;
            
        }
        
    }

    /**
     * Replaces the entry for this ssid and name: the first existing match is deleted by id, then a
     * new row is inserted.
     */
    public void add(String ssid, Integer priority, String type, String name, String value, Boolean populated) {
        
        synchronized (getLock()) {
            
            CaptiveInputEntry captiveInput = truncateValue(ssid, name);
            
            // As long as every insert goes through add, each ssid and name pair keeps at most one
            // row. removeById re-enters getLock(), which Java monitors allow.
            if (captiveInput != null)
                removeById(captiveInput.id);
            
            try {
                    
                openSession("addCaptiveInput");
                    
                ContentValues values = new ContentValues();
                values.put(COLUMN_SSID, ssid);
                values.put(COLUMN_PRIORITY, priority);
                values.put(COLUMN_TYPE, type);
                values.put(COLUMN_NAME, name);
                values.put(COLUMN_VALUE, encryptValue(value));
                // Stored as an explicit 1 or 0, matching the equals-1 test in getAll.
                values.put(COLUMN_POPULATED, populated ? 1 : 0);

                getDatabase().insert(TABLE_NAME, null, values);
    
                // reset cache
                cachedInputs = null;

            } catch (Exception e) {
            	
                logException(e);
                
            } finally {
            	
                endSession();
                	
            }
            
        }
            
        // Runs after the lock is released and reloads the cache that the insert reset, just to log
        // the count.
        Logger.info("DB Added captiveinput, count " + FormatUtil.toText(getAll().size()));

    }


    /**
     * Empties the table by recreating it and resets the cache.
     */
    public void removeAll() {
        
        synchronized (getLock()) {
            
            try {
                
                openSession("removeCaptiveInputs");
                
                createTable(getDatabase());
                
                cachedInputs = null;
                
            } catch (Exception e) {
                
                logException(e);
                
            } finally {
                
                endSession();
                
            }
        
        }
    
    }


    /**
     * Deletes every row whose ssid matches, ignoring case, one removeById call per row.
     */
    public void removeBySsid(String ssid) {
        
        synchronized (getLock()) {
            
            try {
                
                // Iterates the copy from getAll, so the cache reset inside each removeById does
                // not disturb the loop.
                for (CaptiveInputEntry input : getAll()) {
                    
                    if (input.ssid.equalsIgnoreCase(ssid))
                        removeById(input.id);
                    
                }
                
            } catch (Exception e) {
                
                logException(e);
                
            }
        
        }
    
    }
    
    
    /**
     * Deletes the row with this id, bound as text. The cache is reset even when nothing was
     * deleted, and the removal is logged only when a row went.
     */
    public void removeById(Long id) {
        
        int result = 0;
        
        synchronized (getLock()) {
        	
            try {
                
                openSession("removeCaptiveInput");
                
                result = getDatabase().delete(TABLE_NAME, COLUMN_ID + "=?",
                                              new String[] { FormatUtil.toText(id) });
    			
                // reset cache
                cachedInputs = null;

            } catch (Exception e) {
            	
                logException(e);
                
            } finally {
                
                endSession();
                
            }
        
        }
        
        if (result > 0)
            Logger.info("DB Removed captiveinput, id " + id);
        
    }
    
        
    /**
     * Builds a log text with one line per entry, or "null" for a null list.
     */
    public String describe(ArrayList<CaptiveInputEntry> captiveInputs) {
    	
    	String values = " ";
    		
    	if (captiveInputs != null) {
        		
    		for (CaptiveInputEntry captiveInput : captiveInputs) {
    			
                try {
    			
    				// values starts as a single space, so each entry, the first included, is
    				// preceded by a line break. The decrypted value is written through
    				// Logger.quote, and an entry that throws while being formatted is skipped.
    				values = values + (values.length() > 0 ? "\r\n" : "") +
                                "    CAPTIVE INPUT: " +
                                captiveInput.ssid + ";" +
                                captiveInput.priority.toString() + ";" +
                                captiveInput.type + ";" +
                                captiveInput.name + ";" +
				                Logger.quote(captiveInput.value) + ";" + 
                                captiveInput.populated.toString();
    		
                } catch (Exception e) { }
            
            }
    			
        } else {
    			
        	values = "null";

        }

    	return values;
    	
    }


}
