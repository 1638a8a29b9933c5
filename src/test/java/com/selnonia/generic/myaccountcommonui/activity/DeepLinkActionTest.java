package com.selnonia.generic.myaccountcommonui.activity;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: a deep-linked action is carried out on the linked device's page. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActionTest {

    @Before
    public void setUp() throws Exception {
        start();
        signIn();
    }

    @Test
    public void addAirtimeLinkOpensThePinScreenForTheDevice() {
        Application app = (Application) GlobalLibraryValues.getAppContext().getApplicationContext();
        Intent intent = new Intent(app, HomeActivity.class);
        intent.putExtra("deep_link_action", "deep_link_action_add_airtime");
        intent.putExtra("deep_link_deviceid", MIN);
        Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && !ReUpWithPinActivity.class.getName().equals(next.getComponent().getClassName())) shadowOf(app).getNextStartedActivity();
            return next != null && ReUpWithPinActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(MIN, shadowOf(app).getNextStartedActivity().getStringExtra("Min"));
    }
}
