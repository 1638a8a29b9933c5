/*
 * Tracks whether the device is in a vehicle and whether it is moving, using Google Play Services
 * activity recognition. The constructor builds and connects a GoogleApiClient. On connection,
 * startUpdates registers a PendingIntent aimed at BxActivityService, and each detected activity is
 * fed through onActivityUpdate. That method updates two parallel state machines (vehicle and
 * moving), persists every field to the app settings, logs the result and dispatches change events
 * through NetworkEventDispatcher. load restores the persisted state, stop resets it and
 * unregisters updates, and release tears down the client.
 */
package com.rallerix.library;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

public class ActivityMonitor {
	/**
	 * Owner that supplies the settings store, the approval pause flag and the time series that
	 * sets the update interval.
	 */
	private BandwidthManager app = null;
	private GoogleApiClient apiClient = null;
	/**
	 * Non-null while an update request is outstanding; startUpdates, stop and isUpdating all key
	 * off this field.
	 */
	private PendingResult<Status> activityUpdatesResult = null;
	/**
	 * Built once and reused so that removeActivityUpdates cancels with the same intent that was
	 * registered.
	 */
	private PendingIntent updatesIntent = null;
	
	/**
	 * Server time of the previous logged update; 0 means none yet, so the first log line reports a
	 * duration of 0.
	 */
	private Long lastLogTicks = Long.valueOf(0);
	/**
	 * Confidence threshold: an update whose confidence is below this value leaves both inVehicle
	 * and moving unchanged.
	 */
	private Integer inVehicleThreshold = 50;
	private Integer lastActivityType = DetectedActivity.UNKNOWN;
	private Boolean enabled = false;
	private Boolean inVehicle = false;
	/**
	 * Start time of the current or latest vehicle period; 0 means never set, and the duration
	 * getters return 0 in that case.
	 */
	private Long inVehicleTicks = Long.valueOf(0);
	/**
	 * Previous start time, kept so that a quick switch back can restore it.
	 */
	private Long inVehicleLastTicks = Long.valueOf(0);
	private Long outVehicleTicks = Long.valueOf(0);
	private Long outVehicleLastTicks = Long.valueOf(0);
	private Boolean moving = false;
	private Long movingTicks = Long.valueOf(0);
	private Long movingLastTicks = Long.valueOf(0);
	private Long stillTicks = Long.valueOf(0);
	private Long stillLastTicks = Long.valueOf(0);
	/**
	 * 3 * 1000 * 60 = 180000 ms, i.e. three minutes.
	 */
	private Long minSwitchMillis = 3 * 1000L * 60L;
	
	/**
	 * Set once connect has issued a connection attempt and cleared again by release.
	 */
	private Boolean connectRequested = false;
	
	private final String updateAction = "recognition.updated.action";
	
	public ActivityMonitor(BandwidthManager app) {
		this.app = app;
		connect();
	}
	
	/**
	 * Each persisted value overrides the field, with the current field value used as the default
	 * when the key is absent.
	 */
	public void load() {
		inVehicle = app.getSettings().getBoolean("ActivityInVehicle", inVehicle);
		inVehicleTicks = app.getSettings().getLong("ActivityInVehicleTicks", inVehicleTicks);
		inVehicleLastTicks = app.getSettings().getLong("ActivityInVehicleLastTicks", inVehicleLastTicks);
		outVehicleTicks = app.getSettings().getLong("ActivityOutVehicleTicks", outVehicleTicks);
		outVehicleLastTicks = app.getSettings().getLong("ActivityOutVehicleLastTicks", outVehicleLastTicks);
		moving = app.getSettings().getBoolean("ActivityMoving", moving);
		movingTicks = app.getSettings().getLong("ActivityMovingTicks", movingTicks);
		movingLastTicks = app.getSettings().getLong("ActivityMovingLastTicks", movingLastTicks);
		stillTicks = app.getSettings().getLong("ActivityStillTicks", stillTicks);
		stillLastTicks = app.getSettings().getLong("ActivityStillLastTicks", stillLastTicks);
		enabled = app.getSettings().getBoolean("ActivityIsEnabled", enabled);
	}
	
	public void release() {
		try {
			if (apiClient != null) {
				// Updates are removed only if a request was made and the client is still
				// connected.
				if ((activityUpdatesResult != null) && apiClient.isConnected())
					ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, updatesIntent);
				activityUpdatesResult = null;
				apiClient.disconnect();
				apiClient = null;
				connectRequested = false;
			}
		} catch (Throwable t) {
			Logger.logError(t);
		}
	}
	
	public Boolean isEnabled() {
		return enabled;
	}
	
	public Boolean isInVehicle() {
		return inVehicle;
	}
	
	/**
	 * Example: inVehicleTicks=100000, outVehicleTicks=400000, now=1000000, not in vehicle gives
	 * 900000 - 600000 = 300000, the length of the finished vehicle period.
	 */
	public Long getInVehicleDuration() {
		if (inVehicleTicks == 0)
			return Long.valueOf(0);
		Long result = Clock.getServerTime() - inVehicleTicks;
		if (!inVehicle && (outVehicleTicks > 0))
			result -= (Clock.getServerTime() - outVehicleTicks);
		return result;
	}
	
	public Long getOutVehicleDuration() {
		if (outVehicleTicks == 0)
			return Long.valueOf(0);
		Long result = Clock.getServerTime() - outVehicleTicks;
		if (inVehicle && (inVehicleTicks > 0))
			result -= (Clock.getServerTime() - inVehicleTicks);
		return result;
	}
	
	public Boolean isMoving() {
		return moving;
	}
	
	/**
	 * Same scheme as the vehicle getters: while still, the result is stillTicks - movingTicks;
	 * while moving, it is the time elapsed since movingTicks.
	 */
	public Long getMovingDuration() {
		if (movingTicks == 0)
			return Long.valueOf(0);
		Long result = Clock.getServerTime() - movingTicks;
		if (!moving && (stillTicks > 0))
			result -= (Clock.getServerTime() - stillTicks);
		return result;
	}
	
	public Long getStillDuration() {
		if (stillTicks == 0)
			return Long.valueOf(0);
		Long result = Clock.getServerTime() - stillTicks;
		if (moving && (movingTicks > 0))
			result -= (Clock.getServerTime() - movingTicks);
		return result;
	}
	
	public void onActivityUpdate(Integer activityType, Integer confidence) {
		// The first update ever received marks the monitor enabled and persists that flag.
		if (!enabled) {
			enabled = true;
			app.getSettings().putBoolean("ActivityIsEnabled", enabled);
			app.getSettings().commit();
		}
		
		// A repeated activity type returns early, so repeats cause no state change, persistence,
		// log or event.
		if (lastActivityType == activityType)
			return;
		lastActivityType = activityType;
		
		// UNKNOWN and TILTING are still stored as the last type, but they never change state.
		if ((activityType == DetectedActivity.UNKNOWN) || (activityType == DetectedActivity.TILTING))
			return;
		
		Boolean newInVehicle = false;
		// With high confidence, any type other than vehicle or bicycle sets newInVehicle false,
		// including STILL and WALKING.
		if (confidence < inVehicleThreshold) {
			newInVehicle = inVehicle;
		} else if ((activityType == DetectedActivity.IN_VEHICLE) || (activityType == DetectedActivity.ON_BICYCLE)) {
			newInVehicle = true;
		}
		Boolean inVehicleChanged = (inVehicle != newInVehicle);
		inVehicle = newInVehicle;
		// The first entry into a state stamps both its start and its previous start with the
		// current time.
		if (inVehicle && (inVehicleTicks == 0L)) {
			inVehicleTicks = Clock.getServerTime();
			inVehicleLastTicks = Clock.getServerTime();
		}
		if (!inVehicle && (outVehicleTicks == 0L)) {
			outVehicleTicks = Clock.getServerTime();
			outVehicleLastTicks = Clock.getServerTime();
		}
		// A switch back within minSwitchMillis restores the previous start time
		if (inVehicleChanged) {
			if (inVehicle) {
				// Example: out since 100000, back in vehicle at 220000; 120000 < 180000, so the
				// out start is rolled back and inVehicleTicks is kept, and the short out period is
				// dropped.
				if ((Clock.getServerTime() - outVehicleTicks) < minSwitchMillis)
					outVehicleTicks = outVehicleLastTicks;
				else {
					// A long enough absence starts a new vehicle period while the old start is
					// saved.
					inVehicleLastTicks = inVehicleTicks;
					inVehicleTicks = Clock.getServerTime();
				}
			} else {
				if ((Clock.getServerTime() - inVehicleTicks) < minSwitchMillis)
					inVehicleTicks = inVehicleLastTicks;
				else {
					outVehicleLastTicks = outVehicleTicks;
					outVehicleTicks = Clock.getServerTime();
				}
			}
		}
		
		// Moving covers vehicle, bicycle, on foot, running and walking; with high confidence,
		// STILL makes it false.
		Boolean newMoving = false;
		if (confidence < inVehicleThreshold) {
			newMoving = moving;
		} else if ((activityType == DetectedActivity.IN_VEHICLE)
				|| (activityType == DetectedActivity.ON_BICYCLE)
				|| (activityType == DetectedActivity.ON_FOOT)
				|| (activityType == DetectedActivity.RUNNING)
				|| (activityType == DetectedActivity.WALKING)) {
			newMoving = true;
		}
		Boolean movingChanged = (moving != newMoving);
		moving = newMoving;
		if (moving && (movingTicks == 0L)) {
			movingTicks = Clock.getServerTime();
			movingLastTicks = Clock.getServerTime();
		}
		if (!moving && (stillTicks == 0L)) {
			stillTicks = Clock.getServerTime();
			stillLastTicks = Clock.getServerTime();
		}
		if (movingChanged) {
			if (moving) {
				if ((Clock.getServerTime() - stillTicks) < minSwitchMillis)
					stillTicks = stillLastTicks;
				else {
					movingLastTicks = movingTicks;
					movingTicks = Clock.getServerTime();
				}
			} else {
				if ((Clock.getServerTime() - movingTicks) < minSwitchMillis)
					movingTicks = movingLastTicks;
				else {
					stillLastTicks = stillTicks;
					stillTicks = Clock.getServerTime();
				}				
			}
		}
		
		// Keys match those read by load and written by stop, so the state survives restarts.
		app.getSettings().putBoolean("ActivityInVehicle", inVehicle);
		app.getSettings().putLong("ActivityInVehicleTicks", inVehicleTicks);
		app.getSettings().putLong("ActivityInVehicleLastTicks", inVehicleLastTicks);
		app.getSettings().putLong("ActivityOutVehicleTicks", outVehicleTicks);
		app.getSettings().putLong("ActivityOutVehicleLastTicks", outVehicleLastTicks);
		app.getSettings().putBoolean("ActivityMoving", moving);
		app.getSettings().putLong("ActivityMovingTicks", movingTicks);
		app.getSettings().putLong("ActivityMovingLastTicks", movingLastTicks);
		app.getSettings().putLong("ActivityStillTicks", stillTicks);
		app.getSettings().putLong("ActivityStillLastTicks", stillLastTicks);
		app.getSettings().commit();
		
		// Any type not listed keeps the label "unknown".
		String typeName = "unknown";
		switch (activityType) {
		case DetectedActivity.IN_VEHICLE:
			typeName = "in vehicle";
			break;
		case DetectedActivity.ON_BICYCLE:
			typeName = "on bicycle";
			break;
		case DetectedActivity.ON_FOOT:
			typeName = "on foot";
			break;
		case DetectedActivity.RUNNING:
			typeName = "running";
			break;
		case DetectedActivity.STILL:
			typeName = "still";
			break;
		case DetectedActivity.TILTING:
			typeName = "tilting";
			break;
		case DetectedActivity.UNKNOWN:
			typeName = "unknown";
			break;
		case DetectedActivity.WALKING:
			typeName = "walking";
			break;
		default:
			break;
		}
		
		Long lastLogDiff = 0L;
		// lastLogDiff stays 0 until a previous log time exists.
		if (lastLogTicks > 0)
			lastLogDiff = Clock.getServerTime() - lastLogTicks;
		Logger.log("Activity " + typeName
				+ " (" + confidence.toString() + "%)"
				+ " since " + FormatUtil.formatDuration(lastLogDiff, false)
				+ ", " + (inVehicle ? "" : "not ") + "in vehicle"
				+ ", " + (moving ? "moving" : "still"));
		lastLogTicks = Clock.getServerTime();
		
		// Events fire only after the new state has been persisted, so listeners reading settings
		// see the updated values.
		if (inVehicleChanged) {
			if (inVehicle)
				NetworkEventDispatcher.notifyActivityInVehicle();
			else
				NetworkEventDispatcher.notifyActivityOutOfVehicle();
		}
		
		if (movingChanged) {
			if (moving)
				NetworkEventDispatcher.notifyActivityMoving();
			else
				NetworkEventDispatcher.notifyActivityStill();
		}
	}
	
	private void connect() {
		try {
			// A client is built only when none exists; after release sets it to null, connect can
			// build a new one.
			if (apiClient == null) {
				Logger.log("Attempt to connect to Google api (activity)");
				apiClient = new GoogleApiClient.Builder(BandwidthManager.getAppContext())
					.addApi(ActivityRecognition.API)
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnectionSuspended(int code) {
							try {
								Logger.log("Google api connection suspended (activity): " + Integer.toString(code));
							} catch (Throwable t) {
								Logger.logError(t);
							}
						}
						
						@Override
						public void onConnected(Bundle data) {
							try {
								Logger.log("Google api connection succeeded (activity)");
								// Not forced, so a request that is already active is left in
								// place.
								startUpdates(false);
							} catch (Throwable t) {
								Logger.logError(t);
							}
						}
					}).build();
				apiClient.connect();
				connectRequested = true;
			}
		} catch (Throwable t) {
			// Build or connect failures are logged as text and leave connectRequested false.
			Logger.log(t.toString());
		}
	}
	
	public Boolean isConnectRequested() {
		return connectRequested;
	}
	
	public void startUpdates(Boolean force) {
		try {
			// Returns silently while approval is paused or the client is absent or unconnected;
			// onConnected calls this method again once a connection is made.
			if (app.getApproval().isPaused())
				return;
			if (apiClient == null)
				return;
			if (!apiClient.isConnected())
				return;
			// Forcing removes the current request first, so it is re-registered with the interval
			// in effect now.
			if (force && (activityUpdatesResult != null)) {
				ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, updatesIntent);
				activityUpdatesResult = null;
				Logger.log("Activity updates stopped");
			}
			if (activityUpdatesResult == null) {
				if (updatesIntent == null) {
					Intent intent = new Intent(BandwidthManager.getAppContext(), BxActivityService.class);
					intent.setAction(updateAction);
					// Request code 0 with FLAG_UPDATE_CURRENT, so later calls refresh the extras
					// of the same PendingIntent.
					updatesIntent = PendingIntent.getService(BandwidthManager.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				activityUpdatesResult = ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
						apiClient, app.getTimeSeries().getInterval(77), updatesIntent);
				// The callback only logs the outcome; activityUpdatesResult stays set even when
				// registering fails.
				activityUpdatesResult.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						try {
							if (status.isSuccess()) {
								Logger.log("Activity updates started");
							} else {
								Logger.log("Activity registering failed: " + status.getStatusMessage());
							}
						} catch (Throwable t) {
							Logger.logError(t);
						}
					}
				});
			}
		} catch (java.lang.IllegalStateException t) {
			// ignored
		} catch (SecurityException se) {
			Logger.log("Activity registering does not have permission");
		} catch (Throwable t) {
			Logger.logError(t);
		}
	}
	
	/**
	 * Does nothing unless a request is active. When the monitor is enabled, every tick is zeroed
	 * and enabled is persisted as false, so the next update re-enables it and starts fresh
	 * periods.
	 */
	public synchronized void stop() {
		try {
			if (activityUpdatesResult != null) {
				if (enabled) {
					lastActivityType = DetectedActivity.UNKNOWN;
					inVehicle = false;
					outVehicleTicks = 0L;
					inVehicleTicks = 0L;
					outVehicleLastTicks = 0L;
					inVehicleLastTicks = 0L;
					moving = false;
					movingTicks = 0L;
					movingLastTicks = 0L;
					stillTicks = 0L;
					stillLastTicks = 0L;
					enabled = false;
					app.getSettings().putBoolean("ActivityInVehicle", inVehicle);
					app.getSettings().putLong("ActivityInVehicleTicks", inVehicleTicks);
					app.getSettings().putLong("ActivityInVehicleLastTicks", inVehicleLastTicks);
					app.getSettings().putLong("ActivityOutVehicleTicks", outVehicleTicks);
					app.getSettings().putLong("ActivityOutVehicleLastTicks", outVehicleLastTicks);
					app.getSettings().putBoolean("ActivityMoving", moving);
					app.getSettings().putLong("ActivityMovingTicks", movingTicks);
					app.getSettings().putLong("ActivityMovingLastTicks", movingLastTicks);
					app.getSettings().putLong("ActivityStillTicks", stillTicks);
					app.getSettings().putLong("ActivityStillLastTicks", stillLastTicks);
					app.getSettings().putBoolean("ActivityIsEnabled", enabled);
					app.getSettings().commit();
				}
				if ((apiClient != null) && apiClient.isConnected())
					ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, updatesIntent);
				activityUpdatesResult = null;
				Logger.log("Activity updates stopped");
			}
		} catch (java.lang.IllegalStateException t) {
			// ignored
		} catch (SecurityException se) {
			Logger.log("Activity registering does not have permission");
		} catch (Throwable t) {
			Logger.logError(t);
		}
	}
	
	/**
	 * True between a request in startUpdates and its removal in stop, release or a forced restart.
	 */
	public Boolean isUpdating() {
		return (activityUpdatesResult != null);
	}
}
