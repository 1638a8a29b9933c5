package com.selnonia.generic.myaccountcommonui.activation;

import static com.selnonia.generic.myaccountcommonui.activation.FlowSteps.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationFlowControlActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectAndCheckMinActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceConfigurationActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.InternalPortActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.TransactionSummaryActivty;
import com.selnonia.generic.myaccountcommonui.activity.activation.UpgradeActivity;

import android.widget.Spinner;

import com.selnonia.generic.myaccountcommonui.AppTestSupport;
import com.selnonia.generic.myaccountcommonui.activity.activation.ExternalPortAddressInfoActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ExternalPortRequirementsActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ExternapPortAccountContactInfoActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new phone keeps a number (internal and external port, upgrade). */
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

    /** Another carrier's number: its account and billing address are collected, validated and sent with the port order. */
    @Test
    public void externalPortCollectsAccountAndAddressAndSubmits() throws Exception {
        CollectAndCheckMinActivity number = keepNumber("013456789012378", "7865550123");
        ExternalPortRequirementsActivity carrier = next(number, ExternalPortRequirementsActivity.class);
        Spinner type = carrier.findViewById(R.id.externalport_phonetype_spinner);
        Spinner provider = carrier.findViewById(R.id.externalport_serviceprovider_spinner);
        AppTestSupport.waitFor(() -> type.getAdapter() != null);
        type.setSelection(1);
        AppTestSupport.waitFor(() -> provider.getAdapter() != null && provider.getAdapter().getCount() > 1);
        AppTestSupport.idle();
        provider.setSelection(((CustomSpinnerAdapter) provider.getAdapter()).getPosition("Carrier B"));
        AppTestSupport.idle();
        type(carrier, R.id.externalport_zipcode_edt, "33602");
        tap(carrier, R.id.externalport_continue_btn);
        ExternapPortAccountContactInfoActivity account = next(carrier, ExternapPortAccountContactInfoActivity.class);
        type(account, R.id.accountnumber_edt, "99887766");
        type(account, R.id.accountPassword_edt, "4455");
        type(account, R.id.firstName_edt, "Lena");
        type(account, R.id.lastName_edt, "Park");
        type(account, R.id.contactNumber_edt, "7865550123");
        tap(account, R.id.contactinfo_continue_btn);
        ExternalPortAddressInfoActivity address = next(account, ExternalPortAddressInfoActivity.class);
        type(address, R.id.address1_edt, "400 Bay Road");
        type(address, R.id.city_edt, "Tampa");
        Spinner state = address.findViewById(R.id.stateInput_externalport);
        state.setSelection(((CustomSpinnerAdapter) state.getAdapter()).getPosition("Florida"));
        type(address, R.id.zipcode_edt, "33602");
        tap(address, R.id.addressinfo_continue_btn);
        DeviceConfigurationActivity setup = checkoutWithoutPin(next(address, ActivationFlowControlActivity.class));

        ActivationRequestDataHolder sent = setup.getIntent().getParcelableExtra("DATA_HOLDER");
        assertEquals("99887766", sent.getPortPortAccountDetails().getCurrentAccountNumber());
        assertEquals("Lena Park", sent.getPortPortAccountDetails().getCurrentFullName());
        assertEquals("33602", sent.getPortValidatedAddress().getZipCode());
        assertEquals("7865550123", numberOf("013456789012378"));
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

    /** Signed out, a new phone of the build's brand takes the number once the old phone's last four digits match. */
    @Test
    public void signedOutUpgradeOfTheBrandsPhoneReachesItsOrder() throws Exception {
        UpgradeActivity upgrade = next(keepNumber(signedOut(), "013456789012410", "3055550160"), UpgradeActivity.class);
        type(upgrade, R.id.serialNumberOrEsn_edt, "0029");
        tap(upgrade, R.id.continue_btn);
        // the order needs the holder's sign-in: the app asks for it, then the user goes on
        LoginPopupActivity login = next(upgrade, LoginPopupActivity.class);
        AppTestSupport.typeLogin(login, LENA, LENA_PASSWORD);
        answer(upgrade, login);
        AppTestSupport.clearStarted();
        tap(upgrade, R.id.continue_btn);
        assertNotNull(next(upgrade, DeviceConfigurationActivity.class));

        assertNull(upgrade.getSupportFragmentManager().findFragmentByTag("Error on Response"));
        assertEquals("3055550160", numberOf("013456789012410"));
    }

    /** Signed out, a new phone of another brand can't take over the number: 90360. */
    @Test
    public void signedOutUpgradeOfAnotherBrandsPhoneIsRefused() throws Exception {
        UpgradeActivity upgrade = next(keepNumber(signedOut(), "013456789012394", "3055550160"), UpgradeActivity.class);
        assertTrue(error(upgrade).contains(upgrade.getString(R.string.error_90360_body)));
    }
}
