package com.ralnonex.data.lib.indooroutdoor.detector;

import android.content.Context;

import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.indooroutdoor.model.WiFiConnection;
import com.ralnonex.data.lib.indooroutdoor.util.Conditions;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports being indoors based on WiFi connection to known access points.
 *
 */
public class WifiDetector extends BaseDetector {

	public static final String TAG = "IndoorOutdoorWifi";

	/**
	 * Wifi class name.
	 */
	public static final String WIFI = "WiFi";

	/**
	 * High Confidence level
	 */
	private static final double HIGH_CONFIDENCE = 0.9d;

	/**
	 * Medium confidence level
	 */
	private static final double MED_CONFIDENCE = 0.7d;

	/**
	 * Time to wait to get updated information from Wifi state (if the Wifi is being enabled for instance).
	 */
	private static final int WAIT_TIME_MILLIS = 4 * 1000;

	/**
	 * Milliseconds for which Wifi information will be collected.
	 */
	private static final int COLLECTION_TIME_MILLIS = 4 * 1000;

	/**
	 * Number of samples that are going to be used for detecting.
	 */
	private static final int TAU = 4;

	private DetectionResult detection;

	private Context ctx;

	public WifiDetector(Context context) {
		ctx = context;
	}

	@Override
	public boolean isReady() {
		boolean good = false;

		// It will take some time for Wifi to recover its status when being enabled again,
		// so we wait before checking the connection
		try {
			Thread.sleep(WAIT_TIME_MILLIS);
		} catch (InterruptedException e) {
			// An interrupted wait is logged and the interrupt status kept; the connection check still runs.
			IndoorOutdoorLogger.d(TAG, "IsReady sleep interrupted " + getExceptionMessage(e));
			Thread.currentThread().interrupt();
		}

		if (!WiFiConnection.isWifiConnected(ctx)) {
			taskFailed("isReady: Wifi task not performed when the network is not connected.", 30 * 60);
		} else {
			good = true;
		}

		return good;
	}

	@Override
	public void run() {
		start();

		if (!Thread.interrupted()) {
			IndoorOutdoorLogger.d(TAG, "Starting WiFi detection.");

			if (!isReady()) return;

			// It will take some time for a new WiFi connected state to be restored, so we have to wait a little
			try {
				// Together with the wait in isReady, a run takes about 8 seconds before detect.
				Thread.sleep(COLLECTION_TIME_MILLIS);
			} catch (InterruptedException e) {
				IndoorOutdoorLogger.d(TAG, "Sleep interrupted " + getExceptionMessage(e));
				taskFailed(getExceptionMessage(e), 5 * 60);
				return;
			}

			detect();
			output();
		}
		stop();
	}

	@Override
	public void execute() {
		run();
	}

	@Override
	public DetectionResult detect() {

		// Called before the outcome is known, so an UNKNOWN result still counts as a success.
		taskSucceeded();

		// Connection is checked again because it may have dropped during the waits. Only a
		// connected, recognized indoor network gives INDOOR.
		if (WiFiConnection.isWifiConnected(ctx)
				&& WiFiConnection.isCurrentNetworkIndoorRecognized(ctx)) {

			// Charging on AC raises confidence to 0.9; otherwise it is 0.7.
			double confidence = Conditions.isBatteryChargingOnAC(ctx) ? HIGH_CONFIDENCE : MED_CONFIDENCE;

			detection = new DetectionResult(Environment.INDOOR, confidence, getName());
		} else {
			// This detector never reports OUTDOOR; lacking a recognized network only means
			// UNKNOWN.
			detection = new DetectionResult(Environment.UNKNOWN, 0d, getName());
		}

		onDetectionChanged(detection);
		IndoorOutdoorLogger.d(TAG, getDetectionString("WiFi", detection));
		IndoorOutdoorLogger.ds(ctx, String.format("WiFiDetector|%s",
				detection.environment.getPrettyName()));

		return detection;
	}

	private void output() {
		Map<String, Object> values = new HashMap<>();
		
		values.put("type", WIFI);
		long now = unixTimeStamp();
		values.put("timestamp", now);
		// Date takes milliseconds, so the timestamp is scaled by 1000.
		values.put("datetime", new Date(1000 * now).toString());
		values.put("success", isSuccessful());
		values.put("detection", detection.environment.getPrettyName());
		values.put("confidence", detection.confidence.toString());
		
		setJSONOutput(values);
	}

}
