/*
 * Gathers the telephony readings of one snapshot into one object. Network types are stored as
 * strings, while rx, the signal, the serving cell and the neighbor cells are kept as passed. Two
 * constructors fill it, one from enums and one from already-converted values, and the accessors
 * read or replace each field afterwards.
 */
package com.ralnonex.data.lib.model.newformat;

import com.ralnonex.data.lib.model.ExtractedNeighborsCell;
import com.ralnonex.data.lib.model.TelephonyNetworkType;
import com.ralnonex.sce.lib.model.cell.Cell;
import com.ralnonex.sce.lib.model.signal.Signal;

/**
 * Holds the network part of a snapshot: network types, rx, signal, cell and neighbor cell info.
 */
public class SnapshotNetwork {

    private String type;

    private String lastType;

    private Integer rx;

    private Cell cellInfo;

    private ExtractedNeighborsCell neighborsCellInfo;

    private Signal signal;

    /**
     * Converts each TelephonyNetworkType to its constant name and leaves the field null when the
     * enum is null. The primitive rx is boxed, so an object built here always has a non-null rx.
     * Signal and cell objects are kept by reference, so later changes made to them show through
     * this snapshot.
     */
    public SnapshotNetwork(TelephonyNetworkType networkType, TelephonyNetworkType lastNetworkType,
                           int rx,  Signal signal, Cell cellInfo, ExtractedNeighborsCell neighborsCellInfo) {

        super();

        if (networkType !=null) {
            this.type = networkType.name();
        }

        if (lastNetworkType != null) {
            this.lastType = lastNetworkType.name();
        }
        this.rx = rx;

        this.signal = signal;

        this.cellInfo = cellInfo;

        this.neighborsCellInfo = neighborsCellInfo;
    }

    /**
     * Takes the values as they are, so rx may be null here and the type strings are not checked
     * against any enum.
     */
    public SnapshotNetwork(String type, String lastType, Integer rx, Signal signal, Cell cellInfo,
                           ExtractedNeighborsCell neighCellInfo) {

        super();

        this.type = type;
        this.lastType = lastType;
        this.rx = rx;
        this.signal = signal;
        this.cellInfo = cellInfo;
        this.neighborsCellInfo = neighCellInfo;

    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastType() {
        return lastType;
    }

    public void setLastType(String lastType) {
        this.lastType = lastType;
    }

    public Integer getRx() {
        return rx;
    }

    public void setRx(Integer rx) {
        this.rx = rx;
    }

    public com.ralnonex.sce.lib.model.cell.Cell getCellInfo() {
        return cellInfo;
    }

    public void setCellInfo(com.ralnonex.sce.lib.model.cell.Cell cellInfo) {
        this.cellInfo = cellInfo;
    }

    public ExtractedNeighborsCell getNeighborsCellInfo() {
        return neighborsCellInfo;
    }

    /**
     * The setter is named setNeighborsCell while the getter is getNeighborsCellInfo, but both act
     * on the same neighborsCellInfo field.
     */
    public void setNeighborsCell(ExtractedNeighborsCell neighborsCell) {
        this.neighborsCellInfo = neighborsCell;
    }

    public Signal getSignal() {
        return signal;
    }

    public void setSignal(Signal signal) {
        this.signal = signal;
    }
}
