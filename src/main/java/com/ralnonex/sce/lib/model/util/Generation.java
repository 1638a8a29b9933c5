/*
 * Groups network types by generation, each with a display label; UNKNOWN covers types with no
 * known generation.
 */
package com.ralnonex.sce.lib.model.util;

public enum Generation {
	SECOND("2G"),
	THIRD("3G"), 	
	FOURTH("4G"),
	UNKNOWN("UNKNOWN");
	
	private String prettyName;
	Generation(String name) {
	   prettyName = name;
	}
	
	public String getPrettyName() {
		return prettyName;
	}
	
}
