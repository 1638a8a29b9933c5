package com.selnonia.generic.myaccountuilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnonia.generic.myaccountuilibrary.showcaseView.IShowcaseListener;
import com.selnonia.generic.myaccountuilibrary.showcaseView.MaterialShowcaseView;
import com.selnonia.generic.myaccountuilibrary.showcaseView.ShowCaseViewDetails;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDatePickerDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The library's dialogs and the guided tour, shown on a running activity as the screens do. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DialogsTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalUiLibraryValues.setAppContext(activity.getApplicationContext());
    }

    private Dialog show(DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void errorDialogShowsTheTitleAndBodyItsCodeNames() {
        Dialog noNetwork = show(new GenericErrorDialogFragment(GenericErrorDialogFragment.ERROR_90013_NO_INTERNET_CONNECTION, "ignored", null, "OK"));
        assertEquals("No Internet Connection", text(noNetwork, R.id.custom_dialog_title));
        assertEquals("Please check your connection and try again.", text(noNetwork, R.id.custom_dialog_body_top));
        assertEquals("OK", text(noNetwork, R.id.custom_dialog_body_btn_right));
        assertNull(text(noNetwork, R.id.custom_dialog_body_btn_left));

        Dialog fromServer = show(new GenericErrorDialogFragment(GenericErrorDialogFragment.ERROR_10600_PIN_INVALID, "The PIN is not valid.", null, "OK"));
        assertEquals("Error", text(fromServer, R.id.custom_dialog_title));
        assertEquals("The PIN is not valid.", text(fromServer, R.id.custom_dialog_body_top));

        Dialog unmapped = show(new GenericErrorDialogFragment(GenericErrorDialogFragment.ERROR_12600_BALANCE_INQUIRY_NOT_COMPLETE, "Try later", null, "OK"));
        assertEquals("Error-", text(unmapped, R.id.custom_dialog_title));
    }

    @Test
    public void customDialogButtonsReachTheListener() {
        final List<String> taps = new ArrayList<String>();
        CustomDialogFragment fragment = new CustomDialogFragment("Nickname", "Name this phone", null, false, "Nickname", "Mine",
                CustomDialogFragment.ALPHA_NUMBER, null, null, false, null, null, null, "Cancel", "Save", null, null);
        fragment.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener() {
            public void onDialogLeftNegativeClick(DialogFragment dialog) { taps.add("left"); }
            public void onDialogRightPositiveClick(DialogFragment dialog) { taps.add("right"); }
        });
        Dialog dialog = show(fragment);
        assertEquals("Mine", text(dialog, R.id.custom_dialog_body_et));
        dialog.findViewById(R.id.custom_dialog_body_btn_right).performClick();
        dialog.findViewById(R.id.custom_dialog_body_btn_left).performClick();
        assertEquals("[right, left]", taps.toString());
    }

    @Test
    public void progressDialogShowsAndBackTellsTheListener() {
        final boolean[] back = {false};
        CustomProgressDialog progress = new CustomProgressDialog(activity, true, () -> back[0] = true);
        progress.startCustomProgressDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertTrue(back[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void datePickerWritesThePickedDateAndCancelKeepsTheField() {
        EditText dateOfBirth = new EditText(activity);
        dateOfBirth.setText("03-07-1990");
        new CustomDatePickerDialog(activity, dateOfBirth).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("March", ((EditText) dialog.findViewById(R.id.month_display)).getText().toString());
        ((EditText) dialog.findViewById(R.id.month_display)).setText("July");
        ((EditText) dialog.findViewById(R.id.date_display)).setText("4");
        dialog.findViewById(R.id.SetDateTime).performClick();
        assertEquals("07-04-1990", dateOfBirth.getText().toString());

        new CustomDatePickerDialog(activity, dateOfBirth).show();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.year_display)).setText("2001");
        dialog.findViewById(R.id.CancelDialog).performClick();
        assertEquals("07-04-1990", dateOfBirth.getText().toString());
    }

    @Test
    public void datePickerOpensAgainAfterItWasCancelled() {
        EditText dateOfBirth = new EditText(activity);
        dateOfBirth.setText("03-07-1990");
        CustomDatePickerDialog picker = new CustomDatePickerDialog(activity, dateOfBirth);
        picker.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.CancelDialog).performClick();
        picker.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tourStepMovesOnWithItsWordAndEndsOnATapElsewhere() {
        final List<MaterialShowcaseView> dismissed = new ArrayList<MaterialShowcaseView>();
        IShowcaseListener listener = new IShowcaseListener() {
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) { }
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) { dismissed.add(showcaseView); }
        };
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (boolean skip : new boolean[]{false, true}) {
            ShowCaseViewDetails details = new ShowCaseViewDetails(activity, ShowCaseViewDetails.TOOLBAR_SHOW_VIEW, "Menu", "Open the menu here");
            MaterialShowcaseView step = new MaterialShowcaseView.Builder(activity)
                    .setTarget(details.x, details.y, details.w, details.h).setTitleText(details.iconText)
                    .setDismissText(details.navigation).setContentText(details.displayText).setDelay(1).setListener(listener).show();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            assertEquals(decor, step.getParent());
            View next = findText(step, "NEXT");
            if (skip) {
                step.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 600, 0));
            } else {
                next.performClick();
            }
            assertNull(step.getParent());
            assertEquals(skip, step.isDismissed());
        }
        assertEquals(2, dismissed.size());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
