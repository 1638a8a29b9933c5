package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCreateAccount;

/**
 * Creates a new account with its login, security question and PIN, for the device that the
 * caller names (when it names one).
 */
public class CreateAccountRequest extends SpiceRequest<String> {

    private RequestCreateAccount.NewAccount account = new RequestCreateAccount.NewAccount();

    public CreateAccountRequest(String email, String password, String securityQuestionId, String securityAnswer, String securityPin,
                                String min, String esn, String sim, String zipcode, String accountId) {
        super(String.class);
        account.setEmail(email);
        account.setPassword(password);
        account.setSecurityQuestionId(securityQuestionId);
        account.setSecurityAnswer(securityAnswer);
        account.setSecurityPin(securityPin);
        account.setMin(min);
        account.setEsn(esn);
        account.setSim(sim);
        account.setZipcode(zipcode);
        account.setAccountId(accountId);
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(69, GlobalLibraryValues.getBrand());
        RequestCreateAccount body = new RequestCreateAccount();
        body.setRequest(account);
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
