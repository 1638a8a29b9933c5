package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

/**
 * Auto refill enrollment of a device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCurrentEnrollmentPlan {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private CurrentEnrollmentPlan response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public CurrentEnrollmentPlan getResponse() {
        return response;
    }

    public void setResponse(CurrentEnrollmentPlan response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validateCurrentEnrollmentPlan() throws MyAccountServiceException {
        boolean success = true;
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getPlan() == null) {
            success = false;
        }
        if (response.getPaymentSource() == null) {
            success = false;
        }
        if (response.getNextChargeDate() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * Auto refill enrollment of a device.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CurrentEnrollmentPlan implements Parcelable {
        private String nextChargeDate;
        private EnrolledPlan plan;
        private PaymentSource paymentSource;

        public String getNextChargeDate() {
            return nextChargeDate;
        }

        public void setNextChargeDate(String nextChargeDate) {
            this.nextChargeDate = nextChargeDate;
        }

        public EnrolledPlan getPlan() {
            return plan;
        }

        public void setPlan(EnrolledPlan plan) {
            this.plan = plan;
        }

        public PaymentSource getPaymentSource() {
            return paymentSource;
        }

        public void setPaymentSource(PaymentSource paymentSource) {
            this.paymentSource = paymentSource;
        }

        /**
         * The plan refilled automatically.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class EnrolledPlan {
            private String planId;
            private String planProgramId;
            private String planPartNumber;
            private String planPrice;
            private String planDescription;
            private String planDescription2;
            private String planDescription3;
            private String planDescription4;
            private String planServiceDays;
            private String planVoiceUnits;
            private String planSmsUnits;
            private String planDataUnits;
            private Promo promo;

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

            public String getPlanPrice() {
                return planPrice;
            }

            public void setPlanPrice(String planPrice) {
                this.planPrice = planPrice;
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

            public Promo getPromo() {
                return promo;
            }

            public void setPromo(Promo promo) {
                this.promo = promo;
            }

        }

        /**
         * Enrollment price.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Promo {
            private String planPromoPrice;

            public String getPlanPromoPrice() {
                return planPromoPrice;
            }

            public void setPlanPromoPrice(String planPromoPrice) {
                this.planPromoPrice = planPromoPrice;
            }

        }

        /**
         * Card auto refill charges.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PaymentSource {
            private String paymentSourceId;
            private String paymentSourceNickName;
            private String paymentSourceNumberMask;

            public String getPaymentSourceId() {
                return paymentSourceId;
            }

            public void setPaymentSourceId(String paymentSourceId) {
                this.paymentSourceId = paymentSourceId;
            }

            public String getPaymentSourceNickName() {
                return paymentSourceNickName;
            }

            public void setPaymentSourceNickName(String paymentSourceNickName) {
                this.paymentSourceNickName = paymentSourceNickName;
            }

            public String getPaymentSourceNumberMask() {
                return paymentSourceNumberMask;
            }

            public void setPaymentSourceNumberMask(String paymentSourceNumberMask) {
                this.paymentSourceNumberMask = paymentSourceNumberMask;
            }

        }

        public static final Creator<CurrentEnrollmentPlan> CREATOR = new Creator<CurrentEnrollmentPlan>() {
            @Override
            public CurrentEnrollmentPlan createFromParcel(Parcel in) {
                return JsonParcel.read(in, CurrentEnrollmentPlan.class);
            }

            @Override
            public CurrentEnrollmentPlan[] newArray(int size) {
                return new CurrentEnrollmentPlan[size];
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
