package com.ralnonex.data.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.ralnonex.data.lib.manager.DataLibManager;
import com.ralnonex.data.lib.model.CallReport;
import com.ralnonex.data.lib.model.CallScan;
import com.ralnonex.data.lib.model.ConnectionReport;
import com.ralnonex.data.lib.model.DockReport;
import com.ralnonex.data.lib.model.PowerConnectionReport;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.dao.CallReportDao;
import com.ralnonex.data.lib.model.dao.CallScanDao;
import com.ralnonex.data.lib.model.dao.ConnectionReportDao;
import com.ralnonex.data.lib.model.dao.DockReportDao;
import com.ralnonex.data.lib.model.dao.PowerConnectionReportDao;
import com.ralnonex.data.lib.model.dao.ScanDao;
import com.ralnonex.data.lib.service.ScanService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** System broadcasts reach the manifest's trigger receivers, which report and scan. */
@RunWith(RobolectricTestRunner.class)
public class TriggerReceiversTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        DataLibManager.init(Device.app());
    }

    private static void broadcast(Intent intent) throws Exception {
        Device.app().sendBroadcast(intent);
        Device.run();
    }

    private static Scan onlyScan() {
        List<Scan> scans = new ScanDao(Device.app()).listAll();
        assertEquals(1, scans.size());
        return scans.get(0);
    }

    @Test
    public void connectivityChangeIsReportedAndScanned() throws Exception {
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(ConnectionReport.NetworkType.MOBILE, new ConnectionReportDao(Device.app()).getLast().getNetworkType());
        assertTrue(Device.isRunning(ScanService.class));
        Device.wait(Duration.ofSeconds(TriggerType.CONNECTIVITY.getTimeoutInSeconds(Device.app()) + 1));
        assertEquals(TriggerType.CONNECTIVITY, onlyScan().getTriggeredBy());
    }

    @Test
    public void carDockScansUntilUndocked() throws Exception {
        broadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
        assertEquals(DockReport.DockState.DOCKED, new DockReportDao(Device.app()).getLast().getDockState());
        assertTrue(Device.isRunning(ScanService.class));

        broadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));

        assertFalse(Device.isRunning(ScanService.class));
        assertEquals(TriggerType.CARDOCK, onlyScan().getTriggeredBy());
    }

    @Test
    public void powerConnectedScansUntilDisconnected() throws Exception {
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(PowerConnectionReport.PowerState.CONNECTED,
                new PowerConnectionReportDao(Device.app()).getLast().getPowerState());
        assertTrue(Device.isRunning(ScanService.class));

        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));

        assertEquals(PowerConnectionReport.PowerState.UNCONNECTED,
                new PowerConnectionReportDao(Device.app()).getLast().getPowerState());
        assertEquals(TriggerType.PLUGGEDIN, onlyScan().getTriggeredBy());
    }

    @Test
    public void callEndStoresCallScan() throws Exception {
        TelephonyManager telephony = (TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertEquals(CallReport.CallState.INCALL, new CallReportDao(Device.app()).getLast().getCallState());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        List<CallScan> calls = new CallScanDao(Device.app()).listAll();
        assertEquals(1, calls.size());
        assertEquals(TriggerType.CALL, calls.get(0).getTriggeredBy());
        assertTrue(calls.get(0).isSent());
    }
}
