/*
 * Records each power connect or disconnect as a timestamped PowerConnectionReport. It then starts
 * ScanService with the PLUGGEDIN trigger while charging and stops it otherwise.
 */
package com.ralnonex.data.lib.service;

import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.model.PowerConnectionReport;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.dao.PowerConnectionReportDao;
import com.ralnonex.data.lib.util.LogUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PowerConnectionService extends BaseIntentService {
    private static final String TAG = PowerConnectionService.class.getSimpleName();
    private static final String IS_CHARGING = "IS_CHARGING";

    public PowerConnectionService() {
        super("PowerConnectionService");
    }

    public static void startPowerConnectionAction(Context context, Boolean isCharging) {
        Intent sIntent = new Intent(context, PowerConnectionService.class);
        sIntent.putExtra(IS_CHARGING, isCharging);
        context.startService(sIntent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra reads as false, so the event is handled as unplugged: UNCONNECTED is
            // stored and STOP is sent.
            final boolean isCharging = intent.getBooleanExtra(IS_CHARGING, false);

            LogUtils.d(TAG, "In Action, isCharging = " + isCharging);
            PowerConnectionReport.PowerState
                    powerState =
                    isCharging ? PowerConnectionReport.PowerState.CONNECTED :
                    PowerConnectionReport.PowerState.UNCONNECTED;

            PowerConnectionReport
                    powerReport =
                    new PowerConnectionReport(System.currentTimeMillis(), powerState);
            // The report is stored before the command, and every change is stored even when it
            // repeats the previous state.
            new PowerConnectionReportDao(this).insert(powerReport);
            ScanService.commandService(this, TriggerType.PLUGGEDIN, isCharging ? BaseScanService
                    .Action.START : BaseScanService.Action.STOP);
        }
    }
}
