package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * Name/value characteristic of a qualified service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceCharacteristic implements Parcelable, Serializable {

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

    public static final Creator<ServiceCharacteristic> CREATOR = new Creator<ServiceCharacteristic>() {
        @Override
        public ServiceCharacteristic createFromParcel(Parcel in) {
            return (ServiceCharacteristic) in.readSerializable();
        }

        @Override
        public ServiceCharacteristic[] newArray(int size) {
            return new ServiceCharacteristic[size];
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
