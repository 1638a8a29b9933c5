package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;
import com.selnonia.generic.myaccountlibrary.retryService.ResponseStatusInterface;

/**
 * The balance of a finished balance inquiry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseFetchBalanceInquiry implements ResponseStatusInterface {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private Balance response;

    public ResponseStatus getCommon() { return status; }

    public Balance getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateFetchBalanceInquiry() throws MyAccountServiceException {
        if (!(response != null && response.getVoice_bal() != null && response.getSms_bal() != null && response.getData_bal() != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @Override
    public void validateValidatedDevice() throws MyAccountServiceException {
        validateFetchBalanceInquiry();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Balance {
        private String voice_bal;
        private String sms_bal;
        private String data_bal;
        private String service_enddate;
        private String transactionDate;

        public String getVoice_bal() { return voice_bal; }
        public String getSms_bal() { return sms_bal; }
        public String getData_bal() { return data_bal; }
        public String getService_enddate() { return service_enddate; }
        public String getTransactionDate() { return transactionDate; }
    }
}
