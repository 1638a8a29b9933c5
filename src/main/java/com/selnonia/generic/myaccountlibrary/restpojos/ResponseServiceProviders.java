package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Specifications;

import java.util.ArrayList;

/**
 * Carriers a phone may come from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseServiceProviders {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private ServiceProviderResponse response;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public ServiceProviderResponse getResponse() {
        return response;
    }

    public void setResponse(ServiceProviderResponse response) {
        this.response = response;
    }

    /**
     * Carriers (service providers) as specifications.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ServiceProviderResponse implements Parcelable {
        private ArrayList<Specifications> specifications;

        public ArrayList<Specifications> getSpecifications() {
            return specifications;
        }

        public void setSpecifications(ArrayList<Specifications> specifications) {
            this.specifications = specifications;
        }

        public static final Creator<ServiceProviderResponse> CREATOR = new Creator<ServiceProviderResponse>() {
            @Override
            public ServiceProviderResponse createFromParcel(Parcel in) {
                return JsonParcel.read(in, ServiceProviderResponse.class);
            }

            @Override
            public ServiceProviderResponse[] newArray(int size) {
                return new ServiceProviderResponse[size];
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
}
