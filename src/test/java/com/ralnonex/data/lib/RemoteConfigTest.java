package com.ralnonex.data.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnonex.data.lib.manager.DataLibManager;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.receiver.CallReceiver;
import com.ralnonex.data.lib.receiver.PeriodicallyReceiver;
import com.ralnonex.data.lib.receiver.RemoteConfigReceiver;
import com.ralnonex.data.lib.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.collector.CollectorStandIns;

/** The daily remote-config alarm fetches the configuration, applies it and reports it back. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void alarmFetchesAppliesAndReportsConfiguration() throws Exception {
        CollectorStandIns.configuration = new JSONObject(CollectorStandIns.configuration)
                .put("ext_call", false).put("timeout_cardock", 90).put("periodically_interval", 7200).toString();
        int requests = CollectorStandIns.configRequests.size();
        int reports = CollectorStandIns.reports.size();
        DataLibManager.init(Device.app());

        Alarms.fire(RemoteConfigReceiver.class);

        JSONObject request = new JSONObject(CollectorStandIns.configRequests.get(requests));
        assertEquals(PreferenceUtils.getApplicationUUID(Device.app()), request.getJSONObject("device").getString("imei"));
        assertFalse(DataLibManager.isComponentEnabled(Device.app(), CallReceiver.class));
        // written as TIMEOUT_DOCK, read back by the car-dock trigger
        assertEquals(90, TriggerType.CARDOCK.getTimeoutInSeconds(Device.app()));
        assertEquals(7200 * 1000L, Alarms.of(PeriodicallyReceiver.class).get(0).interval);
        JSONObject report = new JSONObject(CollectorStandIns.reports.get(reports));
        assertFalse(report.getBoolean("ext_call"));
        assertTrue(report.getBoolean("sdk_enabled"));
    }
}
