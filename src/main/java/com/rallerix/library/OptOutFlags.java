package com.rallerix.library;

/**
 * Opt-out bits the server sets (value 99 of the time series): a set bit turns a recorder off.
 */
public class OptOutFlags {
    public static Boolean hasOptOutFlag(Long flag) {
        BandwidthManager app = BandwidthManager.getInstance();
        return app != null && (app.getTimeSeries().getConfigLong(99) & flag) != 0L;
    }
}
