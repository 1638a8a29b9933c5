package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;


/**
 * A started balance inquiry: its transaction id, fetched later.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseGetBalanceInquiry {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private BalanceInquiry response;

    public ResponseStatus getCommon() { return status; }

    public BalanceInquiry getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateBalanceInquiry() throws MyAccountServiceException {
        if (!(response != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class BalanceInquiry {
        private int trans_id;

        public int getTrans_id() { return trans_id; }
    }
}
