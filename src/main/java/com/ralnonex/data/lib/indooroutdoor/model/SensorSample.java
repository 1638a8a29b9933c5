package com.ralnonex.data.lib.indooroutdoor.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One sample of a sensor, with its value(s)
 */
public class SensorSample {

    /**
     * The values array is stored and returned as the same reference, so later changes by the
     * caller show through.
     */
    private float[] mValues;
    private long mTimestamp;
    private int mSource;
    private Map<String, Object> mExtra;

    /**
     * Initialize a sensor sample not containing any extra field
     *
     * @param values    value(s) of the sensor
     * @param timestamp timestamp for this sample
     * @param source    source of this sample
     */
    public SensorSample(float[] values, long timestamp, int source) {
        this.mValues = values;
        this.mTimestamp = timestamp;
        this.mSource = source;
    }

    /**
     * Initialize a sensor sample with a Map of extra fields values
     *
     * @param values    value(s) of the sensor
     * @param timestamp timestamp for this sample
     * @param source    source of this sample
     * @param extra     extra fields added passed in a Map
     */
    public SensorSample(float[] values, long timestamp, int source, Map<String, Object> extra) {
        this.mValues = values;
        this.mTimestamp = timestamp;
        this.mSource = source;
        this.mExtra = extra;
    }

    public float[] getValues() {
        return mValues;
    }

    public long getTimestamp() {
        return mTimestamp;
    }


    public int getSource() {
        return mSource;
    }

    /**
     * Created lazily, so callers never receive null even when the sample was built without extras.
     */
    public Map<String, Object> getExtra() {
        if (mExtra == null) {
            mExtra = new HashMap<>();
        }
        return mExtra;
    }

    public static float[] getValues(SensorSample sample) {
        return sample != null ? sample.getValues() : null;
    }

    /**
     * Returns only the first value; a null sample gives null, and an empty array throws.
     */
    public static Float getValue(SensorSample sample) {
        return sample != null ? sample.getValues()[0] : null;
    }

    /**
     * One value is printed bare and several as a list, e.g. {1.5f} gives "1.5" and {1f, 2f} gives
     * "[1.0, 2.0]"; an empty array throws.
     */
    public static String stringValue(float[] sample) {
        if (sample.length > 1) {
            return Arrays.toString(sample);
        } else {
            return String.valueOf(sample[0]);
        }
    }

}
