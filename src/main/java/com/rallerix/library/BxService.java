package com.rallerix.library;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.IBinder;
import android.os.SystemClock;

/** This service does the bulk of the work. 
 * Most work is done here.
 * This lives in the background.
 */
public class BxService extends Service {

	
	
	// =================================================================================================================
	//     Storage
	// =================================================================================================================

	// General service
	private static BxService instance = null;			// Instance of service
	/**
	 * Zero means no suspension, because Clock.getServerTime() is always past it. The work thread and the
	 * sleep thread both skip doWork until Clock.getServerTime() reaches this value.
	 */
	private static Long suspendUntil = 0L;		// Suspend operations until this time
	private BroadcastReceiver receiver = null;	// Receives messages
	private static BandwidthManager manager = null;
	/**
	 * This holds the BandwidthManager.getStamp() value seen when the manager was last fetched. doWork
	 * compares it with the current stamp and fetches the manager again when they differ.
	 */
	private static Long managerStamp = 0L;		// Used to check for manager life
	
	// Notifications
	private String label = "";
	private static Notification notification = null;							// Notification
	private static String notificationClass = "";								// Class running for notifications
	/**
	 * processTimers drains pending results only when the last shown scan is more than this old.
	 */
	private static Long minScanInterval = (long) 3 * 1000;						// The fastest we can scan
	private static Long lastScanTime = 0L;								// When last scan run
	/**
	 * This uses SystemClock.elapsedRealtime(), not Clock.getServerTime(). Starting, destroying or restarting
	 * the service resets it to zero.
	 */
	private static Long lastScanElapsed = 0L;								// Elapsed time we last scanning
	private static Integer notificationId = 10;									// Notification ID
	private static Integer lastLevel = 0;										// Last level seen
	private static Integer lastQuality = 0;										// Last quality seen
	private static String notificationTitle = "";								// Title for notification shown when service started
	
	// Timing
	private Long idleDelay = (long) (60 * 2 + 0) * 1000;
	
	// Threads
	private WorkThread workThread = null;		// Working thread
	private SleepThread sleepThread = null;		// Sleeping thread
	/**
	 * The work loop clamps five times the doWork duration into this range. A 300 ms run gives a
	 * 1500 ms delay, a 50 ms run gives 1000 ms, and a 2 s run gives 5000 ms.
	 */
	private Long minWorkDelay = (long) 1000;	// Fastest speed work thread will run
	private Long maxWorkDelay = (long) 1000 * 5;	// Slowest speed work thread will run 
	/**
	 * When no quality test is running, this value or connectedWorkDelay replaces the clamped
	 * delay.
	 */
	private Long offlineWorkDelay = (long) 1000 * 60;  	// Delay when offline
	private Long connectedWorkDelay = (long) 1000  * 120;	// Delay when connected
	private Long busyDelay = (long) 1000 * 60 * 2;	// Delay when busy
	private Long idleSleepDelay = (long) 1000 * 60 * 5;	// Delay when idle	
	private Boolean initialized = false;        // Has initial doWork been called?
	
	// Timing modes
	private Long activeDelay = (long) 1000 * 5;		// Time between checks when active
	private Long mediumDelay = (long) 1000 * 30;	// Time between checks when medium signal
	private Long lowDelay = (long) 1000 * 60 * 5;	// Time between checks when low signal
	
	/**
	 * The lock is static, so doWork calls are serialized across service instances as well as
	 * between the two threads.
	 */
	private static final Object lock = new Object(); // Serializes doWork between threads
	
	
	
	// =================================================================================================================
	//     Overrides
	// =================================================================================================================

	/** Called when the service is first created
	 */
	@Override
	public void onCreate() {
		try {
			// Initialize manager
			BandwidthManager.init(this);
			
			// Note
			Logger.setTag("Service");
			Logger.log("---  SERVICE created  ---------------------");
			Logger.log("Service package: " + this.getClass().getCanonicalName());
			
			// Start components
			manager = BandwidthManager.getInstance(this);	
			managerStamp = BandwidthManager.getStamp();
			instance = this;

			// Set up receiver
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new BxReceiver();
			// This registration is paired with unregisterReceiver in onDestroy.
			registerReceiver(receiver,filter);		
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}	
	
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Note
			Logger.setTag("Service");
			Logger.log("---  SERVICE started  ---------------------");
			
			// Refresh manager
			manager = BandwidthManager.getInstance(this);
			instance = this;

			// The flag is committed on every start command, not just the first one.
			manager.getSettings().put("ServiceRunAtLeastOnce", true);
			manager.getSettings().commit();

			// Make foreground
			if (manager.getApproval().isActive()) {
				lastScanElapsed = 0L;
				if (notification != null) {
					// The service goes foreground only when the signal monitor is active and a
					// notification has already been built.
					startForeground(notificationId, notification);	
				}
				
			} else {
				lastScanElapsed = 0L;
			}
			
			// Start work thread
			if (workThread == null) {
				startWorkThread();
			}
			
			// Start sleep thread
			if (sleepThread == null) {
				startSleepThread();				
			}
		} catch (Throwable ex) {
			Logger.error(ex);
		}
				
        // START_STICKY asks the system to recreate the service after it is killed. A recreated
        // service can receive a null intent.
        return START_STICKY;
    }
	
	
	/** Called when android kills service
	 */
	@Override
	public void onDestroy() {
		try {
			// Clear flags
			if (manager != null) {
				manager.getApproval().clearFlags();
			}
			if (instance == this) {
				instance = null;
			}
			// Flags are cleared and both threads are interrupted before the receiver is
			// unregistered and the manager is stopped.
			stopWorkThread();
			stopSleepThread();
			lastScanElapsed = 0L;
	
			// Unregister receiver
			if (receiver != null) {
				unregisterReceiver(receiver);
			}

			// Stop components
			if (manager != null) {
				manager.stop();
			}
			
			// Stop
			Logger.log("---  SERVICE destroyed  --------------------------------------");
			
			// Close log
			Logger.close();
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}
		

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	
	
	// =================================================================================================================
	//     Utility - Control
	// =================================================================================================================

	/** Start service (safely)
	 */
	public static void start(Context context) {
		// Start receiver
		BxReceiver.enableReceiver();

		// Start service
		try {
			Logger.log("Attempt to start " + BxService.class.getCanonicalName());
			Intent intent = new Intent(context,BxService.class);
			context.startService(intent);
		} catch (Throwable ex) {
			Logger.error(ex);
		}

		// Update foreground
		BxPermissions.updatePermissionNotification(context);
	}

	/** Stop service
	 */
	public static void stop(Context context) {
		// Stop service
		try {
			Logger.log("Attempt to stop " + BxService.class.getCanonicalName());
			Intent intent = new Intent(context, BxService.class);
			context.stopService(intent);
		} catch (Throwable ex) {
			Logger.error(ex);
		}
		
		// Stop receiver
		BxReceiver.disableReceiver();	
	}

	/** Check if running
	 */
	public static Boolean isRunning(Context context) {
		Boolean running = false;
		try {
			// The package name is the process name only for services running in the default
			// process.
			running = isServiceRunning(context, context.getPackageName());
		} catch (Throwable ex) {}
		return running;
	}
	
	/** Find a running process
	 */
	public static Boolean isServiceRunning(Context context, String process) {
		try {
			// Look for service
			ActivityManager manager1 = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (manager1 != null){
				// On recent Android releases this list holds only the caller's own services.
				for (ActivityManager.RunningServiceInfo serviceInfo : manager1.getRunningServices(Integer.MAX_VALUE)) {
					if (serviceInfo.process.equalsIgnoreCase(process)) {
						// A service counts only if it runs in the given process and its class name
						// ends in "BxService".
						if (serviceInfo.service.getClassName().endsWith("BxService")){
							return true;
						}
					}
				}
			}	
			
		} catch (Throwable ex) {}		
		return false;
	}
	
	/** Set notification class name
	 */
	public static void setNotificationClass(String value) {
		Logger.log("Set notification class: " + value);
		
		notificationClass = value;
		if (manager != null) {
			manager.getSettings().put("NotificationClass", notificationClass);
			manager.getSettings().commit();			
		}
	}
	
	/** Get notification class name
	 */
	public static String getNotificationClass() {
		// A non-empty value in memory is written back to settings on every read. An empty one is
		// loaded from settings.
		if (notificationClass.length() > 0) {
			setNotificationClass(notificationClass);
		} else if (manager != null) {
			notificationClass = manager.getSettings().get("NotificationClass", notificationClass);
		}
		return notificationClass;
	}
	
	/** Set title for notification
	 */
	public static void setNotificationTitle(String value) {
		notificationTitle = value;
		if (manager != null) {
			manager.getSettings().put("NotificationTitle", notificationTitle);
			manager.getSettings().commit();			
		}
	}
	
	/** Get Title for notification
	 */
	public static String getNotificationTitle() {
		if (notificationTitle.length() > 0) {
			setNotificationTitle(notificationTitle);
		} else if (manager != null) {
			notificationTitle = manager.getSettings().get("NotificationTitle", notificationTitle);
		}
		// If neither memory nor settings hold a title, "WiFi Monitor" is stored and returned.
		if (notificationTitle.length() == 0) {
			setNotificationTitle("WiFi Monitor");
		}
		return notificationTitle;
	}
	
	/** Work delay
	 * Return the time between checks
	 */
	public Long getWorkDelay() {
		// This returns 5 s while the monitor is active. Otherwise it returns 30 s when the level
		// is at least LEVEL_HIGH, and 5 min below that.
		if (manager.getApproval().isActive()) {
			// Active
			return activeDelay;
		} else {
			if (manager.getApproval().getLevel() >= ApprovalReasons.LEVEL_HIGH) {
				return mediumDelay;
			} else {
				return lowDelay;
			}
		}	
	}
	
	/** Process timers
	 */
	public static Boolean processTimers() {
		Boolean processed = false;
		BandwidthManager bm = BandwidthManager.getCurrent();
		if (bm != null) {	
			// This drains every pending BSSID in one call. Only entries whose quality is at or
			// below the monitor level update the stored values. The last matching entry wins.
			if (lastScanTime < Clock.getServerTime() - minScanInterval) {
				
				// Process
				String bssid = bm.getApproval().nextPending();
				while ((bssid != null) && (bssid.length() > 0)) {					
					Integer signal = bm.getApproval().getSignal(bssid);
					Integer quality = bm.getApproval().getQuality(bssid);
					
					if (quality <= bm.getApproval().getLevel()) {
						String ssid = bm.getApproval().getSsid(bssid);
						
						// Store values shown
						lastLevel = signal;
						lastQuality = quality;
						
						// Record when last scan elapsed
						lastScanElapsed = SystemClock.elapsedRealtime();
						// The time is stamped only when an entry matches, so a call that matches
						// nothing does not delay the next attempt.
						lastScanTime = Clock.getServerTime();
						
						// Show notification
						if (signal != 0) {
							NetworkEventDispatcher.notifyShowNotification(signal, quality, ssid);
						}
						
						// Mark as done
						processed = true;
					}
										
					// On to the next
					bssid = bm.getApproval().nextPending();				
				}		
			}			
		}
		return processed;		
	}
	
	
	
	// =================================================================================================================
	//     Utility - Work
	// =================================================================================================================

	/** Clear work suspension period
	 */
	public static void clearSuspension() {
		suspendUntil = 0L;
	}
	
	/** Suspend work for a set period of time
	 */
	public static void suspend(Long milliSeconds) {
		// A suspension can only be extended, never shortened. With 10 s left, suspend(5000)
		// changes nothing.
		if (milliSeconds > getSuspensionLeft()) {
			suspendUntil = Clock.getServerTime() + milliSeconds;
		}
	}

	/** Check if in work suspension period
	 */
	public static Boolean isSuspended() {
		return (getSuspensionLeft() > 0);
	}

	/** Get number of milliseconds of suspension left
	 */
	public static Long getSuspensionLeft() {
		if (suspendUntil > Clock.getServerTime()) {
			return (long) (suspendUntil - Clock.getServerTime());
		} else {
			return 0L;
		}
	}
	
	/** Make sure work thread is running
	 */
	public static void ensureWorkThread() {
		// Check if instance present
		if (instance != null) {
			// Check if we need work
			if (manager.getApproval().needsWork()) {
				// Is thread running
				if (instance.workThread == null) {
					Logger.log("Restart Work");
					// The scheduler is restarted before the replacement thread starts.
					manager.getApproval().restart();
					instance.startWorkThread();
				}
			}
		}
	}

	/** Restart the work thread
	 */
	public static void reset(Boolean reboot) {
		if (instance != null) {
			// Clear
			if (reboot) {
				// With reboot the running thread is interrupted and a new one is forced. Without
				// reboot an existing thread is kept.
				instance.stopWorkThread();
			}
			
			// Start thread
			instance.updateWorkThread(true);
		}
	}

	
	
	// =================================================================================================================
	//     Structure - work thread
	// =================================================================================================================

	/** Start main work thread
	 */
	public void startWorkThread() {
		updateWorkThread(false);
	}
	
	/** 
	 * @param forced = start even if no work is needed
	 */
	public void updateWorkThread(Boolean forced) {
		// Handle forced
		if (forced) {
			// Check if we have a work thread already
			if (workThread == null) {
				workThread = new WorkThread();
				try {
					workThread.start();
				}
				catch (Throwable ignored) {}
			}
		} else {
			// Handle unforced

			// Make sure we stop unrunnable work threads
			if (workThread != null) {
				// An unforced update always interrupts the current thread. A new one starts only
				// if work is needed.
				stopWorkThread();
			}

			// Check if we have a work thread already
			if (manager.getApproval().needsWork() && workThread == null) {
				workThread = new WorkThread();
				try {
					workThread.start();
				}
				catch (Throwable ignored) {}
			}
		}
	}
	
	/* This thread runs doWork while work is needed or a connection is in progress
	 */
	class WorkThread extends Thread {
		
		@Override
		public void run() {
			Logger.setTag("Work");
			Logger.log("Start work thread");
			try {
				Long lastTime;
				Long thisTime;
				BxApproval.ConnectedState connectedState;
				Long delay;

				// Give everything a head start
				sleep(5000);
				
				// Get connected state
				connectedState = manager.getApproval().getConnectedState();
				
				// Work loop
				while ((manager.getApproval().needsWork()) || (connectedState == BxApproval.ConnectedState.SCANNING) || (connectedState == BxApproval.ConnectedState.CONNECTING) || (connectedState == BxApproval.ConnectedState.VERIFYING) || (connectedState == BxApproval.ConnectedState.TESTING_QUALITY)) {
					// Delay 
					delay = minWorkDelay;
					
					// Work if out of suspension
					if (suspendUntil <= Clock.getServerTime()) {
						// Run do work
						lastTime = Clock.getServerTime();
						doWork();
						thisTime = Clock.getServerTime();
						// While suspended, the delay stays at minWorkDelay, so the suspension is
						// polled every second.
						delay = Math.min(maxWorkDelay, Math.max(minWorkDelay, 5 * (thisTime - lastTime)));
						
						// Adjust based on state
						if (!manager.getSpeedTest().isRunning()) {					
							if ((manager.getApproval().isOffline()) || (manager.getApproval().isSearching())) {
								// We're offline
								delay = offlineWorkDelay;
							} else {
								// We're already connected
								delay = connectedWorkDelay;
							}					
						}
						
						// Override delay based on timers
						if (manager.getApproval().isRunning(78)) {
							// Timer 78 sets a 30 s delay. The idle-period check comes after it, so
							// idle wins with 1 s.
							delay = (long) 1000 * 30;
						}
						if (manager.getApproval().isIdlePeriod()) {
							// As fast as possible in idle period
							delay = (long) 1000 * 1;				
						}
						
						// Some debugging
						Logger.log("Work thread " + Long.toString(Clock.getServerTime() - lastTime) + " ms (next in " + delay + " ms)");
					} else {
						// Wait longer if suspended
						Logger.log("Work suspended " + Long.toString(suspendUntil - Clock.getServerTime()) + " ms");
					}
					
					// Wait until time for next run
					sleep(delay);
					
					// Cancel if replaced
					try {
						// After each sleep the thread exits if another thread has been installed.
						// A null reference lets it carry on.
						if ((workThread == null) || (workThread.getId() == getId())) {
							// Carry on
						} else {
							// Exit
							Logger.log("Work replaced");
							break;
						}
					} catch (Throwable ex) {}			
					
					// Get status
					connectedState = manager.getApproval().getConnectedState();
				}
			} catch (InterruptedException ex) {
				// Kill us
			} catch (Throwable ex) {
				Logger.error(ex);
			}
			
			// Attempt to clear work thread
			try {
				// The field is cleared only if it still refers to this thread, so a newer thread's
				// reference is never dropped.
				if ((workThread != null) && (workThread.getId() == getId())) {
					workThread = null;
				}
			} catch (Throwable ex1) {
			}
			Logger.log("End work thread");
			Logger.close();
		}
	}
	
	/** Stop work thread
	 */
	public void stopWorkThread() {
		if (workThread != null) {
			try {
				workThread.interrupt();
			} catch (Throwable ignored) {}
			workThread = null;
		}
	}

	
	
	// =================================================================================================================
	//     Structure - work sleep thread
	// =================================================================================================================
	
	/* This thread runs doWork periodically when sleep work is due
	 */
	class SleepThread extends Thread {
		
		@Override
		public void run() {
			Logger.setTag("Sleep");
			Logger.log("Start sleep thread");
			try {
				// Give everything a head start
				sleep(5000);

				// Run until interrupted
				while (true) {
					// Only run do work if not suspended
					if (manager.getApproval().needsSleepWork()) {
						// doWork clears any suspension itself, so this check only defers it until
						// the suspension runs out.
						if (suspendUntil <= Clock.getServerTime()) {
							Long lastTime = Clock.getServerTime();

							// Run do work
							doWork();

							// Status	
							Long thisTime = Clock.getServerTime();
							Logger.log("Sleep thread " + Long.toString(thisTime - lastTime) + " ms ");
						} else {
							Logger.log("Sleep suspended " + Long.toString(suspendUntil - Clock.getServerTime()) + " ms");
						}
					}
					
					// Adjust delays, waking early for a near timer
					if (manager.getApproval().isRunning(78)) {
						// Test in progress
						sleep(1000 * 30);
					} else if ((manager.getApproval().isOffline()) || (manager.getApproval().isSearching())) {
						// We're offline
						sleep(busyDelay);
					} else {
						// We're connected
						if ((manager.getApproval().isDreaming()) && (manager.getApproval().getRemaining(17) < idleSleepDelay)) {
							// When dreaming, wake up when the timer is near
							sleep(manager.getApproval().getRemaining(17));
						} else {
							// Sleep regular delay
							sleep(idleSleepDelay);
						}
					}

					// Attempt to start another work thread
					ensureWorkThread();
				}
			} catch (InterruptedException ex) {
				// Terminate us
			} catch (Throwable ex) {
				Logger.error(ex);
			}
	
			// Attempt to clear sleep thread
			try {
				// As in the work thread, only this thread's own reference is cleared.
				if ((sleepThread != null) && (sleepThread.getId() == getId())) {
					sleepThread = null;
				}
			} catch (Throwable ignored) {}
			Logger.log("End sleep thread");
			Logger.close();
		}
	}
	
	/** Start sleep thread
	 */
	public void startSleepThread() {
		if (sleepThread != null) {
			stopSleepThread();	
		}
			
		if (sleepThread == null) {
			sleepThread = new SleepThread();
			try {
				sleepThread.start();
			}
			catch (Throwable ignored) {}
		}
	}
	
	/** Stop sleep thread
	 */
	public void stopSleepThread() {
		if (sleepThread != null) {
			try {
				sleepThread.interrupt();
			} catch (Throwable ignored) {}
			sleepThread = null;
		}
	}

	
	
	// =================================================================================================================
	//     Process
	// =================================================================================================================

	/** Work shared between work thread and sleep thread
	 * SYNCH - make sure doWork not called simultaneously by work thread and sleep thread
	 */
	 public void doWork() {
		// Each thread calls doWork only once a suspension has run out. Clearing it here ends any
		// suspension set while waiting.
		synchronized(lock) {
			
			// Clear suspension
			clearSuspension();
			
			// Make sure manager is not null
			if (BandwidthManager.getCurrent() == null) {
				// The manager is fetched again when none is current or when the stamp no longer
				// matches, and the stamp is updated with it.
				Logger.log("Manager is null");
				manager = BandwidthManager.getInstance(this);	
				managerStamp = BandwidthManager.getStamp();
			}
			
			// Make sure our stamp makes sense
			if (managerStamp != BandwidthManager.getStamp()) {
				Logger.log("Manager is out of sync");
				manager = BandwidthManager.getInstance(this);	
				managerStamp = BandwidthManager.getStamp();
			}
			
			// First call only
			if (!initialized) {
				// Initialize router
				manager.getApproval().start();
				
				// Set flag
				initialized = true;
			}
			
			// Keep track of status
			manager.getApproval().updateStatus();
			
			// Process notification timers
			processTimers();		
			
			// Process messages
			BxLibrary.checkCallbacks();
			
			// Release SQLite memory
			SQLiteDatabase.releaseMemory();
		}
	}

	/** Show memory running
	 */
	public String getMemoryInfo() {
		String debug = "";
		
		try {
			// Get debug info
			Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memInfo);
			
			// Debug string
			final String FORMAT = "[Pss=%.2f MB, Pri=%.2f MB, Sha=%.2f MB]";
			// The memory figures are in kB, so dividing by 1024 gives MB. For example, 51200 kB
			// prints as 50.00 MB. An empty string is returned if reading fails.
			debug = String.format(FORMAT, 
					(double) memInfo.getTotalPss() / 1024, 
					(double) memInfo.getTotalPrivateDirty() / 1024, 
					(double) memInfo.getTotalSharedDirty() / 1024).toString();
		}
		catch (Throwable ignored) {}
		return debug;
	}

}
