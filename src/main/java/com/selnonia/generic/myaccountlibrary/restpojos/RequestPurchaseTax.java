package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Body of a purchase tax calculation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestPurchaseTax {

    private RequestCommon common;
    private TaxPurchaseRequest request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public TaxPurchaseRequest getRequest() {
        return request;
    }

    public void setRequest(TaxPurchaseRequest request) {
        this.request = request;
    }

    /**
     * Who buys what, with which card and promotion.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaxPurchaseRequest {
        private Integer accountId;
        private Integer paymentSourceId;
        private String esn;
        private String min;
        private String billingZipCode;
        private String promotionCode;
        private List<Cart> carts;

        public Integer getAccountId() {
            return accountId;
        }

        public void setAccountId(Integer accountId) {
            this.accountId = accountId;
        }

        public Integer getPaymentSourceId() {
            return paymentSourceId;
        }

        public void setPaymentSourceId(Integer paymentSourceId) {
            this.paymentSourceId = paymentSourceId;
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

        public String getBillingZipCode() {
            return billingZipCode;
        }

        public void setBillingZipCode(String billingZipCode) {
            this.billingZipCode = billingZipCode;
        }

        public String getPromotionCode() {
            return promotionCode;
        }

        public void setPromotionCode(String promotionCode) {
            this.promotionCode = promotionCode;
        }

        public List<Cart> getCarts() {
            return carts;
        }

        public void setCarts(List<Cart> carts) {
            this.carts = carts;
        }

        /**
         * A part number and how many.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Cart {
            private String partNumber;
            private int quantity;

            public String getPartNumber() {
                return partNumber;
            }

            public void setPartNumber(String partNumber) {
                this.partNumber = partNumber;
            }

            public int getQuantity() {
                return quantity;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

        }

    }

}
