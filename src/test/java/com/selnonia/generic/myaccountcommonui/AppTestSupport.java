package com.selnonia.generic.myaccountcommonui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.account.AccountServer;

/**
 * Test plumbing for the app's tests: the account stand-in up, the app's signed-in state reset, a
 * seeded user signed in through the login screen, HomeActivity launched, and the main looper run
 * until a condition holds (RoboSpice listeners are posted to it).
 */
public final class AppTestSupport {

    public static final String USER = "jane@example.com";
    public static final String PASSWORD = "Sunny#2024";
    public static final String OTHER_USER = "omar@example.com";
    public static final String OTHER_PASSWORD = "Harbor!77";
    /** The seeded phone of USER. */
    public static final String ESN = "356938035643809";
    public static final String MIN = "3055550101";

    private AppTestSupport() {
    }

    /** Starts the account stand-in (once per JVM) on its seed data and resets the app's state. */
    public static void start() throws Exception {
        AccountServer.reseed();
        reset();
    }

    /** No one signed in, no remembered device, no cached device lists: a fresh start. */
    public static void reset() {
        GlobalOauthValues.logoff();
        GlobalLibraryValues.getAppContext().getSharedPreferences(CommonUIGlobalValues.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        CommonUIGlobalValues.setDeviceListValid(false);
        CommonUIGlobalValues.setValidatedDeviceValid(false);
        MyApplication.isLoginRefreshRequired(false);
        CommonUIGlobalValues.setSmartLockEnable(true);
    }

    /** Opens the full-screen login (as HomeActivity does when no one is signed in). */
    public static LoginPopupActivity openLogin() {
        Intent intent = new Intent(GlobalLibraryValues.getAppContext(), LoginPopupActivity.class);
        intent.putExtra("Login_Full_Screen", true);
        intent.putExtra("Retrun_result", false);
        return Robolectric.buildActivity(LoginPopupActivity.class, intent).setup().get();
    }

    /** Types the user and password into the login screen and presses its login button. */
    public static void typeLogin(Activity login, String user, String password) {
        idle();
        ((EditText) login.findViewById(R.id.et_new_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_new_login_password)).setText(password);
        login.findViewById(R.id.login_username_btn).performClick();
    }

    /** Signs the user in through the login screen and waits until the app holds the account. */
    public static LoginPopupActivity signIn(String user, String password) {
        LoginPopupActivity login = openLogin();
        typeLogin(login, user, password);
        waitFor(() -> GlobalOauthValues.isLoggedIn() && GlobalOauthValues.isAccountIdPresent() && login.isFinishing());
        clearStarted();
        return login;
    }

    public static LoginPopupActivity signIn() {
        return signIn(USER, PASSWORD);
    }

    /** Launches the launcher activity (created, started, resumed, visible). */
    public static ActivityController<HomeActivity> launchHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Launches HomeActivity and waits until the dashboard's device pager shows pages. */
    public static HomeActivity launchDashboard() {
        HomeActivity home = launchHome().get();
        waitForDevices(home);
        clearStarted();
        return home;
    }

    /** Waits until the home screen's device pager shows pages, and returns it. */
    public static View waitForDevices(HomeActivity home) {
        View pager = home.findViewById(R.id.sim_pager);
        waitFor(() -> pager.getVisibility() == View.VISIBLE && !visibleTexts(pager).isEmpty());
        return pager;
    }

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    public static void clearStarted() {
        android.app.Application app = (android.app.Application) GlobalLibraryValues.getAppContext().getApplicationContext();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Builds and sets up the activity that the given one started last (null if none). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + (next == null ? "nothing" : next.getComponent().getClassName()));
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Creates and starts each service of that type that the app asked for (Robolectric only records the intents). */
    public static <T extends android.app.Service> int runStartedServices(Class<T> type) {
        android.app.Application app = (android.app.Application) GlobalLibraryValues.getAppContext().getApplicationContext();
        int started = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
                started++;
            }
        }
        return started;
    }

    /** Runs the main looper (bindings, listeners, posted work) until the condition holds. */
    public static void waitFor(BooleanSupplier done) {
        waitFor(done, 200, 10000);
    }

    /** Runs the main looper a step at a time (its clock moves on by the step) until the condition holds. */
    public static void waitFor(BooleanSupplier done, long stepMillis, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(stepMillis, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog shown last (empty when none shows). */
    public static List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Waits until the dialog shown last holds a text containing the given part; returns its texts. */
    public static List<String> waitForDialog(String part) {
        waitFor(() -> dialogTexts().stream().anyMatch(t -> t.contains(part)));
        return dialogTexts();
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
