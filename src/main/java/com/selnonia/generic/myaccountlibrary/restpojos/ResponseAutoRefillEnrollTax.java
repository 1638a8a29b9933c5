package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

/**
 * Taxes of an auto refill enrollment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAutoRefillEnrollTax {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private AutoRefillEnrollTax response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public AutoRefillEnrollTax getResponse() {
        return response;
    }

    public void setResponse(AutoRefillEnrollTax response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validateAutoRefillEnrollTax() throws MyAccountServiceException {
        boolean success = true;
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getTodayCharges() == null) {
            success = false;
        } else if (response.getTodayCharges().getTcTotalCharges() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * Charges of an auto refill enrollment.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AutoRefillEnrollTax {
        private TodayCharges todayCharges;

        public TodayCharges getTodayCharges() {
            return todayCharges;
        }

        public void setTodayCharges(TodayCharges todayCharges) {
            this.todayCharges = todayCharges;
        }

        /**
         * What an enrollment charges today.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class TodayCharges {
            @JsonProperty("amount")
            private Double tcAmount;
            @JsonProperty("discountAmount")
            private Double tcDiscountAmount;
            @JsonProperty("salesTax")
            private Double tcSalesTax;
            @JsonProperty("e911Tax")
            private Double tcE911Tax;
            @JsonProperty("usfTax")
            private Double tcUsfTax;
            @JsonProperty("rcrfTax")
            private Double tcRcrfTax;
            @JsonProperty("totalCharges")
            private Double tcTotalCharges;

            public Double getTcAmount() {
                return tcAmount;
            }

            public void setTcAmount(Double tcAmount) {
                this.tcAmount = tcAmount;
            }

            public Double getTcDiscountAmount() {
                return tcDiscountAmount;
            }

            public void setTcDiscountAmount(Double tcDiscountAmount) {
                this.tcDiscountAmount = tcDiscountAmount;
            }

            public Double getTcSalesTax() {
                return tcSalesTax;
            }

            public void setTcSalesTax(Double tcSalesTax) {
                this.tcSalesTax = tcSalesTax;
            }

            public Double getTcE911Tax() {
                return tcE911Tax;
            }

            public void setTcE911Tax(Double tcE911Tax) {
                this.tcE911Tax = tcE911Tax;
            }

            public Double getTcUsfTax() {
                return tcUsfTax;
            }

            public void setTcUsfTax(Double tcUsfTax) {
                this.tcUsfTax = tcUsfTax;
            }

            public Double getTcRcrfTax() {
                return tcRcrfTax;
            }

            public void setTcRcrfTax(Double tcRcrfTax) {
                this.tcRcrfTax = tcRcrfTax;
            }

            public Double getTcTotalCharges() {
                return tcTotalCharges;
            }

            public void setTcTotalCharges(Double tcTotalCharges) {
                this.tcTotalCharges = tcTotalCharges;
            }

        }

    }

}
