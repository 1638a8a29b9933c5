/*
 * Turns each ConnectionReport posted on the shared event bus into a TRIGGERED_CONNECTIVITY
 * snapshot and passes it to the listener. start registers this object on the bus and stop
 * unregisters it, so snapshots are made only between those two calls.
 */
package com.ralnonex.data.lib.sampler;

import android.content.Context;

import com.ralnonex.data.lib.model.ConnectionReport;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.util.BuilderUtils;
import com.ralnonex.data.lib.util.BusUtils;

public class ConnectionSampler extends AbstractSampler {

    private static final String TAG = ConnectionSampler.class.getSimpleName();

    private Context mContext;

    AbstractSampler.NewSnapshotListener snapshotListener;

    public ConnectionSampler(Context c, AbstractSampler.NewSnapshotListener snapshotListener) {

        mContext = c;
        this.snapshotListener = snapshotListener;

    }

    @Override
    public void start() {
        BusUtils.getEventBus().register(this);
    }

    @Override
    public void stop() {
        BusUtils.getEventBus().unregister(this);
    }

    /**
     * EventBus calls this by its onEvent name for each posted ConnectionReport. The report's
     * contents are not read, and a null listener means no snapshot is built.
     */
    public void onEvent(ConnectionReport report) {

        if (snapshotListener != null) {
            snapshotListener.onNewSnapshot(BuilderUtils.generateSnapshot(mContext,
                    Snapshot.Reason.TRIGGERED_CONNECTIVITY));
        }

    }

}
