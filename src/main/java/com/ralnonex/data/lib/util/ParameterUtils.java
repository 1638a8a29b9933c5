/*
 * Gathers app and device parameters for reports. App version and package name come from
 * PackageManager. Operator codes, operator name, roaming type and phone type come from
 * TelephonyManager. A stored application UUID comes from PreferenceUtils. Most getters catch their
 * failure and return null, 0 or a default value rather than throw. getRoamingType checks
 * READ_PHONE_STATE before reading anything.
 */
package com.ralnonex.data.lib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.ralnonex.data.lib.helper.PermissionsHelper;
import com.ralnonex.data.lib.model.PhoneType;
import com.ralnonex.data.lib.model.RoamingType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class ParameterUtils {

    /**
     * Returns the app's versionName as defined in AndroidManifest..
     */
    public static String getAppVersion(Context context) {
        // Returns null when PackageManager cannot find this package.
        PackageInfo pInfo = null;
        String version = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the SDK version name
     */
    public static String getSdkVersion() {
        return "3.4.2";
    }

    /**
     * Returns the app's package id
     */
    public static String getPackageName(Context context) {
        PackageInfo pInfo = null;
        String pkgName = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            pkgName = pInfo.packageName;
        } catch (RuntimeException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * The user's mail is not collected; always returns null
     */
    public static String getUserEmail(Context context)
    {
        return null;
    }

    /**
     * Returns the sdk mcc of the operator(s) of the user
     */
    public static int getMcc(Context context)
    {
        Integer mccInt;

        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = manager.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            try{
                // The MCC is the first three characters of the network operator string: "12345"
                // gives 123. A string of one or two characters throws IndexOutOfBoundsException,
                // which is caught, and an unparsable value also falls through to 0.
                String mcc = networkOperator.substring(0, 3);
                mccInt  = SafeNumberParser.safeParseInt(mcc);
                if (mccInt!=null) {
                    return mccInt;
                }
            }catch (IndexOutOfBoundsException e){

            }
        }
        return 0;
    }

    /**
     * Returns the sdk mnc of the operator(s) of the user
     */
    public static int getMnc(Context context)
    {
        Integer mncInt;

        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = manager.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            try{
                // The MNC is everything after the third character: "12345" gives 45. A
                // three-character string leaves an empty remainder for safeParseInt, and a null
                // result gives 0.
                String mnc = networkOperator.substring(3);
                mncInt = SafeNumberParser.safeParseInt(mnc);
                if (mncInt!=null) {
                    return mncInt;
                }
            }catch (IndexOutOfBoundsException e){

            }
        }
        return 0;
    }

    /**
     * Returns the type of roaming
     */
    public static RoamingType getRoamingType(Context context) {
            RoamingType roamingType = null;
            // Without READ_PHONE_STATE the result is null, which is what callers such as the
            // initial connection report receive.
            if (PermissionsHelper.granted(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    telephonyManager.getSubscriberId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                String simOperator = telephonyManager.getSimOperator();
                String networkOperator = telephonyManager.getNetworkOperator();
                // While roaming, the first three characters of the network and SIM operator
                // strings are compared. "12345" against "12399" is NATIONAL, and a differing
                // prefix is INTERNATIONAL. A network or SIM string that is empty or shorter than
                // three characters is treated as INTERNATIONAL, and not roaming gives NONE.
                if (telephonyManager.isNetworkRoaming()) {
                    if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() > 2) {
                        if (!TextUtils.isEmpty(simOperator) && simOperator.length() > 2) {
                            String countryCodeNetwork = networkOperator.substring(0,3);
                            String countryCodeSimOperator = simOperator.substring(0,3);
                            if (countryCodeSimOperator.equals(countryCodeNetwork)) {
                                roamingType = RoamingType.NATIONAL;

                            } else {
                                roamingType = RoamingType.INTERNATIONAL;

                            }
                        } else {
                            roamingType = RoamingType.INTERNATIONAL;

                        }

                    } else {
                        roamingType = RoamingType.INTERNATIONAL;
                    }
                } else {
                    roamingType = RoamingType.NONE;
                }
            }
            return roamingType;
        }


    /**
     * Returns a descriptive String for the user Network operator
     */
    public static String getOperatorName(Context context)
    {
        String operatorName = "";
        try{
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Returns the empty string only when a NullPointerException is caught.
            operatorName = tm.getNetworkOperatorName();
        }
        catch(NullPointerException ex){
            ex.printStackTrace();
        }
        return operatorName;
    }

    /**
     * Returns the User's phone type (CMDA/GSM)
     */
    public static PhoneType getPhoneType(Context context)
    {
        PhoneType resultType;
        try{
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Maps the TelephonyManager constant to PhoneType by ordinal, so the enum order must
            // follow the platform values NONE=0, GSM=1, CDMA=2, SIP=3. A NullPointerException
            // yields NONE.
            resultType = PhoneType.values()[tm.getPhoneType()];
        }
        catch(NullPointerException ex)
        {
            resultType = PhoneType.NONE;
            ex.printStackTrace();
        }
        return resultType;
    }

    /**
     * Returns a new UUID
     */
    public static String generateUUID()
    {
        return UUID.randomUUID().toString();
    }


    /**
     * Returns the "phone ID", which is the stored application UUID
     */
    public static String getImei(Context context)
    {
        // Returns the UUID stored by PreferenceUtils, not a value read from the telephony
        // hardware.
        return PreferenceUtils.getApplicationUUID(context);

    }


    /**
     * Calls the hidden android.os.SystemProperties.get by reflection. The Class object is passed
     * as the receiver, which a static method ignores. Characters 0-2 of the result become the
     * first value and characters 3-5 the second. An empty value returns null, and one shorter than
     * six characters throws StringIndexOutOfBoundsException, which is caught and also returns
     * null.
     */
    public static Pair<String,String> getFallbackMccMnc(Context context) throws IllegalArgumentException {
        Pair<String,String> pairMccMnc = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String mccMnc = (String) get.invoke(c, "ro.cdma.home.operator.numeric");
            if (!TextUtils.isEmpty(mccMnc)) {
                pairMccMnc = new Pair<>(mccMnc.substring(0, 3), mccMnc.substring(3, 6));
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return pairMccMnc;
    }

}
