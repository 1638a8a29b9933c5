/*
 * Records periodic samples of Wi-Fi state, speed-test throughput, location and mobile and Wi-Fi
 * byte counters into the data-usage table for a bounded recording window. start() stores the
 * window and the sampling intervals, then launches a RecordingThread. That thread loops until the
 * window closes, stopRecording() interrupts it or the recording flag is cleared, calling
 * recordUsage() at gaps that alternate between the coarse and fine frequencies. Each setter
 * commits its value to the app's settings at once, and getters load the stored values once through
 * ensureLoaded(), so the constructor resumes a recording that was still active. flushRecords()
 * prunes old rows and runs report triggers.
 */
package com.rallerix.library;

import android.os.Handler;

import java.util.ArrayList;

public class DataUsageRecorder
{
    /**
     * Static and registered with the dispatcher only by the first instance; it reaches the
     * recorder through that instance's app and its getDataUsageRecorder(), not through the
     * instance itself.
     */
    private static NetworkEventDispatcher.NoOpNetworkListener resetListener = null;

	// Dependencies
	private BandwidthManager app;
	private Handler handler;
	
	// State
	private Boolean loaded; // True until the settings have been loaded
	private Boolean recording;
	/**
	 * Server time when the current recording window started; the thread keeps running while ticks
	 * is later than now minus duration.
	 */
	private Long ticks;
	/**
	 * Length of the recording window in milliseconds; Long.MAX_VALUE keeps the loop going until
	 * recording is stopped.
	 */
	private Long duration;
	/**
	 * When true, each sample runs the loaded speed test instead of the plain one.
	 */
	private Boolean loadedSpeed;
	/**
	 * Milliseconds slept between loop checks and before each sample; also the lower bound for the
	 * fine, coarse and last frequencies. It is never persisted.
	 */
	private Long pollInterval;
	/**
	 * Target gaps between samples, in milliseconds; the defaults give 5 and 25 minutes.
	 */
	private Long fineFrequency;
	private Long coarseFrequency;
	/**
	 * Server time of the last sample; 0 means none yet, so the next loop check samples at once.
	 */
	private Long lastTicks;
	/**
	 * Gap chosen after the last sample; the initial 0 equals neither the fine nor the coarse
	 * value, so the first sample is followed by a coarse gap.
	 */
	private Long lastFrequency;
	private Long maxRecords; // Maximum number of records to keep in the data store
	
	// Volatile state
	private RecordingThread recordingThread;
	
	public DataUsageRecorder(BandwidthManager app)
	{

		// The no-argument Handler binds to the Looper of the constructing thread, so the recorder
		// must be built on a thread that has one.
		this.handler = new Handler();
		this.loaded = true;
		this.recordingThread = null;
		this.recording = false;
		this.ticks = 0L;
		this.duration = Long.MAX_VALUE;
		this.loadedSpeed = false;
		this.pollInterval = 30000L;
		this.fineFrequency = 300000L;
		this.coarseFrequency = 1500000L;
		this.lastTicks = 0L;
		this.lastFrequency = 0L;
		this.maxRecords = 1000L;

		// Dependencies
		this.app = app;
		
		// getRecording() triggers the one-time settings load, so a recording flag left true in the
		// stored settings restarts the thread here.
		if (this.getRecording())
		{
			this.startRecordingThread();
		}
		this.registerCounterListener();
	}
	

	/**
	 * Loads the stored settings on the first call only; the flag is then cleared so later getters
	 * return the in-memory values.
	 */
	public void ensureLoaded()
	{
		if (this.loaded)
		{
			this.loadSettings();
			this.loaded = false;
		}
	}
	
	/**
	 * Each read falls back to the current field value, so a missing key keeps the constructor
	 * default; pollInterval and maxRecords are not read.
	 */
	public void loadSettings()
	{
		this.recording = this.app.getSettings().readBoolean("DataUsageRecording", this.recording);
		this.ticks = this.app.getSettings().readLong("DataUsageTicks", this.ticks);
		this.duration = this.app.getSettings().readLong("DataUsageDuration", this.duration);
		this.loadedSpeed = this.app.getSettings().readBoolean("DataUsageLoadedSpeed", this.loadedSpeed);
		this.fineFrequency = this.app.getSettings().readLong("DataUsageFineFrequency", this.fineFrequency);
		this.coarseFrequency = this.app.getSettings().readLong("DataUsageCoarseFrequency", this.coarseFrequency);
		this.lastTicks = this.app.getSettings().readLong("DataUsageLastTicks", this.lastTicks);
		this.lastFrequency = this.app.getSettings().readLong("DataUsageLastFrequency", this.lastFrequency);
	}
	
	/**
	 * Writes every stored field and commits once, whereas each individual setter commits its own
	 * key.
	 */
	public void saveSettings()
	{
		this.app.getSettings().writeBoolean("DataUsageRecording", this.recording);
		this.app.getSettings().writeLong("DataUsageTicks", this.ticks);
		this.app.getSettings().writeLong("DataUsageDuration", this.duration);
		this.app.getSettings().writeBoolean("DataUsageLoadedSpeed", this.loadedSpeed);
		this.app.getSettings().writeLong("DataUsageFineFrequency", this.fineFrequency);
		this.app.getSettings().writeLong("DataUsageCoarseFrequency", this.coarseFrequency);
		this.app.getSettings().writeLong("DataUsageLastTicks", this.lastTicks);
		this.app.getSettings().writeLong("DataUsageLastFrequency", this.lastFrequency);
		this.app.getSettings().commit();
	}

	public void reset()
	{
	}

	/**
	 * Getters below call ensureLoaded() first; setters update the field and commit that single key
	 * immediately.
	 */
	private Boolean getRecording()
	{
		this.ensureLoaded();
		return this.recording;
	}
	
	private void setRecording(Boolean recording)
	{
		this.recording = recording;
		this.app.getSettings().writeBoolean("DataUsageRecording", this.recording);
		this.app.getSettings().commit();
	}

	private Long getTicks()
	{
		this.ensureLoaded();
		return this.ticks;
	}
	
	private void setTicks(Long ticks)
	{
		this.ticks = ticks;
		this.app.getSettings().writeLong("DataUsageTicks", this.ticks);
		this.app.getSettings().commit();
	}
	
	private Long getDuration()
	{
		this.ensureLoaded();
		return this.duration;
	}
	
	private void setDuration(Long duration)
	{
		this.duration = duration;
		this.app.getSettings().writeLong("DataUsageDuration", this.duration);
		this.app.getSettings().commit();
	}
	
	private Boolean getLoadedSpeed()
	{
		this.ensureLoaded();
		return this.loadedSpeed;
	}
	
	private void setLoadedSpeed(Boolean loadedSpeed)
	{
		this.loadedSpeed = loadedSpeed;
		this.app.getSettings().writeBoolean("DataUsageLoadedSpeed", this.loadedSpeed);
		this.app.getSettings().commit();
	}

	public Long getFineFrequency()
	{
		this.ensureLoaded();
		return this.fineFrequency;
	}
	
	private void setFineFrequency(Long fineFrequency)
	{
		this.fineFrequency = fineFrequency;
		// Clamped to pollInterval: a request of 10000 ms is stored as 30000 ms, since the loop
		// checks no more often than it polls.
		if (this.fineFrequency < this.pollInterval) this.fineFrequency = this.pollInterval;
		this.app.getSettings().writeLong("DataUsageFineFrequency", this.fineFrequency);
		this.app.getSettings().commit();
	}

	public Long getCoarseFrequency()
	{
		this.ensureLoaded();
		return this.coarseFrequency;
	}
	
	private void setCoarseFrequency(Long coarseFrequency)
	{
		this.coarseFrequency = coarseFrequency;
		if (this.coarseFrequency < this.pollInterval) this.coarseFrequency = this.pollInterval;
		this.app.getSettings().writeLong("DataUsageCoarseFrequency", this.coarseFrequency);
		this.app.getSettings().commit();
	}

	private Long getLastTicks()
	{
		this.ensureLoaded();
		return this.lastTicks;
	}
	
	private void setLastTicks(Long lastTicks)
	{
		this.lastTicks = lastTicks;
		this.app.getSettings().writeLong("DataUsageLastTicks", this.lastTicks);
		this.app.getSettings().commit();
	}

	private Long getLastFrequency()
	{
		this.ensureLoaded();
		return this.lastFrequency;
	}
	
	private void setLastFrequency(Long lastFrequency)
	{
		this.lastFrequency = lastFrequency;
		if (this.lastFrequency < this.pollInterval) this.lastFrequency = this.pollInterval;
		this.app.getSettings().writeLong("DataUsageLastFrequency", this.lastFrequency);
		this.app.getSettings().commit();
	}

	private void registerCounterListener()
    {
        if (DataUsageRecorder.resetListener == null)
        {
            DataUsageRecorder.resetListener = new NetworkEventDispatcher.NoOpNetworkListener()
            {
                /**
                 * Handle the notification of a counter reset
                 */
                @Override
                public void onCountersReset()
                {
                    try
                    {
                        if (DataUsageRecorder.this.app != null)
                        {
                            DataUsageRecorder.this.app.getDataUsageRecorder().reset();
                        }
                    } catch (Throwable e)
                    {
                        Logger.logException(e);
                    }
                }
            };

            this.app.getDispatcher().addListener(DataUsageRecorder.resetListener);
        }
    }

	/**
	 * Ignored while a thread is running. lastTicks is reset to 0 so the thread samples on its
	 * first pass, while lastFrequency keeps its stored value and the coarse and fine alternation
	 * carries on from it.
	 */
	public void start(Long duration, Long coarseFrequency, final Long fineFrequency, final Boolean loadedSpeed)
	{
		if (this.recordingThread == null)
		{
			this.setTicks(Clock.getServerTime());
			this.setDuration(duration);
			this.setCoarseFrequency(coarseFrequency);
			this.setFineFrequency(fineFrequency);
			this.setLoadedSpeed(loadedSpeed);
			this.setLastTicks(0L);
			this.startRecordingThread();
		}
	}
	
	private void startRecordingThread()
	{
		// With opt-out flag 65536 set, this returns before marking recording, so nothing is
		// started or stored.
		if (OptOutFlags.hasOptOutFlag(65536L)) return;
		
        this.setRecording(true);

		if (this.recordingThread == null)
		{
			this.recordingThread = new RecordingThread();
			if (this.recordingThread != null) this.recordingThread.start();
		}
	}
	
	public void stopRecording()
	{
		if (this.recordingThread != null)
		{
			// Interrupting wakes the thread from sleep with InterruptedException. Because the
			// reference is cleared first, the thread skips its own cleanup, and the flag is
			// cleared here instead.
			try {this.recordingThread.interrupt();} catch (Exception e) {};
			this.recordingThread = null;
		}
        this.setRecording(false);
	}

	class RecordingThread extends Thread
	{
		@Override
		public void run()
		{
		    Logger.startThread("RecordDataUsage");

			Logger.log("Start recording data usage thread");
			
			try
			{
				while (DataUsageRecorder.this.app == null) this.sleep(1000L);
				// Waits, checking every second, until each dependency that recordUsage() reads
				// through the app exists.
				while 
				(
					DataUsageRecorder.this.app.getDeviceInfo() == null || 
					DataUsageRecorder.this.app.getWifiController() == null ||
					DataUsageRecorder.this.app.getLocationTracker() == null ||  
					DataUsageRecorder.this.app.getDataStore() == null 
				)
				{
					this.sleep(1000L);
				}
				
		        // With ticks = T and duration = 3600000, the loop ends once server time passes T +
		        // 3600000. With duration Long.MAX_VALUE, now minus duration lies far below any
		        // ticks, so only the flag or an interrupt ends it.
		        while (DataUsageRecorder.this.recording && DataUsageRecorder.this.getTicks() > Clock.getServerTime() - DataUsageRecorder.this.duration)
		        {
		        	// Wait for poll interval
		        	if (DataUsageRecorder.this.getLastTicks() <= Clock.getServerTime() - (DataUsageRecorder.this.getLastFrequency() - DataUsageRecorder.this.pollInterval))
		        	{
		        		// While approval is pending, no sample is taken, and the next check comes
		        		// after 30 s plus the trailing pollInterval.
		        		if (DataUsageRecorder.this.app.getApproval().isPending() == false)
		        		{
			        		DataUsageRecorder.this.app.getLocationTracker().startUpdates(true, true);
			        		
			            	// Sleeping pollInterval after starting location updates gives them
			            	// time before the sample, so the check above fires pollInterval early.
			            	// With a coarse gap of 1500000 and pollInterval 30000, the check
			            	// passes 1470000 ms after the last sample, and the next sample lands
			            	// about 1500000 ms after it.
			            	this.sleep(DataUsageRecorder.this.pollInterval);
			            	DataUsageRecorder.this.recordUsage(DataUsageRecorder.this.getLoadedSpeed());
			            	// Stamped after recordUsage returns, so the time spent on the speed
			            	// test does not shorten the next gap.
			            	DataUsageRecorder.this.setLastTicks(Clock.getServerTime());
			            	// After a coarse gap the next is fine and the other way round, giving
			            	// 25, 5, 25 and so on minutes with the defaults.
			            	if (DataUsageRecorder.this.getLastFrequency().equals(DataUsageRecorder.this.getCoarseFrequency()))
			            	{
			            		DataUsageRecorder.this.setLastFrequency(DataUsageRecorder.this.getFineFrequency());
			            	}
			            	else
			            	{
			            		DataUsageRecorder.this.setLastFrequency(DataUsageRecorder.this.getCoarseFrequency());
			            	}
		
			            	Logger.log("Next data usage recording in " + FormatUtil.formatDuration(DataUsageRecorder.this.getLastFrequency()));
		        		}
		        		else
		        		{
		        			Logger.log("Waiting for approval to finish initializing");
			            	this.sleep(30 * 1000L);
		        		}
		        	}
		    		
	            	// This trailing sleep sets the check granularity: the condition above is
	            	// tested at most once per pollInterval.
	            	this.sleep(DataUsageRecorder.this.pollInterval);
		        }
			}
			catch (InterruptedException e) // Interrupted by stopRecording
			{
			}
			catch (Throwable e) 
			{
				Logger.logException(e);
			}
			
			// Runs on every exit unless a newer thread has replaced this one, so an expired or failed
			// recording is not resumed after restart.
			if (DataUsageRecorder.this.recordingThread == this)
			{
				DataUsageRecorder.this.recordingThread = null;
	            DataUsageRecorder.this.setRecording(false);
			}

            Logger.log("End recording data usage thread"); 

			Logger.endThread();
		}
	}
	
	/**
	 * Adds one row per call. It is skipped when opted out or when the table already holds
	 * maxRecords rows, and stays blocked until rows are removed.
	 */
	public void recordUsage(Boolean refresh)
	{
		try
		{
			if (OptOutFlags.hasOptOutFlag(65536L)) return;
    		if (this.app.getDataUsagesTable().getDataUsages().size() >= this.maxRecords) return; // Block recording if already full
			
			Logger.log("Record usage");
			
			// Counters are refreshed first so that the byte totals read below are current.
			this.app.getBandwidthCounter().updateCounters();
			
			ArrayList<DataUsagesTable.DataUsage> userRecords = new ArrayList<DataUsagesTable.DataUsage>();
			// Speed-test failures are swallowed so the row is still written with whatever
			// getSpeed() then returns.
			try
			{
				if (refresh)
				{
					this.app.getSpeedTest().measureLoadedSpeed();
				}
				else
				{
					this.app.getSpeedTest().measureSpeed();
				}
			} 
			catch (Exception e) 
			{
			}
			{
				DataUsagesTable.DataUsage record = this.app.getDataUsagesTable().createDataUsage();
				record.time = Clock.getServerTime();
				record.ssid = this.app.getDeviceInfo().getSsid();
				record.bssid = this.app.getWifiController().getBssid();
				record.frequency = this.app.getWifiController().getFrequency();
				record.wifirssi = this.app.getDeviceInfo().getRssi();
				record.linkSpeed = this.app.getWifiController().getLinkSpeed();
				{
					// The speed-test value multiplied by 8.
					record.throughput = this.app.getSpeedTest().getSpeed() * 8L;
				}
				record.latitude = this.app.getLocationTracker().getLatitude();
				record.longitude = this.app.getLocationTracker().getLongitude();
				record.accuracy = this.app.getLocationTracker().getAccuracy();

				// Each row gets two byte entries, MOBILE and WIFI, each holding the received and
				// sent totals from the bandwidth counter.
				DataUsagesTable.DataUsageByte dc = null;

				// Mobile
				dc = this.app.getDataUsagesTable().createDataUsageByte();
				dc.name = "MOBILE";
				dc.rxbytes = this.app.getBandwidthCounter().getMobileRxBytes();
				dc.txbytes = this.app.getBandwidthCounter().getMobileTxBytes();
				record.bytes.add(dc);

				// WiFi
				dc = this.app.getDataUsagesTable().createDataUsageByte();
				dc.name = "WIFI";
				dc.rxbytes = this.app.getBandwidthCounter().getWifiRxBytes();
				dc.txbytes = this.app.getBandwidthCounter().getWifiTxBytes();
				record.bytes.add(dc);
				
				userRecords.add(record);
			}
			this.app.getDataUsagesTable().addDataUsages(userRecords);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}
	public void flushRecords()
	{
		try
		{
			// Runs only when the table holds more than one row; it deletes rows older than
			// time-series config 109, then runs the report triggers.
			if (this.app.getDataUsagesTable().getDataUsages().size() > 1)
			{
				this.app.getDataUsagesTable().removeDataUsagesOlderThan(this.app.getTimeSeries().getConfigLong(109));
				this.app.getReportRegistry().runTriggers();
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

}
