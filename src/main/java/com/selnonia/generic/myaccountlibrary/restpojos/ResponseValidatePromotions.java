package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

/**
 * Reply to a promotion code check.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseValidatePromotions {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private ValidatedPromotion response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public ValidatedPromotion getResponse() {
        return response;
    }

    public void setResponse(ValidatedPromotion response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validatePromo() throws MyAccountServiceException {
        boolean success = true;
        if (status == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (status.getResponseType() == null) {
            success = false;
        }
        if (response == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * A promotion found valid.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ValidatedPromotion {
        private String promoCode;

        public String getPromoCode() {
            return promoCode;
        }

        public void setPromoCode(String promoCode) {
            this.promoCode = promoCode;
        }

    }

}
