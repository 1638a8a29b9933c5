package com.selnonia.generic.myaccountcommonui.payments;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.CompletedTransactionActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCBillingBreakdownActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCVASActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountServer;

/** A plan bought with a stored card: plan, card, add-on, offers, taxes, then declined or the receipt. */
@RunWith(RobolectricTestRunner.class)
public class CardPurchaseTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        start();
        // Omar's phone is not in a group: the add-on offer is made
        signIn(OTHER_USER, OTHER_PASSWORD);
        home = launchDashboard();
    }

    /** The stand-in's seed again for the tests that follow in this JVM. */
    @After
    public void tearDown() throws Exception {
        AccountServer.reseed();
    }

    /** Buys the $25 plan with the stored card and the $10 add-on, added now; returns the confirmed tax screen. */
    private ReUpWithCCBillingBreakdownActivity buyPlanWithAddOn() {
        ReUpWithCCActivity card = Screens.payForPlan(home, 1);
        ((EditText) card.findViewById(R.id.reupcc_cvv)).setText("123");
        card.findViewById(R.id.reupcc_continue).performClick();
        ReUpWithCCVASActivity addOns = Screens.next(ReUpWithCCVASActivity.class);
        ViewPager pager = addOns.findViewById(R.id.reupcc_vas_plan_pager);
        Screens.waitFor(() -> pager.getAdapter().getCount() > 0);
        addOns.findViewById(R.id.reupcc_vas_addBtn).performClick();
        Screens.takeOffer();
        ReUpWithCCBillingBreakdownActivity bill = Screens.next(ReUpWithCCBillingBreakdownActivity.class);
        TextView total = bill.findViewById(R.id.bb_totalcharges_value);
        Screens.waitFor(() -> total.getText().length() > 0);
        // plan and add-on, then taxes and fees
        assertEquals("$38.90", total.getText().toString());
        bill.findViewById(R.id.confirmpurchaseBtn).performClick();
        return bill;
    }

    @Test
    public void cardChargeIsDeclinedByDefault() {
        ReUpWithCCBillingBreakdownActivity bill = buyPlanWithAddOn();
        assertTrue(Screens.waitDialog(bill).contains("Payment rejected"));
        assertEquals("205", AccountServer.get().device("esn", "352099001761481").path("servicePlanId").asText());
    }

    @Test
    public void paidPurchaseEndsInTheReceipt() {
        AccountServer.setPaid(true);
        buyPlanWithAddOn();
        CompletedTransactionActivity receipt = Screens.next(CompletedTransactionActivity.class);
        String shown = Screens.shown(receipt);
        assertTrue(shown, shown.contains("To 80 countries"));
        assertTrue(shown, shown.contains("ending in 0004"));
    }

    @Test
    public void storedCardPickedBelowAGuestCardIsTheOneUsed() {
        ReUpWithCCActivity pay = Screens.payForPlan(home, 1);
        Spinner spinner = pay.findViewById(R.id.reupcc_ccpayment_spinner);
        // a guest card is entered first, so it is listed above the stored card
        Screens.enterGuestCard(pay, spinner);
        assertTrue(spinner.getSelectedItem().toString().contains("1881(GUEST)"));
        spinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(spinner.getSelectedItem().toString().contains("0004"));
        ((EditText) pay.findViewById(R.id.reupcc_cvv)).setText("123");
        Screens.forgetStarted();
        pay.findViewById(R.id.reupcc_continue).performClick();
        ReUpWithCCVASActivity addOns = Screens.next(ReUpWithCCVASActivity.class);
        ResponseCreditCardList.CreditCardList.CreditCard used = addOns.getIntent().getParcelableExtra("Selected_CreditCard");
        assertTrue(used.getCcPartialNumber(), used.getCcPartialNumber().endsWith("0004"));
    }
}
