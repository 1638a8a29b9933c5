package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ParsedAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PortAccountDetails;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedServices;

import java.util.List;

/**
 * Body of a product order (purchase) or service order (activation, port, upgrade, redemption).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestOrder {

    private RequestCommon common;
    private Order request;

    public RequestCommon getCommon() {
        return common;
    }

    public void setCommon(RequestCommon common) {
        this.common = common;
    }

    public Order getRequest() {
        return request;
    }

    public void setRequest(Order request) {
        this.request = request;
    }

    /**
     * Order header and items.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Order {
        private String externalID;
        private String orderDate;
        private String type;
        private String brand;
        private String billingAccountId;
        private String individualAccountId;
        private String customerAccountPin;
        private List<RelatedServices> relatedServices;
        private List<OrderItem> orderItems;

        public String getExternalID() {
            return externalID;
        }

        public void setExternalID(String externalID) {
            this.externalID = externalID;
        }

        public String getOrderDate() {
            return orderDate;
        }

        public void setOrderDate(String orderDate) {
            this.orderDate = orderDate;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getBillingAccountId() {
            return billingAccountId;
        }

        public void setBillingAccountId(String billingAccountId) {
            this.billingAccountId = billingAccountId;
        }

        public String getIndividualAccountId() {
            return individualAccountId;
        }

        public void setIndividualAccountId(String individualAccountId) {
            this.individualAccountId = individualAccountId;
        }

        public String getCustomerAccountPin() {
            return customerAccountPin;
        }

        public void setCustomerAccountPin(String customerAccountPin) {
            this.customerAccountPin = customerAccountPin;
        }

        public List<RelatedServices> getRelatedServices() {
            return relatedServices;
        }

        public void setRelatedServices(List<RelatedServices> relatedServices) {
            this.relatedServices = relatedServices;
        }

        public List<OrderItem> getOrderItems() {
            return orderItems;
        }

        public void setOrderItems(List<OrderItem> orderItems) {
            this.orderItems = orderItems;
        }

        /**
         * One line of an order: what to do with which device, plan, PIN and payment.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class OrderItem {
            private String action;
            private Boolean autoRefill;
            private String productSerialNumber;
            private String simSerialNumber;
            private String currentMin;
            private String zipCode;
            private String carrier;
            private String airTimePin;
            private String servicePlanId;
            private String partNumber;
            private String promoCode;
            private String paymentSourceId;
            private String cvv;
            private PaymentMean guestCreditCard;
            private String groupId;
            private String portType;
            private String portServiceProvider;
            private PortAccountDetails portAccountDetails;
            private ParsedAddress portAddress;

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public Boolean getAutoRefill() {
                return autoRefill;
            }

            public void setAutoRefill(Boolean autoRefill) {
                this.autoRefill = autoRefill;
            }

            public String getProductSerialNumber() {
                return productSerialNumber;
            }

            public void setProductSerialNumber(String productSerialNumber) {
                this.productSerialNumber = productSerialNumber;
            }

            public String getSimSerialNumber() {
                return simSerialNumber;
            }

            public void setSimSerialNumber(String simSerialNumber) {
                this.simSerialNumber = simSerialNumber;
            }

            public String getCurrentMin() {
                return currentMin;
            }

            public void setCurrentMin(String currentMin) {
                this.currentMin = currentMin;
            }

            public String getZipCode() {
                return zipCode;
            }

            public void setZipCode(String zipCode) {
                this.zipCode = zipCode;
            }

            public String getCarrier() {
                return carrier;
            }

            public void setCarrier(String carrier) {
                this.carrier = carrier;
            }

            public String getAirTimePin() {
                return airTimePin;
            }

            public void setAirTimePin(String airTimePin) {
                this.airTimePin = airTimePin;
            }

            public String getServicePlanId() {
                return servicePlanId;
            }

            public void setServicePlanId(String servicePlanId) {
                this.servicePlanId = servicePlanId;
            }

            public String getPartNumber() {
                return partNumber;
            }

            public void setPartNumber(String partNumber) {
                this.partNumber = partNumber;
            }

            public String getPromoCode() {
                return promoCode;
            }

            public void setPromoCode(String promoCode) {
                this.promoCode = promoCode;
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

            public PaymentMean getGuestCreditCard() {
                return guestCreditCard;
            }

            public void setGuestCreditCard(PaymentMean guestCreditCard) {
                this.guestCreditCard = guestCreditCard;
            }

            public String getGroupId() {
                return groupId;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public String getPortType() {
                return portType;
            }

            public void setPortType(String portType) {
                this.portType = portType;
            }

            public String getPortServiceProvider() {
                return portServiceProvider;
            }

            public void setPortServiceProvider(String portServiceProvider) {
                this.portServiceProvider = portServiceProvider;
            }

            public PortAccountDetails getPortAccountDetails() {
                return portAccountDetails;
            }

            public void setPortAccountDetails(PortAccountDetails portAccountDetails) {
                this.portAccountDetails = portAccountDetails;
            }

            public ParsedAddress getPortAddress() {
                return portAddress;
            }

            public void setPortAddress(ParsedAddress portAddress) {
                this.portAddress = portAddress;
            }

        }

    }

}
