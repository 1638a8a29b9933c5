/*
 * Shared base for sensor-based indoor/outdoor detectors. A subclass runs a detection pass through
 * run or execute and classifies in detect. It then reports the outcome through taskSucceeded,
 * taskFailed or taskAborted, each of which sets the result and the status together under the
 * object lock. A detection reaches a registered listener through onDetectionChanged, and a
 * subclass can store a JSON summary with setJSONOutput. The static helpers format statistics,
 * arrays and detection lines for logging and give a timestamp in seconds.
 */
package com.ralnonex.data.lib.indooroutdoor.detector;

import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseDetector implements Runnable {
    /**
     * Values are in seconds (1800, 300, 60); callers of taskFailed choose one of them, while
     * taskAborted always stores RETRY_ENV.
     */
    public static final int RETRY_CONFIG =  60*30;      // Retry failed detectors after 30 minutes
    public static final int RETRY_OS     =  60*5;       // Retry failed detectors after 5 minutes
    public static final int RETRY_ENV    =  60;         // Retry failed detectors after 1 minute

    public static final String TAG = "IndoorOutdoorCollector";
    public static final String JSON_TIMESTAMP = "timestamp";
    public static final String JSON_DATETIME = "datetime";
    public static final String JSON_SUCCESS = "success";
    public static final String JSON_TYPE = "type";
    public static final String JSON_DETECTION = "detection";
    public static final String JSON_DETECTION_CONFIDENCE = "confidence";
    private  DetectionResult previousResult;
    public enum STATUS{IDLE, RUNNING, DONE}
    /**
     * Status moves from IDLE to RUNNING through start, then to DONE through stop or any outcome
     * method. _result stays null until an outcome method runs, so isSuccessful and isAborted both
     * return false before then.
     */
    STATUS _status = STATUS.IDLE;
    public enum RESULT{SUCCESS, FAILURE, ABORT}
    RESULT _result;

    /**
     * Stays -1 until an outcome is recorded; taskSucceeded sets it to 0.
     */
    private int retryTimeoutSec = -1;
    /**
     * An empty string means no failure has been recorded; taskFailed stores a new reason only
     * while this is empty.
     */
    private String errorString = "";
    private JSONObject jsonOutput = null;

    public synchronized void start(){
        _status = STATUS.RUNNING;
    }

    public synchronized void stop(){
        _status = STATUS.DONE;
    }

    public abstract boolean isReady();
    public abstract DetectionResult detect();
    public abstract void execute();

    public interface SensorDetectionListener {
        void onNewSensorDetection(final DetectionResult result);
    }
    private SensorDetectionListener sensorDetectionListener;

    public synchronized void setSensorDetectionListener(SensorDetectionListener sensorDetectionListener) {
        this.sensorDetectionListener = sensorDetectionListener;
    }


    public synchronized boolean isSuccessful(){
        return _result == RESULT.SUCCESS;
    }

    public synchronized boolean isAborted(){
        return _result == RESULT.ABORT;

    }

    public String getName(){
        return getClass().getSimpleName();
    }

    public String getErrorString(){
        return errorString;
    }

    protected synchronized void setJSONOutput(Map<String, Object> map) {
        jsonOutput = new JSONObject(map);
    }
    protected synchronized void onDetectionChanged(DetectionResult result) {
        // We only broadcast detection results that are not null
        if ((sensorDetectionListener != null) && (result != null)) {
            sensorDetectionListener.onNewSensorDetection(result);
            // previousResult only tracks results that were actually delivered, so it stays
            // unchanged while no listener is set.
            previousResult = result;
        }
    }
    /**
     * Only the first failure since creation or since the last success keeps its reason and retry
     * delay. Later calls still mark FAILURE and DONE, but they leave errorString and
     * retryTimeoutSec alone and return false, so a caller can fire the reason just once. A null
     * reason stores "", which lets the next failure be recorded again.
     */
    protected synchronized boolean taskFailed(String reason, int timeoutInSeconds){
        setResult(BaseDetector.RESULT.FAILURE);
        setStatus(BaseDetector.STATUS.DONE);
        boolean fireFailReason = false;
        if("".equals(errorString)) {
            retryTimeoutSec = timeoutInSeconds;
            errorString = reason != null ? reason : "" ;
            IndoorOutdoorLogger.i(TAG, errorString);
            fireFailReason =  true;
        }
        return fireFailReason;
    }

    /**
     * Unlike taskFailed, an abort always overwrites the reason and sets the one-minute retry.
     */
    protected synchronized void taskAborted(String reason){
        setResult(BaseDetector.RESULT.ABORT);
        setStatus(BaseDetector.STATUS.DONE);
        retryTimeoutSec = RETRY_ENV;
        errorString = reason != null ? reason : "";
        IndoorOutdoorLogger.i(TAG, errorString);
    }

    /**
     * Clearing errorString lets the next taskFailed call record its reason again.
     */
    protected synchronized void taskSucceeded(){
        setResult(BaseDetector.RESULT.SUCCESS);
        setStatus(BaseDetector.STATUS.DONE);
        retryTimeoutSec = 0;
        errorString = "";
    }
    /**
     * Returns "" instead of null, so callers can concatenate it or pass it on as a reason.
     */
    protected static String getExceptionMessage(Exception e) {
        String eMsg = e.getMessage();
        eMsg = eMsg != null ? eMsg : "";
        return eMsg;
    }

    /**
     * Expects a non-null result with an environment and a confidence; for example, type "Light"
     * gives "Light: <pretty name> || <confidence>".
     */
    protected static String getDetectionString(String type, DetectionResult result) {
        return String.format("%s: %s || %s", type, result.environment.getPrettyName(), result.confidence.toString());
    }

    protected static String getStatsString(String type,
                                           double average,
                                           double stdDeviation,
                                           double minimum,
                                           double maximum,
                                           double variance) {
        String stats = "";
        // Variance is left out of the NaN check; a NaN in any of the other four values switches to
        // the short "No values" form.
        if (Double.isNaN(average) || Double.isNaN(stdDeviation) || Double.isNaN(minimum) || Double.isNaN(maximum)) {
            stats = String.format("%s | No values", type);
        } else {
            stats = String.format("%s | AVG: %.1f, STD: %.1f, MIN: %.1f, MAX: %.1f, VAR: %.1f",
                    type,
                    average,
                    stdDeviation,
                    minimum,
                    maximum,
                    variance);
        }
        return stats;
    }

    /**
     * Each element is rounded to two decimals in the default locale, so {1, 2.5} gives "[1.00,
     * 2.50]". A null array gives "null" and an empty one gives "[]".
     */
    protected static String doubleArrayToString(double[] array) {
        if (array == null) {
            return "null";
        }
        final int iMax = array.length - 1;
        if (iMax == -1) {
            return "[]";
        }

        // The capacity is only a starting guess of seven characters per element; the builder grows
        // as needed.
        StringBuilder b = new StringBuilder(array.length * 7);
        b.append('[');
        b.append(String.format("%.2f", array[0]));
        for (int i = 1; i <= iMax; i++) {
            b.append(String.format(", %.2f", array[i]));
        }
        b.append(']');
        return b.toString();
    }

    @Override
    public abstract void run();

    private  synchronized void setResult(RESULT result){
        this._result = result;
    }

    private synchronized void setStatus(STATUS status){
        this._status = status;
    }

    /**
     * Both bounds are inclusive, so between(5, 1, 5) is true; if the minimum exceeds the maximum,
     * the result is always false.
     */
    protected static boolean between(int i, int minValueInclusive, int maxValueInclusive) {
        return (i >= minValueInclusive && i <= maxValueInclusive);
    }

    /**
     * Integer division truncates to whole seconds since the epoch.
     */
    public static long unixTimeStamp() {
        long unixtime = System.currentTimeMillis() / 1000L;
        return unixtime;
    }
}
