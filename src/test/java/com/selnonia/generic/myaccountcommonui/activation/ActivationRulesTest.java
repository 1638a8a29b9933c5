package com.selnonia.generic.myaccountcommonui.activation;

import static com.selnonia.generic.myaccountcommonui.activation.FlowSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.activation.InternalPortActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.UpgradeActivity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivateDeviceActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationTypeActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectAndCheckMinActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectUpgradeSimcardActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountServer;

/** The rules that keep a number safe: who may move it, and the old phone's proof. */
@RunWith(RobolectricTestRunner.class)
public class ActivationRulesTest {

    /** Another account's number is a PHONE_UPGRADE for the back end, but the signed-in account does not hold it: 90280. */
    @Test
    public void upgradeRefusesANumberOfAnotherAccount() throws Exception {
        UpgradeActivity upgrade = next(keepNumber("013456789012394", "3055550101"), UpgradeActivity.class);

        assertTrue(error(upgrade).contains(upgrade.getString(R.string.error_90280_body)));
        assertNull(shadowOf(upgrade).peekNextStartedActivity());
        assertEquals("3055550101", numberOf("356938035643809"));
        assertEquals("", numberOf("013456789012394"));
    }

    /** Activated from its dashboard card, a new phone has no SIM yet: the upgrade collects one before its order. */
    @Test
    public void upgradeOfAPhoneWithoutSimCollectsTheSimFirst() throws Exception {
        HomeActivity home = dashboard();
        View button = null;
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            View found = page.getView() == null ? null : page.getView().findViewById(R.id.activate_device);
            if (found != null && found.isShown()) button = found;
        }
        button.performClick();
        ActivateDeviceActivity validate = next(home, ActivateDeviceActivity.class);
        ActivationTypeActivity kind = next(validate, ActivationTypeActivity.class);
        tap(kind, R.id.keepPhonenumber_btn);
        CollectAndCheckMinActivity number = next(kind, CollectAndCheckMinActivity.class);
        type(number, R.id.collect_Min_edt, "3055550160");
        tap(number, R.id.collect_min_btn);
        UpgradeActivity upgrade = next(number, UpgradeActivity.class);
        CollectUpgradeSimcardActivity sim = next(upgrade, CollectUpgradeSimcardActivity.class);
        type(sim, R.id.Entersim_edt, "8901260999999990019");
        tap(sim, R.id.enter_sim_btn);
        answer(upgrade, sim);
        assertNotNull(next(upgrade, DeviceConfigurationActivity.class));

        assertEquals("3055550160", numberOf("013456789012402"));
        assertEquals("8901260999999990019", AccountServer.get().device("esn", "013456789012402").path("sim").asText());
    }

    /** An internal port needs the last four digits of the old phone's serial or SIM; others are cleared with 90270. */
    @Test
    public void internalPortRefusesWrongLastFourDigits() throws Exception {
        InternalPortActivity port = next(keepNumber("013456789012386", "3055550170"), InternalPortActivity.class);
        type(port, R.id.serialNumberOrEsn_edt, "1234");
        tap(port, R.id.continue_btn);

        assertTrue(error(port).contains(port.getString(R.string.error_90270_body)));
        assertEquals("", ((android.widget.TextView) port.findViewById(R.id.serialNumberOrEsn_edt)).getText().toString());
        assertNull(shadowOf(port).peekNextStartedActivity());
    }
}
