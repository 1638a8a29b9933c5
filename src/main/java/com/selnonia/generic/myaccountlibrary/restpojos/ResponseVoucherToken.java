package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;


/**
 * A voucher to open a rewards benefit on the partner site.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseVoucherToken {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private VoucherToken response;

    public ResponseStatus getCommon() { return status; }

    public VoucherToken getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateVoucherToken() throws MyAccountServiceException {
        if (!(response != null && response.getRedirectURL() != null && response.getVoucherAccessToken() != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class VoucherToken {
        private String redirectURL;
        private String voucherAccessToken;

        public String getRedirectURL() { return redirectURL; }
        public String getVoucherAccessToken() { return voucherAccessToken; }
    }
}
