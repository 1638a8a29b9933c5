/*
 * Collects a SIM card number, then asks the server through a RoboSpice service qualification
 * request whether that SIM works with the handset serial already stored in the
 * ActivationRequestDataHolder. On success it moves the activation flow to the next screen. Intent
 * extras fill three fields that the response listener reads later: the holder ("DATA_HOLDER"), the
 * validated Device ("VALIDATE_DEVICE") and the caller name ("Calling_Activity"). The submit button
 * runs validateFormData and then performValidateSimEsnCompatibilityRequest, which starts the
 * progress dialog pd. ValidateSimEsnCompatibilityListener stops pd in both callbacks, parses the
 * JSON reply and either routes onward or shows a GenericErrorDialogFragment that is dismissed
 * through errorListener.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPActiveDeviceDisclaimerActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualification;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Location;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PostalAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedResources;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonRequestServiceQualification;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

public class CollectSimcardActivity extends BaseUIActivity {

    private EditText enterSimEdt;
    private TextView textDescripton;
    private ImageView helpSimCard;
    private Button enterSimBtn;
    private Context context;
    private ActivationRequestDataHolder activationRequestDataHolder;
    private CustomProgressDialog pd;
    private String actionBarTitle;
    private Device device;
    private String callingActivity;

    protected String deviceNickName;
    protected String esn, simMdn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collect_simcard);

        context = this;

        actionBarTitle = getResources().getString(R.string.simCardNumber);

        setActionBarToolBar(actionBarTitle);

        // Without extras all three fields stay null; both the request and the response routing
        // read them, so callers are expected to supply them.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
            device = extras.getParcelable("VALIDATE_DEVICE");
            callingActivity = extras.getString("Calling_Activity");
        }

        initializeVariables();
    }

    private void initializeVariables() {
        enterSimEdt = findViewById(R.id.Entersim_edt);
        textDescripton = findViewById(R.id.textDescripton);
        enterSimBtn = findViewById(R.id.enter_sim_btn);
        helpSimCard = findViewById(R.id.help_need_sim_card);
        helpSimCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This help dialog passes a single nano SIM drawable and no captions, with the
                // close text as its one button label.
                CustomDialogFragment helpBox = new CustomDialogFragment(getResources().getString(R.string.sim_help_dialog_title), null, null, false, null, null, null, null, null, false, null, null, null, null, getResources().getString(R.string.close_button), null, null, null, ContextCompat.getDrawable(context, R.drawable.ic_vrz_compatible_nano_sim),  null, null);
                helpBox.setCustomDialogFragmentListener(helpBoxListener);
                helpBox.show(getSupportFragmentManager(), null);

            }
        });
        enterSimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A failed check has already toasted the prompt, so nothing is sent; otherwise the
                // network request starts.
                if (validateFormData()) {
                   performValidateSimEsnCompatibilityRequest();
                }
            }
        });

    }

    /**
     * Builds a "TECHNOLOGY" service qualification request that pairs the entered SIM with the
     * handset serial and adds a zip code location. It runs the request on the application's shared
     * SpiceManager, and the reply arrives in ValidateSimEsnCompatibilityListener.
     */
    private void performValidateSimEsnCompatibilityRequest() {
        tfLogger.add(getClass().toString(), "performValidateSimEsnCompatibilityRequest", "TECHNOLOGY");
        // pd is kept in a field so both listener callbacks can stop it; a new one is created on
        // every submit.
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        CommonRequestServiceQualification request = new CommonRequestServiceQualification();

        request.requestBuilderforServiceQualification(null, "TECHNOLOGY");

        ArrayList<RelatedResources> relatedResourcesArrayList = new ArrayList<>();

        // Two resources are sent in this order: the typed SIM with name "serialNumber" and type
        // "SIM_CARD", then the holder's electronic serial number with name "productSerialNumber"
        // and type "HANDSET".
        RelatedResources relatedResourcesObj1 = new RelatedResources();
        relatedResourcesObj1.setSerialNumber(enterSimEdt.getText().toString());
        relatedResourcesObj1.setName("serialNumber");
        relatedResourcesObj1.setType("SIM_CARD");
        relatedResourcesArrayList.add(relatedResourcesObj1);
        RelatedResources relatedResourcesObj2 = new RelatedResources();
        relatedResourcesObj2.setSerialNumber(activationRequestDataHolder.getActivationElectronicSerialNumber());
        relatedResourcesObj2.setName("productSerialNumber");
        relatedResourcesObj2.setType("HANDSET");
        relatedResourcesArrayList.add(relatedResourcesObj2);
        request.setRelatedResources(relatedResourcesArrayList);
        Location locationObj = new Location();
        // The zip check below treats null and empty alike, so only a non-empty collected zip is
        // sent as is.
        PostalAddress postalAddressObj = new PostalAddress();

        // Fall back to a default zip code when none was collected
        if (activationRequestDataHolder.getActivationZipCode() != null && !activationRequestDataHolder.getActivationZipCode().isEmpty()) {
            postalAddressObj.setZipcode(activationRequestDataHolder.getActivationZipCode());
        } else {
            postalAddressObj.setZipcode("33178");
        }
        locationObj.setPostalAddress(postalAddressObj);
        request.setLocation(locationObj);
        request.setPriority(50);
        // With a null retry policy RoboSpice does not retry, so a failed call goes straight to
        // onRequestFailure.
        request.setRetryPolicy(null);

        MyApplication.getInstance().getSpiceManager().execute(request, new ValidateSimEsnCompatibilityListener());


    }
    private boolean validateFormData() {
        boolean success = true;
        if (enterSimEdt.getText().toString().isEmpty()) {
            ToastMessage(getResources().getString(R.string.enter_sim_card_number));
            return false;
        }


        return success;
    }

    public void ToastMessage(String message) {
        CustomToast.toastNow(getApplicationContext(), message, true);
    }

    private final CustomDialogFragment.CustomDialogFragmentListener helpBoxListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

    /**
     * Receives the raw response body as a String; the JSON parsing happens in onRequestSuccess
     * rather than in the request.
     */
    private class ValidateSimEsnCompatibilityListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // pd is stopped first in both callbacks, so the spinner is gone before any error
            // dialog or navigation.
            pd.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());

            // requestFailureExceptionCheck maps the exception to an int. Values of -10 or below
            // show no dialog here, -1 becomes code 90015, and any other value above -10 is used as
            // the dialog code unchanged. For example, -1 shows 90015, 0 shows 0 and -12 shows
            // nothing.
            int exceptionResult = requestFailureExceptionCheck(spiceException);
            // RequestFailed
            if (exceptionResult > -10) {
                if (exceptionResult == -1) {
                    exceptionResult = 90015;
                }

                GenericErrorDialogFragment frag = new GenericErrorDialogFragment(exceptionResult, null, null, getResources().getString(R.string.ok));
                frag.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(frag, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(final String result) {
            pd.stopCustomProgressDialog();

            // A null body goes to doNothingErrorDialog with code 90014 rather than to the
            // errorListener-based dialog used for the other errors.
            if (result == null) {
                //Invalid Response
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper objectmapper = new ObjectMapper();
                // Disabling FAIL_ON_UNKNOWN_PROPERTIES makes Jackson ignore JSON fields that
                // ResponseServiceQualification does not declare instead of throwing.
                objectmapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    ResponseServiceQualification responseServiceProviderConfig = objectmapper.readValue(result, ResponseServiceQualification.class);

                    // Two checks gate success: the status type must equal ResponseStatus.SUCCESS,
                    // and the qualification result must then be exactly the lowercase string
                    // "qualified"; any other result shows code 90295.
                    if (responseServiceProviderConfig.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {

                        if (responseServiceProviderConfig.getResponse().getQualificationResult().equals("qualified")) {

                            // The SIM is saved into the holder before routing so that every next
                            // screen receives it inside "DATA_HOLDER".
                            activationRequestDataHolder.setActivationSimCardSerialNumber(enterSimEdt.getText().toString());

                            // Branches are tried in order and the first match wins; if none
                            // matches, no activity starts and this screen stays open. The
                            // disclaimer route needs "ByopImeiMEidEntryActivity" as caller,
                            // carrier "VZW" or "SPT", status "DEVICE_NEW" and no SIM on the
                            // device. For example, a new, unreserved "SMARTPHONE" device coming
                            // from any other caller falls through to ActivationTypeActivity.
                            if (callingActivity.equals("ByopImeiMEidEntryActivity") && (activationRequestDataHolder.getActivationCarrier().equals("VZW") || activationRequestDataHolder.getActivationCarrier().equals("SPT"))
                                    && device.getDeviceStatus().equals("DEVICE_NEW") && device.getSim() == null) {
                                Intent intent = new Intent(context, BYOPActiveDeviceDisclaimerActivity.class);
                                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                startActivity(intent);

                            } else if ((device.getDeviceStatus().equals("DEVICE_USED") || device.getDeviceStatus().equals("DEVICE_PASTDUE")) && device.isReservedLine()) {

                                // Used or past-due devices with a reserved line go to
                                // CollectAndCheckMinActivity with IS_LAYOUT_REQUIRED false; the
                                // next branch sends new or refurbished reserved devices there with
                                // true.
                                Intent intent = new Intent(context, CollectAndCheckMinActivity.class);
                                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                intent.putExtra("Calling_Activity", "CollectSimcardActivity");
                                intent.putExtra("VALIDATE_DEVICE", device);
                                intent.putExtra("IS_LAYOUT_REQUIRED", false);
                                startActivity(intent);

                            } else if ((device.getDeviceStatus().equals("DEVICE_NEW") || device.getDeviceStatus().equals("DEVICE_REFURBISH")) && device.isReservedLine()) {

                                Intent intent = new Intent(context, CollectAndCheckMinActivity.class);
                                intent.putExtra("Calling_Activity", "CollectSimcardActivity");
                                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                intent.putExtra("VALIDATE_DEVICE", device);
                                intent.putExtra("IS_LAYOUT_REQUIRED", true);
                                startActivity(intent);

                            } else if (device.getDeviceType().equals("SMARTPHONE") ||
                                    device.getDeviceType().equals("FEATURE_PHONE") ||
                                    device.getDeviceType().equals("HOMEPHONE")) {

                                Intent intent = new Intent(context, ActivationTypeActivity.class);
                                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                intent.putExtra("VALIDATE_DEVICE", device);
                                startActivity(intent);
                            } else if (device.getDeviceType().equals("BYOP") || device.getDeviceType().equals("HOTSPOT") || device.getDeviceType().equals("CAR_CONNECT")) {

                                // BYOP, hotspot and car-connect device types go to zip collection,
                                // with this activity's name passed as the caller.
                                Intent intent = new Intent(context, CollectZipActivity.class);
                                intent.putExtra("Calling_Activity", "CollectSimcardActivity");
                                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                intent.putExtra("VALIDATE_DEVICE", device);
                                startActivity(intent);
                            }

                        } else {

                            // SIM is not qualified for this device
                            GenericErrorDialogFragment frag = new GenericErrorDialogFragment(90295, null, null, getResources().getString(R.string.ok));
                            frag.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(frag, "Error on Response");
                        }
                    } else {
                        // A non-success status shows the server's own code and description. The
                        // code string goes through Integer.parseInt, so a non-numeric code throws
                        // and ends in the catch below with code 90014.
                        GenericErrorDialogFragment frag = new GenericErrorDialogFragment(Integer.parseInt(responseServiceProviderConfig.getStatus().getResponseCode()), responseServiceProviderConfig.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        frag.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(frag, "Error on Response");
                    }

                } catch (Exception e) {

                    // Any exception thrown in the try block, whether from Jackson, a null field in
                    // the reply or parseInt, shows code 90014 and sends the raw body with the
                    // exception to Crashlytics.
                    GenericErrorDialogFragment frag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    frag.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(frag, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }

    }

    /**
     * Error dialogs close only through the right button; the left callback does nothing.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };
}
