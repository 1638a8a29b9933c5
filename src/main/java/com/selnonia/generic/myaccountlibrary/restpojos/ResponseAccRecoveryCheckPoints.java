package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;


/**
 * Account recovery: which checks (PIN, payment source, question) the account offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAccRecoveryCheckPoints {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private CheckPoints response;

    public ResponseStatus getCommon() { return status; }

    public CheckPoints getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateSecurityQuestion() throws MyAccountServiceException {
        if (!(response != null && response.getSecurityQuestion() != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class CheckPoints {
        private String availabilityPaymentSource;
        private String availabilitySecurityPin;
        private SecurityQuestion securityQuestion;

        public String getAvailabilityPaymentSource() { return availabilityPaymentSource; }
        public String getAvailabilitySecurityPin() { return availabilitySecurityPin; }
        public SecurityQuestion getSecurityQuestion() { return securityQuestion; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class SecurityQuestion {
        private String availabilitySecurityQuestion;
        private String securityQuestion;

        public String getAvailabilitySecurityQuestion() { return availabilitySecurityQuestion; }
        public String getSecurityQuestion() { return securityQuestion; }
    }
}
