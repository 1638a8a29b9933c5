/*
 * Keeps tagged assets, each with HTML, a URL and two time values, in an SQLite table, plus an
 * in-memory copy of all rows that writes discard and getAssets reloads. Lookups by tag are served
 * from that copy once it loads, falling back to a direct case-insensitive query, and
 * getMostRecentUpdate scans the updated column for its maximum. addAssets replaces rows by tag
 * inside one transaction, and removeAll rebuilds the table through createTable. The read and write
 * methods hold the lock from getLock, reads pairing beginOperation with endOperation and writes
 * openSession with endSession.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AssetsTable extends BxDatabaseHelper.Table {

	/*****************************************************************************************
	 * MARK:Table
	 *****************************************************************************************/

	private static final String tableName = "assets";
	private static final String idColumn = "id";
	private static final String tagColumn = "tag";
	private static final String htmlColumn = "html";
	private static final String urlColumn = "url";
	private static final String timeColumn = "time";
	private static final String updatedColumn = "updated";
	/**
	 * Every row as loaded by getAssets, or null when not loaded or out of date; findByTag returns
	 * its elements directly.
	 */
	private ArrayList<Asset> cache;

	public AssetsTable(BandwidthManager appContext, BxDatabaseHelper databaseHelper) {
		super(appContext, databaseHelper);
		cache = null;
	}

	@Override
	public String getTableName() {
		return "Assets";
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
		// Dropping first means removeAll, which calls this, erases every asset, so the cache is
		// cleared as well.
		database.execSQL("DROP TABLE IF EXISTS " + tableName);
		String sql = 
		"CREATE TABLE " + tableName + "(" +
		idColumn + " INTEGER PRIMARY KEY, " +
		tagColumn + " TEXT, " +
		htmlColumn + " TEXT, " +
		urlColumn + " TEXT, " +
		timeColumn + " INTEGER, " +
		updatedColumn + " INTEGER" +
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

	public String describeAssets(ArrayList<Asset> assets) {
		// Starting from a space means every entry, the first included, gets a leading line break;
		// a null list yields null, and a null entry throws and is skipped.
		String info = " ";
		if (assets != null) {
			for (Asset asset : assets) {
				try {
					info += (info.length() > 0 ? "\r\n" : "") + "    ASSET: " + asset.tag + ";" + asset.url;
				} catch (Exception exception) {
				}
			}
		} else {
			info = "null";
		}
		return info;
	}

	/*****************************************************************************************
	 * MARK:Asset
	 *****************************************************************************************/

	public class Asset {

		public Long id;
		public String tag;
		public String html;
		public String url;
		public Long time;
		public Long updated;

		public Asset() {
			id = 0L;
			tag = "";
			html = "";
			url = "";
			time = 0L;
			updated = 0L;
		}

	}

	/**
	 * Asset is an inner class, so entries are built here, tied to this table instance.
	 */
	public Asset createEntry() { return new Asset(); }

	public ArrayList<Asset> getAssets() {
		synchronized (getLock()) {
			if (cache != null) {
				// The clone is shallow: the list is the caller's own, but its Asset objects are
				// the cached ones.
				return (ArrayList<Asset>)cache.clone();
			}

			try {
				// The list is cached before the query runs. If the query throws, the cache is
				// cleared so the next call reads the database again.
				cache = new ArrayList<Asset>();
				beginOperation("getAssets");

				String sql = 
				"SELECT " +
				idColumn + "," +
				tagColumn + "," +
				htmlColumn + "," +
				urlColumn + "," +
				timeColumn + "," +
				updatedColumn +
				" FROM " + tableName;
				
				setCursor(getLastDatabase().rawQuery(sql, null));
				if (getCursor() != null) {
					if (getCursor().moveToFirst()) {
						do {
							Asset asset = createEntry();
							asset.id = getCursor().getLong(0);
							asset.tag = getCursor().getString(1);
							asset.html = getCursor().getString(2);
							asset.url = getCursor().getString(3);
							asset.time = getCursor().getLong(4);
							asset.updated = getCursor().getLong(5);
							cache.add(asset);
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

			// A failed load gives an empty list rather than null.
			return cache == null ? new ArrayList<Asset>() : (ArrayList<Asset>)cache.clone();
		}
	}

	public Asset findByTag(String tag) {
		synchronized (getLock()) {
			// Loading the whole list first means repeated lookups cost one query in total until
			// the next write clears the cache.
			if (cache == null) {
				getAssets();
			}
			// When getAssets loaded the cache, lookups are served from memory; otherwise the
			// database is queried directly. The first case-insensitive match in load order wins.
			if (cache != null) {
				for(Asset asset : cache) {
					if (asset.tag.equalsIgnoreCase(tag)) {
						// The cached object itself is returned, so a caller that changes its
						// fields changes the cache too.
						return asset;
					}
				}
				// A loaded cache that lacks the tag gives null without touching the database.
				return null;
			}

			// Reached only when getAssets failed and left the cache null; the query compares with
			// SQLite's NOCASE collation and takes the first row.
			Asset asset = null;
			try {
				beginOperation("getAsset");
				setCursor(getLastDatabase().query(tableName, new String[]{ idColumn, tagColumn, htmlColumn, urlColumn, timeColumn, updatedColumn }, tagColumn + "=? COLLATE NOCASE", new String[]{ tag }, null, null, null, null));
				if (getCursor() != null) {
					if (getCursor().moveToFirst()) {
						asset = createEntry();
						asset.id = getCursor().getLong(0);
						asset.tag = getCursor().getString(1);
						asset.html = getCursor().getString(2);
						asset.url = getCursor().getString(3);
						asset.time = getCursor().getLong(4);
						asset.updated = getCursor().getLong(5);
					}
					closeCursor();
				}
			} catch (Exception exception) {
				logException(exception);
			} finally {
				endOperation();
			}
			return asset;
		}
	}

	public Long getMostRecentUpdate() {
		synchronized (getLock()) {
			// Starts at 0, so an empty table, a failed query or only negative values give 0; for
			// updated values 100, 250 and 180 the result is 250.
			Long mostRecent = 0L;

			try {
				beginOperation("getMostRecentAsset");

				setCursor(getLastDatabase().rawQuery("SELECT " + updatedColumn + " FROM " + tableName, null));
				if (getCursor() != null) {
					if (getCursor().moveToFirst()) {
						do {
							mostRecent = Math.max(mostRecent, getCursor().getLong(0));
						} while (getCursor().moveToNext());
					}
					closeCursor();
				}
			} catch (Exception exception) {
				logException(exception);
			} finally {
				endOperation();
			}

			return mostRecent;
		}
	}

	// Adding

	public void addAssets(ArrayList<Asset> assets) {
		synchronized (getLock()) {
			try {
				openSession("addAssets");
				getDatabase().beginTransaction();

				// All old rows for every incoming tag are deleted before any insert, so a tag that
				// appears twice in the batch keeps both new rows instead of the second delete
				// removing the first insert.
				for(Asset asset : assets) {
					// Assets with an empty tag are neither deleted against nor inserted.
					if (asset.tag.length() > 0) {
						getDatabase().delete(tableName, tagColumn + "=? COLLATE NOCASE", new String[] { asset.tag });
					}
				}
				for(Asset asset : assets) {
					if (asset.tag.length() > 0) {
						ContentValues contentValues = new ContentValues();
						contentValues.put(tagColumn, asset.tag);
						contentValues.put(htmlColumn, asset.html);
						contentValues.put(urlColumn, asset.url);
						// The stored time is the server time divided by 1000 at the moment of
						// saving; the asset's own time field is not written.
						contentValues.put(timeColumn, Clock.getServerTime() / 1000);
						contentValues.put(updatedColumn, asset.updated);
						// No id is given, so SQLite assigns a new INTEGER PRIMARY KEY and a
						// replaced asset gets a new id.
						getDatabase().insert(tableName, null, contentValues);
					}
				}

				// Only reached when every delete and insert ran without throwing; otherwise
				// endTransaction below rolls the whole batch back.
				getDatabase().setTransactionSuccessful();

			} catch (Exception exception) {
				logException(exception);
			} finally {
				try {
					// The inTransaction check skips endTransaction when beginTransaction never
					// ran, and a failure here is ignored so the cache is still cleared and the
					// session ended.
					if (getDatabase() != null && getDatabase().inTransaction()) {
						getDatabase().endTransaction();
					}
				} catch (Exception exception) {
				}
				// Cleared whether or not the batch committed, so the next read goes back to the
				// table.
				cache = null;
				endSession();
			}
		}

		// Outside the lock; with the cache cleared, getAssets reloads every row just to log the
		// count.
		Logger.log("DB Added assets, count " + FormatUtil.toText(getAssets().size()));
	}

	// Removing

	public void removeAll() {
		synchronized (getLock()) {
			try {
				openSession("removeAssets");

				createTable(getDatabase());
				cache = null;

			} catch (Exception exception) {
				logException(exception);
			} finally {
				endSession();
			}
		}
	}

}
