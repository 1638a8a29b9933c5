package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ParsedAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PortAccountDetails;

/**
 * What the activation, port, upgrade and BYOP screens collect, handed from screen to screen as
 * "DATA_HOLDER" and turned into service qualification and order requests. It travels as its JSON
 * text; the validated devices travel as their own parcels.
 */
public class ActivationRequestDataHolder implements Parcelable {

    private String flowActionType;
    private boolean flowScenarioAddToNewGroup;
    private String flowScenarioPinRequired;
    private String activationSimCardSerialNumber;
    private String activationElectronicSerialNumber;
    private String activationCurrentMinNumber;
    private String activationZipCode;
    private String activationCarrier;
    private String airTimePin;
    private String groupAccountId = "";
    private String groupGroupId = "";
    private int groupNumberOfLines;
    private int groupNumberOfAvailableLines;
    private int groupNumberOfAdds;
    private int groupNumberOfAddsRequested;
    private String portType;
    private String portCarrierType;
    private String portServiceProvider;
    private String portCurrentBrand;
    private String portCurrentSimCardSerialNumber;
    private String portFromElectronicSerialNumber;
    private PortAccountDetails portPortAccountDetails;
    private ParsedAddress portValidatedAddress;
    private MoreAddress portValidateMoreAddress;
    private String purchaseType = "";
    private String promoCode;
    private ResponsePlanList.PlanList.Plan selectedPlan;
    private ResponseCreditCardList.CreditCardList.CreditCard storedCreditCard;
    private String storedCreditCardCVV;
    private PaymentMean guestCreditCard;

    public String getFlowActionType() {
        return flowActionType;
    }

    public void setFlowActionType(String flowActionType) {
        this.flowActionType = flowActionType;
    }

    public boolean getFlowScenarioAddToNewGroup() {
        return flowScenarioAddToNewGroup;
    }

    public void setFlowScenarioAddToNewGroup(boolean flowScenarioAddToNewGroup) {
        this.flowScenarioAddToNewGroup = flowScenarioAddToNewGroup;
    }

    public String getFlowScenarioPinRequired() {
        return flowScenarioPinRequired;
    }

    public void setFlowScenarioPinRequired(String flowScenarioPinRequired) {
        this.flowScenarioPinRequired = flowScenarioPinRequired;
    }

    public String getActivationSimCardSerialNumber() {
        return activationSimCardSerialNumber;
    }

    public void setActivationSimCardSerialNumber(String activationSimCardSerialNumber) {
        this.activationSimCardSerialNumber = activationSimCardSerialNumber;
    }

    public String getActivationElectronicSerialNumber() {
        return activationElectronicSerialNumber;
    }

    public void setActivationElectronicSerialNumber(String activationElectronicSerialNumber) {
        this.activationElectronicSerialNumber = activationElectronicSerialNumber;
    }

    public String getActivationCurrentMinNumber() {
        return activationCurrentMinNumber;
    }

    public void setActivationCurrentMinNumber(String activationCurrentMinNumber) {
        this.activationCurrentMinNumber = activationCurrentMinNumber;
    }

    public String getActivationZipCode() {
        return activationZipCode;
    }

    public void setActivationZipCode(String activationZipCode) {
        this.activationZipCode = activationZipCode;
    }

    public String getActivationCarrier() {
        return activationCarrier;
    }

    public void setActivationCarrier(String activationCarrier) {
        this.activationCarrier = activationCarrier;
    }

    public String getAirTimePin() {
        return airTimePin;
    }

    public void setAirTimePin(String airTimePin) {
        this.airTimePin = airTimePin;
    }

    public String getGroupAccountId() {
        return groupAccountId;
    }

    public void setGroupAccountId(String groupAccountId) {
        this.groupAccountId = groupAccountId;
    }

    public String getGroupGroupId() {
        return groupGroupId;
    }

    public void setGroupGroupId(String groupGroupId) {
        this.groupGroupId = groupGroupId;
    }

    public int getGroupNumberOfLines() {
        return groupNumberOfLines;
    }

    public void setGroupNumberOfLines(int groupNumberOfLines) {
        this.groupNumberOfLines = groupNumberOfLines;
    }

    public int getGroupNumberOfAvailableLines() {
        return groupNumberOfAvailableLines;
    }

    public void setGroupNumberOfAvailableLines(int groupNumberOfAvailableLines) {
        this.groupNumberOfAvailableLines = groupNumberOfAvailableLines;
    }

    public int getGroupNumberOfAdds() {
        return groupNumberOfAdds;
    }

    public void setGroupNumberOfAdds(int groupNumberOfAdds) {
        this.groupNumberOfAdds = groupNumberOfAdds;
    }

    public int getGroupNumberOfAddsRequested() {
        return groupNumberOfAddsRequested;
    }

    public void setGroupNumberOfAddsRequested(int groupNumberOfAddsRequested) {
        this.groupNumberOfAddsRequested = groupNumberOfAddsRequested;
    }

    public String getPortType() {
        return portType;
    }

    public void setPortType(String portType) {
        this.portType = portType;
    }

    public String getPortCarrierType() {
        return portCarrierType;
    }

    public void setPortCarrierType(String portCarrierType) {
        this.portCarrierType = portCarrierType;
    }

    public String getPortServiceProvider() {
        return portServiceProvider;
    }

    public void setPortServiceProvider(String portServiceProvider) {
        this.portServiceProvider = portServiceProvider;
    }

    public String getPortCurrentBrand() {
        return portCurrentBrand;
    }

    public void setPortCurrentBrand(String portCurrentBrand) {
        this.portCurrentBrand = portCurrentBrand;
    }

    public String getPortCurrentSimCardSerialNumber() {
        return portCurrentSimCardSerialNumber;
    }

    public void setPortCurrentSimCardSerialNumber(String portCurrentSimCardSerialNumber) {
        this.portCurrentSimCardSerialNumber = portCurrentSimCardSerialNumber;
    }

    public String getPortFromElectronicSerialNumber() {
        return portFromElectronicSerialNumber;
    }

    public void setPortFromElectronicSerialNumber(String portFromElectronicSerialNumber) {
        this.portFromElectronicSerialNumber = portFromElectronicSerialNumber;
    }

    public PortAccountDetails getPortPortAccountDetails() {
        return portPortAccountDetails;
    }

    public void setPortPortAccountDetails(PortAccountDetails portPortAccountDetails) {
        this.portPortAccountDetails = portPortAccountDetails;
    }

    public ParsedAddress getPortValidatedAddress() {
        return portValidatedAddress;
    }

    public void setPortValidatedAddress(ParsedAddress portValidatedAddress) {
        this.portValidatedAddress = portValidatedAddress;
    }

    public MoreAddress getPortValidateMoreAddress() {
        return portValidateMoreAddress;
    }

    public void setPortValidateMoreAddress(MoreAddress portValidateMoreAddress) {
        this.portValidateMoreAddress = portValidateMoreAddress;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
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

    private Device validatedESN;
    private Device validatedFromMin;

    @JsonIgnore
    public Device getValidatedESN() {
        return validatedESN;
    }

    @JsonIgnore
    public void setValidatedESN(Device validatedESN) {
        this.validatedESN = validatedESN;
    }

    @JsonIgnore
    public Device getValidatedFromMin() {
        return validatedFromMin;
    }

    @JsonIgnore
    public void setValidatedFromMin(Device validatedFromMin) {
        this.validatedFromMin = validatedFromMin;
    }

    /**
     * Drops the device entered, so the next device of a group can be added.
     */
    public void clearDeviceData() {
        activationSimCardSerialNumber = null;
        activationElectronicSerialNumber = null;
        activationCurrentMinNumber = null;
        activationCarrier = null;
        airTimePin = null;
        validatedESN = null;
        validatedFromMin = null;
        portType = null;
        portCarrierType = null;
        portServiceProvider = null;
        portCurrentBrand = null;
        portCurrentSimCardSerialNumber = null;
        portFromElectronicSerialNumber = null;
        portPortAccountDetails = null;
        portValidatedAddress = null;
        portValidateMoreAddress = null;
    }

    public void clearPurchaseType() {
        purchaseType = "";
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

    /**
     * Drops card data, PIN and port account details when the flow is left unfinished.
     */
    public void clearSensitiveAndTransactionData() {
        clearPaymentInfo();
        airTimePin = null;
        portPortAccountDetails = null;
        promoCode = null;
    }

    public static final Creator<ActivationRequestDataHolder> CREATOR = new Creator<ActivationRequestDataHolder>() {
        @Override
        public ActivationRequestDataHolder createFromParcel(Parcel in) {
            ActivationRequestDataHolder holder = JsonParcel.read(in, ActivationRequestDataHolder.class);
            holder.validatedESN = in.readParcelable(Device.class.getClassLoader());
            holder.validatedFromMin = in.readParcelable(Device.class.getClassLoader());
            return holder;
        }

        @Override
        public ActivationRequestDataHolder[] newArray(int size) {
            return new ActivationRequestDataHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
        dest.writeParcelable(validatedESN, flags);
        dest.writeParcelable(validatedFromMin, flags);
    }
}
