package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

/**
 * Reply to adding a payment source.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAddPaymentSource {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private AddedPaymentSource response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public AddedPaymentSource getResponse() {
        return response;
    }

    public void setResponse(AddedPaymentSource response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validateAddPaymentSource() throws MyAccountServiceException {
        boolean success = true;
        if (status == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (status.getResponseType() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * Id of the payment source just added.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AddedPaymentSource {
        private String paymentSourceId;

        public String getPaymentSourceId() {
            return paymentSourceId;
        }

        public void setPaymentSourceId(String paymentSourceId) {
            this.paymentSourceId = paymentSourceId;
        }

    }

}
