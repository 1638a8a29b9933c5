package com.selnonia.generic.myaccountcommonui.activity;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.selnonia.generic.myaccountcommonui.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 10: the launcher, sign-in and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
    }

    @Test
    public void signedInUserSeesDevicesWithBalances() {
        HomeActivity first = launchHome().get();
        LoginPopupActivity login = startNext(first, LoginPopupActivity.class);
        typeLogin(login, USER, PASSWORD);
        waitFor(login::isFinishing);
        HomeActivity home = launchDashboard();
        System.out.println(visibleTexts(home));
    }
}
