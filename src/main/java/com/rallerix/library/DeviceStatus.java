/*
 * Reports device conditions to the rest of the library: a compact status string, battery and
 * charging state, Doze idle mode, screen state and size, plus keyboard helpers. A static screen
 * listener, registered once, calls the config loader's markActive on screen off and its
 * resetIdleTimer on screen on. lastActiveTicks is stamped at construction and by markActive() and
 * resetIdleTimer(), and serves as the baseline for isActiveFor() and isIdleFor(). Most system
 * queries call BandwidthManager.ensureContext() before using the application context.
 */
package com.rallerix.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DeviceStatus
{
    /**
     * Static, so only the first instance registers a listener with the dispatcher.
     */
    private static NetworkEventDispatcher.NoOpNetworkListener screenListener = null;
    
	// Dependencies
	private static BandwidthManager app;
	
	// State
	private Long lastActiveTicks;
	
	/**
	 * Constructor
	 * 
	 * @param app Library coordinator
	 */
	public DeviceStatus(BandwidthManager app)
	{
		try
		{
			this.lastActiveTicks = 0L;

			// Dependencies
			DeviceStatus.app = app;
			
			this.registerScreenListener();
			
			this.lastActiveTicks = Clock.getServerTime();
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	public void init()
	{
	}
	
	public void release()
	{
	}
	
	/**
	 * Abbreviated status code
	 */
	public String getStateCode()
	{
		String state = "";
		// Appends one letter per position: approval, Wi-Fi, SSID in scan results, GPS, network
		// location and screen. Letters repeat across positions, so they are read by position;
		// allowed with flag 80 set, connected on 2.4 GHz, SSID seen, GPS and network enabled, and
		// screen on with flag 78 clear gives RRWGNS. If any query throws, the letters built so far
		// are returned, so the string can be shorter than six.
		try
		{
			if (DeviceStatus.app.getApproval().isSuspended())
			{
				// A suspension with no end time (Long.MAX_VALUE) gives S; one with an end time
				// gives s.
				if (DeviceStatus.app.getApproval().getSuspendedUntil() == Long.MAX_VALUE)
				{
					state = state + "S";
				}
				else
				{
					state = state + "s";
				}
			}
			else
			{
				if (!DeviceStatus.app.getApproval().isAllowed(false))
				{
					state = state + "P";
				}
				else
				{
					if (!DeviceStatus.app.getTimeSeries().getFlag(80))
					{
						state = state + "M";
					}
					else
					{
						state = state + "R";
					}
				}
			}

			// x when Wi-Fi is off. When it is on, a non-empty SSID gives R on the 2.4 GHz band or
			// C otherwise, and an empty SSID gives c.
			if (!DeviceStatus.app.getDeviceInfo().isWifiEnabled())
			{
				state = state + "x";
			}
			else if (DeviceStatus.app.getDeviceInfo().getSsid().length() > 0)
			{
				if (DeviceStatus.app.getDeviceInfo().is24GhzBand())
				{
					state = state + "R";
				}
				else
				{
					state = state + "C";
				}
			}
			else
			{
				state = state + "c";
			}
			
			if (DeviceStatus.app.getWifiController().containsCurrentSsid())
			{
				state = state + "W"; // SSID found in scan results
			}
			else
			{
				state = state + "w"; // SSID missing from scan results
			}

			if (!DeviceStatus.app.getLocationTracker().hasGpsProvider())
			{
				state = state + "x";
			}
			else if (DeviceStatus.app.getLocationTracker().isGpsEnabled())
			{
				state = state + "G";
			}
			else
			{
				state = state + "g";
			}
			
			if (!DeviceStatus.app.getLocationTracker().hasNetworkProvider())
			{
				state = state + "x";
			}
			else if (DeviceStatus.app.getLocationTracker().isNetworkEnabled())
			{
				state = state + "N";
			}
			else
			{
				state = state + "n";
			}

			// S only with the screen on and flag 78 clear; a screen that is off and a set flag
			// both give s.
			if (this.isScreenOn())
			{
				if (!DeviceStatus.app.getTimeSeries().getFlag(78))
				{
					state = state + "S";
				}
				else
				{
					state = state + "s";
				}
			}
			else
			{
				state = state + "s";
			}
		}
		catch (Exception e)
		{
		}
		
		return state;
	}
	


	/**
	 * Register listener for screen on and off notifications
	 */
	private void registerScreenListener()
    {
		if (DeviceStatus.screenListener == null)
		{
			DeviceStatus.screenListener = new NetworkEventDispatcher.NoOpNetworkListener()
			{
				/**
				 * Notify that the screen turned off  
				 */
				@Override
				public void onScreenOff()
				{
					try
					{
						if (DeviceStatus.app != null)
						{
							DeviceStatus.app.getConfigLoader().markActive();
						}
					}
					catch (Throwable e)
					{
						Logger.logException(e);
					}
				}
				
				/**
				 * Notify that the screen turned on  
				 */
				@Override
				public void onScreenOn()
				{
					try
					{
						if (DeviceStatus.app != null)
						{
							DeviceStatus.app.getConfigLoader().resetIdleTimer();
						}
					}
					catch (Throwable e)
					{
						Logger.logException(e);
					}
				}
			};

			DeviceStatus.app.getDispatcher().addListener(DeviceStatus.screenListener);
		}
    }
   
	public void markActive()
	{
		this.lastActiveTicks = Clock.getServerTime();
	}
	
	public void resetIdleTimer()
	{
        // The device clock is synced before stamping so the idle baseline uses the refreshed
        // server time.
        Clock.syncDeviceClock();
		this.lastActiveTicks = Clock.getServerTime();
	}
	
	public Boolean isCharging()
	{
		Boolean isCharging = false;
		
		try
		{
			BandwidthManager.ensureContext();
			// Passing a null receiver returns the last sticky battery broadcast without
			// registering anything; a null result throws and is caught below as not charging.
			Intent intent = BandwidthManager.getAppContext().getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// Only AC and USB count; any other plug value, including 0 and the -1 default for a
			// missing extra, gives false.
			isCharging = status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB;
		}
		catch (Exception e)
		{
			isCharging = false;
		}
		
		return isCharging;
	}
	
	public Integer getBatteryLevel()
	{
		Integer level = 50;
		
		try
		{
			BandwidthManager.ensureContext();
			Intent batteryIntent = BandwidthManager.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (rawlevel != -1 && scale != -1) 
			{
				// Scales to a percentage: raw 45 of scale 50 gives 90. The result is 50 when
				// either extra is missing or the query fails.
				level = (int)(((float)rawlevel / (float)scale) * 100.0f);
			} 
			else 
			{
				level = 50;
			}			
		}
		catch (Exception e)
		{
			level = 50;
		}
		
		return level;
	}

	public Boolean isDeviceIdle()
	{
		Boolean isDeviceIdle = false;
		
		try
		{
			// isDeviceIdleMode exists only from API 23; older versions report not idle.
			if (Build.VERSION.SDK_INT >= 23) 
			{
				BandwidthManager.ensureContext();
				PowerManager powerManager = (PowerManager)BandwidthManager.getAppContext().getSystemService(Context.POWER_SERVICE);
				isDeviceIdle = powerManager.isDeviceIdleMode();
			}
			else
			{
				isDeviceIdle = false;
			}
		}
		catch (Exception e)
		{
		}
		
		return isDeviceIdle;
	}
	
	public Boolean isScreenOn()
	{
        BandwidthManager.ensureContext();
        PowerManager powerManager = (PowerManager)BandwidthManager.getAppContext().getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();		
	}

	public Boolean isActiveFor(Long idleTime)
	{
		// && binds tighter than ?:, so this is true only when the screen is on and more than
		// idleTime ms have passed since lastActiveTicks.
		return this.isScreenOn() && Clock.getServerTime() - this.lastActiveTicks > idleTime ? true : false;
	}
	
	public Boolean isScreenOff()
	{
        BandwidthManager.ensureContext();
        PowerManager powerManager = (PowerManager)BandwidthManager.getAppContext().getSystemService(Context.POWER_SERVICE);
        return !powerManager.isScreenOn();
	}
	
	public Boolean isIdleFor(Long idleTime)
	{
		// Same test as isActiveFor(), but requiring the screen to be off.
		return this.isScreenOff() && Clock.getServerTime() - this.lastActiveTicks > idleTime ? true : false;
	}
	
	/**
	 * Convert a density independent measure to pixel for creating a view in code
	 */
	public static Integer dpToPx(Integer dp)
	{
		// For dp, applyDimension multiplies by the display density: 16 dp at density 2.0 gives 32
		// px, and the cast drops any fraction.
		float value = dp;
		BandwidthManager.ensureContext();
		Resources r = BandwidthManager.getAppContext().getResources();
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
	}
	
	public Boolean isSmallScreen(Activity activity, Double minDiagonalInches)
	{
		return !this.isLargeScreen(activity, minDiagonalInches);
	}
	
	public Boolean isLargeScreen(Activity activity, Double minDiagonalInches)
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    // Pixels over densityDpi give inches: 1080x1920 at 480 dpi gives 2.25 by 4.0 inches, a
	    // diagonal of about 4.59.
	    Double widthInches = (double)metrics.widthPixels / metrics.densityDpi;
	    Double heightInches = (double)metrics.heightPixels / metrics.densityDpi;
	    Double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
	    
	    return (diagonalInches >= minDiagonalInches);
	}

	public Boolean isLandscape(Activity activity)
	{
		return !this.isPortrait(activity);
	}
	
	public Boolean isPortrait(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
	    
		// A square display counts as portrait, so isLandscape() needs a width strictly greater
		// than the height.
		return (display.getWidth() <= display.getHeight()) ? true : false;
	}
	
	public void showKeyboard(Activity activity, EditText view)
	{
		// Any exception is swallowed, so a failed show or hide passes silently.
		try
		{
	    	InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    	imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
		catch (Exception e)
		{
		}
	}
	
	public void hideKeyboard(Activity activity, View view)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		catch (Exception e)
		{
		}
	}
}
