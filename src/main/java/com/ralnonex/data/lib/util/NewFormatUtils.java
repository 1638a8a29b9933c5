/*
 * Turns a scan and its Snapshot list into a NewScan holding NewSnapshot objects in the same order.
 * The three overloads have identical bodies. Only the static type of the scan argument differs,
 * and it picks which NewScan constructor runs.
 */
package com.ralnonex.data.lib.util;

import com.ralnonex.data.lib.model.CallScan;
import com.ralnonex.data.lib.model.DataThroughputScan;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.newformat.NewScan;
import com.ralnonex.data.lib.model.newformat.NewSnapshot;

import java.util.ArrayList;
import java.util.List;

public class NewFormatUtils {

    /**
     * A null or empty list leaves setSnapshots uncalled, so the NewScan keeps whatever its
     * constructor set. Once the list is non-empty, the inner size check always passes, because one
     * NewSnapshot is added per input.
     */
    public static NewScan getScan(Scan scan, List<Snapshot> snapshots)
    {
        NewScan newScan = new NewScan(scan);
        if(snapshots!=null && snapshots.size()>0){
            ArrayList<NewSnapshot> newSnapshots = new ArrayList<>();
            for(Snapshot snapshot: snapshots){
                NewSnapshot newSnapshot = new NewSnapshot(snapshot);
                newSnapshots.add(newSnapshot);
            }

            if(newSnapshots.size()>0){
                newScan.setSnapshots(newSnapshots);
            }
        }
        return newScan;
    }

    /**
     * Same conversion as the Scan overload, but starts from the CallScan constructor of NewScan.
     */
    public static NewScan getScan(CallScan scan, List<Snapshot> snapshots)
    {
        NewScan newScan = new NewScan(scan);
        if(snapshots!=null && snapshots.size()>0){
            ArrayList<NewSnapshot> newSnapshots = new ArrayList<>();
            for(Snapshot snapshot: snapshots){
                NewSnapshot newSnapshot = new NewSnapshot(snapshot);
                newSnapshots.add(newSnapshot);
            }

            if(newSnapshots.size()>0){
                newScan.setSnapshots(newSnapshots);
            }
        }
        return newScan;
    }


    /**
     * Same conversion as the Scan overload, but starts from the DataThroughputScan constructor of
     * NewScan.
     */
    public static NewScan getScan(DataThroughputScan scan, List<Snapshot> snapshots)
    {

        NewScan newScan = new NewScan(scan);
        if(snapshots!=null && snapshots.size()>0){
            ArrayList<NewSnapshot> newSnapshots = new ArrayList<>();
            for(Snapshot snapshot: snapshots){
                NewSnapshot newSnapshot = new NewSnapshot(snapshot);
                newSnapshots.add(newSnapshot);
            }

            if(newSnapshots.size()>0){
                newScan.setSnapshots(newSnapshots);
            }
        }
        return newScan;

    }
}
