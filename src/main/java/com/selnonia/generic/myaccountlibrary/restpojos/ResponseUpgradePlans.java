package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * Upgrade plans and rewards of a line.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseUpgradePlans {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private UpgradePlans response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public UpgradePlans getResponse() {
        return response;
    }

    public void setResponse(UpgradePlans response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validateUpgradePlans() throws MyAccountServiceException {
        boolean success = true;
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getBenefits() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * Rewards of a line.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UpgradePlans {
        private List<Benefit> benefits;

        public List<Benefit> getBenefits() {
            return benefits;
        }

        public void setBenefits(List<Benefit> benefits) {
            this.benefits = benefits;
        }

        /**
         * A reward the line can redeem.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Benefit {
            private String benefitOwnerValue;
            private String benefitType;
            private String benefitValue;

            public String getBenefitOwnerValue() {
                return benefitOwnerValue;
            }

            public void setBenefitOwnerValue(String benefitOwnerValue) {
                this.benefitOwnerValue = benefitOwnerValue;
            }

            public String getBenefitType() {
                return benefitType;
            }

            public void setBenefitType(String benefitType) {
                this.benefitType = benefitType;
            }

            public String getBenefitValue() {
                return benefitValue;
            }

            public void setBenefitValue(String benefitValue) {
                this.benefitValue = benefitValue;
            }

        }

    }

}
