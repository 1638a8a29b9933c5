package com.rallerix.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to interface with the library
 */


public class BxLibrary {
	
	/**
	 * Get the release version of the library
	 * @return 		the version of the library
	 */
	
	public static String getVersion() {
		
		return AppInfo.getVersionName();
		
	}
	
	/**
	 * An interface for a callback class for monitoring the current network connectivity status, suspended status and available hotspots
	 */
	
	
	public interface Callback {
		
		/**
		 * Called when the connectivity status changes
		 * @param status		the updated status of the connection
		 */
		
		public abstract void onStatus(Status status);

		/**
		 * Called when the library has been suspended
		 */
		
		public abstract void onSuspended();
		
		/**
		 * Called when the library has been resumed
		 */
		
		public abstract void onResumed();
		
		/**
		 * Called when new network information has been downloaded from the server
		 * @param hotspots		the number of hotspots that have been downloaded
		 */

		public abstract void onDownloaded(Integer hotspots);
		
		/**
		 * Called when the device starts trying to connect to a hotspot
		 */
		
		public abstract void onConnecting();
		
		/**
		 * Called when the device is connected. SSID is the name of the network (not the BSSID)
		 * @param SSID			the name of the hotspot
		 */
		
		public abstract void onConnected(String SSID);

		/**
		 * Called when the hotspot provides information for the connected network
		 * @param info			the hotspot information
		 * @param URL			the URL of the content which is available
		 */

		public abstract void onHotspotInfo(String info, String URL);

		/**
		 * Called when disconnected from all hotspots
		 */
		
		public abstract void onDisconnected();
		
		/**
		 * Called when attempting to sign in to a network
		 */
		
		public abstract void onAttemptingSignIn();
		
		/**
		 * Called when signing in to the network is required
		 */
		
		public abstract void onSignInRequired();
		
		/**
		 * Called when then device detects one or more of its frequent networks are currently available. 
		 * The SSIDs of the available networks are passed in an array.
		 * @param SSIDs		an array of the SSIDs which are available
		 */

		public abstract void onFrequentsAvailable(String[] SSIDs);

		/**
		 * Called when the credentials have been checked and whether or not they are valid
		 * @param result		indicates if the username and password were accepted
		 */

		public abstract void onCredentialsCheck(Boolean result);

		/**
		 * Called when the Wifi radio is needed for scanning and specified whether or not it needs to be enabled
		 * @param enable		whether or not the Wifi radio should be enabled.
		 */

		public abstract void onRadioNeeded(Boolean enable);
		
	}
	
	/**
	 * Every method is empty, so apps can override only the events they need. As an inner class it
	 * is created through a library instance.
	 */
	public class CallbackHandler implements Callback {

		@Override
		public void onStatus(Status status) {
			
		}

		@Override
		public void onSuspended() {
			
		}

		@Override
		public void onResumed() {
			
		}

		@Override
		public void onDownloaded(Integer hotspots) {
			
		}

		@Override
		public void onConnecting() {
			
			
		}

		@Override
		public void onConnected(String SSID) {
			
			
		}

		@Override
		public void onHotspotInfo(String info, String URL) {
			
			
		}

		@Override
		public void onDisconnected() {
			
			
		}

		@Override
		public void onAttemptingSignIn() {
			
			
		}

		@Override
		public void onSignInRequired() {
			
			
		}

		@Override
		public void onFrequentsAvailable(String[] SSIDs) {
			
			
		}

		@Override
		public void onCredentialsCheck(Boolean result) {
			
			
		}

		@Override
		public void onRadioNeeded(Boolean enable) {
			
			
		}
		
	}
	
	/**
	 * A class to store information about a preapproved hotspot
	 */

	public class Hotspot {
		
		public Long id;
		
		public String name;
		
		public String BSSID;
		
		public String SSID;
		
		public String address;
		
		public Double latitude;
		
		public Double longitude;
		
		/**
		 * Non-null defaults mean fields that are never filled read as empty strings or zeros
		 * instead of null.
		 */
		public Hotspot() {
			
			id = 0L;
			name = "";
			BSSID = "";
			SSID = "";
			address = "";
			latitude = 0.0;
			longitude = 0.0;
			
		}
		
	}
	
	/** 
	 * Connectivity and monitoring status
	 */
	
	public enum Status {
		
		/**
		 * Nothing has yet been requested
		 */
		NONE,

		/**
		 * Initializing the states for the first time
		 */
		INITIALIZING,
		
		/**
		 * Connectivity monitoring and management is suspended
		 */
		SUSPENDED,
		
		/**
		 * Nothing is connected
		 */
		NOT_CONNECTED,

		/**
		 * Actively scanning for available networks to connect to
		 */
		SCANNING,

		/**
		 * Actively trying to authenticate
		 */
		CONNECTING,
		
		/**
		 * Verifying the authentication of a network
		 */
		VERIFYING,

		/**
		 * Testing the quality of the connected network
		 */
		TESTING_QUALITY,

		/**
		 * Associating with the hotspot failed
		 */
		ASSOCIATION_FAILED,

		/**
		 * Authentication failed
		 */
		AUTHENTICATION_FAILED,

		/**
		 * An IP address could not be obtained
		 */
		IP_ADDRESS_FAILED,

		/**
		 * The connection has been lost
		 */
		LOST_CONNECTION,
		
		/**
		 * The network is not approved
		 */
		NOT_APPROVED,
		
		/**
		 * None of the networks are approved
		 */
		NONE_APPROVED,
		
		/**
		 * Disconnected
		 */
		DISCONNECTED,

		/**
		 * Attempting to sign in to the network
		 */
		ATTEMPTING_SIGN_IN,
		
		/**
		 * Signing in to the network is required
		 */
		SIGN_IN_REQUIRED,
		
		/**
		 * The connection is poor or the internet is slow
		 */
		POOR_CONNECTION,
		
		/**
		 * There appears to be no internet connectivity.
		 */
		NO_INTERNET,
		
		/**
		 * Successfully connected
		 */
		CONNECTED
		
	}
	
	/**
	 * The start state of the library
	 * These are the current known states of the library
	 */

	public enum StartState {

		/**
		 * The library is started
		 */
		STARTED,

		/**
		 * In monitoring-only mode
		 */
		MONITORING,

		/**
		 * The service is stopped. Use start to start it.
		 */
		STOPPED,

		/**
		 * The service has been suspended by user intervention
		 */
		SUSPENDED_USER_INTERVENTION,
		
		/**
		 * The service has been suspended by the server
		 */
		SUSPENDED_SERVER,
		
		/**
		 * The service has been suspended because of the battery level
		 */
		SUSPENDED_BATTERY_LEVEL,
		
		/**
		 * The service has been suspended by policy
		 */
		SUSPENDED_POLICY

	}


	/**
	 * The radio management mode used to determine when the Wifi radio is managed
	 */

	public enum RadioManagementMode {

		/**
		 * The Wifi radio is managed only while the screen is off
		 */
		SCREEN_OFF_ONLY,

		/**
		 * The Wifi radio is managed while the screen is on or off
		 */
		SCREEN_ON_OFF

	}
	
	/**
	 * The different types of data usage (aggregated)
	 */
	
	public enum DataUsageType {
		
		/**
		 * Indicates the number of bytes measured how much data was used on a Wifi connection
		 */
		WIFI,

		/**
		 * Indicates the number of bytes measured how much data was used on a cellular connection
		 */
		MOBILE,

		/**
		 * The total bytes measured from an aggregation of data used on all connections
		 */
		TOTAL
		
	}

	/**
	 * The possible duration over which the data usage may be determined
	 */
	public enum DataUsageDuration {

		/** Today */
		TODAY,

		/** This week */
		THIS_WEEK,

		/** This month */
		THIS_MONTH,

		/** This year */
		THIS_YEAR,

		/** All tracked usage */
		LIFETIME

	}

	
	/**
	 * An interface for a callback class used to check if the phone number does exist
	 */
	
	
	public interface VerifyPhoneNumber {
		
		/**
		 * Called with the verification code for the phone number
		 * @param code		the verification code
		 */
		
		public abstract void onVerify(String code);
		
		/**
		 * Called to indicate that phone number verification is not supported
		 */
		
		public abstract void onNotSupported();
		
		/**
		 * Called if some other error prevented the verification
		 */
		
		public abstract void onError();
		
	}

	
	private static BxLibrary _library = null;
	private static Context _context = null;
	private static BandwidthManager _manager = null;
	private static Callback _callback = null;
	private static CallbackThread _callbackThread = null;
	private static NetworkEventDispatcher.NoOpNetworkListener _eventsHandler = null;
	
	private static Long _callbackTicks = 0L;
	private static Long _callbackDuration = 30000L;
	private static Long _callbackTimeToLive = 30000L;
	private static LinkedList<JSONObject> _callbackMessages = new LinkedList<JSONObject>();

	private static Long[] _dataUsageMobileBytes = { 0L, 0L, 0L, 0L, 0L, 0L, 0L };
	private static Long[] _dataUsageWifiBytes = { 0L, 0L, 0L, 0L, 0L, 0L, 0L };
	private static Long[] _dataUsageMobileDayBytes = new Long[90];
	private static Long[] _dataUsageWifiDayBytes = new Long[90];
	
	private static Long _dataUsageTicks = 0L;
	private static Long _dataUsageInterval = 10000L;
	private static Boolean _allowLogging = true;
	
	
	/**
	 * Return the shared instance of the library
	 * 
	 * @return			the library
	 */

	public static BxLibrary getLibrary() {
		
		return _library;
		
	}
	
	
	/**
	 * Check if the library is already initialized which means that it is ready to be started
	 * 
	 * @return			true if the library is ready to be used
	 */
	
	public static Boolean isInitialized(Context context) {
		
		Boolean result = false;
		
		try {
			
			// The manager is obtained here if needed, so this can be called before any
			// constructor. Any error reports false.
			if (_manager == null) {
				
				_manager = BandwidthManager.obtain(context);
				
			}
			
			result = _manager.getSettings().getBoolean("Initialized", false);
			
		} catch (Throwable e) { }
		
		return result;
		
	}

	/**
	 * Create the library. Calling start must still be done to start monitoring.
	 * 
	 * @param  context 			a context which allows access to the WifiManager such as the MainActivity.
	 * @param  appToken 				the application token
	 * @throws Exception  		initialization failed
	 */
	
	public BxLibrary(Context context, String appToken) throws Exception {
		
		this(context, appToken, -1);
		
	}
	
	/**
	 * Create the library. Calling start must still be done to start monitoring.
	 * 
	 * @param  context 			a context which allows access to the WifiManager such as the MainActivity.
	 * @param  appToken 				the application token
	 * @param  enableLogging 	determine whether or not the library writes events to LogCat
	 * @throws Exception  		initialization failed
	 */
	
	public BxLibrary(Context context, String appToken, Boolean enableLogging) throws Exception {
		
		this(context, appToken, (enableLogging ? 1 : 0));
		
	}
	
	/**
	 * Create the library. Calling start must still be done to start monitoring.
	 * 
	 * @param  context 			a context which allows access to the WifiManager such as the MainActivity.
	 * @param  appToken 				the application token
	 * @param  enableLogging 	determine whether or not the library writes events to LogCat (a negative value keeps the stored setting)
	 * @throws Exception  		initialization failed
	 */
	
	public BxLibrary(Context context, String appToken, Integer enableLogging) throws Exception {
		try {
			
			// Passing 1 enables logging, any other non-negative value disables it, and a negative
			// value leaves the stored "AllowLogging" setting in effect. That setting is read
			// further down.
			if (enableLogging >= 0) { _allowLogging = (enableLogging == 1); }

			// Try to get some extra information about the app in the logs
			String packageText = "";

			try {

				packageText = " for " + context.getPackageName();

			} catch (Exception e) { }
			

			// Try to get some extra information about the app in the logs
			String timeText = "";

			try {

				timeText = " at " + FormatUtil.formatClock(Clock.getServerTime(), false);

			} catch (Exception e) { }

			
			sysLog("Library build " + getVersion() + " instantiated" + packageText + timeText);
			
			_library = this;
			_context = context;
			
			// Get the manager
			
			_manager = BandwidthManager.obtain(_context);
			
			// Check if previously initialized
			
			Boolean initialized = _manager.getSettings().getBoolean("Initialized", false);
			
			// Initialize and setup
			
			Logger.info("Initialize library");

			// Set the token
			
			_manager.getReportRegistry().setAppToken(appToken);
			
			// Trace which app token is being used
			
			String appTokenPrefix = "App token ";
			
			try {
				
				sysLog(appTokenPrefix + _manager.getReportRegistry().getValidAppToken());
				
			} catch (Exception e) {
				
				sysLog(appTokenPrefix + "None");
				
			}
			
			// Reset the server when not initialized or when a test server is set
			
			String serverUrl = _manager.getReportRegistry().getServerUrl();

			// On first run, or when the stored server text contains one of these test host
			// prefixes, the server is reset to the "bx_server" resource, falling back to the
			// built-in address.
			if (!initialized || serverUrl.contains("dogfood.") || serverUrl.contains("apix.")) {
				
				serverUrl = _manager.getResourceHelper().getString("bx_server", "");

				if (serverUrl.length() == 0) {

					serverUrl = "https://api.hotspot-service.example/library.php";

				}

				_manager.getReportRegistry().setServerUrl(serverUrl);
				
			}
			
			// Set up initial options
			
			if (!initialized) {
				
				// Suspended by default
				
				if (!_manager.isRunning()) {
				
					// A new install starts suspended with no end time. A suspend reason of 0 makes
					// isStarted return false and getStartState return STOPPED.
					_manager.getApproval().suspend(Long.MAX_VALUE, 0);
				
				}

				_manager.setRunning(true);
				
				// Mark as initialized: This must be set to true last so if it fails that it can re-initialize next call
				
				_manager.getSettings().putBoolean("Initialized", true);
				// This commit comes after all first-run setup, so a failure before it leaves
				// "Initialized" false and setup is repeated on the next construction.
				_manager.getSettings().commit();
				
			}
			
			// Store the logging option or restore the stored one
			
			if (enableLogging >= 0) {
				
				_manager.getSettings().putBoolean("AllowLogging", _allowLogging);
				_manager.getSettings().commit();
				
				
			} else {
				
				// A negative enableLogging restores the persisted choice, defaulting to the
				// current in-memory value if none was stored.
				_allowLogging = _manager.getSettings().getBoolean("AllowLogging", _allowLogging);
				
			}
			
			_manager.getTimeSeries().setOption(49, 16);
			
			// Define auto-on/off behavior

			_manager.getApproval().setAutoOn(50L, 100000L, 3000L);
			_manager.getApproval().setAutoOff(0L, 300000L);

			_manager.getFrequentsTracker().setEnabled(true);
			_manager.getDataWarningNotifier().loadState();
			
			// Allow syncing by default
			
			_manager.getTimeSeries().setOption(79, true);
			_manager.getCaptivePortalManager().setEnabled(true);
			_manager.getCaptivePortalManager().setSyncing(true);
			
			// The default for option 81 is applied only on first run, so a value set through
			// obeyWifiSleepPolicy is not overwritten later.
			if (!initialized) {
				
				// By default, respect the wifi sleep policy
				
				_manager.getTimeSeries().setOption(81, true);

				// Activity recognition every minute

				_manager.getTimeSeries().setOption(77, 60000L);

			}

			// Check if available
			
			if (_manager.getActivityMonitor().isEnabled() == false) {
				
				sysLog("Unable to initialize vehicle detection. Check that android-support-v4.jar library is included.");
				
			}
			
			// Start listening for events and setup callback handlers
			
			if (_eventsHandler == null) {
				
				// The listener is registered only once per process. Later instances reuse it, and
				// it works because the queue and callback it feeds are static.
				_eventsHandler = new NetworkEventDispatcher.NoOpNetworkListener() {
					
					@Override
					public void onConnecting() {
						
						try {

							Logger.info("CALLBACK: Connecting");
							addCallbackMessage("Connecting");
							
						} catch (Throwable e) { Logger.error(e); }
						
					}
					
					@Override
					public void onConnectedStateChanged(BxApproval.ConnectedState fromState, BxApproval.ConnectedState toState) {
						
						try {
							
							// Translate and combine/filter connection states
	
							
							Logger.info("CALLBACK: Status from " + fromState.toString() + " to " + toState.toString());

							
							JSONObject message = newCallbackMessage("Status");
							
							if (message != null) {
								
								Status result = Status.NONE;

								switch (toState) {
								
							    	case NONE: result = Status.NONE; break;
							    	case INITIALIZING: result = Status.INITIALIZING; break;
							    	case SUSPENDED: result = Status.SUSPENDED; break;
							    	case NOT_CONNECTED: result = Status.NOT_CONNECTED; break;
							    	case SCANNING: result = Status.SCANNING; break;
							    	case CONNECTING: result = Status.CONNECTING; break;
							    	case VERIFYING: result = Status.VERIFYING; break;
							    	case TESTING_QUALITY: result = Status.TESTING_QUALITY; break;
							    	case ASSOCIATION_FAILED: result = Status.ASSOCIATION_FAILED; break;
							    	case AUTHENTICATION_FAILED: result = Status.AUTHENTICATION_FAILED; break;
							    	case IP_ADDRESS_FAILED: result = Status.IP_ADDRESS_FAILED; break;
							    	case LOST_CONNECTION: result = Status.LOST_CONNECTION; break;
							    	case NOT_APPROVED: result = Status.NOT_APPROVED; break;
							    	case NONE_APPROVED: result = Status.NONE_APPROVED; break;
							    	case DISCONNECTED: result = Status.DISCONNECTED; break;
							    	case ATTEMPTING_SIGN_IN: result = Status.ATTEMPTING_SIGN_IN; break;
							    	case SIGN_IN_REQUIRED: result = Status.SIGN_IN_REQUIRED; break;
							    	case POOR_CONNECTION: result = Status.POOR_CONNECTION; break;
							    	// The public Status has no slow-internet value, so
							    	// SLOW_INTERNET is reported as POOR_CONNECTION. getStatus maps
							    	// it the same way.
							    	case SLOW_INTERNET: result = Status.POOR_CONNECTION; break;
							    	case NO_INTERNET: result = Status.NO_INTERNET; break;
							    	case CONNECTED: result = Status.CONNECTED; break;
							    	default: break;
								
								}

								// Finish adding properties
								
								message.put("sta", result.ordinal());
								
								// Add to queue again
								
								addCallbackMessage(message);
								
							}

						} catch (Throwable e) { Logger.error(e); }
						
					}
					
					@Override
					public void onConnected(String SSID) {
						
						try {

							Logger.info("CALLBACK: Connected " + SSID);
							
							JSONObject message = newCallbackMessage("Connected");
							
							if (message != null) {
								
								message.put("sid", SSID);
								
								addCallbackMessage(message);
								
							}
							
						} catch (Throwable e) { Logger.error(e); }
						
					}
					
					@Override
					public void onControlSuspended() {
						
						try {

							Logger.info("CALLBACK: Suspended");
							addCallbackMessage("Suspended");
							
						} catch (Throwable e) { Logger.error(e); }
						
					}
					
					@Override
					public void onControlResumed() {
						
						try {

							Logger.info("CALLBACK: Resumed");
							addCallbackMessage("Resumed");
							
						} catch (Throwable e) { Logger.error(e); }
						
					}
					
					@Override
					public void onAttemptingSignIn() {
						
						try {
							
							Logger.info("CALLBACK: Attempting sign in");
							addCallbackMessage("AttemptingSignIn");
							
						} catch (Throwable e) { Logger.error(e); }
						
					}
					
					@Override
					public void onSignInRequired() {
						
						try {
							
							Logger.info("CALLBACK: Sign in required");
							addCallbackMessage("SignInRequired");
							
						} catch (Throwable e) { Logger.error(e); }
						
					}
					
					@Override
					public void onDisconnected() {
						
						try {
							
							Logger.info("CALLBACK: Disconnected");
							addCallbackMessage("Disconnected");
							
						} catch (Throwable e) { Logger.error(e); }
						
					}
					
					@Override
					public void onContactedServer() {
						
						try {

							Logger.info("CALLBACK: Contacted server");
							sysLog("Contacted server");
							
						} catch (Throwable e) { Logger.error(e); }
						
					}
					
					@Override
					public void onDownloaded(Integer count) {
						
						try {

							Logger.info("CALLBACK: Downloaded " + count.toString());
							
							JSONObject message = newCallbackMessage("Downloaded");
							
							if (message != null) {
								
								message.put("cnt", count);
								
								addCallbackMessage(message);
								
							}
							
						} catch (Throwable e) { Logger.error(e); }
					
					}

					@Override
					public void onDownloading(Double latitude, Double longitude, Integer range, Integer downloadPage, Integer downloadedCount, Integer totalExpected) {

					}

					@Override
					public void onFrequentsAvailable(String[] SSIDs) {
						
						try {
							
							Logger.info("CALLBACK: Frequents available "  + TextUtils.join(", ", SSIDs));
							
							// The stored frequents are re-saved from getFrequents(false) only
							// while a callback is set.
							if (_callback != null) {

								_manager.getFrequentsTracker().setFrequents(_manager.getFrequentsTracker().getFrequents(false));
								
							}

							JSONObject message = newCallbackMessage("FrequentsAvailable");
								
							if (message != null) {
								
								message.put("sids", new JSONArray(Arrays.asList(SSIDs)));
								
								addCallbackMessage(message);
								
							}

							
						} catch (Throwable e) { Logger.error(e); }
						
					}

					@Override
					public void onRadioNeeded(Boolean enable) {
						
						try {
							
							Logger.info("CALLBACK: Radio needed " + enable.toString());
							
							JSONObject message = newCallbackMessage("RadioNeeded");
								
							if (message != null) {
								
								message.put("ena", enable);
								
								addCallbackMessage(message);
								
							}
							
						} catch (Throwable e) { Logger.error(e); }
						
					}
					
					@Override
					public void onCancelNotification(Integer notificationType, Integer notificationId) {
						
					}
					
					@Override
					public void onShowNotification(Integer notificationType, Integer notificationId, String message) {
						
						try {
							
							// Only notification type 18003 becomes a HotspotInfo callback; every
							// other type is ignored. The approved network name is sent as the
							// "url" value.
							if (notificationType == 18003) {
								
								
								String url = _manager.getApproval().getApprovedNetworkName();

								Logger.info("CALLBACK: HotspotInfo " + message + " " + url);
								
								JSONObject properties = newCallbackMessage("HotspotInfo");
								
								if (properties != null) {
									
									properties.put("inf", message);
									properties.put("url", url);
									
									addCallbackMessage(properties);
									
								}
								
							}
							
						} catch (Throwable e) { Logger.error(e); }
						
					}
					
				};
				
				_manager.getDispatcher();
				
				NetworkEventDispatcher.addListener(_eventsHandler);
				
			}
			
			// Start the backoff interval
			
			_manager.getLocationTracker().startUpdates(true, true);
			
			// Schedule the initial server contact
			
			if (!initialized) {
				
				Logger.info("Schedule an initial preapproved request");
				
				_manager.getPreapprovalManager().schedule(Clock.getServerTime() - _manager.getTimeSeries().getLongOption(75) + 30000L, true);
								
				// The first contact runs once, only on first initialization, and waits for a
				// device id before sending.
				AsyncTask<Void, Void, Void> refreshTask = new AsyncTask<Void, Void, Void>() { 
	    			
		    		@Override
		            protected Void doInBackground(Void... params) {
		    			
		    			TaskMonitor.track(this, "FirstContact");
		    			
		    			try {

		    				Long startTicks = Clock.getServerTime();

		    				// Wait up to a minute for the device id
		    				
		    			while ((startTicks > (Clock.getServerTime() - 60000L)) && (_manager.getGcmManager().getDeviceId().length() == 0))
		    			{

		    				Thread.sleep(2000);

		    			}

		    			} catch (Throwable e) { }

		    			
		    			try {
		    				
		    				Logger.info("Contact server for first time");
		    				
		    				_manager.getReportRegistry().sendBasic(true);
		    				
		    				// Let the service start what it wants to
		    				
		    				_manager.getPreapprovalManager().schedule(0L, true);
		    				
		    			} catch (ReportRegistry.ApiException e) { sysLog("Fatal error: " + e.getMessage());  }
		    			catch (Throwable e) { Logger.error(e); }
		    			
		    			TaskMonitor.untrack(this);
		    			
		    			return null; 
		    			
		    		}
		    		
		    		
		    	};
		    	
		    	// From Honeycomb on, execute() runs tasks one after another on a single thread.
		    	// The thread pool keeps this task's minute-long wait from holding up other
		    	// AsyncTasks.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    		
		    		refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		    		
		    	} else {
		    		
		    		refreshTask.execute(new Void[0]);
		    		
		    	}
				
			}
			
			sysLog("Initialization complete");
			
		} catch (Throwable e) { Logger.error(e); sysLog(FormatUtil.stackTraceToString(e)); throw new Exception("Error initializing BxLibrary"); }
		
	}
	
	// Control commands
	

	/**
	 * Start the library and allow the service to run. If the service was already running, it is not started again.
	 * @throws Exception  		an error occurred
	 */
	
	public void start() throws Exception {
		
		try {

			Logger.info("Start library");
			
			String comment = "";
			
			// Keep the comment only while monitoring
			
			StartState startState = getStartState();
			
			// The stored comment survives only when starting from monitoring mode; otherwise it is
			// cleared.
			if (startState == StartState.MONITORING) {
				
				comment = _manager.getApproval().getComment();
				
			}
			
			_manager.getApproval().setComment(comment);

			// Enable the service
			
			_manager.setRunning(true);

			
			if (BxService.isRunning(_context) == false) {
				
				// Start the service
				
				Logger.info("Start service from Library");
				
				sysLog("Service starting");
				
				BxService.start(_context);

			} else {
				
				sysLog("Service already started");
				
			}
			
		} catch (Throwable e) { Logger.error(e); throw new Exception("Error trying to start BxLibrary"); }
		
	}
	
	/**
	 * Stop the library and disconnect from the hotspot if required
	 * @throws Exception  		an error occurred
	 */
	
	public void stop() throws Exception {
		
		try {

			Logger.info("Stop library");
			
			
			// The suspension is logged to the session log only if the library was running, so
			// repeated stop calls add no entries.
			if (this.isStarted()) {
				
				_manager.getAnalyticsTable().incrementAnalytic("library_suspended");
				
			}
			
			_manager.getApproval().suspend(Long.MAX_VALUE, 0);
			
			// Disconnect if currently associated
			
			if (_manager.getWifiController().isAssociated()) {

				Integer mode = _manager.getApproval().getMode();
				
				// A hotspot is dropped on stop only in approval modes 1 or 3, and only when the
				// store allows disconnecting.
				if ((mode == 1) || (mode == 3)) {
					
					if (_manager.getApproval().isDisconnectable()) {
						
						_manager.getApproval().disconnect(18010, 2L);

					}
					
				}
				
			}
			
			
			// Now disable the service

			sysLog("Service stopping");

			// The running flag is cleared before the service is stopped.
			_manager.setRunning(false);

			// Now stop the actual service
			
			BxService.stop(_context);
			
		} catch (Throwable e) { Logger.error(e); throw new Exception("Error trying to stop BxLibrary"); }
		
	}
	
	/**
	 * Gets if the library is running
	 * 
	 * @return		<code>true</code> if the library is not suspended or is suspended for a known reason
	 */
	
	public Boolean isStarted() {
		
		Boolean result = false;
		
		try {
			
			// The updater is refreshed first, so an expired suspension is not reported as still
			// active.
			_manager.getApproval().update();

			// If it's not suspended then it's running
			
			if (_manager.getApproval().isSuspended() == false) {
				
				result = true;
				
			} else {

				// Suspended for a known reason still counts as started
				
				if (_manager.getApproval().getSuspendReason().equals(0) == false) {
					
					result = true;
					
				}
				
			}

		} catch (Throwable e) { Logger.error(e); }
		
		return result;
		
	}

	
	/**
	 * Get the state of the service to choose if a start/stop button is required
	 * @return		the relevant start state
	 */
	
	public StartState getStartState() {
		
		StartState result;
		
		if (_manager.getApproval().getConnectedState() != BxApproval.ConnectedState.SUSPENDED) {
			
			// When not suspended, option 80 decides between full management (STARTED) and
			// monitoring only.
			if (_manager.getTimeSeries().getOption(80)) {
				
				result = StartState.STARTED;

			} else {
				
				result = StartState.MONITORING;
				
			}
		
		} else {

			Integer reason = _manager.getApproval().getSuspendReason();
			
			// Suspend reasons map as follows: 1 server, 2 user, 3 battery, 4 policy. Any other
			// reason, including 0 from stop(), is STOPPED.
			if (reason.equals(1)) {
				
				result = StartState.SUSPENDED_SERVER;
				
			} else if (reason.equals(4)) {
				
				result = StartState.SUSPENDED_POLICY;
				
			} else if (reason.equals(2)) {
				
				result = StartState.SUSPENDED_USER_INTERVENTION;
				
			} else if (reason.equals(3)) {
				
				result = StartState.SUSPENDED_BATTERY_LEVEL;
				
			} else {
				
				result = StartState.STOPPED;
				
			}
			
		}
		
		return result;
		
	}
	
	/**
	 * Get the application-specific comment which was stored when the library was suspended (so the user interface can show the relevant start button).
	 * @return		a comment or an empty string
	 */
	
	public String getStartComment() {
		
		return _manager.getApproval().getComment();
		
	}
	
	/**  
	 * A helper method to determine if the app has the necessary permissions
	 * @return		whether or not the app has the  necessary permissions to work
	 */
	
	public Boolean hasPermissions() {
		
		return BxPermissions.hasAllPermissions(BandwidthManager.getAppContext());
		
	}
	
	/**
	 * A helper method to prompt for any permissions which are missing
	 * @param activity		the activity from which the user prompt should be shown
	 */
	
	public void requestPermissions(Activity activity) {
		
		BxPermissions.promptForPermissions(activity);
		
	}
	
	/**
	 * Enable a notification when the library is missing one or more permissions
	 * @param enable		indicates if the notification should be shown or not
	 */
	
	public void enablePermissionsNotification(Boolean enable) {
		
		try {

			_manager.getTimeSeries().setOption(116, enable);
			BxPermissions.updatePermissionNotification(BandwidthManager.getAppContext());
			
		} catch (Throwable e) { Logger.error(e); }
		
	}
	
	// Credentials
	
	/**
	 * Stores the username/password to be used for authentication to the network and checks them in the background. The result is reported through onCredentialsCheck. An empty username clears the credentials.
	 * @param 	username		a valid combination
	 * @param 	password		the password to be used with the username
	 * @throws 	Exception			an error occurred.
	 */
	
	public void setCredentials(String username, String password) throws Exception {
		
		try {
			
			// An empty username clears the stored credentials and reports success straight away
			// without contacting the server. A null username throws.
			if (username.length() == 0) {
				
				sysLog("Clear credentials");
				
				_manager.getUserAccount().setCredentials("", "");
				
				try {

					JSONObject message = newCallbackMessage("CredentialsCheck");
					
					if (message != null) {
						
						message.put("res", true);

						addCallbackMessage(message);
						
					}

				} catch (Exception e) { Logger.error(e); }
		
			} else {
			
				sysLog("Set credentials for " + username);

				_manager.getUserAccount().setCredentials(username, password);

				AsyncTask<Void, Void, Void> checkTask = new AsyncTask<Void, Void, Void>() { 

					protected Void doInBackground(Void... params) { 
						
						TaskMonitor.track(this, "CheckCredentials");

						try {

							String responseJson = _manager.getReportRegistry().sendTagged(_manager.getUserAccount().getUsername(), _manager.getUserAccount().getPassword());
				            JSONObject response = _manager.getReportRegistry().getMessageObject(responseJson);

							JSONObject message = newCallbackMessage("CredentialsCheck");

							if (message != null) {

								// "res" is true only when the server answers with mid 1000. A
								// missing field or a failed request produces no callback at all.
								message.put("res", (Integer.valueOf(response.getInt("mid")) == 1000L));

								addCallbackMessage(message);
								
							}

						} 
						catch (Throwable e) { Logger.error(e); }

						TaskMonitor.untrack(this);
						
						return null; 

					} 
					
				}; 

				// This uses execute(), so on Honeycomb and later it waits behind any other
				// serially executed AsyncTask.
				checkTask.execute(new Void[0]);
				
			}
			
		} catch (Throwable e) { Logger.error(e); throw new Exception("Error setting credentials"); }

	}

	// Radio options
	
	/**
	 * Ask the callback to enable and disable the Wifi radio as required.
	 * 
	 * @param enable		indicates whether or not radio management is enabled
	 */
	
	public void enableRadioManagement(Boolean enable) {
		
		try {
			
			_manager.getTimeSeries().setOption(84, enable);
			
		} catch (Throwable e) { Logger.error(e); }
		
	}

	
	/**  
	 * Return which policy is being used for the Wifi radio enable and disable calls
	 * 
	 * @return		the radio management policy
	 */

	public RadioManagementMode getRadioManagementMode() {

		RadioManagementMode result = RadioManagementMode.SCREEN_OFF_ONLY;
		
		try {
			
			if (_manager.getTimeSeries().getOption(86)) {

				result = RadioManagementMode.SCREEN_ON_OFF;

			}

		} catch (Throwable e) { Logger.error(e); }

		return result;
		
	}
	
	/**  
	 * Set the policy to use for determining when the Wifi radio should be enabled and disabled
	 * 
	 * @param mode		indicates which enable/disable policy should be used
	 */



	public void setRadioManagementMode(RadioManagementMode mode) {

		try {
			
			switch (mode) {
			
				case SCREEN_OFF_ONLY:

					_manager.getTimeSeries().setOption(86, false);
					_manager.getTimeSeries().setOption(87, false);
					break;
					
				case SCREEN_ON_OFF:
					
					// Both modes clear option 87; only option 86 tells them apart.
					_manager.getTimeSeries().setOption(86, true);
					_manager.getTimeSeries().setOption(87, false);

				default:
					
					break;

			
			}
			

		} catch (Throwable e) { Logger.error(e); }
		
	}
	
	// Captive options
	

	/**
	 * Enable or disable the captive sign-in functionality.
	 * @param enable		indicates if the captive functionality is enabled for the application
	 */

	public void enableCaptiveSignIn(Boolean enable) {

		try {

			_manager.getTimeSeries().setOption(82, enable);

		} catch (Throwable e) { Logger.error(e); }
		
	}

	/**  		
	 * Require that captive sign-in is done manually the first time for a network.
	 * 
	 * @param captiveFirstTime		if set to <code>true</code>, the first captive sign-in is required
	 */

	public void requireCaptiveFirstTimeCaptiveSignIn(Boolean captiveFirstTime) {

		try {

			_manager.getTimeSeries().setOption(83, captiveFirstTime);

		} catch (Throwable e) { Logger.error(e); }


	}
	
	
	// Hotspot options
	
	/**
	 * Turn on/off hotspot discovery.
	 * @param enable		indicates if hotspot discovery is enabled for the application
	 */

	public void enableHotspotDiscovery(Boolean enable) {

		try {
			
			if (enable) {

				_manager.getTimeSeries().setOption(89, true);
				_manager.getTimeSeries().setOption(90, true);
				_manager.getTimeSeries().setOption(91, true);
				_manager.getTimeSeries().setOption(92, 0L);
				
			} else {

				// Disabling clears option 90 and removes 91 and 92 rather than setting them.
				// Option 89 is left as it was.
				_manager.getTimeSeries().setOption(90, false);
				_manager.getTimeSeries().removeOption(91);
				_manager.getTimeSeries().removeOption(92);

				
			}

		} catch (Throwable e) { Logger.error(e); }
		
	}

	
	// Management options
	

	/**
	 * Set whether the Wifi sleep policy is obeyed.
	 * @param respect		indicates if the Wifi sleep policy is obeyed
	 */

	public void obeyWifiSleepPolicy(Boolean respect) {

		try {

			_manager.getTimeSeries().setOption(81, respect);

		} catch (Throwable e) { Logger.error(e); }

	}

	
	// Test toggles
	

	/**
	 * Enable or disable test mode.
	 * @param enable		indicates if test mode features are activated for the application.
	 */

	public void enableTestMode(Boolean enable) {

		try {

			_manager.getTimeSeries().setOption(78, enable);

		} catch (Throwable e) { Logger.error(e); }

	}
	
	
	// Phone

	/**
	 * Gets the saved phone number.
	 * 
	 * @return		the saved phone number or empty string if not set
	 */
	
	public String getPhoneNumber() {
		
		String result = "";
		
		try {
			
			result = _manager.getDeviceInfo().getPhoneNumber();
			
		} catch (Throwable e) { }

		return result;
		
	}
	
	/**
	 * Assigns a phone number to the device.
	 *  
	 * @param phoneNumber 		the phone number with all other characters that a user may enter removed.
	 * @return		<code>true</code> if the phone number was accepted
	 * @throws Exception		an unexpected error occurred
	 */

	public Boolean setPhoneNumber(String phoneNumber) throws Exception {
		
		return setPhoneNumber(phoneNumber, "", "");
		
	}
	
	/**
	 * Assigns a phone number to the device and use the supplied regional code (1 for US).
	 * 
	 * @param phoneNumber 		the phone number with all other characters that a user may enter removed.
	 * @param regionCode 		the regional code to use for parsing the phone number.
	 * @return		<code>true</code> if the phone number was accepted
	 * @throws Exception		an unexpected error occurred
	 */
	
	public Boolean setPhoneNumber(String phoneNumber, String regionCode) throws Exception {
		
		return setPhoneNumber(phoneNumber, regionCode, "");
		
	}
	
	/**
	 * Assigns a phone number to the device and specifies the verification code returned by verifyPhoneNumber
	 * 
	 * @param phoneNumber 		the phone number with all other characters that a user may enter removed.
	 * @param regionCode 		the regional code for determining how the phone number should be parsed.
	 * @param verificationCode 		the verification code for the phone number
	 * @return			<code>true</code> if the phone number was accepted
	 * @throws Exception 		an unexpected error occurred
	 */
	
	public Boolean setPhoneNumber(String phoneNumber, String regionCode, String verificationCode) throws Exception {
		
		Boolean result;
		
		try {

			// Any number containing this test sequence returns true without being stored in the
			// preferences.
			if (phoneNumber.contains("1234567890")) {
				
				result = true;
				
			} else {
				
				result = _manager.getDeviceInfo().setPhoneNumber(phoneNumber, regionCode, verificationCode);
				
			}
			
		} catch (Throwable e) { Logger.error(e); throw new Exception("Error setting phone number"); }
		
		return result;
		
	}
	
	/**
	 * Get a verification code for a phone number. After receiving a valid verification code, setPhoneNumber can be called to save the number.

	 * @param phoneNumber		the phone number for which a verification code is requested
	 * @param callback			the callback which receives the result
	 * @throws Exception 		an unexpected error occurred
	 */
	
	public void verifyPhoneNumber(String phoneNumber, VerifyPhoneNumber callback) throws Exception {
		
		verifyPhoneNumber(phoneNumber, "", callback);
		
	}
	
	/**
	 * Get a verification code for a phone number. After receiving a valid verification code, setPhoneNumber can be called to save the number.

	 * @param phoneNumber		the phone number for which a verification code is requested
	 * @param countryCode		the country code to use for the phone number
	 * @param callback			the callback which receives the result
	 * @throws Exception 		an unexpected error occurred
	 */
	
	public void verifyPhoneNumber(final String phoneNumber, final String countryCode, final VerifyPhoneNumber callback) throws Exception {
		
		try {
			
			AsyncTask<Void, Void, Void> verifyPhone = new AsyncTask<Void, Void, Void>() {
				
				protected Void doInBackground(Void... params) {
					
					TaskMonitor.track(this, "VerifyPhone");
					
					try {
						
						String verificationCode = "123456";
						String verificationError = Long.toString(1014L);
						
						try {
							
							// Test numbers skip the server. "1234567890" with country "1" keeps
							// the preset code and calls onVerify. With country "93" it takes the
							// not-supported path. Any other input asks the server.
							if ((phoneNumber.equals("1234567890") && countryCode.equals("1")) == false) {
								
								if ((phoneNumber.equals("1234567890") && countryCode.equals("93")) == true) {
									
									verificationCode = verificationError;
									
								} else {
									// Request a verification code from the server
									
									String responseJson =  _manager.getReportRegistry().sendPair2(phoneNumber, countryCode);
									verificationCode = "";
									
									if (responseJson.length() > 0) {
										
							            JSONObject response = _manager.getReportRegistry().getMessageObject(responseJson);
							            
							            // A "mid" of 1000 is read as success here and in the
							            // credentials check. Any other mid is passed on as its
							            // digits, so it falls through to the length test below.
							            if (response.getLong("mid") == 1000L) {
							            	
							            	verificationCode = Integer.toString(response.getInt("sms"));
							            	
							            } else {
							            	
							            	verificationCode = Long.toString(response.getLong("mid"));
							            	
							            }
							            
									}
									
								}
								
							}
							
						} catch (Exception e) { Logger.error(e); verificationCode = ""; }
					
						// Six or more characters counts as a code, so a four-digit server "mid"
						// never reaches onVerify. "1014" selects onNotSupported. An empty string
						// or any other short value selects onError. For example, sms 482913 calls
						// onVerify("482913"), and mid 1014 calls onNotSupported.
						if (verificationCode.length() >= 6) {						
							
							callback.onVerify(verificationCode);
							
						} else if (verificationCode.equals(Long.toString(1014L))) {
							
							callback.onNotSupported();
							
						} else {
							
							callback.onError();
							
						}
							
					} catch (Throwable e) { Logger.error(e); }
					
					TaskMonitor.untrack(this);
					
					return null;
					
				}
				
			};
			
			// Run the request in the background
	    	
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    		
	    		verifyPhone.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	    		
	    	} else {
	    		
	    		verifyPhone.execute(new Void[0]);
	    		
	    	}
			
		} catch (Throwable e) { Logger.error(e); }
		
	}
	
	
	// Data usage
	

	private void updateDataUsage() {
		
		// The caches are rebuilt at most once every _dataUsageInterval (10000 ms). Reads in
		// between return the previous figures.
		if (_dataUsageTicks < (Clock.getServerTime() - _dataUsageInterval)) {
			
			_dataUsageTicks = Clock.getServerTime();

			// Recalculate the usage cache
			
			for (Integer index = 0; index < 90; index++) {
				
				_dataUsageMobileDayBytes[index] = 0L;
				_dataUsageWifiDayBytes[index] = 0L;
				
			}
			
			Long days = Clock.getServerTime() / 86400000L;
			
			for (DataSpansTable.DataSpan span : _manager.getDataSpansTable().getDataSpans()) {
				
				// Only the current period of each interval fills the seven-slot totals.
				// span.span is used directly as the slot index, so it must be 0..6.
				if (span.state == 0) {
				
					// Current period of each interval
					
					for (DataSpansTable.DataSpanByte spanByte : span.bytes) {
						
						if (spanByte.name.equalsIgnoreCase("MOBILE")) {
							
							// Usage is stored as total*1000 plus (endCount-startCount)/1000. For
							// example, total 5, start 0 and end 250000 give 5000+250 = 5250.
							_dataUsageMobileBytes[span.span] = (spanByte.mbytes * 1000L) + ((spanByte.endbytes - spanByte.startbytes) / 1000L);
							
						} else if (spanByte.name.equalsIgnoreCase("WIFI")) {
							
							_dataUsageWifiBytes[span.span] = (spanByte.mbytes * 1000L) + ((spanByte.endbytes - spanByte.startbytes) / 1000L);

						}
						
					}
					
				}

				if (span.span == 4) {
					
					// Daily usage
					
					try {

						// Server time is divided into days from milliseconds, but span.time
						// is divided by 86400, so it is read as seconds. For example, startTime
						// 864000 (day 10) on server day 12 gives index 2.
						Integer index = (int)(days - (span.time / 86400L));
						
						for (DataSpansTable.DataSpanByte spanByte : span.bytes) {
							
							if (spanByte.name.equalsIgnoreCase("MOBILE")) {
								
								_dataUsageMobileDayBytes[index] = (spanByte.mbytes * 1000L) + ((spanByte.endbytes - spanByte.startbytes) / 1000L);
								
							} else if (spanByte.name.equalsIgnoreCase("WIFI")) {
								
								_dataUsageWifiDayBytes[index] = (spanByte.mbytes * 1000L) + ((spanByte.endbytes - spanByte.startbytes) / 1000L);

							}
							
						}
						
						Long total = _dataUsageMobileDayBytes[index] + _dataUsageWifiDayBytes[index];

					} catch (Exception e) { /* Ignore days outside the tracked range */ }
					
				}
				
			}

			
		}
		
	}
	
	/**
	 * Get the data used by the phone, either on Wifi, cellular or a total of all connections.
	 * The usage is refreshed at most every 10 seconds.
	 * 
	 * @param type			the type of data usage to obtain
	 * @param duration		the time period over which the stored usage should be totaled
	 * @return				the data usage over the period
	 */
	
	public Long getDataUsage(DataUsageType type, DataUsageDuration duration) {

		updateDataUsage();
		
		Long result = 0L;
		
		// Each duration maps to a span interval slot: 4 today, 3 week, 2 month, 1 year, 0
		// lifetime.
		Integer days = 4;
		
		switch(duration) {
		
			case TODAY: days = 4; break;
			case THIS_WEEK: days = 3; break;
			case THIS_MONTH: days = 2; break;
			case THIS_YEAR: days = 1; break;
			case LIFETIME: days = 0; break;
			default: break;

		
		}
		
		if (type == DataUsageType.WIFI) {
			
			// The stored value is scaled by 1000/getKiloBase(). For example, 5250 becomes 5126
			// with a kilo base of 1024, and stays 5250 with a base of 1000.
			result = (_dataUsageWifiBytes[days] * 1000L) / FormatUtil.getKiloBase();
			
		} else {
			
			if (type == DataUsageType.MOBILE) {

				result = (_dataUsageMobileBytes[days] * 1000L) / FormatUtil.getKiloBase();

			} else {
			
				result = ((_dataUsageWifiBytes[days] + _dataUsageMobileBytes[days]) * 1000L) / FormatUtil.getKiloBase();
				
			}
			
		}
		
		return result;
		
	}


	/**  
	 * Get the data used by the device over a range of days (0 is today).
	 * 
	 * @param type			the type of data usage to find
	 * @param fromDay		the day at one end of the range. The order of fromDay and toDay does not matter.
	 * @param toDay			the day at the other end of the range.
	 * @return				the data usage during that range of days
	 */
	
	public Long getDataUsage(DataUsageType type, Integer fromDay, Integer toDay) {

		updateDataUsage();

		Long result = 0L;
		Integer fromValue = 0;
		Integer toValue = 0;
		
		if (fromDay > toDay) {

			fromValue = toDay;
			toValue = fromDay;
			
		} else {
			
			toValue = toDay;
			fromValue = fromDay;

		}
		
		// Both ends are inclusive and must be 0..89. A day outside that range throws
		// ArrayIndexOutOfBoundsException to the caller.
		for (Integer i = fromValue; i <= toValue; i++) {
			
			if (type == DataUsageType.WIFI) {
				
				result += (_dataUsageWifiDayBytes[i] * 1000L) / FormatUtil.getKiloBase();
				
			} else {
				
				if (type == DataUsageType.MOBILE) {
					
					result += (_dataUsageMobileDayBytes[i] * 1000L) / FormatUtil.getKiloBase();
					
				} else {
				
					result += ((_dataUsageWifiDayBytes[i] + _dataUsageMobileDayBytes[i]) * 1000L) / FormatUtil.getKiloBase();
					
				}
				
			}
			
		}
		
		return result;

	}
	
	
	/**  
	 * Reset all monitoring for network data usage back to 0. This is irreversible.
	 * 
	 */
	
	public void resetDataUsage() {

		// Resetting the tick forces the next read to rebuild the caches from the now empty span
		// store.
		_dataUsageTicks = 0L;
		
		_manager.getDataSpansTable().removeAllDataSpans();
		
	}

	
	// Callbacks
	

	/**  
	 * Set the callback for the connectivity and control object.
	 * 
	 * @param callback		the handler for receiving information about the current status, detected networks and the current state
	 */
	
	public void setCallback(Callback callback) {
		
		_callback = callback;
		
	}


	// Allows for collecting callbacks until the main UI becomes available or the messages expire
	
	private JSONObject newCallbackMessage(String messageAction) {
		
		// Every message carries its action under "nam" and its creation time under "zul".
		// CallbackThread relies on "zul" for the time-to-live check.
		JSONObject result = null;
		
		try {
			
			result = new JSONObject();
			
			result.put("nam", messageAction);
			result.put("zul", Clock.getServerTime());

		} catch (Exception e) { result = null; }
		
		return result;
		
	}
	
	private void addCallbackMessage(String message) {
		
		sysLog("Callback: " + message);
		
		// Nothing is queued while no callback is set, so events that happen before setCallback are
		// lost, not held.
		if (_callback != null) {
			
			JSONObject result = newCallbackMessage(message);
			
			if (result != null) {
				
				synchronized (_callbackMessages) { _callbackMessages.add(result); }
				
				startCallbacks();
				
			}
			
		}
		
	}
	
	private void addCallbackMessage(JSONObject message) {
		
		try {
			
			String messageAction = message.getString("nam");
			String messageText = "";
			
			if (messageAction.equals("Status")) {
				
				messageText = "changed to " + Status.values()[message.getInt("sta")].toString();
				
			} else if (messageAction.equals("Connected")) {
				
				messageText = message.getString("sid");
				
			} else if (messageAction.equals("HotspotInfo")) {
				
				messageText = message.getString("inf") + " " + message.getString("url");
				
			} else if (messageAction.equals("Downloaded")) {
				
				messageText = Integer.valueOf(message.getInt("cnt")).toString() + " hotspots";
				
			} else if (messageAction.equals("FrequentsAvailable")) {
				
				List<String> SSIDs = new ArrayList<String>();
				JSONArray items = message.getJSONArray("sids");
				
				for (int index = 0; index < items.length(); index++) {
					
					SSIDs.add(items.getString(index));
					
				}
				
				messageText = TextUtils.join(", ", SSIDs.toArray(new String[SSIDs.size()]));
				
			} else if (messageAction.equals("CredentialsCheck")) {

				messageText = Boolean.valueOf(message.getBoolean("res")).toString();

			} else if (messageAction.equals("RadioNeeded")) {
				
				messageText = Boolean.valueOf(message.getBoolean("ena")).toString();
				
			}
			
			sysLog("Callback: " + message.getString("nam") + " " + messageText);
			
			// The message is logged even when no callback is set; it is queued only when one is.
			if (_callback != null) {
				
				synchronized (_callbackMessages) { _callbackMessages.add(message); }
				
				startCallbacks();
				
			}
			
		} catch (Exception e) { }
		
	}

	
	private void startCallbacks() {
		
		synchronized (_callbackMessages) {
		
			// At most one CallbackThread runs at a time, and none is started for an empty queue.
			if ((_callbackThread == null) && (_callbackMessages.size() > 0)) {
				
				_callbackTicks = Clock.getServerTime();
				
				_callbackThread = new CallbackThread();
				
				if (_callbackThread != null) {
					
					_callbackThread.start();
					
				}
				
			}
		
		}
		
	}
	
	private void stopCallbacks() {
		
		synchronized (_callbackMessages) {
		
			if (_callbackThread != null) {
			
				try { _callbackThread.interrupt(); } catch (Exception e) { }
				
				_callbackThread = null;
				
			}
		
		}
		
	}
	
	/**  
	 * Check if the pending callbacks need to be stopped or restarted.
	 */

	public static void checkCallbacks() {
		
		try {
		
			if (_library != null) {
		
				// If one thread has run longer than _callbackDuration (30000 ms) since its last
				// start, it is interrupted. Otherwise a thread is started only when none exists
				// and messages are waiting.
				if ((_callbackThread != null) && (_callbackTicks < (Clock.getServerTime() - _callbackDuration))) {
					
					_library.stopCallbacks();
					
				} else {
						
					_library.startCallbacks();
					
				}
				
			}
			
		} catch (Throwable e) { Logger.error(e); }
		
	}
	
	class CallbackThread extends Thread {
		
	    private JSONObject nextMessage() {
	    	synchronized (_callbackMessages) {
	    		JSONObject next = (_callbackThread == this) ? _callbackMessages.poll() : null;
	    		if ((next == null) && (_callbackThread == this)) { _callbackThread = null; }
	    		return next;
	    	}
	    }
		
	    /**
	     * Delivers queued messages one at a time on this background thread, not the UI thread.
	     * Callback implementations must switch threads themselves before touching views.
	     */
	    public void run() {
	    	
	    	Logger.debug("Callback");
	    	
	    	try {
	    		
	    		_callbackTicks = Clock.getServerTime();
	    		
	    		JSONObject message = null;
	    		
    			try { message = nextMessage(); } catch (Exception e) { }
    			
    			// Process one message at a time
	    		
	    		while (message != null) {
	    			
	    			// Fetch properties
		    		
		    		String messageAction = message.getString("nam");
		    		Long messageTimestamp = Long.valueOf(message.getLong("zul"));

		    		// Check if old
		    		
		    		if (messageTimestamp > (Clock.getServerTime() - _callbackTimeToLive)) {
		
			    		// Handle each type
			    		
			    		if (messageAction.equals("Suspended")) {
			    			
			    			if (_callback != null) { _callback.onSuspended(); }
		    
			    		} else if (messageAction.equals("Resumed")) {
			    			
			    			if (_callback != null) { _callback.onResumed(); }
		    
			    		} else if (messageAction.equals("Status")) {
			    			
			    			// "sta" holds a Status ordinal, so it must index Status.values().
			    			// Changing the enum order changes which status is delivered.
			    			Status status = Status.values()[message.getInt("sta")];
			    			
			    			if (_callback != null) { _callback.onStatus(status); }
		    
			    		} else if (messageAction.equals("Connecting")) {
			    			
			    			if (_callback != null) { _callback.onConnecting(); }
		    				
			    		} else if (messageAction.equals("Connected")) {
			    			
			    			String SSID = message.getString("sid");
			    			
			    			if (_callback != null) { _callback.onConnected(SSID); }
		    				
			    		} else if (messageAction.equals("HotspotInfo")) {
			    			
			    			String info = message.getString("inf");
			    			String hotspotUrl = message.getString("url");
			    			
			    			if (_callback != null) { _callback.onHotspotInfo(info, hotspotUrl); }
		    
			    		} else if (messageAction.equals("Disconnected")) {
			    			
			    			if (_callback != null) { _callback.onDisconnected(); }
		    
			    		} else if (messageAction.equals("AttemptingSignIn")) {
			    			
			    			if (_callback != null) { _callback.onAttemptingSignIn(); }
		    				
			    		} else if (messageAction.equals("SignInRequired")) {
			    			
			    			if (_callback != null) { _callback.onSignInRequired(); }
		    				
			    		} else if (messageAction.equals("Downloaded")) {
			    			
			    			Integer count = message.getInt("cnt");
			    			
			    			if (_callback != null) { _callback.onDownloaded(count); }
			    			
			    		} else if (messageAction.equals("FrequentsAvailable")) {
			    			
			    			List<String> SSIDs = new ArrayList<String>();
			    			JSONArray items = message.getJSONArray("sids");
			    			
			    			for (int index = 0; index < items.length(); index++) {
			    				
			    				SSIDs.add(items.getString(index));
			    				
			    			}
			    			
			    			String[] availableHotspots = SSIDs.toArray(new String[SSIDs.size()]);
				    		
			    			if (_callback != null) { _callback.onFrequentsAvailable(availableHotspots); }
			    
			    		} else if (messageAction.equals("CredentialsCheck")) {

			    			Boolean status = message.getBoolean("res");

			    			if (_callback != null) { _callback.onCredentialsCheck(status); }

			    		} else if (messageAction.equals("RadioNeeded")) {
			    			
			    			Boolean enable = message.getBoolean("ena");
			    			
			    			
			    			if (_callback != null) { _callback.onRadioNeeded(enable); }
			    			
			    		}
		    		
		    		} else {
		    			
		    			sysLog("Callback " + messageAction + " is too old and has been deleted");
		    			
		    		}
	    			
	    			// Dequeue and check next
	    			
	    			try { message = nextMessage(); } catch (Exception e) { message = null; }
	    			
	    		}
				
				// A zero sleep still throws InterruptedException if an interrupt is pending. An
				// interrupt from stopCallbacks therefore ends up in the catch below rather than
				// being lost.
				this.sleep(0);
	    		
	    	} catch (InterruptedException e) { Logger.info("Callback was interrupted"); sysLog("Callback was interrupted"); }
	    	catch (Throwable e) { Logger.error(e); }
	    	finally {
	    		
	    		// This is cleared in finally so that startCallbacks can start a new thread even if
	    		// a callback throws.
	    		synchronized (_callbackMessages) { if (_callbackThread == this) { _callbackThread = null; } }
	    		
	    		Logger.finish();
	    		
	    	}
	    	
	    }
	    
	}
	
	
	// Status
	
	/**
	 * Get the current connectivity status
	 * @return		the current status
	 */
	
	public Status getStatus() {
		
		Status result = Status.NONE;
		
		try {
			
			switch (_manager.getApproval().getConnectedState()) {
			
				case NONE: result = Status.NONE; break;
				case INITIALIZING: result = Status.INITIALIZING; break;
				case SUSPENDED: result = Status.SUSPENDED; break;
				case NOT_CONNECTED: result = Status.NOT_CONNECTED; break;
				case SCANNING: result = Status.SCANNING; break;
				case CONNECTING: result = Status.CONNECTING; break;
				case VERIFYING: result = Status.VERIFYING; break;
				case TESTING_QUALITY: result = Status.TESTING_QUALITY; break;
				case ASSOCIATION_FAILED: result = Status.ASSOCIATION_FAILED; break;
				case AUTHENTICATION_FAILED: result = Status.AUTHENTICATION_FAILED; break;
				case IP_ADDRESS_FAILED: result = Status.IP_ADDRESS_FAILED; break;
				case LOST_CONNECTION: result = Status.LOST_CONNECTION; break;
				case NOT_APPROVED: result = Status.NOT_APPROVED; break;
				case NONE_APPROVED: result = Status.NONE_APPROVED; break;
				case DISCONNECTED: result = Status.DISCONNECTED; break;
				case ATTEMPTING_SIGN_IN: result = Status.ATTEMPTING_SIGN_IN; break;
				case SIGN_IN_REQUIRED: result = Status.SIGN_IN_REQUIRED; break;
				case POOR_CONNECTION: result = Status.POOR_CONNECTION; break;
				case SLOW_INTERNET: result = Status.POOR_CONNECTION; break;
				case NO_INTERNET: result = Status.NO_INTERNET; break;
				case CONNECTED: result = Status.CONNECTED; break;
				default: break;
			
			}
			
		} catch (Throwable e) { Logger.error(e); }
		
		return result;
		
	}
	
	/**
	 * Check if the server has been contacted
	 * @return		<code>true</code> if the server has been contacted
	 */
	
	public Boolean hasContactedServer() {
		
		Boolean result;
		
		try {
			
			result = _manager.getReportRegistry().hasContactedServer();
			
		} catch (Throwable e) { Logger.error(e); result = false; }
		
		return result;
		
	}
	
	/**
	 * Check if the server has ever been contacted
	 * @return		<code>true</code> if the server has ever been contacted
	 */
	
	public Boolean hasEverContactedServer() {
		
		Boolean result;
		
		try {
			
			result = _manager.getReportRegistry().hasEverContactedServer();
			
		} catch (Throwable e) { Logger.error(e); result = false; }
		
		return result;
		
	}
	
	
	// Frequent networks

	/**
	 * Used to obtain a list of available frequent networks
	 * @return		the list of the available frequent networks detected
	 */

	public String[] getFrequentsAvailable() {

		// This returns the monitor's current list as an array, empty if none are available.
		List<String> availableHotspots = _manager.getFrequentsTracker().getAvailableFrequents();
		return availableHotspots.toArray( new String[availableHotspots.size()] );

	}
	
	
	// Hotspots
	

	/**
	 * Returns the connected preapproved hotspot
	 * @return				the connected hotspot or <code>null</code> if none
	 */
	
	public Hotspot getConnectedHotspot() {
		
		Hotspot hotspot = null;
		
		PreapprovedStore.Preapproved connected = _manager.getApproval().getCurrent();
		
		if (connected != null) {
			
			hotspot = new Hotspot();
			
			hotspot.id = connected.id;
			hotspot.name = connected.name;
			// The BSSID comes from the current scan results, not from the stored approval.
			hotspot.BSSID = _manager.getWifiController().getConnectedBssid();
			hotspot.SSID = connected.ssid;
			hotspot.address = connected.address;
			hotspot.latitude = connected.latitude;
			hotspot.longitude = connected.longitude;
			
		}
		
		return hotspot;
		
	}

	/**
	 * Returns the list of preapproved hotspots
	 * @return				an array of the preapproved hotspots
	 */
	
	public ArrayList<Hotspot> getHotspots() {

		ArrayList<Hotspot> result = new ArrayList<Hotspot>();

		try {
		
			LocationRefresher checker = _manager.getLocationRefresher();
			LinkedHashMap<Long, PreapprovedStore.Preapproved> localApprovals = _manager.getPreapprovedStore().getPreapprovedMap();
			
			if (localApprovals != null) {
				
				for (PreapprovedStore.Preapproved localApproval : localApprovals.values()) {
					
					// Manually entered approvals are never listed. DISPLAY_ONLY entries are
					// skipped, and DISPLAY_HIDE entries are listed only when the checker reports a
					// positive match at their location.
					if (localApproval.editable != PreapprovedStore.TYPE_MANUAL) {
						
						Boolean isAdded = true;
						
						if (localApproval.display == PreapprovedStore.DISPLAY_ONLY) {
							
							isAdded = false;
							
						} else if (localApproval.display == PreapprovedStore.DISPLAY_HIDE) {
					
							// Check if hiding the preapproved
							
							if (checker.isPositive("", localApproval.ssid, localApproval.latitude, localApproval.longitude) == false) {
								
								isAdded = false; 
								
							}
							
						}
						
						if (isAdded) {
							
							Hotspot hotspot = new Hotspot();
							
							hotspot.id = localApproval.id;
							hotspot.name = localApproval.name;
							
							// Use the first BSSID
							
							if (localApproval.bssids.size() > 0) {
								
								// Only the first stored BSSID is reported. With none, the Hotspot
								// keeps its empty default.
								hotspot.BSSID = localApproval.bssids.get(0);
								
							}
							
							// The readable name
							
							hotspot.SSID = localApproval.ssid;

							// Add readable properties
							
							hotspot.address = localApproval.address;
							hotspot.latitude = localApproval.latitude;
							hotspot.longitude = localApproval.longitude;
							
							result.add(hotspot);
							
						}
						
					}
					
				}
				
			}
			
		} catch (Throwable e) { Logger.error(e); }

		// Any failure returns the hotspots collected so far, possibly an empty list, never null.
		return result;

	}
	
	
	// GCM
	

	/**
	 * Set the device ID used by the Google Cloud Messaging service in order to receive push notifications.
	 * @param deviceId		the device id to register for Google Cloud notifications
	 */

	public void setGcmDeviceId(String deviceId) {
		
		try {
			
			_manager.getGcmManager().setDeviceId(deviceId);
			
		} catch (Throwable e) { Logger.error(e); }
		
	}
	
	/**
	 * When a GCM message is received, it should be passed to the library.
	 * 
	 * @param from			the sender of the GCM message
	 * @param bundle		the message data
	 * @return		<code>true</code> if the GCM message was intended for the library
	 */
	
	public Boolean onGcmMessage(String from, Bundle bundle) {
		
		Boolean result = false;
		
		try {
			
			// The sender and data are wrapped in a receive intent so both overloads use the same
			// onMessage path.
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
			
			if (bundle != null) { intent.putExtras(bundle); }
			
			intent.putExtra("from", from);

			result = _manager.getGcmManager().onMessage(intent);
			
		} catch (Throwable e) { Logger.error(e); }
		
		return result;
		
	}
	
	/**
	 * When a GCM message is received, it should be passed to the library.
	 * 
	 * @param intent			the GCM intent to be processed
	 * @return		<code>true</code> if the GCM message was intended for the library
	 */
	
	public Boolean onGcmMessage(Intent intent) {
		
		Boolean result = false;
		
		try {
			
			result = _manager.getGcmManager().onMessage(intent);
			
		} catch (Throwable e) { Logger.error(e); }
		
		return result;
		
	}

	

	// Logging
	
	/**
	 * Used to toggle the application logging which can also be set by the BxLibrary constructor
	 * @param enable		indicates if application logging should be enabled or disabled immediately
	 */

	public static void enableLogging(Boolean enable) {
	
		try {
	
			_allowLogging = enable;
			
			// The in-memory flag is set before persisting, so logging changes immediately even if
			// saving fails.
			_manager.getSettings().putBoolean("AllowLogging", _allowLogging);
			_manager.getSettings().commit();
		
		} catch (Throwable e) { Logger.error(e); }
	
	}

	private static void sysLog(String message) {

		try {

			// System log output is written only while logging is allowed. Logger output is
			// unaffected.
			if (_allowLogging) { Log.i("HOTSPOTLIB", message); }

		} catch (Throwable e) { }

	}

	/**
	 * Assemble the log records and send them to the server.
	 * @param appInformation			the application-specific string to show as part of the subject line
	 * @throws Exception				an error occurred
	 */
	
	public void sendLog(String appInformation) throws Exception {
		
		try {
			
			// Generate log details for the subject line

			sysLog("Assembling log");

			String details = Logger.readLog();
			// Log entries are separated by blank CRLF lines. The first and last entries supply the
			// time range in the subject.
			String[] entries = details.split("\r\n\r\n");
			
			String startTimestamp = Logger.formatEntryTime(entries[0]);
			String endTimestamp = Logger.formatEntryTime(entries[entries.length - 1]);
			
			Calendar cal = Calendar.getInstance();

			int offset = cal.get(Calendar.ZONE_OFFSET);

			// The hour offset comes from integer division, so half-hour zones are truncated. For
			// example, -18000000+3600000 ms gives GMT-4, and 19800000 ms gives GMT+5.
			Long timezone = Long.valueOf((offset + cal.get(Calendar.DST_OFFSET)) / 1000) / 3600;

			// Device info and subject line properties
			
			String deviceInformation = Logger.getDeviceInfo(false);
			String applicationInformation = "";
			
			try { applicationInformation = _context.getPackageName(); } catch (Exception e) { }

			String subject = "Log from " + startTimestamp + " to " + endTimestamp + " (" + Integer.toString(entries.length) + " entries) GMT" + (timezone >= 0 ? "+" : "") + timezone.toString() + " " + applicationInformation;

			// Finish formatting to include user comments

			if (appInformation.length() > 0) {
				
				subject = subject + " - " + appInformation;
			}

			// Add device information to the top

			subject = subject + "\r\n\r\n" + deviceInformation;

			// Add the log to the entry

			subject = subject + "\r\n\r\n" + details;

			// Store the diagnostic entry for sending later
			
			_manager.getDiagnosticsStore().addEntry(101, "Log", subject);

	        // Send in the background; failures are ignored
			
            AsyncTask<Void, Void, Void> contactServerTask = new AsyncTask<Void, Void, Void>() { 

                protected Void doInBackground(Void... params) { 

                	TaskMonitor.track(this, "SendLog");
                	
                    // Failures while flushing are ignored, because the entry has already been
                    // stored for a later send.
                    try { _manager.getReportRegistry().flushDiagnostics(); } catch (Throwable t) { }

                    TaskMonitor.untrack(this);
                    
                    return null; 

                } 
            }; 

            contactServerTask.execute(new Void[0]);

		} catch (Throwable e) {

			Logger.error(e);

			throw new Exception("Error sending the log");

		}

	}

	/**
	 * A utility to add a test hotspot with info in order to receive a HotspotInfo event without connecting
	 * @param info			the hotspot information
	 * @param url			the URL of the content
	 * @throws Exception		an error occurred
	 */
	
	public void testHotspotInfo(String info, String url) throws Exception {
		
		try {
			
			// The earlier test entry is removed first, so repeated calls leave a single test
			// hotspot.
			_manager.getTraderTable().deleteTrader("bxlibrarytest");
			_manager.getTraderTable().addTrader("BxLibraryTest", "bxlibrarytest", "", 0xFFFFFF, url, info, "", false, "", 0L);
			
			Logger.info("Set HotspotInfo " + info + " " + url);
			
			JSONObject message = newCallbackMessage("HotspotInfo");
			
			if (message != null) {
				
				message.put("inf", info);
				message.put("url", url);
				
				addCallbackMessage(message);
				
			}
			
			
		} catch (Throwable e) { Logger.error(e); throw new Exception("Error adding test hotspot info"); }
		
	}
	
	/**
	 * Add a test hotspot (at most 5 can be added)
	 * @param SSID						the name of the network
	 * @param PSK						the pre-shared key of the network
	 * @throws Exception				an error occurred
	 */
	
	public void testHotspot(String SSID, String PSK) throws Exception {
		
		String errorMessage = "";
		
		try {

			Integer testingCount = _manager.getSettings().getInt("NumTestHotspots", 0);
			
			// At most 5 test hotspots can be added. The count lives in "NumTestHotspots" and is
			// never lowered here.
			if (testingCount < 5) {

				Boolean found = false;
				
				List<WifiController.ScanEntry> scanList = _manager.getWifiController().listNetworks(true);
				
				for (WifiController.ScanEntry entry : scanList) {
					
					// Only the first scan entry with a matching SSID is used. If none is visible,
					// the hotspot is added by SSID alone with an empty BSSID.
					if (entry.ssid.equals(SSID)) {
						
						found = true;
						
						// Check if the hotspot already exists
						
						PreapprovedStore.Preapproved preapproved = _manager.getPreapprovedStore().findPreapproved(entry.bssid, entry.ssid, _manager.getLocationTracker().getLatitude(), _manager.getLocationTracker().getLongitude(), 100L);
									
						if (preapproved == null) {

							sysLog("Adding available hotspot " + SSID);

							_manager.getPreapprovedStore().addPreapprovedWithSsid(PreapprovedStore.TYPE_IMPORTED, entry.ssid, "", "", false, entry.bssid, entry.ssid, PSK, "", _manager.getLocationTracker().getLatitude(), _manager.getLocationTracker().getLongitude(), _manager.getLocationTracker().getAccuracy(), 0L, PreapprovedStore.DISPLAY_SHOW, 0L, 0L, 0L, 0L, 0F, "bxlibrarytest", 0L, 0F, "bxlibrarytest", Long.MAX_VALUE, 0L, 0L, true);
						
							_manager.getSettings().putInt("NumTestHotspots", (testingCount + 1));
							_manager.getSettings().commit();
							
						} else {
							
							errorMessage = "Test hotspot is already added";
							
						}

						
						break;
						
					}
					
				}
				
				// After checking, if not actually found then add it
				
				if (found == false) {
					
					// Check if the preapproved BSSID or SSID exists
					
					PreapprovedStore.Preapproved preapproved = _manager.getPreapprovedStore().findPreapproved("", SSID, _manager.getLocationTracker().getLatitude(), _manager.getLocationTracker().getLongitude(), 100L);
					
					if (preapproved == null) {
	
						sysLog("Adding unavailable hotspot " + SSID);

						_manager.getPreapprovedStore().addPreapprovedWithSsid(PreapprovedStore.TYPE_IMPORTED, SSID, "", "", false, "", SSID, PSK, "", _manager.getLocationTracker().getLatitude(), _manager.getLocationTracker().getLongitude(), _manager.getLocationTracker().getAccuracy(), 0L, PreapprovedStore.DISPLAY_SHOW, 0L, 0L, 0L, 0L, 0F, "bxlibrarytest", 0L, 0F, "bxlibrarytest", Long.MAX_VALUE, 0L, 0L, true);
					
						_manager.getSettings().putInt("NumTestHotspots", (testingCount + 1));
						_manager.getSettings().commit();
						
					} else {
						
						errorMessage = "Test hotspot is already added";
						
					}
					
				}
				
			} else {
				
				errorMessage = "Maximum number of test hotspots added";
				
			}
				
		} catch (Throwable e) { Logger.error(e); throw new Exception("Error adding test hotspot"); }
		
		// Throw the exception back in the calling thread
		
		if  (errorMessage.length() > 0) {
			
			// The error is thrown outside the try so the catch-all there does not replace this
			// message with the generic one.
			throw new Exception(errorMessage);
			
		}
		
	}
	
	
	/**
	 * Report all visible Wifi networks as available frequent networks, for testing
	 */
	
	public void testFrequents() {
		
		try {
			
			AsyncTask<Void, Void, Void> checkTask = new AsyncTask<Void, Void, Void>() { 

				protected Void doInBackground(Void... params) { 
					
					TaskMonitor.track(this, "TestFrequents");
					
					try {
						
						List<String> frequents = new ArrayList<String>();
						
						List<WifiController.ScanEntry> scanList = _manager.getWifiController().listNetworks(true);
						
						for (WifiController.ScanEntry entry : scanList) {
							
							frequents.add(entry.ssid);
							
						}
						
						// This is sent through the dispatcher, so it takes the same listener path
						// as a real frequents event.
						NetworkEventDispatcher.notifyFrequentsAvailable(frequents.toArray( new String[frequents.size()] ));
						
					} catch (Throwable e) { }

					TaskMonitor.untrack(this);

					return null; 

				} 
			}; 

			checkTask.execute(new Void[0]);
		
		} catch (Throwable e) { }
		
	}
	
}
