package be.ac.telvabex.montefiore.run.jahmm;

/**
 * Builds uniform {@link OpdfDiscrete} distributions over the constants of an enumeration.
 */
public class OpdfDiscreteFactory<E extends Enum<E>> implements OpdfFactory<OpdfDiscrete<E>> {

    private final Class<E> valuesClass;

    public OpdfDiscreteFactory(Class<E> valuesClass) {
        this.valuesClass = valuesClass;
    }

    @Override
    public OpdfDiscrete<E> factor() {
        return new OpdfDiscrete<>(valuesClass);
    }
}
