/*
 * On device boot, reads the service end date saved in the local-notification shared preferences
 * and passes it to LocalNotificationUtil.setAlarmForServiceExpiry. A missing or empty date leaves
 * nothing to schedule.
 */
package com.selnonia.generic.myaccountuilibrary.LocalNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;

public class LocalNotificationBootComplete extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast other than boot completion, including a null intent or action, does
        // nothing.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
            return;
        SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationBootComplete", "onReceive", "ACTION_BOOT_COMPLETED");
        SharedPreferences preferences = context.getSharedPreferences(LocalNotificationUtil.SHARED_PREF_FOR_LOCAL_NOTIFICATION,
                Context.MODE_PRIVATE);
        // The empty default means a date that was never saved skips the call below.
        String strServiceEndDate = preferences.getString("ServiceEndDate", "");
        if (strServiceEndDate != null && !strServiceEndDate.isEmpty()) {
            try {
                LocalNotificationUtil.setAlarmForServiceExpiry(context, strServiceEndDate);
            } catch (LocalNotifException e) {
                SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationBootComplete", "onReceive exception",
                        "ACTION_BOOT_COMPLETED");
            }
        }
    }
}
