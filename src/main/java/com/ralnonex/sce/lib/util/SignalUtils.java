/*
 * Turns a platform SignalStrength into a generation-specific Signal model. getSignalInfo picks an
 * extractor from the network type. The GSM extractors use the typed getters, while the LTE and
 * CDMA extractors split toString() on spaces and read tokens at fixed positions. A reading is
 * stored only after it passes a range check, so any field may stay unset. Every extractor returns
 * an object, even when signalStrength is null.
 */
package com.ralnonex.sce.lib.util;

import android.telephony.SignalStrength;

import com.ralnonex.sce.lib.model.signal.Signal;
import com.ralnonex.sce.lib.model.signal.Signal2gCdma;
import com.ralnonex.sce.lib.model.signal.Signal2gGsm;
import com.ralnonex.sce.lib.model.signal.Signal3gCdma;
import com.ralnonex.sce.lib.model.signal.Signal3gGsm;
import com.ralnonex.sce.lib.model.signal.SignalLte;
import com.ralnonex.sce.lib.model.util.NetworkType;

public class SignalUtils {

	/**
	 * Returns null for UNKNOWN and IDEN, which no case handles.
	 */
	public static Signal getSignalInfo(SignalStrength signalStrength, NetworkType networkType) {
		Signal signal = null;	
		
		switch (networkType) {						
			case LTE:
				signal = extractLte(signalStrength);
				break;
			case UMTS:
			case HSDPA:
			case HSUPA:
			case HSPA:
			case HSPAP:
				signal = extract3gGsm(signalStrength);
				break;
			case GPRS:
			case EDGE:
				signal = extract2gGsm(signalStrength);
				break;
			case EVDO_0:
			case EVDO_A:
			case EVDO_B:
			case EHRPD:
				signal = extract3gCdma(signalStrength);
				break;
			case CDMA:
			case OnexRTT:
				signal = extract2gCdma(signalStrength);
				break;
		}
		
		return signal;
	}
	
	private static SignalLte extractLte(SignalStrength signalStrength) {
		SignalLte signal =  new SignalLte();
		
		if(signalStrength != null && signalStrength.toString() != null ) {
			String[] values = signalStrength.toString().split(" ");
			
			// RSSI extraction
			if(values.length > 8 ) {				
				Integer intVal = SafeNumberParser.safeParseInt(values[8]);
				if(intVal != null) {
					int rssi = intVal;
					if(rssi != -1 && rssi!=99) { //no signal info
						// Negative tokens are mirrored before the offset is applied, so both 30
						// and -30 give -64 dBm; -1 and 99 are skipped as no-data markers.
						int rssiDbm = rssi >= 0 ? rssi - 94 : (-rssi) - 94;
						if(ParameterUtils.validateRssiDbm(rssiDbm)) {
							signal.setRssi(rssiDbm);
						}
					}				
				}												
			}
			
			// RSRP extraction
			if(values.length > 9 ) {
				// Stays 0 when the token is out of range and the GSM strength is 99;
				// validateRsrpDbm rejects 0, so nothing is stored.
				int rsrpDbm = 0;
				Integer intVal = SafeNumberParser.safeParseInt(values[9]);
				if(intVal != null) {
					int rsrp = intVal;
					// A token within (-200, -2) is used directly; otherwise a GSM strength of 31,
					// for example, gives 31 - 140 = -109 dBm.
					if(rsrp > -200 && rsrp < -2) {
						rsrpDbm = rsrp;
					} else if (signalStrength.getGsmSignalStrength() != 99) {
						// fall back to the GSM signal strength
						rsrpDbm = signalStrength.getGsmSignalStrength() - 140;
					}
					if(ParameterUtils.validateRsrpDbm(rsrpDbm)) {
						signal.setRsrp(rsrpDbm);
					}
				}								
			}
			
			// RSRQ extraction
			if(values.length > 10) {
				Integer intVal = SafeNumberParser.safeParseInt(values[10]);
				if(intVal != null) {
					int rsrqDbm = intVal;
					// Values already in -19..-3 are kept, and positive values 2..29 are negated,
					// so 12 becomes -12, even when the result falls outside the range
					// validateRsrqDbm accepts.
					if(ParameterUtils.validateRsrqDbm(rsrqDbm)) {
						signal.setRsrq(rsrqDbm);
					} else if(rsrqDbm > 1 && rsrqDbm < 30) {
						// some devices report RSRQ as a positive number
						signal.setRsrq(-rsrqDbm);
					}
				}
				
			}			
			
			// SNR
			if(values.length > 11) {
				Integer intVal = SafeNumberParser.safeParseInt(values[11]);
				if(intVal != null) {
					int snr = intVal; 
					// The token is in tenths of dB, so 125 is stored as 12.5; values of 10000 and
					// above are dropped.
					if(!"INVALID_SNR".equals(values[11]) && snr < 10000){
						signal.setSnr((double)snr/10);
					}
				}
			}
			
			// CQI
			if(values.length > 12) {
				Integer intVal = SafeNumberParser.safeParseInt(values[12]);
				if(intVal != null) {
					int cqi = intVal;
					if(cqi != -1 && cqi >= 0 && cqi < 100) {
						signal.setCqi(cqi);
					}
				}
			}
		}
		
		return signal;
	}
	
	private static Signal extract3gGsm(SignalStrength signalStrength) {
		Signal3gGsm signal = new Signal3gGsm();
		
		if(signalStrength != null) {
			int rscpVal = signalStrength.getGsmSignalStrength();
			if(rscpVal != 99) {//no signal info
				// non-negative values are in ASU (0..31) and are converted to dBm
				int rscpVal2 = rscpVal;
				if(rscpVal >= 0) {
					// ASU 31 gives -51 dBm and ASU 0 gives -113 dBm, both within validateRscpDbm's
					// range.
					rscpVal2 =  (2 *rscpVal) - 113;
				}
				
				if(ParameterUtils.validateRscpDbm(rscpVal2)) {
					signal.setRscp(rscpVal2);
				}
			}
						
			// Get Ec/Io estimation, ratio in dB of the energy per chip to the total received power spectral density 
			int ecno = signalStrength.getCdmaEcio();
			// Ec/No comes from the CDMA getters, and rssi only decides whether it is stored.
			int rssi = signalStrength.getCdmaDbm();
			
			// Ec/Io is only stored when the CDMA dBm value is within -120 < cdmaDbm <= -32
			if (rssi > -120 && rssi <= -32) {
				// Values in -20..-2 are taken as dB; values in -199..-21 are divided by ten with
				// truncation toward zero, so -125 becomes -12.
				if(ecno >= -20 && ecno < -1) {
					signal.setEcno(ecno);
				} else if (ecno > -200 && ecno < -20 ){
					// value reported in tenths of dB
					signal.setEcno(ecno/10);										
				}
			}		
		}
		
		return signal;
	}
	
	
	private static Signal extract2gGsm(SignalStrength signalStrength) {
		Signal2gGsm signal = new Signal2gGsm();
		
		if(signalStrength != null) {
			int rxqual = signalStrength.getGsmBitErrorRate();
			// 99 and 255 mean no data; every other value is stored without a range check.
			if(rxqual != 99 && rxqual != 255) {//no signal info
				signal.setRxqual(rxqual);							
			}
			
			int rxlev = signalStrength.getGsmSignalStrength();
			if(rxlev != 99) {//no signal info
				int rxDbm = rxlev;
				if(rxlev >= 0) {
					// Same ASU rule as for 3G: 10 gives -93 dBm.
					rxDbm =  (2 *rxlev) - 113;
				}
				if(ParameterUtils.validateRxDbm(rxDbm)) {
					signal.setRxlev(rxDbm);
				}
			}
		}
		
		return signal;
	}
	
	private static Signal extract3gCdma(SignalStrength signalStrength) {
		Signal3gCdma signal = new Signal3gCdma();
		
		if(signalStrength != null && signalStrength.toString() != null) {
			// Tokens 5 and 7 of toString() are read by position.
			String[] values = signalStrength.toString().split(" ");
			
			// RSSI
			if(values.length > 5 ) {
				// Token 5 is taken as dBm directly, with no conversion.
				Integer intVal = SafeNumberParser.safeParseInt(values[5]);
				if(intVal != null) {
					int rssi = intVal;
					if(ParameterUtils.validateRssiDbm(rssi)) {
						signal.setRssi(rssi);
					}
				}
			}
			
			// SNR
			if(values.length > 7 ) {
				Integer intVal = SafeNumberParser.safeParseInt(values[7]);
				if(intVal != null) {
					int snr = intVal;
					if(snr > -1 && snr < 50 && snr != 30 ){
						signal.setSnr(snr);
					}
				}				
			}						
		}
		
		return signal;
	}
	
	private static Signal extract2gCdma(SignalStrength signalStrength) {
		Signal2gCdma signal = new Signal2gCdma();
		
		if(signalStrength != null && signalStrength.toString() != null) {
			String[] values = signalStrength.toString().split(" ");
			
			//RXQUAL
			if(values.length > 4 ) {
				// Token 4 is divided by ten with integer truncation, so 95 gives 9 and 5 gives 0.
				Integer intVal = SafeNumberParser.safeParseInt(values[4]);
				if(intVal != null) {
					int rxQual = intVal;
					//0 means no signal info
					if(rxQual != 0){
						signal.setRxqual(rxQual/10);	
					}
				}
				
			}
			
			//RXLEV
			if(values.length > 3 ) {
				// Token 3 is used as dBm unchanged and must lie in -200..-1.
				Integer intVal = SafeNumberParser.safeParseInt(values[3]);
				if(intVal != null) {
					int rxlev = intVal; 
					if(ParameterUtils.validateRxDbm(rxlev)) {
						signal.setRxlev(rxlev);
					}
				}				
			}
		}
		
		return signal;
	}

}
