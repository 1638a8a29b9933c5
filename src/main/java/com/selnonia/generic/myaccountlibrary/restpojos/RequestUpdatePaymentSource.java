package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of changing a stored card.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestUpdatePaymentSource {

    private RequestCommon common;
    private UpdatePaymentSource request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public UpdatePaymentSource getRequest() {
        return request;
    }

    public void setRequest(UpdatePaymentSource request) {
        this.request = request;
    }

    /**
     * New expiry, nickname, type and default flag.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UpdatePaymentSource {
        private String ccExpirationMonth;
        private String ccExpirationYear;
        private String ccNickName;
        private String ccType;
        private Boolean defaultSource;

        public String getCcExpirationMonth() {
            return ccExpirationMonth;
        }

        public void setCcExpirationMonth(String ccExpirationMonth) {
            this.ccExpirationMonth = ccExpirationMonth;
        }

        public String getCcExpirationYear() {
            return ccExpirationYear;
        }

        public void setCcExpirationYear(String ccExpirationYear) {
            this.ccExpirationYear = ccExpirationYear;
        }

        public String getCcNickName() {
            return ccNickName;
        }

        public void setCcNickName(String ccNickName) {
            this.ccNickName = ccNickName;
        }

        public String getCcType() {
            return ccType;
        }

        public void setCcType(String ccType) {
            this.ccType = ccType;
        }

        public Boolean getDefaultSource() {
            return defaultSource;
        }

        public void setDefaultSource(Boolean defaultSource) {
            this.defaultSource = defaultSource;
        }

    }

}
