package com.selnonia.generic.myaccountcommonui.activation;

import static com.selnonia.generic.myaccountcommonui.activation.FlowSteps.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.selnonia.generic.myaccountcommonui.AppTestSupport;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationTypeActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectSimVerizon;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceTypeActivity;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPActiveDeviceDisclaimerActivity;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPImeiMeidEntryActivity;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPProcessingActivity;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPSelectServiceProviderActivity;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPUnknownCarrierActivity;
import com.selnonia.generic.myaccountcommonui.fragment.GroupDeviceFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountServer;

/** A phone of another carrier brought along from the group's "add device". */
@RunWith(RobolectricTestRunner.class)
public class BringYourOwnPhoneTest {

    /** A seeded Verizon IMEI: eligibility and coverage are checked, a SIM is collected and the phone registered with it. */
    @Test
    public void byopChecksTheImeiForCoverageAndCollectsTheSim() throws Exception {
        BYOPSelectServiceProviderActivity carriers = pickCarrier(3);
        BYOPImeiMeidEntryActivity entry = next(carriers, BYOPImeiMeidEntryActivity.class);
        type(entry, R.id.imei_meid_entry, "990004440123456");
        tap(entry, R.id.imei_meid_entry_continue);
        BYOPProcessingActivity check = next(entry, BYOPProcessingActivity.class);
        // the eligibility dialog's "continue"
        dialog(check, "Success Response").getDialog().findViewById(R.id.custom_dialog_body_btn_left).performClick();
        CollectSimVerizon sim = next(check, CollectSimVerizon.class);
        type(sim, R.id.etEnterSim, "8901260999999990019");
        tap(sim, R.id.btnEnterSim);
        answer(check, sim);
        assertNotNull(next(check, BYOPActiveDeviceDisclaimerActivity.class));

        assertEquals("8901260999999990019", AccountServer.get().device("esn", "990004440123456").path("sim").asText());
    }

    /** "I don't know" lists the carriers by name, and the two that can't come along lead to their dialogs. */
    @Test
    public void unknownCarrierListsNamesAndRoutesTheChoice() throws Exception {
        BYOPSelectServiceProviderActivity carriers = pickCarrier(6);
        BYOPUnknownCarrierActivity unknown = next(carriers, BYOPUnknownCarrierActivity.class);
        Spinner spinner = unknown.findViewById(R.id.carrier_spinner);
        List<Object> names = new ArrayList<>();
        for (int i = 1; i < spinner.getCount(); i++) names.add(spinner.getItemAtPosition(i));
        assertEquals(Arrays.asList("AT&T", "Verizon", "T-Mobile", "Sprint", "Another carrier", "A carrier on several networks"), names);
        spinner.setSelection(6);
        tap(unknown, R.id.select_carrier_continue);
        AppTestSupport.waitForDialog(unknown.getString(R.string.dialog_carrier_compatibility_body));
        spinner.setSelection(5);
        tap(unknown, R.id.select_carrier_continue);
        assertTrue(error(unknown).contains("Visit store"));
    }

    /** An eligible phone typed after the drawer's "activate device" is registered with the carrier that the eligibility answer names, and activation goes on. */
    @Test
    public void drawerImeiOfAnEligiblePhoneIsRegisteredAndGoesOn() throws Exception {
        BYOPImeiMeidEntryActivity entry = activateFromDrawer(dashboard(), "353918057512345");
        BYOPProcessingActivity check = next(entry, BYOPProcessingActivity.class);
        dialog(check, "Success Response").getDialog().findViewById(R.id.custom_dialog_body_btn_left).performClick();
        assertNotNull(next(check, ActivationTypeActivity.class));

        assertEquals("ATT", AccountServer.get().device("esn", "353918057512345").path("simCarrier").asText());
    }

    /** A phone that can't be brought along, typed after the drawer's "activate device", is sent to a store. */
    @Test
    public void drawerImeiOfANotEligiblePhoneShowsTheStoreDialog() throws Exception {
        BYOPImeiMeidEntryActivity entry = activateFromDrawer(dashboard(), "358240051111110");
        assertTrue(error(next(entry, BYOPProcessingActivity.class)).contains("Visit store"));
    }

    /** Jane's group "add device", "bring your own", then the carrier row with the given id. */
    private static BYOPSelectServiceProviderActivity pickCarrier(int id) throws Exception {
        AppTestSupport.start();
        AppTestSupport.signIn();
        HomeActivity home = AppTestSupport.launchDashboard();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        DeviceTypeActivity deviceType = next(openGroupMenuRow(home, home.getString(R.string.add_device)), DeviceTypeActivity.class);
        // brand phone, bring your own, home phone, mobile hotspot: "select" under bring your own
        ExpandableListView types = deviceType.findViewById(R.id.expandableListView_deviceType);
        assertEquals(4, types.getExpandableListAdapter().getGroupCount());
        types.getExpandableListAdapter().getChildView(1, 0, true, null, types).findViewById(R.id.select_btn_deviceType).performClick();
        BYOPSelectServiceProviderActivity carriers = next(deviceType, BYOPSelectServiceProviderActivity.class);
        ListView list = carriers.findViewById(R.id.carrier_list);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (Integer.valueOf(id).equals(rows.getView(i, null, list).getTag())) list.performItemClick(null, i, i);
        }
        return carriers;
    }

    /** Opens the group card's menu on the dashboard and taps the row with the given name. */
    private static HomeActivity openGroupMenuRow(HomeActivity home, String row) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (!(page instanceof GroupDeviceFragment) || page.getView() == null) continue;
            page.getView().findViewById(R.id.device_icon_button).performClick();
            if (org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null) continue;
            ExpandableListView menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.expandable_list);
            ExpandableListAdapter rows = menu.getExpandableListAdapter();
            for (int i = 0; i < rows.getGroupCount(); i++) {
                if (row.equals(rows.getGroup(i))) {
                    menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
                    return home;
                }
            }
        }
        throw new AssertionError("no group menu row " + row);
    }

    private static CustomDialogFragment dialog(BYOPProcessingActivity screen, String tag) {
        AppTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        AppTestSupport.idle();
        return (CustomDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
