package be.ac.telvabex.montefiore.run.jahmm;

import java.text.NumberFormat;

/**
 * An observation whose value is one of the constants of an enumeration.
 */
public class ObservationDiscrete<E extends Enum<E>> extends Observation {

    public final E value;

    public ObservationDiscrete(E value) {
        this.value = value;
    }

    @Override
    public String toString(NumberFormat nf) {
        return value.toString();
    }
}
