package com.ralnonex.sce.lib.model.signal;

import java.io.Serializable;

public class SignalLte extends Signal implements Serializable {

	private Integer rssi;
	private Integer rsrp;
	private Integer rsrq;
	private Double snr;
	private Integer cqi;

	public Integer getRssi() {
		return rssi;
	}

	public void setRssi(Integer rssi) {
		this.rssi = rssi;
	}

	public Integer getRsrp() {
		return rsrp;
	}

	public void setRsrp(Integer rsrp) {
		this.rsrp = rsrp;
	}

	public Integer getRsrq() {
		return rsrq;
	}

	public void setRsrq(Integer rsrq) {
		this.rsrq = rsrq;
	}

	public Double getSnr() {
		return snr;
	}

	public void setSnr(Double snr) {
		this.snr = snr;
	}

	public Integer getCqi() {
		return cqi;
	}

	public void setCqi(Integer cqi) {
		this.cqi = cqi;
	}

	@Override
	public int getRx() {
		return rsrp != null ? rsrp : DEFAULT_RX_VALUE;
	}
}
