package com.selnonia.generic.myaccountlibrary.oauth2serviceconnection;

/**
 * The sign-in state of the app, held in memory only: the RO (or CCP) token, the RONS token, the
 * RO limited token, the client token (CCU), the Facebook token and the account id. Expiries are
 * kept as the clock time (ms) at which a token runs out.
 */
public class GlobalOauthValues {

    private static String authTokenROorCCP;
    private static long expiryROorCCP;
    private static String refreshTokenRO;

    private static String tokenRONS;
    private static long expiryRONS;
    private static String refreshTokenRONS;

    private static String tokenROLimited;
    private static long expiryROLimited;
    private static String refreshTokenROLimited;

    private static String tokenCCU;
    private static long expiryCCU;

    private static String authTokenFB;
    private static String accountId;

    private static boolean isTLS12 = true;

    public static String getAccountId() {
        return accountId;
    }

    public static void setAccountId(String id) {
        accountId = id;
    }

    public static boolean isAccountIdPresent() {
        return accountId != null && !accountId.isEmpty();
    }

    /** Logged in while a user token (RO or RONS) is held. */
    public static boolean isLoggedIn() {
        return authTokenROorCCP != null || tokenRONS != null || tokenROLimited != null;
    }

    public static boolean isTokenRONSPresent() {
        return tokenRONS != null;
    }

    public static void clearTokenRONS() {
        tokenRONS = null;
        expiryRONS = 0;
        refreshTokenRONS = null;
    }

    public static void clearTokenROorCCP() {
        authTokenROorCCP = null;
        expiryROorCCP = 0;
        refreshTokenRO = null;
    }

    public static void clearTokenROLimited() {
        tokenROLimited = null;
        expiryROLimited = 0;
        refreshTokenROLimited = null;
    }

    public static String getAuthTokenROorCCP() {
        return authTokenROorCCP;
    }

    public static void setAuthTokenROorCCP(String token) {
        authTokenROorCCP = token;
    }

    /** @param expiresIn seconds from now, as the token reply's expires_in */
    public static void setExpiryROorCCP(int expiresIn) {
        expiryROorCCP = System.currentTimeMillis() + expiresIn * 1000L;
    }

    public static boolean isExpiredROorCCP() {
        return System.currentTimeMillis() >= expiryROorCCP;
    }

    public static String getRefreshTokenRO() {
        return refreshTokenRO;
    }

    public static void setRefreshTokenRO(String token) {
        refreshTokenRO = token;
    }

    public static String getTokenRONS() {
        return tokenRONS;
    }

    public static void setTokenRONS(String token) {
        tokenRONS = token;
    }

    public static void setExpiryRONS(int expiresIn) {
        expiryRONS = System.currentTimeMillis() + expiresIn * 1000L;
    }

    public static boolean isExpiredRONS() {
        return System.currentTimeMillis() >= expiryRONS;
    }

    public static String getRefreshTokenRONS() {
        return refreshTokenRONS;
    }

    public static void setRefreshTokenRONS(String token) {
        refreshTokenRONS = token;
    }

    public static String getTokenROLimited() {
        return tokenROLimited;
    }

    public static void setTokenROLimited(String token) {
        tokenROLimited = token;
    }

    public static void setExpiryROLimited(int expiresIn) {
        expiryROLimited = System.currentTimeMillis() + expiresIn * 1000L;
    }

    public static boolean isExpiredROLimited() {
        return System.currentTimeMillis() >= expiryROLimited;
    }

    public static String getRefreshTokenROLimited() {
        return refreshTokenROLimited;
    }

    public static void setRefreshTokenROLimited(String token) {
        refreshTokenROLimited = token;
    }

    public static String getTokenCCU() {
        return System.currentTimeMillis() < expiryCCU ? tokenCCU : null;
    }

    public static void setTokenCCU(String token, int expiresIn) {
        tokenCCU = token;
        expiryCCU = System.currentTimeMillis() + expiresIn * 1000L;
    }

    public static String getAuthTokenFB() {
        return authTokenFB;
    }

    public static void setAuthTokenFB(String token) {
        authTokenFB = token;
    }

    public static boolean getIsTLS12() {
        return isTLS12;
    }

    /** Forgets every user token and the account id (the client token stays). */
    public static void logoff() {
        clearTokenROorCCP();
        clearTokenRONS();
        clearTokenROLimited();
        authTokenFB = null;
        accountId = null;
    }
}
