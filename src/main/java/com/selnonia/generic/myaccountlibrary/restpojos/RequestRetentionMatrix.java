package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of a retention matrix request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestRetentionMatrix {

    private RequestCommon common;
    private RetentionMatrixSelection request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public RetentionMatrixSelection getRequest() {
        return request;
    }

    public void setRequest(RetentionMatrixSelection request) {
        this.request = request;
    }

    /**
     * Context, device and the plan or PIN in question.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RetentionMatrixSelection {
        private String esn;
        private String min;
        private String retentionContext;
        private String servicePlanId;
        private String pinCard;

        public String getEsn() {
            return esn;
        }

        public void setEsn(String esn) {
            this.esn = esn;
        }

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getRetentionContext() {
            return retentionContext;
        }

        public void setRetentionContext(String retentionContext) {
            this.retentionContext = retentionContext;
        }

        public String getServicePlanId() {
            return servicePlanId;
        }

        public void setServicePlanId(String servicePlanId) {
            this.servicePlanId = servicePlanId;
        }

        public String getPinCard() {
            return pinCard;
        }

        public void setPinCard(String pinCard) {
            this.pinCard = pinCard;
        }

        public static final String RETENTION_CONTEXT_APPLY_NOW = "APPLY_NOW";
        public static final String RETENTION_CONTEXT_CHANGE_VALUE_PLAN = "CHANGE_VALUE_PLAN";
        public static final String RETENTION_CONTEXT_ENROLL_IN_AUTO_REFILL = "ENROLL_IN_AUTO_REFILL";
        public static final String RETENTION_CONTEXT_MANAGE_RESERVE = "MANAGE_RESERVE";
        public static final String RETENTION_CONTEXT_PURCHASE = "PURCHASE";
        public static final String RETENTION_CONTEXT_REDEMPTION = "REDEMPTION";
        public static final String RETENTION_CONTEXT_SWITCH_PLAN = "SWITCH_PLAN";
        public static final String RETENTION_CONTEXT_VALUE_PLAN_ENROLLMENT = "VALUE_PLAN_ENROLLMENT";

    }

}
