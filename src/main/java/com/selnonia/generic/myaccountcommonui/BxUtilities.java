package com.selnonia.generic.myaccountcommonui;

import android.content.Context;
import android.util.Log;

import com.rallerix.library.BxLibrary;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

/**
 * Holds the app's one RalleRix Wi-Fi library, made with the app token setting
 * (CommonUIGlobalValues.getBxLibraryKey) while the RalleRix feature is on.
 */
public class BxUtilities {

    private static final String TAG = "BxUtilities";
    private static Context appContext;

    /** Makes the library at start-up and starts it unless the user turned Wi-Fi management off. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        BxLibrary bxLibrary = getBxLibrary();
        if (bxLibrary != null && CommonUIGlobalValues.isRalleRixEnable()
                && !CommonUIGlobalValues.getBxDisabledStringValue().equals(CommonUIGlobalValues.getBxUserPref())) {
            try {
                bxLibrary.start();
            } catch (Exception e) {
                Log.e(TAG, "start", e);
            }
        }
    }

    /** The library, or null while the feature is off or the library could not be made. */
    public static BxLibrary getBxLibrary() {
        if (BxLibrary.getLibrary() == null && appContext != null && CommonUIGlobalValues.isRalleRix()) {
            try {
                new BxLibrary(appContext, CommonUIGlobalValues.getBxLibraryKey());
            } catch (Exception e) {
                Log.e(TAG, "init", e);
            }
        }
        return BxLibrary.getLibrary();
    }
}
