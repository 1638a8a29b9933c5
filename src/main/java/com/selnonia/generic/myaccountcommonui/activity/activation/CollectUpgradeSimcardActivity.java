/*
 * Collects a SIM card serial number, asks the service-qualification endpoint whether it works with
 * the handset serial already held in the activation data holder, and sends the holder back to the
 * launching activity only on a "qualified" answer. onCreate reads the holder from the
 * "DATA_HOLDER" extra and wires the button. Each click shows a progress dialog, builds a request
 * with two related resources and a location, and runs it through the application's spice manager.
 * ValidateSimEsnCompatibilityListener stops the dialog and then either returns result code 101
 * with the holder or shows an error dialog that errorListener dismisses. A back press returns
 * result code 103 without data.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualification;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Location;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PostalAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedResources;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonRequestServiceQualification;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

/**
 * This activity class implements the layout for Collect and Check SIM Card
 *
 */
public class CollectUpgradeSimcardActivity extends BaseUIActivity{
    /**
     * Holder received from the caller. Its handset serial and ZIP feed the request, and it
     * receives the SIM serial before being returned. It stays null when the intent carries no
     * extras.
     */
    private ActivationRequestDataHolder activationRequestDataHolder;
    private Context context;
    protected String esn,simMdn,deviceNickName;
    private EditText enterSimEdt;
    private TextView textDescripton;
    private String actionBarTitle;
    private Button enterSimBtn;
    /**
     * A new dialog is created on every click, and both listener callbacks stop whichever one this
     * field holds at that moment.
     */
    private CustomProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_simcard);
        context = this;
        actionBarTitle = getResources().getString(R.string.simCardNumber);
        setActionBarToolBar(actionBarTitle);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The holder is only read when extras exist; otherwise the field keeps its null
            // default.
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
            }
        // Must run after setContentView, because initializeVariables looks up views in the
        // inflated layout.
        initializeVariables();
            }

    /**
     * This method is for initializing the variables
     *
     */
    private void initializeVariables() {
        enterSimEdt = (EditText) findViewById(R.id.Entersim_edt);
        textDescripton = (TextView) findViewById(R.id.textDescripton);
        enterSimBtn = (Button) findViewById(R.id.enter_sim_btn);
        // Every click sends a fresh request without checking the text first, so an empty field is
        // sent as an empty serial number.
        enterSimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performValidateSimEsnCompatibilityRequest();
            }
        });
    }

    /**
     * This method will make an API call to validate the entered Sim card is compatible to Esn
     * <p>
     * This creates the SpiceRequest and sends it to the spiceManager which will make the request
     * and handle all the threading.
     *
     */
    private void performValidateSimEsnCompatibilityRequest() {
        tfLogger.add(getClass().toString(), "performValidateSimEsnCompatibilityRequest", "TECHNOLOGY");
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        CommonRequestServiceQualification request = new CommonRequestServiceQualification();
        // Starts the request with the same "TECHNOLOGY" tag used in the log line above; related
        // resources, location, priority and retry policy are filled in afterwards.
        request.requestBuilderforServiceQualification(null, "TECHNOLOGY");
        ArrayList<RelatedResources> relatedResourcesArrayList = new ArrayList<>();
        //for Sim Card Serial Number Object
        RelatedResources relatedResourcesObj1 = new RelatedResources();
        // The SIM serial is read from the edit text when the button is clicked. On success the
        // text is read again before it is stored, so the stored value is whatever the field holds
        // when the response arrives.
        relatedResourcesObj1.setSerialNumber(enterSimEdt.getText().toString());
        relatedResourcesObj1.setName("serialNumber");
        relatedResourcesObj1.setType("SIM_CARD");
        relatedResourcesArrayList.add(relatedResourcesObj1);
        //for Esn Serial Number Object
        RelatedResources relatedResourcesObj2 = new RelatedResources();
        // The handset serial comes from the holder passed in by the caller, not from anything
        // typed on this screen.
        relatedResourcesObj2.setSerialNumber(activationRequestDataHolder.getActivationElectronicSerialNumber());
        relatedResourcesObj2.setName("productSerialNumber");
        relatedResourcesObj2.setType("HANDSET");
        relatedResourcesArrayList.add(relatedResourcesObj2);
        request.setRelatedResources(relatedResourcesArrayList);
        Location locationObj = new Location();
        PostalAddress postalAddressObj = new PostalAddress();
        // The holder's ZIP is used only when it is non-null and non-empty. For null or "" the
        // fixed fallback value below is sent instead.
        if(activationRequestDataHolder.getActivationZipCode()!=null && !activationRequestDataHolder.getActivationZipCode().isEmpty()){
            postalAddressObj.setZipcode(activationRequestDataHolder.getActivationZipCode());
        }else {
            postalAddressObj.setZipcode("33178");
        }
        locationObj.setPostalAddress(postalAddressObj);
        request.setLocation(locationObj);
        request.setPriority(50);
        // No retry policy is attached, so RoboSpice reports a failed request to the listener
        // without retrying it.
        request.setRetryPolicy(null);
        // RoboSpice delivers the listener callbacks on the main thread, which is why they can stop
        // dialogs and touch views directly.
        MyApplication.getInstance().getSpiceManager().execute(request, new ValidateSimEsnCompatibilityListener());
    }

    /**
     * This method will return the user to the previous activity, along with the data collected in
     * this activity
     *
     */
    private void returnSimResult(ActivationRequestDataHolder activationRequestDataHolder) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("DATA_HOLDER",activationRequestDataHolder);
        // Result code 101 with the holder is how the caller tells a qualified SIM apart from the
        // 103 sent on back press.
        setResult(101, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // No data intent is attached, so the caller receives only the code.
        setResult(103, null);
        finish();
    }

    //Start -- Spice Request Listeners
    private class ValidateSimEsnCompatibilityListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            // Only codes greater than -10 produce a dialog. For example, -1 is shown as 90015, a
            // code such as 404 is shown as is, and -12 shows nothing.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if(responseCode==-1)
                    responseCode = 90015;
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, null,
                        getResources().getString(R.string.ok));
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed"); // Allow user to dismiss
            }
        }
        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                // A null body is handled apart from parse failures, with code 90014 and no
                // Crashlytics entry.
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra fields in the server response do
                // not make readValue throw.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseServiceQualification responseServiceProviderConfig = mapper.readValue(result,
                            ResponseServiceQualification.class);
                    // A missing status or response type raises a NullPointerException here, which
                    // the catch below turns into the 90014 dialog.
                    if (responseServiceProviderConfig.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Only the exact lowercase string "qualified" passes. Any other value,
                        // such as "Qualified", shows error 90295 and keeps the user on this
                        // screen.
                        if(responseServiceProviderConfig.getResponse().getQualificationResult().equals("qualified")) {
                            activationRequestDataHolder.setActivationSimCardSerialNumber(enterSimEdt.getText().toString());
                            returnSimResult(activationRequestDataHolder);
                        }else{
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90295, null, null,
                                    getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorDialog,"Error on Response"); // Allow user to dismiss
                        }
                    } else {
                        // The server's response code must be numeric. A value like "E1" throws
                        // NumberFormatException, which falls to the catch and shows 90014 instead
                        // of the server's description.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(
                                responseServiceProviderConfig.getStatus().getResponseCode()),
                                responseServiceProviderConfig.getStatus().getResponseDescription(),null,
                                getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog,"Error on Response"); // Allow user to dismiss
                    }
                } catch (Exception e) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null,
                            getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog,"Error on Response"); // Allow user to dismiss
                    writeToCrashlytics(result,e); // Write to Crashlytics
                }
            }
        }
    }
    //Stop -- Spice Request Listeners
    /**
     * Alert Listener when the user is finished responding to the Error Dialog
     *
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrg) { //never called as only one button present ok is right button
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrg) {
            // Dismissing does not finish the activity or set a result.
            dialogFrg.dismiss();
        }
    };
}
