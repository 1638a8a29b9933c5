/*
 * Collects either a six-digit verification code or a five-digit ZIP code for account recovery,
 * chosen by the "Activation_Zipcode" extra, and sends it with the phone number from the "Details
 * Bundle" extra as a checkpoint request through the application's spice manager. onCreate reads
 * the extras, formats the number for display and wires the continue button, which validates the
 * entry and calls performCheckPointRequest. CheckpointListener receives the raw response string,
 * parses it with Jackson and then opens the security question screen, opens the create-account
 * screen, or shows an error dialog. The progress dialog field is set by each request and stopped
 * by whichever callback runs.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.Menu;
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
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccRecoveryCheckPoints;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.AccntRecoveryCheckPointsRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class AccountRecoveryVerificationCodeActivity extends BaseUIActivity {
    /**
     * Replaced on every performCheckPointRequest call; both listener callbacks stop whichever
     * dialog it holds at that moment.
     */
    private CustomProgressDialog pDialog;
    private String actionBarTitle;
    /**
     * Taken from the "Details Bundle" extra and forwarded unchanged to whichever activity comes
     * next.
     */
    private Bundle detsBundle;
    private TextView phoneNumberText, verificationCode_tv;
    private EditText verficationCodeEditText;
    private Button verficationContinue_Button;
    private String parentClass;
    String verficationNumber = "";
    private String contactPhonenumber = "";
    boolean securityAvailable = false;
    /**
     * Compared case-insensitively with "AVAILABLE" both in onCreate and in the button handler, so
     * the screen layout and the validation always follow the same mode.
     */
    private String activation_zipcode = "";
    /**
     * Common Error Dialog Listener
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };
    /**
     * Used only for response codes 10100 and 12401: the right button just closes the dialog, while
     * the left one opens HomeActivity and finishes this screen before dismissing.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorGoLoginListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent openHomeScreen = new Intent(context, HomeActivity.class);
            startActivity(openHomeScreen);
            finish();
            dialogFrag.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotemail_verificationcode);
        context = this;
        Intent intent = getIntent();
        // Must be read before the "Min" lookup below, which dereferences it.
        detsBundle = intent.getBundleExtra("Details Bundle");
        parentClass = intent.getStringExtra("PARENT_CLASS");
        actionBarTitle = getIntent().getExtras().getString("Title");
        activation_zipcode = getIntent().getExtras().getString("Activation_Zipcode");
        // A missing "Min" entry becomes an empty string, so the length check and the request below
        // never see null.
        contactPhonenumber = detsBundle.getString("Min");
        if (contactPhonenumber == null) {
            contactPhonenumber = "";
        }
        setActionBarToolBar(actionBarTitle);
        phoneNumberText = (TextView) findViewById(R.id.et_forgotemail_phone);
        verificationCode_tv = (TextView) findViewById(R.id.tv_forgotemail_verification);
        verficationCodeEditText = (EditText) findViewById(R.id.et_forgotemail_verification);
        verficationContinue_Button = (Button) findViewById(R.id.forgotemail_verification_continue_btn);
        String mdn = contactPhonenumber;
        // Format as (XXX)XXX-XXXX only when the number is long enough
        if (mdn.length() >= 6) {
            // For example "5551234567" becomes "(555)123-4567"; a six-character "555123" gives
            // "(555)123-" because substring(6) is empty, and anything shorter is shown as-is.
            mdn = "(" + mdn.substring(0, 3) + ")" + mdn.substring(3, 6) + "-" + mdn.substring(6);
        }
        phoneNumberText.setText(mdn);
        // ZIP mode swaps the label and hint and caps input at five characters; in code mode no
        // length filter is set, so the check in onClick is the only limit.
        if (activation_zipcode.equalsIgnoreCase("AVAILABLE")) {
            verificationCode_tv.setText(getResources().getString(R.string.forgotemail_ZIP_code));
            verficationCodeEditText.setHint(getResources().getString(R.string.forgotemail_ziP_code_hint));
            verficationCodeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        }
        verficationContinue_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and wrong length each show a toast and send nothing; only a
                // full-length entry triggers the request, with the unused one of code and ZIP
                // passed as null.
                if (activation_zipcode.equalsIgnoreCase("AVAILABLE")) {
                    if (verficationCodeEditText.getText().toString().equals("")) {
                        CustomToast.toastNow(BaseUIActivity.context,
                            getResources().getString(R.string.enterZipCode_Toast), true);
                    } else if (verficationCodeEditText.getText().toString().length() != 5) {
                        CustomToast.toastNow(BaseUIActivity.context,
                            getResources().getString(R.string.enter5digits_ZipCode), true);
                    } else {
                        performCheckPointRequest(contactPhonenumber, null,
                            verficationCodeEditText.getText().toString());
                    }
                } else {
                    if (verficationCodeEditText.getText().toString().equals("")) {
                        CustomToast.toastNow(BaseUIActivity.context,
                            getResources().getString(R.string.enterVerificationCode_Toast), true);
                    } else if (verficationCodeEditText.getText().toString().length() != 6) {
                        CustomToast.toastNow(BaseUIActivity.context,
                            getResources().getString(R.string.enter6digits_VerificationCode), true);
                    } else {
                        performCheckPointRequest(contactPhonenumber, verficationCodeEditText.getText().toString(),
                            null);
                    }
                }
            }
        });
    }

    /**
     * Returns true whatever the superclass returns, so the menu is always shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Shows a progress dialog and queues the request at priority 50 with a null retry policy, so
     * RoboSpice does not retry it; the outcome arrives in a new CheckpointListener.
     */
    public void performCheckPointRequest(String min, String verificationCode, String activationZipCode) {
        pDialog = new CustomProgressDialog(this, false);
        pDialog.startCustomProgressDialog();
        AccntRecoveryCheckPointsRequest request = new AccntRecoveryCheckPointsRequest(min, verificationCode,
            activationZipCode);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new CheckpointListener());
    }

    /**
     * Exactly one callback runs per request, and each first stops the progress dialog started in
     * performCheckPointRequest.
     */
    private class CheckpointListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pDialog.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            // A result of -1 means no code could be taken from the exception, so the generic code
            // 90015 is shown instead.
            int responseCode = requestFailureExceptionCheck(spiceException);

            if (responseCode == -1) {
                responseCode = 90015;
            }
            GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                getResources().getString(R.string.ok), null);
            requestFailed.setCustomDialogFragmentListener(errorListener);
            genericErrorDialogCommit(requestFailed, "Request Failed");
        }

        @Override
        public void onRequestSuccess(String result) {
            pDialog.stopCustomProgressDialog();
            // A null body is reported with 90014, the same code used when the body cannot be
            // parsed.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                    getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Ignoring unknown properties lets the server add fields without breaking parsing
                // here.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseAccRecoveryCheckPoints responseRecovery = new ResponseAccRecoveryCheckPoints();
                    responseRecovery = mapper.readValue(result, ResponseAccRecoveryCheckPoints.class);
                    // Only a SUCCESS response type leads to navigation; every other type goes to
                    // the error switch below.
                    if (responseRecovery.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        Intent intent;
                        // Called before the availability checks below, which dereference
                        // getSecurityQuestion().
                        responseRecovery.validateSecurityQuestion();
                        // These comparisons are case-sensitive, unlike the ZIP mode check; if any
                        // of the PIN, payment source or security question is "AVAILABLE" the user
                        // goes to the security question screen, and if all three differ they go to
                        // account creation.
                        if (responseRecovery.getResponse().getAvailabilitySecurityPin().equals("AVAILABLE")
                            || responseRecovery.getResponse().getAvailabilityPaymentSource().equals("AVAILABLE")
                            || responseRecovery.getResponse().getSecurityQuestion().getAvailabilitySecurityQuestion().
                            equals("AVAILABLE")) {

                            intent = new Intent(BaseUIActivity.context, AccountRecoverySecurityQuestionActivity.class);
                            intent.putExtra("PARENT_CLASS", parentClass);
                            intent.putExtra("Title", actionBarTitle);
                            // NEW_TASK with CLEAR_TOP clears any existing instance of the target
                            // above it in the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("accountRecovery_Status_Type", "DUMMY_ACCOUNT");
                            intent.putExtra("accountRecovery_SecurityPin", responseRecovery.getResponse().
                                getAvailabilitySecurityPin());
                            intent.putExtra("accountRecovery_Question_Availability",
                                responseRecovery.getResponse().getSecurityQuestion().getAvailabilitySecurityQuestion());
                            intent.putExtra("accountRecovery_PaymentSource",
                                responseRecovery.getResponse().getAvailabilityPaymentSource());
                            // The question text is sent only when a question is available;
                            // otherwise an empty string is put so the extra is always present.
                            if (responseRecovery.getResponse().getSecurityQuestion().
                                getAvailabilitySecurityQuestion().equals("AVAILABLE")) {
                                intent.putExtra("accountRecovery_SecurityQuestion",
                                    responseRecovery.getResponse().getSecurityQuestion().getSecurityQuestion());
                            } else
                                intent.putExtra("accountRecovery_SecurityQuestion", "");

                            // Passes the ZIP mode and details bundle on so the next screen sees
                            // the same inputs as this one.
                            intent.putExtra("Activation_Zipcode", activation_zipcode);
                            intent.putExtra("Details Bundle", detsBundle);
                            startActivity(intent);
                        } else {
                            intent = new Intent(BaseUIActivity.context, CreateNewAccountActivity.class);
                            intent.putExtra("PARENT_CLASS", parentClass);
                            intent.putExtra("Details Bundle", detsBundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } else {
                        // A non-numeric response code makes parseInt throw, which lands in the
                        // catch block and shows the 90014 invalid response dialog.
                        int responseCode = Integer.parseInt(responseRecovery.getCommon().getResponseCode());
                        switch (responseCode) {
                            // These two codes share the listener whose left button returns to
                            // HomeActivity; all other codes get a dialog that only dismisses.
                            case 10100:
                            case 12401:
                                GenericErrorDialogFragment sessionError = new GenericErrorDialogFragment(responseCode,
                                    responseRecovery.getCommon().getResponseDescription(),
                                    getResources().getString(R.string.ok), null);
                                sessionError.setCustomDialogFragmentListener(errorGoLoginListener);
                                genericErrorDialogCommit(sessionError, "Failure");
                                break;
                            default:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode,
                                    responseRecovery.getCommon().getResponseDescription(),
                                    getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                        }

                    }
                } catch (Exception e) {
                    // Any exception from parsing, a null nested object or navigation ends here, is
                    // logged and shown to the user as response code 90014.
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // The raw response is passed through AESHelper.encrypt before it is sent to
                    // the crash log, followed by the exception itself.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }
}
