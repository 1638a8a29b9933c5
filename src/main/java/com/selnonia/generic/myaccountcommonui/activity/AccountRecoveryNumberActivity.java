/*
 * Collects a phone number for account recovery, keeps it in the "(xxx)xxx-xxxx" form as the user
 * types, and sends the digits to the server to look up the account's recovery status. The continue
 * button strips the formatting and calls performNumberValidRequest, which shows a progress dialog
 * and runs the request through the application's SpiceManager. CheckNumberListener then either
 * opens the next screen or shows an error dialog. The account status picks the next screen, and it
 * receives the shared details bundle, the title and the caller's PARENT_CLASS.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccRecoveryAccountStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.AccntRecoveryAccountStatusRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

/**
 * Depends on BaseUIActivity for setActionBarToolBar, tfLogger, requestFailureExceptionCheck,
 * genericErrorDialogCommit and doNothingErrorDialog.
 */
public class AccountRecoveryNumberActivity extends BaseUIActivity {
    /**
     * Holds this activity so the anonymous listeners can build intents and toasts from it.
     */
    private Context context;
    private String actionBarTitle;
    /**
     * A new dialog is created for each request, and both listener callbacks stop it before doing
     * anything else.
     */
    private CustomProgressDialog pDialog;
    private Button continueBtn;
    private EditText phonenumET;
    /**
     * Holds only the digits of the entered number once the formatting has been removed; it keeps
     * its last value between button presses.
     */
    private String contactPhonenumber = "";
    /**
     * Forwarded to the next screen, with the submitted number stored under "Min".
     */
    private Bundle detsBundle;
    /**
     * Taken from the launching intent and passed on unchanged to whichever recovery screen is
     * opened.
     */
    private String parentClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotemail_reset);
        context = this;
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws.
        this.parentClass = this.getIntent().getExtras().getString("PARENT_CLASS");
        this.actionBarTitle = this.getIntent().getExtras().getString("Title");
        setActionBarToolBar(actionBarTitle);
        // Starts from the globally held profile bundle if there is one, otherwise from an empty
        // bundle, so later putString calls always have a target.
        detsBundle = CommonUIGlobalValues.getProfileBundle();
        if (detsBundle == null) {
            detsBundle = new Bundle();
        }

        continueBtn = (Button) findViewById(R.id.email_reset_send_btn);
        phonenumET = (EditText) findViewById(R.id.et_email_reset);
        // Builds the mask while the user types: the separators are inserted when the text reaches
        // lengths 1, 5 and 9. For example, typing 5551234567 gives "(5", then "(5551" becomes
        // "(555)1", then "(555)1234" becomes "(555)123-4", ending at "(555)123-4567".
        phonenumET.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Thirteen is three digits, three digits and four digits plus the "(", ")" and "-"
                // separators, so the filter stops input at a complete formatted number.
                int maxLength = 13; // Max Length of phone number with special characters
                phonenumET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                String curr_min = phonenumET.getText().toString(); // Getting the string from the MIN box

                int curr_length = phonenumET.getText().length(); // Getting the length of the string

                // Only the first character is checked, so a number typed or pasted that already
                // begins with "(" is left alone.
                if (curr_length == 1 && curr_min.charAt(0) != '(') // To add the ( to the phone number
                {
                    curr_min = "(" + curr_min;
                    // Replacing the text moves the cursor, so each insertion puts it back at the
                    // end so typing continues after the new separator.
                    phonenumET.setText(curr_min);
                    phonenumET.setSelection(phonenumET.getText().length());
                }

                // At length 5 the text is "(" plus four digits; the ")" goes in at index 4, after
                // the third digit.
                if (curr_length == 5 && curr_min.charAt(4) != ')') // To add ) to the Phone number
                {
                    curr_min = curr_min.substring(0, 4) + ")" + curr_min.substring(4);
                    phonenumET.setText(curr_min);
                    phonenumET.setSelection(phonenumET.getText().length());
                }
                // At length 9 the text is "(xxx)xxxx"; the "-" goes in at index 8, before the last
                // digit typed.
                if (curr_length == 9 && curr_min.charAt(8) != '-') // To add - to the Phone number
                {
                    curr_min = curr_min.substring(0, 8) + "-" + curr_min.substring(8);
                    phonenumET.setText(curr_min);
                    phonenumET.setSelection(phonenumET.getText().length());

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a full 13-character entry is accepted; anything shorter shows the toast in
                // the else branch and sends nothing.
                if (!phonenumET.getText().toString().equals("") && phonenumET.getText().toString().length() == 13) {
                    ArrayList<String> phoneNumber = new ArrayList<String>();
                    String contactNum = phonenumET.getText().toString();
                    if (!contactNum.isEmpty()) {
                        // Splits the entry into single-character strings so each separator can be
                        // blanked in place.
                        for (int i = 0; i < contactNum.length(); i++) {
                            phoneNumber.add(String.valueOf(contactNum.charAt(i)));
                        }

                        // Each "(", ")" or "-" entry becomes an empty string and every other
                        // character is kept; "(555)123-4567" becomes 5551234567.
                        for (int i = 0; i < phoneNumber.size(); i++) {
                            if (phoneNumber.get(i).equals("(")) {
                                phoneNumber.set(i, phoneNumber.get(i).replace("(", ""));
                            }
                            if (phoneNumber.get(i).equals(")")) {
                                phoneNumber.set(i, phoneNumber.get(i).replace(")", ""));
                            }
                            if (phoneNumber.get(i).equals("-")) {
                                phoneNumber.set(i, phoneNumber.get(i).replace("-", ""));
                            }
                        }
                        String[] phone = phoneNumber.toArray(new String[phoneNumber.size()]);
                        StringBuffer resultPhone = new StringBuffer();
                        // Joining the entries drops the blanked separators, leaving the ten
                        // characters that were not "(", ")" or "-".
                        for (int i = 0; i < phone.length; i++) {
                            resultPhone.append(phone[i]);
                        }
                        contactPhonenumber = resultPhone.toString();

                    }
                    performNumberValidRequest(contactPhonenumber);
                } else {
                    CustomToast.toastNow(context, "Please Enter your Phone Number", true);
                }

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Takes the number without formatting. The progress dialog started here is stopped in
     * CheckNumberListener's success and failure callbacks.
     */
    public void performNumberValidRequest(String min) {
        pDialog = new CustomProgressDialog(this, false);
        pDialog.startCustomProgressDialog();
        AccntRecoveryAccountStatusRequest request = new AccntRecoveryAccountStatusRequest(min);
        request.setPriority(50);
        // Written before the request runs, so every screen opened from the response gets the
        // number in the details bundle.
        detsBundle.putString("Min", min);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new CheckNumberListener());
    }

    /**
     * The response arrives as a raw JSON string and is mapped to ResponseAccRecoveryAccountStatus
     * here.
     */
    private class CheckNumberListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pDialog.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            // A result of -1 from requestFailureExceptionCheck falls back to code 90015 for the
            // dialog.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode == -1)
                responseCode = 90015;
            GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
            requestFailed.setCustomDialogFragmentListener(errorListener);
            genericErrorDialogCommit(requestFailed, "Request Failed");

        }

        @Override
        public void onRequestSuccess(String result) {
            pDialog.stopCustomProgressDialog();
            // A null body is shown with code 90014, the same code used below for an unreadable or
            // unrecognised response.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Fields in the JSON that the response class does not declare are ignored rather
                // than making readValue throw.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseAccRecoveryAccountStatus responseRecovery = new ResponseAccRecoveryAccountStatus();
                    responseRecovery = mapper.readValue(result, ResponseAccRecoveryAccountStatus.class);
                    // On SUCCESS, the account status string chooses the screen: NO_ACCOUNT,
                    // DUMMY_ACCOUNT or VALID_ACCOUNT. Any other value leaves intent null.
                    if (responseRecovery.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseRecovery.validateSecurityQuestion();
                        Intent intent = null;
                        if (responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryAccountStatus().equals("NO_ACCOUNT")) {
                            intent = new Intent(context, CreateNewAccountActivity.class);
                            intent.putExtra("Details Bundle", detsBundle);
                        } else if (responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryAccountStatus().equals("DUMMY_ACCOUNT")) {
                            intent = new Intent(context, AccountRecoveryVerificationCodeActivity.class);
                            intent.putExtra("Details Bundle", detsBundle);
                            intent.putExtra("Title", actionBarTitle);
                            String activationZipCode = "";
                            // In the DUMMY_ACCOUNT case the checkpoints object may be absent; then
                            // the zip code stays empty and the marker "NOT_AVAILABLE" is sent
                            // instead.
                            if (responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryCheckpoints() != null)
                                activationZipCode = responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryCheckpoints().getActivationZipCode();
                            if (activationZipCode != null && !activationZipCode.isEmpty())
                                intent.putExtra("Activation_Zipcode", responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryCheckpoints().getActivationZipCode());
                            else
                                intent.putExtra("Activation_Zipcode", "NOT_AVAILABLE");
                        } else if (responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryAccountStatus().equals("VALID_ACCOUNT")) {
                            // Here the checkpoints and security-question objects are read without
                            // null checks. Any exception they raise goes to the catch block and
                            // its 90014 dialog.
                            intent = new Intent(context, AccountRecoverySecurityQuestionActivity.class);
                            intent.putExtra("Title", actionBarTitle);
                            intent.putExtra("accountRecovery_Question_Availability", responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryCheckpoints().getAccRecoverySecurityQuestionResponse().getAvailabilitySecurityQuestion());
                            // The question text is sent only when the availability flag is
                            // "AVAILABLE"; the flag itself is always sent so the next screen can
                            // tell the cases apart.
                            if (responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryCheckpoints().getAccRecoverySecurityQuestionResponse().getAvailabilitySecurityQuestion().equals("AVAILABLE")) {
                                intent.putExtra("accountRecovery_SecurityQuestion", responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryCheckpoints().getAccRecoverySecurityQuestionResponse().getSecurityQuestion());
                            }
                            intent.putExtra("accountRecovery_SecurityPin", responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryCheckpoints().getAvailabilitySecurityPin());
                            String activationZipCode = responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryCheckpoints().getActivationZipCode();
                            if (activationZipCode != null && !activationZipCode.isEmpty())
                                intent.putExtra("Activation_Zipcode", responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryCheckpoints().getActivationZipCode());
                            else
                                intent.putExtra("Activation_Zipcode", "NOT_AVAILABLE");
                        }
                        if (intent != null) {
                            intent.putExtra("PARENT_CLASS", parentClass);
                            intent.putExtra("accountRecovery_Status_Type", responseRecovery.getAccRecoveryStatusResponse().getAccRecoveryAccountStatus());
                            intent.putExtra("Details Bundle", detsBundle);
                            // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity already exists
                            // in the task, the activities above it are removed rather than a
                            // second copy being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            tfLogger.add(getClass().toString(), "onRequestSuccess", "Unrecognised Account Status");
                            doNothingErrorDialog(90014);
                        }
                    } else {
                        // A response code that is not numeric makes parseInt throw, which ends in
                        // the invalid-response dialog of the catch block.
                        int responseCode = Integer.parseInt(responseRecovery.getCommon().getResponseCode());
                        switch (responseCode) {
                            case 10100:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseRecovery.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            // Code 12400 is the only case that uses errorGoLoginListener; the
                            // other codes get a dialog that only dismisses.
                            case 12400:
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseRecovery.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorGoLoginListener);
                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseRecovery.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Failure");
                        }
                    }

                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(),e.toString());
                    // The raw response is passed through AESHelper.encrypt before it is sent to
                    // the crash log.
                    String Enresult= AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }

            }

        }

    }

    /**
     * Both buttons only dismiss the dialog and leave the user on this screen to edit the number.
     */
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
     * The negative button opens HomeActivity and finishes this activity, so back does not return
     * here. The positive button only dismisses.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorGoLoginListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
            finish();
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

    };

}
