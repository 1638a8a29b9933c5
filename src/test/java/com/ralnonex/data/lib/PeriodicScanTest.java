package com.ralnonex.data.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnonex.data.lib.manager.DataLibManager;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.dao.ScanDao;
import com.ralnonex.data.lib.receiver.PeriodicallyReceiver;
import com.ralnonex.data.lib.service.ScanService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.collector.CollectorStandIns;

/** The periodic alarm runs a scan whose snapshots are stored and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicScanTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void periodicAlarmScansUntilTimeoutThenUploads() throws Exception {
        int uploads = CollectorStandIns.scans.size();
        DataLibManager.init(Device.app());

        Alarms.fire(PeriodicallyReceiver.class);
        assertTrue(Device.isRunning(ScanService.class));
        Device.wait(Duration.ofSeconds(TriggerType.PERIODICALLY.getTimeoutInSeconds(Device.app()) + 1));

        assertFalse(Device.isRunning(ScanService.class));
        List<Scan> stored = new ScanDao(Device.app()).listAll();
        assertEquals(1, stored.size());
        assertEquals(TriggerType.PERIODICALLY, stored.get(0).getTriggeredBy());
        assertTrue(stored.get(0).isSent());
        JSONObject uploaded = new JSONArray(CollectorStandIns.scans.get(uploads)).getJSONObject(0);
        assertEquals(stored.get(0).getScanId(), uploaded.getString("id"));
        JSONArray snapshots = uploaded.getJSONArray("snapshots");
        // newest first: the scan starts with the INIT snapshot of the initial state
        assertEquals("INIT", snapshots.getJSONObject(snapshots.length() - 1).getString("reason"));
    }
}
