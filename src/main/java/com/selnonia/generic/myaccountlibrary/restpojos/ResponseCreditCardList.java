package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * Stored payment sources of an account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCreditCardList {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private CreditCardList response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public CreditCardList getResponse() {
        return response;
    }

    public void setResponse(CreditCardList response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validateCreditCardList() throws MyAccountServiceException {
        boolean success = true;
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getCreditCard() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * Payment sources of an account.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CreditCardList implements Parcelable {
        private List<CreditCard> creditCard;

        public List<CreditCard> getCreditCard() {
            return creditCard;
        }

        public void setCreditCard(List<CreditCard> creditCard) {
            this.creditCard = creditCard;
        }

        /**
         * A stored payment source.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class CreditCard implements Parcelable {
            private String ccPaymentSourceId;
            private String ccNickName;
            private String ccType;
            private String ccPartialNumber;
            private String ccExpirationMonth;
            private String ccExpirationYear;
            private String ccBillingZipCode;
            private boolean ccDefaultSource;

            public String getCcPaymentSourceId() {
                return ccPaymentSourceId;
            }

            public void setCcPaymentSourceId(String ccPaymentSourceId) {
                this.ccPaymentSourceId = ccPaymentSourceId;
            }

            public String getCcNickName() {
                return ccNickName;
            }

            public void setCcNickName(String ccNickName) {
                this.ccNickName = ccNickName;
            }

            public String getCcType() {
                return ccType;
            }

            public void setCcType(String ccType) {
                this.ccType = ccType;
            }

            public String getCcPartialNumber() {
                return ccPartialNumber;
            }

            public void setCcPartialNumber(String ccPartialNumber) {
                this.ccPartialNumber = ccPartialNumber;
            }

            public String getCcExpirationMonth() {
                return ccExpirationMonth;
            }

            public void setCcExpirationMonth(String ccExpirationMonth) {
                this.ccExpirationMonth = ccExpirationMonth;
            }

            public String getCcExpirationYear() {
                return ccExpirationYear;
            }

            public void setCcExpirationYear(String ccExpirationYear) {
                this.ccExpirationYear = ccExpirationYear;
            }

            public String getCcBillingZipCode() {
                return ccBillingZipCode;
            }

            public void setCcBillingZipCode(String ccBillingZipCode) {
                this.ccBillingZipCode = ccBillingZipCode;
            }

            public boolean getCcDefaultSource() {
                return ccDefaultSource;
            }

            public void setCcDefaultSource(boolean ccDefaultSource) {
                this.ccDefaultSource = ccDefaultSource;
            }

            /**
             * The default flag as text ("true"/"false").
             */
            @JsonIgnore
            public String getCcDefaultSourceCheck() {
                return String.valueOf(ccDefaultSource);
            }

            public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
                @Override
                public CreditCard createFromParcel(Parcel in) {
                    return JsonParcel.read(in, CreditCard.class);
                }

                @Override
                public CreditCard[] newArray(int size) {
                    return new CreditCard[size];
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

        public static final Creator<CreditCardList> CREATOR = new Creator<CreditCardList>() {
            @Override
            public CreditCardList createFromParcel(Parcel in) {
                return JsonParcel.read(in, CreditCardList.class);
            }

            @Override
            public CreditCardList[] newArray(int size) {
                return new CreditCardList[size];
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
