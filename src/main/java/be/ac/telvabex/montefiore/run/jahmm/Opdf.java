package be.ac.telvabex.montefiore.run.jahmm;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Collection;

/**
 * A Opdf contains the probability density function (pdf) of a
 * {@link Observation} in a certain {@link Hmm} state.
 */
public interface Opdf<O extends Observation> extends Cloneable, Serializable {

    /**
     * Returns the probability for the given {@link Observation} to be emitted
     * by the associated state.
     */
    double probability(O o);

    /**
     * Generates a new Observation according to this distribution.
     *
     * @return A new random observation
     */
    O generate();

    /**
     * Creates a copy of this object.
     *
     * @return A copy of this class.
     */
    Opdf<O> clone();

    /**
     * Estimates the density function using a set of observations with no
     * weights.
     */
    void fit(O... oa);

    /**
     * Estimates the density function using a set of observations with no
     * weights.
     */
    void fit(Collection<? extends O> oc);

    /**
     * Estimates the density function using a set of weighted observations.
     */
    void fit(O[] oa, double[] values);

    /**
     * Estimates the density function using a set of observations.
     */
    void fit(Collection<? extends O> co, double[] wa);

    /**
     * Builds a string representing the probability density function with the
     * given {@link java.text.NumberFormat}.
     */
    String toString(NumberFormat nf);

}
