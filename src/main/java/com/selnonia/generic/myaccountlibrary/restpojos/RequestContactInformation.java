package com.selnonia.generic.myaccountlibrary.restpojos;

/**
 * Body of ContactInformationRequest: the new contact information (the password confirms it).
 */
public class RequestContactInformation {

    private RequestCommon common;
    private ContactInformation request;

    public RequestCommon getCommon() { return common; }
    public void setCommon(RequestCommon common) { this.common = common; }
    public ContactInformation getRequest() { return request; }
    public void setRequest(ContactInformation request) { this.request = request; }

    public static class ContactInformation {
        private String firstName;
        private String lastName;
        private String password;
        private String dateOfBirth;
        private String contactPhoneNumber;
        private String address1;
        private String address2;
        private String city;
        private String state;
        private String zipcode;

        public String getFirstName() { return firstName; }
        public void setFirstName(String firstName) { this.firstName = firstName; }
        public String getLastName() { return lastName; }
        public void setLastName(String lastName) { this.lastName = lastName; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
        public String getDateOfBirth() { return dateOfBirth; }
        public void setDateOfBirth(String dateOfBirth) { this.dateOfBirth = dateOfBirth; }
        public String getContactPhoneNumber() { return contactPhoneNumber; }
        public void setContactPhoneNumber(String contactPhoneNumber) { this.contactPhoneNumber = contactPhoneNumber; }
        public String getAddress1() { return address1; }
        public void setAddress1(String address1) { this.address1 = address1; }
        public String getAddress2() { return address2; }
        public void setAddress2(String address2) { this.address2 = address2; }
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
        public String getState() { return state; }
        public void setState(String state) { this.state = state; }
        public String getZipcode() { return zipcode; }
        public void setZipcode(String zipcode) { this.zipcode = zipcode; }
    }
}
