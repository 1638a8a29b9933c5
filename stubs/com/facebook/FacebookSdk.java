// Stand-in for the Facebook SDK, not the vendor's code. Facebook sign-in is an outside service
// that is not rebuilt here: no one is ever logged in with Facebook, and a login attempt is
// reported as cancelled.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
