package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of adding a card to an account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestAddPaymentSource {

    private RequestCommon common;
    private AddPaymentSource request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public AddPaymentSource getRequest() {
        return request;
    }

    public void setRequest(AddPaymentSource request) {
        this.request = request;
    }

    /**
     * The card with its holder and billing address.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AddPaymentSource {
        private String ccNickName;
        private String ccType;
        private String paymentSourceType;
        private String ccNumber;
        private String ccExpirationMonth;
        private String ccExpirationYear;
        private String firstName;
        private String lastName;
        private String addressLine1;
        private String addressLine2;
        private String city;
        private String state;
        private String zipCode;
        private String country;
        private String contactNumber;
        private Boolean defaultSource;

        public String getCcNickName() {
            return ccNickName;
        }

        public void setCcNickName(String ccNickName) {
            this.ccNickName = ccNickName;
        }

        public String getCcType() {
            return ccType;
        }

        public void setCcType(String ccType) {
            this.ccType = ccType;
        }

        public String getPaymentSourceType() {
            return paymentSourceType;
        }

        public void setPaymentSourceType(String paymentSourceType) {
            this.paymentSourceType = paymentSourceType;
        }

        public String getCcNumber() {
            return ccNumber;
        }

        public void setCcNumber(String ccNumber) {
            this.ccNumber = ccNumber;
        }

        public String getCcExpirationMonth() {
            return ccExpirationMonth;
        }

        public void setCcExpirationMonth(String ccExpirationMonth) {
            this.ccExpirationMonth = ccExpirationMonth;
        }

        public String getCcExpirationYear() {
            return ccExpirationYear;
        }

        public void setCcExpirationYear(String ccExpirationYear) {
            this.ccExpirationYear = ccExpirationYear;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getAddressLine1() {
            return addressLine1;
        }

        public void setAddressLine1(String addressLine1) {
            this.addressLine1 = addressLine1;
        }

        public String getAddressLine2() {
            return addressLine2;
        }

        public void setAddressLine2(String addressLine2) {
            this.addressLine2 = addressLine2;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getZipCode() {
            return zipCode;
        }

        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getContactNumber() {
            return contactNumber;
        }

        public void setContactNumber(String contactNumber) {
            this.contactNumber = contactNumber;
        }

        public Boolean getDefaultSource() {
            return defaultSource;
        }

        public void setDefaultSource(Boolean defaultSource) {
            this.defaultSource = defaultSource;
        }

    }

}
