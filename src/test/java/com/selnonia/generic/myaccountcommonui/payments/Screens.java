package com.selnonia.generic.myaccountcommonui.payments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.AppTestSupport;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.CreditCardActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpPlansListActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCActivity;
import com.selnonia.generic.myaccountcommonui.activity.RetentionMatrixActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test plumbing for the payment screens: follow the screen that was started, wait, read texts and dialogs. */
final class Screens {

    private Screens() {
    }

    /** Runs the main looper in real time (requests run on RoboSpice's threads) until the condition holds. */
    static void waitFor(BooleanSupplier done) {
        AppTestSupport.waitFor(done, 50, 20000);
    }

    /** Waits for the plan list, opens its first group and picks the plan at the list position (1 is the first plan). */
    static void pickPlan(Activity plans, int position) {
        ExpandableListView list = plans.findViewById(R.id.reupPlansList);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(0);
        list.performItemClick(null, position, 0);
    }

    /** Clicks the buy button, picks the plan at the position and waits for the card screen's payment list. */
    static ReUpWithCCActivity payForPlan(Activity from, int position) {
        click(from, R.id.buy_airtime_button);
        pickPlan(next(ReUpPlansListActivity.class), position);
        ReUpWithCCActivity pay = next(ReUpWithCCActivity.class);
        waitFor(() -> ((Spinner) pay.findViewById(R.id.reupcc_ccpayment_spinner)).getCount() > 0);
        return pay;
    }

    /**
     * Picks the payment list's last entry, a new card, fills the card form with a guest Visa card ending 1881 and
     * its billing address, saves it and hands the card back to the payment screen.
     */
    static void enterGuestCard(Activity pay, Spinner payments) {
        payments.setSelection(payments.getCount() - 1);
        Activity card = next(CreditCardActivity.class);
        waitFor(() -> card.findViewById(R.id.saveButtonNew) != null);
        ((EditText) card.findViewById(R.id.creditCardNickName)).setText("Mine");
        ((EditText) card.findViewById(R.id.creditCardNumber)).setText("4012-8888-8888-1881");
        ((Spinner) card.findViewById(R.id.cardtypeInput)).setSelection(1);
        ((Spinner) card.findViewById(R.id.cardExpMonthInput)).setSelection(12);
        ((Spinner) card.findViewById(R.id.cardExpYearInput)).setSelection(5);
        ((EditText) card.findViewById(R.id.FirstNameInput)).setText("Ana");
        ((EditText) card.findViewById(R.id.LastNameInput)).setText("Ruiz");
        ((EditText) card.findViewById(R.id.AddressInput)).setText("1 Bay St");
        ((EditText) card.findViewById(R.id.cityInput)).setText("Miami");
        ((Spinner) card.findViewById(R.id.stateInput)).setSelection(10);
        ((EditText) card.findViewById(R.id.ZipcodeInput)).setText("33101");
        ((EditText) card.findViewById(R.id.ContactInput)).setText("(305)555-0101");
        card.findViewById(R.id.saveButtonNew).performClick();
        assertEquals(71, shadowOf(card).getResultCode());
        shadowOf(pay).receiveResult(card.getIntent(), 71, shadowOf(card).getResultIntent());
    }

    /** Forgets the activities started so far, then clicks the view. */
    static void click(Activity activity, int id) {
        forgetStarted();
        activity.findViewById(id).performClick();
    }

    static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Waits for the app to start an activity and builds it (created, started, resumed). */
    static Activity next() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> expected) {
        Activity activity = next();
        if (!expected.isInstance(activity)) throw new AssertionError("started " + activity.getClass().getName());
        return (T) activity;
    }

    /** The texts of the dialogs that the activity shows (its support fragment manager's). */
    static List<String> dialogTexts(FragmentActivity activity) {
        List<String> texts = new ArrayList<String>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) texts.addAll(AppTestSupport.visibleTexts(dialog.getWindow().getDecorView()));
            }
        }
        return texts;
    }

    /** Waits until the activity shows a dialog and returns its texts. */
    static String waitDialog(FragmentActivity activity) {
        waitFor(() -> !dialogTexts(activity).isEmpty());
        return String.join("\n", dialogTexts(activity));
    }

    /** Clicks the button with the text in a dialog that the activity shows. */
    static void clickInDialog(FragmentActivity activity, String text) {
        if (!clickInDialog(activity.getSupportFragmentManager().getFragments(), text)) throw new AssertionError("no dialog button " + text);
    }

    private static boolean clickInDialog(List<Fragment> fragments, String text) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View button = find(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), text);
                if (button != null) {
                    button.performClick();
                    return true;
                }
            }
            if (fragment.isAdded() && clickInDialog(fragment.getChildFragmentManager().getFragments(), text)) return true;
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The retention offers for the purchase, taken with their right button once it shows. */
    static RetentionMatrixActivity takeOffer() {
        RetentionMatrixActivity offers = next(RetentionMatrixActivity.class);
        waitFor(() -> offers.findViewById(R.id.retentionRightBtn).getVisibility() == View.VISIBLE);
        offers.findViewById(R.id.retentionRightBtn).performClick();
        return offers;
    }

    static String shown(Activity activity) {
        return String.join("\n", AppTestSupport.visibleTexts(activity));
    }
}
