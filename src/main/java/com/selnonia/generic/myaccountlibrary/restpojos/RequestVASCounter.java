package com.selnonia.generic.myaccountlibrary.restpojos;

/**
 * Body of VASCounterIncrementRequest.
 */
public class RequestVASCounter {

    private RequestCommon common;
    private VASCounterStep request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public VASCounterStep getRequest() { return request; }
    public void setRequest(VASCounterStep request) { this.request = request; }

    public static class VASCounterStep {
        private int step;

        public int getStep() { return step; }
        public void setStep(int step) { this.step = step; }
    }
}
