/*
 * Passes each connectivity broadcast to ConnectionIntentService, together with the active network
 * as ConnectivityManager reports it at the moment the broadcast arrives.
 */
package com.ralnonex.data.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnonex.data.lib.service.ConnectionIntentService;
import com.ralnonex.data.lib.util.LogUtils;

/**
 * Broadcast Receiver to listen to changes to connectivity.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, so no action reaches the service.
        if (intent != null) {


            LogUtils.d(TAG, "In External Receiver");

            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Is null when no network is active, and that null is passed on to the service
            // unchanged.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            LogUtils.d(TAG, "sending action");

            ConnectionIntentService.startConnectionAction(context, intent, mNetworkInfo);

        }
    }

}
