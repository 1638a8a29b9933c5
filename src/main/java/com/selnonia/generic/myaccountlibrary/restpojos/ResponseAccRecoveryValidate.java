package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;


/**
 * Account recovery: the account found by the answered checks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAccRecoveryValidate {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private RecoveredAccount response;

    public ResponseStatus getCommon() { return status; }

    public RecoveredAccount getResponse() { return response; }

    /** True when the answer carries what the screen needs. */
    public boolean validateAccRecovery() {
        return response != null && response.getValidateEmail() != null;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class RecoveredAccount {
        private String validateAccountId;
        private String validateEmail;

        public String getValidateAccountId() { return validateAccountId; }
        public String getValidateEmail() { return validateEmail; }
    }
}
