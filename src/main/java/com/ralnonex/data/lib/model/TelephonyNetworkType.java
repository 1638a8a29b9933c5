/*
 * Maps a network type name to a fixed system name and a group label, such as "2G", "3G" or "LTE".
 * The three static lookups scan the constants in declaration order and match a value against
 * either the constant name or its system name. They differ only in what they return for a match
 * and in their fallback when nothing matches. A null value matches no constant and so always gets
 * the fallback.
 */
package com.ralnonex.data.lib.model;

public enum TelephonyNetworkType {

    // Unknown
    UNKNOWN("UNKNOWN", "UNKNOWN"),
    // GSM
    GPRS("GPRS", "2G"),
    EDGE("EDGE", "2G"),
    // 3G
    UMTS("UMTS", "3G"),
    // CDMA
    CDMA("CDMA", "CDMA"),
    EVDO_0("EVDO_0", "EVDO_0"),
    EVDO_A("EVDO_A", "EVDO_A"),
    OnexRTT("OnexRTT", "OnexRTT"),
    // 3G
    HSDPA("HSDPA", "3G"),
    HSUPA("HSUPA", "3G"),
    HSPA("HSPA", "3G"),
    IDEN("IDEN", "IDEN"),
    EVDO_B("EVDO_B", "EVDO_B"),
    LTE("LTE", "LTE"),
    EHRPD("EHRPD", "EHRPD"),
    /**
     * HSPAP is the only constant whose system name differs from its name, so lookups accept both
     * "HSPAP" and "HSPA+".
     */
    HSPAP("HSPA+", "3G");

    private String systemName;
    private String groupName;

    TelephonyNetworkType(String sys, String group) {
        this.systemName = sys;
        this.groupName = group;
    }

    /**
     * Returns the group of the first match, so "EDGE" gives "2G" and "HSPA+" gives "3G"; unmatched
     * input gives an empty string.
     */
    public static String getGroup(String value) {
        for (TelephonyNetworkType tnt : TelephonyNetworkType.values()) {
            if (tnt.name().equals(value) || tnt.systemName.equals(value)) {
                return tnt.groupName;
            }
        }
        return "";
    }

    /**
     * The result is a declaration-order position, so inserting or reordering constants changes it;
     * unmatched input falls back to UNKNOWN's ordinal, 0.
     */
    public static int getOrdinal(String value) {
        for (TelephonyNetworkType tnt : TelephonyNetworkType.values()) {
            if (tnt.name().equals(value) || tnt.systemName.equals(value)) {
                return tnt.ordinal();
            }
        }
        return TelephonyNetworkType.UNKNOWN.ordinal();
    }

    /**
     * Unlike the other two lookups, this returns null when nothing matches, so callers must check
     * the result.
     */
    public static TelephonyNetworkType getEnum(String value) {
        for (TelephonyNetworkType tnt : TelephonyNetworkType.values()) {
            if (tnt.name().equals(value) || tnt.systemName.equals(value)) {
                return tnt;
            }
        }
        return null;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getGroupName() {
        return groupName;
    }
}
