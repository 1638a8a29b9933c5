/*
 * Lets the user pick their current service provider from a spinner, then routes them to the next
 * activation screen based on the value of the chosen provider. onCreate reads the data holder and
 * the provider response from the launching intent, may show a group summary fragment, wires the
 * continue and help buttons, and then fills the spinner with a prompt entry followed by each
 * provider description. The continue handler maps the selected spinner position back into
 * carrierList by subtracting one, so the spinner entries and carrierList must stay in the same
 * order. Dialog listeners handle the not-eligible, multi-carrier and help dialogs, and the
 * remaining methods forward the group summary fragment's callbacks to the base activity's helpers.
 */
package com.selnonia.generic.myaccountcommonui.activity.byop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceTypeActivity;
import com.selnonia.generic.myaccountcommonui.fragment.GroupSummaryFragment;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceProviders;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Specifications;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BYOPUnknownCarrierActivity extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener {
    /**
     * Taken from the "DATA_HOLDER" extra and forwarded to whichever screen comes next; the Verizon
     * and Sprint branches set its activation carrier before forwarding it.
     */
    ActivationRequestDataHolder activationRequestDataHolder;
    Button carrierContinue;
    Button carrierHelp;

    /**
     * Provider entries from serviceProviderResponse; entry i is shown at spinner position i + 1
     * because position 0 holds the prompt text.
     */
    private ArrayList<Specifications> carrierList;
    /**
     * Starts as an empty response and is replaced by the "carrier_list" extra whenever the intent
     * carries extras.
     */
    private ResponseServiceProviders.ServiceProviderResponse serviceProviderResponse = new ResponseServiceProviders.ServiceProviderResponse();
    Spinner carrierSpinner;
    /**
     * Held so the anonymous click listeners can start activities and show toasts against this
     * activity.
     */
    Context context = this;
    /**
     * Only assigned when the group summary conditions hold.
     */
    private FrameLayout groupSummaryFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_byop_unkknown_carrier);
        setActionBarToolBar(getResources().getString(R.string.unknown_carrier_title));

        Bundle extras = getIntent().getExtras();
        // The group summary check below reads the data holder, so this block must run before it.
        if (extras != null) {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
            serviceProviderResponse = extras
                            .getParcelable("carrier_list");
        }

        displayGroupSummaryIfConditionsMet();

        carrierContinue = (Button) findViewById(R.id.select_carrier_continue);
        carrierHelp = (Button) findViewById(R.id.dont_know_service_prov);

        carrierContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the "Select a Service Provider" prompt, which only produces a
                // toast.
                int index = carrierSpinner.getSelectedItemPosition();
                if (index == 0) {
                    CustomToast.toastNow(context, "Select a Service Provider", false);
                } else {
                    // Position 0 is the prompt entry, so carriers start at index 1
                    String carrier = carrierList.get(index - 1).getValue();
                    // Each branch compares the provider's value, not its displayed description.
                    // The checks are separate ifs, and a value that matches none of them leaves
                    // the screen as it is with no message.
                    if (carrier.equals("Verizon")) {
                        Intent intent = new Intent(context, BYOPImeiMeidEntryActivity.class);
                        // The carrier code is set before the holder is put on the intent, so the
                        // IMEI/MEID screen receives it.
                        activationRequestDataHolder.setActivationCarrier("VZW");
                        intent.putExtra("Calling_Activity", "ByopUnknownCarrierActivity");
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        startActivity(intent);

                    }
                    // These two values leave the activation carrier unset here and instead pass
                    // the raw value as SELECTED_CARRIER, with COLLECT_SIM true, to the SIM
                    // collection screen.
                    if (carrier.equals("AT&T") || carrier.equals("T-Mobile")) {
                        Intent intent = new Intent(context, BYOPSimCollectionActivity.class);
                        intent.putExtra("Calling_Activity", "ByopUnknownCarrierActivity");
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        intent.putExtra("COLLECT_SIM", true);
                        intent.putExtra("SELECTED_CARRIER", carrier);
                        startActivity(intent);

                    }
                    if (carrier.equals("Sprint")) {
                        // Unlike the other branches, this intent carries no Calling_Activity
                        // extra.
                        Intent intent = new Intent(context, BYOPSelectDeviceTypeActivity.class);
                        activationRequestDataHolder.setActivationCarrier("SPT");
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        startActivity(intent);
                    }
                    if (carrier.equals("NOT ELIGIBLE")) {

                        // The message text replaces the "#brand#" placeholder in the visit-store
                        // string with the brand name resource.
                        GenericErrorDialogFragment genericErrorDialogFragment = new GenericErrorDialogFragment(
                                90220
                                , getResources().getString(R.string.visit_store_text).replace("#brand#", getResources().getString(R.string.brand_name))
                                , getResources().getString(R.string.visit_store_button)
                                , getResources().getString(R.string.ok)
                        );
                        // Its positive button restarts activation at the device type screen, and
                        // its negative button opens the store page.
                        genericErrorDialogFragment.setCustomDialogFragmentListener(gotoActivationStartOrStoreListener);
                        genericErrorDialogCommit(genericErrorDialogFragment, "Error on Response");
                    }
                    if(carrier.equals("MULTI CARRIER")) {
                        // Only the exit button label is supplied; carrierOtherSelectionListener
                        // just dismisses the dialog, so the user stays on this screen to choose
                        // again.
                        CustomDialogFragment carrierOtherSelection = new CustomDialogFragment(getResources().getString(R.string.dialog_carrier_compatibility_title),
                                null,
                                getResources().getString(R.string.dialog_carrier_compatibility_body),
                                false,
                                null, null, null, null,
                                null, false, null, null, null, null,
                                getResources().getString(R.string.btn_dialog_exit),
                                null, null
                        );
                        carrierOtherSelection.setCustomDialogFragmentListener(carrierOtherSelectionListener);
                        carrierOtherSelection.show(getSupportFragmentManager(), null);
                    }
                }
            }
        });

        carrierSpinner = (Spinner) findViewById(R.id.carrier_spinner);

        List<String> list = new ArrayList<String>();
        carrierList = serviceProviderResponse.getSpecifications();

        // The prompt is added first so that provider descriptions line up with carrierList at an
        // offset of one.
        list.add("Select a Service Provider");
        for (int i = 0; i < carrierList.size(); i++) {
            list.add(carrierList.get(i).getDescription());
        }

        CustomSpinnerAdapter ServiceProviderAdapter = new CustomSpinnerAdapter(this,
                R.layout.spinner_list, list);

        ServiceProviderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        ServiceProviderAdapter.notifyDataSetChanged();

        carrierSpinner.setAdapter(ServiceProviderAdapter);


        ArrayAdapter<String> carrierAdapter;
        carrierAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list, list);
        carrierAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        carrierSpinner.setAdapter(carrierAdapter);

        carrierHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a title, body and one button label are supplied, and carrierHelpListener
                // just dismisses the dialog.
                CustomDialogFragment helpBox = new CustomDialogFragment(getResources().getString(R.string.do_not_know_carrier_help_box_title),
                        getResources().getString(R.string.do_not_know_carrier_help_box_body),
                        null,
                        false,
                        null, null, null, null,
                        null, false, null, null, null, null,
                        getResources().getString(R.string.do_not_know_carrier_help_box_btn_got_it),
                        null, null
                );
                helpBox.setCustomDialogFragmentListener(carrierHelpListener);
                helpBox.show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * Shows the group summary only when the brand is "TOTAL_WIRELESS", the holder has a non-empty
     * group id, more than zero adds and more than one line. For example, a group with 2 lines and
     * 1 add qualifies, but one with 1 line does not.
     */
    public void displayGroupSummaryIfConditionsMet() {

        if(GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")
            && !activationRequestDataHolder.getGroupGroupId().isEmpty()
            && (activationRequestDataHolder.getGroupNumberOfAdds()>0)
            && (activationRequestDataHolder.getGroupNumberOfLines()>1)) {
            Bundle args = new Bundle();
            args.putParcelable("DATA_HOLDER", activationRequestDataHolder);
            GroupSummaryFragment fragment;
            fragment = new GroupSummaryFragment();
            fragment.setArguments(args);
            // The container is made visible only here, so it shows only when a summary is placed
            // in it.
            groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
            groupSummaryFrameLayout.setVisibility(View.VISIBLE);
            // replace rather than add keeps at most one fragment in the container, tagged
            // "groupSummaryTAG".
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    fragment, "groupSummaryTAG").commit();
        }
    }

    /**
     * Listener for the not-eligible dialog. The positive path finishes this activity after
     * starting the device type screen, while the negative path opens the store page and keeps this
     * activity on the back stack.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener gotoActivationStartOrStoreListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(BYOPUnknownCarrierActivity.this, DeviceTypeActivity.class);
            // Identifies the caller to DeviceTypeActivity with the processing-screen name rather
            // than this activity's own name.
            intent.putExtra("Calling_Activity", "ByopProcessingActivity");
            startActivity(intent);
            finish();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(BYOPUnknownCarrierActivity.this, WebViewActivity.class);
            // HomeActivity is named as the web view's parent, and the page address comes from
            // CommonUIGlobalValues.getStoreLink().
            intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
            intent.putExtra("Title", BYOPUnknownCarrierActivity.this.getResources().getString(R.string.website_heading));
            intent.putExtra("web view url", CommonUIGlobalValues.getStoreLink());
            intent.putExtra("WEBVIEW_ACTIONBAR", true);
            startActivity(intent);
        }
    };

    /**
     * Listener for the "don't know my provider" dialog; only the positive button has an effect.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener carrierHelpListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            dialog.dismiss();
        }


        // Left empty, so a negative click leaves the dialog open.
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog) {

        }

    };

    /**
     * Listener for the multi-carrier compatibility dialog; the positive button dismisses it and
     * the negative callback does nothing.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener carrierOtherSelectionListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            dialog.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog) {
        }
    };

    /**
     * Lets GroupSummaryFragment show error dialogs through this activity's
     * genericErrorDialogCommit.
     */
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment errorFragmentDialog, String tag) {
        genericErrorDialogCommit(errorFragmentDialog, tag);
    }

    @Override
    public void handleWriteToCrashLytics(String customIdentifier, Exception exception) {
        writeToCrashlytics(customIdentifier,exception);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException exception) {
        return requestFailureExceptionCheck(exception);
    }

    @Override
    public SelnoniaLogger getTfLogger() {
        return this.tfLogger;
    }
}
