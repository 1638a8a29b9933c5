package com.ralnonex.data.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.manager.DataLibManager;
import com.ralnonex.data.lib.model.analytics.RunningService;
import com.ralnonex.data.lib.model.analytics.dao.RunningServiceDao;
import com.ralnonex.data.lib.receiver.PeriodicallyReceiver;
import com.ralnonex.data.lib.receiver.RemoteConfigReceiver;
import com.ralnonex.data.lib.service.BootIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** After a reboot the boot receiver starts the collector again; services log their runs. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        DataLibManager.init(Device.app());
        // a reboot loses every alarm
        AlarmManager alarms = (AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
    }

    @Test
    public void bootCompletedSetsAlarmsAgain() throws Exception {
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.run();

        assertEquals(1, Alarms.of(PeriodicallyReceiver.class).size());
        assertEquals(1, Alarms.of(RemoteConfigReceiver.class).size());
    }

    @Test
    public void intentServicesRecordStartAndEnd() throws Exception {
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.run();

        List<RunningService> runs = new RunningServiceDao(Device.app()).listAll();
        assertEquals(2, runs.size());
        assertEquals(BootIntentService.class.getName(), runs.get(0).getClassName());
        assertEquals(RunningService.Status.START, runs.get(0).getStatus());
        assertEquals(RunningService.Status.END, runs.get(1).getStatus());
        assertEquals(RunningService.Type.INTENT_SERVICE, runs.get(1).getType());
    }
}
