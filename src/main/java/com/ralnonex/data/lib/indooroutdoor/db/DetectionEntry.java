/*
 * Plain record of one detection, stored as one row of the DetectionEntry table.
 * DetectionEntryTable maps each field to a column and back, and the DetectionResult constructor
 * fills a new record from a detector's output. The id stays 0 until the storage layer sets it
 * through setId. The two string methods format the record for display, and they need every field
 * they print to be non-null.
 */
package com.ralnonex.data.lib.indooroutdoor.db;

import com.ralnonex.data.lib.indooroutdoor.model.DetectionResult;
import com.ralnonex.data.lib.indooroutdoor.model.DetectionState;
import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.data.lib.indooroutdoor.model.Trigger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DetectionEntry {
    private long id;
    private long timestamp;
    private Environment environment;
    /**
     * Starts equal to the detected environment, so a record that nobody has corrected shows the
     * detector's own answer as the user's.
     */
    private Environment userInputEnvironment;
    /**
     * Boxed so that a missing value can be stored as SQL NULL in the CONFIDENCE column.
     */
    private Float confidence;
    private String detector;
    private DetectionState state;
    private Trigger triggeredBy;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public Environment getUserInputEnvironment() {
        return userInputEnvironment;
    }

    public void setUserInputEnvironment(Environment userInputEnvironment) {
        this.userInputEnvironment = userInputEnvironment;
    }

    public Float getConfidence() {
        return confidence;
    }

    public void setConfidence(Float confidence) {
        this.confidence = confidence;
    }

    public String getDetector() {
        return detector;
    }

    public void setDetector(String detector) {
        this.detector = detector;
    }

    public DetectionState getState() {
        return state;
    }

    public void setState(DetectionState state) {
        this.state = state;
    }

    public Trigger getTriggeredBy() {
        return triggeredBy;
    }

    public void setTriggeredBy(Trigger triggeredBy) {
        this.triggeredBy = triggeredBy;
    }

    public DetectionEntry() {
    }

    /**
     * Copies every field from the result but leaves id at 0; the row id comes from the database
     * after insertion.
     */
    public DetectionEntry(DetectionResult result) {
        this.environment = result.environment;
        this.userInputEnvironment = result.environment;
        // Unboxes with floatValue, so a result with a null confidence throws NullPointerException
        // here.
        this.confidence = result.confidence.floatValue();
        this.timestamp = result.timestamp;
        this.detector = result.detector;
        this.state = result.state;
        this.triggeredBy = result.trigger;
    }

    @Override
    public String toString() {
        // Formats the timestamp, read as epoch milliseconds, as day/month/two-digit year with
        // 24-hour time in the default time zone; Locale.US keeps the digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
        return String.format("%s | %s | %s",
                dateFormat.format(new Date(timestamp)),
                environment.getPrettyName(),
                confidence.toString());
    }

    /**
     * Builds a multi-line summary with the detected environment, confidence, trigger, sensor and
     * user environment, followed by the date after blank lines; it throws NullPointerException if
     * environment, confidence, triggeredBy or userInputEnvironment is null.
     */
    public String toExpandedString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
        return String.format("Detected: %s (%s)\nTrigger: %s\nSensor: %s\nUser environment: %s\n\n\n%s",
                environment.getPrettyName(),
                confidence.toString(),
                triggeredBy.toString(),
                detector,
                userInputEnvironment.getPrettyName(),
                dateFormat.format(new Date(timestamp)));
    }
}
