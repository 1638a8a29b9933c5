package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

/**
 * Summary of a purchase, enrollment or PIN redemption.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseTransactionSummary {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private TransactionSummary response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public TransactionSummary getResponse() {
        return response;
    }

    public void setResponse(TransactionSummary response) {
        this.response = response;
    }

    /**
     * A purchase is shown with its device, plan and transaction.
     */
    public boolean validateTransactionSummaryPurchase() throws MyAccountServiceException {
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        return response.getDeviceDetail() != null && response.getServicePlanDetail() != null
                && response.getTransactionDetail() != null && response.getPaymentSourceDetail() != null;
    }

    /**
     * An enrollment is shown with its device, plan, card and next payment date.
     */
    public boolean validateTransactionSummaryEnrollment() throws MyAccountServiceException {
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        return response.getDeviceDetail() != null && response.getServicePlanDetail() != null
                && response.getPaymentSourceDetail() != null && response.getNextPaymentDate() != null;
    }

    /**
     * A redemption needs its device and plan; throws otherwise.
     */
    public void validateTransactionSummaryRedemption() throws MyAccountServiceException {
        if (response == null || response.getDeviceDetail() == null || response.getServicePlanDetail() == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * What a purchase, enrollment or redemption did.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TransactionSummary implements Parcelable {
        private String confirmationMessage;
        private String transactionMessage;
        private String moreInfo;
        private String serviceEndDate;
        private String nextPaymentDate;
        private int reserveCount;
        private boolean enrolledInAutoRefill;
        private DeviceDetail deviceDetail;
        private PaymentSourceDetail paymentSourceDetail;
        private ServicePlanDetail servicePlanDetail;
        private TransactionDetail transactionDetail;
        private VasPlanTransactionDetail vasPlanTransactionDetail;

        public String getConfirmationMessage() {
            return confirmationMessage;
        }

        public void setConfirmationMessage(String confirmationMessage) {
            this.confirmationMessage = confirmationMessage;
        }

        public String getTransactionMessage() {
            return transactionMessage;
        }

        public void setTransactionMessage(String transactionMessage) {
            this.transactionMessage = transactionMessage;
        }

        public String getMoreInfo() {
            return moreInfo;
        }

        public void setMoreInfo(String moreInfo) {
            this.moreInfo = moreInfo;
        }

        public String getServiceEndDate() {
            return serviceEndDate;
        }

        public void setServiceEndDate(String serviceEndDate) {
            this.serviceEndDate = serviceEndDate;
        }

        public String getNextPaymentDate() {
            return nextPaymentDate;
        }

        public void setNextPaymentDate(String nextPaymentDate) {
            this.nextPaymentDate = nextPaymentDate;
        }

        public int getReserveCount() {
            return reserveCount;
        }

        public void setReserveCount(int reserveCount) {
            this.reserveCount = reserveCount;
        }

        public boolean isEnrolledInAutoRefill() {
            return enrolledInAutoRefill;
        }

        public void setEnrolledInAutoRefill(boolean enrolledInAutoRefill) {
            this.enrolledInAutoRefill = enrolledInAutoRefill;
        }

        public DeviceDetail getDeviceDetail() {
            return deviceDetail;
        }

        public void setDeviceDetail(DeviceDetail deviceDetail) {
            this.deviceDetail = deviceDetail;
        }

        public PaymentSourceDetail getPaymentSourceDetail() {
            return paymentSourceDetail;
        }

        public void setPaymentSourceDetail(PaymentSourceDetail paymentSourceDetail) {
            this.paymentSourceDetail = paymentSourceDetail;
        }

        public ServicePlanDetail getServicePlanDetail() {
            return servicePlanDetail;
        }

        public void setServicePlanDetail(ServicePlanDetail servicePlanDetail) {
            this.servicePlanDetail = servicePlanDetail;
        }

        public TransactionDetail getTransactionDetail() {
            return transactionDetail;
        }

        public void setTransactionDetail(TransactionDetail transactionDetail) {
            this.transactionDetail = transactionDetail;
        }

        public VasPlanTransactionDetail getVasPlanTransactionDetail() {
            return vasPlanTransactionDetail;
        }

        public void setVasPlanTransactionDetail(VasPlanTransactionDetail vasPlanTransactionDetail) {
            this.vasPlanTransactionDetail = vasPlanTransactionDetail;
        }

        /**
         * The device served.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class DeviceDetail {
            private String esn;
            private String min;
            private String deviceNickName;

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

            public String getDeviceNickName() {
                return deviceNickName;
            }

            public void setDeviceNickName(String deviceNickName) {
                this.deviceNickName = deviceNickName;
            }

        }

        /**
         * The card charged.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PaymentSourceDetail {
            private String paymentSourceType;
            private String paymentSourceNickName;
            private String paymentSourceNumberMask;

            public String getPaymentSourceType() {
                return paymentSourceType;
            }

            public void setPaymentSourceType(String paymentSourceType) {
                this.paymentSourceType = paymentSourceType;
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

        /**
         * The plan bought or redeemed.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ServicePlanDetail {
            private String servicePlanId;
            private String servicePlanName;
            private String servicePlanDescription;
            private String servicePlanDescription2;
            private String accessNumber;
            private int rewardsPoints;

            public String getServicePlanId() {
                return servicePlanId;
            }

            public void setServicePlanId(String servicePlanId) {
                this.servicePlanId = servicePlanId;
            }

            public String getServicePlanName() {
                return servicePlanName;
            }

            public void setServicePlanName(String servicePlanName) {
                this.servicePlanName = servicePlanName;
            }

            public String getServicePlanDescription() {
                return servicePlanDescription;
            }

            public void setServicePlanDescription(String servicePlanDescription) {
                this.servicePlanDescription = servicePlanDescription;
            }

            public String getServicePlanDescription2() {
                return servicePlanDescription2;
            }

            public void setServicePlanDescription2(String servicePlanDescription2) {
                this.servicePlanDescription2 = servicePlanDescription2;
            }

            public String getAccessNumber() {
                return accessNumber;
            }

            public void setAccessNumber(String accessNumber) {
                this.accessNumber = accessNumber;
            }

            public int getRewardsPoints() {
                return rewardsPoints;
            }

            public void setRewardsPoints(int rewardsPoints) {
                this.rewardsPoints = rewardsPoints;
            }

        }

        /**
         * Id and total of a transaction.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class TransactionDetail {
            private String transactionId;
            private double transactionTotal;

            public String getTransactionId() {
                return transactionId;
            }

            public void setTransactionId(String transactionId) {
                this.transactionId = transactionId;
            }

            public double getTransactionTotal() {
                return transactionTotal;
            }

            public void setTransactionTotal(double transactionTotal) {
                this.transactionTotal = transactionTotal;
            }

        }

        /**
         * The value-added service bought.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class VasPlanDetail {
            private String vasPlanId;
            private String vasPlanName;
            private String vasPlanDescription;
            private String vasPlanDescription2;
            private String accessNumber;

            public String getVasPlanId() {
                return vasPlanId;
            }

            public void setVasPlanId(String vasPlanId) {
                this.vasPlanId = vasPlanId;
            }

            public String getVasPlanName() {
                return vasPlanName;
            }

            public void setVasPlanName(String vasPlanName) {
                this.vasPlanName = vasPlanName;
            }

            public String getVasPlanDescription() {
                return vasPlanDescription;
            }

            public void setVasPlanDescription(String vasPlanDescription) {
                this.vasPlanDescription = vasPlanDescription;
            }

            public String getVasPlanDescription2() {
                return vasPlanDescription2;
            }

            public void setVasPlanDescription2(String vasPlanDescription2) {
                this.vasPlanDescription2 = vasPlanDescription2;
            }

            public String getAccessNumber() {
                return accessNumber;
            }

            public void setAccessNumber(String accessNumber) {
                this.accessNumber = accessNumber;
            }

        }

        /**
         * Value-added service with its transaction.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class VasPlanTransactionDetail {
            private VasPlanDetail vasPlanDetail;
            private TransactionDetail vasTransactionDetail;

            public VasPlanDetail getVasPlanDetail() {
                return vasPlanDetail;
            }

            public void setVasPlanDetail(VasPlanDetail vasPlanDetail) {
                this.vasPlanDetail = vasPlanDetail;
            }

            public TransactionDetail getVasTransactionDetail() {
                return vasTransactionDetail;
            }

            public void setVasTransactionDetail(TransactionDetail vasTransactionDetail) {
                this.vasTransactionDetail = vasTransactionDetail;
            }

        }

        public static final Creator<TransactionSummary> CREATOR = new Creator<TransactionSummary>() {
            @Override
            public TransactionSummary createFromParcel(Parcel in) {
                return JsonParcel.read(in, TransactionSummary.class);
            }

            @Override
            public TransactionSummary[] newArray(int size) {
                return new TransactionSummary[size];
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
