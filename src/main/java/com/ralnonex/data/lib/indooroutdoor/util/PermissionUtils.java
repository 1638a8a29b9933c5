/*
 * Checks runtime permissions through ContextCompat.checkSelfPermission for three cases: a single
 * permission, a set that must all be granted, and the subset still missing before a permission
 * request.
 */
package com.ralnonex.data.lib.indooroutdoor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

    public static boolean granted(Context context, String permission){

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Java picks the single-String overload for exactly one argument, so this one runs for zero or
     * several permissions.
     */
    public static boolean granted(Context context, String... permissions){

        // Stays false until the loop finds no denied permission; an empty argument list has
        // nothing to check and yields true.
        boolean isAllPermittedFlag = false;
        for (String permission : permissions){
            // If any is not granted, not all permissions are granted
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return isAllPermittedFlag;
            }
        }

        // All permissions are granted
        isAllPermittedFlag = true;
        return isAllPermittedFlag;
    }

    public static String[] getNonPermitted(Context context, String... requestedPermissions){

        ArrayList<String> toBeRequestedPermissions = new ArrayList<>();
        for (String permission : requestedPermissions){

            if (!granted(context, permission)){

                toBeRequestedPermissions.add(permission);
            }
        }

        // Keeps request order; for example, asking for A and B with only B missing returns {B},
        // and an empty array means all are granted.
        return toBeRequestedPermissions.toArray(new String[toBeRequestedPermissions.size()]);
    }

}
