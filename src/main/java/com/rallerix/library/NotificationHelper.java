package com.rallerix.library;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Notification helpers for the library's own notifications.
 */
public class NotificationHelper {
    public static final int LEVEL_DEFAULT = 0;

    /** Sets title, text and tap intent on a notification built without a builder. */
    public static void setLegacyEventInfo(Notification notification, Context context, String title, String text, PendingIntent intent) {
        notification.contentIntent = intent;
        notification.tickerText = text;
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, text);
    }
}
