/*
 * Supplies Storm with the reports database name, version and table list, and holds the one
 * process-wide helper built on it. getDatabaseHelper creates that helper on its first call and
 * passes it a new factory instance, which is why the constructor can stay private. The helper then
 * reads getName, getVersion and getTableHelpers from that factory.
 */
package com.ralnonex.data.lib.db;

import android.content.Context;

import com.ralnonex.data.lib.model.analytics.dao.AgentTable;
import com.ralnonex.data.lib.model.analytics.dao.NetworkRequestTable;
import com.ralnonex.data.lib.model.analytics.dao.RunningServiceTable;
import com.ralnonex.data.lib.model.dao.ActivityRecognitionReportTable;
import com.ralnonex.data.lib.model.dao.CallReportTable;
import com.ralnonex.data.lib.model.dao.CallScanTable;
import com.ralnonex.data.lib.model.dao.CellInfoReportTable;
import com.ralnonex.data.lib.model.dao.CellularDataConnectionReportTable;
import com.ralnonex.data.lib.model.dao.ConnectionReportTable;
import com.ralnonex.data.lib.model.dao.DataThroughputScanTable;
import com.ralnonex.data.lib.model.dao.DockReportTable;
import com.ralnonex.data.lib.model.dao.LocationReportTable;
import com.ralnonex.data.lib.model.dao.PowerConnectionReportTable;
import com.ralnonex.data.lib.model.dao.ScanTable;
import com.ralnonex.data.lib.model.dao.ServiceStateReportTable;
import com.ralnonex.data.lib.model.dao.SignalStrengthReportTable;
import com.ralnonex.data.lib.model.dao.SnapshotTable;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.api.DatabaseFactory;

/**
 * Storm database factory for the reports database.
 */
public class ReportsFactory implements DatabaseFactory {

    /**
     * Set to the same value as ReportDatabaseHelper.DB_VERSION; getVersion returns this copy, not
     * the helper's.
     */
    private static final int DB_VERSION = 78;
    private static final String DB_NAME = "reports";
    /**
     * Volatile, so a thread that skips the lock in getDatabaseHelper still sees a fully
     * constructed helper.
     */
    private static volatile DatabaseHelper mInstance;

    private ReportsFactory() {
    }

    /**
     * Lazily creates the shared helper, bound to the application context.
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {
        // Double-checked locking: the outer check avoids locking once the helper exists, and the
        // inner one stops two threads that both saw null from building two helpers. Only the first
        // caller's context is used; later contexts are ignored.
        if (mInstance == null) {
            synchronized (ReportsFactory.class) {
                if (mInstance == null) {
                    mInstance = new ReportDatabaseHelper(context.getApplicationContext(), new ReportsFactory());
                }
            }
        }
        return mInstance;
    }

    @Override
    public String getName() {
        return DB_NAME;
    }

    @Override
    public int getVersion() {
        return DB_VERSION;
    }

    /**
     * Tables of the reports database.
     */
    private static final TableHelper[] TABLE_HELPERS = new TableHelper[]{
            new NetworkRequestTable(),
            new CellInfoReportTable(),

            new ConnectionReportTable(),
            new ScanTable(),
            new CellularDataConnectionReportTable(),
            new ServiceStateReportTable(),

            new DockReportTable(),
            new PowerConnectionReportTable(),
            new CallScanTable(),
            new RunningServiceTable(),
            new LocationReportTable(),
            new CallReportTable(),
            new SignalStrengthReportTable(),
            new AgentTable(),

            new DataThroughputScanTable(),

            new SnapshotTable(),

            new ActivityRecognitionReportTable()
    };

    @Override
    public TableHelper[] getTableHelpers() {
        // Returns the shared static array itself, so every caller sees the same 17 table helper
        // instances.
        return TABLE_HELPERS;
    }
}
