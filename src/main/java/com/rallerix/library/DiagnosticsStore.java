package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/****************************************************************************
 *
 * Information for diagnostics in our database.  Provides simple
 * functions for querying and managing the diagnostics.
 *
 *
 ****************************************************************************/
public class DiagnosticsStore extends BxDatabaseHelper.Table
{
	/****************************************************************************
	 *
	 * Constants
	 * 
	 ****************************************************************************/
	public static final int CATEGORY_INFO = 0;
	/**
	 * Category codes go in the integer category column. A new DiagnosticEntry defaults to
	 * CATEGORY_INFO.
	 */
	public static final int CATEGORY_WARNING = 1;
	public static final int CATEGORY_ERROR = 2;
	public static final int CATEGORY_CRASH = 3;
	
	public static final int SUBJECT_WIFI_SCAN = 100;
	public static final int SUBJECT_CONNECTION = 101;
	public static final int SUBJECT_LOCATION = 102;
	public static final int SUBJECT_SERVICE = 103;
	public static final int SUBJECT_DATABASE = 104;
	public static final int SUBJECT_NETWORK = 105;
	public static final int SUBJECT_PERMISSION = 106;
	public static final int SUBJECT_SETTINGS = 107;
	public static final int SUBJECT_OTHER = 108;
	
	/**
	 * Each flag is a distinct bit, so flags can be combined with | and tested with &.
	 */
	public static final int FLAG_WIFI = 0x01;
	public static final int FLAG_CELL = 0x02;
	public static final int FLAG_GPS = 0x04;
	public static final int FLAG_BLUETOOTH = 0x08;
	public static final int FLAG_SENSOR = 0x10;
	public static final int FLAG_STORAGE = 0x20;
	
	 /****************************************************************************
	 *
	 * Database
	 * 
	 ****************************************************************************/
	private final static String TABLE_NAME = "diagnostics";
	private final static String ID_COLUMN = "id";
	private final static String CATEGORY_COLUMN = "category";
	private final static String SUBJECT_COLUMN = "subject";
	private final static String MESSAGE_COLUMN = "message";
	private final static String TIME_COLUMN = "time";
	
	public DiagnosticsStore(BandwidthManager service, BxDatabaseHelper helper)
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
		return "Diagnostics";
	}

	@Override
	public String getTableNames()
	{
		return TABLE_NAME;
	}
	
	/**
	 * The labels argument is ignored, and this table never reports any column, whatever name is
	 * asked.
	 */
	@Override
	public Boolean hasColumn(String labels, String column)
	{
		return false;
	}
	
	@Override
	public void createTable(SQLiteDatabase db)
	{
		// Dropping the table first makes this a full wipe. clearDiagnostics relies on it to delete
		// every row, and ids start over afterwards.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + 
				ID_COLUMN + " INTEGER PRIMARY KEY, " + 
				CATEGORY_COLUMN + " INTEGER, " +
				SUBJECT_COLUMN + " TEXT, " +
				MESSAGE_COLUMN + " TEXT, " +
				TIME_COLUMN + " INTEGER)");
		Logger.log("DB Created " + TABLE_NAME);

		// Reset the cache
		cache = null;
	}
	
	/**
	 * No migration steps, so the table keeps the schema made by createTable across versions.
	 */
	@Override
	public void upgradeTable(SQLiteDatabase db, int currentVersion)
	{
	}
	
	/****************************************************************************
	 *
	 * Object
	 * 
	 ****************************************************************************/
	public class DiagnosticEntry
	{
	    public Long id;
	    public Integer category;
	    public String subject;
	    public String message;
	    public Long time;
	    
		public DiagnosticEntry()
		{
			id = 0L;
			category = CATEGORY_INFO;
			subject = "";
			message = "";
			time = 0L;
		}
	}

	public DiagnosticEntry newEntry()
	{
		return new DiagnosticEntry();
	}
	
	/****************************************************************************
	 *
	 * Diagnostics
	 * 
	 ****************************************************************************/
	// Cache the diagnostics for performance
	private ArrayList<DiagnosticEntry> cache = null;
	
	/**
	 * Returns a shallow copy: callers may add or remove items freely, but the entries are the same
	 * objects the cache holds. A failed load gives an empty list, never null.
	 */
	public ArrayList<DiagnosticEntry> getDiagnostics()
	{
		ArrayList<DiagnosticEntry> diagnostics = null;
		
		// Lock the database
		synchronized (this.getLock())
		{
			// Get the cached copy
			if (cache != null)
				diagnostics = (ArrayList<DiagnosticEntry>)cache.clone();
			
			// Load the diagnostics from the database
			else if (get(true))
				diagnostics = (ArrayList<DiagnosticEntry>)cache.clone();			
	
			// Return a blank list on error
			else
				diagnostics = new ArrayList<DiagnosticEntry>();
		}

		return diagnostics;
	}
	
	/**
	 * The cache is assigned before the query runs and cleared again after an exception, so the
	 * method then returns false. withConnection decides whether this call opens and
	 * releases its own operation.
	 */
	private Boolean get(Boolean withConnection)
	{
		String operationLabel = "getDiagnostics";
		DiagnosticsStore diagnostics = this;
		Boolean successful = true;
		
		try
		{
			// Prepare the diagnostics
			ArrayList<DiagnosticEntry> list = new ArrayList<DiagnosticEntry>();

			// Initialize the cache
			this.cache = list;

			// Open the connection
			if (withConnection)
				diagnostics.beginOperation(operationLabel);
			
			// Query the database
			diagnostics.setCursor(diagnostics.getLastDatabase().rawQuery("SELECT " + ID_COLUMN + "," + CATEGORY_COLUMN + "," + SUBJECT_COLUMN + "," + MESSAGE_COLUMN + "," + TIME_COLUMN + " FROM " + TABLE_NAME, null));
			
			// Process the result
			if (diagnostics.getCursor() != null)
			{
				// moveToFirst is false for an empty table, which leaves an empty list cached.
				if (diagnostics.getCursor().moveToFirst())
				{
					do
					{
						// Add the latest diagnostic
						DiagnosticEntry diagnostic = diagnostics.newEntry();
						// Column indexes follow the order of the SELECT above, so change both
						// together.
						diagnostic.id = diagnostics.getCursor().getLong(0);
						diagnostic.category = diagnostics.getCursor().getInt(1);
						diagnostic.subject = diagnostics.getCursor().getString(2);
						diagnostic.message = diagnostics.getCursor().getString(3);
						diagnostic.time = diagnostics.getCursor().getLong(4);
						list.add(diagnostic);
					}
					while (diagnostics.getCursor().moveToNext());
				}
				
				// Close the cursor on success
				diagnostics.closeCursor();
			}
		}
		catch (Exception exception)
		{
			// Log the failure
			diagnostics.logException(exception);
			// Marks the load as failed, so the database is recreated (at most once a day) after the
			// connection is released.
			successful = false;
			this.cache = null;
		}
		finally
		{
			// Release the connection
			if (withConnection)
				diagnostics.endOperation();
		}

		// Report the failure for this table
		if (!successful)
			BandwidthManager.getInstance().getDataStore().recreateDatabase(false);
		
		// Fail if the cache was not created
		if (this.cache == null)
			return false;

		return true;
	}
	
	public void addDiagnostic(Integer category, String subject, String message)
	{
		// Lock the database
		synchronized (this.getLock())
		{
			try
			{
				openSession("addDiagnostic");
				
				// Add the new diagnostic
				ContentValues row = new ContentValues();
				row.put(CATEGORY_COLUMN, category);
				row.put(SUBJECT_COLUMN, subject);
				row.put(MESSAGE_COLUMN, message);
				// Integer division by 1000 drops the last three digits, e.g. 12345 is stored as
				// 12. No id is put, so SQLite assigns the INTEGER PRIMARY KEY.
				row.put(TIME_COLUMN, Clock.getServerTime() / 1000);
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
		Logger.log("DB Added diagnostic, count " + FormatUtil.toText(getDiagnostics().size()));
	}
	
	public void clearDiagnostics()
	{
		// Lock the database
		synchronized (this.getLock())
		{
			try
			{
				openSession("removeDiagnostics");
				
				// Remove all the diagnostics by recreating the table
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
	 * An unknown id deletes nothing and logs nothing. count also stays 0 if the delete throws.
	 */
	public void removeDiagnostic(Long id)
	{
		int count = 0;
		
		// Lock the database
		synchronized (this.getLock())
		{
			try
			{
				openSession("removeDiagnostic");
				
				// Delete the diagnostic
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
			Logger.log("DB Removed diagnostic, id " + id);
	}
	
	/****************************************************************************
	 *
	 * Table Diagnostics
	 * 
	 ****************************************************************************/
	public String formatDiagnostics(ArrayList<DiagnosticEntry> diagnostics)
	{
		// Starting with a space makes the length test always true, so every entry, the first
		// included, gets a line break before it. An empty list returns " " and a null list returns
		// "null".
		String text = " ";
		
		// Add each diagnostic
		if (diagnostics != null)
		{
			for (DiagnosticEntry diagnostic : diagnostics)
			{
				// Add each value
				try
				{
					// An entry with a null category throws here and is silently left out. A null
					// subject or message prints as "null".
					text += (text.length() > 0 ? "\r\n" : "") + "    DIAGNOSTIC: " +
							diagnostic.category.toString() + ";" +
							diagnostic.subject + ";" +
							diagnostic.message;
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

	public void addEntry(Integer category, String subject, String message) { addDiagnostic(category, subject, message); }
}
