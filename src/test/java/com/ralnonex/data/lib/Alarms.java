package com.ralnonex.data.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The alarms the collector set, found by the receiver they wake, and fired as the system would. */
final class Alarms {

    private Alarms() {
    }

    static List<ShadowAlarmManager.ScheduledAlarm> of(Class<?> receiver) {
        AlarmManager manager = (AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (operation != null && receiver.getName().equals(
                    shadowOf(operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    static void fire(Class<?> receiver) throws Exception {
        of(receiver).get(0).operation.send();
        Device.run();
    }
}
