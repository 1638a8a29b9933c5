package be.ac.telvabex.montefiore.run.jahmm;

import java.util.List;

/**
 * This interface must be implemented by classes that can be used as
 * centroids. Objects implementing this interface can be
 * "mapped" to a vector space, where each dimension is a real value (this vector
 * space is not explicitly manipulated).
 */
public interface Centroid<O> {

    /**
     * This function is used to calculate distances in such a multi-dimensional
     * space.
     * Of course, the distance function must mirror euclidian distance (that is,
     * be positif, zero for the same element, and verify triangle inequality).
     *
     * @param o The Observation to measure the distance to
     * @return The distance to the given observation.
     */
    double distance(O o);

    /**
     * This function is invoked when a new observation is added to this centroid
     * .
     *
     * @param o   The O which is added to this centroid's family
     * @param set The new complete family with the added observation
     */
    void reevaluateAdd(O o, List<? extends O> set);

    /**
     * This function is invoked when a new observation is remove from this
     * centroid's family.
     *
     * @param o   The O which is remove from this centroid's family
     * @param set The new family without the removed observation
     */
    void reevaluateRemove(O o, List<? extends O> set);

}
