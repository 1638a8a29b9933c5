package com.ralnonex.data.lib.model;

import hugo.weaving.DebugLog;

import org.apache.commons.math3.random.RandomDataImpl;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Each window is in seconds since local midnight, e.g. MORNING is 25200..32400 (07:00-09:00).
 */
public enum TimeOfDay {
    MORNING(7 * 3600, 9 * 3600),
    NOON(13 * 3600, 15 * 3600),
    EVENING(19 * 3600, 21 * 3600);

    /**
     * These are public and mutable, so changing them alters every later schedule for this
     * constant.
     */
    public long startTime;
    public long endTime;

    /**
     * @param start elapsed seconds since midnight when the time of day starts
     * @param end   elapsed seconds since midnight when the time of day ends
     */
    TimeOfDay(long start, long end) {
        this.startTime = start;
        this.endTime = end;
    }

    public static boolean contains(String value) {
        for (TimeOfDay timeOfDay : values()) {
            if (timeOfDay.name().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If we are inside the window and an alarm already fired since its start, or we are past its
     * end, the alarm is scheduled for tomorrow.
     */
    @DebugLog
    public long getNextAlarmTimestamp(long lastAlarm, long dayTimestamp, long now) {
        if (now < getStartForDay(dayTimestamp)) { // if it is before the start, just set a random time to trigger
            return getRandomTimeForDay(dayTimestamp);
        } else if (now < getEndForDay(dayTimestamp) && lastAlarm < getStartForDay(dayTimestamp)) {
            // if it is currently the time of day & last that last alarm wasn't triggered for this time of day,
            // it means we must trigger for the remaining time left in this time of day
            return getRandomTimeForDay(dayTimestamp, now);
        }
        // else (it is after the end) we must schedule for tomorrow
        return getRandomTimeForDayAfter(dayTimestamp);
    }

    @DebugLog
    public long getRandomTimeForDay(long dayTimestamp) {
        DateTime dayMidnight = new DateTime(dayTimestamp).withTimeAtStartOfDay();
        // Adds elapsed milliseconds, so on a DST change day the wall-clock time shifts by the
        // offset change.
        return dayMidnight.plus(getRandomTime() * 1000).getMillis();
    }

    @DebugLog
    private long getRandomTimeForDay(long dayTimestamp, long startTimestamp) {
        DateTime dayMidnight = new DateTime(dayTimestamp).withTimeAtStartOfDay();
        return dayMidnight.plus(getRandomTime(timestampToLimit(startTimestamp)) * 1000).getMillis();
    }

    /**
     * Gives seconds since midnight of the timestamp's own day, e.g. 08:15 gives 29700. The result
     * is then added to dayTimestamp's midnight.
     */
    private long timestampToLimit(long startTimestamp) {
        DateTime then = new DateTime(startTimestamp);
        DateTime midnight = then.withTimeAtStartOfDay();
        Duration duration = new Duration(midnight, then);
        return duration.toStandardSeconds().getSeconds();
    }

    @DebugLog
    private long getRandomTimeForDayAfter(long dayTimestamp) {
        return new DateTime(dayTimestamp).withTimeAtStartOfDay().plusDays(1).plus(getRandomTime() * 1000).getMillis();
    }

    @DebugLog
    private long getStartForDay(long dayTimestamp) {
        DateTime dayMidnight = new DateTime(dayTimestamp).withTimeAtStartOfDay();
        return dayMidnight.plus(startTime * 1000).getMillis();
    }

    @DebugLog
    private long getEndForDay(long dayTimestamp) {
        DateTime dayMidnight = new DateTime(dayTimestamp).withTimeAtStartOfDay();
        return dayMidnight.plus(endTime * 1000).getMillis();
    }

    @DebugLog
    private long randLong(long min, long max) {
        // Both bounds are inclusive, and the library rejects min >= max, so callers need start
        // strictly below end.
        RandomDataImpl srd = new RandomDataImpl();
        return srd.nextLong(min, max);
    }


    /**
     * @return random number of seconds since midnight within this time of day
     */
    @DebugLog
    private long getRandomTime() {
        return randLong(startTime, endTime);
    }


    /**
     * @return random number of seconds since midnight between start and the end of this time of day
     */
    @DebugLog
    private long getRandomTime(long start) {
        if (start > endTime) {
            throw new IllegalArgumentException("startTime can not be bigger than endTime");
        }
        return randLong(start, endTime);
    }
}
