package com.selnonia.generic.myaccountcommonui.activity;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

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
}
