// Stand-in for the Facebook SDK's AccessToken, not the vendor's code: the stand-in never signs
// anyone in, so there is no current token.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
