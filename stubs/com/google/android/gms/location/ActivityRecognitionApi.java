/* Stand-in for Google Play services (the network-measurement collector's calls), not the vendor's code. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity updates delivered to the PendingIntent given, at once and then every interval, a second
 * at least (the fastest rate, an interval of 0, would otherwise hold the main thread). The activity
 * is judged from the speed of the last known location: still, on foot or in a vehicle; unknown
 * without a location.
 */
public class ActivityRecognitionApi {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<PendingIntent, Runnable> updates = new HashMap<>();

    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, final long detectionIntervalMillis,
                                       final PendingIntent callbackIntent) {
        removeActivityUpdates(client, callbackIntent);
        final Context context = client.getContext().getApplicationContext();
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                Intent result = new ActivityRecognitionResult(detect(context), System.currentTimeMillis(),
                        SystemClock.elapsedRealtime()).writeTo(new Intent());
                try {
                    callbackIntent.send(context, 0, result);
                } catch (PendingIntent.CanceledException e) {
                    removeActivityUpdates(null, callbackIntent);
                    return;
                }
                handler.postDelayed(this, Math.max(detectionIntervalMillis, 1000L));
            }
        };
        synchronized (updates) {
            updates.put(callbackIntent, delivery);
        }
        handler.post(delivery);
        return new PendingResult<>(new Status(0, "requested"));
    }

    public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        Runnable delivery;
        synchronized (updates) {
            delivery = updates.remove(callbackIntent);
        }
        if (delivery != null) {
            handler.removeCallbacks(delivery);
        }
        return new PendingResult<>(new Status(0, "removed"));
    }

    private static DetectedActivity detect(Context context) {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location
        }
        if (location == null) {
            return new DetectedActivity(DetectedActivity.UNKNOWN, 100);
        }
        float speed = location.getSpeed();
        int type = speed < 0.5f ? DetectedActivity.STILL : speed < 3f ? DetectedActivity.ON_FOOT : DetectedActivity.IN_VEHICLE;
        return new DetectedActivity(type, 100);
    }
}
