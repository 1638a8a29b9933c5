/*
 * Holds the network section of a NewScan. NewScan.populateScanNetwork fills it, passing
 * identifiers as decimal strings, roaming and network type as enum names, and the serving and
 * neighbour cell objects unchanged.
 */
package com.ralnonex.data.lib.model.newformat;

import com.ralnonex.data.lib.model.ExtractedNeighborsCell;
import com.ralnonex.sce.lib.model.cell.Cell;

public class ScanNetwork {
    private String mcc;
    private String mnc;
    private String operatorName;
    /**
     * When built by NewScan this is never null, because a missing roaming value is replaced with
     * UNKNOWN first.
     */
    private String roaming;
    private String type;
    private Cell cellInfo;
    private ExtractedNeighborsCell neighborsCellInfo;

    /**
     * Five String parameters sit next to each other, so the argument order must match mcc, mnc,
     * operator name, roaming, type exactly.
     */
    public ScanNetwork(String mcc, String mnc, String operatorName, String roaming, String type,
                       Cell cellInfo, ExtractedNeighborsCell neighborsCellInfo) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.operatorName = operatorName;
        this.roaming = roaming;
        this.type = type;
        this.cellInfo = cellInfo;
        this.neighborsCellInfo = neighborsCellInfo;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getRoaming() {
        return roaming;
    }

    public void setRoaming(String roaming) {
        this.roaming = roaming;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Cell getCellInfo() {
        return cellInfo;
    }

    public void setCellInfo(Cell cellInfo) {
        this.cellInfo = cellInfo;
    }

    public ExtractedNeighborsCell getNeighborsCellInfo() {
        return neighborsCellInfo;
    }

    public void setNeighborsCellInfo(ExtractedNeighborsCell neighborsCellInfo) {
        this.neighborsCellInfo = neighborsCellInfo;
    }

}
