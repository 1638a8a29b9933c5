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
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;

/** Signing in without typing the password. */
@RunWith(RobolectricTestRunner.class)
public class SignInWaysTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void savedSmartLockCredentialSignsInAtStart() {
        GoogleApiClient client = new GoogleApiClient.Builder(GlobalLibraryValues.getAppContext()).addApi(Auth.CREDENTIALS_API).build();
        Auth.CredentialsApi.save(client, new Credential.Builder(USER).setPassword(PASSWORD).build());
        HomeActivity first = launchHome().get();
        LoginPopupActivity login = startNext(first, LoginPopupActivity.class);
        waitFor(() -> GlobalOauthValues.isLoggedIn() && GlobalOauthValues.isAccountIdPresent() && login.isFinishing());
        HomeActivity home = startNext(login, HomeActivity.class);
        View pager = home.findViewById(R.id.sim_pager);
        waitFor(() -> pager.getVisibility() == View.VISIBLE && !visibleTexts(pager).isEmpty());
        assertTrue(visibleTexts(pager).toString(), visibleTexts(pager).stream().anyMatch(t -> t.contains("Family")));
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
