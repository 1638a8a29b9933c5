package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;
import com.selnonia.generic.myaccountlibrary.retryService.ResponseStatusInterface;

/**
 * Data used and left in the current service period.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseDataUsage implements ResponseStatusInterface {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private DataUsage response;

    public ResponseStatus getCommon() { return status; }

    public DataUsage getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateDataUsage() throws MyAccountServiceException {
        if (!(response != null && response.getUsage() != null && response.getBalance() != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @Override
    public void validateValidatedDevice() throws MyAccountServiceException {
        validateDataUsage();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class DataUsage {
        private String usage;
        private String balance;
        private int totalData;
        private String lastUpdate;
        private String serviceBeginDate;
        private String serviceEndDate;

        public String getUsage() { return usage; }
        public String getBalance() { return balance; }
        public int getTotalData() { return totalData; }
        public String getLastUpdate() { return lastUpdate; }
        public String getServiceBeginDate() { return serviceBeginDate; }
        public String getServiceEndDate() { return serviceEndDate; }
    }
}
