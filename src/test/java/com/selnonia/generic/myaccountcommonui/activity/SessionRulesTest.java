package com.selnonia.generic.myaccountcommonui.activity;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.account.AccountServer;

/** An OTA-pending device resolved, the idle log-off, and the session rules the dashboard's requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        start();
        signIn();
        home = launchDashboard();
    }

    @Test
    public void otaPendingDeviceIsResolved() {
        home.performOTAPendingRequest("3055550102", "990000862471854");
        waitFor(() -> !AccountServer.get().device("esn", "990000862471854").path("otaPending").asBoolean());
    }

    @Test
    public void tenIdleMinutesLogOff() {
        home.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(GlobalOauthValues.isLoggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(GlobalOauthValues.isLoggedIn());
    }

    @Test
    public void lostTokenSendsTheUserToLogin() {
        GlobalOauthValues.logoff();
        home.performEditNickNameRequest(ESN, MIN, "Work phone");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginPopupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Jane's phone", AccountServer.get().device("esn", ESN).path("nickName").asText());
    }
}
