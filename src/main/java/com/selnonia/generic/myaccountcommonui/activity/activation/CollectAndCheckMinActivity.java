/*
 * Collects a phone number from the user, or runs with no layout at all, and drives a chain of
 * remote checks that ends by starting the next activation screen. An intent extra picks the mode.
 * With a layout, a button click strips the formatting from the number and starts a device
 * validation request; its listener then starts either the SIM and handset compatibility check or
 * the activation-scenario check. Without a layout, onCreate goes straight to one of those two
 * checks, chosen by the calling screen's name. A qualified compatibility result leads to the
 * scenario check, whose listener stores the execution plan's results in the shared data holder
 * before starting the matching screen with it.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.fragment.GroupSummaryFragment;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualification;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatedDevice;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Location;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PostalAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedResources;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonRequestServiceQualification;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateDeviceRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

/**
 * This screen is used to collect phone number from customer and also check
 * different conditions which depend on Service Provider configuration.
 * It validates the entered number as a device and then checks the
 * activation scenario or the SIM and phone compatibility.
 */
public class CollectAndCheckMinActivity extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener {

    /**
     * getClass().getName() gives the runtime fully qualified class name, and most log entries use
     * it as their tag; some listeners log with their own class name instead.
     */
    private final String TAG = this.getClass().getName();
    private Button collectMinBtn;
    private EditText collectMinEdt;
    /**
     * Each of the three request methods replaces this with a new dialog, and the matching listener
     * stops it. Each listener stops the dialog before it starts the next request, so along the
     * normal chain the field refers to the dialog that is showing.
     */
    private CustomProgressDialog progressDialog;
    /**
     * callingActivity holds the launching screen's name as a string and picks both the title and
     * the request chain in initializeVariables. It is compared with equals, so it must be present
     * whenever initializeVariables reads it.
     */
    private String callingActivity, actionBarTitle;
    /**
     * Arrives as a parcelable, is filled in by the listeners (validated device, flow type, pin
     * flag, port fields) and is passed on under the same "DATA_HOLDER" key to whichever screen is
     * started next.
     */
    private ActivationRequestDataHolder activationRequestDataHolder;
    private Device device;
    private String phoneNumber;
    private FrameLayout groupSummaryFrameLayout;
    private Context context;
    private TextView textDescriptonMin;
    /**
     * False selects headless mode: no views are inflated, the checks start at once, and both
     * errorListener's right button and a repeated onStart finish the screen.
     */
    private Boolean isLayoutRequired = false;
    /**
     * Lets onStart tell the first start after onCreate apart from a later return to this screen.
     */
    private Boolean isFirstExecution = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            device = extras.getParcelable("VALIDATE_DEVICE");
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
            callingActivity = extras.getString("Calling_Activity");
            // getBoolean returns false when the key is absent, so a caller that omits this extra
            // gets headless mode.
            isLayoutRequired = extras.getBoolean("IS_LAYOUT_REQUIRED");
        }
        // Views are bound here, before initializeVariables, which sets the hint, title,
        // description and click handler on them.
        if (isLayoutRequired) {
            setContentView(R.layout.activity_collect_min);
            actionBarTitle = getResources().getString(R.string.collect_min);
            setActionBarToolBar(actionBarTitle);
            // Must follow setContentView, because it looks up the container view in the inflated
            // layout.
            displayGroupSummaryIfConditionsMet();
            collectMinBtn = (Button) findViewById(R.id.collect_min_btn);
            collectMinEdt = (EditText) findViewById(R.id.collect_Min_edt);
            textDescriptonMin = (TextView) findViewById(R.id.textDescripton_min);
            collectMinEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                // Reformats the digits into the shape (DDD)DDD-DDDD while the user types, one
                // character at a time.
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    // The limit of 13 fits the formatted form exactly: "(555)123-4567" is
                    // 1+3+1+3+1+4 = 13 characters, ten of them digits. The filter is set again on
                    // every change, always to the same limit.
                    int maxLength = 13;
                    collectMinEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    String curr_min = collectMinEdt.getText().toString();
                    int curr_length = collectMinEdt.getText().length();
                    // The first character gets "(" put in front of it, so typing 5 into an empty
                    // field gives "(5". setText calls this watcher again, but the length is then
                    // 2, so no branch fires a second time. setSelection puts the cursor after the
                    // inserted text so that typing continues at the end.
                    if (curr_length == 1 && curr_min.charAt(0) != '(') {
                        curr_min = "(" + curr_min;
                        collectMinEdt.setText(curr_min);
                        collectMinEdt.setSelection(collectMinEdt.getText().length());
                    }
                    // When the fifth character follows three area digits, ")" is inserted at index
                    // 4, so "(5551" becomes "(555)1". If the fifth character is already ")", as
                    // after deleting back to "(555)", nothing changes.
                    if (curr_length == 5 && curr_min.charAt(4) != ')') {
                        curr_min = curr_min.substring(0, 4) + ")" + curr_min.substring(4);
                        collectMinEdt.setText(curr_min);
                        collectMinEdt.setSelection(collectMinEdt.getText().length());
                    }
                    // The dash works the same way at index 8: "(555)1234" becomes "(555)123-4".
                    // Each insert is keyed to one exact length, the one reached when characters
                    // are typed one at a time.
                    if (curr_length == 9 && curr_min.charAt(8) != '-') {
                        curr_min = curr_min.substring(0, 8) + "-" + curr_min.substring(8);
                        collectMinEdt.setText(curr_min);
                        collectMinEdt.setSelection(collectMinEdt.getText().length());
                    }
                }
            });
        }
        // Runs in both modes. In headless mode this is where the first network request starts.
        initializeVariables();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //without a layout this screen closes when it is shown again
        if (!isLayoutRequired && !isFirstExecution) {
            finish();
        }
        // The flag is cleared after the check, so the first onStart after onCreate never finishes
        // the screen. A later onStart, such as a return from the screen that was started, finishes
        // it in headless mode.
        isFirstExecution = false;
    }

    /*This function is to initialize the variables of the activity
     * and it depends on the calling activity.*/
    private void initializeVariables() {
        // With a layout, the calling screen's name picks one of two click handlers. A caller in
        // neither list gets no click listener, so the button does nothing. Without a layout, a
        // request starts right away.
        if (isLayoutRequired) {
            collectMinEdt.setHint(getResources().getString(R.string.Enter_phone_number));
            // Callers in this list lead to a verification flow: the entered number must equal the
            // min of the device validated earlier, and the chain continues with the SIM and
            // handset compatibility check.
            if (callingActivity.equals("ActivateDeviceActivity") || callingActivity.equals("CollectSimcardActivity")
                    || callingActivity.equals("ByopActiveDeviceDisclaimerActivity")
                    || callingActivity.equals("ByopImeiMEidEntryActivity")
                    || callingActivity.equals("ByopProcessingActivity")
                    || callingActivity.equals("ByopSimCollectionActivity")) {
                actionBarTitle = getResources().getString(R.string.verify_phone_number);
                setActionBarToolBar(actionBarTitle);
                textDescriptonMin.setText(getResources().getString(R.string.verify_phone_number_desc));
                collectMinBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validateFormData()) {
                            phoneNumber = collectMinEdt.getText().toString();
                            // Removing the formatting characters turns "(555)123-4567" into
                            // "5551234567", the form that is compared, stored and sent.
                            phoneNumber = phoneNumber.replace("(", "").replace(")", "").replace("-", "");
                            //the entered number must match the validated device's number
                            if (phoneNumber.equals(activationRequestDataHolder.getValidatedESN().getDeviceMin())) {
                                // Stored before the request so that performCheckActivationScenario
                                // can later send it as the current line.
                                activationRequestDataHolder.setActivationCurrentMinNumber(phoneNumber);
                                performValidateDeviceRequestForFromMin(phoneNumber, false);        //validate device min
                            } else {
                                // On a mismatch, code 90275 is shown with only the OK label and no
                                // request is made. errorListener just dismisses it here, because a
                                // layout is present.
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90275, null, null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                            }
                        }
                    }
                });
            } else //ActivationTypeScreen, Upgrade button
            if (callingActivity.equals("ActivationTypeActivity") || callingActivity.equals("UpgradeActivity")) {
                actionBarTitle = getResources().getString(R.string.activation_type_title);
                setActionBarToolBar(actionBarTitle);
                textDescriptonMin.setText(getResources().getString(R.string.Enter_phone_number_desc));
                collectMinBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validateFormData()) {
                            phoneNumber = collectMinEdt.getText().toString();
                            phoneNumber = phoneNumber.replace("(", "").replace(")", "").replace("-", "");
                            // The same stripping as in the other handler; the result becomes the
                            // current min without being compared to anything.
                            activationRequestDataHolder.setActivationCurrentMinNumber(phoneNumber);
                            performValidateDeviceRequestForFromMin(phoneNumber, true);//validate device min
                        }
                    }
                });
            }
        } else {
            // Headless mode: these three callers begin at the SIM and handset compatibility check,
            // and every other caller begins at the activation-scenario check, each with no user
            // input.
            if (callingActivity.equals("CollectZipActivity") || callingActivity.equals("CollectSimcardActivity")
                    || callingActivity.equals("ActivateDeviceActivity"))
            {
                performValidateSimAndEsnCompatibilityRequest();
            } else {
                performCheckActivationScenario();
            }
        }
    }

    //Note: isNextCheckActScenario is true only when it is from the activation type or upgrade screen.
    public void performValidateDeviceRequestForFromMin(String min, boolean isNextCheckActScenario) {
        tfLogger.add(TAG, "performValidateDeviceRequestForFromMin", "min: " + min + " isNextCheckActScenario: " + isNextCheckActScenario);
        //start custom dialog
        progressDialog = new CustomProgressDialog(this, false);
        progressDialog.startCustomProgressDialog();
        //validate device request
        //here esn is null
        ValidateDeviceRequest request = new ValidateDeviceRequest(min, null);
        request.setPriority(100);
        // Number 5551234567 gives the key "VALIDATE_DEVICE5551234567". The listener keeps the key
        // so it can remove that cache entry if the body comes back null.
        String cacheKey = "VALIDATE_DEVICE" + min;
        request.setRetryPolicy(null);
        // Priority 100 here, against 50 for the two qualification requests. The listener receives
        // the flag that picks the next step in the chain.
        MyApplication.getInstance().getSpiceManager().execute(request, cacheKey, -1L, new ValidateDeviceListenerForFromMin(cacheKey, isNextCheckActScenario));
    }

    //listener for validate device service call performed when fetching device information.
    private class ValidateDeviceListenerForFromMin implements RequestListener<String> {

        /**
         * Kept so that a null body can clear the entry cached under this key.
         */
        private String cacheKey;
        private boolean isNextCheckActScenario;

        public ValidateDeviceListenerForFromMin(String cacheKey, boolean isNextCheckActScenario) {
            this.cacheKey = cacheKey;
            this.isNextCheckActScenario = isNextCheckActScenario;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());
            //close custom dialog
            progressDialog.stopCustomProgressDialog();
            // requestFailureExceptionCheck turns the exception into a code. Any value of -10 or
            // below shows no dialog, -1 is replaced by 90015, and other values are shown as they
            // are; for example, -1 shows 90015 and -10 shows nothing. The other two listeners use
            // the same mapping.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String s) {
            //close custom dialog
            progressDialog.stopCustomProgressDialog();
            // A null body removes the cached entry for this number and marks the validated device
            // as not valid in the shared UI values. No dialog is shown and the chain stops here,
            // with the progress dialog already closed.
            if (s == null) {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(TAG, " performValidateDeviceRequestForActivation: onRequestSuccess", "result = null");
                CommonUIGlobalValues.setValidatedDeviceValid(false);
            } else {
                tfLogger.add(TAG, " performValidateDeviceRequestForActivation: onRequestSuccess", "Result = " + s);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra fields in the response do not make
                // parsing throw.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseValidatedDevice validatedDeviceResponse = mapper.readValue(s, ResponseValidatedDevice.class);

                    //check response is success or not.
                    if (validatedDeviceResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // If this check throws, the catch below shows 90014 and nothing is stored
                        // in the holder.
                        validatedDeviceResponse.validateValidatedDevice();
                        activationRequestDataHolder.setValidatedFromMin(validatedDeviceResponse.getResponse());

                        // The flag from the constructor routes the chain: true (activation-type or
                        // upgrade caller) goes to the scenario check, false (verification caller)
                        // goes to the compatibility check.
                        if (isNextCheckActScenario) {
                            performCheckActivationScenario();
                        } else {
                            performValidateSimAndEsnCompatibilityRequest();
                        }
                    } else {
                        // The server's response code string is parsed as an int. A non-numeric
                        // code throws NumberFormatException, and the catch below then shows 90014
                        // instead.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(validatedDeviceResponse.getCommon().getResponseCode()), validatedDeviceResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                } // END TRY
                catch (Exception e) {
                    // Any parsing or handling error passes the raw body and the exception to
                    // writeToCrashlytics and shows the fixed code 90014.
                    writeToCrashlytics(s, e);
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                } // END CATCH
            }
        }
    }

    /**
     * This method checks that the SIM card and the phone are compatible.
     */
    private void performValidateSimAndEsnCompatibilityRequest() {
        // This request gives the builder a null zip and the type "TECHNOLOGY"; the zip travels
        // only in the location set below.
        tfLogger.add(this.getClass().toString(), "performValidateSimAndEsnCompatibilityRequest", "TECHNOLOGY");
        //start loader
        progressDialog = new CustomProgressDialog(this, false);
        progressDialog.startCustomProgressDialog();

        CommonRequestServiceQualification request = new CommonRequestServiceQualification();
        request.requestBuilderforServiceQualification(null, "TECHNOLOGY");

        //related resources
        ArrayList<RelatedResources> relatedResourcesArrayList = new ArrayList<>();
        // Each entry is added only when its value is not null. Unlike the scenario check, an empty
        // string is still sent, so the list holds zero, one or two entries.
        if (activationRequestDataHolder.getActivationSimCardSerialNumber() != null) {
            //sim card object
            RelatedResources relatedResourcesObj1 = new RelatedResources();
            relatedResourcesObj1.setSerialNumber(activationRequestDataHolder.getActivationSimCardSerialNumber());
            relatedResourcesObj1.setName("serialNumber");
            relatedResourcesObj1.setType("SIM_CARD");

            relatedResourcesArrayList.add(relatedResourcesObj1);
        }

        if (activationRequestDataHolder.getActivationElectronicSerialNumber() != null) {
            //handset object
            RelatedResources relatedResourcesObj2 = new RelatedResources();
            relatedResourcesObj2.setSerialNumber(activationRequestDataHolder.getActivationElectronicSerialNumber());
            relatedResourcesObj2.setName("productSerialNumber");
            relatedResourcesObj2.setType("HANDSET");

            relatedResourcesArrayList.add(relatedResourcesObj2);
        }

        request.setRelatedResources(relatedResourcesArrayList);

        Location locationObj = new Location();
        PostalAddress postalAddressObj = new PostalAddress();
        // The fixed zip 33178 is used when the holder's zip is null or empty.
        // performCheckActivationScenario repeats the same rule.
        if (activationRequestDataHolder.getActivationZipCode() != null && !activationRequestDataHolder.getActivationZipCode().isEmpty()) {
            postalAddressObj.setZipcode(activationRequestDataHolder.getActivationZipCode());
        } else {
            postalAddressObj.setZipcode("33178"); //just a dummy zipcode
        }
        locationObj.setPostalAddress(postalAddressObj);
        request.setLocation(locationObj);

        request.setPriority(50);
        request.setRetryPolicy(null);
        // No cache key is given here, unlike the device request.
        MyApplication.getInstance().getSpiceManager().execute(request, new validateSimAndEsnCompatibilityListener());
    }

    /*This class contain the code to handle the response of request of validating sim and esn.*/
    private class validateSimAndEsnCompatibilityListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            //close progress dialog
            progressDialog.stopCustomProgressDialog();

            // Logs under this listener's class name rather than TAG.
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String s) {
            //close progress dialog
            progressDialog.stopCustomProgressDialog();
            // A null body shows 90014 through doNothingErrorDialog, which is not given
            // errorListener, unlike the other dialogs in this listener.
            if (s == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + s);

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseServiceQualification responseServiceProviderConfig = mapper.readValue(s, ResponseServiceQualification.class);

                    // if web service call was success
                    if (responseServiceProviderConfig.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Only the exact lowercase string "qualified" continues the chain; any
                        // other value, such as "QUALIFIED", shows 90295. A null result throws and
                        // shows 90014.
                        if (responseServiceProviderConfig.getResponse().getQualificationResult().equals("qualified")) {
                            performCheckActivationScenario();
                        } else {
                            //response value is not qualified
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90295, null, null, getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    } else {
                        // As in the device listener, a response code that is not numeric falls to
                        // the catch and shows 90014.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(responseServiceProviderConfig.getStatus().getResponseCode()), responseServiceProviderConfig.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }

                } catch (Exception e) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(s, e);
                }
            }
        }
    }

    /**
     * This method perform a call on server API
     * to fetch the service provider configuration,
     * based on that the activation scenario is decided
     */
    private void performCheckActivationScenario() {
        tfLogger.add(TAG, "performCheckActivationScenario", " ACTIVATION");
        //start loader
        progressDialog = new CustomProgressDialog(this, false);
        progressDialog.startCustomProgressDialog();

        // CALL for Activation Scenario
        CommonRequestServiceQualification request = new CommonRequestServiceQualification();
        // Unlike the compatibility request, the holder's zip is also passed to the builder, even
        // when it is null or empty, along with the type "ACTIVATION".
        request.requestBuilderforServiceQualification(activationRequestDataHolder.getActivationZipCode(), "ACTIVATION");

        //related resources
        ArrayList<RelatedResources> relatedResourcesArrayList = new ArrayList<>();
        // Each of up to three resources is added only when its value is neither null nor empty, so
        // a blank current min is left out of the request.
        if (activationRequestDataHolder.getActivationSimCardSerialNumber() != null && !activationRequestDataHolder.getActivationSimCardSerialNumber().isEmpty()) {
            //sim card object
            RelatedResources relatedResourcesObj1 = new RelatedResources();
            relatedResourcesObj1.setSerialNumber(activationRequestDataHolder.getActivationSimCardSerialNumber());
            relatedResourcesObj1.setName("serialNumber");
            relatedResourcesObj1.setType("SIM_CARD");

            relatedResourcesArrayList.add(relatedResourcesObj1);
        }

        if (activationRequestDataHolder.getActivationElectronicSerialNumber() != null && !activationRequestDataHolder.getActivationElectronicSerialNumber().isEmpty()) {
            //handset object
            RelatedResources relatedResourcesObj2 = new RelatedResources();
            relatedResourcesObj2.setSerialNumber(activationRequestDataHolder.getActivationElectronicSerialNumber());
            relatedResourcesObj2.setName("productSerialNumber");
            relatedResourcesObj2.setType("HANDSET");

            relatedResourcesArrayList.add(relatedResourcesObj2);
        }

        // With a layout, the current min is the number entered on this screen. In headless mode it
        // is whatever the incoming holder carried.
        if (activationRequestDataHolder.getActivationCurrentMinNumber() != null && !activationRequestDataHolder.getActivationCurrentMinNumber().isEmpty()) {
            //current min object
            RelatedResources relatedResourcesObj3 = new RelatedResources();
            relatedResourcesObj3.setSerialNumber(activationRequestDataHolder.getActivationCurrentMinNumber());
            relatedResourcesObj3.setName("currentMin");
            relatedResourcesObj3.setType("LINE");

            relatedResourcesArrayList.add(relatedResourcesObj3);
        }

        request.setRelatedResources(relatedResourcesArrayList);

        Location locationObj = new Location();
        PostalAddress postalAddressObj = new PostalAddress();
        if (activationRequestDataHolder.getActivationZipCode() != null && !activationRequestDataHolder.getActivationZipCode().isEmpty()) {
            postalAddressObj.setZipcode(activationRequestDataHolder.getActivationZipCode());
        } else {
            postalAddressObj.setZipcode("33178"); //just a dummy zipcode
        }
        locationObj.setPostalAddress(postalAddressObj);
        request.setLocation(locationObj);

        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new CheckActivationScenarioListener());
    }

    /** This class contain the code to handle the response of request for checking Activation scenario.*/
    private class CheckActivationScenarioListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            //close progress dialog
            progressDialog.stopCustomProgressDialog();
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String s) {
            //close progress dialog
            progressDialog.stopCustomProgressDialog();
            // As in the compatibility listener, a null body shows 90014 without errorListener.
            if (s == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + s);

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseServiceQualification responseServiceProviderConfig = mapper.readValue(s.toString(), ResponseServiceQualification.class);

                    // if web service call was success
                    if (responseServiceProviderConfig.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        if (responseServiceProviderConfig.getResponse().getQualificationResult().equals("qualified")) {
                            // setServiceCharacteristicsValues runs only when the list is non-null
                            // and has at least one entry. With no entries, no screen is opened and
                            // no dialog is shown, and the progress dialog is already closed.
                            if ((responseServiceProviderConfig.getResponse().getServiceCharacteristics()) != null && (responseServiceProviderConfig.getResponse().getServiceCharacteristics().size() > 0)) {
                                responseServiceProviderConfig.getResponse().setServiceCharacteristicsValues();

                                // ACTIVATION and REACTIVATION share one path. A plan that matches
                                // none of the four branches opens no screen and shows no dialog. A
                                // null plan throws and shows 90014.
                                if ((responseServiceProviderConfig.getResponse().getExecutionPlan()).equals("ACTIVATION") ||
                                        (responseServiceProviderConfig.getResponse().getExecutionPlan()).equals("REACTIVATION")) {
                                    // The flow type and pin flag go into the holder before the
                                    // holder is put into the intent, so the next screen receives
                                    // them.
                                    activationRequestDataHolder.setFlowActionType("ACTIVATION");
                                    activationRequestDataHolder.setFlowScenarioPinRequired(responseServiceProviderConfig.getResponse().getFlowScenario());
                                    //go to activate device screen
                                    Intent intent = new Intent(CollectAndCheckMinActivity.this, ActivationFlowControlActivity.class);
                                    intent.putExtra("Calling_Activity", "CollectMinActivity");
                                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                    startActivity(intent);

                                } else if ((responseServiceProviderConfig.getResponse().getExecutionPlan()).equals("INTERNAL_PORT")) {
                                    // An internal port also copies the current SIM, the source
                                    // phone serial and the current brand from the response into
                                    // the holder.
                                    activationRequestDataHolder.setFlowActionType("PORT");
                                    activationRequestDataHolder.setFlowScenarioPinRequired(responseServiceProviderConfig.getResponse().getFlowScenario());
                                    activationRequestDataHolder.setPortCurrentSimCardSerialNumber(responseServiceProviderConfig.getResponse().getCurrentSIM());
                                    activationRequestDataHolder.setPortFromElectronicSerialNumber(responseServiceProviderConfig.getResponse().getfromPhoneSerialNumber());
                                    activationRequestDataHolder.setPortCurrentBrand(responseServiceProviderConfig.getResponse().getCurrentBrand());
                                    Intent intent = new Intent(CollectAndCheckMinActivity.this, InternalPortActivity.class);
                                    intent.putExtra("Calling_Activity", "CollectMinActivity");
                                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                    startActivity(intent);

                                } else if ((responseServiceProviderConfig.getResponse().getExecutionPlan()).equals("EXTERNAL_PORT")) {
                                    // An external port stores only the flow type and pin flag; the
                                    // next screen gathers the rest.
                                    activationRequestDataHolder.setFlowActionType("PORT");
                                    activationRequestDataHolder.setFlowScenarioPinRequired(responseServiceProviderConfig.getResponse().getFlowScenario());

                                    //Go to next screen
                                    Intent intent = new Intent(CollectAndCheckMinActivity.this, ExternalPortRequirementsActivity.class);
                                    intent.putExtra("Calling_Activity", "CollectMinActivity");
                                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                    startActivity(intent);

                                } else if ((responseServiceProviderConfig.getResponse().getExecutionPlan()).equals("PHONE_UPGRADE")) {
                                    // The flow type is set before the group check, so the holder
                                    // carries PHONE_UPGRADE even when the upgrade is refused
                                    // below.
                                    activationRequestDataHolder.setFlowActionType("PHONE_UPGRADE");
                                    //Should not upgrade on group line
                                    if (activationRequestDataHolder.getGroupNumberOfAdds() == 0) {
                                        activationRequestDataHolder.setFlowScenarioPinRequired(responseServiceProviderConfig.getResponse().getFlowScenario());
                                        activationRequestDataHolder.setPortFromElectronicSerialNumber(responseServiceProviderConfig.getResponse().getfromPhoneSerialNumber());
                                        activationRequestDataHolder.setPortCurrentSimCardSerialNumber(responseServiceProviderConfig.getResponse().getCurrentSIM());

                                        //Go to next screen
                                        Intent intent = new Intent(CollectAndCheckMinActivity.this, UpgradeActivity.class);
                                        intent.putExtra("Calling_Activity", "CollectMinActivity");
                                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                        startActivity(intent);
                                    } else {
                                        // This dialog gets a left label for activating later and
                                        // no OK label. Its listener sends the user back to the
                                        // activation flow rather than just closing.
                                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90340, null, getResources().getString(R.string.activate_phone_later_btn), null);
                                        errorDialog.setCustomDialogFragmentListener(errorListenerGoBackToActivationType);
                                        genericErrorDialogCommit(errorDialog, "Error on Response");
                                    }
                                }
                            }
                        } else {
                            //response value is not qualified
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90295, null, null, getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    }
                    // if web service call was failure
                    else {
                        tfLogger.add(getClass().toString(), " performValidateDeviceRequest: onRequestSuccess", "Response Type: " + responseServiceProviderConfig.getStatus().getResponseType());
                        // Status codes are parsed as in the other listeners; a non-numeric code
                        // shows 90014 through the catch.
                        int responseCode = Integer.parseInt(responseServiceProviderConfig.getStatus().getResponseCode());
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseServiceProviderConfig.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                } catch (Exception e) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(s, e);
                }
            }
        }// END onRequestSuccess
    }// END CheckActivationScenarioListener

    /**This error listener closes the dialog and, without a layout, the screen.*/
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
            if (!isLayoutRequired) {
                finish();
            }
        }
    };

    /**This error listener goes back to the activation flow on the left button.*/
    private final CustomDialogFragment.CustomDialogFragmentListener errorListenerGoBackToActivationType = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();

            // Starts the activation flow control screen with the holder, which at this point
            // already carries the PHONE_UPGRADE flow type.
            Intent intent = new Intent(CollectAndCheckMinActivity.this, ActivationFlowControlActivity.class);
            intent.putExtra("Calling_Activity", "CollectMinActivity");
            intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();

            // In headless mode the screen closes; with a layout the user stays and can enter
            // another number.
            if (!isLayoutRequired) {
                finish();
            }
        }
    };

    /**
     * Shows a message and returns false when no phone number was entered.
     */
    private boolean validateFormData() {
        boolean isSet = true;
        // Only the displayed text is checked for emptiness, not the digit count, so "(5" passes
        // and strips to "5".
        if (collectMinEdt.getText().toString().isEmpty()) {
            ToastMessage(getResources().getString(R.string.please_enterPhoneNumber));
            isSet = false;
        }
        return isSet;
    }//END validateFormData

    public void ToastMessage(String message) {
        // Shown with the application context, so the message does not depend on this activity's
        // window.
        CustomToast.toastNow(getApplicationContext(), message, true);
    }
    //region GroupSummaryFragment Customizations


    /**
     * Displays the GroupSummary Fragment for group line additions.
     */
    public void displayGroupSummaryIfConditionsMet() {
        // The brand must match this one value, and the group id must be non-empty, so it cannot be
        // null. There must be more than zero adds and more than one line: group id "G1" with one
        // add and two lines shows the summary, while a single line does not.
        if (GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")
                && !activationRequestDataHolder.getGroupGroupId().isEmpty()
                && activationRequestDataHolder.getGroupNumberOfAdds() > 0
                && activationRequestDataHolder.getGroupNumberOfLines() > 1) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);

            GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
            groupSummaryFragment.setArguments(bundle);
            groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
            // The container is made visible only here, when the fragment is actually placed in it.
            groupSummaryFrameLayout.setVisibility(View.VISIBLE);
            // replace with the tag "groupSummaryTAG" swaps out any fragment already in the
            // container instead of stacking another one.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, groupSummaryFragment, "groupSummaryTAG")
                    .commit();
        }
    }
    //endregion

    //region GroupSummaryFragment Customizations implement GroupSummaryNetworkHandlingListener
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag) {
        // These four overrides give GroupSummaryFragment this activity's inherited dialog, crash
        // report, failure-code and logger helpers, so its own network errors are handled the same
        // way as the ones above.
        genericErrorDialogCommit(genericErrorDialogFragment, tag);
    }

    @Override
    public void handleWriteToCrashLytics(String result, Exception e) {
        writeToCrashlytics(result, e);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceExcpetion) {
        return requestFailureExceptionCheck(spiceExcpetion);
    }

    @Override
    public SelnoniaLogger getTfLogger() {
        return tfLogger;
    }
}// END COLLECT AND CHECK ACTIVITY
