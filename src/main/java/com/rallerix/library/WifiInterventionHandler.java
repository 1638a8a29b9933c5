/*
 * Decides whether the Wi-Fi state suggests the user intervened, and if so suspends automatic Wi-Fi
 * and runs configured follow-up actions. applyWifiIntervention checks the approval, controller and
 * hotspot state, then calls applyWifiFlags with a suspend value and an action bitmask from
 * time-series config. For managed hotspots that track interventions, it first counts earlier
 * state-24 entries for the SSID in counter records and may blacklist the hotspot. Handled managed
 * cases then set approval state 24, which later counts read back.
 */
package com.rallerix.library;

public class WifiInterventionHandler {
	
	private static BandwidthManager app = null;

	public WifiInterventionHandler(BandwidthManager application) {  
		
		app = application;
	}
	
	// Detects a possible user intervention on Wi-Fi and suspends auto wifi accordingly
	public void applyWifiIntervention() {
		
		// Runs only when config flags 79 and 80 are both set and Wi-Fi management is enabled.
		// Below that, it also needs the approval not paused, no scan running, and an approval
		// state other than 5 or 7.
		if (app.getTimeSeries().getConfigFlag(79) && app.getTimeSeries().getConfigFlag(80) && app.getConfigLoader().isWifiManagementEnabled()) {
			
			if (!app.getApproval().isPaused() && !app.getWifiController().isScanning() ) {
				
				Long approvalState = app.getApproval().getApprovalState();
				
				if (approvalState != 5 && approvalState != 7) {			
					if (app.getApproval().getConnectedSince() != 0L && !app.getWifiController().isDisconnected()) { // Device is connected
						
						if (!app.getApproval().isSuspended()) { 
							if (app.getApproval().getBssid().length() == 0) { 
								Logger.log("APP Possible user intervention. Wifi radio was forced off but device was not connected, so suspend auto wifi (" + app.getTimeSeries().getConfigInt(10).toString() + ")"); 
								// Suspend values and action masks come in pairs from config: 0
								// with 10 when there is no BSSID, 1 with 11 for an unmanaged
								// hotspot, and 2 with 12 for a managed one.
								applyWifiFlags(app.getTimeSeries().getConfigLong(0), "", app.getTimeSeries().getConfigInt(10));
							} else {
								if (!app.getHotspotInfo().isManaged()) {
									Logger.log("APP Possible user intervention. Wifi radio was forced off but device was connected to a configured, so suspend auto wifi (" + app.getTimeSeries().getConfigInt(11).toString() + ")"); 
									applyWifiFlags(app.getTimeSeries().getConfigLong(1), "", app.getTimeSeries().getConfigInt(11));
								} else {
									Logger.log("APP Possible user intervention. Wifi radio was forced off and device was connected to a managed, so suspend auto wifi until device moves away from hotspot (" + app.getTimeSeries().getConfigInt(12).toString() + ")"); 

									if (app.getHotspotInfo().tracksInterventions()) 
										applyUserInterventionPenalty(app.getApproval().getSsid());

									app.getApproval().setApprovalState(24L);
									
									applyWifiFlags(app.getTimeSeries().getConfigLong(2), app.getApproval().getSsid(), app.getTimeSeries().getConfigInt(12));
								}
							}
						}
						// Runs whether or not a suspension was applied above, so the next call
						// takes the disconnected branch until connectedSince is set again.
						app.getApproval().setConnectedSince(0L); // Indicate we are not connected				

						// Release management of Wi-Fi
						WakeLockManager.releaseWakeLock();
						WakeLockManager.releaseWifiLock();
						
					} else {
						// Only an idle disconnection counts here: not connecting, not
						// authenticating and with no connection pending.
						if (!app.getWifiController().isConnecting() && !app.getWifiController().isAuthenticating() && !app.getApproval().isConnectionPending() && app.getWifiController().isDisconnected()) { // Device is disconnected
							if (app.getHotspotInfo().isManaged()) { 
								if (app.getApproval().getSsid().length() > 0) {
									if (app.getApproval().getApprovalState() == 0L) {
										if (!app.getApproval().isApproved()) { // Currently not approved
											if (app.getConfiguredTable().isUnconfigured("", app.getApproval().getSsid())) {
												if (!app.getApproval().isSuspended()) { 
													Logger.log("APP Possible user intervention. Disconnection detected and it's no longer configured, so suspend auto wifi until device moves away from hotspot (" + app.getTimeSeries().getConfigInt(13).toString() + ")"); 
												
													if (app.getHotspotInfo().tracksInterventions()) 
														applyUserInterventionPenalty(app.getApproval().getSsid());

													app.getApproval().setApprovalState(24L);
													
													applyWifiFlags(app.getTimeSeries().getConfigLong(2), app.getApproval().getSsid(), app.getTimeSeries().getConfigInt(13));
												}
												
												WakeLockManager.releaseWakeLock();
												WakeLockManager.releaseWifiLock();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void applyWifiFlags(Long flagOn, String startLocation, Integer flagOff) {
		
		app.getApproval().suspend(flagOn, startLocation, 2);
		
		// flagOff is a bitmask of actions: 1 cancel connect, 2 disconnect, 4 disable radio, 8
		// clear queue, 16 notify user, 32 stop monitoring. For example, 5 cancels the connection
		// and disables the radio.
		if ((flagOff & 1) > 0)
			app.getApproval().cancelConnect();
		
		if ((flagOff & 2) > 0) 
			app.getApproval().disconnect();
		
		if ((flagOff & 4) > 0) 
			app.getApproval().disableRadio();
		
		if ((flagOff & 8) > 0) 
			app.getApproval().clearQueue();
		
		if ((flagOff & 16) > 0) 
			app.getApproval().notifyUser();
		
		if ((flagOff & 32) > 0) 
			app.getApproval().stopMonitoring();
	}

	private void applyUserInterventionPenalty(String SSID) {
		
		// The added one counts the current intervention, because this runs before the approval
		// state is set to 24.
		Integer userInterventionCount = countInterventions(app.getApproval().getSsid()) + 1;
	
		// Config 28 is checked before 27, so it acts as the higher threshold. With 27 = 3, 28 = 5
		// and two earlier interventions, the count is 3 and the temporary branch is taken.
		if (userInterventionCount >= app.getTimeSeries().getConfigInt(28)) {
			Logger.log("APP User intervention count: " + userInterventionCount.toString() + " is over the limit, so permanently blacklist it");
			
			app.getBlacklistStore().add("", app.getApproval().getSsid(), 0.0, 0.0, Clock.getServerTime() + app.getTimeSeries().getConfigLong(29), false, 10);
			// The SSID-wide entry expires after config 29, while this BSSID entry uses
			// Long.MAX_VALUE as its expiry.
			app.getBlacklistStore().add(app.getApproval().getBssid(), app.getApproval().getSsid(), 0.0, 0.0, Long.MAX_VALUE, false, 10);
		
		} else if (userInterventionCount >= app.getTimeSeries().getConfigInt(27)) {
			Logger.log("APP User intervention count: " + userInterventionCount.toString() + " is over the limit, so temporarily blacklist it for " + FormatUtil.formatDuration(app.getTimeSeries().getConfigLong(29)));
			
			app.getBlacklistStore().add("", app.getApproval().getSsid(), 0.0, 0.0, Clock.getServerTime() + app.getTimeSeries().getConfigLong(30), false, 10);
			// Here the SSID-wide entry lasts for config 30 and the BSSID entry for config 29, the
			// duration shown in the log above.
			app.getBlacklistStore().add(app.getApproval().getBssid(), app.getApproval().getSsid(), 0.0, 0.0, Clock.getServerTime() + app.getTimeSeries().getConfigLong(29), false, 10);
			
		} else {
			Logger.log("APP User intervention count: " + userInterventionCount.toString());
		}
	}
	
	private Integer countInterventions(String hotspotSSID) {
		
		Integer count = 0;
		
		for (CounterRecords.PortalSession session : app.getCounterRecords().getSessions().values()) {
			if (session.ssid.equalsIgnoreCase(hotspotSSID)) 
				for (CounterRecords.TradeSide trade : session.entries) 
					if (Long.valueOf(trade.approvalState % 100).equals(24L))
						count += 1;
		}
		
		return count;
	}
}
