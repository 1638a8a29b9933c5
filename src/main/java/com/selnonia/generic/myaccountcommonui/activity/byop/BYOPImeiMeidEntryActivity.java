/*
 * Collects an IMEI/MEID number from the user, checks it locally, sends it to a device-validation
 * service, and routes to the next activation screen based on the reply. onCreate reads the shared
 * ActivationRequestDataHolder and a calling-activity tag from the intent extras, and wires the
 * continue button to performValidateDeviceRequest. ValidateDeviceListener stores the parsed Device
 * in validatedDevice; when the calling tag is "ByopSimCollectionActivity", it chains a
 * service-qualification request handled by SimEsnCompatibilityNapListener. The flash dialogs'
 * listeners and goToActivationFlow read validatedDevice and write it into the holder before
 * starting the next activity, so they only make sense after a successful validation reply.
 */
package com.selnonia.generic.myaccountcommonui.activity.byop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationTypeActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectAndCheckMinActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectSimcardActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectZipActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceTypeActivity;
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
 * Implements GroupSummaryNetworkHandlingListener so the group summary fragment shown by
 * displayGroupSummaryIfConditionsMet can reach this activity's error-dialog, crash-report,
 * failure-check and logger helpers through the four delegating overrides at the end of the class.
 */
public class BYOPImeiMeidEntryActivity extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener {

    /**
     * Set to this in onCreate; the anonymous dialog listeners and request listeners use it to
     * build intents and toasts, because inside those classes "this" would not be the activity.
     */
    Context context;
    /**
     * Received as the "DATA_HOLDER" parcelable. It is updated here with carrier, ESN and validated
     * device, then parceled again into every outgoing intent, so later screens see those changes.
     */
    ActivationRequestDataHolder activationRequestDataHolder;
    /**
     * Taken from the "Calling_Activity" extra, defaulting to "" when the key is absent. It decides
     * whether the terms checkbox appears, whether the qualification request follows validation,
     * and whether the fast-track flag is added for code 10100.
     */
    String callingActivity;
    EditText imeiMeidEntry;
    /**
     * Null until ValidateDeviceListener gets a success reply; the flash-dialog listeners,
     * SimEsnCompatibilityNapListener and goToActivationFlow all dereference it, so they must run
     * only after that point.
     */
    private Device validatedDevice;
    /**
     * Replaced with a new dialog at the start of each service call; the matching listener's
     * success or failure callback stops whichever instance is current.
     */
    private CustomProgressDialog pd;
    private FrameLayout groupSummaryFrameLayout;
    /**
     * Looked up only on the fast-track path in onCreate; it stays null otherwise, and the continue
     * handler uses that null to skip the terms check.
     */
    private CheckBox terms_conditions_ckbox;
    private TextView terms_conditions_text;
    /**
     * One instance is created with the activity and reused: each tap on the help icon sets its
     * fields and listener again before showing it.
     */
    private CustomDialogFragment helpBox = new CustomDialogFragment();

    //Dialog listeners
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            finish();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

    };

    /**
     * Used when the validated device has an empty ESN or an unaccepted status (code 90210). The
     * left button starts DeviceTypeActivity without finishing this screen; the right button
     * finishes it.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener gotoActivationStartListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, DeviceTypeActivity.class);
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            finish();
        }

    };

    /**
     * Used when service qualification does not return "qualified" (code 90240). The left button
     * finishes; the right returns to the SIM collection screen with the holder's device data
     * cleared.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener gotoByopStartListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            finish();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, BYOPSimCollectionActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP an existing BYOPSimCollectionActivity in the task is
            // brought forward and the activities above it, including this one, are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Clearing happens before the holder is put into the intent, because the parcel
            // captures the holder's state at that moment.
            activationRequestDataHolder.clearDeviceData();
            intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
            startActivity(intent);
        }

    };


    /**
     * Shown for a hot flash message, where activation does not continue. The left button starts
     * DeviceTypeActivity tagged with this screen's calling name; the right button only dismisses.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener hotFlashListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, DeviceTypeActivity.class);
            intent.putExtra("Calling_Activity", "ByopImeiMEidEntryActivity");

            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {

            dialogFrag.dismiss();

        }
    };

    /**
     * Shown for a cold flash message after service qualification, where a SIM is already known;
     * the left button continues directly into goToActivationFlow.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener coldFlashListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {

            goToActivationFlow();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();

        }
    };

    /**
     * Shown for a cold flash message straight after validation, before any SIM is collected; the
     * left button first decides whether a SIM still has to be gathered.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener coldFlashNoSimListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // SIM collection is needed when the device requires a SIM and either has none or has
            // one whose status is neither "SIM RESERVED" nor "SIM NEW". Example: required SIM with
            // status "SIM NEW" goes to goToActivationFlow; a required SIM with any other status,
            // or no SIM, goes to CollectSimcardActivity.
            if ((validatedDevice.isSimRequired() && validatedDevice.getSim() != null && !validatedDevice.getSim().getStatus().equals("SIM RESERVED") && !validatedDevice.getSim().getStatus().equals("SIM NEW")) || (validatedDevice.isSimRequired() && validatedDevice.getSim() == null)) {
                Intent intent = new Intent(context, CollectSimcardActivity.class);
                if (validatedDevice.getSim() != null) {
                    activationRequestDataHolder.setActivationCarrier(validatedDevice.getSim().getCarrier());
                }
                // The holder is filled with ESN and device before leaving, because
                // CollectSimcardActivity receives the holder, not this activity's fields.
                activationRequestDataHolder.setActivationElectronicSerialNumber(validatedDevice.getDeviceEsn());
                activationRequestDataHolder.setValidatedESN(validatedDevice);
                intent.putExtra("Calling_Activity", "ByopImeiMEidEntryActivity");
                intent.putExtra("VALIDATE_DEVICE", validatedDevice);
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);

            } else {
                goToActivationFlow();
            }
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_byop_imei_entry);
        context = this;

        // The holder and the calling tag come only from the launching intent; nothing is restored
        // from savedInstanceState.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
            callingActivity = extras.getString("Calling_Activity", "");
        }

        setActionBarToolBar(getResources().getString(R.string.BYOP_Imei_Meid_Enter_Title));
        // Must follow reading the extras, since the group summary check reads group fields from
        // the holder.
        displayGroupSummaryIfConditionsMet();

        // Only the fast-track entry shows the terms checkbox and its linked text; other callers
        // leave both views unlooked-up and null.
        if (callingActivity.equals("ActivationFastTrackActivity")) {
            terms_conditions_text = findViewById(R.id.terms_conditions_text);
            terms_conditions_ckbox = findViewById(R.id.terms_conditions_ckbox);
            terms_conditions_ckbox.setVisibility(View.VISIBLE);
            terms_conditions_text.setVisibility(View.VISIBLE);

            String myString = getResources().getString(R.string.terms_conditions_textbox);

            // The clickable range starts at the first occurrence of "Te" in the resource string
            // and ends at the fixed offset 38.
            int linkStart = myString.indexOf("Te");

            // LinkMovementMethod is what delivers taps on the text to the ClickableSpan; without
            // it the span would draw but never fire.
            terms_conditions_text.setMovementMethod(LinkMovementMethod.getInstance());
            terms_conditions_text.setText(myString, TextView.BufferType.SPANNABLE);
            // The cast holds because setText was called with BufferType.SPANNABLE, which makes
            // getText return a Spannable that can take spans afterwards.
            Spannable mySpannable = (Spannable) terms_conditions_text.getText();
            ClickableSpan myClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    termsandConditionsUrl();

                }
            };

            mySpannable.setSpan(myClickableSpan, linkStart, 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        imeiMeidEntry = findViewById(R.id.imei_meid_entry);
        Button continueBtn = findViewById(R.id.imei_meid_entry_continue);
        ImageView imeiMeidHelpButton = findViewById(R.id.byop_imei_entry_help_button);

        imeiMeidHelpButton.setOnClickListener(new View.OnClickListener() {

                                                  @Override
                                                  public void onClick(View v) {

                                                      // Only the title, body and exit-button label are
                                                      // supplied; the remaining arguments are left null or
                                                      // false.
                                                      helpBox.setCustomDialogFields(getResources().getString(R.string.imei_meid_find_help_dialog_title),
                                                              null, getResources().getString(R.string.imei_meid_find_help_dialog_body), false, null,
                                                              null, null, null, null, false, null, null, null, null, getResources().getString(R.string.btn_dialog_exit), null, null);
                                                      // The right button dismisses the shared help dialog;
                                                      // the left callback is empty.
                                                      helpBox.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener() {
                                                          @Override
                                                          public void onDialogRightPositiveClick(DialogFragment dialog) {
                                                              helpBox.dismiss();
                                                          }

                                                          @Override
                                                          public void onDialogLeftNegativeClick(DialogFragment dialog) {
                                                          }
                                                      });
                                                      helpBox.show(getSupportFragmentManager(), null); }});

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imeiMeidNumber;
                 // The terms views are non-null only on the fast-track path, so only there must
                 // the checkbox be ticked before the number is checked; otherwise the same three
                 // checks run directly.
                 if (terms_conditions_ckbox != null && terms_conditions_text != null) {
                    if (terms_conditions_ckbox.isChecked()) {
                        // Three checks each show the same toast: empty text, more than 20
                        // characters, or a failure of validateHexCharacters. Only input passing
                        // all three is sent to the service.
                        imeiMeidNumber = imeiMeidEntry.getText().toString();
                        if (imeiMeidNumber.isEmpty()) {
                            CustomToast.toastNow(context, getResources().getString(R.string.enter_valid_imei_meid_number), true);
                        } else if (imeiMeidNumber.length() > 20) {
                            CustomToast.toastNow(context, getResources().getString(R.string.enter_valid_imei_meid_number), true);
                        } else if (!CommonUIUtilities.validateHexCharacters(imeiMeidNumber)) {
                            CustomToast.toastNow(context, getResources().getString(R.string.enter_valid_imei_meid_number), true);
                        } else {
                            performValidateDeviceRequest(imeiMeidNumber);
                        }
                    } else {
                            CustomToast.toastNow(context, "Please Accept the Terms and Conditions", true);

                        }
                }

            else {
                     imeiMeidNumber = imeiMeidEntry.getText().toString();
                     if (imeiMeidNumber.isEmpty()) {
                         CustomToast.toastNow(context, getResources().getString(R.string.enter_valid_imei_meid_number), true);
                     } else if (imeiMeidNumber.length() > 20) {
                         CustomToast.toastNow(context, getResources().getString(R.string.enter_valid_imei_meid_number), true);
                     } else if (!CommonUIUtilities.validateHexCharacters(imeiMeidNumber)) {
                         CustomToast.toastNow(context, getResources().getString(R.string.enter_valid_imei_meid_number), true);
                     } else {
                         performValidateDeviceRequest(imeiMeidNumber);
                     }
                 }
            }
        });

        // Filters each edit so the field accepts only decimal digits and uppercase A to F.
        InputFilter esnValidation = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A replacement longer than 20 characters is returned unchanged instead of being
                // scanned.
                if (source.length() > 20)
                    return source;

                // Scans only the inserted range start..end. Any character other than a digit or
                // uppercase A–F, including lowercase a–f, makes the whole insertion rejected by
                // returning "". Example: pasting "12AF" is accepted, "12af" inserts nothing.
                for (int i = start; i < end; i++) {
                    if (!Character.isDigit(source.charAt(i))) {
                        if (source.charAt(i) == 'A' || source.charAt(i) == 'B' || source.charAt(i) == 'C' || source.charAt(i) == 'D' || source.charAt(i) == 'E' || source.charAt(i) == 'F') {
                            continue;
                        }
                        return "";
                    }
                }
                // null keeps the input unchanged
                return null;
            }
        };
        // Filters run in array order, each on the previous one's output, so LengthFilter trims to
        // 20 total characters before the hex check sees the text.
        imeiMeidEntry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), esnValidation});
        imeiMeidEntry.setInputType(528528);

    }


    //Service Call #1
    private void performValidateDeviceRequest(String imeiMeidNumber) {
        // A new progress dialog is assigned to pd; ValidateDeviceListener stops it in both of its
        // callbacks.
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        tfLogger.add(this.getClass().toString(), "performValidateDeviceRequest", "IMEI/MEID number: " + imeiMeidNumber);
        ValidateDeviceRequest request = new ValidateDeviceRequest(null, imeiMeidNumber);
        // Queued on the application's SpiceManager at priority 50. With a null retry policy a
        // failed request goes straight to onRequestFailure without being retried.
        request.setPriority(50);
        request.setRetryPolicy(null);
        // The listener keeps the typed number so its success path can reuse it as the handset
        // serial or as the ESN for code 10100.
        MyApplication.getInstance().getSpiceManager().execute(request, new ValidateDeviceListener(imeiMeidNumber));
    }

    //Service Call #2
    private void performSimEsnCompatibilityNapRequest(String serialNumberHandset, String simNumber, String zipcode) {
        // Replaces pd again; only the qualification listener's callbacks stop this instance.
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        tfLogger.add(this.getClass().toString(), "performSimEsnCompatibilityNapRequest", "serial number: " + serialNumberHandset + " sim number: " + simNumber + " zipcode: " + zipcode);
        CommonRequestServiceQualification request = new CommonRequestServiceQualification();
        // The qualification request is built from the zipcode argument with "TECHNOLOGY", then
        // given two related resources and a location.
        request.requestBuilderforServiceQualification(zipcode, "TECHNOLOGY");
        ArrayList<RelatedResources> relatedResourcesArrayList = new ArrayList<RelatedResources>();
        // The SIM serial is sent as a "serialNumber" resource of type "SIM_CARD", and the handset
        // serial as "productSerialNumber" of type "HANDSET".
        RelatedResources relatedResourcesObj1 = new RelatedResources();
        relatedResourcesObj1.setSerialNumber(simNumber);
        relatedResourcesObj1.setName("serialNumber");
        relatedResourcesObj1.setType("SIM_CARD");
        relatedResourcesArrayList.add(relatedResourcesObj1);
        RelatedResources relatedResourcesObj2 = new RelatedResources();
        relatedResourcesObj2.setSerialNumber(serialNumberHandset);
        relatedResourcesObj2.setName("productSerialNumber");
        relatedResourcesObj2.setType("HANDSET");
        relatedResourcesArrayList.add(relatedResourcesObj2);
        request.setRelatedResources(relatedResourcesArrayList);
        Location locationObj = new Location();
        PostalAddress postalAddressObj = new PostalAddress();
        // The location's zip is read from the holder, not from the zipcode argument. Example: the
        // holder zip is "" → the location gets "33178", while
        // requestBuilderforServiceQualification still received the empty value.
        if (activationRequestDataHolder.getActivationZipCode() != null && !activationRequestDataHolder.getActivationZipCode().isEmpty()) {
            postalAddressObj.setZipcode(activationRequestDataHolder.getActivationZipCode());
        } else {
            postalAddressObj.setZipcode("33178");
        }
        locationObj.setPostalAddress(postalAddressObj);
        request.setLocation(locationObj);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new SimEsnCompatibilityNapListener());
    }

    //handles response from Service Call #2
    private class SimEsnCompatibilityNapListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            // Inside this inner class getClass() is the listener's class, so the log entry carries
            // the listener's name rather than the activity's.
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            // Codes of -10 and below show no dialog here. -1 is shown as 90015, and any other code
            // above -10 is shown as is. Example: -1 → dialog 90015; -10 → nothing shown.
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
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            // A null body is reported with code 90014 through doNothingErrorDialog instead of a
            // dialog carrying errorListener.
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra fields in the reply do not make
                // readValue throw.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseServiceQualification responseServiceQualification = mapper.readValue(result, ResponseServiceQualification.class);
                    // A non-success status shows the server's code and description. A non-numeric
                    // code makes parseInt throw, which lands in the catch and shows 90014.
                    if (responseServiceQualification.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // A successful reply that is not "qualified" shows 90240 with
                        // gotoByopStartListener, which sends the user back to SIM collection.
                        if (responseServiceQualification.getResponse().getQualificationResult().equals("qualified")) {
                            // A new device that requires a SIM and has one from the carrier code
                            // "VZW" goes to the disclaimer screen; every other qualified device
                            // takes the flash-message path.
                            if (validatedDevice.getDeviceStatus().equals("DEVICE_NEW") && validatedDevice.isSimRequired()
                                    && validatedDevice.getSim() != null && validatedDevice.getSim().getCarrier().equals("VZW")) {
                                Intent intent = new Intent(context, BYOPActiveDeviceDisclaimerActivity.class);

                                // The device is stored in the holder first, because the group
                                // check below reads it back through getValidatedESN.
                                activationRequestDataHolder.setValidatedESN(validatedDevice);

                                // Blocks with error 90350 when the brand is one of the two listed
                                // values, the holder is in the add-to-new-group scenario, and the
                                // device's account id differs from the group account id. That
                                // account must be VALID_ACCOUNT, or DUMMY_ACCOUNT holding at most
                                // one device. Example: DUMMY_ACCOUNT with two devices is not
                                // blocked.
                                if ((GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") || GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE"))
                                        && activationRequestDataHolder.getFlowScenarioAddToNewGroup()
                                        && ((activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equals("VALID_ACCOUNT") && !activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId().equals(activationRequestDataHolder.getGroupAccountId()))
                                        || (activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equals("DUMMY_ACCOUNT") && activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountDeviceCount() <= 1 && !activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId().equals(activationRequestDataHolder.getGroupAccountId())))) {

                                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90350, null, null, getResources().getString(R.string.ok));
                                    errorDialog.setCustomDialogFragmentListener(errorListener);
                                    genericErrorDialogCommit(errorDialog, "Error on Response");

                                } else {
                                    intent.putExtra("Sim_Carrier", "VZW");
                                    intent.putExtra("Min", validatedDevice.getDeviceMin());
                                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                    startActivity(intent);
                                }
                            } else {
                                // Without a flash message, goToActivationFlow runs at once. A hot
                                // flash ends the flow via hotFlashListener; a cold one uses
                                // coldFlashListener, which continues without re-checking the SIM.
                                if (validatedDevice.getDeviceFlashMessage() != null) {
                                    if (validatedDevice.getDeviceFlashMessage().getFlashHot()) {
                                        CustomDialogFragment invalidResponse = new CustomDialogFragment(getResources().getString(R.string.important_information), validatedDevice.getDeviceFlashMessage().getFlashText(), null, false, null, null, null,
                                                null, null, false, null, null, null, getResources().getString(R.string.finish_button), null, null, null);
                                        invalidResponse.setCustomDialogFragmentListener(hotFlashListener);
                                        invalidResponse.show(getSupportFragmentManager(), "Success Response");

                                    } else {
                                        CustomDialogFragment invalidResponse = new CustomDialogFragment(getResources().getString(R.string.important_information), validatedDevice.getDeviceFlashMessage().getFlashText(), null, false, null, null, null,
                                                null, null, false, null, null, null, getResources().getString(R.string.continue_button), null, null, null);
                                        invalidResponse.setCustomDialogFragmentListener(coldFlashListener);
                                        invalidResponse.show(getSupportFragmentManager(), "Success Response");

                                    }
                                } else {
                                    goToActivationFlow();
                                }
                            }
                        } else {
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90240, null, null, getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(gotoByopStartListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");

                        }
                    } else {
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(responseServiceQualification.getStatus().getResponseCode()), responseServiceQualification.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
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
    }

    /**
     * Handles the device-validation reply. On success it sets validatedDevice and either chains
     * the qualification request or branches on the flash message.
     */
    private class ValidateDeviceListener implements RequestListener<String> {
        private String imeiMeidNumber;

        public ValidateDeviceListener(String imeiMeidNumber) {
            this.imeiMeidNumber = imeiMeidNumber;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Same failure mapping as the qualification listener: codes of -10 and below are
            // silent, and -1 becomes 90015.
            pd.stopCustomProgressDialog();
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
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
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                // Unlike the qualification listener, a null body here shows a 90014 dialog with
                // errorListener, whose left button finishes the activity.
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");

            } else {
                tfLogger.add(this.getClass().toString(), " performValidateDeviceRequest: onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseValidatedDevice validatedDeviceResponse = mapper.readValue(result, ResponseValidatedDevice.class);
                    if (validatedDeviceResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Called on the parsed reply before the device is read from it with
                        // getResponse.
                        validatedDeviceResponse.validateValidatedDevice();
                        validatedDevice = validatedDeviceResponse.getResponse();
                        // The device is accepted only with a non-empty ESN and a status of
                        // DEVICE_NEW, DEVICE_USED, DEVICE_REFURBISH or DEVICE_PASTDUE. Any other
                        // status shows 90210 with the server's description and
                        // gotoActivationStartListener.
                        if (!validatedDevice.getDeviceEsn().isEmpty() && (validatedDevice.getDeviceStatus().equals("DEVICE_NEW") || validatedDevice.getDeviceStatus().equals("DEVICE_USED") || validatedDevice.getDeviceStatus().equals("DEVICE_REFURBISH") || validatedDevice.getDeviceStatus().equals("DEVICE_PASTDUE"))) {
                            // Coming from SIM collection, a SIM serial should already be in the
                            // holder, so compatibility is checked with the typed number as the
                            // handset serial. Other callers go straight to the flash-message
                            // handling.
                            if (callingActivity.equals("ByopSimCollectionActivity")) {
                                performSimEsnCompatibilityNapRequest(imeiMeidNumber, activationRequestDataHolder.getActivationSimCardSerialNumber(),
                                        activationRequestDataHolder.getActivationZipCode());
                            } else {
                                if (validatedDevice.getDeviceFlashMessage() != null) {
                                    if (validatedDevice.getDeviceFlashMessage().getFlashHot()) {
                                        CustomDialogFragment invalidResponse = new CustomDialogFragment(getResources().getString(R.string.important_information), validatedDevice.getDeviceFlashMessage().getFlashText(), null, false, null, null, null,
                                                null, null, false, null, null, null, getResources().getString(R.string.finish_button), null, null, null);
                                        invalidResponse.setCustomDialogFragmentListener(hotFlashListener);
                                        invalidResponse.show(getSupportFragmentManager(), "Success Response");

                                    } else {
                                        CustomDialogFragment invalidResponse = new CustomDialogFragment(getResources().getString(R.string.important_information), validatedDevice.getDeviceFlashMessage().getFlashText(), null, false, null, null, null,
                                                null, null, false, null, null, null, getResources().getString(R.string.continue_button), null, null, null);
                                        // The cold flash here uses coldFlashNoSimListener because
                                        // no SIM has been checked on this path yet.
                                        invalidResponse.setCustomDialogFragmentListener(coldFlashNoSimListener);
                                        invalidResponse.show(getSupportFragmentManager(), "Success Response");

                                    }
                                } else {
                                    goToActivationFlow();
                                }
                            }
                        } else {
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90210, validatedDeviceResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(gotoActivationStartListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");

                        }
                    } else {
                        tfLogger.add(this.getClass().toString(), " performValidateDeviceRequest: onRequestSuccess", "Response Type: " + validatedDeviceResponse.getCommon().getResponseType());
                        // A non-success reply's code is parsed as an integer; a non-numeric code
                        // throws into the catch below and shows 90014.
                        int responseCode = Integer.parseInt(validatedDeviceResponse.getCommon().getResponseCode());

                        switch (responseCode) {
                            // Code 10100 is not treated as an error: the typed number becomes the
                            // holder's ESN and BYOPProcessingActivity opens. The
                            // "byop_fast_track_activation" flag is added only for the fast-track
                            // caller.
                            case 10100:
                                activationRequestDataHolder.setActivationElectronicSerialNumber(imeiMeidNumber);
                                Intent intent = new Intent(context, BYOPProcessingActivity.class);
                                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                if (callingActivity.equals("ActivationFastTrackActivity")){
                                    intent.putExtra("byop_fast_track_activation", true);
                                }
                                startActivity(intent);
                                break;


                            // Every other code shows its own number and the server's description
                            // with errorListener.
                            default:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, validatedDeviceResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }

    }

    /**
     * Requires validatedDevice to be set. It copies the SIM carrier when a SIM exists, plus the
     * ESN and device, into the holder, then chooses the next screen. The holder goes with every
     * intent it starts.
     */
    private void goToActivationFlow() {
        if (validatedDevice.getSim() != null) {
            activationRequestDataHolder.setActivationCarrier(validatedDevice.getSim().getCarrier());
        }
        activationRequestDataHolder.setActivationElectronicSerialNumber(validatedDevice.getDeviceEsn());
        activationRequestDataHolder.setValidatedESN(validatedDevice);

        // Same account check as in the qualification listener; it reads the device just stored
        // into the holder and blocks with 90350 before any routing.
        if ((GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") || GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE"))
                && activationRequestDataHolder.getFlowScenarioAddToNewGroup()
                && ((activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equals("VALID_ACCOUNT") && !activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId().equals(activationRequestDataHolder.getGroupAccountId()))
                || (activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equals("DUMMY_ACCOUNT") && activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountDeviceCount() <= 1 && !activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId().equals(activationRequestDataHolder.getGroupAccountId())))) {

            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90350, null, null, getResources().getString(R.string.ok));
            errorDialog.setCustomDialogFragmentListener(errorListener);
            genericErrorDialogCommit(errorDialog, "Error on Response");

        } else if ((validatedDevice.isSimRequired() && validatedDevice.getSim() != null && !validatedDevice.getSim().getStatus().equals("SIM RESERVED") && !validatedDevice.getSim().getStatus().equals("SIM NEW")) || (validatedDevice.isSimRequired() && validatedDevice.getSim() == null)) {
            if (activationRequestDataHolder.getActivationSimCardSerialNumber() == null || activationRequestDataHolder.getActivationSimCardSerialNumber().isEmpty()) {
                Intent intent = new Intent(context, CollectSimcardActivity.class);
                intent.putExtra("Calling_Activity", "ByopImeiMEidEntryActivity");
                intent.putExtra("VALIDATE_DEVICE", validatedDevice);
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);
            } else if ((validatedDevice.getDeviceStatus().equals("DEVICE_USED") || validatedDevice.getDeviceStatus().equals("DEVICE_PASTDUE")) && validatedDevice.isReservedLine()) {
                Intent intent = new Intent(context, CollectAndCheckMinActivity.class);
                intent.putExtra("Calling_Activity", "ByopImeiMEidEntryActivity");
                intent.putExtra("IS_LAYOUT_REQUIRED", false);
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);
            } else if ((validatedDevice.getDeviceStatus().equals("DEVICE_NEW") || validatedDevice.getDeviceStatus().equals("DEVICE_REFURBISH")) && validatedDevice.isReservedLine()) {
                Intent intent = new Intent(context, CollectAndCheckMinActivity.class);
                intent.putExtra("Calling_Activity", "ByopImeiMEidEntryActivity");
                intent.putExtra("IS_LAYOUT_REQUIRED", true);
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);
            } else if (validatedDevice.getDeviceType().equals("SMARTPHONE") || validatedDevice.getDeviceType().equals("BYOP") || validatedDevice.getDeviceType().equals("FEATURE_PHONE") || validatedDevice.getDeviceType().equals("HOMEPHONE") || validatedDevice.getDeviceType().equals("HOME_CENTER")) {
                Intent intent = new Intent(context, ActivationTypeActivity.class);
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, CollectZipActivity.class);
                intent.putExtra("Calling_Activity", "ByopImeiMEidEntryActivity");
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);
            }
        } else {
            // With no SIM to collect, the same four-way routing applies, ordered by reserved line
            // first and then device type.
            if ((validatedDevice.getDeviceStatus().equals("DEVICE_USED") || validatedDevice.getDeviceStatus().equals("DEVICE_PASTDUE")) && validatedDevice.isReservedLine()) {
                Intent intent = new Intent(context, CollectAndCheckMinActivity.class);
                intent.putExtra("Calling_Activity", "ByopImeiMEidEntryActivity");
                intent.putExtra("IS_LAYOUT_REQUIRED", false);
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);
            } else if ((validatedDevice.getDeviceStatus().equals("DEVICE_NEW") || validatedDevice.getDeviceStatus().equals("DEVICE_REFURBISH")) && validatedDevice.isReservedLine()) {
                Intent intent = new Intent(context, CollectAndCheckMinActivity.class);
                intent.putExtra("Calling_Activity", "ByopImeiMEidEntryActivity");
                intent.putExtra("IS_LAYOUT_REQUIRED", true);
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);
            } else if (validatedDevice.getDeviceType().equals("SMARTPHONE") || validatedDevice.getDeviceType().equals("BYOP") || validatedDevice.getDeviceType().equals("FEATURE_PHONE") || validatedDevice.getDeviceType().equals("HOMEPHONE") || validatedDevice.getDeviceType().equals("HOME_CENTER")) {
                Intent intent = new Intent(context, ActivationTypeActivity.class);
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, CollectZipActivity.class);
                intent.putExtra("Calling_Activity", "ByopImeiMEidEntryActivity");
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(intent);
            }
        }
    }

    /**
     * Opened by the clickable span in the terms text. It passes HomeActivity's class name as the
     * parent, the terms title, the link from CommonUIGlobalValues, and an action-bar flag to
     * WebViewActivity.
     */
    public void termsandConditionsUrl() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
        intent.putExtra("Title", getResources().getString(R.string.terms_conditions));
        intent.putExtra("web view url", CommonUIGlobalValues.getActivationTermsLink());
        intent.putExtra("WEBVIEW_ACTIONBAR", true);
        startActivity(intent);
    }

    public void displayGroupSummaryIfConditionsMet(){
        if (GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") && !activationRequestDataHolder.getGroupGroupId().isEmpty() && activationRequestDataHolder.getGroupNumberOfAdds() > 0 && activationRequestDataHolder.getGroupNumberOfLines() > 1) {
            Bundle bundle = new Bundle();
            // The fragment gets the holder through its arguments, and replace puts it into the
            // container, which is made visible first.
            bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);
            GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
            groupSummaryFragment.setArguments(bundle);
            groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
            groupSummaryFrameLayout.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, groupSummaryFragment, "groupSummaryTAG").commit();
        }
    }

    /**
     * Lets GroupSummaryFragment show its error dialogs through this activity's
     * genericErrorDialogCommit.
     */
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag) {
        genericErrorDialogCommit(genericErrorDialogFragment, tag);
    }

    /**
     * Forwards the fragment's failed result and exception to this activity's writeToCrashlytics.
     */
    @Override
    public void handleWriteToCrashLytics(String result, Exception e) {
        writeToCrashlytics(result,e);
    }

    /**
     * Gives the fragment the same failure-code mapping that this activity's own request listeners
     * use.
     */
    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceExcpetion){
        return requestFailureExceptionCheck(spiceExcpetion);
    }

    /**
     * Exposes this activity's logger so the fragment's log entries go to the same logger.
     */
    @Override
    public SelnoniaLogger getTfLogger() {
        return tfLogger;
    }
}
