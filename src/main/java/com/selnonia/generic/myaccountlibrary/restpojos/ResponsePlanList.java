package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * Plans a device can buy (plan list request).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponsePlanList {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private PlanList response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public PlanList getResponse() {
        return response;
    }

    public void setResponse(PlanList response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validatePlanList() throws MyAccountServiceException {
        boolean success = true;
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getPlan() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * The plans of a device.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PlanList {
        private List<Plan> plan;

        public List<Plan> getPlan() {
            return plan;
        }

        public void setPlan(List<Plan> plan) {
            this.plan = plan;
        }

        /**
         * One service plan that can be bought.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Plan implements Parcelable {
            private String planId;
            private String planProgramId;
            private String planPartNumber;
            private String planType;
            private String planPrice;
            private String promoSavings;
            private String planDescription;
            private String planDescription2;
            private String planDescription3;
            private String planDescription4;
            private String planServiceDays;
            private String planVoiceUnits;
            private String planSmsUnits;
            private String planDataUnits;
            private int numberOfLines;
            private boolean planRecurring;
            private boolean groupPlan;
            private boolean ildSupportedFlag;
            private boolean ildVasFlag;
            private String ildRatesLink;
            private EnrollmentPromotion enrollmentPromotion;

            public String getPlanId() {
                return planId;
            }

            public void setPlanId(String planId) {
                this.planId = planId;
            }

            public String getPlanProgramId() {
                return planProgramId;
            }

            public void setPlanProgramId(String planProgramId) {
                this.planProgramId = planProgramId;
            }

            public String getPlanPartNumber() {
                return planPartNumber;
            }

            public void setPlanPartNumber(String planPartNumber) {
                this.planPartNumber = planPartNumber;
            }

            public String getPlanType() {
                return planType;
            }

            public void setPlanType(String planType) {
                this.planType = planType;
            }

            public String getPlanPrice() {
                return planPrice;
            }

            public void setPlanPrice(String planPrice) {
                this.planPrice = planPrice;
            }

            public String getPromoSavings() {
                return promoSavings;
            }

            public void setPromoSavings(String promoSavings) {
                this.promoSavings = promoSavings;
            }

            public String getPlanDescription() {
                return planDescription;
            }

            public void setPlanDescription(String planDescription) {
                this.planDescription = planDescription;
            }

            public String getPlanDescription2() {
                return planDescription2;
            }

            public void setPlanDescription2(String planDescription2) {
                this.planDescription2 = planDescription2;
            }

            public String getPlanDescription3() {
                return planDescription3;
            }

            public void setPlanDescription3(String planDescription3) {
                this.planDescription3 = planDescription3;
            }

            public String getPlanDescription4() {
                return planDescription4;
            }

            public void setPlanDescription4(String planDescription4) {
                this.planDescription4 = planDescription4;
            }

            public String getPlanServiceDays() {
                return planServiceDays;
            }

            public void setPlanServiceDays(String planServiceDays) {
                this.planServiceDays = planServiceDays;
            }

            public String getPlanVoiceUnits() {
                return planVoiceUnits;
            }

            public void setPlanVoiceUnits(String planVoiceUnits) {
                this.planVoiceUnits = planVoiceUnits;
            }

            public String getPlanSmsUnits() {
                return planSmsUnits;
            }

            public void setPlanSmsUnits(String planSmsUnits) {
                this.planSmsUnits = planSmsUnits;
            }

            public String getPlanDataUnits() {
                return planDataUnits;
            }

            public void setPlanDataUnits(String planDataUnits) {
                this.planDataUnits = planDataUnits;
            }

            public int getNumberOfLines() {
                return numberOfLines;
            }

            public void setNumberOfLines(int numberOfLines) {
                this.numberOfLines = numberOfLines;
            }

            public boolean getPlanRecurring() {
                return planRecurring;
            }

            public void setPlanRecurring(boolean planRecurring) {
                this.planRecurring = planRecurring;
            }

            public boolean isGroupPlan() {
                return groupPlan;
            }

            public void setGroupPlan(boolean groupPlan) {
                this.groupPlan = groupPlan;
            }

            public boolean isIldSupportedFlag() {
                return ildSupportedFlag;
            }

            public void setIldSupportedFlag(boolean ildSupportedFlag) {
                this.ildSupportedFlag = ildSupportedFlag;
            }

            public boolean isIldVasFlag() {
                return ildVasFlag;
            }

            public void setIldVasFlag(boolean ildVasFlag) {
                this.ildVasFlag = ildVasFlag;
            }

            public String getIldRatesLink() {
                return ildRatesLink;
            }

            public void setIldRatesLink(String ildRatesLink) {
                this.ildRatesLink = ildRatesLink;
            }

            public EnrollmentPromotion getEnrollmentPromotion() {
                return enrollmentPromotion;
            }

            public void setEnrollmentPromotion(EnrollmentPromotion enrollmentPromotion) {
                this.enrollmentPromotion = enrollmentPromotion;
            }

            /**
             * Price of the plan while enrolled in auto refill.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class EnrollmentPromotion {
                private String planPromoPrice;

                public String getPlanPromoPrice() {
                    return planPromoPrice;
                }

                public void setPlanPromoPrice(String planPromoPrice) {
                    this.planPromoPrice = planPromoPrice;
                }

            }

            public static final Creator<Plan> CREATOR = new Creator<Plan>() {
                @Override
                public Plan createFromParcel(Parcel in) {
                    return JsonParcel.read(in, Plan.class);
                }

                @Override
                public Plan[] newArray(int size) {
                    return new Plan[size];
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
}
