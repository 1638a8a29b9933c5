package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Resource;

import java.util.List;

/**
 * Body of branding a phone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestPhoneBranding {

    private RequestCommon common;
    private PhoneBranding request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public PhoneBranding getRequest() {
        return request;
    }

    public void setRequest(PhoneBranding request) {
        this.request = request;
    }

    /**
     * Who asks and which resource.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PhoneBranding {
        private List<RelatedParty> relatedParties;
        private Resource resource;

        public List<RelatedParty> getRelatedParties() {
            return relatedParties;
        }

        public void setRelatedParties(List<RelatedParty> relatedParties) {
            this.relatedParties = relatedParties;
        }

        public Resource getResource() {
            return resource;
        }

        public void setResource(Resource resource) {
            this.resource = resource;
        }

        /**
         * A party of the request (the brand asking).
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class RelatedParty {
            private String role;
            private String brand;

            public String getRole() {
                return role;
            }

            public void setRole(String role) {
                this.role = role;
            }

            public String getBrand() {
                return brand;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }

        }

    }

}
