// Stand-in for Urban Airship's GCM push receiver, not the vendor's code: Android hands it a push
// ("com.google.android.c2dm.intent.RECEIVE"); it passes the push to the PushManager.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

public class GcmPushReceiver extends BroadcastReceiver {

    public static final String ACTION_GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_GCM_RECEIVE.equals(intent.getAction()) && UAirship.isFlying()) {
            UAirship.shared().getPushManager().deliver(new PushMessage(PushManager.copy(intent.getExtras())));
        }
    }
}
