/*
 * Builds one NetworkRequest analytics record and returns it to the caller without storing it.
 * Device and app identity come from ParameterUtils, the caller supplies the request's own metrics,
 * traffic totals combine HttpUtils counters with values saved in PreferenceUtils, and the
 * connectivity type is copied from a ConnectionReport read through ConnectionReportDao.
 */
package com.ralnonex.data.lib.helper.analytics;

import android.content.Context;

import com.ralnonex.data.lib.model.ConnectionReport;
import com.ralnonex.data.lib.model.analytics.NetworkRequest;
import com.ralnonex.data.lib.model.dao.ConnectionReportDao;
import com.ralnonex.data.lib.util.HttpUtils;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.ParameterUtils;
import com.ralnonex.data.lib.util.PreferenceUtils;

public class NetworkRequestHelper {

    private static final String TAG = "HttpRequestHelper";

    /**
     * Generate a local {@link NetworkRequest} analytics entry
     *
     * @param context      the context
     * @param type         {@link NetworkRequest.Type}
     * @param serverAdress the url
     * @param statusCode   the status code
     * @param numElement   the total number of elements
     * @param bodySize     the body size
     * @param networkUsage the network application usage
     * @param status       {@link NetworkRequest.Status}
     * @return the Generated HTTP Request
     */
    public static NetworkRequest generateHttpRequest(Context context,
                                                     NetworkRequest.Type type,
                                                     String serverAdress,
                                                     int statusCode,
                                                     int numElement,
                                                     long bodySize,
                                                     long networkUsage,
                                                     NetworkRequest.Status status) {
        // Identity and timestamp fields are filled first and do not depend on the arguments; the
        // date is the wall-clock time at generation, not when the request ran.
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setAppName(ParameterUtils.getPackageName(context));
        networkRequest.setImei(ParameterUtils.getImei(context));
        networkRequest.setAppVersion(ParameterUtils.getAppVersion(context));
        networkRequest.setDate(System.currentTimeMillis());
        networkRequest.setSdkVersion("3.4.2");

        networkRequest.setNetworkAppUsage(networkUsage);
        networkRequest.setStatus(status);
        networkRequest.setServerAddress(serverAdress);
        networkRequest.setStatusCode(statusCode);
        networkRequest.setTotalElements(numElement);
        networkRequest.setType(type);
        networkRequest.setBodySizes(bodySize);
        // Each total adds the live HttpUtils counter to the value saved in PreferenceUtils, for
        // example a current Rx of 500 plus a saved 1200 gives 1700.
        networkRequest.setCurrentRx(HttpUtils.getCurrentRx(context) + PreferenceUtils.getLastRx(context));
        networkRequest.setCurrentTx(HttpUtils.getCurrentTx(context) + PreferenceUtils.getLastTx(context));
        // This line must come after both setters above, because it reads them back: 1700 Rx plus
        // 300 Tx gives a total of 2000.
        networkRequest.setCurrentTotalAppUsage(networkRequest.getCurrentRx() + networkRequest.getCurrentTx());

        // When getLast returns null, the type falls back to UNKNOWN rather than being left unset.
        ConnectionReport lastCnx = new ConnectionReportDao(context).getLast();
        if (lastCnx != null) {
            networkRequest.setConnectivityType(lastCnx.getNetworkType());
        } else {
            networkRequest.setConnectivityType(ConnectionReport.NetworkType.UNKNOWN);
        }
        LogUtils.d(TAG, "generated HTTP Request analytics: " + networkRequest);
        // Saving or sending the record is left to the caller.
        return networkRequest;
    }
}
