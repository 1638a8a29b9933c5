package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestFacebookLink;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;

/**
 * Asks whether the Facebook sign-in is linked to an account (the answer then carries an RO token).
 */
public class CheckLinkStatusRequest extends SpiceRequest<String> {


    public CheckLinkStatusRequest() {
        super(String.class);
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(1, GlobalLibraryValues.getBrand());
        RequestFacebookLink body = new RequestFacebookLink();
        RequestFacebookLink.FacebookLink in = new RequestFacebookLink.FacebookLink();
        in.setFacebookToken(GlobalOauthValues.getAuthTokenFB());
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
