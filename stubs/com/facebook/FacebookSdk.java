// Stand-in for the Facebook SDK, not the vendor's code. Facebook sign-in is an outside service
// that is not rebuilt here: a login signs in the user that the system property facebook.user
// names ("token,id,first name,last name,e-mail"), and is reported as cancelled when none is named.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The named user's access token, then the profile's id, first name, last name and e-mail; null when none is named. */
    static String[] namedUser() {
        String user = System.getProperty("facebook.user", "");
        return user.isEmpty() ? null : user.split(",");
    }
}
