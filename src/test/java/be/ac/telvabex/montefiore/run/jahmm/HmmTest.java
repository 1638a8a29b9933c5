package be.ac.telvabex.montefiore.run.jahmm;

import static org.junit.Assert.assertArrayEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HmmTest {

    enum Weather { DRY, WET }

    /**
     * Two states (0 sunny, 1 rainy), pi {0.6, 0.4}, a {{0.7, 0.3}, {0.4, 0.6}}, sunny emits DRY 0.9,
     * rainy emits DRY 0.2. For DRY, WET, WET by hand:
     * t0: sunny 0.54, rainy 0.08; t1 (WET): sunny 0.54*0.7*0.1 = 0.0378, rainy max(0.54*0.3,
     * 0.08*0.6)*0.8 = 0.1296 from sunny; t2 (WET): sunny max(0.0378*0.7, 0.1296*0.4)*0.1 = 0.005184
     * from rainy, rainy max(0.0378*0.3, 0.1296*0.6)*0.8 = 0.062208 from rainy: sunny, rainy, rainy.
     * With the DRY emission of the rainy state raised to 0.7, DRY alone starts in rainy only when
     * its start weight wins: 0.6*0.9 = 0.54 against 0.4*0.7 = 0.28, so sunny still.
     */
    @Test
    public void viterbiFollowsTheMostLikelyPath() {
        Hmm<ObservationDiscrete<Weather>> hmm = new Hmm<>(2, new OpdfDiscreteFactory<>(Weather.class));
        hmm.setPi(0, 0.6);
        hmm.setPi(1, 0.4);
        hmm.setAij(0, 0, 0.7);
        hmm.setAij(0, 1, 0.3);
        hmm.setAij(1, 0, 0.4);
        hmm.setAij(1, 1, 0.6);
        hmm.setOpdf(0, new OpdfDiscrete<>(Weather.class, 0.9, 0.1));
        hmm.setOpdf(1, new OpdfDiscrete<>(Weather.class, 0.2, 0.8));

        assertArrayEquals(new int[]{0, 1, 1}, hmm.mostLikelyStateSequence(observe(Weather.DRY, Weather.WET, Weather.WET)));
        assertArrayEquals(new int[]{0, 0}, hmm.mostLikelyStateSequence(observe(Weather.DRY, Weather.DRY)));

        hmm.setOpdf(1, new OpdfDiscrete<>(Weather.class, 0.7, 0.3));
        assertArrayEquals(new int[]{0}, hmm.mostLikelyStateSequence(observe(Weather.DRY)));
    }

    /**
     * State 0 never emits WET and never leaves itself; state 1 keeps its uniform emissions. WET
     * then DRY starts in state 1 and moves to state 0 (0.25*0.5*1 against 0.25*0.5*0.5). DRY then
     * WET must start in state 1 too although state 0 is likelier at first (0.5 against 0.25), since
     * from state 0 no path reaches WET.
     */
    @Test
    public void impossibleStatesAreNeverChosen() {
        Hmm<ObservationDiscrete<Weather>> hmm = new Hmm<>(2, new OpdfDiscreteFactory<>(Weather.class));
        hmm.setOpdf(0, new OpdfDiscrete<>(Weather.class, 1, 0));
        hmm.setAij(0, 1, 0);
        hmm.setAij(0, 0, 1);

        assertArrayEquals(new int[]{1, 0}, hmm.mostLikelyStateSequence(observe(Weather.WET, Weather.DRY)));
        assertArrayEquals(new int[]{1, 1}, hmm.mostLikelyStateSequence(observe(Weather.DRY, Weather.WET)));
    }

    private static List<ObservationDiscrete<Weather>> observe(Weather... values) {
        List<ObservationDiscrete<Weather>> observations = new ArrayList<>();
        for (Weather value : values) {
            observations.add(new ObservationDiscrete<>(value));
        }
        return observations;
    }
}
