/*
 * Keeps a table of frequently seen access points keyed by bssid, with position, accuracy, signal
 * strength and a per-day count summary, along with an in-memory cache of all rows. addFrequents
 * merges a batch in one transaction by updating rows whose bssid already exists and inserting the
 * rest. Each add, remove and clear resets the cache, and getFrequents rebuilds it from the table,
 * sorts it and hands out copies. Count summaries are stored as a JSON string built by
 * serializeSummary and read back by parseSummary. bssid and ssid go through encryptValue before
 * they are written, and coordinates go through encodeTicks and decodeTicks around micro-degree
 * integers.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************************
 *
 * Information for frequent locations in our database.  Provides simple
 * functions for querying and managing the frequent locations.
 *
 *
 ****************************************************************************/
public class FrequentStore extends BxDatabaseHelper.Table
{
	/****************************************************************************
	 *
	 * Constants
	 * 
	 ****************************************************************************/
	public static final int TYPE_ONE = 0;
	public static final int TYPE_TWO = 1;
	public static final int TYPE_THREE = 2;
	public static final int TYPE_FOUR = 3;
	
	 /****************************************************************************
	 *
	 * Database
	 * 
	 ****************************************************************************/
	private final static String TABLE_NAME = "frequents";
	private final static String ID_COLUMN = "id";
	private final static String BSSID_COLUMN = "bssid";
	private final static String SSID_COLUMN = "ssid";
	private final static String LATITUDE_COLUMN = "latitude";
	private final static String LONGITUDE_COLUMN = "longitude";
	private final static String ACCURACY_COLUMN = "accuracy";
	private final static String SECURITY_COLUMN = "security";
	private final static String RSSI_COLUMN = "rssi";
	private final static String CHANNEL_COLUMN = "channel";
	private final static String COUNTS_COLUMN = "counts";
	private final static String STATE_COLUMN = "state";
	private final static String TIME_COLUMN = "time";
	
	public FrequentStore(BandwidthManager service, BxDatabaseHelper helper)
	{
		super(service, helper);
	}
	
	/****************************************************************************
	 *
	 * Helpers
	 * 
	 ****************************************************************************/
	@Override
	public String getTableName()
	{
		return "Frequents";
	}

	@Override
	public String getTableNames()
	{
		return TABLE_NAME;
	}
	
	@Override
	public Boolean hasColumn(String labels, String column)
	{
		// Returns true only for bssid, ssid, latitude and longitude, the same columns that
		// upgradeTable converts; the labels argument is ignored.
		return column.equals(BSSID_COLUMN) || column.equals(SSID_COLUMN) ||
				column.equals(LATITUDE_COLUMN) || column.equals(LONGITUDE_COLUMN);
	}
	
	@Override
	public void createTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		// The counts column holds the JSON text from serializeSummary. Latitude and longitude hold
		// encodeTicks of the micro-degree values.
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + 
				ID_COLUMN + " INTEGER PRIMARY KEY, " + 
				BSSID_COLUMN + " TEXT, " + 
				SSID_COLUMN + " TEXT, " +
				LATITUDE_COLUMN + " INTEGER, " +
				LONGITUDE_COLUMN + " INTEGER, " +
				ACCURACY_COLUMN + " INTEGER, " +
				SECURITY_COLUMN + " TEXT, " +
				RSSI_COLUMN + " INTEGER, " +
				CHANNEL_COLUMN + " INTEGER, " +
				COUNTS_COLUMN + " TEXT, " +
				STATE_COLUMN + " INTEGER, " +
				TIME_COLUMN + " INTEGER)");
		Logger.log("DB Created " + TABLE_NAME);

		// Reset the cache
		cache = null;
	}
	
	@Override
	public void upgradeTable(SQLiteDatabase db, int currentVersion)
	{
		// Upgrade for version 90
		if (currentVersion == 90)
		{
			// Only the exact versions 90 and 96 do any work; every other version leaves the table
			// alone. If a conversion throws, createTable rebuilds the table empty, so its stored
			// frequents are lost.
			try
			{
				// Upgrade the columns
				DbUtils.convertColumns(db, TABLE_NAME, new String[] {BSSID_COLUMN, SSID_COLUMN}, new String[] {LATITUDE_COLUMN, LONGITUDE_COLUMN});
			}
			catch (Throwable exception)
			{
				Logger.logException(exception);
				createTable(db);
			}
		}

		// Upgrade for version 96
		else if (currentVersion == 96)
		{
			try
			{
				// Upgrade the columns
				DbUtils.convertTextColumns(db, TABLE_NAME, new String[] {BSSID_COLUMN, SSID_COLUMN});
			}
			catch (Throwable exception)
			{
				Logger.logException(exception);
				createTable(db);
			}
		}
	}
	
	/****************************************************************************
	 *
	 * Object
	 * 
	 ****************************************************************************/
	public class FrequentDay
	{
		/**
		 * parseSummary keeps a day only when this value is greater than zero.
		 */
		public Integer dayOffset;
		public Integer dayOfWeek;
		public Long count;
		public Long bluetoothCount;
		public Long bdaCount;
		public Long bdiCount;
		public Long bniCount;
		
		public FrequentDay()
		{
			dayOffset = 0;
			dayOfWeek = 0;
			count = 0L;			
			bluetoothCount = 0L;
			bdaCount = 0L;
			bdiCount = 0L;
			bniCount = 0L;
		}
	}
	
	public class FrequentSummary
	{
		public Long count;
		public ArrayList<FrequentDay> days;
		
		public FrequentSummary()
		{
			count = 0L;
			days = new ArrayList<FrequentDay>();
		}
	}
	
	public class FrequentEntry
	{
	    public Long id;
	    public String bssid;
	    public String ssid;
	    public Double latitude;
	    public Double longitude;
	    public Long accuracy;
	    public String security;
	    public Integer rssi;
	    public Integer channel;
	    public FrequentSummary counts;
	    public Integer state;
	    public Long time;
	    
		public FrequentEntry()
		{
			id = 0L;
			bssid = "";
			ssid = "";
			latitude = 0.0;
			longitude = 0.0;
			accuracy = 0L;
			security = "";
			rssi = 0;
			channel = 0;
			counts = new FrequentSummary();
			// State defaults to TYPE_ONE (0). addFrequents uses -1 as its own marker, so an entry
			// passed in with state -1 is never inserted.
			state = TYPE_ONE;
			time = 0L;
		}
	}

	public FrequentEntry newEntry()
	{
		return new FrequentEntry();
	}
	
	public FrequentSummary newSummary()
	{
		return new FrequentSummary();
	}
	
	public FrequentDay newDay()
	{
		return new FrequentDay();
	}
	
	/**
	 * A null text gives an empty summary with count 0. For
	 * {"cnt":7,"days":[{"dto":3,"dwe":2,"cnt":4,"buc":"1,2,3,4"}]} the result has count 7 and one
	 * day with bda 1, bluetooth 2, bdi 3 and bni 4. On a JSONException the fields parsed so far
	 * are kept and the error is logged.
	 */
	public FrequentSummary parseSummary(String text)
	{
		FrequentSummary summary = new FrequentSummary();
		
		// Parse the summary record
		synchronized (this.getLock())
		{
			if (text != null)
			{
				try
				{
					JSONObject jObject = new JSONObject(text);
					summary.count = jObject.optLong("cnt", 0L);
					summary.days = new ArrayList<FrequentDay>();
					JSONArray jDays = jObject.optJSONArray("days");
					
					if (jDays != null)
					{
						for (Integer index = 0; index < jDays.length(); index++) 
						{
							JSONObject jDay = jDays.getJSONObject(index);
							FrequentDay frequentDay = new FrequentDay();
							frequentDay.dayOffset = jDay.optInt("dto", 0);
							frequentDay.dayOfWeek = jDay.optInt("dwe", 0);
							frequentDay.count = jDay.optLong("cnt", 0L);
							// The four separate keys are read first; a non-empty buc string then
							// overrides all four.
							frequentDay.bdaCount = jDay.optLong("bda", 0L);
							frequentDay.bluetoothCount = jDay.optLong("blu", 0L);
							frequentDay.bdiCount = jDay.optLong("bdi", 0L);
							frequentDay.bniCount = jDay.optLong("bni", 0L);
							
							// Extract the BUC counts
							String buc = jDay.optString("buc", "");
							
							// Values are taken in the order bda, bluetooth, bdi, bni, which is the
							// order serializeSummary writes them.
							if (buc.length() > 0)
							{
								// Get each value
								String[] values = buc.split(",");
								frequentDay.bdaCount = Long.parseLong(values[0]);
								frequentDay.bluetoothCount = Long.parseLong(values[1]);
								frequentDay.bdiCount = Long.parseLong(values[2]);
								frequentDay.bniCount = Long.parseLong(values[3]);
							}							
							
							// Add the day if it has an offset
							if (frequentDay.dayOffset > 0)
								summary.days.add(frequentDay);
						}
					}
				}
				catch (JSONException exception) 
				{
					Logger.logException(exception);
				}
			}
		}
		
		return summary;
	}
	
	/**
	 * Writes the four per-day counts only as the comma-joined buc string, never as separate keys.
	 * A day whose dayOffset is 0 is written but dropped by the next parseSummary. A JSONException
	 * yields an empty string.
	 */
	public String serializeSummary(FrequentSummary summary)
	{
		String results = "";
		
		// Serialize the summary record
		synchronized (this.getLock())
		{
			try
			{
				JSONObject jSummary = new JSONObject();
				jSummary.put("cnt", summary.count);
				JSONArray jDays = new JSONArray();
				
				for (FrequentDay day : summary.days) 
				{
					JSONObject jDay = new JSONObject();
					jDay.put("dto", day.dayOffset);
					jDay.put("dwe", day.dayOfWeek);
					jDay.put("cnt", day.count);
					String buc = day.bdaCount.toString() + "," + day.bluetoothCount.toString() + "," +
								day.bdiCount.toString() + "," + day.bniCount.toString();
					jDay.put("buc", buc);					
					jDays.put(jDay);
				}
				
				jSummary.put("days", jDays);
				results = jSummary.toString();						
			}
			catch (JSONException exception) 
			{
			}
		}
		
		return results;
	}
	
 	/****************************************************************************
 	 *
 	 * Frequents
 	 * 
 	 ****************************************************************************/
	// Cache the frequents for performance
	private ArrayList<FrequentEntry> cache = null;	
	
	/**
	 * Returns a shallow clone, so the list can be reordered freely while its entries stay shared
	 * with the cache. A load failure yields an empty list.
	 */
	public ArrayList<FrequentEntry> getFrequents()
	{
		ArrayList<FrequentEntry> frequents = null;
		
		// Lock the database
		synchronized (this.getLock())
		{
			// Get the cached copy
			if (cache != null)
				frequents = (ArrayList<FrequentEntry>)cache.clone();
			
			// Load the frequents from the database
			else
			{
				// The cache is assigned before the query. An IllegalStateException is logged and
				// clears the cache so the next read reloads; after any other failure, which is
				// logged, rows read before it stay cached and are still sorted.
				try
				{
					// Prepare the frequents
					ArrayList<FrequentEntry> list = new ArrayList<FrequentEntry>();
					
					// Initialize the cache
					this.cache = list;
					
					// Open the connection
					beginOperation("getFrequents");
	
					// Query the database
					setCursor(getLastDatabase().rawQuery("SELECT " + ID_COLUMN + "," + BSSID_COLUMN + "," + SSID_COLUMN + "," + LATITUDE_COLUMN + "," + LONGITUDE_COLUMN + "," + ACCURACY_COLUMN + "," + SECURITY_COLUMN + "," + RSSI_COLUMN + "," + CHANNEL_COLUMN + "," + COUNTS_COLUMN + "," + STATE_COLUMN + "," + TIME_COLUMN + " FROM " + TABLE_NAME, null));
					
					// Process the result
					if (getCursor() != null)
					{
						if (getCursor().moveToFirst())
						{
							do
							{
								// Add the latest frequent
								FrequentEntry frequent = new FrequentEntry();
								frequent.id = getCursor().getLong(0);
								frequent.bssid = getCursor().getString(1);
								frequent.ssid = getCursor().getString(2);
								// decodeTicks reverses the encodeTicks applied in addFrequents,
								// and the result is then scaled back from micro-degrees to
								// degrees.
								frequent.latitude = (double)decodeTicks(getCursor().getLong(3)) / 1e6;
								frequent.longitude = (double)decodeTicks(getCursor().getLong(4)) / 1e6;
								frequent.accuracy = getCursor().getLong(5);
								frequent.security = getCursor().getString(6);
								frequent.rssi = getCursor().getInt(7);
								frequent.channel = getCursor().getInt(8);
								frequent.counts = parseSummary(getCursor().getString(9));
								frequent.state = getCursor().getInt(10);
								frequent.time = getCursor().getLong(11);
								list.add(frequent);
							}
							while (getCursor().moveToNext());
						}
						
						// Close the cursor on success
						closeCursor();
					}					
				}
				catch (IllegalStateException exception)
				{
					logException(exception);
					cache = null;
				}
				catch (Throwable exception)
				{
					logException(exception);
				}
				finally
				{
					// Release the connection
					endOperation();
				}
	
				// Sort the frequents by count and rssi order
				if (cache != null)
				{
					// Sorts by counts.count descending, then by rssi descending. For example,
					// counts 5 and 3 put the 5 first, and equal counts with rssi -40 and -70 put
					// -40 first.
					Collections.sort(cache, new Comparator()
					{
						@Override
						public int compare(Object object1, Object object2)
						{
							return compareEntries((FrequentEntry)object1, (FrequentEntry)object2);
						}

						public int compareEntries(FrequentEntry entry1, FrequentEntry entry2)
						{
							// Both unequal-count branches overwrite this -1; equal counts return
							// straight from the rssi comparison.
							int compare = -1;

							if (entry1.counts.count > entry2.counts.count)
								compare = -1;
							else if (entry1.counts.count < entry2.counts.count)
								compare = 1;
							else
								return (entry1.rssi > entry2.rssi) ? -1 : ((entry1.rssi < entry2.rssi) ? 1 : 0);

							return compare;
						}
					});
				}
				
				// Return a blank list on error
				if (this.cache == null)
					frequents = new ArrayList<FrequentEntry>();
				else
					frequents = (ArrayList<FrequentEntry>)cache.clone();
			}
		}

		return frequents;
	}

	/**
	 * Runs two passes in a single transaction. The first updates rows whose encrypted bssid
	 * matches, compared case-insensitively, and sets state -1 on each matched entry in the
	 * caller's list. The second inserts every entry not marked -1. The list must not be null,
	 * since it is iterated directly.
	 */
	public void addFrequents(ArrayList<FrequentEntry> frequents)
	{
		// Lock the database
		synchronized (this.getLock())
		{
			try
			{
				openSession("addFrequents");
				
				// Start the transaction
				getDatabase().beginTransaction();
		
				// Update location data in the existing frequent locations
				for (FrequentEntry frequent : frequents)
				{
					// Check if the frequent exists
					setCursor(getDatabase().query(TABLE_NAME, 
							new String[] {ID_COLUMN, COUNTS_COLUMN, STATE_COLUMN, LATITUDE_COLUMN, LONGITUDE_COLUMN, ACCURACY_COLUMN, RSSI_COLUMN}, 
							BSSID_COLUMN + "=? COLLATE NOCASE", new String[] {encryptValue(frequent.bssid)},
							null, null, null, null));
					
					// Check the query result
					if (getCursor() != null)
					{
						// Do we have existing frequent locations
						if (getCursor().moveToFirst())
						{
							// An update always rewrites state, counts and time. Position and rssi
							// change only under the conditions below, and bssid, ssid, security
							// and channel are left as they are.
							ContentValues row = new ContentValues();
							row.put(STATE_COLUMN, frequent.state);
							row.put(COUNTS_COLUMN, serializeSummary(frequent.counts));
							
							// Only update the geolocation if we don't have a location
							// or if we have a more accurate location than the database						
							if ((getCursor().getLong(3) == 0 && getCursor().getLong(4) == 0) || getCursor().getLong(5) == 0 ||
									(frequent.accuracy > 0 && getCursor().getLong(5) > frequent.accuracy))
							{
								row.put(LATITUDE_COLUMN, encodeTicks(Math.round(frequent.latitude * 1e6)));
								row.put(LONGITUDE_COLUMN, encodeTicks(Math.round(frequent.longitude * 1e6)));
								row.put(ACCURACY_COLUMN, frequent.accuracy);
							}
		
							// Only update the rssi if it is better than we have
							if (frequent.rssi < 0)
							row.put(RSSI_COLUMN, Math.max(getCursor().getLong(6), frequent.rssi));
							row.put(TIME_COLUMN, Clock.getServerTime() / 1000);				
							// Only the first row the query returns is updated.
							getDatabase().update(TABLE_NAME, row, ID_COLUMN + "=?", 
									new String[] {FormatUtil.longToText(getCursor().getLong(0))});
		
							// Mark the frequent location as already existing
							frequent.state = -1;
						}
		
						// Close the cursor 
						closeCursor();
					}
				}
					
				// Add the new frequent locations to the database
				for (FrequentEntry frequent : frequents)
				{
					if (frequent.state != -1)
					{
						ContentValues row = new ContentValues();
						row.put(BSSID_COLUMN, encryptValue(frequent.bssid));
						row.put(SSID_COLUMN, encryptValue(frequent.ssid));
						row.put(LATITUDE_COLUMN, encodeTicks(Math.round(frequent.latitude * 1e6)));
						row.put(LONGITUDE_COLUMN, encodeTicks(Math.round(frequent.longitude * 1e6)));
						row.put(ACCURACY_COLUMN, frequent.accuracy);
						row.put(SECURITY_COLUMN, frequent.security);
						row.put(RSSI_COLUMN, frequent.rssi);
						row.put(CHANNEL_COLUMN, frequent.channel);
						row.put(STATE_COLUMN, frequent.state);
						row.put(COUNTS_COLUMN, serializeSummary(frequent.counts));
						row.put(TIME_COLUMN, Clock.getServerTime() / 1000);				
						getDatabase().insert(TABLE_NAME, null, row);						
					}
				}
				
				// Indicate success
				getDatabase().setTransactionSuccessful();
			}
			catch (Throwable exception)
			{
				// Any failure skips setTransactionSuccessful, so endTransaction in the finally
				// block rolls back every update and insert of the batch. State -1 markers already
				// set on the passed entries stay set.
				logException(exception);
			}
			finally
			{
				// Close the transaction
				try {if ((getDatabase() != null) && (getDatabase().inTransaction())) getDatabase().endTransaction();} catch (Throwable exception) {}
				cache = null;				
				endSession();
			}
		}
		// The count is logged outside the lock after a full reload through getFrequents.
		Logger.log("DB Added frequents, count " + FormatUtil.toText(getFrequents().size()));
	}
	
	public void clearFrequents()
	{
		// Lock the database
		synchronized (this.getLock())
		{
			try
			{
				openSession("removeFrequents");
				
				// Remove all the frequents by recreating the table
				createTable(getDatabase());
				cache = null;				
			}
			catch (Throwable exception)
			{
				logException(exception);
			}
			finally
			{
				endSession();
			}
		}
	}
	
	/**
	 * Each bssid is removed in its own session and lock, so the batch is not atomic: deletions
	 * that succeed remain if a later one fails.
	 */
	public void removeFrequents(ArrayList<String> bssids)
	{
		for (String bssid : bssids)
			removeFrequent(bssid);
	}
	
	public void removeFrequent(String bssid)
	{
		// count stays 0 when no encrypted bssid matches, ignoring case, or when the delete throws.
		int count = 0;
		
		// Lock the database
		synchronized (this.getLock())
		{
			try
			{
				openSession("removeFrequent");
				
				// Delete the frequent
				count = getDatabase().delete(TABLE_NAME, BSSID_COLUMN + "=? COLLATE NOCASE", new String[] {encryptValue(bssid)});
				
				// Reset the cache
				cache = null;				
			}
			catch (Throwable exception)
			{
				logException(exception);
			}
			finally
			{
				endSession();
			}
		}
		
		// The bssid text is logged only when it is shorter than 64 characters; otherwise just the
		// removal is noted.
		if ((count > 0) && (bssid.length() < 64))
			Logger.log("DB Removed frequent, " + Logger.toLogText(bssid));
		else if (count > 0)
			Logger.log("DB Removed frequent");
	}

	/****************************************************************************
	 *
	 * Table Frequents
	 * 
	 ****************************************************************************/
	public String formatFrequents(ArrayList<FrequentEntry> frequents, Boolean brief)
	{
		// Unlike the feedback formatter, text starts empty. Brief mode writes a quoted ssid, the
		// bssid and the count, each followed by a space, while full mode starts each entry with
		// CRLF.
		String text = "";
		
		// Add each frequent
		if (frequents != null)
		{
			for (FrequentEntry frequent : frequents)
			{
				// Add each value
				try
				{
					// decryptValue is applied to the values as read from the table. An entry that
					// throws, for example because of a null field, is skipped.
					text += brief ? "\"" + decryptValue(frequent.ssid) + "\" " + decryptValue(frequent.bssid) + " " + frequent.counts.count.toString() + " " :
						"\r\n    FREQUENT: \"" + decryptValue(frequent.ssid) + "\" " + decryptValue(frequent.bssid) + " " +
						frequent.latitude.toString() + ";" +
						frequent.longitude.toString() + ";" +
						frequent.accuracy.toString() + ";" +
						frequent.security + ";" +
						frequent.rssi.toString() + ";" +
						frequent.channel.toString() + ";" +
						frequent.state.toString() + ";" +
						serializeSummary(frequent.counts);
				}
				catch (Throwable exception)
				{
				}
			}
		}
		else
			text = "null";
		
		return text;
	}	

	// The names FrequentsTracker uses
	public void saveFrequents(ArrayList<FrequentEntry> frequents) { addFrequents(frequents); }
	public FrequentSummary newCounts() { return newSummary(); }
	public void resetFrequents() { clearFrequents(); }
	public void deleteFrequents(ArrayList<String> bssids) { removeFrequents(bssids); }
}
