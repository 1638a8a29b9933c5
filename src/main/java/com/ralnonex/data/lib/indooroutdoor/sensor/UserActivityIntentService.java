package com.ralnonex.data.lib.indooroutdoor.sensor;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.ralnonex.data.lib.indooroutdoor.model.Trigger;
import com.ralnonex.data.lib.indooroutdoor.services.IndoorOutdoorClient;
import com.ralnonex.data.lib.indooroutdoor.services.MintIntentService;
import com.ralnonex.data.lib.indooroutdoor.util.Conditions;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

/**
 * Receive an intent with Google Activity Recognition API
 * on a new event. If the type and the history of the fetched
 * activity fetches the condition, then start the Indoor/Outdoor detection.
 */
public class UserActivityIntentService extends MintIntentService {

    private static final String TAG = "UserActivityIntentService";

    public UserActivityIntentService() {
        super("UserActivityIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Return if the result of activity recognition
        // was not expressed in an Intent.
        if (ActivityRecognitionResult.hasResult(intent)) {
            IndoorOutdoorClient client = new IndoorOutdoorClient(this, null);
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            DetectedActivity activity = result.getMostProbableActivity();
            Integer activityConfidence = activity.getConfidence();
            Integer activityDetectedType = activity.getType();
            String activityName = getNameFromType(activityDetectedType);
            IndoorOutdoorLogger.v(TAG, String.format("User activity: %s (%d%%)", activityName, activityConfidence));

            // A moving activity triggers when it differs from the previous one or is not driving.
            // A repeated driving report, or a switch between two driving types, does not trigger.
            if (Conditions.isTypeMoving(activityDetectedType) &&
                    (isActivityChanged(activityDetectedType) || Conditions.isTypeNotDriving(activityDetectedType))) {

                IndoorOutdoorLogger.d(this, TAG, String.format("Movement user activity: %s (%d%%)", activityName, activityConfidence));
                // Once the consecutive-scan limit is reached, moving activities are only logged.
                if (Conditions.isConsecutiveScansCountExceeded(getApplicationContext())) {
                    IndoorOutdoorLogger.d(this, TAG, "Number of consecutive scans exceeded.");
                } else {
                    IndoorOutdoorLogger.d(this, TAG, "User is moving, trying to get Indoor/Outdoor detection.");
                    IndoorOutdoorLogger.ds(this, String.format("Trigger|UserActivity|%d", activityDetectedType));
                    client.startShortDetection(Trigger.MOTION);
                }
            }
            // This must stay after isActivityChanged, which reads the previous activity from this
            // same cache.
            Conditions.saveUserActivityToCache(this, activityDetectedType, activityConfidence);
        }
    }

    /**
     * If the activity has changed, except of the condition
     * when the latest two activities where related to Driving.
     * @param activityDetectedType activity type
     * @return true if the activity has changed
     */
    private boolean isActivityChanged(int activityDetectedType) {
        // The comparison is against the previously cached activity, before this result is stored.
        int beforeDetectedType = Conditions.getLatestActivityFromCache(this).getType();
        boolean changed = (activityDetectedType != beforeDetectedType);
        boolean isDriving =
                (Conditions.isTypeDriving(activityDetectedType) && Conditions.isTypeDriving(beforeDetectedType));
        // A change between two driving types is not counted as a change.
        changed = changed && !isDriving;
        return changed;
    }

    /**
     * Provides the corresponding string interpretation of an Android activity.
     * @param detectedType activity type
     * @return string interpretation of an Android activity
     */
    private String getNameFromType(int detectedType) {
        // Unlisted types map to "unknown", the same as DetectedActivity.UNKNOWN.
        switch (detectedType) {
            case DetectedActivity.IN_VEHICLE:
                return "in_vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "on_bicycle";
            case DetectedActivity.ON_FOOT:
                return "on_foot";
            case DetectedActivity.STILL:
                return "still";
            case DetectedActivity.UNKNOWN:
                return "unknown";
            case DetectedActivity.TILTING:
                return "tilting";
            case DetectedActivity.WALKING:
                return "walking";
            case DetectedActivity.RUNNING:
                return "running";
        }
        return "unknown";
    }
}
