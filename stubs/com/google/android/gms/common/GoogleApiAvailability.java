/* Stand-in for Google Play services (the network-measurement collector's calls), not the vendor's code. */
package com.google.android.gms.common;

import android.content.Context;

/** The stand-in services are always present. */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
