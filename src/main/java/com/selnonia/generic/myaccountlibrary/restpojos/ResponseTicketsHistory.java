package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * The support tickets of a device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseTicketsHistory {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private TicketsHistory response;

    public ResponseTicketsHistory() {
    }

    public ResponseStatus getCommon() { return status; }

    public TicketsHistory getResponse() { return response; }

    /** Throws when the answer has no ticket list. */
    public void validateTicketsHistory() throws MyAccountServiceException {
        if (response == null || response.getTicket() == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class TicketsHistory {
        private List<Ticket> ticket;

        public List<Ticket> getTicket() { return ticket; }

        /** Sorts the tickets in place, e.g. "DATE-DEC" or "STATUS-INC". */
        public void sortedTicket(String order) {
            HistorySort.sort(ticket, order, new HistorySort.Fields<Ticket>() {
                public String date(Ticket t) { return t.creationDatetime; }
                public String type(Ticket t) { return t.type; }
                public String status(Ticket t) { return t.status; }
            });
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Ticket {
        private String id;
        private String title;
        private String type;
        private String status;
        private String description;
        private String deviceNickname;
        private String creationDatetime;
        private TrackingInformation trackingInformation;

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getType() { return type; }
        public String getStatus() { return status; }
        public String getDescription() { return description; }
        public String getDeviceNickname() { return deviceNickname; }
        public String getCreationDatetime() { return creationDatetime; }
        public TrackingInformation getTrackingInformation() { return trackingInformation; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class TrackingInformation {
        private String trackingId;
        private String trackingURL;

        public String getTrackingId() { return trackingId; }
        public String getTrackingURL() { return trackingURL; }
    }
}
