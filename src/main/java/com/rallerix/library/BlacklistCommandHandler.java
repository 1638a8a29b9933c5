package com.rallerix.library;

import org.json.JSONObject;

/**
 * Handle commands from the server
 *
 */
public class BlacklistCommandHandler implements ActionHandler
{
	// Dependencies
	private BandwidthManager app;

	/**
	 * Constructor
	 * 
	 */
	public BlacklistCommandHandler(BandwidthManager app)
	{
		// Dependencies
		this.app = app;
	}

	/**
	 * Processing handler
	 * 
	 * @param event Connection event data
	 * @param action Action code received in event
	 * @param message Data provided in the message attached to the event
	 * @return true when this handler has handled the action
	 */
	@Override
	public Boolean handleAction(ActionTable.Action event, String action, JSONObject message)
	{
		try
		{
			// Missing keys give empty strings.
			String bid = message.optString("bid", "");
			String sid = message.optString("sid", "");

			if(action.equalsIgnoreCase("blacklist") || action.equalsIgnoreCase("addblacklist"))
			{
				// With neither id given, the current network's ids are blacklisted.
				if(bid.length() == 0 && sid.length() == 0)
				{
					bid = this.app.getApproval().getCurrentBid();
					sid = this.app.getApproval().getCurrentSid();
				}

				// dur is in seconds, and 0 or absent means no expiry. A dur of 3600 gives now +
				// 3600000.
				Long duration = message.optLong("dur", 0L);
				Long until = Long.MAX_VALUE;
				if(duration > 0)
				{
					until = Clock.getServerTime() + (duration * 1000L);
				}


				PreapprovedStore.Preapproved record = this.app.getApproval().getCurrent();
				ConnectionRegistry.CaptiveEntry entry = this.app.getApproval().getCurrentCaptiveEntry();

				Double latitude;
				Double longitude;

				// Coordinates come from the current approval, else the captive entry, else 0,0.
				if(record != null)
				{
					latitude = record.latitude;
					longitude = record.longitude;
				}
				else if(entry != null)
				{
					latitude = entry.latitude;
					longitude = entry.longitude;
				}
				else
				{
					latitude = 0.0D;
					longitude = 0.0D;
				}

				this.app.getBlacklistStore().addEntry(bid, sid, latitude, longitude, until, false, 0);

				return true;
			}
			else if(action.equalsIgnoreCase("removeblacklist"))
			{
				// bid takes precedence over sid, and with neither given, all entries are cleared.
				if(bid.length() > 0)
				{
					this.app.getBlacklistStore().removeEntry(bid, "", 0D, 0D);
				}
				else if(sid.length() > 0)
				{
					this.app.getBlacklistStore().removeEntry("", sid, 0D, 0D);
				}
				else
				{
					this.app.getBlacklistStore().clearEntries();
				}

				return true;
			}
		}
		catch(Exception e)
		{
			Logger.logException(e);
		}

		// Returns false for other actions and after any exception.
		return false;
	}
}
