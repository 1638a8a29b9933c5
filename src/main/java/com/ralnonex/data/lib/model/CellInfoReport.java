/*
 * Carries a serving cell and a list of neighbour cells as a Report, with the timestamp set by the
 * full constructor. Equality and hashing look only at the two cell fields and never at the
 * timestamp. So two reports taken at different times with the same cells compare equal and hash
 * alike.
 */
package com.ralnonex.data.lib.model;

import com.ralnonex.sce.lib.model.cell.Cell;

public class CellInfoReport extends Report {

    private static final String TAG = CellInfoReport.class.getSimpleName();

    private Cell extractedCellInfo;
    private ExtractedNeighborsCell extractedNeighborsCell;

    public CellInfoReport() {
    }


    public CellInfoReport(long timestamp,
                          Cell extractedCellInfo,
                          ExtractedNeighborsCell neighborsCell
    ) {

        // ts is inherited from Report and written directly, with no call to setTs.
        this.ts = timestamp;

        this.extractedCellInfo = extractedCellInfo;
        this.extractedNeighborsCell = neighborsCell;

    }

    /**
     * @return the extractedCellInfo
     */
    public Cell getExtractedCellInfo() {
        return extractedCellInfo;
    }

    /**
     * @param extractedCellInfo the extractedCellInfo to set
     */
    public void setExtractedCellInfo(Cell extractedCellInfo) {
        this.extractedCellInfo = extractedCellInfo;
    }

    public ExtractedNeighborsCell getExtractedNeighborsCell() {
        return extractedNeighborsCell;
    }

    public void setExtractedNeighborsCell(ExtractedNeighborsCell extractedNeighborsCell) {
        this.extractedNeighborsCell = extractedNeighborsCell;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o instanceof CellInfoReport) {
            CellInfoReport that = (CellInfoReport) o;

            // Each pair matches when both sides are null, or both are non-null and equal. The
            // neighbour lists compare through ExtractedNeighborsCell.equals, which ignores their
            // order.
            eq = (((this.extractedCellInfo == null && that.extractedCellInfo == null) ||
                    (this.extractedCellInfo != null && that.extractedCellInfo != null && this.extractedCellInfo.equals(that.extractedCellInfo))) &&
                    ((this.extractedNeighborsCell == null && that.extractedNeighborsCell == null) ||
                            (this.extractedNeighborsCell != null && that.extractedNeighborsCell != null && this.extractedNeighborsCell.equals(that.extractedNeighborsCell))));

        } else {
            // For an object that is not a CellInfoReport, including null, the answer comes from
            // the superclass equals.
            eq = super.equals(o);
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Combines the hashes as 31 * cell + neighbours, with null counting as 0. For example, a
        // null cell and neighbours hashing to 5 give 31*0+5 = 5, and equal fields always give
        // equal results.
        int result = extractedCellInfo != null ? extractedCellInfo.hashCode() : 0;
        result = 31 * result + (extractedNeighborsCell != null ? extractedNeighborsCell.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {
        return "CellInfoReport{" +
                "extractedCellInfo=" + extractedCellInfo +
                ", extractedNeighborsCellInfo=" + extractedNeighborsCell +
                '}';
    }
}
