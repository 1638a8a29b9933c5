package com.selnonia.generic.myaccountcommonui.activity;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountuilibrary.app.BalanceInquiryRetryService;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.account.AccountServer;

/** The dashboard from the launcher against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    private static boolean shows(View view, String text) {
        return visibleTexts(view).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void signedInUserSeesDevicesWithBalances() {
        signIn();
        HomeActivity home = launchDashboard();
        View pager = home.findViewById(R.id.sim_pager);
        assertTrue(visibleTexts(pager).toString(), shows(pager, "Family") && shows(pager, "Unlimited talk and text"));
        // the first load asks the balance service live for the account's default device
        assertEquals(1, runStartedServices(BalanceInquiryRetryService.class));
        waitFor(() -> shows(pager, "480"));
    }

    @Test
    public void aBalanceWithoutDataStillShowsTheTexts() {
        ((ObjectNode) AccountServer.get().device("esn", ESN).get("balance")).remove("data");
        signIn();
        HomeActivity home = launchDashboard();
        runStartedServices(BalanceInquiryRetryService.class);
        View pager = home.findViewById(R.id.sim_pager);
        waitFor(() -> shows(pager, "995"));
    }

    @Test
    public void guestSeesTheRememberedDeviceWithBalances() {
        // as after a log-off in this process (a new process tries Smart Lock's sign-in first)
        CommonUIGlobalValues.setSmartLockEnable(false);
        CommonUIGlobalValues.DeviceIds ids = new CommonUIGlobalValues.DeviceIds();
        ids.setDeviceMin(MIN);
        ids.setDeviceEsn(ESN);
        CommonUIGlobalValues.setFavoriteDevice(ids);
        HomeActivity home = launchDashboard();
        assertFalse(GlobalOauthValues.isLoggedIn());
        View pager = home.findViewById(R.id.sim_pager);
        assertTrue(visibleTexts(home).toString(), shows(pager, "Unlimited talk and text"));
        // the balances go with the guest's client token
        runStartedServices(BalanceInquiryRetryService.class);
        waitFor(() -> shows(pager, "480"));
    }

    @Test
    public void refreshShowsTheBalances() {
        signIn();
        HomeActivity home = launchDashboard();
        runStartedServices(BalanceInquiryRetryService.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_refresh));
        idle();
        assertEquals(1, runStartedServices(BalanceInquiryRetryService.class));
        View pager = home.findViewById(R.id.sim_pager);
        // the stand-in answers "pending" first; the service asks again 20 s later
        waitFor(() -> shows(pager, "480"));
        assertTrue(visibleTexts(pager).toString(), shows(pager, "995"));
    }

    @Test
    public void renameDevice() {
        signIn();
        HomeActivity home = launchDashboard();
        home.performEditNickNameRequest(ESN, MIN, "Work phone");
        waitFor(() -> "Work phone".equals(AccountServer.get().device("esn", ESN).path("nickName").asText()));
    }

    @Test
    public void renameGroup() {
        signIn();
        HomeActivity home = launchDashboard();
        home.performEditGroupNickNameRequest("Rivera", "5001");
        waitFor(() -> "Rivera".equals(AccountServer.get().account("100200300").path("groups").path(0).path("groupName").asText()));
    }

    @Test
    public void removeDevice() {
        signIn();
        HomeActivity home = launchDashboard();
        home.performDeleteDeviceRequest("990000862471854", GlobalOauthValues.getAccountId(), false);
        waitFor(() -> AccountServer.get().devicesOf("100200300").stream().noneMatch(d -> d.path("esn").asText().equals("990000862471854")));
    }

    @Test
    public void firstLoadShowsTheGuidedTourOnce() {
        signIn();
        HomeActivity home = launchDashboard();
        assertTrue(shows(home.getWindow().getDecorView(), "Got it"));
        assertFalse(home.getSharedPreferences("SHOWCASE_VIEW", 0).getBoolean("showcase", true));
    }

    @Test
    public void logOffReturnsToTheLogin() {
        signIn();
        HomeActivity home = launchDashboard();
        home.logoff();
        assertFalse(GlobalOauthValues.isLoggedIn());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
