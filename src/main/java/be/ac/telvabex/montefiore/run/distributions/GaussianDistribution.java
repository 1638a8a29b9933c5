package be.ac.telvabex.montefiore.run.distributions;

import java.util.Random;

/**
 * An univariate normal distribution.
 */
public class GaussianDistribution implements RandomDistribution {
    /**
     * Fixed serial version; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 9127329839769283975L;

    /**
     * This random number generator is class-local (ie static) and thus shared by
     * all instances of this class.
     */
    private static final Random randomGenerator = new Random();

    /**
     * deviation is sqrt(variance), cached once so generate() does not recompute the square root on
     * every call.
     */
    private double mean, variance, deviation;

    /**
     * Creates a 0-centered unit-variance normal distribution.
     */
    public GaussianDistribution() {
        this(0, 1);
    }

    /**
     * Creates a normal distribution with the given mean and variance.
     *
     * @param mean     Desired mean of the distribution
     * @param variance Desired variance of the distribution
     */
    public GaussianDistribution(double mean, double variance) {
        // Zero or negative variance is rejected. The mixture constructors rely on this check for
        // each component.
        if (variance <= 0)
            throw new IllegalArgumentException("Variance must be positive");

        this.mean = mean;
        this.variance = variance;

        deviation = Math.sqrt(variance);
    }

    /**
     * Returns the distribution mean.
     *
     * @return The distribution mean
     */
    public double mean() {
        return mean;
    }

    /**
     * Returns the distribution variance.
     *
     * @return The distribution variance
     */
    public double variance() {
        return variance;
    }

    /**
     * Generates a new pseudo-random number according to this distribution.
     *
     * @return A pseudo-random number according to this distribution
     */
    @Override
    public double generate() {
        // Scales a standard normal sample. Example: mean 5, variance 4 gives deviation 2, so a raw
        // sample of 1 becomes 7.
        return randomGenerator.nextGaussian() * deviation + mean;
    }

    /**
     * Returns the pdf of this distribution at the given point.
     *
     * @param n Point for which the pdf is calculated
     * @return The value of the pdf for the given value
     */
    @Override
    public double probability(double n) {
        double expArg = (n - mean) * -.5 * (n - mean) / variance;

        // At n == mean the exponent is 0, so the result is 1/sqrt(2*pi*variance), about 0.3989 for
        // variance 1.
        return Math.pow(2 * Math.PI * variance, -.5) * Math.exp(expArg);
    }

}
