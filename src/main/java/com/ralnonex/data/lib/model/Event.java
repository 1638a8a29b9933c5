package com.ralnonex.data.lib.model;

/**
 * Events supported, for actions that don't require parameters.
 * FINISHED_INITIALIZE_SAMPLERS : Notifies when all samplers are initialized
 * UPDATE_SENT_SNAPSHOTS : Notifies when all snapshots are updated to sent=TRUE
 * UPDATE_SNAPSHOTS_WITHOUT_LOCATION / UPDATE_SNAPSHOTS_WITH_LOCATION : Notifies when snapshots are to be updated
 * REQUEST_TAG : Flags to request the tag to use
 * SCAN_MODE : Flags to set the scan mode to use when sampling snapshot
 * COMPLETE_SCANS : Proccess and send remaining scans
 * SENT_SCANS : Scans have been sent
 * DATA_THROUGHTPUT: High-priority snapshot throughput capture
 */
public enum Event {
	FINISHED_INITIALIZE_SAMPLERS, UPDATE_SENT_SNAPSHOTS,
	UPDATE_SNAPSHOTS_WITHOUT_LOCATION, UPDATE_SNAPSHOTS_WITH_LOCATION,
	REQUEST_TAG,
    SCAN_MODE,
	COMPLETE_SCANS,
    SENT_SCANS,
    /**
     * Renaming a constant changes its name() and valueOf() string, so every place that matches it
     * by name has to change too.
     */
    DATA_THROUGHTPUT;
}
