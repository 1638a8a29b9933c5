package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of an address check (by fields, or by a pick-list id).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestValidateAddress {

    private RequestCommon common;
    private ValidateAddress request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public ValidateAddress getRequest() {
        return request;
    }

    public void setRequest(ValidateAddress request) {
        this.request = request;
    }

    /**
     * Address fields or the id of an offered address.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ValidateAddress {
        private String id;
        private String addrLine1;
        private String addrLine2;
        private String city;
        private String stateOrProvince;
        private String zipCode;
        private String country;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAddrLine1() {
            return addrLine1;
        }

        public void setAddrLine1(String addrLine1) {
            this.addrLine1 = addrLine1;
        }

        public String getAddrLine2() {
            return addrLine2;
        }

        public void setAddrLine2(String addrLine2) {
            this.addrLine2 = addrLine2;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getStateOrProvince() {
            return stateOrProvince;
        }

        public void setStateOrProvince(String stateOrProvince) {
            this.stateOrProvince = stateOrProvince;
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

    }

}
