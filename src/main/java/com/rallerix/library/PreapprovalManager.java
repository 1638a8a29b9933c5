/*
 * Keeps the device's preapproved hotspots, manual regions, traders and signatures in step with a
 * server, and decides whether the device is inside a recently refreshed region. Requests go out
 * through the report registry in one of three ways: directly, on an AsyncTask, or from a
 * Handler-posted runnable whose delay schedule works out from the last request time.
 * startResponseCheck then drains the registry's pending preapproval, trader and signature results
 * into the preapproved store, the trader table and the signature table. A paged preapproval
 * response chains a request for the next page, and after the last page aged entries are pruned.
 * Three timestamps persisted in settings (wifi, last request and full trader refresh) are shared
 * by these paths, and verifyTraders clears the trader one when a referenced trader is missing.
 */
package com.rallerix.library;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreapprovalManager {
	
	/**
	 * Static, so every instance shares the last context passed to a constructor; all store,
	 * controller and settings access goes through it.
	 */
	private static BandwidthManager app = null;
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * this manager; the preapprovalRequest and verifyTraders runnables run there, and each one
	 * starts its own AsyncTask.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Cleared by ensureLoaded after the first loadTicks, so settings are read only once per
	 * instance.
	 */
	private Boolean needsLoad = true;
	/**
	 * Server time in ms, stored under PreapprovedWifiTicks by updateWifiTicks; isInsideRegion
	 * compares it against series tick 75 when no manual region applies.
	 */
	private Long wifiTicks = 0L;
	/**
	 * Server time in ms of the last preapproval request, set by schedule and by preapprovalRequest
	 * before each refresh.
	 */
	private Long lastWifiTicks = 0L;
	/**
	 * Server time in ms of the last full trader download; a zero value, as verifyTraders sets it,
	 * makes the next trader check send updated 0.
	 */
	private Long traderTicks = 0L;

	/**
	 * Largest accuracy value accepted as a usable fix in addPreapprovedTrader; a matched place is
	 * also given this accuracy.
	 */
	private Long accuracyLimit = 100L;
	/**
	 * A new located entry is reverse-geocoded for an address only at or below this accuracy, so a
	 * place match, which has accuracy 100, never triggers geocoding.
	 */
	private Long geocodeAccuracy = 40L;
	/**
	 * An existing entry with the same SSID within this haversine distance counts as nearby and
	 * stops a new located entry from being added.
	 */
	private Long nearbyDistance = 200L;
	
	/**
	 * Every other method dereferences app, so an instance is usable only after this assignment.
	 */
	public PreapprovalManager(BandwidthManager context) {
		try {
			app = context;
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Only getWifiTicks and getLastWifiTicks call this; the setters and refreshPreapprovalNow use
	 * the fields directly.
	 */
	public void ensureLoaded() {
		if (needsLoad) {
			loadTicks();
			needsLoad = false;
		}
	}

	/**
	 * Reads each key with a default of 0L and overwrites the fields without touching needsLoad.
	 */
	public void loadTicks() {
		wifiTicks = app.getSettings().getLong("PreapprovedWifiTicks", 0L);
		lastWifiTicks = app.getSettings().getLong("PreapprovedWifiLastTicks", 0L);
		traderTicks = app.getSettings().getLong("PreapprovedWifiTraderTicks", 0L);
	}

	public void release() {
		
	}

	public Long getWifiTicks() {
		ensureLoaded();
		return wifiTicks;
	}

	public Long getLastWifiTicks() {
		ensureLoaded();
		return lastWifiTicks;
	}
	
	public void updateWifiTicks(Long wifiTicks, Boolean force) {
		// Only updated when forced or at most once every eight hours
		if (force || this.wifiTicks <= Clock.getServerTime() - 60000 * 60 * 8) {
			// Example: with force false and stored ticks nine hours old, the new value is stored
			// and saved; with ticks two hours old, the call is ignored.
			this.wifiTicks = wifiTicks;
			app.getSettings().putLong("PreapprovedWifiTicks", this.wifiTicks);
			app.getSettings().save();
		}
	}
	
	/**
	 * Unlike updateWifiTicks, this always persists, so each request time survives a restart.
	 */
	public void setLastWifiTicks(Long wifiTicks) {
		this.lastWifiTicks = wifiTicks;
		app.getSettings().putLong("PreapprovedWifiLastTicks", this.lastWifiTicks);
		app.getSettings().save();
	}

	public Long addPreapproval(
			Integer typeId,
			String name,
			String address,
			String complex,
			Boolean editable,
			String bssid,
			String ssid,
			String presharedKey,
			String captive,
			Double latitude,
			Double longitude,
			Long accuracy,
			Long range,
			Integer display,
			Long maxSeconds,
			Long maxBytes,
			Long buyPolicy,
			Long buyBytes,
			Float buyPrice,
			String buyTag,
			Long sellPolicy,
			Float sellPrice,
			String sellTag,
			Long time, 
			Long updated,
			Long objectId,
			Boolean fixed) {
		// bssid must not be null; an empty string gives an empty list, which
		// addPreapprovalWithBssids then fills from a matching stored entry and from scans.
		ArrayList<String> bssids = new ArrayList<String>();
		if (bssid.length() > 0) bssids.add(bssid);
		return addPreapprovalWithBssids(
				typeId,
				name,
				address,
				complex,
				editable,
				bssids,
				ssid,
				presharedKey,
				captive,
				latitude,
				longitude,
				accuracy,
				range,
				display,
				maxSeconds,
				maxBytes,
				buyPolicy,
				buyBytes,
				buyPrice,
				buyTag,
				sellPolicy,
				sellPrice,
				sellTag,
				time, 
				updated,
				objectId,
				fixed);
	}

	/**
	 * Merges known BSSIDs into the caller's list before storing. These come from an existing entry
	 * found through the first BSSID, the SSID and the coordinates, passing 100 as the last
	 * argument. When the controller reports a matching network, they also include the current
	 * BSSID (if the connected SSID matches case-insensitively) and every scanned BSSID with the
	 * same SSID. The list passed in is changed in place, and each addition is checked with
	 * contains so no BSSID is added twice. Returns the new store id.
	 */
	public Long addPreapprovalWithBssids(
			Integer typeId,
			String name,
			String address,
			String complex,
			Boolean editable,
			ArrayList<String> bssids,
			String ssid,
			String presharedKey,
			String captive,
			Double latitude,
			Double longitude,
			Long accuracy,
			Long range,
			Integer display,
			Long maxSeconds,
			Long maxBytes,
			Long buyPolicy,
			Long buyBytes,
			Float buyPrice,
			String buyTag,
			Long sellPolicy,
			Float sellPrice,
			String sellTag,
			Long time, 
			Long updated,
			Long objectId,
			Boolean fixed) {
		String bssid = "";
		if (bssids.size() > 0) bssid = bssids.get(0);
		PreapprovedStore.Preapproved match = app.getPreapprovedStore().findPreapproved(bssid, ssid, latitude, longitude, 100L);
		if (match != null) {
			for (String b : match.bssids) {
				if (!app.getDataStore().contains(bssids, b)) bssids.add(b);
			}
		}
		if (app.getWifiController().hasAvailableNetwork(bssids, ssid)) {
			if (ssid.equalsIgnoreCase(app.getWifiController().getCurrentSsid()) && !app.getDataStore().contains(bssids, app.getWifiController().getCurrentBssid())) {
				bssids.add(app.getWifiController().getCurrentBssid());
			}
			ArrayList<WifiController.ScanEntry> hotspots = app.getWifiController().listNetworks(false);
			for (WifiController.ScanEntry h : hotspots) {
				if (ssid.equalsIgnoreCase(h.ssid) && !app.getDataStore().contains(bssids, h.bssid)) bssids.add(h.bssid);
			}
		}
		
		Logger.log("APP Add BSSIDs: "+TextUtils.join(", ", bssids.toArray(new String[bssids.size()])));
		
		Long preapprovedId = app.getPreapprovedStore().addPreapproved(
				typeId,
				name,
				address,
				complex,
				editable,
				bssids,
				ssid,
				presharedKey,
				captive,
				latitude,
				longitude,
				accuracy,
				range,
				display,
				maxSeconds,
				maxBytes,
				buyPolicy,
				buyBytes,
				buyPrice,
				buyTag,
				sellPolicy,
				sellPrice,
				sellTag,
				time, 
				updated,
				objectId,
				fixed);
		// Approval is reloaded after every add, before the id is returned.
		app.getApproval().reload();
		return preapprovedId;
	}

	/**
	 * Records the connected network as preapproved for traderTag, which is stored as the entry's
	 * sell tag. At most one entry is added per call. A located entry is added when a usable
	 * location exists and no same-SSID entry lies within nearbyDistance; otherwise an origin entry
	 * at 0,0 without BSSID is added if none exists yet for this SSID. Nothing is added when there
	 * is a nearby entry and an origin entry, or no location and an origin entry. Any failure logs
	 * only a short message.
	 */
	public void addPreapprovedTrader(String traderTag) {
		try {
			String bssid = app.getWifiController().getCurrentBssid();
			String ssid = app.getWifiController().getCurrentSsid();
			
			Double latitude = app.getLocationTracker().getLatitude();
			Double longitude = app.getLocationTracker().getLongitude();
			Long accuracy = app.getLocationTracker().getAccuracy();
			// A fix counts only when it is not exactly 0,0 and its accuracy is within
			// accuracyLimit; for example, accuracy 150 against limit 100 leaves hasLocation false.
			Boolean hasLocation = false;
			if (latitude != 0.0 || longitude != 0.0) {
				if (accuracy <= accuracyLimit) hasLocation = true;
			}
			Boolean hasOrigin = false;
			Boolean nearby = false;
			// An entry stored at exactly 0,0 is this SSID's origin entry. The loop breaks once
			// both kinds are found, since nothing later can change the outcome.
			for (PreapprovedStore.Preapproved pa : app.getPreapprovedStore().getPreapprovedMap().values()) {
				if (pa.ssid.equalsIgnoreCase(ssid)) {
					if (pa.latitude == 0.0 && pa.longitude == 0.0) {
						hasOrigin = true;
						if (nearby) break;
					} else if (hasLocation && LocationTracker.haversineDistance(pa.latitude, pa.longitude, latitude, longitude) <= nearbyDistance)  {
						nearby = true;
						if (hasOrigin) break;
					}
				}
			}
			
			String name;
			// Capitalises only the first character: "cafe" becomes "Cafe", a one-letter SSID is
			// upper-cased whole, and an empty SSID stays empty.
			if (ssid.length() > 1) {
				name = ssid.substring(0, 1).toUpperCase()+ssid.substring(1);
			} else {
				name = ssid.toUpperCase();
			}
			String address = "";
			
			// Places are skipped while the tracker is loading, leaving the SSID-derived name. An
			// exception here is logged, and the method carries on with the values it has.
			if (!app.getPlacesTracker().isLoading()) {
				try {
					for (PlaceDetector.PlaceEntry p : app.getPlacesTracker().getPlaces()) {
						Logger.log("APP Preapproved place: "+p.placeName+", address "+Logger.quote(p.address)+", "+Logger.quote(p.latitude.toString()+","+p.longitude.toString()));
						
						if (app.getPlacesTracker().matchesName(ssid, p.placeName)) {
							// A matching place supplies name, address and coordinates, and makes
							// the location usable even without a fix. Its accuracy becomes
							// accuracyLimit, which is above geocodeAccuracy, so no reverse
							// geocoding follows.
							name = p.placeName;
							address = p.address;
							latitude = p.latitude;
							longitude = p.longitude;
							accuracy = accuracyLimit;
							hasLocation = true;
							Logger.log("APP Preapproved place match");
							break;
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			
			if (hasLocation && !nearby) {
				Logger.log("APP Add specific preapproved at location");
				// Geocoding happens only when no place gave an address and the fix is precise:
				// accuracy 30 against limit 40 looks up an address, while accuracy 50 leaves it
				// empty.
				if (address.length() == 0 && accuracy <= geocodeAccuracy) address = app.getLocationTracker().getAddressForCoordinates(latitude, longitude);
				// Both kinds of entry pass time Long.MAX_VALUE and fixed true, and put the trader
				// tag in the sell tag slot.
				addPreapproval(
					PreapprovedStore.TYPE_PREAPPROVED,
					name,
					address,
					"",
					true,
					bssid,
					ssid,
					"",
					"",
					latitude,
					longitude,
					accuracy,
					0L,
					PreapprovedStore.DISPLAY_SHOW,
					0L,
					0L,
					0L,
					0L,
					0f,
					"",
					0L,
					0f,
					traderTag,
					Long.MAX_VALUE,
					0L,
					0L,
					true);
				// Reports one entry downloaded and returns, so the origin branch is not also
				// taken.
				NetworkEventDispatcher.notifyDownloaded(1);
				return;
			}
			
			// The origin entry carries no BSSID, address, coordinates or accuracy.
			if (!hasOrigin) {
				Logger.log("APP Add default preapproved at origin");
				addPreapproval(
					PreapprovedStore.TYPE_PREAPPROVED,
					name,
					"",
					"",
					true,
					"",
					ssid,
					"",
					"",
					0.0,
					0.0,
					0L,
					0L,
					PreapprovedStore.DISPLAY_SHOW,
					0L,
					0L,
					0L,
					0L,
					0f,
					"",
					0L,
					0f,
					traderTag,
					Long.MAX_VALUE,
					0L,
					0L,
					true);
			}
		} catch (Exception e) {
			// Only this message is logged; the exception itself is dropped.
			Logger.log("APP Unable to add preapproved");
		}
	}

	/**
	 * Returns true when the applicable time is within its age limit of the current server time.
	 * With a known location, the newest editable entry whose range covers the location is used,
	 * with its time in seconds and limit series tick 76; false is returned if no entry covers it.
	 * With no location, the wifi ticks in ms are used instead, with limit series tick 75.
	 */
	public Boolean isInsideRegion() {
		Boolean insideRegion = false;
		PreapprovedStore.Preapproved manual = null;

		Double latitude = app.getLocationTracker().getLatitude();
		Double longitude = app.getLocationTracker().getLongitude();

		if (latitude != 0.0 || longitude != 0.0) {
			// Pick the most recent region that contains the current location
			for (PreapprovedStore.Preapproved pa : app.getPreapprovedStore().getEditableList()) {
				// Distance is compared with the entry's own range, so an entry with range 0 covers
				// only its exact coordinates.
				if (LocationTracker.haversineDistance(latitude, longitude, pa.latitude, pa.longitude) <= pa.range) {
					if (manual == null || manual.time < pa.time) manual = pa;
				}
			}
		}

		if (manual == null && (latitude != 0.0 || longitude != 0.0)) {
			Logger.log("APP Not inside region");
		} else {
			Long time;
			if (manual != null) {
				// Region times are stored in seconds and are converted to ms here; wifi ticks are
				// already in ms.
				time = manual.time * 1000;
			} else {
				time = app.getPreapprovalManager().getWifiTicks();
			}
			Long age = 0L;
			if (manual != null) {
				age = app.getTimeSeries().getSeriesTick(76);
			} else {
				age = app.getTimeSeries().getSeriesTick(75);
			}

			// Example: with age 3,600,000, a time 30 minutes ago counts as inside; a time two
			// hours ago only logs that the region is old.
			if (time >= Clock.getServerTime() - age) {
				if (manual == null) {
					Logger.log("APP Inside unknown region");
				} else {
					Logger.log("APP Inside existing region: "+manual.time.toString()+" "+Logger.quote(manual.latitude.toString()+","+manual.longitude.toString()));
				}
				insideRegion = true;
			} else {
				if (manual == null) {
					Logger.log("APP Inside old unknown region, "+FormatUtil.formatDateTime(time, false)+" is older than "+FormatUtil.formatDuration(age, false));
				} else {
					Logger.log("APP Inside old existing region, "+FormatUtil.formatDateTime(time, false)+" is older than "+FormatUtil.formatDuration(age, false));
				}
			}
		}

		return insideRegion;
	}

	/**
	 * Uses only the first geocode result and passes accuracy 0, which refreshPreapprovalNow turns
	 * into 10000. Nothing is sent when the name gives no result.
	 */
	public void addPreapprovedAt(String location, Integer defaultRange) {
		ArrayList<LocationTracker.GeocodeResult> results = app.getLocationTracker().geocodeName(location);
		if (results.size() > 0) {
			LocationTracker.GeocodeResult match = results.get(0);
			refreshPreapproval(match.latitude, match.longitude, 0L, defaultRange);
		}
	}

	/**
	 * Defaults to segment 1 with trader checking on, no clearing and no extra locations.
	 */
	public void refreshPreapproval(Double latitude, Double longitude, Long accuracy, Integer defaultRange) {
		refreshPreapprovalNow(latitude, longitude, accuracy, defaultRange, 1, true, false, null);
	}
	
	public void refreshPreapproval(Double latitude, Double longitude, Long accuracy, Integer defaultRange, Integer segmentId, Boolean checkTraders) {
		refreshPreapprovalNow(latitude, longitude, accuracy, defaultRange, segmentId, checkTraders, false, null);
	}
	
	/**
	 * Runs on the calling thread and only queues requests through the report registry;
	 * processResponses handles the replies later. A location of exactly 0,0 skips the preapproval
	 * request, but the trader branch still runs. clearTraders takes precedence over checkTraders
	 * and sends a trader request with 0 and no signature request.
	 */
	public void refreshPreapprovalNow(Double latitude, Double longitude, Long accuracy, Integer defaultRange, Integer segmentId, Boolean checkTraders, Boolean clearTraders, JSONArray locations) {
		// Accuracy 0 is treated as unknown and sent as 10000.
		if (accuracy == 0) accuracy = 10000L;
		
		// The fifth argument is series tick 106 minus series tick 111.
		if (latitude != 0.0 || longitude != 0.0) app.getReportRegistry().sendPreapproval(
				latitude,
				longitude,
				accuracy,
				defaultRange,
				app.getTimeSeries().getSeriesTick(106) -
				app.getTimeSeries().getSeriesTick(111),
				segmentId,
				locations);
		
		if (clearTraders) {
			app.getReportRegistry().sendTrader(0L);
		} else if (checkTraders) {
			Long updated = app.getTraderTable().getLatestUpdated();
			// Interval in days, converted to milliseconds
			Long sendAll = 24 * 60l * 60000 * (app.getTimeSeries().getSeriesTick(107) -
					app.getTimeSeries().getSeriesTick(112));
			// The 60l literal makes the product long, so a day is 86,400,000 ms with no int
			// overflow; a difference of 7 gives 604,800,000. When the last full refresh is older
			// than that, updated is sent as 0 instead of the latest stored time, and the new
			// refresh time is persisted.
			if (traderTicks < Clock.getServerTime() - sendAll) {
				Logger.log("Refresh all traders: "+traderTicks.toString()+" < "+Long.toString(Clock.getServerTime() - sendAll));
				updated = 0L;
				traderTicks = Clock.getServerTime();
				app.getSettings().putLong("PreapprovedWifiTraderTicks", traderTicks);
				app.getSettings().save();
			}
			// A signature request always follows the trader request here, using the newest stored
			// signature time.
			app.getReportRegistry().sendTrader(updated);
			app.getReportRegistry().sendSignatures(app.getSignatureTable().getMostRecentTime());
		}
	}

	public void refreshPreapprovalAsync(Double latitude, Double longitude, Long accuracy, Integer defaultRange) {
		refreshPreapprovalAsync(latitude, longitude, accuracy, defaultRange, 1, true, false, null);
	}
	
	public void refreshPreapprovalAsync(Double latitude, Double longitude, Long accuracy, Integer defaultRange, Integer segmentId, Boolean checkTraders) {
		refreshPreapprovalAsync(latitude, longitude, accuracy, defaultRange, segmentId, checkTraders, false, null);
	}
	
	/**
	 * Runs refreshPreapprovalNow on an AsyncTask so the caller does not block. execute() uses the
	 * default executor, which runs tasks one at a time on API 11 and later. Any Throwable from the
	 * refresh is logged, and the task is still untracked.
	 */
	public void refreshPreapprovalAsync(final Double latitude, final Double longitude, final Long accuracy, final Integer defaultRange, final Integer segmentId, final Boolean checkTraders, final Boolean clearTraders, final JSONArray locations) {
		try {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					TaskMonitor.track(this, "RequestPreapprovedWifi");
					Logger.log("Start Request Preapproval Task");
					try {
						refreshPreapprovalNow(latitude, longitude, accuracy, defaultRange, segmentId, checkTraders, clearTraders, locations);
					} catch (Throwable e) {
						Logger.logException(e);
					}
					TaskMonitor.untrack(this);
					return null;
				}
			};
			
			task.execute();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Starts only when the registry reports a pending preapproval, trader or signature result. The
	 * background loop calls processResponses until a pass finds nothing, sleeping 200 ms between
	 * passes. It then replaces any pending verifyTraders run with one 30 s later.
	 */
	public void startResponseCheck() {
		try {
			if (app.getReportRegistry().isPreapproved() || app.getReportRegistry().isTrader() || app.getReportRegistry().hasSignatures()) {
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						TaskMonitor.track(this, "CheckPreapprovedResponses");
						try {
							while (processResponses()) {
								Thread.sleep(200);
							}
							
							handler.removeCallbacks(verifyTraders);
							handler.postDelayed(verifyTraders, 30000);
						} catch (Throwable e) {
							Logger.logException(e);
						}
						TaskMonitor.untrack(this);
						return null;
					}
				};
				
				// THREAD_POOL_EXECUTOR lets this loop run alongside tasks started with execute(),
				// which run serially on API 11 and later; older versions fall back to execute().
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Takes at most one pending result of each kind per call, in the order preapproval, trader,
	 * signature. Returns true if any was taken, even one that was empty, an error or unparseable,
	 * so the caller keeps looping while results remain. Each stage catches its own exceptions, so
	 * one bad response does not stop the later stages.
	 */
	private Boolean processResponses() {
		Boolean found = false;
		ReportRegistry.PendingResponse pr = app.getReportRegistry().takePreapprovalResult();

		if (pr != null) {
			found = true;
			Integer responseId = 0;
			Integer p = 0;
			Double latitude = 0.0;
			Double longitude = 0.0;
			Long accuracy = 0L;
			try {
				// An empty response body means the server gave no answer.
				if (pr.response.length() == 0) {
					Logger.log("APP Preapproved request: No response from server");
				} else {
					Logger.log("APP Processing preapproved response");
					// Location, default range and extra locations come from the original request
					// payload, so a follow-up page request repeats the same query.
					JSONObject envelope = app.getReportRegistry().getMessageObject(pr.request.payload);
					JSONObject location = envelope.getJSONObject("loc");
					latitude = location.getDouble("lat");
					longitude = location.getDouble("lng");
					accuracy = location.getLong("acc");
					Integer defaultRange = envelope.getInt("ran");
					JSONArray locations = envelope.optJSONArray("cur");
					
					JSONObject response = app.getReportRegistry().getMessageObject(pr.response);
					// Message id 1000 marks success; any other id comes with a text in mes.
					if (response.getLong("mid") != 1000L) {
						Logger.log("APP Preapproved response: "+response.getString("mes"));
					} else {
						p = 1;
						Integer s = 1;
						Integer t = 0;
						
						JSONObject segment = response.optJSONObject("seg");
						if (segment != null) {
							p = segment.optInt("cur", 1);
							s = segment.optInt("siz", 1);
							t = segment.optInt("max", 0);
						}
						
						// Request the next segment while more remain
						if (p < (t / s) + 1) {
							// Integer division gives the last page. With t 250 and s 100 it is 3,
							// so pages 1 and 2 chain a request and page 3 does not. Without a seg
							// object, p, s and t stay 1, 1 and 0, and nothing chains. Follow-up
							// requests skip the trader check.
							refreshPreapprovalNow(latitude, longitude, accuracy, defaultRange, p + 1, false, false, locations);
						}
						
						if (p > 0) NetworkEventDispatcher.notifyDownloading(latitude, longitude, defaultRange, p, s, t);
						
						JSONArray rem = response.optJSONArray("rem");
						if (rem != null) {
							Integer removeCount = rem.length();
							if (removeCount > 0) {
								Integer removeHotspotCount = 0;
								String removed = "";
								LinkedHashMap<Long, PreapprovedStore.Preapproved> currentMap = app.getPreapprovedStore().getPreapprovedMap();
								// Every stored entry whose objectId equals an id in rem is
								// removed; the second argument is true only while the last id is
								// handled.
								for (int i = 0; i < removeCount; i++) {
									Long oid = rem.getLong(i);
									for (PreapprovedStore.Preapproved pa : currentMap.values()) {
										if (pa.objectId.equals(oid)) {
											removeHotspotCount++;
											removed = removed + (removed.length() > 0 ? ", " : "") + oid.toString();
											app.getPreapprovedStore().removePreapprovedById(pa.id, i == removeCount - 1);
										}
									}
								}
								if (removed.length() > 0) {
									Logger.log("APP Preapproved response: "+removeHotspotCount.toString()+" hotspots removed - "+removed);
								}
							}
						}
						
						JSONArray wif = response.getJSONArray("wif");
						Integer preapprovedCount = wif.length();
						Logger.log("APP Preapproved response: "+preapprovedCount.toString()+" hotspots returned");

						LinkedHashMap<Long, PreapprovedStore.Preapproved> newMap = new LinkedHashMap<Long, PreapprovedStore.Preapproved>();
						for (int i = 0; i < preapprovedCount; i++) {
							JSONObject st = wif.getJSONObject(i);
							PreapprovedStore.Preapproved stub = app.getPreapprovedStore().newPreapproved();
							stub.name = st.getString("nam");
							stub.address = st.getString("add");
							stub.fixed = st.optBoolean("fix", true);
							JSONArray bssids = st.optJSONArray("bids");
							if (bssids != null) {
								for (int b = 0; b < bssids.length(); b++) {
									stub.bssids.add(bssids.getString(b));
								}
							}
							stub.ssid = st.getString("sid");
							stub.presharedKey = st.optString("key", "");
							// A non-empty encrypted xkey replaces the plain key; xcap and cap
							// below follow the same rule.
							if (st.optString("xkey", "").length() > 0) stub.presharedKey = CryptoUtil.decryptWithDefaultKey(st.getString("xkey"));
							stub.captive = st.optString("cap", "");
							if (st.optString("xcap", "").length() > 0) stub.captive = CryptoUtil.decryptWithDefaultKey(st.getString("xcap"));
							stub.latitude = st.getDouble("lat");
							stub.longitude = st.getDouble("lng");
							// Server entries carry no accuracy, so 0 is stored.
							stub.accuracy = 0L;
							stub.range = st.optLong("ran", 0L);
							stub.display = st.optInt("dis", PreapprovedStore.DISPLAY_DEFAULT);
							stub.maxSeconds = st.optLong("mse", 0L);
							stub.maxBytes = st.optLong("mby", 0L);
							JSONObject buy = st.getJSONObject("buy");
							stub.buyPolicy = buy.getLong("pid");
							stub.buyPrice = (float)buy.getDouble("pay");
							stub.buyTag = buy.getString("tag");
							JSONObject sell = st.getJSONObject("sel");
							stub.sellPolicy = sell.getLong("pid");
							stub.sellPrice = (float)sell.getDouble("pay");
							stub.sellTag = sell.getString("tag");
							stub.updated = st.getLong("zul");
							stub.objectId = st.optLong("oid", 0L);
							// Keys are only the positions 0 to n-1; the whole map is handed to
							// replaceAll with true.
							newMap.put((long)newMap.size(), stub);
						}
						app.getPreapprovedStore().replaceAll(newMap, true);

						// Only the first page adds the region marker, so later pages of the same
						// query add no duplicates. Editable entries with range defaultRange*1000
						// within 200 of the request point are removed first. Then one TYPE_MANUAL
						// entry named "REGION" plus the range is added; for example, defaultRange
						// 5 gives "REGION5" with range 5000.
						if (p == 1) {
							ArrayList<PreapprovedStore.Preapproved> existing = new ArrayList<PreapprovedStore.Preapproved>();
							for (PreapprovedStore.Preapproved pa : app.getPreapprovedStore().getEditableList()) {
								if (pa.range == defaultRange * 1000L && LocationTracker.haversineDistance(pa.latitude, pa.longitude, latitude, longitude) <= 200) {
									existing.add(pa);
								}
							}

							if (existing.size() > 0) {
								Logger.log("Regions exist at same location");
								for (PreapprovedStore.Preapproved pa : existing) {
									app.getPreapprovedStore().removePreapprovedById(pa.id, false);
								}
							}

							app.getPreapprovedStore().addPreapprovedWithSsid(
									PreapprovedStore.TYPE_MANUAL,
									"",
									"",
									"",
									false,
									"",
									"REGION"+defaultRange.toString(),
									"",
									"",
									latitude,
									longitude,
									0L,
									defaultRange * 1000L,
									PreapprovedStore.DISPLAY_ONLY,
									0L,
									0L,
									0L,
									0L,
									0f,
									"",
									0L,
									0f,
									"",
									Long.MAX_VALUE,
									0L,
									0L,
									false);
						}

						NetworkEventDispatcher.notifyDownloaded(preapprovedCount);

						// After the last page, entries older than series tick 106 are pruned.
						// Approval is refreshed only if this page returned hotspots while the
						// device is not associated and approval is not busy.
						if (p >= (t / s) + 1) {
							app.getPreapprovedStore().removePreapprovedsByAge(app.getTimeSeries().getSeriesTick(106));
							
							if (preapprovedCount > 0 && !app.getWifiController().isAssociated() && !app.getApproval().isBusy()) app.getApproval().refresh();
						}
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		// Trader stage: parses each trader and stores the batch in one addTraders call.
		pr = app.getReportRegistry().takeTraderResult();
		
		if (pr != null) {
			found = true;
			Integer responseId = 0;
			try {
				Long latestUpdated = app.getTraderTable().getLatestUpdated();
				if (pr.response.length() == 0) {
					Logger.log("APP Trader request: No response from server");
				} else {
					JSONObject response = app.getReportRegistry().getMessageObject(pr.response);
					if (response.getLong("mid") != 1000L) {
						Logger.log("APP Trader response: "+response.getString("mes"));
					} else {
						JSONArray tra = response.getJSONArray("tra");
						Integer traderCount = tra.length();
						Logger.log("APP Trader response: "+traderCount.toString()+" traders returned");
						
						ArrayList<TraderTable.Trader> traders = new ArrayList<TraderTable.Trader>();
						for (int j = 0; j < traderCount; j++) {
							JSONObject t = tra.getJSONObject(j);
							TraderTable.Trader trader = app.getTraderTable().newTrader();
							trader.updated = t.getLong("zul");
							trader.name = t.getString("nam");
							trader.tag = t.getString("tag");
							// A non-empty rgb string is parsed as the icon colour and clears the
							// URL; otherwise the icon URL is kept with opaque grey 0xFF808080.
							// Color.parseColor throws on a malformed string, which sends control
							// to the catch below, so none of the batch is stored.
							if (t.getString("rgb").length() > 0) {
								trader.iconUrl = "";
								trader.iconRgb = Color.parseColor(t.getString("rgb"));
							} else {
								trader.iconUrl = t.getString("icn");
								trader.iconRgb = 0xFF808080;
							}
							trader.termsUrl = t.optString("ter", "");
							trader.notification = t.getString("not");
							trader.captive = t.optString("cap", "");
							if (t.optString("xcap", "").length() > 0) trader.captive = CryptoUtil.decryptWithDefaultKey(t.getString("xcap"));
							
							// waw holds the trader's network details. An encrypted xkey wins over
							// a plain key; when neither is present, presharedKey keeps whatever
							// newTrader set.
							JSONObject waw = t.optJSONObject("waw");
							if (waw != null) {
								trader.complex = waw.optInt("com", 0) == 1;
								trader.bssid = waw.optString("bid", "");
								trader.ssid = waw.getString("sid");
								if (waw.optString("xkey", "").length() > 0) {
									trader.presharedKey = CryptoUtil.decryptWithDefaultKey(waw.getString("xkey"));
								} else if (waw.optString("key", "").length() > 0) {
									trader.presharedKey = waw.getString("key");
								}
								trader.security = waw.optString("sec", "");
								trader.rssi = waw.optInt("dbm", 0);
							} else {
								trader.complex = false;
								trader.bssid = "";
								trader.ssid = "";
								trader.presharedKey = "";
								trader.security = "";
								trader.rssi = 0;
							}
							
							JSONObject con = t.optJSONObject("con");
							if (con != null) {
								// A con signal level overrides the waw one; with neither block
								// present, rssi is 0.
								trader.rssi = con.optInt("dbm", trader.rssi);
							} else if (waw == null) {
								trader.rssi = 0;
							}
							
							JSONObject dis = t.optJSONObject("dis");
							// Without a dis block, the values default to zero with noInternet
							// true.
							if (dis != null) {
								trader.disRssi = dis.optInt("dbm", 0);
								trader.disEncoding = dis.optInt("lin", 0);
								trader.disThroughput = dis.optLong("thr", 0);
								trader.disNoInternet = dis.optBoolean("noi", true);
							} else {
								trader.disRssi = 0;
								trader.disEncoding = 0;
								trader.disThroughput = 0L;
								trader.disNoInternet = true;
							}
							
							traders.add(trader);
						}
						
						if (traders.size() > 0) app.getTraderTable().addTraders(traders);
						
						NetworkEventDispatcher.notifyDownloaded(0);

						// Traders older than series tick 107 are deleted after the new ones are
						// added.
						app.getTraderTable().deleteTradersByAge(app.getTimeSeries().getSeriesTick(107));
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		// The third stage parses whatever processNextResponse returns as a signature response.
		pr = app.getReportRegistry().processNextResponse();
		
		if (pr != null) {
			found = true;
			Integer responseId = 0;
			try {
				Long latestProbe = app.getSignatureTable().getMostRecentTime();
				if (pr.response.length() == 0) {
					Logger.log("APP Signature request: No response from server");
				} else {
					JSONObject response = app.getReportRegistry().getMessageObject(pr.response);
					if (response.getLong("mid") != 1000L) {
						Logger.log("APP Signature response: "+response.getString("mes"));
					} else {
						// A missing sigs array is logged and stores nothing; each element is a
						// long stored as ssidCode.
						JSONArray sigs = response.optJSONArray("sigs");
						if (sigs != null) {
							Integer sigCount = sigs.length();
							Logger.log("APP Signature response: "+sigCount.toString()+" signatures returned");
							ArrayList<SignatureTable.Signature> signatures = new ArrayList<SignatureTable.Signature>();
							for (int j = 0; j < sigCount; j++) {
								SignatureTable.Signature sig = app.getSignatureTable().createSignature();
								sig.ssidCode = sigs.getLong(j);
								signatures.add(sig);
							}
							
							if (signatures.size() > 0) app.getSignatureTable().addSignatures(signatures);
						} else {
							Logger.log("APP Signature response: no signatures returned");
						}
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		
		return found;
	}

	/**
	 * Posted by schedule, and starts a background request when it runs. With no fix, or with both
	 * network and GPS providers off, it sends the list of visible networks if any are seen. It
	 * then reads coordinates from the registry message that sendList's id refers to, keeping the
	 * old values for missing keys. Only a non-zero location leads to setLastWifiTicks and a
	 * refresh with default range series value 49; the wifi path's accuracy 0 becomes 10000 there.
	 */
	private Runnable preapprovalRequest = new Runnable() {
		@Override
		public void run() {
			try {
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						TaskMonitor.track(this, "RequestPreapproval");
						
						try {
							Double latitude = app.getLocationTracker().getLatitude();
							Double longitude = app.getLocationTracker().getLongitude();
							Long accuracy = app.getLocationTracker().getAccuracy();
	
							if ((latitude == 0.0 && longitude == 0.0) || // use wifi or skip request
									(!app.getLocationTracker().isNetworkEnabled() && !app.getLocationTracker().isGpsEnabled())) {
								if (app.getWifiController().scanVisibleNetworks().size() > 0) {
									String messageId = app.getReportRegistry().sendList(null);
									JSONObject location = app.getReportRegistry().getMessageObject(messageId);
									latitude = location.optDouble("lat", latitude);
									longitude = location.optDouble("lng", longitude);
									accuracy = 0L;
								}
							}
	
							if (latitude != 0.0 || longitude != 0.0) {
								setLastWifiTicks(Clock.getServerTime());
								refreshPreapproval(latitude, longitude, accuracy, app.getTimeSeries().getSeriesValue(49));
							}
						} catch (Throwable e) {
							Logger.logException(e);
						}
	
						TaskMonitor.untrack(this);
						return null;
					}
				};
	
				task.execute();
			} catch (Throwable e) {
				Logger.logException(e);
			}
		}
	};
	
	/**
	 * Posted 30 s after each drain in startResponseCheck, or through scheduleVerifyTraders. For
	 * each entry whose editable value equals TYPE_PREAPPROVED and that has a sell tag, a missing
	 * trader resets and persists traderTicks as 0. The next refreshPreapprovalNow with
	 * checkTraders then sends updated 0. The trader tag given to addPreapprovedTrader is stored as
	 * such a sell tag.
	 */
	private Runnable verifyTraders = new Runnable() {
		@Override
		public void run() {
			try {
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						TaskMonitor.track(this, "VerifyTraders");
						try {
							Boolean retry = false;
							for (PreapprovedStore.Preapproved pa : app.getPreapprovedStore().getPreapprovedMap().values()) {
								if (pa.editable.intValue() == PreapprovedStore.TYPE_PREAPPROVED && pa.sellTag.length() > 0) {
									TraderTable.Trader t = app.getTraderTable().getTrader(pa.sellTag);
									if (t == null) {
										Logger.log("APP Preapproved trader not found: "+pa.ssid+" "+pa.sellTag);
										traderTicks = 0L;
										app.getSettings().putLong("PreapprovedWifiTraderTicks", traderTicks);
										app.getSettings().save();
										retry = true;
									}
								}
							}
							
							if (!retry) {
								Logger.log("APP Preapproved traders verified");
							}
						} catch (Throwable e) {
							Logger.logException(e);
						}

						TaskMonitor.untrack(this);
						return null;
					}
				};

				task.execute();
			} catch (Throwable e) {
				Logger.logException(e);
			}
		}
	};
	
	public void scheduleVerifyTraders(Long delay) {
		// Replaces any pending trader check with one after delay ms.
		handler.removeCallbacks(verifyTraders);
		handler.postDelayed(verifyTraders, delay);
	}
	

	/**
	 * Schedules the next preapproval request as if the last one ran at lastTicks (the refresh
	 * interval is option 75).
	 */
	public void schedule(Long lastTicks, Boolean checkTraders) {
		// Overwrites the persisted last request time before scheduling.
		setLastWifiTicks(lastTicks);
		handler.removeCallbacks(preapprovalRequest);
		// The delay is the time left until lastTicks plus option 75, never negative. With
		// lastTicks ten minutes ago and option 3,600,000, it waits 3,000,000 ms; an overdue time
		// posts at once. Any earlier pending request is cancelled first, so only one stays queued.
		handler.postDelayed(preapprovalRequest, Math.max(0L, lastTicks + app.getTimeSeries().getLongOption(75) - Clock.getServerTime()));
	}
}
