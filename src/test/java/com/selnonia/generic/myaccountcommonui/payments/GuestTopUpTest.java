package com.selnonia.generic.myaccountcommonui.payments;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpGuestActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithPinActivity;
import com.selnonia.generic.myaccountcommonui.activity.RetentionMatrixActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountServer;

/** Job 29: a signed-out user names a device by phone number and tops it up with a PIN card. */
@RunWith(RobolectricTestRunner.class)
public class GuestTopUpTest {

    private ReUpGuestActivity guest;

    @Before
    public void setUp() throws Exception {
        start();
        // as the login screen's drawer opens it
        Intent intent = new Intent(GlobalLibraryValues.getAppContext(), ReUpGuestActivity.class);
        intent.putExtra("PARENT_CLASS", LoginPopupActivity.class.getName());
        intent.putExtra("Nickname", "Guest");
        intent.putExtra("Calling_Activity", "Login_Activity");
        guest = Robolectric.buildActivity(ReUpGuestActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AccountServer.reseed();
    }

    @Test
    public void guestPinGoesToTheOffersForTheDeviceFound() {
        ((EditText) guest.findViewById(R.id.et_reup_phone_number)).setText(MIN);
        Screens.click(guest, R.id.add_airtime_button);
        ReUpWithPinActivity screen = Screens.next(ReUpWithPinActivity.class);
        ((EditText) screen.findViewById(R.id.et_reup_pin_number)).setText("555566667777888");
        screen.findViewById(R.id.active_reup_pin_button).performClick();
        // the PIN screen is for the device found, and the guest stays signed out
        assertEquals(MIN, screen.getIntent().getStringExtra("Min"));
        assertEquals(ESN, screen.getIntent().getStringExtra("Esn"));
        // the PIN goes on to the offers for that device
        RetentionMatrixActivity offers = Screens.next(RetentionMatrixActivity.class);
        assertEquals("555566667777888", offers.getIntent().getStringExtra("Pin"));
        assertFalse(GlobalOauthValues.isLoggedIn());
    }

    @Test
    public void unknownDeviceShowsTheError() {
        ((EditText) guest.findViewById(R.id.et_reup_phone_number)).setText("3055559999");
        Screens.click(guest, R.id.add_airtime_button);
        String error = Screens.waitDialog(guest);
        assertFalse(error, error.isEmpty());
        assertNull(org.robolectric.Shadows.shadowOf(guest).getNextStartedActivity());
    }
}
