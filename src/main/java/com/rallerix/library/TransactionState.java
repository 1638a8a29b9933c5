package com.rallerix.library;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds the parameters of the current transaction. Each setter persists its value through settings
 * and commits at once, so load can restore the state after a restart.
 */
public class TransactionState {
	public static final int STATE_ZERO = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int SECURED_ACCESS_OFFSET = 3;
	
	private static BandwidthManager app = null;
	
	/** private variables to hold transaction parameters */
	private Integer certainty = 0;
	private Long preapprovedId = 0L;
	private String traderTag = "";
	private String bssid = "";
	private String ssid = "";
	private Integer phase = 0;
	private Integer connect = 0;
	private String security = "Open";
	private Integer access = 0;
	private Integer screen = 0;
	private Integer vpn = 0;
	private String vpnParams = "";
	private Integer roaming = 0;
	private String title = "";
	private Long capacity = 0L;
	private Integer type = 0;
	private Boolean managed = false;
	private Boolean created = false;
	private Boolean captive = false;
	private Integer wifiRssi = 0;
	private Integer wifiEncoding = 0;
	private Integer cellRssi = 0;
	private String cellEncoding = "";
	private Long buyPolicy = 0L;
	private Float buyPrice = 0.0f;
	private String buyTag = "";
	private Long sellPolicy = 0L;
	private Float sellPrice = 0.0f;
	private String sellTag = "";
	private Long maxSeconds = 0L;
	private Long maxBytes = 0L;
	
	/** internal transaction status variables */	
	private Long startTicks = 0L;
	private Long recordedTicks = 0L;
	
	/** minimum RSSI */
	private Integer minRssi = -100;
	
	/** disconnect thresholds */
	private Integer disconnectRssi = 0;
	private Integer disconnectSpeed = 0;
	private Long disconnectCapacityBps = 0L;
	private Boolean disconnectNoInternet = true;
	
	/** default disconnect capacity */
	private Long defaultCapacity = 75000L;
	
	/** last flush ticks */
	private Long lastFlushTicks = 0L;

	/** last send ticks */
	private Long lastSendTicks = 0L;
	
	/** keeps ticks when final transactions were sent */
	private Long finalsSentTicks = 0L;
	
	/** short session threshold used for stale transaction diag code */
	private Long shortSessionMillis = 30L * 1000L;
	
	/** set while finals are being posted */
	private Boolean finalsPosting = false;

	/** duration window (ms) used by needsReview */
	private Long idleWindowMillis = 10L * 60L * 1000L;

	/*************************
	 * Constructor
	 *************************/
	public TransactionState(BandwidthManager app) {
		// app is static, so every instance shares the manager passed to the most recent
		// constructor call.
		TransactionState.app = app;
	}

	/*************************
	 * Load
	 *************************/
	public void load() {
		/***************************************
		 * load all previously saved settings
		 ***************************************/
		certainty = app.getSettings().getInt("TransactionsCertainty", 0);
		// Keys here must match the ones the setters and reset write, or saved values are not
		// restored after a restart.
		preapprovedId = app.getSettings().getLong("TransactionsPreapprovedId", 0L);
		traderTag = app.getSettings().getString("TransactionsTraderTag", "");
		bssid = app.getSettings().getString("XTransactionsBSSID", "", true);
		ssid = app.getSettings().getString("XTransactionsSSID", "", true);
		phase = app.getSettings().getInt("TransactionsPhase", 0);
		connect = app.getSettings().getInt("TransactionsConnect", 0);
		security = app.getSettings().getString("TransactionsSecurity", "Open");
		access = app.getSettings().getInt("TransactionsAccess", 0);
		screen = app.getSettings().getInt("TransactionsScreen", 0);
		vpn = app.getSettings().getInt("TransactionsVpn", 0);
		vpnParams = app.getSettings().getString("TransactionsVpnParams", "");
		roaming = app.getSettings().getInt("TransactionsRoaming", 0);
		title = app.getSettings().getString("TransactionsTitle", "");
		capacity = app.getSettings().getLong("TransactionsCapacity", 0L);
		type = app.getSettings().getInt("TransactionsType", 0);
		managed = app.getSettings().getBoolean("TransactionsManaged", false);
        created = app.getSettings().getBoolean("TransactionsCreated", false);
        captive = app.getSettings().getBoolean("TransactionsCaptive", false);
        wifiRssi = app.getSettings().getInt("TransactionsWifiRSSI", 0);
        wifiEncoding = app.getSettings().getInt("TransactionsWifiEncoding", 0);
        cellRssi = app.getSettings().getInt("TransactionsCellRSSI", 0);
        cellEncoding = app.getSettings().getString("TransactionsCellEncoding", "");
		buyPolicy = app.getSettings().getLong("TransactionsBuyPolicy", 0L);
		buyPrice = app.getSettings().getFloat("TransactionsBuyPrice", 0.0f);
		buyTag = app.getSettings().getString("TransactionsBuyTag", "");
		sellPolicy = app.getSettings().getLong("TransactionsSellPolicy", 0L);
		sellPrice = app.getSettings().getFloat("TransactionsSellPrice", 0.0f);
		sellTag = app.getSettings().getString("TransactionsSellTag", "");
		maxSeconds = app.getSettings().getLong("TransactionsMaxSeconds", 0L);
		maxBytes = app.getSettings().getLong("TransactionsMaxBytes", 0L);
		// Finals sent ticks are restored here, and reset never clears them.
		finalsSentTicks = app.getSettings().getLong("SendFinalTransactionsTicks", 0L);
		// Disconnect limits default to the current field values, so a missing key keeps the
		// initial thresholds.
		disconnectRssi = app.getSettings().getInt("TransactionsDisconnectRssi", disconnectRssi);
		disconnectSpeed = app.getSettings().getInt("TransactionsDisconnectSpeed", disconnectSpeed);
		disconnectCapacityBps = app.getSettings().getLong("TransactionsDisconnectCapacityBps", disconnectCapacityBps);
		disconnectNoInternet = app.getSettings().getBoolean("TransactionsDisconnectNoInternet", disconnectNoInternet);
	}

	/*************************
	 * No-op
	 *************************/
	public void noop() {
	}
	
	/*************************
	 * Set certainty
	 *************************/
	public void setCertainty(Integer value) {
		// value must not be null, since toString throws before anything is stored.
		Logger.info("Transaction certainty: " + value.toString());
		certainty = value;
		app.getSettings().putInt("TransactionsCertainty", certainty);
		app.getSettings().commit();
	}
	
	/*************************
	 * Set preapproved
	 *************************/
	public void setPreapprovedId(Long value) {
		Logger.info("Transaction preapproved: " + value.toString());
		preapprovedId = value;
		app.getSettings().putLong("TransactionsPreapprovedId", preapprovedId);
		app.getSettings().commit();
	}
	
	/*************************
	 * Set trader
	 *************************/
	public void setTraderTag(String value) {
		// value must not be null. An empty tag is logged as none but stored as empty.
		Logger.info("Transaction trader: " + (value.length() > 0 ? value : "none"));
		traderTag = value;
		app.getSettings().putString("TransactionsTraderTag", traderTag);
		app.getSettings().commit();
	}
	
	/*************************
	 * Get certainty
	 *************************/
	public Integer getCertainty() {
		return certainty;
	}
	
	/*************************
	 * Resolve preapproved
	 *************************/
	public PreapprovedStore.Preapproved resolvePreapproved() {
        /**************************************************
		 * get stored approval if it still exists
		 **************************************************/
		PreapprovedStore.Preapproved item = app.getPreapprovedStore().getById(preapprovedId);
		// The stored id wins while its record still exists. An id that no longer resolves stays
		// stored, so the search runs again on every call.
		if (item == null) {
            /**************************************************
			 * search for best preapproved match
			 **************************************************/
			item = app.getPreapprovedStore().findPreapproved(bssid, ssid, app.getLocationTracker().getLatitude(), app.getLocationTracker().getLongitude(), app.getLocationTracker().getAccuracy());
            if (item != null) {
                /**************************************************
				 * update preapproved if minimum match found
				 **************************************************/
				if (item.matched.intValue() >= PreapprovedStore.MATCH_LOCATION) {
					// Only a location match or better is remembered, so later calls find it by id
					// and skip the search.
					Logger.info("Transaction preapproved updated: " + item.id.toString());
					preapprovedId = item.id;
					app.getSettings().putLong("TransactionsPreapprovedId", preapprovedId);
					app.getSettings().commit();
				}
                else {
                    // A weaker match is discarded and null is returned, so callers never see it.
                    item = null;
				}
            }
        }

        /**************************************************
         * return preapproved item or null if not found
         **************************************************/
        return item;
    }

	/*************************
	 * Get trader
	 *************************/
	public TraderTable.Trader getTrader() {
		return app.getTraderTable().getTrader(traderTag);
	}
	
	/*************************
	 * Set BSSID and SSID
	 *************************/
	public void setNetwork(String bssid, String ssid) {
		this.bssid = bssid;
		this.ssid = ssid;
		app.getSettings().putString("XTransactionsBSSID", this.bssid, true);
		app.getSettings().putString("XTransactionsSSID", this.ssid, true);
		app.getSettings().commit();
	}
	
	/*************************
	 * Get BSSID
	 *************************/
	public String getBssid() {
		return bssid;
	}

	/*************************
	 * Get SSID
	 *************************/
	public String getSsid() {
		return ssid;
	}
	
	/*************************
	 * Get phase
	 *************************/
	public Integer getPhase() {
		return phase;
	}

	/*************************
	 * Set phase
	 *************************/
	public void setPhase(Integer value) {
		phase = value;
		app.getSettings().putInt("TransactionsPhase", phase);
		app.getSettings().commit();
	}
	
	/*************************
	 * Get connect
	 *************************/
	public Integer getConnect() {
		return connect;
	}
	
	/*************************
	 * Set connect
	 *************************/
	public void setConnect(Integer value) {
		connect = value;
		app.getSettings().putInt("TransactionsConnect", connect);
		app.getSettings().commit();
	}
	
	/*************************
	 * Get security
	 *************************/
	public String getSecurity() {
		return security;
	}
	
	/*************************
	 * Set security
	 *************************/
	public void setSecurity(String value) {
		security = value;
		app.getSettings().putString("TransactionsSecurity", security);
		app.getSettings().commit();
	}
	
	/*************************
	 * Get access
	 *************************/
	public Integer getAccess() {
		return access;
	}
	
	/*************************
	 * Set access
	 *************************/
	public void setAccess(Integer value) {
		// A requested value below SECURED_ACCESS_OFFSET is shifted up by the offset when access is already
		// at or above it, or when security is anything other than open. For example, 1 on a
		// secured network is stored as 4. Once shifted, later low values keep the offset until
		// reset.
		if (value < SECURED_ACCESS_OFFSET) {
			if (access >= SECURED_ACCESS_OFFSET) {
				value += SECURED_ACCESS_OFFSET;
			}
			else if (security.length() > 0 && !security.equalsIgnoreCase("Open")) {
				// An empty security string counts as open, as does "Open" in any letter case.
				value += SECURED_ACCESS_OFFSET;
			}
		}
		// Persisting only on change avoids a commit when the same value is set again.
		if (!access.equals(value)) {
			access = value;
			app.getSettings().putInt("TransactionsAccess", access);
			app.getSettings().commit();
		}
	}

	/*************************
	 * Get screen
	 *************************/
	public Integer getScreen() {
		return screen;
	}
	
	/*************************
	 * Set screen
	 *************************/
	public void setScreen(Integer value) {
		// A negative value asks for the current state: 0 means the screen is off, 1 means on but
		// locked, and 2 means on and unlocked.
		if (value < 0) {
			if (app.getConfigLoader().isScreenOn()) {
				if (app.getApproval().isUnlocked()) {
					value = 2;
				}
				else {
					value = 1;
				}
			}
			else {
				value = 0;
			}
		}
		screen = value;
		app.getSettings().putInt("TransactionsScreen", screen);
		app.getSettings().commit();
	}
	
	/*************************
	 * Get VPN
	 *************************/
	public Integer getVpn() {
		return vpn;
	}
	
	/*************************
	 * Get VPN params
	 *************************/
	public String getVpnParams() {
		return vpnParams;
	}

	/*************************
	 * Set VPN
	 *************************/
	public void setVpn(Integer value) {
		vpn = value;
		app.getSettings().putInt("TransactionsVpn", vpn);
		app.getSettings().commit();
	}

	/*************************
	 * Set VPN params
	 *************************/
	public void setVpnParams(String value) {
		vpnParams = value;
		app.getSettings().putString("TransactionsVpnParams", vpnParams);
		app.getSettings().commit();
	}
	
	/*************************
	 * Get roaming
	 *************************/
	public Integer getRoaming() {
		return roaming;
	}

	/*************************
	 * Set roaming
	 *************************/
	public void setRoaming(Integer value) {
		// A negative value takes roaming from preferences, stored as 1 or 0.
		if (value < 0) {
			if (app.getDeviceInfo().isRoaming()) {
				value = 1;
			}
			else {
				value = 0;
			}
		}
		roaming = value;
		app.getSettings().putInt("TransactionsRoaming", roaming);
		app.getSettings().commit();
	}

	/*************************
	 * Get title
	 *************************/
	public String getTitle() {
		return title;
	}
	
	/*************************
	 * Set title
	 *************************/
	public void setTitle(String value) {
		title = value;
		app.getSettings().putString("TransactionsTitle", title);
		app.getSettings().commit();
	}

	/*************************
	 * Get capacity
	 *************************/
	public Long getCapacity() {
		return capacity;
	}
	
	/*************************
	 * Set capacity
	 *************************/
	public void setCapacity(Long value) {
		capacity = value;
		app.getSettings().putLong("TransactionsCapacity", capacity);
		app.getSettings().commit();
	}

	/*************************
	 * Get WiFi RSSI
	 *************************/
	public Integer getWifiRssi() {
		return wifiRssi;
	}
	
	/*************************
	 * Get WiFi encoding
	 *************************/
	public Integer getWifiEncoding() {
		return wifiEncoding;
	}
	
	/*************************
	 * Get cell RSSI
	 *************************/
	public Integer getCellRssi() {
		return cellRssi;
	}
	
	/*************************
	 * Get cell encoding
	 *************************/
	public String getCellEncoding() {
		return cellEncoding;
	}
	
	/*************************
	 * Update quality
	 *************************/
    public void updateQuality(Integer wifiRssi, Integer wifiEncoding, Integer cellRssi, String cellEncoding) {
		/*************************************
		 * update quality only if invalid value found
		 *************************************/
		if (this.wifiRssi == 0 || this.wifiRssi < -100 || this.wifiEncoding <= 0 || this.cellRssi == 0 || this.cellEncoding.length() == 0) {
            /*************************************
			 * update individual values if invalid values found
			 *************************************/
			if (this.wifiRssi == 0 || this.wifiRssi < -100) {
                // A reading of zero or below -100 dBm is treated as no reading. A valid stored
                // value is not overwritten until reset.
                this.wifiRssi = wifiRssi;
			}
			// Zero or negative encodings count as unset.
			if (this.wifiEncoding <= 0) {
                this.wifiEncoding = wifiEncoding;
			}
			// Only zero counts as an unset cell RSSI, so any negative value is kept.
			if (this.cellRssi == 0) {
                this.cellRssi = cellRssi;
                }
			if (this.cellEncoding.length() == 0) {
                this.cellEncoding = cellEncoding;
			}
            /*************************************
			 * update settings with new quality values
			 *************************************/
            app.getSettings().putInt("TransactionsWifiRSSI", this.wifiRssi);
            // All four values are persisted even when only one changed. Incoming values are not
            // checked, so an invalid one is stored and replaced on a later call.
            app.getSettings().putInt("TransactionsWifiEncoding", this.wifiEncoding);
            app.getSettings().putInt("TransactionsCellRSSI", this.cellRssi);
            app.getSettings().putString("TransactionsCellEncoding", this.cellEncoding);
            app.getSettings().commit();
            Logger.info("Quality: wifi " + this.wifiRssi.toString() + " dBm, " + this.wifiEncoding.toString() + ", cell " + this.cellRssi.toString() + " dBm, " + this.cellEncoding);
        }
    }

	/*************************
	 * Get type
	 *************************/
	public Integer getType() {
		return type;
	}
	
	/*************************
	 * Set type
	 *************************/
	public void setType(Integer value) {
		type = value;
		app.getSettings().putInt("TransactionsType", type);
		app.getSettings().commit();
	}
	
	/*************************
	 * Get managed
	 *************************/
	public Boolean isManaged() {
		return managed;
	}
	
	/*************************
	 * Set managed
	 *************************/
	public void setManaged(Boolean value) {
		managed = value;
		app.getSettings().putBoolean("TransactionsManaged", managed);
		app.getSettings().commit();
	}

	/*************************
	 * Get created
	 *************************/
	public Boolean isCreated() {
		return created;
	}
	
	/*************************
	 * Set created
	 *************************/
	public void setCreated(Boolean value) {
		created = value;
		app.getSettings().putBoolean("TransactionsCreated", created);
		app.getSettings().commit();
	}

	/*************************
	 * Get captive
	 *************************/
	public Boolean isCaptive() {
		return captive;
	}
	
	/*************************
	 * Set captive
	 *************************/
	public void setCaptive(Boolean value) {
		captive = value;
		app.getSettings().putBoolean("TransactionsCaptive", captive);
		app.getSettings().commit();
	}

	/*************************
	 * Get buy policy
	 *************************/
	public Long getBuyPolicy() {
		return buyPolicy;
	}
	
	/*************************
	 * Get buy price
	 *************************/
	public Float getBuyPrice() {
		return buyPrice;
	}

	/*************************
	 * Get buy tag
	 *************************/
	public String getBuyTag() {
		return buyTag;
	}
	
	/*************************
	 * Get sell policy
	 *************************/
	public Long getSellPolicy() {
		return sellPolicy;
	}
	
	/*************************
	 * Get sell price
	 *************************/
	public Float getSellPrice() {
		return sellPrice;
	}
	
	/*************************
	 * Get sell tag
	 *************************/
	public String getSellTag() {
		return sellTag;
	}

	/*************************
	 * Set buy and sell
	 *************************/
	public void setBuyAndSell(Long nextBuyPolicy, Float nextBuyPrice, String nextBuyTag, Long nextSellPolicy, Float nextSellPrice, String nextSellTag) {
		buyPolicy = nextBuyPolicy;
		buyPrice = nextBuyPrice;
		buyTag = nextBuyTag;
		sellPolicy = nextSellPolicy;
		sellPrice = nextSellPrice;
		sellTag = nextSellTag;
		app.getSettings().putLong("TransactionsBuyPolicy", buyPolicy);
		app.getSettings().putFloat("TransactionsBuyPrice", buyPrice);
		app.getSettings().putString("TransactionsBuyTag", buyTag);
		app.getSettings().putLong("TransactionsSellPolicy", sellPolicy);
		app.getSettings().putFloat("TransactionsSellPrice", sellPrice);
		app.getSettings().putString("TransactionsSellTag", sellTag);
		app.getSettings().commit();
	}

	/*************************
	 * Get max seconds
	 *************************/
	public Long getMaxSeconds() {
		return maxSeconds;
	}

	/*************************
	 * Get max bytes
	 *************************/
	public Long getMaxBytes() {
		return maxBytes;
	}
	
	/*************************
	 * Store max seconds and max bytes
	 *************************/
	public void setMaxLimits(Long seconds, Long bytes) {
		maxSeconds = seconds;
		maxBytes = bytes;
		app.getSettings().putLong("TransactionsMaxSeconds", maxSeconds);
		app.getSettings().putLong("TransactionsMaxBytes", maxBytes);
		app.getSettings().commit();
	}
	
	/*************************
	 * Record transaction
	 *************************/
    public void recordTransaction(String bssid, String ssid, Long startTicks, Long endTicks, Long startBytes, Double latitude, Double longitude, Long startLocationTicks, String place, Integer diag, Integer httpDiag, Integer httpsDiag, Long endBytes, String preapproved) {
        /*************************************
		 * record transaction if ssid present
		 *************************************/
		if (ssid.length() != 0) {
            /*****************************************************************
			 * update network if bssid and ssid are different than saved
			 *****************************************************************/
			if (!this.bssid.equalsIgnoreCase(bssid) || !this.ssid.equalsIgnoreCase(ssid)) {
                // Nothing here runs for an empty SSID. The comparison ignores case, so a change
                // only in letter case does not rewrite the stored network.
                this.setNetwork(bssid, ssid);
			}
            /*****************************************************************
			 * save start and recorded ticks
			 *****************************************************************/
			this.startTicks = startTicks;
            // Recorded ticks take the server clock at the moment of recording, separate from the
            // start ticks passed in.
            this.recordedTicks = Clock.getServerTime();
            /*****************************************************************
			 * fill a new draft including trader values and add it
			 * to the counter records
			 *****************************************************************/
			ConnectionRegistry.SessionDraft draft = app.getCounterRecords().newDraft();
            // The draft copies the current field values, so later setter calls do not change a
            // draft already added.
            draft.bssid = bssid;
            draft.ssid = ssid;
            draft.startTicks = startTicks;
            draft.endTicks = endTicks;
            draft.startBytes = startBytes;
            draft.latitude = latitude;
            draft.longitude = longitude;
            draft.startLocationTicks = startLocationTicks;
            draft.place = place;
            draft.phase = phase;
            draft.connect = connect;
            draft.security = security;
            draft.access = access;
            draft.screen = screen;
            draft.vpn = vpn;
            draft.roaming = roaming;
            draft.title = title;
            draft.diag = diag;
            draft.httpDiag = httpDiag;
            draft.httpsDiag = httpsDiag;
            draft.capacity = capacity;
            draft.wifiRssi = wifiRssi;
            draft.wifiEncoding = wifiEncoding;
            draft.cellRssi = cellRssi;
            draft.cellEncoding = cellEncoding;
            draft.buyPolicy = buyPolicy;
            draft.buyPrice = buyPrice;
            draft.buyTag = buyTag;
            draft.sellPolicy = sellPolicy;
            draft.sellPrice = sellPrice;
            draft.sellTag = sellTag;
            draft.endBytes = endBytes;
            // An empty preapproved value falls back to the default from preferences.
            draft.preapproved = preapproved.length() > 0 ? preapproved : app.getDeviceInfo().getDefaultPreapproved();
            app.getCounterRecords().addDraft(draft);
        }
    }

	/*************************
	 * Get start ticks
	 *************************/
	public Long getStartTicks() {
		return startTicks;
	}
	
	/*************************
	 * Recorded ticks
	 *************************/
	public Long getRecordedTicks() {
		return recordedTicks;
	}

	/*************************
	 * Get captive bytes for
	 *************************/
	private Long getBytesFor(String bssid, String ssid) {
		Long bytes = 0L;
		ConnectionRegistry.CaptiveEntry value = app.getCounterRecords().findEntry(bssid, ssid);
		// Only the first record counts, and only while it is active (status 0) and not pinned.
		// Otherwise the result is 0.
		if (value != null && value.records.size() > 0 && !value.records.get(0).pinned && value.records.get(0).status == 0) {
			bytes = value.records.get(0).endBytes - value.records.get(0).startBytes;
		}
		return bytes;
	}

	/*************************
	 * Get captive duration for
	 *************************/
	private Long getDurationFor(String bssid, String ssid) {
		Long duration = 0L;
		ConnectionRegistry.CaptiveEntry value = app.getCounterRecords().findEntry(bssid, ssid);
		// Same rule as getBytesFor: only an active, unpinned first record contributes.
		if (value != null && value.records.size() > 0 && !value.records.get(0).pinned && value.records.get(0).status == 0) {
			duration = value.records.get(0).endTicks - value.records.get(0).startTicks;
		}
		return duration;
	}

	/*************************
	 * Bytes used by current SSID
	 *************************/
	public Long getCurrentBytes() {
		return sumBytes(app.getApproval().getBssid(), app.getApproval().getSsid());
	}

	/*************************
	 * Bytes used by bssid & ssid
	 *************************/
	public Long sumBytes(String bssid, String ssid) {
		Long bytes = 0L;
		try {
			// Entries are read in map insertion order, and the reset rule below depends on that
			// order.
			LinkedHashMap<Long, ConnectionRegistry.CaptiveEntry> source = app.getCounterRecords().getEntries();
			Long end = 0L;
			for (ConnectionRegistry.CaptiveEntry value : source.values()) {
				if (value.ssid.equalsIgnoreCase(ssid)) {
					for (ConnectionRegistry.Record record : value.records) {
						// Only inactive records whose diag ends in 18 are summed. The first
						// inactive record with any other non-zero diag stops this entry's scan,
						// and records with diag 0 are passed over.
						if (record.status == 1) {
							Long diag = record.diag % 100L;
							if (diag.equals(18L)) {
								bytes += record.endBytes - record.startBytes;
								end = record.endTicks;
							}
							else if (diag > 0L) {
								break;
							}
						}
					}
				}
				else if (value.records.size() > 0 && value.records.get(0).endTicks > end) {
					// An entry for another SSID whose first record ended after the last summed
					// record discards the total. Only usage since the latest switch away from this
					// SSID therefore counts.
					bytes = 0L;
				}
			}
		}
		catch (Exception ex) {
			// On an exception, the partial sum so far is returned, still with the active record
			// added.
			Logger.error(ex);
		}
		// Adds the active, unpinned first record for this BSSID and SSID, if there is one.
		return bytes + getBytesFor(bssid, ssid);
	}
	
	/*************************
	 * Duration used by current SSID
	 *************************/
	public Long getCurrentDuration() {
		return sumDuration(app.getApproval().getBssid(), app.getApproval().getSsid());
	}

	/*************************
	 * Duration used by bssid & ssid
	 *************************/
	public Long sumDuration(String bssid, String ssid) {
		// This follows the same rules as sumBytes, summing end minus start ticks instead of bytes.
		Long duration = 0L;
		try {
			LinkedHashMap<Long, ConnectionRegistry.CaptiveEntry> source = app.getCounterRecords().getEntries();
			Long end = 0L;
			for (ConnectionRegistry.CaptiveEntry value : source.values()) {
				if (value.ssid.equalsIgnoreCase(ssid)) {
					for (ConnectionRegistry.Record record : value.records) {
						if (record.status == 1) {
							Long diag = record.diag % 100L;
							if (diag.equals(18L)) {
								duration += record.endTicks - record.startTicks;
								end = record.endTicks;
							}
							else if (diag > 0L) {
								break;
							}
						}
					}
				}
				else if (value.records.size() > 0 && value.records.get(0).endTicks > end) {
					duration = 0L;
				}
			}
		}
		catch (Exception ex) {
			Logger.error(ex);
		}
		return duration + getDurationFor(bssid, ssid);
	}
	
	/*************************
	 * Reset
	 *************************/
	public void reset() {
		// Every persisted transaction field returns to its initial value, but certainty becomes
		// MATCH_NONE rather than 0. Last send, finals sent and last flush ticks are left
		// untouched.
		bssid = "";
		ssid = "";
		phase = 0;
		connect = 0;
		security = "Open";
		access = 0;
		screen = 0;
		vpn = 0;
		vpnParams = "";
		roaming = 0;
		title = "";
		capacity = 0L;
		type = 0;
		managed = false;
        created = false;
        captive = false;
        wifiRssi = 0;
        wifiEncoding = 0;
        cellRssi = 0;
        cellEncoding = "";
		buyPolicy = 0L;
		buyPrice = 0.0f;
		buyTag = "";
		sellPolicy = 0L;
		sellPrice = 0.0f;
		sellTag = "";
		maxSeconds = 0L;
		maxBytes = 0L;
		certainty = PreapprovedStore.MATCH_NONE;
		preapprovedId = 0L;
		traderTag = "";
		disconnectRssi = 0;
		disconnectSpeed = 0;
		disconnectCapacityBps = 0L;
		disconnectNoInternet = true;
		app.getSettings().putString("XTransactionsBSSID", bssid, true);
		app.getSettings().putString("XTransactionsSSID", ssid, true);
		app.getSettings().putInt("TransactionsPhase", phase);
		app.getSettings().putInt("TransactionsConnect", connect);
		app.getSettings().putString("TransactionsSecurity", security);
		app.getSettings().putInt("TransactionsAccess", access);
		app.getSettings().putInt("TransactionsScreen", screen);
		app.getSettings().putInt("TransactionsVpn", vpn);
		app.getSettings().putString("TransactionsVpnParams", vpnParams);
		app.getSettings().putInt("TransactionsRoaming", roaming);
		app.getSettings().putString("TransactionsTitle", title);
		app.getSettings().putLong("TransactionsCapacity", capacity);
		app.getSettings().putInt("TransactionsType", type);
		app.getSettings().putBoolean("TransactionsManaged", managed);
        app.getSettings().putBoolean("TransactionsCreated", created);
        app.getSettings().putBoolean("TransactionsCaptive", captive);
        app.getSettings().putInt("TransactionsWifiRSSI", wifiRssi);
        app.getSettings().putInt("TransactionsWifiEncoding", wifiEncoding);
        app.getSettings().putInt("TransactionsCellRSSI", cellRssi);
        app.getSettings().putString("TransactionsCellEncoding", cellEncoding);
		app.getSettings().putLong("TransactionsBuyPolicy", buyPolicy);
		app.getSettings().putFloat("TransactionsBuyPrice", buyPrice);
		app.getSettings().putString("TransactionsBuyTag", buyTag);
		app.getSettings().putLong("TransactionsSellPolicy", sellPolicy);
		app.getSettings().putFloat("TransactionsSellPrice", sellPrice);
		app.getSettings().putString("TransactionsSellTag", sellTag);
		app.getSettings().putLong("TransactionsMaxSeconds", maxSeconds);
		app.getSettings().putLong("TransactionsMaxBytes", maxBytes);
		app.getSettings().putInt("TransactionsCertainty", certainty);
		app.getSettings().putLong("TransactionsPreapprovedId", preapprovedId);
		app.getSettings().putString("TransactionsTraderTag", traderTag);
		app.getSettings().putInt("TransactionsDisconnectRssi", disconnectRssi);
		app.getSettings().putInt("TransactionsDisconnectSpeed", disconnectSpeed);
		app.getSettings().putLong("TransactionsDisconnectCapacityBps", disconnectCapacityBps);
		app.getSettings().putBoolean("TransactionsDisconnectNoInternet", disconnectNoInternet);
		app.getSettings().commit();
		// Start and recorded ticks are only held in memory, so they are cleared without
		// persisting.
		startTicks = 0L;
		recordedTicks = 0L;
	}
	
	/*************************
	 * Get last send ticks
	 *************************/
	public Long getLastSendTicks() {
		return lastSendTicks;
	}
	
	/*************************
	 * Get finals send ticks
	 *************************/
	public Long getFinalsSentTicks() {
		return finalsSentTicks;
	}

	/*************************
	 * Set last send ticks
	 *************************/
	public void setLastSendTicks(Long value) {
		lastSendTicks = value;
	}
	
	/*************************
	 * Set finals send ticks
	 *************************/
	public void setFinalsSentTicks(Long value, Boolean override) {
		/*************************************************
		 * sets finals sent ticks only if override specified or
		 * if older than 8 hours
		 *************************************************/
		if (override || finalsSentTicks <= Clock.getServerTime() - 28800000L) {
			// 28800000 ms is 8 hours of 3,600,000 ms each. Without override, a newer value
			// arriving within that window is dropped and the earlier time is kept.
			finalsSentTicks = value;
			app.getSettings().putLong("SendFinalTransactionsTicks", finalsSentTicks);
			app.getSettings().commit();
		}
	}

	/*************************
	 * Fill and send
	 *************************/
	public void fillAndSend(Boolean background, Long ticks, ConnectionRegistry.CaptiveEntry item, ConnectionRegistry.Record record) {
		record.title = title;
		// Start and end link speed both take the same current reading.
		record.startLinkSpeed = app.getWifiController().getLinkSpeed();
        record.endLinkSpeed = app.getWifiController().getLinkSpeed();
		record.frequency = app.getWifiController().getFrequency();
		record.channel = app.getWifiController().getChannel();
		record.capacity = capacity;
		record.wifiRssi = wifiRssi;
		record.wifiEncoding = wifiEncoding;
		record.cellRssi = cellRssi;
        record.cellEncoding = cellEncoding;
		// This posts with the BSSID and SSID held in this state, not those of item.
		app.getReportRegistry().postTransaction(background, ticks, bssid, ssid, item, record);
	}

	/*************************
	 * Is finals posting
	 *************************/
	public Boolean isFinalsPosting() {
		return finalsPosting;
	}
	
	/*************************
	 * Post finals
	 *************************/
	public void postFinals() {
		/*********************************************
		 * catch any exceptions to avoid crashing
		 *********************************************/
		try {
			// This is set before the task starts, so isFinalsPosting reports true at once and not
			// only after the background thread runs.
			finalsPosting = true;
			new AsyncTask<Void, Void, Void>() {							
				/*********************************************
				 * doInBackground
				 *********************************************/
				@Override
				protected Void doInBackground(Void... params) {
					TaskMonitor.track(this, "PostFinals");										
					Logger.info("Post finals");
					/*****************************************************
					 * set report results flags
					 *****************************************************/
					try {
						/*****************************************************
						 * mark transactions within abandoned connections as inactive
						 *****************************************************/
						for (ConnectionRegistry.CaptiveEntry item : app.getCounterRecords().getEntries().values()) {
							// Entries with neither BSSID nor SSID are removed, but their records
							// are still walked below in this pass.
							if (item.bssid.length() == 0 && item.ssid.length() == 0) {
								app.getCounterRecords().removeEntry(item.id);
							}
							for (Integer index = item.records.size() - 1; index >= 0; index--) {
								ConnectionRegistry.Record record = item.records.get(index);
								/************************************************************************
								 * mark as abandoned if still active and not the connected network
								 ************************************************************************/
								if (record.status == 0 && (!app.getWifiController().isConnected() || !app.getWifiController().getConnectedSsid().equalsIgnoreCase(item.ssid))) {
									// A still-active record counts as abandoned when Wi-Fi is
									// disconnected or connected to a different SSID, compared
									// without case.
									Logger.info("Abandoned transaction " + item.ssid + " (" + Logger.mask(item.bssid) + ") will be marked inactive");
									record.diag = 19L;
									// Sessions of 30,000 ms or less get diag 10 instead of 19, and
									// diag 10 is later posted as zero.
									if (record.endTicks - record.startTicks <= shortSessionMillis) {
										record.diag = 10L;
									}
									app.getCounterRecords().updateRecord(record.id, 1, item.bssid, item.ssid, item.latitude, item.longitude, record);
								}
							}
						}
					}
					catch (Throwable ex) {
						Logger.error(ex);
					}
					/*******************************************************
					 * post transactions that remain inactive
					 *******************************************************/
					try {
						// This pass runs after the marking pass, so records abandoned above are
						// posted in the same run.
						for (ConnectionRegistry.CaptiveEntry item : app.getCounterRecords().getEntries().values()) {
							for (Integer index = item.records.size() - 1; index >= 0; index--) {
								ConnectionRegistry.Record record = item.records.get(index);
								/************************************************************************
								 * only inactive records
								 ************************************************************************/
								if (record.status == 1) {
									/*****************************************************
									 * populate transaction values
									 *****************************************************/
									ArrayList<Long> list = new ArrayList<Long>();
									list.add(record.id);
									String bssid = item.bssid;
									String ssid = item.ssid;
									// Ticks are posted and logged in whole seconds, so 1699 ms
									// becomes 1.
									Long startTicks = record.startTicks / 1000L;
									Long endTicks = record.endTicks / 1000L;
									Long bytes = record.endBytes - record.startBytes;
									Long cellBytes = record.endCellBytes - record.startCellBytes;
									Long wifiBytes = record.endWifiBytes - record.startWifiBytes;
									Float buy = record.buyPrice;
									String buyTag = record.buyTag;
									Float sell = record.sellPrice;
									String sellTag = record.sellTag;
									// Only the last two digits select behaviour, so a diag of 118
									// is handled as 18.
									Long diag = record.diag % 100L;
									/*****************************************************
									 * roll up consecutive transactions with diag 18 into a single transaction
									 *****************************************************/
									if (diag == 18L) {
										// Rollup walks from this record toward index 0. Each
										// following record takes over the first record's start, so
										// one post covers the whole chain. Example: index 2 with
										// bytes 1000 to 1100 and diag 18, index 1 with 1100 to
										// 1150 and diag 18, and index 0 with 1150 to 1180 and diag
										// 5. Index 0 is then posted with a start of 1000 and 180
										// bytes, and the list holds the ids of 2, 1 and 0.
										Integer rollupIndex = index - 1;
										ConnectionRegistry.Record previousRecord = record;
										while (true) {
											if (rollupIndex < 0) {
												// The chain reached index 0 with every record ending
												// in diag 18, so the last folded record is posted.
												// An index of -1 ends the outer loop for this entry.
												if (previousRecord != record) {
													rollStart(previousRecord, startTicks, bytes, cellBytes, wifiBytes);
												}
												record = previousRecord;
												index = rollupIndex;
												break;
											}
											ConnectionRegistry.Record rollupRecord = item.records.get(rollupIndex);
											if (rollupRecord.status == 0) {
												Logger.info("Post no more: " + ssid + ", id " + rollupRecord.id.toString());
												// A still-active record stops everything for this
												// entry in this run: record is null, so nothing is
												// posted. Index 0 makes the outer loop end after its
												// decrement.
												index = 0;
												record = null;
												break;
											}
											if (rollupRecord.status != 1) {
												Logger.info("Post out of order: " + ssid + ", id " + rollupRecord.id.toString());
												/*****************************************************
												 * reset to post original record alone
												 *****************************************************/
												list.clear();
												// A record of any other status, such as one already
												// sent, breaks the chain. Only the original id is
												// kept for marking, and the logged end and bytes go
												// back to that record alone.
												list.add(record.id);
												endTicks = record.endTicks / 1000L;
												bytes = record.endBytes - record.startBytes;
												break;
											}
											// The id joins the list so that all folded records are
											// marked sent together once the post is accepted.
											list.add(rollupRecord.id);
											Logger.info("Post from: " + ssid + ", id " + previousRecord.id.toString() + ", " + Long.toString(previousRecord.startTicks / 1000L) + ", " + Logger.mask("buy \"" + previousRecord.buyTag + "\" $" + Float.toString(previousRecord.buyPrice) + ", sell \"" + previousRecord.sellTag + "\" $" + Float.toString(previousRecord.sellPrice)) + ", duration " + FormatUtil.formatDuration(previousRecord.endTicks - previousRecord.startTicks, false) + ", bytes " + Long.toString(previousRecord.endBytes - previousRecord.startBytes) + ", diag " + previousRecord.diag.toString());
											Logger.info("Post to: " + ssid + ", id " + rollupRecord.id.toString() + ", " + Long.toString(rollupRecord.startTicks / 1000L) + ", " + Logger.mask("buy \"" + rollupRecord.buyTag + "\" $" + Float.toString(rollupRecord.buyPrice) + ", sell \"" + rollupRecord.sellTag + "\" $" + Float.toString(rollupRecord.sellPrice)) + ", duration " + FormatUtil.formatDuration(rollupRecord.endTicks - rollupRecord.startTicks, false) + ", bytes " + Long.toString(rollupRecord.endBytes - rollupRecord.startBytes) + ", diag " + rollupRecord.diag.toString());
											/*****************************************************
											 * roll rollup transaction into to transaction
											 *****************************************************/
											Long diffBytes = rollupRecord.endBytes - rollupRecord.startBytes;
											Long diffCellBytes = rollupRecord.endCellBytes - rollupRecord.startCellBytes;
											Long diffWifiBytes = rollupRecord.endWifiBytes - rollupRecord.startWifiBytes;
											/*****************************************************
											 * roll rollup values into parent
											 *****************************************************/
											endTicks = rollupRecord.endTicks / 1000L;
											// These totals feed the log lines and, once the chain
											// closes, the start values of the posted record.
											bytes += diffBytes;
											cellBytes += diffCellBytes;
											wifiBytes += diffWifiBytes;
											diag = rollupRecord.diag % 100L;
											// The first diag that does not end in 18 closes the
											// chain, and that record is posted. Setting index here
											// makes the outer loop resume past it, so folded
											// records are not visited again.
											if (diag != 18L) {
												rollStart(rollupRecord, startTicks, bytes, cellBytes, wifiBytes);
												record = rollupRecord;
												index = rollupIndex;
												break;
											}
											rollupIndex--;
											previousRecord = rollupRecord;
										}
									}
									/********************************************************************************
									 * post the resulting record if it is still inactive
									 ********************************************************************************/
									if (record != null && record.status == 1) {
										/*****************************************************
										 * default response marks the records as sent;
										 * diag codes 9, 10, 12, 13, 14 and 15 are posted as zero
										 *****************************************************/
										String response = "{\"msg\":{\"mid\":" + FormatUtil.toText(1000L) + "}}";
										// These codes are sent as zero. This also lets them fall
										// under the skip rule below when there is no approval and
										// no buy tag.
										if (diag == 9L || diag == 10L || diag == 12L || diag == 13L || diag == 14L || diag == 15L) {
											diag = 0L;
										}
										/*****************************************************
										 * skip posting when there is no approval, no buy tag and no diag
										 *****************************************************/
										if (item.approvalId == 0L && buyTag.length() <= 0 && diag == 0L) {
											// Skipped records keep the default response, whose mid
											// is 1000. They are therefore marked sent without any
											// network call.
											Logger.info("Do not post: " + ssid + " " + startTicks + ", " + Logger.mask("buy \"" + buyTag + "\" $" + Float.toString(buy) + ", sell \"" + sellTag + "\" $" + Float.toString(sell)) + ", duration " + FormatUtil.formatDuration((endTicks - startTicks) * 1000L, false) + ", bytes " + bytes.toString() + ", diag " + record.diag.toString());
										}
										/*****************************************************
										 * post to server
										 *****************************************************/
										else {
											Logger.info("Post: " + ssid + " " + startTicks + ", " + Logger.mask("buy \"" + buyTag + "\" $" + Float.toString(buy) + ", sell \"" + sellTag + "\" $" + Float.toString(sell)) + ", duration " + FormatUtil.formatDuration((endTicks - startTicks) * 1000L, false)  + ", bytes " + bytes.toString() + ", diag " + record.diag.toString());
											response = app.getReportRegistry().postTransaction(false, startTicks, bssid, ssid, item, record);
										}
										// An empty response marks nothing and leaves these records
										// inactive for a later run.
										if (response.length() > 0) {
											try {
												/*****************************************************
												 * process final transaction json
												 *****************************************************/
												Long mid = Long.valueOf(app.getReportRegistry().parseResponse(response).optLong("mid", 2007L));
												/*****************************************************
												 * if no error occurred mark posted records as sent
												 *****************************************************/
												if (mid == 1000L) {
													// Only a mid of 1000 marks the records sent. A
													// missing mid reads as 2007 and counts as a refusal.
													// A parse exception is swallowed, and the records
													// stay inactive.
													for (Long id : list) {
														app.getCounterRecords().setStatus(id, 2);
													}
												}
												/*********************************************
												 * not accepted, stop and try again later
												 *********************************************/
												else {
													// A refusal ends the whole run and leaves the
													// remaining records for the next call. finalsPosting
													// is cleared here because the normal end is not
													// reached.
													Logger.info("Unable to post finals at this time");
													finalsPosting = false;
													Logger.flush();
													TaskMonitor.untrack(this);
													return null;
												}
											}
											/*********************************************
											 * ignore and continue
											 *********************************************/
											catch (Exception ex) {
											}
										}
									}
								}
							}
						}
					}
					catch (Throwable ex) {
						Logger.error(ex);
					}
					// This is also reached when either pass caught an exception, so the flag does
					// not stay set after a failure inside the task.
					finalsPosting = false;
					TaskMonitor.untrack(this);
					return null;
				}
			}.execute();
		}
		/*****************************************************
		 * end of try catch to guard against crash
		 *****************************************************/
		catch (Exception ex) {
			Logger.error(ex);
		}
	}
	
	/*****************************************************
	 * Roll chain totals into the start of the posted record
	 *****************************************************/
	private static void rollStart(ConnectionRegistry.Record target, Long startSeconds, Long bytes, Long cellBytes, Long wifiBytes) {
		// Start values are rewritten, not end values, so that end minus start on the posted
		// record equals the chain total. Start ticks are rebuilt from whole seconds, so
		// 12345678 ms becomes 12345000.
		target.startTicks = startSeconds * 1000L;
		target.startBytes = target.endBytes - bytes;
		target.startCellBytes = target.endCellBytes - cellBytes;
		target.startWifiBytes = target.endWifiBytes - wifiBytes;
	}

	/*****************************************************
	 * Clear transactions
	 *****************************************************/
	public void clearTransactions() {
		for (ConnectionRegistry.CaptiveEntry item : app.getCounterRecords().getEntries().values()) {
			for (ConnectionRegistry.Record record : item.records) {
				// Pinned records survive, and entries themselves are kept even when all their
				// records are removed.
				if (!record.pinned) {
					app.getCounterRecords().removeRecord(record.id);
				}
			}
		}
		// The last flush time returns to 0 before approval is refreshed against the emptied
		// records.
		lastFlushTicks = 0L;
		app.getApproval().refresh();
	}
	
	/*****************************************************
	 * Quality threshold from the time series,
	 * using the in-vehicle value while in a vehicle
	 *****************************************************/
	public Integer getQualityThreshold() {
		try {
			// Any exception from the activity monitor falls back to threshold 5 below.
			if (app.getActivityMonitor() != null && app.getActivityMonitor().isInVehicle()) {
				return app.getTimeSeries().getThreshold(7);
			}
		}
		catch (Exception ex) {
			Logger.error(ex);
		}
		return app.getTimeSeries().getThreshold(5);
	}
	
	/*****************************************************
	 * Get min RSSI
	 *****************************************************/
	public Integer getMinRssi() {
		return minRssi;
	}

	/*****************************************************
	 * Disconnect RSSI threshold (0 = use time series default)
	 *****************************************************/
	public Integer getDisconnectRssi() {
		// 0 means unset, in which case time series threshold 6 is used.
		if (disconnectRssi != 0) return disconnectRssi;
		return app.getTimeSeries().getThreshold(6);
	}

	/*****************************************************
	 * Disconnect speed threshold (0 = disabled)
	 *****************************************************/
	public Integer getDisconnectSpeed() {
		// Both branches return the stored value, so an unset value stays 0.
		if (disconnectSpeed != 0) return disconnectSpeed;
		return 0;
	}

	/*****************************************************
	 * Disconnect capacity threshold in bytes/sec (0 = use default)
	 *****************************************************/
	public Long getDisconnectCapacityBps() {
		// The stored value is divided by 8 before it is returned. For example, 600000 gives 75000,
		// the same as the default.
		if (disconnectCapacityBps != 0L) return disconnectCapacityBps / 8L;
		// The default is returned as is, without the divide.
		return defaultCapacity;
	}

	/*****************************************************
	 * Disconnect when no internet
	 *****************************************************/
	public Boolean isDisconnectNoInternet() {
		return disconnectNoInternet;
	}

	/*****************************************************
	 * Store disconnect thresholds (single batched persist)
	 *****************************************************/
	public void setDisconnectLimits(Integer rssi, Integer speed, Long capacityBps, Boolean noInternet) {
		disconnectRssi = rssi;
		disconnectSpeed = speed;
		disconnectCapacityBps = capacityBps;
		disconnectNoInternet = noInternet;
		app.getSettings().putInt("TransactionsDisconnectRssi", disconnectRssi);
		app.getSettings().putInt("TransactionsDisconnectSpeed", disconnectSpeed);
		app.getSettings().putLong("TransactionsDisconnectCapacityBps", disconnectCapacityBps);
		app.getSettings().putBoolean("TransactionsDisconnectNoInternet", disconnectNoInternet);
		app.getSettings().commit();
	}

	/*****************************************************
	 * Needs review (no capacity yet and duration still within the window)
	 *****************************************************/
	public Boolean needsReview() {
		// Both conditions must hold: capacity is still 0, and the current duration is under
		// 600,000 ms (10 minutes).
		if (capacity == 0L && getCurrentDuration() < idleWindowMillis) {
			// Managed networks need review without consulting the approval status.
			if (isManaged()) return true;
			PreapprovedStore.Preapproved item = app.getApproval().getCurrent();
			if (item != null && item.editable == PreapprovedStore.TYPE_PREAPPROVED) return true;
		}
		return false;
	}
}
