/*
 * Keeps a list of queued actions in the SQLite "actions" table, each tied to an object id, and
 * mirrors the rows in an in-memory cache. getActions fills the cache on demand and hands out
 * copies, and findAction, addAction and addActions read through it to skip an object id that is
 * already stored. Writes run under the shared lock from the base table and set the cache to null,
 * so the next read reloads from the database. Rows are removed one at a time by row id, or all at
 * once by recreating the table.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ActionTable extends BxDatabaseHelper.Table
{
	/**
	 * Plain row holder; newAction returns one with zero ids and times and empty strings.
	 */
	public class Action
	{
		public Long id;
		public String act;
		public String params;
		public Long objectId;
		public Long time;

		public Action()
		{
			id = 0L;
			act = "";
			params = "";
			objectId = 0L;
			time = 0L;			
		}
	}

	private final static String tableName = "actions";
	private final static String columnId = "id";
	private final static String columnAct = "act";
	private final static String columnParams = "params";
	private final static String columnObjectId = "objectid";
	private final static String columnTime = "time";

	/**
	 * Cached rows, or null when the next getActions must reload; reset by every write and by
	 * createTable.
	 */
	private ArrayList<Action> actionCache = null;	

	public ActionTable(BandwidthManager app, BxDatabaseHelper helper)
	{
		super(app, helper);
	}
	
	@Override
	public String getTableName()
	{
		return "Actions";
	}
	
	@Override
	public String getTableNames()
	{
		return tableName;
	}

    /**
     * Always reports no column, whatever names are passed.
     */
    @Override
    public Boolean hasColumn(String tableName, String columnName)
    {
		return false;
    }
	
	@Override
	public void createTable(SQLiteDatabase db)
	{
		// Dropping the table first lets clearActions use this method to remove every stored
		// action.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);				
		db.execSQL("CREATE TABLE " + tableName + "("
			+ columnId + " INTEGER PRIMARY KEY, "
			+ columnAct + " TEXT, "
			+ columnParams + " TEXT, "
			+ columnObjectId + " INTEGER, "
			+ columnTime + " INTEGER)");
		Logger.debug("DB Created " + tableName);
		actionCache = null;
	}
	
	@Override
	public void upgradeTable(SQLiteDatabase db, int currentVersion)
	{
	}

	public Action newAction()
	{
		return new Action();
	}

	/**
	 * Returns a shallow copy: callers get their own list, but the Action objects in it are the
	 * cached ones, so changing a field changes the cache until it is next reset.
	 */
	public ArrayList<Action> getActions()
	{
		Action action;
		ArrayList<Action> result;

		synchronized (getLock()) {
			if (actionCache != null) {
				result = (ArrayList<Action>)actionCache.clone();}
			else {
				try {
					result = new ArrayList<Action>();
					// The cache points to the list while it is filled; on an exception it is reset
					// to null below, so a half-read list is never kept and the caller gets an
					// empty list.
					actionCache = result;
					beginOperation("getActions");
					setCursor(getLastDatabase().rawQuery("SELECT " + columnId + "," + columnAct + "," + columnParams + "," + columnObjectId + "," + columnTime + " FROM " + tableName, null));
					if (getCursor() != null) {
						if (getCursor().moveToFirst()) {
							do {
								action = newAction();
								action.id = getCursor().getLong(0);
								action.act = getCursor().getString(1);
								action.params = getCursor().getString(2);
								action.objectId = getCursor().getLong(3);
								action.time = getCursor().getLong(4);
								result.add(action);}
							while (getCursor().moveToNext());}
						closeCursor();}}
				catch (Exception e) {
					actionCache = null;
					logException(e);}
				finally {
					endOperation();}
				if (actionCache == null) {
					result = new ArrayList<Action>();}
				else {
					result = (ArrayList<Action>)actionCache.clone();}}
			return result;}
	}
		
	/**
	 * Matches on objectId, not on the row id, and returns the first match or null.
	 */
	public Action findAction(Long objectId)
	{
		synchronized (getLock()) {
			for (Action a : getActions()) {
				if (a.objectId.equals(objectId)) {
					return a;}}
			return null;}
	}

	public void addActions(ArrayList<Action> actions)
	{
		ContentValues cv;

		synchronized (getLock()) {
			try {
				beginOperation("addActions");
				getDatabase().beginTransaction();
				for (Action a : actions) {
					// Once the cache is loaded, each inserted action is appended to it, so a later
					// entry of the same batch with an object id already seen is also skipped as a
					// duplicate.
					if (findAction(a.objectId) == null) {
						cv = new ContentValues();
						cv.put(columnAct, a.act);
						cv.put(columnParams, a.params);
						cv.put(columnObjectId, a.objectId);
						// A time of zero or less is replaced by the server time divided by 1000.
						cv.put(columnTime, a.time > 0 ? a.time : Clock.getServerTime()/1000);
						getDatabase().insert(tableName, null, cv);
						if (actionCache != null) {
							actionCache.add(a);}}
					else {
						Logger.debug("DB Duplicate action");}}
				getDatabase().setTransactionSuccessful();}
			catch (Exception e) {
				logException(e);}
			finally {
				try {
					if (getDatabase() != null && getDatabase().inTransaction()) {
						getDatabase().endTransaction();}}
				catch (Exception e) {}
				// The cache is dropped even after success, so the count logged below and any later
				// read reload what was actually committed.
				actionCache = null;
				endSession();}}
		Logger.debug("DB Added actions, count " + FormatUtil.intToText(getActions().size()));
	}

	public void addAction(String act, String params, Long objectId)
	{
		ContentValues cv;

		synchronized (getLock()) {
			// Duplicate object ids are logged and ignored; a new row always gets the server time
			// divided by 1000.
			if (findAction(objectId) != null) {
				Logger.debug("DB Duplicate action");
				return;}
			else {
				try {
					beginOperation("addAction");
					cv = new ContentValues();
					cv.put(columnAct, act);
					cv.put(columnParams, params);
					cv.put(columnObjectId, objectId);
					cv.put(columnTime, Clock.getServerTime()/1000);
					getDatabase().insert(tableName, null, cv);
					actionCache = null;}
				catch (Exception e) {
					logException(e);}
				finally {
					endSession();}}}
		Logger.debug("DB Added action, count " + FormatUtil.intToText(getActions().size()));  
	}

	public void clearActions()
	{
		synchronized (getLock()) {
			try {
				beginOperation("removeActions");
				createTable(getDatabase());
				actionCache = null;}
			catch (Exception e) {
				logException(e);}
			finally {
				endSession();}}
	}

	/**
	 * Deletes by the row id column, not by objectId; the log line is written only when a row was
	 * removed.
	 */
	public void removeAction(Long id)
	{
		int rows;

		rows = 0;
		synchronized (getLock()) {
			try {
				beginOperation("removeAction");
				rows = getDatabase().delete(tableName,
					columnId + "=?",
					new String[] {FormatUtil.toText(id)});
				actionCache = null;}
			catch (Exception e) {
				logException(e);}
			finally {
				endSession();}}
		if (rows > 0) {
			Logger.debug("DB Removed action, id " + id);}
	}

	public String formatActions(ArrayList<Action> actions)
	{
		String result;

		// Starting from a space makes the length test always true, so every entry is preceded by a
		// line break: two actions give " \r\n    ACTION: a;p\r\n    ACTION: b;q". An empty list
		// gives " " and null gives "null".
		result = " ";
		if (actions != null) {
			for (Action action : actions) {
				try {
					result += (result.length() > 0 ? "\r\n" : "") + "    ACTION: " + action.act + ";" + action.params;}
				catch (Exception e) {}}}
		else {
			result = "null";}
		return result;
	}
}
