/*
 * Forwards a remote configuration broadcast to RemoteConfigIntentService under a wake lock taken
 * by startWakefulService.
 */
package com.ralnonex.data.lib.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ralnonex.data.lib.service.RemoteConfigIntentService;
import com.ralnonex.data.lib.util.LogUtils;

/**
 * Broadcast Receiver to receive new remote configurations
 */
public class RemoteConfigReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "RemoteConfigReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (intent != null) {

            LogUtils.d(TAG, "In RemoteConfigReceiver onReceive");

            // Only the extras bundle, which may be null, reaches the service's intent builder; the
            // received intent itself is not passed on.
            Intent service = RemoteConfigIntentService.startIntent(context, intent.getExtras());

            startWakefulService(context, service);
        }
    }

}
