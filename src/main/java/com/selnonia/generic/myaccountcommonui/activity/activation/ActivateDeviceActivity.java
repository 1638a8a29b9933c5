/*
 * Checks a device with the validate-device service and sends the user to the next activation
 * screen based on the answer. The activity is launched with an ActivationRequestDataHolder and two
 * flags. With a layout, it waits for the user to accept the terms and press a button; without one,
 * it sends the request straight from onCreate. The validate listener parses the JSON and copies
 * SIM and ESN into the holder; for a GENERIC brand it runs a phone-branding request first. Both
 * paths meet in checkFlowRedirectFlash, which may show a flash dialog before navigateToNext picks
 * the next activity, reading the shared validatedDeviceResponse field.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePhoneBranding;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatedDevice;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Association;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PhysicalResource;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Resource;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ResourceSpecification;
import com.selnonia.generic.myaccountlibrary.restrequest.ActivationPhoneBrandingRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateDeviceRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class ActivateDeviceActivity extends BaseUIActivity {
    private final String TAG = getClass().getName();
    private Button thisDeviceBbtn, anotherDeviceBtn;
    /**
     * Activation input shared across screens: it arrives under DATA_HOLDER, is updated from the
     * validate response and is passed to every activity started from here.
     */
    private ActivationRequestDataHolder activationRequestDataHolder;
    private CheckBox termsConditionsCkboxActivateDevice;
    private TextView termsConditionstextActivetDevice;
    /**
     * Parsed validate-device response, set in the validate listener and read later by
     * checkFlowRedirectFlash and navigateToNext, both of which dereference it without a null
     * check.
     */
    private ResponseValidatedDevice validatedDeviceResponse;
    /**
     * Caller name from the Calling_Activity extra; the value Home_Activity turns off the
     * SIM-collection branch in navigateToNext.
     */
    private String callingActivity, actionBarTitle;
    private Context context;
    /**
     * Recreated by each request method; each listener stops whatever dialog this field holds at
     * the time it is called.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Read from IS_LAYOUT_REQUIRED; false makes the activity headless, with no views and
     * validation started directly from onCreate.
     */
    private Boolean isLayoutRequired = false;
    /**
     * Lets onStart tell the first start apart from a later return to this activity.
     */
    private Boolean isFirstExecution = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Bundle extras = getIntent().getExtras();
        // These three extras form the launch contract; a missing IS_LAYOUT_REQUIRED reads as
        // false, giving the headless mode.
        callingActivity = extras.getString("Calling_Activity");
        isLayoutRequired = extras.getBoolean("IS_LAYOUT_REQUIRED");
        activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
        if (isLayoutRequired) {
            setContentView(R.layout.activity_activate_device);
            actionBarTitle = getResources().getString(R.string.activate_this_device);
            setActionBarToolBar(actionBarTitle);

        }
        // Runs after setContentView so findViewById can find the views; in headless mode it starts
        // validation instead.
        initializeVariables();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A headless instance has nothing to show, so any start after the first closes it.
        // Example: a headless launch validates and opens CollectZipActivity; pressing back
        // restarts this activity, isFirstExecution is now false, and finish() runs. With a layout
        // the screen is never closed here.
        if (!isLayoutRequired && !isFirstExecution) {
            finish();
        }
        isFirstExecution = false;

    }

    /**
     * Method for initializing layout variables
     */
    private void initializeVariables() {
        if (isLayoutRequired) {
            thisDeviceBbtn = (Button) findViewById(R.id.thisDevice_btn);
            anotherDeviceBtn = (Button) findViewById(R.id.anotherDevice_btn);
            termsConditionsCkboxActivateDevice = (CheckBox) findViewById(R.id.termsConditions_ckbox_activateDevice);
            termsConditionstextActivetDevice = (TextView) findViewById(R.id.terms_conditionstext_activetDevice);

            anotherDeviceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Device data is cleared before the holder is handed on, so the other device
                    // starts without this device's SIM and ESN.
                    activationRequestDataHolder.clearDeviceData();
                    Intent intent = new Intent(ActivateDeviceActivity.this, DeviceTypeActivity.class);
                    intent.putExtra("Calling_Activity", "ActivateDeviceActivity");
                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    startActivity(intent);
                }
            });

            thisDeviceBbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation uses the SIM and ESN already in the holder and only runs once the
                    // terms box is ticked; otherwise only a toast is shown.
                    if (termsConditionsCkboxActivateDevice.isChecked()) {
                        performValidateDeviceRequestForActivation(activationRequestDataHolder.getActivationSimCardSerialNumber(),
                                activationRequestDataHolder.getActivationElectronicSerialNumber());
                    } else if (!termsConditionsCkboxActivateDevice.isChecked()) {
                        CustomToast.toastNow(context, "Please Accept the Terms and Conditions", true);
                    }
                }
            });
            String myString = getResources().getString(R.string.terms_conditions_textbox);
            // The clickable span starts at the first "Te" in the terms text and ends at offset 38,
            // so the resource text must keep the link phrase inside that range.
            final int linkStart = myString.indexOf("Te");
            // LinkMovementMethod passes touches on to ClickableSpan; without it the link text
            // would not react.
            termsConditionstextActivetDevice.setMovementMethod(LinkMovementMethod.getInstance());
            // The SPANNABLE buffer type makes getText return a Spannable, which the cast below
            // depends on.
            termsConditionstextActivetDevice.setText(myString, TextView.BufferType.SPANNABLE);

            Spannable mySpannable = (Spannable) termsConditionstextActivetDevice.getText();
            ClickableSpan myClickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Opens the activation terms link in WebViewActivity, with HomeActivity given
                    // as its parent class.
                    Intent intent = new Intent(ActivateDeviceActivity.this, WebViewActivity.class);
                    intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
                    intent.putExtra("Title", getResources().getString(R.string.terms_conditions));
                    intent.putExtra("web view url", CommonUIGlobalValues.getActivationTermsLink());
                    intent.putExtra("WEBVIEW_ACTIONBAR", true);
                    startActivity(intent);
                }

            };
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at its
            // edges.
            mySpannable.setSpan(myClickableSpan, linkStart, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // Without a layout the device is validated right away
            performValidateDeviceRequestForActivation(activationRequestDataHolder.getActivationSimCardSerialNumber(),
                    activationRequestDataHolder.getActivationElectronicSerialNumber());
        }
    }

    /**
     * Called to perform Validate Device Request
     */
    public void performValidateDeviceRequestForActivation(String sim, String esn) {
        tfLogger.add(TAG, "performValidateHostDeviceForFastTrackActivation", "sim: " + sim + "esn" + esn);
        progressDialog = new CustomProgressDialog(this, false);
        progressDialog.startCustomProgressDialog();

        ValidateDeviceRequest request;
        // A non-empty SIM takes precedence and the request is built from the SIM alone; a null or
        // empty SIM builds it from the ESN, with a null first argument.
        if (sim != null && !sim.isEmpty()) {
            request = new ValidateDeviceRequest(sim);
        } else {
            request = new ValidateDeviceRequest(null, esn);
        }
        request.setPriority(100);
        String cacheKey = "VALIDATE_DEVICE";
        //Build the cache key from the SIM and execute the request with the spice service
        cacheKey = cacheKey + sim;
        // With a null retry policy there are no automatic retries, so a failure goes straight to
        // onRequestFailure.
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, cacheKey,
                -1L, new ValidateDeviceListenerForActivation(cacheKey));

    }

    /*************************************************************
     * Class that listens for the response from the
     * WS validate device API call
     */
    private class ValidateDeviceListenerForActivation implements RequestListener<String> {
        // cache entry to remove when the result is null
        private String cacheKey;

        /**
         * The key the request was executed under, so a null answer is removed from the cache.
         */
        public ValidateDeviceListenerForActivation(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());
            progressDialog.stopCustomProgressDialog();
            // requestFailureExceptionCheck turns the exception into a code. Codes of -10 or lower
            // show no dialog, and -1 is replaced by 90015 before the dialog is built. Example: -1
            // shows dialog 90015, 404 shows 404, and -12 shows nothing.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            // The progress dialog is stopped first, whatever the outcome.
            progressDialog.stopCustomProgressDialog();
            if (result == null) {

                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(TAG, " performValidateDeviceRequestForActivation: onRequestSuccess", "result = null");
                // A null body is removed from the cache and marks the device as not valid
                // globally; no dialog or navigation follows, so the activity stays where it is.
                CommonUIGlobalValues.setValidatedDeviceValid(false);

            } else {
                tfLogger.add(TAG, " performValidateDeviceRequestForActivation: onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra server fields do not break parsing.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    validatedDeviceResponse = mapper.readValue(result, ResponseValidatedDevice.class);
                    if (validatedDeviceResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // validateValidatedDevice runs before any response field is read; any
                        // exception from it or from the reads below lands in the catch and shows
                        // error 90014.
                        validatedDeviceResponse.validateValidatedDevice();

                        // The holder takes the whole response, the ICCID only when the response
                        // carries a SIM, and the ESN in every case, so the branding request and
                        // later screens use the server's values.
                        activationRequestDataHolder.setValidatedESN(validatedDeviceResponse.getResponse());
                        if (validatedDeviceResponse.getResponse().getSim() != null) {
                            activationRequestDataHolder.setActivationSimCardSerialNumber(validatedDeviceResponse.getResponse().getSim().getIccid());
                        }
                        activationRequestDataHolder.setActivationElectronicSerialNumber(validatedDeviceResponse.getResponse().getDeviceEsn());
                        /*If the brand returned from validate device comes back as generic then app has to make another request
                        * to get the correct brand for that device
                        */
                        if (validatedDeviceResponse.getResponse().getBrand().equals("GENERIC")) {
                            performPhoneBrandingRequest();

                        } else {
                            // Any brand other than GENERIC continues straight away; the branding
                            // path reaches the same method after its own success.
                            checkFlowRedirectFlash();
                        }


                    } else {
                        // The server code is parsed with Integer.parseInt; a non-numeric code
                        // throws inside the try and ends up as the 90014 dialog instead.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(validatedDeviceResponse.getCommon().getResponseCode()),
                                validatedDeviceResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");

                    }
                } catch (Exception e) {
                    // Parse failures, null fields and non-numeric codes all end here: the raw body
                    // goes to writeToCrashlytics and error 90014 is shown.
                    writeToCrashlytics(result, e);
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                }
            }
        }
    }

    /**
     * Called to perform Phone Branding Request
     */
    private void performPhoneBrandingRequest() {
        tfLogger.add(TAG, "performPortCarriersRequest", " ");
        // The new dialog replaces the field; the validate listener has already stopped the
        // previous one before calling here.
        progressDialog = new CustomProgressDialog(this, false);
        progressDialog.startCustomProgressDialog();
        ActivationPhoneBrandingRequest request = new ActivationPhoneBrandingRequest();
        request.requestBuilderforRelatedParties();
        Association association = new Association();
        association.setRole("BRANDING");
        PhysicalResource physicalResource = new PhysicalResource();
        // The request carries one Resource: a BRANDING association, a HANDSET physical resource
        // whose serial is the SIM serial from the holder (already set from the ICCID when a SIM
        // came back), and the app's global brand.
        physicalResource.setSerialNumber(activationRequestDataHolder.getActivationSimCardSerialNumber());
        physicalResource.setResourceCategory("HANDSET");
        ResourceSpecification resourceSpecification = new ResourceSpecification();
        resourceSpecification.setBrand(GlobalLibraryValues.getBrand());
        Resource resource = new Resource();
        resource.setAssociation(association);
        resource.setPhysicalResource(physicalResource);
        resource.setResourceSpecification(resourceSpecification);
        request.setResources(resource);
        request.setPriority(50);
        request.setRetryPolicy(null);
        // Unlike the validate request, this one is run without a cache key.
        MyApplication.getInstance().getSpiceManager().execute(request, new PhoneBrandingListener());
    }

    /**
     * inner class to get response for the web service for phone Branding
     */
    private class PhoneBrandingListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            progressDialog.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            // Same code handling as the validate failure: -10 or lower shows nothing, and -1
            // becomes 90015.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            progressDialog.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                // A null body shows 90014 through doNothingErrorDialog, so errorListener's buttons
                // are not attached on this path.
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponsePhoneBranding responsePhoneBranding = mapper.readValue(result, ResponsePhoneBranding.class);
                    // Only the status of the branding answer is used; navigation still reads
                    // validatedDeviceResponse from the validate call.
                    if (responsePhoneBranding.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        checkFlowRedirectFlash();

                    } else {
                        // A non-numeric response code makes parseInt throw, which the catch below
                        // turns into error 90014.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(responsePhoneBranding.getStatus().getResponseCode()),
                                responsePhoneBranding.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");

                    }
                } catch (Exception e) {
                    // Any parse or read failure logs the raw body and shows error 90014.
                    writeToCrashlytics(result, e);
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");

                }
            }
        }
    }

    /**
     * Method used to check if device requires any flash message and if so does the appropriate action
     */
    private void checkFlowRedirectFlash() {
        // Without a flash message the flow goes straight on. With one, the dialog text comes from
        // the response and its single button depends on the flag: a hot flash gets Finish with
        // hotFlashListener, which ends the activity; a cold flash gets Continue with
        // coldFlashListener, which carries on at navigateToNext.
        if (validatedDeviceResponse.getResponse().getDeviceFlashMessage() != null) {
            if (validatedDeviceResponse.getResponse().getDeviceFlashMessage().getFlashHot()) {

                CustomDialogFragment invalidResponse = new CustomDialogFragment(getResources().getString(R.string.important_information),
                        validatedDeviceResponse.getResponse().getDeviceFlashMessage().getFlashText(), null, false, null, null, null,
                        null, null, false, null, null, null, getResources().getString(R.string.finish_button),
                        null, null, null);
                invalidResponse.setCustomDialogFragmentListener(hotFlashListener);
                invalidResponse.show(getSupportFragmentManager(), "Success Response");

            } else {
                CustomDialogFragment invalidResponse = new CustomDialogFragment(getResources().getString(R.string.important_information),
                        validatedDeviceResponse.getResponse().getDeviceFlashMessage().getFlashText(), null, false, null, null, null,
                        null, null, false, null, null, null, getResources().getString(R.string.continue_button),
                        null, null, null);
                invalidResponse.setCustomDialogFragmentListener(coldFlashListener);
                invalidResponse.show(getSupportFragmentManager(), "Success Response");
            }
        } else {
            navigateToNext();
        }
    }

    /**
     * Method used to check different flow conditions
     */
    private void navigateToNext() {
        // Group check for TOTAL_WIRELESS and SIMPLE_MOBILE only. Example: SIMPLE_MOBILE,
        // add-to-new-group flow, DUMMY_ACCOUNT with device count 1 and an account id different
        // from the group's gives error 90350. A VALID_ACCOUNT with a different id gives the same
        // result whatever its count. A matching id, or any other brand, passes on.
        if ((GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") || GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE"))
                && activationRequestDataHolder.getFlowScenarioAddToNewGroup()
                && (activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equals("VALID_ACCOUNT") &&
                        !activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId().equals(activationRequestDataHolder.getGroupAccountId())
                || (activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equals("DUMMY_ACCOUNT")
                && activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountDeviceCount() <= 1 && !activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId()
                .equals(activationRequestDataHolder.getGroupAccountId())))) {
            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90350, null, null, getResources().getString(R.string.ok));
            errorDialog.setCustomDialogFragmentListener(errorListener);
            genericErrorDialogCommit(errorDialog, "Error on Response");
        } else if (!validatedDeviceResponse.getResponse().getDeviceStatus().equals("DEVICE_USED") &&
                !validatedDeviceResponse.getResponse().getDeviceStatus().equals("DEVICE_PASTDUE") &&
                !validatedDeviceResponse.getResponse().getDeviceStatus().equals("DEVICE_NEW") &&
                !validatedDeviceResponse.getResponse().getDeviceStatus().equals("DEVICE_REFURBISH")) {
            // Reached when the status is none of DEVICE_USED, DEVICE_PASTDUE, DEVICE_NEW and
            // DEVICE_REFURBISH, so every later branch can assume one of these four.
            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90260, null, null, getResources().getString(R.string.ok));
            errorDialog.setCustomDialogFragmentListener(errorListener);
            genericErrorDialogCommit(errorDialog, "Active Device");
        } else if (((validatedDeviceResponse.getResponse().isSimRequired() && validatedDeviceResponse.getResponse().getSim() != null &&
                !validatedDeviceResponse.getResponse().getSim().getStatus().equals("SIM RESERVED") && !validatedDeviceResponse.getResponse().getSim().getStatus().equals("SIM NEW")) ||
                (validatedDeviceResponse.getResponse().isSimRequired() && validatedDeviceResponse.getResponse().getSim() == null))
                && (!callingActivity.equals("Home_Activity"))) {
            // SIM screen when the device needs a SIM and has none, or has one whose status is
            // neither SIM RESERVED nor SIM NEW, unless the caller was Home_Activity. Example: SIM
            // required, SIM status SIM ACTIVE, caller ActivateDeviceActivity leads here.
            Intent intent = new Intent(context, CollectSimcardActivity.class);
            intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
            intent.putExtra("VALIDATE_DEVICE", validatedDeviceResponse.getResponse());
            intent.putExtra("Calling_Activity", "ActivateDeviceActivity");
            startActivity(intent);
        } else if ((!validatedDeviceResponse.getResponse().getDeviceStatus().equals("DEVICE_USED") &&
                !validatedDeviceResponse.getResponse().getDeviceStatus().equals("DEVICE_PASTDUE")) || !validatedDeviceResponse.getResponse().isReservedLine()) {
            // Given the four statuses, the outer test passes for NEW or REFURBISH, or when there
            // is no reserved line. Because && binds tighter than ||, this inner test then passes
            // only when there is no reserved line. In short: no reserved line routes by device
            // type; a reserved line on a NEW or REFURBISH device goes to the else below.
            if (!validatedDeviceResponse.getResponse().getDeviceStatus().equals("DEVICE_NEW") &&
                    !validatedDeviceResponse.getResponse().getDeviceStatus().equals("DEVICE_REFURBISH") ||
                    !validatedDeviceResponse.getResponse().isReservedLine()) {
                // Phone-like types go to ActivationTypeActivity and data devices to
                // CollectZipActivity; a type in neither list starts no screen, and the activity
                // stays where it is.
                if (validatedDeviceResponse.getResponse().getDeviceType().equals("SMARTPHONE") || validatedDeviceResponse.getResponse().getDeviceType().equals("FEATURE_PHONE") ||
                        validatedDeviceResponse.getResponse().getDeviceType().equals("HOMEPHONE") || validatedDeviceResponse.getResponse().getDeviceType().equals("BYOP")
                        || validatedDeviceResponse.getResponse().getDeviceType().equals("HOME_CENTER")) {
                    Intent intent = new Intent(context, ActivationTypeActivity.class);
                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    intent.putExtra("VALIDATE_DEVICE", validatedDeviceResponse.getResponse());
                    startActivity(intent);
                } else if (validatedDeviceResponse.getResponse().getDeviceType().equals("HOTSPOT") || validatedDeviceResponse.getResponse().getDeviceType().equals("BYOT")
                        || validatedDeviceResponse.getResponse().getDeviceType().equals("HOME_ALERT") || validatedDeviceResponse.getResponse().getDeviceType().equals("CAR_CONNECT")) {
                    Intent intent = new Intent(context, CollectZipActivity.class);
                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    intent.putExtra("VALIDATE_DEVICE", validatedDeviceResponse.getResponse());
                    intent.putExtra("Calling_Activity", "ActivateDeviceActivity");
                    startActivity(intent);
                }

            } else {
                // A reserved line on a NEW or REFURBISH device leads to MIN collection with its
                // layout shown.
                Intent intent = new Intent(context, CollectAndCheckMinActivity.class);
                intent.putExtra("Calling_Activity", "ActivateDeviceActivity");
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                intent.putExtra("VALIDATE_DEVICE", validatedDeviceResponse.getResponse());
                intent.putExtra("IS_LAYOUT_REQUIRED", true);
                startActivity(intent);
            }
        } else {
            // A reserved line on a USED or PASTDUE device. Example: DEVICE_USED with
            // isReservedLine true makes the outer test false || false, so
            // CollectAndCheckMinActivity starts headless with IS_LAYOUT_REQUIRED false.
            Intent intent = new Intent(context, CollectAndCheckMinActivity.class);
            intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
            intent.putExtra("Calling_Activity", "ActivateDeviceActivity");
            intent.putExtra("VALIDATE_DEVICE", validatedDeviceResponse.getResponse());
            intent.putExtra("IS_LAYOUT_REQUIRED", false);
            startActivity(intent);
        }
    }

    /***
     * Listener for custom dialog to get user selection of decisions
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // The left button returns to the device-type choice with the same holder, but without
            // a Calling_Activity extra.
            Intent intent = new Intent(ActivateDeviceActivity.this, DeviceTypeActivity.class);
            intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            // The right button ends this activity, and with it the headless flow.
            finish();
        }
    };
    /**
     * Listener on the flash message that finishes flow
     */
    private final CustomDialogFragment.CustomDialogFragmentListener hotFlashListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // Both buttons end the activity, so a hot flash stops the activation flow here.
            finish();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            finish();
        }
    };
    /**
     * Listener on the flash message that continues flow
     */
    private final CustomDialogFragment.CustomDialogFragmentListener coldFlashListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // Both buttons dismiss the dialog and carry on at navigateToNext, using the stored
            // validate response.
            dialogFrag.dismiss();
            navigateToNext();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
            navigateToNext();
        }
    };

}
