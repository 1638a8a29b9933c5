package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

/**
 * Handset protection program a line is enrolled in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseHandsetProtectionEnrolledProgram {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private EnrolledProtectionProgram response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public EnrolledProtectionProgram getResponse() {
        return response;
    }

    public void setResponse(EnrolledProtectionProgram response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validateEnrolledProgramInfo() throws MyAccountServiceException {
        boolean success = true;
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getProgramName() == null) {
            success = false;
        }
        if (response.getContractNumber() == null) {
            success = false;
        }
        if (response.getDeductibleAmount() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * The program a line is enrolled in.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EnrolledProtectionProgram implements Parcelable {
        private String programName;
        private String contractNumber;
        private String enrollmentDate;
        private String nextChargeDate;
        private Double deductibleAmount;

        public String getProgramName() {
            return programName;
        }

        public void setProgramName(String programName) {
            this.programName = programName;
        }

        public String getContractNumber() {
            return contractNumber;
        }

        public void setContractNumber(String contractNumber) {
            this.contractNumber = contractNumber;
        }

        public String getEnrollmentDate() {
            return enrollmentDate;
        }

        public void setEnrollmentDate(String enrollmentDate) {
            this.enrollmentDate = enrollmentDate;
        }

        public String getNextChargeDate() {
            return nextChargeDate;
        }

        public void setNextChargeDate(String nextChargeDate) {
            this.nextChargeDate = nextChargeDate;
        }

        public Double getDeductibleAmount() {
            return deductibleAmount;
        }

        public void setDeductibleAmount(Double deductibleAmount) {
            this.deductibleAmount = deductibleAmount;
        }

        public static final Creator<EnrolledProtectionProgram> CREATOR = new Creator<EnrolledProtectionProgram>() {
            @Override
            public EnrolledProtectionProgram createFromParcel(Parcel in) {
                return JsonParcel.read(in, EnrolledProtectionProgram.class);
            }

            @Override
            public EnrolledProtectionProgram[] newArray(int size) {
                return new EnrolledProtectionProgram[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            JsonParcel.write(dest, this);
        }
    }
}
