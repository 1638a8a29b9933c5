/*
 * Contract for parsed responses: getCommon supplies the success check, and validateValidatedDevice
 * runs before delivery.
 */
package com.selnonia.generic.myaccountlibrary.retryService;

import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;

public interface ResponseStatusInterface {

    ResponseStatus getCommon();

    void validateValidatedDevice() throws MyAccountServiceException;
}
