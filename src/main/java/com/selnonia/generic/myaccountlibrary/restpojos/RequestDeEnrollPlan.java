package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of leaving auto refill.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestDeEnrollPlan {

    private RequestCommon common;
    private DeEnrollPlan request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public DeEnrollPlan getRequest() {
        return request;
    }

    public void setRequest(DeEnrollPlan request) {
        this.request = request;
    }

    /**
     * The plan program and the reason.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DeEnrollPlan {
        private String programId;
        private String reason;

        public String getProgramId() {
            return programId;
        }

        public void setProgramId(String programId) {
            this.programId = programId;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

    }

}
