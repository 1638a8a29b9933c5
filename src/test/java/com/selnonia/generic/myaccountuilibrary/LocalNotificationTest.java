package com.selnonia.generic.myaccountuilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnonia.generic.myaccountuilibrary.LocalNotification.LocalNotificationService;
import com.selnonia.generic.myaccountuilibrary.LocalNotification.LocalNotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The service-expiry reminder: armed by the app, fired by the alarm, re-armed after boot. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalNotificationTest {

    private StandInAccount account;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        account = new StandInAccount();
        alarms = shadowOf((AlarmManager) account.app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) account.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Calendar daysAhead(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    private static String date(Calendar day) {
        return new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(day.getTime());
    }

    @Test
    public void alarmFiringShowsTheDaysLeftForTheDefaultPhone() {
        String lastDay = date(daysAhead(3));
        account.phone().put("lastDayService", lastDay);
        account.makePhoneTheDefault();
        LocalNotificationUtil.setAlarmForServiceExpiryFromUI(account.app, lastDay, "Jane's phone", StandInAccount.MIN, "Family");

        // three days left is inside the five-day window, so the alarm is due at once
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(account.app).getNextStartedService();
        assertEquals(LocalNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocalNotificationService.class, started).create().startCommand(0, 1);
        StandInAccount.waitFor(() -> shadowOf(notifications).getNotification(7001) != null);

        Notification notification = shadowOf(notifications).getNotification(7001);
        FrameLayout parent = new FrameLayout(account.app);
        View content = notification.contentView.apply(account.app, parent);
        assertEquals("Your service ends in 3 days. Add airtime to stay connected.", text(content, R.id.notif_expiry));
        assertEquals("(305) 555-0101", text(content, R.id.notif_phone));
        assertEquals("Family", text(content, R.id.notif_nickname));
        assertEquals(View.VISIBLE, content.findViewById(R.id.button_buy).getVisibility());
    }

    @Test
    public void bootCompletedArmsTheAlarmFiveDaysBeforeTheLastDay() {
        Calendar lastDay = daysAhead(12);
        LocalNotificationUtil.setServiceDetailsInSharedPref(account.app, date(lastDay), "Jane's phone", StandInAccount.MIN, "");
        account.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(account.app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(date(daysAhead(7)), date(due));
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), due.get(Calendar.HOUR_OF_DAY));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
