package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;

/**
 * What the purchase and PIN redemption screens collect for an order on an existing line, handed
 * on as "REDEEM_DATA_HOLDER" (and as "DATA_HOLDER" into PurchaseFlowControlActivity).
 */
public class RedemptionRequestDataHolder implements Parcelable {

    private String purchaseType;
    private String productSerialNumber;
    private String airTimeCardSerialNumber;
    private String billingAccountId;
    private String individualAccountId;
    private String customerAccountPin;
    private String promoCode;
    private ResponsePlanList.PlanList.Plan selectedPlan;
    private ResponseCreditCardList.CreditCardList.CreditCard storedCreditCard;
    private String storedCreditCardCVV;
    private PaymentMean guestCreditCard;

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getProductSerialNumber() {
        return productSerialNumber;
    }

    public void setProductSerialNumber(String productSerialNumber) {
        this.productSerialNumber = productSerialNumber;
    }

    public String getAirTimeCardSerialNumber() {
        return airTimeCardSerialNumber;
    }

    public void setAirTimeCardSerialNumber(String airTimeCardSerialNumber) {
        this.airTimeCardSerialNumber = airTimeCardSerialNumber;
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

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public ResponsePlanList.PlanList.Plan getSelectedPlan() {
        return selectedPlan;
    }

    public void setSelectedPlan(ResponsePlanList.PlanList.Plan selectedPlan) {
        this.selectedPlan = selectedPlan;
    }

    public ResponseCreditCardList.CreditCardList.CreditCard getStoredCreditCard() {
        return storedCreditCard;
    }

    public void setStoredCreditCard(ResponseCreditCardList.CreditCardList.CreditCard storedCreditCard) {
        this.storedCreditCard = storedCreditCard;
    }

    public String getStoredCreditCardCVV() {
        return storedCreditCardCVV;
    }

    public void setStoredCreditCardCVV(String storedCreditCardCVV) {
        this.storedCreditCardCVV = storedCreditCardCVV;
    }

    public PaymentMean getGuestCreditCard() {
        return guestCreditCard;
    }

    public void setGuestCreditCard(PaymentMean guestCreditCard) {
        this.guestCreditCard = guestCreditCard;
    }

    public void clearSelectedPlanInfo() {
        selectedPlan = null;
        promoCode = null;
    }

    public void clearPaymentInfo() {
        storedCreditCard = null;
        storedCreditCardCVV = null;
        guestCreditCard = null;
    }

    /**
     * Drops the guest card's number and CVV; name, expiry and address stay for the form.
     */
    public void clearSesitiveGuestCCData() {
        if (guestCreditCard != null && guestCreditCard.getCreditCard() != null) {
            guestCreditCard.getCreditCard().setAccountNumber(null);
            guestCreditCard.getCreditCard().setCvv(null);
        }
    }

    public static final Creator<RedemptionRequestDataHolder> CREATOR = new Creator<RedemptionRequestDataHolder>() {
        @Override
        public RedemptionRequestDataHolder createFromParcel(Parcel in) {
            return JsonParcel.read(in, RedemptionRequestDataHolder.class);
        }

        @Override
        public RedemptionRequestDataHolder[] newArray(int size) {
            return new RedemptionRequestDataHolder[size];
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
