package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selnonia.generic.myaccountlibrary.restpojos.JsonParcel;

/**
 * An address as the user entered it or as the server parsed it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParsedAddress implements Parcelable {

    private String addressLine1;
    private String addressLine2;
    private String city;
    private String stateOrProvince;
    private String zipCode;
    private String country;

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public void setStateOrProvince(String stateOrProvince) {
        this.stateOrProvince = stateOrProvince;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public static final Creator<ParsedAddress> CREATOR = new Creator<ParsedAddress>() {
        @Override
        public ParsedAddress createFromParcel(Parcel in) {
            return JsonParcel.read(in, ParsedAddress.class);
        }

        @Override
        public ParsedAddress[] newArray(int size) {
            return new ParsedAddress[size];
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
