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
            // in any order. Each match is used once, so duplicates must occur equally often.
            if (this.size() == that.size()){
                eq=true;
                List<Cell> unmatched = new ArrayList<Cell>(that);
                for (Cell thisCell : this) {
                    if (!unmatched.remove(thisCell)) {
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

    @Override
    public int hashCode() {
        int h = 0;
        for (Cell cell : this) {
            h += cell == null ? 0 : cell.hashCode();
        }
        return h;
    }


}
