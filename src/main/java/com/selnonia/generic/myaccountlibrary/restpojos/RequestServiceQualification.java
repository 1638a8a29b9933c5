package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Location;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedResources;

import java.util.List;

/**
 * Body of a service qualification.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestServiceQualification {

    private RequestCommon common;
    private ServiceQualification request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public ServiceQualification getRequest() {
        return request;
    }

    public void setRequest(ServiceQualification request) {
        this.request = request;
    }

    /**
     * Kind of check, place and the resources it is about.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ServiceQualification {
        private String type;
        private Location location;
        private List<RelatedResources> relatedResources;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public List<RelatedResources> getRelatedResources() {
            return relatedResources;
        }

        public void setRelatedResources(List<RelatedResources> relatedResources) {
            this.relatedResources = relatedResources;
        }

    }

}
