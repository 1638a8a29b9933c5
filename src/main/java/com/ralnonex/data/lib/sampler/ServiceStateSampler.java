/*
 * Records changes in the phone's network service state and can trigger a data snapshot when the
 * state changes. start and stop register and unregister a PhoneStateListener with the
 * TelephonyManager. Each callback wraps the state and the current time in a ServiceStateReport and
 * hands it to the thread pool. There it is compared with the last stored report, and only a
 * differing state is inserted, posted as a sticky event and, when enabled, turned into a snapshot
 * for the NewSnapshotListener.
 */
package com.ralnonex.data.lib.sampler;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.ralnonex.data.lib.R;
import com.ralnonex.data.lib.model.ServiceStateReport;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.dao.ServiceStateReportDao;
import com.ralnonex.data.lib.util.BuilderUtils;
import com.ralnonex.data.lib.util.BusUtils;
import com.ralnonex.data.lib.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ThreadPoolExecutor;

public class ServiceStateSampler extends AbstractSampler {
	protected static final String TAG = "ServiceStateSampler";
	private TelephonyManager mTelephonyManager;
	private EventBus mEventBus;
	private Context mContext;
	private ThreadPoolExecutor mThreadPoolExecutor;
	private ServiceStateReportDao mDao;
	/**
	 * Gates only the snapshot trigger; storing and posting reports happen either way.
	 */
	private boolean isEnabled = true;

	private NewSnapshotListener newSnapshotListener;

	public ServiceStateSampler(Context c, ThreadPoolExecutor stpe, NewSnapshotListener newSnapshotListener) {
		mTelephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		mEventBus = BusUtils.getEventBus();
		mContext = c;
		mThreadPoolExecutor = stpe;
		mDao = new ServiceStateReportDao(mContext);
		this.newSnapshotListener = newSnapshotListener;
	}

	public ServiceStateSampler(Context c, ThreadPoolExecutor stpe, boolean conf, NewSnapshotListener newSnapshotListener) {
		this(c, stpe, newSnapshotListener);
		isEnabled = conf;
	}
	
	@Override
	public void start() {
		mTelephonyManager.listen(mServiceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	@Override
	public void stop() {
		mTelephonyManager.listen(mServiceStateListener, PhoneStateListener.LISTEN_NONE);
	}

	private PhoneStateListener mServiceStateListener = new PhoneStateListener() {
		public void onServiceStateChanged(ServiceState serviceState) {
			LogUtils.d(TAG, "Service state changed!");

			final ServiceStateReport serviceStateReport = new ServiceStateReport(
					System.currentTimeMillis(), serviceState.getState());
			mThreadPoolExecutor.execute(new Runnable() {

				@Override
				public void run() {
					savePostSnapshot(serviceStateReport);
				}
			});
		}
	};

	/**
	 * Submits a second pool task, so each change passes through two executor hops before the
	 * database check.
	 */
	private void savePostSnapshot(ServiceStateReport serviceStateReport) {
		// Save this service state in database
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A state equal to the last stored one is dropped, so a repeated callback with an
                // unchanged state writes, posts and triggers nothing.
                ServiceStateReport previousSS = mDao.getLast();

                if(previousSS == null ||
                        previousSS != null && serviceStateReport.getServiceState() != previousSS.getServiceState() )
                {
                    mDao.insert(serviceStateReport);
                    mEventBus.postSticky(serviceStateReport);

					// A snapshot needs all three conditions: the enabled flag, gotFirstSample, and
					// the config_data_trigger_on_service_state_change resource. While
					// gotFirstSample is false, a stored change only sets the flag and produces no
					// snapshot; later differing states can trigger one.
					if (isEnabled && gotFirstSample
                            && mContext.getResources().getBoolean(R.bool.config_data_trigger_on_service_state_change)) {
						LogUtils.d(TAG, "generate service state snapshot");
						newSnapshotListener.onNewSnapshot(BuilderUtils.generateSnapshot(mContext, Snapshot.Reason.TRIGGERED_SERVICE));
					}
					if (!gotFirstSample)
						gotFirstSample = true;
                }
            }
        });
	}
}
