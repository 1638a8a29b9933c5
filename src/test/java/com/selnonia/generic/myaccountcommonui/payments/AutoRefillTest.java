package com.selnonia.generic.myaccountcommonui.payments;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.AutoReUpManageActivity;
import com.selnonia.generic.myaccountcommonui.activity.CompletedTransactionActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.ManageDeEnrollReasonActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpPlansListActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCBillingBreakdownActivity;
import com.selnonia.generic.myaccountcommonui.activity.RetentionMatrixActivity;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountServer;

/** Auto-refill enrolled from the dashboard, its plan changed, then de-enrolled with a reason. */
@RunWith(RobolectricTestRunner.class)
public class AutoRefillTest {

    private static final String OMAR_ESN = "352099001761481";

    @Before
    public void setUp() throws Exception {
        start();
        signIn(OTHER_USER, OTHER_PASSWORD);
    }

    /** The stand-in's seed again for the tests that follow in this JVM. */
    @After
    public void tearDown() throws Exception {
        AccountServer.reseed();
    }

    private static HomeActivity dashboard() {
        CommonUIGlobalValues.setDeviceListValid(false);
        return launchDashboard();
    }

    /** Picks the plan at the list's flat position, the stored card and its CVV, and the offer on the left (on the due date). */
    private static String planCardAndDueDate(int position) {
        ReUpPlansListActivity plans = Screens.next(ReUpPlansListActivity.class);
        Screens.pickPlan(plans, position);
        ReUpWithCCActivity card = Screens.next(ReUpWithCCActivity.class);
        Screens.waitFor(() -> ((Spinner) card.findViewById(R.id.reupcc_ccpayment_spinner)).getCount() > 0);
        ((EditText) card.findViewById(R.id.reupcc_cvv)).setText("123");
        card.findViewById(R.id.reupcc_continue).performClick();
        RetentionMatrixActivity offers = Screens.next(RetentionMatrixActivity.class);
        Screens.waitFor(() -> offers.findViewById(R.id.retentionLeftBtn).getVisibility() == View.VISIBLE);
        offers.findViewById(R.id.retentionLeftBtn).performClick();
        ReUpWithCCBillingBreakdownActivity bill = Screens.next(ReUpWithCCBillingBreakdownActivity.class);
        TextView total = bill.findViewById(R.id.bb_totalcharges_value);
        Screens.waitFor(() -> total.getText().length() > 0);
        bill.findViewById(R.id.confirmpurchaseBtn).performClick();
        CompletedTransactionActivity receipt = Screens.next(CompletedTransactionActivity.class);
        return Screens.shown(receipt);
    }

    @Test
    public void enrolChangeAndDeEnrol() {
        Screens.click(dashboard(), R.id.auto_enroll_manage_button);
        assertTrue(planCardAndDueDate(1).contains("5 GB of data"));
        assertTrue(AccountServer.get().device("esn", OMAR_ESN).path("autoRefill").asBoolean());

        Screens.click(dashboard(), R.id.auto_enroll_manage_button);
        AutoReUpManageActivity manage = Screens.next(AutoReUpManageActivity.class);
        TextView price = manage.findViewById(R.id.managereup_banner_plan_amount);
        Screens.waitFor(() -> price.getText().length() > 0 || !Screens.dialogTexts(manage).isEmpty());
        assertTrue(Screens.shown(manage).contains("Omar's Visa ending in 0004"));
        Screens.click(manage, R.id.managereup_edit_button);
        assertTrue(planCardAndDueDate(2).contains("1 GB of data"));

        Screens.click(manage, R.id.managereup_delete_button);
        ManageDeEnrollReasonActivity reason = Screens.next(ManageDeEnrollReasonActivity.class);
        Spinner reasons = reason.findViewById(R.id.deEnroll_Reason_Spinner);
        Screens.waitFor(() -> reasons.getCount() > 1);
        reasons.setSelection(1);
        Screens.click(reason, R.id.deEnroll_YesBtn);
        // back to the dashboard
        Screens.next(HomeActivity.class);
        assertFalse(AccountServer.get().device("esn", OMAR_ESN).path("autoRefill").asBoolean());
    }
}
