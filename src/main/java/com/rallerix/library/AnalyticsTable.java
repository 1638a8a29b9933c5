/*
 * Stores named counters in an SQLite table of id, name and count, and keeps an in-memory list of
 * all rows that writes discard so the next read reloads it. Reads pair beginOperation with
 * endOperation and query getLastDatabase; writes pair openSession with endSession and change rows
 * through getDatabase, all inside the lock from getLock. incrementAnalytic and addAnalytic share
 * one lookup-then-update-or-insert path, and removeAll empties the table by rebuilding it through
 * createTable.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AnalyticsTable extends BxDatabaseHelper.Table {

	/*****************************************************************************************
	 * MARK:Table
	 *****************************************************************************************/

	private static final String tableName = "analytics";
	private static final String idColumn = "id";
	private static final String nameColumn = "name";
	private static final String countColumn = "count";
	/**
	 * Holds every row as loaded by getAnalytics; null means not loaded or out of date, and the
	 * methods that change the table set it back to null after their write.
	 */
	private ArrayList<Analytic> cache;

	public AnalyticsTable(BandwidthManager appContext, BxDatabaseHelper databaseHelper) {
		super(appContext, databaseHelper);
		cache = null;
	}

	@Override
	public String getTableName() {
		return "Analytics";
	}

	@Override
	public String getTableNames() {
		return tableName;
	}

	@Override
	public Boolean hasColumn(String column, String table) {
		return false;
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		// Dropping first makes this both the creation and the reset path: removeAll calls it to
		// erase every row, so the cache is cleared here too.
		database.execSQL("DROP TABLE IF EXISTS " + tableName);
		String sql = 
		"CREATE TABLE " + tableName + "(" +
		idColumn + " INTEGER PRIMARY KEY, " +
		nameColumn + " TEXT, " +
		countColumn + " INTEGER" +
		")";
		database.execSQL(sql);
		Logger.log("DB Created " + tableName);

		cache = null;
	}

	@Override
	public void upgradeTable(SQLiteDatabase database, int version) {
	}

	/*****************************************************************************************
	 * MARK:Formatting
	 *****************************************************************************************/

	public String describeAnalytics(ArrayList<Analytic> analytics) {
		// Because info starts as a single space its length is never zero, so every entry, the
		// first included, gets a leading line break; a null list gives the text null.
		String info = " ";
		if (analytics != null) {
			for (Analytic analytic : analytics) {
				try {
					// An entry that throws here, such as one whose count is null, is skipped and
					// the rest are still listed.
					info += (info.length() > 0 ? "\r\n" : "") + "    ANALYTIC: " + analytic.name + ";" + analytic.count.toString(); 
				} catch (Exception exception) {
				}
			}
		} else {
			info = "null";
		}
		return info;
	}

	/*****************************************************************************************
	 * MARK:Analytic
	 *****************************************************************************************/

	public class Analytic {

		public Long id;
		public String name;
		public Long count;

		public Analytic() {
			id = 0L;
			name = "";
			count = 0L;
		}

	}

	/**
	 * Analytic is an inner class, so entries are built through this method, which ties each one to
	 * this table instance.
	 */
	public Analytic createEntry() { return new Analytic(); }

	public ArrayList<Analytic> getAnalytics() {
		synchronized (getLock()) {
			if (cache != null) {
				// clone is shallow: the caller gets its own list, but the Analytic objects are the
				// cached ones, so changing a field alters what later calls return until the cache
				// is cleared.
				return (ArrayList<Analytic>)cache.clone();
			}

			try {
				// The list is cached before the query runs. If the query throws, the cache is
				// cleared so the next call reads the database again.
				cache = new ArrayList<Analytic>();
				beginOperation("getAnalytics");

				String sql = 
				"SELECT " +
				idColumn + "," +
				nameColumn + "," +
				countColumn + 
				" FROM " + tableName;
				
				setCursor(getLastDatabase().rawQuery(sql, null));
				if (getCursor() != null) {
					if (getCursor().moveToFirst()) {
						do {
							Analytic analytic = createEntry();
							analytic.id = getCursor().getLong(0);
							analytic.name = getCursor().getString(1);
							analytic.count = getCursor().getLong(2);
							cache.add(analytic);
						} while (getCursor().moveToNext());
					}
					closeCursor();
				}

			} catch (Exception exception) {
				cache = null;
				logException(exception);
			} finally {
				endOperation();
			}

			// After a failure the caller gets an empty list rather than null.
			return cache == null ? new ArrayList<Analytic>() : (ArrayList<Analytic>)cache.clone();
		}
	}

	// Count

	public void incrementAnalytic(String name) {
		// A count of 0 tells addAnalytic to add one to the stored count, or to start a new row at
		// 1.
		addAnalytic(name, 0L);
	}

	// Adding

	public void addAnalytic(String name, Long count) {
		synchronized (getLock()) {
			try {
				// -1 marks that no row with this name was found, so the write below becomes an
				// insert.
				Long id = (long)-1;
				openSession("addAnalytic");

				// Names match case-insensitively and only the first matching row is used.
				setCursor(getLastDatabase().query(tableName, new String[]{ idColumn, nameColumn, countColumn }, nameColumn + "=? COLLATE NOCASE", new String[]{ name }, null, null, null, null));
				if (getCursor() != null) {
					if (getCursor().moveToFirst()) {
						id = getCursor().getLong(0);
						// Any nonzero count replaces the stored value instead of adding to it;
						// with 0, a stored count of 4 becomes 5.
						if (count == 0) {
							count = getCursor().getLong(2) + 1;
						}
					}
					closeCursor();
				}
				// Still 0 here only when no row matched, so a new name starts at 1.
				if (count == 0) {
					count = (long)1;
				}

				ContentValues values = new ContentValues();
				values.put(countColumn, count);
				if (id >= 0) {
					getDatabase().update(tableName, values, idColumn + "=?", new String[]{ FormatUtil.toText(id) });
				} else {
					values.put(nameColumn, name);
					getDatabase().insert(tableName, null, values);
				}

				cache = null;

			} catch (Exception exception) {
				logException(exception);
			} finally {
				endSession();
			}
		}

		// Runs after the lock is released; when the write succeeded the cache was cleared, so
		// getAnalytics reloads the whole table just to log its size.
		Logger.log("DB Added analytic, count " + FormatUtil.toText(getAnalytics().size()));
	}

	// Removing

	public void removeAll() {
		synchronized (getLock()) {
			try {
				openSession("removeAnalytics");

				createTable(getDatabase());
				cache = null;

			} catch (Exception exception) {
				logException(exception);
			} finally {
				endSession();
			}
		}
	}

	public void removeAnalytic(Long id) {
		int deleted = 0;
		synchronized (getLock()) {
			try {
				openSession("removeAnalytic");
				// delete returns the number of rows removed, so deleted stays 0 when the id is
				// absent or the call throws, and only a real removal is logged below.
				deleted = getDatabase().delete(tableName, idColumn + "=?", new String[] { FormatUtil.toText(id) });
				cache = null;
			} catch (Exception exception) {
				logException(exception);
			} finally {
				endSession();
			}
		}

		if (deleted > 0) {
			Logger.log("DB Removed analytic, id " + id);
		}
	}

}
