/*
 * Turns a tapped navigation-drawer row, identified by one of the NavigationViewHolder tag
 * constants, into an action on the host activity. It closes the drawer first, then does one of
 * four things: launches a screen, opens a link, starts the login popup or logs the user out. The
 * single activity passed to the constructor must be a FragmentActivity holding a
 * NavigationDrawerFragment under R.id.navigation_drawer. For the two store-locator tags it must
 * also be a LoginPopupActivity or a HomeActivity. Account-only screens check
 * GlobalOauthValues.isLoggedIn() and fall back to the login popup, and most intents carry the
 * caller's class name as PARENT_CLASS.
 */
package com.selnonia.generic.myaccountcommonui.NavigationDrawer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.AddDeviceActivity;
import com.selnonia.generic.myaccountcommonui.activity.ContactInfoProfileActivity;
import com.selnonia.generic.myaccountcommonui.activity.CreditCardActivity;
import com.selnonia.generic.myaccountcommonui.activity.DefaultDeviceNotificationHistoryActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity;
import com.selnonia.generic.myaccountcommonui.activity.NotificationHistoryActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpGuestActivity;
import com.selnonia.generic.myaccountcommonui.activity.TechnicalSupportActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountcommonui.activity.WifiOptimizerActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationFastTrackActivity;
import com.selnonia.generic.myaccountcommonui.fragment.NavigationDrawerFragment;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;

public class NavigationDrawerItemCalls {

    private Activity activity;


    public NavigationDrawerItemCalls(Activity context) {
        activity = context;
    }

    /**
     * The drawer closes before the switch, so an unmatched tag such as DASHBOARD (12) still closes
     * it and then does nothing. findFragmentById returns null when no fragment is attached under
     * navigation_drawer, and closeDrawer would then throw, so only a host with the drawer may call
     * this.
     */
    public void initiateCall(int tag) {
        NavigationDrawerFragment mNavigationDrawerFragment =
                (NavigationDrawerFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.closeDrawer();

        switch (tag) {
            case NavigationViewHolder.NOTIFICATION_HISTORY:
                notificationHistory();
                break;
            case NavigationViewHolder.ADD_NEW_DEVICE:
                addDevice();
                break;
            case NavigationViewHolder.ADD_AIR_TIME:
                addAirtime();
                break;
            case NavigationViewHolder.WIFI_OPTIMIZER:
                wiFiOptimizer();
                break;
            case NavigationViewHolder.SUPPORT_MORE:
                techSupport();
                break;
            case NavigationViewHolder.SHARE_FEEDBACK:
                feedBack();
                break;
            case NavigationViewHolder.OTHER_PRODUCTS:
                otherApps();
                break;
            case NavigationViewHolder.STORE_LOCATOR_LOGIN:
                storeLocatorLogin();
                break;
            case NavigationViewHolder.PROFILE:
                profileScreen();
                break;
            case NavigationViewHolder.CREDIT_CARD:
                manageCreditCard();
                break;
            case NavigationViewHolder.REUP_GUEST_LOGIN:
                reUpForGuestFromLogin();
                break;
            case NavigationViewHolder.STORE_LOCATOR_HOME:
                storeLocatorHome();
                break;
            case NavigationViewHolder.ACTIVATE_DEVICE:
                activateDevice();
                break;
            case NavigationViewHolder.LOGIN:
                initiateLogin();
                break;
            case NavigationViewHolder.LOGOUT:
                logoff();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the configured feedback link with ACTION_VIEW, so whichever app handles that URI shows
     * it, not a screen of this app.
     */
    private void feedBack() {
        Intent browserIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUIGlobalValues.getFeedbackLink()));
        browserIntent.putExtra("PARENT_CLASS",activity.getClass().getName());
        activity.startActivity(browserIntent);
    }

    /**
     * Signed-in users go straight to AddDeviceActivity, and others get the login popup. The chosen
     * screen is not passed along, so the row must be tapped again after login. profileScreen and
     * manageCreditCard use the same gate.
     */
    private void addDevice() {
        if (GlobalOauthValues.isLoggedIn()) {
                Intent intent = new Intent(activity, AddDeviceActivity.class);
                intent.putExtra("Calling_Activity","AddDeviceActivity");
                intent.putExtra("PARENT_CLASS",activity.getClass().getName());
                activity.startActivity(intent);
        } else {
            initiateLogin();
        }

    }
    private void profileScreen() {
        if (GlobalOauthValues.isLoggedIn()){
            Intent intent = new Intent(activity, ContactInfoProfileActivity.class);
            intent.putExtra("Calling_Activity","ContactInfoProfileActivity");
            intent.putExtra("PARENT_CLASS",activity.getClass().getName());
            activity.startActivity(intent);
        }else {
            initiateLogin();
        }
    }
    private void manageCreditCard() {
        if (GlobalOauthValues.isLoggedIn()) {
            Intent creditIntent = new Intent(activity, CreditCardActivity.class);
            creditIntent.putExtra("Calling_Activity","Credit CardList");
            creditIntent.putExtra("PARENT_CLASS",activity.getClass().getName());
            activity.startActivity(creditIntent);
        }else {
            initiateLogin();
        }
    }

    /**
     * Needs no login, and Calling_Activity is always Home_Activity whatever the host is.
     */
    private void wiFiOptimizer() {
        Intent wifiIntent = new Intent(activity, WifiOptimizerActivity.class);
        wifiIntent.putExtra("Calling_Activity","Home_Activity");
        wifiIntent.putExtra("PARENT_CLASS",activity.getClass().getName());
        activity.startActivity(wifiIntent);
    }

    /**
     * Needs no login, and the call is always tagged Login_Activity, whichever host opened the
     * drawer.
     */
    private void techSupport() {
        {
            Intent techSupport = new Intent(activity, TechnicalSupportActivity.class);
            techSupport.putExtra("PARENT_CLASS",activity.getClass().getName());
            techSupport.putExtra("Calling_Activity","Login_Activity");
            activity.startActivity(techSupport);
        }
    }


    /**
     * Acts only when the other-products flag is set; otherwise the tap just closes the drawer. The
     * products page opens inside WebViewActivity, with WEBVIEW_ACTIONBAR passed as false.
     */
    private void otherApps() {
        if (CommonUIGlobalValues.isOtherProducts()) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("PARENT_CLASS",activity.getClass().getName());
            intent.putExtra("web view url", CommonUIGlobalValues.getProductsLink());
            intent.putExtra("WEBVIEW_ACTIONBAR", false);
            activity.startActivity(intent);
        }
    }

    /**
     * The cast throws ClassCastException unless the host is a LoginPopupActivity, so
     * STORE_LOCATOR_LOGIN belongs only in that activity's drawer. storeLocatorHome is the
     * HomeActivity counterpart.
     */
    private void storeLocatorLogin() {
        LoginPopupActivity loginPopupActivity = (LoginPopupActivity) activity;
        loginPopupActivity.checkPermissionForMaps();
    }

    private void storeLocatorHome() {
        HomeActivity homeActivity = (HomeActivity) activity;
        homeActivity.checkPermissionForMaps();
    }

    /**
     * This and reUpForGuestFromLogin open the same ReUpGuestActivity with the same nickname
     * string. They differ only in Calling_Activity: ReUp_Guest_Activity here, Login_Activity
     * there.
     */
    private void addAirtime() {
        Intent intent = new Intent(activity, ReUpGuestActivity.class);
        intent.putExtra("PARENT_CLASS",activity.getClass().getName());
        intent.putExtra("Nickname", activity.getResources().getString(R.string.reup_guest_name));
        intent.putExtra("Calling_Activity","ReUp_Guest_Activity");
        activity.startActivity(intent);
    }

    private void reUpForGuestFromLogin() {
        Intent intent = new Intent(activity, ReUpGuestActivity.class);
        intent.putExtra("PARENT_CLASS",activity.getClass().getName());
        intent.putExtra("Nickname", activity.getResources().getString(R.string.reup_guest_name));
        intent.putExtra("Calling_Activity", "Login_Activity");
        activity.startActivity(intent);
    }

    /**
     * Unlike the other in-app screens, no PARENT_CLASS extra is added here.
     */
    private void activateDevice() {
        Intent intent = new Intent(activity, ActivationFastTrackActivity.class);
        intent.putExtra("Calling_Activity","Login_Activity");
        activity.startActivity(intent);
    }


    /**
     * Checks three outcomes in order. With both an account id and a RONS token it opens
     * NotificationHistoryActivity. Failing that, a non-empty default-device ESN opens
     * DefaultDeviceNotificationHistoryActivity. Otherwise only a please-login toast appears. For
     * example, a user with a stored default ESN but no account id lands on the default-device
     * history.
     */
    public void notificationHistory() {

        if (GlobalOauthValues.isAccountIdPresent() && GlobalOauthValues.isTokenRONSPresent()) {
            Intent intent = new Intent(activity, NotificationHistoryActivity.class);
            intent.putExtra("PARENT_CLASS",activity.getClass().getName());
            activity.startActivity(intent);

        } else if(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn() != null &&
                !CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn().isEmpty()){
            Intent intent = new Intent(activity, DefaultDeviceNotificationHistoryActivity.class);
            activity.startActivity(intent);
        } else {
            CustomToast.toastNow(activity.getApplicationContext(), activity.getResources().getString(R.string.please_login), true);
        }

    }


    /**
     * Starts the login popup for a result with request code 1, so the outcome arrives in the
     * host's onActivityResult; every gated drawer item falls back to this.
     */
    public void initiateLogin() {
        Intent intent = new Intent(activity, LoginPopupActivity.class);
        activity.startActivityForResult(intent, 1);
    }


    /**
     * This function passes the next action that has to be taken upon
     * successful login.
     *
     * @param nextIntent the intent to start after login
     */
    private void initiateLoginwithNextActivity(Intent nextIntent) {

        // The follow-up intent travels as a Parcelable extra under Next_Action_Upon_Login. The
        // request code is the same 1 as in initiateLogin, so the host cannot tell the two apart by
        // code.
        Intent intent = new Intent(activity, LoginPopupActivity.class);
        intent.putExtra("Next_Action_Upon_Login", nextIntent);
        activity.startActivityForResult(intent, 1);

    }


    public void logoff() {

        // Remove the set Preferences.
        CommonUIGlobalValues.setSmartLockEnable(false);
        CommonUIGlobalValues.setIsKeepLoggedIn(false);
        // Remove the OAuth Tokens.
        GlobalOauthValues.logoff();
        // Remove Billing Account ID
        // in-order to load the data again..
        CommonUIGlobalValues.clearWfmBillingAccountId();

        // Built only after the flags, OAuth tokens and billing account id are cleared, so the home
        // screen starts logged out. FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing
        // HomeActivity in the task, dropping screens of the signed-in session.
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Calling_Activity","Login_Activity");
        activity.startActivity(intent);

    }

}
