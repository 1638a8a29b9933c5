package com.ralnonex.sce.lib.model.util;

public class CompareUtils {

	/**
	 * Null-safe equality: two nulls are equal, a null never equals a value.
	 */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
