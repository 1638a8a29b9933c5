/*
 * Builds the system notification for each incoming Airship push after filtering it against
 * per-device notification settings. When the push's rich inbox message carries DEVICE_ID, the id
 * is mapped to an ESN through UrbanNotificationUtilities and looked up in
 * NOTIFICATION_PREFERENCES. A muted or unrecognised device has its inbox message deleted and gets
 * no notification. A RECEIPT_REQUEST of Yes also starts PushMessageStatusService with every extra
 * plus a response date. Pushes that pass get a custom layout showing alert, app name and time.
 */
package com.selnonia.generic.myaccountcommonui.Urban;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestSetPushMessageStatus;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.app.PushMessageStatusService;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.util.UAStringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class UrbanAirshipNotificationFactory extends NotificationFactory {
    /**
     * API level compared against Build.VERSION.SDK_INT to pick the notification layout.
     */
    private static int ANDROID_VER_KITKAT = 19;	//android 4.4 kitkat

    protected SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");

    public UrbanAirshipNotificationFactory(Context context) {
        super(context);
    }

    /**
     * Every push gets id 1, so each new notification uses the same id as the one before it.
     */
    @Override
    public int getNextId(PushMessage pushMessage) {
        return 1;
    }


    @Override
    public Notification createNotification(PushMessage message, int notificationId) {


        // A push without alert text yields null before any inbox lookup, filtering or receipt
        // happens.
        if (UAStringUtil.isEmpty(message.getAlert())) {
            return null;
        }else{
            // m stays null when there is no rich message id or the inbox lacks that message.
            // Filtering and the receipt are then skipped, but the notification is still built.
            RichPushMessage m = message.getRichPushMessageId() != null ? UAirship.shared().getInbox().getMessage(message.getRichPushMessageId()) : null;
            if(m != null){
                if(m.getExtras().containsKey("DEVICE_ID")){
                    String deviceId = m.getExtras().getString("DEVICE_ID");
                    CommonUIGlobalValues.setUaDeviceId(deviceId);
                    // Preference keys are ESNs, so an id matching a saved MIN is looked up under
                    // that record's ESN, and an unmatched id becomes notfound.
                    String tag = UrbanNotificationUtilities.fetchESNFromDeviceID(deviceId);
                    SharedPreferences settingsPref = GlobalLibraryValues.getAppContext().getSharedPreferences("NOTIFICATION_PREFERENCES", Context.MODE_PRIVATE);
                    // A device absent from the preferences is kept only if its id equals the
                    // account id or the validated ESN or MIN. Anything else has its inbox message
                    // deleted and shows no notification.
                    if(!settingsPref.contains(tag)){
                        //this device is not found in lists of VBs; check if deviceID is AccountID or Default Device
                        if(!deviceId.equals(CommonUIGlobalValues.getUAirshipAccountId()) && !deviceId.equals(CommonUIGlobalValues.getValidatedIds().getDeviceEsn()) && !deviceId.equals(CommonUIGlobalValues.getValidatedIds().getDeviceMin())){
                            //this could be deviceID for one of the devices so delete it
                            Set<String> setIDs = new HashSet<String>();
                            setIDs.add(m.getMessageId());
                            UAirship.shared().getInbox().deleteMessages(setIDs);
                            return null;
                        }
                    }else{
                        // A missing value counts as enabled, so only an explicit false deletes the
                        // message and suppresses the notification.
                        if(!settingsPref.getBoolean(tag, true)) {
                            Set<String> setIDs = new HashSet<String>();
                            setIDs.add(m.getMessageId());
                            UAirship.shared().getInbox().deleteMessages(setIDs);
                            return null;
                        }
                    }
                }else{
                    // Empties the stored device id when this message names no device, so a value
                    // from an earlier push does not remain.
                    CommonUIGlobalValues.setUaDeviceId("");
                }

                if(m.getExtras().containsKey("RECEIPT_REQUEST") && m.getExtras().
                        getString("RECEIPT_REQUEST").equalsIgnoreCase("Yes")){
                    ArrayList<RequestSetPushMessageStatus.SetPushMessageStatus.
                            MessageProperties> msgPropList = new ArrayList<>();
                    // Every extra, including DEVICE_ID and RECEIPT_REQUEST themselves, is copied
                    // as a name/value pair.
                    for (String key : m.getExtras().keySet()) {
                        RequestSetPushMessageStatus.SetPushMessageStatus.
                                MessageProperties msg = new RequestSetPushMessageStatus.
                                SetPushMessageStatus.MessageProperties();
                        msg.setName(key);
                        msg.setValue(m.getExtras().getString(key));
                        msgPropList.add(msg);
                    }


                    // RESPONSE_DATE is the current local date as two-digit month, two-digit day
                    // and four-digit year joined by hyphens.
                    SimpleDateFormat parseFormat = new SimpleDateFormat("MM-dd-yyyy");



                    RequestSetPushMessageStatus.SetPushMessageStatus.
                            MessageProperties msg = new RequestSetPushMessageStatus.
                            SetPushMessageStatus.MessageProperties();
                    msg.setName("RESPONSE_DATE");
                    msg.setValue(parseFormat.format(new Date()));
                    msgPropList.add(msg);

                    Intent in = new Intent(getContext(), PushMessageStatusService.class);
                    in.putParcelableArrayListExtra("MsgPropList",msgPropList);
                    getContext().startService(in);
                }
            }
            // Time of day shown in the notification, for example 9:05 PM, with no date part.
            DateFormat dateFormat = new SimpleDateFormat("h:mm a");
            String day = dateFormat.format(new Date());

            RemoteViews notificationView = null;
            // Devices above API 19 use ua_notification, while API 19 and lower get
            // ua_notification_kitkat.
            if(android.os.Build.VERSION.SDK_INT > ANDROID_VER_KITKAT) {
                notificationView = new RemoteViews(
                        getContext().getPackageName(), R.layout.ua_notification);
            }
            else {
                notificationView = new RemoteViews(
                        getContext().getPackageName(), R.layout.ua_notification_kitkat);
            }
            notificationView.setTextViewText(R.id.urban_alert, message.getAlert());
            notificationView.setTextViewText(R.id.app_name, getContext().getResources().getString(R.string.app_name));
            notificationView.setTextViewText(R.id.urban_date, day);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_large_notification)
                    .setContent(notificationView);

            builder.extend(createNotificationActionsExtender(message,
                            notificationId)
            );

            return builder.build();

        }
    }
}
