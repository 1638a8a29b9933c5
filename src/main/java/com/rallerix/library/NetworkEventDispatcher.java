/*
 * Fans app, network and device events out to registered NetworkListener objects through static
 * notify methods. All listeners sit in one static list that this class only ever adds to. Each
 * notify method walks the list in registration order, but only once
 * BandwidthManager.isInitialized() is true, so earlier events are dropped, not queued. A Throwable
 * from the check or from a listener is logged and ends delivery of that event to the remaining
 * listeners. Two events do extra work first: app resume resets BxService, and screen-on ensures
 * its work thread.
 */
package com.rallerix.library;

import android.content.Intent;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class NetworkEventDispatcher {

    /**
     * Callbacks run synchronously on the thread that called the notify method, one listener after
     * another; implementers that need only a few of them can extend NoOpNetworkListener.
     */
    public interface NetworkListener {
        void onAppPaused();
        void onAppResumed();
        void onConnecting();
        void onConnected(String SSID);
        void onDisconnected();
        void onSignInRequired();
        void onAttemptingSignIn();
        void onContactedServer();
        void onConnectedStateChanged(BxApproval.ConnectedState oldState, BxApproval.ConnectedState newState);
        void onScreenOn();
        void onScreenOff();
        void onRadioNeeded(Boolean enable);
        void onCapacityMeasured(Long bps);
        void onLocationChanged(Double latitude, Double longitude);
        void onSpeedMeasured(Integer size, Long ticks);
        void onNetworkStateChanged();
        void onNoInternet(Boolean failedOnStart);
        void onRssiChanged(Integer RSSI);
        void onFrequentsAvailable(String[] SSIDs);
        void onScanResultsAvailable();
        void onDataWarningMobileBytes(Long bytesPerMinute);
        void onDataWarningWifiBytes(Long bytesPerMinute);
        void onInternetAccessed();
        void onSlowInternet();
        void onPoorConnection();
        void onDownloading(Double latitude, Double longitude, Integer range, Integer page, Integer size, Integer max);
        void onDownloaded(Integer count);
        void onCountersReset();
        void onNoCaptiveMatch();
        void onShowNotification(Integer type, Integer level, String info);
        void onCancelNotification(Integer type, Integer level);
        void onNewIntent(Intent intent);
        void onActivityStill();
        void onActivityMoving();
        void onActivityInVehicle();
        void onActivityOutOfVehicle();
        void onControlResumed();
        void onControlSuspended();
    }

    /**
     * Empty; listeners get events whether or not start or stop is called, because delivery goes
     * through the static methods.
     */
    public void start() {
    }

    public void stop() {
    }

    /**
     * Writes the static controller field, so each new instance replaces the manager set by any
     * earlier one, for every instance.
     */
    public NetworkEventDispatcher(BandwidthManager bandwidthManager) {
        try {
            controller = bandwidthManager;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Static, so one value is shared by every instance of the dispatcher.
     */
    private static BandwidthManager controller = null;

    /**
     * Registration order is delivery order, and a listener added twice is called twice per event.
     * Adding a listener while a notify loop is iterating makes the iterator throw
     * ConcurrentModificationException, which the notify methods handle.
     */
    private static ArrayList<NetworkListener> listeners = new ArrayList<>();

    /**
     * A null is stored as given and later throws at that entry inside each notify loop; the throw
     * is logged and ends that event's delivery.
     */
    public static void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    public static void notifyActivityInVehicle() {
        try {
            // Checked on every call rather than once, so events resume as soon as the manager
            // reports initialization.
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onActivityInVehicle();
                }
            }
        } catch (Throwable e) {
            // Catching Throwable means even Errors thrown by a listener are logged here instead of
            // reaching the code that raised the event.
            Logger.logException(e);
        }
    }

    /**
     * Movement events carry no data; a repeated event is delivered again because no previous
     * activity state is kept.
     */
    public static void notifyActivityMoving() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onActivityMoving();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Delivered even if no in-vehicle event came before, because no pairing is tracked here.
     */
    public static void notifyActivityOutOfVehicle() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onActivityOutOfVehicle();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Like the other activity events, this is forwarded without comparing it with the previous
     * one.
     */
    public static void notifyActivityStill() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onActivityStill();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Sign-in progress is not recorded here; each call simply reaches every listener.
     */
    public static void notifyAttemptingSignIn() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onAttemptingSignIn();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Unlike notifyAppResumed, pausing touches no service state before the fan-out.
     */
    public static void notifyAppPaused() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onAppPaused();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public static void notifyAppResumed() {
        try {
            if (BandwidthManager.isInitialized()) {
                // Runs before any listener hears of the resume, so listeners see BxService already
                // reset; if the reset throws, no listener is told.
                BxService.reset(true);
                for (NetworkListener listener : listeners) {
                    listener.onAppResumed();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Forwarded by position: notificationType becomes type and notificationId becomes level.
     */
    public static void notifyCancelNotification(Integer notificationType, Integer notificationId) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onCancelNotification(notificationType, notificationId);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * The value passes unchanged into the callback's bps parameter; no unit conversion happens
     * here.
     */
    public static void notifyCapacityMeasured(Long megaBytesPerMinute) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onCapacityMeasured(megaBytesPerMinute);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * The SSID goes to each listener as given, null included.
     */
    public static void notifyConnected(String SSID) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onConnected(SSID);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Both states are forwarded as given; nothing here checks that they differ.
     */
    public static void notifyConnectedStateChanged(BxApproval.ConnectedState oldState, BxApproval.ConnectedState newState) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onConnectedStateChanged(oldState, newState);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * No connection state is kept here, so repeated connecting events all reach the listeners.
     */
    public static void notifyConnecting() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onConnecting();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Fired per call, with no deduplication.
     */
    public static void notifyContactedServer() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onContactedServer();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Paired with notifyControlSuspended, but nothing records which of the two was sent last.
     */
    public static void notifyControlResumed() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onControlResumed();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Repeated suspensions are each delivered; suspension is not tracked by this class.
     */
    public static void notifyControlSuspended() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onControlSuspended();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public static void notifyCountersReset() {
        try {
            // Unlike the other notify methods, a ConcurrentModificationException here is dropped
            // without logging; other failures still reach the outer handler.
            try {
                if (BandwidthManager.isInitialized()) {
                    for (NetworkListener listener : listeners) {
                        listener.onCountersReset();
                    }
                }
            } catch (ConcurrentModificationException e) {
                // listener list changed while iterating; skip this notification
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * mbPerMin is forwarded unchanged into bytesPerMinute.
     */
    public static void notifyDataWarningMobileBytes(Long mbPerMin) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onDataWarningMobileBytes(mbPerMin);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Same forwarding as the mobile warning, through the Wi-Fi callback.
     */
    public static void notifyDataWarningWifiBytes(Long mbPerMin) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onDataWarningWifiBytes(mbPerMin);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Delivered even when no connected event preceded it.
     */
    public static void notifyDisconnected() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * numHotspots arrives as the callback's count.
     */
    public static void notifyDownloaded(Integer numHotspots) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onDownloaded(numHotspots);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Arguments map by position, not by name: mBytes goes to range, numHotspots to page, zoom to
     * size and resolution to max.
     */
    public static void notifyDownloading(Double latitude, Double longitude, Integer mBytes, Integer numHotspots, Integer zoom, Integer resolution) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onDownloading(latitude, longitude, mBytes, numHotspots, zoom, resolution);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * The same array instance goes to every listener, so a listener that changes it changes what
     * later listeners receive.
     */
    public static void notifyFrequentsAvailable(String[] frequentSSIDs) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onFrequentsAvailable(frequentSSIDs);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Carries no data; each call becomes one callback per listener.
     */
    public static void notifyInternetAccessed() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onInternetAccessed();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Latitude and longitude are forwarded in that order as boxed Doubles, nulls included.
     */
    public static void notifyLocationChanged(Double lat, Double lon) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onLocationChanged(lat, lon);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Listeners get no details of the change and must query state themselves.
     */
    public static void notifyNetworkStateChanged() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onNetworkStateChanged();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * The same Intent object is passed to each listener in turn.
     */
    public static void notifyNewIntent(Intent newIntent) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onNewIntent(newIntent);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Fired per call, with no state kept between calls.
     */
    public static void notifyNoCaptiveMatch() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onNoCaptiveMatch();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * onStart is forwarded as failedOnStart.
     */
    public static void notifyNoInternet(Boolean onStart) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onNoInternet(onStart);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Forwarded without any threshold check here; the caller decides when a connection is poor.
     */
    public static void notifyPoorConnection() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onPoorConnection();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * radioIsNeeded reaches listeners as enable.
     */
    public static void notifyRadioNeeded(Boolean radioIsNeeded) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onRadioNeeded(radioIsNeeded);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * The reading is forwarded unchanged; no filtering of small changes happens here.
     */
    public static void notifyRssiChanged(Integer rssi) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onRssiChanged(rssi);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Listeners are told only that results exist and must fetch them themselves.
     */
    public static void notifyScanResultsAvailable() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onScanResultsAvailable();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Unlike notifyScreenOn, nothing is started before the listeners run.
     */
    public static void notifyScreenOff() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onScreenOff();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public static void notifyScreenOn() {
        try {
            if (BandwidthManager.isInitialized()) {
                // Ensures BxService's work thread before the listeners run; if that throws, no
                // listener receives this event.
                BxService.ensureWorkThread();
                for (NetworkListener listener : listeners) {
                    listener.onScreenOn();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Forwarded by position: level becomes type, id becomes level and phase becomes info.
     */
    public static void notifyShowNotification(Integer level, Integer id, String phase) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onShowNotification(level, id, phase);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Fired per call; whether a sign-in is already under way is not tracked here.
     */
    public static void notifySignInRequired() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onSignInRequired();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * The slowness judgement is the caller's; this method only relays it.
     */
    public static void notifySlowInternet() {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onSlowInternet();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * mBytes goes to size and seconds to ticks; the values are not converted.
     */
    public static void notifySpeedMeasured(Integer mBytes, Long seconds) {
        try {
            if (BandwidthManager.isInitialized()) {
                for (NetworkListener listener : listeners) {
                    listener.onSpeedMeasured(mBytes, seconds);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Every callback has an empty body, so a subclass overrides only the events it cares about.
     */
    public static class NoOpNetworkListener implements NetworkListener {

        public void onConnecting() {}
        public void onConnected(String SSID) {}
        public void onDisconnected() {}
        public void onSignInRequired() {}
        public void onAttemptingSignIn() {}
        public void onContactedServer() {}
        public void onConnectedStateChanged(BxApproval.ConnectedState oldState, BxApproval.ConnectedState newState) {}
        public void onScreenOn() {}
        public void onScreenOff() {}
        public void onRadioNeeded(Boolean enable) {}
        public void onCapacityMeasured(Long bps) {}
        public void onLocationChanged(Double latitude, Double longitude) {}
        public void onSpeedMeasured(Integer size, Long ticks) {}
        public void onNetworkStateChanged() {}
        public void onNoInternet(Boolean failedOnStart) {}
        public void onRssiChanged(Integer RSSI) {}
        public void onFrequentsAvailable(String[] SSIDs) {}
        public void onScanResultsAvailable() {}
        public void onDataWarningMobileBytes(Long bytesPerMinute) {}
        public void onDataWarningWifiBytes(Long bytesPerMinute) {}
        public void onInternetAccessed() {}
        public void onSlowInternet() {}
        public void onPoorConnection() {}
        public void onDownloading(Double latitude, Double longitude, Integer range, Integer page, Integer size, Integer max) {}
        public void onDownloaded(Integer count) {}
        public void onCountersReset() {}
        public void onNoCaptiveMatch() {}
        public void onShowNotification(Integer type, Integer level, String info) {}
        public void onCancelNotification(Integer type, Integer level) {}
        public void onAppPaused() {}
        public void onAppResumed() {}
        public void onNewIntent(Intent intent) {}
        public void onActivityStill() {}
        public void onActivityMoving() {}
        public void onActivityInVehicle() {}
        public void onActivityOutOfVehicle() {}
        public void onControlResumed() {}
        public void onControlSuspended() {}

    };

}
