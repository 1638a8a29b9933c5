/*
 * Commands DataThroughputScanService to START on each non-null broadcast. The time-of-day extra is
 * read but has no effect on the command that is sent.
 */
package com.ralnonex.data.lib.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ralnonex.data.lib.service.BaseScanService;
import com.ralnonex.data.lib.service.DataThroughputScanService;
import com.ralnonex.data.lib.util.LogUtils;

public class DataThroughputReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "DataThroughputReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {

            LogUtils.d(TAG, "In DataThroughputReceiver onReceive");

            if (intent.hasExtra("TIME_OF_DAY_EXTRA")) {
                intent.getStringExtra("TIME_OF_DAY_EXTRA");
            }

            // The same START action is sent whatever the intent's action or extras hold.
            DataThroughputScanService.commandService(context, BaseScanService.Action.START);

        }
    }
}
