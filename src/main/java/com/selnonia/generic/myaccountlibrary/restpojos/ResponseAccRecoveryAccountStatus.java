package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

/**
 * Account recovery: what kind of account a phone number has and which checks it offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAccRecoveryAccountStatus {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private AccRecoveryStatusResponse response;

    public ResponseAccRecoveryAccountStatus() {
    }

    public ResponseStatus getCommon() { return status; }

    public AccRecoveryStatusResponse getAccRecoveryStatusResponse() { return response; }

    /** Throws when the answer has no account status. */
    public void validateSecurityQuestion() throws MyAccountServiceException {
        if (response == null || response.getAccRecoveryAccountStatus() == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class AccRecoveryStatusResponse {
        private String accRecoveryAccountStatus;
        private Checkpoints accRecoveryCheckpoints;

        public String getAccRecoveryAccountStatus() { return accRecoveryAccountStatus; }
        public Checkpoints getAccRecoveryCheckpoints() { return accRecoveryCheckpoints; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Checkpoints {
        private String activationZipCode;
        private String availabilitySecurityPin;
        private ResponseAccRecoveryCheckPoints.SecurityQuestion accRecoverySecurityQuestionResponse;

        public String getActivationZipCode() { return activationZipCode; }
        public String getAvailabilitySecurityPin() { return availabilitySecurityPin; }
        public ResponseAccRecoveryCheckPoints.SecurityQuestion getAccRecoverySecurityQuestionResponse() { return accRecoverySecurityQuestionResponse; }
    }
}
