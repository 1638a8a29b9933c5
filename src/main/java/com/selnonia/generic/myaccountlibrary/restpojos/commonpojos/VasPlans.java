package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selnonia.generic.myaccountlibrary.restpojos.JsonParcel;

/**
 * A value-added service in a purchase cart.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VasPlans implements Parcelable {

    private String vasPlanId;
    private String partNumber;
    private int quantity;

    public String getVasPlanId() {
        return vasPlanId;
    }

    public void setVasPlanId(String vasPlanId) {
        this.vasPlanId = vasPlanId;
    }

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

    public static final Creator<VasPlans> CREATOR = new Creator<VasPlans>() {
        @Override
        public VasPlans createFromParcel(Parcel in) {
            return JsonParcel.read(in, VasPlans.class);
        }

        @Override
        public VasPlans[] newArray(int size) {
            return new VasPlans[size];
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
