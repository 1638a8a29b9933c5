package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Handset makers and models for protection.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseManufacturersAndModels {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private ManufacturersModels response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public ManufacturersModels getResponse() {
        return response;
    }

    public void setResponse(ManufacturersModels response) {
        this.response = response;
    }

    /**
     * Handset makers and models.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ManufacturersModels {
        private List<ManufacturersList> manufacturersList;

        public List<ManufacturersList> getManufacturersList() {
            return manufacturersList;
        }

        public void setManufacturersList(List<ManufacturersList> manufacturersList) {
            this.manufacturersList = manufacturersList;
        }

        /**
         * A manufacturer and its models.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ManufacturersList {
            private String manufacturerName;
            private List<String> modelsList;

            public String getManufacturerName() {
                return manufacturerName;
            }

            public void setManufacturerName(String manufacturerName) {
                this.manufacturerName = manufacturerName;
            }

            public List<String> getModelsList() {
                return modelsList;
            }

            public void setModelsList(List<String> modelsList) {
                this.modelsList = modelsList;
            }

        }

    }

}
