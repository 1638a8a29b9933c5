/*
 * Runs the scan service for four triggers only: car dock, periodic, connectivity and plugged-in.
 * It gives BaseScanService its notification icon, notification id, tag and a fresh Scan to fill.
 * It saves the filled scan and its snapshots on a background thread pool. Callers start it through
 * commandService, which puts the trigger and the action into the intent as enum names.
 */
package com.ralnonex.data.lib.service;

import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.R;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.dao.ScanDao;
import com.ralnonex.data.lib.model.dao.SnapshotDao;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This service provides the scans capability and generate the scan in
 * background period and entries event based.
 *
 */
public class ScanService extends BaseScanService {

    @Override
    protected int getNotificationIcon() {
        return R.drawable.ic_notif_sc;
    }

    @Override
    protected boolean acceptedTrigger(TriggerType triggerType) {
        // Builds a new list on each call and tests membership, so any TriggerType outside these
        // four returns false and is not accepted.
        return new ArrayList<>(Arrays.asList(TriggerType.CARDOCK,
                TriggerType.PERIODICALLY,
                TriggerType.CONNECTIVITY,
                TriggerType.PLUGGEDIN)).contains(triggerType);
    }

    @Override
    protected Class<?> getClassScanService() {
        return ScanService.class;
    }

    @Override
    String getServiceTag() {
        return "ScanService";
    }

    @Override
    int getNotificationId() {
        // The notification id is fixed at 1 for this service.
        return 1;
    }

    @Override
    Scan createScan() {
        return new Scan();
    }

    /**
     * Send a command to the scan service.
     * @param context The application context.
     * @param triggerType The trigger that issued the command.
     * @param action The requested action.
     */
    public static void commandService(Context context, final TriggerType triggerType, Action action) {
        Intent intent = new Intent(context, ScanService.class);
        // The extras hold name() strings, so a null triggerType or action throws
        // NullPointerException here and the service is never started.
        intent.putExtra("EXTRA_TRIGGER_TYPE", triggerType.name());
        intent.putExtra("EXTRA_ACTION", action.name());
        context.startService(intent);
    }

    @Override
    protected void saveScan() {
        // Both DAOs are built on the calling thread with the service as their context, then
        // captured by the runnable.
        final ScanDao scanDao = new ScanDao(this);
        final SnapshotDao snapshotDao = new SnapshotDao(this);

        ThreadPoolUtils.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The inherited scan field is read when the pool runs the task, not when saveScan
                // is called. The scan row is inserted before the snapshots within this single
                // task.
                long scanRowId = scanDao.insert(scan);
                LogUtils.d(getServiceTag(), "generated scan with id = " + scanRowId);

                // getSnapshots is also evaluated on the pool thread, after the scan insert has
                // returned.
                long inserted = snapshotDao.insertMany(getSnapshots());
                LogUtils.d(getServiceTag(), "inserted " + inserted + " snapshots");
            }
        });
    }

}
