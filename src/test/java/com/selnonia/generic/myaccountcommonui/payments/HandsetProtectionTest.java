package com.selnonia.generic.myaccountcommonui.payments;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.CompletedTransactionActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.ProtectPhoneBYOPActivity;
import com.selnonia.generic.myaccountcommonui.activity.ProtectPhoneProgramEnrolledActivity;
import com.selnonia.generic.myaccountcommonui.activity.ProtectPhoneProgramSelectionActivity;
import com.selnonia.generic.myaccountcommonui.activity.ProtectPhoneSelectionCreditCard;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCBillingBreakdownActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewHTMLActivity;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.account.AccountServer;

/** Handset protection from the device menu (with its more-info page): chosen with a stored card (declined, then paid), or the enrolled program shown. */
@RunWith(RobolectricTestRunner.class)
public class HandsetProtectionTest {

    /** Omar's second phone, eligible for protection and not protected. */
    private static final String WORK_ESN = "352099001761499";

    @Before
    public void setUp() throws Exception {
        start();
        signIn(OTHER_USER, OTHER_PASSWORD);
    }

    /** Taps "Protect device" in the device icon menu of the dashboard page that shows the device's nickname. */
    private static void openProtectionFromDeviceMenu(String nickname) {
        HomeActivity home = launchDashboard();
        Screens.forgetStarted();
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && visibleTexts(page.getView()).contains(nickname)) page.getView().findViewById(R.id.device_icon_button).performClick();
        }
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.menu_protect_device_button).performClick();
    }

    /** The seeded enrolment shows its contract. */
    @Test
    public void enrolledProgramShows() {
        openProtectionFromDeviceMenu("Omar");
        ProtectPhoneProgramEnrolledActivity enrolled = Screens.next(ProtectPhoneProgramEnrolledActivity.class);
        Screens.waitFor(() -> Screens.shown(enrolled).contains("PP-55012"));
    }

    /** The stand-in's seed again for the tests that follow in this JVM. */
    @After
    public void tearDown() throws Exception {
        AccountServer.reseed();
    }

    /** Picks the second program on the selection screen and the stored card with its CVV; returns the card screen. */
    private static ProtectPhoneSelectionCreditCard chooseProgram(ProtectPhoneProgramSelectionActivity programs) {
        ListView list = programs.findViewById(R.id.protectPhonePlanList);
        Screens.waitFor(() -> (list.getAdapter() != null && list.getAdapter().getCount() == 2) || !Screens.dialogTexts(programs).isEmpty());
        Screens.forgetStarted();
        list.performItemClick(null, 1, 1);
        ProtectPhoneSelectionCreditCard card = Screens.next(ProtectPhoneSelectionCreditCard.class);
        Screens.waitFor(() -> ((Spinner) card.findViewById(R.id.reupcc_ccpayment_spinner)).getCount() > 0);
        ((EditText) card.findViewById(R.id.reupcc_cvv)).setText("123");
        return card;
    }

    private static ProtectPhoneProgramSelectionActivity openProgramsForWorkPhone() {
        openProtectionFromDeviceMenu("Omar's work phone");
        return Screens.next(ProtectPhoneProgramSelectionActivity.class);
    }

    @Test
    public void protectionChosenForADevice() {
        ProtectPhoneSelectionCreditCard card = chooseProgram(openProgramsForWorkPhone());
        // "learn more" shows the chosen program's more-info page
        card.findViewById(R.id.reupcc_learnmore).performClick();
        Intent moreInfo = shadowOf(card).getNextStartedActivity();
        assertEquals(WebViewHTMLActivity.class.getName(), moreInfo.getComponent().getClassName());
        assertEquals("One screen repair a year.", moreInfo.getStringExtra("More_Info"));
        card.findViewById(R.id.reupcc_continue).performClick();
        ReUpWithCCBillingBreakdownActivity bill = Screens.next(ReUpWithCCBillingBreakdownActivity.class);
        TextView total = bill.findViewById(R.id.bb_totalcharges_value);
        Screens.waitFor(() -> total.getText().length() > 0);
        bill.findViewById(R.id.confirmpurchaseBtn).performClick();
        // the card charge is declined: the device stays unprotected
        String answer = Screens.waitDialog(bill);
        assertTrue(answer, answer.contains("Payment rejected"));
        assertFalse(AccountServer.get().device("esn", WORK_ESN).path("protectionEnrolled").asBoolean());
        // paid, the same confirmation ends in the receipt
        AccountServer.setPaid(true);
        Screens.clickInDialog(bill, "OK");
        bill.findViewById(R.id.confirmpurchaseBtn).performClick();
        String receipt = Screens.shown(Screens.next(CompletedTransactionActivity.class));
        assertTrue(receipt, receipt.contains("Screen Care"));
    }

    /** A BYOP phone is asked for its maker and model; cancel goes back to the program choice, which still knows it is BYOP. */
    @Test
    public void byopPhoneIsAskedForItsModel() {
        AccountServer.get().device("esn", WORK_ESN).put("type", "BYOP");
        CommonUIGlobalValues.setDeviceListValid(false);
        chooseProgram(openProgramsForWorkPhone()).findViewById(R.id.reupcc_continue).performClick();
        ProtectPhoneBYOPActivity byop = Screens.next(ProtectPhoneBYOPActivity.class);
        Screens.click(byop, R.id.byop_cancel);
        chooseProgram(Screens.next(ProtectPhoneProgramSelectionActivity.class)).findViewById(R.id.reupcc_continue).performClick();
        Screens.next(ProtectPhoneBYOPActivity.class);
    }
}
