/*
 * Lets the user choose how an activation will be paid for, then returns that choice to the calling
 * activity. onCreate reads an ActivationRequestDataHolder passed under "DATA_HOLDER". It shows or
 * hides option sections based on the holder's flow scenario and the brand, and may embed a group
 * summary fragment. Each of the four buttons writes a purchase-type string onto that same holder
 * and returns it with result code 91. Back returns 93 with no data. The remaining overrides route
 * the fragment's listener callbacks to BaseUIActivity helpers.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.fragment.GroupSummaryFragment;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualification;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class PurchaseOptionActivity extends BaseUIActivity implements
        GroupSummaryFragment.GroupSummaryNetworkHandlingListener {

    private String actionBarTitle;
    private ActivationRequestDataHolder activationRequestDataHolder;
    private FrameLayout groupSummaryFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_options);
				
        actionBarTitle = getResources().getString(R.string.purchase_options_title); 
		setActionBarToolBar(actionBarTitle);

        // The caller must supply this extra, because initializeVariables and
        // displayGroupSummaryIfConditionsMet use the holder with no null check.
        activationRequestDataHolder = getIntent().getExtras().getParcelable("DATA_HOLDER");

        initializeVariables();
        displayGroupSummaryIfConditionsMet();
    }

    private void initializeVariables() {
        Button addAirtimeBtn = (Button) findViewById(R.id.add_airtime_pin_btn);
        Button buyAirtimeBtn = (Button) findViewById(R.id.buy_airtime_button);
        Button addNewDeviceBtn = (Button) findViewById(R.id.add_new_device_button);
        LinearLayout addNewDeviceLayout = (LinearLayout) findViewById(R.id.add_new_device_layout);
        LinearLayout purchaseOptionsLayout = (LinearLayout) findViewById(R.id.purchase_options_layout);
        Button purchaseOptionsButton = (Button) findViewById(R.id.purchase_options_button);

        // The section holding the skip button appears only when the PIN is optional. The holder's
        // flow scenario must be non-null, or equals throws here.
        if(activationRequestDataHolder.getFlowScenarioPinRequired().
                equals(ResponseServiceQualification.ServiceQualificationResponse.FLOW_SCENARIO_PIN_OPTIONAL)) {
            purchaseOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            purchaseOptionsLayout.setVisibility(View.GONE);
        }

        // The add-new-device option is offered only for these two brand values and is hidden for
        // every other brand.
        if((GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") ||
                GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE"))) {
            addNewDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            addNewDeviceLayout.setVisibility(View.GONE);
        }


        // All four listeners follow the same pattern: set a purchase type on the shared holder,
        // put it in a fresh Intent under "DATA_HOLDER", return 91 and close. The caller can tell
        // the choices apart only by the purchase type, not by the result code.
        addAirtimeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                activationRequestDataHolder.setPurchaseType("PurchaseActivationPinCard");

                resultIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                // 91 is the single result code for every purchase choice, as opposed to 93 for
                // backing out.
                setResult(91, resultIntent);
                finish();
            }
        });

        buyAirtimeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                activationRequestDataHolder.setPurchaseType("PurchaseActivation");

                resultIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                setResult(91, resultIntent);
                finish();
            }
        });

        addNewDeviceBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                activationRequestDataHolder.setPurchaseType("PurchaseActivationGroup");

                resultIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                setResult(91, resultIntent);
                finish();
            }
        });

        purchaseOptionsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                // Picking this option returns the holder marked as skipping the purchase step.
                activationRequestDataHolder.setPurchaseType("PurchaseActivationSkip");

                resultIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                setResult(91, resultIntent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Backing out returns 93 with no Intent, so the caller receives no holder. None of the
        // purchase-type changes made by the buttons are sent back.
        setResult(93, null);
        finish();
    }

    /**
     * The summary is shown only for TOTAL_WIRELESS, and only when the holder has a non-empty group
     * id, at least one add, and more than one line. For example, 2 lines with 1 add shows it,
     * while 1 line with 1 add does not. In that case the container keeps its layout visibility. A
     * null group id would throw on isEmpty.
     */
    public void displayGroupSummaryIfConditionsMet() {
        if (GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")) {
            if (!activationRequestDataHolder.getGroupGroupId().isEmpty() && activationRequestDataHolder.getGroupNumberOfAdds() > 0
                    && activationRequestDataHolder.getGroupNumberOfLines() > 1) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);

                GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
                groupSummaryFragment.setArguments(bundle);

                groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
                groupSummaryFrameLayout.setVisibility(View.VISIBLE);
                // replace under the tag "groupSummaryTAG" swaps out any fragment already in the
                // container instead of stacking a second one.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, groupSummaryFragment, "groupSummaryTAG")
                        .commit();
            }
        }
    }

    /**
     * These overrides let GroupSummaryFragment report dialogs, crashes and request failures
     * through this activity's base-class helpers.
     */
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag) {
        genericErrorDialogCommit(genericErrorDialogFragment, tag);
    }

    @Override
    public void handleWriteToCrashLytics(String tag, Exception exception) {
        writeToCrashlytics(tag, exception);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceExcpetion) {
        return requestFailureExceptionCheck(spiceExcpetion);
    }

    @Override
    public SelnoniaLogger getTfLogger() {
        return tfLogger;
    }
}
