/*
 * Lets a user enter either a ten-digit phone number or a hex serial number of up to 20 characters,
 * checks the entry locally, then sends a ValidateDeviceRequest through the application's spice
 * manager. onCreate reads the intent extras, may prefill one field from a deep link, and adds text
 * watchers that format the phone number as (xxx)xxx-xxxx and lock whichever field is not in use.
 * Each button sets the addAirtime or buyAirtime flag before calling validateDevice, and
 * ValidateDeviceListener later reads those flags through navigateOnNext to choose the next screen.
 * validatedDevice is written only by the listener's success path and must be set before
 * navigateOnNext runs.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatedDevice;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateDeviceRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class ReUpGuestActivity extends BaseUIActivity {

    /**
     * Created anew for each request in performValidateDeviceRequest and stopped at the start of
     * both listener callbacks, so it stays null until the first request is sent.
     */
    private CustomProgressDialog pd;
    /**
     * Copied from the incoming extras and passed unchanged to whichever activity comes next.
     */
    private String parentClass;
    /**
     * Also decides whether the buy button is shown, so the "Calling_Activity" extra must be
     * present or the equals call in onCreate throws.
     */
    private String callingActivity;
    private EditText enterPhoneNumber, enterSerialNumber;
    private String deviceNickName;
    /**
     * Set by validateDevice, with phoneNumber stripped of its formatting; navigateOnNext uses
     * whichever one is non-empty to record which identifier the user entered.
     */
    private String phoneNumber, serialNumber;
    /**
     * Stays null until a successful response is parsed; navigateOnNext and the flash-message
     * listener dereference it without a null check.
     */
    private Device validatedDevice;
    /**
     * Exactly one flag is true after a button press; navigateOnNext does nothing if neither is
     * set.
     */
    private boolean addAirtime = false, buyAirtime = false;
    private String deepLinkAction = "";
    private String deepLinkDeviceId = "";
    /**
     * True only when the deep_link_action extra is exactly "deep_link_action_add_airtime"; any
     * other value leaves both fields empty.
     */
    private boolean validDeepLink = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reup_guest);
        context = this;
        setActionBarToolBar(getResources().getString(R.string.add_airtime_for_guest));
        Bundle bundle  = getIntent().getExtras();
        callingActivity = bundle.getString("Calling_Activity");
        parentClass = bundle.getString("PARENT_CLASS");
        deviceNickName = bundle.getString("Nickname");
        // The empty-string default keeps the equals call below from throwing when no deep link
        // extra was passed.
        deepLinkAction = bundle.getString("deep_link_action", "");
        if ( deepLinkAction.equals("deep_link_action_add_airtime") ) {
            validDeepLink = true;
        }
        else {
            validDeepLink = false;
        }
        deepLinkDeviceId = bundle.getString("deep_link_deviceid", "");

        enterPhoneNumber = (EditText) findViewById(R.id.et_reup_phone_number);
        enterSerialNumber = (EditText) findViewById(R.id.et_reup_serial_number);
        Button buyAirtimeBtn = (Button) findViewById(R.id.buy_airtime_button);
        Button addAirtimeBtn = (Button) findViewById(R.id.add_airtime_button);

        if ( validDeepLink ) {
            if (!deepLinkDeviceId.isEmpty()) {

                // A ten-character id is treated as a phone number and formatted to match the
                // watcher's layout, e.g. "5551234567" becomes "(555)123-4567" (13 characters). Any
                // other non-empty length goes into the serial field, where the serial field's
                // filters do not yet apply because they are installed further down.
                if (deepLinkDeviceId.length() == 10) {
                    deepLinkDeviceId = "(" +
                            deepLinkDeviceId.substring(0, 3) +
                            ")" +
                            deepLinkDeviceId.substring(3, 6) +
                            "-" +
                            deepLinkDeviceId.substring(6);
                    enterPhoneNumber.setText(deepLinkDeviceId);
                } else {
                    enterSerialNumber.setText(deepLinkDeviceId);
                }

            }
        }

        // Formats the phone number as the user types and disables the serial field while a number
        // is present.
        enterPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The threshold is 2 rather than 1 because typing a first digit makes this watcher
                // prepend "(" at once, so a single typed digit leaves a length of 2. Deleting back
                // to just "(" re-enables the serial field.
                if(enterPhoneNumber.getText().length()>=2 ){
                    enterSerialNumber.setFocusable(false);
                    enterSerialNumber.setFocusableInTouchMode(false);
                    enterSerialNumber.setEnabled(false);
                }
                else {
                    enterSerialNumber.setFocusable(true);
                    enterSerialNumber.setFocusableInTouchMode(true);
                    enterSerialNumber.setEnabled(true);
                }

                // 13 is the length of "(xxx)xxx-xxxx". The filter is reinstalled on every change,
                // so it also governs text set before the first edit.
                int maxLength = 13;
                enterPhoneNumber.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(maxLength)
                });

                String curr_min = enterPhoneNumber.getText().toString();
                int curr_length = enterPhoneNumber.getText().length();

                // The three checks insert "(" at index 0, ")" at index 4 and "-" at index 8. For
                // example, "(5551" has length 5 with '1' at index 4, so it becomes "(555)1". Each
                // setText runs this watcher again, and the re-entrant call then sees the separator
                // already in place and stops. The cursor is moved to the end after each insertion.
                if (curr_length==1 && curr_min.charAt(0)!='(') {
                    curr_min = "(" + curr_min ;
                    enterPhoneNumber.setText(curr_min);
                    enterPhoneNumber.setSelection(enterPhoneNumber.getText().length());
                }

                if (curr_length==5 && curr_min.charAt(4)!=')') {
                    curr_min = curr_min.substring(0,4) +")"+ curr_min.substring(4);
                    enterPhoneNumber.setText(curr_min);
                    enterPhoneNumber.setSelection(enterPhoneNumber.getText().length());
                }

                if (curr_length==9 && curr_min.charAt(8)!='-') {
                    curr_min = curr_min.substring(0,8) +"-"+ curr_min.substring(8);
                    enterPhoneNumber.setText(curr_min);
                    enterPhoneNumber.setSelection(enterPhoneNumber.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        enterSerialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character in the serial field locks the phone field, so the user can fill
                // only one of the two.
                if(enterSerialNumber.getText().length()>=1 ){
                    enterPhoneNumber.setFocusable(false);
                    enterPhoneNumber.setFocusableInTouchMode(false);
                    enterPhoneNumber.setEnabled(false);
                }
                else {
                    enterPhoneNumber.setFocusable(true);
                    enterPhoneNumber.setFocusableInTouchMode(true);
                    enterPhoneNumber.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing
            }
        });

        // For inserted text of up to 20 characters, the whole insertion is rejected by returning
        // "" if any character is neither a digit nor an uppercase A to F, and null keeps it
        // unchanged. Lowercase letters are rejected. Text longer than 20 characters is returned as
        // is, without the character check.
        final InputFilter ESNValidation = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                if (source.length() <= 20) {
                    for (int i = start; i < end; i++) {
                        if (!Character.isDigit(source.charAt(i))) {
                            if (source.charAt(i) != 'A' && source.charAt(i) != 'B'
                                    && source.charAt(i) != 'C' && source.charAt(i) != 'D'
                                    && source.charAt(i) != 'E' && source.charAt(i) != 'F') {
                                return "";
                            }
                        }
                    }
                    return null;
                } else
                    return source;
            }
        };
        // The LengthFilter comes first in the array, so the hex check sees the text after length
        // limiting.
        enterSerialNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20), ESNValidation });
        // Requests an uppercase keyboard without suggestions, which helps input pass the
        // uppercase-only hex filter above.
        enterSerialNumber.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Any other caller value leaves the buy button at its layout default visibility.
        if (callingActivity.equals("Login_Activity")) {
            buyAirtimeBtn.setVisibility(View.INVISIBLE);
        } else if (callingActivity.equals("ReUp_Guest_Activity")) {
            buyAirtimeBtn.setVisibility(View.VISIBLE);
        }

        addAirtimeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flags are set before validation because the asynchronous success path reads
                // them later through navigateOnNext.
                buyAirtime = false;
                addAirtime = true;
                validateDevice();
            }
        });

        buyAirtimeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addAirtime = false;
                buyAirtime = true;
                validateDevice();
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast. Exactly one field must
     * be filled, the stripped phone number must be 10 digits, and a serial number must be at most
     * 20 valid hex characters. For example, "(555)123-45" strips to "55512345", which has length 8
     * and gives the ValidPhone toast. Only an entry that passes every check sends a request.
     */
    private void validateDevice() {
        phoneNumber = enterPhoneNumber.getText().toString();
        // Removes the separators the text watcher added, so "(555)123-4567" is sent as
        // "5551234567".
        phoneNumber = phoneNumber.replace("(", "").replace(")", "").replace("-", "");
        serialNumber = enterSerialNumber.getText().toString();
        if (phoneNumber.isEmpty() && serialNumber.isEmpty()) {
            CustomToast.toastNow(context, getResources().getString(R.string.apnSettingsMsg_PhoneOrSerial), true);
        } else if (!phoneNumber.isEmpty() && !serialNumber.isEmpty()) {
            CustomToast.toastNow(context, getResources().getString(R.string.apnSettingsMsg_PhoneOrSerial), true);
        } else if (!phoneNumber.isEmpty() && phoneNumber.length() != 10) {
            CustomToast.toastNow(context, getResources().getString(R.string.apnSettingsMsg_ValidPhone), true);
        } else if (!serialNumber.isEmpty() && serialNumber.length() > 20) {
            CustomToast.toastNow(context, getResources().getString(R.string.apnSettingsMsg_ValidSerial), true);
        } else if (!serialNumber.isEmpty() && !CommonUIUtilities.validateHexCharacters(serialNumber)) {
            CustomToast.toastNow(context, getResources().getString(R.string.apnSettingsMsg_ValidSerial), true);
        } else {
            performValidateDeviceRequest(phoneNumber, serialNumber);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Opens the PIN screen for the add path or the plans list for the buy path. For a device in a
     * group, the status passed on is the group's master status rather than the device's own
     * status.
     */
    private void navigateOnNext() {
        if (addAirtime) {
            Intent purchaseAirtime = new Intent(context, ReUpWithPinActivity.class);
            purchaseAirtime.putExtra("PARENT_CLASS", parentClass);
            purchaseAirtime.putExtra("Calling_Activity", callingActivity);
            purchaseAirtime.putExtra("Device_Group_Status", validatedDevice.isInGroup() ?
                    validatedDevice.getGroup().getMasterEsnStatus() : validatedDevice.getDeviceStatus());
            purchaseAirtime.putExtra("Device_Type", validatedDevice.getDeviceType());
            purchaseAirtime.putExtra("Nickname", deviceNickName);
            purchaseAirtime.putExtra("Min", validatedDevice.getDeviceMin());
            purchaseAirtime.putExtra("Esn", validatedDevice.getDeviceEsn());
            // The phone number is tested first. validateDevice lets only one of the two fields be
            // non-empty, so the tag matches the field the user actually filled.
            if(phoneNumber!=null && !phoneNumber.isEmpty()){
                purchaseAirtime.putExtra("Entered MIN or ESN", "Min");
            }else if(serialNumber!=null && !serialNumber.isEmpty()){
                purchaseAirtime.putExtra("Entered MIN or ESN", "Esn");
            }
            startActivity(purchaseAirtime);
            // ADD AIRTIME FOR YOUR DEVICE
        } else if (buyAirtime) {
            Intent reUpPlansList = new Intent(context, ReUpPlansListActivity.class);
            reUpPlansList.putExtra("PARENT_CLASS", parentClass);
            // Unlike the add path, the buy path passes a guest name resource and a fixed
            // Calling_Activity value instead of the values this screen received.
            reUpPlansList.putExtra("Nickname", getResources().getString(R.string.reup_guest_name));
            reUpPlansList.putExtra("Calling_Activity", "ReUp_PlansListActivity");
            reUpPlansList.putExtra("Device_Group_Status", validatedDevice.isInGroup() ?
                    validatedDevice.getGroup().getMasterEsnStatus() : validatedDevice.getDeviceStatus());
            reUpPlansList.putExtra("Device_Type", validatedDevice.getDeviceType());
            reUpPlansList.putExtra("Auto_Refill", validatedDevice.getAutoRefill());
            reUpPlansList.putExtra("PurchaseType", "PurchaseReUpGuest");
            reUpPlansList.putExtra("Min", validatedDevice.getDeviceMin());
            reUpPlansList.putExtra("Esn", validatedDevice.getDeviceEsn());
            reUpPlansList.putExtra("IS_GROUP_PURCHASE", false);
            reUpPlansList.putExtra("IS_INDIVIDUAL_PURCHASE", false);
            startActivity(reUpPlansList);
            // BUY AIRTIME
        }
    }

    /**
     * Shows a progress dialog, logs both identifiers, and queues the request with priority 50 and
     * a null retry policy. The result arrives later in ValidateDeviceListener.
     */
    private void performValidateDeviceRequest(String min, String esn) {
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        tfLogger.add(getClass().toString(), "performValidateDeviceRequest", "min: "+ min +" esn: "+ esn);
        ValidateDeviceRequest validateDevice = new ValidateDeviceRequest(min, esn);
        validateDevice.setPriority(50);
        validateDevice.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(
                validateDevice, new ValidateDeviceListener());
    }

    /**
     * Handles the outcome of the validate request and reports errors through dialogs built by the
     * generic error fragment.
     */
    private class ValidateDeviceListener implements RequestListener<String> {

        /**
         * Attached only to the flash-message dialog. The left button closes the screen when the
         * flash is marked hot and otherwise continues to navigateOnNext; the right button only
         * dismisses the dialog.
         */
        private final CustomDialogFragment.CustomDialogFragmentListener validateDeviceFlashMessageListener = new CustomDialogFragment.CustomDialogFragmentListener() {

            @Override
            public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
                if(validatedDevice.getDeviceFlashMessage().getFlashHot()) {
                    finish();
                }else{
                    navigateOnNext();
                }
            }

            @Override
            public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
                dialogFrag.dismiss();

            }
        };


        /**
         * The left button restarts this screen by finishing it and relaunching the same intent
         * with its extras; the right button just closes the screen.
         */
        private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {

            @Override
            public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
                finish();
                startActivity(getIntent());
            }

            @Override
            public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
                finish();
            }
        };

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            // A code of -10 or lower shows no dialog at all. A code of -1 is shown as code 90015,
            // and other codes above -10 are shown as they are.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if(responseCode>-10) {
                if (responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment dialog = new GenericErrorDialogFragment(responseCode,
                        null, null, getResources().getString(R.string.ok));
                dialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(dialog, "Request Failed");
            }

        }

        @Override
        public void onRequestSuccess(final String result) {
            pd.stopCustomProgressDialog();

            GenericErrorDialogFragment dialog;
            // A null body is reported with code 90014, the same code used when parsing fails.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                dialog = new GenericErrorDialogFragment(90014,
                        null, null, getResources().getString(R.string.ok));
                dialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(dialog, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), " " + "performValidateDeviceRequest: " +"onRequestSuccess", "Result = "+result);
                ObjectMapper mapper = new ObjectMapper();
                // Ignoring unknown properties lets the response carry fields that
                // ResponseValidatedDevice does not declare.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseValidatedDevice responseObject = mapper.readValue(result, ResponseValidatedDevice.class);
                    // On success, a grouped device may continue only if the group's master status
                    // is DEVICE_ACTIVE, or if the line is reserved and the master status is
                    // DEVICE_PASTDUE. Any other status shows error 90081.
                    if (responseObject.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseObject.validateValidatedDevice();
                        validatedDevice = responseObject.getResponse();
                        if (validatedDevice.isInGroup()) {
                            if (validatedDevice.getGroup().getMasterEsnStatus().equals("DEVICE_ACTIVE") ||
                                    (validatedDevice.isReservedLine() && (validatedDevice.getGroup().getMasterEsnStatus().equals("DEVICE_PASTDUE")))) {
                                navigateOnNext();
                            } else {
                                dialog = new GenericErrorDialogFragment(90081,
                                        responseObject.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                dialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(dialog, "Error on Response");
                            }

                        } else {
                            // A device not in a group uses the same rule with its own status. If
                            // the device has a flash message, that message is shown first and
                            // navigation depends on the user's choice; otherwise the flow
                            // continues at once. A failed status shows error 90080.
                            if (validatedDevice.getDeviceStatus().equals("DEVICE_ACTIVE")
                                    || (validatedDevice.isReservedLine() &&
                                    (validatedDevice.getDeviceStatus().equals("DEVICE_PASTDUE")))) {
                                // Validate device flash message directly here
                                if(validatedDevice.getDeviceFlashMessage()!=null){

                                    String buttonText;
                                    // A hot flash gets a close button, and its left click ends the
                                    // screen through validateDeviceFlashMessageListener. Any other
                                    // flash gets a continue button.
                                    if(validatedDevice.getDeviceFlashMessage().getFlashHot()){
                                        buttonText = getResources().getString(R.string.close_button);
                                    }else{
                                        buttonText = getResources().getString(R.string.cc_continue);
                                    }

                                    dialog = new GenericErrorDialogFragment(90035,
                                        validatedDevice.getDeviceFlashMessage().getFlashText(), buttonText, null);
                                    dialog.setCustomDialogFragmentListener(validateDeviceFlashMessageListener);
                                    genericErrorDialogCommit(dialog, "Guest - Validate Device - Flash Message");

                                }else{
                                    navigateOnNext();
                                }
                            } else {
                                dialog = new GenericErrorDialogFragment(90080,
                                        responseObject.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                dialog.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(dialog, "Error on Response");
                            }
                        }
                    } else {
                        tfLogger.add(getClass().toString(), " "+"performValidateDeviceRequest: " +"onRequestSuccess" , "Response Type: " + responseObject.getCommon().getResponseType());
                        // The response code arrives as a string. A non-numeric value throws here
                        // and ends in the catch block with error 90014.
                        int responseCode = Integer.parseInt(responseObject.getCommon().getResponseCode());
                        switch (responseCode) {
                            case 10100:
                                dialog = new GenericErrorDialogFragment(responseCode,
                                        responseObject.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                dialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(dialog, "Error on Response");
                                break;
                            // Code 20200 replaces this screen with MaintenanceActivity and passes
                            // the code as the action extra.
                            case 20200:
                                Intent intent = new Intent(context, MaintenanceActivity.class);
                                intent.putExtra("PARENT_CLASS", getClass().toString());
                                intent.putExtra("action", responseCode);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                dialog = new GenericErrorDialogFragment(responseCode,
                                        responseObject.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                dialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(dialog, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    dialog = new GenericErrorDialogFragment(90014,
                            null, null, getResources().getString(R.string.ok));
                    dialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(dialog, "Error on Response");

                    MyAccountCrashlytics.setString(getClass().toString(),e.toString());
                    // The raw response is passed through AESHelper.encrypt before it is logged, so
                    // the crash log holds only its encrypted form.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }
}
