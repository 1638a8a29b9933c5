/*
 * Runs a RoboSpice String request through a bound RetryService, repeats it after failures or
 * non-success responses up to a limit, and reports through ServiceCallBacks. The nested Builder
 * fills in the fields, and its execute() fires the first attempt directly. Later attempts go
 * through processRetryService: it counts the call, sleeps on a background thread, then starts the
 * request again on the UI thread of the Activity given as context. Each attempt reuses the same
 * mRequest, cacheKey and expiry. Successful bodies are parsed with Jackson into responseClassName.
 */
package com.selnonia.generic.myaccountlibrary.retryService;

import android.app.Activity;
import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;

public class RequestServiceBuilder {
    /**
     * Jackson target type; parsed objects are cast to ResponseStatusInterface, so the class must
     * implement it.
     */
    private Class responseClassName;
    /**
     * Must be an Activity, because retries cast it in order to post to the UI thread.
     */
    private Context context;
    /**
     * Milliseconds slept before each retry.
     */
    private int delayBetweenServiceCalls;
    /**
     * Attempt counter compared with MAX_RETRY. setCount sets its starting value, and nothing here
     * resets it.
     */
    private int ServiceCallCount;
    private int MAX_RETRY;
    private String cacheKey;
    private long cacheExpiryDuration;
    private SpiceRequest<String> mRequest;
    private ServiceCallBacks serviceCallBacks;
    private RetryService service;

    public void setMAX_RETRY(int MAX_RETRY) {
        this.MAX_RETRY = MAX_RETRY;
    }

    public void setService(RetryService service) {
        this.service = service;
    }

    public void setServiceCallBacks(ServiceCallBacks serviceCallBacks) {
        this.serviceCallBacks = serviceCallBacks;
    }

    public RequestServiceBuilder(Context mContext) {
        context = mContext;
    }

    public void setRequest(SpiceRequest<String> mrequest) {
        this.mRequest = mrequest;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setDelayBetweenServiceCall(int delayBetweenServiceCalls) {
        this.delayBetweenServiceCalls = delayBetweenServiceCalls;
    }

    public void setCount(int serviceCallCount) {
        this.ServiceCallCount = serviceCallCount;
    }

    public void setCacheExpiryduration(long cacheExpiryduration) {
        this.cacheExpiryDuration = cacheExpiryduration;
    }

    public void setResponseClassName(Class responseClassName) {
        this.responseClassName = responseClassName;
    }

    public void processRetryService() {
        // The post-increment tests the old value. With a start of 0 and MAX_RETRY 3, counts 0, 1
        // and 2 schedule retries, and the next call sees 3 and calls maxTryOver. Adding the
        // uncounted first attempt, that is four requests in total.
        if (ServiceCallCount++ < MAX_RETRY) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt only ends the wait early; the retry still runs.
                        Thread.sleep(delayBetweenServiceCalls);
                    } catch (InterruptedException e) {

                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // SpiceManager.execute is started from the UI thread, not from this
                            // sleeper thread.
                            execute();
                        }
                    });
                }
            }).start();
        } else {
            serviceCallBacks.maxTryOver();
        }
    }

    private void execute() {
        // Each attempt gets a fresh listener, and that listener triggers any further attempt.
        service.setRequestAndStart(mRequest, cacheKey, cacheExpiryDuration, new ListenerTest(cacheKey));
    }

    private class ListenerTest implements RequestListener<String> {
        private String cacheKey;

        public ListenerTest(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Transport or processing failures reported by RoboSpice count as one attempt used.
            processRetryService();
        }

        @Override
        public void onRequestSuccess(String response) {
            // A null body gives neither a callback nor a retry.
            if (response != null) {

                ObjectMapper mapper = new ObjectMapper();
                // Ignoring unknown JSON properties lets responseClassName declare only the fields
                // it needs.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseStatusInterface DeviceResponse = (ResponseStatusInterface) mapper.readValue(response, responseClassName);
                    // Only a response type equal to ResponseStatus.SUCCESS is delivered. Any other
                    // type is retried just like a failed request.
                    if (DeviceResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // A MyAccountServiceException thrown here skips responseFromService and
                        // reaches exceptionCaught.
                        DeviceResponse.validateValidatedDevice();
                        serviceCallBacks.responseFromService(DeviceResponse);
                    } else {
                        processRetryService();
                    }

                } catch (Exception exeption) {
                    // Parse errors, cast failures, validation errors and exceptions thrown by
                    // responseFromService are reported once and never retried.
                    serviceCallBacks.exceptionCaught(exeption);
                }
            }
        }
    }


    /**
     * Fluent wrapper: each setter forwards to the wrapped RequestServiceBuilder and returns this.
     * Unset fields keep Java defaults, so MAX_RETRY 0 sends the first failure straight to
     * maxTryOver.
     */
    public static class Builder {
        RequestServiceBuilder serviceBuilder;

        public Builder(Context context) {
            serviceBuilder = new RequestServiceBuilder(context);
        }

        public Builder setRequest(SpiceRequest<String> mrequest) {
            serviceBuilder.setRequest(mrequest);
            return this;
        }

        public Builder setCacheKey(String cacheKey) {
            serviceBuilder.setCacheKey(cacheKey);
            return this;
        }

        public Builder setDelayBetweenServiceCall(int delayBetweenServiceCall) {
            serviceBuilder.setDelayBetweenServiceCall(delayBetweenServiceCall);
            return this;
        }

        public Builder setCount(int serviceCallCount) {
            serviceBuilder.setCount(serviceCallCount);
            return this;
        }

        public Builder setCacheExpiryduration(long cacheExpiryduration) {
            serviceBuilder.setCacheExpiryduration(cacheExpiryduration);
            return this;
        }

        public Builder setServiceCallBacks(ServiceCallBacks serviceCallBacks) {
            serviceBuilder.setServiceCallBacks(serviceCallBacks);
            return this;
        }

        public Builder setServiceReference(RetryService service) {
            serviceBuilder.setService(service);
            return this;
        }

        public Builder setResponseClassName(Class responseClassName) {
            serviceBuilder.setResponseClassName(responseClassName);
            return this;
        }

        public Builder setMAX_RETRY(int MAX_RETRY) {
            serviceBuilder.setMAX_RETRY(MAX_RETRY);
            return this;
        }

        public void execute() {
            // Starts the first attempt on the calling thread, with no delay and without counting
            // it. The service reference must already be set.
            serviceBuilder.execute();
        }
    }
}
