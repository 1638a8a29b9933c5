/* Stand-in for Google Play services (the network-measurement collector's calls), not the vendor's code. */
package com.google.android.gms.location;

import android.content.Intent;

/** A detected activity, carried in an intent's extras. */
public class ActivityRecognitionResult {

    private static final String EXTRA_TYPE = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPE";
    private static final String EXTRA_CONFIDENCE = "com.google.android.gms.location.EXTRA_ACTIVITY_CONFIDENCE";
    private static final String EXTRA_TIME = "com.google.android.gms.location.EXTRA_ACTIVITY_TIME";
    private static final String EXTRA_ELAPSED = "com.google.android.gms.location.EXTRA_ACTIVITY_ELAPSED";

    private final DetectedActivity mostProbableActivity;
    private final long time;
    private final long elapsedRealtimeMillis;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time, long elapsedRealtimeMillis) {
        this.mostProbableActivity = mostProbableActivity;
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPE);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        return new ActivityRecognitionResult(
                new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN),
                        intent.getIntExtra(EXTRA_CONFIDENCE, 0)),
                intent.getLongExtra(EXTRA_TIME, 0L),
                intent.getLongExtra(EXTRA_ELAPSED, 0L));
    }

    /** Puts this result into the intent's extras. */
    public Intent writeTo(Intent intent) {
        return intent.putExtra(EXTRA_TYPE, mostProbableActivity.getType())
                .putExtra(EXTRA_CONFIDENCE, mostProbableActivity.getConfidence())
                .putExtra(EXTRA_TIME, time)
                .putExtra(EXTRA_ELAPSED, elapsedRealtimeMillis);
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }

    public long getTime() {
        return time;
    }

    public long getElapsedRealtimeMillis() {
        return elapsedRealtimeMillis;
    }
}
