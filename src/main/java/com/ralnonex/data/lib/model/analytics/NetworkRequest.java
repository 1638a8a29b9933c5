/*
 * Holds the details of one network request or measurement as a BaseAnalytics subtype. These are
 * its Type, connectivity, server, numeric status code, element count, body sizes, traffic counters
 * and outcome. Every field is filled through setters after the empty constructor, and none is
 * derived from another here. The nested Type enum sorts requests into analytics uploads, scans,
 * configuration calls and throughput measurements. Status records success or failure apart from
 * the numeric code.
 */
package com.ralnonex.data.lib.model.analytics;

import com.ralnonex.data.lib.model.ConnectionReport;

public class NetworkRequest extends BaseAnalytics {

    /**
     * Whether it is a list of analytics or a set of latencies or throughputs.
     * @see {@link Type}
     */
    private Type type;
    /**
     * Uses the network type enum nested in ConnectionReport.
     */
    private ConnectionReport.NetworkType connectivityType;
    private String serverAddress;
    /**
     * Kept apart from status; setting one never changes the other.
     */
    private int statusCode;           // status (error code)
    private int totalElements;
    private long bodySizes;
    /**
     * Nothing here keeps this in step with currentRx plus currentTx; whoever fills the object sets
     * each value separately.
     */
    private long networkAppUsage;     // Network app usage (Rx + Tx)
    private long currentRx;
    private long currentTx;
    private long currentTotalAppUsage;
    /**
     * Null until set, which differs from both SUCCEEDED and FAILED.
     */
    private Status status;


    /**
     * Leaves the enum and String fields null and the numeric fields 0.
     */
    public NetworkRequest() {
        // do nothing
    }

    public ConnectionReport.NetworkType getConnectivityType() {
        return connectivityType;
    }

    public void setConnectivityType(ConnectionReport.NetworkType connectivityType) {
        this.connectivityType = connectivityType;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public long getBodySizes() {
        return bodySizes;
    }

    public void setBodySizes(long bodySizes) {
        this.bodySizes = bodySizes;
    }

    public long getNetworkAppUsage() {
        return networkAppUsage;
    }

    public void setNetworkAppUsage(long networkAppUsage) {
        this.networkAppUsage = networkAppUsage;
    }

    public long getCurrentRx() {
        return currentRx;
    }

    public void setCurrentRx(long currentRx) {
        this.currentRx = currentRx;
    }

    public long getCurrentTx() {
        return currentTx;
    }

    public void setCurrentTx(long currentTx) {
        this.currentTx = currentTx;
    }

    public long getCurrentTotalAppUsage() {
        return currentTotalAppUsage;
    }

    public void setCurrentTotalAppUsage(long currentTotalAppUsage) {
        this.currentTotalAppUsage = currentTotalAppUsage;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Lists only the fields declared in this class and does not call super.toString().
        return "NetworkRequest{" +
                "type=" + type +
                ", connectivityType=" + connectivityType +
                ", serverAddress='" + serverAddress + '\'' +
                ", statusCode=" + statusCode +
                ", totalElements=" + totalElements +
                ", bodySizes=" + bodySizes +
                ", networkAppUsage=" + networkAppUsage +
                ", currentRx=" + currentRx +
                ", currentTx=" + currentTx +
                ", currentTotalAppUsage=" + currentTotalAppUsage +
                ", status=" + status +
                '}';
    }

    public enum Type {
        ANALYTICS_THROUGHPUTS,
        ANALYTICS_HTTP_REQUESTS,
        CLIENT_LISTENER_POST_SCAN,
        GET_REMOTE_CONFIGURATION,
        CLIENT_LISTENER_GET_STATUS,
        /**
         * The three DATA_THROUGHPUT constants separate latency, upload and download measurements.
         */
        DATA_THROUGHPUT_LATENCY,
        DATA_THROUGHPUT_UPLOAD,
        DATA_THROUGHPUT_DOWNLOAD,

        /**
         * Type values print by name in toString, so renaming a constant changes the logged text.
         */
        REPORT_CONFIGURATION
    }

    /**
     * A null status means the outcome was never recorded.
     */
    public enum Status {
        SUCCEEDED, FAILED
    }

}
