package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * Card holder's name in a payment mean.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountHolderName implements Parcelable, Serializable {

    private String firstName;
    private String lastName;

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

    public static final Creator<AccountHolderName> CREATOR = new Creator<AccountHolderName>() {
        @Override
        public AccountHolderName createFromParcel(Parcel in) {
            return (AccountHolderName) in.readSerializable();
        }

        @Override
        public AccountHolderName[] newArray(int size) {
            return new AccountHolderName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

}
