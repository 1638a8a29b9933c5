package com.selnonia.generic.myaccountcommonui.activation;

import static com.selnonia.generic.myaccountcommonui.activation.FlowSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.activation.InternalPortActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
