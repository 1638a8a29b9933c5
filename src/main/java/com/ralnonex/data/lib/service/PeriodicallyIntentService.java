/*
 * Starts ScanService with the PERIODICALLY trigger each time the service receives an intent.
 */
package com.ralnonex.data.lib.service;

import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.util.LogUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PeriodicallyIntentService extends BaseIntentService {
    private static final String TAG = PeriodicallyIntentService.class.getSimpleName();

    public PeriodicallyIntentService() {
        super("PeriodicallyIntentService");
    }

    /**
     * The intent carries no extras, because no data is needed here.
     */
    public static void startPeriodicallyAction(Context context) {
        Intent sIntent = new Intent(context, PeriodicallyIntentService.class);
        context.startService(sIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            LogUtils.d(TAG, "initialize scan");
            // Only START is sent; nothing in this service stops the scan.
            ScanService.commandService(this, TriggerType.PERIODICALLY, BaseScanService.Action.START);
        }
    }
}
