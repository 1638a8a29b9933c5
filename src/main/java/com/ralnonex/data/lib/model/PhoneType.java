/*
 * Enumerates phone types, with NONE first at ordinal 0.
 */
package com.ralnonex.data.lib.model;

public enum PhoneType {
	NONE, GSM, CDMA, SIP
}
