// Stand-in for the Facebook SDK's AccessToken, not the vendor's code: the current token is the
// one that the last login gave, until logging out clears it.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
