/*
 * Stores inbox-style messages in a SQLite table and keeps a lazily loaded in-memory list of them.
 * Reads go through getMessages, which fills the shared cache from the database once and hands out
 * copies. Every write (add, mark read, remove, clear) runs under the base class lock inside an
 * openSession/endSession pair and then sets the cache to null, so the next read reloads it.
 * createTable drops and rebuilds the table, so both schema creation and clearMessages discard all
 * rows.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MessageTable extends BxDatabaseHelper.Table {

    //========================================================================
    // Internal members
    //------------------------------------------------------------------------

    // Public classes

    public class Message {

        /**
         * Mirrors the INTEGER PRIMARY KEY; objects made by createMessage keep 0 until filled from
         * a row.
         */
        public Long id = 0l; 
        public String name = "";
        public String email = "";
        public String subject = "";
        public String body = "";
        public String link = "";
        /**
         * Stored as 1 or 0; on read only the value 1 counts as unread.
         */
        public Boolean unread = true; 
        /**
         * The server clock divided by 1000 at insert time; callers of addMessage can't supply it.
         */
        public Long time = 0l;
    }

    // Private data

    private static final String TABLE_NAME = "messages";
    private static final String ID_COLUMN = "id";
    private static final String NAME_COLUMN = "name";
    private static final String EMAIL_COLUMN = "email";
    private static final String SUBJECT_COLUMN = "subject";
    /**
     * The body field maps to this column, so the column name and the field name differ.
     */
    private static final String MESSAGE_COLUMN = "message";
    private static final String LINK_COLUMN = "link";
    private static final String UNREAD_COLUMN = "unread";
    private static final String TIME_COLUMN = "time";

    /**
     * Null means not loaded or stale; every write and createTable set it back to null, and
     * getMessages refills it.
     */
    private ArrayList<Message> messageCache = null;

    //========================================================================
    // De/constructors
    //------------------------------------------------------------------------

    public MessageTable(BandwidthManager store, BxDatabaseHelper dbh) {
        super(store, dbh);
    }

    //========================================================================
    // Table overrides
    //------------------------------------------------------------------------

    @Override
    public String getTableName() {
        // Display name; getTableNames returns the actual SQL table name.
        return "Messages";
    }

    @Override
    public String getTableNames() {
        return TABLE_NAME;
    }

    @Override
    public Boolean hasColumn(String tableName, String columnName) {
        // No column of this table is reported, whatever names are passed.
        return false;
    }
    
    @Override
    public void createTable(SQLiteDatabase db) {

        // Dropping first makes createTable a full reset: any existing rows are lost.
        final String dropQuery = "DROP TABLE IF EXISTS " + TABLE_NAME;

        final String createQuery =
            "CREATE TABLE " + TABLE_NAME + "(" + ID_COLUMN + " INTEGER PRIMARY KEY, " +
            NAME_COLUMN + " TEXT, " +
            EMAIL_COLUMN + " TEXT, " +
            SUBJECT_COLUMN + " TEXT, " +
            MESSAGE_COLUMN + " TEXT, " +
            LINK_COLUMN + " TEXT, " +
            UNREAD_COLUMN + " INTEGER, " +
            TIME_COLUMN + " INTEGER)";

        db.execSQL(dropQuery);
        db.execSQL(createQuery);

        Logger.log("DB Created " + TABLE_NAME);

        // The cached list no longer matches the empty table.
        messageCache = null;
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int version) {
        
        // No upgrades to date
    }

    //========================================================================
    // Public method group "Messages"
    //------------------------------------------------------------------------

    //
    // Messages
    //

    /** 
    * Factory for Message() 
    */
    public Message createMessage() {
    	return new Message();
    }

    /**
     * Returns a shallow copy of the cache. Callers may add or remove entries, but the Message
     * objects are shared with the cache.
     */
    public ArrayList<Message> getMessages() {
        synchronized (getLock()) {
        	if (messageCache != null) {
        		return (ArrayList<Message>)messageCache.clone();
        	}
        	
            // If the query throws partway, the catch discards the partly filled cache, so the
            // caller gets an empty list and the next call queries again.
            try {
            	// Set the cache before querying; it is filled as rows are read
            	messageCache = new ArrayList<Message>();
            	
                // Query from database
	            beginOperation("getMessages");
	
	            setCursor(getLastDatabase().rawQuery(
	                "SELECT " + ID_COLUMN + "," +
	                NAME_COLUMN + "," +
	    	        EMAIL_COLUMN + "," +
	    	        SUBJECT_COLUMN + "," +
	    	        MESSAGE_COLUMN + "," +
	    	        LINK_COLUMN + "," + 
	    	        UNREAD_COLUMN + "," +
	    	        TIME_COLUMN + 
	                " FROM " + TABLE_NAME + " ORDER BY " + TIME_COLUMN + " ASC",
	                null));
	
	            if (getCursor() != null) {
	                if (getCursor().moveToFirst()) {
	                    do {
	                        Message message = createMessage();
	                        message.id = getCursor().getLong(0);
	                        message.name = getCursor().getString(1);
	                        message.email = getCursor().getString(2);
	                        message.subject = getCursor().getString(3);
	                        message.body = getCursor().getString(4);
	                        message.link = getCursor().getString(5);
	                        // Any stored value other than 1 gives false.
	                        message.unread = (getCursor().getInt(6) == 1);
	                        message.time = getCursor().getLong(7);
	                        messageCache.add(message);
	                    } while(getCursor().moveToNext());
	                }
	                
	                // Closed only when a cursor was set; endOperation in the finally runs either
	                // way.
	                closeCursor();
	            }
            } catch (Exception e) {
                logException(e);
                messageCache = null;
            } finally {
                endOperation();
            }
            
            if (messageCache == null) {
            	return new ArrayList<Message>();
            }

            return (ArrayList<Message>)messageCache.clone();
        }
    }

    /**
     * Inserts one row; the id comes from the INTEGER PRIMARY KEY and the time from the server
     * clock, so callers can't set either.
     */
    public void addMessage(String name, String email, String subject, String body,
        String link, Boolean unread) {
        
        synchronized (getLock()) {
            try {
                openSession("addMessage");
     
                ContentValues values = new ContentValues();
                values.put(NAME_COLUMN, name);
                values.put(EMAIL_COLUMN, email);
                values.put(SUBJECT_COLUMN, subject);
                values.put(MESSAGE_COLUMN, body);
                values.put(LINK_COLUMN, link);
                // A null unread throws on unboxing; the catch logs it and no row is inserted.
                values.put(UNREAD_COLUMN, unread ? 1 : 0);
                values.put(TIME_COLUMN, Clock.getServerTime() / 1000);
         
                getDatabase().insert(TABLE_NAME, null, values);

                // Skipped when an exception is thrown before this line, leaving the old cache in
                // place.
                messageCache = null;
            } catch (Exception e) {
                logException(e);
            } finally {
                endSession();
            }
        }

        // Runs outside the lock; getMessages takes it again and, with the cache cleared, reloads
        // from the database to count the rows.
        Logger.log("DB Added message, count " + FormatUtil.toText(getMessages().size()));
    }

    public void markMessageRead(Long messageId) {
        
        synchronized (getLock()) {
            try {
                openSession("markMessageRead");
                     
                ContentValues values = new ContentValues();
                values.put(UNREAD_COLUMN, 0);
         
                // Matches by id; an id with no row changes nothing, but the cache is still
                // cleared.
                getDatabase().update(TABLE_NAME, values, ID_COLUMN + "=?",
                    new String[] { FormatUtil.toText(messageId) });

                messageCache = null;
            } catch (Exception e) {
                logException(e);
            } finally {
                endSession();
            }
        }

        Logger.log("DB Marked message read, id " + messageId);
    }

    public void clearMessages() {
        
            synchronized (getLock()) {
                try {
                    openSession("removeMessages");
     
                    // Rebuilding the table through createTable drops every row.
                    createTable(getDatabase());
                    
                    messageCache = null;
                } catch (Exception e) {
                    logException(e);
                } finally {
                    endSession();
                }
            }
    }
    
    public void removeMessage(Long messageId) {
        // Stays 0 if the delete throws or no row had the id, so only real removals are logged.
        int changeCount = 0;

        synchronized (getLock()) {
            try {
                openSession("removeMessage");
                     
                changeCount = getDatabase().delete(TABLE_NAME, ID_COLUMN + "=?",
                    new String[] { FormatUtil.toText(messageId) });
    
                messageCache = null;
            } catch (Exception e) {
                logException(e);
            } finally {
                endSession();
            }
        }

        if (changeCount > 0) {

                Logger.log("DB Removed message, id " + messageId);
        }
    }

    public String dumpMessages(ArrayList<Message> messages) {

        // Starts as a single space, so the length test below is always true and every entry, the
        // first included, is preceded by a line break.
        String result = " ";

        if (messages != null) {

            for (Message message : messages) {

                try {
                    // link is not part of the output. A null unread or time throws here, and that
                    // message is left out.
                    result += ((result.length() > 0) ? "\r\n" : "") +
                        "    MESSAGE: " +
                        message.name + ";" +
                        message.email + ";" +
                        message.subject + ";" +
                        message.body + ";" + 
                        message.unread.toString() + ";" +
                        message.time.toString();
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
