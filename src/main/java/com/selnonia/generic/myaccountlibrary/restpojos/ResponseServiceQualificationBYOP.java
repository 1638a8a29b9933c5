package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ServiceCharacteristic;

import java.util.List;

/**
 * Reply to the qualification of a brought (BYOP) phone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseServiceQualificationBYOP {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private ServiceQualificationBYOP response;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public ServiceQualificationBYOP getResponse() {
        return response;
    }

    public void setResponse(ServiceQualificationBYOP response) {
        this.response = response;
    }

    /**
     * Qualification of a brought phone.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ServiceQualificationBYOP {
        private List<ServiceCharacteristic> serviceCharacteristics;
        private ServiceSpecification serviceSpecification;

        public List<ServiceCharacteristic> getServiceCharacteristics() {
            return serviceCharacteristics;
        }

        public void setServiceCharacteristics(List<ServiceCharacteristic> serviceCharacteristics) {
            this.serviceCharacteristics = serviceCharacteristics;
        }

        public ServiceSpecification getServiceSpecification() {
            return serviceSpecification;
        }

        public void setServiceSpecification(ServiceSpecification serviceSpecification) {
            this.serviceSpecification = serviceSpecification;
        }

        /**
         * State of the phone at its carrier.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ServiceSpecification {
            private String lifecycleStatus;

            public String getLifecycleStatus() {
                return lifecycleStatus;
            }

            public void setLifecycleStatus(String lifecycleStatus) {
                this.lifecycleStatus = lifecycleStatus;
            }

        }

    }

}
