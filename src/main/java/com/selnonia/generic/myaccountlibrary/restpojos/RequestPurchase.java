package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.VasPlans;

import java.util.List;

/**
 * Body of a plan purchase with a stored card (or a guest card).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestPurchase {

    private RequestCommon common;
    private Purchase request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public Purchase getRequest() {
        return request;
    }

    public void setRequest(Purchase request) {
        this.request = request;
    }

    /**
     * Device, plan, value-added services and the card.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Purchase {
        private String accountId;
        private String esn;
        private String min;
        private String paymentSourceId;
        private String cvv;
        private String partNumber;
        private String servicePlanId;
        private Boolean redeemNow;
        private Boolean ildVasFlag;
        private String promoCode;
        private List<VasPlans> vasPlans;
        private PaymentMean guestCreditCard;

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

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

        public String getPaymentSourceId() {
            return paymentSourceId;
        }

        public void setPaymentSourceId(String paymentSourceId) {
            this.paymentSourceId = paymentSourceId;
        }

        public String getCvv() {
            return cvv;
        }

        public void setCvv(String cvv) {
            this.cvv = cvv;
        }

        public String getPartNumber() {
            return partNumber;
        }

        public void setPartNumber(String partNumber) {
            this.partNumber = partNumber;
        }

        public String getServicePlanId() {
            return servicePlanId;
        }

        public void setServicePlanId(String servicePlanId) {
            this.servicePlanId = servicePlanId;
        }

        public Boolean getRedeemNow() {
            return redeemNow;
        }

        public void setRedeemNow(Boolean redeemNow) {
            this.redeemNow = redeemNow;
        }

        public Boolean getIldVasFlag() {
            return ildVasFlag;
        }

        public void setIldVasFlag(Boolean ildVasFlag) {
            this.ildVasFlag = ildVasFlag;
        }

        public String getPromoCode() {
            return promoCode;
        }

        public void setPromoCode(String promoCode) {
            this.promoCode = promoCode;
        }

        public List<VasPlans> getVasPlans() {
            return vasPlans;
        }

        public void setVasPlans(List<VasPlans> vasPlans) {
            this.vasPlans = vasPlans;
        }

        public PaymentMean getGuestCreditCard() {
            return guestCreditCard;
        }

        public void setGuestCreditCard(PaymentMean guestCreditCard) {
            this.guestCreditCard = guestCreditCard;
        }

    }

}
