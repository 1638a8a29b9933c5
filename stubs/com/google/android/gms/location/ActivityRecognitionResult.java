// Stand-in for Google Play services' ActivityRecognitionResult, not the vendor's code: the result
// travels in an intent extra.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {
    public static final String EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";
    private final DetectedActivity activity;
    private final long time;
    private final long elapsedRealtimeMillis;

    public ActivityRecognitionResult(DetectedActivity activity, long time, long elapsedRealtimeMillis) {
        this.activity = activity;
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA + ".type");
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA + ".type", DetectedActivity.UNKNOWN),
                intent.getIntExtra(EXTRA + ".confidence", 0)), intent.getLongExtra(EXTRA + ".time", 0L), intent.getLongExtra(EXTRA + ".elapsed", 0L));
    }

    public DetectedActivity getMostProbableActivity() {
        return activity;
    }
}
