/*
 * Prepares an open network by adding KeyMgmt.NONE to the allowed key management; the ssid,
 * security and password arguments are not used.
 */
package com.rallerix.library;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;

public class OpenWifiConfigurator implements WifiController.ConfigFiller
{
	private BandwidthManager app = null;
	
	// Open
	public OpenWifiConfigurator(BandwidthManager app)
	{
		this.app = app;
	}
	
	@Override
	public void configure(WifiConfiguration config, String ssid, String security, String password)
	{ config.allowedKeyManagement.set(KeyMgmt.NONE); }
}
