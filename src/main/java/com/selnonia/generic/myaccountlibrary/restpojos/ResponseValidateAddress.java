package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ParsedAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ReferenceAddress;

import java.util.ArrayList;

/**
 * Reply to an address check (port requests).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseValidateAddress {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private ValidateAddress response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public ValidateAddress getResponse() {
        return response;
    }

    public void setResponse(ValidateAddress response) {
        this.response = response;
    }

    /**
     * The address as verified, or the pick list when several match.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ValidateAddress {
        private String verificationLevel;
        private ParsedAddress parsedAddress;
        private ArrayList<ReferenceAddress> ref;

        public String getVerificationLevel() {
            return verificationLevel;
        }

        public void setVerificationLevel(String verificationLevel) {
            this.verificationLevel = verificationLevel;
        }

        public ParsedAddress getParsedAddress() {
            return parsedAddress;
        }

        public void setParsedAddress(ParsedAddress parsedAddress) {
            this.parsedAddress = parsedAddress;
        }

        public ArrayList<ReferenceAddress> getRef() {
            return ref;
        }

        public void setRef(ArrayList<ReferenceAddress> ref) {
            this.ref = ref;
        }

        public static final String VERIFICATION_LEVEL_VERIFIED = "VERIFIED";
        public static final String VERIFICATION_LEVEL_MULTIPLE = "MULTIPLE";
        public static final String VERIFICATION_LEVEL_INTERACTION_REQUIRED = "INTERACTION_REQUIRED";

    }

}
