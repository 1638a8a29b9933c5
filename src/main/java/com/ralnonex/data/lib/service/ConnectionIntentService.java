/*
 * Turns a connectivity-change broadcast into a stored connection report, but only when the network
 * type differs from the last stored one. startConnectionAction wraps the original broadcast intent
 * and its NetworkInfo into a service intent. onHandleIntent unpacks both on the worker thread and
 * passes them to handleConnectionAction. When a new report is stored, it is also posted as a
 * sticky bus event, and ScanService is asked to start with the CONNECTIVITY trigger.
 */
package com.ralnonex.data.lib.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnonex.data.lib.helper.PermissionsHelper;
import com.ralnonex.data.lib.model.ConnectionReport;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.dao.ConnectionReportDao;
import com.ralnonex.data.lib.util.BusUtils;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.ParameterUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ConnectionIntentService extends BaseIntentService {
    private static final String TAG = ConnectionIntentService.class.getSimpleName();

    private static final String CONNECTION_ACTION = "com.ralnonex.data.lib.action.CONNECTION";
    private static final String EXTRA_CONNECTION_INTENT = "com.ralnonex.data.lib.extra.intent";
    private static final String EXTRA_NETWORK_INFO = "com.ralnonex.data.lib.extra.networkInfo";

    public ConnectionIntentService() {
        super("ConnectionIntentService");
    }

    /**
     * Nothing is started when the broadcast intent is null, while a null networkInfo is passed
     * through and later leads to a NONE report.
     */
    public static void startConnectionAction(Context context, Intent connectionActionIntent, NetworkInfo networkInfo) {
        if (connectionActionIntent != null) {
            LogUtils.d(TAG, "In Action");
            Intent intent = new Intent(context, ConnectionIntentService.class);
            intent.setAction(CONNECTION_ACTION);
            intent.putExtra(EXTRA_CONNECTION_INTENT, connectionActionIntent);
            intent.putExtra(EXTRA_NETWORK_INFO, networkInfo);
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents carrying any other action are ignored.
            if (CONNECTION_ACTION.equals(action)) {
                Intent connectionActionIntent = intent.getParcelableExtra(EXTRA_CONNECTION_INTENT);
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(EXTRA_NETWORK_INFO);
                handleConnectionAction(connectionActionIntent, networkInfo);
            }
        }
    }

    private void handleConnectionAction(Intent intent, NetworkInfo networkInfo) {
        // Without READ_PHONE_STATE the whole step is skipped: no report is stored, no event is
        // posted and no scan is started.
        final boolean condition = PermissionsHelper.granted(this, Manifest.permission.READ_PHONE_STATE);
        if (condition) {
            ConnectionReport connectionReport;

            // The explicit no-connectivity flag takes precedence over NetworkInfo and yields type
            // NONE; without the flag, NetworkInfo plus roaming type is used, and if both are
            // absent the report is a bare NONE.
            if (intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
                boolean hasNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                connectionReport = new ConnectionReport(System.currentTimeMillis(),
                                                        ConnectionReport.NetworkType.NONE, hasNoConnectivity);
            } else if (networkInfo != null) {
                connectionReport = new ConnectionReport(System.currentTimeMillis(), networkInfo,
                                                        ParameterUtils.getRoamingType(this));
            } else {
                connectionReport = new ConnectionReport(System.currentTimeMillis(), ConnectionReport.NetworkType.NONE);
            }

            ConnectionReportDao connectionReportDao = new ConnectionReportDao(this);

            ConnectionReport lastConnectionReport = new ConnectionReportDao(this).getLast();

            // Only changes of network type are recorded, and the very first report is always
            // stored; for example, two WIFI reports in a row store just the first and start one
            // scan, and a no-connectivity report after a stored NONE is dropped.
            if ((lastConnectionReport == null) ||
                (lastConnectionReport != null
                 && lastConnectionReport.getNetworkType() != connectionReport.getNetworkType())) {
                connectionReportDao.insert(connectionReport);
                // The event is sticky, so subscribers that register later still receive the latest
                // report.
                BusUtils.getEventBus().postSticky(connectionReport);
                ScanService
                        .commandService(this, TriggerType.CONNECTIVITY, BaseScanService.Action.START);
            }
        }

    }
}
