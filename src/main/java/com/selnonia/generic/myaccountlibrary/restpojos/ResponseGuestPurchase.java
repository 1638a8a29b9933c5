package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply to a purchase with a card given only for it (guest).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseGuestPurchase {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private GuestPurchase response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public GuestPurchase getResponse() {
        return response;
    }

    public void setResponse(GuestPurchase response) {
        this.response = response;
    }

    /**
     * Body of a guest purchase reply.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GuestPurchase {
        private DynamicTransactionDetails dynamicTransactionDetails;

        public DynamicTransactionDetails getDynamicTransactionDetails() {
            return dynamicTransactionDetails;
        }

        public void setDynamicTransactionDetails(DynamicTransactionDetails dynamicTransactionDetails) {
            this.dynamicTransactionDetails = dynamicTransactionDetails;
        }

    }

    /**
     * What a guest purchase did.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DynamicTransactionDetails implements Parcelable {
        private String confirmationMsg;
        private String serviceEndDate;
        private String reserveCount;
        private boolean enrolledInAutoRefill;
        private DeviceDetails deviceDetails;
        private PaymentSourceDetails paymentSourceDetails;
        private PlanPurchase servicePlanDetails;
        private PlanPurchase vasPlanDetails;

        public String getConfirmationMsg() {
            return confirmationMsg;
        }

        public void setConfirmationMsg(String confirmationMsg) {
            this.confirmationMsg = confirmationMsg;
        }

        public String getServiceEndDate() {
            return serviceEndDate;
        }

        public void setServiceEndDate(String serviceEndDate) {
            this.serviceEndDate = serviceEndDate;
        }

        public String getReserveCount() {
            return reserveCount;
        }

        public void setReserveCount(String reserveCount) {
            this.reserveCount = reserveCount;
        }

        public boolean isEnrolledInAutoRefill() {
            return enrolledInAutoRefill;
        }

        public void setEnrolledInAutoRefill(boolean enrolledInAutoRefill) {
            this.enrolledInAutoRefill = enrolledInAutoRefill;
        }

        public DeviceDetails getDeviceDetails() {
            return deviceDetails;
        }

        public void setDeviceDetails(DeviceDetails deviceDetails) {
            this.deviceDetails = deviceDetails;
        }

        public PaymentSourceDetails getPaymentSourceDetails() {
            return paymentSourceDetails;
        }

        public void setPaymentSourceDetails(PaymentSourceDetails paymentSourceDetails) {
            this.paymentSourceDetails = paymentSourceDetails;
        }

        public PlanPurchase getServicePlanDetails() {
            return servicePlanDetails;
        }

        public void setServicePlanDetails(PlanPurchase servicePlanDetails) {
            this.servicePlanDetails = servicePlanDetails;
        }

        public PlanPurchase getVasPlanDetails() {
            return vasPlanDetails;
        }

        public void setVasPlanDetails(PlanPurchase vasPlanDetails) {
            this.vasPlanDetails = vasPlanDetails;
        }

        /**
         * The device served.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class DeviceDetails {
            private String esn;
            private String min;
            private String deviceNickname;

            public String getEsn() {
                return esn;
            }

            public void setEsn(String esn) {
                this.esn = esn;
            }

            public String getMin() {
                return min;
            }

            public void setMin(String min) {
                this.min = min;
            }

            public String getDeviceNickname() {
                return deviceNickname;
            }

            public void setDeviceNickname(String deviceNickname) {
                this.deviceNickname = deviceNickname;
            }

        }

        /**
         * The card charged.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PaymentSourceDetails {
            private String cardType;
            private String maskedCardNumber;

            public String getCardType() {
                return cardType;
            }

            public void setCardType(String cardType) {
                this.cardType = cardType;
            }

            public String getMaskedCardNumber() {
                return maskedCardNumber;
            }

            public void setMaskedCardNumber(String maskedCardNumber) {
                this.maskedCardNumber = maskedCardNumber;
            }

        }

        /**
         * A plan or value-added service bought.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PlanDetails {
            private String planId;
            private String planName;
            private String planDescription;
            private String planDescription2;
            private String accessNumber;

            public String getPlanId() {
                return planId;
            }

            public void setPlanId(String planId) {
                this.planId = planId;
            }

            public String getPlanName() {
                return planName;
            }

            public void setPlanName(String planName) {
                this.planName = planName;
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

            public String getAccessNumber() {
                return accessNumber;
            }

            public void setAccessNumber(String accessNumber) {
                this.accessNumber = accessNumber;
            }

        }

        /**
         * Id and total of a transaction.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class TrasactionInfo {
            private String transactionId;
            private String transactionTotal;

            public String getTransactionId() {
                return transactionId;
            }

            public void setTransactionId(String transactionId) {
                this.transactionId = transactionId;
            }

            public String getTransactionTotal() {
                return transactionTotal;
            }

            public void setTransactionTotal(String transactionTotal) {
                this.transactionTotal = transactionTotal;
            }

        }

        /**
         * A plan with its transaction.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PlanPurchase {
            private PlanDetails planDetails;
            private TrasactionInfo trasactionInfo;

            public PlanDetails getPlanDetails() {
                return planDetails;
            }

            public void setPlanDetails(PlanDetails planDetails) {
                this.planDetails = planDetails;
            }

            public TrasactionInfo getTrasactionInfo() {
                return trasactionInfo;
            }

            public void setTrasactionInfo(TrasactionInfo trasactionInfo) {
                this.trasactionInfo = trasactionInfo;
            }

        }

        public static final Creator<DynamicTransactionDetails> CREATOR = new Creator<DynamicTransactionDetails>() {
            @Override
            public DynamicTransactionDetails createFromParcel(Parcel in) {
                return JsonParcel.read(in, DynamicTransactionDetails.class);
            }

            @Override
            public DynamicTransactionDetails[] newArray(int size) {
                return new DynamicTransactionDetails[size];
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
