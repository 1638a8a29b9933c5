package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of registering a brought phone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestPhoneRegister {

    private RequestCommon common;
    private PhoneRegister request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public PhoneRegister getRequest() {
        return request;
    }

    public void setRequest(PhoneRegister request) {
        this.request = request;
    }

    /**
     * Phone, SIM, brand, carrier and zip.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PhoneRegister {
        private String imeiMeid;
        private String sim;
        private String brand;
        private String carrier;
        private String zipCode;

        public String getImeiMeid() {
            return imeiMeid;
        }

        public void setImeiMeid(String imeiMeid) {
            this.imeiMeid = imeiMeid;
        }

        public String getSim() {
            return sim;
        }

        public void setSim(String sim) {
            this.sim = sim;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getCarrier() {
            return carrier;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public String getZipCode() {
            return zipCode;
        }

        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }

    }

}
