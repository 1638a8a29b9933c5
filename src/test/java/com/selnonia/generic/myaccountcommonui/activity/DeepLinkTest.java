package com.selnonia.generic.myaccountcommonui.activity;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An app link opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void setUp() throws Exception {
        start();
        signIn();
    }

    private static UADeepLinkActivity follow(String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myaccount://deeplink/" + path));
        return Robolectric.buildActivity(UADeepLinkActivity.class, link).setup().get();
    }

    @Test
    public void profileLinkOpensTheProfile() {
        UADeepLinkActivity deepLink = follow("profile");
        waitFor(() -> shadowOf(deepLink).peekNextStartedActivity() != null);
        assertEquals(ContactInfoProfileActivity.class.getName(), shadowOf(deepLink).getNextStartedActivity().getComponent().getClassName());
    }
}
