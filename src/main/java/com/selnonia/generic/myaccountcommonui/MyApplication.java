package com.selnonia.generic.myaccountcommonui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.SpiceManager;
import com.selnonia.generic.myaccountcommonui.Urban.UrbanAirshipNotificationFactory;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpPlansListActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithPinActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;
import com.selnonia.generic.myaccountuilibrary.GlobalUiLibraryValues;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.urbanairship.UAirship;

import java.util.HashMap;

/**
 * The app's start: sets what the libraries read (contexts, screen classes, the brand's links,
 * thresholds and feature defaults from resources), starts crash reports, push, the Wi-Fi library
 * and the RoboSpice service that every request goes through.
 */
public class MyApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private static MyApplication instance;
    private static boolean loginRefreshRequired;

    private final SpiceManager spiceManager = new SpiceManager(CachedSpiceService.class);
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public static MyApplication getInstance() {
        return instance;
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    public static boolean isLoginRefreshRequired() {
        return loginRefreshRequired;
    }

    public static void isLoginRefreshRequired(boolean required) {
        loginRefreshRequired = required;
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.brand_ga_tracking_id)));
        }
        return trackers.get(trackerName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Context appContext = getApplicationContext();

        GlobalLibraryValues.setAppContext(appContext);
        GlobalUiLibraryValues.setAppContext(appContext);
        GlobalUiLibraryValues.setLaunchActivityClass(HomeActivity.class);
        GlobalUiLibraryValues.setHomeActivityClass(HomeActivity.class);
        GlobalUiLibraryValues.setReUpWithPinActivityClass(ReUpWithPinActivity.class);
        GlobalUiLibraryValues.setReUpPlansListActivityClass(ReUpPlansListActivity.class);
        GlobalUiLibraryValues.setToast(Toast.makeText(appContext, "", Toast.LENGTH_LONG));
        setBrandValues(getResources());
        setDeviceValues();

        MyAccountCrashlytics.initializeCrashalytics(this);

        UAirship.takeOff(this, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                airship.getPushManager().setNotificationFactory(new UrbanAirshipNotificationFactory(getApplicationContext()));
                airship.getPushManager().setUserNotificationsEnabled(true);
            }
        });

        BxUtilities.init(this);

        spiceManager.start(this);
    }

    /** The brand's links, numbers, thresholds and feature defaults, from resources. */
    private static void setBrandValues(Resources res) {
        CommonUIGlobalValues.setActivationTermsLinkTermsLink(res.getString(R.string.brand_activation_terms_link));
        CommonUIGlobalValues.setApplicationsLink(res.getString(R.string.brand_applications_link));
        CommonUIGlobalValues.setBalanceWarningLink(res.getString(R.string.brand_balance_warning_link));
        CommonUIGlobalValues.setBillingBreakdownTermsLink(res.getString(R.string.brand_billing_breakdown_terms_link));
        CommonUIGlobalValues.setBxLibraryKey(res.getString(R.string.brand_bx_library_key));
        CommonUIGlobalValues.setChatLink(res.getString(R.string.brand_chat_link));
        CommonUIGlobalValues.setCustomerServicePhoneNumber(res.getString(R.string.brand_customer_service_phone_number));
        CommonUIGlobalValues.setDeviceManualLink(res.getString(R.string.brand_device_manual_link));
        CommonUIGlobalValues.setDialerAppLink(res.getString(R.string.brand_dialer_app_link));
        CommonUIGlobalValues.setEndUserAgreementHTMLLink(res.getString(R.string.brand_eula_html_link));
        CommonUIGlobalValues.setEndUserAgreementLink(res.getString(R.string.brand_eula_link));
        CommonUIGlobalValues.setFAQLink(res.getString(R.string.brand_faq_link));
        CommonUIGlobalValues.setFeedbackLinkLink(res.getString(R.string.brand_feedback_link));
        CommonUIGlobalValues.setILDSupportLink(res.getString(R.string.brand_ild_support_link));
        CommonUIGlobalValues.setMyServicePlanLink(res.getString(R.string.brand_my_service_plan_link));
        CommonUIGlobalValues.setMyServicePlanPhoneNumber(res.getString(R.string.brand_my_service_plan_phone_number));
        CommonUIGlobalValues.setPortabilityRequirementsLink(res.getString(R.string.brand_portability_requirements_link));
        CommonUIGlobalValues.setPrivacyPolicyLink(res.getString(R.string.brand_privacy_policy_link));
        CommonUIGlobalValues.setPrivacyPolicyUrl(res.getString(R.string.brand_privacy_policy_url));
        CommonUIGlobalValues.setProductsLink(res.getString(R.string.brand_products_link));
        CommonUIGlobalValues.setRewardsMoreInfo(res.getString(R.string.brand_rewards_more_info));
        CommonUIGlobalValues.setRewardsTermsConditions(res.getString(R.string.brand_rewards_terms_conditions));
        CommonUIGlobalValues.setStoreLink(res.getString(R.string.brand_store_link));
        CommonUIGlobalValues.setWebsiteLink(res.getString(R.string.brand_website_link));

        CommonUIGlobalValues.setDataLowThreshold(res.getInteger(R.integer.brand_data_low_threshold));
        CommonUIGlobalValues.setDataVeryLowThreshold(res.getInteger(R.integer.brand_data_very_low_threshold));
        CommonUIGlobalValues.setSMSLowThreshold(res.getInteger(R.integer.brand_sms_low_threshold));
        CommonUIGlobalValues.setSMSVeryLowThreshold(res.getInteger(R.integer.brand_sms_very_low_threshold));
        CommonUIGlobalValues.setMinutesLowThreshold(res.getInteger(R.integer.brand_minutes_low_threshold));
        CommonUIGlobalValues.setMinutesVeryLowThreshold(res.getInteger(R.integer.brand_minutes_very_low_threshold));
        CommonUIGlobalValues.setServiceDaysLowThreshold(res.getInteger(R.integer.brand_service_days_low_threshold));
        CommonUIGlobalValues.setServiceDaysVeryLowThreshold(res.getInteger(R.integer.brand_service_days_very_low_threshold));

        CommonUIGlobalValues.setActivation_brandconstants(res.getBoolean(R.bool.brand_activation));
        CommonUIGlobalValues.setCrowdX_BrandConstants(res.getBoolean(R.bool.brand_crowdx));
        CommonUIGlobalValues.setFacebook_BrandConstants(res.getBoolean(R.bool.brand_facebook));
        CommonUIGlobalValues.setIldAuris_BrandConstants(res.getBoolean(R.bool.brand_ild_auris));
        CommonUIGlobalValues.setIldNuleaf_BrandConstants(res.getBoolean(R.bool.brand_ild_nuleaf));
        CommonUIGlobalValues.setLoyaltyrewards_BrandConstants(res.getBoolean(R.bool.brand_loyalty_rewards));
        CommonUIGlobalValues.setOtherProducts_BrandConstants(res.getBoolean(R.bool.brand_other_products));
        CommonUIGlobalValues.setPhoneprotection_Brandconstants(res.getBoolean(R.bool.brand_phone_protection));
        CommonUIGlobalValues.setPromoCodes_BrandConstants(res.getBoolean(R.bool.brand_promo_codes));
        CommonUIGlobalValues.setRalleRix_BrandConstants(res.getBoolean(R.bool.brand_rallerix));
        CommonUIGlobalValues.setRalleRixEnable_BrandConstants(res.getBoolean(R.bool.brand_rallerix_enable));
        CommonUIGlobalValues.setTealeaf_BrandConstants(res.getBoolean(R.bool.brand_tealeaf));
        CommonUIGlobalValues.setupgradepointrewards_BrandConstants(res.getBoolean(R.bool.brand_upgrade_point_rewards));
    }

    /** This phone's own number, SIM and serial, which the guest view of the dashboard uses. */
    private void setDeviceValues() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            CommonUIGlobalValues.setSimMdn(telephonyManager.getLine1Number());
            CommonUIGlobalValues.setSimSerialNumber(telephonyManager.getSimSerialNumber());
            CommonUIGlobalValues.setEsnFromDevice(telephonyManager.getDeviceId());
        } catch (SecurityException e) {
            // Newer Android keeps the serial numbers from ordinary apps; what was read is kept.
        }
    }
}
