/*
 * Turns mobile and Wi-Fi data-rate warnings from the network event dispatcher into user notices.
 * The first instance registers a single static listener, which forwards each event to the notifier
 * the app currently returns. A mobile warning shows a long Toast on the main thread when
 * time-series flag 44 is set and the last shown warning is older than config 45, then stores that
 * time. Wi-Fi warnings are only logged. Until loadState() runs, the stored time is not restored
 * and starts at 0, so the first mobile warning always passes the rate limit.
 */
package com.rallerix.library;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DataWarningNotifier
{
    /**
     * Static so that the shared listener can reach the app; each new instance overwrites it.
     */
    private static BandwidthManager app = null;
    private static NetworkEventDispatcher.NoOpNetworkListener listener = null;
    /**
     * Server time of the last shown mobile warning, stored under DataWarningTicks.
     */
    private Long lastWarningTicks = 0L;

    /**
     * Constructor
     *
     * @param app Library coordinator
     */
    public DataWarningNotifier(BandwidthManager app)
    {
        try
        {
            DataWarningNotifier.app = app;
            this.registerListener();
        } catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    public void reset()
    {
    }

    /**
     * Load all persistent state
     */
    public void loadState()
    {
        // Falls back to the in-memory value when the key is missing.
        this.lastWarningTicks = DataWarningNotifier.app.getSettings().readLong("DataWarningTicks", this.lastWarningTicks);
    }

    /**
     * Register listener to handle automatic data warnings
     */
    private void registerListener()
    {
        // Checking the static field means only one listener is registered, however many notifiers
        // are built.
        if(DataWarningNotifier.listener == null)
        {
            DataWarningNotifier.listener = new NetworkEventDispatcher.NoOpNetworkListener()
            {
                /**
                 * Notify with bytes per minute mobile data rate
                 */
                @Override
                public void onDataWarningMobileBytes(Long bytesPerMinute)
                {
                    try
                    {
						if (DataWarningNotifier.app != null) {
							DataWarningNotifier.app.getDataWarningNotifier().notifyMobileWarning(bytesPerMinute);
						}
                    } catch (Throwable e)
                    {
                        Logger.logException(e);
                    }
                }

                /**
                 * Notify with bytes per minute wifi data rate
                 */
                @Override
                public void onDataWarningWifiBytes(Long bytesPerMinute)
                {
                    try
                    {
						if (DataWarningNotifier.app != null) {
							DataWarningNotifier.app.getDataWarningNotifier().notifyWifiWarning(bytesPerMinute);
						}
                    } catch (Throwable e)
                    {
                        Logger.logException(e);
                    }
                }
            };

            // Register notification listener
            DataWarningNotifier.app.getDispatcher().addListener(DataWarningNotifier.listener);
        }
    }

    /**
     * Notify that a mobile warning should be displayed
     */
    public void notifyMobileWarning(Long bytesPerMinute)
    {
        try
        {
            if (DataWarningNotifier.app.getTimeSeries().getFlag(44))
            {
                // Rate limit: if config 45 were 3600000 and the last warning were at T, a warning
                // at T + 600000 would only be logged as skipped, while one after T + 3600000 would
                // show.
                if (this.lastWarningTicks < Clock.getServerTime() - DataWarningNotifier.app.getTimeSeries().getConfigLong(45))
                {
                    Logger.log("Data warning mobile bytes " + FormatUtil.formatSizeKb(bytesPerMinute) + "/min, notify");

                    try
                    {
                        // Toast.makeText needs a thread with a Looper, so posting to the main
                        // Looper lets this run from any caller thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    String message = DataWarningNotifier.app.getResourceHelper().getString("bx_data_warning_mobile_message", "High data use! You may want to use WiFi");
                                    Toast.makeText(BandwidthManager.getAppContext(), message, Toast.LENGTH_LONG).show();
                                } catch (Throwable e)
                                {
                                    Logger.logException(e);
                                }
                            }
                        });

                        // Stamped once the post is queued, not when the toast appears, so a
                        // failure inside run() still starts the rate-limit window.
                        this.lastWarningTicks = Clock.getServerTime();
                        DataWarningNotifier.app.getSettings().writeLong("DataWarningTicks", this.lastWarningTicks);

                        DataWarningNotifier.app.getSettings().commit();
                    } catch (Exception e)
                    {
                        Logger.logException(e);
                    }
                }
                else
                {
                    Logger.log("Data warning mobile bytes " + FormatUtil.formatSizeKb(bytesPerMinute) + "/min, skip");
                }
            }
            else
            {
                Logger.log("Data warning mobile bytes " + FormatUtil.formatSizeKb(bytesPerMinute) + "/min");
            }
        } catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Notify that a WiFi warning should be displayed
     *
     * @param bytesPerMinute WiFi data rate in bytes per minute
     */
    public void notifyWifiWarning(Long bytesPerMinute)
    {
        try
        {
            // Wi-Fi warnings get no toast and no rate limit; flag 44 only changes the log text.
            if (DataWarningNotifier.app.getTimeSeries().getFlag(44))
            {
                Logger.log("Data warning wifi bytes " + FormatUtil.formatSizeKb(bytesPerMinute) + "/min, notify");
            }
            else
            {
                Logger.log("Data warning wifi bytes " + FormatUtil.formatSizeKb(bytesPerMinute) + "/min");
            }
        } catch (Exception e)
        {
            Logger.logException(e);
        }
    }
}
