/*
 * Static checks of Android runtime permissions through ContextCompat.checkSelfPermission. The
 * granted overloads report whether every permission in a set is held. The filterGranted and
 * filterNotGranted overloads split a set into held or missing permissions by calling the
 * single-permission granted for each entry. The overloads that take no permission list work on
 * REQUIRED_PERMISSIONS instead.
 */
package com.ralnonex.data.lib.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Helper class for permissions
 */
public class PermissionsHelper {
    /**
     * The default set used by the overloads that take only a Context: phone state plus both fine
     * and coarse location.
     */
    public final static String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * A private constructor, since all members are static.
     */
    private PermissionsHelper() {}


    /**
     * Check the given permissions
     */
    public static boolean granted(Context context, String... permissions) {
        // Stops at the first denied permission. An empty argument list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check required permissions
     */
    public static boolean granted(Context context) {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Filter in permissions granted
     */
    public static String[] filterGranted(Context context, String... permissions) {
        // Keeps the input order. For example, if only fine location is denied among the required
        // permissions, filterGranted(context) returns phone state and coarse location.
        ArrayList<String> gpermissions = new ArrayList<>();
        for (String permission : permissions) {
            if(PermissionsHelper.granted(context, permission)) {
                gpermissions.add(permission);
            }
        }
        return gpermissions.toArray(new String[gpermissions.size()]);
    }

    /**
     * Filter in required permissions granted
     */
    public static String[] filterGranted(Context context) {
        ArrayList<String> gpermissions = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if(PermissionsHelper.granted(context, permission)) {
                gpermissions.add(permission);
            }
        }
        return gpermissions.toArray(new String[gpermissions.size()]);
    }


    /**
     * Filter in permissions not granted
     */
    public static String[] filterNotGranted(Context context, String... permissions) {
        // The complement of filterGranted: each entry is tested separately, so duplicates in the
        // input appear as many times as they were passed.
        ArrayList<String> gpermissions = new ArrayList<>();
        for (String permission : permissions) {
            if(!PermissionsHelper.granted(context, permission)) {
                gpermissions.add(permission);
            }
        }
        return gpermissions.toArray(new String[gpermissions.size()]);
    }

    /**
     * Filter in required permissions not granted
     */
    public static String[] filterNotGranted(Context context) {
        ArrayList<String> gpermissions = new ArrayList<>();
        // Each required permission is checked again at call time, so the result reflects the
        // grants at that moment.
        for (String permission : REQUIRED_PERMISSIONS) {
            if(!PermissionsHelper.granted(context, permission)) {
                gpermissions.add(permission);
            }
        }
        return gpermissions.toArray(new String[gpermissions.size()]);
    }
}
