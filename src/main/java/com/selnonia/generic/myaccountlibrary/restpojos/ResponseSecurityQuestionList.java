package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * The security questions a user may choose from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseSecurityQuestionList {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private SecurityQuestionList response;

    public ResponseStatus getCommon() { return status; }

    public SecurityQuestionList getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateSecurityQuestionsList() throws MyAccountServiceException {
        if (!(response != null && response.getSecurityQuestions() != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class SecurityQuestionList {
        private List<SecurityQuestion> securityQuestions;

        public List<SecurityQuestion> getSecurityQuestions() { return securityQuestions; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class SecurityQuestion {
        private String securityQuestionId;
        private String securityQuestionText;

        public String getSecurityQuestionId() { return securityQuestionId; }
        public String getSecurityQuestionText() { return securityQuestionText; }
    }
}
