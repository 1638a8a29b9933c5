package com.rallerix.library;

import android.os.SystemClock;

import java.util.Calendar;

/**
 * Server time is kept as an offset from device wall-clock time and is adjusted when the device
 * clock is changed.
 */
public class Clock {
	
    private static BandwidthManager app = null;

	private static Long serverTimeOverride = 0L; // When set, returned as the server time
	private static Long serverTimeOffset = 0L; // Offset of server time from device time, used to calculate an approximate current time
	private static Long clockOffset = 0L;
	
	public Clock(BandwidthManager application) { 
	
		try {	
			app = application; 
   		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}	
	
	public void start() { 
	}
	
	public void stop() { 
	}


	// *** Method to sync system clock to detect time shift

	public static void syncDeviceClock() {
		// This difference stays constant unless the wall clock is changed, so a later change in it
		// measures that clock shift.
		clockOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime(); 
	}
	
	public static void resetClockSync() {
		clockOffset = 0L; 
	}
	
	public static Long getServerTimeOffset() {
		Long deviceTimeOffset = 0L; 
		
		try {
			// Zero means both "not loaded" and "no offset", so storage is re-read on every call
			// while it is zero.
			if (serverTimeOffset == 0L && app != null && app.getSettings() != null) 
				serverTimeOffset = app.getSettings().getLong("ServerTime", 0L); // Always attempt to load from storage when not loaded, because serverTimeOffset may be 0 without having been loaded

			
			if (BandwidthManager.getInstance().getConfigLoader().ignoresClockChanges()) {
				resetClockSync();
			} else if (clockOffset == 0) {
				syncDeviceClock();
			} else {
				deviceTimeOffset = System. currentTimeMillis() - SystemClock.elapsedRealtime();
				if (Math.abs(clockOffset - deviceTimeOffset) > 2) { // A shift of more than 2 ms counts as a device clock change
					// Example: clock set forward 60000 ms raises deviceTimeOffset by 60000 and
					// lowers serverTimeOffset by 60000, so getServerTime is unchanged.
					serverTimeOffset += clockOffset - deviceTimeOffset;
					syncDeviceClock();
				}
			}
		} catch (Exception ex) { 
		}
		
		return serverTimeOffset;
	}
	
	public static void setServerTime(Long time) { 
		
		try {				
			Long originalServerTimeOffset = serverTimeOffset;
		 	// The offset is stored, not the time: server time 1,000,000 read when the device shows
		 	// 999,000 stores 1,000.
		 	serverTimeOffset = (time == 0L) ? 0L : (time - System.currentTimeMillis()); // A server time of 0 clears the offset
		 	syncDeviceClock();
	    
		 	if (app != null && app.getSettings() != null) {
			 	app.getSettings().putLong("ServerTime", serverTimeOffset);
			 	app.getSettings().commit();
		 	}
			
		 	Logger.log("... MANAGER set server time " + FormatUtil.formatClock(time, false) + " from " + FormatUtil.formatClock(originalServerTimeOffset, false) + " .....................");
			
		} catch (Exception ex) {
			Logger.logException(ex);
		}	
	}
	
	public static void setServerTimeOverride(Long time) { serverTimeOverride = time; }
	
	public static Long getServerTime() {
		Long currentServerTime = 0L;
		
		// A nonzero override is returned as is, with no elapsed time added.
		if (serverTimeOverride != 0L) {
			currentServerTime = serverTimeOverride;
		} else {
			getServerTimeOffset(); // Ensure time offset is properly synced before applying it
			currentServerTime = (serverTimeOffset == 0L) ? System.currentTimeMillis() : (System.currentTimeMillis() + serverTimeOffset);
		}

		return currentServerTime;
	}

	public static Long getTimeZoneOffset() {
		Calendar cal = Calendar.getInstance();
		int offset = cal.get(Calendar.ZONE_OFFSET);
		int dstOffset = (cal.get(Calendar.DST_OFFSET));
		// Both fields are milliseconds; the sum is the current UTC offset including daylight
		// saving.
		return Long.valueOf(offset + dstOffset);
	}
	
}
