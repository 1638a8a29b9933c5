package com.selnonia.generic.myaccountcommonui.Urban;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.PushMessage;
import com.urbanairship.richpush.RichPushMessage;

import java.util.Map;

/**
 * Receives Airship lifecycle callbacks, each opening and closing its own logger on MyAccount.txt.
 * Besides logging, it has two effects. It stores the push channel id once registration succeeds.
 * It also tells Airship whether a notification open was handled.
 */
public class UrbanAirshipReceiver extends AirshipReceiver {

    /**
     * Label written with every log entry.
     */
    private static final String TAG = "SampleAirshipReceiver";


    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");		tfLogger.add(getClass().toString(), TAG, "Channel registration updated. Channel Id:"
        + channelId + "."); 		tfLogger.close();
        // The stored id is read back from the push manager rather than taken from the channelId
        // argument.
        GlobalLibraryValues.setChannelId(UAirship.shared().getPushManager().getChannelId());
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");		tfLogger.add(getClass().toString(), TAG, "Channel registration failed."); 		tfLogger.close();
    }

    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {
        SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");
        tfLogger.add(getClass().toString(), TAG, "Received push message. Alert: "+ message.getAlert() + ". posted notification: " + notificationPosted);
        // Extras are logged only when the rich message is already in the inbox; otherwise just the
        // alert line is written.
        if(message.getRichPushMessageId() != null){
            RichPushMessage m = UAirship.shared().getInbox().getMessage(message.getRichPushMessageId());
            if(m != null) {
                for (String key : m.getExtras().keySet()) {
                    tfLogger.add(getClass().toString(), TAG, "Received push message. Key: " + key + " Value: " + m.getExtras().getString(key));
                }
            }
        }
        // Closed only after the extras loop, so every line for one push goes through a single
        // logger.
        tfLogger.close();
    }

    @Override
    protected void onNotificationPosted(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");
        tfLogger.add(getClass().toString(), TAG, "Notification posted. Alert: "+ notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
        tfLogger.close();
    }


    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");
        tfLogger.add(getClass().toString(), TAG, "Notification opened. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
        tfLogger.close();
        // Returns true when the message carries a message-center action, under either its long
        // name or ^mc. Returning true tells Airship the open was handled, so Airship does not
        // launch the app itself. The action-button overload applies the same rule.
        Map<String, ActionValue> actions = notificationInfo.getMessage().getActions();
        return actions.containsKey("open_mc_action") || actions.containsKey("^mc");
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo, @NonNull ActionButtonInfo actionButtonInfo) {
        SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");
        tfLogger.add(getClass().toString(), TAG, "Notification action button opened. Button ID: " + actionButtonInfo.getButtonId() + ". NotificationId: "
        + notificationInfo.getNotificationId());
        tfLogger.close();
        Map<String, ActionValue> actions = notificationInfo.getMessage().getActions();
        return actions.containsKey("open_mc_action") || actions.containsKey("^mc");
    }


    @Override
    protected void onNotificationDismissed(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        // Dismissals are only logged; nothing else changes.
        SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");		tfLogger.add(getClass().toString(), TAG, "Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert() + ". Notification ID: "      +
        notificationInfo.getNotificationId()); 		tfLogger.close();
    }

}
