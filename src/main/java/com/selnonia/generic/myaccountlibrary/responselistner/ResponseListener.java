/*
 * Callback contract for network work: a result object with an error flag and identifier, or a
 * RoboSpice failure exception.
 */
package com.selnonia.generic.myaccountlibrary.responselistner;

import com.octo.android.robospice.persistence.exception.SpiceException;

public interface ResponseListener {
	public void OnNetworkResponse(Object result, boolean isError, String identifier); 
	public void OnNetworkFailure(SpiceException exception);
}
