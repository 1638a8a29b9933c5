package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestValidateAddress;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Checks the address of a number to port: by its fields, or by the id of an address the server
 * offered in its pick list.
 */
public class ValidateAddressRequest extends SpiceRequest<String> {

    private RequestValidateAddress.ValidateAddress address = new RequestValidateAddress.ValidateAddress();

    public ValidateAddressRequest() {
        super(String.class);
    }

    public ValidateAddressRequest setId(String id) {
        address.setId(id);
        return this;
    }

    public ValidateAddressRequest setAddrLine1(String addrLine1) {
        address.setAddrLine1(addrLine1);
        return this;
    }

    public ValidateAddressRequest setAddrLine2(String addrLine2) {
        address.setAddrLine2(addrLine2);
        return this;
    }

    public ValidateAddressRequest setCity(String city) {
        address.setCity(city);
        return this;
    }

    public ValidateAddressRequest setZipCode(String zipCode) {
        address.setZipCode(zipCode);
        return this;
    }

    public ValidateAddressRequest setStateOrProvince(String stateOrProvince) {
        address.setStateOrProvince(stateOrProvince);
        return this;
    }

    public ValidateAddressRequest setCountry(String country) {
        address.setCountry(country);
        return this;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(47, GlobalLibraryValues.getBrand());
        RequestValidateAddress body = new RequestValidateAddress();
        body.setRequest(address);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        body.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(body);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_CCU, url, "POST", jsonString, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
