/*
 * Maps phone-type codes to enum values by ordinal; get returns null, not NONE, for codes outside 0
 * to 3.
 */
package com.ralnonex.sce.lib.model.util;

public enum PhoneType {
	/**
	 * Defines phone types.
	 * 
	 * @see TelephonyManager#getPhoneType()
	 */
	NONE, 	// 0
	GSM, 	// 1
	CDMA,	// 2
	SIP;	// 3 
	
	public static PhoneType get(int index) {
        return (index >= 0 && index <= values().length - 1) ? values()[index] : null;
    }
}
