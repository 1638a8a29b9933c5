/*
 * Collects telephony samples through three PhoneStateListener instances that start registers and
 * stop removes: one for signal strength, one for cell location and one for cell info. Each
 * listener hands its database and event-bus work to the shared thread pool. Each signal sample is
 * stored as a SignalStrengthReport together with a CellInfoReport of the serving and neighbour
 * cells, and that cell report is stored only when it differs from the last one. A snapshot is
 * requested when the strength moves into a different group of groupLimits. Cell location changes
 * store and post a CellInfoReport and may request a cell info snapshot. Cell info changes only
 * store a report when it changed. The enable flags and resource booleans gate snapshot requests
 * but never stop reports from being stored.
 */
package com.ralnonex.data.lib.sampler;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.ralnonex.data.lib.R;
import com.ralnonex.data.lib.helper.PermissionsHelper;
import com.ralnonex.data.lib.model.CellInfoReport;
import com.ralnonex.data.lib.model.ExtractedNeighborsCell;
import com.ralnonex.data.lib.model.SignalStrengthReport;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.TelephonyNetworkType;
import com.ralnonex.data.lib.model.dao.CellInfoReportDao;
import com.ralnonex.data.lib.model.dao.SignalStrengthReportDao;
import com.ralnonex.data.lib.util.BuilderUtils;
import com.ralnonex.data.lib.util.BusUtils;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.sce.lib.model.cell.Cell;
import com.ralnonex.sce.lib.model.signal.Signal;
import com.ralnonex.sce.lib.model.util.NetworkType;
import com.ralnonex.sce.lib.util.CellUtils;
import com.ralnonex.sce.lib.util.NeighboursUtils;
import com.ralnonex.sce.lib.util.SignalUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class SignalCellSampler extends AbstractSampler {

    private static final String TAG = "CellInfoSampler";

    /**
     * Shared pool that the listeners hand their storage and snapshot work to.
     */
    private ThreadPoolExecutor mThreadPoolExecutor;

    private TelephonyManager mTelephonyManager;

    /**
     * Event bus from BusUtils; reports are posted sticky, so a subscriber that registers later
     * still receives the latest one.
     */
    private EventBus mEventBus;

    /**
     * Boundaries of the signal strength groups, in ascending order
     */
    private int[] groupLimits;

    /**
     * Group index from the last shouldReport call. It is -1 before any sample.
     */
    private int previousRangePosition = -1;

    /**
     * Used by savePostSnapshot; the signal and cell info listeners create their own
     * CellInfoReportDao instances for their compare-and-insert step.
     */
    private CellInfoReportDao mCellInfoDao;

    private SignalStrengthReportDao mSignalDao;

    private Context mContext;

    /**
     * Receives each snapshot that BuilderUtils builds when a trigger fires; it is always called
     * from a pool thread.
     */
    private NewSnapshotListener newSnapshotListener;

    public SignalCellSampler(Context context, ThreadPoolExecutor threadPool, NewSnapshotListener listener) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mEventBus = BusUtils.getEventBus();
        mThreadPoolExecutor = threadPool;

        mContext = context;

        // Loaded from an integer array resource; shouldReport relies on these values being in
        // ascending order.
        groupLimits = mContext.getResources().getIntArray(R.array.config_data_signal_strength_groups);

        mCellInfoDao = new CellInfoReportDao(mContext);
        mSignalDao = new SignalStrengthReportDao(mContext);

        newSnapshotListener = listener;
    }

    /**
     * Both default to true, so the three-argument constructor enables both snapshot triggers; they
     * gate only snapshot requests, not the storing of reports.
     */
    private boolean cellInfoIsEnabled = true;
    private boolean signalIsEnabled = true;

    public SignalCellSampler(Context context, ThreadPoolExecutor threadPool, boolean cellinfo, boolean signal, NewSnapshotListener listener) {
        // The delegated constructor runs first, and the field initializers set both flags to true
        // before they are overridden below.
        this(context, threadPool, listener);
        cellInfoIsEnabled = cellinfo;
        signalIsEnabled = signal;
    }

    @Override
    public void start() {
        // The cell location and cell info listeners are registered only when PermissionsHelper
        // reports the location permissions as granted, while signal strength is always listened
        // to.
        if(PermissionsHelper.granted(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {

            mTelephonyManager.listen(mCellLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);

            mTelephonyManager.listen(mCellInfoListener, PhoneStateListener.LISTEN_CELL_INFO);
        }

        mTelephonyManager.listen(mSignalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public void stop() {
        // Repeats the permission check from start, so it unregisters the same listeners that start
        // would register under the current permission state.
        if(PermissionsHelper.granted(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {

            mTelephonyManager.listen(mCellLocationListener, PhoneStateListener.LISTEN_NONE);

            mTelephonyManager.listen(mCellInfoListener, PhoneStateListener.LISTEN_NONE);
        }

        mTelephonyManager.listen(mSignalStrengthListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Builds the signal report on the callback thread, then moves the cell lookup and all storage
     * onto the pool.
     */
    private PhoneStateListener mSignalStrengthListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(final SignalStrength signalStrength) {

            TelephonyNetworkType type = TelephonyNetworkType.UNKNOWN;
            // The network code is used as an ordinal index into TelephonyNetworkType's constants;
            // any code outside 0 to length-1 leaves the type as UNKNOWN. For example, with 5
            // constants a code of 7 stays UNKNOWN.
            int network = mTelephonyManager.getNetworkType();
            if(network >= 0 && network < TelephonyNetworkType.values().length) {
                type = TelephonyNetworkType.values()[network];
            }

            // Signal strength report
            final SignalStrengthReport signalStrengthReport = new SignalStrengthReport();
            signalStrengthReport.setTs(System.currentTimeMillis());
            signalStrengthReport.setNetworkType(type);
            // The same raw code is mapped separately through NetworkType.get, and that mapping
            // tells SignalUtils how to read the SignalStrength.
            NetworkType networkType = NetworkType.get(network);
            Signal signal = SignalUtils.getSignalInfo(signalStrength, networkType);

            // When SignalUtils returns null, the extracted signal and strength are left unset, but
            // the report is still stored and still passed to shouldReport.
            if (signal != null) {
                signalStrengthReport.setExtractedSignal(signal);
                signalStrengthReport.setSignalStrength(signal.getRx());
            }

            // A cell report is taken with every signal sample but written only when it differs
            // from the last stored one, so a steady cell does not add a row on every strength
            // change.
            mThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CellInfoReport cellInfoReport = new CellInfoReport();
                    cellInfoReport.setTs(System.currentTimeMillis());

                    // Without the location permissions, the cell report carries only its
                    // timestamp, yet it is still compared with the last entry and may be stored.
                    if(PermissionsHelper.granted(
                            mContext,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        cellInfoReport.setExtractedCellInfo(CellUtils.getCellInfo(mContext, mTelephonyManager.getCellLocation()));
                        cellInfoReport.setExtractedNeighborsCell(new ExtractedNeighborsCell(NeighboursUtils.getNeighboursCellInfo(mContext)));
                    }

                    CellInfoReport lastEntry = new CellInfoReportDao(mContext).getLast();
                    if (!cellInfoReport.equals(lastEntry)) {
                        new CellInfoReportDao(mContext).insert(cellInfoReport);
                    }

                    // Submitted from inside this task, so the signal report is stored only after
                    // the cell report step above has finished.
                    savePostSnapshot(signalStrengthReport);
                }
            });
        }
    };

    /**
     * Unlike the other two listeners, it resolves the cell and its neighbours on the callback
     * thread and stores every report without comparing it to the last one. It then may trigger a
     * cell info snapshot.
     */
    private PhoneStateListener mCellLocationListener = new PhoneStateListener() {
        @Override
        public void onCellLocationChanged(final CellLocation cellLocation) {

            Cell cell = CellUtils.getCellInfo(mContext, cellLocation);

            ExtractedNeighborsCell neighborsCell = new ExtractedNeighborsCell(NeighboursUtils.getNeighboursCellInfo(mContext));

            CellInfoReport cellInfoReport = new CellInfoReport(System.currentTimeMillis(), cell, neighborsCell);

            savePostSnapshot(cellInfoReport);
        }
    };


    /**
     * Ignores the delivered CellInfo list and reads the current cell location and neighbours
     * instead. It stores the result only when it differs from the last report, requests no
     * snapshot and posts nothing to the bus.
     */
    private PhoneStateListener mCellInfoListener = new PhoneStateListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onCellInfoChanged(final List<CellInfo> cellInfo) {

            mThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CellInfoReport cellInfoReport = new CellInfoReport();
                    cellInfoReport.setTs(System.currentTimeMillis());
                    cellInfoReport.setExtractedCellInfo(com.ralnonex.sce.lib.util.CellUtils.getCellInfo(mContext,
                            mTelephonyManager.getCellLocation()));
                    cellInfoReport.setExtractedNeighborsCell(new ExtractedNeighborsCell(NeighboursUtils.getNeighboursCellInfo(mContext)));

                    CellInfoReport lastEntry = new CellInfoReportDao(mContext).getLast();
                    if (!cellInfoReport.equals(lastEntry)) {
                        new CellInfoReportDao(mContext).insert(cellInfoReport);
                    }
                }
            });
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void savePostSnapshot(final CellInfoReport report) {
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mCellInfoDao.insert(report);
                mEventBus.postSticky(report);

                // The resource flag is read again on every call instead of being cached.
                if(cellInfoIsEnabled && mContext.getResources().getBoolean(R.bool.config_data_trigger_on_cell_info_change)) {
                    LogUtils.d(TAG, "generate cell info snapshot");
                    newSnapshotListener.onNewSnapshot(BuilderUtils.generateSnapshot(mContext, Snapshot.Reason.TRIGGERED_CELLINFO));
                }
            }
        });
    }

    private void savePostSnapshot(final SignalStrengthReport signalStrengthReport) {
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mSignalDao.insert(signalStrengthReport);
                mEventBus.postSticky(signalStrengthReport);

                // shouldReport runs before the flags are checked, so the remembered group follows
                // every sample even when signal snapshots are disabled or not allowed.
                boolean changed = shouldReport(signalStrengthReport.getSignalStrength());
                boolean allowed =  mContext.getResources().getBoolean(R.bool.config_data_trigger_on_signal_strengh_category_change);


                if(signalIsEnabled && changed && allowed) {
                    LogUtils.d(TAG, "generate signal strength snapshot");
                    newSnapshotListener.onNewSnapshot(BuilderUtils.generateSnapshot(mContext, Snapshot.Reason.TRIGGERED_SIGNAL));
                }
            }
        });
    }

    /**
     * Maps the strength to a group index and returns true when it differs from the previous index,
     * which it then remembers. With limits {-110, -100, -90}, -115 gives 0, -105 gives 1, -95
     * gives 2, and -90 or above gives 3.
     */
    private boolean shouldReport(int signalStrength) {
        int rangePosition = -1;
        boolean changed = false;
        // Takes the first limit that the strength is strictly below, so a value equal to a limit
        // falls into the next group. With {-110, -100, -90}, -100 is not below -100 but is below
        // -90, so it gives 2.
        for (int i = 0; i < groupLimits.length; i++) {
            if (signalStrength < groupLimits[i]) {
                rangePosition = i;
                break;
            }
        }

        // No limit is above the strength, so it goes into the top group, one past the last index.
        // With an empty array every strength lands in group 0.
        if (rangePosition == -1) {
            rangePosition = groupLimits.length;
        }

        // previousRangePosition starts at -1 and rangePosition is never negative, so the first
        // sample always counts as a change.
        if (previousRangePosition != rangePosition) {
            changed = true;
        }

        if (changed) {
            previousRangePosition = rangePosition;
        }

        return changed;
    }
}
