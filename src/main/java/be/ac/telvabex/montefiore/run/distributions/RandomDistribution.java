package be.ac.telvabex.montefiore.run.distributions;

import java.io.Serializable;

/**
 * A random distribution over real numbers.
 */
public interface RandomDistribution extends Serializable {

    /**
     * Generates a new pseudo-random number according to this distribution.
     */
    double generate();

    /**
     * Returns the value of the pdf of this distribution at the given point.
     */
    double probability(double n);
}
