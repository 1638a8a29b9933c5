package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * Name/value extension of an order item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItemExtension implements Parcelable, Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static final Creator<OrderItemExtension> CREATOR = new Creator<OrderItemExtension>() {
        @Override
        public OrderItemExtension createFromParcel(Parcel in) {
            return (OrderItemExtension) in.readSerializable();
        }

        @Override
        public OrderItemExtension[] newArray(int size) {
            return new OrderItemExtension[size];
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
