/*
 * Maps telephony network-type codes to named network types, each tagged with a display name and a
 * generation. Callers get a value through get, then switch on the type or branch on its
 * generation, for example to choose dBm conversion rules.
 */
package com.ralnonex.sce.lib.model.util;

public enum NetworkType {
	/**
	 * Defines mobile network types.
	 * 
	 * @see PhoneType
	 */
	UNKNOWN("UNKNOWN", Generation.UNKNOWN), 	
	GPRS( "GPRS", Generation.SECOND),
	EDGE( "EDGE", Generation.SECOND),
	UMTS( "UMTS", Generation.THIRD),
	CDMA( "CDMA", Generation.SECOND),
	EVDO_0( "EVDO_0", Generation.THIRD),
	EVDO_A( "EVDO_A", Generation.THIRD),
	OnexRTT( "OnexRTT", Generation.SECOND),
	HSDPA( "HSDPA", Generation.THIRD),
	HSUPA( "HSUPA", Generation.THIRD),
	HSPA( "HSPA", Generation.THIRD),
	IDEN( "IDEN", Generation.SECOND),
	EVDO_B( "EVDO_B", Generation.THIRD),
	LTE( "LTE",Generation.FOURTH),
	EHRPD( "EHRPD", Generation.THIRD),
	HSPAP( "HSPA+", Generation.THIRD);
	
	private String name;
	private Generation generation;
	
	NetworkType(String sys, Generation group) {
		this.name = sys;
		this.generation = group;
	}
	
	/**
	 * The lookup uses the ordinal, so the declaration order must stay aligned with the incoming
	 * codes. For example, 13 returns LTE, while negative codes and codes of 16 and above return
	 * UNKNOWN.
	 */
	public static NetworkType get(int networkType) {
       return (networkType >= 0 && networkType < values().length) ? values()[networkType] : UNKNOWN;
    }

	public String getName() {
		return this.name;
	}
	
	public Generation getGeneration() {
		return this.generation;
	}
	
}
