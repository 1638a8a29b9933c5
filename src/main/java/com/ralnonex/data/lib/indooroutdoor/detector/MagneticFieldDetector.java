/*
 * Collects about ten seconds of magnetometer and accelerometer readings and classifies the
 * surroundings from how much the magnetic field's magnitude varies. run checks for a magnetometer,
 * confirms the user is moving and not on a recognized indoor WiFi network, clears both sample
 * queues in the shared SensorDataLogger, registers this object for both sensors and sleeps while
 * onSensorChanged appends samples. After unregistering, getStats fills the statistic fields and
 * the calibration flag, detect reads them to build the result, and output serializes that result.
 * The calls must run in that order, because each step reads fields the previous one wrote.
 */
package com.ralnonex.data.lib.indooroutdoor.detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.location.DetectedActivity;
import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.indooroutdoor.model.SensorSample;
import com.ralnonex.data.lib.indooroutdoor.model.WiFiConnection;
import com.ralnonex.data.lib.indooroutdoor.sensor.SensorDataLogger;
import com.ralnonex.data.lib.indooroutdoor.util.Conditions;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;
import com.ralnonex.data.lib.indooroutdoor.util.MathUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Reports being indoors based on magnetic field fluctuations.
 *
 */
public class MagneticFieldDetector extends BaseDetector implements SensorEventListener {

    public static final String TAG = "IndoorOutdoorMagneticField";

    /**
     * Magnetic field class name.
     */
    public static final String MAGNETIC_FIELD = "Magnetic field";

    /**
     * Variance threshold above which the environment is reported as indoor.
     */
    public static final float ALPHA = 18f;

    /**
     * Variance at or above which indoor confidence is capped at 1; between ALPHA and this value
     * confidence works out to variance / ALPHA_CEIL, so a variance of 25 gives 0.5.
     */
    private static final double ALPHA_CEIL = 50.0d;
    /**
     * A trimmed mean magnitude above this value is taken as unusable data and reported as UNKNOWN.
     */
    private static final double ERROR_CEIL = 275.0d;
    /**
     * Any single axis of any sample whose absolute value reaches this value marks the magnetometer
     * as uncalibrated for the rest of the run.
     */
    private static final double AXIS_ERROR_CEIL = 60.0d;

    /**
     * Number of samples that are going to be used for detecting.
     */
    public static final int TAU = 10;

    /**
     * Number of accelerometer samples that are going to be used for detecting purposes.
     */
    private static final int ACCELEROMETER_TAU = 2;

    /**
     * Milliseconds for which the magnetic field sensor will be running.
     */
    private static final int COLLECTION_TIME_MILLIS = 10 * 1000;

    /**
     * Number of values trimmed at the beginning of the array.
     */
    private static final int TRIM_L = 5;

    /**
     * Number of values trimmed at the end of the array.
     */
    private static final int TRIM_H = 5;

    /**
     * Magnetic field JSON keys.
     */
    public static final String JSON_MICRO_TESLA_AVG = "micro_tesla_avg";
    public static final String JSON_MICRO_TESLA_MIN = "micro_tesla_min";
    public static final String JSON_MICRO_TESLA_MAX = "micro_tesla_max";
    public static final String JSON_MICRO_TESLA_STD_DEV = "micro_tesla_std_dev";

    /**
     * The accelerometer norm's standard deviation must exceed this value for the user to count as
     * moving.
     */
    private static final float STILL_STD_THRESHOLD = 0.8f;

    private SensorManager sensorManager;
    /**
     * Shared singleton: onSensorChanged writes samples into it, and getStats and
     * getAccelerometerSdt read them back.
     */
    private SensorDataLogger dataLogger = SensorDataLogger.Instance();

    private DetectionResult detection;

    /**
     * Reset to true at the start of each collection; verifyCalibration can only turn it false, so
     * one bad sample decides the whole run.
     */
    private boolean magnetometerCalibrated = true;

    /**
     * Written only by getStats from the trimmed magnitudes and read by detect and output; they
     * keep the values of the last completed run.
     */
    double average = 0.0d;
    double stdDeviation = 0.0d;
    double minimum = 0.0d;
    double maximum = 0.0d;
    double variance = 0.0d;

    private Context ctx;

    public MagneticFieldDetector(Context context) {

        // Keeps the application context, so the detector does not hold on to a shorter-lived
        // context passed in by the caller.
        ctx = context.getApplicationContext();

        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public boolean isReady() {
        boolean good = false;

        // Both refusals pass the same 30 * 60 argument to taskFailed, while an interrupted
        // collection in run passes 5 * 60.
        if (!Conditions.isInMotion(ctx)) {
            taskFailed("isReady: Magnetic field task not performed when the user is not moving.", 30 * 60);
        } else if (WiFiConnection.isCurrentNetworkIndoorRecognized(ctx)) {
            // Avoid unnecessary processing if WiFi shows a recognized indoor network
            taskFailed("isReady: Magnetic field task not performed when connected to a recognized WiFi network.", 30 * 60);
        } else {
            good = true;
        }

        return good;
    }

    @Override
    public void run() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Returns before start(), so a device without a magnetometer never begins or stops a task.
        if (sensor == null) {
            IndoorOutdoorLogger.e(TAG, "Magnetic field sensor doesn't exist");
            return;
        }

        start();

        // Thread.interrupted also clears the interrupt flag, so a pending interrupt skips this run
        // once.
        if (!Thread.interrupted()) {
            IndoorOutdoorLogger.d(TAG, "Starting magnetic field detection.");

            if (!isReady()) {
                // stop() keeps the start/stop pairing when readiness fails after start() has
                // already run.
                stop();
                return;
            }

            // Queues are cleared before registering, so the statistics only see samples from this
            // collection window.
            dataLogger.resetQueueBySource(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);

            magnetometerCalibrated = true;

            dataLogger.resetQueueBySource(Sensor.TYPE_ACCELEROMETER);

            Sensor accel_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            sensorManager.registerListener(this, accel_sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);

            try {
                // Blocks the calling thread for the whole window while sensor events arrive
                // through onSensorChanged.
                Thread.sleep(COLLECTION_TIME_MILLIS);
            } catch (InterruptedException e) {
                IndoorOutdoorLogger.d(TAG, "Sleep interrupted " + getExceptionMessage(e));
                taskFailed(getExceptionMessage(e), 5 * 60);
                return;
            } finally {
                // Runs on both the normal and the interrupted path; unregistering this listener
                // removes both sensor registrations.
                sensorManager.unregisterListener(this);
            }

            getStats();

            detect();
            output();
        }
        stop();
    }

    @Override
    public void execute() {
        run();
    }

    // Calculates basic statistics for the most recent values of the circular buffer
    private void getStats() {
        // The raw variance is only logged; mean, deviation, extremes and variance come from the
        // values MathUtils.trimEdgeValues keeps. If no values remain, DescriptiveStatistics yields
        // NaN, which detect turns into UNKNOWN.
        DescriptiveStatistics ds = new DescriptiveStatistics();

        List<SensorSample> magneticFieldSamples = dataLogger.getLastSamples(dataLogger.getMagneticFieldQueue(), TAU);

        for(SensorSample sensorSample: magneticFieldSamples) {
            float[] values = SensorSample.getValues(sensorSample);
            // Each sample's three axes become one number through MathUtils.getNorm, while
            // verifyCalibration checks the axes one by one.
            ds.addValue(MathUtils.getNorm(values));
            // Verify decalibration
            verifyCalibration(values);
        }

        IndoorOutdoorLogger.d(ctx, TAG, "DEBUG | Magnetic field values: " + doubleArrayToString(ds.getValues()));
        IndoorOutdoorLogger.d(ctx, TAG, "DEBUG | Magnetic field raw variance: " + String.format("%.1f", ds.getVariance()));

        DescriptiveStatistics trimmedDs = new DescriptiveStatistics(MathUtils.trimEdgeValues(ds.getValues(), TRIM_L, TRIM_H));

        average = trimmedDs.getMean();
        stdDeviation = trimmedDs.getStandardDeviation();
        minimum = trimmedDs.getMin();
        maximum = trimmedDs.getMax();
        variance = trimmedDs.getVariance();

        IndoorOutdoorLogger.d(ctx, TAG, getStatsString("Magnetic", average, stdDeviation, minimum, maximum, variance));
    }

    @Override
    public DetectionResult detect() {
        // The accelerometer deviation is computed before any branch is chosen, although only the
        // accelerometer branch and its log use it.
        Float lastMagValue = SensorSample.getValue((SensorSample) dataLogger.getMagneticFieldQueue().getLatestElement());
        double accelStd = getAccelerometerSdt();
        boolean isUserInMotion = isInMotionByAccelerometer(accelStd);

        // Success is recorded first; the two motion branches below then mark the task as aborted
        // instead.
        taskSucceeded();

        // Branch order matters: missing data, an out-of-range mean and a bad axis win first, and a
        // high variance reports INDOOR before either motion check is consulted.
        if ((lastMagValue == null) || Double.isNaN(variance)) {
            detection = new DetectionResult(Environment.UNKNOWN, 0d, getName());
        } else if (average > ERROR_CEIL) {
            // Detect hardware failure; there is no useful data
            String msg = "Magnetic field detector unreliable, hardware probably uncalibrated.";
            IndoorOutdoorLogger.d(ctx, TAG, msg);
            detection = new DetectionResult(Environment.UNKNOWN, 0d, getName());
        } else if (!this.magnetometerCalibrated) {
            // Detect diminished hardware accuracy; some of the data might be useful
            String msg = "Magnetic field detector unreliable in one of the axis, hardware probably uncalibrated.";
            IndoorOutdoorLogger.d(ctx, TAG, msg);
            detection = new DetectionResult(Environment.UNKNOWN, 0d, getName());
        } else if (variance > ALPHA) {
            // Full confidence if the variance is greater than ALPHA_CEIL
            double confidence = variance > ALPHA_CEIL ?
                    1.0d : 1.0d - (ALPHA_CEIL - variance) / ALPHA_CEIL;
            detection = new DetectionResult(Environment.INDOOR, confidence, getName());
        } else if (!Conditions.isInMotion(ctx)) {
            // Added as safety measure, this condition should already have been verified before this detector runs
            String msg = "Magnetic field detector canceled, user not in motion.";
            IndoorOutdoorLogger.d(ctx, TAG, msg);
            detection = new DetectionResult(Environment.UNKNOWN, 0d, getName());
            // The cached activity is only used to log its type in the cancel record.
            DetectedActivity activity = Conditions.getLatestActivityFromCache(ctx);
            int activityType = activity.getType();
            IndoorOutdoorLogger.ds(ctx, String.format("Cancel|MotionPlayServices|%d|%s",
                    activityType, detection.environment.getPrettyName()));
            taskAborted("Failed (Play Services)");
        // Use of accelerometer mitigates issue of having low variance values due to stable in-pocket placement of the device
        } else if ( !isUserInMotion ) {
            String msg = "Magnetic field detector canceled, user not in motion (accelerometer).";
            IndoorOutdoorLogger.d(ctx, TAG, msg);
            detection = new DetectionResult(Environment.UNKNOWN, 0d, getName());
            IndoorOutdoorLogger.ds(ctx, String.format("Cancel|Accelerometer|%.2f|%s",
                    accelStd, detection.environment.getPrettyName()));
            taskAborted("Failed (accelerometer)");
        } else {
            // Lower variance means higher outdoor confidence: a variance of 9 gives (18 - 9) / 18
            // = 0.5, 18 gives 0, and exactly 0 is mapped to 0.001 instead of 1.
            double confidence = variance == 0.0d ?
                    0.001d : (ALPHA - variance) / ALPHA;
            detection = new DetectionResult(Environment.OUTDOOR, confidence, getName());
        }

        // Called for every outcome, including UNKNOWN and the aborted cases.
        onDetectionChanged(detection);
        IndoorOutdoorLogger.d(TAG, getDetectionString("Magnetic", detection));
        IndoorOutdoorLogger.ds(ctx, String.format("MagneticField|%.2f|%s",
                variance, detection.environment.getPrettyName()));
        return detection;
    }

    private void output() {
        Map<String, Object> values = new HashMap<>();

        // The timestamp is treated as seconds and multiplied by 1000 because Date expects
        // milliseconds.
        long now = unixTimeStamp();

        values.put("type", MAGNETIC_FIELD);
        values.put("timestamp", now);
        values.put("datetime", new Date(1000 * now).toString());
        values.put("success", isSuccessful());
        values.put("detection", detection.environment.getPrettyName());
        // Confidence is stored as a string, while the magnetic statistics stay numeric.
        values.put("confidence", detection.confidence.toString());
        values.put(JSON_MICRO_TESLA_AVG, average);
        values.put(JSON_MICRO_TESLA_MIN, minimum);
        values.put(JSON_MICRO_TESLA_MAX, maximum);
        values.put(JSON_MICRO_TESLA_STD_DEV, stdDeviation);

        setJSONOutput(values);
    }

    private double getAccelerometerSdt() {

        DescriptiveStatistics ds = new DescriptiveStatistics();

        // Only the last two accelerometer samples are used. One sample gives a deviation of 0 and
        // none gives NaN, and both fail the motion threshold.
        List<SensorSample> samples = dataLogger.getLastSamples(dataLogger.getAccelerometerQueue(), ACCELEROMETER_TAU);

        for(SensorSample sensorSample: samples) {
            float[] values = SensorSample.getValues(sensorSample);
            ds.addValue(MathUtils.getNorm(values));
        }

        return ds.getStandardDeviation();
    }

    private boolean isInMotionByAccelerometer(double accelStd) {
        // Accelerometer information is used to differentiate between a really moving user
        // and a device lying still, whose compass may still report fluctuating values
        IndoorOutdoorLogger.d(ctx, TAG, "DEBUG | Accelerometer STD: " + String.format("%.1f", accelStd));
        // The comparison is strict, so a deviation of exactly 0.8 counts as still.
        if ( accelStd > STILL_STD_THRESHOLD ) {
            return true;
        }
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        // Copies the first three values into a new array instead of keeping event.values, which
        // the framework may reuse across events.
        float[] values = new float[]{event.values[0], event.values[1], event.values[2]};
        // Samples carry wall-clock time, not the event's sensor timestamp.
        long now = System.currentTimeMillis();
        // Both sensors share this callback; the stored sensor type lets the logger file each
        // sample under its own source queue.
        SensorSample sensorSample = new SensorSample(values, now, sensorType);
        dataLogger.log(sensorSample);
    }

    private void verifyCalibration(float[] values) {
        // Marks the magnetometer as uncalibrated once any axis reaches the error ceiling

        if (this.magnetometerCalibrated) {
            // Strict less-than, so an axis reading of exactly 60 already counts as out of range.
            boolean x = Math.abs(values[0]) < AXIS_ERROR_CEIL;
            boolean y = Math.abs(values[1]) < AXIS_ERROR_CEIL;
            boolean z = Math.abs(values[2]) < AXIS_ERROR_CEIL;

            this.magnetometerCalibrated = (x && y && z);
        }
    }

}
