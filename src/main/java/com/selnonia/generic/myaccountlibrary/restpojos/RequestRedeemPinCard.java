package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of a PIN card redemption.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestRedeemPinCard {

    private RequestCommon common;
    private RedeemRequest request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public RedeemRequest getRequest() {
        return request;
    }

    public void setRequest(RedeemRequest request) {
        this.request = request;
    }

    /**
     * Device, promotion and whether to add now or to the reserve.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RedeemRequest {
        private String esn;
        private String min;
        private String promoCode;
        private boolean redeemNow;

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

        public String getPromoCode() {
            return promoCode;
        }

        public void setPromoCode(String promoCode) {
            this.promoCode = promoCode;
        }

        public boolean isRedeemNow() {
            return redeemNow;
        }

        public void setRedeemNow(boolean redeemNow) {
            this.redeemNow = redeemNow;
        }

    }

}
