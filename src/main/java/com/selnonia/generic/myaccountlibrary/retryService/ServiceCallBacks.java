/*
 * Receives RequestServiceBuilder outcomes: retries exhausted, a validated success, or an
 * exception.
 */
package com.selnonia.generic.myaccountlibrary.retryService;

public interface ServiceCallBacks {

    void maxTryOver();

    void responseFromService(ResponseStatusInterface response);

    void exceptionCaught(Exception exception);
}
