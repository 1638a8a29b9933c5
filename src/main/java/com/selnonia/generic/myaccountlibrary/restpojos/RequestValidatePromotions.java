package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of a promotion code check.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestValidatePromotions {

    public static final String PROMOTION_VALIDATION_TYPE_PURCHASE = "PURCHASE";
    public static final String PROMOTION_VALIDATION_TYPE_PROMO_ENROLLMENT = "PROMO_ENROLLMENT";
    public static final String PROMOTION_VALIDATION_TYPE_REDEMPTION = "REDEMPTION";

    private RequestCommon common;
    private ValidatePromotionRequest request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public ValidatePromotionRequest getRequest() {
        return request;
    }

    public void setRequest(ValidatePromotionRequest request) {
        this.request = request;
    }

    /**
     * Promotion, device, kind of transaction and its cart.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ValidatePromotionRequest {
        private String esn;
        private String min;
        private String promoCode;
        private String transactionType;
        private String transactionAmount;
        private Cart cart;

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

        public String getPromoCode() {
            return promoCode;
        }

        public void setPromoCode(String promoCode) {
            this.promoCode = promoCode;
        }

        public String getTransactionType() {
            return transactionType;
        }

        public void setTransactionType(String transactionType) {
            this.transactionType = transactionType;
        }

        public String getTransactionAmount() {
            return transactionAmount;
        }

        public void setTransactionAmount(String transactionAmount) {
            this.transactionAmount = transactionAmount;
        }

        public Cart getCart() {
            return cart;
        }

        public void setCart(Cart cart) {
            this.cart = cart;
        }

        /**
         * A plan (part number) or PIN card the promotion is for.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Cart {
            private String partNumber;
            private String pinCard;

            public String getPartNumber() {
                return partNumber;
            }

            public void setPartNumber(String partNumber) {
                this.partNumber = partNumber;
            }

            public String getPinCard() {
                return pinCard;
            }

            public void setPinCard(String pinCard) {
                this.pinCard = pinCard;
            }

        }

    }

}
