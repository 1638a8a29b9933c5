/*
 * Static helpers for the account UI that rate how near a service end date is, choose which data
 * query to run for a device, and drop repeated clicks. The date and click checks read their
 * thresholds and last-click time from CommonUIGlobalValues, and the click check also writes that
 * time back.
 */
package com.selnonia.generic.myaccountuilibrary;

import android.os.SystemClock;

import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CommonUILibUtilities {

    public static final String LOW_STATUS = "low";
    public static final String VERY_LOW_STATUS = "very low";

    /**
     * The very-low check runs second, so it overrides low when both thresholds are met; an
     * unparseable date, or more days left than both thresholds, returns the empty string.
     */
    public static String checkServiceExpiry(String serviceEndDate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("MM-dd-yyyy");
        String inputString1 = serviceEndDate;
        String data_status = "";
        try {
            Date date1 = myFormat.parse(inputString1);
            Date date2 = new Date();
            long diff = date1.getTime() - date2.getTime();
            // The conversion truncates, so 36 hours left counts as 1 day, and a date already past
            // gives a negative count.
            long numDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if (((int) numDays) <= CommonUIGlobalValues.getServiceDaysLowThreshold())
                data_status = LOW_STATUS;
            if (((int) numDays) <= CommonUIGlobalValues.getServiceDaysVeryLowThreshold())
                data_status = VERY_LOW_STATUS;
        } catch (ParseException e) {
        }
        return data_status;
    }

    //Get flags to query desired data
    public static final int NONE = 0;
    public static final int FEATURE_PHONE = 1;
    public static final int FEATURE_PHONE_UNLIMITED = 2;
    public static final int DATA_USAGE = 3;
    public static final int DATA_BALANCE = 4;

    /**
     * deviceType must be non-null, and deviceBrand is read only when inquiryType is null; an
     * inquiryType other than BALANCE or USAGE leaves NONE.
     */
    public static int dataQueryType(String deviceType, String deviceBrand, String inquiryType) {
        int whatToQuery = NONE;
        if (deviceType.equals("CAR_CONNECT") ||
                deviceType.equals("HOME_ALERT") ||
                deviceType.equals("HOMEPHONE")) {
            //We should do nothing
        } else if (deviceType.equals("FEATURE_PHONE")) {
            whatToQuery = FEATURE_PHONE;
        } else {
            if (inquiryType == null) {
                if (deviceBrand.equals("SELNONIA")) {
                    whatToQuery = DATA_BALANCE;
                } else {
                    whatToQuery = DATA_USAGE;
                }
            } else {
                if (inquiryType.equals("BALANCE")) {
                    whatToQuery = DATA_BALANCE;
                }
                if (inquiryType.equals("USAGE")) {
                    whatToQuery = DATA_USAGE;
                }
            }
        }
        return whatToQuery;
    }

    public static boolean checkToSkipClick() {
        boolean ignoreClick;
        // To avoid double clicks
        if ((SystemClock.elapsedRealtime() - CommonUIGlobalValues.getLastClickTIme()) < 5000) {
            ignoreClick = true;
        } else {
            CommonUIGlobalValues.setLastClickTIme(SystemClock.elapsedRealtime());
            ignoreClick = false;
        }
        return ignoreClick;
    }

}
