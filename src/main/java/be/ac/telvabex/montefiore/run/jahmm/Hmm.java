package be.ac.telvabex.montefiore.run.jahmm;

import java.util.ArrayList;
import java.util.List;

/**
 * A hidden Markov model with a finite number of states: the initial probabilities (pi), the
 * transition probabilities (a) and the observation distribution of each state.
 */
public class Hmm<O extends Observation> {

    private final double[] pi;
    private final double[][] a;
    private final List<Opdf<O>> opdfs;

    /**
     * Builds a model whose initial and transition probabilities are uniform, each state's
     * observation distribution made by the factory.
     */
    public Hmm(int nbStates, OpdfFactory<? extends Opdf<O>> opdfFactory) {
        pi = new double[nbStates];
        a = new double[nbStates][nbStates];
        opdfs = new ArrayList<>(nbStates);
        for (int i = 0; i < nbStates; i++) {
            pi[i] = 1. / nbStates;
            for (int j = 0; j < nbStates; j++)
                a[i][j] = 1. / nbStates;
            opdfs.add(opdfFactory.factor());
        }
    }

    public int nbStates() {
        return pi.length;
    }

    public void setPi(int stateNb, double value) {
        pi[stateNb] = value;
    }

    public void setAij(int i, int j, double value) {
        a[i][j] = value;
    }

    public void setOpdf(int stateNb, Opdf<O> opdf) {
        opdfs.set(stateNb, opdf);
    }

    /**
     * The Viterbi algorithm: the state sequence most likely to have emitted the observations.
     * Probabilities are added as logarithms; among equally likely states the lowest index wins.
     */
    public int[] mostLikelyStateSequence(List<? extends O> observations) {
        int n = pi.length;
        int length = observations.size();
        double[] delta = new double[n];
        int[][] psi = new int[length][n];

        for (int i = 0; i < n; i++)
            delta[i] = Math.log(pi[i]) + Math.log(opdfs.get(i).probability(observations.get(0)));

        for (int t = 1; t < length; t++) {
            double[] next = new double[n];
            for (int j = 0; j < n; j++) {
                int best = 0;
                double bestValue = Double.NEGATIVE_INFINITY;
                for (int i = 0; i < n; i++) {
                    double value = delta[i] + Math.log(a[i][j]);
                    if (value > bestValue) {
                        bestValue = value;
                        best = i;
                    }
                }
                psi[t][j] = best;
                next[j] = bestValue + Math.log(opdfs.get(j).probability(observations.get(t)));
            }
            delta = next;
        }

        int[] states = new int[length];
        double bestValue = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            if (delta[i] > bestValue) {
                bestValue = delta[i];
                states[length - 1] = i;
            }
        }
        for (int t = length - 1; t > 0; t--)
            states[t - 1] = psi[t][states[t]];
        return states;
    }
}
