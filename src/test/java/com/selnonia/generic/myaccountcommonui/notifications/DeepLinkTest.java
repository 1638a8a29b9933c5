package com.selnonia.generic.myaccountcommonui.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.selnonia.generic.myaccountcommonui.AppTestSupport;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpGuestActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithPinActivity;
import com.selnonia.generic.myaccountcommonui.activity.UADeepLinkActivity;
import com.selnonia.generic.myaccountcommonui.mapping.MappingStoreMapActivity;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The deep links of a push (myaccount://deeplink/ACTION): top-up for the push's device, store locator, guest top-up. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        CommonUIGlobalValues.setUaDeviceId("");
    }

    @Test
    public void addAirtimeLinkOpensTheTopUpForThePushsDevice() {
        AppTestSupport.signIn();
        PushTest.push("m7", "Add airtime now", AppTestSupport.MIN, "No");
        UADeepLinkActivity link = SupportTest.deepLink("addAirtime");
        AppTestSupport.waitFor(link::isFinishing);
        Intent toHome = shadowOf(link).getNextStartedActivity();
        assertEquals(AppTestSupport.MIN, toHome.getStringExtra("deep_link_deviceid"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        Intent[] topUp = new Intent[1];
        AppTestSupport.waitFor(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && ReUpWithPinActivity.class.getName().equals(next.getComponent().getClassName())) topUp[0] = next;
            return topUp[0] != null;
        });
        assertEquals(AppTestSupport.MIN, topUp[0].getStringExtra("Min"));
        assertEquals(AppTestSupport.ESN, topUp[0].getStringExtra("Esn"));
    }

    @Test
    public void storeLocatorAndGuestTopUpLinksWithoutSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestSupport.startNext(SupportTest.deepLink("storeLocator"), MappingStoreMapActivity.class);
        Intent guest = shadowOf(SupportTest.deepLink("addAirtime")).getNextStartedActivity();
        assertEquals(ReUpGuestActivity.class.getName(), guest.getComponent().getClassName());
    }
}
