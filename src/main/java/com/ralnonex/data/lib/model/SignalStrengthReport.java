package com.ralnonex.data.lib.model;

import com.ralnonex.sce.lib.model.signal.Signal;

/**
 * Keeps a given signal strength measurement.
 * For details ref to android.telephony.SignalStrength
 */
public class SignalStrengthReport extends Report {
		
	private TelephonyNetworkType networkType;

	/**
	 * signalStrength and extractedSignal are set independently. Nothing here keeps the two
	 * consistent.
	 */
	private int signalStrength;

	/** Extracted User friendly fields based on android.telephony.SignalStrength **/
	private Signal extractedSignal;

	public SignalStrengthReport() {
	}

	/**
	 * 
	 * @param networkType
	 * @param signalStrength
	 */
	public SignalStrengthReport(TelephonyNetworkType networkType,
			int signalStrength) {
		// Sets neither the timestamp nor the extracted signal. extractedSignal stays null until
		// setExtractedSignal is called.
		this.networkType = networkType;
		this.signalStrength = signalStrength;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}

	public TelephonyNetworkType getNetworkType() {
		return networkType;
	}

	public void setNetworkType(TelephonyNetworkType networkType) {
		this.networkType = networkType;
	}

	/**
	 * Extracted User friendly fields based on
	 * android.telephony.SignalStrength
	 *
	 * @return the extractedSignal
	 */
	public Signal getExtractedSignal(){
		return extractedSignal;
	}

	public void setExtractedSignal(Signal extractedSignal) {
		this.extractedSignal = extractedSignal;
	}

	@Override
	public String toString() {
		return "SignalStrengthReport{" +
				"extractedSignal=" + extractedSignal +
				", networkType=" + networkType +
				", signalStrength=" + signalStrength +
				'}';
	}
}
