package com.selnonia.generic.myaccountlibrary.oauth2serviceconnection;

/**
 * Token kinds asked for by OauthTokenRequest; the value is the scope sent to the token end point.
 */
public class OauthConstants {
    public static final String RO_TOKEN = "RO";
    public static final String RONS_TOKEN = "RONS";
    public static final String ROLIMITED_TOKEN = "ROLimited";
    public static final String CCU_TOKEN = "CCU";

    public static final String GRANT_PASSWORD = "password";
    public static final String GRANT_REFRESH = "refresh_token";
    public static final String GRANT_CLIENT = "client_credentials";
}
