package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * PIN cards a device keeps in reserve.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseReservePinCardList {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private ReservePinCardList response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public ReservePinCardList getResponse() {
        return response;
    }

    public void setResponse(ReservePinCardList response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validateReservePinCardList() throws MyAccountServiceException {
        boolean success = true;
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getReservePinCard() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * PIN cards in reserve, first one applied next.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReservePinCardList {
        private List<ReservePinCard> reservePinCard = new ArrayList<ReservePinCard>();

        public List<ReservePinCard> getReservePinCard() {
            return reservePinCard;
        }

        public void setReservePinCard(List<ReservePinCard> reservePinCard) {
            this.reservePinCard = reservePinCard;
        }

        /**
         * A PIN card kept in reserve.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ReservePinCard {
            private String rpPinCard;
            private int rpServicePlanId;
            private double rpPrice;
            private String rpServiceDays;
            private String rpServicePlanDesc;
            private String rpServicePlanDesc2;
            private String rpServicePlanDesc3;
            private String rpServicePlanDesc4;

            public String getRpPinCard() {
                return rpPinCard;
            }

            public void setRpPinCard(String rpPinCard) {
                this.rpPinCard = rpPinCard;
            }

            public int getRpServicePlanId() {
                return rpServicePlanId;
            }

            public void setRpServicePlanId(int rpServicePlanId) {
                this.rpServicePlanId = rpServicePlanId;
            }

            public double getRpPrice() {
                return rpPrice;
            }

            public void setRpPrice(double rpPrice) {
                this.rpPrice = rpPrice;
            }

            public String getRpServiceDays() {
                return rpServiceDays;
            }

            public void setRpServiceDays(String rpServiceDays) {
                this.rpServiceDays = rpServiceDays;
            }

            public String getRpServicePlanDesc() {
                return rpServicePlanDesc;
            }

            public void setRpServicePlanDesc(String rpServicePlanDesc) {
                this.rpServicePlanDesc = rpServicePlanDesc;
            }

            public String getRpServicePlanDesc2() {
                return rpServicePlanDesc2;
            }

            public void setRpServicePlanDesc2(String rpServicePlanDesc2) {
                this.rpServicePlanDesc2 = rpServicePlanDesc2;
            }

            public String getRpServicePlanDesc3() {
                return rpServicePlanDesc3;
            }

            public void setRpServicePlanDesc3(String rpServicePlanDesc3) {
                this.rpServicePlanDesc3 = rpServicePlanDesc3;
            }

            public String getRpServicePlanDesc4() {
                return rpServicePlanDesc4;
            }

            public void setRpServicePlanDesc4(String rpServicePlanDesc4) {
                this.rpServicePlanDesc4 = rpServicePlanDesc4;
            }

        }

    }

}
