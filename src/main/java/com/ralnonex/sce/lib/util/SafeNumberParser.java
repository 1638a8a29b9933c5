package com.ralnonex.sce.lib.util;

public class SafeNumberParser {

	/**
	 * Parses a decimal integer; null when the text is null or not a number.
	 */
	public static Integer safeParseInt(String value) {
		return safeParseInt(value, 10);
	}

	/**
	 * Parses an integer in the given radix; null when the text is null or not a number.
	 */
	public static Integer safeParseInt(String value, int radix) {
		if (value == null) {
			return null;
		}
		try {
			return Integer.parseInt(value.trim(), radix);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
