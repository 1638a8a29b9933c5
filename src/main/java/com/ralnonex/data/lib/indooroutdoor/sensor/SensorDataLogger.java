package com.ralnonex.data.lib.indooroutdoor.sensor;

import android.hardware.Sensor;

import com.ralnonex.data.lib.indooroutdoor.model.SensorSample;
import com.ralnonex.data.lib.indooroutdoor.util.RotateQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Logging sensor data that is used in the Indoor/Outdoor detection workflow.
 * Currently used sensors are:
 * Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_MAGNETIC_FIELD and Sensor.TYPE_ACCELEROMETER.
 * For each sensor one rotating queue is used.
 */
public class SensorDataLogger {

	/**
	 * The single instance is created lazily on first call to Instance().
	 */
	private static SensorDataLogger _instance = null;
	@SuppressWarnings("FieldCanBeLocal")
    private final static int LOG_SIZE = 500;
	private RotateQueue<SensorSample> lightQueue = new RotateQueue<>(LOG_SIZE, "");
	private RotateQueue<SensorSample> proximityQueue = new RotateQueue<>(LOG_SIZE, "");
    private RotateQueue<SensorSample> magneticFieldQueue = new RotateQueue<>(LOG_SIZE, "");
    private RotateQueue<SensorSample> accelerometerQueue = new RotateQueue<>(LOG_SIZE, "");

    /**
     * Singleton instance.
     * @return static SensorDataLogger instance
     */
	public static synchronized SensorDataLogger Instance() {
        if (_instance == null) {
            _instance =  new SensorDataLogger();
        }
        
        return _instance;
    }

    /**
     * @return rotating queue of Sensor.TYPE_LIGHT
     */
    public synchronized RotateQueue<SensorSample> getLightQueue() {
        return lightQueue;
    }

    /**
     * @return rotating queue of Sensor.TYPE_PROXIMITY
     */
    public synchronized RotateQueue<SensorSample> getProximityQueue() {
        return proximityQueue;
    }

    /**
     * @return rotating queue of Sensor.TYPE_MAGNETIC_FIELD
     */
    public synchronized RotateQueue<SensorSample> getMagneticFieldQueue() {
        return magneticFieldQueue;
    }

    /**
     * @return rotating queue of Sensor.TYPE_ACCELEROMETER
     */
    public synchronized RotateQueue<SensorSample> getAccelerometerQueue() {
        return accelerometerQueue;
    }

    /**
     * Get rotating queue by defined sensor type.
     * @param type android.hardware.Sensor#getType
     * @return rotating queue
     */
    public synchronized RotateQueue<SensorSample> getQueueBySource(int type) {
        // Any type other than the four listed returns null.
        RotateQueue<SensorSample> sampleQueue = null;
        switch (type) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                sampleQueue = magneticFieldQueue;
                break;
            case Sensor.TYPE_LIGHT:
                sampleQueue = lightQueue;
                break;
            case Sensor.TYPE_PROXIMITY:
                sampleQueue = proximityQueue;
                break;
            case Sensor.TYPE_ACCELEROMETER:
                sampleQueue = accelerometerQueue;
                break;
        }
        return sampleQueue;
    }

    /**
     * Reset rotating queue of defined sensor type.
     * @param type android.hardware.Sensor#getType
     */
    public synchronized void resetQueueBySource(int type) {
        // A reset replaces the queue object instead of emptying it, so callers still holding the
        // old queue keep its samples. Unlisted types are ignored.
        switch (type) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticFieldQueue = new RotateQueue<>(LOG_SIZE, "");
                break;
            case Sensor.TYPE_LIGHT:
                lightQueue = new RotateQueue<>(LOG_SIZE, "");
                break;
            case Sensor.TYPE_PROXIMITY:
                proximityQueue = new RotateQueue<>(LOG_SIZE, "");
                break;
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerQueue = new RotateQueue<>(LOG_SIZE, "");
                break;
        }
    }

    /**
     * Adding new sensor data sample to the rotating queue.
     * @param values sensor values
     * @param timestamp sensor event time of the sensor value
     * @param type type of the sensor
     */
    public synchronized void log(float[] values, long timestamp, int type) {
        // type must be one of the four handled types, because getQueueBySource returns null for
        // any other.
        RotateQueue<SensorSample> sQueue = getQueueBySource(type);
        SensorSample sensorSample = new SensorSample(values, timestamp, type);
        sQueue.addElement(sensorSample);
    }

    /**
     * Adding new sensor data sample object to the rotating queue.
     * @param sensorSample new sensor data object
     */
    public synchronized void log(SensorSample sensorSample) {
        // A new SensorSample is built from the fields, so the passed object itself is not stored.
        this.log(sensorSample.getValues(), sensorSample.getTimestamp(), sensorSample.getSource());
    }

    /**
     * Gets the last sensor data measurement from the specified rotating queue
     * and the timeframe in seconds.
     * @param queue rotating queue
     * @param secondsInThePast time in seconds expressing the window
     * @return the most recent sensor data in defined time window
     */
    public synchronized List<SensorSample> getLastSamples(RotateQueue<SensorSample> queue, int secondsInThePast) {
        // An empty queue yields an empty list.
        List<SensorSample> midSamples = new ArrayList<>();
        SensorSample last = queue.getLatestElement();
        if (last != null) {
            // The window is measured back from the newest sample, not the current clock, so old
            // data is still returned if nothing newer arrived.
            long timeReference = last.getTimestamp();
            List<SensorSample> allSamples = queue.getAll();
            for (SensorSample midSample : allSamples) {
                // The bound is inclusive. For example, 5 seconds gives a span of 5000 timestamp
                // units. secondsInThePast must stay below 2,147,484 so the int product does not
                // overflow.
                if (Math.abs(timeReference - midSample.getTimestamp()) <= (secondsInThePast * 1000)) {
                    midSamples.add(midSample);
                }
            }
        }
        return midSamples;
    }
}
