/*
 * Records the user's detected activity through Google Play services activity recognition. start
 * registers a private broadcast receiver and connects the GoogleApiClient. Once onConnected fires,
 * updates are requested every 10 seconds with a PendingIntent carrying BROADCAST_ACTION, so
 * results come back to that receiver. Each result is handled on the shared thread pool, mapped to
 * a UserActivityType and stored as an ActivityRecognitionReport. The wantToStop flag links stop to
 * the asynchronous connection, so a connection that completes after stop is closed instead of
 * requesting updates.
 */
package com.ralnonex.data.lib.sampler;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.ralnonex.data.lib.model.ActivityRecognitionReport;
import com.ralnonex.data.lib.model.UserActivityType;
import com.ralnonex.data.lib.model.dao.ActivityRecognitionReportDao;
import com.ralnonex.data.lib.util.BusUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ActivityRecognitionSampler extends AbstractSampler implements
                                                                GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * This one action ties the PendingIntent given to the recognition API to the receiver's
     * IntentFilter. Both must use the same string, or results never reach the receiver.
     */
    private static final String BROADCAST_ACTION =
            "com.ralnonex.data.lib.sampler.ActivityRecognitionSampler.BROADCAST_ACTION";

    private static final String TAG = ActivityRecognitionSampler.class.getName();

    private IntentFilter mIntentFilter = new IntentFilter(BROADCAST_ACTION);

    private BroadcastReceiver mBroadcastReceiver = null;

    private GoogleApiClient mGoogleApiClient;

    private Context mContext;

    /**
     * Set by stop and cleared by start. onConnected reads it because connect() completes later,
     * possibly after stop has been called.
     */
    private boolean wantToStop = false;

    private EventBus mEventBus;

    private ThreadPoolExecutor mThreadPoolExecutor;

    /**
     * The client is built here but not connected; connecting begins only in start. The thread pool
     * is supplied by the caller and runs the report inserts.
     */
    public ActivityRecognitionSampler(Context c, ThreadPoolExecutor sThreadPool) {

        mContext = c;
        mGoogleApiClient = new GoogleApiClient.Builder(mContext).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(ActivityRecognition.API).build();

        mEventBus = BusUtils.getEventBus();

        mThreadPoolExecutor = sThreadPool;
    }

    @Override
    public void start() {

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(final Context context, final Intent intent) {
                // The receiver only hands the intent to the thread pool, so the result parsing and
                // database insert run off the main thread, where registerReceiver delivers
                // broadcasts by default.
                mThreadPoolExecutor.execute(new Runnable() {

                    @Override public void run() {
                        if (ActivityRecognitionResult.hasResult(intent) == true) {

                            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

                            DetectedActivity mostProbableActivity = result.getMostProbableActivity();

                            int detectedActivityType = mostProbableActivity.getType();

                            // The detected type is used as an index into
                            // UserActivityType.values(); the type numbers skip 6, so WALKING (7)
                            // and RUNNING (8) sit one place lower in the enum. Types outside the
                            // range are dropped without a report.
                            if (detectedActivityType > -1 && detectedActivityType != 6
                                    && detectedActivityType <= UserActivityType.values().length) {

                                // For example, type 3 reads values()[3] and type 8 reads
                                // values()[7].
                                UserActivityType detectedActivity = UserActivityType.values()[
                                        detectedActivityType > 6 ? detectedActivityType - 1 : detectedActivityType];

                                // The confidence is the API's 0 to 100 score for the most probable
                                // activity and is stored unchanged.
                                int confidence = mostProbableActivity.getConfidence();

                                ActivityRecognitionReport activityRecognitionReport = new ActivityRecognitionReport(
                                        detectedActivity, confidence);

                                // A new DAO is built for each result, using the context delivered
                                // with the broadcast.
                                ActivityRecognitionReportDao activityRecognitionReportDao = new ActivityRecognitionReportDao(
                                        context);
                                activityRecognitionReportDao.insert(activityRecognitionReport);

                            }
                        } else {
                            Log.w(TAG,
                                    "mBroadcastReceiver got intent but no ActivityRecognition data inside its intent");
                        }
                    }
                });
            }
        };

        
        // The receiver is registered before connecting, so the first results requested in
        // onConnected already have a listener.
        mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
        // Cleared before connect(), so that after an earlier stop the coming onConnected requests
        // updates instead of disconnecting.
        wantToStop = false;
        mGoogleApiClient.connect();

    }

    @Override
    public void stop() {

        // Unregistering only when the reference is non-null, and then nulling it, keeps a second
        // stop call from reaching unregisterReceiver, which throws IllegalArgumentException for a
        // receiver that is not registered.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        wantToStop = true;
        // Updates can only be removed through a connected client. If the connection is still
        // pending, wantToStop makes onConnected disconnect it instead.
        if (mGoogleApiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient,
                    getPendingIntent(mContext));
            mGoogleApiClient.disconnect();
        }

        mEventBus.unregister(this);
    }

    @Override public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override public void onConnected(Bundle bundle) {
        if (wantToStop) {
            mGoogleApiClient.disconnect();
        } else {
            // TimeUnit turns 10 seconds into 10000 ms, which becomes the requested detection
            // interval.
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient,
                    TimeUnit.SECONDS.toMillis(10), getPendingIntent(mContext));
        }
    }

    @Override public void onConnectionSuspended(int i) {

    }

    private PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(BROADCAST_ACTION);
        // Request code 0 with the same action gives back a matching PendingIntent on each call, so
        // stop removes exactly the updates that onConnected requested.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
