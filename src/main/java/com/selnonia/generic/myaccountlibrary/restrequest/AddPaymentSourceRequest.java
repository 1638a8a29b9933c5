package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestAddPaymentSource;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Adds a card to an account.
 */
public class AddPaymentSourceRequest extends SpiceRequest<String> {

    private String accountId;
    private String ccNickName;
    private String ccType;
    private String paymentSourceType;
    private String ccNumber;
    private String expirationMonth;
    private String expirationYear;
    private String firstName;
    private String lastName;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    private String contactNumber;
    private boolean isDefault;

    public AddPaymentSourceRequest(String accountId, String ccNickName, String ccType, String paymentSourceType, String ccNumber, String expirationMonth, String expirationYear, String firstName, String lastName, String addressLine1, String addressLine2, String city, String state, String zipCode, String country, String contactNumber, boolean isDefault) {
        super(String.class);
        this.accountId = accountId;
        this.ccNickName = ccNickName;
        this.ccType = ccType;
        this.paymentSourceType = paymentSourceType;
        this.ccNumber = ccNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.firstName = firstName;
        this.lastName = lastName;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
        this.country = country;
        this.contactNumber = contactNumber;
        this.isDefault = isDefault;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(40, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId);
        RequestAddPaymentSource body = new RequestAddPaymentSource();
        RequestAddPaymentSource.AddPaymentSource card = new RequestAddPaymentSource.AddPaymentSource();
        card.setCcNickName(ccNickName);
        card.setCcType(ccType);
        card.setPaymentSourceType(paymentSourceType);
        card.setCcNumber(ccNumber);
        card.setCcExpirationMonth(expirationMonth);
        card.setCcExpirationYear(expirationYear);
        card.setFirstName(firstName);
        card.setLastName(lastName);
        card.setAddressLine1(addressLine1);
        card.setAddressLine2(addressLine2);
        card.setCity(city);
        card.setState(state);
        card.setZipCode(zipCode);
        card.setCountry(country);
        card.setContactNumber(contactNumber);
        card.setDefaultSource(isDefault);
        body.setRequest(card);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        body.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(body);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "POST", jsonString, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
