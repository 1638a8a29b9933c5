/*
 * Starts PeriodicallyIntentService's periodic action for each non-null broadcast. The intent's
 * action and extras are not read.
 */
package com.ralnonex.data.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.service.PeriodicallyIntentService;
import com.ralnonex.data.lib.util.LogUtils;

/**
 * Periodically Receiver to launch the periodically service
 */
public class PeriodicallyReceiver extends BroadcastReceiver {

    private static final String TAG = PeriodicallyReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped without starting the service.
        if (intent != null) {

            LogUtils.d(TAG, "In Receiver");

            PeriodicallyIntentService.startPeriodicallyAction(context);
        }
    }

}
