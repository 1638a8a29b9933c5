/*
 * Lets the user pick a reason and de-enroll one device from a program, using device and program
 * values read from the launching intent. On create, if an account id is present, it fetches the
 * reason list; the listener parses the JSON and fills the spinner behind a leading "Select Reason"
 * entry. The Yes button sends a de-enroll request with the chosen reason text, and No reopens the
 * auto re-up management screen. Both requests share one progress dialog field, and each listener
 * maps failures and error codes to dialogs. A dialog listener then sends the user home, logs off,
 * dismisses the dialog or closes this screen.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseDisEnrollmentReasons;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.DeEnrollPlanRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.DisEnrollmentReasonRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class ManageDeEnrollReasonActivity extends BaseUIActivity {

	/**
	 * Kept after onCreate so the No button can pass every original extra back to
	 * AutoReUpManageActivity unchanged.
	 */
	private Bundle extras;
    private String simMdn;
    private String esn;
    private String programId;
    private Spinner deEnrollReasonSpinner;
    /**
     * Starts as an empty list and is replaced by the parsed response before the spinner is filled.
     */
    private ResponseDisEnrollmentReasons.DisEnrollmentReasonList disEnrollmentReasons = new ResponseDisEnrollmentReasons.DisEnrollmentReasonList();
    /**
     * Spinner labels, one longer than the reason list because index 0 holds the "Select Reason"
     * placeholder.
     */
    private String[] disEnrollmentReasonStrings;
    /**
     * Shared by both requests: each perform method replaces it with a new dialog, and the matching
     * listener stops it on success or failure.
     */
    private CustomProgressDialog pd;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_manage_deenroll_reason);

        // Read once and assumed non-null; a launch without extras would fail on the next line.
        extras = getIntent().getExtras();

        String deviceNickName = extras.getString("Nickname");
        extras.getString("PARENT_CLASS");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        // A missing ESN becomes an empty string, so the nickname helper and the de-enroll request
        // get "" rather than null.
        if (esn == null) {
            esn = "";
        }
        programId = extras.getString("Program_ID");

        setActionBarToolBar(getResources().getString(R.string.autoreupmanage_activity_title));

// populate disenrollment reasons
        if (GlobalOauthValues.isAccountIdPresent()) {
            // Without an account id no request is sent, the spinner never gets an adapter, and Yes
            // keeps showing the "valid reason" toast.
            performDeEnrollReasonsRequest(GlobalOauthValues.getAccountId());
        }

// display device nickname
        TextView nickName = (TextView)findViewById(R.id.deEnroll_nickname_text);
        nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));

// grab form fields
        Button disEnrollYesBtn = (Button) findViewById(R.id.deEnroll_YesBtn);
        Button disEnrollNoBtn = (Button) findViewById(R.id.deEnroll_NoBtn);
        deEnrollReasonSpinner = (Spinner) findViewById(R.id.deEnroll_Reason_Spinner);


// set up listeners
        disEnrollYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // nothing is selected while the reasons are not loaded yet
                Object selectedReason = deEnrollReasonSpinner.getSelectedItem();
                // The placeholder is compared by its text, so it must match the label written into
                // index 0 by loadDeEnrollmentReasonsData.
                if (selectedReason == null || selectedReason.toString().equals("Select Reason")) {
                    CustomToast.toastNow(context, "Please Select a Valid Reason", true);
                } else {
                    // The reason is sent as its display text, not as an index or id.
                    performDeEnrollRequest(simMdn,esn,programId,deEnrollReasonSpinner.getSelectedItem().toString());
                }
            }
        });

        disEnrollNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new management screen with the same extras and leaves this activity on
                // the back stack.
                Intent managereup = new Intent(context, AutoReUpManageActivity.class);
                managereup.putExtras(extras);
                startActivity(managereup);
            }
        });

    }// end OnCreate



    //------------------------------------------------------------------------------------------
    // OnActivityResult - Allows calls to other Activity via Intent
    //------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is routed to onActivityResultR01; other codes get only the
        // superclass handling.
        switch (requestCode){

            case 1:
                onActivityResultR01(resultCode, data);
                break;

        }
    }// end OnActivityResult



    //******************************************************************************************
    // Error Dialog Listeners
    //******************************************************************************************
    //------------------------------------------------------------------------------------------
    // Calls a Home Page (HomeActivity) when the activity pushes a Generic error dialog.
    //------------------------------------------------------------------------------------------
    private final CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // If user selects BUTTON_NEGATIVE
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear activity stack to home view but not the app
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            // If user selects BUTTON_POSITIVE
            dialogFrag.dismiss(); // Remove the dialog
        }
    };

    //------------------------------------------------------------------------------------------
    // Calls a Log Off event when the activity pushes a Generic error dialog.
    //------------------------------------------------------------------------------------------
    private final CustomDialogFragment.CustomDialogFragmentListener errorLogoffListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // If user selects BUTTON_NEGATIVE
            dialogFrag.dismiss(); // Remove the dialog
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            // If user selects BUTTON_POSITIVE
            CommonUIGlobalValues.setSmartLockEnable(false);
            logoff();
        }
    };

    //------------------------------------------------------------------------------------------
    // Calls a Home Page (HomeActivity) or closes this activity when the activity pushes a DeEnroll Reason error dialog.
    //------------------------------------------------------------------------------------------
    private final CustomDialogFragment.CustomDialogFragmentListener errorDeEnrollReasonListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // If user selects BUTTON_NEGATIVE
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear activity stack to home view but not the app
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            // If user selects BUTTON_POSITIVE
            finish();
        }
    };



    /**
     * Builds the spinner labels from disEnrollmentReasons and sets a new adapter. With reasons [A,
     * B] the array becomes ["Select Reason", A, B], and the loop runs i = 0..2, with each i > 0
     * reading entry i - 1.
     */
    private void loadDeEnrollmentReasonsData() {
        CustomSpinnerAdapter spAdapter;
        // The array is rebuilt only when at least one reason came back.
        if (disEnrollmentReasons.getDisEnrollmentReasons().size() > 0)
        {
            disEnrollmentReasonStrings = new String[disEnrollmentReasons.getDisEnrollmentReasons().size() + 1];

            // The loop bound is inclusive (<= size) because the array has size + 1 slots.
            for (int i=0; i <= disEnrollmentReasons.getDisEnrollmentReasons().size();i++) {
                if (i==0) {
                    disEnrollmentReasonStrings[0] = "Select Reason";
                } else {
                    disEnrollmentReasonStrings[i] = disEnrollmentReasons.getDisEnrollmentReasons().get(i - 1).getReason();
                }
            }
        }


        // Masks the screen-size bits out of screenLayout and checks for the SMALL bucket, which
        // selects the adapter constructor that takes the extra Boolean argument.
        boolean smallScreenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
        if (smallScreenLayout) {
            spAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, disEnrollmentReasonStrings, Boolean.TRUE);
        }else
        {
            spAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, disEnrollmentReasonStrings);
        }

        spAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spAdapter.notifyDataSetChanged();
        // Setting the adapter makes the placeholder the selected item, so getSelectedItem() stops
        // being null and the Yes check starts comparing text.
        deEnrollReasonSpinner.setAdapter(spAdapter);

    }

    /**********************************************************************************************
     * Methods to make service requests
     **********************************************************************************************/

    private void performDeEnrollReasonsRequest(String accountID)
    {
        tfLogger.add(getClass().toString(), "performDeEnrollReasonsRequest", "accountID: " + accountID);
        // The progress dialog opens before the request is queued and is closed by
        // DeEnrollReasonsListener on each of its outcomes.
        pd = new CustomProgressDialog(this,false);
        pd.startCustomProgressDialog();
        final DisEnrollmentReasonRequest request;
        request = new DisEnrollmentReasonRequest(accountID);
        request.setPriority(50);
        // Leaves the request with no retry policy, so a failure goes straight to the listener
        // instead of being retried.
        request.setRetryPolicy(null);
        // Runs through the app-wide SpiceManager with a cache key and
        // RestConstants.DE_ENROLL_REASONS_CACHE_DURATION, so a cached reply can answer a repeat
        // request. The listener keeps the same key so it can evict that entry when the reply is
        // unusable.
        MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(),
                RestConstants.DE_ENROLL_REASONS_CACHE_DURATION, new DeEnrollReasonsListener(request.createCacheKey()));
    }

    private void performDeEnrollRequest(String min, String esn, String programId, String reason)
    {
        tfLogger.add(getClass().toString(), "performDeEnrollRequest", "min: " + min + " programId: " + programId + " reason: " + reason);
        pd = new CustomProgressDialog(this,false);
        pd.startCustomProgressDialog();
        DeEnrollPlanRequest request;
        request = new DeEnrollPlanRequest(min,esn,programId,reason);
        request.setPriority(50);
        request.setRetryPolicy(null);
        // Sent without a cache key, so each Yes tap makes a fresh request.
        MyApplication.getInstance().getSpiceManager().execute(request,new DeEnrollListener());
    }



    /**********************************************************************************************
     * Listeners
     **********************************************************************************************/

    private class DeEnrollListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());

            // The helper turns the exception into a code. A value of -10 or lower shows no dialog
            // here, -1 becomes the generic 90015 dialog, and any larger code is shown as is.
            int responseCode = requestFailureExceptionCheck(spiceException);

            if (responseCode > -10) {
                if (responseCode == -1) { responseCode = 90015;}

                GenericErrorDialogFragment requestFailed;
                requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);

                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            // A null body gets the 90014 dialog with the home listener.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull;
                resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                // Get object from response result
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ResponseEmpty deEnrollResponse;
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra fields in the server reply do not send
                // parsing into the catch block.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    deEnrollResponse = mapper.readValue(result, ResponseEmpty.class);
                    // On SUCCESS the cached device list is flagged invalid before the user is sent
                    // home, so the de-enrolled device is not shown from stale data.
                    if (deEnrollResponse.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        CommonUIGlobalValues.setDeviceListValid(false);
                        Intent intent = new Intent(context, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear activity stack to home view but not the app
                        startActivity(intent);
                    } else {  // error responseType
                        GenericErrorDialogFragment errorDialog;
                        // The code arrives as a string. A non-numeric value throws here and, like
                        // a missing status, falls through to the catch block and the 90014 dialog.
                        int responseCode = Integer.parseInt(deEnrollResponse.getStatus().getResponseCode());
                        switch (responseCode) {
                            case 10100:
                                errorDialog = new GenericErrorDialogFragment(responseCode, deEnrollResponse.getStatus().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener); // send to Home activity
                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            case 10200:
                                // For 10200 the OK label goes in the fourth argument instead of
                                // the third, paired with the logoff listener.
                                errorDialog = new GenericErrorDialogFragment(responseCode, deEnrollResponse.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorLogoffListener); // send to logoff
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            case 12100:
                                errorDialog = new GenericErrorDialogFragment(responseCode, deEnrollResponse.getStatus().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener); // send to Home activity
                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            case 13401:
                                // For 13401 the OK label also goes in the fourth argument, and the
                                // listener closes this screen instead of going home.
                                errorDialog = new GenericErrorDialogFragment(responseCode, deEnrollResponse.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorDeEnrollReasonListener); // close this activity
                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            // Any other code, such as 10300, shows the server's description with
                            // the home listener, like 10100 and 12100.
                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode, deEnrollResponse.getStatus().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener); // send to Home activity
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse;
                    invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // The raw response is encrypted with AESHelper before it goes to the crash
                    // log, next to the exception and its class tag.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }

        }
    }//end DeEnrollListener

    /**
     * Handles the reason-list reply and holds the cache key it was created with. Each unusable
     * outcome (null body, non-success type, parse failure) evicts that key, so the next attempt
     * asks the server again instead of reusing the bad reply.
     */
    private class DeEnrollReasonsListener implements RequestListener<String>
    {
        /**
         * Must equal the key passed to execute, or removeDataFromCache would miss the stored
         * entry.
         */
        private String cacheKey;

        public DeEnrollReasonsListener(String cacheKey)
        {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // Failures are not evicted from the cache here; only replies that reached
            // onRequestSuccess are removed.
            pd.stopCustomProgressDialog();
            tfLogger.add(this.getClass().toString(),"onRequestFailure",spiceException.toString());

            int responseCode = requestFailureExceptionCheck(spiceException);

            // Uses the same thresholds as DeEnrollListener: codes of -10 or lower are silent, and
            // -1 maps to 90015.
            if (responseCode > -10) {
                if (responseCode == -1) { responseCode = 90015;}

                GenericErrorDialogFragment requestFailed;
                requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);

                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result)
        {
            pd.stopCustomProgressDialog();
            if(result==null)
            {
                // A null reply is removed from the cache before the dialog appears, so reopening
                // this screen refetches instead of getting null again.
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class,cacheKey);
                tfLogger.add(this.getClass().toString(),"onRequestSuccess","result = null");
                GenericErrorDialogFragment resultNull;
                resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
            else
            {
                // Get object from response result
                tfLogger.add(this.getClass().toString(),"onRequestSuccess","Result = " + result);
                ResponseDisEnrollmentReasons deEnrollReasonsResponse;
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    deEnrollReasonsResponse = mapper.readValue(result, ResponseDisEnrollmentReasons.class);
                    // This response keeps its status under getCommon(), while the de-enroll
                    // response uses getStatus().
                    if(deEnrollReasonsResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS))
                    {
                        // The parsed list replaces the field before the spinner is filled, since
                        // loadDeEnrollmentReasonsData reads only the field.
                        disEnrollmentReasons = deEnrollReasonsResponse.getResponse();
                        loadDeEnrollmentReasonsData();
                    }
                    else

                    {  // error responseType
                        // An error reply is evicted so that a later request refetches instead of
                        // reusing it.
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class,cacheKey);

                        GenericErrorDialogFragment errorDialog;
                        int responseCode = Integer.parseInt(deEnrollReasonsResponse.getCommon().getResponseCode());
                        switch (responseCode)
                        {
                            // For 13402 the OK label goes in the fourth argument, and the listener
                            // closes this screen.
                            case 13402:
                                errorDialog = new GenericErrorDialogFragment(responseCode,deEnrollReasonsResponse.getCommon().getResponseDescription(),null,getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorDeEnrollReasonListener); // close this activity
                                genericErrorDialogCommit(errorDialog,"Error on Response");
                                break;
                            // All other codes show the server's description and use the home
                            // listener.
                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode,deEnrollReasonsResponse.getCommon().getResponseDescription(),getResources().getString(R.string.ok),null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener); // send to Home activity
                                genericErrorDialogCommit(errorDialog,"Error on Response");
                        }
                    }
                } catch (Exception e) {
                    // Evicts the entry first, so a reply that cannot be parsed, for example one
                    // with a non-numeric response code, is not served again from the cache.
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class,cacheKey);
                    tfLogger.add(this.getClass().toString(),"onRequestSuccess",e.toString());
                    GenericErrorDialogFragment invalidResponse;
                    invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse,"Invalid Response");
                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    // The reply is encrypted before it goes to the crash log, as in
                    // DeEnrollListener.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }// end else not null
        }

    }// end public class DeEnrollReasonsListener.

}
