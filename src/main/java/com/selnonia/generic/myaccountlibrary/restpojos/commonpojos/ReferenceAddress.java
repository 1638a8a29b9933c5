package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selnonia.generic.myaccountlibrary.restpojos.JsonParcel;

import java.io.Serializable;

/**
 * One address the server offers when an address matches several (pick list). Parcelable and
 * Serializable: the list travels with putParcelableArrayListExtra and with putSerializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferenceAddress implements Parcelable, Serializable {

    private String id;
    private String pickList;
    private boolean multiple;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPickList() {
        return pickList;
    }

    public void setPickList(String pickList) {
        this.pickList = pickList;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public static final Creator<ReferenceAddress> CREATOR = new Creator<ReferenceAddress>() {
        @Override
        public ReferenceAddress createFromParcel(Parcel in) {
            return JsonParcel.read(in, ReferenceAddress.class);
        }

        @Override
        public ReferenceAddress[] newArray(int size) {
            return new ReferenceAddress[size];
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
