package com.ralnonex.data.lib.indooroutdoor.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;

/**
 * This class contains utility methods for checking different conditions around the environment
 */
public class Conditions {

  /** DEBUG LOG TAG */
  public static final String TAG = "IndoorOutdoorConditions";

  /** Duration in minutes where the cached daytime result is still valid */
  private static final int EXPIRY_DAYTIME = 1;
  /** Duration in minutes where the cached location is still valid */
  private static final int EXPIRY_LOCATION = 180;
  /** Duration in minutes where the cached user activity result is still valid */
  private static final int EXPIRY_USER_ACTIVITY = 1;

  /** Sunrise margin to be applied in minutes */
  private static final int SUNRISE_MARGIN_MINUTES = 10;
  /** Sunset margin to be applied in minutes */
  private static final int SUNSET_MARGIN_MINUTES = -45;

  /** Minimum percent of confidence for an activity result to be taken into account */
  private static final int MOVING_MIN_CONFIDENCE_PERCENT = 30;

  /** Preferences IO file key */
  private static final String IO_FILE_KEY = "io.conditions";
  /** Preferences IO cache key for the daytime result value */
  private static final String IO_DAYTIME_RESULT = "io.conditions.daytime.result";
  /** Preferences IO cache key for the daytime timestamp value (in milliseconds) */
  private static final String IO_DAYTIME_TIMESTAMP = "io.conditions.daytime.timestamp";
  /** Preferences IO cache key for the last location latitude */
  private static final String IO_LOCATION_LAT = "io.conditions.location.lat";
  /** Preferences IO cache key for the last location longitude */
  private static final String IO_LOCATION_LONG = "io.conditions.location.long";
  /** Preferences IO cache key for the last location timestamp value (in milliseconds) */
  private static final String IO_LOCATION_TIMESTAMP = "io.conditions.location.timestamp";
  /** Preferences IO cache key for the activity recognition result value */
  private static final String IO_USER_ACTIVITY_RESULT = "io.conditions.activity.result";
  /** Preferences IO cache key for the activity recognition confidence value */
  private static final String IO_USER_ACTIVITY_CONFIDENCE = "io.conditions.activity.confidence";
  /** Preferences IO cache key for the activity recognition timestamp value (in milliseconds) */
  private static final String IO_USER_ACTIVITY_TIMESTAMP = "io.conditions.activity.timestamp";

  /** Date formatter just used for debugging */
  private static final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

  /**
   * Checks whether the current time is after sunrise and before sunset
   * @param ctx an instance of {@link android.content.Context}
   * @return a boolean indicating the daytime state
   */
  public static boolean isDaytime(Context ctx){

    // Try to check whether there is a cached result
    String cacheResult = getCacheValue(ctx, IO_DAYTIME_RESULT, IO_DAYTIME_TIMESTAMP, EXPIRY_DAYTIME);
    // A cached result younger than EXPIRY_DAYTIME minutes is returned directly, skipping both the
    // location lookup and the sun calculation.
    if (cacheResult!=null){
      return Boolean.valueOf(cacheResult);
    }

    // Initially set the daytime result to true
    Boolean result = true;

    // This lookup also writes any fresh system fix into the location cache, so calling isDaytime
    // refreshes the cache as a side effect.
    Location location = getLastKnownLocation(ctx);
    if (location == null){
      IndoorOutdoorLogger.d(TAG, "Last known location is null");

      // If last know location is null, make decision based on time of day
      // following simple rule
      // [08:00-17:00[ -> Daytime
      // [17:00-08:00[ -> Nighttime
      int hour = DateTime.now().hourOfDay().get();
      // Since hour > 7 && hour < 17, 07:59 counts as night, 08:00 and 16:59 as day, and 17:00 as
      // night again. This fallback result is never cached, so the next call tries for a location
      // again.
      result = (hour > 7 && hour < 17);

    }

    // Otherwise, use sunrise / sunset times
    else{

      // Init a SunriseSunsetCalculator
      SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, TimeZone.getDefault());

      // Initialise the calendar objects for now, sunrise and sunset
      Calendar now = Calendar.getInstance();
      // Sunrise comes from the civil calculation and sunset from the official one. Swapping either
      // one moves the daytime window.
      Calendar sunrise = calculator.getCivilSunriseCalendarForDate(now);
      Calendar sunset = calculator.getOfficialSunsetCalendarForDate(now);

      // Add margins if applicable
      sunrise.add(Calendar.MINUTE, SUNRISE_MARGIN_MINUTES);
      // With the margins, daytime starts 10 minutes after sunrise and ends 45 minutes before
      // sunset. For example, a 06:00 sunrise and 19:00 sunset give a window of 06:10 to 18:15.
      sunset.add(Calendar.MINUTE, SUNSET_MARGIN_MINUTES);

      IndoorOutdoorLogger.v(TAG, String.format("Sunrise time is %s", formatter.format(sunrise.getTime())));
      IndoorOutdoorLogger.v(TAG, String.format("Sunset time is %s", formatter.format(sunset.getTime())));
      IndoorOutdoorLogger.v(TAG, String.format("Current time is %s", formatter.format(now.getTime())));

      // Calculate and save result
      result = (now.compareTo(sunrise) > 0 && now.compareTo(sunset) < 0);

      // The result uses strict comparisons, so the exact adjusted sunrise or sunset instant counts
      // as nighttime.
      IndoorOutdoorLogger.d(TAG, String.format("Conditions: %s", result ? "Daytime" : "Nighttime"));

      // Save result in the prefs
      setCacheValue(ctx, IO_DAYTIME_RESULT, IO_DAYTIME_TIMESTAMP, result.toString());

    }

    // Only results based on a location are written to the cache.
    return result;
  }

  /**
   * Checks whether the last user activity from the cache is a moving one, i.e. not {@link DetectedActivity#STILL},
   * {@link DetectedActivity#UNKNOWN} or {@link DetectedActivity#TILTING}, with enough confidence.
   * Works with the cache value, which must be a valid one, no older than 1 minute.
   * @param ctx an instance of {@link android.content.Context}
   * @return a boolean indicating whether the last user activity is in motion
   */
  public static boolean isInMotion(Context ctx){

    // When the cached activity is missing or older than a minute, UNKNOWN with confidence 100
    // comes back. It passes the confidence check but fails isTypeMoving, so the answer is false.
    DetectedActivity latestActivity = getLatestActivityFromCache(ctx);
    // Return whether the
    // A. confidence is greater than or equal to the minimum confidence threshold
    // B. type is moving
    return latestActivity.getConfidence() >= MOVING_MIN_CONFIDENCE_PERCENT
            && isTypeMoving(latestActivity.getType());
  }

  /**
   * Checks whether the last activity recognition result is of type {@link DetectedActivity#ON_FOOT},
   * {@link DetectedActivity#WALKING} or {@link DetectedActivity#RUNNING}
   * @param ctx an instance of {@link android.content.Context}
   * @return a boolean indicating whether the last user activity is on foot or not
   */
  public static boolean isOnFoot(Context ctx){
    // The UNKNOWN fallback from the cache fails isTypeOnFoot, so a missing or stale activity
    // always gives false.
    DetectedActivity latestActivity = getLatestActivityFromCache(ctx);
    // Return whether the
    // A. confidence is greater than or equal to the minimum confidence threshold
    // B. type is on foot
    return latestActivity.getConfidence() >= MOVING_MIN_CONFIDENCE_PERCENT
            && isTypeOnFoot(latestActivity.getType());
  }

  /**
   * Checks whether a last known location is available, either from the system or from the cache
   * @param ctx an instance of {@link android.content.Context}
   * @return a boolean indicating whether the last known location is available
   */
  public static boolean isLastLocationKnown(Context ctx){
    // Like isDaytime, this call stores any fresh system fix in the location cache.
    return (getLastKnownLocation(ctx) != null);
  }

  /**
   * The time is the moment the activity was last saved, or the current wall-clock time if it was
   * never saved. The elapsed realtime is always the current boot clock reading.
   */
  public static ActivityRecognitionResult getLatestActivityRecognitionResultFromCache(Context ctx){
    DetectedActivity activity = getLatestActivityFromCache(ctx);
    SharedPreferences prefs = ctx.getSharedPreferences(IO_FILE_KEY, Context.MODE_PRIVATE);
    long time = prefs.getLong(IO_USER_ACTIVITY_TIMESTAMP, System.currentTimeMillis());

    return new ActivityRecognitionResult(activity, time, SystemClock.elapsedRealtime());
  }

  /**
   * Type and confidence share one timestamp key, so they expire together. The fallback is UNKNOWN
   * with confidence 100.
   */
  public static DetectedActivity getLatestActivityFromCache(Context ctx){
    String activityTypeValue = getCacheValue(ctx, IO_USER_ACTIVITY_RESULT, IO_USER_ACTIVITY_TIMESTAMP, EXPIRY_USER_ACTIVITY);
    String activityConfidenceValue = getCacheValue(ctx, IO_USER_ACTIVITY_CONFIDENCE, IO_USER_ACTIVITY_TIMESTAMP, EXPIRY_USER_ACTIVITY);

    if (activityTypeValue!=null && activityConfidenceValue!=null){

      return new DetectedActivity(Integer.valueOf(activityTypeValue), Integer.valueOf(activityConfidenceValue));
    }

    return new DetectedActivity(DetectedActivity.UNKNOWN, 100);
  }

  /**
   * Each write stamps the shared timestamp with the current time, so the pair is treated as saved
   * at the moment of the second write. A null argument throws on toString().
   */
  public static void saveUserActivityToCache(Context ctx, Integer latestActivity, Integer confidence){
    setCacheValue(ctx, IO_USER_ACTIVITY_RESULT, IO_USER_ACTIVITY_TIMESTAMP, latestActivity.toString());
    setCacheValue(ctx, IO_USER_ACTIVITY_CONFIDENCE, IO_USER_ACTIVITY_TIMESTAMP, confidence.toString());
  }

  /**
   * A cached location stays valid for 180 minutes (3 hours). The result is null unless both
   * coordinates are present and unexpired.
   */
  public static Location getLatestLocationFromCache(Context ctx){

    String latitude = getCacheValue(ctx, IO_LOCATION_LAT, IO_LOCATION_TIMESTAMP, EXPIRY_LOCATION);
    String longitude = getCacheValue(ctx, IO_LOCATION_LONG, IO_LOCATION_TIMESTAMP, EXPIRY_LOCATION);

    if (latitude!=null && longitude!=null){

      return new Location(latitude, longitude);
    }

    return null;
  }

  /**
   * Coordinates are stored as Double.toString strings and handed back to Location as strings.
   */
  public static void saveLocationToCache(Context ctx, Double latitude, Double longitude){
    setCacheValue(ctx, IO_LOCATION_LAT, IO_LOCATION_TIMESTAMP, latitude.toString());
    setCacheValue(ctx, IO_LOCATION_LONG, IO_LOCATION_TIMESTAMP, longitude.toString());
  }

  /**
   * Checks whether the current battery status is charging on AC
   * @param ctx an instance of {@link android.content.Context}
   * @return a boolean indicating whether the battery is charging on AC or not
   */
  public static boolean isBatteryChargingOnAC(Context ctx){

    // A null receiver with the sticky battery broadcast returns the last battery intent without
    // keeping any registration.
    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent batteryStatus = ctx.getApplicationContext().registerReceiver(null, ifilter);

    // -1 stands for an unknown plug state. USB or wireless charging also returns false, since only
    // AC matches.
    return (batteryStatus != null
            && batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC);
  }

  /**
   * Any type not listed as STILL, UNKNOWN or TILTING falls through to true, including WALKING and
   * RUNNING.
   */
  public static boolean isTypeMoving(int type){
    // We need to check whether THE LATEST ACTIVITY is NOT oneOf
    // A. STILL
    // B. UNKNOWN
    // C. TILTING
    switch (type) {
      case DetectedActivity.STILL:
      case DetectedActivity.UNKNOWN:
      case DetectedActivity.TILTING:
        // Still / unknown / tilting means the user is not moving
        return false;
      case DetectedActivity.ON_BICYCLE:
      case DetectedActivity.IN_VEHICLE:
      case DetectedActivity.ON_FOOT:
      default:
      }
    return true;
  }

  /**
   * Here a bicycle counts as driving. Every other type, listed or not, gives false.
   */
  public static boolean isTypeDriving(int type){
    // We need to check whether THE LATEST ACTIVITY is oneOf
    // A. IN_VEHICLE
    // B. ON_BICYCLE
    switch (type) {
      case DetectedActivity.IN_VEHICLE:
      case DetectedActivity.ON_BICYCLE:
        // In vehicle / on bicycle means the user is driving
        return true;
      case DetectedActivity.ON_FOOT:
      case DetectedActivity.UNKNOWN:
      case DetectedActivity.STILL:
      case DetectedActivity.TILTING:
      default:
    }

    return false;
  }

  public static boolean isTypeNotDriving(int type){
    return !isTypeDriving(type);
  }

  /**
   * Only ON_FOOT, WALKING and RUNNING give true. Every other type gives false.
   */
  public static boolean isTypeOnFoot(int type){
    // We need to check whether THE LATEST ACTIVITY is oneOf
    // A. ON_FOOT
    // B. WALKING
    // C. RUNNING
    switch (type) {
      case DetectedActivity.ON_FOOT:
      case DetectedActivity.WALKING:
      case DetectedActivity.RUNNING:
        // On foot / walking / running means the user is on foot
        return true;
      case DetectedActivity.IN_VEHICLE:
      case DetectedActivity.ON_BICYCLE:
      case DetectedActivity.UNKNOWN:
      case DetectedActivity.STILL:
      case DetectedActivity.TILTING:
      default:
    }

    return false;
  }

  public static boolean isTypeVehicle(int type){

    return type == DetectedActivity.IN_VEHICLE;
  }

  public static boolean isConsecutiveScansCountExceeded(Context ctx){
    return DetectionResult.isConsecutiveScansCountExceeded(ctx);
  }

  /**
   * The network provider is tried first, then GPS, and only then the cache. A fix from either
   * provider overwrites the cached coordinates and their timestamp.
   */
  private static Location getLastKnownLocation(Context ctx){

    LocationManager mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    android.location.Location l = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    if (l == null) l = mLocationManager.getLastKnownLocation((LocationManager.GPS_PROVIDER));

    if (l!=null){
      saveLocationToCache(ctx, l.getLatitude(), l.getLongitude());

      return new Location(l.getLatitude(), l.getLongitude());
    }
    else{
      return getLatestLocationFromCache(ctx);
    }
  }

  /**
   * A value is valid while its saved timestamp is no older than expiryMinutes. With an expiry of 1
   * at 12:00:30, timestamps from 11:59:30 onward are accepted. An empty string or a missing
   * timestamp counts as absent.
   */
  private static String getCacheValue(Context ctx, String key, String keyTimestamp, int expiryMinutes){

    SharedPreferences prefs = ctx.getSharedPreferences(IO_FILE_KEY, Context.MODE_PRIVATE);
    String value = null;

    // Check if there is a result stored in the shared prefs and if it has not expired
    Calendar cutOffTimestamp = Calendar.getInstance();
    cutOffTimestamp.add(Calendar.MINUTE, expiryMinutes * -1);

    value = prefs.getString(key, "");
    long valueTimestamp = prefs.getLong(keyTimestamp, -1);

    // If it has not expired, return the cached value
    if (value.length() > 0 && valueTimestamp!=-1 && cutOffTimestamp.getTimeInMillis() <= valueTimestamp){
      return value;
    }

    return null;
  }

  /**
   * apply() updates the in-memory preferences at once and writes to disk in the background. Later
   * reads in the same process therefore see the value straight away.
   */
  private static void setCacheValue(Context ctx, String key, String keyTimestamp, String value){
    SharedPreferences prefs = ctx.getSharedPreferences(IO_FILE_KEY, Context.MODE_PRIVATE);

    // Save the value together with the current timestamp in the prefs
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString(key, value);
    prefsEditor.putLong(keyTimestamp, Calendar.getInstance().getTimeInMillis());
    prefsEditor.apply();
  }
}
