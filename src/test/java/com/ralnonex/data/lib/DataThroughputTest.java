package com.ralnonex.data.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnonex.data.lib.collector.DataThroughputConfig;
import com.ralnonex.data.lib.collector.HttpThroughput;
import com.ralnonex.data.lib.manager.DataLibManager;
import com.ralnonex.data.lib.model.DataThroughputScan;
import com.ralnonex.data.lib.model.analytics.NetworkRequest;
import com.ralnonex.data.lib.model.analytics.dao.NetworkRequestDao;
import com.ralnonex.data.lib.model.dao.DataThroughputScanDao;
import com.ralnonex.data.lib.receiver.DataThroughputReceiver;
import com.ralnonex.data.lib.service.DataThroughputScanService;
import com.ralnonex.data.lib.util.BusUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.collector.CollectorStandIns;

/** The data-throughput alarm measures latency against the echo server; HTTP throughput. */
@RunWith(RobolectricTestRunner.class)
public class DataThroughputTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        DataThroughputConfig.instance().initialize(Device.app()).setDownloaded(new JSONObject(
                "{latency:{datagramNum:3, interPacketTimeNano:100000000, delayTimeoutMilli:2000,"
                        + " maxExecutionTimeMilli:20000, percentile:100.0},"
                        + " throughput:{warmupMaxBytes:65536, transferMaxBytes:1048576, transferMaxTimeMicro:5000000,"
                        + " postDataLength:262144, sendDataChunkSize:4096},"
                        + " all:{isEnabled:true, maxDataCapBytes:104857600}}"));
    }

    @Test
    public void alarmMeasuresLatencyAgainstEchoServer() throws Exception {
        int echoed = CollectorStandIns.echoed;
        DataLibManager.init(Device.app());

        Alarms.fire(DataThroughputReceiver.class);
        assertTrue(Device.isRunning(DataThroughputScanService.class));
        Device.runUntilStopped(DataThroughputScanService.class, Duration.ofSeconds(40));

        assertFalse(Device.isRunning(DataThroughputScanService.class));
        assertEquals(3, CollectorStandIns.echoed - echoed);
        List<DataThroughputScan> scans = new DataThroughputScanDao(Device.app()).listAll();
        assertEquals(1, scans.size());
        assertEquals(3L, (long) scans.get(0).getReceivedPackets());
        assertEquals(0L, (long) scans.get(0).getLostPackets());
        assertEquals("dt-server.example", scans.get(0).getServerAddress());
        assertEquals(scans.get(0).getLatency().longValue(),
                BusUtils.getEventBus().getStickyEvent(DataThroughputScanService.LatencyEvent.class).value);
        NetworkRequest latency = new NetworkRequestDao(Device.app()).listAll().get(0);
        assertEquals(NetworkRequest.Type.DATA_THROUGHPUT_LATENCY, latency.getType());
        assertEquals(NetworkRequest.Status.SUCCEEDED, latency.getStatus());
    }

    @Test
    public void httpThroughputMeasuresDownloadAndUpload() throws Exception {
        HttpThroughput download = new HttpThroughput(true, "dt-server.example", "download", 8080);
        download.execute();
        HttpThroughput upload = new HttpThroughput(false, "dt-server.example", "upload", 8080);
        upload.execute();

        assertTrue(download.isSuccessful());
        assertTrue(download.getJSONOutput().getLong("bytes_sec") > 0);
        assertTrue(download.getJSONOutput().getLong("transfer_bytes_total") >= 1048576);
        assertTrue(download.getJSONOutput().getLong("transfer_bytes_warmup") >= 65536);
        assertTrue(upload.isSuccessful());
        assertEquals(262144, upload.getNetUsage());
    }
}
