// Stand-in for Google Play services' ActivityRecognition, not the vendor's code: requests are
// accepted; with no recognition service on the device no update is ever delivered.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class ActivityRecognition {
    public static final Api<Void> API = new Api<>("ActivityRecognition.API");
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    private ActivityRecognition() {
    }

    public static final class ActivityRecognitionApi {
        public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long intervalMillis, PendingIntent intent) {
            return new PendingResult<>(new Status(0, "requested"));
        }

        public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent intent) {
            return new PendingResult<>(new Status(0, "removed"));
        }
    }
}
