/*
 * Starts and stops a VPN through another app, with the provider taken from time-series config
 * string 50 as "provider" or "provider: parameters". startVpn and stopVpn parse that string and
 * dispatch to an intent-based, OpenVPN or F-Secure handler. An active flag, saved under
 * VpnIsActive and restored by loadState, guards both calls: starting while active or stopping
 * while inactive only logs or does nothing.
 */
package com.rallerix.library;

import android.content.Intent;
import android.content.pm.PackageManager;

public class VpnManager {
	
	// Providers
	// OpenVPN : <VPN profile>
	// F-Secure : not implemented
	// Intent : start action|stop action|<extra>:<value>|...

    private BandwidthManager app = null;
	
	/**
	 * Changes only in startVpn and stopVpn, and each of them saves it at once.
	 */
	private Boolean vpnActive = false;

	public VpnManager(BandwidthManager application) {  

		try {
			app = application;
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	public void loadState() {
		vpnActive = app.getSettings().getBoolean("VpnIsActive", vpnActive);
	}
	
	public void saveState() {
		app.getSettings().putBoolean("VpnIsActive", vpnActive);
		app.getSettings().commit();
	}
	
	public Boolean isProviderAllowed(String provider) {
		
		String allowed = app.getTimeSeries().getConfigString(51); // List of allowed VPN providers in order
		
		// An empty list or the word All allows every provider; otherwise a case-insensitive
		// substring test decides, so the list "openvpn|intent" accepts "Intent".
		if (allowed.length() == 0 || allowed.equalsIgnoreCase("All")) {
			return true;
		} else {
			if (allowed.toLowerCase().indexOf(provider.toLowerCase()) >= 0) 
				return true;
		}
		
		return false;
	}
	
	public Boolean isVpnActive() { return vpnActive; }
	
	public void startVpn(String message) {
		
		try {
			if (!vpnActive) {
				String baseProvider = app.getTimeSeries().getConfigString(50); // Provider, optionally followed by ':' and its parameters
				
				Integer separatorPosition = baseProvider.indexOf(":");
				
				// The colon must follow at least one character: "openvpn: Work" gives provider
				// "openvpn" and, if the caller's message is empty, message "Work". A leading colon
				// leaves the whole string as the provider name.
				if (separatorPosition > 0) {
					if (message.length() == 0) 
						message = baseProvider.substring(separatorPosition + 1).trim();
					
					baseProvider = baseProvider.substring(0, separatorPosition).trim();
				}
				
				if (baseProvider.length() > 0) {
					Logger.log("Start VPN: " + baseProvider + " " + Logger.obscure(message));
					
					if (baseProvider.equalsIgnoreCase("intent")) 
						startIntentVpn(message);
					else if (baseProvider.equalsIgnoreCase("openvpn")) 
						startOpenVpn(message);
					else if (baseProvider.equalsIgnoreCase("fsecure")) 
						startFSecureVpn(message);
					
      				// Set and saved for any non-empty provider name, including one that matches no
      				// branch. It is also set when a handler has failed, because each handler
      				// catches and logs its own exceptions.
      				vpnActive = true;
      				
     				app.getSettings().putBoolean("VpnIsActive", vpnActive);
     				app.getSettings().commit();
					
				} else 
					Logger.log("VPN has no provider");
			} else 
				Logger.log("VPN already active");
					
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	public void stopVpn(String message) {
		
		try {
			if (vpnActive) {
					
				// Cleared and saved before the stop handler runs, so the state reads inactive even
				// if the stop intent cannot be sent.
				vpnActive = false;
				
				app.getSettings().putBoolean("VpnIsActive", vpnActive);
				app.getSettings().commit();
			
				String baseProvider = app.getTimeSeries().getConfigString(50); // Provider, optionally followed by ':' and its parameters
				
				Integer separatorPosition = baseProvider.indexOf(":");
				
				if (separatorPosition > 0) {
					if (message.length() == 0) 
						message = baseProvider.substring(separatorPosition + 1).trim();
					
					baseProvider = baseProvider.substring(0, separatorPosition).trim();
				}
				
				if (baseProvider.length() > 0) {
					Logger.log("Stop VPN: " + baseProvider + " " + Logger.obscure(message));
					
					if (baseProvider.equalsIgnoreCase("intent")) 
						stopIntentVpn(message);
					else if (baseProvider.equalsIgnoreCase("openvpn")) 
						stopOpenVpn(message);
					else if (baseProvider.equalsIgnoreCase("fsecure")) 
						stopFSecureVpn(message);
				}
			}
					
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	
	private void startIntentVpn(String message) { // Intent : start action | stop action | <extra> : <value> | 

		try {
			// Expects "start action|stop action|key:value|..."; this method uses index 0 as the
			// action, and extras begin at index 2.
			String[] parts = message.split("\\|"); 
			
			Intent intent = new Intent(parts[0].trim());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Starts only when some activity resolves the action, so startActivity does not throw
			// for an unhandled action; otherwise it only logs.
			if (app.getAppContext().getPackageManager().queryIntentActivities(intent ,PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
				
				Integer p = 2;
				
				 while (parts.length > p) {
			   		Integer separatorPos = parts[p].indexOf(":");
			   		// Splits at the first colon, so "mode:a:b" gives key "mode" and value "a:b". A
			   		// part with no colon makes substring throw, which is caught and logged, and
			   		// the activity is not started.
			   		intent.putExtra(parts[p].substring(0, separatorPos).trim(), parts[p].substring(separatorPos + 1).trim());
			   		p += 1;
				 }
				 
				 app.getAppContext().startActivity(intent);
				 
			} else {
	        	Logger.log("VPN start intent not registered");
			}
			
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	private void stopIntentVpn(String message) { // Intent : start action | stop action | <extra> : <value> | 

		try {
			String[] parts = message.split("\\|"); 
			
			// Uses the same format as startIntentVpn but sends the second field as the action,
			// with the same extras.
			Intent intent = new Intent(parts[1].trim());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			if (app.getAppContext().getPackageManager().queryIntentActivities(intent ,PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
				
				Integer p = 2;
				
				 while (parts.length > p) {
			   		Integer separatorPos = parts[p].indexOf(":");
			   		intent.putExtra(parts[p].substring(0, separatorPos).trim(), parts[p].substring(separatorPos + 1).trim());
			   		p += 1;
				 }
				 
				 app.getAppContext().startActivity(intent);
				 
			} else {
	        	Logger.log("VPN stop intent not registered");
			}
			
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	
	private void startOpenVpn(String message) { // OpenVPN : <VPN profile>

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("net.openvpn.openvpn");
			intent.setClassName("net.openvpn.openvpn", "net.openvpn.openvpn.OpenVPNClient");
			// The message is the OpenVPN profile to start automatically; an empty message falls
			// back to a fixed profile name.
			intent.putExtra("net.openvpn.openvpn.AUTOSTART_PROFILE_NAME", (message.length() > 0) ? message : "vpn.provider.example [default-vpn]");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.getAppContext().startActivity(intent);
			
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	private void stopOpenVpn(String message) {

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("net.openvpn.openvpn");
			// The message is ignored because the disconnect activity takes no profile.
			intent.setClassName("net.openvpn.openvpn", "net.openvpn.openvpn.OpenVPNDisconnect");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.getAppContext().startActivity(intent);
			
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	
	private void startFSecureVpn(String message) { // Not implemented
	}
	
	private void stopFSecureVpn(String message) { // Not implemented
	}
	
}
