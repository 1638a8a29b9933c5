package com.ralnonex.data.lib.model;

import com.ralnonex.sce.lib.model.cell.Cell;

import java.util.ArrayList;
import java.util.List;

public class ExtractedNeighborsCell extends ArrayList<Cell> {

    private static final String TAG = ExtractedNeighborsCell.class.getSimpleName();

    /**
     * A null list yields an empty instance. Cells are added in the order given.
     */
    public ExtractedNeighborsCell(List<Cell> neighbors){
        if (neighbors!=null) {
            for (Cell cell : neighbors) {
                add(cell);
            }
        }
    }

    public ExtractedNeighborsCell(){
    }


    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o instanceof ExtractedNeighborsCell) {
            ExtractedNeighborsCell that = (ExtractedNeighborsCell)o;
            // Equal when the sizes match and every cell here has an equal cell in the other list,
            // in any order. Matches are not used up, so with duplicates [A, A] equals [A, B].
            if (this.size() == that.size()){
                eq=true;
                for (Cell thisCell : this) {
                    Cell thatEqCellNighbor = null;
                    for (Cell thatCellNeighbor : that) {
                        if (thisCell.equals(thatCellNeighbor)) {
                            thatEqCellNighbor = thatCellNeighbor;
                        }
                    }
                    if (thatEqCellNighbor == null) {
                        eq=false;
                        break;
                    }
                }
            }

        }else{
            // Any other object, a plain list included, falls back to ArrayList equality, which
            // compares elements in order.
            eq = super.equals(o);
        }

        return eq;
    }


}
