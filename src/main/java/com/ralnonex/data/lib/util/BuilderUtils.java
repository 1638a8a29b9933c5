/*
 * Builds one Snapshot by reading the newest row from each report DAO (call, cell info, connection,
 * cellular data, service state, location, signal strength and activity) and the latest
 * indoor/outdoor detection. It copies their fields onto a new snapshot with a fresh id. The last
 * stored snapshot supplies the previous connectivity type, network type and service status, so
 * consecutive snapshots form a chain of before/after values. A source with no row either leaves
 * its fields unset or sets UNKNOWN, depending on the section. The snapshot is returned without
 * being saved.
 */
package com.ralnonex.data.lib.util;

import android.content.Context;
import android.net.NetworkInfo;

import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.services.IndoorOutdoorClient;
import com.ralnonex.data.lib.model.ActivityRecognitionReport;
import com.ralnonex.data.lib.model.CallReport;
import com.ralnonex.data.lib.model.CellInfoReport;
import com.ralnonex.data.lib.model.CellularDataConnectionReport;
import com.ralnonex.data.lib.model.ConnectionReport;
import com.ralnonex.data.lib.model.Location;
import com.ralnonex.data.lib.model.LocationReport;
import com.ralnonex.data.lib.model.ServiceStateReport;
import com.ralnonex.data.lib.model.SignalStrengthReport;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.TelephonyNetworkType;
import com.ralnonex.data.lib.model.UserActivityType;
import com.ralnonex.data.lib.model.dao.ActivityRecognitionReportDao;
import com.ralnonex.data.lib.model.dao.CallReportDao;
import com.ralnonex.data.lib.model.dao.CellInfoReportDao;
import com.ralnonex.data.lib.model.dao.CellularDataConnectionReportDao;
import com.ralnonex.data.lib.model.dao.ConnectionReportDao;
import com.ralnonex.data.lib.model.dao.LocationReportDao;
import com.ralnonex.data.lib.model.dao.ServiceStateReportDao;
import com.ralnonex.data.lib.model.dao.SignalStrengthReportDao;
import com.ralnonex.data.lib.model.dao.SnapshotDao;

import java.util.concurrent.TimeUnit;

/**
 * This class provides a list of builders' tools
 *
 *
 */
public class BuilderUtils {

    /**
     * Logging tag
     */
    private static final String TAG = BuilderUtils.class.getSimpleName();

    /**
     * Generate a snapshot from the latest changes in state.
     *
     * @param reason The snapshot generation reason.
     * @return The generated snapshot.
     */
    public static Snapshot generateSnapshot(Context context, Snapshot.Reason reason) {
        // Read before the new snapshot exists, so this is the prior state. It is null when nothing
        // is stored yet, and every "last" value then falls back to UNKNOWN.
        Snapshot previousSnapshot = new SnapshotDao(context).getLast();
        Snapshot snapshot = new Snapshot();
        snapshot.setReason(reason);

        // unique snapshot id
        snapshot.setSid(ParameterUtils.generateUUID());

        ParameterUtils.getMcc(context);
        ParameterUtils.getMnc(context);

        // call state ---------------------------------------------------
        CallReportDao callReportDao = new CallReportDao(context);
        CallReport callReport = callReportDao.getLast();
        if (callReport != null) {
            // The call state becomes the snapshot type. With no call report the type stays unset.
            snapshot.setType(callReport.getCallState());
            LogUtils.d(TAG, new StringBuilder()
                    .append("generateSnapshot, type = ")
                    .append(callReport.getCallState())
                    .append(" reason = ")
                    .append(reason).toString());
        }

        // ---------------------------------------------------------------
        CellInfoReportDao cellInfoReportDao = new CellInfoReportDao(context);
        CellInfoReport cellInfoReport = cellInfoReportDao.getLast();
        if (cellInfoReport != null) {
            snapshot.setCellInfo(cellInfoReport.getExtractedCellInfo());
            snapshot.setNeighboursCellInfo(cellInfoReport.getExtractedNeighborsCell());
        }

        // connection type
        ConnectionReportDao connectionReportDao = new ConnectionReportDao(context);
        ConnectionReport connectionReport = connectionReportDao.getLast();
        if (connectionReport != null) {
            snapshot.setConnectivityType(connectionReport.getNetworkType());
            snapshot.setConnectivtyState(connectionReport.getState());
            if (previousSnapshot != null) {
                // The previous snapshot's current connectivity type becomes this snapshot's last
                // type. For example, a previous type A and a new report of type B give last = A
                // and current = B.
                snapshot.setLastConnectivityType(previousSnapshot.getConnectivityType());
            } else {
                snapshot.setLastConnectivityType(ConnectionReport.NetworkType.UNKNOWN);
            }
        } else {
            // With no connection report, all three connectivity fields are set to UNKNOWN, so this
            // method always fills them.
            snapshot.setLastConnectivityType(ConnectionReport.NetworkType.UNKNOWN);
            snapshot.setConnectivityType(ConnectionReport.NetworkType.UNKNOWN);
            snapshot.setConnectivtyState(NetworkInfo.State.UNKNOWN);
        }

        //---------------------------------------------------------------------------
        CellularDataConnectionReportDao cellularDataConnectionReportDao = new CellularDataConnectionReportDao(context);
        CellularDataConnectionReport cellularDataConnectionReport = cellularDataConnectionReportDao.getLast();
        if (cellularDataConnectionReport != null) {
            snapshot.setNetworkType(cellularDataConnectionReport.getNetworkType());
            if (previousSnapshot != null) {
                // The same previous-to-last carry as for connectivity, here for the telephony
                // network type.
                snapshot.setLastNetworkType(previousSnapshot.getNetworkType());
            } else {
                snapshot.setLastNetworkType(TelephonyNetworkType.UNKNOWN);
            }
        } else {
            snapshot.setNetworkType(TelephonyNetworkType.UNKNOWN);

            snapshot.setLastNetworkType(TelephonyNetworkType.UNKNOWN);
        }


        // service status
        ServiceStateReportDao serviceStateReportDao = new ServiceStateReportDao(context);
        ServiceStateReport serviceStateReport = serviceStateReportDao.getLast();
        if (serviceStateReport != null) {
            snapshot.setServiceStatus(serviceStateReport.getServiceState());
            if (previousSnapshot != null) {
                // The service status follows the same previous-to-last carry.
                snapshot.setLastServiceStatus(previousSnapshot.getServiceStatus());
            } else {
                snapshot.setLastServiceStatus(ServiceStateReport.ServiceState.UNKNOWN);
            }
        } else {
            snapshot.setServiceStatus(ServiceStateReport.ServiceState.UNKNOWN);

            snapshot.setLastServiceStatus(ServiceStateReport.ServiceState.UNKNOWN);
        }

        //----------------------------------------------------
        LocationReportDao locationReportDao = new LocationReportDao(context);
        LocationReport locationReport = locationReportDao.getLast();
        if (locationReport != null) {
            // The location fields are set only when a report exists; otherwise they keep whatever
            // defaults Snapshot has.
            snapshot.setAccuracy(locationReport.getAccuracy());
            snapshot.setLocation(new Location(locationReport.getLatitude(), locationReport.getLongitude()));
            snapshot.setSpeed(locationReport.getSpeed());
            snapshot.setLocationTimestamp(locationReport.getTs());
            snapshot.setLocationProvider(locationReport.getProvider());
            snapshot.setGpsStatus(locationReport.getGpsStatus());
        }

        // --- signal -----------------------------------------
        SignalStrengthReportDao signalStrengthReportDao = new SignalStrengthReportDao(context);
        SignalStrengthReport signalStrengthReport = signalStrengthReportDao.getLast();
        if (signalStrengthReport != null) {

            // RX is reset for the init snapshot
            if (reason == Snapshot.Reason.INIT) {
                // For an INIT snapshot rx is forced to 0, while the signal info below is still
                // copied.
                snapshot.setRx(0);
            } else {
                snapshot.setRx(signalStrengthReport.getSignalStrength());
            }

            snapshot.setSignalInfo(signalStrengthReport.getExtractedSignal());
        }

        // --------------------------------------------------------------------------
        DetectionResult latestDetection = IndoorOutdoorClient.getLatestDetection(context, TimeUnit.HOURS.toMillis(24), 0.0);
        if (latestDetection != null) {
            snapshot.setEnvironment(latestDetection.environment);
            snapshot.setEnvironmentTime(latestDetection.timestamp);
            snapshot.setEnvironmentDetector(latestDetection.detector);
            // The confidence is a boxed number. Checking for null avoids an unboxing
            // NullPointerException and leaves the environment confidence unset.
            if (latestDetection.confidence != null) {
                snapshot.setEnvironmentConfidence(latestDetection.confidence.floatValue());
            }
        }

        // --------------------------------------------------------------------------
        ActivityRecognitionReportDao activityRecognitionReportDao = new ActivityRecognitionReportDao(context);
        ActivityRecognitionReport activityRecognitionReport = activityRecognitionReportDao.getLast();
        if (activityRecognitionReport != null) {
            snapshot.setUserActivityTime(activityRecognitionReport.getTs());
            snapshot.setUserActivityType(activityRecognitionReport.getUserActivityType());
            // The percentage is scaled to a fraction, so a confidence of 75 becomes 0.75f.
            snapshot.setUserActivityConfidence(activityRecognitionReport.getConfidence() / 100f);
        } else {
            // Only the activity type is defaulted here; the activity time and confidence stay
            // unset.
            snapshot.setUserActivityType(UserActivityType.UNKNOWN);
        }


        return snapshot;
    }
}
