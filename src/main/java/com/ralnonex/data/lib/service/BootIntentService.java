package com.ralnonex.data.lib.service;

import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ralnonex.data.lib.manager.DataLibManager;
import com.ralnonex.data.lib.util.LogUtils;

/**
 * Started by BootReceiver after the device boots: alarms do not survive a reboot, so the library
 * is started again (receivers and alarms as the stored settings say), then the boot receiver's
 * wake lock is released.
 */
public class BootIntentService extends BaseIntentService {

    private static final String TAG = BootIntentService.class.getSimpleName();

    public BootIntentService() {
        super("BootIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            LogUtils.d(TAG, "restarting the library after boot");
            DataLibManager.init(this);
        } finally {
            if (intent != null) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }
}
