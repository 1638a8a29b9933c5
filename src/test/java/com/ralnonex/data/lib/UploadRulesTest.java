package com.ralnonex.data.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnonex.data.lib.manager.DataLibManager;
import com.ralnonex.data.lib.model.PhoneType;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.model.TelephonyNetworkType;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.analytics.NetworkRequest;
import com.ralnonex.data.lib.model.analytics.dao.NetworkRequestDao;
import com.ralnonex.data.lib.model.dao.ScanDao;
import com.ralnonex.data.lib.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.collector.CollectorStandIns;

/** The upload rules: when the app's stop uploads, what is asked first, and what a failure leaves. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Scan scan = new Scan();
        scan.setScanId("scan-1");
        scan.setTriggeredBy(TriggerType.PERIODICALLY);
        scan.setPhoneType(PhoneType.values()[0]);
        scan.setNetworkType(TelephonyNetworkType.LTE);
        new ScanDao(Device.app()).insert(scan);
    }

    @After
    public void tearDown() {
        CollectorStandIns.scansStatus = 200;
    }

    private static Scan stored() {
        return new ScanDao(Device.app()).listAll().get(0);
    }

    @Test
    public void afterAFailedRequestTheStatusIsAskedBeforePosting() throws Exception {
        PreferenceUtils.setLastRequestSucceded(Device.app(), false);

        DataLibManager.stop(Device.app());
        Device.run();

        List<NetworkRequest> requests = new NetworkRequestDao(Device.app()).listAll();
        assertEquals(NetworkRequest.Type.CLIENT_LISTENER_GET_STATUS, requests.get(0).getType());
        assertEquals(NetworkRequest.Type.CLIENT_LISTENER_POST_SCAN, requests.get(1).getType());
        assertEquals(200, requests.get(1).getStatusCode());
        assertTrue(stored().isSent());
        assertTrue(PreferenceUtils.getLastRequestSucceded(Device.app()));
    }

    @Test
    public void nothingIsSentBeforeTheReportingInterval() throws Exception {
        PreferenceUtils.setLastReportToServer(Device.app(), System.currentTimeMillis());

        DataLibManager.stop(Device.app());
        Device.run();

        assertFalse(stored().isSent());
        assertEquals(0, new NetworkRequestDao(Device.app()).listAll().size());
    }

    @Test
    public void badGatewayKeepsScansAndMarksTheRequestFailed() throws Exception {
        CollectorStandIns.scansStatus = 502;

        DataLibManager.stop(Device.app());
        Device.run();

        assertFalse(stored().isSent());
        assertFalse(PreferenceUtils.getLastRequestSucceded(Device.app()));
    }
}
