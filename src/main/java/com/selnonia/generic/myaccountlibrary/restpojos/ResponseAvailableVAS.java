package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Value-added services a device can buy.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAvailableVAS {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private VASList response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public VASList getResponse() {
        return response;
    }

    public void setResponse(VASList response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validateVasPlanList() throws MyAccountServiceException {
        boolean success = true;
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getVasPlan() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * Value-added services of a device.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VASList implements Parcelable {
        private List<VAS> vasPlan = new ArrayList<VAS>();

        public List<VAS> getVasPlan() {
            return vasPlan;
        }

        public void setVasPlan(List<VAS> vasPlan) {
            this.vasPlan = vasPlan;
        }

        /**
         * A value-added service.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class VAS {
            private String vasPlanId;
            private String vasPartNumber;
            private String vasPlanType;
            private String vasPlanPrice;
            private String vasPlanDescription;
            private String vasPlanDescription2;
            private String vasPlanDescription3;
            private String vasPlanDescription4;
            private String ildRatesLink;

            public String getVasPlanId() {
                return vasPlanId;
            }

            public void setVasPlanId(String vasPlanId) {
                this.vasPlanId = vasPlanId;
            }

            public String getVasPartNumber() {
                return vasPartNumber;
            }

            public void setVasPartNumber(String vasPartNumber) {
                this.vasPartNumber = vasPartNumber;
            }

            public String getVasPlanType() {
                return vasPlanType;
            }

            public void setVasPlanType(String vasPlanType) {
                this.vasPlanType = vasPlanType;
            }

            public String getVasPlanPrice() {
                return vasPlanPrice;
            }

            public void setVasPlanPrice(String vasPlanPrice) {
                this.vasPlanPrice = vasPlanPrice;
            }

            public String getVasPlanDescription() {
                return vasPlanDescription;
            }

            public void setVasPlanDescription(String vasPlanDescription) {
                this.vasPlanDescription = vasPlanDescription;
            }

            public String getVasPlanDescription2() {
                return vasPlanDescription2;
            }

            public void setVasPlanDescription2(String vasPlanDescription2) {
                this.vasPlanDescription2 = vasPlanDescription2;
            }

            public String getVasPlanDescription3() {
                return vasPlanDescription3;
            }

            public void setVasPlanDescription3(String vasPlanDescription3) {
                this.vasPlanDescription3 = vasPlanDescription3;
            }

            public String getVasPlanDescription4() {
                return vasPlanDescription4;
            }

            public void setVasPlanDescription4(String vasPlanDescription4) {
                this.vasPlanDescription4 = vasPlanDescription4;
            }

            public String getIldRatesLink() {
                return ildRatesLink;
            }

            public void setIldRatesLink(String ildRatesLink) {
                this.ildRatesLink = ildRatesLink;
            }

        }

        public static final Creator<VASList> CREATOR = new Creator<VASList>() {
            @Override
            public VASList createFromParcel(Parcel in) {
                return JsonParcel.read(in, VASList.class);
            }

            @Override
            public VASList[] newArray(int size) {
                return new VASList[size];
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
