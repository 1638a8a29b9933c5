package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A service that an order adds (in a request: redeem now or later; in a reply: plan description,
 * units and the date the service ends).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RelatedServices {

    private Boolean redeemNow;
    private String description;
    private List<ServiceSpecification> serviceSpecification;
    private ValidFor validFor;
    private ArrayList<ServiceExtension> serviceExtension;

    public Boolean getRedeemNow() {
        return redeemNow;
    }

    public void setRedeemNow(boolean redeemNow) {
        this.redeemNow = redeemNow;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ServiceSpecification> getServiceSpecification() {
        return serviceSpecification;
    }

    public void setServiceSpecification(List<ServiceSpecification> serviceSpecification) {
        this.serviceSpecification = serviceSpecification;
    }

    public ValidFor getValidFor() {
        return validFor;
    }

    public void setValidFor(ValidFor validFor) {
        this.validFor = validFor;
    }

    public ArrayList<ServiceExtension> getServiceExtension() {
        return serviceExtension;
    }

    public void setServiceExtension(ArrayList<ServiceExtension> serviceExtension) {
        this.serviceExtension = serviceExtension;
    }

    /**
     * One allowance of the plan: value with its unit ("MINUTES", "UNITS", "MB").
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ServiceSpecification {
        private String value;
        private String valueType;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValueType() {
            return valueType;
        }

        public void setValueType(String valueType) {
            this.valueType = valueType;
        }
    }

    /**
     * Period the service is valid for.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ValidFor {
        private String startDatetime;
        private String endDatetime;

        public String getStartDatetime() {
            return startDatetime;
        }

        public void setStartDatetime(String startDatetime) {
            this.startDatetime = startDatetime;
        }

        public String getEndDatetime() {
            return endDatetime;
        }

        public void setEndDatetime(String endDatetime) {
            this.endDatetime = endDatetime;
        }
    }
}
