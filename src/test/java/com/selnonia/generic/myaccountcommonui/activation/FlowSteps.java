package com.selnonia.generic.myaccountcommonui.activation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.AppTestSupport;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationDrawerItemCalls;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationViewHolder;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationFastTrackActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationFlowControlActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationTypeActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectAndCheckMinActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceConfigurationActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.PurchaseOptionActivity;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPImeiMeidEntryActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.account.AccountServer;

/** Steps of the activation screens: a user's taps and the wait for the next screen. */
final class FlowSteps {

    /** A seeded user whom no other test signs in as: the flows add their phones to this account. */
    static final String LENA = "lena@example.com";
    static final String LENA_PASSWORD = "Maple@88";

    private FlowSteps() {
    }

    /** Lena signed in, on her dashboard. */
    static HomeActivity dashboard() throws Exception {
        AppTestSupport.start();
        AppTestSupport.signIn(LENA, LENA_PASSWORD);
        HomeActivity home = AppTestSupport.launchDashboard();
        // what the sign-in started (Home again) is not part of the flows
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /** No one signed in: the launcher as a new user sees it. */
    static HomeActivity signedOut() throws Exception {
        AppTestSupport.start();
        HomeActivity home = AppTestSupport.launchHome().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /** The drawer's "activate device", through the fast track to the IMEI/MEID entry: terms ticked, the IMEI/MEID typed and sent. */
    static BYOPImeiMeidEntryActivity activateFromDrawer(HomeActivity home, String imei) {
        new NavigationDrawerItemCalls(home).initiateCall(NavigationViewHolder.ACTIVATE_DEVICE);
        ActivationFastTrackActivity fastTrack = AppTestSupport.startNext(home, ActivationFastTrackActivity.class);
        BYOPImeiMeidEntryActivity entry = AppTestSupport.startNext(fastTrack, BYOPImeiMeidEntryActivity.class);
        ((android.widget.CheckBox) entry.findViewById(R.id.terms_conditions_ckbox)).setChecked(true);
        type(entry, R.id.imei_meid_entry, imei);
        tap(entry, R.id.imei_meid_entry_continue);
        return entry;
    }

    /** From the drawer to the number screen of "keep my number", for a seeded new phone with its SIM. */
    static CollectAndCheckMinActivity keepNumber(String esn, String min) throws Exception {
        return keepNumber(dashboard(), esn, min);
    }

    static CollectAndCheckMinActivity keepNumber(HomeActivity home, String esn, String min) {
        BYOPImeiMeidEntryActivity entry = activateFromDrawer(home, esn);
        ActivationTypeActivity kind = next(entry, ActivationTypeActivity.class);
        tap(kind, R.id.keepPhonenumber_btn);
        CollectAndCheckMinActivity number = next(kind, CollectAndCheckMinActivity.class);
        type(number, R.id.collect_Min_edt, min);
        tap(number, R.id.collect_min_btn);
        return number;
    }

    /** The checkout from its first screen to the device set-up, paying nothing now ("skip"). */
    static DeviceConfigurationActivity checkoutWithoutPin(ActivationFlowControlActivity checkout) {
        PurchaseOptionActivity options = next(checkout, PurchaseOptionActivity.class);
        tap(options, R.id.purchase_options_button);
        answer(checkout, options);
        return next(checkout, DeviceConfigurationActivity.class);
    }

    static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    static void tap(Activity screen, int button) {
        AppTestSupport.idle();
        screen.findViewById(button).performClick();
    }

    /** Waits until the screen starts another one, then brings that one up. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        try {
            AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            // what the screen showed instead: its dialogs and its last toast
            String shown = String.valueOf(ShadowToast.getTextOfLatestToast());
            if (from instanceof AppCompatActivity) shown += " " + ((AppCompatActivity) from).getSupportFragmentManager().getFragments();
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing; shown: " + shown);
        }
        return AppTestSupport.startNext(from, expected);
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void answer(Activity caller, Activity callee) {
        AppTestSupport.waitFor(callee::isFinishing);
        ShadowActivity shadow = shadowOf(callee);
        shadowOf(caller).receiveResult(callee.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Waits for the error dialog that the screen shows (tag "Error on Response") and returns its texts. */
    static String error(AppCompatActivity screen) {
        AppTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("Error on Response") != null);
        AppTestSupport.idle();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("Error on Response");
        return String.valueOf(AppTestSupport.visibleTexts(dialog.getView() != null ? dialog.getView()
                : ((android.support.v4.app.DialogFragment) dialog).getDialog().getWindow().getDecorView()));
    }

    /** The stand-in's record of a phone. */
    static String numberOf(String esn) {
        return AccountServer.get().device("esn", esn).path("min").asText();
    }
}
