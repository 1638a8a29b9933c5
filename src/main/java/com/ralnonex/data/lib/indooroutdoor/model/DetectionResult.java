/*
 * Represents one indoor/outdoor verdict: environment, confidence rounded to four decimals,
 * detector name, detection state, trigger and a millisecond timestamp. The latest result is
 * persisted to a SharedPreferences file and, through DetectionEntryDao, to the database. The same
 * preferences file also holds a comma-separated list of recent detection times.
 * saveDetectionTimeToCache appends to that list, and isConsecutiveScansCountExceeded turns it into
 * ages, newest first, to decide whether another detection should run yet. loadFromCache rebuilds a
 * result from the stored strings and ints, and falls back to an UNKNOWN result when no environment
 * or a zero confidence was stored.
 */
package com.ralnonex.data.lib.indooroutdoor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralnonex.data.lib.indooroutdoor.db.DetectionEntry;
import com.ralnonex.data.lib.indooroutdoor.db.dao.DetectionEntryDao;
import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

import java.util.concurrent.TimeUnit;

import org.apache.commons.math3.util.Precision;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Objects of this class hold IO-detection results for the three states "In", "Semi" and "Out".
 */
public class DetectionResult {

    public static final String TAG = "IndoorOutdoorDetectionResult";

    /**
     * Keys inside the preferences file named by IO_FILE_KEY; the latest result and the
     * recent-detection list share that one file.
     */
    private static final String IO_FILE_KEY = "io.results";
    private static final String IO_RESULT = "io.results.environment";
    private static final String IO_CONFIDENCE = "io.results.confidence";
    private static final String IO_DETECTOR = "io.results.detector";
    private static final String IO_STATE = "io.results.state";
    private static final String IO_TRIGGER = "io.results.trigger";
    private static final String IO_TIMESTAMP = "io.results.timestamp";
    private static final String IO_LATEST_TIMESTAMPS = "io.results.latest";

    public static final String DETECTION = "IndoorOutdoorDetection";
    public static final String ENVIRONMENT = "IndoorOutdoorDetectionEnvironment";
    public static final String CONFIDENCE = "IndoorOutdoorDetectionConfidence";
    public static final String DETECTOR = "IndoorOutdoorDetectionDetector";
    public static final String STATE = "IndoorOutdoorDetectionState";
    public static final String TRIGGER = "IndoorOutdoorDetectionTrigger";

    private static final int PRECISION = 4; // how many digits after comma for rounding

    public final Environment environment;
    public final Double confidence;
    public final String detector;
    public final DetectionState state;
    public final Trigger trigger;
    public final Long timestamp;

    /**
     * Age thresholds in milliseconds used by isConsecutiveScansCountExceeded; the counts below cap
     * detections per hour and per six hours, and NUMBER_OF_TIMESTAMPS_TO_SAVE caps the length of
     * the stored time list.
     */
    private static final long INTERVAL_IMMEDIATE_30_SEC = TimeUnit.SECONDS.toMillis(30);
    private static final long INTERVAL_IMMEDIATE_50_SEC = TimeUnit.SECONDS.toMillis(50);
    private static final long INTERVAL_MEDIUM_5_MIN = TimeUnit.MINUTES.toMillis(5);
    private static final long INTERVAL_MEDIUM_10_MIN = TimeUnit.MINUTES.toMillis(10);
    private static final long INTERVAL_LONG_45_MIN = TimeUnit.MINUTES.toMillis(45);
    private static final long INTERVAL_LONG_60_MIN = TimeUnit.MINUTES.toMillis(60);
    private static final long INTERVAL_LONG_360_MIN = TimeUnit.MINUTES.toMillis(360);
    private static final int NUMBER_OF_DETECTIONS_IN_AN_HOUR = 10;
    private static final int NUMBER_OF_DETECTIONS_IN_SIX_HOURS = 30;
    private static final int NUMBER_OF_TIMESTAMPS_TO_SAVE = 25;

    /**
     * Formats a period as hours, minutes and seconds with the given suffixes; getAge is its only
     * user.
     */
    private static final PeriodFormatter formatter = new PeriodFormatterBuilder()
            .appendHours().appendSuffix(" hours, ")
            .appendMinutes().appendSuffix(" min, ")
            .appendSeconds().appendSuffix(" sec")
            .printZeroNever()
            .toFormatter();

    /**
     * Constructor for a single detection event
     */
     public DetectionResult(final Environment e, final Double c, final String d) {
         environment = e;
         // Confidence is rounded to PRECISION decimal places, e.g. 0.123456 becomes 0.1235; all
         // four constructors do the same, so stored and compared values carry at most four
         // decimals.
         confidence = Precision.round(c, PRECISION);
         detector = d;
         state = DetectionState.SINGLE;
         trigger = Trigger.MANUAL;
         timestamp = System.currentTimeMillis();
    }

    /**
     * Constructor for a detection event with a given state
     */
    public DetectionResult(final Environment e, final Double c, final String d, final DetectionState s) {
        environment = e;
        confidence = Precision.round(c, PRECISION);
        detector = d;
        state = s;
        trigger = Trigger.MANUAL;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Constructor for a trigger-based detection event
     */
    public DetectionResult(final Environment e, final Double c, final String d, final DetectionState s, final int t) {
        environment = e;
        confidence = Precision.round(c, PRECISION);
        detector = d;
        state = s;
        // The int goes through Trigger.fromInt, so a code outside 0–5 throws
        // IllegalArgumentException here.
        trigger = Trigger.fromInt(t);
        timestamp = System.currentTimeMillis();
    }

    /**
     * Overloaded constructor for loading a detection event saved in cache
     */
    public DetectionResult(final Environment e, final Double c, final String d, final DetectionState s, final int t, final long ts) {
        environment = e;
        confidence = Precision.round(c, PRECISION);
        detector = d;
        state = s;
        trigger = Trigger.fromInt(t);
        // Keeps the given time instead of reading the clock, so isTimestampValid measures age from
        // when the result was saved.
        timestamp = ts;
    }

    public String getAge() {
        DateTime past = new DateTime(timestamp);
        DateTime now = DateTime.now();
        Period p = new Period(past, now, PeriodType.time());
        String s = formatter.print(p);
        // PeriodType.time splits the age into hours, minutes and seconds only, so days show up as
        // hours; e.g. 3,725,000 ms prints "1 hours, 2 min, 5 sec ago". A blank formatted text
        // yields "Never".
        return s.trim().isEmpty() ? "Never" : s + " ago";
    }

    public boolean isTimestampValid(long timestampValidInMs) {
        // Strict comparison: a result 30,000 ms old is already invalid for a 30,000 ms window,
        // while a timestamp in the future gives a negative age and counts as valid.
        return (System.currentTimeMillis() - timestamp) < timestampValidInMs;
    }

    public boolean saveToCache(Context context) {

        IndoorOutdoorLogger.v(TAG, "DetectionResult saveToCache");

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = context.getSharedPreferences(IO_FILE_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Environment is stored by its pretty name and state by its toString text, which
        // Environment.fromString and DetectionState.fromString read back in loadFromCache;
        // confidence is written as a string and trigger as its toInt code.
        editor.putString(IO_RESULT, this.environment.getPrettyName());
        editor.putString(IO_CONFIDENCE, this.confidence.toString());
        editor.putString(IO_DETECTOR, this.detector);
        editor.putString(IO_STATE, this.state.toString());
        editor.putInt(IO_TRIGGER, this.trigger.toInt());
        // The stored timestamp is the time of saving, not this result's own timestamp field.
        editor.putLong(IO_TIMESTAMP, System.currentTimeMillis());

        // commit writes synchronously and reports success, which is passed back to the caller.
        boolean isSaved = editor.commit();
        IndoorOutdoorLogger.v(TAG, "DetectionResult saveToCache " + (isSaved ? "succeeded" : "failed"));
        return isSaved;
    }

    public void saveToDB(Context c) {
        DetectionEntryDao detectionEntryDao = new DetectionEntryDao(c);
        detectionEntryDao.insert(new DetectionEntry(this));
    }


    public static DetectionResult loadFromCache(Context context) {

        SharedPreferences settings = context.getSharedPreferences(IO_FILE_KEY, 0);
        String resultString = settings.getString(IO_RESULT, "");
        // Confidence is stored as a string, so a missing key parses the default "0.0"; other
        // missing values default to empty strings and zero.
        Double confidence = Double.valueOf(settings.getString(IO_CONFIDENCE, "0.0"));
        String detector = settings.getString(IO_DETECTOR, "");
        String state = settings.getString(IO_STATE, "");
        Integer trigger = settings.getInt(IO_TRIGGER, 0);
        Long timestamp = settings.getLong(IO_TIMESTAMP, 0);

        // A missing environment or a confidence of exactly 0 yields an UNKNOWN result stamped with
        // the current time, keeping the stored detector name (empty if none was saved).
        if (resultString.isEmpty() || confidence == 0) return new DetectionResult(Environment.UNKNOWN, 0d, detector);

        // State text that DetectionState.fromString does not recognise, or a trigger code outside
        // 0–5, throws IllegalArgumentException here.
        return new DetectionResult(Environment.fromString(resultString), confidence, detector, DetectionState.fromString(state), trigger, timestamp);


    }

    public static DetectionResult loadFromCache(Context context, long timestampValidInMs) {
        DetectionResult result =  loadFromCache(context);
        // The fallback UNKNOWN result from loadFromCache is stamped with the current time, so it
        // passes this check and is returned as is; getEmpty is reached only for a stored result
        // older than the window.
        if (result.isTimestampValid(timestampValidInMs)) return result;
        else return DetectionResult.getEmpty();
    }

    public static DetectionResult getEmpty() {
        // UNKNOWN, confidence 0, detector "None", SINGLE state and MANUAL trigger; the aggregator
        // starts its comparisons from this result.
        return new DetectionResult(Environment.UNKNOWN, 0d, "None");
    }

    // compares the number of detections that occurred through time and decides if a new detection can happen
    public static boolean isConsecutiveScansCountExceeded(Context context) {

        SharedPreferences settings = context.getSharedPreferences(IO_FILE_KEY, 0);
        String [] timestampsString = settings.getString(IO_LATEST_TIMESTAMPS, "").split(",");
        // Splitting an empty string gives one empty element, so testing the first element is what
        // detects an empty list.
        if (timestampsString.length == 0 || TextUtils.isEmpty(timestampsString[0]))  return false; // case where no latest timestamps

        // durations[0] is the age of the newest detection, because saveDetectionTimeToCache
        // appends new times at the end.
        Long[] durations = DetectionResult.getDurationsReversed(timestampsString);

        // hourly and 6-hour checks
        if (DetectionResult.getNumberOfDetectionsInTheLast(INTERVAL_LONG_60_MIN, durations) >= NUMBER_OF_DETECTIONS_IN_AN_HOUR) return true;
        // Each check counts stored ages below the window, e.g. ten detections within the last 60
        // minutes block a new scan.
        if (DetectionResult.getNumberOfDetectionsInTheLast(INTERVAL_LONG_360_MIN, durations) >= NUMBER_OF_DETECTIONS_IN_SIX_HOURS) return true;

        int index = 0;
        // lastElement is the newest age, so on the first pass the branches below compare
        // durations[0] with itself: an age of 40 s returns true (under 50 s), 2 min returns false,
        // and 20 min returns false (not under 5 min).
        long lastElement = durations[index]; // most recent activity because the durations are reversed

        // iterate until we hit the last element or we return something from any of the conditionals below
        while (index != durations.length) {

            // The first age under 45 minutes decides the result; ages of 45 minutes or more are
            // skipped and the loop moves on to older entries.
            if (durations[index] < INTERVAL_IMMEDIATE_30_SEC) return true;
            else if (durations[index] < INTERVAL_MEDIUM_10_MIN) return lastElement < INTERVAL_IMMEDIATE_50_SEC;
            else if (durations[index] < INTERVAL_LONG_45_MIN) return lastElement < INTERVAL_MEDIUM_5_MIN;

            index++;
        }

        // Reached only when every stored age is at least 45 minutes.
        return false;
    }

    // saves a new timestamp in the latest timestamps preference
    public static boolean saveDetectionTimeToCache(Context context, Long timestamp) {

        SharedPreferences settings = context.getSharedPreferences(IO_FILE_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        String [] timestampsString = settings.getString(IO_LATEST_TIMESTAMPS, "").split(",");
        StringBuilder updatedStampsString = new StringBuilder("");

        // Once the list holds NUMBER_OF_TIMESTAMPS_TO_SAVE or more entries the first (oldest) is
        // dropped, e.g. 25 stored times become 24 plus the new one; empty entries are skipped,
        // which also covers an empty preference.
        int startingIndex = (timestampsString.length < NUMBER_OF_TIMESTAMPS_TO_SAVE) ? 0 : 1;
        for(int i = startingIndex; i < timestampsString.length; i++) {
            if (!TextUtils.isEmpty(timestampsString[i])) updatedStampsString.append(timestampsString[i] + ",");
        }
        // The new time goes last with no trailing comma, keeping the list in save order with the
        // newest at the end.
        updatedStampsString.append(timestamp.toString()); // add the latest one before saving

        editor.putString(IO_LATEST_TIMESTAMPS, updatedStampsString.toString());
        boolean isSaved = editor.commit();
        return isSaved;
    }

    // returns an array of the differences between now and the detection timestamps, most recent detection first (reversed)
    private static Long[] getDurationsReversed(String [] timestampsString) {

        // this array will hold the time between the present and the past detection stored in timestamps
        Long[] durations = new Long[timestampsString.length];
        // One clock reading serves every entry, so all ages share the same reference time.
        long currentTime = System.currentTimeMillis();

        // produce the difference between now (current time) and each stored timestamp, latest timestamp first (reversed)
        for(int i=0; i < durations.length; i++) durations[i] = currentTime - Long.valueOf(timestampsString[timestampsString.length - i - 1]);
        // Example: stored "1000,5000" read at time 9000 gives [4000, 8000]. A non-numeric entry
        // makes Long.valueOf throw NumberFormatException.
        return durations;
    }

    // counts how many timestamps indicate a detection event within the interval of time described
    private static int getNumberOfDetectionsInTheLast(long interval, Long[] durations) {
        int counter = 0;
        for (Long i : durations) {
            // Strict comparison, so a detection exactly interval ms old is not counted.
            if (i < interval) counter++;
        }
        return counter;
    }
}
