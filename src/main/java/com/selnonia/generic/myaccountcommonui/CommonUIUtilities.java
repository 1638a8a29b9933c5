/*
 * Turns a device's or group's status, type, brand and usage figures into the state of a dashboard
 * card's views: which usage figures and rewards appear, how the columns are arranged, what
 * numbers, labels, colors, plan texts and icons they show. showDeviceUsageParameters and
 * showDeviceRewardsParameter decide what is visible, and setUpDeviceUsageLayout combines them to
 * set column and item visibility and returns whether two-line labels are in use.
 * updateDeviceUsages takes that result as its twoLineDescriptions argument, so the unit labels it
 * writes match the layout. The layout and update methods branch on the query types 3 and 4
 * returned by CommonUILibUtilities.dataQueryType. Some methods read the brand from
 * GlobalLibraryValues instead of their arguments, and the nested UsageBalance carries the usage
 * strings between components as a Parcelable.
 */
package com.selnonia.generic.myaccountcommonui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountuilibrary.CommonUILibUtilities;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every method is static and the class has no mutable fields. The view methods work only on
 * children found by id under the view they receive, so that view must contain every referenced id,
 * or findViewById returns null and the next call on it throws.
 */
public class CommonUIUtilities {

    /*
     *  USAGE LAYOUT PARAMETERS
     */
    public static final String DATA_USAGE_OR_BALANCE = "DATA_USED";
    /**
     * These constants, together with DATA_USAGE_OR_BALANCE above, are the Bundle keys written by
     * showDeviceUsageParameters and read back by setUpDeviceUsageLayout. The first one stores the
     * key string "DATA_USED", not its constant name, so readers must use the constants rather than
     * literal strings.
     */
    public static final String DATA_REMAINING = "DATA_REMAINING";
    public static final String SMS_REMAINING = "SMS_REMAINING";
    public static final String MINUTES_REMAINING = "MINUTES_REMAINING";
    /**
     * Stored with putInt and holds how many of the four flags are true. Given the switch in
     * showDeviceUsageParameters it can only be 0, 1 or 3, because query type 3 sets one flag and
     * type 4 sets either three or one.
     */
    public static final String PARAMETER_COUNT = "PARAMETER_COUNT";

    /**
     * True only for exact, case-sensitive matches of DEVICE_ACTIVE or GROUP_ACTIVE. Every other
     * status, pending ones included, makes setPlanDescriptions hide the last-day row. A null
     * status throws NullPointerException, because equals is called on it.
     */
    public static boolean showLastDayOfService(String groupDeviceStatus) {
        boolean showLastDay = false;
        if ((groupDeviceStatus.equals("DEVICE_ACTIVE") || groupDeviceStatus.equals("GROUP_ACTIVE"))) {
            showLastDay = true;
        }
        return showLastDay;
    }

    /**
     * Picks a device label: the nickname when it is non-null and non-empty, else the MIN, else the
     * ESN, else an empty string. Each branch assigns a non-null value, so the result is never
     * null.
     */
    public static String setDeviceNickName(String nickName, String min, String esn) {
        String formattedMin = min;

        /*
         *  Format MIN if available
         */
        if (min != null && min.length() == 10) {
            // Only a MIN of exactly ten characters is reformatted, so "3055551234" becomes
            // "(305)555-1234". Any other non-empty MIN is returned as given, and the characters
            // are never checked to be digits.
            if (min.length() == 10) {
                formattedMin = "("+min.substring(0, 3)+")" + min.substring(3, 6)+"-"+min.substring(6);
            }
        }

        /*
         *  Display either Nickname, formattedMin or esn, in that order
         */
        if (nickName == null || nickName.equals("")) {
            // Tests the raw min rather than formattedMin. The two are non-empty together, because
            // formattedMin starts as min and only changes for ten-character values.
            if (min != null && !min.equals("")) {
                nickName = formattedMin;
            }
            else {
                if (esn != null && !esn.equals("")) {
                    nickName = esn;
                }
                else {
                    nickName = "";
                }
            }
        }

        return nickName;
    }

    /**
     * Returns true only when every character passes. Inputs of 14 or 15 characters may use digits
     * and uppercase A to F, and inputs of any other length must be all digits. An empty string
     * returns false because no loop pass ever sets the flag, and a null input throws
     * NullPointerException.
     */
    public static boolean validateHexCharacters(String input) {
        boolean toBeReturned = false;

        if(input.length()==14 || input.length()==15){
            for (int i = 0; i < input.length(); ++i) {
                // Lowercase letters fail here. The 14-character "12345678ABCDEF" passes, while
                // "12345678abcdef" returns false at its first letter.
                toBeReturned = Character.isDigit(input.charAt(i)) || input.charAt(i) == 'A' || input.charAt(i) == 'B'
                        || input.charAt(i) == 'C' || input.charAt(i) == 'D'  || input.charAt(i) == 'E' || input.charAt(i) == 'F';

                // The method returns at the first failing character, so the flag left after the
                // loop means that every character passed.
                if (!toBeReturned) {
                    return toBeReturned;
                }
            }
        }
        else{
            // With other lengths, hex letters are rejected: the 10-character "30555512AB" fails at
            // 'A'. Character.isDigit also accepts non-ASCII Unicode digits, not only 0 to 9.
            for (int i = 0; i < input.length(); ++i) {
                if (Character.isDigit(input.charAt(i)))
                    toBeReturned = true;
                else
                    toBeReturned = false;

                if (toBeReturned == false) {
                    return toBeReturned;
                }
            }
        }

        return toBeReturned;
    }

    /**
     * Builds a Bundle of four visibility flags and their count, keyed by the constants above.
     * Nothing is enabled unless the status is DEVICE_ACTIVE or GROUP_ACTIVE. With an active
     * status, query type 3 enables the data usage or balance figure for the five data-capable
     * types. Query type 4 enables data, SMS and minutes for SMARTPHONE and BYOP, but only data for
     * BYOT, HOME_CENTER and HOTSPOT.
     */
    public static Bundle showDeviceUsageParameters(String deviceType, String groupDeviceStatus, String deviceBrand, String inquiryType) {
        /*
         *  Initializations
         */
        Bundle usageParameters = new Bundle();

        // These boxed Booleans all start false and are only ever assigned true, so they are never
        // null when unboxed by the if tests and putBoolean below.
        Boolean dataUsageBalance = false;
        Boolean dataRemaining = false;
        Boolean smsRemaining = false;
        Boolean minutesRemaining = false;
        int parameterCount = 0;

        /*
         *  Determine what paramenters are to be displayed based on the device type, device status, and brand
         */
        int queryType = CommonUILibUtilities.dataQueryType(deviceType, deviceBrand, inquiryType);
        // A status such as DEVICE_ACTIVATION_PROGRESS skips the switch, so every flag stays false
        // and the stored count is 0. A null status throws NullPointerException.
        if (groupDeviceStatus.equals("DEVICE_ACTIVE") || groupDeviceStatus.equals("GROUP_ACTIVE")) {
            // Query types other than 3 and 4, and device types not named in a case, leave every
            // flag false. FEATURE_PHONE, HOMEPHONE, CAR_CONNECT and HOME_ALERT appear in no case
            // here.
            switch (queryType) {
                case 3:
                    if (deviceType.equals("SMARTPHONE") || deviceType.equals("BYOP") || deviceType.equals("BYOT") || deviceType.equals("HOME_CENTER") || deviceType.equals("HOTSPOT"))
                        dataUsageBalance = true;
                    break;
                case 4:
                    // For example, SMARTPHONE with type 4 sets three flags and the count becomes
                    // 3, while HOTSPOT with type 4 sets only dataRemaining and the count is 1.
                    if (deviceType.equals("SMARTPHONE") || deviceType.equals("BYOP")) {
                        dataRemaining = true;
                        smsRemaining = true;
                        minutesRemaining = true;
                    }
                    if (deviceType.equals("BYOT") || deviceType.equals("HOME_CENTER") || deviceType.equals("HOTSPOT"))
                        dataRemaining = true;
                    break;
            }
        }

        /*
         *  Compile the number of parameters to be displayed
         */
        if (dataUsageBalance)
            parameterCount = parameterCount + 1;
        // Each true flag adds one. Cases 3 and 4 are exclusive, so dataUsageBalance is never true
        // together with any of the other three flags.
        if (dataRemaining)
            parameterCount = parameterCount + 1;
        if (smsRemaining)
            parameterCount = parameterCount + 1;
        if (minutesRemaining)
            parameterCount = parameterCount + 1;

        /*
         *  Load the bundle with the parameters to be displayed
         */
        usageParameters.putBoolean(DATA_USAGE_OR_BALANCE, dataUsageBalance);
        usageParameters.putBoolean(DATA_REMAINING, dataRemaining);
        usageParameters.putBoolean(SMS_REMAINING, smsRemaining);
        usageParameters.putBoolean(MINUTES_REMAINING, minutesRemaining);
        // The count is stored next to the flags so setUpDeviceUsageLayout can choose a column
        // arrangement without recounting them.
        usageParameters.putInt(PARAMETER_COUNT, parameterCount);

        return usageParameters;
    }

    /**
     * Rewards are shown only when not hidden, the brand is not SELNONIA, there are points above
     * zero or benefits, and the device or group is active. Zero points with no benefits hides
     * them.
     */
    public static boolean showDeviceRewardsParameter(String groupDeviceStatus, String deviceBrand, boolean hasBenefits, double pointsAccrued, boolean hideRewards) {
        /*
         *  Determine whether the upgrade points parameter is to be displayed based on the 
         *  device brand, device status, and Rewards' enabled/disabled setting
         */
        boolean showRewards = false;
        // Points must be strictly above zero, so negative points act like zero, while hasBenefits
        // lets any point value pass. The brand comparison is case-sensitive. The status is only
        // tested once this first condition holds, so a null status throws only in that case,
        // whereas a null brand throws whenever hideRewards is false.
        if (!hideRewards && !deviceBrand.equals("SELNONIA") && (pointsAccrued > 0 || hasBenefits))
            if(groupDeviceStatus.equals("DEVICE_ACTIVE") || groupDeviceStatus.equals("GROUP_ACTIVE"))
                showRewards = true;

        return showRewards;
    }

    /**
     * Adds the rewards flag to the usage count and switches the visibility of columns, figures and
     * update lines to suit that total, then sets the description texts. Views not named in the
     * chosen case keep whatever visibility they already had. Returns true only when the total is
     * three, which is when the two-line description strings are applied.
     */
    public static Boolean setUpDeviceUsageLayout(View view, String deviceType, String groupDeviceStatus, String brand, boolean hasBenefits, boolean hideRewards, double pointsAccrued, String inquiryType) {
        /*
         *  Initializations
         */
        Bundle usageParameters = showDeviceUsageParameters(deviceType, groupDeviceStatus, brand, inquiryType);
        Boolean showRewards = showDeviceRewardsParameter(groupDeviceStatus, brand, hasBenefits, pointsAccrued, hideRewards);
        Boolean twoLineDescriptions = false;
        int totalParameters = 0;

        /*
         *  Calculate total number of parameters that are to be displayed
         */
        if (showRewards)
            totalParameters = totalParameters + 1;
        // The total ranges from 0 to 4. Because the usage count is 0, 1 or 3, totals of 2 and 4
        // occur only with rewards shown. For example, SMARTPHONE with type 4 and rewards on gives
        // 3 + 1 = 4.
        totalParameters = totalParameters + usageParameters.getInt(PARAMETER_COUNT);
        boolean showDataUsage = usageParameters.getBoolean(DATA_USAGE_OR_BALANCE);
        boolean showDataRemaining = usageParameters.getBoolean(DATA_REMAINING);
        boolean showSMSRemaining = usageParameters.getBoolean(SMS_REMAINING);
        boolean showMinutesRemaining = usageParameters.getBoolean(MINUTES_REMAINING);

        /*
         *  Setup layout columns
         */
        LinearLayout col1 = (LinearLayout) view.findViewById(R.id.usage_col1);
        LinearLayout col2 = (LinearLayout) view.findViewById(R.id.usage_col2);
        LinearLayout col3 = (LinearLayout) view.findViewById(R.id.usage_col3);

        LinearLayout dataUsage = (LinearLayout) view.findViewById(R.id.data_usage);
        LinearLayout textUsage1 = (LinearLayout) view.findViewById(R.id.text_usage1);
        LinearLayout textUsage2 = (LinearLayout) view.findViewById(R.id.text_usage2);
        LinearLayout minutesUsage1 = (LinearLayout) view.findViewById(R.id.minute_usage1);
        LinearLayout minutesUsage2 = (LinearLayout) view.findViewById(R.id.minute_usage2);
        LinearLayout upgradePoints1 = (LinearLayout) view.findViewById(R.id.promo_points1);
        LinearLayout upgradePoints2 = (LinearLayout) view.findViewById(R.id.promo_points2);
        LinearLayout lastUpdateCol1 = (LinearLayout) view.findViewById(R.id.last_update_left);
        LinearLayout lastUpdateCol2 = (LinearLayout) view.findViewById(R.id.last_update_center);

        /*
         *  Correctly re-format the layout based on number of parameters to be displayed
         */
        switch (totalParameters) {
            // With one figure, rewards alone go to the middle column. Otherwise the first column
            // shows minutes if that flag is set, and the data figure if not. A total of 0 matches
            // no case and leaves all columns as they were.
            case 1:
                if (showRewards) {
                    col1.setVisibility(View.GONE);
                    col2.setVisibility(View.VISIBLE);
                    col3.setVisibility(View.GONE);
                    upgradePoints1.setVisibility(View.VISIBLE);    // Upgrade Points
                } else {
                    col1.setVisibility(View.VISIBLE);
                    col2.setVisibility(View.GONE);
                    col3.setVisibility(View.GONE);
                    if (showMinutesRemaining) {
                        minutesUsage1.setVisibility(View.VISIBLE);   // Minutes Remaining
                        lastUpdateCol2.setVisibility(View.VISIBLE);
                    } else {
                        dataUsage.setVisibility(View.VISIBLE);
                        lastUpdateCol2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // With rewards, data and points fill the first two columns and the left update line is
            // shown. Without rewards, data and minutes fill them and the centered update line is
            // shown.
            case 2:
                col1.setVisibility(View.VISIBLE);
                col2.setVisibility(View.VISIBLE);
                col3.setVisibility(View.GONE);
                if (showRewards) {
                    dataUsage.setVisibility(View.VISIBLE);  //   Data Usage
                    upgradePoints1.setVisibility(View.VISIBLE);  //   Upgrade Points
                    lastUpdateCol1.setVisibility(View.VISIBLE);
                } else {
                    dataUsage.setVisibility(View.VISIBLE);  //   Data Usage
                    minutesUsage1.setVisibility(View.VISIBLE);   //   Minutes Remaining
                    lastUpdateCol2.setVisibility(View.VISIBLE);
                }
                break;
            // With all three columns, rewards move points to their second slot beside data and
            // minutes. Without rewards, text takes its second slot instead. For example,
            // SMARTPHONE, type 4 and no rewards shows data, minutes and text.
            case 3:
                col1.setVisibility(View.VISIBLE);
                col2.setVisibility(View.VISIBLE);
                col3.setVisibility(View.VISIBLE);
                if (showRewards) {
                    dataUsage.setVisibility(View.VISIBLE);  //    Data Usage
                    minutesUsage1.setVisibility(View.VISIBLE);   //    Minutes Remaining
                    upgradePoints2.setVisibility(View.VISIBLE);  //    Upgrade Points
                    lastUpdateCol2.setVisibility(View.VISIBLE);
                } else {
                    dataUsage.setVisibility(View.VISIBLE);  //    Data Usage
                    minutesUsage1.setVisibility(View.VISIBLE);   //   Minutes Remaining
                    textUsage2.setVisibility(View.VISIBLE);     //   Text Remaining
                    lastUpdateCol2.setVisibility(View.VISIBLE);
                }
                break;
            // Four figures use the first slots of data, minutes, text and points in columns 1 and
            // 2. col3 and both update lines are not touched here, so they keep their previous
            // visibility.
            case 4:
                col1.setVisibility(View.VISIBLE);
                col2.setVisibility(View.VISIBLE);
                dataUsage.setVisibility(View.VISIBLE);  //    Data Usage
                minutesUsage1.setVisibility(View.VISIBLE);   //    Minutes Remaining
                textUsage1.setVisibility(View.VISIBLE);  //    Text Remaining
                upgradePoints1.setVisibility(View.VISIBLE);  //    Upgrade Points
                break;
        }

        /*
         *  Show Data Manager or Data Balance Warning, as appropriate
         */
        ImageButton dataManager = (ImageButton) view.findViewById(R.id.data_manager_button);
        if (CommonUILibUtilities.dataQueryType(deviceType, brand, inquiryType) == 3) {
            dataManager.setVisibility(View.VISIBLE);
        }

        ImageButton dataBalance1 = (ImageButton) view.findViewById(R.id.balance_warning_button1);
        ImageButton dataBalance2 = (ImageButton) view.findViewById(R.id.balance_warning_button2);
        // Net effect: query type 4 shows both balance warning buttons and hides the data manager,
        // and every other type hides the warnings and shows the data manager.
        if (CommonUILibUtilities.dataQueryType(deviceType, brand, inquiryType) == 4) {
            dataBalance1.setVisibility(View.VISIBLE);
            dataBalance2.setVisibility(View.VISIBLE);
            dataManager.setVisibility(View.GONE);
        } else {
            dataBalance1.setVisibility(View.GONE);
            dataBalance2.setVisibility(View.GONE);
            dataManager.setVisibility(View.VISIBLE);
        }

        /*
         *  Setup every textView
         */
        TextView dataUsageDesText = (TextView) view.findViewById(R.id.data_usage_des_text);
        TextView minutesUsageDesText1 = (TextView) view.findViewById(R.id.minute_usage_des_text1);
        TextView minutesUsageDesText2 = (TextView) view.findViewById(R.id.minute_usage_des_text2);
        TextView textUsageDesText1 = (TextView) view.findViewById(R.id.text_usage_des_text1);
        TextView textUsageDesText2 = (TextView) view.findViewById(R.id.text_usage_des_text2);
        TextView upgradeDesText1 = (TextView) view.findViewById(R.id.promo_points_des_text1);
        TextView upgradeDesText2 = (TextView) view.findViewById(R.id.promo_points_des_text2);

        /*
         *  Replace textView strings
         */
        if (totalParameters == 3) {
            twoLineDescriptions = true;
            // The label reads as usage when showDataUsage is set, and as an MB balance otherwise.
            // updateDeviceUsages may later replace it with the unit that matches the actual value.
            if(showDataUsage)
                dataUsageDesText.setText(R.string.data_usage_default);
            else
                dataUsageDesText.setText(R.string.data_balance_mb_2line);
            minutesUsageDesText1.setText(R.string.minutes_remaining_ppe_2line);
            minutesUsageDesText2.setText(R.string.minutes_remaining_ppe_2line);
            textUsageDesText1.setText(R.string.text_remaining_ppe_2line);
            textUsageDesText2.setText(R.string.text_remaining_ppe_2line);
            upgradeDesText1.setText(R.string.upgrate_points_2line);
            upgradeDesText2.setText(R.string.upgrate_points_2line);
        } else {
            // For totals other than 3, only the data label is reset, and the other labels keep the
            // text they already had.
            if(showDataUsage)
                dataUsageDesText.setText(R.string.data_usage_default);
            else
                dataUsageDesText.setText(R.string.data_balance_mb);
        }
        // The caller passes this back as twoLineDescriptions to updateDeviceUsages, so the unit
        // labels written there keep the same one-line or two-line form.
        return twoLineDescriptions;
    }

    /**
     * Writes the figures from usageBalance into the views set up by setUpDeviceUsageLayout, or
     * "---" and a placeholder date when clearUsages is true. With clearUsages true no getter is
     * called, so usageBalance may then be null. Data figures are treated as MB and shown in GB
     * above 1024, while text and minutes are shown as given. The query type here uses
     * GlobalLibraryValues.getBrand() instead of a brand argument. Any exception inside, such as
     * NumberFormatException from a non-numeric figure, is swallowed and ends the update at that
     * point, leaving later views untouched.
     */
    public static void updateDeviceUsages(Context mContext, View view, UsageBalance usageBalance, String deviceType, Boolean clearUsages, boolean twoLineDescriptions, String inquiryType) {

        /*
         *  Setup every button
         */
        TextView dataUsageDesText = (TextView) view.findViewById(R.id.data_usage_des_text);
        Button dataUsageBtn = (Button) view.findViewById(R.id.data_usage_button);
        Button textUsageBtn1 = (Button) view.findViewById(R.id.text_usage_button1);
        Button textUsageBtn2 = (Button) view.findViewById(R.id.text_usage_button2);
        Button minuteUseageBtn1 = (Button) view.findViewById(R.id.minute_usage_button1);
        Button minuteUseageBtn2 = (Button) view.findViewById(R.id.minute_usage_button2);

        /*
         *  Setup every textView
         */
        TextView dataUsageTxt = (TextView) view.findViewById(R.id.data_usage_text);
        TextView textUsageTxt1 = (TextView) view.findViewById(R.id.text_usage_text1);
        TextView textUsageTxt2 = (TextView) view.findViewById(R.id.text_usage_text2);
        TextView minuteUseageTxt1 = (TextView) view.findViewById(R.id.minute_usage_text1);
        TextView minuteUseageTxt2 = (TextView) view.findViewById(R.id.minute_usage_text2);

        LinearLayout lastUpdateCol1 = (LinearLayout) view.findViewById(R.id.last_update_left);
        TextView lastUpdateTxt1 = (TextView) view.findViewById(R.id.last_update_left_text);

        LinearLayout lastUpdateCol2 = (LinearLayout) view.findViewById(R.id.last_update_center);
        TextView lastUpdateTxt2 = (TextView) view.findViewById(R.id.last_update_center_text);

        /*
         *  Store usage and balance values as applicable to the device type (according to the deviceType and brand taken
         *  from the global values).
         */
        try {
            // US symbols make the decimal separator a dot whatever the device locale, so
            // Double.valueOf can parse the formatted text back. Values are rounded to two places
            // using DecimalFormat's default half-even rounding.
            DecimalFormat df = new DecimalFormat("####0.00", new DecimalFormatSymbols(Locale.US));
            switch (CommonUILibUtilities.dataQueryType(deviceType, GlobalLibraryValues.getBrand(), inquiryType)) {
                case 3:

                    if (clearUsages) {
                        dataUsageTxt.setText("---");
                    } else {
                        // Usage takes priority over balance. When both are null or empty, the data
                        // text keeps its previous value.
                        if (usageBalance.getDataUsage() != null && !usageBalance.getDataUsage().isEmpty()) {
                            // Above 1024 the figure is divided by 1024: "1536" gives 1.5, which
                            // formats as "1.50" and is parsed back, so it displays as "1.5", and
                            // "2048" displays as "2.0". Exactly "1024" fails the strict test and
                            // stays "1024" with an MB label.
                            if (Float.parseFloat(usageBalance.getDataUsage()) > 1024) {
                                double usageDouble = Double.valueOf(usageBalance.getDataUsage()) / 1024;
                                dataUsageTxt.setText(Double.toString(Double.valueOf(df.format(usageDouble))));
                                if (twoLineDescriptions)
                                    dataUsageDesText.setText(R.string.data_usage_gb_2line);
                                else
                                    dataUsageDesText.setText(R.string.data_usage_gb);
                            } else {
                                dataUsageTxt.setText(usageBalance.getDataUsage());
                                if (twoLineDescriptions)
                                    dataUsageDesText.setText(R.string.data_usage_mb_2line);
                                else
                                    dataUsageDesText.setText(R.string.data_usage_mb);
                            }
                        } else if (usageBalance.getDataUsageBalance() != null && !usageBalance.getDataUsageBalance().isEmpty()) {
                            // The balance follows the same strict 1024 split and rounding as
                            // usage, with balance labels instead of usage labels.
                            if (Float.parseFloat(usageBalance.getDataUsageBalance()) > 1024) {
                                double dataBalance = Double.valueOf(usageBalance.getDataUsageBalance()) / 1024;
                                dataUsageTxt.setText(Double.toString(Double.valueOf(df.format(dataBalance))));
                                if (twoLineDescriptions)
                                    dataUsageDesText.setText(R.string.data_balance_gb_2line);
                                else
                                    dataUsageDesText.setText(R.string.data_balance_gb);
                            } else {
                                dataUsageTxt.setText(usageBalance.getDataUsageBalance());
                                if (twoLineDescriptions)
                                    dataUsageDesText.setText(R.string.data_balance_mb_2line);
                                else
                                    dataUsageDesText.setText(R.string.data_balance_mb);
                            }
                        }
                    }
                    break;
                case 4:

                    if (clearUsages) {
                        dataUsageTxt.setText("---");
                    } else {
                        // Only the exact text "9999.9" shows the unlimited string instead of a
                        // number. A null value passes this test and is handled by the null guards
                        // below.
                        if (!"9999.9".equals(usageBalance.getDataRemaining())) {
                            // Here the GB cut-over is inclusive, so "1024" shows "1.0" with a GB
                            // label. A null or empty value matches neither branch and leaves the
                            // text unchanged.
                            if (usageBalance.getDataRemaining() != null && !usageBalance.getDataRemaining().isEmpty() && Float.parseFloat(usageBalance.getDataRemaining()) >= 1024) {
                                double dataBalance = Double.valueOf(usageBalance.getDataRemaining()) / 1024;
                                dataUsageTxt.setText(Double.toString(Double.valueOf(df.format(dataBalance))));
                                if (twoLineDescriptions)
                                    dataUsageDesText.setText(R.string.data_balance_gb_2line);
                                else
                                    dataUsageDesText.setText(R.string.data_balance_gb);
                            } else if (usageBalance.getDataRemaining() != null && !usageBalance.getDataRemaining().isEmpty() && Float.parseFloat(usageBalance.getDataRemaining()) < 1024) {
                                dataUsageTxt.setText(usageBalance.getDataRemaining());
                                if (twoLineDescriptions)
                                    dataUsageDesText.setText(R.string.data_balance_mb_2line);
                                else
                                    dataUsageDesText.setText(R.string.data_balance_mb);
                            }
                        } else
                            dataUsageTxt.setText(mContext.getResources().getString(R.string.unlimited));
                    }
                    break;
            }

            // Whatever the query type, the data figure text is shown and its button is hidden.
            dataUsageTxt.setVisibility(View.VISIBLE);
            dataUsageBtn.setVisibility(View.GONE);

            // Text and minutes are filled only for query type 4. Both slots of each pair receive
            // the same value because the layout may show either one.
            if (CommonUILibUtilities.dataQueryType(deviceType, GlobalLibraryValues.getBrand(), inquiryType) == 4) {
                if (clearUsages) {
                    textUsageTxt1.setText("---");
                    textUsageTxt2.setText("---");
                } else {
                    // Only the exact string "999999" shows the unlimited text. Any other value,
                    // including a non-numeric one, is displayed as given.
                    if (!"999999".equals(usageBalance.getTextRemaining())) {
                        textUsageTxt1.setText(usageBalance.getTextRemaining());
                        textUsageTxt1.setVisibility(View.VISIBLE);
                        textUsageBtn1.setVisibility(View.GONE);
                        textUsageTxt2.setText(usageBalance.getTextRemaining());
                        textUsageTxt2.setVisibility(View.VISIBLE);
                        textUsageBtn2.setVisibility(View.GONE);
                    } else {
                        textUsageTxt1.setText(mContext.getResources().getString(R.string.unlimited));
                        textUsageTxt1.setVisibility(View.VISIBLE);
                        textUsageBtn1.setVisibility(View.GONE);
                        textUsageTxt2.setText(mContext.getResources().getString(R.string.unlimited));
                        textUsageTxt2.setVisibility(View.VISIBLE);
                        textUsageBtn2.setVisibility(View.GONE);
                    }
                }
                // Minutes follow the same rules as text, with "999999" mapped to the unlimited
                // string.
                if (clearUsages) {
                    minuteUseageTxt1.setText("---");
                    minuteUseageTxt2.setText("---");
                } else {
                    if (!"999999".equals(usageBalance.getMinutesRemaining())) {
                        minuteUseageTxt1.setText(usageBalance.getMinutesRemaining());
                        minuteUseageTxt1.setVisibility(View.VISIBLE);
                        minuteUseageBtn1.setVisibility(View.GONE);
                        minuteUseageTxt2.setText(usageBalance.getMinutesRemaining());
                        minuteUseageTxt2.setVisibility(View.VISIBLE);
                        minuteUseageBtn2.setVisibility(View.GONE);
                    } else {
                        minuteUseageTxt1.setText(mContext.getResources().getString(R.string.unlimited));
                        minuteUseageTxt1.setVisibility(View.VISIBLE);
                        minuteUseageBtn1.setVisibility(View.GONE);
                        minuteUseageTxt2.setText(mContext.getResources().getString(R.string.unlimited));
                        minuteUseageTxt2.setVisibility(View.VISIBLE);
                        minuteUseageBtn2.setVisibility(View.GONE);
                    }
                }
            }
            // The left-column copy gets seven leading spaces. The placeholder date replaces the
            // real one whenever usages are cleared.
            if (clearUsages) {
                lastUpdateTxt2.setText(view.getResources().getString(R.string.as_of_text) + "XX/XX/XXXX");
                lastUpdateTxt1.setText("       " + view.getResources().getString(R.string.as_of_text) + "XX/XX/XXXX");
            } else {
                lastUpdateTxt2.setText(view.getResources().getString(R.string.as_of_text) + usageBalance.getLastUpdate());
                lastUpdateTxt1.setText("       " + view.getResources().getString(R.string.as_of_text) + usageBalance.getLastUpdate());
            }

            /*
             *  Display red or yellow data usage/balance if below the threshold values
             */

            if (!clearUsages && CommonUILibUtilities.dataQueryType(deviceType, GlobalLibraryValues.getBrand(), inquiryType) == 4) {
                // Coloring applies only to type 4 with real values. A value at or below the low
                // threshold turns yellow, and at or below the very-low threshold it turns red
                // instead. If the thresholds were 500 and 100, then 300 would be yellow, 80 red,
                // and 600 would keep its color.
                if (usageBalance.getDataRemaining() != null && !usageBalance.getDataRemaining().isEmpty())
                    if (Double.parseDouble(usageBalance.getDataRemaining()) <= CommonUIGlobalValues.getDataLowThreshold()) {
                        // The unlimited sentinel "9999.9" parses as 9999.9 and is compared against
                        // the thresholds like any other number.
                        if (Double.parseDouble(usageBalance.getDataRemaining()) <= CommonUIGlobalValues.getDataVeryLowThreshold()) {
                            dataUsageTxt.setTextColor(ContextCompat.getColor(mContext, R.color.color_Error));
                        } else {
                            dataUsageTxt.setTextColor(ContextCompat.getColor(mContext, R.color.color_Warning_Yellow));
                        }
                    }
                // Text and minutes use their own SMS and minutes thresholds and color both slots
                // of each pair alike. Their sentinel "999999" also parses as a plain number.
                if (usageBalance.getTextRemaining() != null && !usageBalance.getTextRemaining().isEmpty())
                    if (Double.parseDouble(usageBalance.getTextRemaining()) <= CommonUIGlobalValues.getSMSLowThreshold()) {
                        if (Double.parseDouble(usageBalance.getTextRemaining()) <= CommonUIGlobalValues.getSMSVeryLowThreshold()) {
                            textUsageTxt1.setTextColor(ContextCompat.getColor(mContext, R.color.color_Error));
                            textUsageTxt2.setTextColor(ContextCompat.getColor(mContext, R.color.color_Error));
                        } else {
                            textUsageTxt1.setTextColor(ContextCompat.getColor(mContext, R.color.color_Warning_Yellow));
                            textUsageTxt2.setTextColor(ContextCompat.getColor(mContext, R.color.color_Warning_Yellow));
                        }
                    }
                if (usageBalance.getMinutesRemaining() != null && !usageBalance.getMinutesRemaining().isEmpty())
                    if (Double.parseDouble(usageBalance.getMinutesRemaining()) <= CommonUIGlobalValues.getMinutesLowThreshold()) {
                        if (Double.parseDouble(usageBalance.getMinutesRemaining()) <= CommonUIGlobalValues.getMinutesVeryLowThreshold()) {
                            minuteUseageTxt1.setTextColor(ContextCompat.getColor(mContext, R.color.color_Error));
                            minuteUseageTxt2.setTextColor(ContextCompat.getColor(mContext, R.color.color_Error));
                        } else {
                            minuteUseageTxt1.setTextColor(ContextCompat.getColor(mContext, R.color.color_Warning_Yellow));
                            minuteUseageTxt2.setTextColor(ContextCompat.getColor(mContext, R.color.color_Warning_Yellow));
                        }
                    }
            }
        } catch (Exception ex){
        }
    }

    /**
     * Fills the three plan description lines and the last-day-of-service row for one device or
     * group. Non-active statuses replace the plan with a red pending or inactive label, and active
     * ones choose descriptions by brand. The service date is always written with its dashes turned
     * into slashes, then hidden or colored according to status and the global brand.
     */
    public static void setPlanDescriptions(Context mContext, View view, String groupDeviceStatus, boolean isGroup, String brand, String planDescription1, String planDescription2, String planDescription3, String lastDayOfService) {
        /*
         *  Setup every textView
         */
        TextView planDescriptionTxt1 = (TextView) view.findViewById(R.id.plan_description_text1);
        TextView planDescriptionTxt2 = (TextView) view.findViewById(R.id.plan_description_text2);
        TextView planDescriptionTxt3 = (TextView) view.findViewById(R.id.plan_description_text3);

        // Every status other than the two active ones lands here. The third description view is
        // not cleared on this path, so it keeps any earlier text.
        if (!(groupDeviceStatus.equals("DEVICE_ACTIVE") || groupDeviceStatus.equals("GROUP_ACTIVE"))) {
            /*
             * Set the value of the plan description to "Pending" or "Inactive"
             */
            if (groupDeviceStatus.equals("DEVICE_ACTIVATION_PROGRESS") || groupDeviceStatus.equals("DEVICE_OTA_PENDING")) {
                planDescriptionTxt1.setText(mContext.getResources().getString(R.string.pending));
                planDescriptionTxt2.setText("");
                planDescriptionTxt1.setTextColor(ContextCompat.getColor(mContext, R.color.color_Error));
            } else {
                planDescriptionTxt1.setText(mContext.getResources().getString(R.string.inactive));
                planDescriptionTxt2.setText("");
                planDescriptionTxt1.setTextColor(ContextCompat.getColor(mContext, R.color.color_Error));
            }

        } else {
            // The device or group is active; display its plan description
            String planDes1;
            /*
             *  For Simple Mobile, the second description goes first and the first one
             *  (without a leading dash) goes second.
             */
            if (brand.equals("SIMPLE_MOBILE")) {
                planDes1 = planDescription2;
                // A first description of "-Talk and text" shows as "Talk and text" in the second
                // view. If it is empty, the second view keeps its previous text, and if it is
                // null, length() throws.
                if (planDescription1.length() >= 1) {
                    if (planDescription1.substring(0, 1).equals("-")) {
                        planDescriptionTxt2.setText(planDescription1.substring(1));
                    } else {
                        planDescriptionTxt2.setText(planDescription1);
                    }
                }
                planDescriptionTxt3.setText(planDescription3);
            } else if (brand.equals("SELNONIA")) {
                /*
                 *  Populate with the fixed descriptions, the second one possibly HTML-encoded
                 */
                planDes1 = view.getResources().getString(R.string.dummy_description1);
                // fromHtml parses the resource string as HTML, so markup in it renders as styled
                // text rather than literal tags.
                planDescriptionTxt2.setText(Html.fromHtml(view.getResources().getString(R.string.dummy_description2)));
                planDescriptionTxt3.setText("");
            } else {
                planDes1 = planDescription1;
                planDescriptionTxt2.setText(planDescription2);
                planDescriptionTxt3.setText(planDescription3);
            }
            planDescriptionTxt1.setText(planDes1);
        }
        /*
          Pick Last Day of Service from device list item
         */
        TextView last_day_service = (TextView) view.findViewById(R.id.last_day_service_text);
        // Every dash becomes a slash, so "a-b-c" shows as "a/b/c". A null lastDayOfService throws
        // NullPointerException.
        String serviceEndDate = lastDayOfService.replace("-", "/");
        last_day_service.setText(serviceEndDate);
        // INVISIBLE keeps the row's space in the layout, unlike GONE, so the surrounding views do
        // not shift.
        if (showLastDayOfService(groupDeviceStatus) == false) {
            LinearLayout serviceDay = (LinearLayout) view.findViewById(R.id.service_day);
            serviceDay.setVisibility(View.INVISIBLE);
        }
        // The color check reads the global brand rather than the brand argument, and it passes the
        // original dashed date string to checkServiceExpiry.
        if (GlobalLibraryValues.getBrand().equals("SELNONIA")) {
            /*
             *  Set MDN last-day-of-service values
             */
            String serviceEndStatus = CommonUILibUtilities.checkServiceExpiry(lastDayOfService);
            // Only the results "very low" and "low" recolor the date, and any other result leaves
            // its color unchanged.
            if (serviceEndStatus.equals("very low")) {
                last_day_service.setTextColor(ContextCompat.getColor(mContext, R.color.color_Error));
            }
            if (serviceEndStatus.equals("low")) {
                last_day_service.setTextColor(ContextCompat.getColor(mContext, R.color.color_Warning_Yellow));
            }
        }
    }

    /**
     * Sets the row icon. Groups get the manage-group icon, or its notification variant when
     * checkDeviceStatus returns true, and single devices get the icon for their type. A null
     * deviceType, or a type not listed, leaves the current image, even for a group.
     */
    public static void setDeviceTypeIcon(View view, String deviceType, boolean isInGroup, GroupDeviceList.GroupOrDevice deviceListItem) {

        ImageButton deviceTypeIconBtn = (ImageButton) view.findViewById(R.id.device_icon_button);

        if (deviceType != null) {
            // deviceListItem is dereferenced only in the group branch, so it may be null for a
            // single device.
            if (isInGroup) {
                deviceListItem.getDeviceList();
                if (!(checkDeviceStatus(deviceListItem))) {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_manage_group);
                } else {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_manage_group_notification);
                }
            } else {
                // These are independent ifs on distinct values, so at most one of them matches and
                // sets the image.
                if (deviceType.equals("SMARTPHONE")) {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_smartphone);
                }
                if (deviceType.equals("BYOP")) {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_byop);
                }
                if (deviceType.equals("BYOT")) {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_byot);
                }
                if (deviceType.equals("HOMEPHONE")) {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_homephone);
                }
                /*
                 *  Home Center uses the home phone icon
                 */
                if (deviceType.equals("HOME_CENTER")) {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_homephone);
                }
                if (deviceType.equals("HOTSPOT")) {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_hotspot);
                }
                if (deviceType.equals("CAR_CONNECT")) {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_car_connect);
                }
                if (deviceType.equals("HOME_ALERT")) {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_remotealert);
                }
                if (deviceType.equals("FEATURE_PHONE")) {
                    deviceTypeIconBtn.setImageResource(R.drawable.button_dash_icon_featurephone);
                }
            }
        }
    }

    /**
     * Scans the member devices in order and returns true at the first one that has a listed
     * status, a lease status of "1005", or a flash message with non-null text. A null or empty
     * list returns false, and a null deviceListItem throws NullPointerException.
     */
    public static boolean checkDeviceStatus(GroupDeviceList.GroupOrDevice deviceListItem) {

        if (deviceListItem.getDeviceList() != null) {
            if (deviceListItem.getDeviceList().size() > 0) {
                for (int o = 0; o < deviceListItem.getDeviceList().size(); o++) {
                    if (deviceListItem.getDeviceList().get(o).getDeviceStatus() != null) {
                        // Status strings must match exactly as written here, including case and
                        // spacing.
                        if (deviceListItem.getDeviceList().get(o).getDeviceStatus().equals("DEVICE_ACTIVATION_PROGRESS") ||
                                deviceListItem.getDeviceList().get(o).getDeviceStatus().equals("DEVICE_OTA_PENDING") ||
                                deviceListItem.getDeviceList().get(o).getDeviceStatus().equals("DEVICE_STOLEN") ||
                                deviceListItem.getDeviceList().get(o).getDeviceStatus().equals("DEVICE_PASTDUE") ||
                                deviceListItem.getDeviceList().get(o).getDeviceStatus().equals("DEVICE_USED") ||
                                deviceListItem.getDeviceList().get(o).getDeviceStatus().equals("DEVICE_RISK ASSESMENT")) {
                            return true;
                        }
                    }
                    // The lease and flash checks run even when the status test did not match, and
                    // a null lease status or flash message is simply skipped.
                    if(deviceListItem.getDeviceList().get(o).getLeaseStatus() != null) {
                        if (deviceListItem.getDeviceList().get(o).getLeaseStatus().equals("1005")){
                            return true;
                        }
                    }
                    if (deviceListItem.getDeviceList().get(o).getDeviceFlashMessage() != null) {
                        // Any non-null flash text counts, even an empty string.
                        if (deviceListItem.getDeviceList().get(o).getDeviceFlashMessage().getFlashText() != null) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same rule as showLastDayOfService: true only for DEVICE_ACTIVE or GROUP_ACTIVE, and
     * a null status throws NullPointerException.
     */
    public static boolean isEnrollManageActionAllowed(String groupDeviceStatus) {
        /*
         *  Determine whether the "Enroll/Manage Device" action button is to be displayed based on the 
         *  device status
         */
        boolean enrollManageActionAllowed = false;
        if (groupDeviceStatus.equals("DEVICE_ACTIVE") || groupDeviceStatus.equals("GROUP_ACTIVE")) {
            enrollManageActionAllowed = true;
        }
        return enrollManageActionAllowed;
    }

    /**
     * Returns the current time as a 15-character stamp: a four-digit year, then two-digit month
     * and day, an underscore, then 24-hour hours, minutes and seconds, in the default locale and
     * time zone. A new formatter is created on each call, so no SimpleDateFormat instance is
     * shared between threads.
     */
    public static String getCurrentDateandTime() {
        String myFormatString = "yyyyMMdd_HHmmss";
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(myFormatString);
        return sdf.format(new Date());
    }

    /**
     * Holds one device's usage figures as strings, which updateDeviceUsages parses only when it
     * displays them. Being Parcelable, it can be put into a Bundle or Intent, and the parcel holds
     * the seven fields in declaration order.
     */
    public static class UsageBalance implements Parcelable {
        private String id;
        private String dataUsage;
        private String dataUsageBalance;
        private String dataRemaining;
        private String textRemaining;
        private String minutesRemaining;
        private String lastUpdate;

        public void setId(String Id) {
            this.id = Id;
        }

        public String getId() {
            return id;
        }

        /**
         * A null argument is ignored and the previous value stays. Non-null input is trimmed, so a
         * blank string becomes empty and is skipped by the isEmpty checks in updateDeviceUsages.
         */
        public void setDataUsage(String DataUsage) {
            if (DataUsage != null)
                this.dataUsage = DataUsage.trim();
        }

        public String getDataUsage() {
            return dataUsage;
        }

        /**
         * Uses the same null-ignoring, trimming rule as setDataUsage.
         */
        public void setDataUsageBalance(String DataUsageBalance) {
            if (DataUsageBalance != null)
                this.dataUsageBalance = DataUsageBalance.trim();
        }

        public String getDataUsageBalance() {
            return dataUsageBalance;
        }

        /**
         * Stored untrimmed, unlike the data usage setters, so the "9999.9" comparison in
         * updateDeviceUsages sees exactly the text supplied.
         */
        public void setDataRemaining(String DataRemaining) {
            this.dataRemaining = DataRemaining;
        }

        public String getDataRemaining() {
            return dataRemaining;
        }

        /**
         * Stored untrimmed, so only an exact "999999" is treated as the unlimited value.
         */
        public void setTextRemaining(String TextRemaining) {
            this.textRemaining = TextRemaining;
        }

        public String getTextRemaining() {
            return textRemaining;
        }

        /**
         * Stored untrimmed, with the same exact "999999" rule as text.
         */
        public void setMinutesRemaining(String MinutesRemaining) {
            this.minutesRemaining = MinutesRemaining;
        }

        public String getMinutesRemaining() {
            return minutesRemaining;
        }

        /**
         * Trims without a null check, so passing null throws NullPointerException.
         */
        public void setLastUpdate(String LastUpdate) {
            this.lastUpdate = LastUpdate.trim();
        }

        public String getLastUpdate() {
            return lastUpdate;
        }

        public UsageBalance() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them. Changing either order
         * without the other assigns values to the wrong fields.
         */
        protected UsageBalance(Parcel in) {
            id = in.readString();
            dataUsage = in.readString();
            dataUsageBalance = in.readString();
            dataRemaining = in.readString();
            textRemaining = in.readString();
            minutesRemaining = in.readString();
            lastUpdate = in.readString();
        }

        /**
         * Parcelable needs this static CREATOR so the framework can rebuild instances and arrays
         * from a parcel.
         */
        public static final Creator<UsageBalance> CREATOR = new Creator<UsageBalance>() {
            @Override
            public UsageBalance createFromParcel(Parcel in) {
                return new UsageBalance(in);
            }

            @Override
            public UsageBalance[] newArray(int size) {
                return new UsageBalance[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Any of these strings may be null, because Parcel.writeString records null and
            // readString returns it again.
            parcel.writeString(id);
            parcel.writeString(dataUsage);
            parcel.writeString(dataUsageBalance);
            parcel.writeString(dataRemaining);
            parcel.writeString(textRemaining);
            parcel.writeString(minutesRemaining);
            parcel.writeString(lastUpdate);
        }
    }
}
