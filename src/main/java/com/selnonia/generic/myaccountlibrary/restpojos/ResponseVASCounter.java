package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;


/**
 * How often an add-on event (e.g. an offer shown) happened for a device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseVASCounter {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private VASCounter response;

    public ResponseStatus getCommon() { return status; }

    public VASCounter getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateVasCounter() throws MyAccountServiceException {
        if (!(response != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class VASCounter {
        private int eventCount;

        public int getEventCount() { return eventCount; }
    }
}
