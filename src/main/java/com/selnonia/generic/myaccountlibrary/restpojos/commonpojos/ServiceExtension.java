package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * Name/value extension of a related service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceExtension implements Parcelable, Serializable {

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

    public static final Creator<ServiceExtension> CREATOR = new Creator<ServiceExtension>() {
        @Override
        public ServiceExtension createFromParcel(Parcel in) {
            return (ServiceExtension) in.readSerializable();
        }

        @Override
        public ServiceExtension[] newArray(int size) {
            return new ServiceExtension[size];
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
