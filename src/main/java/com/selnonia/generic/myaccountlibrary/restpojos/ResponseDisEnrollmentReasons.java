package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Reasons offered when leaving auto refill.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseDisEnrollmentReasons {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private DisEnrollmentReasonList response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public DisEnrollmentReasonList getResponse() {
        return response;
    }

    public void setResponse(DisEnrollmentReasonList response) {
        this.response = response;
    }

    /**
     * Reasons to leave auto refill.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DisEnrollmentReasonList {
        private List<DisEnrollmentReason> disEnrollmentReasons;

        public List<DisEnrollmentReason> getDisEnrollmentReasons() {
            return disEnrollmentReasons;
        }

        public void setDisEnrollmentReasons(List<DisEnrollmentReason> disEnrollmentReasons) {
            this.disEnrollmentReasons = disEnrollmentReasons;
        }

        /**
         * A reason to leave auto refill.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class DisEnrollmentReason {
            private String reason;

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }

        }

    }

}
