/*
 * Lists alarm trigger kinds, each pairing an Android integer resource for a default timeout with a
 * SharedPreferences key that can override it. getTimeoutInSeconds resolves the stored value or the
 * resource default, and getTimeoutInMilis scales that result.
 */
package com.ralnonex.data.lib.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnonex.data.lib.R;

public enum TriggerType {

    CONNECTIVITY(R.integer.timeout_connectivity_alarm, "TIMEOUT_CONNECTIVITY"),
    PLUGGEDIN(R.integer.timeout_pluggedin_alarm, "TIMEOUT_POWER"),
    CALL(R.integer.timeout_call_alarm, "TIMEOUT_CALL"),
    CARDOCK(R.integer.timeout_cardock_alarm, "TIMEOUT_DOCK"),
    PERIODICALLY(R.integer.timeout_periodically_alarm, "TIMEOUT_PERIODICALLY"),
    NONE(1, "test"),
    DATA_THROUGHPUT(R.integer.timeout_data_throughput_alarm, "TIMEOUT_DATA_THROUGHPUT");

    private int timeoutRes;
    private String timeoutPreferenceName;

    /**
     * The first argument is kept as a resource id, not a duration; it is only turned into a number
     * through getResources().getInteger.
     */
    TriggerType(int timeoutMs, String preferenceName) {
        this.timeoutRes = timeoutMs;
        this.timeoutPreferenceName = preferenceName;
    }

    /**
     * @return the timeout in seconds, from the preferences or the resource default.
     */
    public long getTimeoutInSeconds(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; a long stored under the preference key wins, otherwise
        // the resource integer is widened to long.
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES_UTILS", 0);
        return settings.getLong(timeoutPreferenceName, context.getResources().getInteger(timeoutRes));
    }

    /**
     * @return the timeout in milliseconds.
     */
    public long getTimeoutInMilis(Context context) {
        // A stored value of 30 gives 30000.
        return getTimeoutInSeconds(context) * 1000;
    }

    /**
     * An exact, case-sensitive match on constant names; null gives false.
     */
    public static boolean contains(String test) {
        for (TriggerType triggerType : TriggerType.values()) {
            if (triggerType.name().equals(test)) {
                return true;
            }
        }
        return false;
    }
}
