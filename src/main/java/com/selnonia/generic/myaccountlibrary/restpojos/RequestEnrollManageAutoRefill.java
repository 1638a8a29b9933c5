package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of an auto refill enrollment or change.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestEnrollManageAutoRefill {

    private RequestCommon common;
    private EnrollManageAutoRequest request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public EnrollManageAutoRequest getRequest() {
        return request;
    }

    public void setRequest(EnrollManageAutoRequest request) {
        this.request = request;
    }

    /**
     * Card, plan and when to enroll.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EnrollManageAutoRequest {
        private int accountId;
        private int paymentSourceId;
        private int servicePlanId;
        private String cvv;
        private boolean enrollNow;
        private HandsetProtection handsetProtection;

        public int getAccountId() {
            return accountId;
        }

        public void setAccountId(int accountId) {
            this.accountId = accountId;
        }

        public int getPaymentSourceId() {
            return paymentSourceId;
        }

        public void setPaymentSourceId(int paymentSourceId) {
            this.paymentSourceId = paymentSourceId;
        }

        public int getServicePlanId() {
            return servicePlanId;
        }

        public void setServicePlanId(int servicePlanId) {
            this.servicePlanId = servicePlanId;
        }

        public String getCvv() {
            return cvv;
        }

        public void setCvv(String cvv) {
            this.cvv = cvv;
        }

        public boolean isEnrollNow() {
            return enrollNow;
        }

        public void setEnrollNow(boolean enrollNow) {
            this.enrollNow = enrollNow;
        }

        public HandsetProtection getHandsetProtection() {
            return handsetProtection;
        }

        public void setHandsetProtection(HandsetProtection handsetProtection) {
            this.handsetProtection = handsetProtection;
        }

        /**
         * Handset protection asked for with the enrollment.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class HandsetProtection {
            private boolean handsetProtectionProgram;
            private String deviceManufacturer;
            private String deviceModel;
            private String email;

            public boolean isHandsetProtectionProgram() {
                return handsetProtectionProgram;
            }

            public void setHandsetProtectionProgram(boolean handsetProtectionProgram) {
                this.handsetProtectionProgram = handsetProtectionProgram;
            }

            public String getDeviceManufacturer() {
                return deviceManufacturer;
            }

            public void setDeviceManufacturer(String deviceManufacturer) {
                this.deviceManufacturer = deviceManufacturer;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

        }

    }

}
