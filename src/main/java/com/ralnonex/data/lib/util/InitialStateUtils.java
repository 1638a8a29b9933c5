/*
 * Records a first set of reports through their DAOs: connection state, last known location,
 * serving and neighbour cells, and call state. It then asks BuilderUtils for a snapshot tagged
 * INIT. Each private getter reads one system service and builds one report stamped with
 * System.currentTimeMillis(). initializeReports runs all the inserts first and generates the
 * snapshot last. A missing location skips only that one insert.
 */
package com.ralnonex.data.lib.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.ralnonex.data.lib.model.CallReport;
import com.ralnonex.data.lib.model.CellInfoReport;
import com.ralnonex.data.lib.model.ConnectionReport;
import com.ralnonex.data.lib.model.ExtractedNeighborsCell;
import com.ralnonex.data.lib.model.LocationReport;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.dao.CallReportDao;
import com.ralnonex.data.lib.model.dao.CellInfoReportDao;
import com.ralnonex.data.lib.model.dao.ConnectionReportDao;
import com.ralnonex.data.lib.model.dao.LocationReportDao;
import com.ralnonex.data.lib.sampler.LocationSampler;
import com.ralnonex.sce.lib.model.cell.Cell;
import com.ralnonex.sce.lib.util.CellUtils;
import com.ralnonex.sce.lib.util.NeighboursUtils;

public class InitialStateUtils {
    private static final String TAG = "InitialStateUtils";
    /**
     * Gates extra log calls, but LogUtils has empty method bodies, so those calls still print
     * nothing.
     */
    private static final boolean debug = true;

    public static Snapshot initializeReports(Context context) {
        LogUtils.d(TAG, "create initial snapshot");
        //Got to store some initial values and make and initial snapshot
        ConnectionReportDao connectionDao = new ConnectionReportDao(context);
        connectionDao.insert(getCurrentConnectionReport(context));

        LocationReportDao locationReportDao = new LocationReportDao(context);
        LocationReport lastKnowLocationReport = getCurrentLocation(context);

        // Null when neither provider has a last fix; the connection, cell and call reports are
        // still stored.
        if(lastKnowLocationReport!=null){
            locationReportDao.insert(lastKnowLocationReport);
        }else if (debug) LogUtils.w(TAG,"lastKnowLocationReport was null, can't make that up!");

        CellInfoReportDao cellInfoReportDao = new CellInfoReportDao(context);

        CellInfoReport cellInfoReport = getCellInfoReport(context);
        cellInfoReportDao.insert(cellInfoReport);

        CallReportDao callReportDao = new CallReportDao(context);
        CallReport callReport = getCallReport(context);
        callReportDao.insert(callReport);
        return BuilderUtils.generateSnapshot(context, Snapshot.Reason.INIT);
    }

    /***
     * Get last known location as a stored LocationReport
     */
    private static LocationReport getCurrentLocation(Context context) {
        LocationReport report = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first and labelled GPS_FIX. The network provider is the fallback and is
        // labelled UNKNOWN, and the label stays UNKNOWN even when that fallback is also null.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        LocationSampler.GpsLastStatus gps = LocationSampler.GpsLastStatus.GPS_FIX;

        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            gps = LocationSampler.GpsLastStatus.UNKNOWN;
        }

        if (location != null)
            report = new LocationReport(location, gps.toString());

        if (debug) LogUtils.d(TAG, "last known location comes from " + gps.toString());
        if (debug) LogUtils.w(TAG, "LocationReport = " + report);

        return report;
    }

    /***
     * Get current Connection Report
     */
    private static ConnectionReport getCurrentConnectionReport(Context context) {
        ConnectionReport report = null;
        //get current connection information
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network, the report is built as type NONE with the flag true. Otherwise
        // it gets the NetworkInfo and a roaming type, which is null when READ_PHONE_STATE is not
        // granted.
        if (networkInfo == null)
        {
            ConnectionReport.NetworkType networkType = ConnectionReport.NetworkType.NONE;
            report = new ConnectionReport(System.currentTimeMillis(),
                    networkType, true);
        }
        else {
            report = new ConnectionReport(System.currentTimeMillis(), networkInfo, ParameterUtils.getRoamingType(context));
        }
        if(debug) LogUtils.w(TAG, "ConnectionReport = "+report);
        return report;
    }

    /***
     * Get current Cell info Report
     */
    private static CellInfoReport getCellInfoReport(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation location = tm.getCellLocation();

        // The result of getCellLocation is passed to CellUtils as it is, with no null check here.
        Cell cellInfo = CellUtils.getCellInfo(context, location);

        ExtractedNeighborsCell neighbourCells = new ExtractedNeighborsCell(NeighboursUtils.getNeighboursCellInfo(context));

        return new  CellInfoReport(System.currentTimeMillis(), cellInfo, neighbourCells);
    }

    /***
     * Get current Call Report
     */
    private static CallReport getCallReport(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephonyManager.getCallState();
        // RINGING and OFFHOOK both count as in a call, so only CALL_STATE_IDLE maps to IDLE.
        boolean isInCall = ((callState == TelephonyManager.CALL_STATE_OFFHOOK)
                    || (callState == TelephonyManager.CALL_STATE_RINGING));

            return new  CallReport(System.currentTimeMillis(), (isInCall) ? CallReport.CallState.INCALL : CallReport.CallState.IDLE);
    }
}
