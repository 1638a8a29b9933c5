package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;


/**
 * Whether the Facebook sign-in is linked to an account; when it is, an RO token for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCheckLinkStatus {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private LinkStatus response;

    public ResponseStatus getCommon() { return status; }

    public LinkStatus getResponse() { return response; }

    /** True when the answer carries what the screen needs. */
    public boolean validateCheckLinkStatusData() {
        return response != null && response.getAccess_token() != null && response.getExpires_in() != null;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class LinkStatus {
        private String access_token;
        private String account_id;
        private String expires_in;

        public String getAccess_token() { return access_token; }
        public String getAccount_id() { return account_id; }
        public String getExpires_in() { return expires_in; }
    }
}
