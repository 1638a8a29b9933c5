package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * Handset protection programs a line may enroll in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseHandsetProtectionPrograms {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private ProtectionPrograms response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public ProtectionPrograms getResponse() {
        return response;
    }

    public void setResponse(ProtectionPrograms response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validateProtectionPrograms() throws MyAccountServiceException {
        boolean success = true;
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getProtectionPrograms() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * A handset protection program; the reply's body holds the list of them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProtectionPrograms {
        private String programId;
        private String programName;
        private String programDescription;
        private Double programPrice;
        private String programMoreInfo;
        private String programTermsLink;
        private List<ProtectionPrograms> protectionPrograms;

        public String getProgramId() {
            return programId;
        }

        public void setProgramId(String programId) {
            this.programId = programId;
        }

        public String getProgramName() {
            return programName;
        }

        public void setProgramName(String programName) {
            this.programName = programName;
        }

        public String getProgramDescription() {
            return programDescription;
        }

        public void setProgramDescription(String programDescription) {
            this.programDescription = programDescription;
        }

        public Double getProgramPrice() {
            return programPrice;
        }

        public void setProgramPrice(Double programPrice) {
            this.programPrice = programPrice;
        }

        public String getProgramMoreInfo() {
            return programMoreInfo;
        }

        public void setProgramMoreInfo(String programMoreInfo) {
            this.programMoreInfo = programMoreInfo;
        }

        public String getProgramTermsLink() {
            return programTermsLink;
        }

        public void setProgramTermsLink(String programTermsLink) {
            this.programTermsLink = programTermsLink;
        }

        public List<ProtectionPrograms> getProtectionPrograms() {
            return protectionPrograms;
        }

        public void setProtectionPrograms(List<ProtectionPrograms> protectionPrograms) {
            this.protectionPrograms = protectionPrograms;
        }

    }

}
