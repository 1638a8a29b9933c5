/*
 * Holds one process-wide partial CPU wake lock and one Wi-Fi lock in static fields. Each lock is
 * created on first acquire and set to null on release, so calls from anywhere share the same two
 * locks. The wake lock is taken only when configuration enables it. The Wi-Fi lock is released
 * only while the Wi-Fi controller is neither scanning nor connecting, which needs the app object
 * stored by the constructor. All errors are logged and swallowed.
 */
package com.rallerix.library;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class WakeLockManager{
	private static BandwidthManager app = null;
	private static WifiManager.WifiLock wifiLock = null;
	private static PowerManager.WakeLock wakeLock = null;

	public WakeLockManager(BandwidthManager appObject){
		try{
			app = appObject;
		}catch(Exception e){
			Logger.logException(e);
		}
	}
	
	public void onResume(){
	}
	
	public void onPause(){
	}
	
	/**
	 * Does nothing once a lock object exists; the isHeld check keeps a single acquire outstanding
	 * on it.
	 */
	public static void acquireWakeLock(){
		try{
			if(BandwidthManager.getInstance().getConfigLoader().isWakeLockEnabled() && wakeLock == null){
    			PowerManager manager = (PowerManager)BandwidthManager.getAppContext().getSystemService(Context.POWER_SERVICE);
    	    	if(manager != null)
    	    		wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RalleRix");
	        	if(wakeLock != null){
	        		if(!wakeLock.isHeld())
	        			wakeLock.acquire();
	        	}
			}
		}catch(Exception e){Logger.logError(e, false);}
	}

	public static void acquireWifiLock(){
		try{
	        // The lock object is created only once, but it is acquired again if something released
	        // it without clearing the field.
	        if(wifiLock == null){
    			WifiManager manager = (WifiManager)BandwidthManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
    	    	if(manager != null)
    	    		wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RalleRix");
	        }
        	if(wifiLock != null){
        		if(!wifiLock.isHeld())
        			wifiLock.acquire();
        	}
		}catch(Exception e){Logger.logError(e, false);}
	}

	public static void releaseWakeLock(){
		try{
        	if(wakeLock != null)		
        		if(wakeLock.isHeld())
        			wakeLock.release();
        	wakeLock = null;
		}catch(Exception e){Logger.logError(e, false);}
	}

	/**
	 * While the Wi-Fi controller is scanning or connecting the call does nothing, so the lock
	 * stays held until a later release call.
	 */
	public static void releaseWifiLock(){
		try{
	    	if(!app.getWifiController().isScanning() && !app.getWifiController().isConnecting()){
	        	if(wifiLock != null)		
	        		if(wifiLock.isHeld())
	        			wifiLock.release();
	        	wifiLock = null;
	    	}
		}catch(Exception e){Logger.logError(e, false);}
	}

	/**
	 * True while a lock object exists, and release sets the field to null; the next method does
	 * the same for the Wi-Fi lock.
	 */
	public static Boolean isWakeLockHeld(){
        return wakeLock != null ? true : false;
	}

	public static Boolean isWifiLockHeld(){
        return wifiLock != null ? true : false;
	}
}
