package com.selnonia.generic.myaccountcommonui.activity;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationDrawerItemCalls;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationViewHolder;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountuilibrary.app.BalanceInquiryRetryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountServer;

/** The screens that the drawer and the dashboard's device page open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        start();
        signIn();
        home = launchDashboard();
    }

    private static boolean shows(Activity activity, String text) {
        return visibleTexts(activity).stream().anyMatch(t -> t.contains(text));
    }

    private <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        new NavigationDrawerItemCalls(home).initiateCall(item);
        return startNext(home, screen);
    }

    /** Opens the screen with the extras that the device page gives it. */
    private static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(home().getApplicationContext(), screen);
        intent.putExtra("Min", MIN).putExtra("Esn", ESN).putExtra("Nickname", "Jane's phone").putExtra("PARENT_CLASS", HomeActivity.class.getName());
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static android.content.Context home() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void profileShowsTheAccountAndSavesAnEdit() {
        // a birth date stored as bare digits
        ((ObjectNode) AccountServer.get().account("100200300").path("profile")).put("dateOfBirth", "04121988");
        ContactInfoProfileActivity profile = fromDrawer(NavigationViewHolder.PROFILE, ContactInfoProfileActivity.class);
        waitFor(() -> shows(profile, "Rivera"));
        assertTrue(shows(profile, "12 Palm Street"));
        profile.findViewById(R.id.EditInfoButton).performClick();
        idle();
        assertEquals("04-12-1988", ((EditText) profile.findViewById(R.id.Et_DOB)).getText().toString());
        profile.performEditContactInformationRequest("Janet", PASSWORD, "Rivera", "04-12-1988", MIN, "12 Palm Street", "Apt 4", "Miami", "FL", "33101");
        waitFor(() -> "Janet".equals(AccountServer.get().account("100200300").path("profile").path("firstName").asText()));
    }

    @Test
    public void addDevice() {
        AddDeviceActivity add = fromDrawer(NavigationViewHolder.ADD_NEW_DEVICE, AddDeviceActivity.class);
        ((EditText) add.findViewById(R.id.et_addDevice_SN)).setText("013456789012345");
        add.findViewById(R.id.addDeviceAddButton).performClick();
        waitFor(() -> "100200300".equals(AccountServer.get().device("esn", "013456789012345").path("accountId").asText()));
        waitForDialog("The device was added to your account.");
    }

    @Test
    public void drawerOpensTheWifiOptimizer() {
        WifiOptimizerActivity wifi = fromDrawer(NavigationViewHolder.WIFI_OPTIMIZER, WifiOptimizerActivity.class);
        assertTrue(visibleTexts(wifi).toString(), shows(wifi, "Status: stopped") && shows(wifi, "Wi-Fi data this month"));
    }

    @Test
    public void apnSettingsForThePhone() {
        APNSettingsActivity apn = open(APNSettingsActivity.class, null);
        ((EditText) apn.findViewById(R.id.apnSettings_MinInput)).setText(MIN);
        apn.findViewById(R.id.apnSettings_SearchButton).performClick();
        // the phone's record offers operating systems to choose from, then the settings come
        android.widget.Spinner os = apn.findViewById(R.id.apnSettings_PhoneTypeSpinner);
        waitFor(() -> os.getAdapter() != null && os.getAdapter().getCount() > 1);
        os.setSelection(1);
        idle();
        apn.findViewById(R.id.apnSettings_SearchButton).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(apn).peekNextStartedActivity() != null);
        APNSettingsInstructionsActivity instructions = startNext(apn, APNSettingsInstructionsActivity.class);
        assertTrue(visibleTexts(instructions).toString(), shows(instructions, "internet.example") && shows(instructions, "Android"));
    }

    @Test
    public void dataManagerShowsUsage() {
        DataManagerActivity manager = open(DataManagerActivity.class, null);
        runStartedServices(BalanceInquiryRetryService.class);
        waitFor(() -> shows(manager, "Total data: 5.0 GB"));
        assertTrue(visibleTexts(manager).toString(), visibleTexts(manager).stream().anyMatch(t -> t.matches("Days remaining: \\d+")));
    }

    @Test
    public void dataManagerShowsUsageWithACommaDecimalLocale() {
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            DataManagerActivity manager = open(DataManagerActivity.class, null);
            runStartedServices(BalanceInquiryRetryService.class);
            waitFor(() -> shows(manager, "Total data: 5.0 GB"));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void rewardsShowPointsAndBenefits() {
        Bundle rewards = new Bundle();
        rewards.putString("pointsAccrued", "120.0");
        rewards.putString("totalPoints", "450");
        rewards.putBoolean("hasBenefits", true);
        Bundle extras = new Bundle();
        extras.putBundle("DeviceRewards", rewards);
        UpgradePlansActivity upgrade = open(UpgradePlansActivity.class, extras);
        waitFor(() -> shows(upgrade, "120 points"));
        assertTrue(shows(upgrade, "450"));
    }

    @Test
    public void ticketsHistory() {
        TicketsHistoryActivity tickets = open(TicketsHistoryActivity.class, null);
        waitFor(() -> shows(tickets, "TICKET #T-9001"));
        assertTrue(shows(tickets, "TICKET #T-9002") && shows(tickets, "SHIPPING"));
    }

    @Test
    public void transactionHistory() {
        Bundle extras = new Bundle();
        extras.putString("Calling_Activity", "TransactionActivity");
        TransactionActivity transactions = open(TransactionActivity.class, extras);
        waitFor(() -> shows(transactions, "REDEMPTION"));
        assertTrue(shows(transactions, "PURCHASE") && shows(transactions, "37.45"));
    }
}
