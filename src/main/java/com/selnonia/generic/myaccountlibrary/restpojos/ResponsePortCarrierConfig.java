package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Specifications;

import java.util.ArrayList;

/**
 * Carriers numbers are ported from, or one carrier's port rules.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponsePortCarrierConfig {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private PortCarrierConfigResponse response;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public PortCarrierConfigResponse getResponse() {
        return response;
    }

    public void setResponse(PortCarrierConfigResponse response) {
        this.response = response;
    }

    /**
     * Port rules of a carrier as specifications; setSpecValues copies them into the is* fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PortCarrierConfigResponse {
        private ArrayList<Specifications> specifications;

        public ArrayList<Specifications> getSpecifications() {
            return specifications;
        }

        public void setSpecifications(ArrayList<Specifications> specifications) {
            this.specifications = specifications;
        }

        public String isAccountNumberRequired;
        public String isPasswordRequired;
        public String isVKeysRequired;
        public String isFullNmRequired;
        public String isLast4SsnRequired;
        public String isBillingAddrRequired;
        public String isPhoneNumberRequired;
        public String isAccAlphaNumeric;
        public String isPinAlphaNumer;

        /**
         * Copies each specification's value into the field of the same name.
         */
        public void setSpecValues() {
            if (specifications == null) {
                return;
            }
            for (Specifications spec : specifications) {
                String name = spec.getName();
                String value = spec.getValue();
                if ("isAccountNumberRequired".equals(name)) {
                    isAccountNumberRequired = value;
                } else if ("isPasswordRequired".equals(name)) {
                    isPasswordRequired = value;
                } else if ("isVKeysRequired".equals(name)) {
                    isVKeysRequired = value;
                } else if ("isFullNmRequired".equals(name)) {
                    isFullNmRequired = value;
                } else if ("isLast4SsnRequired".equals(name)) {
                    isLast4SsnRequired = value;
                } else if ("isBillingAddrRequired".equals(name)) {
                    isBillingAddrRequired = value;
                } else if ("isPhoneNumberRequired".equals(name)) {
                    isPhoneNumberRequired = value;
                } else if ("isAccAlphaNumeric".equals(name)) {
                    isAccAlphaNumeric = value;
                } else if ("isPinAlphaNumer".equals(name)) {
                    isPinAlphaNumer = value;
                }
            }
        }

    }

}
