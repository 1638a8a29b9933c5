package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the qualification of a brought phone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestServiceQualificationBYOP {

    private RequestCommon common;
    private ServiceQualificationBYOP request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public ServiceQualificationBYOP getRequest() {
        return request;
    }

    public void setRequest(ServiceQualificationBYOP request) {
        this.request = request;
    }

    /**
     * Phone, zip and carrier.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ServiceQualificationBYOP {
        private String imeiMeid;
        private String zipCode;
        private String carrier;

        public String getImeiMeid() {
            return imeiMeid;
        }

        public void setImeiMeid(String imeiMeid) {
            this.imeiMeid = imeiMeid;
        }

        public String getZipCode() {
            return zipCode;
        }

        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }

        public String getCarrier() {
            return carrier;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

    }

}
