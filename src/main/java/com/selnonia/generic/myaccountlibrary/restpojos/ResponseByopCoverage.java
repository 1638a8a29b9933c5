package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Reply to a BYOP coverage check.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseByopCoverage {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private ByopCoverage response;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public ByopCoverage getResponse() {
        return response;
    }

    public void setResponse(ByopCoverage response) {
        this.response = response;
    }

    /**
     * Carriers that cover the zip code.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ByopCoverage {
        private List<String> qualifiedCarriers;

        public List<String> getQualifiedCarriers() {
            return qualifiedCarriers;
        }

        public void setQualifiedCarriers(List<String> qualifiedCarriers) {
            this.qualifiedCarriers = qualifiedCarriers;
        }

    }

}
