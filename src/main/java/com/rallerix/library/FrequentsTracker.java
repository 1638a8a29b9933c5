/*
 * Keeps a visit history for each Wi-Fi hotspot. While Wi-Fi is on and unassociated, tick runs
 * recordFrequents about every nine minutes; a background AsyncTask scans nearby BSSIDs, adds one
 * count to today's FrequentDay for each, and prunes stale or rarely seen entries in the
 * FrequentStore. About every ten minutes tick also runs checkFrequents. It uses findFrequents and
 * isFrequentDue to pick entries in state 0 or 2 and either offers their SSIDs when unassociated or
 * changes their state through applyFrequentsState when associated. The static LOCK serializes
 * recording, checking and finding, and stored bssid and ssid values are encoded, then decoded
 * before saving.
 */
package com.rallerix.library;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import com.rallerix.library.FrequentStore.FrequentDay;
import com.rallerix.library.FrequentStore.FrequentEntry;

public class FrequentsTracker {
	/**
	 * Static, so all trackers and their background tasks share one monitor; refreshFrequents
	 * re-enters it through checkFrequents, which Java monitors allow.
	 */
	private static final Object LOCK = new Object();
	private BandwidthManager core = null;
	private Boolean allowFrequents = false;
	/**
	 * Time thresholds become counts of nine-minute recordings, rounded down plus one: 24 h gives
	 * 161, 22 h gives 147, 4 h gives 27 and 30 min gives 4. shortThresholdDays and
	 * longThresholdDays are compared with an entry's total recording count, not with days.
	 */
	private Long lastRecordTime = 0L, recordIntervalMs = 9 * 60 * 1000L, checkIntervalMs = 10 * 60 * 1000L, shortThresholdDays = (24 * 60 * 60 * 1000L / recordIntervalMs) + 1,
		maxFrequents = 5000L, minSlotsShort = 3L, delayMs = 8 * 60 * 60 * 1000L, nearbyMeters = 100L,
		longThresholdDays = ((22 * 60 * 60 * 1000L) / recordIntervalMs) + 1, shortVisitThreshold = ((4 * 60 * 60 * 1000L) / recordIntervalMs) + 1,
		longVisitThreshold = ((4 * 60 * 60 * 1000L) / recordIntervalMs) + 1,
		minActiveSlots = 5L, shortActiveThreshold = ((30 * 60 * 1000L) / recordIntervalMs) + 1, minVisits = ((30 * 60 * 1000L) / recordIntervalMs) + 1,
		longActiveThreshold = ((30 * 60 * 1000L) / recordIntervalMs) + 1, nextCheckTime = 0L;
	private Integer maxSlotAge = 30, rssiLimit = -65, defaultRssiLimit = -65;
	private Boolean recording = false;
	/**
	 * Decoded SSIDs from the last check that found due hotspots; getPendingNames replaces it with
	 * a filtered list.
	 */
	private ArrayList<String> pendingNames = new ArrayList<String>();
	
	public FrequentsTracker(BandwidthManager core) {
		try {
			this.core = core;
			resetTimers();
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	public void loadSettings() {
		allowFrequents = core.getSettings().getBoolean("AllowFrequents", allowFrequents);
	}
	
	public void saveSettings() {
		core.getSettings().putBoolean("AllowFrequents", allowFrequents);
		core.getSettings().commit();
	}
	
	public void resetTimers() {
		// Backdating by one interval minus 20 s makes the first recording and the first check come
		// due about 20 seconds after a reset.
		lastRecordTime = (Clock.getServerTime() - recordIntervalMs) + 20000;
		nextCheckTime = (Clock.getServerTime() - checkIntervalMs) + 20000;
	}
	
	public Boolean getAllowFrequents() {
		return allowFrequents;
	}
	
	public void setAllowFrequents(Boolean value) {
		allowFrequents = value;
		core.getSettings().putBoolean("AllowFrequents", allowFrequents);
		core.getSettings().commit();
	}
	
	public void refreshFrequents() {
		synchronized (LOCK) {
			// Sets every stored entry to state 0, then lowers both total thresholds to 1, so any
			// entry with one recording is due; nothing here restores them. This thread holds LOCK,
			// so the task that recordFrequents starts cannot run its body until this method
			// returns, and checkFrequents stops waiting for it after about a second.
			deactivateFrequents(core.getFrequentStore().getFrequents());
			recordFrequents();
			this.shortThresholdDays = 1L;
			this.longThresholdDays = 1L;
			recordFrequents();
			checkFrequents();
		}
	}
	
	public void recordFrequents() {
		// Skipped when that opt-out flag is set or an earlier task has not yet cleared recording.
		// The flag is set here, before the task starts, so a second call made in between does
		// nothing.
		if (!OptOutFlags.hasOptOutFlag(262144L) && !recording) {
			recording = true;
			try {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						 TaskMonitor.track(this, "RecordFrequents");
						synchronized(LOCK) {
							try {
								Long now = Clock.getServerTime();
								// Days since the epoch in UTC serve as the FrequentDay offset,
								// while weekday and hour come from the default time zone.
								Integer day = (int)(now / 86400000L);
								Calendar c = Calendar.getInstance(TimeZone.getDefault());
								c.setTime(new Date(now));
								Integer iToday = c.get(Calendar.DAY_OF_WEEK);
								Integer iHour = c.get(Calendar.HOUR_OF_DAY);
								Logger.log("Record frequents (time " + FormatUtil.formatClock(now) + ", weekday " + iToday.toString() + ", hour " + iHour.toString() + ")");
								ArrayList<WifiController.ScanEntry> nearbyHotspots = core.getWifiController().scanNetworks(false, rssiLimit);
								// ArrayList.clone is shallow: trimming this list leaves the
								// store's list alone, but the entries are shared, so edits to them
								// show in the store.
								ArrayList<FrequentEntry> frequents = (ArrayList<FrequentEntry>)core.getFrequentStore().getFrequents().clone();
								ArrayList<FrequentEntry> update = new ArrayList<FrequentEntry>();
								ArrayList<String> nearbyNames = new ArrayList<String>();
								
								// Get nearby hotspots
								for (WifiController.ScanEntry entry : nearbyHotspots) {
									nearbyNames.add(core.getDataStore().encode(entry.bssid));
								}
								
								// Trim frequents list
								if (frequents.size() > maxFrequents) {
									Logger.log("Remove frequents by count: " + Integer.toString(frequents.size()));
									while (frequents.size() > maxFrequents) {
										FrequentEntry entry = frequents.get(frequents.size() - 1);
										core.getFrequentStore().removeFrequent(core.getDataStore().decode(entry.bssid));
										frequents.remove(frequents.size() - 1);
									}
									Logger.log("Continue recording frequests");
								}
								
								// Update frequents database
								for (FrequentEntry frequent : frequents) {
									String bssid = core.getDataStore().decode(frequent.bssid);
									// A stored BSSID that decodes to empty or to more than 30
									// characters, while its encoded form is not empty, wipes the
									// whole table and ends this pass.
									if ((bssid.length() == 0 || bssid.length() > 30) && (frequent.bssid.length() > 0)) {
										Logger.log("Frequents table corrupted");
										core.getFrequentStore().resetFrequents();
										break;
									}
									
									// Check for old entry
									Boolean removed = false;
									if (frequent.counts.days.size() > 0) {
										FrequentDay prevDay = frequent.counts.days.get(frequent.counts.days.size() - 1);
										// The newest day falls outside the window from maxSlotAge
										// days ago through today, e.g. offset 100 when today is
										// 131 (limit 101), so the whole entry is removed.
										if (prevDay.dayOffset > day || prevDay.dayOffset < day - maxSlotAge) {
											core.getFrequentStore().removeFrequent(bssid);
											removed = true;
										}
									}
									
									// Check for inactive entry
									if (!removed && ((frequent.state == 0) || (frequent.state == 2))) {
										Boolean foundNearby = false;
										for (String name : nearbyNames) {
											if (frequent.bssid.equalsIgnoreCase(name)) {
												foundNearby = true;
												break;
											}
										}
										// An unseen inactive entry with fewer than 4 recordings in
										// total is removed. Otherwise, if its latest day has fewer
										// than 4, that day is dropped and the entry is queued with
										// decoded fields, as every save in this class uses plain
										// values.
										if (!foundNearby) {
											if (frequent.counts.count < minVisits) {
												core.getFrequentStore().removeFrequent(bssid);
											} else if (frequent.counts.days.size() > 0) {
												FrequentDay prevDay = frequent.counts.days.get(frequent.counts.days.size() - 1);
												if (prevDay.count < minVisits) {
													frequent.counts.days.remove(frequent.counts.days.size() - 1);
													frequent.bssid = bssid;
													frequent.ssid = core.getDataStore().decode(frequent.ssid);
													update.add(frequent);
												}
											}
										}
									}
								}
								
								// Prepare updates
								for (WifiController.ScanEntry hotspot : nearbyHotspots) {
									FrequentEntry frequent = core.getFrequentStore().newEntry();
									frequent.bssid = hotspot.bssid;
									frequent.ssid = hotspot.ssid;
									frequent.state = 0;
									frequent.counts.count = 0L;
									frequent.security = hotspot.security;
									frequent.rssi = hotspot.level;
									frequent.channel = hotspot.channel;
									frequent.latitude = core.getLocationTracker().getLatitude();
									frequent.longitude = core.getLocationTracker().getLongitude();
									frequent.accuracy = core.getLocationTracker().getAccuracy();
									
									// Check for active BSSID
									for (FrequentEntry entry : frequents) {
										if (entry.bssid.equalsIgnoreCase(core.getDataStore().encode(hotspot.bssid))) {
											frequent.state = entry.state;
											frequent.counts = entry.counts;
											break;
										}
									}
									
									// Update daily counters
									frequent.counts.count += 1;
									Boolean found = false;
									if (frequent.counts.days.size() > 0) {
										FrequentDay prevDay = frequent.counts.days.get(frequent.counts.days.size() - 1);
										if (prevDay.dayOffset.equals(day)) {
											prevDay.count += 1;
											// The 11 to 13 band is tested first because it lies
											// inside 8 to 18: hour 12 goes to bluetoothCount, 9 to
											// bdaCount, 20 to bdiCount, and 22 or 6 to bniCount.
											if (iHour >= 11 && iHour < 13) {
												prevDay.bluetoothCount += 1;
											} else if (iHour >= 8 && iHour < 18) {
												prevDay.bdaCount += 1;
											} else if (iHour >= 18 && iHour < 21) {
												prevDay.bdiCount += 1;
											} else {
												prevDay.bniCount += 1;
											}
											found = true;
										}
									}
									if (!found) {
										FrequentDay newDay = core.getFrequentStore().newDay();
										newDay.dayOffset = day;
										newDay.dayOfWeek = iToday;
										newDay.count = 1L;
										if (iHour >= 11 && iHour < 13) {
											newDay.bluetoothCount = 1L;
										} else if (iHour >= 8 && iHour < 18) {
											newDay.bdaCount = 1L;
										} else if (iHour >= 18 && iHour < 21) {
											newDay.bdiCount = 1L;
										} else {
											newDay.bniCount = 1L;
										}
										frequent.counts.days.add(newDay);
									}
									
									// Trim daily counters
									while (frequent.counts.days.size() > 0) {
										FrequentDay first = frequent.counts.days.get(0);
										if (first.dayOffset > day || first.dayOffset < day - maxSlotAge) {
											frequent.counts.days.remove(0);
										} else 
											break;
									}
									
									// Add entry
									update.add(frequent);
								}
								
								if (update.size() > 0)
									core.getFrequentStore().saveFrequents(update);
								
							} catch (Throwable ex) {
								Logger.logException(ex);
							}
						}
						// Cleared after leaving LOCK, even after a failure, because Throwable is
						// caught inside, so the next call can start a new task.
						recording = false;
						TaskMonitor.untrack(this);
						return null;
					}
				}.execute();
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}
	
	public void checkFrequents() {
		try {
			Long now = Clock.getServerTime();
			// Polls every 50 ms while a recording task is pending and gives up about one second
			// after the call.
			while (recording && now >= Clock.getServerTime() - 1000)
				Thread.sleep(50);
		} catch (Exception ex) {
		}
		synchronized (LOCK) {
			Logger.log("Check frequents");
			// When unassociated, only due hotspots scanned with the defaultRssiLimit floor are
			// offered. When associated, every inactive hotspot in range at any signal changes
			// state, plus located entries within nearbyMeters.
			if (!core.getWifiController().isAssociated()) {
				ArrayList<FrequentEntry> inactiveFrequents = findFrequents(false);
				if (inactiveFrequents.size() > 0) {
					Logger.log("Frequents available: " + core.getFrequentStore().formatFrequents(inactiveFrequents, true));
					pendingNames = new ArrayList<String>();
					for (FrequentEntry entry : inactiveFrequents) {
						pendingNames.add(core.getDataStore().decode(entry.ssid));
					}
					NetworkEventDispatcher.notifyFrequentsAvailable(pendingNames.toArray(new String[pendingNames.size()]));
					notifyPending();
				} else {
					sendFrequentsUpdate(false);
				}
			} else {
				ArrayList<FrequentEntry> availableFrequents = findFrequents(true);
				if (availableFrequents.size() > 0) {
					Logger.log("Inactivate available frequents in range");
					activateFrequents(availableFrequents);
					notifyFrequents(availableFrequents, core.getWifiController().getCurrentSsid());
				}
				sendFrequentsUpdate(false);
			}
		}
	}
	
	public void delayFrequentsTicks() {
		// tick runs a check once nextCheckTime is more than checkIntervalMs old, so now minus the
		// interval plus delayMs postpones the next check by eight hours. If tick finds Wi-Fi
		// associated, it pulls the check back to now.
		nextCheckTime = (Clock.getServerTime() - checkIntervalMs) + delayMs;
		Logger.log("Delay frequents ticks: " + FormatUtil.formatClock(nextCheckTime, false));
	}

	public void tick() {
		if (core.getTimeSeries().isEnabled(97) && core.getWifiController().isWifiEnabled()) {
			// Records only while unassociated and once more than recordIntervalMs has passed since
			// the last recording.
			if (!core.getWifiController().isAssociated() && (lastRecordTime < (Clock.getServerTime() - recordIntervalMs))) {
				lastRecordTime = Clock.getServerTime();
				recordFrequents();
			}
			if (core.getWifiController().isAssociated() && nextCheckTime > Clock.getServerTime())
				nextCheckTime = Clock.getServerTime();
			if (nextCheckTime < (Clock.getServerTime() - checkIntervalMs)) {
				nextCheckTime = Clock.getServerTime();
				checkFrequents();
			}
		}
	}
	
	public ArrayList<String> getPendingNames() {
		// Keeps only the last pending SSIDs that are visible now, each once; the bracketed dups
		// string tracks SSIDs already added. The returned list also becomes pendingNames, so a
		// later call filters this list again.
		ArrayList<String> names = pendingNames;
		pendingNames = new ArrayList<String>();
		ArrayList<WifiController.ScanEntry> scanResults = core.getWifiController().scanVisibleNetworks();
		String dups = "";
		for (WifiController.ScanEntry entry : scanResults) {
			if (dups.indexOf("[" + entry.ssid + "]") < 0) {
				for (String name : names) {
					if (name.equals(entry.ssid)) {
						dups += "[" + entry.ssid + "]";
						pendingNames.add(entry.ssid);
						break;
					}
				}
			}
		}
		return pendingNames;
	}
	
	public Boolean isFrequentDue(FrequentEntry entry, Boolean checkShort) {
		// With checkShort, an entry is due at 147 total recordings, otherwise at 161 (1 for both
		// after refreshFrequents). Failing that, it is due when 3 or more days have at least 27
		// recordings, or 5 or more days have at least 4; e.g. five days of 4 each pass the second
		// test.
		if (entry.counts.count >= (checkShort ? longThresholdDays : shortThresholdDays)) {
			return true;
		} else if (entry.counts.days.size() > 0) {
			Long iShortAchieve = 0L;
			Integer iActiveAchieve = 0;
			for (FrequentDay day : entry.counts.days) {
				if (day.count >= (checkShort ? shortVisitThreshold : longVisitThreshold))
					iShortAchieve += 1;
				if (day.count >= (checkShort ? shortActiveThreshold : longActiveThreshold))
					iActiveAchieve += 1;
			}
			if (iShortAchieve >= minSlotsShort) {
				return true;
			}
			if (iActiveAchieve >= minActiveSlots) {
				return true;
			}
		}
		return false;
	}
	
	public ArrayList<FrequentEntry> findFrequents(Boolean active) {
		ArrayList<FrequentEntry> matchingFrequents = (ArrayList<FrequentEntry>)new ArrayList<FrequentEntry>();
		synchronized (LOCK) {
			ArrayList<WifiController.ScanEntry> nearby = core.getWifiController().scanNetworks(!active, active ? -200 : defaultRssiLimit);
			ArrayList<String> nearbyNames = (ArrayList<String>)new ArrayList<String>();
			for (WifiController.ScanEntry entry : nearby) {
				nearbyNames.add(core.getDataStore().encode(entry.bssid));
			}
			ArrayList<FrequentEntry> frequents = core.getFrequentStore().getFrequents();
			for (FrequentEntry frequent : frequents) {
				if ((frequent.state == 0) || (frequent.state == 2))
					if (active || isFrequentDue(frequent, (matchingFrequents.size() > 0))) {
						for (String name : nearbyNames) {
							if (frequent.bssid.equalsIgnoreCase(name)) {
								matchingFrequents.add(frequent);
								break;
							}
						}
					}
			}
			if (active && (matchingFrequents.size() > 0)) {
				// Add located frequents within range of the first located match
				ArrayList<FrequentEntry> matchingClone = (ArrayList<FrequentEntry>) matchingFrequents.clone();
				// The first matched entry with coordinates becomes the anchor; the break stops
				// after that one. Every other located entry in state 0 or 2 within nearbyMeters of
				// it is added, even if it was not scanned. Identical coordinates count as 0 m
				// without calling haversineDistance.
				for (FrequentEntry active1 : matchingClone) {
					if ((active1.latitude != 0.0) || (active1.longitude != 0.0)) {
						for (FrequentEntry inactive : frequents) {
							if ((inactive.state == 0) || (inactive.state == 2))
								if ((inactive.latitude != 0.0) || (inactive.longitude != 0.0))
									if (!matchingFrequents.contains(inactive)) {
										Long meters = 0L;
										if ((active1.latitude != inactive.latitude) || (active1.longitude != inactive.longitude))
											meters = core.getLocationTracker().haversineDistance(active1.latitude, active1.longitude, inactive.latitude, inactive.longitude);
										if (meters <= nearbyMeters) {
											Logger.log("Frequent in the area: " + core.getDataStore().decode(inactive.ssid) + ", " + meters.toString() + "m from " + core.getDataStore().decode(active1.ssid));
											matchingFrequents.add(inactive);
										}
									}
						}
						break;
					}
				}
			}
		}
		Collections.sort(matchingFrequents, new Comparator<FrequentEntry>() {
			@Override
			public int compare(FrequentEntry lhs, FrequentEntry rhs) {
				// Sorts by total recordings, highest first, then by signal, strongest first; e.g.
				// count 10 comes before 5, and at equal counts rssi -50 comes before -70.
				return ((lhs.counts.count <= rhs.counts.count) ? ((lhs.counts.count < rhs.counts.count) ? 1 : ((lhs.rssi <= rhs.rssi) ? ((lhs.rssi < rhs.rssi) ? 1 : 0) : -1)) : -1);
			}
		});
		return matchingFrequents;
	}
	
	public void deactivateFrequents(ArrayList<FrequentEntry> frequents) {
		applyFrequentsState(frequents, 0, -1, "");
	}
	
	public void activateFrequents(ArrayList<FrequentEntry> frequents) {
		applyFrequentsState(frequents, 1, 0, "");
	}
	
	public void deactivateFrequent(FrequentEntry frequent) {
		ArrayList<FrequentEntry> frequents = new ArrayList<FrequentEntry>();
		frequents.add(frequent);
		applyFrequentsState(frequents, 2, -1, "");
	}
	
	public void notifyFrequents(ArrayList<FrequentEntry> frequents, String currentSsid) {
		// Order matters here. State 2 entries whose encoded SSID matches the current network move
		// to state 3 first, and the remaining state 2 entries then move to 1. Entries already at 3
		// no longer match the second call.
		applyFrequentsState(frequents, 3, 2, currentSsid);
		applyFrequentsState(frequents, 1, 2, "");
	}
	
	private void applyFrequentsState(ArrayList<FrequentEntry> frequents, Integer state, Integer condition, String ssid) {
		if (frequents.size() > 0) {
			if (ssid.length() != 0)
				ssid = core.getDataStore().encode(ssid);
			ArrayList<FrequentEntry> list = new ArrayList<FrequentEntry>();
			for (FrequentEntry frequent : frequents) {
				// Condition -1 accepts any state, and an empty ssid accepts any SSID. Matched
				// entries are decoded and changed in place, so the caller's objects carry the new
				// state and plain fields afterwards.
				if ((condition == -1) || frequent.state.equals(condition)) {
					if ((ssid.length() == 0) || frequent.ssid.equalsIgnoreCase(ssid)) {
						frequent.bssid = core.getDataStore().decode(frequent.bssid);
						frequent.ssid = core.getDataStore().decode(frequent.ssid);
						frequent.state = state;
						list.add(frequent);
					}
				}
			}
			if (list.size() > 0)
				core.getFrequentStore().saveFrequents(list);
		}
	}
	
	public void updateFrequents(ArrayList<FrequentEntry> frequents) {
		if (frequents.size() > 0) {
			ArrayList<FrequentEntry> list = new ArrayList<FrequentEntry>();
			for (FrequentEntry frequent : frequents) {
				frequent.bssid = core.getDataStore().decode(frequent.bssid);
				frequent.ssid = core.getDataStore().decode(frequent.ssid);
				// Replaces each entry's visit history with fresh counts before saving.
				frequent.counts = core.getFrequentStore().newCounts();
				list.add(frequent);
			}
			if (list.size() > 0)
				core.getFrequentStore().saveFrequents(list);
		}
	}
	
	public void removeFrequents(ArrayList<FrequentEntry> frequents) {
		if (frequents.size() > 0) {
			ArrayList<String> bssids = new ArrayList<String>();
			for (FrequentEntry frequent : frequents) {
				bssids.add(core.getDataStore().decode(frequent.bssid));
			}
			core.getFrequentStore().deleteFrequents(bssids);
		}
	}
	
	private void notifyPending() {
		if (getAllowFrequents()) {
			// Shown only when the user allows frequents; sendFrequentsUpdate cancels the same
			// notification id.
			NetworkEventDispatcher.notifyShowNotification(18037, NotificationHelper.LEVEL_DEFAULT, "");
		}
	}
	
	private void clearFrequents() {
		sendFrequentsUpdate(true);
	}
	
	public void sendFrequentsUpdate(Boolean justAssociated) {
		if (justAssociated)
			delayFrequentsTicks();
		NetworkEventDispatcher.notifyCancelNotification(18037, NotificationHelper.LEVEL_DEFAULT);
	}

	// The network monitor's names for the tracker
	public void setEnabled(Boolean enabled) { setAllowFrequents(enabled); }
	public void refresh() { refreshFrequents(); }
	public void update() { tick(); }
	public ArrayList<FrequentEntry> getFrequents(Boolean active) { return findFrequents(active); }
	public void setFrequents(ArrayList<FrequentEntry> frequents) { updateFrequents(frequents); }
	public ArrayList<String> getAvailableFrequents() { return getPendingNames(); }
}
