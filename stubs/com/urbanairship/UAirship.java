// Stand-in for Urban Airship's UAirship (push and inbox), not the vendor's code: take-off makes a
// channel on this device and reports it to the app's AirshipReceiver; pushes handed in through
// GcmPushReceiver land in the local inbox. Nothing is sent to any server.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushInbox;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;

    private final Context context;
    private final PushManager pushManager;
    private final RichPushInbox inbox;

    private UAirship(Context context) {
        this.context = context;
        pushManager = new PushManager(context);
        inbox = new RichPushInbox(context);
    }

    public static synchronized void takeOff(Application application, OnReadyCallback readyCallback) {
        // once per process; a new Application (a new test under Robolectric) flies anew
        if (sharedAirship != null && sharedAirship.context == application.getApplicationContext()) {
            return;
        }
        sharedAirship = new UAirship(application.getApplicationContext());
        if (readyCallback != null) {
            readyCallback.onAirshipReady(sharedAirship);
        }
        sharedAirship.pushManager.updateRegistration();
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    public static synchronized boolean isFlying() {
        return sharedAirship != null;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public RichPushInbox getInbox() {
        return inbox;
    }
}
