package com.ralnonex.data.lib.indooroutdoor.util;

import android.content.Context;

/**
 * App parameters the indoor/outdoor detection reads.
 */
public class ParameterUtils {

    /**
     * @return the package name of the app that hosts the library.
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
