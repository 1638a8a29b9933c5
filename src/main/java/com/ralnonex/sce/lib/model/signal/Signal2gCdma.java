package com.ralnonex.sce.lib.model.signal;

import java.io.Serializable;

public class Signal2gCdma extends Signal implements Serializable {

	private Integer rxqual;
	private Integer rxlev;

	public Integer getRxqual() {
		return rxqual;
	}

	public void setRxqual(Integer rxqual) {
		this.rxqual = rxqual;
	}

	public Integer getRxlev() {
		return rxlev;
	}

	public void setRxlev(Integer rxlev) {
		this.rxlev = rxlev;
	}

	@Override
	public int getRx() {
		return rxlev != null ? rxlev : DEFAULT_RX_VALUE;
	}
}
