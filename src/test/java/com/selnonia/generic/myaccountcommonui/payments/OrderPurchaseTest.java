package com.selnonia.generic.myaccountcommonui.payments;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.Spinner;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.PurchaseBillingBreakdownActivity;
import com.selnonia.generic.myaccountcommonui.activity.PurchaseBillingBreakdownDetailsActivity;
import com.selnonia.generic.myaccountcommonui.activity.PurchaseFlowControlActivity;
import com.selnonia.generic.myaccountcommonui.activity.PurchasePaymentSelectionActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpPlansListActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.account.AccountServer;

/** With the order setting on, the buy button runs plan, card and estimate through the Order API. */
@RunWith(RobolectricTestRunner.class)
public class OrderPurchaseTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        start();
        signIn(OTHER_USER, OTHER_PASSWORD);
        home = launchDashboard();
        setPerformOrder(true);
    }

    @After
    public void tearDown() throws Exception {
        GlobalLibraryValues.setAppContext(RuntimeEnvironment.getApplication());
        AccountServer.reseed();
    }

    /** The app reads rest_perform_order from its resources: the test answers it on. */
    private static void setPerformOrder(final boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        @SuppressWarnings("deprecation")
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == com.selnonia.generic.myaccountlibrary.R.bool.rest_perform_order ? on : super.getBoolean(id);
            }
        };
        GlobalLibraryValues.setAppContext(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
    }

    /** Hands the finished screen's result back to the flow control screen that started it. */
    private static void back(PurchaseFlowControlActivity flow, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(flow).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private PurchaseFlowControlActivity flow;

    /** Picks the first plan and the stored card; returns the estimate screen. */
    private PurchaseBillingBreakdownActivity estimateForPlanWithStoredCard() {
        Screens.click(home, R.id.buy_airtime_button);
        flow = Screens.next(PurchaseFlowControlActivity.class);
        ReUpPlansListActivity plans = Screens.next(ReUpPlansListActivity.class);
        Screens.pickPlan(plans, 1);
        back(flow, plans);
        PurchasePaymentSelectionActivity card = Screens.next(PurchasePaymentSelectionActivity.class);
        Screens.waitFor(() -> ((Spinner) card.findViewById(R.id.reupcc_ccpayment_spinner)).getCount() > 0);
        ((EditText) card.findViewById(R.id.reupcc_cvv)).setText("123");
        card.findViewById(R.id.reupcc_continue).performClick();
        back(flow, card);
        return Screens.next(PurchaseBillingBreakdownActivity.class);
    }

    /** Confirms the estimate; returns the flow control screen. */
    private PurchaseFlowControlActivity orderPlanWithStoredCard() {
        PurchaseBillingBreakdownActivity bill = estimateForPlanWithStoredCard();
        bill.findViewById(R.id.confirmpurchaseBtn).performClick();
        back(flow, bill);
        return flow;
    }

    @Test
    public void orderCardChargeIsDeclinedByDefault() {
        PurchaseFlowControlActivity flow = orderPlanWithStoredCard();
        String error = Screens.waitDialog(flow);
        assertTrue(error, error.contains("Payment rejected"));
        assertEquals("205", AccountServer.get().device("esn", "352099001761481").path("servicePlanId").asText());
    }

    @Test
    public void paymentDetailsLeadBackToTheSameEstimate() {
        PurchaseBillingBreakdownActivity bill = estimateForPlanWithStoredCard();
        Screens.click(bill, R.id.wfm_pbb_totalcharges_details);
        PurchaseBillingBreakdownDetailsActivity details = Screens.next(PurchaseBillingBreakdownDetailsActivity.class);
        Screens.click(details, R.id.wfm_pbb_goback);
        // the estimate screen opens again for the same purchase
        PurchaseBillingBreakdownActivity again = Screens.next(PurchaseBillingBreakdownActivity.class);
        RedemptionRequestDataHolder order = again.getIntent().getParcelableExtra("DATA_HOLDER");
        assertEquals("PurchaseReUpCC", order.getPurchaseType());
    }

    @Test
    public void paidOrderGivesTheDeviceThePlan() {
        AccountServer.setPaid(true);
        String before = AccountServer.get().device("esn", "352099001761481").path("lastDayService").asText();
        PurchaseFlowControlActivity flow = orderPlanWithStoredCard();
        Screens.waitFor(() -> !before.equals(AccountServer.get().device("esn", "352099001761481").path("lastDayService").asText()));
        assertTrue(Screens.dialogTexts(flow).isEmpty());
    }
}
