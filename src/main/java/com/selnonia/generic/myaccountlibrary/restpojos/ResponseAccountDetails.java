package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * Account details: the billing account and every device of the account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAccountDetails {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private AccountDetails response;

    public ResponseStatus getCommon() { return status; }

    public AccountDetails getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateGroupDeviceList() throws MyAccountServiceException {
        if (!(response != null && response.getDevices() != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class AccountDetails {
        private BillingAccount billingAccountWFM;
        private List<Device> devices;

        public BillingAccount getBillingAccountWFM() { return billingAccountWFM; }
        public List<Device> getDevices() { return devices; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class BillingAccount {
        private String id;

        public String getId() { return id; }
    }
}
