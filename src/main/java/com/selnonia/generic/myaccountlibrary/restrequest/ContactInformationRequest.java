package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestContactInformation;

/**
 * Changes the contact information of the account.
 */
public class ContactInformationRequest extends SpiceRequest<String> {

    private String accountId;
    private String firstName;
    private String password;
    private String lastName;
    private String dateOfBirth;
    private String contactPhoneNumber;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipcode;

    public ContactInformationRequest(String accountId, String firstName, String password, String lastName, String dateOfBirth, String contactPhoneNumber, String address1, String address2, String city, String state, String zipcode) {
        super(String.class);
        this.accountId = accountId;
        this.firstName = firstName;
        this.password = password;
        this.lastName = lastName;
        this.dateOfBirth = dateOfBirth;
        this.contactPhoneNumber = contactPhoneNumber;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.state = state;
        this.zipcode = zipcode;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(10, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId);
        RequestContactInformation body = new RequestContactInformation();
        RequestContactInformation.ContactInformation in = new RequestContactInformation.ContactInformation();
        in.setFirstName(firstName);
        in.setLastName(lastName);
        in.setPassword(password);
        in.setDateOfBirth(dateOfBirth);
        in.setContactPhoneNumber(contactPhoneNumber);
        in.setAddress1(address1);
        in.setAddress2(address2);
        in.setCity(city);
        in.setState(state);
        in.setZipcode(zipcode);
        body.setRequest(in);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        body.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(body);
        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "PUT", jsonString, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
