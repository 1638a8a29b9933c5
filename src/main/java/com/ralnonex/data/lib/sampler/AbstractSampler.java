package com.ralnonex.data.lib.sampler;

import com.ralnonex.data.lib.model.Snapshot;

public abstract class AbstractSampler {

    public abstract void start();
    
    public abstract void stop();
    
    /**
     * Use this listener to fire newly generated snapshots
     */
    public static interface NewSnapshotListener {
        public void onNewSnapshot(Snapshot snapshot);
    }

    /**
     * A subclass can set this after its first sample so that the first change does not trigger a
     * snapshot.
     */
    protected boolean gotFirstSample;
}
