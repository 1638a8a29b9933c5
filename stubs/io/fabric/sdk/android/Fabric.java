// Stand-in for Fabric (crash reporting start-up), not the vendor's code: starts the given kits on
// this device; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static final List<Kit> kits = new ArrayList<Kit>();

    public static synchronized void with(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            kit.start(context);
            kits.add(kit);
        }
    }

    public static synchronized boolean isInitialized() {
        return !kits.isEmpty();
    }
}
