/*
 * Keeps one shared SQLite connection for the app and builds one object per table. Each table
 * object runs its own statements through the helper's session and encryption methods. The
 * constructor saves a reset time to settings, builds the tables with initTables, then clears
 * diagnostics and cleans up portal data. Callers wrap work in openSession/endSession (or
 * beginOperation/endOperation) while holding the static LOCK. The connection, cursor and opener
 * names are static, so every helper instance shares them. onCreate and onUpgrade run each table's
 * create or upgrade step, and errors they collect are reported later on the handler by
 * errorReporter.
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BxDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "BxDatabase";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which steps one version at a time from
     * the stored version up to this value.
     */
    private static final int DATABASE_VERSION = 98;
    /**
     * readRows always selects this column first, and migrateColumns and encryptColumns update rows
     * by it, so any table passed to them needs an "id" column.
     */
    private static final String ID_COLUMN = "id";
    /**
     * One static monitor shared through getLock by the helper and every Table. It guards table
     * setup, recreation, migrations, table dumps and the errors list.
     */
    private static final Object LOCK = new Object();
    /**
     * Names the operation that holds the session, and is empty when no session is open.
     * openSession and endSession move the old value into previousOpenedBy, which the "database is
     * locked" log prints.
     */
    private static String openedBy = "";
    private static String previousOpenedBy = "";
    /**
     * Server time at which the shared connection was opened. With maxOpenDuration of 5 * 60 * 1000
     * = 300000 ms, openSession closes and reopens a connection older than five minutes.
     */
    private static Long openedAt = 0L;
    private static Long maxOpenDuration = 5 * 60 * 1000L;
    /**
     * Set together with database and cleared only when the connection is closed. Table.dumpTables
     * reads it after beginOperation.
     */
    private static SQLiteDatabase lastDatabase = null;
    private static SQLiteDatabase database = null;
    /**
     * A single cursor slot shared by all tables. setCursor replaces it, and closeCursor,
     * openSession, endSession, dispose and logException close it.
     */
    private static Cursor cursor = null;

    private BandwidthManager app = null;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * helper, and errorReporter runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Filled by onCreate and onUpgrade, then swapped out and reported by errorReporter. Access
     * from onCreate and errorReporter is under LOCK.
     */
    private ArrayList<Throwable> errors = new ArrayList<Throwable>();
    /**
     * keyLoaded becomes true only after a stored key decrypts (or after the version 96 reset).
     * Until then, key keeps its value, "" at start. An empty key makes encryptValue, decryptValue
     * and encryptColumns use the default key.
     */
    private Boolean keyLoaded = false;
    private String key = "";
    /**
     * The three constants used by encodeTicks and decodeTicks. Changing any of them makes every
     * long already stored decode to a different value.
     */
    private Long encodeMask = 180000000L;
    private Long encodeFactor = 56L;
    private Long encodeXor = 73527916482L;
    /**
     * resetTicks is the time set at construction (or read by loadKey). logException stops the
     * process only once resetInterval (600000 ms, ten minutes) has passed since then.
     * recreateInterval (86400000 ms, one day) throttles recreateDatabase.
     */
    private Long resetTicks = 0L;
    private Long resetInterval = 10 * 60 * 1000L;
    private Long recreateInterval = 86400000L;

    /**
     * A LinkedHashMap keeps insertion order, so onCreate, onUpgrade and recreateDatabase visit
     * tables in the order initTables adds them. A second table with the same name would replace
     * the first.
     */
    private LinkedHashMap<String, Table> tables = null;
    private ActionTable actionTable = null;
    private AnalyticsTable analyticsTable = null;
    private AssetsTable assetsTable = null;
    private BlacklistStore blacklistStore = null;
    private CaptiveInputStore captiveInputStore = null;
    private CellTable cellTable = null;
    private ConfidenceTable confidenceTable = null;
    private ConfiguredTable configuredTable = null;
    private ConnectedsTable connectedsTable = null;
    private DataSpansTable dataSpansTable = null;
    private DataUsagesTable dataUsagesTable = null;
    private DiagnosticsStore diagnosticsStore = null;
    private FeedbackStore feedbackStore = null;
    private FrequentStore frequentStore = null;
    private MessageTable messageTable = null;
    private PreapprovedStore preapprovedStore = null;
    private ScanTable scanTable = null;
    private ScoutTable scoutTable = null;
    private SignatureTable signatureTable = null;
    private SpeedTable speedTable = null;
    private TraderTable traderTable = null;
    private PortalDatabase portalDatabase = null;

    public BxDatabaseHelper(BandwidthManager app) {
        super(BandwidthManager.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.app = app;
        // Saving the construction time as the reset time means a SQLiteCantOpenDatabaseException
        // in the first ten minutes after startup is only logged and never ends the process.
        this.resetTicks = Clock.getServerTime();
        this.app.getSettings().putLong("ResetDatabaseTicks", this.resetTicks);
        this.app.getSettings().commit();
        // Tables must exist before the two clean-up calls below. Any exception from those calls is
        // dropped so construction still completes.
        this.initTables();
        try {
            this.diagnosticsStore.clearDiagnostics();
            this.portalDatabase.cleanUp();
        } catch (Exception e) {
            // don't log
        }
    }

    /**
     * Initialize table instances
     */
    public void initTables() {
        // Builds the table map once. The null check under LOCK makes repeat calls from onCreate
        // and onUpgrade do nothing after the first.
        synchronized (this.getLock()) {
            if (this.tables == null) {
                Logger.log("DB Initialize database");
                this.tables = new LinkedHashMap<String, Table>();
                this.actionTable = new ActionTable(this.app, this);
                this.tables.put(this.actionTable.getTableName(), this.actionTable);
                this.analyticsTable = new AnalyticsTable(this.app, this);
                this.tables.put(this.analyticsTable.getTableName(), this.analyticsTable);
                this.assetsTable = new AssetsTable(this.app, this);
                this.tables.put(this.assetsTable.getTableName(), this.assetsTable);
                this.blacklistStore = new BlacklistStore(this.app, this);
                this.tables.put(this.blacklistStore.getTableName(), this.blacklistStore);
                this.captiveInputStore = new CaptiveInputStore(this.app, this);
                this.tables.put(this.captiveInputStore.getTableName(), this.captiveInputStore);
                this.cellTable = new CellTable(this.app, this);
                this.tables.put(this.cellTable.getTableName(), this.cellTable);
                this.confidenceTable = new ConfidenceTable(this.app, this);
                this.tables.put(this.confidenceTable.getTableName(), this.confidenceTable);
                this.configuredTable = new ConfiguredTable(this.app, this);
                this.tables.put(this.configuredTable.getTableName(), this.configuredTable);
                this.connectedsTable = new ConnectedsTable(this.app, this);
                this.tables.put(this.connectedsTable.getTableName(), this.connectedsTable);
                this.dataSpansTable = new DataSpansTable(this.app, this);
                this.tables.put(this.dataSpansTable.getTableName(), this.dataSpansTable);
                this.dataUsagesTable = new DataUsagesTable(this.app, this);
                this.tables.put(this.dataUsagesTable.getTableName(), this.dataUsagesTable);
                this.diagnosticsStore = new DiagnosticsStore(this.app, this);
                this.tables.put(this.diagnosticsStore.getTableName(), this.diagnosticsStore);
                this.feedbackStore = new FeedbackStore(this.app, this);
                this.tables.put(this.feedbackStore.getTableName(), this.feedbackStore);
                this.frequentStore = new FrequentStore(this.app, this);
                this.tables.put(this.frequentStore.getTableName(), this.frequentStore);
                this.messageTable = new MessageTable(this.app, this);
                this.tables.put(this.messageTable.getTableName(), this.messageTable);
                this.preapprovedStore = new PreapprovedStore(this.app, this);
                this.tables.put(this.preapprovedStore.getTableName(), this.preapprovedStore);
                this.scanTable = new ScanTable(this.app, this);
                this.tables.put(this.scanTable.getTableName(), this.scanTable);
                this.scoutTable = new ScoutTable(this.app, this);
                this.tables.put(this.scoutTable.getTableName(), this.scoutTable);
                this.signatureTable = new SignatureTable(this.app, this);
                this.tables.put(this.signatureTable.getTableName(), this.signatureTable);
                this.speedTable = new SpeedTable(this.app, this);
                this.tables.put(this.speedTable.getTableName(), this.speedTable);
                this.traderTable = new TraderTable(this.app, this);
                this.tables.put(this.traderTable.getTableName(), this.traderTable);
                this.portalDatabase = new PortalDatabase(this.app, this);
                this.tables.put(this.portalDatabase.getTableName(), this.portalDatabase);
            }
        }
    }

    /**
     * Recreate single table
     */
    public void recreateTable(String tableName) {
        // Matches names ignoring case and runs createTable on every matching table through the
        // shared connection. endSession in finally releases the session even when createTable
        // throws.
        synchronized (this.getLock()) {
            try {
                Logger.log("DB Database recreate: " + tableName);
                this.openSession("recreate");
                for (Table table : this.tables.values()) {
                    if (table.getTableName().equalsIgnoreCase(tableName)) {
                        // Uses the static connection that openSession just opened or reused, not a
                        // connection passed in.
                        table.createTable(this.database);
                    }
                }
            } catch (Exception exception) {
                this.logException(exception);
            } finally {
                this.endSession();
            }
        }
    }

    /**
     * Recreate database
     */
    public void recreateDatabase(Boolean force) {
        // Runs when force is true or when the stored "RecreateDatabaseTicks" is over a day old.
        // For example, with no stored value (0) the first call always runs. The time is written
        // before the work, so a failed attempt is not retried for another day unless forced.
        if (Long.valueOf(this.app.getSettings().getLong("RecreateDatabaseTicks", 0L)) < Clock.getServerTime() - this.recreateInterval || force) {
            this.app.getSettings().putLong("RecreateDatabaseTicks", Clock.getServerTime());
            this.app.getSettings().commit();
            // The lock is taken only after the throttle check, so a throttled call never waits on
            // other database work.
            synchronized (BxDatabaseHelper.getLock()) {
                try {
                    Logger.log("DB Database recreate");
                    this.openSession("recreate");
                    for (Table table : this.tables.values()) {
                        table.createTable(this.database);
                    }
                } catch (Exception exception) {
                    this.logException(exception);
                } finally {
                    this.endSession();
                }
            }
        }
    }

    /***
     * Clean up anything left open
     */
    public void dispose() {
        // Closes whatever the shared state still holds and resets it to "nothing open". Each step
        // has its own try, so a failed cursor close still lets the connection close.
        synchronized (BxDatabaseHelper.getLock()) {
            try {
                if (BxDatabaseHelper.cursor != null) {
                    Logger.log("DB Database cursor left open by " + openedBy + " when disposing");
                    this.closeCursor();
                }
            } catch (Exception exception) {
                Logger.error(exception);
            }
            try {
                if (BxDatabaseHelper.this.openedBy.length() > 0) {
                    Logger.log("DB Database left open by " + openedBy + " when disposing");
                }
                // Clears the opener name even when no connection is open, so the next openSession
                // does not report a leftover opener.
                BxDatabaseHelper.previousOpenedBy = openedBy;
                BxDatabaseHelper.openedBy = "";
                if (BxDatabaseHelper.database != null) {
                    Logger.log("DB Close database by dispose");
                    BxDatabaseHelper.database.close();
                    BxDatabaseHelper.database = null;
                    BxDatabaseHelper.lastDatabase = null;
                    BxDatabaseHelper.openedAt = 0L;
                }
            } catch (Exception exception) {
                Logger.error(exception);
            }
        }
    }

    /**
     * Load encryption key and reset time
     */
    public void loadKey() {
        // If the stored key fails to decrypt, the in-memory key and reset time stay as they were
        // and keyLoaded stays false, so getKey and the encrypt paths try again later.
        try {
            this.key = CryptoUtil.decryptWithDefaultKey(this.app.getSettings().getString("DatabaseKey", this.key));
            this.keyLoaded = true;
            this.resetTicks = this.app.getSettings().getLong("ResetDatabaseTicks", this.resetTicks);
        } catch (Exception exception) {
        }
    }

    /**
     * Save encryption key
     */
    public void saveKey() {
        // Saves the key encrypted with the default key along with the reset time. Any failure is
        // dropped, which leaves the previous settings in place.
        try {
            this.app.getSettings().putString("DatabaseKey", CryptoUtil.encryptWithDefaultKey(this.key));
            this.app.getSettings().putLong("ResetDatabaseTicks", this.resetTicks);
            this.app.getSettings().commit();
        } catch (Exception exception) {
        }
    }

    /**
     * Get encryption key
     */
    public String getKey() {
        // Loads the key lazily on first use. If decryption fails, the current key (initially "")
        // is returned and the next call tries again.
        if (!this.keyLoaded) {
            try {
                this.key = CryptoUtil.decryptWithDefaultKey(this.app.getSettings().getString("DatabaseKey", this.key));
                this.keyLoaded = true;
            } catch (Exception exception) {
            }
        }
        return this.key;
    }

    /**
     * Encrypt string
     */
    public String encryptValue(String value) {
        // Empty input is returned as it is. If encryption throws, the error is logged and the
        // input is returned unchanged.
        String result = value;
        int length = value.length();
        try {
            if (length > 0) {
                if (!this.keyLoaded) {
                    try {
                        this.key = CryptoUtil.decryptWithDefaultKey(this.app.getSettings().getString("DatabaseKey", this.key));
                        this.keyLoaded = true;
                    } catch (Exception exception) {
                    }
                }
                // An empty key, as left by the version 96 upgrade step, sends values through the
                // default key; otherwise the loaded database key is used.
                if (this.key.length() == 0) {
                    result = CryptoUtil.encryptWithDefaultKey(value);
                } else {
                    result = CryptoUtil.encrypt(this.getKey(), value);
                }
            }
        } catch (Exception exception) {
            Logger.error("DB String = \"" + value + "\"", exception);
        }
        return result;
    }

    /**
     * Decrypt string
     */
    public String decryptValue(String value) {
        // Empty input, or any decryption failure, gives "". Callers therefore get "" rather than
        // ciphertext when a value was written under a different key.
        String result = "";
        int length = value.length();
        try {
            if (length > 0) {
                if (!this.keyLoaded) {
                    try {
                        this.key = CryptoUtil.decryptWithDefaultKey(this.app.getSettings().getString("DatabaseKey", this.key));
                        this.keyLoaded = true;
                    } catch (Exception exception) {
                    }
                }
                if (this.key.length() == 0) {
                    result = CryptoUtil.decryptWithDefaultKey(value);
                } else {
                    result = CryptoUtil.decrypt(this.getKey(), value);
                }
            }
        } catch (Exception exception) {
            Logger.error("DB String = \"" + value + "\"", exception, false);
        }
        return result;
    }

    /**
     * Encode date to long
     */
    public Long encodeTicks(Long date) {
        // Multiplication binds tighter than XOR, so this is ((date + mask) * 56) XOR the constant.
        // For date 0, (0 + 180000000) * 56 = 10080000000 is then XORed with encodeXor.
        return (date + this.encodeMask) * this.encodeFactor ^ this.encodeXor;
    }

    /**
     * Decode long to date
     */
    public Long decodeTicks(Long date) {
        // Reverses encodeTicks step by step: XOR with the same constant undoes it, then dividing
        // by 56 and subtracting the mask gives back the date. For the example above this returns
        // 0.
        return (date ^ this.encodeXor) / this.encodeFactor - this.encodeMask;
    }

    /**
     * Create all tables
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper calls this with the connection being opened, and onUpgrade also calls
        // it. Errors are kept in the list and reported later through the handler, not thrown, so
        // the caller of getWritableDatabase still gets a database.
        try {
            this.initTables();
            for (Table table : this.tables.values()) {
                table.createTable(database);
            }
        } catch (Throwable exception) {
            synchronized (BxDatabaseHelper.getLock()) {
                this.errors.add(exception);
            }
        }
        if (this.errors.size() > 0) {
            // A delay of 0 still queues errorReporter behind the current message, so reporting
            // happens after the open completes.
            this.handler.postDelayed(this.errorReporter, 0);
        }
    }

    /**
     * Upgrade all tables
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int version, int versionNext) {
        // For example, from 95 to 98 it calls upgradeTable on every table with 95, then with 96
        // (followed by the key reset), then with 97, leaving version at 98. From 85 the loop is
        // skipped and onCreate runs instead.
        synchronized (BxDatabaseHelper.getLock()) {
            this.initTables();
            try {
                // upgrade only from version 86 or later
                if (version >= 86) {
                    // upgrade one version at a time
                    while (version < versionNext) {
                        for (Table table : this.tables.values()) {
                            table.upgradeTable(database, version);
                        }
                        // reset key when upgrading from version 96
                        if (version == 96) {
                            Logger.log("DB Reset database key");
                            this.app.getSettings().putString("DatabaseKey", "");
                            this.app.getSettings().commit();
                            this.key = "";
                            this.keyLoaded = true;
                        }
                        version++;
                        Logger.log("DB Upgraded database to " + FormatUtil.toText(version));
                    }
                }
                // if not upgraded then create database
                if (version < versionNext) {
                    // Runs only when the stored version was below 86, because a completed loop
                    // always leaves version equal to versionNext.
                    this.onCreate(database);
                    Logger.log("DB Created database to " + FormatUtil.toText(versionNext));
                }
            } catch (Throwable exception) {
                // Any failure during the steps is reported, and the tables' create step then runs
                // on the same connection.
                this.errors.add(exception);
                this.handler.postDelayed(this.errorReporter, 0);
                this.onCreate(database);
                Logger.log("DB Created database to " + FormatUtil.toText(versionNext));
            }
        }
    }

    /***
     * Dump all tables to log
     */
    public void dumpAllTables() {
        // Takes no lock here; each table's dumpTables takes LOCK and opens its own session.
        for (Table table : this.tables.values()) {
            table.dumpAll();
        }
    }

    /**
     * Read row data including encrypted values
     */
    private ArrayList<Row> readRows(SQLiteDatabase database, String name, String[] stringColumns, String[] longColumns) {
        // Column positions follow the query text: id at 0, string columns next, long columns
        // after. For example, strings {a, b} and longs {c} give "SELECT id,a,b,c FROM name", read
        // as getString(1), getString(2) and getLong(3). On any error the rows read so far are
        // returned.
        ArrayList<Row> result = new ArrayList<Row>();
        String command = "";

        try {
            command = "SELECT " + ID_COLUMN;
            if (stringColumns != null && stringColumns.length > 0) {
                command += "," + TextUtils.join(",", stringColumns);
            }
            if (longColumns != null && longColumns.length > 0) {
                command += "," + TextUtils.join(",", longColumns);
            }
            command += " FROM " + name;
            // Uses the shared cursor slot, replacing whatever cursor it held. The slot is closed
            // below after the last row.
            this.setCursor(database.rawQuery(command, null));
            if (this.cursor != null) {
                if (this.cursor.moveToFirst()) {
                    do {
                        Row row = new Row();
                        row.id = this.cursor.getLong(0);
                        int i = 1;
                        if (stringColumns != null) {
                            for (String column : stringColumns) {
                                row.strings.put(column, this.cursor.getString(i++));
                            }
                        }
                        if (longColumns != null) {
                            for (String column : longColumns) {
                                row.longs.put(column, this.cursor.getLong(i++));
                            }
                        }
                        result.add(row);
                    } while (this.cursor.moveToNext());
                }
                this.closeCursor();
            }
        } catch (Exception exception) {
            Logger.error(exception);
        }
        return result;
    }

    /**
     * Migrate string and date column encoding
     */
    public void migrateColumns(SQLiteDatabase database, String name, String[] stringColumns, String[] longColumns) {
        // Rewrites every row: each non-null string column is encrypted and each listed long column
        // is encoded. It reads raw values, so it must run only on columns that still hold plain
        // values. Running it twice on the same table encodes the values twice.
        synchronized (BxDatabaseHelper.getLock()) {
            try {
                ArrayList<Row> rows = this.readRows(database, name, stringColumns, longColumns);
                if (rows.size() > 0) {
                    Integer j = 0;
                    for (Row row : rows) {
                        ContentValues update = new ContentValues();
                        if (stringColumns != null) {
                            for (String column : stringColumns) {
                                String value = row.strings.get(column);
                                if (value != null) {
                                    update.put(column, this.encryptValue(value));
                                }
                            }
                        }
                        if (longColumns != null) {
                            for (String column : longColumns) {
                                // row.longs holds cursor.getLong results, so every listed long
                                // column gets a value here and is encoded.
                                update.put(column, this.encodeTicks(row.longs.get(column)));
                            }
                        }
                        if (update.size() > 0) {
                            database.update(name, update, ID_COLUMN + "=?", new String[]{FormatUtil.formatLong(row.id)});
                        }
                        // Counts rows visited, including rows that had nothing to update.
                        j = j + 1;
                    }
                    Logger.log("DB Database migration of " + j.toString() + " " + name);
                }
            } catch (Exception exception) {
                Logger.error(exception);
            }
        }
    }

    /**
     * Re-encrypt string columns from the database key to the default key
     */
    public void encryptColumns(SQLiteDatabase database, String name, String[] stringColumns) {
        // Does nothing when the loaded key is empty. Otherwise each non-null string column is
        // decrypted with the database key and re-encrypted with the default key, then written back
        // by id.
        synchronized (BxDatabaseHelper.getLock()) {
            try {
                if (!this.keyLoaded) {
                    try {
                        this.key = CryptoUtil.decryptWithDefaultKey(this.app.getSettings().getString("DatabaseKey", this.key));
                        this.keyLoaded = true;
                    } catch (Exception exception) {
                    }
                }
                if (this.key.length() == 0) {
                    Logger.log("DB No need to upgrade encryption on " + name);
                } else {
                    Logger.log("DB Upgrade encryption on " + name);
                    ArrayList<Row> rows = this.readRows(database, name, stringColumns, null);
                    if (rows.size() > 0) {
                        Integer j = 0;
                        for (Row row : rows) {
                            ContentValues update = new ContentValues();
                            if (stringColumns != null) {
                                for (String column : stringColumns) {
                                    String value = row.strings.get(column);
                                    if (value != null) {
                                        update.put(column, CryptoUtil.encryptWithDefaultKey(CryptoUtil.decrypt(this.key, value)));
                                    }
                                }
                            }
                            if (update.size() > 0) {
                                database.update(name, update, ID_COLUMN + "=?", new String[]{FormatUtil.formatLong(row.id)});
                            }
                            j = j + 1;
                        }
                        Logger.log("DB Database migration of " + j.toString() + " " + name);
                    }
                }
            } catch (Exception exception) {
                Logger.error(exception);
            }
        }
    }

    /**
     * Handle exception
     */
    public void logException(Throwable error) {
        // Storage failures (cannot open, locale, disk I/O, disk full, cursor window) are only
        // logged. A "database is locked" error is reported along with the previous opener, and
        // anything else is reported as an error. After that, the cursor and connection are closed
        // so the next openSession reopens.
        if (error.toString().contains("SQLiteCantOpenDatabaseException")) {
            Logger.log("DB EXCEPTION in " + openedBy + ": " + error.toString());
        } else if (error.toString().contains("Failed to change locale for db")) {
            Logger.log("DB EXCEPTION in " + openedBy + ": " + error.toString());
        } else if (error.toString().contains("SQLiteDiskIOException")) {
            Logger.log("DB EXCEPTION in " + openedBy + ": " + error.toString());
        } else if (error.toString().contains("SQLiteFullException")) {
            Logger.log("DB EXCEPTION in " + openedBy + ": " + error.toString());
        } else if (error.toString().contains("CursorWindowAllocationException")) {
            Logger.log("DB EXCEPTION in " + openedBy + ": " + error.toString());
        } else if (error.toString().contains("database is locked")) {
            Logger.error("in " + openedBy + ", previous (" + BxDatabaseHelper.this.previousOpenedBy + ")", error);
        } else {
            Logger.error("in " + openedBy, error);
        }
        try {
            if (BxDatabaseHelper.this.cursor != null) {
                this.closeCursor();
            }
            if (BxDatabaseHelper.this.database != null) {
                Logger.log("DB Close database at exception in " + openedBy);
                BxDatabaseHelper.this.database.close();
                BxDatabaseHelper.this.database = null;
                BxDatabaseHelper.this.lastDatabase = null;
                BxDatabaseHelper.this.openedAt = 0L;
            }
            // If the config loader is enabled or approval is not running, and more than ten
            // minutes have passed since resetTicks, this saves Wi-Fi state, stops BxService and
            // kills its own process. For example, with resetTicks at T, a failure at T+5 min is
            // only logged, but one at T+11 min ends the process.
            if (error.toString().contains("SQLiteCantOpenDatabaseException")) {
                if (this.app.getConfigLoader().isEnabled() || !this.app.getApproval().isRunning()) {
                    if (BxDatabaseHelper.this.resetTicks < (Clock.getServerTime() - BxDatabaseHelper.this.resetInterval)) {
                        Logger.log("DB Attempting to reset the process since: " + FormatUtil.formatDate(BxDatabaseHelper.this.resetTicks));
                        if (!BxDatabaseHelper.this.app.getWifiController().isSaved()) {
                            BxDatabaseHelper.this.app.getWifiController().save();
                        }
                        BxService.stop(BandwidthManager.getAppContext());
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            } else if (error.toString().contains("no such table")) {
                this.recreateDatabase(false);
            }
        } catch (Exception exception) {
            // don't log
        }
    }

    /**
     * Initialize database and start operation
     */
    public void openSession(String operation) {
        // Takes no lock itself; recreateTable, recreateDatabase and dumpTables call it while
        // holding LOCK. A cursor or opener left by an earlier session is logged and replaced.
        try {
            if (BxDatabaseHelper.this.cursor != null) {
                Logger.log("DB Database cursor left open by " + openedBy + " when beginning " + operation);
                this.closeCursor();
            }
        } catch (Exception exception) {
            Logger.error(exception);
        }
        if (openedBy.length() > 0) {
            Logger.log("DB Database left open by " + openedBy + " when beginning " + operation);
        }
        previousOpenedBy = openedBy;
        openedBy = operation;
        try {
            // Closes a connection opened more than five minutes ago. For example, with openedAt at
            // T and the time now T+6 min, it is closed and reopened below.
            if (BxDatabaseHelper.this.database != null && BxDatabaseHelper.this.openedAt < (Clock.getServerTime() - BxDatabaseHelper.this.maxOpenDuration)) {
                Logger.log("DB Close database at duration by " + openedBy);
                BxDatabaseHelper.this.database.close();
                BxDatabaseHelper.this.database = null;
                BxDatabaseHelper.this.lastDatabase = null;
                BxDatabaseHelper.this.openedAt = 0L;
            }
        } catch (Exception exception) {
            // don't log
        }
        if (BxDatabaseHelper.database == null) {
            // getWritableDatabase may run onCreate or onUpgrade first. It is outside any try, so
            // an open failure reaches the caller, whose catch usually passes it to logException.
            BxDatabaseHelper.database = this.getWritableDatabase();
            BxDatabaseHelper.lastDatabase = BxDatabaseHelper.database;
            BxDatabaseHelper.this.openedAt = Clock.getServerTime();
        }
    }

    /**
     * Cleanup things if something left open
     */
    public void endSession() {
        // Closes the connection only when the config loader is enabled. Otherwise the connection
        // stays open for the next session until the five-minute age check. The opener name is
        // always cleared.
        try {
            if (BxDatabaseHelper.this.cursor != null) {
                Logger.log("DB Database cursor left open by " + openedBy + " when ending");
                this.closeCursor();
            }
            if (this.app.getConfigLoader().isEnabled() && BxDatabaseHelper.this.database != null) {
                BxDatabaseHelper.this.database.close();
                BxDatabaseHelper.this.database = null;
                BxDatabaseHelper.this.lastDatabase = null;
                BxDatabaseHelper.this.openedAt = 0L;
            }
        } catch (Exception exception) {
            Logger.error(exception);
        }
        previousOpenedBy = openedBy;
        openedBy = "";
    }

    /**
     * Get/set state information
     */
    public void beginOperation(String operation) {
        // Alias of openSession, used by Table.dumpTables.
        this.openSession(operation);
    }

    public void endOperation() {
        this.endSession();
    }

    /**
     * Returns null when no session has opened the shared connection, or after endSession, dispose
     * or logException closed it.
     */
    public SQLiteDatabase getDatabase() {
        return BxDatabaseHelper.database;
    }

    public SQLiteDatabase getLastDatabase() {
        return BxDatabaseHelper.lastDatabase;
    }

    /**
     * Replaces the shared slot without closing the cursor it held.
     */
    public void setCursor(Cursor cursor) {
        BxDatabaseHelper.cursor = cursor;
    }

    public Cursor getCursor() {
        return BxDatabaseHelper.cursor;
    }

    public void closeCursor() {
        if (BxDatabaseHelper.this.cursor != null) {
            BxDatabaseHelper.this.cursor.close();
            BxDatabaseHelper.this.cursor = null;
        }
    }

    public static Object getLock() {
        return LOCK;
    }

    /**
     * A linear scan with case-sensitive equals on each item.
     */
    public Boolean containsString(ArrayList<String> list, String value) {
        for (String item : list) {
            if (item.equals(value)) return true;
        }
        return false;
    }

    public ActionTable getActionTable() {
        return this.actionTable;
    }

    public AnalyticsTable getAnalyticsTable() {
        return this.analyticsTable;
    }

    public AssetsTable getAssetsTable() {
        return this.assetsTable;
    }

    public BlacklistStore getBlacklistStore() {
        return this.blacklistStore;
    }

    public CaptiveInputStore getCaptiveInputStore() {
        return this.captiveInputStore;
    }

    public CellTable getCellTable() {
        return this.cellTable;
    }

    public ConfidenceTable getConfidenceTable() {
        return this.confidenceTable;
    }

    public ConfiguredTable getConfiguredTable() {
        return this.configuredTable;
    }

    public ConnectedsTable getConnectedsTable() {
        return this.connectedsTable;
    }

    public DataSpansTable getDataSpansTable() {
        return this.dataSpansTable;
    }

    public DataUsagesTable getDataUsagesTable() {
        return this.dataUsagesTable;
    }

    public DiagnosticsStore getDiagnosticsStore() {
        return this.diagnosticsStore;
    }

    public FeedbackStore getFeedbackStore() {
        return this.feedbackStore;
    }

    public FrequentStore getFrequentStore() {
        return this.frequentStore;
    }

    public MessageTable getMessageTable() {
        return this.messageTable;
    }

    public PreapprovedStore getPreapprovedStore() {
        return this.preapprovedStore;
    }

    public ScanTable getScanTable() {
        return this.scanTable;
    }

    public ScoutTable getScoutTable() {
        return this.scoutTable;
    }

    public SignatureTable getSignatureTable() {
        return this.signatureTable;
    }

    public SpeedTable getSpeedTable() {
        return this.speedTable;
    }

    public TraderTable getTraderTable() {
        return this.traderTable;
    }

    public PortalDatabase getPortalDatabase() {
        return this.portalDatabase;
    }

    /***
     * Handle errors in handler
     */
    private Runnable errorReporter = new Runnable() {
        @Override
        public void run() {
            // Takes the collected errors and swaps in a new list, so a second posted run sends
            // nothing, then logs and reports each taken error once.
            try {
                ArrayList<Throwable> pending;
                synchronized (BxDatabaseHelper.getLock()) {
                    pending = BxDatabaseHelper.this.errors;
                    BxDatabaseHelper.this.errors = new ArrayList<Throwable>();
                }
                if (pending.size() > 0) {
                    for (Throwable error : pending) {
                        Logger.error(error);
                    }
                    // Reports are prepared and sent once per batch, after all taken errors are
                    // logged.
                    BxDatabaseHelper.this.app.getReportRegistry().prepare();
                    BxDatabaseHelper.this.app.getReportRegistry().send();
                }
            } catch (Throwable exception) {
                Logger.error(exception);
            }
        }
    };

    /**
     * Table class
     */
    public abstract static class Table {
        /**
         * Base class for each table object. It forwards sessions, cursor handling, encryption and
         * error handling to the shared helper, so all tables use the single connection and cursor
         * slot. Subclasses supply the names, create and upgrade steps, and which columns are
         * encoded.
         */
        protected BandwidthManager app = null;
        protected BxDatabaseHelper helper = null;

        public Table(BandwidthManager app, BxDatabaseHelper helper) {
            this.app = app;
            this.helper = helper;
        }

        /***
         * Pass-through methods
         */
        protected void openSession(String operation) {
            this.helper.openSession(operation);
        }

        protected void endSession() {
            this.helper.endSession();
        }

        protected SQLiteDatabase getDatabase() {
            return this.helper.getDatabase();
        }

        protected void beginOperation(String operation) {
            this.helper.beginOperation(operation);
        }

        protected void endOperation() {
            this.helper.endOperation();
        }

        protected SQLiteDatabase getLastDatabase() {
            return this.helper.getLastDatabase();
        }

        protected void setCursor(Cursor cursor) {
            this.helper.setCursor(cursor);
        }

        protected Cursor getCursor() {
            return this.helper.getCursor();
        }

        protected void closeCursor() {
            this.helper.closeCursor();
        }

        protected static Object getLock() {
            return BxDatabaseHelper.getLock();
        }

        protected String encryptValue(String value) {
            return this.helper.encryptValue(value);
        }

        protected Long encodeTicks(Long date) {
            return this.helper.encodeTicks(date);
        }

        protected String decryptValue(String value) {
            return this.helper.decryptValue(value);
        }

        protected Long decodeTicks(Long date) {
            return this.helper.decodeTicks(date);
        }

        /**
         * Format value
         */
        private String formatValue(Float value, String padding) {
            // Floats and Longs are turned into text and then padded or cut like any other cell.
            return this.truncateValue(value.toString(), padding);
        }

        private String formatValue(Long value, String padding) {
            return this.truncateValue(value.toString(), padding);
        }

        /**
         * Truncate to padding
         */
        private String truncateValue(String value, String padding) {
            // Line breaks become spaces. With padding of width w, a longer value is cut to w-3
            // characters plus "...", and a shorter one is left-padded to width w. For example,
            // with w = 10, "abc" becomes seven spaces plus "abc", and "abcdefghijkl" becomes
            // "abcdefg...". Non-empty padding must be at least three characters long. With no
            // padding, values are capped at 1000 characters plus "...".
            String result = value;
            result = result.replace("\r\n", " ");
            result = result.replace("\r", " ");
            result = result.replace("\n", " ");
            if (padding.length() > 0) {
                if (result.length() > padding.length()) {
                    result = result.substring(0, padding.length() - 3) + "...";
                } else {
                    result = padding.substring(0, padding.length() - result.length()) + result;
                }
            } else if (result.length() > 1000) {
                result = result.substring(0, 1000) + "...";
            }
            return result;
        }

        /**
         * Pass-through method
         */
        public void dumpAll() {
            // Padding 0 means no fixed width and no line wrapping, with each cell capped at 1000
            // characters.
            this.dumpTables(0);
        }

        /**
         * Dump tables to log
         */
        public void dumpTables(Integer padding) {
            String builder = "";
            String row = "";
            Integer rowCount = 0;
            Integer columnCount = 0;
            String padString = "";
            Integer padStep = 0;

            synchronized (Table.getLock()) {
                // The row width is cut into groups of columns: padding 15 gives 165 / 15 = 11
                // columns per line. Padding 0, or padding over 165, gives a step of 0, which means
                // no padString and no wrapping.
                padStep = padding > 0 ? 165 / padding : 0;
                // pad data
                if (padStep > 0) {
                    char[] spacer = new char[padding];
                    java.util.Arrays.fill(spacer, ' ');
                    padString = new String(spacer);
                }
                // getTableNames is a comma-separated list, and each name is dumped in its own
                // session so one failure does not stop the rest.
                for (String tableName : this.getTableNames().split(",")) {
                    try {
                        this.beginOperation("dumpToLog");
                        // Reads through lastDatabase, which beginOperation has just set to the
                        // open connection.
                        this.setCursor(this.getLastDatabase().rawQuery("SELECT * FROM " + tableName, null));
                        if (this.getCursor() != null) {
                            builder = "";
                            rowCount = this.getCursor().getCount();
                            columnCount = this.getCursor().getColumnCount();
                            // write column names
                            row = "";
                            for (Integer j = 0; j < columnCount; j++) {
                                if (padStep > 0) {
                                    if (j == 0) {
                                        row += "****";
                                    } else if (j % padStep == 0) {
                                        row += " | \r\n    ";
                                    }
                                }
                                row += " | " + this.truncateValue(this.getCursor().getColumnName(j), padString);
                            }
                            row += " | ";
                            builder += row;
                            // write rows
                            if (this.getCursor().moveToFirst()) {
                                do {
                                    row = "";
                                    for (Integer j = 0; j < columnCount; j++) {
                                        if (padStep > 0) {
                                            if (j == 0) {
                                                row += "****";
                                            } else if (j % padStep == 0) {
                                                row += " | \r\n    ";
                                            }
                                        }
                                        Boolean encoded = false;
                                        // Columns that hasColumn reports are shown decoded:
                                        // integers go through decodeTicks and strings through
                                        // decryptValue, both sanitized. If decoding throws,
                                        // nothing has been appended yet, so the raw branch below
                                        // prints the stored value instead.
                                        if (this.hasColumn(tableName, this.getCursor().getColumnName(j))) {
                                            try {
                                                switch (this.getCursor().getType(j)) {
                                                    case Cursor.FIELD_TYPE_INTEGER:
                                                        row += " | " + this.truncateValue(Logger.sanitize(Long.toString(this.decodeTicks(this.getCursor().getLong(j)))), padString);
                                                        encoded = true;
                                                        break;
                                                    case Cursor.FIELD_TYPE_FLOAT:
                                                        row += " | " + this.formatValue(this.getCursor().getFloat(j), padString);
                                                        encoded = true;
                                                        break;
                                                    case Cursor.FIELD_TYPE_STRING:
                                                        row += " | " + this.truncateValue(Logger.sanitize(this.decryptValue(this.getCursor().getString(j))), padString);
                                                        encoded = true;
                                                        break;
                                                    default:
                                                        row += " | " + this.truncateValue("UNK", padString);
                                                        encoded = true;
                                                }
                                            } catch (Exception exception) {
                                            }
                                        }
                                        if (!encoded) {
                                            switch (this.getCursor().getType(j)) {
                                                case Cursor.FIELD_TYPE_INTEGER:
                                                    row += " | " + this.formatValue(this.getCursor().getLong(j), padString);
                                                    break;
                                                case Cursor.FIELD_TYPE_FLOAT:
                                                    row += " | " + this.formatValue(this.getCursor().getFloat(j), padString);
                                                    break;
                                                case Cursor.FIELD_TYPE_STRING:
                                                    row += " | " + this.truncateValue(this.getCursor().getString(j), padString);
                                                    break;
                                                default:
                                                    row += " | " + this.truncateValue("UNK", padString);
                                            }
                                        }
                                    }
                                    row += " | ";
                                    builder += "\r\n" + row;
                                } while (this.getCursor().moveToNext());
                            }
                            this.closeCursor();
                            Logger.log("DB " + this.getTableName() + " \"" + tableName + "\" (" + rowCount.toString() + " rows)\r\n" + builder);
                        }
                    } catch (Exception exception) {
                        // logException may close the shared connection, and endOperation in
                        // finally still clears the opener name.
                        this.logException(exception);
                    } finally {
                        this.endOperation();
                    }
                }
            }
        }

        /**
         * Handle exception
         */
        protected void logException(Throwable error) {
            this.helper.logException(error);
        }

        /**
         * Methods implemented by each table
         */
        public abstract String getTableName();

        /**
         * The comma-separated table names that dumpTables reads. These may differ from
         * getTableName, which keys the helper's map and matches recreateTable.
         */
        public abstract String getTableNames();

        /**
         * Called by onCreate, recreateDatabase and recreateTable with the connection to use.
         */
        public abstract void createTable(SQLiteDatabase database);

        /**
         * Called once per version step by onUpgrade, with the version being upgraded from.
         */
        public abstract void upgradeTable(SQLiteDatabase database, int version);

        /**
         * True marks a column whose values dumpTables should decode or decrypt before logging.
         */
        public abstract Boolean hasColumn(String tableName, String columName);
    }

    /**
     * Row data
     */
    public class Row {
        /**
         * readRows fills this, with string and long values keyed by column name, for
         * migrateColumns and encryptColumns to write back by id.
         */
        public Long id = 0L;
        public HashMap<String, String> strings = new HashMap<String, String>();
        public HashMap<String, Long> longs = new HashMap<String, Long>();
    }

    // The data-store names FrequentsTracker and others use
    public Boolean contains(ArrayList<String> list, String value) { return containsString(list, value); }
    /**
     * Same as encryptValue; the next line is the same as decryptValue.
     */
    public String encode(String value) { return encryptValue(value); }
    public String decode(String value) { return decryptValue(value); }
}
