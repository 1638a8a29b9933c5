/*
 * Runs the home screen: a pager with one page per entry of a group-or-device list. The list comes
 * from an account-details request when the user is logged in, or from a single validated device
 * when not. onCreate and onResume choose the path: account details, device validation by stored
 * MIN/ESN or SIM MDN, or a full-screen login that finishes this activity. Each REST listener
 * parses the JSON reply with Jackson, rebuilds the static groupDeviceList, and on failure shows an
 * error dialog or redirects. Balances come back from BalanceInquiryRetryService into the static
 * usageBalanceStore, and refreshGroupDevicePager pushes both to the adapter. Shared preferences
 * keep the selected page, notification opt-ins and whether the first-run tour ran, and a launch
 * deep link is replayed on the current page after layout.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.GroupDeviceList;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.UsageBalanceStore;
import com.selnonia.generic.myaccountcommonui.adapter.GroupDevicePagerAdapter;
import com.selnonia.generic.myaccountcommonui.fragment.GroupDeviceFragment;
import com.selnonia.generic.myaccountcommonui.fragment.NavigationDrawerFragment;
import com.selnonia.generic.myaccountcommonui.mapping.MappingStoreMapActivity;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.TagDetails;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccountDetails;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatedDevice;
import com.selnonia.generic.myaccountlibrary.restrequest.AccountDetailsRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.DeleteDeviceRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.EditGroupNickNameRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.EditNickNameRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.MarkDefaultDeviceRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.OTAPendingRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.SetPushNotificationPreferenceRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateDeviceRequest;
import com.selnonia.generic.myaccountuilibrary.CommonUILibUtilities;
import com.selnonia.generic.myaccountuilibrary.LocalNotification.LocalNotificationUtil;
import com.selnonia.generic.myaccountuilibrary.app.BalanceInquiryRetryService;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.showcaseView.ShowCaseViewDetails;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.WrapContentHeightViewPager;
import com.selnonia.generic.myaccountuilibrary.viewpagerindicator.CirclePageIndicator;
import com.selnonia.generic.myaccountuilibrary.widget.MyAccountWidget;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Relies on tfLogger, requestFailureExceptionCheck, genericErrorDialogCommit, logoff,
 * setActionBarToolBar and ShowCaseViewSequence, which are inherited from BaseUIActivity or its
 * ancestors since nothing here declares them.
 */
public class HomeActivity extends BaseUIActivity {

    private final String TAG = this.getClass().getName();
    private final String SIMPLETAG = this.getClass().getSimpleName();
    /**
     * Holds this activity. It is used as the Context for intents, services, toasts and broadcasts,
     * including from the inner listener classes, which cannot use a bare this for that.
     */
    private Context context;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private View refresh;
    private CirclePageIndicator mIndicator;
    private GroupDevicePagerAdapter groupDevicePagerAdapter;
    /**
     * Assigned only when an account-details reply succeeds with at least one device.
     * populatePreferenceList reads its device list, so the assignment must come before that call
     * in the success path.
     */
    ResponseAccountDetails.AccountDetails serviceAccountDetails;
    /**
     * Static, so every instance of the activity shares one list. onCreate replaces it, and each
     * successful account-details or validate-device reply replaces it again before the pager is
     * refreshed.
     */
    private static GroupDeviceList groupDeviceList;
    /**
     * Static store of balances keyed by ESN. It is recreated empty in each onCreate and then
     * filled by refreshDataUsages and by parseBalanceResponse through addUsageBalance, with one
     * entry per id.
     */
    private static UsageBalanceStore usageBalanceStore;
    private WrapContentHeightViewPager groupDeviceViewPager;
    private DrawerLayout drawerLayout;
    private ImageView splash;
    private Button login_button;
    /**
     * Reassigned from the application context each time it is used, so its static value only
     * matters within one call.
     */
    private static SharedPreferences appwidePrefs;
    /**
     * pd serves the account-details and validate-device flows, and pd2 serves the nickname edits
     * and the delete. Each perform method replaces the field with a new dialog, and a listener
     * stops whatever dialog the field holds when its reply arrives.
     */
    private CustomProgressDialog pd;
    private CustomProgressDialog pd2;
    /**
     * True by default. onActivityResult sets it false, so the next onResume skips its
     * login-refresh block once and then puts it back to true. Example: on return from the login
     * popup, onActivityResult runs first, then onResume sees false and only restores the flag.
     */
    private boolean skipResumeStuffOnLoginSenario = true;
    /**
     * The four deep-link strings are filled from launch-intent extras in onCreate. Empty strings
     * mean no link, and clearDeepLink empties them again after one action has run.
     */
    private String deepLinkAction = "";
    private String deepLinkDeviceId = "";
    private String deepLinkPlanType = "";
    private String deepLinkPlanId = "";
    /**
     * True when the launch intent carried a non-empty action. The validate-device path sets it
     * false if the linked device matches neither the validated MIN nor ESN. clearDeepLink does not
     * touch it.
     */
    private boolean validDeepLink = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so inner listener classes and anonymous callbacks can reach the activity as a
        // Context without qualifying HomeActivity.this.
        context = this;
        setContentView(R.layout.activity_home);
        skipResumeStuffOnLoginSenario = true;
        setActionBarToolBar(this.getResources().getString(R.string.home_activity_title));
        Bundle extras = getIntent().getExtras();
        // Deep-link extras are read only when the intent has extras. Without them all four strings
        // stay empty and validDeepLink stays false.
        if (extras != null) {
            deepLinkAction = extras.getString("deep_link_action", "");
            if (!deepLinkAction.isEmpty()) {
                validDeepLink = true;
            } else {
                validDeepLink = false;
            }
            deepLinkDeviceId = extras.getString("deep_link_deviceid", "");
            deepLinkPlanType = extras.getString("deep_link_plan_category", "");
            deepLinkPlanId = extras.getString("deep_link_planID", "");
        }
        // Cleared here so the first onResume after creation does not repeat the request that
        // onCreate starts below.
        MyApplication.isLoginRefreshRequired(false);
        // Fresh static holders. The adapter built below keeps references to these same instances
        // until refreshGroupDevicePager hands it newer ones.
        groupDeviceList = new GroupDeviceList();
        usageBalanceStore = new UsageBalanceStore();

        // On recreation, the list saved by onSaveInstanceState under SIMMDNLIST replaces the one
        // just built. Balances are requested again because usageBalanceStore was just recreated
        // empty.
        if (savedInstanceState != null) {
            groupDeviceList.getGroupOrDeviceList().clear();
            groupDeviceList = savedInstanceState.getParcelable("SIMMDNLIST");
            refreshDataUsages(groupDeviceList);
        } else {
            // First launch gets one placeholder entry whose master Device is set to its defaults.
            // This gives the pager a page to show before any reply arrives.
            groupDeviceList.getGroupOrDeviceList().clear();
            groupDeviceList.getGroupOrDeviceList().add(new GroupDeviceList.GroupOrDevice());
            groupDeviceList.getGroupOrDeviceList().get(0).setMasterDevice(new Device());
            groupDeviceList.getGroupOrDeviceList().get(0).getMasterDevice().setDeviceDefaults();
        }

        splash = (ImageView) findViewById(R.id.splash_icon);
        // Adapter and pager share the static list and store. Later code swaps new objects in
        // through updateDeviceList and updateUsageBalanceStore rather than building a new adapter.
        groupDevicePagerAdapter = new GroupDevicePagerAdapter(getSupportFragmentManager(), groupDeviceList, usageBalanceStore);
        groupDeviceViewPager = (WrapContentHeightViewPager) findViewById(R.id.sim_pager);
        groupDeviceViewPager.setAdapter(groupDevicePagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so neighbouring fragments
        // stay registered with the adapter.
        groupDeviceViewPager.setOffscreenPageLimit(2);
        mIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        mIndicator.setViewPager(groupDeviceViewPager);
        // Each page change stores the index and that entry's master ESN under SAVED_POSITION and
        // SAVE_POSITION_ESN. setListPosition later trusts the index only if the same ESN still
        // sits there.
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                appwidePrefs = GlobalLibraryValues.getAppContext().getSharedPreferences("APPWIDEPREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = appwidePrefs.edit();
                editor.putInt("SAVED_POSITION", position);
                editor.putString("SAVE_POSITION_ESN", groupDeviceList.getGroupOrDeviceList().get(position).getMasterDevice().getDeviceEsn());
                editor.commit();

            }
        });

        login_button = (Button) findViewById(R.id.login_button);

        // Same view as login_button. The click listener that opens the login popup for a result is
        // set through this local reference.
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(accountLoginListener());

        // Logged in: the pager stays hidden behind the splash until the account-details reply
        // arrives. On recreation the restored list is shown at once instead.
        if (GlobalOauthValues.isLoggedIn()) {
            groupDeviceViewPager.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
            login_button.setVisibility(View.GONE);
            splash.setVisibility(View.VISIBLE);
            if (savedInstanceState != null) {
                groupDeviceViewPager.setVisibility(View.VISIBLE);
                mIndicator.setVisibility(View.VISIBLE);
            }
            login_button.setVisibility(View.GONE);
            // The stored device-list validity decides whether performAccountDetailsRequest allows
            // a cached reply.
            performAccountDetailsRequest(CommonUIGlobalValues.getDeviceListValid(), GlobalOauthValues.getAccountId());
        } else {
            // Not logged in: the pager is hidden and the splash shown while a validation request
            // or the login screen takes over.
            groupDeviceViewPager.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
            login_button.setVisibility(View.GONE);
            splash.setVisibility(View.VISIBLE);
            // Smart lock goes straight to full-screen login. With no stored default MIN and ESN,
            // the SIM MDN is validated if one is known, otherwise login opens. With either id
            // stored, those ids are validated.
            if (CommonUIGlobalValues.isSmartLockEnable()) {
                fullScreenLogin();
            } else if (CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin().isEmpty() && CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn().isEmpty()) {
                if (!CommonUIGlobalValues.getSimMdn().isEmpty()) {
                    // The empty ESN makes performValidateDeviceRequest build its cache key from
                    // this MDN.
                    performValidateDeviceRequest(CommonUIGlobalValues.getSimMdn(), "");
                } else {
                    fullScreenLogin();
                }
            } else {
                if (!CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin().isEmpty() || !CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn().isEmpty()) {
                    performValidateDeviceRequest(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin(), CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn());

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The navigation drawer fragment is looked up and wired again on every resume.
        setUpDrawer();

        // Runs only when another screen has flagged a login refresh and no activity result has
        // just arrived. The flag is cleared first so the refresh happens once.
        if (MyApplication.isLoginRefreshRequired() && skipResumeStuffOnLoginSenario) {
            MyApplication.isLoginRefreshRequired(false);
            if (GlobalOauthValues.isLoggedIn()) {
                // Logged in: the pager is shown at once with the current list while account
                // details reload behind the progress dialog.
                groupDeviceViewPager.setVisibility(View.VISIBLE);
                mIndicator.setVisibility(View.VISIBLE);
                login_button.setVisibility(View.GONE);
                splash.setVisibility(View.GONE);
                performAccountDetailsRequest(CommonUIGlobalValues.getDeviceListValid(), GlobalOauthValues.getAccountId());
            } else {
                groupDeviceViewPager.setVisibility(View.GONE);
                mIndicator.setVisibility(View.GONE);
                login_button.setVisibility(View.GONE);
                splash.setVisibility(View.VISIBLE);
                // Logged out: only the stored default ids are validated. Unlike onCreate, no
                // smart-lock or SIM MDN fallback is tried here.
                if (!CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin().isEmpty() || !CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn().isEmpty()) {
                    performValidateDeviceRequest(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin(), CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn());
                }
            }
        } else {
            // Restores the default after the single resume that onActivityResult asked to skip.
            skipResumeStuffOnLoginSenario = true;
        }
    }

    /**
     * Opens the store map only when fine location is already granted. Otherwise it asks for fine
     * and coarse location with request code 0, and onRequestPermissionsResult opens the map if the
     * grant succeeds.
     */
    public void checkPermissionForMaps() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            // Permission has already been granted
            Intent dealerIntent = new Intent(context, MappingStoreMapActivity.class);
            dealerIntent.putExtra("PARENT_CLASS", this.getClass().getName());
            dealerIntent.putExtra("Calling_Activity", "MappingStoreMapActivity");
            startActivity(dealerIntent);
        }
    }

    /**
     * Only request code 0 is handled here. Only the first grant result, fine location, the first
     * permission asked for, decides whether the map opens; all other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Permission Granted");
                    Intent dealerIntent = new Intent(context, MappingStoreMapActivity.class);
                    dealerIntent.putExtra("PARENT_CLASS", this.getClass().getName());
                    dealerIntent.putExtra("Calling_Activity", "MappingStoreMapActivity");
                    startActivity(dealerIntent);
                } else {
                    Log.e("Permission", "Permission Denied");
                    CustomToast.toastNow(this, "Permission Denied ! Enable Permission in the Settings to view the Store Retailer", true);
                }
                // Keeps code 0 from falling through to the superclass.
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item comes from the menu that the superclass call fills. This screen only
        // makes it visible.
        super.onCreateOptionsMenu(menu);
        MenuItem actionbar_refresh = menu.findItem(R.id.actionbar_refresh);
        actionbar_refresh.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        groupDeviceViewPager.getCurrentItem();
        // Refresh is delegated to the fragment of the current page. It is skipped when
        // checkToSkipClick reports true, and nothing happens if the adapter has no fragment
        // registered at that position.
        if (id == R.id.actionbar_refresh) {
            refresh = findViewById(R.id.actionbar_refresh);
            if (!CommonUILibUtilities.checkToSkipClick()) {
                GroupDevicePagerAdapter pagerAdapter = (GroupDevicePagerAdapter) groupDeviceViewPager.getAdapter();
                GroupDeviceFragment page = (GroupDeviceFragment) pagerAdapter.getRegisteredFragment(groupDeviceViewPager.getCurrentItem());
                if (page != null) {
                    page.usageButtonAction();
                }
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under the SIMMDNLIST key that onCreate reads back, so the group list survives
        // recreation without a new request.
        savedInstanceState.putParcelable("SIMMDNLIST", groupDeviceList);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every result, not only request code 1, so the onResume that follows always skips
        // its refresh block once.
        skipResumeStuffOnLoginSenario = false;
        // Code 1 matches the login popup started by accountLoginListener.
        if (requestCode == 1) {
            onActivityResultR02(resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the launcher instead of finishing, so this activity stays alive in its task.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * Pushes the current static list and store into the adapter and redraws. The indicator is made
     * INVISIBLE, keeping its space, only for exactly one page; zero or several pages show it. Any
     * exception is logged and not rethrown.
     */
    public void refreshGroupDevicePager() {
        try {
            groupDevicePagerAdapter.updateDeviceList(groupDeviceList);
            groupDevicePagerAdapter.updateUsageBalanceStore(usageBalanceStore);
            groupDevicePagerAdapter.notifyDataSetChanged();
            if (groupDeviceList.getGroupOrDeviceList().size() != 1) {
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            tfLogger.add(this.getClass().toString(), "refreshSimMdnSelect", e.toString());
        }
    }

    /**
     * Works in two passes. First the last saved default balance is upserted into
     * usageBalanceStore, so its page has numbers at once. Then each entry with a master ESN asks
     * BalanceInquiryRetryService for a balance, and each reply reaches parseBalanceResponse. The
     * parameter shadows the static field of the same name; the loop reads the parameter.
     */
    public void refreshDataUsages(GroupDeviceList groupDeviceList) {
        // Update from last Default Balance
        CommonUIGlobalValues.Balances defaultMdnLastBalance = CommonUIGlobalValues.getLastBalance();
        // An empty query ESN means no saved balance, so the store is left unchanged.
        if (!defaultMdnLastBalance.getBalanceQueryEsn().isEmpty()) {
            CommonUIUtilities.UsageBalance usageBalance = new CommonUIUtilities.UsageBalance();
            usageBalance.setId(defaultMdnLastBalance.getBalanceQueryEsn());
            // Type 2 fills remaining data, text and minutes. Type 1 fills usage and usage balance.
            // For any other type only the id is set, yet the entry is still stored.
            if (defaultMdnLastBalance.getBalanceType() == 2) {
                usageBalance
                        .setDataRemaining(defaultMdnLastBalance.getDataBalance());
                usageBalance
                        .setTextRemaining(defaultMdnLastBalance.getSmsBalance());
                usageBalance.setMinutesRemaining(defaultMdnLastBalance
                        .getMinutesBalance());
                usageBalance
                        .setLastUpdate(defaultMdnLastBalance.getBalanceQueryDate());
            } else if (defaultMdnLastBalance.getBalanceType() == 1) {
                usageBalance.setDataUsage(defaultMdnLastBalance.getDataUsage());
                usageBalance
                        .setDataUsageBalance(defaultMdnLastBalance.getDataUsageBalance());
                usageBalance
                        .setLastUpdate(defaultMdnLastBalance.getBalanceQueryDate());
            }
            // Upsert keyed by ESN, same rule as addUsageBalance: -1 appends, any other index
            // replaces in place.
            int index = usageBalanceStore.getIdIndex(defaultMdnLastBalance.
                    getBalanceQueryEsn());
            if (index == -1) {
                usageBalanceStore.getUsageBalanceStore().add(usageBalance);
            } else {
                usageBalanceStore.getUsageBalanceStore().set(index, usageBalance);
            }
        }
        for (int i = 0; i < groupDeviceList.getGroupOrDeviceList().size(); i++) {

            String defaultDisplayEsn = CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn();
            // The emptiness check keeps an empty default ESN from matching a device whose ESN is
            // also empty. Such devices fall to the else branch, which skips them.
            if (!defaultDisplayEsn.isEmpty()
                    && groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceEsn().equals(defaultDisplayEsn)) {
                // Query type 3 sends isUsage true and type 4 sends false. Any other type starts no
                // service for this device.
                int queryType = CommonUILibUtilities.dataQueryType(
                        groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceType(), GlobalLibraryValues.getBrand()
                        , groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getInquiryType());
                switch (queryType) {
                    case 3: {
                        // The default display device is sent with fromCache false and saveResult
                        // true. All other devices below get the opposite pair.
                        Intent in = new Intent(context, BalanceInquiryRetryService.class);
                        in.putExtra("isUsage", true);
                        in.putExtra("fromCache", false);
                        in.putExtra("saveResult", true);
                        in.putExtra("esn", groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceEsn());
                        in.putExtra("widgetCall", false);
                        in.putExtra("requestLabel", groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceEsn());
                        // This method runs on the main thread, from onCreate and request
                        // listeners. The Handler created here therefore delivers results back on
                        // it, and parseBalanceResponse can update the pager.
                        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                parseBalanceResponse(resultCode, resultData);
                            }
                        };
                        // The receiver travels to the service as MessageHandler. The ESN sent as
                        // requestLabel is read back from the result bundle and becomes the balance
                        // id.
                        in.putExtra("MessageHandler", resultReceiver);
                        context.startService(in);
                        break;
                    }
                    case 4: {
                        Intent in = new Intent(context, BalanceInquiryRetryService.class);
                        in.putExtra("isUsage", false);
                        in.putExtra("fromCache", false);
                        in.putExtra("saveResult", true);
                        in.putExtra("esn", groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceEsn());
                        in.putExtra("widgetCall", false);
                        in.putExtra("requestLabel", groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceEsn());
                        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                parseBalanceResponse(resultCode, resultData);
                            }
                        };
                        in.putExtra("MessageHandler", resultReceiver);
                        context.startService(in);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // Entries whose master ESN is empty get no request.
                if (!groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceEsn().isEmpty()) {
                    int queryType = CommonUILibUtilities.dataQueryType(
                            groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceType(), GlobalLibraryValues.getBrand()
                            , groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getInquiryType());
                    switch (queryType) {
                        case 3: {
                            Intent in = new Intent(context, BalanceInquiryRetryService.class);
                            in.putExtra("isUsage", true);
                            // Non-default devices are sent with fromCache true and saveResult
                            // false.
                            in.putExtra("fromCache", true);
                            in.putExtra("saveResult", false);
                            in.putExtra("esn", groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceEsn());
                            in.putExtra("widgetCall", false);
                            in.putExtra("requestLabel", groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceEsn());
                            ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    parseBalanceResponse(resultCode, resultData);
                                }
                            };
                            in.putExtra("MessageHandler", resultReceiver);
                            context.startService(in);
                            break;
                        }
                        case 4: {
                            Intent in = new Intent(context, BalanceInquiryRetryService.class);
                            in.putExtra("isUsage", false);
                            in.putExtra("fromCache", true);
                            in.putExtra("saveResult", false);
                            in.putExtra("esn", groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceEsn());
                            in.putExtra("widgetCall", false);
                            in.putExtra("requestLabel", groupDeviceList.getGroupOrDeviceList().get(i).getMasterDevice().getDeviceEsn());
                            ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    parseBalanceResponse(resultCode, resultData);
                                }
                            };
                            in.putExtra("MessageHandler", resultReceiver);
                            context.startService(in);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * A resultCode of -1 or a null bundle is dropped with no change. Code 2 is read as
     * remaining-balance fields and every other code as usage fields, matching balance types 2 and
     * 1 in refreshDataUsages. The entry is upserted under the returned requestLabel.
     */
    public void parseBalanceResponse(int resultCode, Bundle bundle) {

        CommonUIUtilities.UsageBalance usageBalance = new CommonUIUtilities.UsageBalance();
        if (resultCode != -1 && bundle != null) {
            usageBalance.setId(bundle.getString("requestLabel"));
            if (resultCode == 2) {
                usageBalance.setDataRemaining(bundle.getString("dataBal"));
                usageBalance.setTextRemaining(bundle.getString("smsBal"));
                usageBalance.setMinutesRemaining(bundle.getString("voiceBal"));
                usageBalance.setLastUpdate(bundle.getString("lastUpdate"));
            } else {
                usageBalance.setDataUsage(bundle.getString("dataUsage"));
                usageBalance.setDataUsageBalance(bundle.getString("dataUsageBalance"));
                usageBalance.setLastUpdate(bundle.getString("lastUpdate"));
            }
            // The store is updated first, then the pager is redrawn, so the adapter receives the
            // new entry.
            addUsageBalance(usageBalance);
            refreshGroupDevicePager();
            // The widget is told to refresh only when the request label equals the default display
            // ESN. The broadcast is limited to receivers holding the widget permission.
            if (bundle.getString("requestLabel").equals(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn())) {
                Intent i = new Intent(context, MyAccountWidget.class);
                i.setAction("updateActionFromApp");
                context.sendBroadcast(i, "com.selnonia.generic.myaccountuilibrary.widget.PERMISSION");
            }
        }
    }

    /**
     * Upsert: getIdIndex returns -1 when no entry has this id, so it is appended; otherwise the
     * old entry at that index is replaced. This keeps at most one entry per id.
     */
    public void addUsageBalance(CommonUIUtilities.UsageBalance usageBalance) {
        int index = usageBalanceStore.getIdIndex(usageBalance.getId());
        if (index == -1) {
            usageBalanceStore.getUsageBalanceStore().add(usageBalance);
        } else {
            usageBalanceStore.getUsageBalanceStore().set(index, usageBalance);
        }
    }

    /**
     * pos is the caller's page index and only gates the move; the step itself is taken from the
     * pager's current item. Example: with 3 pages, pos 2 gives 2 < 2, false, so no move; pos 1
     * moves to current + 1.
     */
    public void MoveNext(int pos) {
        if (pos < (groupDevicePagerAdapter.getCount() - 1)) {
            groupDeviceViewPager.setCurrentItem(groupDeviceViewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Mirror of MoveNext: pos 0 never moves back, and any larger pos steps back one from the
     * current item.
     */
    public void MovePrevious(int pos) {

        if (pos > 0) {
            groupDeviceViewPager.setCurrentItem(groupDeviceViewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Picks the account default in three steps: the first device the service flags as default,
     * else the first with status DEVICE_ACTIVE, else index 0. Example: no flags and statuses
     * inactive, active, active give index 1. It is called only after the caller saw at least one
     * device.
     */
    private void determineAccountDefaultId(ResponseAccountDetails.AccountDetails accountDetails) {

        Integer accountDefaultIdPosition = -1;
        for (int i = 0; i < accountDetails.getDevices().size(); i++) {
            if (accountDetails.getDevices().get(i).getAccountDetailsDefaultDevice()) {
                accountDefaultIdPosition = i;
                break;
            }
        }
        if (accountDefaultIdPosition == -1) {
            for (int i = 0; i < accountDetails.getDevices().size(); i++) {
                if (accountDetails.getDevices().get(i).getDeviceStatus().equals("DEVICE_ACTIVE")) {
                    accountDefaultIdPosition = i;
                    break;
                }
            }
        }
        if (accountDefaultIdPosition == -1) {
            accountDefaultIdPosition = 0;
        }
        CommonUIGlobalValues.DeviceIds deviceIds = new CommonUIGlobalValues.DeviceIds();
        deviceIds.setDeviceMin(accountDetails.getDevices().get(accountDefaultIdPosition).getDeviceMin());
        deviceIds.setDeviceEsn(accountDetails.getDevices().get(accountDefaultIdPosition).getDeviceEsn());
        deviceIds.setDeviceNickName(accountDetails.getDevices().get(accountDefaultIdPosition).getDeviceNickName());
        // The group id is stored only for a device that is in a group; otherwise the field keeps
        // whatever DeviceIds starts with.
        if (accountDetails.getDevices().get(accountDefaultIdPosition).isInGroup()) {
            deviceIds.setDeviceGroupId(accountDetails.getDevices().get(accountDefaultIdPosition).getGroup().getGroupId());
        }
        CommonUIGlobalValues.setAccountDefaultIds(deviceIds);

        String EnMin = null;
        String EnEsn = null;
        String EnName = null;

        String Min = CommonUIGlobalValues.getAccountDefaultIds().getDeviceMin();
        String Esn = CommonUIGlobalValues.getAccountDefaultIds().getDeviceEsn();
        String Name = CommonUIGlobalValues.getUserName();

        // The three values are encrypted before they reach crash reporting. If encryption throws,
        // the exception is swallowed and every value not yet encrypted stays null.
        try {
            EnMin = AESHelper.encrypt(Min);
            EnEsn = AESHelper.encrypt(Esn);
            EnName = AESHelper.encrypt(Name);
        } catch (Exception ex) {

        }

        MyAccountCrashlytics.setString(" getDevice.min/Home activity", EnMin);
        MyAccountCrashlytics.setString("getDeviceEsn /Home activity", EnEsn);
        MyAccountCrashlytics.setString("username  /Home activity", EnName);
    }

    /**
     * Chooses the starting page by priority: a deep-link match, then the saved position if still
     * valid, then the group holding the default display ESN, then the group holding the
     * service-default device, else page 0. It scans each entry's sub-device list, so a device
     * inside a group selects that group's page.
     */
    private void setListPosition(GroupDeviceList groupDeviceList) {

        appwidePrefs = GlobalLibraryValues.getAppContext().getSharedPreferences("APPWIDEPREFS", Context.MODE_PRIVATE);
        int savedPosition = appwidePrefs.getInt("SAVED_POSITION", -1);
        String savedPositionEsn = appwidePrefs.getString("SAVE_POSITION_ESN", "");
        boolean validSavedPosition = false;
        // The saved index counts only if it is inside the list and the ESN there still matches.
        // Example: saved 2 with a two-entry list fails 2 < 2 and is ignored.
        if (savedPosition != -1) {
            if (savedPosition < groupDeviceList.getGroupOrDeviceList().size()) {
                if (groupDeviceList.getGroupOrDeviceList().get(savedPosition).getMasterDevice().getDeviceEsn().equals(savedPositionEsn)) {
                    validSavedPosition = true;
                }
            }
        }
        Integer deepLinkPosition = null;
        //validate deeplink device Id
        if (validDeepLink && !deepLinkDeviceId.isEmpty()) {
            // The break leaves only the inner loop, so scanning goes on through later groups and
            // the last matching group index is kept.
            for (int i = 0; i < groupDeviceList.getGroupOrDeviceList().size(); i++) {
                for (int j = 0; j < groupDeviceList.getGroupOrDeviceList().get(i).getDeviceList().size(); j++) {
                    if (deepLinkDeviceId.equals(groupDeviceList.getGroupOrDeviceList().get(i).getDeviceList().get(j).getDeviceEsn()) ||
                            deepLinkDeviceId.equals(groupDeviceList.getGroupOrDeviceList().get(i).getDeviceList().get(j).getDeviceMin())) {
                        deepLinkPosition = i;
                        break;
                    }
                }
            }
        }
        // A non-null position already implies a non-empty id, because the search above ran only
        // for a non-empty id.
        if (deepLinkPosition != null && !deepLinkDeviceId.isEmpty()) {
            mIndicator.setCurrentItem(deepLinkPosition);
        } else {
            if (validSavedPosition) {
                mIndicator.setCurrentItem(savedPosition);
            } else {
                String defaultDisplayEsn = CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn();
                Integer defaultDisplayEsnPosition = null;
                Integer serviceDefaultPosition = null;
                for (int i = 0; i < groupDeviceList.getGroupOrDeviceList().size(); i++) {
                    for (int j = 0; j < groupDeviceList.getGroupOrDeviceList().get(i).getDeviceList().size(); j++) {
                        // Uses the same inner-only break. A default-display match in any group
                        // overrides a service-default match, whichever group comes first.
                        if (defaultDisplayEsn != null && defaultDisplayEsn.equals(groupDeviceList.getGroupOrDeviceList().get(i).getDeviceList().get(j).getDeviceEsn())) {
                            defaultDisplayEsnPosition = i;
                            break;
                        } else if (groupDeviceList.getGroupOrDeviceList().get(i).getDeviceList().get(j).getAccountDetailsDefaultDevice()) {
                            serviceDefaultPosition = i;
                        }
                    }
                }
                if (defaultDisplayEsnPosition != null) {
                    mIndicator.setCurrentItem(defaultDisplayEsnPosition);
                } else if (serviceDefaultPosition != null) {
                    mIndicator.setCurrentItem(serviceDefaultPosition);
                } else {
                    mIndicator.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * Fire and forget: null listener, no retry policy, priority 100. The ids are recorded as last
     * marked right away, before any reply, and the account-details success path compares against
     * them to skip a repeat for the same ESN.
     */
    public void performMarkDefaultDeviceRequest(CommonUIGlobalValues.DeviceIds deviceIds) {

        tfLogger.add(this.getClass().toString(), "performMarkDefaultDeviceRequest", " ");
        MarkDefaultDeviceRequest request = new MarkDefaultDeviceRequest(deviceIds.getDeviceMin(),
                deviceIds.getDeviceEsn(), GlobalOauthValues.getAccountId());
        request.setPriority(100);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager()
                .execute(request, null);
        CommonUIGlobalValues.setLastMarkedDefaultIds(deviceIds);
    }

    /**
     * Request code 1 routes the popup's result to onActivityResult.
     */
    private View.OnClickListener accountLoginListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(HomeActivity.this.getApplicationContext(), LoginPopupActivity.class);
                startActivityForResult(intent, 1);
            }
        };
    }

    /**
     * Both buttons only dismiss; used for server error codes that need no follow-up.
     */
    private CustomDialogFragment.CustomDialogFragmentListener doNothingErrorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {

            dialogFrag.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {

            dialogFrag.dismiss();
        }
    };

    /**
     * The left/negative callback reloads account details with the current validity flag and then
     * dismisses; the right one only dismisses. Used by the edit and delete dialogs.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {

            dialogFrag.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {

            performAccountDetailsRequest(CommonUIGlobalValues.getDeviceListValid(), GlobalOauthValues.getAccountId());
            dialogFrag.dismiss();
        }
    };

    /**
     * The right/positive callback turns off smart lock and logs off without dismissing. The left
     * one reloads account details. Used by the account-details failure dialogs.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorListenerWithLogoff = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            CommonUIGlobalValues.setSmartLockEnable(false);
            logoff();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {

            performAccountDetailsRequest(CommonUIGlobalValues.getDeviceListValid(), GlobalOauthValues.getAccountId());
            dialogFrag.dismiss();
        }
    };

    /**
     * Reverse of errorListenerWithLogoff: here the left/negative callback turns off smart lock and
     * logs off, and the right one only dismisses.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorLogoffListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {

            dialogFrag.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            CommonUIGlobalValues.setSmartLockEnable(false);
            logoff();
        }
    };

    /**
     * Opens the login popup in full-screen mode with result return turned off, then finishes this
     * activity, so control leaves the home screen. Clear-top closes activities above an existing
     * popup instance in the task.
     */
    private void fullScreenLogin() {
        Intent intent = new Intent(context, LoginPopupActivity.class);
        intent.putExtra("Login_Full_Screen", true);
        intent.putExtra("Retrun_result", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    /**
     * Handles the account-details reply. cacheKey lets it evict the stored reply on every unusable
     * result, so the next request cannot reuse it.
     */
    private class AccountDetailListener implements RequestListener<String> {
        private String cacheKey;

        public AccountDetailListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Only codes above -10 produce a dialog, and -1 is shown as 90015. Example: -1 gives a
            // 90015 dialog; -12 shows nothing beyond the log line above.
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.retry)
                        , getResources().getString(R.string.logoff_dialog_logoff_button));
                requestFailed.setCustomDialogFragmentListener(errorListenerWithLogoff);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            // The progress dialog is stopped first, on every path of this callback.
            pd.stopCustomProgressDialog();
            if (result == null) {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.retry)
                        , getResources().getString(R.string.logoff_dialog_logoff_button));
                resultNull.setCustomDialogFragmentListener(errorListenerWithLogoff);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra fields in the reply do not fail
                // parsing.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseAccountDetails accountDetailsResponse = mapper.readValue(result, ResponseAccountDetails.class);
                    if (accountDetailsResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        accountDetailsResponse.validateGroupDeviceList();
                        // Zero devices counts as an empty account: an add-device dialog is shown
                        // and the validity flag is left unchanged.
                        if (accountDetailsResponse.getResponse().getDevices().size() > 0) {
                            CommonUIGlobalValues.setDeviceListValid(true);

                            // Must be set before populatePreferenceList further down, which reads
                            // this object's device list.
                            serviceAccountDetails = accountDetailsResponse.getResponse();
                            if (serviceAccountDetails.getBillingAccountWFM() != null) {
                                CommonUIGlobalValues.setWfmBillingAccountId(serviceAccountDetails.getBillingAccountWFM().getId());
                            }
                            // Order matters here. The new list is built, balances are requested,
                            // the adapter is updated, and only then does setListPosition pick a
                            // page that now exists.
                            groupDeviceList = new GroupDeviceList(serviceAccountDetails);
                            determineAccountDefaultId(serviceAccountDetails);
                            refreshDataUsages(groupDeviceList);
                            refreshGroupDevicePager();
                            groupDeviceViewPager.setVisibility(View.VISIBLE);
                            mIndicator.setVisibility(View.VISIBLE);
                            login_button.setVisibility(View.GONE);
                            splash.setVisibility(View.GONE);
                            setListPosition(groupDeviceList);
                            CommonUIGlobalValues.setUAirshipAccountId(GlobalOauthValues.getAccountId());
                            // MULTI_DEVICE is removed on every successful load and added back only
                            // while the sent-analytics flag is still false. Once that flag is set,
                            // later loads leave the tag removed.
                            UAirship.shared().getPushManager().editTags().removeTag("MULTI_DEVICE").apply();
                            // Mark-default is sent only for a non-empty display ESN that differs
                            // from the last one sent.
                            if (!CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn().isEmpty()) {
                                if (!CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn().equals(CommonUIGlobalValues.getLastMarkedDefaultIds().getDeviceEsn())) {
                                    performMarkDefaultDeviceRequest(CommonUIGlobalValues.getDefaultDisplayIds());
                                }
                            }
                            if (accountDetailsResponse.getResponse().getDevices().size() > 1 && !CommonUIGlobalValues.isSentDeviceAnalytics()) {
                                CommonUIGlobalValues.setSentDeviceAnalytics(true);
                                UAirship.shared().getPushManager().editTags().addTag("MULTI_DEVICE").apply();
                            }
                            // The expiry alarm is set only for the device matching the default
                            // display MIN.
                            setUpAlaramManagerForLocalNotify(accountDetailsResponse.getResponse().getDevices());
                            populatePreferenceList();
                            // The tour runs only while SHOWCASE_VIEW/showcase is still true;
                            // showShowCaseViewScreen sets it false.
                            if (getSharedPreferences("SHOWCASE_VIEW", Context.MODE_PRIVATE).getBoolean("showcase", true)) {
                                showShowCaseViewScreen();
                            }
                            // Each successful load adds another layout listener, and all of them
                            // call executeDeepLink. That method does nothing once clearDeepLink
                            // has emptied the action, so a link runs once.
                            groupDeviceViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    executeDeepLink();
                                }
                            });
                        } else {
                            GenericErrorDialogFragment errorDialog;
                            // One brand gets dialog 90091 with no add-device label; the others get
                            // 90090 with an add-device button handled by addDeviceErrorListener.
                            if (!GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")) {
                                errorDialog = new GenericErrorDialogFragment(90090, null, getResources().getString(R.string.addDevice_dialog_button)
                                        , getResources().getString(R.string.ok));
                            } else {
                                errorDialog = new GenericErrorDialogFragment(90091, null, null
                                        , getResources().getString(R.string.ok));
                            }
                            errorDialog.setCustomDialogFragmentListener(addDeviceErrorListener);
                            genericErrorDialogCommit(errorDialog, "no devices");
                        }
                    } else {
                        // On a non-success reply the stored reply is removed and the list is
                        // marked invalid, so a retry asks for a -1 cache duration.
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        CommonUIGlobalValues.setDeviceListValid(false);
                        // A non-numeric code throws here and is handled by the catch below as an
                        // invalid response.
                        int responseCode = Integer.parseInt(accountDetailsResponse.getCommon().getResponseCode());
                        switch (responseCode) {
                            case 10200: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, accountDetailsResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                // 10200 shows a dialog that cannot be cancelled. Its listener logs
                                // off from the left/negative callback.
                                errorDialog.setCancelable(false);
                                errorDialog.setCustomDialogFragmentListener(errorLogoffListener);
                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            }
                            case 20200: {
                                // 20200 hands off to MaintenanceActivity with the code as action
                                // and finishes this screen.
                                Intent intenta = new Intent(context, MaintenanceActivity.class);
                                intenta.putExtra("action", responseCode);
                                startActivity(intenta);
                                finish();
                                break;
                            }
                            default: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, accountDetailsResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.retry), getResources().getString(R.string.logoff_dialog_logoff_button));
                                errorDialog.setCustomDialogFragmentListener(errorListenerWithLogoff);
                                errorDialog.setCancelable(false);
                                genericErrorDialogCommit(errorDialog, "Failure");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors and exceptions anywhere in the success path land here. The
                    // stored reply is evicted, a 90014 dialog is shown, and the raw reply is
                    // encrypted before it goes to crash logs.
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.retry)
                            , getResources().getString(R.string.logoff_dialog_logoff_button));
                    invalidResponse.setCustomDialogFragmentListener(errorListenerWithLogoff);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult= AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * simListValid picks the cache duration. True passes ACCOUNT_DETAILS_CACHE_DURATION so a
     * cached reply may serve the request; false passes -1. Priority 0 and no retry policy. A new
     * progress dialog replaces whatever pd held.
     */
    public void performAccountDetailsRequest(boolean simListValid, String accountId) {
        tfLogger.add(getClass().toString(), "performAccountDetailsRequest", "accountId: " + accountId);
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        AccountDetailsRequest request = new AccountDetailsRequest(accountId);
        request.setPriority(0);
        request.setRetryPolicy(null);
        if (simListValid) {
            MyApplication.getInstance().getSpiceManager()
                    .execute(request, request.createCacheKey(), RestConstants.ACCOUNT_DETAILS_CACHE_DURATION, new HomeActivity.AccountDetailListener(request.createCacheKey()));
        } else {
            MyApplication.getInstance().getSpiceManager()
                    .execute(request, request.createCacheKey(), -1L, new HomeActivity.AccountDetailListener(request.createCacheKey()));
        }

    }

    /**
     * Handles device validation for a logged-out user. Every failure path ends in fullScreenLogin,
     * which finishes this activity.
     */
    private class ValidateDeviceListener implements RequestListener<String> {
        private String cacheKey;

        public ValidateDeviceListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            // The cleared flag makes the next performValidateDeviceRequest pass -1 as its cache
            // duration.
            CommonUIGlobalValues.setValidatedDeviceValid(false);
            fullScreenLogin();
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            if (result == null) {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(TAG, " performValidateDeviceRequest: onRequestSuccess", "result = null");
                CommonUIGlobalValues.setValidatedDeviceValid(false);
                fullScreenLogin();
                //back to login.
            } else {
                tfLogger.add(TAG, " performValidateDeviceRequest: onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseValidatedDevice validatedDeviceResponse = mapper.readValue(result, ResponseValidatedDevice.class);
                    if (validatedDeviceResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // validateValidatedDevice runs before any field of the reply is read.
                        validatedDeviceResponse.validateValidatedDevice();
                        CommonUIGlobalValues.DeviceIds deviceIds = new CommonUIGlobalValues.DeviceIds();
                        deviceIds.setDeviceMin(validatedDeviceResponse.getResponse().getDeviceMin());
                        deviceIds.setDeviceEsn(validatedDeviceResponse.getResponse().getDeviceEsn());
                        deviceIds.setDeviceNickName(validatedDeviceResponse.getResponse().getDeviceNickName());
                        if (validatedDeviceResponse.getResponse().isInGroup()) {
                            deviceIds.setDeviceGroupId(validatedDeviceResponse.getResponse().getGroup().getGroupId());
                        }
                        // The validated ids are stored globally first, then the pager is rebuilt
                        // from this single device.
                        CommonUIGlobalValues.setValidatedIds(deviceIds);
                        groupDeviceList = new GroupDeviceList(validatedDeviceResponse.getResponse());
                        CommonUIGlobalValues.setValidatedDeviceValid(true);
                        refreshDataUsages(groupDeviceList);
                        refreshGroupDevicePager();
                        groupDeviceViewPager.setVisibility(View.VISIBLE);
                        // Logged-out view: one device page, indicator gone, login button shown.
                        mIndicator.setVisibility(View.GONE);
                        login_button.setVisibility(View.VISIBLE);
                        splash.setVisibility(View.GONE);

                        Device device = validatedDeviceResponse.getResponse();
                        //set up alarm only when there is valid min and exp date
                        if (!device.getAutoRefill() && device.getLastDayService() != null
                                && !device.getLastDayService().isEmpty() && device.getDeviceMin() != null
                                && !device.getDeviceMin().isEmpty()) {
                            String groupName = "";
                            if (device.isInGroup()) {
                                groupName = device.getGroup().getGroupName();
                            }
                            LocalNotificationUtil.setAlarmForServiceExpiryFromUI(HomeActivity.this, device.getLastDayService(), device.getDeviceNickName(),
                                    device.getDeviceMin(), groupName);
                        }
                        if (getSharedPreferences("SHOWCASE_VIEW", Context.MODE_PRIVATE).getBoolean("showcase", true)) {
                            showShowCaseViewScreen();
                        }
                        // A deep link naming another device is dropped, because only the validated
                        // device is on screen. An empty id leaves the link valid.
                        if (!deepLinkDeviceId.isEmpty()) {
                            if (!deepLinkDeviceId.equals(validatedDeviceResponse.getResponse().getDeviceMin()) &&
                                    !deepLinkDeviceId.equals(validatedDeviceResponse.getResponse().getDeviceEsn())) {
                                validDeepLink = false;
                            }
                        }
                        groupDeviceViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                executeDeepLink();
                            }
                        });
                    } else {
                        //only evict cache on a failure.
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        // On a non-success type the reply is evicted and validity cleared before
                        // the code is parsed.
                        tfLogger.add(TAG, " performValidateDeviceRequest: onRequestSuccess", "Response Type: " + validatedDeviceResponse.getCommon().getResponseType());
                        CommonUIGlobalValues.setValidatedDeviceValid(false);
                        int responseCode = Integer.parseInt(validatedDeviceResponse.getCommon().getResponseCode());
                        // 20200 opens the maintenance screen and finishes; every other code
                        // returns to full-screen login.
                        switch (responseCode) {
                            case 20200: {
                                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                                Intent intenta = new Intent(context, MaintenanceActivity.class);
                                intenta.putExtra("PARENT_CLASS", TAG);
                                intenta.putExtra("action", responseCode);
                                startActivity(intenta);
                                finish();
                                break;
                            }
                            default: {
                                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                                fullScreenLogin();

                                // back to login
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends in login after the encrypted raw reply is sent to crash
                    // logs.
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    tfLogger.add(TAG, "onRequestSuccess", e.toString());
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult=AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                    fullScreenLogin();
                }
            }
        }
    }

    /**
     * getValidatedDeviceValid picks the duration: true uses VALIDATED_DEVICE_CACHE_DURATION, false
     * passes -1. Priority 100, no retry policy, and a new progress dialog in pd.
     */
    public void performValidateDeviceRequest(String min, String esn) {

        tfLogger.add(TAG, "performValidateDeviceRequest", "min: " + min + " " + "esn: " + esn);
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        ValidateDeviceRequest request = new ValidateDeviceRequest(min, esn);
        request.setPriority(100);
        String cacheKey = "VALIDATE_DEVICE";
        // The key is VALIDATE_DEVICE plus the ESN, or plus the MIN when the ESN is empty. Example:
        // min 123 with an empty ESN gives VALIDATE_DEVICE123.
        if (esn.isEmpty()) {
            cacheKey = cacheKey + min;
        } else {
            cacheKey = cacheKey + esn;
        }
        request.setRetryPolicy(null);
        if (CommonUIGlobalValues.getValidatedDeviceValid()) {
            MyApplication.getInstance().getSpiceManager()
                    .execute(request, cacheKey, RestConstants.VALIDATED_DEVICE_CACHE_DURATION, new HomeActivity.ValidateDeviceListener(request.createCacheKey()));
        } else {
            MyApplication.getInstance().getSpiceManager()
                    .execute(request, cacheKey, -1L, new HomeActivity.ValidateDeviceListener(request.createCacheKey()));
        }
    }

    /**
     * Uses pd2. Success only marks the device list invalid and does not reload, so the next
     * performAccountDetailsRequest passes -1 instead of the cache duration.
     */
    private class EditGroupNickNameListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd2.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                // -1 becomes 90015 and codes of -10 or below show nothing, as in
                // AccountDetailListener.
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd2.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {

                    ResponseEmpty responseEmpty = new ResponseEmpty();
                    responseEmpty = mapper.readValue(result, ResponseEmpty.class);
                    if (responseEmpty.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Success has no visible effect here beyond the cleared validity flag.
                        CommonUIGlobalValues.setDeviceListValid(false);
                    } else {
                        int responseCode = Integer.parseInt(responseEmpty.getStatus().getResponseCode());
                        switch (responseCode) {
                            // 14000 uses errorListener, whose left/negative callback reloads
                            // account details. Other codes use doNothingErrorListener.
                            case 14000: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);

                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            }
                            default: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(doNothingErrorListener);
                                genericErrorDialogCommit(errorDialog, "Failure");
                            }
                        }
                    }

                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult=AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Executed without a cache key or duration, at priority 50: below validate-device (100) and
     * above account details (0).
     */
    public void performEditGroupNickNameRequest(String nickName, String groupId) {
        tfLogger.add(getClass().toString(), "performEditGroupNickNameRequest", "groupId: " + groupId + " " + "nickname: " + nickName);
        pd2 = new CustomProgressDialog(this, false);
        pd2.startCustomProgressDialog();
        EditGroupNickNameRequest request = new EditGroupNickNameRequest(nickName, groupId, GlobalOauthValues.getAccountId());
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager()
                .execute(request, new HomeActivity.EditGroupNickNameListener());
    }

    /**
     * Same handling as EditGroupNickNameListener, except that the code routed to errorListener is
     * 10100.
     */
    private class EditNickNameListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd2.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd2.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014
                        , null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {

                    ResponseEmpty responseEmpty = new ResponseEmpty();
                    responseEmpty = mapper.readValue(result, ResponseEmpty.class);
                    if (responseEmpty.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Forces the next account-details load to pass -1, so the renamed device
                        // is fetched fresh.
                        CommonUIGlobalValues.setDeviceListValid(false);
                    } else {
                        int responseCode = Integer.parseInt(responseEmpty.getStatus().getResponseCode());
                        switch (responseCode) {
                            case 10100: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);

                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            }
                            default: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(doNothingErrorListener);
                                genericErrorDialogCommit(errorDialog, "Failure");
                            }
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult=AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Uses pd2 and runs at priority 50 with no cache key and no retry policy.
     */
    public void performEditNickNameRequest(String esn, String min, String newNickname) {
        tfLogger.add(getClass().toString(), "performEditNickNameRequest", "esn: " + esn + " " + "nickname: " + newNickname);
        pd2 = new CustomProgressDialog(this, false);
        pd2.startCustomProgressDialog();
        EditNickNameRequest request = new EditNickNameRequest(esn, min, newNickname, GlobalOauthValues.getAccountId());
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager()
                .execute(request, new HomeActivity.EditNickNameListener());
    }

    /**
     * Used for the zero-device dialog. The left/negative callback dismisses and opens
     * AddDeviceActivity; the right one only dismisses.
     */
    private CustomDialogFragment.CustomDialogFragmentListener addDeviceErrorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
            Intent intent = new Intent(context, AddDeviceActivity.class);
            intent.putExtra("Calling_Activity", "AddDeviceActivity");
            intent.putExtra("PARENT_CLASS", context.getClass().getName());
            startActivity(intent);
        }
    };

    /**
     * Success reloads at once. Validity is set false first so performAccountDetailsRequest passes
     * -1, and the validated-device flag is cleared after the call is started.
     */
    private class DeleteDeviceListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd2.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd2.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {

                    ResponseEmpty responseEmpty = new ResponseEmpty();
                    responseEmpty = mapper.readValue(result, ResponseEmpty.class);
                    if (responseEmpty.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        CommonUIGlobalValues.setDeviceListValid(false);
                        // Reads the flag cleared on the line above, so this call always passes -1
                        // as the cache duration.
                        performAccountDetailsRequest(CommonUIGlobalValues.getDeviceListValid(), GlobalOauthValues.getAccountId());
                        CommonUIGlobalValues.setValidatedDeviceValid(false);
                    } else {
                        int responseCode = Integer.parseInt(responseEmpty.getStatus().getResponseCode());
                        switch (responseCode) {
                            // 10100 and 14000 share errorListener. Any other code gets the
                            // dismiss-only listener.
                            case 10100:
                            case 14000: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);

                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            }
                            default: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(doNothingErrorListener);
                                genericErrorDialogCommit(errorDialog, "Failure");
                            }
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult=AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * iRemoveFromGroupPresent is passed through to DeleteDeviceRequest unchanged. pd2 is shown
     * until the listener stops it.
     */
    public void performDeleteDeviceRequest(String esn, String accountId, boolean iRemoveFromGroupPresent) {
        tfLogger.add(getClass().toString(), "performDeleteDeviceRequest", "esn: " + esn);
        pd2 = new CustomProgressDialog(this, false);
        pd2.startCustomProgressDialog();
        DeleteDeviceRequest request = new DeleteDeviceRequest(esn, accountId, iRemoveFromGroupPresent);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager()
                .execute(request, new HomeActivity.DeleteDeviceListener());
    }

    /**
     * Shows no progress dialog; every failure ends in the same toast. cacheKey is evicted on each
     * unusable reply.
     */
    private class OTAPendingListener implements RequestListener<String> {
        private String cacheKey;

        public OTAPendingListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            CustomToast.toastNow(context, getResources().getString(R.string.ota_pending_failed), true);
            // Called after the toast; its return value is not used here.
            requestFailureExceptionCheck(spiceException);
        }

        @Override
        public void onRequestSuccess(String result) {
            if (result == null) {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                CustomToast.toastNow(context, getResources().getString(R.string.ota_pending_failed), true);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {

                    ResponseEmpty responseEmpty = new ResponseEmpty();
                    responseEmpty = mapper.readValue(result, ResponseEmpty.class);
                    if (responseEmpty.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Success only marks the device list invalid, so the next account-details
                        // load passes -1.
                        CommonUIGlobalValues.setDeviceListValid(false);
                    } else {
                        //only evict cache on a failure.
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        int responseCode = Integer.parseInt(responseEmpty.getStatus().getResponseCode());
                        // Only a default branch exists, so every non-success code shows the same
                        // toast.
                        switch (responseCode) {
                            default: {
                                CustomToast.toastNow(context, getResources().getString(R.string.ota_pending_failed), true);

                            }
                        }
                    }
                } catch (Exception e) {
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    CustomToast.toastNow(context, getResources().getString(R.string.ota_pending_failed), true);
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult=AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Cached for OTA_CACHE_DURATION under the request's own key. Runs at priority 50 with no retry
     * policy.
     */
    public void performOTAPendingRequest(String min, String esn) {
        tfLogger.add(getClass().toString(), "performOTAPendingRequest", "min: " + min + " " + "esn: " + esn);
        OTAPendingRequest request = new OTAPendingRequest(min, esn);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager()
                .execute(request, request.createCacheKey(), RestConstants.OTA_CACHE_DURATION, new HomeActivity.OTAPendingListener(request.createCacheKey()));

    }

    /**
     * Replies are only logged; neither outcome changes UI or state.
     */
    private class SendNotificationPreferenceListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
        }

        @Override
        public void onRequestSuccess(String result) {
            tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees this screen's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onPause() {
        // Showing progress dialogs are dismissed when the activity pauses. Listeners still call
        // stopCustomProgressDialog on the same objects when their replies arrive later.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (pd2 != null && pd2.isShowing()) {
            pd2.dismiss();
        }
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void setUpDrawer() {
        // Looked up from the fragment manager on every call, so setUp always receives the current
        // fragment and layout.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer, drawerLayout);
    }

    /**
     * Sets an expiry alarm for each device whose MIN equals the default display MIN, has a
     * non-empty last service day, and has no auto refill. A null or empty default MIN sets
     * nothing.
     */
    public void setUpAlaramManagerForLocalNotify(List<Device> mdnList) {
        String defaultDisplayMdn = CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin();
        if (defaultDisplayMdn != null && !defaultDisplayMdn.equals("")) {
            for (int i = 0; i < mdnList.size(); i++) {
                if (mdnList.get(i).getDeviceMin() != null && mdnList.get(i).getDeviceMin().equals(defaultDisplayMdn)) {
                    if (mdnList.get(i).getLastDayService() != null &&
                            !mdnList.get(i).getLastDayService().isEmpty() && !mdnList.get(i).getAutoRefill()) {
                        String groupName = "";
                        if (mdnList.get(i).isInGroup()) {
                            groupName = mdnList.get(i).getGroup().getGroupName();
                        }
                        LocalNotificationUtil.setAlarmForServiceExpiryFromUI(this, mdnList.get(i).getLastDayService(),
                                mdnList.get(i).getDeviceNickName(), mdnList.get(i).getDeviceMin(),
                                groupName);
                    }

                }
            }
        }
    }

    /**
     * Syncs per-ESN push opt-ins with the current device list. Example: stored A=false and C=true
     * with devices A and B gives A kept false, B added as true, and C removed; the change flag is
     * then set and the list is sent.
     */
    private void populatePreferenceList() {
        ArrayList<TagDetails> list_tag_details = new ArrayList<>();
        Map<String, Boolean> checkDevices = new HashMap<>();
        SharedPreferences notificationPrefs =
                GlobalLibraryValues.getAppContext().getSharedPreferences("NOTIFICATION_PREFERENCES", Context.MODE_PRIVATE);
        Boolean prefsChanged = false;
        for (int i = 0; i < serviceAccountDetails.getDevices().size(); i++) {
            String tag = serviceAccountDetails.getDevices().get(i).getDeviceEsn();
            TagDetails tagDetails = new TagDetails();
            tagDetails.setMin(serviceAccountDetails.getDevices().get(i).getDeviceMin());
            tagDetails.setEsn(serviceAccountDetails.getDevices().get(i).getDeviceEsn());
            tagDetails.setNickName(serviceAccountDetails.getDevices().get(i).getDeviceNickName());
            tagDetails.setPreference(true);
            // A stored choice overrides the default of true. A new ESN is written as true and
            // marks the preferences changed.
            if (notificationPrefs.contains(tag)) {
                tagDetails.setPreference(notificationPrefs.getBoolean(tag, true));
            } else {
                SharedPreferences.Editor editor = notificationPrefs.edit();
                editor.putBoolean(tag, true);
                editor.commit();
                prefsChanged = true;
            }
            list_tag_details.add(tagDetails);
            checkDevices.put(tag, true);
        }
        // Second pass deletes stored keys for ESNs no longer on the account.
        Map<String, ?> devices = notificationPrefs.getAll();
        for (Map.Entry<String, ?> entry : devices.entrySet()) {
            if (!checkDevices.containsKey(entry.getKey())) {
                notificationPrefs.edit().remove(entry.getKey()).commit();
                prefsChanged = true;
            }
        }

        // The same list is kept in CommonUIGlobalValues and written as JSON under pref_list.
        CommonUIGlobalValues.setPrefMap(list_tag_details);
        SharedPreferences notificationList = GlobalLibraryValues.getAppContext().getSharedPreferences("NOTIFICATION_LIST", Context.MODE_PRIVATE);
        notificationList.edit().clear();
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        String value = gson.toJson(list_tag_details);
        notificationList.edit().putString("pref_list", value).commit();
        // The server is told only when a key was added or removed. Integer.valueOf requires the
        // account id to be numeric.
        if (prefsChanged) {
            performSendNotificationPreferences(Integer.valueOf(GlobalOauthValues.getAccountId()), CommonUIGlobalValues.getPrefMap());
        }
    }

    /**
     * Priority 50 with no retry policy; the listener only logs the outcome.
     */
    private void performSendNotificationPreferences(int accountId, ArrayList<TagDetails> prefTagList) {
        tfLogger.add(getClass().toString(), "performSendNotificationPreferences", " ");
        SetPushNotificationPreferenceRequest request = new SetPushNotificationPreferenceRequest(accountId, prefTagList);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new HomeActivity.SendNotificationPreferenceListener());
    }

    /**
     * The flag is written before the tour is built, so the tour is offered once even if building
     * it throws; any exception is only logged.
     */
    public void showShowCaseViewScreen() {
        SharedPreferences sharedpreferences = getSharedPreferences("SHOWCASE_VIEW", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("showcase", false);
        editor.commit();
        try {
            Queue<ShowCaseViewDetails> mShowCaseViewDetailses = new LinkedList<>();
            mShowCaseViewDetailses.add(new ShowCaseViewDetails(this, ShowCaseViewDetails.TOOLBAR_SHOW_VIEW, getResources().getString(R.string.showcase_view_button_actionbar), getResources().getString(R.string.showcase_view_actionbar)));
            // One brand gets only a refresh step, on the second menu item. The others get refresh
            // on the first item and chat on the second.
            if (GlobalLibraryValues.getBrand().equals("GO_SMART")) {
                mShowCaseViewDetailses.add(new ShowCaseViewDetails(this, ShowCaseViewDetails.TOOLBAR_MENU_ITEM2, getResources().getString(R.string.showcase_view_button_refresh), getResources().getString(R.string.showcase_view_refresh)));
            } else {
                mShowCaseViewDetailses.add(new ShowCaseViewDetails(this, ShowCaseViewDetails.TOOLBAR_MENU_ITEM1, getResources().getString(R.string.showcase_view_button_refresh), getResources().getString(R.string.showcase_view_refresh)));
                mShowCaseViewDetailses.add(new ShowCaseViewDetails(this, ShowCaseViewDetails.TOOLBAR_MENU_ITEM2, getResources().getString(R.string.showcase_view_button_chat), getResources().getString(R.string.showcase_view_chat)));
            }
            mShowCaseViewDetailses.add(new ShowCaseViewDetails(this, ShowCaseViewDetails.FAVOURITE_ICON, getResources().getString(R.string.showcase_view_button_favourite), getResources().getString(R.string.showcase_view_favourite)));
            // The last step labels the icon as group or device based only on the first pager
            // entry.
            if (groupDeviceList != null && groupDeviceList.getGroupOrDeviceList() != null && groupDeviceList.getGroupOrDeviceList().get(0).isGroup())
                mShowCaseViewDetailses.add(new ShowCaseViewDetails(this, ShowCaseViewDetails.GROUP_ICON, getResources().getString(R.string.showcase_view_button_group), getResources().getString(R.string.showcase_view_group)));
            else
                mShowCaseViewDetailses.add(new ShowCaseViewDetails(this, ShowCaseViewDetails.GROUP_ICON, getResources().getString(R.string.showcase_view_button_device), getResources().getString(R.string.showcase_view_device)));
            ShowCaseViewSequence(mShowCaseViewDetailses);
        } catch (Exception e) {
            tfLogger.add(getClass().toString(), "showShowCaseViewScreen", "Showcase View Fragment Exception");
        }
    }

    /**
     * Empties the four deep-link strings but leaves validDeepLink unchanged. executeDeepLink then
     * matches no case, which stops later layout callbacks from running the action again.
     */
    public void clearDeepLink() {
        deepLinkAction = "";
        deepLinkDeviceId = "";
        deepLinkPlanId = "";
        deepLinkPlanType = "";
    }

    /**
     * Runs the stored action on the fragment for the current page. An unknown or empty action does
     * nothing, and each known action clears the link after handing it to the fragment.
     */
    public void executeDeepLink() {
        if (validDeepLink) {
            GroupDeviceFragment fragment = (GroupDeviceFragment) groupDevicePagerAdapter.getRegisteredFragment(groupDeviceViewPager.getCurrentItem());
            switch (deepLinkAction) {
                case "deep_link_action_add_airtime":
                    tfLogger.add(getClass().toString(), "DeepLink Success:", "Add Air Time");
                    fragment.addAirtimeDeepLink();
                    clearDeepLink();
                    break;
                case "deep_link_action_enroll":
                    tfLogger.add(getClass().toString(), "DeepLink Success:", "Enroll Auto Refil Purchase");
                    fragment.enrollDeepLink(deepLinkPlanType, deepLinkPlanId);
                    clearDeepLink();
                    break;
                case "deep_link_action_purchase":
                    tfLogger.add(getClass().toString(), "DeepLink Success:", "Plan Purchase");
                    fragment.purchaseDeepLink(deepLinkPlanType, deepLinkPlanId);
                    clearDeepLink();
                    break;
                case "deep_link_action_data_manager":
                    tfLogger.add(getClass().toString(), "DeepLink Success:", "Data Manager");
                    fragment.dataManagerDeepLink();
                    clearDeepLink();
                    break;
            }
        }
    }

}
