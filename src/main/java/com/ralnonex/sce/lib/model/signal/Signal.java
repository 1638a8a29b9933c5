package com.ralnonex.sce.lib.model.signal;

public abstract class Signal {
	
	// used when the signal value is not known
	protected static final int DEFAULT_RX_VALUE = 0;

	/**
	 * Zero sits outside every dBm range the ParameterUtils validators accept, so it never looks
	 * like a real reading.
	 */
	public abstract int getRx();
}
