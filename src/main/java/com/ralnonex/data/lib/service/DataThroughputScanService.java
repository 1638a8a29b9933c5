/*
 * Runs up to three network measurements (latency, download, upload) as a scan service and fills
 * one DataThroughputScan with their results. onCreate builds the collectors and registers them
 * with a DataThroughputManager, and onRun starts that manager. Before each test, its listener
 * records a network-usage baseline. After the test, the listener copies the JSON results into the
 * shared scan object, posts value events on the bus, and inserts a NetworkRequest record holding
 * the usage delta. The manager's completion callbacks stop the service from the thread pool.
 * onDestroy then cancels the manager and posts END, and saveScan persists only scans that stopped
 * normally.
 */
package com.ralnonex.data.lib.service;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;

import com.ralnonex.data.lib.BuildConfig;
import com.ralnonex.data.lib.R;
import com.ralnonex.data.lib.collector.BaseCollector;
import com.ralnonex.data.lib.collector.DataThroughputManager;
import com.ralnonex.data.lib.collector.HttpThroughput;
import com.ralnonex.data.lib.collector.Latency;
import com.ralnonex.data.lib.helper.analytics.NetworkRequestHelper;
import com.ralnonex.data.lib.model.DataThroughputScan;
import com.ralnonex.data.lib.model.Event;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.analytics.NetworkRequest;
import com.ralnonex.data.lib.model.analytics.dao.NetworkRequestDao;
import com.ralnonex.data.lib.model.dao.DataThroughputScanDao;
import com.ralnonex.data.lib.model.dao.SnapshotDao;
import com.ralnonex.data.lib.util.BusUtils;
import com.ralnonex.data.lib.util.HttpUtils;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DataThroughputScanService extends BaseScanService {

    @Override
    public void onCreate() {
        super.onCreate();

        // Latency, download and upload collectors; each one is only added to the manager
        // when it is listed in DATA_THROUGHPUT_TASKS.
        Latency
                latencyTest =
                new Latency("dt-server.example", 7070);
        HttpThroughput
                downloadTest =
                new HttpThroughput(true, "dt-server.example", "download", 8080);
        HttpThroughput
                uploadTest =
                new HttpThroughput(false, "dt-server.example", "upload", 8080);

        // The manager reports the end of all tasks through one of three callbacks. Each one hands
        // off to the thread pool, marks the status FINISHED and stops the service, which leads to
        // onDestroy.
        dataThroughputManager = new DataThroughputManager(this, new DataThroughputManager
                .OnAllTasksFinishedListener() {
            @Override
            public void onCollectionFinished() {
                ThreadPoolUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only the finished path cancels the countdown timer and leaves the
                        // stopped type unchanged. The restricted and failed paths set RESTRICTED
                        // or FAILED, which saveScan then refuses to store.
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }

                        BusUtils.postSticky(ResultStatus.FINISHED);
                        setStatus(BaseScanService.Status.FINISHED);
                        stopSelf();
                    }
                });
            }

            @Override
            public void onCollectionRestricted(final String reason) {
                ThreadPoolUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        BusUtils.postSticky(ResultStatus.RESTRICTED);
                        setStoppedType(Scan.StoppedType.RESTRICTED);
                        setStatus(BaseScanService.Status.FINISHED);
                        stopSelf();
                    }
                });
            }

            @Override
            public void onCollectionFailed(final String reason, final String rawOutput,
                                           final int exitCode) {
                ThreadPoolUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        BusUtils.postSticky(ResultStatus.FAILED);
                        setStoppedType(Scan.StoppedType.FAILED);
                        setStatus(BaseScanService.Status.FINISHED);
                        stopSelf();
                    }
                });
            }
        });

        // Task names must match exactly ("latency", "download", "upload"). Collectors are added in
        // that fixed order, whatever order the configured list uses.
        final ArrayList<String> collectorTasks = new ArrayList<String>(Arrays.asList(BuildConfig.DATA_THROUGHPUT_TASKS));
        if (collectorTasks.indexOf("latency") != -1) {
            dataThroughputManager.add(latencyTest, new DataThroughputManager.OnTaskFinishedListener() {

                @Override
                public void onPreTestStart() {
                    // This baseline of device network usage is read back in onTestFinished, so the
                    // delta covers only the test period.
                    latencyStartStats = HttpUtils.getCurrentNetworkUsage(DataThroughputScanService.this);
                }

                @Override
                public void onTestFinished(BaseCollector collector) {
                    // The cast holds because createScan always builds a DataThroughputScan.
                    DataThroughputScan dtScan = (DataThroughputScan) scan;

                    if (collector.isSuccessful()) {
                        JSONObject result = collector.getJSONOutput();
                        try {
                            // The round-trip time arrives in microseconds and is stored in
                            // milliseconds by integer division, so 23456 becomes 23.
                            dtScan.setLatency(result.getLong("rtt_avg_micro") / 1000);
                            dtScan.setLostPackets(result.getLong("lost_packets"));
                            dtScan.setReceivedPackets(result.getLong("received_packets"));
                            dtScan.setTotalPackets(result.getLong("sent_packets"));
                            dtScan.setServerAddress(result.getString("target"));

                            // Packet loss is a ratio between 0 and 1; for example, 3 lost out of
                            // 100 sent gives 0.03. With zero packets sent it stays 0 instead of
                            // dividing by zero.
                            double packetLoss = 0;
                            if (dtScan.getTotalPackets() > 0) {
                                packetLoss =
                                        (double) dtScan.getLostPackets() / dtScan.getTotalPackets();
                            }


                            BusUtils.postSticky(new PacketLossEvent(packetLoss));
                            BusUtils.postSticky(new LatencyEvent(dtScan.getLatency()));
                            LogUtils.d(getServiceTag(),
                                       "generating analytics about the DT Latency test request");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A request record is written whether or not the test succeeded, and its
                    // status reflects the result.
                    int netUsage = collector.getNetUsage();
                    NetworkRequestDao httpRequestDao = new NetworkRequestDao(DataThroughputScanService.this);
                    NetworkRequest.Status status =
                            collector.isSuccessful() ? NetworkRequest.Status.SUCCEEDED :
                            NetworkRequest.Status.FAILED;
                    long diffNetUsage = HttpUtils.getDiffNetworkUsage(DataThroughputScanService.this, latencyStartStats);
                    // The server address comes only from the latency result. The download and
                    // upload records reuse whatever address the scan holds at that point.
                    httpRequestDao.insert(
                            NetworkRequestHelper.generateHttpRequest(DataThroughputScanService
                                                                             .this, NetworkRequest
                                                                             .Type
                                                                             .DATA_THROUGHPUT_LATENCY,
                                                                     dtScan.getServerAddress(), 0,
                                                                     1, netUsage, diffNetUsage, status));


                }
            });
        }
        if (collectorTasks.indexOf("download") != -1) {
            dataThroughputManager.add(downloadTest, new DataThroughputManager.OnTaskFinishedListener() {

                @Override
                public void onPreTestStart() {
                    downloadStartStats = HttpUtils.getCurrentNetworkUsage(DataThroughputScanService.this);
                }

                @Override
                public void onTestFinished(BaseCollector collector) {

                    DataThroughputScan dtScan = (DataThroughputScan) scan;
                    if (collector.isSuccessful()) {
                        JSONObject result = collector.getJSONOutput();
                        try {
                            // The speed is in bytes per second; warmup bytes are recorded
                            // separately from the total transferred.
                            dtScan.setDownloadSpeed(result.getLong("bytes_sec"));
                            dtScan.setDownloadSize(result.getLong("transfer_bytes_total"));

                            dtScan.setWarmupDownloadSize(result.getLong("transfer_bytes_warmup"));
                            BusUtils.postSticky(new DownloadEvent(dtScan.getDownloadSpeed()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    int netUsage = collector.getNetUsage();
                    NetworkRequest.Status status =
                            collector.isSuccessful() ? NetworkRequest.Status.SUCCEEDED :
                            NetworkRequest.Status.FAILED;
                    LogUtils.d(getServiceTag(), "generating analytics about the DT download test request");

                    NetworkRequestDao httpRequestDao = new NetworkRequestDao(DataThroughputScanService.this);
                    // The delta is measured against the baseline taken just before the download
                    // test.
                    long diffNetUsage = HttpUtils.getDiffNetworkUsage(DataThroughputScanService.this, downloadStartStats);
                    httpRequestDao.insert(NetworkRequestHelper.generateHttpRequest(
                            DataThroughputScanService.this, NetworkRequest.Type.DATA_THROUGHPUT_DOWNLOAD,
                            dtScan.getServerAddress(), 0, 1, netUsage, diffNetUsage, status));
                }
            });
        }
        if (collectorTasks.indexOf("upload") != -1) {
            dataThroughputManager.add(uploadTest, new DataThroughputManager.OnTaskFinishedListener() {

                @Override
                public void onPreTestStart() {
                    uploadStartStats = HttpUtils.getCurrentNetworkUsage(DataThroughputScanService.this);
                }

                @Override
                public void onTestFinished(BaseCollector collector) {

                    DataThroughputScan dtScan = (DataThroughputScan) scan;
                    if (collector.isSuccessful()) {
                        JSONObject result = collector.getJSONOutput();
                        try {
                            // The upload result uses the same JSON keys as the download result.
                            dtScan.setUploadSpeed(result.getLong("bytes_sec"));
                            dtScan.setUploadSize(result.getLong("transfer_bytes_total"));
                            dtScan.setWarmupUploadSize(result.getLong("transfer_bytes_warmup"));
                            BusUtils.postSticky(new UploadEvent(dtScan.getUploadSpeed()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    int netUsage = collector.getNetUsage();
                    LogUtils.d(getServiceTag(), "generating analytics about the DT upload test request");
                    NetworkRequestDao networkRequestDao = new NetworkRequestDao(DataThroughputScanService.this);
                    NetworkRequest.Status status =
                            collector.isSuccessful() ? NetworkRequest.Status.SUCCEEDED :
                            NetworkRequest.Status.FAILED;
                    long diffNetUsage = HttpUtils.getDiffNetworkUsage(DataThroughputScanService.this, uploadStartStats);
                    networkRequestDao.insert(NetworkRequestHelper.generateHttpRequest(DataThroughputScanService.this, NetworkRequest.Type.DATA_THROUGHPUT_UPLOAD,
                            dtScan.getServerAddress(), 0, 1, netUsage, diffNetUsage, status));
                }
            });
        }


    }

    @Override
    public void onRun(Intent intent) {
        // The base class runs first; the manager is started only if onCreate created it.
        super.onRun(intent);

        if (dataThroughputManager != null) {
            dataThroughputManager.start();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops any test still running. Event and END are posted so that subscribers
        // see the run has ended, whatever the reason.
        if (dataThroughputManager != null) dataThroughputManager.cancel();
        BusUtils.postSticky(Event.DATA_THROUGHTPUT);
        BusUtils.postSticky(Status.END);
        super.onDestroy();
    }

    @Override
    protected void prepareScan(Intent intent) {
        super.prepareScan(intent);

        // Sticky values from a previous run are cleared before START is posted, so subscribers
        // never see stale latency, speed or loss values for a new scan.
        BusUtils.removeStickyEvent(Status.class);
        BusUtils.removeStickyEvent(ResultStatus.class);
        BusUtils.removeStickyEvent(LatencyEvent.class);
        BusUtils.removeStickyEvent(DownloadEvent.class);
        BusUtils.removeStickyEvent(UploadEvent.class);
        BusUtils.removeStickyEvent(PacketLossEvent.class);

        BusUtils.postSticky(Status.START);

        LogUtils.d(getServiceTag(), "onCreate");
        LogUtils.d(getServiceTag(), "in Data Throughput ");

        BusUtils.postSticky(Event.DATA_THROUGHTPUT);
    }

    @Override
    protected void finalizeScan(Scan.StoppedType stoppedType) {
        super.finalizeScan(stoppedType);
    }

    @Override
    protected void saveScan() {
        // Only scans with stopped reason NORMAL are stored, and the inserts run on the thread
        // pool.
        if (scan.getStoppedReason() == Scan.StoppedType.NORMAL) {
            final DataThroughputScanDao scanDao = new DataThroughputScanDao(this);
            final SnapshotDao snapshotDao = new SnapshotDao(this);

            ThreadPoolUtils.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {

                    long id = scanDao.insert((DataThroughputScan) scan);
                    LogUtils.d(getServiceTag(), "generated scan with id = " + id);

                    try {
                        // If inserting the snapshots fails, the error is logged, and the scan row
                        // already inserted stays in the database.
                        long count = snapshotDao.insertMany(getSnapshots());
                        LogUtils.d(getServiceTag(), "inserted " + count + " snapshots");
                    } catch (SQLException e) {
                        Log.i(getServiceTag(),
                              "could not insert into database for I/O reasons");
                    }
                }
            });

        }
    }

    @Override
    protected String getServiceTag() {
        return "DataThroughputScanService";
    }

    @Override
    protected int getNotificationId() {
        return SERVER_HELPER_TAG;
    }

    @Override
    protected Class<?> getClassScanService() {
        return DataThroughputScanService.class;
    }

    @Override
    protected DataThroughputScan createScan() {
        return new DataThroughputScan();
    }

    @Override
    protected int getNotificationIcon() {
        return R.drawable.ic_stat_dt;
    }

    @Override
    protected boolean acceptedTrigger(TriggerType triggerType) {
        // DATA_THROUGHPUT is the only trigger this service accepts.
        return TriggerType.DATA_THROUGHPUT == triggerType;
    }

    /**
     * The trigger and action are passed as enum names under the string keys "EXTRA_TRIGGER_TYPE"
     * and "EXTRA_ACTION".
     */
    public static void commandService(Context context, Action action) {
        Intent startService = new Intent(context, DataThroughputScanService.class);
        startService.putExtra("EXTRA_TRIGGER_TYPE", TriggerType.DATA_THROUGHPUT.name());
        startService.putExtra("EXTRA_ACTION", action.name());
        context.startService(startService);
    }

    private static final int SERVER_HELPER_TAG = 2;
    private DataThroughputManager dataThroughputManager;

    /**
     * Each baseline is written by one collector's onPreTestStart and read by the same collector's
     * onTestFinished.
     */
    public long downloadStartStats;
    public long uploadStartStats;
    public long latencyStartStats;

    /**
     * This service posts START in prepareScan and END in onDestroy; RUNNING and OFF are not posted
     * here.
     */
    public enum Status { START, RUNNING, OFF, END }

    /**
     * The manager callbacks post FINISHED, RESTRICTED or FAILED.
     */
    public enum ResultStatus { SUCCESS, RESTRICTED, FAILED, FINISHED, RUNNING }


    /**
     * LatencyEvent carries milliseconds, PacketLossEvent carries a 0–1 ratio, and DownloadEvent
     * and UploadEvent carry bytes per second. All four are sticky and are cleared in prepareScan.
     */
    public static class LatencyEvent {

        public long value;
        public LatencyEvent(long val) {
            value = val;
        }
    }

    public static class PacketLossEvent {

        public double value;

        public PacketLossEvent(double val) {
            value = val;
        }
    }

    public static class DownloadEvent {

        public long value;

        public DownloadEvent(long val) {
            value = val;
        }
    }

    public static class UploadEvent {

        public long value;

        public UploadEvent(long val) {
            value = val;
        }
    }
}
