package com.ralnonex.data.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.ralnonex.data.lib.collector.DataThroughputConfig;
import com.ralnonex.data.lib.manager.DataLibManager;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.UserActivityType;
import com.ralnonex.data.lib.model.dao.ActivityRecognitionReportDao;
import com.ralnonex.data.lib.model.dao.ConnectionReportDao;
import com.ralnonex.data.lib.model.dao.DataThroughputScanDao;
import com.ralnonex.data.lib.model.dao.ScanDao;
import com.ralnonex.data.lib.service.BaseScanService;
import com.ralnonex.data.lib.service.DataThroughputScanService;
import com.ralnonex.data.lib.service.ScanService;
import com.ralnonex.data.lib.util.BusUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The rules the scan jobs rest on: which triggers scan, what stops a scan, what a scan keeps. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        DataLibManager.init(Device.app());
    }

    @Test
    public void scanServiceRefusesOtherTriggersAndLowBattery() throws Exception {
        ScanService.commandService(Device.app(), TriggerType.CALL, BaseScanService.Action.START);
        Device.run();
        assertFalse(Device.isRunning(ScanService.class));

        Device.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ScanService.commandService(Device.app(), TriggerType.PERIODICALLY, BaseScanService.Action.START);
        Device.run();
        assertFalse(Device.isRunning(ScanService.class));
        assertEquals(0, new ScanDao(Device.app()).listAll().size());
    }

    @Test
    public void onlyTheStartingTriggerStopsAScan() throws Exception {
        Device.app().sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
        Device.run();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Device.run();
        assertTrue(Device.isRunning(ScanService.class));

        Device.wait(Duration.ofSeconds(TriggerType.CARDOCK.getTimeoutInSeconds(Device.app()) + 1));
        assertFalse(Device.isRunning(ScanService.class));
        assertEquals(TriggerType.CARDOCK, new ScanDao(Device.app()).listAll().get(0).getTriggeredBy());
    }

    @Test
    public void sameNetworkTypeAgainIsNotReportedTwice() throws Exception {
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.run();
        Device.wait(Duration.ofSeconds(61));
        int reports = new ConnectionReportDao(Device.app()).listAll().size();
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.run();

        assertEquals(reports, new ConnectionReportDao(Device.app()).listAll().size());
        assertFalse(Device.isRunning(ScanService.class));
        assertEquals(1, new ScanDao(Device.app()).listAll().size());
    }

    @Test
    public void detectedWalkingIsStoredAsWalking() throws Exception {
        ScanService.commandService(Device.app(), TriggerType.PERIODICALLY, BaseScanService.Action.START);
        Device.run();

        Device.app().sendBroadcast(new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.WALKING, 80),
                System.currentTimeMillis(), 0L).writeTo(
                new Intent("com.ralnonex.data.lib.sampler.ActivityRecognitionSampler.BROADCAST_ACTION")));
        Device.run();

        assertEquals(UserActivityType.WALKING, new ActivityRecognitionReportDao(Device.app()).getLast().getUserActivityType());
    }

    @Test
    public void restrictedThroughputRunStoresNothingAndClearsOldResults() throws Exception {
        BusUtils.postSticky(new DataThroughputScanService.LatencyEvent(42));
        DataThroughputConfig.instance().initialize(Device.app()).setDownloaded(new JSONObject("{all:{isEnabled:false}}"));

        DataThroughputScanService.commandService(Device.app(), BaseScanService.Action.START);
        Device.runUntilStopped(DataThroughputScanService.class, Duration.ofSeconds(20));

        assertFalse(Device.isRunning(DataThroughputScanService.class));
        assertEquals(DataThroughputScanService.ResultStatus.RESTRICTED,
                BusUtils.getEventBus().getStickyEvent(DataThroughputScanService.ResultStatus.class));
        assertNull(BusUtils.getEventBus().getStickyEvent(DataThroughputScanService.LatencyEvent.class));
        assertEquals(0, new DataThroughputScanDao(Device.app()).listAll().size());
    }
}
