package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestAccRecovery;

/**
 * Account recovery: checks the answers (PIN, question, payment source, zip code) and returns the account.
 */
public class AccntRecoveryValidateRequest extends SpiceRequest<String> {

    private String min;
    private String securityPin;
    private String securityQuestion;
    private String securityAnswer;
    private String paymentSource;
    private String securityZipCode;

    public AccntRecoveryValidateRequest(String min, String securityPin, String securityQuestion, String securityAnswer, String paymentSource, String securityZipCode) {
        super(String.class);
        this.min = min;
        this.securityPin = securityPin;
        this.securityQuestion = securityQuestion;
        this.securityAnswer = securityAnswer;
        this.paymentSource = paymentSource;
        this.securityZipCode = securityZipCode;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(13, GlobalLibraryValues.getBrand());
        url = String.format(url, min);
        RequestAccRecovery body = new RequestAccRecovery();
        RequestAccRecovery.AccRecovery in = new RequestAccRecovery.AccRecovery();
        in.setSecurityPin(securityPin);
        in.setSecurityQuestion(securityQuestion);
        in.setSecurityAnswer(securityAnswer);
        in.setPaymentSource(paymentSource);
        in.setSecurityZipCode(securityZipCode);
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
