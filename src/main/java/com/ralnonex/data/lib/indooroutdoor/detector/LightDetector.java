/*
 * Classifies the device as indoor or outdoor from ambient light readings. run first uses isReady
 * to confirm that the proximity sensor exists and does not read 0 over two seconds. It then
 * collects light samples for ten seconds and computes statistics over the last TAU of them. detect
 * maps the maximum lux to an environment and a confidence, and output stores a JSON summary. Both
 * sensors feed the shared SensorDataLogger through onSensorChanged. getStats writes the statistic
 * fields that detect and output read, so those two must run after it.
 */
package com.ralnonex.data.lib.indooroutdoor.detector;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.indooroutdoor.model.SensorSample;
import com.ralnonex.data.lib.indooroutdoor.sensor.SensorDataLogger;
import com.ralnonex.data.lib.indooroutdoor.util.Conditions;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;
import com.ralnonex.data.lib.indooroutdoor.util.PermissionUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class LightDetector extends BaseDetector implements SensorEventListener {
    public static final String TAG = "IndoorOutdoorLight";
    public static final String LIGHT = "Light";

    /**
     * Lux thresholds are compared against the maximum of the recent samples, checked in the order
     * SIGMA_0, SIGMA_1, SIGMA_3 and then SIGMA_2.
     */
    public  static final float SIGMA_0 = 3500.0f; //Outdoor in Daylight
    public static final float SIGMA_1 = 1500.0f; //Outdoor in Shade
    public static final float SIGMA_2 = 20.0f; //Dark Room + Artificial Display Light
    public static final float SIGMA_3 = 800.0f; //Bright Room
    private static final int COLLECTION_TIME_MILLIS = 1000 * 10; // 10s collection time
    private static final int IS_READY_TIME_MILLIS = 1000 * 2; // 2s collection time
    private static final double LOW_CONFIDENCE_FACTOR_1 = 0.25; // 25%
    private static final double LOW_CONFIDENCE_FACTOR_2 = 0.4; // 40%
    private static final double LOW_CONFIDENCE_FACTOR_3 = 0.5; // 50%
    private static final double MED_CONFIDENCE_FACTOR_1 = 0.7;   // 70%
    private static final double MED_CONFIDENCE_FACTOR_2 = 0.85;   // 85%
    private static final double SAMPLE_RATE = 100.0;
    private static final double ARTIFICIAL_FREQ_LOWER = 50.0;
    private static final double ARTIFICIAL_FREQ_UPPER = 60.0;
    private static final double ARTIFICIAL_MIN_SAMPLES = 15.0;
    private static final boolean SO_DISABLED = true;
    private static final boolean AL_DISABLED = true;

    /**
     * Number of most recent light samples fed into the statistics.
     */
    public static final int TAU = 10;

    // JSON Keys
    public static final String JSON_LUX_AVG = "lux_avg";
    public static final String JSON_LUX_MIN = "lux_min";
    public static final String JSON_LUX_MAX = "lux_max";
    public static final String JSON_LUX_STD_DEV = "lux_std_dev";

    private SensorManager sensorManager;
    private Context ctx;
    private int observedSampleRate;
    private DetectionResult detection;

    /**
     * getStats writes these and detect and output read them; until getStats runs, the numeric ones
     * hold 0 and sampleValues is null.
     */
    double[] sampleValues;
    double average = 0;
    double stdDeviation = 0;
    double minimum = 0;
    double maximum = 0;
    double variance = 0;
    private SensorDataLogger dataLogger = SensorDataLogger.Instance();

    public LightDetector(Context ctx) {
        // Holds the application context, so the detector does not keep a reference to the caller's
        // context.
        this.ctx = ctx.getApplicationContext();
        this.sensorManager = (SensorManager) this.ctx.getSystemService(Context.SENSOR_SERVICE);

    }

    @Override
    public boolean isReady() {
        Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor == null) {
            IndoorOutdoorLogger.e(TAG, "Proximity sensor doesn't exist");
            return false;
        } else {
            // Clearing the proximity queue first means the latest element read below comes from
            // this two-second window, not from an earlier run.
            dataLogger.resetQueueBySource(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);

            try {
                Thread.sleep(IS_READY_TIME_MILLIS);
            } catch (InterruptedException e) { // Catch thread interruption
                IndoorOutdoorLogger.d(TAG, "Sleep interrupted " + getExceptionMessage(e));
                taskFailed("Sleep interrupted.", RETRY_CONFIG);
                return false;
            } finally {
                // Unregistering in finally stops the sensor stream whether the sleep completes or
                // is interrupted.
                sensorManager.unregisterListener(this);
            }


            SensorSample latestSample = dataLogger.getProximityQueue().getLatestElement();
            Float value = SensorSample.getValue(latestSample);
            // No sample in the window and a reading of 0 both count as covered; the failure
            // carries the 30-minute retry.
            if (value == null || value == 0) {
                taskFailed("isReady: Light task not performed when sensor is physically covered.", RETRY_CONFIG);
                return false;
            }
        }

        return true;
    }

    @Override
    public void run() {
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor == null) {
            IndoorOutdoorLogger.e(TAG, "Light sensor doesn't exist");
        } else {
            start();
            // Thread.interrupted also clears the interrupt flag, so a pending interrupt skips
            // detection but still lets stop run.
            if (!Thread.interrupted()) {

                IndoorOutdoorLogger.d(TAG, "Starting light sensor detection.");
                if (isReady()) {
                    // Resetting the light queue keeps samples from earlier runs out of the
                    // statistics.
                    dataLogger.resetQueueBySource(Sensor.TYPE_LIGHT);
                    sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
                    try {
                        Thread.sleep(COLLECTION_TIME_MILLIS);
                    } catch (InterruptedException e) { // Catch thread interruption
                        IndoorOutdoorLogger.d(TAG, "Sleep interrupted " + getExceptionMessage(e));
                        // On interruption the method returns before getStats, detect and output,
                        // so no JSON is produced; taskFailed has already set the status to DONE.
                        taskFailed(getExceptionMessage(e), RETRY_OS);
                        return;
                    } finally {
                        sensorManager.unregisterListener(this);
                    }
                    // The order matters: detect reads maximum from getStats, and output reads
                    // detection from detect.
                    getStats();
                    detect();
                    output();
                }
            }
            stop();
        }
    }
    @Override
    public void execute() {
        run();
    }

    private void getStats() {
        DescriptiveStatistics descriptiveStatistics = new DescriptiveStatistics();
        // With no samples, DescriptiveStatistics returns NaN for mean, min and max, and detect
        // treats that as UNKNOWN.
        List<SensorSample> values = dataLogger.getLastSamples(dataLogger.getLightQueue(), TAU);
        for (SensorSample s : values) {
            descriptiveStatistics.addValue(SensorSample.getValue(s).doubleValue());
        }
        average = descriptiveStatistics.getMean();
        stdDeviation = descriptiveStatistics.getStandardDeviation();
        minimum = descriptiveStatistics.getMin();
        maximum = descriptiveStatistics.getMax();
        sampleValues = descriptiveStatistics.getValues();
        variance = descriptiveStatistics.getVariance();
        IndoorOutdoorLogger.d(TAG, getStatsString(LIGHT, average, stdDeviation, minimum, maximum, variance));
    }

    @Override
    public DetectionResult detect() {
        SensorSample latestSample = dataLogger.getLightQueue().getLatestElement();
        Float currentValue = SensorSample.getValue(latestSample);
        boolean hasLocationPermissionGranted = PermissionUtils.granted(ctx, Manifest.permission.ACCESS_FINE_LOCATION) || PermissionUtils.granted(ctx, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Success is recorded before classifying, so an UNKNOWN result still counts as a
        // successful run.
        taskSucceeded();
        // Example classifications: a maximum of 4000 gives OUTDOOR 1.0; 2000 gives OUTDOOR 0.85
        // when moving, else 1.0; 1000 gives OUTDOOR 0.7 when moving, else 0.85.
        if (currentValue == null || Double.isNaN(maximum)) {
            detection = new DetectionResult(Environment.UNKNOWN, 0.0, getName());
        } else {
            if (maximum > SIGMA_0) {
                detection = new DetectionResult(Environment.OUTDOOR, 1.0, getName());
            } else if (maximum > SIGMA_1) {
                double odds = Conditions.isInMotion(ctx) ? MED_CONFIDENCE_FACTOR_2 : 1.0;
                detection = new DetectionResult(Environment.OUTDOOR, odds, getName());
            } else if (maximum > SIGMA_3) {
                double odds = Conditions.isInMotion(ctx) ? MED_CONFIDENCE_FACTOR_1 : MED_CONFIDENCE_FACTOR_2;
                detection = new DetectionResult(Environment.OUTDOOR, odds, getName());
            } else if (!hasLocationPermissionGranted || !Conditions.isDaytime(ctx)) {
                if (isArtificialLight()) {
                    detection = new DetectionResult(Environment.INDOOR, LOW_CONFIDENCE_FACTOR_2, getName());
                } else if (maximum > SIGMA_2) {
                    double odds = LOW_CONFIDENCE_FACTOR_2 * ((SIGMA_1 - maximum) / SIGMA_1);
                    detection = new DetectionResult(Environment.INDOOR, odds, getName());
                } else {
                    detection = new DetectionResult(Environment.UNKNOWN, 0.0, getName());
                }
            } else {
                // In daytime with location permission, the result is INDOOR at 0.5 when moving,
                // else 0.85, but 0.5 whenever no last location is known.
                double odds = Conditions.isInMotion(ctx) ? LOW_CONFIDENCE_FACTOR_3 : MED_CONFIDENCE_FACTOR_2;
                odds = Conditions.isLastLocationKnown(ctx) ? odds : LOW_CONFIDENCE_FACTOR_3;
                detection = new DetectionResult(Environment.INDOOR, odds, getName());
            }

        }
        // The listener is notified even for UNKNOWN, because the base class filters out only null
        // results.
        onDetectionChanged(detection);
        IndoorOutdoorLogger.d(TAG, getDetectionString(LIGHT, detection));
        IndoorOutdoorLogger.ds(ctx, String.format("Light|%.2f|%s", maximum, detection.environment.getPrettyName()));
        return detection;
    }

    private void output() {
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put(JSON_TYPE, LIGHT);
        // The timestamp is in whole seconds, so the datetime string built from ts * 1000 drops the
        // milliseconds.
        long ts = unixTimeStamp();
        jsonMap.put(JSON_TIMESTAMP, ts);
        Date time = new Date(ts * 1000);
        jsonMap.put(JSON_DATETIME, time.toString());
        jsonMap.put(JSON_SUCCESS, isSuccessful());
        jsonMap.put(JSON_DETECTION, detection.environment.getPrettyName());
        // Confidence goes in as text, while the lux statistics go in as numbers.
        jsonMap.put(JSON_DETECTION_CONFIDENCE, detection.confidence.toString());
        jsonMap.put(JSON_LUX_AVG, average);
        jsonMap.put(JSON_LUX_MIN, minimum);
        jsonMap.put(JSON_LUX_MAX, maximum);
        jsonMap.put(JSON_LUX_STD_DEV, stdDeviation);
        setJSONOutput(jsonMap);
    }

    private boolean isArtificialLight() {
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        observedSampleRate = event.accuracy;
        int sensorType = event.sensor.getType();
        // Only the first value is copied into a fresh array, so the stored sample does not share
        // the event's array; both light and proximity report their reading in values[0].
        final float values[] = new float[1];
        values[0] = event.values[0];
        // Samples are stamped with wall-clock milliseconds rather than the event's own timestamp.
        long ts = System.currentTimeMillis();
        SensorSample sensorSample = new SensorSample(values, ts, sensorType);
        // The sensor type lets the logger file the sample under the proximity or light queue,
        // which isReady and detect read back.
        dataLogger.log(sensorSample);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) { }
}
