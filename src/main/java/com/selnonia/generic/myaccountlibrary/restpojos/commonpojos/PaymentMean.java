package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selnonia.generic.myaccountlibrary.restpojos.JsonParcel;

/**
 * A card given for one purchase (guest) or to be stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentMean implements Parcelable {

    private String paymentType;
    private String nickname;
    private String firstName;
    private String lastName;
    private String isDefault;
    private boolean savePaymentInfo;
    private AccountHolderName accountHolderName;
    private BillingAddress billingAddress;
    private CreditCard creditCard;

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isSavePaymentInfo() {
        return savePaymentInfo;
    }

    public void setSavePaymentInfo(boolean savePaymentInfo) {
        this.savePaymentInfo = savePaymentInfo;
    }

    public AccountHolderName getAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderName(AccountHolderName accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public static final Creator<PaymentMean> CREATOR = new Creator<PaymentMean>() {
        @Override
        public PaymentMean createFromParcel(Parcel in) {
            return JsonParcel.read(in, PaymentMean.class);
        }

        @Override
        public PaymentMean[] newArray(int size) {
            return new PaymentMean[size];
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
