/*
 * Labels how a DetectionResult was produced, with title-case display names that DetectionResult
 * writes to preferences and reads back through fromString.
 */
package com.ralnonex.data.lib.indooroutdoor.model;

public enum DetectionState {

    SINGLE, STATELESS, STATEFUL;

    @Override
    public String toString() {
        String s;
        switch (this) {
            case SINGLE:
                s = "Single";
                break;
            case STATELESS:
                s = "Stateless";
                break;
            case STATEFUL:
                s = "Stateful";
                break;
            default:
                throw new IllegalArgumentException();
        }
        return s;
    }

    public static DetectionState fromString(String state) {
        // Case-insensitive inverse of toString; any other text, such as an empty string, throws
        // IllegalArgumentException.
        String state_lc = state.toLowerCase();
        if (state_lc.equals("single")) {
            return DetectionState.SINGLE;
        } else if (state_lc.equals("stateless")) {
            return DetectionState.STATELESS;
        } else if (state_lc.equals("stateful")) {
            return DetectionState.STATEFUL;
        } else {
            throw new IllegalArgumentException();
        }
    }

}
