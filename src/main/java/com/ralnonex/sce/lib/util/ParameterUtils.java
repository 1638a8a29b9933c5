package com.ralnonex.sce.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.Arrays;

public class ParameterUtils {

	private static final String TAG = "ParameterUtils";
	
	/**
	 * Returns null when the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		String versionName = null;
    	try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return versionName;
	}
	
	public static String getPackageName(Context context) {
		String packageName = null;
    	try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return packageName;
	}
	

	/**
	 * Searches only fields declared on the object's own class, not inherited ones, and returns the
	 * first name match. A missing field returns null, and so does any exception, such as a null
	 * field value.
	 */
	public static Integer getIntegerValue(Object object, String fieldName) {
		try {		
			Class<?> clazz = object.getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				if(field.getName().equals(fieldName)) {
					return SafeNumberParser.safeParseInt(field.get(object).toString());
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();				
		}
		return null;
	}
	
	private static String fillValue(String binaryValue, int binarySize) {
		int spaces = binarySize - binaryValue.length();		
		char[] padding = new char[spaces];
		Arrays.fill(padding, '0');
		String stringPadding = String.valueOf(padding);
		String result = stringPadding + binaryValue;  
		return result;
	}
	
	/**
	 * Left-pads with zeros to at least minBinarySize digits, so 5 with 8 gives 00000101. Negative
	 * values already have 32 digits and get no padding.
	 */
	public static String getPaddedBinary(int value, int minBinarySize) {
		String binaryValue = Integer.toBinaryString(value);
		if(binaryValue.length() < minBinarySize) {
			int spaces = minBinarySize - binaryValue.length();		
			char[] padding = new char[spaces];
			Arrays.fill(padding, '0');
			String stringPadding = String.valueOf(padding);		
			binaryValue = stringPadding + binaryValue;
		}
		return binaryValue;
	}
	
	/**
	 * Returns the cell ID part of a 28-bit LTE cell identity: the 8 least significant bits.
	 * The remaining 20 bits form the eNodeB ID.
	 * 
	 * NOTE: current implementation is not safe because the 8 least significant bits or other bit/position combinations may not be 
	 * unique between cells so comparison may not work in some cases.
	 * 
	 * @param ecid
	 * @return
	 */
	public static int getCi(int ecid) {
		// Padding guarantees at least 8 digits for the substring. For example, 256012 gives CI 12.
		String binaryValue = getPaddedBinary(ecid, 28);
		Integer value = SafeNumberParser.safeParseInt(binaryValue.substring(binaryValue.length() - 8), 2);
		return value != null ? value : 0;
	}
	
	/**
	 * Returns the bits above the 16 least significant bits of the CDMA cell identity.
	 * 
	 * NOTE: current implementation is not safe because the 8 least significant bits or other bit/position combinations may not be 
	 * unique between cells so comparison may not work in some cases.
	 * 
	 * @param ecid
	 * @return
	 */
	public static int getCdmaRnc(int ecid) {
		String binaryValue = getPaddedBinary(ecid, 16);
		// For example, 70000 gives 1, the bits above the low 16.
		Integer value = SafeNumberParser.safeParseInt(binaryValue.substring(0, binaryValue.length() - 16), 2);
		return value != null ? value : 0;
	}
	
	/**
	 * Returns the 16 least significant bits of the CDMA cell identity.
	 * 
	 * NOTE: current implementation is not safe because the 8 least significant bits or other bit/position combinations may not be 
	 * unique between cells so comparison may not work in some cases.
	 * 
	 * @param ecid
	 * @return
	 */
	public static int getCdmaCi(int ecid) {
		String binaryValue = getPaddedBinary(ecid, 16);
		// Padding guarantees 16 digits to take. For example, 70000 gives 4464 and 5 gives 5.
		Integer value = SafeNumberParser.safeParseInt(binaryValue.substring(binaryValue.length() - 16), 2);
		return value != null ? value : 0;
	}
	
	/**
	 * For GSM networks: neighbouring CID could be the 16 least significant bits of the 28-bit CID 
	 * field as broadcasted in the neighbouring cell list.
	 * 
	 * NOTE: current implementation is not safe because the 16 least significant bits may not be unique between cells
	 * 
	 * @param ecid
	 * @return
	 */
	public static int getBsc(int ecid) {
		String binaryValue = getPaddedBinary(ecid, 16);
		// Takes the same bits as getCdmaCi, so 70000 gives 4464.
		Integer value = SafeNumberParser.safeParseInt(binaryValue.substring(binaryValue.length() - 16), 2);
		return value != null ? value : 0;
	}
	
	
	/** 
	 * Cell ID: 28-bit; composed of eNodeB ID and Cell ID:
	 *  
	 * - 20-bit eNodeB ID which identifies a cluster of sectors at a site
	 * - 8-bit (LSB) Cell ID within an eNodeB
	 * 
	 * Returns the 20-bit eNodeB ID.
	 * 
	 * NOTE: current implementation is not safe because the 8 least significant bits or other bit/position combinations may not be 
	 * unique between cells so comparison may not work in some cases.
	 * 
	 * @param ecid
	 * @return
	 */
	public static int getEnb(int ecid) {
		String binaryValue = getPaddedBinary(ecid, 28);
		// Ids wider than 28 bits keep their extra high bits in the result. For example, 256012
		// gives eNB 1000.
		Integer value = SafeNumberParser.safeParseInt(binaryValue.substring(0, binaryValue.length() - 8), 2);
		return value != null ? value : 0;
	}

	/*
	 * Converts a timestamp measured from boot into epoch milliseconds.
	 */
	public static long timestampFromCell(long timestampFromBootInMicro) {
		// Boot time in epoch ms is now minus elapsedRealtime(), and the input is divided by 1000.
		// For example, now 1,000,000, elapsed 400,000 and input 300,000,000 give 900,000.
		return System.currentTimeMillis() - SystemClock.elapsedRealtime() + timestampFromBootInMicro / 1000 ;		
	}
	
	/**
	 * Validates a received level in dBm (expressed as a negative number).
	 * 
	 * @param rxDbm
	 * @return
	 */
	public static boolean validateRxDbm(Integer rxDbm) {
		// All validators here use inclusive bounds and reject null. For example, -200 and -1 pass,
		// while 0 fails.
		return rxDbm != null && rxDbm >= -200 && rxDbm <= -1; 
	}
	
	/**
	 * Validates RSCP (Received Signal Code Power) in dBm.
	 * 
	 * @param rscpDbm
	 * @return
	 */
	public static boolean validateRscpDbm(Integer rscpDbm) {
		return rscpDbm != null && rscpDbm >= -200 && rscpDbm <= -1; 
	}
	
	/**
	 * RSRP (Reference Signal Received Power) for LTE
	 * -44 represents excellent condition, while -140 represents poor service.
	 * @param rsrpDbm
	 * @return
	 */
	public static boolean validateRsrpDbm(Integer rsrpDbm) {
		// This range is narrower than the generic dBm range, so RSRP outside -140..-44 is dropped.
		return rsrpDbm != null && rsrpDbm >= -140 && rsrpDbm <= -44; 
	}

	
	/**
	 * RSRQ (Reference Signal Received Quality) for LTE
	 * -3 is the highest quality and -19 is the worst.
	 * 
	 * @param rsrqDbm
	 * @return
	 */
	public static boolean validateRsrqDbm(Integer rsrqDbm) {
		// Positive RSRQ fails here; extractLte then negates values from 2 to 29 instead of
		// dropping them.
		return rsrqDbm != null && rsrqDbm >= -19 && rsrqDbm <= -3; 
	}
	
	/**
	 * RSSI for LTE
	 * 
	 * @param rssiDbm
	 * @return
	 */
	public static boolean validateRssiDbm(Integer rssiDbm) {
		return rssiDbm != null && rssiDbm >= -200 && rssiDbm <= -1; 
	}

}
