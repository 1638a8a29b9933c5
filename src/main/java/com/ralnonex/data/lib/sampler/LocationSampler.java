/*
 * Records location fixes while started and tags each one with the latest GPS engine state. start
 * connects a GoogleApiClient asynchronously and, on Android versions before 12 with GPS enabled,
 * listens to GpsStatus events. onConnected then stores the last known fused location and requests
 * periodic updates using the LocationRequest built in the constructor. Each update becomes a
 * LocationReport, which a pool thread inserts through the DAO and posts as a sticky event. The
 * wantToStop flag links stop and onConnected, so a connection that completes after stop is torn
 * down instead of starting updates.
 */
package com.ralnonex.data.lib.sampler;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralnonex.data.lib.model.LocationReport;
import com.ralnonex.data.lib.model.dao.LocationReportDao;
import com.ralnonex.data.lib.util.BusUtils;
import com.ralnonex.data.lib.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ThreadPoolExecutor;

public class LocationSampler extends AbstractSampler implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LocationSampler";

    private static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * Preferred update period: 1000 × 10 = 10000 ms.
     */
    public static final int UPDATE_INTERVAL_IN_SECONDS = 10;
    private static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    /**
     * Updates arriving faster than this, 1000 × 1 = 1000 ms, are throttled to this rate.
     */
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private EventBus mEventBus;
    private Context mContext;

    /**
     * Assigned in start, so it is null until then; stop checks for null before removing the
     * listener.
     */
    private LocationManager mlocationManager;
    private boolean isGPSEnabled = false;

    private LocationReportDao mDao;
    private ThreadPoolExecutor mThreadPoolExecutor;

    public GpsLastStatus getGpsLastStatus() {
        return gpsLastStatus;
    }

    public void setGpsLastStatus(GpsLastStatus gpsStatus) {
        gpsLastStatus = gpsStatus;
    }

    /**
     * Folds GPS engine events into gpsLastStatus. A first fix sets GPS_FIX, satellite updates
     * raise the status to GPS_ON without demoting an existing fix, engine start sets GPS_ON, and
     * engine stop sets GPS_OFF. Other events leave the status unchanged.
     */
    public GpsStatus.Listener mGPSStatusListener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    setGpsLastStatus(GpsLastStatus.GPS_FIX);
                    LogUtils.d(TAG, "got event: " + GpsLastStatus.GPS_FIX.toString());
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    if (getGpsLastStatus() != GpsLastStatus.GPS_FIX) {
                        setGpsLastStatus(GpsLastStatus.GPS_ON);
                    }
                    LogUtils.d(TAG, "got event: " + GpsLastStatus.GPS_ON.toString());
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    setGpsLastStatus(GpsLastStatus.GPS_ON);
                    LogUtils.d(TAG, "got event: " + GpsLastStatus.GPS_ON.toString());
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    setGpsLastStatus(GpsLastStatus.GPS_OFF);
                    LogUtils.d(TAG, "got event: " + GpsLastStatus.GPS_OFF.toString());
                    break;
            }
        }
    };

    public enum GpsLastStatus {
        GPS_FIX, GPS_ON, GPS_OFF, UNKNOWN
    }

    /**
     * Written by GPS status callbacks and read in onLocationChanged, so each report carries the
     * state known at the moment of its fix.
     */
    private GpsLastStatus gpsLastStatus = GpsLastStatus.UNKNOWN;


    /**
     * Set by stop and cleared by start; onConnected reads it because connect() returns before the
     * connection completes.
     */
    private boolean wantToStop = false;

    public LocationSampler(Context c, ThreadPoolExecutor stpe, boolean conf) {
        mContext = c;
        mDao = new LocationReportDao(mContext);

        mLocationRequest = LocationRequest.create();

        // conf true asks for the most accurate fixes, false for a balanced, lower-power priority.
        if (conf) {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        buildGoogleApiClient();
        mEventBus = BusUtils.getEventBus();
        mThreadPoolExecutor = stpe;

        gpsLastStatus = GpsLastStatus.UNKNOWN;
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void start() {
        wantToStop = false;
        // Connection is asynchronous; location updates are requested only later, in onConnected.
        mGoogleApiClient.connect();

        mlocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The status listener is added only if GPS was enabled when start() ran. Otherwise
        // gpsLastStatus stays at its last value. Android 12 (S) refuses GpsStatus listeners.
        if (isGPSEnabled && mlocationManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            LogUtils.d(TAG, "add gps status listener");
            mlocationManager.addGpsStatusListener(mGPSStatusListener);
        }
    }

    @Override
    public void stop() {
        wantToStop = true;
        // Updates exist only after a completed connection, so removal and disconnect are skipped
        // otherwise.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        mEventBus.unregister(this);
        // Removal runs even when the listener was never added, for example when GPS was off at
        // start.
        if (mlocationManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            mlocationManager.removeGpsStatusListener(mGPSStatusListener);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Handles stop being called while the asynchronous connect was still pending.
        if (wantToStop) {
            mGoogleApiClient.disconnect();
        } else {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                // The cached fix is tagged UNKNOWN regardless of gpsLastStatus and inserted
                // directly on the callback thread; unlike later fixes, it is not posted to the
                // event bus.
                final LocationReport locationReport = new LocationReport(mLastLocation, GpsLastStatus.UNKNOWN.toString());
                LogUtils.d(TAG, "insert fused last location");
                mDao.insert(locationReport);
            }

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // The report and its GPS state are captured on the callback thread before the pool runs
        // the insert and the sticky post, so a later status change does not alter this report.
        final LocationReport locationReport = new LocationReport(location, getGpsLastStatus().toString());
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mDao.insert(locationReport);
                mEventBus.postSticky(locationReport);
            }
        });
    }


}
