package com.rallerix.library;

import android.net.TrafficStats;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The approval engine: BxService's work loop calls start and updateStatus; each pass looks at the
 * scan, and when Wi-Fi is free it joins the strongest visible hotspot that the preapproved table
 * holds (by BSSID or SSID, not blacklisted) with its key, then follows the connection until it
 * is up. Each pass also counts the traffic into data spans and, as the options say, switches
 * Wi-Fi on and joins an open network. It also holds the library's suspension (the updater:
 * suspend, resume, reason, comment), the approval currently in use (the approval status and
 * store) and the connected state that BxLibrary reports.
 */
public class BxApproval {
    public enum ConnectedState {
        NONE, INITIALIZING, SUSPENDED, NOT_CONNECTED, SCANNING, CONNECTING, VERIFYING, TESTING_QUALITY,
        ASSOCIATION_FAILED, AUTHENTICATION_FAILED, IP_ADDRESS_FAILED, LOST_CONNECTION, NOT_APPROVED,
        NONE_APPROVED, DISCONNECTED, ATTEMPTING_SIGN_IN, SIGN_IN_REQUIRED, POOR_CONNECTION, SLOW_INTERNET,
        NO_INTERNET, CONNECTED
    }

    /** A connection attempt that has not come up within this time fails. */
    private static final long CONNECT_TIMEOUT = 30000L;

    private final BandwidthManager app;
    private ConnectedState state = ConnectedState.NONE;
    private PreapprovedStore.Preapproved current = null;
    private String bssid = "";
    private String ssid = "";
    private Long connectStarted = 0L;
    private Long approvalState = 0L;
    private Boolean workPending = true;
    /** The connected hotspot's signal and scan level as nextPending last handed it out. */
    private String handedOut = "";
    /** The counters and time of the last pass, for the data warning's rates. */
    private Long lastWifi = 0L;
    private Long lastMobile = 0L;
    private Long lastPass = 0L;

    public BxApproval(BandwidthManager app) {
        this.app = app;
    }

    // The work loop

    /** Runs at the top of each work pass: a user stop ends when the library runs again. */
    public void start() {
        if (app.isRunning() && isSuspended() && getSuspendReason() == 0) {
            resetSchedule();
        }
    }

    public synchronized void updateStatus() {
        workPending = false;
        update();
        recordDataSpans();
        if (isSuspended()) {
            setState(ConnectedState.SUSPENDED);
            return;
        }
        WifiController wifi = app.getWifiController();
        if (!wifi.isWifiEnabled() && managesRadio(wifi)) wifi.enableWifiIfAllowed(false);
        if (!wifi.isWifiEnabled()) {
            setState(ConnectedState.NOT_CONNECTED);
            app.getInterventionHandler().applyWifiIntervention();
            return;
        }
        String connectedSsid = wifi.isWifiConnected() ? wifi.getCurrentSsid() : "";
        if (state == ConnectedState.CONNECTING || state == ConnectedState.VERIFYING) {
            if (connectedSsid.equals(ssid)) {
                verify();
            } else if (Clock.getServerTime() - connectStarted > CONNECT_TIMEOUT) {
                setState(ConnectedState.ASSOCIATION_FAILED);
            } else {
                workPending = true;
            }
            return;
        }
        if (connectedSsid.length() > 0) {
            if (state != ConnectedState.CONNECTED && !connectedSsid.equals(ssid)) {
                setState(ConnectedState.NOT_APPROVED);
            }
            return;
        }
        if (state == ConnectedState.CONNECTED) {
            app.getSpeedTest().stopSpeedCheck();
            setState(ConnectedState.LOST_CONNECTION);
        }
        setState(ConnectedState.SCANNING);
        approve(wifi);
    }

    /**
     * Counts the traffic since the last pass into the current span of each period that
     * BxLibrary.getDataUsage reads (span 0 lifetime, 1 year, 2 month, 3 week, 4 day; time in UTC
     * seconds). A span keeps the Wi-Fi and mobile counters at its start and at the last pass; a
     * new period closes it and opens the next. The counters are the device's, Wi-Fi being all
     * traffic but mobile as DataUsageRecorder records it; sampling BandwidthCounter here (it
     * follows Wi-Fi only while connected) would hand the speed check a connection's first sample
     * as a burst of all earlier Wi-Fi bytes. The traffic since the last pass goes to the data
     * warning as bytes a minute.
     */
    private void recordDataSpans() {
        Long mobile = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        Long wifi = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - mobile;
        Long now = Clock.getServerTime();
        DataSpansTable table = app.getDataSpansTable();
        ArrayList<DataSpansTable.DataSpan> spans = table.getDataSpans();
        ArrayList<DataSpansTable.DataSpan> changed = new ArrayList<DataSpansTable.DataSpan>();
        int[] fields = {0, Calendar.DAY_OF_YEAR, Calendar.DAY_OF_MONTH, Calendar.DAY_OF_WEEK};
        for (int s = 0; s <= 4; s++) {
            Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            start.setTimeInMillis(now / 86400000L * 86400000L);
            if (s > 0 && s < 4) start.set(fields[s], s == 3 ? start.getFirstDayOfWeek() : 1);
            Long time = s == 0 ? 0L : start.getTimeInMillis() / 1000L;
            DataSpansTable.DataSpan span = null;
            for (DataSpansTable.DataSpan each : spans) if (each.span == s && each.state == DataSpansTable.DATA_SPAN_STATE_0) span = each;
            if (span != null && !span.time.equals(time)) {
                count(span, wifi, mobile);
                span.state = DataSpansTable.DATA_SPAN_STATE_1;
                changed.add(span);
                span = null;
            }
            if (span == null) {
                span = table.createDataSpan();
                span.span = s;
                span.time = time;
                for (String name : new String[] {"WIFI", "MOBILE"}) {
                    span.bytes.add(table.createDataSpanByte());
                    span.bytes.get(span.bytes.size() - 1).name = name;
                }
            }
            count(span, wifi, mobile);
            changed.add(span);
        }
        table.addDataSpans(changed);
        if (lastPass > 0L && now > lastPass) {
            if (mobile > lastMobile) NetworkEventDispatcher.notifyDataWarningMobileBytes((mobile - lastMobile) * 60000L / (now - lastPass));
            if (wifi > lastWifi) NetworkEventDispatcher.notifyDataWarningWifiBytes((wifi - lastWifi) * 60000L / (now - lastPass));
        }
        lastWifi = wifi;
        lastMobile = mobile;
        lastPass = now;
    }

    /** Moves the span's end to the counters now (its start too at its first reading). */
    private void count(DataSpansTable.DataSpan span, Long wifi, Long mobile) {
        for (DataSpansTable.DataSpanByte bytes : span.bytes) {
            Long now = bytes.name.equals("WIFI") ? wifi : mobile;
            // A device without counters answers none.
            if (now <= 0L) continue;
            if (bytes.endbytes == 0L) bytes.startbytes = now;
            // The counters restart at boot: what the span counted stays.
            else if (now < bytes.endbytes) bytes.startbytes -= bytes.endbytes;
            bytes.endbytes = now;
        }
    }

    /**
     * The approved network is up: with captive sign-in on (option 82) a walled garden is signed
     * into before the connection counts.
     */
    private void verify() {
        setState(ConnectedState.VERIFYING);
        if (app.getTimeSeries().getOption(82) && !app.getCaptivePortalManager().signIn()) {
            setState(ConnectedState.SIGN_IN_REQUIRED);
            NetworkEventDispatcher.notifySignInRequired();
            return;
        }
        setState(ConnectedState.CONNECTED);
        setConnectedSince(Clock.getServerTime());
        NetworkEventDispatcher.notifyConnected(ssid);
        // The quality test: a speed check against the operator's disconnect throughput.
        TraderTable.Trader trader = current.sellTag.length() > 0 ? app.getTraderTable().getTrader(current.sellTag) : null;
        app.getSpeedTest().startSpeedCheck(trader != null ? trader.disThroughput : 0L);
    }

    /**
     * Radio management (option 84) switches Wi-Fi on while the screen is off and, with option 86,
     * while it is on; option 87 leaves the screen-off time alone. Obeying the sleep policy (option
     * 81) takes a policy that lets Wi-Fi be managed.
     */
    private Boolean managesRadio(WifiController wifi) {
        TimeSeries options = app.getTimeSeries();
        return options.getOption(84) && (isDreaming() ? !options.getOption(87) : options.getOption(86))
                && (!options.getOption(81) || wifi.isWifiSleepPolicyOk());
    }

    private void approve(WifiController wifi) {
        ArrayList<WifiController.ScanEntry> scan = wifi.listNetworks(false);
        Double latitude = app.getLocationTracker().getLatitude();
        Double longitude = app.getLocationTracker().getLongitude();
        // Hotspot discovery (options 89 to 91) joins an open network in range with at least option
        // 92's signal bars when no preapproved one is.
        TimeSeries options = app.getTimeSeries();
        Boolean discovers = options.getOption(89) && options.getOption(90) && options.getOption(91);
        for (int pass = 0; pass < (discovers ? 2 : 1); pass++) for (WifiController.ScanEntry entry : scan) {
            PreapprovedStore.Preapproved found = pass == 0 ? app.getPreapprovedStore().findPreapproved(entry.bssid, entry.ssid, latitude, longitude, app.getLocationTracker().getAccuracy())
                    : entry.security.equals("Open") && wifi.calculateSignalLevel(entry.level, 5) >= options.getConfigInt(92) ? app.getPreapprovedStore().newPreapproved() : null;
            if (found == null || found.expiration < Clock.getServerTime()) continue;
            if (app.getBlacklistStore().isBlacklisted(entry.bssid, entry.ssid, latitude, longitude)) continue;
            current = found;
            if (pass == 1) current.name = entry.ssid;
            bssid = entry.bssid;
            ssid = entry.ssid;
            connectStarted = Clock.getServerTime();
            setState(ConnectedState.CONNECTING);
            NetworkEventDispatcher.notifyConnecting();
            // The store keeps keys encrypted with the database key.
            Boolean added = wifi.connectToNetwork(entry.bssid, entry.ssid, app.getDataStore().decode(found.presharedKey));
            app.getSettings().putString("XApprovedSSID", entry.ssid, true);
            app.getSettings().putBoolean("ApprovedCreated", added);
            app.getSettings().putBoolean("ApprovedManaged", true);
            app.getSettings().putLong("ApprovedTicks", Clock.getServerTime());
            app.getSettings().commit();
            if (!added) setState(ConnectedState.ASSOCIATION_FAILED);
            workPending = added;
            return;
        }
        setState(scan.size() > 0 ? ConnectedState.NONE_APPROVED : ConnectedState.NOT_CONNECTED);
    }

    private void setState(ConnectedState next) {
        ConnectedState previous = state;
        state = next;
        if (previous != next) {
            Logger.info("APPROVAL " + previous + " -> " + next);
            NetworkEventDispatcher.notifyConnectedStateChanged(previous, next);
        }
    }

    public ConnectedState getConnectedState() { return state; }
    public Boolean needsWork() { return workPending; }
    public Boolean needsSleepWork() { return !isSuspended(); }
    public void restart() { workPending = true; }
    public void refresh() { workPending = true; }
    public void reload() { workPending = true; }
    /** A suspension whose end has passed is lifted. */
    public void update() { if (getSuspendedUntil() > 0L && getSuspendedUntil() <= Clock.getServerTime()) resetSchedule(); }
    public void clearFlags() { workPending = false; }
    public Boolean isOffline() { return !app.getWifiController().isWifiEnabled(); }
    public Boolean isSearching() { return state == ConnectedState.SCANNING; }
    public Boolean isDreaming() { return !app.getConfigLoader().isScreenOn(); }
    public Boolean isRunning(Integer timer) { return false; }
    /** No timer runs, so none is due. */
    public Long getRemaining(Integer timer) { return Long.MAX_VALUE; }
    public Boolean isInitializing() { return state == ConnectedState.INITIALIZING; }
    public Boolean isPending() { return state == ConnectedState.CONNECTING || state == ConnectedState.VERIFYING; }
    public Boolean isConnectionPending() { return isPending(); }
    public Boolean isWaiting() { return isPending() || state == ConnectedState.SCANNING; }
    public Boolean isBusy() { return isPending(); }
    public Boolean isRunning() { return BxService.isRunning(BandwidthManager.getAppContext()); }
    public Boolean isUnlocked() { return app.getConfigLoader().isScreenOn(); }

    // Signal monitor: the approved network is the only one followed

    public Boolean isActive() { return state == ConnectedState.CONNECTED; }
    public Integer getLevel() { return getQuality(bssid); }
    /** The connected hotspot, once each time its signal or its scan level changes. */
    public String nextPending() {
        String reading = "";
        if (isActive()) {
            reading = bssid + " " + getSignal(bssid);
            for (WifiController.ScanEntry entry : app.getWifiController().getScanList()) if (entry.bssid.equals(bssid)) reading += " " + entry.level;
        }
        if (reading.equals(handedOut)) return null;
        handedOut = reading;
        return isActive() ? bssid : null;
    }
    public Integer getSignal(String bssid) { return app.getWifiController().getRssi(); }
    public Integer getQuality(String bssid) { return app.getWifiController().calculateSignalLevel(app.getWifiController().getRssi(), 5); }
    public String getSsid(String bssid) { return ssid; }
    public Boolean isIdlePeriod() { return !isActive(); }

    // Current approval

    public PreapprovedStore.Preapproved getCurrent() { return state == ConnectedState.CONNECTED ? current : null; }
    public ConnectionRegistry.CaptiveEntry getCurrentCaptiveEntry() { return null; }
    public String getCurrentBid() { return bssid; }
    public String getCurrentSid() { return ssid; }
    public String getBssid() { return bssid; }
    public String getSsid() { return ssid; }
    public String getApprovedNetworkName() { return current != null ? current.name : ""; }
    public Boolean isApproved() { return getCurrent() != null; }
    public Long getApprovalState() { return approvalState; }
    public void setApprovalState(Long value) { approvalState = value; }
    public Long getConnectedSince() { return app.getSettings().getLong("ConnectedSince", 0L); }
    public void setConnectedSince(Long ticks) { app.getSettings().putLong("ConnectedSince", ticks); app.getSettings().commit(); }
    public Integer getMode() { return app.getTimeSeries().getOption(80) ? 1 : 3; }
    public Boolean isDisconnectable() { return app.getSettings().getBoolean("ApprovedCreated", false); }
    public void reset() { current = null; bssid = ""; ssid = ""; setState(ConnectedState.NONE); }

    public void setAutoOn(Long level, Long period, Long delay) {
        app.getSettings().putString("AutoOn", level + "," + period + "," + delay);
        app.getSettings().commit();
    }

    public void setAutoOff(Long level, Long period) {
        app.getSettings().putString("AutoOff", level + "," + period);
        app.getSettings().commit();
    }

    /** Leaves the approved network, removing it when the library made it. */
    public void disconnect(Integer reason, Long code) {
        reportEvent(reason, code);
        disconnect();
    }

    public void disconnect() {
        app.getSpeedTest().stopSpeedCheck();
        if (ssid.length() > 0 && isDisconnectable()) app.getWifiController().forgetNetwork("", ssid);
        app.getWifiController().disconnectWifi();
        setState(ConnectedState.DISCONNECTED);
        NetworkEventDispatcher.notifyDisconnected();
        reset();
    }

    /** Tells the server, off the caller's thread, of an event on the approved network. */
    public void reportEvent(Integer type, Long code) {
        try {
            final JSONObject event = new JSONObject().put("typ", type).put("cod", code).put("bid", bssid).put("sid", ssid);
            new Thread(() -> app.getReportRegistry().send("event", event), "ReportEvent").start();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    // Updater: the suspension

    public void suspend(Long until, Integer reason) {
        app.getSettings().putLong("SuspendedUntil", until);
        app.getSettings().putInt("SuspendReason", reason);
        app.getSettings().commit();
        setState(ConnectedState.SUSPENDED);
        NetworkEventDispatcher.notifyControlSuspended();
    }

    /** A suspension for a period (a user intervention's), from now. */
    public void suspend(Long period, String comment, Integer reason) {
        setComment(comment);
        suspend(Clock.getServerTime() + period, reason);
    }


    public void resetSchedule() {
        app.getSettings().putLong("SuspendedUntil", 0L);
        app.getSettings().putInt("SuspendReason", 0);
        app.getSettings().commit();
        workPending = true;
        if (state == ConnectedState.SUSPENDED) setState(ConnectedState.NONE);
        // Activity recognition waits while the library is suspended.
        app.getActivityMonitor().startUpdates(false);
        NetworkEventDispatcher.notifyControlResumed();
    }

    public Boolean isSuspended() { return getSuspendedUntil() > Clock.getServerTime(); }
    public Boolean isPaused() { return isSuspended(); }
    public Boolean isAllowed(Boolean manual) { return !isSuspended(); }
    public Long getSuspendedUntil() { return app.getSettings().getLong("SuspendedUntil", 0L); }
    public Integer getSuspendReason() { return app.getSettings().getInt("SuspendReason", 0); }
    public Long getNextTicks() { return isSuspended() ? getSuspendedUntil() : Clock.getServerTime(); }
    public String getComment() { return app.getSettings().getString("SuspendComment", ""); }
    public void setComment(String comment) { app.getSettings().putString("SuspendComment", comment); app.getSettings().commit(); }
    public void stopMonitoring() { workPending = false; }
    public void cancelConnect() { if (isPending()) setState(ConnectedState.NOT_CONNECTED); }
    public void clearQueue() { workPending = false; }
    public void disableRadio() { app.getWifiController().disableWifi(); }
    public void notifyUser() { NetworkEventDispatcher.notifyControlSuspended(); }
}
