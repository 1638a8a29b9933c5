package com.selnonia.generic.myaccountlibrary;

import android.content.Context;

/**
 * Values the library shares with the app. Brand, client app type and the order switch are
 * settings (values/strings_rest.xml), read once the app context is set.
 */
public class GlobalLibraryValues {

    private static Context appContext;
    private static String brand;
    private static String clientAppType;
    private static String channelId;
    private static String tempUsername;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /** Interned, so that the callers' == comparisons with brand literals hold. */
    public static String getBrand() {
        if (brand == null && appContext != null) {
            brand = appContext.getString(R.string.rest_brand).intern();
        }
        return brand;
    }

    public static String getClientAppType() {
        if (clientAppType == null && appContext != null) {
            clientAppType = appContext.getString(R.string.rest_client_app_type);
        }
        return clientAppType;
    }

    public static boolean isPerformOrder() {
        return appContext != null && appContext.getResources().getBoolean(R.bool.rest_perform_order);
    }

    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static String getTempUsername() {
        return tempUsername;
    }

    public static void setTempUsername(String username) {
        tempUsername = username;
    }
}
