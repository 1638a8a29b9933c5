package com.selnonia.generic.myaccountlibrary.restrequest;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import java.net.URLEncoder;

/**
 * Signs in with user name and password for a token of the given kind (OauthConstants.RO_TOKEN,
 * RONS_TOKEN or ROLIMITED_TOKEN). The token, its expiry, refresh token and account id are stored
 * in GlobalOauthValues; the listeners get the token reply. A refused sign-in fails the request.
 */
public class OauthTokenRequest extends SpiceRequest<String> {

    private String username;
    private String password;
    private String tokenType;

    public OauthTokenRequest(String username, String password, String tokenType) {
        super(String.class);
        this.username = username;
        this.password = password;
        this.tokenType = tokenType;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String grant = "grant_type=" + OauthConstants.GRANT_PASSWORD
                + "&username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        return SetupHttpURLConnection.requestToken(tokenType, grant);
    }
}
