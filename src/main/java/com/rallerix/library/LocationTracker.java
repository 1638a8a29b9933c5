/*
 * Keeps one process-wide best-known device location and answers queries about it. Three sources
 * feed it: cached last-known fixes, pulled at most once per freshness window; a passive listener
 * that takes one fix and then re-arms after a delay; and an on-demand network-then-GPS request
 * cycle. startUpdates posts networkRunnable (or gpsRunnable when network is not used) together
 * with timeoutRunnable on one handler. When the network window ends, GPS starts only if accuracy
 * is still worse than 100 m, and the next timeout stops GPS. Every fix passes through
 * updateLocation, which decides by age, accuracy and provider whether it replaces the stored fix.
 * Geocoding helpers convert between coordinates and address text, falling back to a web service.
 */
package com.rallerix.library;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationTracker {
	/**
	 * Source of the settings store and of the HTTP fetch used by geocodeWeb.
	 */
	private BandwidthManager app = null;
	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper, and all
	 * posted runnables run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Static, so every instance reads and replaces the same fix; null when there is none or after
	 * refreshLastLocation found it older than maxLocationAge.
	 */
	private static Location lastLocation = null;
	/**
	 * Zone plus DST offset in milliseconds at the moment the fix was stored; for example, a zone
	 * one hour ahead during summer time gives 3600000 + 3600000 = 7200000.
	 */
	private static Integer lastLocationOffset = 0;
	private LocationListener networkListener = null;
	private LocationListener gpsListener = null;
	private LocationListener passiveListener = null;
	/**
	 * Server time at which the latest network or GPS request was started.
	 */
	private Long lastRequestTime = 0L;
	/**
	 * Length of the network phase in milliseconds before timeoutRunnable ends it.
	 */
	private Long networkInterval = 5000L;
	/**
	 * Length of the GPS phase in milliseconds; 5000 + 20000 is what getTotalInterval reports.
	 */
	private Long gpsInterval = 20000L;
	private Boolean allowLocation = true;
	/**
	 * Together with freshnessWindow this throttles refreshLastLocation to one real refresh per 10
	 * seconds.
	 */
	private Long lastRefreshTime = 0L;
	private Long freshnessWindow = 10000L;
	/**
	 * Stored or cached fixes older than this are dropped or ignored by refreshLastLocation.
	 */
	private Long maxLocationAge = 1000L * 60L * 5L;	// 5 minutes
	private Long passiveRetryDelay = 1000L * 60L * 10L;	// 10 minutes
	/**
	 * Static lock that serialises startUpdates and stopUpdates across all instances; the handler
	 * runnables do not take it.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Registers the passive listener at once, so fixes obtained by other requesters can arrive
	 * before any startUpdates call.
	 */
	public LocationTracker(BandwidthManager app){
		this.app = app;
		startPassive();
	}

	public void loadAllowLocation(){
		// The current field value is the default when nothing is stored, so the first load yields
		// true.
		allowLocation = app.getSettings().getBoolean("AllowLocation", allowLocation);
	}
	
	public void saveAllowLocation(){
		app.getSettings().putBoolean("AllowLocation", allowLocation);
		app.getSettings().commit();
	}
	
	public Boolean isAllowLocation(){
		// Re-reads the stored flag on every call, so a value written to settings elsewhere takes
		// effect here.
		allowLocation = app.getSettings().getBoolean("AllowLocation", allowLocation);
		return allowLocation;
	}

	/**
	 * Persists at once, but only the check in startUpdates consults it; listeners that are already
	 * running keep going.
	 */
	public void setAllowLocation(Boolean value){
		allowLocation = value;
		app.getSettings().putBoolean("AllowLocation", allowLocation);
		app.getSettings().commit();
	}
	
	/**
	 * A SecurityException, raised when location permission is missing, is reported as an absent or
	 * disabled provider here and in the next three checks.
	 */
	public Boolean hasGpsProvider(){
		try{
			LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
			return locationManager.getProvider(LocationManager.GPS_PROVIDER) != null;
		}catch(SecurityException e){
			return false;
		}
	}

	public Boolean isGpsEnabled(){
		try{
			LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}catch(SecurityException e){
			return false;
		}
	}

	public Boolean hasNetworkProvider(){
		try{
			LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
			return locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null;
		}catch(SecurityException e){
			return false;
		}
	}
	
	public Boolean isNetworkEnabled(){
		try{
			LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
			return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch(SecurityException e){
			return false;
		}
	}

	/**
	 * The getters return 0 when no fix is stored, so (0,0) is treated as no location; a real fix
	 * at exactly 0,0 also reports false.
	 */
	public Boolean hasLocation(){
		refreshLastLocation();
		if(getLatitude() == 0 && getLongitude() == 0)
			return false;
		return true;
	}
	
	public Long getLocationTime(){
		refreshLastLocation();
		Location locationToUse = lastLocation;
		if(locationToUse == null)
			return 0L;
		else
			return locationToUse.getTime();
	}

	public Integer getLocationOffset(){
		refreshLastLocation();
		Location locationToUse = lastLocation;	
		if(locationToUse == null)
			return 0;
		return lastLocationOffset;
	}

	/**
	 * Age is measured against Clock.getServerTime; with no fix the whole server time is returned,
	 * so isLocationWithin fails and isLocationOlderThan succeeds for any ordinary limit.
	 */
	public Long getLocationAge(){
		refreshLastLocation();
		Location locationToUse = lastLocation;	
		if(locationToUse == null)
			return Clock.getServerTime();
		return Clock.getServerTime() - locationToUse.getTime();
	}
		
	public Boolean isLocationWithin(Long time){
		refreshLastLocation();
		// Inclusive bound: a fix exactly time ms old counts as both within and older than.
		return getLocationAge() <= time ? true : false;
	}

	public Boolean isLocationOlderThan(Long time){
		refreshLastLocation();
		return getLocationAge() >= time ? true : false;
	}
	
	public Double getLatitude(){
		refreshLastLocation();
		Location locationToUse = lastLocation;	
		if(locationToUse == null)
			return 0D;
		return locationToUse.getLatitude();
	}
	
	public Double getLongitude(){
		refreshLastLocation();
		Location locationToUse = lastLocation;	
		if(locationToUse == null)
			return 0D;
		return locationToUse.getLongitude();
	}
	
	public Long getAltitude(){
		refreshLastLocation();
		Location locationToUse = lastLocation;	
		if(locationToUse == null)
			return 0L;
		Double altitude = locationToUse.getAltitude();
		// Truncated toward zero to whole meters, for example 12.9 becomes 12.
		return altitude.longValue();
	}
	
	public Long getAccuracy(){
		refreshLastLocation();
		Location locationToUse = lastLocation;	
		if(locationToUse == null)
			return 0L;
		// Location reports 0 when it has no accuracy, which isAccuracyWithin treats as unknown.
		Float accuracy = locationToUse.getAccuracy();
		return accuracy.longValue();
	}
	
	public Boolean isAccuracyWithin(Long meters){
		refreshLastLocation();
		if(lastLocation == null)
			return false;
		// Zero accuracy never passes; otherwise the truncated value is compared, for example 45.7
		// m becomes 45 and passes a 100 m limit.
		if(getAccuracy() == 0)
			return false;
		else if(getAccuracy() <= meters)
			return true;
		else
			return false;
	}

	
	/**
	 * Converts a northward distance to degrees as an arc length on a 6371000 m sphere: 1000 m
	 * gives 1000 / 6371000 rad, about 0.008993 degrees, added to lat; lng does not affect the
	 * result.
	 */
	public static Double offsetLatitude(Double lat, Double lng, Long meters){
		  final int R = 6371000; // Radius of the earth
		  Double radius = meters / (double)R;
		  Double latOffset0 = radius * 180D / Math.PI;//offset degrees
		  
		  Double _R = R * Math.cos(Math.PI * lat / 180D);
		  Double radius2 =  meters / (double)_R;
		  
		  return lat + latOffset0;
	}


	/**
	 * Divides by the radius of the circle of latitude, R times cos(lat), so a fixed eastward
	 * distance spans more degrees toward the poles; at lat 60 the cosine is 0.5 and 1000 m gives
	 * about 0.017986 degrees. Near ±90 the divisor approaches zero.
	 */
	public static Double offsetLongitude(Double lat, Double lng, Long meters){
		  final int R = 6371000; // Radius of the earth
		  Double radius = meters / (double)R;
		  
		  // radius of the circle of latitude
		  Double _R = R * Math.cos(Math.PI * lat / 180D);
		  Double radius2 =  meters / (double)_R;
		  
		  return lng + radius2 * 180D / Math.PI;
	}
	
	/**
	 * Great-circle distance on the same 6371000 m sphere, truncated to whole meters; one degree of
	 * latitude along a meridian gives about 111194 m.
	 */
	public static Long haversineDistance(Double lat1, Double lng1, Double lat2, Double lng2) {
	    final int earthRadius = 6371000; //meters
	    Double dLat = Math.toRadians(lat2 - lat1);
	    Double dLng = Math.toRadians(lng2 - lng1);
	    Double sindLat = Math.sin(dLat / 2);
	    Double sindLng = Math.sin(dLng / 2);
	    Double va1 = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
	            * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
	    Double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1-va1));
	    Double distance = earthRadius * va2;
	    Long dist = distance.longValue();
	    
	    return dist;
	}

	/**
	 * Returns 0 when no fix is stored, which cannot be told apart from standing on the target
	 * point.
	 */
	public Long distanceToLocation(Double lat, Double lng){
		refreshLastLocation();
		Location locationToUse = lastLocation;	
		if(locationToUse == null)
			return 0L;

		return haversineDistance(locationToUse.getLatitude(), locationToUse.getLongitude(), lat, lng);
	}

	public Long getTotalInterval(){
		return networkInterval + gpsInterval;
	}
		
	public void refreshLastLocation(){
		try{
			// The refresh time is written before the work below, so a failure still counts as a
			// refresh and the next attempt waits out the window.
			if(lastRefreshTime >= Clock.getServerTime() - freshnessWindow)
				return;
			lastRefreshTime = Clock.getServerTime();
        	
			// Drops a stored fix older than five minutes so stale data is not reported when
			// nothing newer arrives.
			if(lastLocation != null)
				if(lastLocation.getTime() < Clock.getServerTime() - maxLocationAge)
					lastLocation = null;
			
			LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    		// The cached network fix is offered first and the GPS fix second; both go through
    		// updateLocation, so GPS replaces network only when it wins the usual comparison.
    		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(location != null)
				if(location.getTime() > Clock.getServerTime() - maxLocationAge)
    				updateLocation("LAST NETWORK", location);
			
    		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location != null)
				if(location.getTime() > Clock.getServerTime() - maxLocationAge)
					updateLocation("LAST GPS", location);
    	}catch(Exception e){
    	}
	}
	
    /**
     * The field is static, so this clears the fix for every instance.
     */
    public void clearLastLocation(){
		lastLocation = null;
	}
	
	/**
	 * Only the active request listeners count; the passive listener is ignored.
	 */
	public Boolean hasListeners(){
		if(networkListener == null && gpsListener == null)
			return false;
		else
			return true;		
	}
	
    /**
     * Refuses when neither provider is requested, a cycle is already running or location is not
     * allowed. A disabled provider is dropped from the request, which changes the GPS start and
     * the timeout choice. Example: both providers enabled, so network runs for 5 s and GPS follows
     * for 20 s only if accuracy is still worse than 100 m; with network disabled, GPS starts at
     * once.
     */
    public void startUpdates(Boolean useNetwork, Boolean useGps) {
    	synchronized(LOCK){
	    	if((!useNetwork && !useGps) || networkListener != null || gpsListener != null || !isAllowLocation())
	    		return;
	    	
	    	// If the passive listener is waiting out its retry delay, this re-registers it early;
	    	// the pending passiveRunnable then finds it present and does nothing.
	    	startPassive();
	
	    	try{	    	
				LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
				
				refreshLastLocation();
				
				// Network listener
				if(useNetwork){
					if(isNetworkEnabled()){
						networkListener = new LocationListener(){
			    			@Override
			    			public void onLocationChanged(Location location) {
			    				try{
			    					updateLocation("NETWORK", location);
			    					// After stopUpdates or the timeout has cleared the field, a
			    					// late callback from this listener still records its fix and
			    					// then unregisters itself.
			    					if(networkListener != this){
				    		    		LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
				    		    		locationManager.removeUpdates(this);
				    					Logger.log("Force stop getting NETWORK location");
			    					}
			    				}catch(Throwable ex){
			    					Logger.logException(ex);
			    	    		}
			    			}
			    			
			    			@Override
			    			public void onProviderDisabled(String provider) {
			    			}
			    			
			    			@Override
			    			public void onProviderEnabled(String provider) {
			    			}
			    			
			    			@Override
			    			public void onStatusChanged(String provider, int status, Bundle extras) {
			    			}
			    		};
			    		
			    		// Post the network request (GPS starts upon timeout)
						handler.removeCallbacks(networkRunnable);
			    		Long delay = 0L;
			    		handler.postDelayed(networkRunnable, delay);
			    	}else{
			    		useNetwork = false;
						Logger.log("Unable to get NETWORK location, provider is disabled");
			    	}
				}
				
				// GPS listener
				if(useGps){
					if(isGpsEnabled()){
						gpsListener = new LocationListener(){
			    			@Override
			    			public void onLocationChanged(Location location) {
			    				try{
			    					updateLocation("GPS", location);
			    					if(gpsListener != this){
				    		    		LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
				    		    		locationManager.removeUpdates(this);
				    					Logger.log("Force stop getting GPS location");
			    					}
			    				}catch(Throwable ex){
			    					Logger.logException(ex);
			    	    		}
			    			}
			    			
			    			@Override
			    			public void onProviderDisabled(String provider) {
			    			}
			    			
			    			@Override
			    			public void onProviderEnabled(String provider) {
			    			}
			    			
			    			@Override
			    			public void onStatusChanged(String provider, int status, Bundle extras) {
			    			}
			    		};
			    		
			    		// Start GPS right away only when network is not used
						if(!useNetwork){
							handler.removeCallbacks(gpsRunnable);
				    		Long delay = 0L;
				    		handler.postDelayed(gpsRunnable, delay);
						}
			    	}else{
			    		useGps = false;
						Logger.log("Unable to get GPS location, provider is disabled");
			    	}
				}

				if(useNetwork || useGps){
					lastRequestTime = Clock.getServerTime();
	
	    			// Start the timeout handler
					handler.removeCallbacks(timeoutRunnable);
			    	// The first timeout covers whichever phase runs first.
			    	Long timeout = useNetwork ? networkInterval : gpsInterval;
		    		handler.postDelayed(timeoutRunnable, timeout);
				}
			}catch(Exception e){
	    		Logger.logException(e);
			}
	    	return;
    	}
	}

    /**
     * Cancels pending runnables before unregistering, so nothing re-registers a listener
     * afterwards. Both fields are cleared even if removal threw, so startUpdates can run again;
     * the passive listener is left running.
     */
    public void stopUpdates() {
    	synchronized(LOCK){
    		handler.removeCallbacks(networkRunnable);
    		handler.removeCallbacks(gpsRunnable);
			handler.removeCallbacks(timeoutRunnable);
			LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
			try{
				if(networkListener != null){
					locationManager.removeUpdates(networkListener);
					Logger.log("Stop getting NETWORK location: " + getAccuracy().toString() + " meters");
				}
			}catch(Exception e){
	    		Logger.logException(e);
			}
			try{
				if(gpsListener != null){
					locationManager.removeUpdates(gpsListener);
					Logger.log("Stop getting GPS location: " + getAccuracy().toString() + " meters");
				}
			}catch(Exception e){
	    		Logger.logException(e);
			}
			networkListener = null;
			gpsListener = null;
			return;
    	}
    }
    
    /**
     * Registers network updates every 1000 ms with no minimum distance, then restarts the timeout
     * so the 5 s window counts from the real registration. If stopUpdates already cleared the
     * listener, nothing happens.
     */
    private Runnable networkRunnable = new Runnable() {
    	@Override
    	public void run() {
        	try {
				LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
				if(networkListener != null){
			    	// network
			    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, networkListener);
					Logger.log("Start getting NETWORK location");

			    	lastRequestTime = Clock.getServerTime();

			    	// Start the timeout handler
			    	handler.removeCallbacks(timeoutRunnable);
			    	Long timeout = networkInterval;
					handler.postDelayed(timeoutRunnable, timeout);
				}
        	}catch(SecurityException se){
        		// Without permission the listener is discarded, so the pending timeout no longer
        		// sees a network phase.
        		networkListener = null;
        	}catch(Throwable e){
				Logger.logException(e);
			}
    	}
    };
    
    /**
     * Same scheme for GPS with the 20 s window; it runs only when network was not part of the
     * request.
     */
    private Runnable gpsRunnable = new Runnable() {
    	@Override
    	public void run() {
        	try {
				LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
				if(gpsListener != null){
					// gps
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
					Logger.log("Start getting GPS location");
					
					lastRequestTime = Clock.getServerTime();
	
	    			// Start the timeout handler
					handler.removeCallbacks(timeoutRunnable);
			    	Long timeout = gpsInterval;
		    		handler.postDelayed(timeoutRunnable, timeout);
				}
        	}catch(SecurityException se){
        		gpsListener = null;
        	}catch(Throwable e){
				Logger.logException(e);
			}
    	}
    };
    
	/**
	 * Ends the current phase. If network is active, it stops it and either moves to GPS,
	 * registered every 5000 ms with a fresh timeout, or discards the waiting GPS listener when
	 * accuracy is already within 100 m. If only GPS is active, it stops it and the cycle is over.
	 * Example: a network fix at 150 m starts GPS; one at 40 m ends the cycle.
	 */
	private Runnable timeoutRunnable = new Runnable(){
		@Override
		public void run(){
        	try {
				LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
				if(networkListener != null){
					// network timed out, stop network updates
					if(networkListener != null)
						locationManager.removeUpdates(networkListener);
					networkListener = null;
					Logger.log("Stop getting NETWORK location: " + getAccuracy().toString() + " meters");
					
					// isAccuracyWithin also refreshes cached fixes, and with no fix or zero
					// accuracy it returns false, so GPS starts.
					if(!isAccuracyWithin(100L) && gpsListener != null){
				    	try{
							// then start GPS
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, gpsListener);
							Logger.log("Start getting GPS location");
						}catch(SecurityException se){
			        		// If registration fails the GPS listener is discarded; the timeout is
			        		// still reposted but then finds no listener and does nothing.
			        		gpsListener = null;
						}catch(NullPointerException ne){
			        		gpsListener = null;
						}catch(Exception e){
				    		Logger.logException(e);
						}
							
						lastRequestTime = Clock.getServerTime();
			    			
		    			// Restart the timeout handler
				    	Long timeout = gpsInterval;
						// No removeCallbacks is needed here, because the running callback has
						// already left the handler's queue.
						handler.postDelayed(timeoutRunnable, timeout);
					}else{
						gpsListener = null;
					}
				}else if(gpsListener != null){
					if(gpsListener != null)
						locationManager.removeUpdates(gpsListener);
					gpsListener = null;
					Logger.log("Stop getting GPS location: " + getAccuracy().toString() + " meters");
				}
        	}catch(Throwable e){
				Logger.logException(e);
			}
		}
	};
	
    /**
     * Accepts or rejects a new fix. A null fix is ignored, and any fix replaces a missing or (0,0)
     * one. More than 2 minutes newer always wins, and more than 2 minutes older always loses.
     * Otherwise it wins if more accurate, if newer and not less accurate, or if newer, at most 100
     * m worse and from the same provider. Example: stored network fix at 50 m, new GPS fix at 20 m
     * 10 s later gives -30 and is accepted. Each accepted fix records the zone offset and is
     * announced through NetworkEventDispatcher.
     */
    private void updateLocation(String label, Location location) {
    	Calendar cal = Calendar.getInstance();
		// remember current location
    	Location currentLocation = lastLocation;
    	if(location == null)
    		return;
    	else if(currentLocation == null || (currentLocation.getLatitude() == 0 && currentLocation.getLongitude() == 0)){
    		// update with current location (no current location yet)
			lastLocation = location;
			lastLocationOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
	    	Logger.log("Update " + label + " location: " + Logger.maskSensitive(getLatitude().toString() + "," + getLongitude().toString() + " " + getAccuracy().toString() + "m") + " (" + FormatUtil.formatClock(getLocationTime()) + ")");
			NetworkEventDispatcher.notifyLocationChanged(getLatitude(), getLongitude());
			return;
    	}else{
    		// keep the current altitude when the new location has none
    		if(location.getAltitude() == 0)
    			location.setAltitude(currentLocation.getAltitude());

    		// compare times
    		Long timeDifference = location.getTime() - currentLocation.getTime();
    		
    		Boolean largeTimePositive = timeDifference > 120000;	// more than 2 minutes newer
    		Boolean largeTimeNegative = timeDifference < -120000;	// more than 2 minutes older
    		Boolean isNewer = timeDifference > 0;					
    		
    		// if new location has a huge time difference then use it no matter what
    		if(largeTimePositive){
    			lastLocation = location;
    			lastLocationOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		    	NetworkEventDispatcher.notifyLocationChanged(getLatitude(), getLongitude());
				return;
    		}else if(largeTimeNegative){
   				return;
    		}
    		
    		// get difference, less than zero means new location has better accuracy
    		int accuracy = (int)(location.getAccuracy() - currentLocation.getAccuracy());
    		Boolean lessAccuracy = accuracy > 0;
    		Boolean moreAccuracy = accuracy < 0;
    		Boolean highlyLessAccuracy = accuracy > 100;
    		Boolean sameProvider = providersEqual(location.getProvider(), currentLocation.getProvider());
    		
    		if(moreAccuracy){
    			// more accurate
    			lastLocation = location;
    			lastLocationOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		    	Logger.log("Update " + label + " location: " + Logger.maskSensitive(getLatitude().toString() + "," + getLongitude().toString() + " " + getAccuracy().toString() + "m") + " (" + FormatUtil.formatClock(getLocationTime()) + ")");
				NetworkEventDispatcher.notifyLocationChanged(getLatitude(), getLongitude());
				return;
    		}else if(isNewer && !lessAccuracy){
    			// more recent and not less accurate
    			lastLocation = location;
    			lastLocationOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		    	Logger.log("Update " + label + " location: " + Logger.maskSensitive(getLatitude().toString() + "," + getLongitude().toString() + " " + getAccuracy().toString() + "m") + " (" + FormatUtil.formatClock(getLocationTime()) + ")");
				NetworkEventDispatcher.notifyLocationChanged(getLatitude(), getLongitude());
				return;
    		}else if(isNewer && !highlyLessAccuracy && sameProvider){
    			// more recent and marginally less accurate and sameProvider
    			lastLocation = location;
    			lastLocationOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		    	Logger.log("Update " + label + " location: " + Logger.maskSensitive(getLatitude().toString() + "," + getLongitude().toString() + " " + getAccuracy().toString() + "m") + " (" + FormatUtil.formatClock(getLocationTime()) + ")");
				NetworkEventDispatcher.notifyLocationChanged(getLatitude(), getLongitude());
				return;
    		}else{
   				return;
    		}
		}

    }
    
    /**
     * Null-safe and case-insensitive, so two null providers count as the same.
     */
    private boolean providersEqual(String p1, String p2) { 
        return p1 == null ? p2 == null : p1.equalsIgnoreCase(p2); 
    }
    
    /**
     * Registers only when no passive listener exists, asking for at most one update every 2
     * minutes. The listener takes one fix, unregisters itself and posts passiveRunnable 10 minutes
     * later, so passive fixes arrive at most about once per ten minutes. On failure the field is
     * cleared so the next call retries.
     */
    private void startPassive(){
    	try{
	    	if(passiveListener == null){
				passiveListener = new LocationListener(){
	    			@Override
	    			public void onLocationChanged(Location location) {
	    				try{
	    					updateLocation("PASSIVE " + location.getProvider().toUpperCase(), location);

	    					// stop listening
		    		    	LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		    		    	if(passiveListener != null)
		    		    		locationManager.removeUpdates(passiveListener);
		    		    	passiveListener = null;

	    					// listen again in 10 minutes
							handler.removeCallbacks(passiveRunnable);
				    		Long delay = passiveRetryDelay;
				    		handler.postDelayed(passiveRunnable, delay);
	    				}catch(Throwable ex){
	    					Logger.logException(ex);
	    	    		}
	    			}
	    			
	    			@Override
	    			public void onProviderDisabled(String provider) {
	    			}
	    			
	    			@Override
	    			public void onProviderEnabled(String provider) {
	    			}
	    			
	    			@Override
	    			public void onStatusChanged(String provider, int status, Bundle extras) {
	    			}
	    		};
	    		
				LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
	    		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000L * 60L * 2L, 0, passiveListener);
				Logger.log("Start getting PASSIVE location");
	    	}
    	}catch(Exception e){
    		passiveListener = null;
    	}
	}
     
    private Runnable passiveRunnable = new Runnable() {
    	@Override
    	public void run() {
	    	try{
	    		startPassive();
	    	}catch(Throwable e){
				Logger.logException(e);
			}
    	}
    };


	/**
	 * Registers a 100 m proximity alert lasting 24 hours that broadcasts an intent with a fixed
	 * action, then registers a new BxReceiver for that action; each call adds another receiver.
	 */
	private void addProximityAlert2(double latitude, double longitude){
	    Intent intent = new Intent("com.rallerix.proximity");
	    PendingIntent proximityIntent = PendingIntent.getBroadcast(BandwidthManager.getAppContext(), 0, intent, 0);
	    LocationManager locationManager = (LocationManager) BandwidthManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
	    locationManager.addProximityAlert(latitude, longitude, 100, 1000L * 60L * 60L * 24L, proximityIntent);
	    IntentFilter filter = new IntentFilter("com.rallerix.proximity");
	    BandwidthManager.getAppContext().registerReceiver(new BxReceiver(), filter);
	}

	/**
	 * With no fix the coordinates are 0,0, and that point is what gets looked up.
	 */
	public String getCurrentAddress(){
		String address = "";
		address = getAddressForCoordinates(getLatitude(), getLongitude());
		return address;
    }
	
	/**
	 * Joins the address lines of the first result with newlines; returns an empty string when
	 * there is no result or any lookup error, including a null result list.
	 */
	public String getAddressForCoordinates(Double latitude, Double longitude){
		String address = "";
		try{
	    	Geocoder gc = new Geocoder(BandwidthManager.getAppContext());
			List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
			if(addresses.size() > 0){
				address = "";
				for(int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++){
					address = address + (address.length() > 0 ? "\n" : "") + addresses.get(0).getAddressLine(i);
				}
			}
		}catch(Exception e){
			// can't geocode
			Logger.log("Get name by coordinates: " + e.toString());
		}
	    
    	return address;
	}
	
    /**
     * Inner, non-static class, so each instance is tied to a tracker; the fields default to an
     * empty address and 0,0.
     */
    public class GeocodeResult {
    	public String address = "";
    	public Double latitude = 0D;
    	public Double longitude = 0D;
    }
    
	/**
	 * Searches without location bias, because zero coordinates disable the bounding box in
	 * geocode.
	 */
	public ArrayList<GeocodeResult> geocodeName(String addressToGeocode){
		
		Boolean useCurrent = false;
		Double mylat = 0D;
		Double mylng = 0D;
		ArrayList<GeocodeResult> addresses = geocode(addressToGeocode, useCurrent, mylat, mylng); 
		return addresses;
	}
	
	/**
	 * Biases the device geocoder to a box 20 degrees either side of the given or current
	 * coordinates, with 0,0 meaning no bias, and falls back to an unbounded search when the box
	 * yields nothing or throws. For example, at 48.2,16.4 the box spans 28.2 to 68.2 and -3.6 to
	 * 36.4. Any other failure switches to geocodeWeb with the same coordinates. Results are capped
	 * at 10, with address lines joined by spaces.
	 */
	public ArrayList<GeocodeResult> geocode(String addressToGeocode, Boolean useCurrent, Double mylat, Double mylng){
		ArrayList<GeocodeResult> geocodeResults = new ArrayList<GeocodeResult>();
        try{
			Geocoder geocoder = new Geocoder(BandwidthManager.getAppContext());
			List<Address> addresses = null;
			try{
				if(useCurrent && hasLocation()){
					mylat = getLatitude();
					mylng = getLongitude();
				}
				
				if(mylat != 0 || mylng != 0){
					Double distance = 20.0D;
			    	addresses = geocoder.getFromLocationName(addressToGeocode, 10, mylat - distance, mylng - distance, mylat + distance, mylng + distance);
					if(addresses == null || addresses.size() == 0)
				    	addresses = geocoder.getFromLocationName(addressToGeocode, 10);
				}else{
					// unknown location
			    	addresses = geocoder.getFromLocationName(addressToGeocode, 10);
				}
			}catch(Exception e){
				// can't Geocode with a bound
		    	addresses = geocoder.getFromLocationName(addressToGeocode, 10);
			}
			
			// A null list from the geocoder throws here and so also leads to the web fallback.
			for(Address a : addresses){
				GeocodeResult geocodeResult = new GeocodeResult();
				geocodeResult.latitude = a.getLatitude();
				geocodeResult.longitude = a.getLongitude();
				for(int i = 0; i <= a.getMaxAddressLineIndex(); i++){
					geocodeResult.address = geocodeResult.address + (geocodeResult.address.length() > 0 ? " " : "") + a.getAddressLine(i);
				}
				geocodeResults.add(geocodeResult);
			}
        } catch (Exception e) {
			Logger.log("Get coordinates by name: " + e.toString());
			
			// try getting coordinates from web service
			try{
				// Any results already collected are discarded and replaced by the web list.
				geocodeResults = geocodeWeb(addressToGeocode, mylat, mylng);
			} catch (Exception e1) {
				Logger.log("Get coordinates from web: " + e1.toString());
			}
		}	        
    	return geocodeResults;
	}

	/**
	 * Builds a query with the URL-encoded address and the same 20-degree bounds when coordinates
	 * are nonzero, fetches it through the report registry and reads up to 10 entries of the JSON
	 * results array. Encoding or JSON errors return whatever was parsed so far; other exceptions,
	 * such as fetch failures, propagate to geocode.
	 */
	private ArrayList<GeocodeResult> geocodeWeb(String addressToGeocode, Double mylat, Double mylng){
		Logger.log("Getting coordinates from web");
		ArrayList<GeocodeResult> geocodeResults = new ArrayList<GeocodeResult>();
        
		try {
			
			String url = "https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(addressToGeocode, "UTF-8") + "&ka&sensor=true";
			Double distance = 20.0D;
			if(mylat != 0 || mylng != 0)
				url = url + "&bounds=" + Double.toString(mylat - distance) + "," + Double.toString(mylng - distance) + "%7C" + Double.toString(mylat + distance) + "," + Double.toString(mylng + distance);
	        String result = app.getReportRegistry().fetch(url);
	        JSONObject jsonObject;
			jsonObject = new JSONObject(result);
	        JSONArray addresses = (JSONArray)jsonObject.get("results");
	        if(addresses != null){
		        for(int i = 0; i < Math.min(addresses.length(), 10); i++){
		            jsonObject = addresses.getJSONObject(i);
		        	GeocodeResult geocodeResult = new GeocodeResult();
		            geocodeResult.latitude = jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
		            geocodeResult.longitude = jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
		            geocodeResult.address = jsonObject.getString("formatted_address");
		            geocodeResults.add(geocodeResult);
		        }
	        }
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {}    	
        return geocodeResults;
	}

	/**
	 * Alias for refreshLastLocation, so it is subject to the same 10-second throttle.
	 */
	public void update() { refreshLastLocation(); }
}
