package be.ac.telvabex.montefiore.run.jahmm;

/**
 * Builds the initial {@link Opdf} of each state of a new {@link Hmm}.
 */
public interface OpdfFactory<D extends Opdf<?>> {

    D factor();
}
