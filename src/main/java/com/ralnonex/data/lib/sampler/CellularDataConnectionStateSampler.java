package com.ralnonex.data.lib.sampler;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralnonex.data.lib.R;
import com.ralnonex.data.lib.model.CellularDataConnectionReport;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.TelephonyNetworkType;
import com.ralnonex.data.lib.model.dao.CellularDataConnectionReportDao;
import com.ralnonex.data.lib.util.BuilderUtils;
import com.ralnonex.data.lib.util.BusUtils;
import com.ralnonex.data.lib.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Based on cellular data state changes, trigger the snapshot notification
 */
public class CellularDataConnectionStateSampler extends AbstractSampler {

    protected static final String TAG = CellularDataConnectionStateSampler.class.getSimpleName();

    /**
     * Telephony manager to listen to data connection state changes
     */
    private TelephonyManager mTelephonyManager;

    /**
     * Defaults to true. Only the four-argument constructor changes it.
     */
    private boolean isEnabled = true;

    /**
     * Event bus to notify when cellular data (data connection state) changes
     * to online/offline
     */
    private EventBus mEventBus;
    /**
     * Context for the DAO and the config resources
     */
    private Context mContext;
    
    private ThreadPoolExecutor mThreadPoolExecutor;

    CellularDataConnectionReportDao mDao;

    private NewSnapshotListener newSnapshotListener;
    /**
     * Create new instance
     */
    public CellularDataConnectionStateSampler(Context context, ThreadPoolExecutor sThreadPool, final NewSnapshotListener newSnapshotListener) {
        LogUtils.d(TAG, "In CellularDataConnectionStateSampler");
        mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        mEventBus = BusUtils.getEventBus();

        mContext = context;
        mThreadPoolExecutor = sThreadPool;

        mDao = new CellularDataConnectionReportDao(mContext);
        this.newSnapshotListener = newSnapshotListener;
    }

    /**
     * With conf false, reports are still stored and posted, but no snapshot is generated.
     */
    public CellularDataConnectionStateSampler(Context context, ThreadPoolExecutor s, boolean conf, NewSnapshotListener newSnapshotListener){

        this(context, s, newSnapshotListener);
        this.isEnabled = conf;

    }

    /**
     * Start listening to cellular data (data connection state) changes
     */
    public void start() {
        mTelephonyManager.listen(mDataConnectionStateListener,
                PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    /**
     * Stop listening to cellular data (data connection state) changes
     */
    public void stop() {
        mTelephonyManager.listen(mDataConnectionStateListener,
                PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Listen to phone cellular data (data connection state) changes
     */
    private PhoneStateListener mDataConnectionStateListener = new PhoneStateListener() {

        // The report is built on the callback thread with the time of the change. Comparing and
        // storing happen on the pool.
        public void onDataConnectionStateChanged(int state, int networkTypeInt) {

            LogUtils.d(TAG, "cellular data changed!");

            CellularDataConnectionReport report = new CellularDataConnectionReport(System.currentTimeMillis(), state,
                    networkTypeInt);
            savePostSnapshot(report);
        }
    };

    private void savePostSnapshot(final CellularDataConnectionReport report) {

        LogUtils.d(TAG, "In snapshot");
        mThreadPoolExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Reads the last stored report before this one is inserted, so the comparison is
                // always against the previous report.
                CellularDataConnectionReport lastReport = new CellularDataConnectionReportDao(mContext).getLast();

                // These are only compared when lastReport exists. Otherwise the null check alone
                // lets the report through.
                String lastGroupName = "";
                String currentGroupName = "";
                if (lastReport != null) {
                    TelephonyNetworkType lastNType = lastReport.getNetworkType();
                    TelephonyNetworkType currentNType = report.getNetworkType();

                    //lets compare the string group names
                    lastGroupName = lastNType.getGroupName();
                    currentGroupName = currentNType.getGroupName();
                }

                if (lastReport == null ||
                        !lastGroupName.equals(currentGroupName)) {
                    // check if different from the last report we have
                    // save DB entry and post a sticky event
                    mDao.insert(report);

                    // Posted sticky so that subscribers registering later still receive the latest
                    // report.
                    mEventBus.postSticky(report);

                    //trigger the snapshot directly
                    if (isEnabled && gotFirstSample && mContext.getResources().getBoolean(R.bool.config_data_trigger_on_data_connection_state_change)) {

                        LogUtils.d(TAG, "generate cellular connection snapshot");
                        newSnapshotListener.onNewSnapshot(BuilderUtils.generateSnapshot(mContext,
                                Snapshot.Reason.TRIGGERED_CELLULARCONNECTION));

                    }

                    // Set after the trigger check, so the first stored report never generates a
                    // snapshot. Snapshots start from the next group change.
                    if (!gotFirstSample) {
                        gotFirstSample = true;
                    }
                }
            }
        } );
    }

}
