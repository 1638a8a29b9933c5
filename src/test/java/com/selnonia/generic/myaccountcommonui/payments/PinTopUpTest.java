package com.selnonia.generic.myaccountcommonui.payments;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.CompletedTransactionActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.RetentionMatrixActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithPinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountServer;

/** A PIN card tops up the shown device through the retention offers to the receipt, or goes to the reserve. */
@RunWith(RobolectricTestRunner.class)
public class PinTopUpTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        start();
        signIn();
        home = launchDashboard();
    }

    /** The stand-in's seed again for the tests that follow in this JVM. */
    @After
    public void tearDown() throws Exception {
        AccountServer.reseed();
    }

    private ReUpWithPinActivity enterPin(String pin) {
        Screens.click(home, R.id.add_airtime_button);
        ReUpWithPinActivity screen = Screens.next(ReUpWithPinActivity.class);
        ((EditText) screen.findViewById(R.id.et_reup_pin_number)).setText(pin);
        screen.findViewById(R.id.active_reup_pin_button).performClick();
        return screen;
    }

    @Test
    public void seededPinAddedNowShowsOnTheReceipt() {
        enterPin("555566667777888");
        Screens.takeOffer();
        CompletedTransactionActivity receipt = Screens.next(CompletedTransactionActivity.class);
        assertTrue(Screens.shown(receipt).contains("1 GB of data"));
        assertEquals("205", AccountServer.get().device("esn", ESN).path("servicePlanId").asText());
        // the receipt goes out by e-mail
        shadowOf(receipt).clickMenuItem(R.id.actionbar_email);
        Intent mail = shadowOf(receipt).getNextStartedActivity();
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1 GB of data"));
    }

    @Test
    public void unknownPinShowsTheError() {
        enterPin("123451234512345");
        RetentionMatrixActivity offers = Screens.takeOffer();
        String error = Screens.waitDialog(offers);
        assertTrue(error, error.contains("PIN invalid"));
    }

    @Test
    public void pinAddedToTheReserveKeepsTheCurrentPlan() {
        int reserved = AccountServer.get().device("esn", ESN).path("reserveCount").asInt();
        enterPin("555566667777888");
        RetentionMatrixActivity offers = Screens.next(RetentionMatrixActivity.class);
        Screens.waitFor(() -> offers.findViewById(R.id.retentionLeftBtn).getVisibility() == View.VISIBLE);
        offers.findViewById(R.id.retentionLeftBtn).performClick();
        Screens.next(CompletedTransactionActivity.class);
        assertEquals("301", AccountServer.get().device("esn", ESN).path("servicePlanId").asText());
        assertEquals(reserved + 1, AccountServer.get().device("esn", ESN).path("reserveCount").asInt());
    }

    /** The text field of the promo code dialog that the screen shows. */
    private static EditText promoDialogField(ReUpWithPinActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                EditText field = ((DialogFragment) fragment).getDialog().findViewById(R.id.custom_dialog_body_et);
                if (field != null) return field;
            }
        }
        throw new AssertionError("no promo code dialog");
    }

    /** A promo code is kept only once the server accepts it for the PIN. */
    @Test
    public void promoCodeIsKeptOnlyWhenValid() {
        Screens.click(home, R.id.add_airtime_button);
        ReUpWithPinActivity screen = Screens.next(ReUpWithPinActivity.class);
        EditText promo = screen.findViewById(R.id.reup_promocode);
        ((EditText) screen.findViewById(R.id.et_reup_pin_number)).setText("555566667777888");
        promo.performClick();
        idle();
        promoDialogField(screen).setText("NOSUCHCODE");
        Screens.clickInDialog(screen, screen.getString(R.string.alertSubmit));
        Screens.waitFor(() -> String.join(" ", Screens.dialogTexts(screen)).contains("Invalid promotion code"));
        assertEquals("", promo.getText().toString());
        promoDialogField(screen).setText("BONUS1GB");
        Screens.clickInDialog(screen, screen.getString(R.string.alertSubmit));
        Screens.waitFor(() -> promo.getText().toString().equals("BONUS1GB"));
    }
}
