package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which port details the carrier asks for ("true" = VALUE_TRUE), handed to the account details
 * screen.
 */
public class RequiredFields implements Parcelable {

    public static final String VALUE_TRUE = "true";

    public String isAccountNumberRequired;
    public String isPasswordRequired;
    public String isVKeysRequired;
    public String isFullNmRequired;
    public String isLast4SsnRequired;
    public String isBillingAddrRequired;
    public String isPhoneNumberRequired;
    public String isAccAlphaNumeric;
    public String isPinAlphaNumer;

    public void setIsAccountNumberRequired(String isAccountNumberRequired) {
        this.isAccountNumberRequired = isAccountNumberRequired;
    }

    public void setIsPasswordRequired(String isPasswordRequired) {
        this.isPasswordRequired = isPasswordRequired;
    }

    public void setIsVKeysRequired(String isVKeysRequired) {
        this.isVKeysRequired = isVKeysRequired;
    }

    public void setIsFullNmRequired(String isFullNmRequired) {
        this.isFullNmRequired = isFullNmRequired;
    }

    public void setIsLast4SsnRequired(String isLast4SsnRequired) {
        this.isLast4SsnRequired = isLast4SsnRequired;
    }

    public void setIsBillingAddrRequired(String isBillingAddrRequired) {
        this.isBillingAddrRequired = isBillingAddrRequired;
    }

    public void setIsPhoneNumberRequired(String isPhoneNumberRequired) {
        this.isPhoneNumberRequired = isPhoneNumberRequired;
    }

    public void setIsAccAlphaNumeric(String isAccAlphaNumeric) {
        this.isAccAlphaNumeric = isAccAlphaNumeric;
    }

    public void setIsPinAlphaNumer(String isPinAlphaNumer) {
        this.isPinAlphaNumer = isPinAlphaNumer;
    }

    public static final Creator<RequiredFields> CREATOR = new Creator<RequiredFields>() {
        @Override
        public RequiredFields createFromParcel(Parcel in) {
            return JsonParcel.read(in, RequiredFields.class);
        }

        @Override
        public RequiredFields[] newArray(int size) {
            return new RequiredFields[size];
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
