package com.selnonia.generic.myaccountlibrary.restpojos;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * Retailers near a place, nearest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseRetailersList {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private RetailerList response;

    public ResponseStatus getCommon() { return status; }

    public RetailerList getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateRetailerList() throws MyAccountServiceException {
        if (!(response != null && response.getRetailer() != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class RetailerList {
        private List<Retailer> retailer;

        public List<Retailer> getRetailer() { return retailer; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Retailer {
        private String name;
        private String address;
        private String city;
        private String state;
        private String postalCode;
        private String phone;
        private String distance;
        private LatLng latLng;

        public String getName() { return name; }
        public String getAddress() { return address; }
        public String getCity() { return city; }
        public String getState() { return state; }
        public String getPostalCode() { return postalCode; }
        public String getPhone() { return phone; }
        public String getDistance() { return distance; }
        public LatLng getLatLng() { return latLng; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class LatLng {
        private double lat;
        private double lng;

        public double getLat() { return lat; }
        public double getLng() { return lng; }
    }
}
