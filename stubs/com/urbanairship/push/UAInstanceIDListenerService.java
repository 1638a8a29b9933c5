// Stand-in for Urban Airship's instance id listener, not the vendor's code: Android starts it
// when the device's GCM token changes ("com.google.android.gms.iid.InstanceID"); it renews the
// channel registration.
package com.urbanairship.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.urbanairship.UAirship;

public class UAInstanceIDListenerService extends Service {

    public static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
        if (UAirship.isFlying()) {
            UAirship.shared().getPushManager().updateRegistration();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
