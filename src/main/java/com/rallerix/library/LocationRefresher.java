/*
 * Adds confidence records to the app's ConfidenceTable for preapproved hotspots the user is close
 * to, writing only when no record exists or it is older than staleMillis. It also answers positive
 * and negative questions from those records. Every public method treats a position of exactly 0,0
 * as unknown and then does nothing or returns false.
 */
package com.rallerix.library;

import java.util.ArrayList;

// Refreshes the confidence records of preapproved hotspots near a given position.

public class LocationRefresher
{
	/**
	 * Static, so every instance shares the BandwidthManager passed to the latest constructor call.
	 */
	private static BandwidthManager app = null;
	/**
	 * 1000 * 60 * 15 = 900000 ms, fifteen minutes; a confidence record younger than this is not
	 * rewritten.
	 */
	protected Long staleMillis = 1000 * 60 * 15L;

	public LocationRefresher(BandwidthManager app)
	{
		try
		{ this.app = app; } 
		catch (Exception e)
		{ Logger.logException(e); }
	}
	
	public void onStart()
	{}

	public void onStop()
	{}

	public void refreshNearbyLocations(Double latitude, Double longitude)
	{
		if ((latitude != 0) || (longitude != 0))
		{
			// The scan list is fetched once and reused for every preapproved entry.
			ArrayList<WifiController.ScanEntry> scanResults = this.app.getWifiController().listNetworks(false);
			for (PreapprovedStore.Preapproved preapproved : this.app.getPreapprovedStore().getPreapprovedMap().values())
			{
				// Only TYPE_PREAPPROVED entries are checked. The 0.01-degree box is a cheap filter
				// before the haversine call, and the haversine result must also be at most 100.
				if (preapproved.editable == PreapprovedStore.TYPE_PREAPPROVED)
				{
					// Check haversine distance
					if ((Math.abs(preapproved.latitude - latitude) < 0.01) &&
						(Math.abs(preapproved.longitude - longitude) < 0.01) &&
						(LocationTracker.haversineDistance(preapproved.latitude, preapproved.longitude, latitude, longitude) <= 100))
					{
						// Check if hotspot is already visible
						Boolean isVisible = false;  String visibleBssid = "";
						// Visible means some scan entry has the same SSID ignoring case; the first
						// match supplies the BSSID.
						for (WifiController.ScanEntry scanEntry : scanResults)
						{
							if (preapproved.ssid.equalsIgnoreCase(scanEntry.ssid))
							{
								isVisible = true;  visibleBssid = scanEntry.bssid;
								break;
							}
						}

						// Check confidence at approved location
						ConfidenceTable.ConfidenceEntry confidenceEntry = this.app.getConfidenceTable().findConfidence("", preapproved.ssid, preapproved.latitude, preapproved.longitude, 100L);
						// The lookup uses the empty BSSID at the hotspot's stored position within
						// 100. A record's time is scaled by 1000 to milliseconds, so one 20
						// minutes old is rewritten while one 10 minutes old is not.
						if (confidenceEntry != null)
						{
							if ((confidenceEntry.time * 1000L) < (Clock.getServerTime() - this.staleMillis))
							{
								this.app.getConfidenceTable().addConfidence("", preapproved.ssid, preapproved.latitude, preapproved.longitude, isVisible);
								// Each refresh writes an SSID-wide record under the empty BSSID
								// and, when the hotspot is seen, a second one under its BSSID,
								// both with the visibility as the result.
								if (visibleBssid.length() > 0)
								{ this.app.getConfidenceTable().addConfidence(visibleBssid, preapproved.ssid, preapproved.latitude, preapproved.longitude, isVisible); }
							}
						}
						else
						{
							this.app.getConfidenceTable().addConfidence("", preapproved.ssid, preapproved.latitude, preapproved.longitude, isVisible);
							if (visibleBssid.length() > 0)
							{ this.app.getConfidenceTable().addConfidence(visibleBssid, preapproved.ssid, preapproved.latitude, preapproved.longitude, isVisible); }
						}
					}
				}
			}
		}
	}

	/**
	 * Records a positive result for the given BSSID at the current position, not the hotspot's
	 * stored one, using a 300 search radius and the same staleness rule.
	 */
	public void refreshPreapproved(PreapprovedStore.Preapproved preapproved, String bssid, String ssid, Double latitude, Double longitude)
	{
		if ((latitude != 0) || (longitude != 0))
		{
			if (preapproved.editable == PreapprovedStore.TYPE_PREAPPROVED)
			{
				ConfidenceTable.ConfidenceEntry confidenceEntry = this.app.getConfidenceTable().findConfidence(bssid, ssid, latitude, longitude, 300L);
				if (confidenceEntry != null)
				{
					if ((confidenceEntry.time * 1000L) < (Clock.getServerTime() - this.staleMillis))
					{ this.app.getConfidenceTable().addConfidence(bssid, ssid, latitude, longitude, true); }
				}
				else
				{ this.app.getConfidenceTable().addConfidence(bssid, ssid, latitude, longitude, true); }
			}
		}
	}

	public Boolean isPositive(String bssid, String ssid, Double latitude, Double longitude)
	{
	    if ((latitude != 0) || (longitude != 0))
	    {
			ConfidenceTable.ConfidenceEntry confidenceEntry = this.app.getConfidenceTable().findConfidence(bssid, ssid, latitude, longitude, 300L);
			if (confidenceEntry != null)
			{ return confidenceEntry.verified > 0; }
	    }
		return false;
	}

	/**
	 * Only verified below -2 counts as negative, while isPositive needs above 0, so -2 through 0
	 * is neither; e.g. -3 is negative and -2 is not.
	 */
	public Boolean isNegative(String bssid, String ssid, Double latitude, Double longitude)
	{
	    if ((latitude != 0) || (longitude != 0))
	    {
			ConfidenceTable.ConfidenceEntry confidenceEntry = this.app.getConfidenceTable().findConfidence(bssid, ssid, latitude, longitude, 300L);
			if (confidenceEntry != null)
			{ return confidenceEntry.verified < -2; }
	    }
		return false;
	}
}
