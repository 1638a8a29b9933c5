package com.rallerix.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * The host app as the library names it: package, label, version, and the folder the library
 * keeps its files in.
 */
public class AppInfo {
    private static Context context() {
        return BandwidthManager.getAppContext();
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    /** The id other apps' receivers see in "FROM" of ACTION_RECEIVED. */
    public static String getAppId() {
        return getPackageName();
    }

    public static ApplicationInfo getApplicationInfo() {
        return context().getApplicationInfo();
    }

    public static String getLabel(ApplicationInfo info) {
        return String.valueOf(context().getPackageManager().getApplicationLabel(info));
    }

    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersion() {
        PackageInfo info = packageInfo();
        return info != null ? Long.toString(info.getLongVersionCode()) : "0";
    }

    /** The library's own version. */
    public static String getVersionName() {
        return "1.0";
    }

    public static String getDirectoryName() {
        return "bxlibrary";
    }
}
