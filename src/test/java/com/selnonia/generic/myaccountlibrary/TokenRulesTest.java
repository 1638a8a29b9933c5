package com.selnonia.generic.myaccountlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.restrequest.AccountDetailsRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.EditNickNameRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.OauthTokenRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateDeviceRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How SetupHttpURLConnection attaches, refreshes and gives up tokens: the texts it throws are the
 * ones BaseUIActivity.requestFailureExceptionCheck sends to the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRulesTest {

    private StandInSpice spice;

    @Before
    public void setUp() throws Exception {
        spice = new StandInSpice();
    }

    @After
    public void tearDown() {
        spice.stop();
    }

    private static String failure(SpiceRequest<String> request) {
        try {
            request.loadDataFromNetwork();
        } catch (Exception e) {
            return e.toString();
        }
        fail("the request went through");
        return null;
    }

    @Test
    public void missingTokensAreNamed() {
        assertTrue(failure(new AccountDetailsRequest("100200300")).contains("No RONS Token Available"));
        assertTrue(failure(new EditNickNameRequest("356938035643809", "", "x", "100200300")).contains("No RO CCP Auth Token"));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndThenRefused() throws Exception {
        new OauthTokenRequest(StandInSpice.USER, StandInSpice.PASSWORD, OauthConstants.RONS_TOKEN).loadDataFromNetwork();
        String first = GlobalOauthValues.getTokenRONS();
        String refresh = GlobalOauthValues.getRefreshTokenRONS();

        GlobalOauthValues.setExpiryRONS(0);
        new AccountDetailsRequest("100200300").loadDataFromNetwork();
        assertNotEquals(first, GlobalOauthValues.getTokenRONS());

        // the refresh token was used up by the refresh
        GlobalOauthValues.setRefreshTokenRONS(refresh);
        GlobalOauthValues.setExpiryRONS(0);
        assertTrue(failure(new AccountDetailsRequest("100200300")).contains("RONS Refresh Token Expired-Failure 400"));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsSendsToSignIn() {
        GlobalOauthValues.setTokenRONS("forgotten");
        GlobalOauthValues.setExpiryRONS(3600);
        assertTrue(failure(new AccountDetailsRequest("100200300")).contains("RONS Token Request Failed"));
        assertFalse(GlobalOauthValues.isTokenRONSPresent());
    }

    @Test
    public void aClientTokenTheServerNoLongerKnowsIsFetchedAgainOnTheNextCall() throws Exception {
        GlobalOauthValues.setTokenCCU("forgotten", 3600);
        assertTrue(failure(new ValidateDeviceRequest("3055550101", "356938035643809")).contains("CCU Token Request Failed"));
        new ValidateDeviceRequest("3055550101", "356938035643809").loadDataFromNetwork();
        assertNotEquals("forgotten", GlobalOauthValues.getTokenCCU());
    }
}
