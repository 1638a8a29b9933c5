/*
 * Reports car-dock changes. It reads the dock state extra from the broadcast and tells
 * DockStateIntentService whether the device is now in a car dock.
 */
package com.ralnonex.data.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.service.DockStateIntentService;
import com.ralnonex.data.lib.util.LogUtils;

/**
 * Broadcast Receiver to listen to dock state changes.
 */
public class DockStateReceiver extends BroadcastReceiver {
    private static final String TAG = "DockStateReciever";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {

            LogUtils.d(TAG, "In Receiver");
            LogUtils.d(TAG, "action =" + intent.getAction());
            // A missing extra gives -1. Like desk or undocked states, it counts as not docked,
            // because only EXTRA_DOCK_STATE_CAR gives true.
            int dockstate = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);

            boolean isDocked = dockstate == Intent.EXTRA_DOCK_STATE_CAR;

            LogUtils.d(TAG, "Dock status is " + dockstate + " sending action");

            DockStateIntentService.startDockAction(context, isDocked);

        }
    }

}
