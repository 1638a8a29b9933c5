package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;


/**
 * The customer profile: contact information and login e-mail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCustomerProfile {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private ProfileInformation response;

    public ResponseStatus getCommon() { return status; }

    public ProfileInformation getResponse() { return response; }

    /** Throws when the answer lacks what the screens read. */
    public void validateCustomerProfile() throws MyAccountServiceException {
        if (!(response != null && response.getContactInfo() != null && response.getLoginInfo() != null)) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class ProfileInformation implements Parcelable {
        private ContactInformation contactInfo;
        private LoginInformation loginInfo;

        public ContactInformation getContactInfo() { return contactInfo; }
        public LoginInformation getLoginInfo() { return loginInfo; }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) { JsonParcel.write(dest, this); }

        public static final Creator<ProfileInformation> CREATOR = new Creator<ProfileInformation>() {
            @Override
            public ProfileInformation createFromParcel(Parcel in) { return JsonParcel.read(in, ProfileInformation.class); }

            @Override
            public ProfileInformation[] newArray(int size) { return new ProfileInformation[size]; }
        };

        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
        public static class ContactInformation {
            private String firstName;
            private String lastName;
            private String dateOfBirth;
            private String contactPhoneNumber;
            private String address1;
            private String address2;
            private String city;
            private String state;
            private String zipcode;
            private String securityCode;

            public String getFirstName() { return firstName; }
            public String getLastName() { return lastName; }
            public String getDateOfBirth() { return dateOfBirth; }
            public String getContactPhoneNumber() { return contactPhoneNumber; }
            public String getAddress1() { return address1; }
            public String getAddress2() { return address2; }
            public String getCity() { return city; }
            public String getState() { return state; }
            public String getZipcode() { return zipcode; }
            public String getSecurityCode() { return securityCode; }
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
        public static class LoginInformation {
            private String email;

            public String getEmail() { return email; }
        }
    }
}
