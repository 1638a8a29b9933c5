package com.selnonia.generic.myaccountcommonui.activity;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.fragment.LoggedInFacebookPopupFragment;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import standin.account.AccountServer;

/** Signing in without typing the password. */
@RunWith(RobolectricTestRunner.class)
public class SignInWaysTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.user");
    }

    @Test
    public void savedSmartLockCredentialSignsInAtStart() {
        GoogleApiClient client = new GoogleApiClient.Builder(GlobalLibraryValues.getAppContext()).addApi(Auth.CREDENTIALS_API).build();
        Auth.CredentialsApi.save(client, new Credential.Builder(USER).setPassword(PASSWORD).build());
        HomeActivity first = launchHome().get();
        LoginPopupActivity login = startNext(first, LoginPopupActivity.class);
        waitFor(() -> GlobalOauthValues.isLoggedIn() && GlobalOauthValues.isAccountIdPresent() && login.isFinishing());
        View pager = waitForDevices(startNext(login, HomeActivity.class));
        assertTrue(visibleTexts(pager).toString(), visibleTexts(pager).stream().anyMatch(t -> t.contains("Family")));
    }

    /** Taps "Log in with Facebook" as the Facebook user named: token,id,first name,last name,e-mail. */
    private static LoginPopupActivity facebookLogin(String user) {
        System.setProperty("facebook.user", user);
        LoginPopupActivity login = openLogin();
        login.findViewById(R.id.login_fb_button).performClick();
        return login;
    }

    /** A token that no account holds: the link screen, then Omar's e-mail and password. */
    private static LoginPopupActivity linkOmar(String profileEmail) {
        LoginPopupActivity login = facebookLogin("fb-token-omar,2002,Omar,Haddad," + profileEmail);
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoggedInFacebookPopupFragment);
        typeLogin(login, OTHER_USER, OTHER_PASSWORD);
        return login;
    }

    @Test
    public void linkedFacebookTokenSignsIn() {
        LoginPopupActivity login = facebookLogin("fb-token-jane,1001,Jane,Rivera,jane@example.com");
        waitFor(() -> GlobalOauthValues.isLoggedIn() && login.isFinishing());
        assertEquals("100200300", GlobalOauthValues.getAccountId());
        waitForDevices(startNext(login, HomeActivity.class));
    }

    @Test
    public void unlinkedFacebookTokenLinksTheAccountSignedIn() {
        LoginPopupActivity login = linkOmar(OTHER_USER);
        waitFor(() -> GlobalOauthValues.isLoggedIn() && login.isFinishing());
        assertEquals("fb-token-omar", AccountServer.get().account("100200400").path("facebookToken").asText());
    }

    @Test
    public void differingFacebookEmailOffersTheChoice() {
        LoginPopupActivity login = linkOmar("omar.h@example.com");
        waitFor(() -> visibleTexts(login).containsAll(Arrays.asList("omar.h@example.com", OTHER_USER)));
    }

    @Test
    public void matchingFingerSignsInWithTheStoredPassword() {
        LoginPopupActivity login = fingerprintLoginAtNextStart();
        finger().authenticationSucceeds();
        waitFor(() -> GlobalOauthValues.isLoggedIn() && GlobalOauthValues.isAccountIdPresent() && login.isFinishing());
    }

    @Test
    public void unmatchedFingerIsTurnedAway() {
        LoginPopupActivity login = fingerprintLoginAtNextStart();
        finger().authenticationFails();
        idle();
        assertFalse(GlobalOauthValues.isLoggedIn() || login.isFinishing());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "AuthenticationFailed: AuthenticationFailed".equals(l.msg)));
    }

    /** Ticks "Use fingerprint to log in" and signs in, logs off, starts again: the login screen waits for a finger. */
    private LoginPopupActivity fingerprintLoginAtNextStart() {
        Application app = (Application) GlobalLibraryValues.getAppContext();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        finger().setHasEnrolledFingerprints(true);
        LoginPopupActivity first = openLogin();
        ((CheckBox) first.findViewById(R.id.touchid_chk)).setChecked(true);
        typeLogin(first, USER, PASSWORD);
        waitFor(() -> GlobalOauthValues.isLoggedIn() && first.isFinishing());
        GlobalOauthValues.logoff();
        clearStarted();
        return startNext(launchHome().get(), LoginPopupActivity.class);
    }

    private static ShadowFingerprintManager finger() {
        return Shadow.extract(GlobalLibraryValues.getAppContext().getSystemService(Context.FINGERPRINT_SERVICE));
    }
}
