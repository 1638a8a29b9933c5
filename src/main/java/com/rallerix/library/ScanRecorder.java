/*
 * Queues Wi-Fi observations for upload and can run a background loop that keeps scanning for a set
 * time. uploadData adds a cell record built from the device info's last key, name, security and
 * channel, and one scan row per visible network; each is tagged with the current location and
 * skipped once 1000 entries are pending. startRecording persists its settings and starts a
 * ScanRecordingThread, and stopRecording interrupts that thread. Each new thread first joins the
 * one last stopped. While the loop runs, time series 53 and 54 are set to the larger of 120000 and
 * the frequency, and afterwards they are put back.
 */
package com.rallerix.library;

import java.util.ArrayList;
import com.rallerix.library.ScanTable.Scan;
import com.rallerix.library.WifiController.ScanEntry;

public class ScanRecorder {
	/**
	 * Static, so every instance uses the manager from the most recently constructed recorder.
	 */
	private static BandwidthManager app = null;
	private ScanRecordingThread thread = null;
	private ScanRecordingThread stoppingThread = null;
	private Long startTime = 0L;
	/**
	 * The MAX_VALUE default keeps the loop running until it is stopped, since startTime is then
	 * always greater than now minus the duration.
	 */
	private Long durationMillis = Long.MAX_VALUE;
	/**
	 * 0 means no wait beyond the 3-second sleep in each pass.
	 */
	private Long frequencyMillis = 0L;
	private Boolean recording = false;
	/**
	 * Doubles as the useLock flag. It is true outside recording, so uploadPending adds a cell only
	 * when the key has changed; the thread sets it false, so its own uploads add a cell every
	 * time.
	 */
	private Boolean firstUpload = true;

	private String lastKey = "";
	private Long maxPendingRecords = (long) 1000;
	private Long maxPendingScans = (long) 1000;

	public ScanRecorder(BandwidthManager managerApp) {
		try {
			app = managerApp;
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public void loadSettings() {
		recording = app.getSettings().getBoolean("RecordingScans", recording);
		durationMillis = app.getSettings().getLong("RecordingScansDuration", durationMillis);
		frequencyMillis = app.getSettings().getLong("RecordingScansFrequency", frequencyMillis);
	}

	public void saveSettings() {
		app.getSettings().setBoolean("RecordingScans", recording);
		app.getSettings().setLong("RecordingScansDuration", durationMillis);
		app.getSettings().setLong("RecordingScansFrequency", frequencyMillis);
		app.getSettings().save();
	}

	public void uploadPending() {
		uploadData(firstUpload);
	}

	private void uploadData(Boolean useLock) {
		queueNetworkScan(useLock);
		queueCellScans(useLock);
		app.getFrequentsTracker().update();
		if (app.getWifiController().isWifiEnabled()) {
			app.getBlacklistStore().pruneUnavailable(app.getWifiController().listNetworks(false), false);
		}
	}

	private void queueNetworkScan(Boolean useLock) {
		// Nothing is queued until a key is known.
		if (app.getDeviceInfo().getLastKey().length() > 0) {
			if ((!useLock || !app.getDeviceInfo().getLastKey().equals(lastKey))) {
				// At the cap nothing is queued and lastKey stays as it was, so a later call
				// retries the same key.
				if (app.getCellTable().getCells().size() < maxPendingRecords) {
					lastKey = app.getDeviceInfo().getLastKey();
					Double latitude = app.getLocationTracker().getLatitude();
					Double longitude = app.getLocationTracker().getLongitude();
					Long accuracyMeters = app.getLocationTracker().getAccuracy();
					app.getCellTable().addCell(
							app.getDeviceInfo().getLastKey(),
							app.getDeviceInfo().getLastName(),
							app.getDeviceInfo().getLastSecurity(),
							app.getDeviceInfo().getLastChannel(),
							latitude,
							longitude,
							accuracyMeters,
							app.getDeviceInfo().getLastTime(),
							useLock);
				}
			}
		}
	}

	private void queueCellScans(Boolean useLock) {
		if (app.getWifiController().isWifiEnabled()) {
			// At the cap the whole batch is skipped; a batch that starts below the cap can still
			// take the table past 1000.
			if (app.getScanTable().getScans().size() < maxPendingScans) {
				Double latitude = app.getLocationTracker().getLatitude();
				Double longitude = app.getLocationTracker().getLongitude();
				Long accuracyMeters = app.getLocationTracker().getAccuracy();
				ArrayList<ScanEntry> scanResults = app.getWifiController().listNetworks(false);
				ArrayList<Scan> scans = new ArrayList<Scan>();
				for (ScanEntry scanResult : scanResults) {
					// Every row in a batch shares one location fix and stores the current last key
					// as cellId.
					Scan scan = app.getScanTable().createScan();
					scan.bssid = scanResult.bssid;
					scan.ssid = scanResult.ssid;
					scan.latitude = latitude;
					scan.longitude = longitude;
					scan.accuracy = accuracyMeters;
					scan.security = scanResult.security;
					scan.rssi = scanResult.level;
					scan.channel = scanResult.channel;
					scan.cellId = app.getDeviceInfo().getLastKey();
					scans.add(scan);
				}
				// An empty scan list adds nothing.
				if (scans.size() > 0) {
					app.getScanTable().addScans(scans, useLock);
				}
			}
		}
	}

	/**
	 * Does nothing while a thread runs. Negative arguments keep the current values, which is how
	 * resumeRecording restarts with the loaded settings.
	 */
	public void startRecording(Long durationMillis, Long frequencyMillis) {
		if (thread == null) {
			recording = true;
			if (durationMillis >= 0) {
				this.durationMillis = durationMillis;
			}
			if (frequencyMillis >= 0) {
				this.frequencyMillis = frequencyMillis;
			}
			app.getSettings().setBoolean("RecordingScans", recording);
			app.getSettings().setLong("RecordingScansDuration", this.durationMillis);
			app.getSettings().setLong("RecordingScansFrequency", this.frequencyMillis);
			app.getSettings().save();
			// The duration is counted from here on the server clock.
			startTime = Clock.getServerTime();
			thread = new ScanRecordingThread();
			if (thread != null) {
				thread.start();
			}
		}
	}

	/**
	 * Restarts when loadSettings found RecordingScans true but no thread is running.
	 */
	public void resumeRecording() {
		if (recording && thread == null) {
			startRecording((long) -1, (long) -1);
		}
	}

	public void stopRecording() {
		if (thread != null) {
			// Kept so that the next thread can join it; the interrupt only asks the loop to end,
			// and the thread does its own restoring.
			stoppingThread = thread;
			try {
				thread.interrupt();
			} catch (Exception e) {
			}
			// Clearing this before the old thread finishes makes that thread see it is no longer
			// current, so it does not reset the persisted flag.
			thread = null;
		}
		recording = false;
		app.getSettings().setBoolean("RecordingScans", recording);
		app.getSettings().save();
	}

	// Constantly loop requesting new scan result updates
	class ScanRecordingThread extends Thread {
		/**
		 * Captured when the thread object is created, so it is the thread stopped most recently,
		 * if there is one.
		 */
		private final ScanRecordingThread previous = stoppingThread;

		@Override
		public void run() {
			Logger.debug("RecordScans");
			Logger.info("Start recording scans thread");
			try {
				if (previous != null) {
					// Waiting for the previous loop's cleanup keeps its restore of series 53 and
					// 54 from overwriting the values set below.
					previous.join();
				}
				Long previousSeries53 = app.getTimeSeries().getConfigLong(53);
				Long previousSeries54 = app.getTimeSeries().getConfigLong(54);
				Long newSeries53 = 120000L;
				if (frequencyMillis > newSeries53) {
					newSeries53 = frequencyMillis;
				}
				app.getTimeSeries().setValue(53, newSeries53);
				app.getTimeSeries().setValue(54, newSeries53);
				firstUpload = false;
				try {
					Double lastLatitude = 0.0;
					Double lastLongitude = 0.0;
					// The sleep is 3 s, or the frequency capped at 30 s, and the rest of the
					// frequency is slept after the upload. Example: a frequency of 60000 sleeps
					// 30000 and then 30000 more; a frequency of 2000 sleeps 3000 with no extra
					// wait.
					Long sleepTime = 3000L;
					if (frequencyMillis > sleepTime) {
						sleepTime = Math.min(frequencyMillis, 30000L);
					}
					// Runs while the elapsed time is less than the duration: startTime > now -
					// duration.
					while (startTime > Clock.getServerTime() - durationMillis) {
						if (!app.getApproval().isWaiting()) {
							app.getLocationTracker().startUpdates(false, true);
							app.getApproval().refresh();
							// A new scan starts only when no scan is running or pending and no
							// results are waiting.
							if (!app.getWifiController().hasResults() && !app.getWifiController().isScanning() && !app.getWifiController().isPending()) {
								app.getWifiController().startScan();
							}
							sleep(sleepTime);
							// Uploads only after a move of more than 10 from the last upload
							// point; the first pass compares against 0,0.
							if (app.getLocationTracker().distanceToLocation(lastLatitude, lastLongitude) > 10) {
								lastLatitude = app.getLocationTracker().getLatitude();
								lastLongitude = app.getLocationTracker().getLongitude();
								uploadData(firstUpload);
							}
							if (frequencyMillis > sleepTime) {
								sleep(frequencyMillis - sleepTime);
							}
						} else {
							Logger.info("Wait for approval grace period to finish");
							// While approval is waiting, the loop checks again every 30 s.
							sleep(30000);
						}
					}
		    	} catch (InterruptedException ie) {
				} catch (Throwable e) {
					Logger.error(e);
				}
				// Reached after an interrupt too, so the saved series values are always restored,
				// and the persisted flag too while this is still the current thread.
				app.getTimeSeries().setValue(53, previousSeries53);
				app.getTimeSeries().setValue(54, previousSeries54);
				firstUpload = true;
				if (thread == this) {
					thread = null;
					recording = false;
					app.getSettings().setBoolean("RecordingScans", recording);
					app.getSettings().save();
				}
			} catch (Throwable e) {
				Logger.error(e);
			}
			Logger.info("End recording scans thread");
			Logger.flush();
		}
	}
}
