/*
 * Uploads collected data while holding a wake lock. startActionUpload queues an intent through
 * sendWakefulWork, and doWakefulWork then decides whether to report, using a time interval, the
 * network type and a cellular data cap. Preferences hold the shared state: the last report time,
 * the interval, the send-frequently flag and the last-request-succeeded flag. That flag chooses
 * between posting new scans at once and first probing the server status. Bytes sent while on a
 * regular cellular connection are added to the data cap counter.
 */
package com.ralnonex.data.lib.service;

import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.exception.HttpRequestException;
import com.ralnonex.data.lib.helper.PermissionsHelper;
import com.ralnonex.data.lib.helper.ServerHelper;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.NetworkUtils;
import com.ralnonex.data.lib.util.PreferenceUtils;

/**
 * A service wakes the devices and funnel the reporting periodic task to the
 * server.
 *
 */
public class ServerIntentService extends BaseWakefulIntentService {

    /**
     * The logging tag.
     */
    private static final String TAG = "ServerIntentService";

    private static final String ACTION_UPLOAD = "com.ralnonex.data.lib.action.UPLOAD";

    /**
     * Constructor
     */
    public ServerIntentService() {
        super("ServerIntentService");
    }

    /**
     * Starts this service to upload data.
     *
     * @param context
     */
    public static void startActionUpload(Context context) {
        Intent intent = new Intent(context, ServerIntentService.class);
        intent.setAction(ACTION_UPLOAD);
        sendWakefulWork(context, intent, ServerIntentService.class);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // Without READ_PHONE_STATE the method returns before any timestamp or preference is
        // changed.
        if (!PermissionsHelper.granted(this, "android.permission.READ_PHONE_STATE")) {
            return;
        }
        LogUtils.d(TAG, "When handling intent, do we got a lock wake ? -> " + hasLock());
        // The time is in milliseconds. The stored interval is in seconds and is multiplied by
        // 1000L, so the sum uses long arithmetic. For example, with an interval of 3600 and a last
        // report at T, reporting happens once now > T + 3,600,000.
        long now = System.currentTimeMillis();

        /*
        * Report only when sending frequently or when the reporting interval
        * has passed. Scans and snapshots are sent according to the last
        * request status.
        */
        if (PreferenceUtils.isSendFrequently(this) ||
                now > PreferenceUtils.getLastReportToServer(this) +
                        (PreferenceUtils.getReportToServerInterval(this) * 1000L)) {

            LogUtils.d(TAG, "Report to server");
            // The timestamp is saved before any network attempt, so a skipped or failed upload
            // still waits a full interval, unless send-frequently is set.
            PreferenceUtils.setLastReportToServer(this, now);

            // Called before the cellular branch below reads dataCapExceeded.
            NetworkUtils.checkDataCap(this);

            boolean lastRequestSucceeded;
            long totalBytesSent = 0;

            try {
                // only push to server when on wifi, or on a regular cellular
                // connection whose data cap is not exceeded
                boolean onRegularCellularWithoutExceedingDataCap =
                        NetworkUtils.isOnRegularCellularConnection(this) && !NetworkUtils.dataCapExceeded(this);

                boolean onWifi = NetworkUtils.isOnWifi(this);

                if (onRegularCellularWithoutExceedingDataCap || onWifi) {

                    // After a failed request, scans are posted only when the status probe returns
                    // a positive time. The probe's body size counts toward bytes sent even when
                    // its time is not positive.
                    lastRequestSucceeded = PreferenceUtils.getLastRequestSucceded(this);

                    if (lastRequestSucceeded) {
                        totalBytesSent += ServerHelper.postNewScans(this);
                    } else {
                        ServerHelper.Status status = ServerHelper.getStatus(this);
                        if (status != null) {
                            totalBytesSent += status.getBodySize();
                            if (status.getTime() > 0) {
                                PreferenceUtils.setLastRequestSucceded(this, true);
                                totalBytesSent += ServerHelper.postNewScans(this);
                            }
                        }
                    }

                    // Any positive byte total sets the success flag, including a total that comes
                    // only from the status probe's body.
                    if (totalBytesSent > 0) {
                        PreferenceUtils.setLastRequestSucceded(this, true);
                    }
                }
            } catch (HttpRequestException e) {
                // The next run will probe the status first. Bytes counted before the exception
                // stay in totalBytesSent for the finally block.
                PreferenceUtils.setLastRequestSucceded(this, false);
            } finally {
                // The cellular check runs again here, so bytes sent on Wi-Fi are never added to
                // the data cap counter.
                if (NetworkUtils.isOnRegularCellularConnection(this)) {
                    NetworkUtils.increaseDataCap(this, totalBytesSent);
                }
            }


        } else {
            LogUtils.d(TAG, "Not enough time passed since the last reporting. do nothing.");
        }
    }
}
