package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestPhoneRegister;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

/**
 * Registers a brought phone with its SIM, brand and carrier.
 */
public class ActivationPhoneRegister extends SpiceRequest<String> {

    private String imeiMeid;
    private String sim;
    private String brand;
    private String carrier;
    private String zipCode;

    public ActivationPhoneRegister(String imeiMeid, String sim, String brand, String carrier, String zipCode) {
        super(String.class);
        this.imeiMeid = imeiMeid;
        this.sim = sim;
        this.brand = brand;
        this.carrier = carrier;
        this.zipCode = zipCode;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(64, GlobalLibraryValues.getBrand());
        RequestPhoneRegister body = new RequestPhoneRegister();
        RequestPhoneRegister.PhoneRegister register = new RequestPhoneRegister.PhoneRegister();
        register.setImeiMeid(imeiMeid);
        register.setSim(sim);
        register.setBrand(brand);
        register.setCarrier(carrier);
        register.setZipCode(zipCode);
        body.setRequest(register);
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
