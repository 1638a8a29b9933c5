package com.ralnonex.data.lib.indooroutdoor.model;

import be.ac.telvabex.montefiore.run.jahmm.ObservationDiscrete;

/**
 * This enum contains all the possible states that the IIO-Detector can detect.
 *
 */
public enum Environment {

    INDOOR ("Indoors"),

    SEMI_OUTDOOR ("Semi-outdoor"),

    OUTDOOR ("Outdoors"),

    UNKNOWN ("Unknown");

    private String prettyName;

    private Environment(String p) {
        this.prettyName = p;
    }

    public String getPrettyName() {
        return this.prettyName;
    }

    /**
     * Exact, case-sensitive match on the pretty name; anything else, including null, gives
     * UNKNOWN.
     */
    public static Environment fromString(final String e) {
        // If the parameter matches a pretty name, return it.
        for (Environment environment : Environment.values())
            if (environment.getPrettyName().equals(e))
                return environment;

        // UNKNOWN is the 'default' case.
        return UNKNOWN;
    }

    /**
     * Indexes by ordinal, so declaration order must match the aggregator's HMM state indices; a
     * value outside 0..3 throws.
     */
    public static Environment fromInt(int env) {
        return values()[env];
    }

    /**
     * UNKNOWN is left out of the selectable options.
     */
    public static String[] getStringOptions() {
        return new String[] {Environment.INDOOR.getPrettyName(), Environment.SEMI_OUTDOOR.getPrettyName(), Environment.OUTDOOR.getPrettyName()};
    }

    public ObservationDiscrete<Environment> observation() {
        return new ObservationDiscrete<>(this);
    }
    

}
