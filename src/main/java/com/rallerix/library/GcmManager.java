package com.rallerix.library;

import android.content.Intent;

public class GcmManager {
	private BandwidthManager core = null;
	private static final String senderId = "YOUR_GCM_SENDER_ID";
	private String deviceId = "";
	
	public GcmManager(BandwidthManager core) {
		try {
			this.core = core;
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	public void setDeviceId(String deviceId) {
		try {
			this.deviceId = deviceId;
			// Save device ID
			core.getSettings().putString("GCMDeviceId", this.deviceId);
			core.getSettings().commit();
		} catch (Exception ex) {
			Logger.logError(ex, false);
		}
	}

	/**
	 * Falls back to the singleton manager when none was given. Settings are read only while the ID
	 * is empty, and the "NotSet" default is cached like a real ID.
	 */
	public String getDeviceId() {
		try {
			if (core == null)
				core = BandwidthManager.getInstance();
			if (core != null && core.getSettings() != null && this.deviceId.length() == 0)
				this.deviceId = core.getSettings().getString("GCMDeviceId", "NotSet");
		} catch (Exception ex) {
			Logger.logError(ex, false);
		}
		return this.deviceId;
	}
	
	public void attach(BandwidthManager core) {
	}
	
	public Boolean onMessage(Intent intent) {
		Boolean foundMatch = false;
		if (intent != null) {
			try {
				// Only a C2DM RECEIVE from the app's sender (string bx_sender_id, the one it registers
				// with; senderId while unset) counts as a match. A missing action or missing extras
				// throws, which is logged, and the method returns false.
				if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
					if (intent.getExtras().getString("from").equals(core.getResourceHelper().getString("bx_sender_id", senderId))) {
						foundMatch = true;
						// Push message has been received
						core.getReportRegistry().setMessageReceived(true);
						Intent iMessageReceived = new Intent("com.rallerix.ACTION_RECEIVED");
						iMessageReceived.putExtra("FROM", AppInfo.getAppId());
						iMessageReceived.putExtra("VERSION", AppInfo.getVersion());
						BandwidthManager.getAppContext().sendBroadcast(iMessageReceived);
						Logger.log("GCM message processed");
					} else
						Logger.log("GCM message is not from ExampleCo: " + intent.getExtras().getString("from"));
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
		return foundMatch;
	}
}
