// Stand-in for Google Maps (Play services), not the vendor's code: nothing to load, the stand-in
// map draws nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private static boolean initialized;

    public static synchronized int initialize(Context context) {
        initialized = true;
        return 0;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
