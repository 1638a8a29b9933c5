/*
 * Collects security details for account recovery and sends them to the server for validation.
 * onCreate reads intent extras to decide which input groups to show for a "DUMMY_ACCOUNT" or a
 * "VALID_ACCOUNT". The submit handler either checks a typed zip code or calls CheckValid, which
 * copies the other inputs into the shared securityPin, securityAnswer and fourDigitCC fields.
 * performValidRequest then sends an AccntRecoveryValidateRequest through the application's spice
 * manager. SecurityListener parses the JSON reply: a valid account ends at a username dialog and
 * HomeActivity, and any other account type goes on to CreateNewAccountActivity with detsBundle.
 * Each failure path shows an error dialog.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccRecoveryValidate;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.AccntRecoveryValidateRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

/**
 * This Activity Screen asks the user for security details (security question, pin, card digits or zip code) to recover the account.
 */
public class AccountRecoverySecurityQuestionActivity extends BaseUIActivity {

    private EditText securityAnswer_ET;
    private EditText fourDigitCC_ET;
    private EditText securityPint_ET;
    private TextView securityQuestion_TV;
    private TextView pin_or;
    private String actionBarTitle;
    private CustomProgressDialog pDialog;
    private EditText zipcode_ET;
    private String contactNumber;
    private TextView securityPinOR;
    private TextView zipcode_tv;
    /**
     * Compared against "AVAILABLE" to decide whether zip code entry is offered. The initial "" is
     * replaced in onCreate by the "Activation_Zipcode" extra.
     */
    private String activationZipCode = "";

    /**
     * One dialog instance serves both the account-problem alert in onCreate and the username
     * dialog after a successful validation, so only one of them is configured at a time.
     */
    private CustomDialogFragment alertbox = new CustomDialogFragment();//Instance of the CustomDialogFragment
    /**
     * These three availability values are compared only against "AVAILABLE". Any other value
     * counts as not available. paymentSourceAvailablity is read only for dummy accounts.
     */
    private String securityQuestionAvailability;
    private String securityPinAvailablity;
    private String paymentSourceAvailablity;
    private Button submitButton;
    private String parentClass;
    private String accountType;
    /**
     * Comes from the caller under "Details Bundle". This screen adds "securityQuestionCheck",
     * "securityPinCheck" and "accountID" to it and forwards it to CreateNewAccountActivity.
     */
    private Bundle detsBundle;

    /**
     * These are filled by CheckValid and read by the submit handler. Null means the user did not
     * supply that item. securityQuestion is instead set from the intent when a question is shown.
     */
    private String securityAnswer = null;
    private String securityQuestion = null;
    private String securityPin = null;
    private String fourDigitCC = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotemail_acc_validation);
        context = this;
        Intent intent = getIntent();
        // The intent must carry "Details Bundle", because contactNumber is read from it a few
        // lines below before any check.
        detsBundle = intent.getBundleExtra("Details Bundle");
        accountType = intent.getStringExtra("accountRecovery_Status_Type");
        parentClass = intent.getStringExtra("PARENT_CLASS");
        actionBarTitle = getIntent().getExtras().getString("Title");
        contactNumber = detsBundle.getString("Min");
        activationZipCode =  getIntent().getExtras().getString("Activation_Zipcode");
        setActionBarToolBar(actionBarTitle);

        //Initializing all the views
        securityAnswer_ET = (EditText) findViewById(R.id.et_acc_validation_sec_ans);
        // Every input group starts hidden. The account-type branches below reveal only what the
        // account supports, so an account type other than the two handled leaves every group
        // hidden.
        securityAnswer_ET.setVisibility(View.GONE);
        securityPint_ET = (EditText) findViewById(R.id.et_acc_validation_security_pin);
        securityPint_ET.setVisibility(View.GONE);
        fourDigitCC_ET = (EditText) findViewById(R.id.et_acc_validation_cc);
        fourDigitCC_ET.setVisibility(View.GONE);

        securityQuestion_TV = (TextView) findViewById(R.id.tv_acc_validation_sec_ques);
        securityQuestion_TV.setVisibility(View.GONE);
        pin_or = (TextView) findViewById(R.id.pin_or);
        pin_or.setVisibility(View.GONE);
        securityPinOR = (TextView) findViewById(R.id.sec_que_or);

        zipcode_tv = (TextView) findViewById(R.id.tv_forgotemail_zipcode);
        zipcode_tv.setVisibility(View.GONE);
        zipcode_ET = (EditText) findViewById(R.id.et_forgotemail_zipcode);
        zipcode_ET.setVisibility(View.GONE);

        View femail_sec = (View) findViewById(R.id.forgotemail_sec_ques);
        femail_sec.setVisibility(View.GONE);

        View femail_pin = (View) findViewById(R.id.forgotemail_sec_pin);
        femail_pin.setVisibility(View.GONE);

        View femail_cc = (View) findViewById(R.id.forgotemail_cc);
        femail_cc.setVisibility(View.GONE);

        submitButton = (Button) findViewById(R.id.acc_validation_btn);

        // For a dummy account, card digits, security question and pin are each shown on their own
        // flag. Showing the question or the pin also records a "true" check flag in detsBundle,
        // which travels on to the next screen.
        if (accountType.equals("DUMMY_ACCOUNT")) {

            securityQuestionAvailability = intent.getStringExtra("accountRecovery_Question_Availability");
            securityPinAvailablity = intent.getStringExtra("accountRecovery_SecurityPin");
            paymentSourceAvailablity = intent.getStringExtra("accountRecovery_PaymentSource");


            //*******************Display the 4  digi Credit card details in test filed for  DUMMY Account ************************
            if (paymentSourceAvailablity.equals("AVAILABLE")) {
                femail_cc.setVisibility(View.VISIBLE);
                fourDigitCC_ET.setVisibility(View.VISIBLE);
            }

            //*******************Display the  Security Question  in test filed for  DUMMY Account ************************
            if (securityQuestionAvailability.equals("AVAILABLE")) {

                securityQuestion = intent.getStringExtra("accountRecovery_SecurityQuestion");
                securityQuestion_TV.setText(securityQuestion);
                femail_sec.setVisibility(View.VISIBLE);
                securityQuestion_TV.setVisibility(View.VISIBLE);
                securityAnswer_ET.setVisibility(View.VISIBLE);
                detsBundle.putString("securityQuestionCheck","true");
            }

            //*******************Display the  Security Pin   in test filed for  DUMMY Account ************************
            if (securityPinAvailablity.equals("AVAILABLE")) {

                femail_pin.setVisibility(View.VISIBLE);
                securityPint_ET.setVisibility(View.VISIBLE);
                detsBundle.putString("securityPinCheck","true");
            }

            //***************Displaying the OR Text upon the available cases For Dummy Account ***********************************************
            if (securityQuestionAvailability.equals("AVAILABLE") && securityPinAvailablity.equals("AVAILABLE")) {
                pin_or.setVisibility(View.VISIBLE);
            }

            if (securityPinAvailablity.equals("AVAILABLE") && paymentSourceAvailablity.equals("AVAILABLE")) {
                pin_or.setVisibility(View.VISIBLE);
            }
        }//***************End for the DUMMY Account **********************************************************
        else if (accountType.equals("VALID_ACCOUNT")) {

            securityQuestionAvailability = intent.getStringExtra("accountRecovery_Question_Availability");
            securityPinAvailablity = intent.getStringExtra("accountRecovery_SecurityPin");

            //*******************No Security Question, pin or activation zip code available: show the account problem alert *******
            if (!securityPinAvailablity.equals("AVAILABLE") && !securityQuestionAvailability.equals("AVAILABLE") && !activationZipCode.equals("AVAILABLE")) {
                alertbox.setCustomDialogFields(getResources().getString(R.string.acc_account_problem), String.format(getResources().getString(R.string.acc_call_customer_service),
                        CommonUIGlobalValues.getCustomerServicePhoneNumber()), null, true, null, null, null, null,
                        null, false, null, null, null, getResources().getString(R.string.ok), null, null,null);
                alertbox.setCancelable(false);
                alertbox.setCustomDialogFragmentListener(errorGoLoginListener);
                alertbox.show(getSupportFragmentManager(), null);
            }

            //*******************Display the  Security Question  in test filed for VALID Account ************************
            if (securityQuestionAvailability.equals("AVAILABLE")) {
                securityQuestion = intent.getStringExtra("accountRecovery_SecurityQuestion");
                securityQuestion_TV.setText(securityQuestion);
                femail_sec.setVisibility(View.VISIBLE);
                securityQuestion_TV.setVisibility(View.VISIBLE);
                securityAnswer_ET.setVisibility(View.VISIBLE);
                detsBundle.putString("securityQuestionCheck","true");
            }

            //*******************Display the  Security Pin   in test filed for VALID Account ************************
            if (securityPinAvailablity.equals("AVAILABLE")) {
                // For valid accounts the "or" label tied to the pin is shown together with the pin
                // group.
                securityPinOR.setVisibility(View.VISIBLE);
                femail_pin.setVisibility(View.VISIBLE);
                securityPint_ET.setVisibility(View.VISIBLE);
                detsBundle.putString("securityPinCheck","true");
            }

            //*******************Display the  Zip Edit Text for VALID Account ************************
            if (!securityPinAvailablity.equals("AVAILABLE") && !securityQuestionAvailability.equals("AVAILABLE") && activationZipCode.equals("AVAILABLE")) {
                zipcode_tv.setVisibility(View.VISIBLE);
                zipcode_ET.setVisibility(View.VISIBLE);
            }

        }
        /*
         * Handling the Submit Button Click Listener
         */
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //***************For Account Recovery based on Manual Entering Zip code checking the Validation **********************************************
                if (accountType.equals("VALID_ACCOUNT") && !securityPinAvailablity.equals("AVAILABLE") && !securityQuestionAvailability.equals("AVAILABLE") && activationZipCode.equals("AVAILABLE")) {

                    // The empty check uses the raw text but the length check uses the trimmed
                    // text. So "   " passes the first test, trims to length 0 and gets the
                    // five-digit toast, while "12345 " trims to 5 and is accepted.
                    if (zipcode_ET.getText().toString().equals("")) {
                        CustomToast.toastNow(context, getResources().getString(R.string.enterZipCode_Toast), true);
                    } else if (zipcode_ET.getText().toString().trim().length() != 5) {
                        CustomToast.toastNow(context, getResources().getString(R.string.enter5digits_ZipCode), true);
                    }
                    else{
                        // The zip path never calls CheckValid, so the pin, answer and card fields
                        // are sent as they stand, null unless an earlier tap through CheckValid
                        // filled them. The length check and the value sent both use the trimmed
                        // text.
                        performValidRequest(contactNumber,securityPin,securityQuestion,securityAnswer,fourDigitCC,zipcode_ET.getText().toString().trim());
                    }
                }//****************ENDING for Account Recovery based on Manual Entering Zip code checking the Validation **********************************************
                else {
                    // CheckValid both validates and stores the inputs in fields. Only after it
                    // returns true are those fields passed on. The zip argument is null on this
                    // path.
                    if (CheckValid() == true) {

                        performValidRequest(contactNumber,securityPin,securityQuestion,securityAnswer,fourDigitCC,null);
                    }
                }
            }
        });
        //***************************ENDING  Handling the Submit Button Click Listener***************************************************************//

    }// ***************************ENDING  onCreate Method ***************************************************************//

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu built by the base class be shown. This screen adds no items
        // of its own.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * <p><h3>Description:</h3>This method is used to Check Valid entries.</p>
     */
    public boolean CheckValid() {

        // Returns false after showing a toast on the first problem found, and true otherwise. It
        // writes the trimmed-free input text into the shared fields as a side effect. For a dummy
        // account at least one of the three inputs is needed. A pin or card value, when given,
        // needs at least 4 characters, and the answer has no length rule. The checks run in a
        // fixed order, so pin "12" and card "1" report only the pin error.
        if (accountType.equals("DUMMY_ACCOUNT")) {
            fourDigitCC = fourDigitCC_ET.getText().toString();
            securityPin = securityPint_ET.getText().toString();
            securityAnswer = securityAnswer_ET.getText().toString();

            if (fourDigitCC.isEmpty() && securityPin.isEmpty() && securityAnswer.isEmpty()) {
                CustomToast.toastNow(context, getResources().getString(R.string.acc_one_field_toast), true);
                return false;
            } else if (!securityPin.isEmpty() && securityPin.length() < 4) {
                CustomToast.toastNow(context, getResources().getString(R.string.acc_pin_length_toast), true);
                return false;
            } else if (!fourDigitCC.isEmpty() && fourDigitCC.length() < 4) {
                CustomToast.toastNow(context, getResources().getString(R.string.acc_cc_length_toast), true);
                return false;
            }

            //empty fields are sent as null
            if (fourDigitCC.isEmpty()) {
                fourDigitCC = null;
            }
            if (securityPin.isEmpty()) {
                securityPin = null;
            }
            if (securityAnswer.isEmpty()) {
                securityAnswer = null;
            }

        } else if (accountType.equals("VALID_ACCOUNT")) {

            securityPin = securityPint_ET.getText().toString();
            securityAnswer = securityAnswer_ET.getText().toString();
            if (securityPin.isEmpty() && securityAnswer.isEmpty()) {
                CustomToast.toastNow(context, getResources().getString(R.string.acc_one_field_toast), true);
                return false;
            } else if (!securityPin.isEmpty() && securityPin.length() < 4) {
                CustomToast.toastNow(context, getResources().getString(R.string.acc_pin_length_toast), true);
                return false;
            }

            // fourDigitCC is forced to null here, so a value kept from an earlier read cannot be
            // sent for a valid account.
            fourDigitCC =null;

            //empty fields are sent as null
            if (securityPin.isEmpty()) {
                securityPin = null;
            }
            if (securityAnswer.isEmpty()) {
                securityAnswer = null;
            }
        }

        // Any other account type reaches this line untouched and returns true. The request is then
        // built from whatever the fields already hold, which is null at first.
        return true;

    }

    //Listener for Login Screen Alert
    private CustomDialogFragment.CustomDialogFragmentListener errorGoLoginListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(BaseUIActivity.context, HomeActivity.class);
            startActivity(intent);
            finish();
            dialogFrag.dismiss();
        }
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    //Listener for Simple Do-Nothing alert
    private CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };


    /**
     * <h3>Description:</h3>Sends the account recovery validation request with the entered details.
     */
    public void performValidRequest(String min,String securityPin,String question,String answer ,String paymentSource,String securityZipCode) {
        // A new progress dialog replaces the field on every call. SecurityListener stops whichever
        // one is stored, so it must be started before execute hands the request off.
        pDialog = new CustomProgressDialog(this, false); // dismissed by SecurityListener
        pDialog.startCustomProgressDialog();

        AccntRecoveryValidateRequest request = new AccntRecoveryValidateRequest(min, securityPin, question, answer, paymentSource, securityZipCode);
        request.setPriority(50);
        request.setRetryPolicy(null);
        // The reply arrives later through SecurityListener rather than as a return value, so this
        // method ends with the progress dialog still showing.
        MyApplication.getInstance().getSpiceManager().execute(request, new SecurityListener());

    }

    /**
     * Receives the reply as a raw String. Every path, failure or success, first stops the progress
     * dialog started by performValidRequest.
     */
    private class SecurityListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pDialog.stopCustomProgressDialog();
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            // Decides which error message to show based on ResponseCode in
            // Exception
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode == -1) {
                responseCode = 90015;
            }

            //Alert Dialog is Displayed with the proper Response Code
            GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
            requestFailed.setCustomDialogFragmentListener(errorListener);
            genericErrorDialogCommit(requestFailed, "Request Failed");
        }

        @Override
        public void onRequestSuccess(String result) {
            pDialog.stopCustomProgressDialog();
            // A null body is treated like an unreadable response and shown with code 90014, the
            // same code the parse-failure path uses.
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra fields in the reply do not send
                // parsing into the catch block.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                ResponseAccRecoveryValidate responseRecovery;
                try {
                    responseRecovery = new ResponseAccRecoveryValidate();
                    // readValue replaces the instance created on the line above. Any parse problem
                    // throws and ends up in the catch block.
                    responseRecovery = mapper.readValue(result, ResponseAccRecoveryValidate.class);


                    // Success needs both a SUCCESS response type and a true validateAccRecovery().
                    // A SUCCESS reply that fails that check gets the 90014 dialog instead.
                    if (responseRecovery.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        if (responseRecovery.validateAccRecovery()) {

                            if (accountType.equals("VALID_ACCOUNT")) {

                                if (responseRecovery.validateAccRecovery()) {
                                    // The validated email is stored as the global user name and
                                    // shown in a non-cancelable dialog. Continue opens
                                    // HomeActivity without finishing this screen.
                                    CommonUIGlobalValues.setUserName(responseRecovery.getResponse().getValidateEmail());
                                    alertbox.setCustomDialogFields(getResources().getString(R.string.acc_username_title), getResources().getString(R.string.acc_username_body) + "\n" +
                                            responseRecovery.getResponse().getValidateEmail(), null, true, null, null, null, null, null, false, null,
                                            null, null, null, getResources().getString(R.string.continue_button), null, null);
                                    alertbox.setCancelable(false);
                                    alertbox.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener() {
                                        @Override
                                        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {

                                            Intent intent = new Intent(BaseUIActivity.context, HomeActivity.class);
                                            startActivity(intent);
                                            dialogFrag.dismiss();
                                        }
                                        @Override
                                        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
                                            alertbox.dismiss();
                                        }
                                    });
                                    alertbox.show(getSupportFragmentManager(), null);
                                }
                            } else {

                                // Any account type other than "VALID_ACCOUNT" continues to account
                                // creation. The returned account id is stored in detsBundle as an
                                // int when non-empty. A non-numeric id makes parseInt throw, and
                                // that lands in the catch block with the 90014 dialog.
                                Intent intent = new Intent(BaseUIActivity.context, CreateNewAccountActivity.class);
                                if (responseRecovery.getResponse().getValidateAccountId() != null && !responseRecovery.getResponse().getValidateAccountId().isEmpty()) {
                                    detsBundle.putInt("accountID", Integer.parseInt(responseRecovery.getResponse().getValidateAccountId()));
                                }
                                intent.putExtra("PARENT_CLASS", parentClass);
                                intent.putExtra("Details Bundle", detsBundle);
                                // CLEAR_TOP with NEW_TASK clears activities above an existing
                                // CreateNewAccountActivity in its task. This screen is not
                                // finished explicitly.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else {
                            tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Invalid Data");
                            doNothingErrorDialog(90014);
                        }

                    } else {
                        // The response code arrives as a String and is parsed here. A non-numeric
                        // code throws into the catch block. Codes 10100 and 12402 use the
                        // leave-to-home listener, while 12403 and every other code only dismiss.
                        // Each shows the server's description.
                        int responseCode = Integer.parseInt(responseRecovery.getCommon().getResponseCode());
                        switch (responseCode) {
                            case 10100:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseRecovery.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorGoLoginListener);
                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            case 12402:
                                GenericErrorDialogFragment errorDialog1 = new GenericErrorDialogFragment(responseCode, responseRecovery.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                // Listener for Login Screen Alert
                                errorDialog1.setCustomDialogFragmentListener(errorGoLoginListener);
                                genericErrorDialogCommit(errorDialog1, "Failure");
                                break;
                            case 12403:
                                GenericErrorDialogFragment errorDialog2 = new GenericErrorDialogFragment(responseCode, responseRecovery.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog2.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog2, "Failure");
                                break;
                            default:
                                GenericErrorDialogFragment errorDialog3 = new GenericErrorDialogFragment(responseCode, responseRecovery.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog3.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog3, "Failure");
                                break;
                        }

                    }
                } catch (Exception e) {
                    // Any exception from parsing or from the branches above ends here. The user
                    // gets the 90014 "Invalid Response" dialog, and crash reporting receives the
                    // exception and the raw result passed through AESHelper.encrypt.
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    MyAccountCrashlytics.log(AESHelper.encrypt(result));
                    MyAccountCrashlytics.logException(e);
                }
            }
        }

    }

}
