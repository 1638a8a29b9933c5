package com.ralnonex.data.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralnonex.data.lib.manager.DataLibManager;
import com.ralnonex.data.lib.receiver.BootReceiver;
import com.ralnonex.data.lib.receiver.CallReceiver;
import com.ralnonex.data.lib.receiver.ConnectionReceiver;
import com.ralnonex.data.lib.receiver.DataThroughputReceiver;
import com.ralnonex.data.lib.receiver.PeriodicallyReceiver;
import com.ralnonex.data.lib.receiver.RemoteConfigReceiver;
import com.ralnonex.data.lib.service.ServerIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts and stops the collector. */
@RunWith(RobolectricTestRunner.class)
public class DataLibManagerTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void initEnablesTriggersAndAlarmsAndStopTakesThemBackAndUploads() {
        DataLibManager.init(Device.app());

        assertTrue(DataLibManager.isComponentEnabled(Device.app(), BootReceiver.class));
        assertTrue(DataLibManager.isComponentEnabled(Device.app(), ConnectionReceiver.class));
        assertTrue(DataLibManager.isComponentEnabled(Device.app(), CallReceiver.class));
        assertEquals(1, Alarms.of(PeriodicallyReceiver.class).size());
        assertEquals(3, Alarms.of(DataThroughputReceiver.class).size());
        assertEquals(1, Alarms.of(RemoteConfigReceiver.class).size());

        DataLibManager.stop(Device.app());

        assertFalse(DataLibManager.isComponentEnabled(Device.app(), BootReceiver.class));
        assertFalse(DataLibManager.isComponentEnabled(Device.app(), ConnectionReceiver.class));
        assertEquals(0, Alarms.of(PeriodicallyReceiver.class).size() + Alarms.of(DataThroughputReceiver.class).size()
                + Alarms.of(RemoteConfigReceiver.class).size());
        Intent upload = shadowOf(Device.app()).getNextStartedService();
        assertEquals(ServerIntentService.class.getName(), upload.getComponent().getClassName());
        assertEquals("com.ralnonex.data.lib.action.UPLOAD", upload.getAction());
    }
}
