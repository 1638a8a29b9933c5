package be.ac.telvabex.montefiore.run.jahmm;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Random;

/**
 * A distribution over the constants of an enumeration: one probability per constant, in
 * declaration order.
 */
public class OpdfDiscrete<E extends Enum<E>> implements Opdf<ObservationDiscrete<E>> {

    private static final long serialVersionUID = 1L;

    private static final Random random = new Random();

    private final E[] values;
    private double[] probabilities;

    /**
     * Builds a uniform distribution when no probabilities are given.
     */
    public OpdfDiscrete(Class<E> valuesClass, double... probabilities) {
        values = valuesClass.getEnumConstants();
        if (probabilities.length == 0) {
            this.probabilities = new double[values.length];
            Arrays.fill(this.probabilities, 1. / values.length);
        } else {
            this.probabilities = probabilities.clone();
        }
    }

    @Override
    public double probability(ObservationDiscrete<E> o) {
        return probabilities[o.value.ordinal()];
    }

    @Override
    public ObservationDiscrete<E> generate() {
        double r = random.nextDouble();
        double sum = 0;
        for (int i = 0; i < probabilities.length - 1; i++) {
            sum += probabilities[i];
            if (r < sum)
                return new ObservationDiscrete<>(values[i]);
        }
        return new ObservationDiscrete<>(values[probabilities.length - 1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public OpdfDiscrete<E> clone() {
        try {
            OpdfDiscrete<E> copy = (OpdfDiscrete<E>) super.clone();
            copy.probabilities = probabilities.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @SafeVarargs
    @Override
    public final void fit(ObservationDiscrete<E>... oa) {
        fit(Arrays.asList(oa));
    }

    @Override
    public void fit(Collection<? extends ObservationDiscrete<E>> oc) {
        double[] weights = new double[oc.size()];
        Arrays.fill(weights, 1. / oc.size());
        fit(oc, weights);
    }

    @Override
    public void fit(ObservationDiscrete<E>[] oa, double[] weights) {
        fit(Arrays.asList(oa), weights);
    }

    /**
     * Each constant gets the share of the weights of the observations that hold it.
     */
    @Override
    public void fit(Collection<? extends ObservationDiscrete<E>> co, double[] weights) {
        double[] fitted = new double[values.length];
        double total = 0;
        int i = 0;
        for (ObservationDiscrete<E> o : co) {
            fitted[o.value.ordinal()] += weights[i];
            total += weights[i++];
        }
        for (int j = 0; j < fitted.length; j++)
            fitted[j] /= total;
        probabilities = fitted;
    }

    @Override
    public String toString() {
        return toString(NumberFormat.getInstance());
    }

    @Override
    public String toString(NumberFormat nf) {
        StringBuilder s = new StringBuilder("Discrete distribution --- ");
        for (int i = 0; i < values.length; i++)
            s.append(values[i]).append(' ').append(nf.format(probabilities[i])).append(i + 1 < values.length ? ", " : "");
        return s.toString();
    }
}
