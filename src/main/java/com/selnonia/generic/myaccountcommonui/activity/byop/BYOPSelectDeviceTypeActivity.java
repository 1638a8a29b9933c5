/*
 * Lets the user choose between a tablet and a phone while carrying along the
 * ActivationRequestDataHolder parcel received under the DATA_HOLDER extra. The phone button passes
 * that parcel on to BYOPImeiMeidEntryActivity. The tablet button opens an error-style dialog: its
 * left button opens a store page in WebViewActivity, and its right button restarts activation at
 * DeviceTypeActivity and finishes this screen. When the brand and the parcel's group fields pass
 * four checks, a GroupSummaryFragment fills the container layout. The four overrides at the end
 * serve that fragment's listener interface by delegating to the base activity's helpers.
 */
package com.selnonia.generic.myaccountcommonui.activity.byop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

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
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class BYOPSelectDeviceTypeActivity extends BaseUIActivity
        implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener {
    /**
     * Stays null when the launching intent carries no extras; it is read by the group-summary
     * checks and forwarded unchanged by the phone button.
     */
    ActivationRequestDataHolder activationRequestDataHolder;
    /**
     * Set when the object is built so the anonymous click listener can use this activity as the
     * Intent context.
     */
    Context context = this;

    private FrameLayout groupSummaryFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_byop_select_device_type);

        setActionBarToolBar(getResources().getString(R.string.device_type));

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
        }

        // Must run after the parcel is read, because every condition it checks comes from the
        // parcel.
        displayGroupSummaryIfConditionsMet();


        Button tabletBtn = (Button)findViewById(R.id.tablet_button);
        tabletBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The message is the visit_store_text string with its #brand# placeholder replaced
                // by the brand_name string, and the next two arguments are the button labels
                // handled by gotoActivationStartOrStoreListener.
                GenericErrorDialogFragment cdf = new
                        GenericErrorDialogFragment(90220,
                            getResources().getString(R.string.visit_store_text).replace("#brand#",getResources().getString(R.string.brand_name)),
                            getResources().getString(R.string.visit_store_button),
                            getResources().getString(R.string.ok));

                cdf.setCustomDialogFragmentListener(gotoActivationStartOrStoreListener);
                genericErrorDialogCommit(cdf, "Error on Response");
            }
        });

        Button phoneBtn = (Button)findViewById(R.id.phone_button);
        phoneBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent deviceTypeIntent = new Intent(context, BYOPImeiMeidEntryActivity.class);
                deviceTypeIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                // Tells the next screen which screen launched it.
                deviceTypeIntent.putExtra("Calling_Activity","ByopSelectDeviceTypeActivity");
                startActivity(deviceTypeIntent);
            }
        });
    }

    /**
     * Handles both buttons of the tablet dialog: the left one leaves this screen on the back
     * stack, and the right one restarts activation.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener gotoActivationStartOrStoreListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @SuppressWarnings("unused")
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // Opens the store link in the in-app web view and names HomeActivity as its parent;
            // this activity is not finished, so Back returns here.
            Intent gotoStore = new Intent(BYOPSelectDeviceTypeActivity.this, WebViewActivity.class);
            gotoStore.putExtra("PARENT_CLASS", HomeActivity.class.getName());
            gotoStore.putExtra("Title", getResources().getString(R.string.website_heading));
            gotoStore.putExtra("web view url", CommonUIGlobalValues.getStoreLink());
            gotoStore.putExtra("WEBVIEW_ACTIONBAR", true);
            startActivity(gotoStore);
        }

        @SuppressWarnings("unused")
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            // Starts activation over at the device-type step, marked with a Calling_Activity value
            // of ByopProcessingActivity.
            Intent gotoActivation = new Intent(BYOPSelectDeviceTypeActivity.this, DeviceTypeActivity.class);
            gotoActivation.putExtra("Calling_Activity", "ByopProcessingActivity");
            startActivity(gotoActivation);
            // Finishing this screen keeps Back from returning to it from the restarted flow.
            BYOPSelectDeviceTypeActivity.this.finish();
        }

    };

    /**
     * Shows the summary only when the brand is TOTAL_WIRELESS, the group id is non-empty, there is
     * at least one add, and there are at least two lines. For example, 1 add with 2 lines shows
     * it, but 1 add with 1 line returns early.
     */
    public void displayGroupSummaryIfConditionsMet()
    {
        if(!GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")) return;
        if(activationRequestDataHolder.getGroupGroupId().isEmpty()) return;
        if(!(activationRequestDataHolder.getGroupNumberOfAdds() > 0)) return;
        if(!(activationRequestDataHolder.getGroupNumberOfLines() > 1)) return;

        // Turn the parcel back into a bundle so we can provide it to the fragment
        Bundle b = new Bundle();
        b.putParcelable("DATA_HOLDER", activationRequestDataHolder);

        GroupSummaryFragment addedLinesFrag = new GroupSummaryFragment();
        addedLinesFrag.setArguments(b);

        // The container is made visible only on this path, so it shows only when a summary
        // fragment fills it.
        groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
        groupSummaryFrameLayout.setVisibility(View.VISIBLE);

        // Replace, not add, leaves one fragment in the container under the groupSummaryTAG tag
        // even if this runs again.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, addedLinesFrag, "groupSummaryTAG")
                .commit();
    }

    /**
     * This override and the next three let GroupSummaryFragment show dialogs, report failures,
     * check request exceptions and log through this activity.
     */
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag) {
        genericErrorDialogCommit(genericErrorDialogFragment, tag);
    }

    @Override
    public void handleWriteToCrashLytics(String result, Exception e) {
        writeToCrashlytics(result, e);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceExcpetion)
    {
        return requestFailureExceptionCheck(spiceExcpetion);
    }

    @Override
    public SelnoniaLogger getTfLogger()
    {
        return tfLogger;
    }

}
