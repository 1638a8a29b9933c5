package com.selnonia.generic.myaccountcommonui.payments;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.EditText;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.CompletedTransactionActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpGuestActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCBillingBreakdownActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithPinActivity;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationViewHolder;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationDrawerItemCalls;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountServer;

/** A signed-out user names a device by phone number, then tops it up with a PIN card or buys a plan with a guest card. */
@RunWith(RobolectricTestRunner.class)
public class GuestTopUpTest {

    private ReUpGuestActivity guest;

    @Before
    public void setUp() throws Exception {
        start();
        guest = openGuestScreen(NavigationViewHolder.REUP_GUEST_LOGIN);
    }

    /** Opens the guest screen from the drawer item, as a signed-out user does. */
    private static ReUpGuestActivity openGuestScreen(int drawerItem) {
        Screens.forgetStarted();
        new NavigationDrawerItemCalls(openLogin()).initiateCall(drawerItem);
        return Screens.next(ReUpGuestActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        AccountServer.reseed();
    }

    @Test
    public void guestPinTopsUpTheDeviceFound() {
        ((EditText) guest.findViewById(R.id.et_reup_phone_number)).setText(MIN);
        Screens.click(guest, R.id.add_airtime_button);
        ReUpWithPinActivity screen = Screens.next(ReUpWithPinActivity.class);
        ((EditText) screen.findViewById(R.id.et_reup_pin_number)).setText("555566667777888");
        screen.findViewById(R.id.active_reup_pin_button).performClick();
        // the PIN screen is for the device found, and the guest stays signed out
        assertEquals(MIN, screen.getIntent().getStringExtra("Min"));
        assertEquals(ESN, screen.getIntent().getStringExtra("Esn"));
        // the PIN goes on to the offers for that device, and from them to the receipt
        Screens.takeOffer();
        CompletedTransactionActivity receipt = Screens.next(CompletedTransactionActivity.class);
        assertTrue(Screens.shown(receipt).contains("1 GB of data"));
        assertEquals("205", AccountServer.get().device("esn", ESN).path("servicePlanId").asText());
        assertFalse(GlobalOauthValues.isLoggedIn());
    }

    @Test
    public void guestBuysAPlanWithAGuestCard() {
        // the home screen's drawer item offers buying too
        guest = openGuestScreen(NavigationViewHolder.ADD_AIR_TIME);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.buy_airtime_button).getVisibility());
        ((EditText) guest.findViewById(R.id.et_reup_phone_number)).setText(MIN);
        ReUpWithCCActivity pay = Screens.payForPlan(guest, 1);
        Spinner spinner = pay.findViewById(R.id.reupcc_ccpayment_spinner);
        // the guest card is entered and handed back, not stored
        Screens.enterGuestCard(pay, spinner);
        assertTrue(spinner.getSelectedItem().toString().contains("1881(GUEST)"));
        ((EditText) pay.findViewById(R.id.reupcc_cvv)).setText("123");
        // the add-on was offered four times already: the offers come next
        Screens.click(pay, R.id.reupcc_continue);
        Screens.takeOffer();
        ReUpWithCCBillingBreakdownActivity bill = Screens.next(ReUpWithCCBillingBreakdownActivity.class);
        Screens.waitFor(() -> ((TextView) bill.findViewById(R.id.bb_totalcharges_value)).getText().length() > 0);
        AccountServer.setPaid(true);
        Screens.click(bill, R.id.confirmpurchaseBtn);
        CompletedTransactionActivity receipt = Screens.next(CompletedTransactionActivity.class);
        String shown = Screens.shown(receipt);
        assertTrue(shown, shown.contains("5 GB of data") && shown.contains("VISA ending in 1881"));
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
