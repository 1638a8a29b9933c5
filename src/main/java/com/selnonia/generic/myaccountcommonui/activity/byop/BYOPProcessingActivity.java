/*
 * Checks whether a customer's own phone can be activated, registers it, and sends the user to the
 * next activation screen. onCreate starts the eligibility request, and its listener saves the
 * lifecycle status, the SIM-purchase flag and the eligibility answer. Depending on the SIM serial
 * and the fast-track flag, it then either registers the phone at once or shows a dialog whose
 * listener registers it later. A successful registration either validates the device first or goes
 * straight to navigateToNext, which picks the next screen from the data holder. Every request
 * replaces the shared progress dialog pd and is sent with priority 50 and a null retry policy.
 */
package com.selnonia.generic.myaccountcommonui.activity.byop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationTypeActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectAndCheckMinActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectSimVerizon;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectZipActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceTypeActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualificationBYOP;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatedDevice;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ServiceCharacteristic;
import com.selnonia.generic.myaccountlibrary.restrequest.ActivationPhoneRegister;
import com.selnonia.generic.myaccountlibrary.restrequest.ServiceQualificationBYOPRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateDeviceRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.List;

/**
 * Its fields carry answers from one asynchronous request to later dialog clicks and requests, so
 * the order of those callbacks decides what each field holds.
 */
public class BYOPProcessingActivity extends BaseUIActivity {

    /**
     * Set in onCreate; the listeners use it to build Intents and load drawables.
     */
    private Context context;
    /**
     * Read from the "DATA_HOLDER" extra and passed on to every next screen. The eligibility answer
     * may fill in its carrier, and device validation fills in its validated ESN, before
     * navigateToNext reads it.
     */
    ActivationRequestDataHolder activationRequestDataHolder;
    /**
     * Stays null unless the eligibility answer contains an "isBYOPEligible" characteristic; a null
     * value leads to the generic error dialog instead of any flow.
     */
    String characteristicValueISBYOPELIGIBLE = null;
    /**
     * True only when the "isSIMPurchaseRequired" value equals "YES" exactly; "yes", any other
     * value or a missing characteristic all leave it false.
     */
    boolean characteristicIsSimPurchaseRequired;
    /**
     * Filled only when the answer has a service specification; navigateToNext compares it with
     * "ACTIVE" for the "SPT" carrier alone.
     */
    String lifecycleStatus = null;
    /**
     * Last device returned by validation; the same object is also stored in the data holder.
     */
    private Device validatedDevice;
    /**
     * Replaced by each request method, so a listener always stops the dialog of the request it
     * belongs to.
     */
    private CustomProgressDialog pd;
    /**
     * Set true only when the phone is eligible and either has no SIM serial or is fast-tracked;
     * PhoneRegisterListener reads it to decide whether to validate the device before navigating.
     */
    private boolean postPhoneRegistrationEsnValidationRequired = false;
    /**
     * Comes from the "byop_fast_track_activation" extra and defaults to false when the extra is
     * missing.
     */
    private boolean fastTracActivationForBYOP = false;

    /**
     * Shared by most error dialogs: the right button closes this screen and the left one leaves
     * the dialog's outcome alone.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            finish();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            //do nothing
        }
    };

    /**
     * The right button registers the phone; the left one explains that a SIM card is required and
     * hands control to noSimCardAvailableListener.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener registerListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            // Reads the data holder instead of captured arguments, so a carrier filled in from the
            // eligibility answer is the one sent.
            performPhoneRegisterRequest(activationRequestDataHolder.getActivationElectronicSerialNumber(), activationRequestDataHolder.getActivationSimCardSerialNumber(), activationRequestDataHolder.getActivationCarrier(), activationRequestDataHolder.getActivationZipCode());
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // Only the title, the body and one button label are set; that button's click goes to
            // noSimCardAvailableListener.
            CustomDialogFragment simCardDialog = new CustomDialogFragment(getResources().getString(R.string.sim_card_required_dialog_title),
                    getResources().getString(R.string.sim_card_required_dialog_body), null, false, null, null, null, null, null, false, null, null, null,
                    getResources().getString(R.string.ok), null, null, null);
            simCardDialog.setCustomDialogFragmentListener(noSimCardAvailableListener);
            simCardDialog.show(getSupportFragmentManager(), "Success Response");
        }
    };

    /**
     * Attached to the success dialog shown when the SIM serial is missing or the flow is
     * fast-tracked. The right button closes the screen, and the left one continues according to
     * characteristicIsSimPurchaseRequired.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener registerHaveSimListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            finish();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // With no SIM purchase required, registration is sent straight away with whatever SIM
            // serial the holder has, which may still be null here.
            if (!characteristicIsSimPurchaseRequired) {
                performPhoneRegisterRequest(activationRequestDataHolder.getActivationElectronicSerialNumber(), activationRequestDataHolder.getActivationSimCardSerialNumber(), activationRequestDataHolder.getActivationCarrier(), activationRequestDataHolder.getActivationZipCode());
            } else {
                // For the "VZW" carrier the SIM is collected on another screen under request code
                // 10, and onActivityResult then registers with it. Any other carrier gets a
                // have-a-SIM question instead.
                if (activationRequestDataHolder.getActivationCarrier().equals("VZW")) {
                    Intent nextIntent = new Intent(context, CollectSimVerizon.class);
                    nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    startActivityForResult(nextIntent, 10);
                } else {
                    // The no and yes labels map onto registerListener: one choice registers the
                    // phone, the other shows the SIM-required dialog.
                    CustomDialogFragment phoneIsEligible = new CustomDialogFragment(getResources().getString(R.string.phone_eligible_have_sim_title), getResources().getString(R.string.phone_eligible_have_sim_text),
                            null, false, null, null, null, null, null, false, null, null, null,
                            getResources().getString(R.string.no), getResources().getString(R.string.yes), null, null);
                    phoneIsEligible.setCustomDialogFragmentListener(registerListener);
                    phoneIsEligible.show(getSupportFragmentManager(), "Success Response");
                }
            }
        }
    };

    /**
     * Used when the phone is not eligible. The right button restarts at device-type selection and
     * closes this screen; the left one opens the store link in a web view and keeps this screen on
     * the back stack.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener gotoActivationStartOrStoreListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            Intent goBackToDeviceTypeActivity = new Intent(BYOPProcessingActivity.this, DeviceTypeActivity.class);
            // Tags the launch with this screen's name under "Calling_Activity", the same tag used
            // by the other listeners that return to device-type selection.
            goBackToDeviceTypeActivity.putExtra("Calling_Activity", "ByopProcessingActivity");
            startActivity(goBackToDeviceTypeActivity);
            finish();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent gotoWebViewIntent = new Intent(BYOPProcessingActivity.this, WebViewActivity.class);
            // Names HomeActivity as the web view's parent, so its navigation does not come back to
            // this screen.
            gotoWebViewIntent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
            gotoWebViewIntent.putExtra("Title", getResources().getString(R.string.website_heading));
            gotoWebViewIntent.putExtra("web view url", CommonUIGlobalValues.getStoreLink());
            gotoWebViewIntent.putExtra("WEBVIEW_ACTIONBAR", true);
            startActivity(gotoWebViewIntent);
        }
    };

    /**
     * Follows the SIM-required dialog: the right button just closes, and the left one returns to
     * device-type selection.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener noSimCardAvailableListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            finish();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent goBackToDeviceTypeActivity = new Intent(BYOPProcessingActivity.this, DeviceTypeActivity.class);
            goBackToDeviceTypeActivity.putExtra("Calling_Activity", "ByopProcessingActivity");
            startActivity(goBackToDeviceTypeActivity);
            finish();
        }

    };

    /**
     * Used only for error answers from device validation: the right button returns to device-type
     * selection, and the left one closes this screen.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorListenerEndFlow = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            Intent goBackToDeviceTypeActivity = new Intent(BYOPProcessingActivity.this, DeviceTypeActivity.class);
            goBackToDeviceTypeActivity.putExtra("Calling_Activity", "ByopProcessingActivity");
            startActivity(goBackToDeviceTypeActivity);
            finish();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            finish();
        }

    };

    /**
     * Needs the "DATA_HOLDER" extra; the eligibility request starts at once, using the holder's
     * serial number, SIM serial, carrier and zip code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_byop_processing);

        // Stored before any request is sent, because every listener that builds an Intent relies
        // on it.
        context = this;
        //get intent extra
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
            fastTracActivationForBYOP = extras.getBoolean("byop_fast_track_activation", false);
        }
        performCdmaByopEligibilityCoverageRequest(activationRequestDataHolder.getActivationElectronicSerialNumber(), activationRequestDataHolder.getActivationSimCardSerialNumber(), activationRequestDataHolder.getActivationCarrier(), activationRequestDataHolder.getActivationZipCode());
    }

    /**
     * Picks the next screen from the brand, the group flow, the carrier and the validated device.
     * For the two brands named in the first test, when adding to a new group, a device already
     * tied to a different account blocks the flow with an error dialog. That is the case for a
     * "VALID_ACCOUNT" with another id, or a "DUMMY_ACCOUNT" holding at most one device and another
     * id. For example, a "DUMMY_ACCOUNT" with a device count of 2 fails that test and falls
     * through to the carrier checks.
     */
    private void navigateToNext() {

        if ((GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") || GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE"))
                && activationRequestDataHolder.getFlowScenarioAddToNewGroup()
                && ((activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equals("VALID_ACCOUNT")
                && !activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId().equals(activationRequestDataHolder.getGroupAccountId()))
                || (activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equals("DUMMY_ACCOUNT")
                && activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountDeviceCount() <= 1
                && !activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId().equals(activationRequestDataHolder.getGroupAccountId())))) {
        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90350, null, null, getResources().getString(R.string.ok));
        errorDialog.setCustomDialogFragmentListener(errorListener);
        genericErrorDialogCommit(errorDialog, "Error on Response");
    } else if (activationRequestDataHolder.getActivationCarrier().equals("SPT") && "ACTIVE".equals(lifecycleStatus)) {
        Intent nextIntent = new Intent(context, BYOPActiveDeviceDisclaimerActivity.class);
        nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        startActivity(nextIntent);
    } else if (activationRequestDataHolder.getActivationCarrier().equals("VZW")) {
        Intent nextIntent = new Intent(context, BYOPActiveDeviceDisclaimerActivity.class);
        nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        startActivity(nextIntent);
    } else {
        // For the remaining carriers the device status picks the branch; within each branch the
        // reserved-line test comes before the device-type test.
        if ((activationRequestDataHolder.getValidatedESN().getDeviceStatus().equals("DEVICE_USED"))
                || (activationRequestDataHolder.getValidatedESN().getDeviceStatus().equals("DEVICE_PASTDUE"))) {

            // A reserved line goes to the number check with IS_LAYOUT_REQUIRED false for used or
            // past-due devices, and true for new or refurbished ones.
            if (activationRequestDataHolder.getValidatedESN().isReservedLine()) {
                Intent nextIntent = new Intent(context, CollectAndCheckMinActivity.class);
                nextIntent.putExtra("Calling_Activity", "ByopProcessingActivity");
                nextIntent.putExtra("IS_LAYOUT_REQUIRED", false);
                nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(nextIntent);
            } else if ((activationRequestDataHolder.getValidatedESN().getDeviceType().equals("SMARTPHONE")) || (activationRequestDataHolder.getValidatedESN().getDeviceType().equals("BYOP"))
                    || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("FEATURE_PHONE") || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("HOMEPHONE")
                    || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("HOME_CENTER")) {

                Intent nextIntent = new Intent(context, ActivationTypeActivity.class);
                nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(nextIntent);
            } else {
                Intent nextIntent = new Intent(context, CollectZipActivity.class);
                nextIntent.putExtra("Calling_Activity", "ByopProcessingActivity");
                nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(nextIntent);
            }
        } else {
            // Only "DEVICE_NEW" and "DEVICE_REFURBISH" reach the reserved-line check in this
            // branch.
            if (((activationRequestDataHolder.getValidatedESN().getDeviceStatus().equals("DEVICE_NEW")) || (activationRequestDataHolder.getValidatedESN().getDeviceStatus().equals("DEVICE_REFURBISH")))) {

                if (activationRequestDataHolder.getValidatedESN().isReservedLine()) {
                    Intent nextIntent = new Intent(context, CollectAndCheckMinActivity.class);
                    nextIntent.putExtra("Calling_Activity", "ByopProcessingActivity");
                    nextIntent.putExtra("IS_LAYOUT_REQUIRED", true);
                    nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    startActivity(nextIntent);
                } else if ((activationRequestDataHolder.getValidatedESN().getDeviceType().equals("SMARTPHONE")) || (activationRequestDataHolder.getValidatedESN().getDeviceType().equals("BYOP"))
                        || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("FEATURE_PHONE") || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("HOMEPHONE")
                        || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("HOME_CENTER")) {

                    Intent nextIntent = new Intent(context, ActivationTypeActivity.class);
                    nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    startActivity(nextIntent);
                } else {
                    Intent nextIntent = new Intent(context, CollectZipActivity.class);
                    nextIntent.putExtra("Calling_Activity", "ByopProcessingActivity");
                    nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    startActivity(nextIntent);
                }
            } else if ((activationRequestDataHolder.getValidatedESN().getDeviceType().equals("SMARTPHONE")) || (activationRequestDataHolder.getValidatedESN().getDeviceType().equals("BYOP"))
                    || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("FEATURE_PHONE") || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("HOMEPHONE")
                    || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("HOME_CENTER")) {

                Intent nextIntent = new Intent(context, ActivationTypeActivity.class);
                nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(nextIntent);
            } else {
                Intent nextIntent = new Intent(context, CollectZipActivity.class);
                nextIntent.putExtra("Calling_Activity", "ByopProcessingActivity");
                nextIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(nextIntent);
            }
        }

    }
    }

    /**
     * Sends only the serial number, zip code and carrier. The SIM serial travels in the listener
     * so that a direct registration can reuse it.
     */
    private void performCdmaByopEligibilityCoverageRequest(String imeiMeidNumber, String simNumber, String carrier, String zipcode) {
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        tfLogger.add(this.getClass().toString(), "performCdmaByopEligibilityCoverageRequest", "IMEI/MEID number: " + imeiMeidNumber + " SIM Number: " + simNumber + " zipcode: " + zipcode + " carrier: " + carrier);
        ServiceQualificationBYOPRequest request = new ServiceQualificationBYOPRequest(imeiMeidNumber, zipcode, carrier);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new CdmaByopEligibitiyCoverageListener(imeiMeidNumber, simNumber, carrier, zipcode));
    }

    /**
     * Keeps the request's four values for a later registration; the carrier field may be replaced
     * by the carrier reported in the answer.
     */
    private class CdmaByopEligibitiyCoverageListener implements RequestListener<String> {

        private String imeiMeidNumber;
        private String simNumber;
        private String carrier;
        private String zipcode;

        public CdmaByopEligibitiyCoverageListener(String imeiMeidNumber, String simNumber, String carrier, String zipcode) {
            this.imeiMeidNumber = imeiMeidNumber;
            this.simNumber = simNumber;
            this.carrier = carrier;
            this.zipcode = zipcode;
        }

        @Override
        public void onRequestSuccess(final String result) {
            // Stopped first so that every outcome, including the exception path, dismisses the
            // progress dialog.
            pd.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored. Any other problem, such as a missing status, a
                // missing characteristic list or a non-numeric response code, throws into the
                // catch below.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                ResponseServiceQualificationBYOP responseServiceQualificationBYOP;
                try {
                    responseServiceQualificationBYOP = mapper.readValue(result, ResponseServiceQualificationBYOP.class);
                    // A non-success status shows the server's code and description. A code such as
                    // "ABC" makes parseInt throw, which leads to the catch and its generic dialog.
                    if (responseServiceQualificationBYOP.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        if (responseServiceQualificationBYOP.getResponse().getServiceSpecification() != null)
                            lifecycleStatus = responseServiceQualificationBYOP.getResponse().getServiceSpecification().getLifecycleStatus();
                        List<ServiceCharacteristic> serviceCharacteristics = responseServiceQualificationBYOP.getResponse().getServiceCharacteristics();
                        // Every characteristic is checked against all three names, so a name that
                        // appears twice keeps the value of its last occurrence.
                        for (int i = 0; i < serviceCharacteristics.size(); i++) {
                            if (serviceCharacteristics.get(i).getName().equals("isBYOPEligible")) {
                                characteristicValueISBYOPELIGIBLE = serviceCharacteristics.get(i).getValue();
                            }
                            // The drawer's way in picks no carrier: the phone's carrier comes with the answer.
                            if (serviceCharacteristics.get(i).getName().equals("carrier") && activationRequestDataHolder.getActivationCarrier() == null) {
                                activationRequestDataHolder.setActivationCarrier(serviceCharacteristics.get(i).getValue());
                                // Also updates the listener's copy, so the direct registration
                                // below sends the discovered carrier rather than null.
                                carrier = serviceCharacteristics.get(i).getValue();
                            }
                            if (serviceCharacteristics.get(i).getName().equals("isSIMPurchaseRequired")) {
                                if ( serviceCharacteristics.get(i).getValue().equals("YES")){
                                    characteristicIsSimPurchaseRequired = true;
                                } else {
                                    characteristicIsSimPurchaseRequired = false;
                                }
                            }
                        }

                        // The decision runs in order. A missing eligibility value gives an error,
                        // "NO" or any other value gives the visit-store dialog, and "YES"
                        // continues according to the SIM serial and the flags.
                        if (characteristicValueISBYOPELIGIBLE != null) {
                            if (characteristicValueISBYOPELIGIBLE.equals("YES")) {
                                // With no SIM serial, or on the fast track, the device must be
                                // validated after registration, and the next step is left to
                                // registerHaveSimListener.
                                if (activationRequestDataHolder.getActivationSimCardSerialNumber() == null || fastTracActivationForBYOP) {
                                    postPhoneRegistrationEsnValidationRequired = true;
                                    CustomDialogFragment phoneIsEligible = new CustomDialogFragment(getResources().getString(R.string.phone_eligible_success_title), getResources().getString(R.string.phone_eligible_success_text),
                                            null, false, null, null, null, null, null, false, null, null, null,
                                            getResources().getString(R.string.continue_button), null, null, null,
                                            ContextCompat.getDrawable(context, R.drawable.ic_succes_ic_eligibility), null, null, null);
                                    phoneIsEligible.setCustomDialogFragmentListener(registerHaveSimListener);
                                    phoneIsEligible.show(getSupportFragmentManager(), "Success Response");
                                } else {
                                    // A SIM serial is present: if a SIM purchase is required,
                                    // registration happens without a dialog; otherwise the user
                                    // confirms with the activate button.
                                    if (characteristicIsSimPurchaseRequired) {
                                        performPhoneRegisterRequest(imeiMeidNumber, simNumber, carrier, zipcode);
                                    } else {
                                        CustomDialogFragment phoneIsEligible = new CustomDialogFragment(getResources().getString(R.string.phone_eligible_title), getResources().getString(R.string.phone_eligible_text),
                                                null, false, null, null, null, null, null, false, null, null, null, null,
                                                getResources().getString(R.string.activate_button), null, null);
                                        phoneIsEligible.setCustomDialogFragmentListener(registerListener);
                                        phoneIsEligible.show(getSupportFragmentManager(), "Success Response");
                                    }
                                }
                            } else {
                                // not eligible
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90220, getResources().getString(R.string.visit_store_text).replace("#brand#", getResources().getString(R.string.brand_name)), getResources().getString(R.string.visit_store_button), getResources().getString(R.string.ok));
                                // The store text has "#brand#" replaced with the brand name before
                                // display; the two buttons lead to device-type selection or the
                                // store link.
                                errorDialog.setCustomDialogFragmentListener(gotoActivationStartOrStoreListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                            }
                        } else {
                            // Reached when the answer is a success but carries no "isBYOPEligible"
                            // characteristic.
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    } else {
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(responseServiceQualificationBYOP.getStatus().getResponseCode()), responseServiceQualificationBYOP.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                } catch (Exception e) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    // The raw answer and the exception are recorded after the dialog is committed.
                    writeToCrashlytics(result, e);
                }
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            // requestFailureExceptionCheck maps the failure to a code. Any value of -10 or less
            // returns without a dialog, -1 is shown as 90015, and any other value is shown as it
            // is.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode <= -10)
                return;
            if (responseCode == -1)
                responseCode = 90015;
            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
            errorDialog.setCustomDialogFragmentListener(errorListener);
            genericErrorDialogCommit(errorDialog, "Request Failed");
        }
    }

    /**
     * Called from the eligibility listener, two dialog listeners and onActivityResult. It adds the
     * current brand to the phone and SIM serials, carrier and zip code.
     */
    private void performPhoneRegisterRequest(String imeimeidNumber, String simNumber, String carrier, String zipcode) {
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        tfLogger.add(this.getClass().toString(), "performPhoneRegisterRequest", "IMEI/MEID number: " + imeimeidNumber + " SIM Number: " + simNumber + " zipcode: " + zipcode + " carrier: " + carrier);
        ActivationPhoneRegister request = new ActivationPhoneRegister(imeimeidNumber, simNumber, GlobalLibraryValues.getBrand(), carrier, zipcode);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new PhoneRegisterListener());
    }

    /**
     * Parses the registration answer the same way as the eligibility listener. On success it
     * either validates the device or navigates, depending on
     * postPhoneRegistrationEsnValidationRequired.
     */
    private class PhoneRegisterListener implements RequestListener<String> {

        @Override
        public void onRequestSuccess(final String result) {
            pd.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                ResponseEmpty responsePhoneRegister;
                try {
                    responsePhoneRegister = mapper.readValue(result, ResponseEmpty.class);
                    if (responsePhoneRegister.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // perform esn validation request and continue
                        if (postPhoneRegistrationEsnValidationRequired) {
                            // Validates the holder's serial number, so the validated device
                            // reflects the registered phone before navigateToNext reads it.
                            performValidateDeviceRequest(activationRequestDataHolder.getActivationElectronicSerialNumber());
                        } else {
                            navigateToNext();
                        }
                    } else {
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(responsePhoneRegister.getStatus().getResponseCode()), responsePhoneRegister.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                } catch (Exception e) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode <= -10)
                return;
            if (responseCode == -1)
                responseCode = 90015;
            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
            errorDialog.setCustomDialogFragmentListener(errorListener);
            genericErrorDialogCommit(errorDialog, "Request Failed");
        }
    }

    /**
     * Sends only the serial number; the first argument is passed as null.
     */
    private void performValidateDeviceRequest(String imeiMeidNumber) {
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        tfLogger.add(this.getClass().toString(), "performValidateDeviceRequest", "IMEI/MEID number: " + imeiMeidNumber);
        ValidateDeviceRequest request = new ValidateDeviceRequest(null, imeiMeidNumber);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new ValidateDeviceListener());
    }

    /**
     * Stores the validated device and continues the flow; its server errors use
     * errorListenerEndFlow so the user can start again at device-type selection.
     */
    private class ValidateDeviceListener implements RequestListener<String> {

        @Override
        public void onRequestSuccess(final String result) {
            pd.stopCustomProgressDialog();
            // Unlike the other two listeners, a null result shows the error dialog directly with
            // errorListener.
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Response Result null");
            } else {
                tfLogger.add(this.getClass().toString(), " performValidateDeviceRequest: onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                ResponseValidatedDevice validatedDeviceResponse;
                try {
                    validatedDeviceResponse = mapper.readValue(result, ResponseValidatedDevice.class);
                    // This answer carries its status under getCommon instead of getStatus.
                    if (validatedDeviceResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Runs before anything is stored; if it throws, the catch shows the
                        // generic error and neither the field nor the holder is updated.
                        validatedDeviceResponse.validateValidatedDevice();
                        validatedDevice = validatedDeviceResponse.getResponse();
                        // Must happen before navigateToNext, which reads the validated ESN from
                        // the holder on every branch except "VZW".
                        activationRequestDataHolder.setValidatedESN(validatedDevice);
                        navigateToNext();
                    } else {
                        int responseCode = Integer.parseInt(validatedDeviceResponse.getCommon().getResponseCode());
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, validatedDeviceResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListenerEndFlow);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                } catch (Exception e) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode <= -10)
                return;
            if (responseCode == -1)
                responseCode = 90015;
            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
            errorDialog.setCustomDialogFragmentListener(errorListener);
            genericErrorDialogCommit(errorDialog, "Request Failed");
        }
    }

    /**
     * Handles only request code 10 from the SIM collection screen and only result code 101. The
     * SIM serial comes from the "Sim_Collected" extra, and any other result leaves this screen
     * idle with no dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == 101) {
                performPhoneRegisterRequest(activationRequestDataHolder.getActivationElectronicSerialNumber(), data.getStringExtra("Sim_Collected"), activationRequestDataHolder.getActivationCarrier(), activationRequestDataHolder.getActivationZipCode());
            }
        }
    }

}
