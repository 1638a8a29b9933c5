/*
 * Talks to two HTTPS servers for the library: it fetches a remote configuration by posting common
 * device information, reports the configuration in use, uploads scans not yet sent and reads a
 * server status. Each public method opens its connection through getHttpsConnection, writes a
 * gzipped JSON body where there is one, and reads the reply into a string. Network usage is
 * sampled before each request. Once a request is attempted, a finally block calls
 * createNetworkRequest to store the usage difference with the code, status, item count and body
 * bytes, so failures are recorded too. postNewScans builds its payload from three local scan
 * tables and flags the uploaded rows as sent, so the next call skips them.
 */
package com.ralnonex.data.lib.helper;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralnonex.data.lib.exception.HttpRequestException;
import com.ralnonex.data.lib.helper.analytics.NetworkRequestHelper;
import com.ralnonex.data.lib.manager.ConfigurationProcessor;
import com.ralnonex.data.lib.model.CallScan;
import com.ralnonex.data.lib.model.DataThroughputScan;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.analytics.NetworkRequest;
import com.ralnonex.data.lib.model.analytics.dao.NetworkRequestDao;
import com.ralnonex.data.lib.model.dao.CallScanDao;
import com.ralnonex.data.lib.model.dao.DataThroughputScanDao;
import com.ralnonex.data.lib.model.dao.ScanDao;
import com.ralnonex.data.lib.model.dao.SnapshotDao;
import com.ralnonex.data.lib.model.newformat.NewScan;
import com.ralnonex.data.lib.ssl.MatchDomainTrustManager;
import com.ralnonex.data.lib.util.HttpUtils;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.NewFormatUtils;
import com.turbomanage.storm.exception.TooManyResultsException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.io.output.CountingOutputStream;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerHelper {

    private static final String TAG = ServerHelper.class.getSimpleName();

    /**
     * Caps each of the three unsent-scan queries, so one postNewScans call uploads at most 300
     * scans, 100 from each table.
     */
    private static final int SNAPSHOT_LIMIT = 100;

    /**
     * Return a {@link JSONObject} with the configuration received from server, null otherwise
     */
    public static JSONObject getDataLibConfiguration(Context context) throws HttpRequestException {
        // bodySize adds up the compressed request bytes written and the response bytes read; code
        // stays 0 and status stays FAILED unless the server answers, and those are the values the
        // finally block records.
        long bodySize = 0;
        HttpsURLConnection connection = null;
        JSONObject dataLibConfiguration = null;
        int code = 0;
        NetworkRequest.Status requestStatus = NetworkRequest.Status.FAILED;
        // Sampled before any traffic so createNetworkRequest can subtract it afterwards and get
        // the bytes this exchange used.
        long initialNetworkUsage = HttpUtils.getCurrentNetworkUsage(context);
        int size = 0;
        // The request body; when it is null the POST goes out with no body, but the response is
        // still read and parsed.
        JSONObject json = ConfigurationProcessor.getCommonInformation(context);

        try {
            String endpoint = "https://config.server.example:9001/api/v2/config";
            URL url = new URL(endpoint);
            LogUtils.d(TAG, "url = " + url.getPath());

            connection = getHttpsConnection(url);

            // Specify the Output Format is JSON
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The body written below is the output of HttpUtils.gzip, which this header declares.
            connection.setRequestProperty("Content-Encoding", "gzip");

            CountingOutputStream countingOutputStream = null;
            if (json != null) {// Without the JSon object cannot do anything
                byte[] gzippedRequest = HttpUtils.gzip(json.toString());

                // Write the Request into the Output Stream
                countingOutputStream = new CountingOutputStream(connection.getOutputStream());
                countingOutputStream.write(gzippedRequest);
                countingOutputStream.flush();
            }

            CountingInputStream countingInputStream = null;
            // getResponseCode completes the exchange; any code other than 200 or 502 falls through
            // the switch, leaving the configuration null and the status FAILED, so the method
            // returns null.
            code = connection.getResponseCode();
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    countingInputStream = new CountingInputStream(connection.getInputStream());
                    // Write the Input Stream into a String
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader((countingInputStream)));

                    StringBuilder sb = new StringBuilder();
                    String output;
                    // readLine drops line breaks, which JSONObject does not need; a malformed body
                    // throws JSONException, which the generic catch absorbs, so null is returned.
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    // get output stored into JSON object
                    dataLibConfiguration = new JSONObject(sb.toString());
                    requestStatus = NetworkRequest.Status.SUCCEEDED;
                    break;
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    // The first catch rethrows this to the caller, while the finally block still
                    // records the request as FAILED with code 502.
                    throw new HttpRequestException("Received 502 error (Bad Gateway)", NetworkRequest.Type.GET_REMOTE_CONFIGURATION);
            }

            LogUtils.d(TAG, "generating analytics about the http request");
            // Item count for the analytics row: 1 when a configuration was parsed, otherwise 0.
            size = (dataLibConfiguration == null)? 0 : 1;
            if(countingInputStream != null){
                bodySize = countingInputStream.getByteCount();
                countingInputStream.close();
            }

            // Request bytes are added to response bytes, so bodySize covers both directions; for
            // example, 300 gzipped bytes sent and 2,000 read give 2,300.
            if(countingOutputStream != null){
                bodySize += countingOutputStream.getByteCount();
                countingOutputStream.close();
            }
        } catch (HttpRequestException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any other failure, such as an I/O or JSON error, is printed and swallowed, so the
            // caller just receives null.
            ex.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Runs after disconnect on every path through the try, so the usage difference covers
            // the whole exchange.
            createNetworkRequest(context, code, initialNetworkUsage, requestStatus, size, bodySize, NetworkRequest.Type.GET_REMOTE_CONFIGURATION, "https://config.server.example:9001/api/v2/config");
        }

        LogUtils.d(TAG, "Received configuration data");
        return dataLibConfiguration;
    }


    /**
     * Sent to server the current configuration used by Data-lib to perform operations
     */
    public static void sendCurrentConfiguration(Context context) {
        HttpsURLConnection connection = null;
        long bodySize = 0;
        int code = 0;
        int size = 0;
        NetworkRequest.Status requestStatus = NetworkRequest.Status.FAILED;
        long initialNetworkUsage = HttpUtils.getCurrentNetworkUsage(context);
        // With no current configuration nothing is sent and no analytics row is written.
        JSONObject dataLibCurrentConfig = ConfigurationProcessor.getCurrentConfiguration(context);

        if (dataLibCurrentConfig != null) {
            LogUtils.d(TAG, dataLibCurrentConfig.toString());
            try {
                String endpoint = "https://config.server.example:9001/api/v2/report";
                URL url = new URL(endpoint);
                LogUtils.d(TAG, "url = " + url.getPath());

                connection = getHttpsConnection(url);

                // Specify the Output Format is JSON
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Encoding", "gzip");

                byte[] gzippedRequest = HttpUtils.gzip(dataLibCurrentConfig.toString());

                CountingOutputStream countingOutputStream = new CountingOutputStream(connection.getOutputStream());
                // Write the Request into the Output Stream
                countingOutputStream.write(gzippedRequest);
                countingOutputStream.flush();

                // The reply body is never read; only the status code decides the outcome.
                code = connection.getResponseCode();
                LogUtils.d(TAG, "Respond code: " + code);

                if(countingOutputStream != null){
                    bodySize += countingOutputStream.getByteCount();
                    countingOutputStream.close();
                }

                // 400 and 500 count as SUCCEEDED with size 1, the same as 200; any other code
                // leaves FAILED and size 0.
                switch (code) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        requestStatus = NetworkRequest.Status.SUCCEEDED;
                        size = 1;
                        break;
                }
            } catch (Exception ex) {
                // Failures here, a 502 included, are only logged; this method never throws to its
                // caller.
                LogUtils.e(TAG, "Exception : " + ex);
                ex.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // Generating analytics
                createNetworkRequest(context, code, initialNetworkUsage, requestStatus, size, bodySize, NetworkRequest.Type.REPORT_CONFIGURATION, "https://config.server.example:9001/api/v2/report");
            }
        }
    }

    /**
     * Loads every snapshot stored for one scan id, newest first by row id; the id is bound as a
     * parameter, and the ORDER BY is carried inside the where clause passed to the DAO.
     */
    private static List<Snapshot> getSnapshots(Context context, String scanId) {
        SnapshotDao snapshotDao = new SnapshotDao(context);
        String whereClause = " SCANID = ? ORDER BY _id DESC";
        Cursor cursor = snapshotDao.query(whereClause, new String[] { scanId });
        List<Snapshot> snapshots = snapshotDao.asList(cursor);
        // asList has already built the list, so the cursor can be released before returning.
        cursor.close();

        return snapshots;
    }

    /**
     * Converts each unsent Scan, then each CallScan, then each DataThroughputScan, each with its
     * snapshots, into NewScan, keeping that order and newest first within each type; empty tables
     * give an empty list.
     */
    private static List<NewScan> getNewFormatScans(Context context) throws JSONException {
        List<NewScan> scans = new ArrayList<>();
        // Processing the different scan types
        List<Scan> speedTestScans = getNotSentScans(context);
        for (Scan speedTestScan : speedTestScans) {
            List<Snapshot> sourceSnapshots = getSnapshots(context, speedTestScan.getScanId());
            // NewFormatUtils.getScan is overloaded for each scan type; the NewScan it returns
            // carries the id and trigger type that postNewScans later uses to flag the source row
            // as sent.
            scans.add(NewFormatUtils.getScan(speedTestScan, sourceSnapshots));
        }
        List<CallScan> callScans = getNotSentCallScans(context);
        for (CallScan callScan : callScans) {
            List<Snapshot> sourceSnapshots = getSnapshots(context, callScan.getScanId());
            scans.add(NewFormatUtils.getScan(callScan, sourceSnapshots));
        }
        List<DataThroughputScan> dataThroughputScans = getNotSentDataThroughputScans(context);
        for (DataThroughputScan dataThroughputScan : dataThroughputScans) {
            List<Snapshot> sourceSnapshots = getSnapshots(context, dataThroughputScan.getScanId());
            scans.add(NewFormatUtils.getScan(dataThroughputScan, sourceSnapshots));
        }

        return scans;
    }

    /**
     * Uploads up to 300 unsent scans as one gzipped JSON array. Returns the bytes sent plus
     * received, or 0 when there was nothing to send or the exchange failed before the byte counts
     * were taken.
     */
    public static long postNewScans(Context context) throws HttpRequestException {
        LogUtils.d(TAG, "starting to send new format scans to server");
        Gson gson = new GsonBuilder()
                .create();
        HttpsURLConnection connection = null;
        long bodySize = 0;
        int code = 0;
        long initialNetworkUsage = HttpUtils.getCurrentNetworkUsage(context);
        NetworkRequest.Status requestStatus = NetworkRequest.Status.FAILED;
        List<NewScan> newFormatScans = null;

        try {
            URL url = new URL("https://scans.server.example:8001/scans");
            // The connection is configured before the scans are queried; with nothing to send no
            // request is made, and the analytics row shows code 0, FAILED and size 0.
            connection = getHttpsConnection(url);

            // Specify the Output Format is JSON
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Content-Encoding", "gzip");

            boolean readyToSend = false;
            // A JSONException from the conversion lands in the generic catch, leaving nothing sent
            // and no row flagged.
            newFormatScans = getNewFormatScans(context);
            if (newFormatScans != null && newFormatScans.size() > 0) {// Without scans there is nothing to send
                readyToSend = true;
            }
            if (readyToSend) {
                String json = gson.toJson(newFormatScans);
                LogUtils.d(TAG, "json new format = " + json);
                LogUtils.d(TAG, "number of scan objects to be sent = " + newFormatScans.size());
                byte[] gzippedRequest = HttpUtils.gzip(json);

                // Write the Request into the Output Stream
                CountingOutputStream countingOutputStream = new CountingOutputStream(connection.getOutputStream());
                countingOutputStream.write(gzippedRequest);
                countingOutputStream.flush();

                // Each branch below decides isSent; codes not listed leave it false, so the scans
                // stay unsent and are offered again next time.
                code = connection.getResponseCode();
                String output;
                BufferedReader br;
                boolean isSent = false;
                CountingInputStream countingInputStream = null;

                switch (code) {
                    case HttpURLConnection.HTTP_OK:
                        countingInputStream = new CountingInputStream(connection.getInputStream());
                        // Write the Input Stream into a String
                        br = new BufferedReader(
                                new InputStreamReader((countingInputStream)));

                        StringBuilder sb = new StringBuilder();
                        while ((output = br.readLine()) != null) {
                            sb.append(output);
                        }
                        // get output stored into JSON object
                        Response response = gson.fromJson(sb.toString(), Response.class);
                        // The reply counts as delivered whenever it has a success field, true or
                        // false; a body without that field leaves isSent false.
                        if (response.success != null) {
                            isSent = true;
                        }
                        break;
                    // A 400 body is read from the error stream, because getInputStream throws for
                    // error codes; the same success check then applies.
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        countingInputStream = new CountingInputStream(connection.getErrorStream());
                        // Write the Input Stream into a String
                        br = new BufferedReader(
                                new InputStreamReader((countingInputStream)));

                        StringBuilder builder = new StringBuilder();
                        while ((output = br.readLine()) != null) {
                            builder.append(output);
                        }
                        // get output stored into JSON object
                        Response errResponse = gson.fromJson(builder.toString(), Response.class);
                        if (errResponse.success != null) {
                            isSent = true;
                        }
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        // A 500 marks the batch as sent without reading a body, so these scans are
                        // not offered again.
                        isSent = true;
                        break;
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                        // The first catch rethrows this; no row has been flagged yet, so the next
                        // call picks up the same scans.
                        throw new HttpRequestException("Received 502 error (Bad Gateway)", NetworkRequest.Type.CLIENT_LISTENER_POST_SCAN);
                }

                if (isSent) {
                    requestStatus = NetworkRequest.Status.SUCCEEDED;
                    LogUtils.d(TAG, " The request is successful enough to consider the scans as SENT, updating the DB");
                    // TODO: check if there is a more affordable way to update DB. for example do it in a single query
                    // Updating scans as SENT
                    for (NewScan newScan : newFormatScans) {
                        // Each scan is flagged in its own table, chosen by the trigger type;
                        // valueOf throws for an unknown name, which the generic catch absorbs,
                        // leaving the remaining scans in the list unflagged.
                        updateScanSendStatus(context, newScan.getId(), TriggerType.valueOf(newScan.getTriggeredBy()));
                    }
                }

                // Body size
                bodySize = countingInputStream != null ? countingInputStream.getByteCount() : 0;
                // For example, 1,200 gzipped bytes written and a 40-byte reply give a return value
                // of 1,240.
                bodySize += countingOutputStream.getByteCount();
                if (countingInputStream != null) countingInputStream.close();
                countingOutputStream.close();
            }
        } catch (HttpRequestException ex) {
            // a 502 reaches the caller, which asks for the status next time
            throw ex;
        } catch (Exception ex) {
            LogUtils.e(TAG, "Exception : " + ex);
        } catch (OutOfMemoryError ex) {
            LogUtils.e(TAG, "Exception : " + ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // network request
            createNetworkRequest(context, code, initialNetworkUsage, requestStatus, newFormatScans == null ? 0 : newFormatScans.size(), bodySize, NetworkRequest.Type.CLIENT_LISTENER_POST_SCAN, "https://scans.server.example:8001/scans");
        }
        return bodySize;
    }

    /**
     * Fetches the server status with a GET. Returns it with bodySize set to the bytes read, or
     * null on any failure other than a 502, which is thrown.
     */
    public static Status getStatus(Context context) throws HttpRequestException {
        int code = 0;
        long initialNetworkUsage = HttpUtils.getCurrentNetworkUsage(context);
        HttpsURLConnection connection = null;
        NetworkRequest.Status requestStatus = NetworkRequest.Status.FAILED;
        Status status = null;
        long bodySize = 0;

        try {
            URL url = new URL("https://scans.server.example:8001/status");
            Gson gson = new Gson();
            connection = getHttpsConnection(url);

            connection.setDoInput(true);
            connection.setRequestMethod("GET");

            // The response code is taken before the body is read, so a 502 reaches the caller.
            code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_BAD_GATEWAY) {
                throw new HttpRequestException("Received 502 error (Bad Gateway)", NetworkRequest.Type.CLIENT_LISTENER_GET_STATUS);
            }
            // For codes of 400 and above getInputStream throws an IOException, which the generic
            // catch logs, so status stays null.
            CountingInputStream countingInputStream = new CountingInputStream(connection.getInputStream());

            // Write the Input Stream into a String
            BufferedReader br = new BufferedReader(
                    new InputStreamReader((countingInputStream)));

            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }

            // This second call returns the code the connection already holds; only 200 parses the
            // body into Status, and other codes leave status null and the request FAILED.
            code = connection.getResponseCode();
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    status = gson.fromJson(sb.toString(), Status.class);
                    requestStatus = NetworkRequest.Status.SUCCEEDED;
                    break;
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    throw new HttpRequestException("Received 502 error (Bad Gateway)", NetworkRequest.Type.CLIENT_LISTENER_GET_STATUS);
            }
            countingInputStream.close();
            // Read after close; the counter keeps its total, so this is the number of response
            // bytes.
            bodySize = countingInputStream.getByteCount();

            if (status != null) {
                status.setBodySize(bodySize);
            }
        } catch (HttpRequestException ex) {
            // a 502 reaches the caller, which asks for the status next time
            throw ex;
        } catch (Exception ex) {
            LogUtils.e(TAG, "Exception : " + ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // network request
            createNetworkRequest(context, code, initialNetworkUsage, requestStatus, status == null ? 0 : 1, bodySize, NetworkRequest.Type.CLIENT_LISTENER_GET_STATUS, "https://scans.server.example:8001/status");
        }
        return status;
    }

    /**
     * Opens the connection and installs a TLS socket factory whose only trust manager is a
     * MatchDomainTrustManager built for the URL's host. No key managers or random source are
     * passed to init. If the TLS setup throws a GeneralSecurityException, it is logged and the
     * connection is returned without the custom factory.
     */
    private static HttpsURLConnection getHttpsConnection(URL url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            MatchDomainTrustManager myTrustManager = new MatchDomainTrustManager(url.getHost());
            TrustManager[] tms = new TrustManager[] { myTrustManager };
            sslContext.init(null, tms, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            connection.setSSLSocketFactory(sslSocketFactory);
        }
        catch(GeneralSecurityException ex) {
            LogUtils.e(TAG, "Exception: "+ex.toString());
        }
        return connection;
    }

    /**
     * Writes one analytics row per call via NetworkRequestHelper: the usage difference since
     * initialNetworkUsage, plus the code, item count, body bytes, type, endpoint and status.
     */
    private static void createNetworkRequest(Context context, int code, long initialNetworkUsage, NetworkRequest.Status requestStatus, int size, long bodySize, NetworkRequest.Type type, String endpoint) {
        NetworkRequestDao networkRequestDao = new NetworkRequestDao(context);
        // This method should be called after the request is complete to measure it's data consumption
        long data = HttpUtils.getDiffNetworkUsage(context, initialNetworkUsage);
        NetworkRequest networkRequest = NetworkRequestHelper.generateHttpRequest(context, type, endpoint, code, size, bodySize, data, requestStatus);
        networkRequestDao.insert(networkRequest);
    }

    /**
     * Finds the scan with this id in the table chosen by triggerType (CALL, DATA_THROUGHPUT,
     * otherwise the Scan table) and sets sent to true, which drops it from the unsent queries. A
     * null or empty id does nothing, and an id with no matching row is skipped.
     */
    private static void updateScanSendStatus(Context context, String scanId, TriggerType triggerType) {
        if (!TextUtils.isEmpty(scanId)) {
            try {
                // Only the 'sent' flag of the matching scan is modified
                switch (triggerType) {
                    case CALL:
                        CallScan callFilter = new CallScan();
                        callFilter.setScanId(scanId);
                        CallScanDao callScanDao = new CallScanDao(context);
                        // The lookup uses a filter object that carries only the scan id; a
                        // TooManyResultsException from it is caught below and leaves that scan
                        // unflagged.
                        CallScan callScan = callScanDao.getByExample(callFilter);
                        if (callScan != null) {
                            callScan.setSent(true);
                            callScanDao.update(callScan);
                        }
                        break;
                    case DATA_THROUGHPUT:
                        DataThroughputScanDao dataThroughputScanDao = new DataThroughputScanDao(context);
                        DataThroughputScan dataFilter = new DataThroughputScan();
                        dataFilter.setScanId(scanId);
                        DataThroughputScan dataThroughputScan = dataThroughputScanDao.getByExample(dataFilter);
                        if (dataThroughputScan != null) {
                            dataThroughputScan.setSent(true);
                            dataThroughputScanDao.update(dataThroughputScan);
                        }
                        break;
                    default:
                        Scan scanFilter = new Scan();
                        scanFilter.setScanId(scanId);
                        ScanDao scanDao = new ScanDao(context);
                        Scan scan = scanDao.getByExample(scanFilter);
                        if (scan != null) {
                            scan.setSent(true);
                            scanDao.update(scan);
                        }
                        break;
                }
            } catch (TooManyResultsException e) {
            }
        }
    }


    /***
     * Retrieve a maximum of 100 Scans not yet sent to the server
     *
     * @return List<Scan>
     */
    private static List<Scan> getNotSentScans(Context context) {
        ScanDao scanDao = new ScanDao(context);

        // Retrieve latest scans not sent yet
        String WHERE_CLAUSE = " sent = 0 AND scanid IS NOT NULL ORDER BY _id DESC LIMIT " + SNAPSHOT_LIMIT;

        Cursor cursor = scanDao.query(WHERE_CLAUSE, null);
        List<Scan> unSentScans = scanDao.asList(cursor);
        cursor.close();

        return unSentScans;
    }

    /***
     * Retrieve a maximum of 100 Call Scans not yet sent to the server
     *
     * @return List<CallScan>
     */
    private static List<CallScan> getNotSentCallScans(Context context) {
        CallScanDao callScanDao = new CallScanDao(context);
        // Same selection as for Scan: unsent rows with a scan id, newest first, capped by
        // SNAPSHOT_LIMIT.
        String WHERE_CLAUSE = " sent = 0 AND scanid IS NOT NULL ORDER BY _id DESC LIMIT " + SNAPSHOT_LIMIT;
        Cursor cursor = callScanDao.query(WHERE_CLAUSE, null);
        List<CallScan> unSentCallScans = callScanDao.asList(cursor);
        cursor.close();
        return unSentCallScans;
    }

    /***
     * Retrieve a maximum of 100 Data throughput Scans not yet sent to the server
     *
     * @return List<DataThroughputScan>
     */
    private static List<DataThroughputScan> getNotSentDataThroughputScans(Context context) {
        DataThroughputScanDao dataThroughputDao = new DataThroughputScanDao(context);
        // Same selection again for data-throughput scans, capped by SNAPSHOT_LIMIT.
        String WHERE_CLAUSE = " sent = 0  AND scanid IS NOT NULL ORDER BY _id DESC LIMIT " + SNAPSHOT_LIMIT;
        Cursor cursor = dataThroughputDao.query(WHERE_CLAUSE, null);
        List<DataThroughputScan> unSentDataThroughputScans = dataThroughputDao.asList(cursor);
        cursor.close();
        return unSentDataThroughputScans;
    }

    /**
     * Reply model for getStatus: Gson fills time from the JSON, and bodySize is then overwritten
     * with the number of response bytes read.
     */
    public static class Status {
        private long time;
        private long bodySize;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public long getBodySize() {
            return bodySize;
        }

        public void setBodySize(long bodySize) {
            this.bodySize = bodySize;
        }
    }

    /**
     * Reply model for postNewScans; only whether success is non-null is checked, so a false value
     * still counts as delivered.
     */
    public static class Response {
        public Boolean success;
    }
}
