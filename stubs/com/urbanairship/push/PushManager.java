// Stand-in for Urban Airship's PushManager, not the vendor's code: keeps the channel id and tags
// on this device, and handles a delivered push as the SDK would: the rich message goes into the
// inbox, the app's NotificationFactory builds the notification, Android's NotificationManager
// shows it, and the app's AirshipReceiver hears of it.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_ERROR = "com.urbanairship.push.EXTRA_ERROR";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";

    private static final String PREFS = "com.urbanairship.standin";

    private final Context context;
    private final SharedPreferences prefs;
    private NotificationFactory notificationFactory;
    private int nextNotificationId = 1000;

    public PushManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getChannelId() {
        return prefs.getString("channel_id", null);
    }

    public TagEditor editTags() {
        return new TagEditor(this);
    }

    public Set<String> getTags() {
        return new HashSet<String>(prefs.getStringSet("tags", new HashSet<String>()));
    }

    void setTags(Set<String> tags) {
        prefs.edit().putStringSet("tags", new HashSet<String>(tags)).commit();
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean("user_notifications", enabled).commit();
    }

    public boolean getUserNotificationsEnabled() {
        return prefs.getBoolean("user_notifications", false);
    }

    /** Makes the channel on first use and reports it to the app's receiver. */
    public void updateRegistration() {
        if (getChannelId() == null) {
            prefs.edit().putString("channel_id", UUID.randomUUID().toString()).commit();
        }
        Intent intent = appIntent(ACTION_CHANNEL_UPDATED);
        intent.putExtra(EXTRA_CHANNEL_ID, getChannelId());
        context.sendBroadcast(intent);
    }

    /** Handles one push that reached the device. */
    public void deliver(PushMessage message) {
        if (message.getRichPushMessageId() != null) {
            UAirship.shared().getInbox().addMessage(message);
        }
        int notificationId = -1;
        if (getUserNotificationsEnabled() && notificationFactory != null) {
            int id = notificationFactory.getNextId(message);
            Notification notification = notificationFactory.createNotification(message, id);
            if (notification != null) {
                notification.contentIntent = pendingBroadcast(ACTION_NOTIFICATION_OPENED, message, id);
                notification.deleteIntent = pendingBroadcast(ACTION_NOTIFICATION_DISMISSED, message, id);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
                notificationId = id;
            }
        }
        Intent received = appIntent(ACTION_PUSH_RECEIVED);
        received.putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle());
        if (notificationId != -1) {
            received.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        }
        context.sendBroadcast(received);
    }

    private PendingIntent pendingBroadcast(String action, PushMessage message, int notificationId) {
        Intent intent = appIntent(action);
        intent.putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle());
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        return PendingIntent.getBroadcast(context, nextNotificationId++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent appIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        return intent;
    }

    static Bundle copy(Bundle bundle) {
        return bundle == null ? new Bundle() : new Bundle(bundle);
    }
}
