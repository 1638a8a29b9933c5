package com.selnonia.generic.myaccountlibrary.restserviceconnection;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.R;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.Response;
import com.selnonia.generic.myaccountlibrary.restrequest.RestfulURL;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends one REST call: attaches the token of the given kind (refreshing it when it has run out,
 * fetching the client token for CCU), writes the JSON body and returns the answer's body.
 * Token problems are thrown with the texts that BaseUIActivity.requestFailureExceptionCheck
 * turns into a new sign-in.
 */
public class SetupHttpURLConnection {

    public static final String OAUTH_TYPE_RO = "RO";
    public static final String OAUTH_TYPE_RONS = "RONS";
    public static final String OAUTH_TYPE_CCU = "CCU";

    private final String oauthType;
    private final String url;
    private final String method;
    private final String body;
    private final String className;

    public SetupHttpURLConnection(String oauthType, String url, String method, String body, String className) {
        this.oauthType = oauthType;
        this.url = url;
        this.method = method;
        this.body = body;
        this.className = className;
    }

    public String executeRequest() throws Exception {
        String token = token(oauthType);
        HttpsURLConnection connection = new HttpsEstablishProdutionServerConnection().SetupConnection(url);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Accept", "application/json");
        write(connection, body, "application/json");
        Response response = new Response(connection);
        int status = response.getResponseStatusCode();
        if (status == HttpsURLConnection.HTTP_UNAUTHORIZED) {
            // the server no longer knows the token: drop it so that the next sign-in or call starts clean
            if (OAUTH_TYPE_CCU.equals(oauthType)) {
                GlobalOauthValues.setTokenCCU(null, 0);
            } else if (OAUTH_TYPE_RONS.equals(oauthType)) {
                GlobalOauthValues.clearTokenRONS();
            } else if (OAUTH_TYPE_RO.equals(oauthType)) {
                GlobalOauthValues.clearTokenROorCCP();
            }
            throw new UnexpectedException(oauthType + " Token Request Failed");
        }
        if (status != HttpsURLConnection.HTTP_OK) {
            throw new UnexpectedException(className + ": HTTP " + status + " from " + url);
        }
        return response.getResponseString();
    }

    /** The token for a call of the given kind, refreshed or fetched when needed. */
    static String token(String type) throws Exception {
        if (OAUTH_TYPE_CCU.equals(type)) {
            String token = GlobalOauthValues.getTokenCCU();
            if (token == null) {
                requestToken(OauthConstants.CCU_TOKEN, "grant_type=" + OauthConstants.GRANT_CLIENT);
                token = GlobalOauthValues.getTokenCCU();
            }
            return token;
        }
        // a Facebook sign-in holds only the account token that its link check gave
        if (OAUTH_TYPE_RONS.equals(type) && (GlobalOauthValues.getTokenRONS() != null || GlobalOauthValues.getAuthTokenROorCCP() == null)) {
            if (GlobalOauthValues.getTokenRONS() == null) {
                throw new UnexpectedException("No RONS Token Available");
            }
            if (GlobalOauthValues.isExpiredRONS()) {
                refresh(OauthConstants.RONS_TOKEN, GlobalOauthValues.getRefreshTokenRONS(), "No RONS Refresh Token Available");
            }
            return GlobalOauthValues.getTokenRONS();
        }
        if (GlobalOauthValues.getAuthTokenROorCCP() != null) {
            if (GlobalOauthValues.isExpiredROorCCP()) {
                refresh(OauthConstants.RO_TOKEN, GlobalOauthValues.getRefreshTokenRO(), "No RO Refresh Token Available");
            }
            return GlobalOauthValues.getAuthTokenROorCCP();
        }
        if (GlobalOauthValues.getTokenROLimited() != null) {
            if (GlobalOauthValues.isExpiredROLimited()) {
                refresh(OauthConstants.ROLIMITED_TOKEN, GlobalOauthValues.getRefreshTokenROLimited(), "No RO Limited Refresh Token Available");
            }
            return GlobalOauthValues.getTokenROLimited();
        }
        throw new UnexpectedException("No RO CCP Auth Token");
    }

    private static void refresh(String scope, String refreshToken, String missing) throws Exception {
        if (refreshToken == null) {
            throw new UnexpectedException(missing);
        }
        try {
            requestToken(scope, "grant_type=" + OauthConstants.GRANT_REFRESH + "&refresh_token=" + encode(refreshToken));
        } catch (TokenRefusedException e) {
            throw new UnexpectedException(scope + " Refresh Token Expired-Failure " + e.status);
        }
    }

    /**
     * Asks the token end point for a token of the given scope with the given grant, stores it in
     * GlobalOauthValues and returns the reply. A refusal throws TokenRefusedException.
     */
    public static String requestToken(String scope, String grant) throws Exception {
        String clientId = GlobalLibraryValues.getAppContext().getString(R.string.rest_client_id);
        String form = grant + "&scope=" + encode(scope) + "&client_id=" + encode(clientId);
        HttpsURLConnection connection = new HttpsEstablishProdutionServerConnection()
                .SetupConnection(RestfulURL.getUrl(0, GlobalLibraryValues.getBrand()));
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Accept", "application/json");
        write(connection, form, "application/x-www-form-urlencoded");
        Response response = new Response(connection);
        if (response.getResponseStatusCode() != HttpsURLConnection.HTTP_OK) {
            throw new TokenRefusedException(scope, response.getResponseStatusCode());
        }
        String reply = response.getResponseString();
        JsonNode json = new ObjectMapper().readTree(reply);
        String token = json.path("access_token").asText(null);
        String refreshToken = json.path("refresh_token").asText(null);
        int expiresIn = json.path("expires_in").asInt();
        if (token == null) {
            throw new TokenRefusedException(scope, response.getResponseStatusCode());
        }
        if (OauthConstants.CCU_TOKEN.equals(scope)) {
            GlobalOauthValues.setTokenCCU(token, expiresIn);
        } else if (OauthConstants.RONS_TOKEN.equals(scope)) {
            GlobalOauthValues.setTokenRONS(token);
            GlobalOauthValues.setExpiryRONS(expiresIn);
            if (refreshToken != null) GlobalOauthValues.setRefreshTokenRONS(refreshToken);
        } else if (OauthConstants.ROLIMITED_TOKEN.equals(scope)) {
            GlobalOauthValues.setTokenROLimited(token);
            GlobalOauthValues.setExpiryROLimited(expiresIn);
            if (refreshToken != null) GlobalOauthValues.setRefreshTokenROLimited(refreshToken);
        } else {
            GlobalOauthValues.setAuthTokenROorCCP(token);
            GlobalOauthValues.setExpiryROorCCP(expiresIn);
            if (refreshToken != null) GlobalOauthValues.setRefreshTokenRO(refreshToken);
        }
        if (json.hasNonNull("account_id")) {
            GlobalOauthValues.setAccountId(json.get("account_id").asText());
        }
        return reply;
    }

    private static void write(HttpsURLConnection connection, String content, String type) throws Exception {
        if (content != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** The token end point answered with something other than a token. */
    public static class TokenRefusedException extends UnexpectedException {
        public final int status;

        public TokenRefusedException(String scope, int status) {
            super(scope + " token refused: HTTP " + status);
            this.status = status;
        }
    }
}
