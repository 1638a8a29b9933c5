/*
 * Records every dock or undock change as a timestamped DockReport. It then starts ScanService with
 * the CARDOCK trigger on docking and stops it on undocking. Each change is stored, even when the
 * state matches the previous report.
 */
package com.ralnonex.data.lib.service;

import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.model.DockReport;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.dao.DockReportDao;
import com.ralnonex.data.lib.util.LogUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DockStateIntentService extends BaseIntentService {
    private static final String TAG = DockStateIntentService.class.getSimpleName();
    private static final String IS_DOCKED = "IS_DOCKED";

    public DockStateIntentService() {
        super("DockStateIntentService");
    }

    public static void startDockAction(Context context, Boolean isDocked) {
        Intent sIntent = new Intent(context, DockStateIntentService.class);
        sIntent.putExtra(IS_DOCKED, isDocked);
        context.startService(sIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra reads as false and is treated as undocked, which stores UNDOCKED and
            // sends STOP.
            final boolean isDocked = intent.getBooleanExtra(IS_DOCKED, false);

            DockReport dockReport =
                    new DockReport(System.currentTimeMillis(),
                                   isDocked ? DockReport.DockState.DOCKED : DockReport
                                           .DockState.UNDOCKED);
            new DockReportDao(this).insert(dockReport);
            LogUtils.d(TAG, "update dock report to docked");
            // The same flag selects both the stored state and the command, so DOCKED always pairs
            // with START and UNDOCKED with STOP.
            ScanService.commandService(this, TriggerType.CARDOCK, isDocked ? BaseScanService
                    .Action.START : BaseScanService.Action.STOP);
        }
    }
}
