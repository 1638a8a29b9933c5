/*
 * Holds the results of one data throughput measurement as a Scan: packet counts, latency, warm-up
 * and transfer sizes, speeds and the server address. Every field except warmupUploadSize is a
 * boxed Long or a String, so an unset value reads as null rather than 0. Only getters and setters
 * are present, and none derives one value from another.
 */
package com.ralnonex.data.lib.model;

public class DataThroughputScan extends Scan {

    private Long totalPackets;
    private Long lostPackets;
    private Long latency;
    private Long receivedPackets;
    private Long warmupDownloadSize;
    /**
     * Unlike the other size fields this one is a primitive, so it starts at 0 and its getter never
     * returns null.
     */
    private long warmupUploadSize = 0;

    private Long downloadSpeed;
    private Long uploadSpeed;
    private String serverAddress;
    private Long uploadSize;
    private Long downloadSize;

    public Long getLatency() {
        return latency;
    }

    public void setLatency(Long latency) {
        this.latency = latency;
    }

    public Long getLostPackets() {
        return lostPackets;
    }

    public void setLostPackets(Long lostPackets) {
        this.lostPackets = lostPackets;
    }

    public Long getReceivedPackets() {
        return receivedPackets;
    }

    public void setReceivedPackets(Long receivedPackets) {
        this.receivedPackets = receivedPackets;
    }

    public Long getTotalPackets() {
        return totalPackets;
    }

    public void setTotalPackets(Long totalPackets) {
        this.totalPackets = totalPackets;
    }

    /**
     * The warm-up download size is boxed while the warm-up upload size is not. So before any
     * setter runs, this returns null where getWarmupUploadSize returns 0.
     */
    public Long getWarmupDownloadSize() {
        return warmupDownloadSize;
    }

    public void setWarmupDownloadSize(Long warmupDownloadSize) {
        this.warmupDownloadSize = warmupDownloadSize;
    }

    public long getWarmupUploadSize() {
        return warmupUploadSize;
    }

    public void setWarmupUploadSize(long warmupUploadSize) {
        this.warmupUploadSize = warmupUploadSize;
    }

    public Long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(Long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public Long getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(Long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public Long getUploadSize() {
        return uploadSize;
    }

    public void setUploadSize(Long uploadSize) {
        this.uploadSize = uploadSize;
    }

    public Long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(Long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
