package com.ralnonex.data.lib.collector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Collector measuring HTTP download or upload throughput to a target server: a warm-up phase
 * (not counted in the speed), then a transfer phase bounded by time and bytes.
 */
public class HttpThroughput extends BaseCollector {

    public static final String JSON_BYTES_SEC = "bytes_sec";
    public static final String JSON_TRANSFER_BYTES_TOTAL = "transfer_bytes_total";
    public static final String JSON_TRANSFER_BYTES_WARMUP = "transfer_bytes_warmup";
    public static final String DOWNLOAD = "HttpDownload";
    public static final String UPLOAD = "HttpUpload";
    public static final String TAG = "DataThroughputHttp";

    private final boolean isDownload;
    private final String targetServer;
    private final String path;
    private final int port;

    // Settings, overridable by the "throughput" part of the data throughput configuration
    private int bufferSizeBytes = 262144;
    private int sendDataChunkSize = 512;
    // warm-up time in microseconds
    private int warmupMaxTime = 5000000;
    private int warmupMaxBytes = 2621440;
    private int transferMaxTimeMicro = 15000000;
    private int transferMaxBytes = 20971520;
    private int postDataLength = 10485760;

    private long warmupBytes = 0;
    private long transferBytes = 0;
    private long transferTimeMicro = 0;

    /**
     * @param isDownload true to read from the server, false to send to it.
     * @param targetServer server host.
     * @param path the path on the server ("download" or "upload").
     * @param port server TCP port.
     */
    public HttpThroughput(boolean isDownload, String targetServer, String path, int port) {
        this.isDownload = isDownload;
        this.targetServer = targetServer;
        this.path = path;
        this.port = port;
        loadConfig();
    }

    private void loadConfig() {
        DataThroughputConfig config = DataThroughputConfig.instance().setPrefix("throughput");

        bufferSizeBytes = (Integer) config.getValueOrDefault("bufferSizeBytes", bufferSizeBytes);
        sendDataChunkSize = (Integer) config.getValueOrDefault("sendDataChunkSize", sendDataChunkSize);
        warmupMaxTime = (Integer) config.getValueOrDefault("warmupMaxTime", warmupMaxTime);
        warmupMaxBytes = (Integer) config.getValueOrDefault("warmupMaxBytes", warmupMaxBytes);
        transferMaxTimeMicro = (Integer) config.getValueOrDefault("transferMaxTimeMicro", transferMaxTimeMicro);
        transferMaxBytes = (Integer) config.getValueOrDefault("transferMaxBytes", transferMaxBytes);
        postDataLength = (Integer) config.getValueOrDefault("postDataLength", postDataLength);
    }

    @Override
    public void execute() {
        run();
    }

    @Override
    public void run() {
        this.start();
        warmupBytes = 0;
        transferBytes = 0;
        transferTimeMicro = 0;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http", targetServer, port, "/" + path);
            connection = (HttpURLConnection) url.openConnection();
            if (isDownload) {
                download(connection);
            } else {
                upload(connection);
            }
            if (transferBytes > 0 && transferTimeMicro > 0) {
                this.testSucceeded();
            } else {
                this.testFailed("No data transferred", RETRY_SERVER);
            }
        } catch (IOException ex) {
            this.testFailed("IOException " + getExceptionMessage(ex), RETRY_NETWORK);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        output();
        this.stop();
    }

    private void download(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[bufferSizeBytes];
            long start = nowMicro();
            long transferStart = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                long now = nowMicro();
                if (transferStart < 0) {
                    // still warming up
                    warmupBytes += read;
                    if (warmupBytes >= warmupMaxBytes || now - start >= warmupMaxTime) {
                        transferStart = now;
                    }
                    continue;
                }
                transferBytes += read;
                transferTimeMicro = now - transferStart;
                if (transferBytes >= transferMaxBytes || transferTimeMicro >= transferMaxTimeMicro
                        || Thread.currentThread().isInterrupted()) {
                    break;
                }
            }
        } finally {
            in.close();
        }
    }

    private void upload(HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setFixedLengthStreamingMode(postDataLength);
        byte[] chunk = new byte[sendDataChunkSize];
        OutputStream out = connection.getOutputStream();
        long start = nowMicro();
        long transferStart = -1;
        long sent = 0;
        try {
            while (sent < postDataLength) {
                int len = (int) Math.min(chunk.length, postDataLength - sent);
                out.write(chunk, 0, len);
                sent += len;
                long now = nowMicro();
                if (transferStart < 0) {
                    warmupBytes += len;
                    if (warmupBytes >= warmupMaxBytes || now - start >= warmupMaxTime) {
                        transferStart = now;
                    }
                } else {
                    transferBytes += len;
                    transferTimeMicro = now - transferStart;
                    if (transferBytes >= transferMaxBytes || transferTimeMicro >= transferMaxTimeMicro
                            || Thread.currentThread().isInterrupted()) {
                        // stopped before the declared length; the connection is dropped by the caller
                        return;
                    }
                }
            }
        } finally {
            if (sent >= postDataLength) {
                out.close();
            }
        }
        connection.getResponseCode();
    }

    private synchronized void output() {
        Map<String, Object> output = new HashMap<String, Object>();
        output.put(JSON_TYPE, isDownload ? DOWNLOAD : UPLOAD);
        output.put(JSON_NET_TYPE, networkType);
        long timeStamp = unixTimeStamp();
        output.put(JSON_TIMESTAMP, timeStamp);
        output.put(JSON_DATETIME, new Date(timeStamp * 1000).toString());
        output.put(JSON_SUCCESS, isSuccessful());
        output.put(JSON_TARGET, targetServer);
        long bytesSec = transferTimeMicro > 0 ? (long) (transferBytes / microToSec(transferTimeMicro)) : 0;
        output.put(JSON_BYTES_SEC, bytesSec);
        output.put(JSON_TRANSFER_BYTES_TOTAL, transferBytes);
        output.put(JSON_TRANSFER_BYTES_WARMUP, warmupBytes);
        this.setJSONOutput(output);
    }

    @Override
    public synchronized boolean isReady() {
        if (targetServer.length() == 0 || port == 0) {
            this.testFailed("isReady: Unknown target or port.", RETRY_CONFIG);
            return false;
        }
        if (bufferSizeBytes <= 0 || sendDataChunkSize <= 0 || transferMaxBytes <= 0
                || transferMaxTimeMicro <= 0) {
            this.testFailed("isReady: Transfer settings not initialized.", RETRY_CONFIG);
            return false;
        }
        return true;
    }

    @Override
    public synchronized int getNetUsage() {
        return (int) (warmupBytes + transferBytes);
    }
}
