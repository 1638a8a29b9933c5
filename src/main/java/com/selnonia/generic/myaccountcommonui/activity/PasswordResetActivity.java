/*
 * Sends a password reset request for an email address the user enters. The Send button checks the
 * field for an entry and an email-pattern match. It then shows a progress dialog the user cannot
 * cancel and runs PasswordResetRequest through the app's RoboSpice manager. PasswordResetListener
 * stops the dialog and parses the JSON status. On success it shows a confirmation dialog;
 * otherwise it maps the outcome to an error code shown by doNothingErrorDialog. Google Analytics
 * screen tracking follows onStart and onStop.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.PasswordResetRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;

public class PasswordResetActivity extends BaseUIActivity {

    /**
     * Taken from the runtime class, so subclasses log under their own name.
     */
    private final String TAG = getClass().toString();

    private Button sendBtn;
    private EditText emailET;
    private Context context;
    /**
     * A new dialog is created for each request. The listener stops it on both success and failure,
     * so it must be set before any callback arrives.
     */
    private CustomProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        context = this;
        setActionBarToolBar(getResources().getString(R.string.password_reset_title));
        sendBtn = (Button) findViewById(R.id.password_reset_send_btn);
        emailET = (EditText) findViewById(R.id.et_password_reset_email);

        sendBtn.setOnClickListener(passwordResetButtonListener());
    }

    private View.OnClickListener passwordResetButtonListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                //Here we validate the email address: is anything entered, then does it match the email pattern
                if (!emailET.getText().toString().equals("")) {
                    if (isValidEmail(emailET.getText().toString()) == true)
                        performPasswordResetRequest();
                    else
                        CustomToast.toastNow(context, getResources().getString(R.string.email_invalid), true);
                } else {
                    CustomToast.toastNow(context, "Please Enter a Valid Email Address!", true);
                }
            }
        };
    }

    //Here we Create the method to check that we have a valid email address
    private final static boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty also treats null as empty, so the pattern is only run on real text.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void performPasswordResetRequest() {
        pDialog = new CustomProgressDialog(this, false); //creates the custom dialog and defines that the user can't cancel it
        pDialog.startCustomProgressDialog();    //creates the spinning dialog profile
        // Logs the entered email before the request is built.
        tfLogger.add(TAG, "passwordReset", "email: " + emailET.getText().toString());

        PasswordResetRequest request = new PasswordResetRequest(emailET.getText().toString());
        request.setPriority(50);
        request.setRetryPolicy(null);
        // Each request gets its own listener instance, which reads the shared pDialog field.
        MyApplication.getInstance().getSpiceManager().execute(request, new PasswordResetListener());
    }

    private class PasswordResetListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pDialog.stopCustomProgressDialog(); //stops the spinning dialog profile
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());

            // The base-class check returns -1 when it finds no usable code, and 90015 is then used
            // as the fallback.
            int responseCode = requestFailureExceptionCheck(spiceException);

            if (responseCode == -1) {
                responseCode = 90015;
            }

            doNothingErrorDialog(responseCode);
        }

        @Override
        public void onRequestSuccess(String result) {
            pDialog.stopCustomProgressDialog(); //stops the spinning dialog profile

            if (result == null) {      //No response body came back from the API
                tfLogger.add(TAG, " passwordResetRequest: onRequestSuccess", "result = null");
                // A missing body is shown with the same code, 90014, used when parsing fails
                // below.
                doNothingErrorDialog(90014);
            }
            else {
                //The API response came back as data in the result variable (a String)
                tfLogger.add(TAG, " passwordResetRequest: onRequestSuccess", "result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);  // Here is a mapper that will kill the mismatch exception if we have
                // some stuff that is not being used

                try {
                    // As an object
                    ResponseEmpty responseEmpty = mapper.readValue(result, ResponseEmpty.class);
                    // If the status or its fields are missing, the exception is caught below and
                    // handled as 90014.
                    if (responseEmpty.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.password_reset_dialog_title), getResources().getString(R.string.password_reset_dialog_body),
                                null, false, null, null, null, null, null,
                                false, null, null, null,
                                getResources().getString(R.string.ok), null, null, null);
                        // The confirmation dialog is given only an OK label. The listener below
                        // decides whether to go home or stay.
                        customDialogFragment.setCustomDialogFragmentListener(passwordForgotListener);
                        customDialogFragment.show(getSupportFragmentManager(), "Success Response");
                    }
                    else {
                        // The server code is parsed from a string, and a non-numeric value also
                        // ends in the 90014 handler. The code 10200 is replaced by the app code
                        // 90055. Any other code is shown with the server's own description.
                        int responseCode = Integer.parseInt(responseEmpty.getStatus().getResponseCode());
                        switch (responseCode) {
                            case 10200:
                                doNothingErrorDialog(90055);
                                break;
                            default:
                                doNothingErrorDialog(responseCode, responseEmpty.getStatus().getResponseDescription());
                                break;
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    doNothingErrorDialog(90014);
                    MyAccountCrashlytics.setString(this.getClass().toString(),e.toString());
                    // The raw response is passed through AESHelper.encrypt before it goes into the
                    // crash log, along with the exception.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
        /**
         * The left/negative button returns to HomeActivity. CLEAR_TOP with NEW_TASK removes
         * activities stacked above an existing HomeActivity. The right/positive button only
         * dismisses the dialog, leaving this screen open.
         */
        private CustomDialogFragment.CustomDialogFragmentListener passwordForgotListener = new CustomDialogFragment.CustomDialogFragmentListener() {
            @Override
            public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
                dialogFrag.dismiss();
                Intent intent = new Intent(context,HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            @Override
            public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
                dialogFrag.dismiss();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        // Keeps the base class's menu and returns true so it is shown.
        return true;
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Google Analytics screen tracking
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Google Analytics screen tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
