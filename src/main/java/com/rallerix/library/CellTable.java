/*
 * Stores cell observations in the SQLite table "cells" and keeps an in-memory list of them. Reads
 * go through getCells, which returns a copy of the cached list or rebuilds the list from the
 * table. Each successful write (addCell, the removals, clearCells) nulls the cache, so the next
 * read queries the table again. Entries hold coordinates as doubles, but the table stores
 * integers: degrees times one million passed through encodeTicks, reversed with decodeTicks and a
 * division by 1E6. Writes are bracketed by openSession/endSession and reads by
 * beginOperation/endOperation, all inside synchronized blocks on getLock().
 */
package com.rallerix.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CellTable extends BxDatabaseHelper.Table {

    private static final String tableName = "cells";
    private static final String idColumn = "id";
    private static final String cellIdColumn = "cellid";
    private static final String networkColumn = "network";
    private static final String typeColumn = "type";
    private static final String connectionColumn = "connection";
    private static final String latitudeColumn = "latitude";
    private static final String longitudeColumn = "longitude";
    private static final String accuracyColumn = "accuracy";
    private static final String rssiColumn = "rssi";
    private static final String timeColumn = "time";

    /**
     * Last complete read of the table, or null when it must be reloaded. ArrayList.clone is
     * shallow, so callers get their own list, but the CellEntry objects in it are shared with the
     * cache.
     */
    private ArrayList<CellEntry> cache = null;

    /// Constructor
    /// @param def - bandwidth manager
    /// @param base - helper
    public CellTable(BandwidthManager def, BxDatabaseHelper base) {
        super(def, base);
    }

    @Override
    public String getTableName() {
        // Returns a display-style name, while getTableNames returns the SQL table name used in
        // every statement.
        return "Cells";
    }

    @Override
    public String getTableNames() {
        return tableName;
    }

    @Override
    public Boolean hasColumn(String table, String field) {
        // Ignores the table argument and answers true only for latitude and longitude, the two
        // columns that upgradeTable migrates as numbers.
        if (field.equals(latitudeColumn) || field.equals(longitudeColumn)) return true;
        return false;
    }

    @Override
    public void createTable(SQLiteDatabase database) {

        // Dropping first makes this a reset as well as a create. clearCells and the failed-upgrade
        // path rely on it to wipe every row.
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
        database.execSQL("CREATE TABLE " + tableName + "(" +
                        idColumn + " INTEGER PRIMARY KEY, " +
                        cellIdColumn + " TEXT, " +
                        networkColumn + " TEXT, " +
                        typeColumn + " TEXT, " +
                        connectionColumn + " TEXT, " +
                        latitudeColumn + " INTEGER, " +
                        longitudeColumn + " INTEGER, " +
                        accuracyColumn + " INTEGER, " +
                        rssiColumn + " INTEGER, " +
                        timeColumn + " INTEGER" +
                ")"
        );

        Logger.debug("DB Created " + tableName);
        // The cached rows no longer exist, so the cache must not survive the rebuild.
        cache = null;

    }

    @Override
    public void upgradeTable(SQLiteDatabase database, int priorVersion) {
        // Only an upgrade from exactly version 90 does anything. If migrating the coordinate
        // columns throws, the table is recreated empty and its stored cells are lost.
        if (priorVersion == 90) {
            try {
                String[] numberColumnsToMigrate = new String[] { latitudeColumn, longitudeColumn };
                DbUtils.migrateColumns(database, tableName, null, numberColumnsToMigrate);
            } catch (Exception ex) {
                Logger.error(ex);
                createTable(database);
            }
        }
    }

    // creates a new CellEntry object
    public CellEntry newEntry() {
        return new CellEntry();
    }

    // cell record
    public class CellEntry {

        public Long id = 0L;
        public String cellId = "";
        public String network = "";
        public String type = "";
        public String connection = "";
        public Double latitude = 0.0;
        public Double longitude = 0.0;
        public Long accuracy = 0L;
        public Integer rssi = 0;
        public Long time = 0L;

    }

    // returns a list of cells
    public ArrayList<CellEntry> getCells() {
        // The cache check, the reload and the cache assignment all run under the same lock that
        // every write in this class takes, so no write can land between them.
        synchronized (getLock()) {

            // clone cells if in memory
            if (cache != null) {
                return (ArrayList<CellEntry>) cache.clone();
            }

            ArrayList<CellEntry> cells = null;
            try {

                // create a new array list
                cells = new ArrayList<CellEntry>();
                // The cache is set only after every row has been read, so a failed read is not
                // cached.

                // open a database session
                beginOperation("getCells");

                // read records from table
                setCursor(getLastDatabase().rawQuery("SELECT " + idColumn + "," + cellIdColumn + "," + networkColumn + "," + typeColumn + "," + connectionColumn + "," + latitudeColumn + "," + longitudeColumn + "," + accuracyColumn + "," + rssiColumn + "," + timeColumn + " FROM " + tableName, null));
                if (getCursor() != null) {

                    // loop through records
                    if (getCursor().moveToFirst()) {
                        do {

                            // create and populate a CellEntry object
                            CellEntry cell = newEntry();
                            cell.id = getCursor().getLong(0);
                            cell.cellId = getCursor().getString(1);
                            cell.network = getCursor().getString(2);
                            cell.type = getCursor().getString(3);
                            cell.connection = getCursor().getString(4);
                            // The stored integer is decoded back to millionths of a degree and
                            // then scaled. A decoded 47123457 becomes 47.123457.
                            cell.latitude = decodeTicks(getCursor().getLong(5)) / 1E6;
                            cell.longitude = decodeTicks(getCursor().getLong(6)) / 1E6;
                            cell.accuracy = getCursor().getLong(7);
                            cell.rssi = getCursor().getInt(8);
                            cell.time = getCursor().getLong(9);

                            // add it to the list
                            cells.add(cell);

                        } while (getCursor().moveToNext());
                    }

                    // close cursor
                    closeCursor();

                }

                // cache the complete result
                cache = cells;

            }
            catch (Exception ex) {
                // On failure cache stays null, so the empty list below is returned and the next
                // call queries the table again.
                logException(ex);
            }
            finally {
                endOperation();
            }

            // return cells
            if (cache == null) {
                return new ArrayList<CellEntry>();
            } else {
                return (ArrayList<CellEntry>) cells.clone();
            }

        }
    }

    // adds a cell to the database
    public void addCell(String cellId, String network, String type, String connection, Double latitude, Double longitude, Long accuracy, Integer rssi, Boolean maybeExists) {
        synchronized (getLock()) {

            // we have no cell
            if (cellId.length() == 0) return;

            // remove any existing entry
            if (maybeExists) {
                // With maybeExists set, every row with this id, compared without regard to case,
                // is deleted first so that the insert replaces it. synchronized is reentrant, so
                // the nested call can take the same lock without blocking.
                removeCellsByCellId(cellId);
            }

            // add cell to database
            try {

                // open database session
                openSession("addCell");

                // create content values
                ContentValues cellValues = new ContentValues();
                cellValues.put(cellIdColumn, cellId);
                cellValues.put(networkColumn, network);
                cellValues.put(typeColumn, type);
                cellValues.put(connectionColumn, connection);
                // Values are rounded to the nearest millionth: 47.1234567 gives 47123456.7, which
                // is stored as 47123457 before encodeTicks.
                cellValues.put(latitudeColumn, encodeTicks(Math.round(latitude * 1E6)));
                cellValues.put(longitudeColumn, encodeTicks(Math.round(longitude * 1E6)));
                cellValues.put(accuracyColumn, accuracy);
                cellValues.put(rssiColumn, rssi);
                // Time is stored in seconds: server milliseconds divided by 1000 with integer
                // division, so 5,250 ms becomes 5.
                cellValues.put(timeColumn, Clock.getServerTime() / 1000L);

                // add the values to the database
                getDatabase().insert(tableName, null, cellValues);
                cache = null;

            }
            catch (Exception ex) {
                logException(ex);
            }
            finally {
                endSession();
            }
        }
        // This runs after the lock is released. getCells reads the table again because the insert
        // cleared the cache.
        Logger.debug("DB Added cell, count " + FormatUtil.formatNumber(getCells().size()));
    }

    // clean table
    public void clearCells() {
        synchronized (getLock()) {

            // clear all cells from database
            try {

                // open a database session
                openSession("removeCells");

                // recreate the table
                createTable(getDatabase());
                cache = null;

            }
            catch (Exception ex) {
                logException(ex);
            }
            finally {
                endSession();
            }
        }
    }

    // bulk delete
    public void removeCellIds(ArrayList<Long> cellIds) {
        // Each id is deleted in its own session and its own hold of the lock, so a failure on one
        // id leaves the others deleted.
        for (Long cellId : cellIds) {
            removeCell(cellId);
        }
    }

    // removes a single cell from the database
    public void removeCell(Long cellId) {
        int rowCount = 0;
        synchronized (getLock()) {

            try {

                // open a database connection
                openSession("removeCell");

                // delete the cell
                rowCount = getDatabase().delete(tableName, idColumn + "=?", new String[]{FormatUtil.toText(cellId)});
                cache = null;

            } catch (Exception ex) {
                logException(ex);
            } finally {
                endSession();
            }
        }
        if (rowCount > 0) {
            Logger.debug("DB Removed cell, id " + cellId);
        }
    }

    // removes all cells with the given cell id from the database
    public void removeCellsByCellId(String cellId) {
        int rowCount = 0;
        synchronized (getLock()) {

            try {

                // open a database connection
                openSession("removeCell");

                // delete the cell
                rowCount = getDatabase().delete(tableName, cellIdColumn + "=? COLLATE NOCASE", new String[]{cellId});
                cache = null;

            } catch (Exception ex) {
                logException(ex);
            } finally {
                endSession();
            }
        }
        if (rowCount > 0) {
            Logger.debug("DB Removed cell, " + Logger.formatValue(cellId));
        }
    }

    // describes the cells for logs
    public String describeCells(ArrayList<CellEntry> cells) {
        // Starting from a single space makes the length check always true, so every entry, the
        // first included, is preceded by a line break.
        String result = " ";
        if (cells != null) {
            for (CellEntry cell : cells) {
                try {
                    result += (result.length() > 0 ? "\r\n" : "") + ("    CELL: " + cell.cellId + ";" + cell.network + ";" + cell.type + ";" + cell.connection + ";" + cell.latitude.toString() + ";" + cell.longitude.toString() + ";" + cell.accuracy.toString() + ";" + cell.rssi.toString());
                } catch (Exception ignored) {
                }
            }
        } else {
            result = "null";
        }
        return result;
    }

}
