package com.rallerix.library;

import android.content.Context;
import android.os.PowerManager;

/**
 * Device activity as the library sees it: screen on, recently used (markActive, idle after
 * five minutes), and the management switches the app set (options 84 radio management, 97 wake
 * lock; settings "Running").
 */
public class ConfigLoader {
    private static final long IDLE_AFTER = 5 * 60 * 1000L;
    private final BandwidthManager app;
    private Long activeTicks = 0L;

    public ConfigLoader(BandwidthManager app) {
        this.app = app;
    }

    public Boolean isScreenOn() {
        PowerManager pm = (PowerManager) BandwidthManager.getAppContext().getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }

    public void markActive() { activeTicks = Clock.getServerTime(); }
    public void resetIdleTimer() { activeTicks = 0L; }
    public Boolean isActive() { return isScreenOn() && Clock.getServerTime() - activeTicks < IDLE_AFTER; }
    public Boolean isEnabled() { return app.isRunning(); }
    public Boolean isWifiManagementEnabled() { return app.getTimeSeries().getOption(84); }
    public Boolean isWakeLockEnabled() { return app.getTimeSeries().getOption(97); }
    public Boolean ignoresClockChanges() { return false; }
}
