/*
 * Reads the device and activation data holder from the launching intent. It then wires two
 * buttons, each of which starts the next activation step carrying the same data holder. When the
 * brand and group fields qualify, it places a group summary fragment in the container. The
 * listener methods at the end let that fragment reach the base activity's error dialog, crash
 * logging, failure classification and logger. onCreate must fill activationRequestDataHolder
 * before a button is clicked or the group check runs, since both read it.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.fragment.GroupSummaryFragment;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

/**
 * Lets the user choose between a new phone number and keeping the current one during activation,
 * and shows the group summary when the group information calls for it.
 */

public class ActivationTypeActivity extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener {

    private Device device;
    private String actionBarTitle;
    private ActivationRequestDataHolder activationRequestDataHolder;
    private FrameLayout groupSummaryFrameLayout;

    /*UI components*/
    private Button newPhonenumberBtn, keepPhoneNumberBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_type);

        /*Setup for Top Bar*/
        actionBarTitle = getResources().getString(R.string.activation_type_title);
        setActionBarToolBar(actionBarTitle);

        // Both parcelables are read by key. The data holder is what each later step receives and
        // passes on.
        Bundle extras = getIntent().getExtras();

        device = extras.getParcelable("VALIDATE_DEVICE");
        activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");

        // Buttons are wired before the group summary check; both depend on the data holder read
        // just above.
        initializeVariables();

        /*Group Summary*/
        displayGroupSummaryIfConditionsMet();
    }

    // Method that initializes all the UI components and the functionality on clicking buttons
    private void initializeVariables() {
        newPhonenumberBtn = (Button) findViewById(R.id.newPhonenumber_btn);
        // Choosing a new number goes to the zip code step, tagging this activity as the caller and
        // forwarding the data holder unchanged.
        newPhonenumberBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivationTypeActivity.this, CollectZipActivity.class);
                intent.putExtra("Calling_Activity", "ActivationTypeActivity");
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);

            }
        });

        keepPhoneNumberBtn = (Button) findViewById(R.id.keepPhonenumber_btn);
        keepPhoneNumberBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeping the current number goes to the number check step instead. It carries
                // IS_LAYOUT_REQUIRED set to true alongside the same caller tag and data holder.
                Intent intent = new Intent(ActivationTypeActivity.this, CollectAndCheckMinActivity.class);
                intent.putExtra("Calling_Activity", "ActivationTypeActivity");
                intent.putExtra("IS_LAYOUT_REQUIRED", true);

                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);

                startActivity(intent);

            }
        });
    }

    /**
     * Helper Method to Check If GroupSummary is required
     */
    public void displayGroupSummaryIfConditionsMet() {
        //Display group summary for Total Wireless when a group id is present, lines can be added and the group has more than one line
        if (GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") && !activationRequestDataHolder.getGroupGroupId().isEmpty() && activationRequestDataHolder.getGroupNumberOfAdds() > 0 && activationRequestDataHolder.getGroupNumberOfLines() > 1) {
            // Reached only when all four conditions hold. For example, a group id with 2 lines and
            // 1 add allowed qualifies, while 1 line, 0 adds or an empty group id skips this block
            // and leaves the container untouched.
            Bundle bundle = new Bundle();
            bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);
            GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
            groupSummaryFragment.setArguments(bundle);
            // The container is made visible only in this branch. The fragment is added under the
            // tag groupSummaryTAG so it can be looked up by that name.
            groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
            groupSummaryFrameLayout.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, groupSummaryFragment, "groupSummaryTAG").commit();
        }
    }

    /**
     * The four overrides below satisfy the GroupSummaryFragment listener. Each forwards to the
     * matching base activity member, so the fragment's network handling reuses this activity's
     * dialogs, logging and exception check.
     */
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag) {
        genericErrorDialogCommit(genericErrorDialogFragment, tag);
    }

    @Override
    public void handleWriteToCrashLytics(String message, Exception e) {
        writeToCrashlytics(message, e);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceException) {
        // Returns whatever int code the base check produces for this failure.
        return requestFailureExceptionCheck(spiceException);
    }

    @Override
    public SelnoniaLogger getTfLogger() {
        return tfLogger;
    }

}
