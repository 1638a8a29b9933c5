package com.ralnonex.data.lib.indooroutdoor.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.model.DetectionState;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.indooroutdoor.model.Trigger;
import com.ralnonex.data.lib.indooroutdoor.sensor.AlarmReceiver;
import com.ralnonex.data.lib.indooroutdoor.sensor.PowerConnectionReceiver;
import com.ralnonex.data.lib.indooroutdoor.sensor.ScreenOnReceiver;
import com.ralnonex.data.lib.indooroutdoor.sensor.UserActivityIntentService;
import com.ralnonex.data.lib.indooroutdoor.sensor.WifiConnectionReceiver;
import com.ralnonex.data.lib.indooroutdoor.util.Conditions;
import com.ralnonex.data.lib.indooroutdoor.util.FlowFileUtils;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;
import com.ralnonex.data.lib.indooroutdoor.util.PermissionUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class IndoorOutdoorClient extends BroadcastReceiver implements
GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	public interface IndoorOutdoorListener {
		public void onDetectionChanged(DetectionResult detection);
	}

	private static final String TAG = "IndoorOutdoorClient";

	public static final String MODE_EXTRA = "MODE_EXTRA";
	public static final String CLIENT_EXTRA = "CLIENT_EXTRA";
	public static final String TRIGGER_EXTRA = "TRIGGER_EXTRA";

	// Trigger alarm interval in hours
	private static final int ALARM_INTERVAL_HOURS = 2;

	// Short and long UA intervals
	private static final long UA_LONG_INTERVAL_MILLI = TimeUnit.SECONDS.toMillis(60);
	private static final long UA_SHORT_INTERVAL_MILLI = TimeUnit.SECONDS.toMillis(5);

	// Time interval for trigger alarm
	private static final long ALARM_INTERVAL_MILLI = TimeUnit.HOURS.toMillis(ALARM_INTERVAL_HOURS);

	public enum REQUEST_TYPE {START_LONG_INTERVAL, START_SHORT_INTERVAL, STOP};
	
	private Context ctx;
	private IndoorOutdoorListener listener;
	private GoogleApiClient googleApiClient;
	private REQUEST_TYPE gmsRequestType;
	private boolean gmsRequestInProgress;

	private PendingIntent userActivityPendingIntent;

	private DetectionResult latestDetection;

	private static boolean hasPermissions(Context ctx) {
		String fineLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
		String coarseLocationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;

		return PermissionUtils.granted(ctx, fineLocationPermission, coarseLocationPermission);
	}

	/**
	 * Instantiate IndoorOutdoorClient to receive location information
	 * @param context The context to attach to the client. Should be a process context.
	 * @param listener An implementation of IndoorOutdoorListener
	 */

	public IndoorOutdoorClient(Context context, IndoorOutdoorListener listener) {
		this.ctx = context.getApplicationContext(); // Use application context to avoid memory leaks
		this.listener = listener;
		this.latestDetection = getLatestDetection();

		initGooglePlayServicesClient();

		Intent intent = new Intent(ctx, UserActivityIntentService.class);
		this.userActivityPendingIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.gmsRequestInProgress = false;
	}

	/**
	 * Static implementation of init().
	 * Enables detection triggers (Wifi, Power and Screen on) and starts user activity updates with a long interval.
	 * No detections are carried out unless one of the triggers fires.
	 *
	 * @param ctx Context.
	 */

	public static void init(final Context ctx) {
		if(hasPermissions(ctx)) {
			IndoorOutdoorLogger.d(ctx, TAG, "In IndoorOutdoorClient init()");

			// Enable detection triggers (wifi, power & screen on)
			enableReceivers(ctx);
			setupDetectionTriggerAlarm(ctx);

			// Create a new instance of client
			IndoorOutdoorClient client = new IndoorOutdoorClient(ctx, null);

			// Start user activity updates (user activity updates must be enabled for screen on receiver to work)
			client.startUserActivityUpdates();
		}
	}

	/**
	 * Non-static implementation of init(). @see init(Context ctx)
	 */

	public void init() {
		if(hasPermissions(ctx)) {
			IndoorOutdoorLogger.d(ctx, TAG, "In IndoorOutdoorClient init()");

			// Enable detection triggers (wifi, power & screen on)
			enableReceivers(ctx);
			setupDetectionTriggerAlarm(ctx);

			startUserActivityUpdates();
		}
	}

	/**
	 * Non-static implementation of cancel(). @see cancel(Context ctx)
	 */

	public void cancel() {
		if(hasPermissions(ctx)) {
			IndoorOutdoorLogger.d(ctx, TAG, "In IndoorOutdoorClient cancel()");

			// Disable receivers
			disableReceivers(ctx);
			cancelDetectionTriggerAlarm(ctx);

			// Stop user activity updates
			stopUserActivityUpdates();
		}
	}

	/**
	 * Static implementation of cancel().
	 * Disables detection triggers (Wifi, Power and Screen on) and stops any active user activity updates.
	 *
	 * @param ctx Context.
	 */

	public static void cancel(Context ctx) {
		if(hasPermissions(ctx)) {
			IndoorOutdoorLogger.d(ctx, TAG, "In IndoorOutdoorClient cancel()");

			// Disable receivers
			disableReceivers(ctx);
			cancelDetectionTriggerAlarm(ctx);

			// Create a new instance of client
			IndoorOutdoorClient client = new IndoorOutdoorClient(ctx, null);

			// Stop user activity updates
			client.stopUserActivityUpdates();
		}
	}

	/**
	 * Registers this receiver for detection and service shutdown broadcasts.
	 * Call this method onStart().
	 */

	public void connect() {
		if(hasPermissions(ctx)) {
			ctx.registerReceiver(this, new IntentFilter("IndoorOutdoorDetection"));
			ctx.registerReceiver(this, new IntentFilter("IndoorOutdoorServiceShutdown"));
		}
	}

	/**
	 * Unregisters this receiver so it can be registered again later.
	 * Call this method onStop().
	 */

	public void disconnect() {
		if(hasPermissions(ctx)) {
			try {
				ctx.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				IndoorOutdoorLogger.w(ctx, TAG, e.getMessage());
			}
		}
	}

	/**
	 * Request periodic ActivityRecognition updates with a long interval.
	 * If an interval is already set, it will be replaced.
	 */

	public boolean startUserActivityUpdates() {
		IndoorOutdoorLogger.d(ctx, TAG, "Starting activity updates request (long interval).");
		return setUserActivityUpdates(REQUEST_TYPE.START_LONG_INTERVAL);
	}

	/**
	 * Request periodic ActivityRecognition updates with a short interval.
	 * If an interval is already set, it will be replaced.
	 */

	public boolean startUserActivityRealTimeUpdates() {
		IndoorOutdoorLogger.d(ctx, TAG, "Starting activity updates request (short interval).");
		return setUserActivityUpdates(REQUEST_TYPE.START_SHORT_INTERVAL);
	}

	/**
	 * Stops any active ActivityRecognition updates.
	 */

	public boolean stopUserActivityUpdates() {
		IndoorOutdoorLogger.d(ctx, TAG, "Stopping activity updates.");
		return setUserActivityUpdates(REQUEST_TYPE.STOP);
	}

	/**
	 * Returns the latest detection, loading the saved one from cache if needed.
	 * @return Saved Detection result
	 */

	public DetectionResult getLatestDetection() {
		if(hasPermissions(ctx)) {
			if(latestDetection == null) {
				latestDetection = DetectionResult.loadFromCache(ctx);
			}
			return latestDetection;
		}else{
			return DetectionResult.getEmpty();
		}
	}

	/**
	 * Returns the saved detection if its environment is known, its confidence is high enough
	 * and it is recent enough. Otherwise the returned environment will be set to UNKNOWN.
	 *
	 * @param age Maximum age of the latest detection result.
	 * @param minConfidence Minimum confidence.
	 * @return Saved Detection result or DetectionResult.getEmpty()
	 */

	public static DetectionResult getLatestDetection(Context ctx, long age, double minConfidence) {
		if(age <= 0) {
			throw new IllegalArgumentException("Age has to be a positive number.");
		}else if(minConfidence < 0 || minConfidence > 1) {
			throw new IllegalArgumentException("Minimum confidence has to be between 0 and 1.");
		}
		// Create a new instance of client to use class methods
		IndoorOutdoorClient client = new IndoorOutdoorClient(ctx, null);

		// Grab latest detection from local storage
		DetectionResult latestDetection = client.getLatestDetection();

		if(latestDetection.environment != Environment.UNKNOWN) {
			// Check if detection confidence is above or equal to minimum confidence
			if(latestDetection.confidence >= minConfidence) {
				// Check if detection is recent
				if(latestDetection.isTimestampValid(age)) {
					return latestDetection;
				}
			}
		}

		// Something's wrong, return empty detection result
		return DetectionResult.getEmpty();
	}

	/**
	 * Used to debug IndoorOutdoorManager.
	 * @return All saved Indoor Outdoor manager detection logs
	 */

	public String[] getManagerDetectionLogs() {
		if(ctx != null) {
			IndoorOutdoorLogger.d(ctx, TAG, "Getting manager detection logs.");

			try {
				// Read all saved flow logs with tag DEBUG_STAT
				String[] logs = FlowFileUtils.r(ctx, "DEBUG_STAT")
						.replace("DEBUG_STAT: ", "")
						.replace(";", " | ")
						.split("\n");

				return logs;
			} catch (FileNotFoundException e) {
				IndoorOutdoorLogger.e(ctx, TAG, "Flow logs file not found.");
			} catch (IOException e) {
				IndoorOutdoorLogger.e(ctx, TAG, "Flow logs IOException " + e.getMessage());
			}
		}

		return null;
	}

	/**
	 * Change detection mode to SHORT and run a detection.
	 */

	public void startShortDetection(Trigger trigger) {
		IndoorOutdoorLogger.d(ctx, TAG, "In startShortDetection");
		Intent intent = new Intent(ctx, IndoorOutdoorService.class);
		intent.putExtra(MODE_EXTRA, IndoorOutdoorService.DETECTION_SHORT);
		intent.putExtra(CLIENT_EXTRA, TAG);
		intent.putExtra(TRIGGER_EXTRA, trigger.toInt());
		ctx.startService(intent);
	}

	/**
	 * Starts a loop detection for the given client.
	 */

	public void startLoopDetection(Trigger trigger, String clientIdentifier) {
		IndoorOutdoorLogger.d(ctx, TAG, "In startLoopDetection");
		Intent intent = new Intent(ctx, IndoorOutdoorService.class);
		intent.putExtra(MODE_EXTRA, IndoorOutdoorService.DETECTION_LOOP);
		intent.putExtra(CLIENT_EXTRA, clientIdentifier);
		intent.putExtra(TRIGGER_EXTRA, trigger.toInt());
		ctx.startService(intent);
	}

	/**
	 * Stops an active loop detection.
	 */

	public void cancelLoopDetection(String clientIdentifier) {
		IndoorOutdoorLogger.d(ctx, TAG, "In cancelLoopDetection");
		Intent intent = new Intent(ctx, IndoorOutdoorService.class);
		intent.putExtra(MODE_EXTRA, -1L);
		intent.putExtra(CLIENT_EXTRA, clientIdentifier);
		ctx.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		IndoorOutdoorLogger.v(TAG, "IndoorOutdoorClient onReceive");
		ctx = context.getApplicationContext();

		String action = intent.getAction();

		if(action.equalsIgnoreCase("IndoorOutdoorDetection")) {
			Bundle extra = intent.getExtras();

			// Get detection data
			String environment = extra.getString("IndoorOutdoorDetectionEnvironment");
			Double detectionConfidence = extra.getDouble("IndoorOutdoorDetectionConfidence");
			String detector = extra.getString("IndoorOutdoorDetectionDetector");
			String detectionState = extra.getString("IndoorOutdoorDetectionState");

			// Create new Detection
			latestDetection = new DetectionResult(Environment.fromString(environment),
					detectionConfidence,
					detector,
					DetectionState.fromString(detectionState));

			// Fire the event
			if(listener != null) {
				listener.onDetectionChanged(latestDetection);

				IndoorOutdoorLogger.d(ctx, TAG, String.format("Detected environment: %s | %s", environment, detectionConfidence.toString()));
			}
		}
		else if(action.equalsIgnoreCase("IndoorOutdoorServiceShutdown")) {
			// When service shuts down, set a long interval for UserActivity
			// to avoid very frequent UserActivity updates.
			IndoorOutdoorLogger.d(ctx, TAG, "Service is shutting down, setting activity updates interval.");
			startUserActivityUpdates();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Cache latest location
		Conditions.saveLocationToCache(ctx, location.getLatitude(), location.getLongitude());

		// Remove location updates (we only need one location)
		if(googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		if(hasPermissions(ctx)) {
			IndoorOutdoorLogger.d(ctx, TAG, "IndoorOutdoorClient onConnected (gms)");

			if (googleApiClient != null && googleApiClient.isConnected()) {
				if (Conditions.getLatestLocationFromCache(ctx) == null) {
					// No cached location, use the last known one
					Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

					if (lastKnownLocation != null) {
						Conditions.saveLocationToCache(ctx, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
					}
				}

				switch (gmsRequestType) {
					case START_LONG_INTERVAL:
						// Request a new activity update and switch to long interval
						ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient,
								userActivityPendingIntent);
						ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
								googleApiClient,
								UA_LONG_INTERVAL_MILLI,
								userActivityPendingIntent);
						break;
					case START_SHORT_INTERVAL:
						// Request a new activity update and switch to short interval
						ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient,
								userActivityPendingIntent);
						ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
								googleApiClient,
								UA_SHORT_INTERVAL_MILLI,
								userActivityPendingIntent);
						break;
					case STOP:
						// Stop receiving activity updates
						ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient,
								userActivityPendingIntent);
						break;
				}

				gmsRequestInProgress = false;
				googleApiClient.disconnect(); // Disconnect, we're done with Google Play Services
			}
		}
	}

	@Override
	public void onConnectionSuspended(int statusCode) {
		IndoorOutdoorLogger.d(ctx, TAG, "IndoorOutdoorClient onConnectionSuspended");
		gmsRequestInProgress = false;
		googleApiClient = null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		IndoorOutdoorLogger.d(ctx, TAG, "IndoorOutdoorClient onConnectionFailed");
		gmsRequestInProgress = false;
	}

	private boolean isGooglePlayServicesAvailable() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
		return (resultCode == ConnectionResult.SUCCESS);
	}

	private void initGooglePlayServicesClient() {
		if(googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(ctx)
					.addApi(LocationServices.API)
					.addApi(ActivityRecognition.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}
	}

	private boolean setUserActivityUpdates(REQUEST_TYPE action) {
		gmsRequestType = action;

		// If Google Play Services is available, request activity updates
		if(isGooglePlayServicesAvailable()) {
			// If there's no Google Play Services connection in progress, open a new one
			if(!gmsRequestInProgress) {
				// Setup a new GoogleApiClient
				initGooglePlayServicesClient();

				if (googleApiClient != null) {
					// Start connection
					googleApiClient.connect();
					gmsRequestInProgress = true;

					// Indicate that all went smoothly
					return true;
				}
			}
		}

		// Something must've went wrong
		return false;
	}

	private static void setupDetectionTriggerAlarm(Context ctx) {
		// Setup alarm
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancel previously set alarm for the same pending intent
		alarmManager.cancel(pendingIntent);

		// Set alarm to occur every x hours
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.HOUR_OF_DAY, ALARM_INTERVAL_HOURS);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), ALARM_INTERVAL_MILLI, pendingIntent);

		IndoorOutdoorLogger.d(ctx, TAG, String.format("Trigger alarm set for %d hours from now.", ALARM_INTERVAL_HOURS));
	}

	private static void cancelDetectionTriggerAlarm(Context ctx) {
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	private static void enableReceivers(Context context) {
		// Enable Detection triggers:
		// wifi receiver, battery receiver and screen on receiver
		enableComponent(context, WifiConnectionReceiver.class);
		enableComponent(context, PowerConnectionReceiver.class);
		enableComponent(context, ScreenOnReceiver.class);
	}

	private static void disableReceivers(Context context) {
		// Disable Detection triggers:
		// wifi receiver, battery receiver and screen on receiver
		disableComponent(context, WifiConnectionReceiver.class);
		disableComponent(context, PowerConnectionReceiver.class);
		disableComponent(context, ScreenOnReceiver.class);
	}

	private static void enableComponent(Context context, Class<?> component) {
		ComponentName connectionReceiverComponent = new ComponentName(context, component);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(connectionReceiverComponent,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	private static void disableComponent(Context context, Class<?> component) {
		ComponentName connectionReceiverComponent = new ComponentName(context, component);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(connectionReceiverComponent,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

}
