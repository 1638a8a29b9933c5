/*
 * Holds 3G GSM signal readings, Ec/No and RSCP, either of which may be null when unknown; getRx
 * reports RSCP, or 0 when it is unset.
 */
package com.ralnonex.sce.lib.model.signal;

import java.io.Serializable;

public class Signal3gGsm extends Signal implements Serializable {
	
	private Integer ecno;
	private Integer rscp;
	
	public Integer getEcno() {
		return ecno;
	}

	public void setEcno(Integer ecno) {
		this.ecno = ecno;
	}

	public Integer getRscp() {
		return rscp;
	}

	public void setRscp(Integer rscp) {
		this.rscp = rscp;
	}

	@Override
	public int getRx() {
		return rscp != null ? rscp : DEFAULT_RX_VALUE;
	}
}
