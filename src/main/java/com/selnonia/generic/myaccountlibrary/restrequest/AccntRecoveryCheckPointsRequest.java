package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestAccRecovery;

/**
 * Account recovery: checks the verification code sent to the phone and returns the further checks.
 */
public class AccntRecoveryCheckPointsRequest extends SpiceRequest<String> {

    private String min;
    private String verificationCode;
    private String activationZipCode;

    public AccntRecoveryCheckPointsRequest(String min, String verificationCode, String activationZipCode) {
        super(String.class);
        this.min = min;
        this.verificationCode = verificationCode;
        this.activationZipCode = activationZipCode;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(12, GlobalLibraryValues.getBrand());
        url = String.format(url, min);
        RequestAccRecovery body = new RequestAccRecovery();
        RequestAccRecovery.AccRecovery in = new RequestAccRecovery.AccRecovery();
        in.setVerificationCode(verificationCode);
        in.setActivationZipCode(activationZipCode);
        body.setRequest(in);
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
