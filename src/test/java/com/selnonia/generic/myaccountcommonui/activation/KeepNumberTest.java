package com.selnonia.generic.myaccountcommonui.activation;

import static com.selnonia.generic.myaccountcommonui.activation.FlowSteps.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationFlowControlActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectAndCheckMinActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceConfigurationActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.InternalPortActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.TransactionSummaryActivty;
import com.selnonia.generic.myaccountcommonui.activity.activation.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5, 12, 14 and 11: a new phone keeps a number (internal port, upgrade). */
@RunWith(RobolectricTestRunner.class)
public class KeepNumberTest {

    /** The number of a sister brand's phone moves to the new phone once the old phone's last four digits match. */
    @Test
    public void internalPortMovesTheNumberOfASisterBrandPhone() throws Exception {
        CollectAndCheckMinActivity number = keepNumber("013456789012386", "3055550170");
        InternalPortActivity port = next(number, InternalPortActivity.class);
        type(port, R.id.serialNumberOrEsn_edt, "0037");
        tap(port, R.id.continue_btn);
        DeviceConfigurationActivity setup = checkoutWithoutPin(next(port, ActivationFlowControlActivity.class));
        tap(setup, R.id.continue_instructions_btn);
        TransactionSummaryActivty summary = next(setup, TransactionSummaryActivty.class);

        assertEquals("3055550170", numberOf("013456789012386"));
        assertEquals("", numberOf("356938035600037"));
        assertEquals("3055550170", ((TextView) summary.findViewById(R.id.txtPhNumber)).getText().toString().replaceAll("\\D", ""));
    }

    /** Lena's own number moves to her new phone: the upgrade places its order without a PIN. */
    @Test
    public void upgradeMovesTheSignedInUsersNumberToTheNewPhone() throws Exception {
        CollectAndCheckMinActivity number = keepNumber("013456789012394", "3055550160");
        UpgradeActivity upgrade = next(number, UpgradeActivity.class);
        DeviceConfigurationActivity setup = next(upgrade, DeviceConfigurationActivity.class);
        assertNotNull(setup);

        assertEquals("3055550160", numberOf("013456789012394"));
        assertEquals("", numberOf("356938035600029"));
    }
}
