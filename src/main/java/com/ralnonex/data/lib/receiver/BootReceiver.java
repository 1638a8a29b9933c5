/*
 * Starts BootIntentService through startWakefulService on every broadcast it receives, whatever
 * the action, so a wake lock is held while the service is started.
 */
package com.ralnonex.data.lib.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ralnonex.data.lib.service.BootIntentService;

public class BootReceiver extends WakefulBroadcastReceiver {

    @Override
        public void onReceive(Context context, Intent intent) {
            
            Intent service = new Intent(context, BootIntentService.class);

            startWakefulService(context, service);
        }
}
