package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ServiceCharacteristic;

import java.util.List;

/**
 * Reply to a service qualification (technology, compatibility, activation, upgrade, port coverage).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseServiceQualification {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private ServiceQualificationResponse response;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public ServiceQualificationResponse getResponse() {
        return response;
    }

    public void setResponse(ServiceQualificationResponse response) {
        this.response = response;
    }

    /**
     * Qualification result; its characteristics name the execution plan and scenario.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ServiceQualificationResponse {
        private String qualificationResult;
        private List<ServiceCharacteristic> serviceCharacteristics;

        public String getQualificationResult() {
            return qualificationResult;
        }

        public void setQualificationResult(String qualificationResult) {
            this.qualificationResult = qualificationResult;
        }

        public List<ServiceCharacteristic> getServiceCharacteristics() {
            return serviceCharacteristics;
        }

        public void setServiceCharacteristics(List<ServiceCharacteristic> serviceCharacteristics) {
            this.serviceCharacteristics = serviceCharacteristics;
        }

        public static final String FLOW_SCENARIO_PIN_REQUIRED = "PIN_REQUIRED";
        public static final String FLOW_SCENARIO_PIN_OPTIONAL = "PIN_OPTIONAL";

        @JsonIgnore
        private String executionPlan;
        @JsonIgnore
        private String flowScenario;
        @JsonIgnore
        private String activationEligible;
        @JsonIgnore
        private String allowedCapacityLines;
        @JsonIgnore
        private String currentBrand;
        @JsonIgnore
        private String currentSIM;
        @JsonIgnore
        private String fromPhoneSerialNumber;

        /**
         * Copies the characteristics that the flow reads into their own members.
         */
        public void setServiceCharacteristicsValues() {
            if (serviceCharacteristics == null) {
                return;
            }
            for (ServiceCharacteristic characteristic : serviceCharacteristics) {
                String name = characteristic.getName();
                String value = characteristic.getValue();
                if ("executionPlan".equals(name)) {
                    executionPlan = value;
                } else if ("flowScenario".equals(name)) {
                    flowScenario = value;
                } else if ("activationEligible".equals(name)) {
                    activationEligible = value;
                } else if ("allowedCapacityLines".equals(name)) {
                    allowedCapacityLines = value;
                } else if ("currentBrand".equals(name)) {
                    currentBrand = value;
                } else if ("currentSIM".equals(name)) {
                    currentSIM = value;
                } else if ("fromPhoneSerialNumber".equals(name)) {
                    fromPhoneSerialNumber = value;
                }
            }
        }

        @JsonIgnore
        public String getExecutionPlan() {
            return executionPlan;
        }

        @JsonIgnore
        public String getFlowScenario() {
            return flowScenario;
        }

        @JsonIgnore
        public String getActivationEligible() {
            return activationEligible;
        }

        @JsonIgnore
        public String getAllowedCapacityLines() {
            return allowedCapacityLines;
        }

        @JsonIgnore
        public String getCurrentBrand() {
            return currentBrand;
        }

        @JsonIgnore
        public String getCurrentSIM() {
            return currentSIM;
        }

        @JsonIgnore
        public String getfromPhoneSerialNumber() {
            return fromPhoneSerialNumber;
        }

    }

}
