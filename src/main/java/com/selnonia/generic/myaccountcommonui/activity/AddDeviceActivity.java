/*
 * Collects a phone number and a device serial number, checks them, and sends an add-device request
 * for the current account through the application's spice manager. onCreate reads group values
 * from the launching intent's extras, attaches a phone formatter, a serial character filter and
 * the button handlers. The add button runs checkForm, strips the phone's formatting and calls
 * performAddDeviceRequest, which creates the progress dialog pd that the AddDeviceListener
 * callbacks later stop. A reply then leads to a success dialog or an error dialog, and back,
 * cancel or dialog choices lead to HomeActivity.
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
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.AddDeviceAccountRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

public class AddDeviceActivity extends BaseUIActivity {
    private Button addDeviceButton;
    private Button addDeviceCancelButton;
    private String simMdn;
    private String esn;
    private String parentClass;
    private String groupId;
    /**
     * Bundle.getInt returns 0 when the key is missing, so this is -1 only when the caller sends -1
     * itself.
     */
    private int groupPlanId;
    private EditText phoneNum;
    private EditText serialNum;
    /**
     * Empty until the add button passes checkForm; it then holds the typed phone with every '(',
     * ')' and '-' removed.
     */
    private String contactPhonenumber = "";
    /**
     * A new dialog is built for each request and stopped in both AddDeviceListener callbacks, so a
     * callback must not arrive before performAddDeviceRequest has set it.
     */
    CustomProgressDialog pd;

    private Button infoButton1;
    private TextView esnHint;

    /**
     * A single instance, used only for the success dialog, whose listener is replaced each time it
     * is shown.
     */
    private CustomDialogFragment customDialog = new CustomDialogFragment();
    /**
     * Shared by the server-error and unreadable-reply dialogs: the left button goes to
     * HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, and the right button only closes the dialog.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorHomeListener =
            new CustomDialogFragment.CustomDialogFragmentListener() {
                @Override
                public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {//home
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                @Override
                public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
                    dialogFrag.dismiss();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        context = this;

        // The launching intent must carry extras, because getString and getInt are called on them
        // with no null check.
        Bundle extras = getIntent().getExtras();
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        groupId = extras.getString("Group_Id");
        groupPlanId = extras.getInt("Group_Plan_Id");

        parentClass = getIntent().getExtras().getString("PARENT_CLASS");
        setActionBarToolBar(getResources().getString(R.string.add_device));
        
        esnHint = (TextView) findViewById(R.id.esn_hint);
        serialNum = (EditText)findViewById(R.id.et_addDevice_SN);
        infoButton1 = (Button)findViewById(R.id.addDevice_info1);
        infoButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Toggles the hint between VISIBLE and GONE; if it is INVISIBLE, neither branch
                // matches and the click does nothing.
                if (esnHint.getVisibility() == View.VISIBLE) {
                    esnHint.setVisibility(View.GONE);
                }
                else if (esnHint.getVisibility() == View.GONE) {
                    esnHint.setVisibility(View.VISIBLE);
                }
            }
        });

        addDeviceButton = (Button)findViewById(R.id.addDeviceAddButton);
        addDeviceCancelButton = (Button)findViewById(R.id.addDeviceCancelButton);
        phoneNum = (EditText)findViewById(R.id.et_addDevice_PhoneNumber);
        
        // Formats the phone number as (XXX)XXX-XXXX while typing
        phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 13 is the length of the full pattern, e.g. "(555)123-4567"; setFilters replaces
                // the field's filters with this one cap on every change.
                int maxLength = 13;
                phoneNum.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});

                String curr_min = phoneNum.getText().toString();
                int curr_length = phoneNum.getText().length();
                // First typed character gets an opening bracket, e.g. "5" becomes "(5"; setText
                // fires this listener again, but at length 2 no rule matches, so it stops there.
                if(curr_length == 1 && curr_min.charAt(0) != '(') {
                    curr_min = "(" + curr_min;
                    phoneNum.setText(curr_min);
                    // setText moves the cursor, so it is put back at the end to keep typing in
                    // order.
                    phoneNum.setSelection(phoneNum.getText().length());
                }
                // At length 5 a closing bracket is put before the fifth character, e.g. "(5551"
                // becomes "(555)1".
                if(curr_length == 5 && curr_min.charAt(4) != ')') {
                    curr_min = curr_min.substring(0,4) + ")" + curr_min.substring(4);
                    phoneNum.setText(curr_min);
                    phoneNum.setSelection(phoneNum.getText().length());
                }
                // At length 9 a dash is put before the ninth character, e.g. "(555)1234" becomes
                // "(555)123-4", giving 13 characters once all ten digits are in.
                if(curr_length == 9 && curr_min.charAt(8) != '-') {
                    curr_min = curr_min.substring(0,8) + "-" + curr_min.substring(8);
                    phoneNum.setText(curr_min);
                    phoneNum.setSelection(phoneNum.getText().length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning null keeps the inserted text and returning an empty string drops the whole
        // inserted chunk.
        InputFilter esnValidation = new InputFilter () {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // A chunk longer than 20 characters is returned as is, without the character check
                // below.
                if(source.length() > 20)
                {
                    return source;
                }
                for(int i=start;i<end;i++){
                    // Only digits and uppercase A to F pass; a lowercase "a" or a "G" anywhere in
                    // a pasted chunk rejects the entire chunk.
                    if(!Character.isDigit(source.charAt(i)) && source.charAt(i) != 'A'
                    && source.charAt(i) != 'B' && source.charAt(i) != 'C'
                    && source.charAt(i) != 'D' && source.charAt(i) != 'E'
                    && source.charAt(i) != 'F'){
                        return "";
                    }
                }
                return null;
            }
        };

        // The length filter runs first and caps the field at 20 characters before the hex check
        // sees the input.
        serialNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), esnValidation});
        // No suggestions, capital characters, visible-password variation
        serialNum.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        addDeviceCancelButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Starts HomeActivity with no flags, unlike onBackPressed, which uses
                // FLAG_ACTIVITY_CLEAR_TOP.
                Intent i = new Intent(context,HomeActivity.class);
                startActivity(i);

            }
        });

        addDeviceButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                //If valid, create add AddDeviceListener call
                if(checkForm()) {
                    // Splits the phone text into one-character strings so formatting characters
                    // can be blanked one at a time.
                    ArrayList<String> phoneNumber = new ArrayList<String>();
                    String contactNum = phoneNum.getText().toString();
                    for(int i = 0; i < contactNum.length(); i++){
                        phoneNumber.add(String.valueOf(contactNum.charAt(i)));
                    }
                    // Each "(", ")" or "-" entry becomes an empty string rather than being
                    // removed, so the join below skips it; "(555)123-4567" becomes "5551234567",
                    // and an empty field gives "".
                    for(int i = 0; i < phoneNumber.size(); i++){
                        if(phoneNumber.get(i).equals("("))
                            phoneNumber.set(i,phoneNumber.get(i).replace("(",""));
                        if(phoneNumber.get(i).equals(")"))
                            phoneNumber.set(i,phoneNumber.get(i).replace(")",""));
                        if(phoneNumber.get(i).equals("-"))
                            phoneNumber.set(i,phoneNumber.get(i).replace("-",""));
                    }

                    String[] phone = phoneNumber.toArray(new String[phoneNumber.size()]);
                    StringBuffer resultPhone = new StringBuffer();
                    for(int i = 0; i < phone.length; i++){
                        resultPhone.append(phone[i]);
                    }
                    contactPhonenumber = resultPhone.toString();
                    String esnEntered = serialNum.getText().toString();
                    // Group id and plan id are sent only when a group id arrived and the plan id
                    // is not -1; otherwise null and -1 go in their place.
                    if (groupId != null && groupPlanId != -1) {
                        performAddDeviceRequest(GlobalOauthValues.getAccountId(), contactPhonenumber, esnEntered, groupId, groupPlanId);
                    }
                    else {
                        performAddDeviceRequest(GlobalOauthValues.getAccountId(), contactPhonenumber, esnEntered, null, (-1));
                    }


                }

            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is forwarded, with its result code and data, to onActivityResultR02.
        if (requestCode == 1) {
            onActivityResultR02(resultCode, data);
        }


    }
    //checks whether the serial number has one of the accepted lengths
    public boolean checkSerialForm(){
        int length = serialNum.getText().toString().length();
        switch(length){
            case 11: return true;
            case 14: return true;
            case 15: return true;
            case 18: return true;
            default: return false;
        }
    }

    /**
     * Shows the message through CustomToast using the application context.
     */
    public void ToastMessage(String message){

        CustomToast.toastNow(getApplicationContext(), message, true);
    }
    /**
     * Order matters: a non-empty serial is checked for length and then for hex characters, an
     * empty serial gets its own message, and the phone is optional but, once typed, must be the
     * full 13-character form. A 12-character serial fails the first check; a complete serial with
     * phone "(555)12" fails the last. Only the first failure shows a toast.
     */
    public boolean checkForm(){
        boolean valid = false;
        if (! serialNum.getText().toString().isEmpty() && (! checkSerialForm() || serialNum.getText().length() > 20)) {
            ToastMessage(getResources().getString(R.string.apnSettingsMsg_ValidSerial));
        }
        else if (! serialNum.getText().toString().isEmpty() && ! CommonUIUtilities.validateHexCharacters(serialNum.getText().toString())) {
            ToastMessage(getResources().getString(R.string.apnSettingsMsg_ValidSerial));
        }
        else if (serialNum.getText().toString().isEmpty()) {
            ToastMessage(getResources().getString(R.string.serialNumberAddDeviceToast));
        }
        else if (phoneNum.getText().length() > 0 && phoneNum.getText().toString().length() != 13) {
            ToastMessage(getResources().getString(R.string.apnSettingsMsg_ValidPhone));
        }else{
            valid = true;
        }

        return valid;
    }

    private void performAddDeviceRequest(String accountId, String min, String esn, String groupId, int groupPlanId) {
        // Logs the account id, phone and serial with every request.
        tfLogger.add(getClass().toString(), "performAddDeviceRequest", "accountId: "+ accountId + " min: "+min + "esn: " + esn);

        // The dialog is shown before the request is queued so it covers the whole wait.
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        // groupId may be null and groupPlanId -1 when the device is not being added to a group.
        AddDeviceAccountRequest request = new AddDeviceAccountRequest(accountId, min, esn, groupId, groupPlanId);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new AddDeviceListener());
    }

    /**
     * Receives the raw reply text, which onRequestSuccess parses itself.
     */
    private class AddDeviceListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            // Codes at or below -10 show no dialog here; -1 is replaced by 90015, and any other
            // code above -10 is shown as it is, e.g. -1 shows error 90015.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if(responseCode > -10){
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                doNothingErrorDialog(responseCode);
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            // A null body counts as an unreadable reply and shows error 90014.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                // JSON fields not declared on ResponseEmpty are ignored instead of making parsing
                // fail.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseEmpty responseEmpty = mapper.readValue(result, ResponseEmpty.class);

                    // A null status or response type throws, which the catch below turns into
                    // error 90014.
                    if (responseEmpty.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Clears the device-list-valid flag held in CommonUIGlobalValues after a
                        // successful add.
                        CommonUIGlobalValues.setDeviceListValid(false);
                        customDialog.setCustomDialogFields(getResources().getString(R.string.addDevice_alertHeading),
                                getResources().getString(R.string.addDevice_body),
                                null, false, null, null, null, null, null, false, null, null, null, null,
                                getResources().getString(R.string.ok), null, null);
                        // Left button closes the success dialog; right button opens HomeActivity
                        // with no flags.
                        customDialog.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener() {
                                                                         @Override
                                                                         public void onDialogLeftNegativeClick(DialogFragment dialog) {
                                                                             customDialog.dismiss();
                                                                         }

                                                                         @Override
                                                                         public void onDialogRightPositiveClick(DialogFragment dialog) {
                                                                             Intent intent = new Intent(context, HomeActivity.class);
                                                                             startActivity(intent);
                                                                         }
                                                                     }
                        );
                        customDialog.show(getSupportFragmentManager(), null);
                    }
                    else {
                        // The server's code is parsed as an int; a non-numeric code throws
                        // NumberFormatException and ends in the catch below.
                        int responseCode = Integer.parseInt(responseEmpty.getStatus().getResponseCode());
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode,
                                responseEmpty.getStatus().getResponseDescription(), null,
                                getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                        genericErrorDialogCommit(errorDialog, "Error on Respons");
                    }
                }
                catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");

                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // The raw reply is passed through AESHelper.encrypt before it is logged.
                    MyAccountCrashlytics.log(AESHelper.encrypt(result));
                    MyAccountCrashlytics.logException(e);
                }

            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back opens HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, then super.onBackPressed finishes
        // this activity.
        Intent i = new Intent(context, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        super.onBackPressed();
    }
}
