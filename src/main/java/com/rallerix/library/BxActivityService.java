package com.rallerix.library;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class BxActivityService extends IntentService {
    private final String updatedAction = "recognition.updated.action";

    public BxActivityService() {
        super("BxActivityService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {
            Logger.enter("Activity");
            if (updatedAction.equals(workIntent.getAction())) {
                if (ActivityRecognitionResult.hasResult(workIntent)) {
                    ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(workIntent);
                    if (result != null) {
                        DetectedActivity probableActivity = result.getMostProbableActivity();
                        // Each link in the BandwidthManager chain may be null, so the detected
                        // activity is dropped rather than forwarded.
                        if (probableActivity != null && BandwidthManager.getInstance() != null && BandwidthManager.getInstance().getActivityMonitor() != null) {
                            BandwidthManager.getInstance().getActivityMonitor().onActivityUpdate(probableActivity.getType(), probableActivity.getConfidence());
                        }
                    }
                }
            }
            Logger.exit();
        } catch (Throwable e) {
            Logger.error(e, false);
        }
    }
}
