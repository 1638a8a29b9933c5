package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestLoginInformation;

/**
 * Changes the login: e-mail, password, security PIN, question and answer (null parts stay as they are).
 */
public class LoginInformationRequest extends SpiceRequest<String> {

    private String accountId;
    private String email;
    private String password;
    private String newPassword;
    private String securityPin;
    private String securityQuestionId;
    private String securityAnswer;

    public LoginInformationRequest(String accountId, String email, String password, String newPassword, String securityPin, String securityQuestionId, String securityAnswer) {
        super(String.class);
        this.accountId = accountId;
        this.email = email;
        this.password = password;
        this.newPassword = newPassword;
        this.securityPin = securityPin;
        this.securityQuestionId = securityQuestionId;
        this.securityAnswer = securityAnswer;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(4, GlobalLibraryValues.getBrand());
        url = String.format(url, accountId);
        RequestLoginInformation body = new RequestLoginInformation();
        RequestLoginInformation.LoginInformation in = new RequestLoginInformation.LoginInformation();
        in.setEmail(email);
        in.setPassword(password);
        in.setNewPassword(newPassword);
        in.setSecurityPin(securityPin);
        in.setSecurityQuestionId(securityQuestionId);
        in.setSecurityAnswer(securityAnswer);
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
