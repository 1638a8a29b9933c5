package com.rallerix.library;

/**
 * Base of the network checks (speed test, walled-garden check, closest hop): they keep the hub.
 */
public abstract class NetworkCheck {
    protected BandwidthManager app = null;

    public NetworkCheck(BandwidthManager app) {
        this.app = app;
    }
}
