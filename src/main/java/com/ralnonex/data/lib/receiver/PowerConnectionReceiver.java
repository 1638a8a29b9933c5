/*
 * Maps power broadcasts to a charging flag and hands that flag to PowerConnectionService.
 */
package com.ralnonex.data.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.service.PowerConnectionService;
import com.ralnonex.data.lib.util.LogUtils;

/**
 * Broadcast Receiver to listen to external power connection state changes.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "PowerConnectionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {

            // Only ACTION_POWER_CONNECTED gives true; any other action, including a disconnect or
            // a null action, gives false. Calling equals on the constant keeps a null action from
            // failing.
            boolean isCharging = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) ?
                    true : false;

            LogUtils.d(TAG, "Power connection isCharging= " + isCharging + " sending action.");

            PowerConnectionService.startPowerConnectionAction(context, isCharging);
        }
    }
}
