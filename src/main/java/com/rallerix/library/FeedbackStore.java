/*
 * Stores user feedback rows in an SQLite table, together with network and position details and a
 * timestamp, and keeps an in-memory copy of all rows. Each add, remove or clear runs under
 * getLock() inside an openSession/endSession pair and sets the cache to null. The next
 * getFeedbacks call then rebuilds the cache through get, which brackets its query with
 * beginOperation/endOperation. Latitude and longitude are kept in memory as degrees and in the
 * table as whole micro-degrees.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/****************************************************************************
 *
 * Information for feedback entries.
 *
 *
 ****************************************************************************/
public class FeedbackStore extends BxDatabaseHelper.Table
{
	/****************************************************************************
	 *
	 * Constants
	 * 
	 ****************************************************************************/
	public static final int FEEDBACK_TYPE_GENERAL = 0;
	public static final int FEEDBACK_TYPE_BUG = 1;
	/**
	 * Category values are not contiguous: 0, 1 and then 100.
	 */
	public static final int FEEDBACK_TYPE_SUGGESTION = 100;
	
	 /****************************************************************************
	 *
	 * Database
	 * 
	 ****************************************************************************/
	private final static String TABLE_NAME = "feedbacks";
	private final static String ID_COLUMN = "id";
	private final static String BSSID_COLUMN = "bssid";
	private final static String SSID_COLUMN = "ssid";
	/**
	 * Latitude and longitude are stored as INTEGER micro-degrees. addFeedback multiplies by 1e6
	 * and rounds, and get divides by 1e6.
	 */
	private final static String LATITUDE_COLUMN = "latitude";
	private final static String LONGITUDE_COLUMN = "longitude";
	private final static String OBJECT_ID_COLUMN = "objectid";
	private final static String NAME_COLUMN = "name";
	private final static String EMAIL_COLUMN = "email";
	private final static String CATEGORY_COLUMN = "category";
	private final static String SUBJECT_COLUMN = "subject";
	private final static String MESSAGE_COLUMN = "message";
	private final static String TIME_COLUMN = "time";
	
	public FeedbackStore(BandwidthManager service, BxDatabaseHelper helper)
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
		// A label for this table, distinct from the SQL table name that getTableNames returns.
		return "Feedbacks";
	}

	@Override
	public String getTableNames()
	{
		return TABLE_NAME;
	}
	
	@Override
	public Boolean hasColumn(String labels, String column)
	{
		// Reports false for every column, whatever labels holds.
		return false;
	}
	
	@Override
	public void createTable(SQLiteDatabase db)
	{
		// Because the table is dropped first, every call discards all stored feedback.
		// clearFeedbacks relies on this to empty the table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + 
				ID_COLUMN + " INTEGER PRIMARY KEY, " + 
				BSSID_COLUMN + " TEXT, " + 
				SSID_COLUMN + " TEXT, " +
				LATITUDE_COLUMN + " INTEGER, " +
				LONGITUDE_COLUMN + " INTEGER, " +
				OBJECT_ID_COLUMN + " INTEGER, " +
				NAME_COLUMN + " TEXT, " +
				EMAIL_COLUMN + " TEXT, " +
				CATEGORY_COLUMN + " INTEGER, " +
				SUBJECT_COLUMN + " TEXT, " +
				MESSAGE_COLUMN + " TEXT, " +
				TIME_COLUMN + " INTEGER)");
		Logger.log("DB Created " + TABLE_NAME);

		// Reset the cache
		cache = null;
	}
	
	@Override
	public void upgradeTable(SQLiteDatabase db, int currentVersion)
	{
	}
	
	/****************************************************************************
	 *
	 * Object
	 * 
	 ****************************************************************************/
	public class FeedbackEntry
	{
	    public Long id;
	    public String bssid;
	    public String ssid;
	    public Double latitude;
	    public Double longitude;
	    public Long objectId;
	    public String name;
	    public String email;
	    public Integer category;
	    public String subject;
	    public String message;
	    public Long time;
	    
		public FeedbackEntry()
		{
			id = 0L;
			bssid = "";
			ssid = "";
			latitude = 0.0;
			longitude = 0.0;
			objectId = 0L;
			name = "";
			email = "";
			// A new entry defaults to FEEDBACK_TYPE_SUGGESTION (100), not FEEDBACK_TYPE_GENERAL.
			category = FEEDBACK_TYPE_SUGGESTION;
			subject = "";
			message = "";
			time = 0L;
		}
	}

	public FeedbackEntry newEntry()
	{
		return new FeedbackEntry();
	}
	
	/****************************************************************************
	 *
	 * Feedbacks
	 * 
	 ****************************************************************************/
	// Cache the feedbacks for performance
	private ArrayList<FeedbackEntry> cache = null;
	
	/**
	 * Returns a shallow clone made under the lock, so callers can add or remove list items without
	 * touching the cache, but the entry objects are shared with it. On a load failure the result
	 * is an empty list, never null.
	 */
	public ArrayList<FeedbackEntry> getFeedbacks()
	{
		ArrayList<FeedbackEntry> feedbacks = null;
		
		// Lock the database
		synchronized (this.getLock())
		{
			// Get the cached copy
			if (cache != null)
				feedbacks = (ArrayList<FeedbackEntry>)cache.clone();
			
			// Load the feedbacks from the database
			else if (get(true))
				feedbacks = (ArrayList<FeedbackEntry>)cache.clone();			
	
			// Return a blank list on error
			else
				feedbacks = new ArrayList<FeedbackEntry>();
		}

		return feedbacks;
	}
	
	/**
	 * The cache is assigned before the query and cleared again after an exception, so the method
	 * then returns false. Failures are only logged here, and no table error is
	 * reported.
	 */
	private Boolean get(Boolean withConnection)
	{
		String operationLabel = "getFeedbacks";
		FeedbackStore feedbacks = this;
		
		try
		{
			// Prepare the feedbacks
			ArrayList<FeedbackEntry> list = new ArrayList<FeedbackEntry>();

			// Initialize the cache
			this.cache = list;

			// Open the connection
			if (withConnection)
				feedbacks.beginOperation(operationLabel);
			
			// Query the database
			feedbacks.setCursor(feedbacks.getLastDatabase().rawQuery("SELECT " + ID_COLUMN + "," + BSSID_COLUMN + "," + SSID_COLUMN + "," + LATITUDE_COLUMN + "," + LONGITUDE_COLUMN + "," + OBJECT_ID_COLUMN + "," + NAME_COLUMN + "," + EMAIL_COLUMN + "," + CATEGORY_COLUMN + "," + SUBJECT_COLUMN + "," + MESSAGE_COLUMN + "," + TIME_COLUMN + " FROM " + TABLE_NAME, null));
			
			// Process the result
			if (feedbacks.getCursor() != null)
			{
				// An empty table makes moveToFirst return false, which leaves an empty but
				// non-null cache, so the call still counts as a success.
				if (feedbacks.getCursor().moveToFirst())
				{
					do
					{
						// Add the latest feedback
						FeedbackEntry feedback = feedbacks.newEntry();
						feedback.id = feedbacks.getCursor().getLong(0);
						feedback.bssid = feedbacks.getCursor().getString(1);
						feedback.ssid = feedbacks.getCursor().getString(2);
						// Reverses the scaling in addFeedback: a stored 37774930 becomes 37.77493.
						feedback.latitude = (double)feedbacks.getCursor().getLong(3) / 1e6;
						feedback.longitude = (double)feedbacks.getCursor().getLong(4) / 1e6;
						feedback.objectId = feedbacks.getCursor().getLong(5);
						feedback.name = feedbacks.getCursor().getString(6);
						feedback.email = feedbacks.getCursor().getString(7);
						feedback.category = feedbacks.getCursor().getInt(8);
						feedback.subject = feedbacks.getCursor().getString(9);
						feedback.message = feedbacks.getCursor().getString(10);
						// Holds the value addFeedback wrote, Clock.getServerTime() divided by
						// 1000.
						feedback.time = feedbacks.getCursor().getLong(11);
						list.add(feedback);
					}
					while (feedbacks.getCursor().moveToNext());
				}
				
				// Close the cursor on success
				feedbacks.closeCursor();
			}
		}
		catch (Exception exception)
		{
			// Log the failure
			feedbacks.logException(exception);
			this.cache = null;
		}
		finally
		{
			// Release the connection
			if (withConnection)
				feedbacks.endOperation();
		}

		// Fail if the cache was not created
		if (this.cache == null)
			return false;

		return true;
	}
	
	/**
	 * Inserts one row, and SQLite assigns the id through INTEGER PRIMARY KEY. A null latitude or
	 * longitude throws while unboxing; that exception is logged and no row is written. After the
	 * lock is released, the count is logged through getFeedbacks, so every add ends with a full
	 * reload of the table.
	 */
	public void addFeedback(String bssid, String ssid, Double latitude, Double longitude, Long objectId, String name, String email, Integer category, String subject, String message)
	{
		// Lock the database
		synchronized (this.getLock())
		{
			try
			{
				openSession("addFeedback");
				
				// Add the new feedback
				ContentValues row = new ContentValues();
				row.put(BSSID_COLUMN, bssid);
				row.put(SSID_COLUMN, ssid);
				// Scaled by 1e6, then rounded to the nearest whole number, e.g. 37.7749296 gives
				// 37774929.6, stored as 37774930.
				row.put(LATITUDE_COLUMN, Math.round(latitude * 1e6));
				row.put(LONGITUDE_COLUMN, Math.round(longitude * 1e6));
				row.put(OBJECT_ID_COLUMN, objectId);
				row.put(NAME_COLUMN, name);
				row.put(EMAIL_COLUMN, email);
				row.put(CATEGORY_COLUMN, category);
				row.put(SUBJECT_COLUMN, subject);
				row.put(MESSAGE_COLUMN, message);
				// Integer division by 1000 drops the remainder, e.g. 1234567 gives 1234.
				row.put(TIME_COLUMN, Clock.getServerTime() / 1000);
				// The cache is cleared whatever insert returns, so the reload that follows shows
				// the table as it really is.
				getDatabase().insert(TABLE_NAME, null, row);
				
				// Reset the cache
				cache = null;
			}
			catch (Exception exception)
			{
				logException(exception);
			}
			finally
			{
				endSession();
			}
		}
		
		// Reload the cache and log the count
		Logger.log("DB Added feedback, count " + FormatUtil.toText(getFeedbacks().size()));
	}
	
	/**
	 * Empties the table by recreating it through createTable rather than deleting its rows.
	 */
	public void clearFeedbacks()
	{
		// Lock the database
		synchronized (this.getLock())
		{
			try
			{
				openSession("removeFeedbacks");
				
				// Remove all the feedbacks by recreating the table
				createTable(getDatabase());
				cache = null;				
			}
			catch (Exception exception)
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
	 * Deletes by id. count stays 0 when no row matches or the delete throws, and only a positive
	 * count is logged. The cache is cleared even when nothing was removed.
	 */
	public void removeFeedback(Long id)
	{
		int count = 0;
		
		// Lock the database
		synchronized (this.getLock())
		{
			try
			{
				openSession("removeFeedback");
				
				// Delete the feedback
				count = getDatabase().delete(TABLE_NAME, ID_COLUMN + "=?", new String[] {FormatUtil.longToText(id)});
				
				// Reset the cache
				cache = null;				
			}
			catch (Exception exception)
			{
				logException(exception);
			}
			finally
			{
				endSession();
			}
		}
		
		if (count > 0)
			Logger.log("DB Removed feedback, id " + id);
	}
	
	/****************************************************************************
	 *
	 * Table Feedbacks
	 * 
	 ****************************************************************************/
	public String formatFeedbacks(ArrayList<FeedbackEntry> feedbacks)
	{
		// Because text starts as one space, its length is never zero and every entry is preceded
		// by CRLF. An empty list yields " " and a null list yields "null".
		String text = " ";
		
		// Add each feedback
		if (feedbacks != null)
		{
			for (FeedbackEntry feedback : feedbacks)
			{
				// Add each value
				try
				{
					// Fields are joined with ';'. A null latitude, longitude, objectId or category
					// throws on toString, and that entry is skipped without any message.
					text += (text.length() > 0 ? "\r\n" : "") + "    FEEDBACK: " +
							feedback.bssid + ";" +
							feedback.ssid + ";" +
							feedback.latitude.toString() + ";" +
							feedback.longitude.toString() + ";" +
							feedback.objectId.toString() + ";" +
							feedback.name + ";" +
							feedback.email + ";" +
							feedback.category.toString() + ";" +
							feedback.subject + ";" +
							feedback.message;
				}
				catch (Exception exception)
				{
				}
			}
		}
		else
			text = "null";
		
		return text;
	}
}
