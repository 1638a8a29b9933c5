package com.ralnonex.data.lib.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralnonex.data.lib.helper.PermissionsHelper;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.sampler.AbstractSampler;
import com.ralnonex.data.lib.sampler.ActivityRecognitionSampler;
import com.ralnonex.data.lib.sampler.CallSampler;
import com.ralnonex.data.lib.sampler.CellularDataConnectionStateSampler;
import com.ralnonex.data.lib.sampler.ConnectionSampler;
import com.ralnonex.data.lib.sampler.LocationSampler;
import com.ralnonex.data.lib.sampler.ServiceStateSampler;
import com.ralnonex.data.lib.sampler.SignalCellSampler;
import com.ralnonex.data.lib.sampler.TimelySampler;
import com.ralnonex.data.lib.util.InitialStateUtils;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.PreferenceUtils;
import com.ralnonex.data.lib.util.ThreadPoolUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Samplers manager gathers all samplers and starts/stops them.
 *
 */
public class SamplerManager {

    private static ThreadPoolExecutor sThreadPool;

    /** Debug TAG. */
    protected static final String TAG = SamplerManager.class.getSimpleName();

    /** Message code that starts the samplers once the initial states are gathered. */
    private static final int WHAT = 1;

    /** Application context. */
    private Context mContext;

    /** Array of samplers. */
    private ArrayList<AbstractSampler> samplers;
    private SamplerManagerHandler handler;
    private AbstractSampler.NewSnapshotListener newSnapshotListener;

    public SamplerManager(Context context, final AbstractSampler.NewSnapshotListener newSnapshotListener) {
        this.mContext = context;

        this.samplers = new ArrayList<>();
        sThreadPool = ThreadPoolUtils.getInstance().getThreadPool();

        handler = new SamplerManagerHandler(this);
        this.newSnapshotListener = newSnapshotListener;

        //here we register the samplers
        samplers.add(new ServiceStateSampler(mContext, sThreadPool,
                PreferenceUtils.getServiceStateTrigger(mContext), newSnapshotListener));

        if (PermissionsHelper.granted(context, "android.permission.READ_PHONE_STATE")) {
            samplers.add(new LocationSampler(mContext, sThreadPool,
                    PreferenceUtils.getGPSConf(mContext)));
            LogUtils.d(TAG, "start LocationSampler with GPS = " + PreferenceUtils.getGPSConf(mContext));

            samplers.add(new ActivityRecognitionSampler(mContext, sThreadPool));
        }

        samplers.add(new CellularDataConnectionStateSampler(mContext,
                sThreadPool, PreferenceUtils.getCellularConnectionTrigger(mContext), newSnapshotListener));
        LogUtils.d(TAG, "start CellularDataConnectionStateSampler = "
                + PreferenceUtils.getCellularConnectionTrigger(mContext));
        samplers.add(new SignalCellSampler(mContext,
                sThreadPool,
                PreferenceUtils.getCellInfoTrigger(mContext),
                PreferenceUtils.getSignalStrengthTrigger(mContext),
                newSnapshotListener));
        LogUtils.d(TAG, "start CellInfoSampler = " + PreferenceUtils.getCellInfoTrigger(mContext));
        LogUtils.d(TAG, "start SignalStrengthSampler = " + PreferenceUtils.getSignalStrengthTrigger(mContext));
        samplers.add(new CallSampler(mContext, sThreadPool));
        samplers.add(new ConnectionSampler(mContext, newSnapshotListener));
        samplers.add(new TimelySampler(mContext, newSnapshotListener));

    }

    public void start() {
        // start all samplers
        LogUtils.d(TAG, "start all samplers");

        for(AbstractSampler sampler : samplers){
            sampler.start();
        }
    }

    public void stop() {
        // stop all samplers
        LogUtils.d(TAG, "disable all samplers");

        for(AbstractSampler sampler : samplers){
            sampler.stop();
        }
    }

    public void initializeAndStart(){
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Snapshot initSnapshot = InitialStateUtils.initializeReports(mContext);
                if(newSnapshotListener != null){
                    newSnapshotListener.onNewSnapshot(initSnapshot);
                }
                handler.sendEmptyMessage(WHAT);
                LogUtils.d(TAG, "Initial states gathering done");
            }
        });
    }

    private static class SamplerManagerHandler extends Handler {

        private static final int WHAT = 1;

        private WeakReference<SamplerManager> samplerManager;

        public SamplerManagerHandler(SamplerManager samplerManager) {
            this.samplerManager = new WeakReference<>(samplerManager);
        }

        @Override
        public void handleMessage(Message msg) {
            SamplerManager manager = this.samplerManager.get();
            if (manager != null) {
                switch (msg.what) {
                    case WHAT:
                        LogUtils.d(TAG, "SamplerManager Handler received msg");
                        manager.start();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
