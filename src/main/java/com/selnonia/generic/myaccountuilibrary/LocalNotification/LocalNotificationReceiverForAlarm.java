/*
 * Runs when the alarm broadcast arrives: it logs the current time and starts the expiry-date work
 * through LocalNotificationUtil.startServiceForExpDate.
 */
package com.selnonia.generic.myaccountuilibrary.LocalNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;

import java.util.Date;

public class LocalNotificationReceiverForAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Logging comes before the null check, so even a null intent leaves a timestamped entry.
        SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationReceiverForAlarm", "onReceive",
                " " + new Date());
        if (intent == null)
            return;
        LocalNotificationUtil.startServiceForExpDate(context);
    }
}
