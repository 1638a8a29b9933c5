package com.ralnonex.sce.lib.model.signal;

import java.io.Serializable;

public class Signal3gCdma extends Signal implements Serializable {

	private Integer rssi;
	private Integer snr;

	public Integer getRssi() {
		return rssi;
	}

	public void setRssi(Integer rssi) {
		this.rssi = rssi;
	}

	public Integer getSnr() {
		return snr;
	}

	public void setSnr(Integer snr) {
		this.snr = snr;
	}

	@Override
	public int getRx() {
		return rssi != null ? rssi : DEFAULT_RX_VALUE;
	}
}
