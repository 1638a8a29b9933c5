package com.ralnonex.data.lib.trigger;

/**
 * Trigger configuration keys
 *
 *
 */
public enum TriggerConf {

    // external events ======================================

    EXT_CONNECTIVITY,
    /**
     * The external events CONNECTIVITY, POWER, CALL, CARDOCK and PERIODICALLY each have a TIMEOUT_
     * key below with the same suffix.
     */
    EXT_POWER,
    EXT_CALL,
    EXT_CARDOCK,
    EXT_PERIODICALLY,

    // internal events ======================================

    // service state change
    INT_SERVICE_STATE,

    // signal strength change
    INT_SIGNAL_STRENGTH,

    // data state
    INT_CELLULAR_DATA,

    // cell info change
    INT_CELL_INFO,

    // connectivity change
    INT_CONNECTIVITY,

    /*
     * time-based entries
     */
    INT_TIMELY,

    // GPS status
    INT_GPS,

    /**
     * The minimum battery level under which scan will be not generated. This is
     * to preserve the battery of the device.
     */
    MIN_BATTERY_LEVEL,

    /*
     * timeout for the triggers
     */
    TIMEOUT_CALL,
    TIMEOUT_CONNECTIVITY,
    TIMEOUT_CARDOCK,
    TIMEOUT_POWER,
    TIMEOUT_PERIODICALLY,

    /*
     * period for scheduled events
     */
    PERIODICALLY_INTERVAL,
    TIMELY_INTERVAL,

    /**
     * The maximum number of scans that we keep in the database.
     */
    MAX_SCANS,

    /**
     * The maximum nb of snapshots we keep in the database.
     */
    MAX_SNAPSHOTS,

    /*
     * The interval at which reporting to server happens.
     */
    REPORT_TO_SERVER_INTERVAL,

    // Report to server without waiting for the reporting interval
    SEND_FREQUENTLY,

    // ===== Data throughput related =======================
    EXT_DATA_THROUGHPUT,

    // interval of the data throughput checks
    DATA_THROUGHPUT_INTERVAL,

    /*
     * The duration in minutes of how long the data cap is in place.
     */
    DATA_CAP_DURATION_MINUTES,

    /*
    This represents the cap allowed in bytes that can go out of the device
    per specified period in DATA_CAP_DURATION_MINUTES.
     */
    DATA_CAP_SIZE_BYTES,

    /**
     * Inserting or reordering constants shifts the ordinal of every constant after the change;
     * names stay stable.
     */
    SDK_ENABLED
}
