package com.selnonia.generic.myaccountcommonui.activation;

import static com.selnonia.generic.myaccountcommonui.activation.FlowSteps.*;
import static org.junit.Assert.*;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationFlowControlActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationTypeActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectAndCheckMinActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectPinActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectSimcardActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectZipActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceConfigurationActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.PurchaseOptionActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.TransactionSummaryActivty;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPImeiMeidEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

/** A new phone activated from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class NewPhoneActivationTest {

    /** A seeded new phone without a SIM and a seeded new SIM, from the drawer to the check of a new number at the zip code. */
    private static CollectAndCheckMinActivity newNumberAt(String zipCode) throws Exception {
        BYOPImeiMeidEntryActivity entry = activateFromDrawer(dashboard(), "013456789012352");
        CollectSimcardActivity sim = next(entry, CollectSimcardActivity.class);
        type(sim, R.id.Entersim_edt, "8901260999999990001");
        tap(sim, R.id.enter_sim_btn);
        ActivationTypeActivity kind = next(sim, ActivationTypeActivity.class);
        tap(kind, R.id.newPhonenumber_btn);
        CollectZipActivity zip = next(kind, CollectZipActivity.class);
        type(zip, R.id.collect_edt, zipCode);
        tap(zip, R.id.zip_continue_btn);
        return next(zip, CollectAndCheckMinActivity.class);
    }

    /** From the checkout, chooses to pay with a PIN and returns the PIN screen. */
    private static CollectPinActivity pinScreen(ActivationFlowControlActivity checkout) throws Exception {
        PurchaseOptionActivity options = next(checkout, PurchaseOptionActivity.class);
        tap(options, R.id.add_airtime_pin_btn);
        answer(checkout, options);
        return next(checkout, CollectPinActivity.class);
    }

    /** A new number where there is coverage, paid with a seeded PIN: the summary shows it. */
    @Test
    public void newPhoneWithSimAndPinEndsOnSummaryWithItsNewNumber() throws Exception {
        ActivationFlowControlActivity checkout = next(newNumberAt("33101"), ActivationFlowControlActivity.class);
        CollectPinActivity pin = pinScreen(checkout);
        type(pin, R.id.pin_number_edt, "777788889999000");
        tap(pin, R.id.continue_pin_btn);
        answer(checkout, pin);
        DeviceConfigurationActivity setup = next(checkout, DeviceConfigurationActivity.class);
        tap(setup, R.id.continue_instructions_btn);
        TransactionSummaryActivty summary = next(setup, TransactionSummaryActivty.class);

        String number = numberOf("013456789012352");
        assertEquals(10, number.length());
        assertTrue(((TextView) summary.findViewById(R.id.txtPhNumber)).getText().toString().replaceAll("\\D", "").equals(number));
        assertEquals("Unlimited 35", ((TextView) summary.findViewById(R.id.txtPlanName)).getText().toString());
    }

    /** A promo code typed beside the PIN, without opening its dialog, is checked on "continue" and the PIN check goes on. */
    @Test
    public void promoTypedBesideThePinIsCheckedAndThePinGoesOn() throws Exception {
        ActivationFlowControlActivity checkout = next(newNumberAt("33101"), ActivationFlowControlActivity.class);
        CollectPinActivity pin = pinScreen(checkout);
        type(pin, R.id.pin_number_edt, "777788889999000");
        type(pin, R.id.promocode_edt, "BONUS1GB");
        tap(pin, R.id.continue_pin_btn);
        answer(checkout, pin);
        assertNotNull(next(checkout, DeviceConfigurationActivity.class));
    }

    /** A zip code without coverage gets no new number: the check shows the "not qualified" error and goes no further. */
    @Test
    public void newNumberWhereThereIsNoCoverageIsRefused() throws Exception {
        CollectAndCheckMinActivity check = newNumberAt("59801");
        assertTrue(error(check), error(check).contains(check.getString(R.string.error_90295_body)));
        assertNull(org.robolectric.Shadows.shadowOf(check).peekNextStartedActivity());
    }

    /** A SIM that the back end does not know stops the flow on the SIM screen with the error. */
    @Test
    public void wrongSimShowsTheErrorAndStaysOnTheSimScreen() throws Exception {
        BYOPImeiMeidEntryActivity entry = activateFromDrawer(dashboard(), "013456789012360");
        CollectSimcardActivity sim = next(entry, CollectSimcardActivity.class);
        type(sim, R.id.Entersim_edt, "8901260000000000000");
        tap(sim, R.id.enter_sim_btn);

        assertTrue(error(sim), error(sim).contains(sim.getString(R.string.error_90295_body)));
        assertNull(org.robolectric.Shadows.shadowOf(sim).peekNextStartedActivity());
        assertEquals("", numberOf("013456789012360"));
    }
}
