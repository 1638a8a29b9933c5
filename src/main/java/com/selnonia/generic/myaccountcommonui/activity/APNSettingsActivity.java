/*
 * Lets the user look up APN settings instructions by entering either a phone number in the min
 * field or a hex serial in the esn field, and sends that to the server through the app's shared
 * spice manager. The search click validates the input and calls
 * performSettingsInstructionsRequest, whose SettingsInstructionsListener parses the JSON reply. If
 * the reply lists operating systems, loadOperatingSystemData shows a device-type spinner and locks
 * both inputs, so the next search repeats the same min or esn with the chosen operating system id.
 * If it carries APN settings instead, loadAPNData opens APNSettingsInstructionsActivity; failures
 * and non-success codes end in error dialogs that share errorHomeListener.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseSettingsInstructions;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.APNSettingsInstructionsRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class APNSettingsActivity extends BaseUIActivity {

    private EditText min;
    private EditText esn;
    private Spinner phoneType;
    /**
     * Holds the response that carried APN settings; loadAPNData passes it as a parcelable to the
     * instructions screen.
     */
    private ResponseSettingsInstructions.SettingsInstructions settingApnData;
    /**
     * Holds the response whose operating-system list fills the spinner; spinner positions are
     * looked up in this list, so it must be set before any real selection.
     */
    private ResponseSettingsInstructions.SettingsInstructions settingInstructionData;
    private RelativeLayout spinnerLayout;
    private TextView phoneTypeLabel;
    private String phoneNumber;
    private String serialNumber;
    /**
     * Stays null until a device type is chosen; loadAPNData uses that null to decide whether to
     * forward the description.
     */
    private String selectedOperatingSystemId;
    private String selectedOperatingSystemDesc;
    private int selectedOperatingSystem;
    /**
     * Spinner labels, with the placeholder at index 0 and the operating systems from index 1 on.
     */
    private String[] osStrings;
    /**
     * Kept in a field so the request listener can stop the same dialog that
     * performSettingsInstructionsRequest started.
     */
    private CustomProgressDialog pd1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apnsettings);

        setActionBarToolBar(getResources().getString(R.string.apnsettings_activity_title));
        context = this;

        min = (EditText) findViewById(R.id.apnSettings_MinInput);
        esn = (EditText) findViewById(R.id.apnSettings_EsnInput);
        phoneType = (Spinner) findViewById(R.id.apnSettings_PhoneTypeSpinner);
        Button searchButton = (Button) findViewById(R.id.apnSettings_SearchButton);
        spinnerLayout = (RelativeLayout) findViewById(R.id.apnSettings_phoneType);
        phoneTypeLabel = (TextView) findViewById(R.id.apnSettings_PhoneTypeLabel);

        // Accepts typed or pasted text of up to 20 characters only when every new character is a
        // digit or an uppercase A to F.
        InputFilter esnValidation = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The LengthFilter placed before this filter in the array cuts input to 20
                // characters, so the longer branch below returns the text unchanged.
                if (source.length() <= 20) {

                    for (int i = start; i < end; i++) {
                        if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != 'A' && source.charAt(i) != 'B' && source.charAt(i) != 'C'
                                && source.charAt(i) != 'D' && source.charAt(i) != 'E' && source.charAt(i) != 'F') {
                            // Returning an empty string drops the whole inserted chunk, so pasting
                            // "12G4" inserts nothing, not "124".
                            return "";
                        }
                    }

                    // Null tells Android to keep the input as it is.
                    return null;
                }

                return source;
            }

        };

        esn.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), esnValidation});
        esn.setInputType(528528);

        min.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // this method is intentionally left empty
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // this method is intentionally left empty
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Thirteen characters is the full mask "(555)123-4567", which leaves exactly 10
                // digits once the punctuation is stripped on search.
                int maxLength = 13;
                min.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                String curr_min = min.getText().toString();
                int curr_length = min.getText().length();

                // Each rewrite calls setText, which fires onTextChanged again with a longer text;
                // the length checks then no longer match, so the mask is not inserted twice.
                // Typing "5" first gives "(5".
                if (curr_length == 1 && curr_min.charAt(0) != '(') {

                    curr_min = "(" + curr_min;
                    min.setText(curr_min);
                    min.setSelection(min.getText().length());
                }

                // At length 5, "(5551" becomes "(555)1", putting the closing parenthesis after the
                // three-digit area code.
                if (curr_length == 5 && curr_min.charAt(4) != ')') {

                    curr_min = curr_min.substring(0, 4) + ")" + curr_min.substring(4);
                    min.setText(curr_min);
                    min.setSelection(min.getText().length());
                }

                // At length 9, "(555)1234" becomes "(555)123-4".
                if (curr_length == 9 && curr_min.charAt(8) != '-') {

                    curr_min = curr_min.substring(0, 8) + "-" + curr_min.substring(8);
                    min.setText(curr_min);
                    min.setSelection(min.getText().length());
                }
            }

        });

        phoneType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                // Index 0 of the spinner is the "Select Device Type" placeholder, which picks no
                // operating system.
                if (!phoneType.getSelectedItem().equals("Select Device Type")) {
                    // Shifts past the placeholder: spinner position 2 maps to operating system
                    // index 1 in settingInstructionData.
                    selectedOperatingSystem = position - 1;
                    selectedOperatingSystemId = settingInstructionData.getOperatingSystem().get(selectedOperatingSystem).getOperatingSystemId();
                    selectedOperatingSystemDesc = settingInstructionData.getOperatingSystem().get(selectedOperatingSystem).getOperatingSystemDesc();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                // this method is intentionally left empty
            }

        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the mask characters turns "(555)123-4567" into "5551234567" before the
                // length check.
                phoneNumber = min.getText().toString();
                phoneNumber = phoneNumber.replace("(", "");
                phoneNumber = phoneNumber.replace(")", "");
                phoneNumber = phoneNumber.replace("-", "");
                serialNumber = esn.getText().toString();

                // Exactly one of phone number or serial must be given; both empty and both filled
                // get the same message.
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
                } else if (spinnerLayout.getVisibility() == View.VISIBLE && (phoneType.getSelectedItem().equals("Select Device Type"))) {
                    CustomToast.toastNow(context, getResources().getString(R.string.apnSettingsMsg_DeviceType), true);
                } else {
                    // Empty fields are sent as null so the request carries only the identifier the
                    // user entered.
                    if (phoneNumber.isEmpty()) {
                        phoneNumber = null;
                    }
                    if (serialNumber.isEmpty()) {
                        serialNumber = null;
                    }

                    // The operating system id is sent only on the second search, after the server
                    // has asked for a device type by returning the list.
                    if (spinnerLayout.getVisibility() == View.GONE) {
                        performSettingsInstructionsRequest(phoneNumber, serialNumber, null);
                    } else if (spinnerLayout.getVisibility() == View.VISIBLE) {
                        performSettingsInstructionsRequest(phoneNumber, serialNumber, selectedOperatingSystemId);
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is forwarded to the base class handler.
        if (requestCode == 1) {
            onActivityResultR02(resultCode, data);
        }
    }

    /**
     * Shows the device-type spinner and disables both inputs so the next search keeps the same
     * identifier that produced this list.
     */
    private void loadOperatingSystemData() {
        phoneTypeLabel.setVisibility(View.VISIBLE);
        spinnerLayout.setVisibility(View.VISIBLE);
        min.setEnabled(false);
        esn.setEnabled(false);
        CustomSpinnerAdapter phoneTypeAdapter;

        // With three operating systems, osStrings gets four entries: the placeholder, then the
        // three descriptions in server order, keeping position minus one aligned with the list
        // index.
        if (settingInstructionData.getOperatingSystem().size() > 0) {

            osStrings = new String[settingInstructionData.getOperatingSystem().size() + 1];
            for (int i = 0; i <= settingInstructionData.getOperatingSystem().size(); i++) {
                if (i == 0) {
                    osStrings[0] = "Select Device Type";
                } else {
                    osStrings[i] = settingInstructionData.getOperatingSystem().get(i - 1).getOperatingSystemDesc();
                }
            }
        }

        // Small screens use the adapter constructor that takes the extra Boolean argument; all
        // other sizes use the plain one.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

            phoneTypeAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, osStrings, Boolean.TRUE);

        } else {

            phoneTypeAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, osStrings);
        }

        phoneTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        phoneTypeAdapter.notifyDataSetChanged();
        phoneType.setAdapter(phoneTypeAdapter);

    }

    /**
     * Opens the instructions screen with the APN data and, when a device type was picked, its
     * description.
     */
    private void loadAPNData() {
        Intent intent = new Intent(APNSettingsActivity.this, APNSettingsInstructionsActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("APN Settings Instructions", settingApnData);
        // The description is added only after a spinner selection has set the id, so a direct APN
        // reply sends no operating system entry.
        if (selectedOperatingSystemId != null) {
            data.putString("Operating System Id", selectedOperatingSystemDesc);
        }
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Logs the query, shows a progress dialog the listener later stops, and sends the request
     * asynchronously; any of the three arguments may be null.
     */
    private void performSettingsInstructionsRequest(String min, String esn, String operatingSystemId) {

        tfLogger.add(getClass().toString(), "performSettingsInstructionsRequest", "min :" + min + " esn :" + esn + " operatingSystemId :" + operatingSystemId);

        pd1 = new CustomProgressDialog(this, false);
        pd1.startCustomProgressDialog();

        APNSettingsInstructionsRequest request = new APNSettingsInstructionsRequest(min, esn, operatingSystemId);
        // Sets priority 50 and passes a null retry policy before the request runs.
        request.setPriority(50);
        request.setRetryPolicy(null);

        MyApplication.getInstance().getSpiceManager().execute(request, new SettingsInstructionsListener());
    }

    /**
     * Shared by every error dialog here: the right-hand action only closes the dialog, the
     * left-hand action returns to the home screen.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();

        }

        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeActivity and finishes the screens
        // above it, this one included.
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    /**
     * Receives the raw JSON string from the spice request and turns it into a spinner, the
     * instructions screen or an error dialog.
     */
    private class SettingsInstructionsListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd1.stopCustomProgressDialog();

            // The code returned by requestFailureExceptionCheck decides whether this listener
            // shows any dialog.
            int responseCode = requestFailureExceptionCheck(spiceException);

            // Codes of -10 or lower show no dialog from this listener.
            if (responseCode > -10) {

                // A generic -1 is shown as error 90015; any other code above -10 is shown
                // unchanged.
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }

        }

        @Override
        public void onRequestSuccess(String result) {

            pd1.stopCustomProgressDialog();

            // A null body is reported with error code 90014.
            if (result == null) {

                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");

            } else {

                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                // Fields in the JSON that ResponseSettingsInstructions does not declare are
                // ignored instead of failing the parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {

                    ResponseSettingsInstructions responseSettingsInstructions = mapper.readValue(result, ResponseSettingsInstructions.class);
                    // On success, a non-empty operating-system list takes priority: the user must
                    // pick a device type before APN data is shown.
                    if (responseSettingsInstructions.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseSettingsInstructions.validateSettingsInstructions();
                        // An empty list together with null APN settings leaves the screen
                        // unchanged apart from the closed progress dialog.
                        if (responseSettingsInstructions.getResponse().getOperatingSystem().size() != 0) {
                            settingInstructionData = responseSettingsInstructions.getResponse();
                            loadOperatingSystemData();
                        } else {
                            if (responseSettingsInstructions.getResponse().getApnSettings() != null) {
                                settingApnData = responseSettingsInstructions.getResponse();
                                loadAPNData();
                            }
                        }
                    } else {

                        // A non-numeric response code throws here and is handled by the catch
                        // block as an invalid response.
                        int responseCode = Integer.parseInt(responseSettingsInstructions.getCommon().getResponseCode());

                        switch (responseCode) {
                            // 10100 passes the OK label in the third constructor argument, the
                            // slot the failure and invalid-response dialogs also use.
                            case 10100:
                                GenericErrorDialogFragment errorMessageNonVendor = new GenericErrorDialogFragment(responseCode, responseSettingsInstructions
                                        .getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorMessageNonVendor.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorMessageNonVendor, "Error on Response");
                                break;
                            // 12801 builds the same dialog as the default branch, with OK in the
                            // fourth constructor argument.
                            case 12801:
                                GenericErrorDialogFragment errorMessageCookie = new GenericErrorDialogFragment(responseCode, responseSettingsInstructions
                                        .getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorMessageCookie.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorMessageCookie, "Error on Response");
                                break;
                            default:
                                GenericErrorDialogFragment errorMessageDefault = new GenericErrorDialogFragment(responseCode, responseSettingsInstructions
                                        .getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorMessageDefault.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorMessageDefault, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any parse, validation or lookup error in the handling above ends here and
                    // shows error 90014.
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // The raw response is encrypted with AESHelper before it is added to the crash
                    // log, followed by the exception itself.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }

            }
        }
    }
}
