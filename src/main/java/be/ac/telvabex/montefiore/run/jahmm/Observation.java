package be.ac.telvabex.montefiore.run.jahmm;

import java.text.NumberFormat;

/**
 * An observation is the result of an underlying process which can be modeled
 * by an HMM.
 */
public abstract class Observation {

    @Override
    public String toString() {
        // Uses the default locale's NumberFormat, so the decimal separator and grouping depend on
        // the device locale.
        return toString(NumberFormat.getInstance());
    }

    /**
     * Builds a string representing this observation with the
     * given {@link java.text.NumberFormat}.
     *
     * @param nf The number format used to print numbers in this
     *           observation.
     */
    public abstract String toString(NumberFormat nf);

}
