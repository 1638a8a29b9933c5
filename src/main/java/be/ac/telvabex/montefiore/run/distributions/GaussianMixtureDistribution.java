package be.ac.telvabex.montefiore.run.distributions;

import java.util.Arrays;
import java.util.Random;

/**
 * A mixture of normal distributions. A GaussianMixtureDistribution contains
 * several GaussianDistributions, each of which being weighted by a "probability
 * proportion" coefficient. This coefficients must sum to 1, as this renders the
 * GaussianMixtureDistribution pdf be a legal pdf (ie sums to 1).
 */
public class GaussianMixtureDistribution implements RandomDistribution {
    private static final long serialVersionUID = 2634624658500627331L;

    private static final Random random = new Random();

    /**
     * distributions[i] is weighted by proportions[i]. Both arrays always have the same length, at
     * least 1.
     */
    private GaussianDistribution[] distributions;
    private double[] proportions;

    /**
     * Creates of mixture of <code>nbGaussians</code> normal distributions.
     * Proportions are initialized to 1/nbGaussians. The distributions are
     * spread evenly over the [0,1] interval althrough this has no particular
     * meaning.
     *
     * @param nbGaussians Number of normal distributions of this mixture
     * @throws IllegalArgumentException The argument was not strictly positive
     */
    public GaussianMixtureDistribution(int nbGaussians) {
        if (nbGaussians <= 0)
            throw new IllegalArgumentException(
                    "Argument must be strictly positive");

        distributions = new GaussianDistribution[nbGaussians];
        proportions = new double[nbGaussians];

        double means[] = new double[nbGaussians];
        double variances[] = new double[nbGaussians];

        // Evenly spaced centres inside [0,1]. Example: nbGaussians 4 gives 0.125, 0.375, 0.625,
        // 0.875.
        for (int i = 0; i < nbGaussians; i++)
            means[i] = (i * 2. + 1) / (nbGaussians * 2.);
        Arrays.fill(variances, 1.);
        Arrays.fill(proportions, 1. / nbGaussians);

        for (int i = 0; i < distributions.length; i++)
            distributions[i] = new GaussianDistribution(means[i], variances[i]);
    }

    /**
     * Creates a mixture of normal distributions, each distribution being
     * specified by ta respective mean, variance and proportion coefficient.
     * Both arrays (i.e. means, variances and proportions) must be of the same
     * length. The <code>proportions</code> array does not need to verify
     * sum(proportions) = 1, it is normalized.
     *
     * @param means       Array of means
     * @param variances   Array of variances
     * @param proportions Array of proportion coefficients
     * @throws IllegalArgumentException Arrays were of different size or were
     *                                  empty
     */
    public GaussianMixtureDistribution(double[] means, double[] variances,
                                       double[] proportions) {
        // Non-positive variances are not checked here. They make the GaussianDistribution
        // constructor throw IllegalArgumentException.
        if (means.length == 0 || means.length != variances.length
                || means.length != proportions.length)
            throw new IllegalArgumentException();

        distributions = new GaussianDistribution[means.length];
        this.proportions = new double[means.length];

        for (int i = 0; i < distributions.length; i++)
            distributions[i] = new GaussianDistribution(means[i], variances[i]);

        // Normalizes so the stored proportions sum to 1. Example: {2, 6} becomes {0.25, 0.75}. The
        // caller's array is left unchanged.
        double sum = 0;
        for (int i = 0; i < proportions.length; i++)
            sum += proportions[i];

        for (int i = 0; i < proportions.length; i++)
            this.proportions[i] = proportions[i] / sum;
    }

    /**
     * Returns the number of gaussians in this mixture.
     *
     * @return Number of gaussians in this mixture
     */
    public int nbGaussians() {
        return distributions.length;
    }

    /**
     * Returns all the distributions of this mixture.
     *
     * @return An array of GaussianDistributions
     */
    public GaussianDistribution[] distributions() {
        // Copying the array stops callers from replacing components of this mixture. The
        // GaussianDistribution objects themselves are shared.
        return distributions.clone();
    }

    /**
     * Returns the proportion coefficients of this mixture. The sum of the
     * returned array is 1.
     *
     * @return An array of proportions
     */
    public double[] proportions() {
        return proportions.clone();
    }

    /**
     * Generates a new pseudo-random number according to this distribution.
     *
     * @return A pseudo-random number according to this distribution
     */
    @Override
    public double generate() {
        // r is in [0,1). The running sum picks component i when r falls in its cumulative
        // interval. Example: proportions {0.25, 0.75} and r 0.3 select the second component.
        double r = random.nextDouble();

        double sum = 0;
        for (int i = 0; i < proportions.length; i++) {
            sum += proportions[i];

            if (r <= sum || i == proportions.length - 1)
                return distributions[i].generate();
        }

        // Not reached: the last component is picked when r exceeds the rounded total.
        throw new RuntimeException("Internal error");
    }

    /**
     * Returns the pdf of this distribution at the given point.
     *
     * @param n Point for which the pdf is calculated
     * @return The value of the pdf for the given value
     */
    @Override
    public double probability(double n) {
        double sum = 0;

        // The pdf is the proportion-weighted sum of the component pdfs. It integrates to 1 because
        // the proportions sum to 1.
        for (int i = 0; i < distributions.length; i++)
            sum += distributions[i].probability(n) * proportions[i];

        return sum;
    }

}
