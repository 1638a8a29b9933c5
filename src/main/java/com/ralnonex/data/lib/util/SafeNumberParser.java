package com.ralnonex.data.lib.util;

/**
 * Number parsing that gives null instead of throwing.
 */
public class SafeNumberParser {

    /**
     * @return the decimal value of the text, or null when it is null or not a number.
     */
    public static Integer safeParseInt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
