package com.rallerix.library;

import java.util.ArrayList;

public class SpeedTest extends NetworkCheck {

    //Track measurement function settings
    private Boolean settingsLoaded = true;

    //Throughput measurement
    private MeasureThread measureThread = null;
    /**
     * Samples throughput about once a second, keeping the largest sample in peakSpeed, until
     * interrupted or sampleIntervalMs (4000 ms) has passed since it started.
     */
    class MeasureThread extends Thread { //Thread to sample throughput
        public void run() {
            Logger.beginThread("MeasureThroughput");
            try {
                //While not yet time to end the test, sample speed
                Long measureStart = Clock.getServerTime();
                // The loop runs while less than sampleIntervalMs has elapsed, so with the
                // one-second sleep an uninterrupted thread takes at most about four samples.
                while (measureStart > Clock.getServerTime() - sampleIntervalMs) {
                    Long previous = app.getBandwidthCounter().getCounterBase();
                    app.getBandwidthCounter().refresh();
                    // A sample is taken only when refresh left the counter base unchanged, because
                    // throughput computed across a counter reset is not valid.
                    if (app.getBandwidthCounter().getCounterBase().equals(previous)) {
                        Long downloadThroughput = app.getBandwidthCounter().getDownloadThroughput();
                        Long overallThroughput = app.getBandwidthCounter().getOverallThroughput();
                        // Without a connection, only download throughput is counted.
                        if (!app.getWifiController().isConnected()) {
                            overallThroughput = downloadThroughput;
                        }
                        peakSpeed = Math.max(peakSpeed, overallThroughput);
                        Logger.log("Speed sample " + FormatUtil.formatBitrate(overallThroughput, 1));
                    } else {
                        Logger.log("Counter reset during speed test");
                    }
                    sleep(1000);
                }
            } catch (InterruptedException e) {
                //Stopped
            } catch (Throwable t) {
                Logger.error(t);
            }
            // Clears the field on exit so that a later startMeasureThread creates a new sampler.
            measureThread = null;
            Logger.endThread();
        }
    }

    private Long sampleIntervalMs = 4000L;
    private Boolean loadActive = false;
    private Long peakSpeed = 0L;
    private Long defaultLoadDuration = 3000L; //Load for 3 seconds
    private Long extendedLoadDuration = 10000L; //Used for the retry attempt
    private String loadUrl = "";
    private Long loadTimeBudget = 0L; //Duration of the load
    private Long targetSpeed = 0L; //Target intended to reach during the test, more than this can end the test early

    private Integer getCount = 0;
    private Integer maxGetRatio = 6; //Maximum gets per second of load
    /**
     * Runs performLoadRequests beside the calling thread, sharing loadUrl, loadTimeBudget,
     * targetSpeed and getCount with it.
     */
    class LoadThread extends Thread { //Threads used to apply load
        public void run() {
            Logger.beginThread("LoadThroughput");
            try {
                performLoadRequests();
            } catch (Throwable t) {
                Logger.error(t);
            }
            measureThread = null;
            Logger.endThread();
        }
    }

    //Speed checks
    private Boolean checkRunning = false;
    private SpeedCheckThread checkThread = null;
    /**
     * Runs one speed check: ambient and loaded samples during the check window, one longer retry,
     * an ongoing check until the threshold is passed, then ambient sampling while the network
     * stays available.
     */
    class SpeedCheckThread extends Thread { //Thread to conduct speed check
        public void run() {
            Logger.beginThread("SpeedCheck");
            Logger.log("Start speed check thread");
            try {
                //Run speed check
                Long startTime = Clock.getServerTime();
                String primaryLoadUrl = "";
                // The "speedtest" asset is the primary URL and "speedtest2" the secondary one;
                // either stays empty when its asset is missing.
                AssetsTable.Asset speedTestAsset = app.getAssetsTable().findByTag("speedtest");
                if (speedTestAsset != null) {
                    primaryLoadUrl = speedTestAsset.url;
                }
                String secondaryLoadUrl = "";
                speedTestAsset = app.getAssetsTable().findByTag("speedtest2");
                if (speedTestAsset != null) {
                    secondaryLoadUrl = speedTestAsset.url;
                }

                //Wait for the connection unless already connected behind a captive portal
                if (!app.getWifiController().isConnected() || !app.getCaptivePortalManager().isReady() || !app.getCaptivePortalManager().isCaptivePortal()) {
                    //Wait for window and checks
                    while (startTime > Clock.getServerTime() - checkWindow || app.getConfigLoader().isActive() || !app.getCaptivePortalManager().isReady() || app.getCaptivePortalManager().isCaptivePortal()) {
                        //Reset run time
                        if (app.getWifiController().isConnected() && app.getReportRegistry().isOnline() && app.getCaptivePortalManager().isReady() && !app.getCaptivePortalManager().isCaptivePortal()) {
                            startTime = Clock.getServerTime();
                            Logger.log("Starting speed check");
                            break;
                        }

                        sleep(pollDelay);
                    }

                    //Stop if no longer available or not ready
                    if (!app.getWifiController().isWifiConnected() || !app.getCaptivePortalManager().isReady() || app.getCaptivePortalManager().isCaptivePortal()) {
                        return;
                    }
                }
                // When connected, the check window restarts from now.
                if (app.getWifiController().isConnected()) {
                    startTime = Clock.getServerTime();
                }
                Boolean isAuthorized = false;

                //Measure during the check window or while waiting for captive portal sign in
                while (app.getWifiController().isWifiConnected() && (startTime > Clock.getServerTime() - checkWindow || !app.getCaptivePortalManager().isReady() || app.getCaptivePortalManager().isCaptivePortal())) {
                    //Wait for captive portal sign in
                    if (app.getCaptivePortalManager().isCaptivePortal()) {
                        Logger.log("Waiting for captive portal to be signed in");
                        // Waits 10 s here; after the check window, captive portal waits use
                        // captiveWaitDelay (30 s).
                        sleep(captivePortalDelay);
                        continue;
                    }

                    //Establish ambient
                    Long ambientThroughput = measureAmbientSpeed();
                    // A negative measuredSpeed marks an ambient value. The larger magnitude wins:
                    // with -2,000,000 stored, an ambient 1,500,000 leaves it as -2,000,000.
                    measuredSpeed = Math.abs(measuredSpeed) > ambientThroughput ? measuredSpeed : -ambientThroughput;
                    if (Math.abs(measuredSpeed) > speedThreshold) {
                        Logger.log("Check complete: Ambient speed is above the threshold of " + FormatUtil.formatBitrate(speedThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(measuredSpeed), 1));
                        break;
                    }
                    // Stops before applying load once the window has passed or the network is
                    // gone.
                    if (!(app.getWifiController().isWifiConnected() && startTime >= Clock.getServerTime() - checkWindow)) {
                        break;
                    }

                    //Load with main speed URL
                    Long newThroughput = loadSpeed(primaryLoadUrl, defaultLoadDuration, speedThreshold);
                    // Any positive loaded result counts as authorized, and that rules out the
                    // extended retry below.
                    if (newThroughput > 0) {
                        isAuthorized = true;
                    }
                    measuredSpeed = Math.abs(measuredSpeed) > newThroughput ? measuredSpeed : newThroughput;

                    //Was secondary needed
                    if (Math.abs(measuredSpeed) > speedThreshold) {
                        Logger.log("Check complete: Loaded speed to primary source is above the threshold of " + FormatUtil.formatBitrate(speedThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(measuredSpeed), 1));
                        break;
                    }
                    if (!(app.getWifiController().isWifiConnected() && startTime >= Clock.getServerTime() - checkWindow)) {
                        break;
                    }

                    //Needs a secondary url to be defined
                    if (secondaryLoadUrl.length() <= 0) {
                        sleep(captivePortalDelay);
                        continue;
                    }

                    //Load with a secondary data source, same code above
                    newThroughput = loadSpeed(secondaryLoadUrl, defaultLoadDuration, speedThreshold);
                    if (newThroughput > 0) {
                        isAuthorized = true;
                    }
                    measuredSpeed = Math.abs(measuredSpeed) > newThroughput ? measuredSpeed : newThroughput;

                    if (Math.abs(measuredSpeed) > speedThreshold) {
                        Logger.log("Check complete: Loaded speed to secondary source is above the threshold of " + FormatUtil.formatBitrate(speedThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(measuredSpeed), 1));
                        break;
                    }
                    if (!(app.getWifiController().isWifiConnected() && startTime >= Clock.getServerTime() - checkWindow)) {
                        break;
                    }

                    //Failed but still in the window so wait before another load
                    sleep(captivePortalDelay);
                }

                //Second attempt at obtaining throughput
                if (app.getWifiController().isWifiConnected() && !app.getCaptivePortalManager().isCaptivePortal() && Math.abs(measuredSpeed) < speedThreshold && !isAuthorized) {
                    Logger.log("Failed to measure loaded speed, attempt one more time with a longer duration");

                    //Long duration on the primary repo
                    Long newThroughput = loadSpeed(primaryLoadUrl, extendedLoadDuration, speedThreshold);
                    measuredSpeed = Math.abs(measuredSpeed) > newThroughput ? measuredSpeed : newThroughput;
                }

                //Determine if we failed or succeeded and kick off an ongoing loop
                checkRunning = false;

                //Notify listeners we measured speed
                app.getDispatcher();
                // Listeners receive the signed value, where negative means ambient.
                NetworkEventDispatcher.notifyCapacityMeasured(measuredSpeed);
                if (Math.abs(measuredSpeed) <= speedThreshold) {
                    Logger.log("Speed check failed to achieve threshold of " + FormatUtil.formatBitrate(speedThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(measuredSpeed), 1) + ", so keep doing ongoing speed check until it passes");

                    //Ongoing speed check until it passes
                    Boolean isInitialCheck = false;
                    while (app.getWifiController().isWifiConnected()) {
                        //Wait for captive portal sign in
                        if (app.getCaptivePortalManager().isCaptivePortal()) {
                            Logger.log("Waiting for captive portal to be signed in");
                            sleep(captiveWaitDelay);
                            continue;
                        }

                        //Establish ambient
                        Long ambientThroughput = measureAmbientSpeed();
                        measuredSpeed = Math.abs(measuredSpeed) > ambientThroughput ? measuredSpeed : -ambientThroughput;

                        //Notify listeners we measured speed
                        app.getDispatcher();
                        NetworkEventDispatcher.notifyCapacityMeasured(measuredSpeed);
                        if (Math.abs(measuredSpeed) > speedThreshold) {
                            //Achieved the threshold
                            Logger.log("Check complete: Ambient speed is above the threshold of " + FormatUtil.formatBitrate(speedThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(measuredSpeed), 1));
                            break;
                        }

                        if (isInitialCheck) {
                            //Validate with a load
                            Long newThroughput = loadSpeed(primaryLoadUrl, defaultLoadDuration, speedThreshold);
                            measuredSpeed = Math.abs(measuredSpeed) > newThroughput ? measuredSpeed : newThroughput;

                            //Notify listeners we measured speed
                            app.getDispatcher();
                            NetworkEventDispatcher.notifyCapacityMeasured(measuredSpeed);

                            //Evaluate results
                            if (Math.abs(measuredSpeed) > speedThreshold) {
                                //Achieved the threshold so we're all good
                                Logger.log("Check complete: Loaded speed to primary source is above the threshold of " + FormatUtil.formatBitrate(speedThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(measuredSpeed), 1));
                                break;
                            }

                            sleep(longWaitDelay);
                            continue;
                        }

                        // Retries every 5 s while the config loader is active, otherwise every 60
                        // s.
                        if (app.getConfigLoader().isActive()) {
                            //Check every 5s while active
                            sleep(shortRetryDelay);
                        } else {
                            //Otherwise check every minute
                            sleep(longRetryDelay);
                        }
                    }
                }

                //Keep measuring ambient speed while available
                while (app.getWifiController().isWifiConnected()) {
                    //Wait for captive portal sign in
                    if (app.getCaptivePortalManager().isCaptivePortal()) {
                        Logger.log("Waiting for captive portal to be signed in");
                        sleep(captiveWaitDelay);
                        continue;
                    }

                    //Establish ambient
                    Long ambientThroughput = measureAmbientSpeed();
                    measuredSpeed = Math.abs(measuredSpeed) > ambientThroughput ? measuredSpeed : -ambientThroughput;

                    //Notify listeners we measured speed
                    app.getDispatcher();
                    NetworkEventDispatcher.notifyCapacityMeasured(measuredSpeed);

                    //Sleep before measuring again
                    sleep(idleDelay);
                }
            } catch (InterruptedException e) {
                //Thread stopped
            } catch (Throwable t) {
                //Log error and exit
                Logger.error(t);
            } finally {
                // Runs on every exit path, including the early return and interrupts, so a new
                // check can be launched.
                synchronized (lock) {
                    //Mark as stopped
                    checkThread = null;
                    checkRunning = false;
                }

                Logger.log("End speed check thread");
                Logger.endThread();
            }
        }
    }
    /**
     * Static, so checkThread and checkRunning updates from all instances share one monitor.
     */
    private static final Object lock = new Object();
    private Long speedThreshold = 0L;
    /**
     * Keeps the value with the largest magnitude; negative when that value came from an ambient
     * sample.
     */
    private Long measuredSpeed = 0L;

    //Waits
    private Long checkWindow = 30000L; //Window to keep checking speed after the start
    private Long pollDelay = 2000L; //Wait while polling for the connection
    private Long captivePortalDelay = 10000L; //Wait between checks during the check window
    private Long shortRetryDelay = 5000L; //Retry wait while active
    private Long longRetryDelay = 60000L; //Retry wait otherwise
    private Long longWaitDelay = 60000L * 2; //Wait for another long retry after another low speed check
    private Long captiveWaitDelay = 30000L; //Wait for captive portal sign in
    private Long idleDelay = 120000L; //Wait between ongoing ambient measurements

    /**
     * isRecordingEnabled loads the stored settings first, so recording resumes only if it was left
     * enabled.
     */
    public SpeedTest(BandwidthManager controller) {
        super(controller);

        //Kick off record thread
        if (isRecordingEnabled()) {
            startRecordThread();
        }
    }

    //Initialize speed recording settings
    public void initialize() {
        // loadSettings runs only on the first call; the flag is then cleared.
        if (settingsLoaded) {
            //Load record settings
            loadSettings();

            settingsLoaded = false;
        }
    }

    //Load speed recording settings
    public void loadSettings() {
        //Load record settings
        recordingEnabled = app.getSettings().getBoolean("SpeedRecording", recordingEnabled);
        recordTicks = app.getSettings().getLong("SpeedTicks", recordTicks);
        recordDuration = app.getSettings().getLong("SpeedDuration", recordDuration);
        recordFrequency = app.getSettings().getLong("SpeedFrequency", recordFrequency);
        recordLastTicks = app.getSettings().getLong("SpeedLastTicks", recordLastTicks);
    }

    //Save speed recording settings
    public void saveSettings() {
        //Save record settings
        app.getSettings().putBoolean("SpeedRecording", recordingEnabled);
        app.getSettings().putLong("SpeedTicks", recordTicks);
        app.getSettings().putLong("SpeedDuration", recordDuration);
        app.getSettings().putLong("SpeedFrequency", recordFrequency);
        app.getSettings().putLong("SpeedLastTicks", recordLastTicks);
        app.getSettings().save();
    }

    //Sample ambient speed
    public Long measureAmbientSpeed() {
        //Sample without load for a second
        try {
            // startMeasureThread resets peakSpeed, so the result covers only this one-second
            // window.
            startMeasureThread();

            Thread.sleep(1000);

            stopMeasureThread();
            // Marks the last measurement as ambient for getLastSpeed.
            loadActive = false;
        } catch(Exception ex) {
            //Interrupted while sampling
        }

        Logger.log("Ambient Speed: " + FormatUtil.formatBitrate(peakSpeed, 1));
        return peakSpeed;
    }

    //Measure loaded speed with the default source
    public Long measureLoadedSpeed() {
        // An empty URL falls back to the "speedtest" asset, then to the built-in URL. A goal of 0
        // disables the early stop.
        return loadSpeed("", defaultLoadDuration, 0L);
    }

    //Start throughput load and sample
    private Long loadSpeed(String url, Long maxDuration, Long goalSpeed) {
        //Use default load if a reference one isn't provided
        if (url.length() == 0) {
            AssetsTable.Asset speedTestAsset = app.getAssetsTable().findByTag("speedtest");
            if (speedTestAsset != null) {
                url = speedTestAsset.url;
            }
        }

        //Fall back to the built-in URL
        if (url.length() == 0) {
            url = "http://cdn.example/_assets/speedtest/500k.bmp";
        }

        //Use the default load duration for durations of 1 second or less
        if (maxDuration <= 1000L) {
            maxDuration = defaultLoadDuration;
        }

        Logger.log("Apply load");
        // Measurement starts before the load threads so that peakSpeed is reset before traffic
        // begins.
        startMeasureThread();

        //Set up the load
        this.loadUrl = url;
        this.getCount = 0;
        this.loadTimeBudget = maxDuration;
        this.targetSpeed = goalSpeed;

        //Load on two extra threads
        LoadThread loadThread = new LoadThread();
        LoadThread loadThread2 = new LoadThread();
        loadThread.start();
        loadThread2.start();

        //Load on this thread too, then stop measuring
        performLoadRequests();
        // Measuring stops when this thread's loop ends, even if the two extra loaders are still
        // running.
        stopMeasureThread();

        //Mark the last measurement as loaded
        loadActive = true;

        //Obtain and return loaded speed
        Long loadedSpeed = peakSpeed;
        // getCount totals the gets from all three loaders.
        Logger.log("Loaded Speed: " + FormatUtil.formatBitrate(loadedSpeed, 1) + " (" + getCount.toString() + " gets of " + url + ")");
        return loadedSpeed;
    }

    //Get the last speed measurement
    public Long getLastSpeed() {
        //Negative if the last measurement was ambient
        return (loadActive ? 1 : -1) * peakSpeed;
    }

    //Start measure thread
    private void startMeasureThread() {
        // Stops any previous sampler first, so the next check sees a null field and a fresh thread
        // resets peakSpeed.
        stopMeasureThread();
        if (measureThread == null) {
            //Reset the counters and kick off the thread
            app.getBandwidthCounter().refresh();
            loadActive = false;
            peakSpeed = 0L;

            measureThread = new MeasureThread();
            if (measureThread != null) {
                measureThread.start();
            }
        }
    }

    //Stop measure thread
    private void stopMeasureThread() {
        if (measureThread != null) {
            try {
                measureThread.interrupt();
            } catch (Exception ex) {
                // Do nothing
            }

            measureThread = null;
        }
    }

    //Repeatedly get the load URL until the load duration passes
    private void performLoadRequests() {
        try {
            //Do gets
            Long startTime = Clock.getServerTime();
            String response;
            Integer errorCount = 0;

            // Each loader times its own budget from its own start time.
            while (Clock.getServerTime() - startTime < loadTimeBudget) {
                //Exit if speed improved
                if (targetSpeed != 0 && peakSpeed >= targetSpeed) {
                    Logger.log("Load ended early, already achieved more than " + FormatUtil.formatBitrate(targetSpeed, 1) + " with " + FormatUtil.formatBitrate(peakSpeed, 1));
                    return;
                }

                //Increment count and get again
                getCount += 1;
                // The request timeout is the remaining budget in ms. No request is sent once that
                // reaches zero or less.
                Integer timeout = (int) (loadTimeBudget - (Clock.getServerTime() - startTime));
                if (timeout > 0) {
                    response = app.getReportRegistry().sendWithOptions(loadUrl, app.getReportRegistry().getDefaultRetries(), 1000, timeout, false, "", "", "", "", false);
                    // Responses that are empty or start with "{" count as errors. Three in a row
                    // end this loader, with 100 ms between attempts, and a good response resets
                    // the count.
                    if (response.length() != 0 && !response.substring(0, 1).equals("{")) {
                        errorCount = 0;
                    } else {
                        //Empty or error response
                        errorCount += 1;
                        if (errorCount >= 3) {
                            return;
                        } else {
                            Thread.sleep(100);
                        }
                    }
                }

                //Stop once enough gets were made for the duration
                if (getCount >= maxGetRatio * loadTimeBudget / 1000) {
                    return;
                }
            }
        } catch (InterruptedException ex) {
            //Expected if thread is stopped before load from speed check completes
        }
    }

    public Boolean isCheckRunning() {
        return checkRunning;
    }

    public void restartSpeedCheck(Long maxBandwidth) {
        //Start speed check and restart if already in progress
        launchSpeedCheck(true, maxBandwidth);
    }

    public void startSpeedCheck(Long maxBandwidth) {
        //Start speed check but allow existing one to complete
        launchSpeedCheck(false, maxBandwidth);
    }

    private void launchSpeedCheck(Boolean restart, Long maxBandwidth) {
        // Without restart, a check that is already running is left alone.
        if (checkThread == null || restart) {
            //Stop running check
            if (checkThread != null) {
                stopSpeedCheck();
            }

            //Reset throughput counters
            app.getBandwidthCounter().refresh();

            // The threshold and result are reset before the thread starts, because the thread
            // reads them.
            speedThreshold = maxBandwidth;
            measuredSpeed = 0L;

            //Load speed thread setup
            synchronized (lock) {
                //Mark running
                checkRunning = true;

                //Kick off check thread
                checkThread = new SpeedCheckThread();
                if (checkThread != null) {
                    checkThread.start();
                }
            }
        }
    }

    public void stopSpeedCheck() {
        synchronized (lock) {
            if (checkThread != null) {
                try {
                    // Clears the fields immediately without waiting for the thread to finish its
                    // finally block.
                    checkThread.interrupt();
                } catch (Exception ex) {
                    // Do nothing
                }
                checkThread = null;
                checkRunning = false;
            }
        }
    }

    //Speed recording
    private RecordSpeedThread recordThread = null;
    private Boolean recordingEnabled = false;
    private Long recordTicks = 0L;
    private Long recordInterval = 30000L;
    /**
     * Long.MAX_VALUE keeps getServerTime() - recordDuration far below any tick, so recording
     * continues until it is stopped.
     */
    private Long recordDuration = Long.MAX_VALUE;
    /**
     * 2 minutes between recordings.
     */
    private Long recordFrequency = 1000L * 60 * 2;
    private Long recordLastTicks = 0L;

    public Boolean isRecordingEnabled() {
        initialize();

        return recordingEnabled;
    }

    /**
     * Each setter persists its value immediately.
     */
    public void setRecordingEnabled(Boolean enabled) {
        recordingEnabled = enabled;

        app.getSettings().putBoolean("SpeedRecording", recordingEnabled);
        app.getSettings().save();
    }

    public Long getRecordTicks() {
        initialize();

        return recordTicks;
    }

    public void setRecordTicks(Long ticks) {
        recordTicks = ticks;

        app.getSettings().putLong("SpeedTicks", recordTicks);
        app.getSettings().save();
    }

    public Long getRecordLastTicks() {
        initialize();

        return recordLastTicks;
    }

    public void setRecordLastTicks(Long ticks) {
        recordLastTicks = ticks;

        app.getSettings().putLong("SpeedLastTicks", recordLastTicks);
        app.getSettings().save();
    }

    public void setRecordDuration(Long duration) {
        recordDuration = duration;

        app.getSettings().putLong("SpeedDuration", recordDuration);
        app.getSettings().save();
    }

    public Long getRecordFrequency() {
        initialize();

        return recordFrequency;
    }

    public void setRecordFrequency(Long frequency) {
        recordFrequency = frequency;

        app.getSettings().putLong("SpeedFrequency", recordFrequency);
        app.getSettings().save();
    }

    /**
     * The recordFrequency parameter shadows the field and is what gets stored.
     */
    public void startRecording(Long initialLength, Long recordFrequency) {
        // Only when no recorder is running. A last-ticks value of 0 makes the first recording due
        // right away.
        if (recordThread == null) {
            setRecordTicks(Clock.getServerTime());
            setRecordDuration(initialLength);
            setRecordFrequency(recordFrequency);
            setRecordLastTicks(0L);
            startRecordThread();
        }
    }

    /**
     * Persists the enabled flag before starting, so the constructor resumes recording after a
     * restart.
     */
    private void startRecordThread() {
        //Mark recording enabled
        setRecordingEnabled(true);

        if (recordThread == null) {
            //Start speed recording thread
            recordThread = new RecordSpeedThread();
            if (recordThread != null) {
                recordThread.start();
            }
        }
    }

    public void stopRecording() {
        //Stop speed recording thread
        if (recordThread != null) {
            try {
                recordThread.interrupt();
            } catch (Exception ex) {
                // Do nothing
            }
            recordThread = null;
        }

        //Mark recording disabled
        setRecordingEnabled(false);
    }

    class RecordSpeedThread extends Thread { //Thread to read speed and record
        public void run() {
            Logger.beginThread("RecordSpeed");
            Logger.log("Start recording speed thread");
            try {
                //Wait for data store to be instantiated
                while (app == null) {
                    sleep(1000);
                }
                // Waits until every object used by recordSpeed exists.
                while (app.getDeviceInfo() == null || app.getWifiController() == null || app.getLocationTracker() == null || app.getDataStore() == null) {
                    sleep(1000);
                }

                //In a loop get speed then wait until the next recording
                while (recordingEnabled && getRecordTicks() > (Clock.getServerTime() - recordDuration)) {
                    //Record speed
                    if (getRecordLastTicks() <= (Clock.getServerTime() - (getRecordFrequency() - recordInterval))) {
                        //Load speed and record it when there's approval
                        if (app.getApproval().isInitializing()) {
                            Logger.log("Waiting for approval to finish initializing");
                            sleep(30000L);
                        } else {
                            // Requests an update from the location tracker, whose latitude, longitude and
                            // accuracy are stored with the record, and waits recordInterval before
                            // measuring.
                            app.getLocationTracker().startUpdates(true, true);
                            sleep(recordInterval);
                            recordSpeed();
                            setRecordLastTicks(Clock.getServerTime());
                            Logger.log("Next speed recording in " + FormatUtil.formatDuration(getRecordFrequency()));
                        }
                    }

                    //Wait until next speed record interval
                    Long sleepTime = (getRecordFrequency() - recordInterval) - (Clock.getServerTime() - getRecordLastTicks());
                    if (sleepTime > 0) {
                        sleep(sleepTime);
                    }
                }
            } catch (InterruptedException e) {
                //Stopped
            } catch (Throwable t) {
                Logger.error(t);
            }
            // Any exit, including the end of the duration, turns recording off and saves that
            // setting.
            recordThread = null;
            setRecordingEnabled(false);
            Logger.log("End recording speed thread");
            Logger.endThread();
        }
    }

    public void recordSpeed() {
        //Load speed and record to the database
        ArrayList<SpeedTable.Speed> speeds = new ArrayList<SpeedTable.Speed>();
        try {
            //Load speed
            measureLoadedSpeed();
        } catch (Exception ex) {
            //Exception encountered loading speed
        }

        //Record speed if loaded
        if (app.getSpeedTest().getByteRate() != 0) { //Make sure data was obtained
            SpeedTable.Speed speed = app.getSpeedTable().newSpeed();
            speed.time = Clock.getServerTime();
            speed.deviceId = app.getDeviceInfo().getDeviceId();
            speed.ssid = app.getWifiController().getSsid();
            speed.bssid = app.getWifiController().getBssid();
            speed.deviceModel = app.getDeviceInfo().getDeviceModel();
            speed.wifiRssi = app.getWifiController().getSignalLevel();
            // Stored in bits: a byte rate of 125000 gives 1,000,000.
            speed.throughput = (Long) (app.getSpeedTest().getByteRate() * 8);
            speed.latitude = app.getLocationTracker().getLatitude();
            speed.longitude = app.getLocationTracker().getLongitude();
            speed.accuracy = app.getLocationTracker().getAccuracy();
            speeds.add(speed);
            app.getSpeedTable().addSpeeds(speeds);
        }
    }

    public void postSpeeds() {
        //Post speed recordings we've collected to the network
        try {
            // Sends only when more than one speed is stored, so a single recording waits for the
            // next.
            if (app.getSpeedTable().getSpeeds().size() > 1) {
                app.getReportRegistry().sendUpdate();
            }
        } catch(Exception ex) {
            Logger.error(ex);
        }
    }

    // The sensor names DataUsageRecorder and the recorder use
    public Long getSpeed() { return getLastSpeed(); }
    public Long getByteRate() { return getLastSpeed(); }
    public Long measureSpeed() { return measureAmbientSpeed(); }
    public Boolean isRunning() { return isCheckRunning(); }
}
