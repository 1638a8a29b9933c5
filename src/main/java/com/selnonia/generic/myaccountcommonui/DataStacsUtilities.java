package com.selnonia.generic.myaccountcommonui;

import android.content.Context;

import com.ralnonex.data.lib.manager.DataLibManager;

/**
 * Starts and stops the network-measurement library for the screens, which follow the CrowdX flag.
 */
public class DataStacsUtilities {

    public static void DataInitLib(Context context) {
        DataLibManager.init(context.getApplicationContext());
    }

    public static void DataLibStop(Context context) {
        DataLibManager.stop(context.getApplicationContext());
    }
}
