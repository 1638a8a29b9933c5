package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the tax calculation of an auto refill enrollment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestAutoRefillEnrollTax {

    private RequestCommon common;
    private AutoRefillEnrollTax request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public AutoRefillEnrollTax getRequest() {
        return request;
    }

    public void setRequest(AutoRefillEnrollTax request) {
        this.request = request;
    }

    /**
     * Card, plan program and promotion.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AutoRefillEnrollTax {
        private String accountId;
        private String esn;
        private String paymentSourceId;
        private String programId;
        private String promotionCode;

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getEsn() {
            return esn;
        }

        public void setEsn(String esn) {
            this.esn = esn;
        }

        public String getPaymentSourceId() {
            return paymentSourceId;
        }

        public void setPaymentSourceId(String paymentSourceId) {
            this.paymentSourceId = paymentSourceId;
        }

        public String getProgramId() {
            return programId;
        }

        public void setProgramId(String programId) {
            this.programId = programId;
        }

        public String getPromotionCode() {
            return promotionCode;
        }

        public void setPromotionCode(String promotionCode) {
            this.promotionCode = promotionCode;
        }

    }

}
