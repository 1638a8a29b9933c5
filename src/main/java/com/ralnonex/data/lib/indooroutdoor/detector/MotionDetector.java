package com.ralnonex.data.lib.indooroutdoor.detector;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;
import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.indooroutdoor.util.Conditions;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *	Reports being outdoors based on detecting being 'in vehicle'.
 *
 */
public class MotionDetector extends BaseDetector {

	public static final String TAG = "IndoorOutdoorMotion";

	/**
	 * Motion class name.
	 */
	public static final String MOTION = "Motion";

	/**
	 * Factor used for setting up the high confidence factor.
	 */
	private static final double HIGH_CONFIDENCE_FACTOR = 0.7d;

	/**
	 * Milliseconds for which motion sensor will be running.
	 */
	private static final int COLLECTION_TIME_MILLIS = 10 * 1000;
	
	/**
	 * Number of samples that are going to be used for detecting.
	 */
	private static final int TAU = 10;

	private DetectionResult detection;

	private Context ctx;

	public MotionDetector(Context context) {
		ctx = context;
	}

	@Override
	public boolean isReady() {
		boolean good = false;

		if (!Conditions.isInMotion(ctx)) {
			taskFailed("isReady: Motion task not performed when the user is not moving.", 30 * 60);
		} else {
			good = true;
		}

		return good;
	}

	@Override
	public void run() {
		start();

		if (!Thread.interrupted()) {
			IndoorOutdoorLogger.d(TAG, "Starting motion sensor detection.");

			if (!isReady()) return;

			// It will take some time for a new activity to be restored, so we have to wait a little
			try {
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
		// Reads the cached most probable activity rather than live sensor data. The 10 second wait
		// in run gives that cache time to update.
		DetectedActivity mostProbableActivity = Conditions.getLatestActivityFromCache(ctx);

		// Activity confidence is a percentage. It is scaled to 0..1 and then by
		// HIGH_CONFIDENCE_FACTOR, so 80 becomes 0.8 * 0.7 = 0.56, and a driving result never
		// exceeds 0.7.
		Double confidence = mostProbableActivity.getConfidence() / 100.0d;
		Integer type = mostProbableActivity.getType();

		// Use latest cached most probable activity
		if (Conditions.isTypeDriving(type)) {
			detection = new DetectionResult(Environment.OUTDOOR,
					confidence * HIGH_CONFIDENCE_FACTOR, getName());
		} else {
			// Any non-driving activity yields UNKNOWN; this detector never reports INDOOR.
			detection = new DetectionResult(Environment.UNKNOWN, 0d, getName());
		}

		onDetectionChanged(detection);
		IndoorOutdoorLogger.d(TAG, getDetectionString("Motion", detection));
		IndoorOutdoorLogger.ds(ctx, String.format("Motion|%d|%s",
				type, detection.environment.getPrettyName()));

		return detection;
	}

	private void output() {
		Map<String, Object> values = new HashMap<>();
		
		values.put("type", MOTION);
		long now = unixTimeStamp();
		values.put("timestamp", now);
		values.put("datetime", new Date(1000 * now).toString());
		values.put("success", isSuccessful());
		values.put("detection", detection.environment.getPrettyName());
		values.put("confidence", detection.confidence.toString());

		setJSONOutput(values);
	}
}
