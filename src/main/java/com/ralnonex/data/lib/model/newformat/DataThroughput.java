/*
 * Holds the data-throughput results of a scan in the export format. NewScan fills it once from a
 * DataThroughputScan, copying every value except packetLossRatio, which NewScan computes. Every
 * field is boxed, so any of them may be null when the source scan lacks it.
 */
package com.ralnonex.data.lib.model.newformat;

public class DataThroughput {

    // DataThroughputScan
    private Long latency;
    /**
     * lostPackets, receivedPackets and totalPackets are copied as given, with no check that they
     * add up.
     */
    private Long lostPackets;
    private Long receivedPackets;
    private Long totalPackets;
    private Long downloadSpeed;
    private Long uploadSpeed;
    private Long downloadSize;
    private Long uploadSize;
    /**
     * The warmup sizes are kept apart from downloadSize and uploadSize, which are separate
     * arguments of the constructor.
     */
    private Long warmupDownloadSize;
    private Long warmupUploadSize;
    private String serverAddress;
    /**
     * Not read from the scan. NewScan computes it as lost divided by total and sets 0 when the
     * lost count is null or 0. For example, 5 lost of 200 total gives 0.025.
     */
    private Float packetLossRatio;

    /**
     * Ten of these parameters are Long and sit next to each other, so swapping two of them still
     * compiles. The argument order must follow the field order exactly.
     */
    public DataThroughput(Long latency, Long lostPackets, Long receivedPackets, Long totalPackets,
                          Long downloadSpeed, Long uploadSpeed, Long downloadSize, Long uploadSize,
                          Long warmupDownloadSize, Long warmupUploadSize, String serverAddress,
                          Float packetLossRatio) {
        this.latency = latency;
        this.lostPackets = lostPackets;
        this.receivedPackets = receivedPackets;
        this.totalPackets = totalPackets;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.downloadSize = downloadSize;
        this.uploadSize = uploadSize;
        this.warmupDownloadSize = warmupDownloadSize;
        this.warmupUploadSize = warmupUploadSize;
        this.serverAddress = serverAddress;
        this.packetLossRatio = packetLossRatio;
    }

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

    public Long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(Long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public Long getUploadSize() {
        return uploadSize;
    }

    public void setUploadSize(Long uploadSize) {
        this.uploadSize = uploadSize;
    }

    public Long getWarmupDownloadSize() {
        return warmupDownloadSize;
    }

    public void setWarmupDownloadSize(Long warmupDownloadSize) {
        this.warmupDownloadSize = warmupDownloadSize;
    }

    public Long getWarmupUploadSize() {
        return warmupUploadSize;
    }

    public void setWarmupUploadSize(Long warmupUploadSize) {
        this.warmupUploadSize = warmupUploadSize;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public Float getPacketLossRatio() {
        return packetLossRatio;
    }

    public void setPacketLossRatio(Float packetLossRatio) {
        this.packetLossRatio = packetLossRatio;
    }
}
