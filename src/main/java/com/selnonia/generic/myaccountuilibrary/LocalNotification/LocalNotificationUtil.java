/*
 * Schedules and shows a local notification warning that a device's service is about to end. The
 * device's number (MIN), nickname, group name and end date are kept in one SharedPreferences file.
 * When the stored MIN or end date changes, setAlarmForServiceExpiry cancels the current alarm and
 * notification and sets a daily repeating wake-up alarm for LocalNotificationReceiverForAlarm,
 * starting a resource-defined number of days before the end date. When the stored values match,
 * showSelfNotification posts the notification instead. handleExceptionForNotif rebuilds a Device
 * from the stored values to post a variant without action buttons, and resetLocalNotification
 * cancels everything and blanks the stored values.
 */
package com.selnonia.generic.myaccountuilibrary.LocalNotification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.DeviceGroup;
import com.selnonia.generic.myaccountuilibrary.GlobalUiLibraryValues;
import com.selnonia.generic.myaccountuilibrary.R;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LocalNotificationUtil {

    /**
     * SharedPreferences file holding the keys "ServiceEndDate", "Nickname", "Min" and
     * "Group_Name", which every method here reads or writes.
     */
    public static String SHARED_PREF_FOR_LOCAL_NOTIFICATION = "LocalNotificationPrefData";
    /**
     * Pattern for every end date parsed here: month-day-year, for example "03-10-" followed by a
     * four-digit year; any other form makes parsing throw LocalNotifException.
     */
    public static String DATE_FORMAT_SERVICE = "MM-dd-yyyy";
    /**
     * Used both as the alarm repeat interval and as the divisor that turns a millisecond
     * difference into days.
     */
    public static long TWENTY_FOUR_HOURS_TIME = AlarmManager.INTERVAL_DAY;

    /**
     * Reschedules only when the MIN or the end date differs from the stored ones, so repeated
     * calls with the same data keep the existing alarm's start time. The details are stored before
     * scheduling. If the date cannot be parsed, the exception is dropped after
     * setAlarmForServiceExpiry has already cancelled the old alarm and notification, so no alarm
     * remains.
     */
    public static void setAlarmForServiceExpiryFromUI(Context context, String serviceEndDate, String nickname, String min, String groupName) {

        SharedPreferences spf = context.getSharedPreferences(SHARED_PREF_FOR_LOCAL_NOTIFICATION, Context.MODE_PRIVATE);
        String prevMinNumber = spf.getString("Min", "");
        String prevServiceEndDate = spf.getString("ServiceEndDate", "");

        // On first use the stored values are "", so any real MIN or date counts as changed.
        if (!prevMinNumber.equals(min) || !prevServiceEndDate.equals(serviceEndDate)) {

            setServiceDetailsInSharedPref(context, serviceEndDate, nickname, min, groupName);

            try {
                setAlarmForServiceExpiry(context, serviceEndDate);
            }
            catch (LocalNotifException e) {

            }
        }
    }

    /**
     * If the stored MIN and end date both equal the device's, the alarm for this data is already
     * set and the notification is posted now. Otherwise the new details are stored and the alarm
     * is rescheduled. A null MIN never equals the stored string, so it always takes the reschedule
     * path.
     */
    public static void setAlaramOrShowNotificationFromService (Context context, Device device) {

        SharedPreferences spf = context.getSharedPreferences(SHARED_PREF_FOR_LOCAL_NOTIFICATION, Context.MODE_PRIVATE);
        String prevMinNumber = spf.getString("Min", "");
        String prevServiceEndDate = spf.getString("ServiceEndDate", "");
        String ServiceEndDate = device.getLastDayService();

        // Both values must match; a new end date for the same MIN still reschedules.
        if (prevMinNumber.equals(device.getDeviceMin()) && prevServiceEndDate.equals(ServiceEndDate)) {

            SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationUtil",
                    "setAlaramOrShowNotificationFromService", "==Show Notif==");

            try {
                // Passing false makes the notification carry the re-up buttons built from this
                // device.
                showSelfNotification(context, ServiceEndDate, device, false);
            }
            catch (LocalNotifException e) {
                SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationUtil",
                        "setAlaramOrShowNotificationFromService", "Error in showSelfNotification");
            }
        }
        else {

            // Defaults to "" so the stored Group_Name is never null.
            String groupName = "";
            if (device.getGroup() != null && device.getGroup().getGroupName() != null) {
                groupName = device.getGroup().getGroupName();
            }
            setServiceDetailsInSharedPref(context, ServiceEndDate, device.getDeviceNickName(), device.getDeviceMin(), groupName);

            try {
                setAlarmForServiceExpiry(context, ServiceEndDate);
            } catch (LocalNotifException e) {

            }
        }
    }


    /**
     * Cancels before parsing, so a bad date leaves neither an alarm nor a notification. The
     * trigger time comes from getNDaysBackForServiceEndDate.
     */
    public static void setAlarmForServiceExpiry(Context context, String expDateAsString) throws LocalNotifException {

        SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationUtil", "setAlarmForServiceExpiry",
                " exp "+ expDateAsString);

        cancelAlarmForServiceExpirty(context);
        cancelSelfNotification(context);

        long timeInMilli = getNDaysBackForServiceEndDate(context, expDateAsString);

        Intent intent = new Intent(context, LocalNotificationReceiverForAlarm.class);
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Request code 0 and FLAG_CANCEL_CURRENT replace any earlier PendingIntent for this
        // receiver, and this one matches what cancelAlarmForServiceExpirty rebuilds.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Wall-clock alarm that wakes the device and repeats every 24 hours until cancelled. When
        // the trigger time is the current time, the first delivery happens right away.
        am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMilli , TWENTY_FOUR_HOURS_TIME, pendingIntent);
        SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationUtil", "setAlarmForServiceExpiry", " "+ new Date(timeInMilli));
    }

    /**
     * With isException true, tapping the body opens the launch activity and both buttons are
     * hidden. Otherwise the add button opens the re-up PIN activity, and the buy button opens the
     * plans list only for the "FULL" client type; for other types it is hidden. An unparseable
     * endDate throws before anything is posted.
     */
    @SuppressLint("StringFormatInvalid")
    public static void showSelfNotification(Context context, String endDate, Device validateDevice, boolean isException) throws LocalNotifException {

        PendingIntent pendingReUpPinIntent = null;
        PendingIntent pendingReUpList = null;

        if (!isException) {
            Intent reUpPinIntent = getIntentForReUpPinActivity(context, validateDevice);
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so
            // the buttons carry the latest device data.
            pendingReUpPinIntent = PendingIntent.getActivity(context, 0, reUpPinIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (GlobalLibraryValues.getClientAppType().equals("FULL")) {
                Intent reUpList = getIntentForReUpListActivity(context, validateDevice);
                pendingReUpList = PendingIntent.getActivity(context, 0, reUpList, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        int id ;
        // API levels up to KITKAT use the separate kitkat layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            id = R.layout.notification_local;
        }
        else {
            id = R.layout.notification_local_kitkat;
        }

        RemoteViews notificationView = new RemoteViews(context.getPackageName(),
                id);



        if (isException) {

            Intent intent = new Intent(context, GlobalUiLibraryValues.getLaunchActivityClass());
            intent.putExtra("Local_Notif_call", "Local_Notif_Action");

            notificationView.setOnClickPendingIntent(R.id.notification_content,
                    PendingIntent.getActivity(context, 0, intent , 0) );
            notificationView.setViewVisibility(R.id.button_add, View.GONE);
            notificationView.setViewVisibility(R.id.button_buy, View.GONE);

        }
        else {
            notificationView.setOnClickPendingIntent(R.id.button_add, pendingReUpPinIntent);
            if (GlobalLibraryValues.getClientAppType().equals("FULL")) {
                notificationView.setOnClickPendingIntent(R.id.button_buy, pendingReUpList);
            }
            else {
                notificationView.setViewVisibility(R.id.button_buy, View.GONE);
            }
        }

        String groupName = "";
        if (validateDevice.getGroup() != null && validateDevice.getGroup().getGroupName() != null) {
            groupName = validateDevice.getGroup().getGroupName();
        }
        String nickname;

        // A non-empty group name is shown in place of the device nickname.
        if (groupName.isEmpty()) {
            nickname = validateDevice.getDeviceNickName();
        }
        else {
            nickname = groupName;
        }


        String phoneNumber = "";
        // Only MINs longer than 9 characters are formatted, otherwise the phone text stays empty.
        // Example: "1234567890" becomes "(1234567890", then "(123) 4567890", then "(123)
        // 456-7890".
        if (validateDevice.getDeviceMin() != null && validateDevice.getDeviceMin().length() > 9) {

            StringBuffer formatNumber = new StringBuffer(validateDevice.getDeviceMin());

            formatNumber.insert(0, "(")
                    .insert(4, ") ")
                    .insert(9, "-");
            phoneNumber = formatNumber.toString();
        }


        // Whole days from today's midnight to the end date; negative once the date has passed.
        int numberOfDays = getTheDifferenceInDates (endDate);

        int daysBeforeNotif = Integer.parseInt(context.getResources().getString(R.string.localnotif_daysofexp));

        // 0 shows the today text, 1 the singular text, and 2 up to the resource day count the
        // plural text with the number. Anything else shows the end date itself: past dates
        // (negative counts) and counts above the limit. If the resource gave 5, a count of 7 would
        // show the date.
        if (numberOfDays == 0) {

            notificationView.setTextViewText( R.id.notif_expiry,
                    context.getResources().getString(R.string.set_content_text_today));

        }
        else if (numberOfDays == 1) {

            notificationView.setTextViewText( R.id.notif_expiry,
                    String.format( (context.getResources().getString(R.string.set_content_text_single)), numberOfDays) );

        }
        else if (numberOfDays > 1 && numberOfDays <= daysBeforeNotif) {

            notificationView.setTextViewText( R.id.notif_expiry,
                    String.format(context.getResources().getString(R.string.set_content_text_multi), numberOfDays) );
        }
        else {
            notificationView.setTextViewText(R.id.notif_expiry,
                    String.format(context.getResources().getString(R.string.set_content_text_date), endDate));
        }


        notificationView.setTextViewText( R.id.notif_phone ,phoneNumber);
        notificationView.setTextViewText(R.id.notif_nickname, nickname);


        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification_bar)
                        .setAutoCancel(true)
                        .setContent(notificationView);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification ID is fixed by a resource, so each post replaces the previous
        // notification and cancelSelfNotification can remove it.
        notificationManager.notify(
                Integer.parseInt(context.getResources().getString(R.string.localnotif_id)),
                builder.build());
    }

    /**
     * Returns the first alarm time. If the start of the day N days before the end date (N from the
     * resource) is before today's midnight, it returns now. Otherwise it returns that day at the
     * current hour and minute. Example with N = 3 and end 03-10: at 03-05 14:37 it returns 03-07
     * 14:37:00; on 03-08 it returns now, because 03-07 is already past.
     */
    public static long getNDaysBackForServiceEndDate(Context context, String StrExpiryDate) throws LocalNotifException {

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_SERVICE, Locale.US);
        int daysBeforeNotification =
                Integer.parseInt(context.getResources().getString(R.string.localnotif_daysofexp));

        Date expDateObj;

        try {
            expDateObj = sdf.parse(StrExpiryDate);
        }
        catch (ParseException e) {

            SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationUtil","getNDaysBackForServiceEndDate",
                    "<<ParseException>>" + StrExpiryDate);
            throw new LocalNotifException("Date parsing exception");
        }

        Calendar currentDate = Calendar.getInstance();

        // Both sides are at midnight, so on the notification day itself the comparison is false
        // and the else branch yields roughly the current time.
        if (getRelativeDateInMMDDYY( daysBeforeNotification, expDateObj).before( getCurrentDateInMMDDYY())) {
            return currentDate.getTimeInMillis();
        }
        else {
            Calendar notificationExpDate = Calendar.getInstance();
            notificationExpDate.setTime(expDateObj);
            notificationExpDate.add(Calendar.DATE, -daysBeforeNotification);

            // Copies the current time of day so the daily alarm fires at about the hour the
            // schedule was set, not at midnight.
            notificationExpDate.set(Calendar.HOUR_OF_DAY, currentDate.get(Calendar.HOUR_OF_DAY));
            notificationExpDate.set(Calendar.MINUTE, currentDate.get(Calendar.MINUTE));
            notificationExpDate.set(Calendar.SECOND, 0);
            notificationExpDate.set(Calendar.MILLISECOND, 0);

            return notificationExpDate.getTimeInMillis();
        }
    }
    
    /**
     * AlarmManager.cancel matches PendingIntents by intent equality, so rebuilding the same
     * receiver intent with request code 0 finds the alarm set in setAlarmForServiceExpiry whatever
     * its flags were.
     */
    public static void cancelAlarmForServiceExpirty(Context context) {

        Intent intent = new Intent(context, LocalNotificationReceiverForAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Removes the notification posted under the resource ID, if one is showing.
     */
    public static void cancelSelfNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel( Integer.parseInt(
                context.getResources().getString(R.string.localnotif_id))
        );
    }


    /**
     * Parses the end date and logs and throws LocalNotifException on failure, so
     * showSelfNotification stops before building anything.
     */
    private static int getTheDifferenceInDates(String serviceEnddate) throws LocalNotifException {


        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_SERVICE, Locale.US);

        Date date;
        try {
            date = sdf.parse(serviceEnddate);
        } catch (ParseException e) {
            SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationUtil",
                    "getTheDifferenceInDates", "<<ParseException>>" + serviceEnddate);
            throw new LocalNotifException("Date parsing exception");
        }

        // Both dates are at local midnight, so the quotient is whole days left, rounded to the
        // nearest day so a daylight-saving hour does not change the count. Example: 03-10 minus
        // 03-07 gives 3. A past end date gives a negative number.
        int diffDates = (int) Math.round((double) (date.getTime() - getCurrentDateInMMDDYY().getTime()) / TWENTY_FOUR_HOURS_TIME);
        return diffDates;
    }

    /**
     * Builds the intent behind the notification's add button. It carries the device details as
     * extras, along with the "Local_Notif_call" extra and the "launchedExternally" action, which
     * mark where the launch came from.
     */
    public static Intent getIntentForReUpPinActivity(Context caller, Device device) {

        Intent reUpPinIntent = new Intent();
        reUpPinIntent.setClass(caller, GlobalUiLibraryValues.getReUpWithPinActivityClass());
        reUpPinIntent.putExtra("Nickname", device.getDeviceNickName());
        reUpPinIntent.putExtra("Min", device.getDeviceMin());
        reUpPinIntent.putExtra("Device_Group_Status", device.getValidatedDeviceAccountStatus());
        reUpPinIntent.putExtra("Device_Type", device.getDeviceType());
        reUpPinIntent.putExtra("Service_Plan_ID", device.getServicePlanId());
        reUpPinIntent.putExtra("Esn", device.getDeviceEsn());
        reUpPinIntent.putExtra("PARENT_CLASS", "com.selnonia.generic.myaccountcommonui.activity.HomeActivity");
        reUpPinIntent.putExtra("Calling_Activity", "ReUp_Guest_Activity");
        reUpPinIntent.putExtra("Entered MIN or ESN", "Min");

        reUpPinIntent.putExtra("Local_Notif_call", "Local_Notif_Action");
        reUpPinIntent.setAction("launchedExternally");

        return reUpPinIntent;
    }

    /**
     * Builds the intent behind the buy button. On top of the PIN intent's data it adds
     * auto-refill, purchase type and group-purchase extras.
     */
    public static Intent getIntentForReUpListActivity(Context caller, Device device) {

        Intent reUpListIntent = new Intent();
        reUpListIntent.setClass(caller, GlobalUiLibraryValues.getReUpPlansListActivityClass());
        reUpListIntent.putExtra("Nickname", device.getDeviceNickName());
        reUpListIntent.putExtra("Min", device.getDeviceMin());
        reUpListIntent.putExtra("Device_Group_Status", device.getDeviceStatus());
        reUpListIntent.putExtra("Device_Type", device.getDeviceType());
        reUpListIntent.putExtra("Auto_Refill", device.getAutoRefill());
        reUpListIntent.putExtra("Service_Plan_ID", device.getServicePlanId());
        reUpListIntent.putExtra("Esn", device.getDeviceEsn());
        reUpListIntent.putExtra("PARENT_CLASS", "com.selnonia.generic.myaccountcommonui.activity.HomeActivity");
        reUpListIntent.putExtra("Calling_Activity", "ReUp_PlansListActivity");
        reUpListIntent.putExtra("PurchaseType", "PurchaseReUpCC");
        reUpListIntent.putExtra("IS_GROUP_PURCHASE", device.isInGroup());
        reUpListIntent.putExtra("Local_Notif_call", "Local_Notif_Action");
        reUpListIntent.setAction("launchedExternally");

        return reUpListIntent;
    }


    /**
     * Writes all four keys in one edit. apply() updates the in-memory values at once and saves to
     * disk in the background, so later reads in this process see the new data.
     */
    public static void setServiceDetailsInSharedPref(Context context,String serviceEndDate, String nickname,
                                                     String min, String groupName ) {


        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF_FOR_LOCAL_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("ServiceEndDate", serviceEndDate);
        editor.putString("Nickname",nickname );
        editor.putString("Min", min);
        editor.putString("Group_Name", groupName);
        editor.apply();

    }

    /**
     * Shows the button-less notification from stored data alone. It runs only when both the end
     * date and the MIN are non-empty, meaning details were stored and not reset since. The stored
     * group name may be "", in which case the nickname is shown. A parse failure is ignored, and
     * nothing is shown.
     */
    public static void handleExceptionForNotif (Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF_FOR_LOCAL_NOTIFICATION, Context.MODE_PRIVATE);
        String prefServiceEndDate = sharedPref.getString("ServiceEndDate", "");
        Device device = new Device();
        DeviceGroup group = new DeviceGroup();
        group.setGroupName( sharedPref.getString("Group_Name", ""));
        device.setLastDayService(sharedPref.getString("ServiceEndDate", ""));
        device.setDeviceNickName(sharedPref.getString("Nickname", ""));
        device.setDeviceMin(sharedPref.getString("Min", ""));
        device.setGroup(group);

        if (!device.getLastDayService().equals("") && !device.getDeviceMin().equals("")) {
            try {
                showSelfNotification(context, prefServiceEndDate, device, true);
            }
            catch (LocalNotifException e) {

            }
        }
    }

    /**
     * Starts LocalNotificationService only when a default display MIN exists and is non-empty.
     */
    public static void startServiceForExpDate(Context context)
    {
        CommonUIGlobalValues.DeviceIds defaultDeviceIds =
                CommonUIGlobalValues.getDefaultDisplayIds();

        if (defaultDeviceIds.getDeviceMin() != null
                && !defaultDeviceIds.getDeviceMin().equals("")) {

            Intent service = new Intent(context, LocalNotificationService.class);
            context.startService(service);
        }
    }

    /* Cancels the alarm and the notification and clears the stored service details */
    public static void resetLocalNotification(Context context) {

        cancelAlarmForServiceExpirty(context);
        cancelSelfNotification(context);

        // Blank strings instead of removed keys give the same "" defaults, so the next device
        // counts as changed and handleExceptionForNotif shows nothing.
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF_FOR_LOCAL_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("ServiceEndDate", "");
        editor.putString("Nickname","");
        editor.putString("Min", "");
        editor.putString("Group_Name","");
        editor.apply();
    }

    /**
     * Midnight today in the device's time zone; the base for the day counts and for the check on
     * whether the notification day has passed.
     */
    public static Date getCurrentDateInMMDDYY() {

        Calendar currentCal = Calendar.getInstance();
        currentCal.set(Calendar.HOUR_OF_DAY, 0);
        currentCal.set(Calendar.MINUTE, 0);
        currentCal.set(Calendar.SECOND, 0);
        currentCal.set(Calendar.MILLISECOND, 0);

        return new Date(currentCal.getTimeInMillis());
    }

    // Gets the start of the day 'previousDays' days before 'expDate'
    public static Date getRelativeDateInMMDDYY(int previousDays, Date expDate) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(expDate);
        calendar.add(Calendar.DATE, -previousDays);
        // The time is cleared after moving back the days, so the result is always a midnight that
        // can be compared with getCurrentDateInMMDDYY.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return new Date(calendar.getTimeInMillis());

    }
}
