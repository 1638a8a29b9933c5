/*
 * Collects per-detector DetectionResults under a measurer key and reduces them to one STATELESS or
 * STATEFUL result carrying the trigger given at construction. getStatelessResult keeps the single
 * most confident known result. getHighestSummedStatelessResult adds confidences per environment
 * and picks the largest sum. getStatefulResult runs a three-state hidden Markov model from the
 * jahmm library whose emission table depends on the detector that won the stateless pick. Callers
 * put results first and then ask for one of the summaries; a later put with the same key replaces
 * the earlier result.
 */
package com.ralnonex.data.lib.indooroutdoor.model;

import be.ac.telvabex.montefiore.run.jahmm.Hmm;
import be.ac.telvabex.montefiore.run.jahmm.ObservationDiscrete;
import be.ac.telvabex.montefiore.run.jahmm.OpdfDiscrete;
import be.ac.telvabex.montefiore.run.jahmm.OpdfDiscreteFactory;

import com.ralnonex.data.lib.indooroutdoor.detector.LightDetector;
import com.ralnonex.data.lib.indooroutdoor.detector.MagneticFieldDetector;
import com.ralnonex.data.lib.indooroutdoor.detector.MotionDetector;
import com.ralnonex.data.lib.indooroutdoor.detector.WifiDetector;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndoorOutdoorDetectionAggregator {

    public static final String TAG = "IndoorOutdoorDetectionAggregator";

    // The HMM state indices equal the Environment ordinals, so Environment.fromInt maps a state back.
    private final int STATE_1_IN = Environment.INDOOR.ordinal();
    private final int STATE_2_SE = Environment.SEMI_OUTDOOR.ordinal();
    private final int STATE_3_OU = Environment.OUTDOOR.ordinal();
    /**
     * Raw trigger code passed on to each produced DetectionResult, where Trigger.fromInt converts
     * it and throws if it is outside 0–5.
     */
    private int trigger;

    private Map<String, DetectionResult> results;

    public IndoorOutdoorDetectionAggregator(int trigger) {
        this.trigger = trigger;
        results = Collections.synchronizedMap(new HashMap<>());
    }

    public void put(String measurer, DetectionResult dr) {
        results.put(measurer, dr);
    }

    public DetectionResult getStatelessResult() {
        // Take the result with the highest confidence.
        DetectionResult res = DetectionResult.getEmpty();

        // Iterating a Collections.synchronizedMap view requires holding the map's lock, which
        // keeps concurrent put calls out during the scan.
        synchronized (results) {
            for (DetectionResult r : results.values()) {
                // UNKNOWN results never win. A higher confidence replaces the current pick; an
                // equal one replaces it only for MagneticFieldDetector, so among other detectors a
                // tie keeps whichever came first in map order. If nothing qualifies, the empty
                // UNKNOWN result stays.
                if (r.confidence >= res.confidence) {
                    if (r.environment.equals(Environment.UNKNOWN)) continue;
                    if (r.confidence > res.confidence) res = r;
                    else if (isHighPriorityDetector(r.detector)) res = r; // in case both cases have equal confidence
                }
            }
        }

        // Re-wrapped so the result is marked STATELESS and carries this aggregator's trigger and a
        // fresh timestamp.
        return new DetectionResult(res.environment, res.confidence, res.detector, DetectionState.STATELESS, trigger);
    }

    public DetectionResult getHighestSummedStatelessResult() {

        // UNKNOWN gets a slot too so sums.get never returns null for it; its total is ignored when
        // choosing.
        Map<Environment, Double> sums = new HashMap<>();
        sums.put(Environment.INDOOR, 0.0);
        sums.put(Environment.SEMI_OUTDOOR, 0.0);
        sums.put(Environment.OUTDOOR, 0.0);
        sums.put(Environment.UNKNOWN, 0.0);

        synchronized (results) {
            for (DetectionResult r : results.values())
                sums.put(r.environment, sums.get(r.environment) + r.confidence);
        }

        DetectionResult res = DetectionResult.getEmpty();
        // Ties go to whichever environment the HashMap iterates later. With no results every sum
        // is 0, so a known environment with confidence 0 is returned. Example: Light INDOOR 0.6,
        // WiFi INDOOR 0.3 and Magnetic OUTDOOR 0.8 give INDOOR 0.9; sums can exceed 1.
        for (Map.Entry<Environment, Double> r : sums.entrySet())
            if (r.getValue() >= res.confidence) {
                if (r.getKey().equals(Environment.UNKNOWN)) continue;

                res = new DetectionResult(r.getKey(), r.getValue(), "None");
            }

        DetectionResult summedResult = new DetectionResult(res.environment, res.confidence, "Sum", DetectionState.STATELESS, trigger);
        IndoorOutdoorLogger.d(TAG, String.format("Manager_debug (Summed): %s || %s", summedResult.environment.getPrettyName(), summedResult.confidence.toString()));
        return summedResult;
    }


    public DetectionResult getStatefulResult(Environment previousHiddenState) {

        // A known previous environment is required because it is the single observation fed to the
        // model.
        if (previousHiddenState.equals(Environment.UNKNOWN)) {
            throw new IllegalArgumentException("No previous hidden state given.");
        }

        OpdfDiscreteFactory<Environment> ofactory = new OpdfDiscreteFactory<>(Environment.class);
        // Three hidden states indexed by the INDOOR, SEMI_OUTDOOR and OUTDOOR ordinals;
        // observations range over all four Environment values, so each emission row has four
        // probabilities.
        Hmm<ObservationDiscrete<Environment>> hmm = new Hmm<>(3, ofactory);

        // Use the stateless result with the highest confidence to pick the emission probabilities.
        DetectionResult observedResult = getStatelessResult();

        IndoorOutdoorLogger.d(TAG, String.format("Observed result: %s", observedResult.environment.getPrettyName()));

        // We assign equal probabilities to start.
        hmm.setPi(STATE_1_IN, (double) 1 / 3);
        hmm.setPi(STATE_2_SE, (double) 1 / 3);
        hmm.setPi(STATE_3_OU, (double) 1 / 3);

        // When in state In (line 1 of the matrix): should we move to Indoor, Semi or Outdoor (in this order)
        hmm.setAij(STATE_1_IN, STATE_1_IN, 0.5);
        // Transitions rule out moving directly between indoor and outdoor; each row sums to 1.
        hmm.setAij(STATE_1_IN, STATE_2_SE, 0.5);
        hmm.setAij(STATE_1_IN, STATE_3_OU, 0);

        // From Semi-outdoor every state is equally likely.
        hmm.setAij(STATE_2_SE, STATE_1_IN, (double) 1 / 3);
        hmm.setAij(STATE_2_SE, STATE_2_SE, (double) 1 / 3);
        hmm.setAij(STATE_2_SE, STATE_3_OU, (double) 1 / 3);

        hmm.setAij(STATE_3_OU, STATE_1_IN, 0);
        hmm.setAij(STATE_3_OU, STATE_2_SE, 0.5);
        hmm.setAij(STATE_3_OU, STATE_3_OU, 0.5);

        // Set the emission probabilities for each detector type
        if (observedResult.detector.equals(LightDetector.class.getSimpleName())) {
            // Each row gives the probabilities of observing INDOOR, SEMI_OUTDOOR, OUTDOOR and
            // UNKNOWN from that hidden state; UNKNOWN is never emitted.
            hmm.setOpdf(STATE_1_IN, getOpdf(0.9, 0.05, 0.05, 0.0));
            hmm.setOpdf(STATE_2_SE, getOpdf(0.11, 0.59, 0.30, 0.0));
            hmm.setOpdf(STATE_3_OU, getOpdf(0.11, 0.30, 0.59, 0.0));

        } else if (observedResult.detector.equals(MagneticFieldDetector.class.getSimpleName())) {

            hmm.setOpdf(STATE_1_IN, getOpdf(0.58, 0.30, 0.12, 0.0));
            hmm.setOpdf(STATE_2_SE, getOpdf(0.30, 0.58, 0.12, 0.0));
            hmm.setOpdf(STATE_3_OU, getOpdf(0.12, 0.12, 0.76, 0.0));
        } else if (observedResult.detector.equals(MotionDetector.class.getSimpleName())) {

            hmm.setOpdf(STATE_1_IN, getOpdf(0, 0.5, 0.5, 0.0));
            hmm.setOpdf(STATE_2_SE, getOpdf(0, 0.89, 0.11, 0.0));
            hmm.setOpdf(STATE_3_OU, getOpdf(0, 0.11, 0.89, 0.0));
        } else if (observedResult.detector.equals(WifiDetector.class.getSimpleName())) {

            hmm.setOpdf(STATE_1_IN, getOpdf(1, 0.0, 0, 0.0));
            hmm.setOpdf(STATE_2_SE, getOpdf(1, 0.0, 0, 0.0));
            hmm.setOpdf(STATE_3_OU, getOpdf(1, 0.0, 0, 0.0));
        }

        List<ObservationDiscrete<Environment>> observations = new ArrayList<>();
        observations.add(previousHiddenState.observation());

        // With a one-element sequence the transitions play no part: the chosen state maximises
        // start probability times emission of the observed symbol, and the start probabilities are
        // equal. Example: Light detector and previous OUTDOOR compare 0.05, 0.30 and 0.59, so
        // OUTDOOR is chosen.
        int[] results = hmm.mostLikelyStateSequence(observations);

        // Environment.fromInt maps the state back because the state indices equal the ordinals;
        // confidence and detector come from the stateless pick, not from the model.
        return new DetectionResult(Environment.fromInt(results[0]), observedResult.confidence, observedResult.detector, DetectionState.STATEFUL, trigger);
    }


    private OpdfDiscrete<Environment> getOpdf(double... args) {
        // Probabilities are taken in Environment ordinal order.
        return new OpdfDiscrete<>(Environment.class, args);
    }

    private boolean isHighPriorityDetector(String detector) {

        // Only MagneticFieldDetector wins confidence ties in getStatelessResult.
        if (detector.equals(MagneticFieldDetector.class.getSimpleName())) return true;

        return false;
    }
}
