/*
 * Collects the ZIP code for an activation, stores it in the activation data holder and opens
 * CollectAndCheckMinActivity with that holder. onCreate expects the "DATA_HOLDER",
 * "VALIDATE_DEVICE" and "Calling_Activity" extras, and the calling-activity string decides the
 * description text, toolbar title and icon. For one brand, and a group with at least one add and
 * more than one line, a GroupSummaryFragment is placed in the container. That fragment calls back
 * into this activity through the listener methods at the end, which forward to the dialog,
 * crash-logging, failure-check and logger helpers of BaseUIActivity.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.fragment.GroupSummaryFragment;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

/**
 * This activity class implements the layout for collecting the ZIP code used for activation
 *
 */
public class CollectZipActivity extends BaseUIActivity  implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener {

    private final String TAG = getClass().getName();
    private EditText collectEdt;
    private Context context;
    private String actionBarTitle;
    private Device device;
    private ActivationRequestDataHolder activationRequestDataHolder;
    private Button zipContinueBtn;
    private String callingActivity;
    private TextView textDescriptonZip;
    private CustomProgressDialog pd;
    private FrameLayout groupSummaryFrameLayout;
    private ImageView ivNewPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_collect_zip);
        //Setting the Action bar title
        actionBarTitle = "Collect ZIP";
        Bundle extras = getIntent().getExtras();
        // The extras are read without a null check. "Calling_Activity" must also be present,
        // because initializeVariables calls equals on it.
        activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
        device = extras.getParcelable("VALIDATE_DEVICE");
        callingActivity = extras.getString("Calling_Activity");
        zipContinueBtn = (Button) findViewById(R.id.zip_continue_btn);
        collectEdt = (EditText) findViewById(R.id.collect_edt);
        textDescriptonZip = (TextView)findViewById(R.id.textDescripton_zip);
        ivNewPhoneNum = (ImageView) findViewById(R.id.collect_zip_icon);
        // The brand name replaces the placeholder in the default description. initializeVariables
        // overwrites this text entirely for the ActivationTypeActivity caller.
        textDescriptonZip.setText(getResources().getString(R.string.enterZipTextDesc).replace("#BRAND_NAME#", getResources().getString(R.string.brand_name)));
        initializeVariables();
        // Called after initializeVariables so that any title chosen there is the one shown.
        setActionBarToolBar(actionBarTitle);
        displayGroupSummaryIfConditionsMet();
            }

    /**
     * This method is for initializing the variables
     *
     */
    private void initializeVariables() {
        // Exact, case-sensitive match. Every other caller keeps the default description, title and
        // icon.
        if(callingActivity.equals("ActivationTypeActivity")){
            textDescriptonZip.setText(getResources().getString(R.string.enterZipTextDesc_one) + ":");
            actionBarTitle = getResources().getString(R.string.newPhone_Number);
            ivNewPhoneNum.setImageResource(R.drawable.ic_activation_newphone);
        }
        //Setting onClickListener for the ZIP Continue Button

        zipContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only check is that the field is non-empty, so any text such as "1" is
                // accepted as a ZIP.
                if(validateFormData()) {
                    // The ZIP is written into the holder before the next screen starts. This
                    // activity is not finished, so Back from the next screen returns here with the
                    // same holder.
                    activationRequestDataHolder.setActivationZipCode(collectEdt.getText().toString());
                    Intent intent =  new Intent(CollectZipActivity.this, CollectAndCheckMinActivity.class);
                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    intent.putExtra("Calling_Activity", "CollectZipActivity");
                    intent.putExtra("IS_LAYOUT_REQUIRED", false);
                    startActivity(intent);
                }
            }
        });
    }

    //Start -- For validating the data in this form
    private boolean validateFormData(){
        //Check ZIP EditText
        if(collectEdt.getText().toString().isEmpty()){
            // Shows the warning as a toast and keeps the user on the form.
            ToastMessage(getResources().getString(R.string.zipcode_warning));
            return false;
        }else {
            return true;
        }
    }
    //Stop -- For validating the data in this form

    /**
     * This method shows the given message as a toast
     *
     * @param mdnMessage is the message to be shown
     */

    public void ToastMessage(String mdnMessage) {
        // Uses the application context, so the toast does not depend on this activity staying
        // alive.
        CustomToast.toastNow(getApplicationContext(), mdnMessage, true);
    }

    /**
     * This method is for displaying the group summary fragment if it should both display and callable
     *
     */
    public void displayGroupSummaryIfConditionsMet(){
        // Runs only for one brand value. The group id must be non-null, because isEmpty is called
        // on it directly.
        if(GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")){
            // All three conditions must hold. For example, id "G1", 1 add and 2 lines shows the
            // summary, while 0 adds or 1 line leaves the container in its layout state.
            if((!activationRequestDataHolder.getGroupGroupId().isEmpty()) && (activationRequestDataHolder.getGroupNumberOfAdds()>0)&&(activationRequestDataHolder.getGroupNumberOfLines()>1)){
                Bundle bundle = new Bundle();
                bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);
                GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
                groupSummaryFragment.setArguments(bundle);
                groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
                groupSummaryFrameLayout.setVisibility(View.VISIBLE);
                // replace, rather than add, keeps at most one summary fragment in the container if
                // this method runs again.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, groupSummaryFragment, "groupSummaryTAG")
                        .commit();
            }
        }
    }

    //Start -- Interface methods
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String logComment) {
        // Lets the fragment show error dialogs through the activity's base helper, since the
        // fragment has no such helper itself.
        genericErrorDialogCommit(genericErrorDialogFragment,logComment);
    }

    @Override
    public void handleWriteToCrashLytics(String result, Exception e) {
        writeToCrashlytics(result, e);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceExcpetion) {
        // Returns the base activity's classification of the failure, so the fragment can apply the
        // same code rules as the activity's own listeners.
        return requestFailureExceptionCheck(spiceExcpetion);
    }

    @Override
    public SelnoniaLogger getTfLogger() {
        return tfLogger;
    }
    //stop -- Interface methods
}
