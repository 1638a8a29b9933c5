/*
 * Collects a 15-character airtime PIN, and optionally a promotion code, for an activation whose
 * data holder arrives in the launching intent under "DATA_HOLDER". A promotion code can be checked
 * by a promotion validation request, from the dialog or from Continue. The PIN is then checked by
 * a service qualification request, which also lists the SIM card and handset serials when the
 * holder has them. On a qualified and eligible answer, the holder gets the PIN, promotion code and
 * line counts and is returned as the activity result. Both requests run through the application's
 * spice manager, share one progress dialog field and report problems through error dialog
 * fragments. performNextFlag decides whether a successful promotion check goes on to the PIN
 * check.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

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
import com.selnonia.generic.myaccountlibrary.restpojos.RequestValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualification;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedResources;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonRequestServiceQualification;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidatePromotionsRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also implements the network handling listener declared by GroupSummaryFragment, forwarding each
 * callback to a helper inherited from BaseUIActivity.
 */
public class CollectPinActivity extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener {
    /**
     * Log tag taken from the runtime class name and used by the PIN listener's failure log; the
     * other log calls inside the listeners use the inner listener class's own
     * getClass().toString().
     */
    private final String TAG = getClass().getName();
    private EditText airtimePin_edt;
    private EditText promoCode_edt;
    private Button continue_btn;
    private Context context;
    /**
     * Holds the progress dialog of the latest request; each request method overwrites it, and each
     * listener callback stops whichever dialog it holds at that moment.
     */
    private CustomProgressDialog pd;
    private FrameLayout groupSummaryFrameLayout;
    private ActivationRequestDataHolder activationRequestDataHolder;
    private HashMap<String, String> orderItemsMap;

    private String actionBarTitle;
    /**
     * One dialog instance created with the activity and reused each time the promotion field is
     * tapped; a successful dialog-path validation dismisses it.
     */
    private CustomDialogFragment enterPromoCode = new CustomDialogFragment();
    /**
     * Set only when the dialog's positive button is pressed, and read later by the promotion
     * listener on the dialog path.
     */
    private EditText dialogPromoCode;
    /**
     * Static, so it belongs to the class rather than this activity instance. It holds the PIN that
     * was in the PIN field when the promotion dialog was last opened. It is null until then, so
     * Continue validates any typed code until the dialog has been opened.
     */
    private static String selectedPinForPromo;
    /**
     * True when Continue started the promotion validation, so a successful answer goes straight on
     * to the PIN check. False on the dialog path, where success only dismisses the dialog and
     * fills the form field. The flag is set after the request is submitted and read only when the
     * response is delivered.
     */
    private boolean performNextFlag = false;

    /**
     * Kept from the last qualified service qualification answer; its allowed capacity and
     * eligibility values are copied into the data holder.
     */
    private ResponseServiceQualification.ServiceQualificationResponse serviceQualificationResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeVariables looks up its views.
        setContentView(R.layout.activity_collect_pin);
        actionBarTitle = getResources().getString(R.string.enter_pin_title);

        this.setActionBarToolBar(actionBarTitle);
        context = this;

        // Read before initializeVariables and the group summary check, because both use the
        // holder.
        activationRequestDataHolder = getIntent().getExtras().getParcelable("DATA_HOLDER");

        initializeVariables();

        // Runs after the holder is loaded, since its conditions read the holder's group fields.
        displayGroupSummaryIfConditionsMet();
    }

    private void initializeVariables() {
        airtimePin_edt = (EditText) findViewById(R.id.pin_number_edt);
        promoCode_edt = (EditText) findViewById(R.id.promocode_edt);

        continue_btn = (Button) findViewById(R.id.continue_pin_btn);
        orderItemsMap = new HashMap<>();
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the PIN field holds exactly 15 characters.
                if (validateFormData()) {
                    // Validates the promotion code first only when the field is shown, promotion
                    // codes are enabled, the field is non-empty and the PIN differs from the
                    // recorded one; otherwise the PIN check runs directly. Example: the dialog was
                    // opened with PIN P, so Continue with P goes straight to the PIN check, but
                    // after changing the PIN to Q the code in the field is validated again.
                    if (promoCode_edt.getVisibility() == View.VISIBLE && CommonUIGlobalValues.isPromoCodes() && !promoCode_edt.getText().toString().isEmpty() && !airtimePin_edt.getText().toString().equals(selectedPinForPromo)) {
                        validatePromo(promoCode_edt.getText().toString());
                        performNextFlag = true;
                    } else {
                        performValidatePinRequest();
                    }
                }
            }
        });

        // The promotion field is made visible, and given its tap handler, only when promotion
        // codes are enabled; otherwise its visibility is not changed here.
        if (CommonUIGlobalValues.isPromoCodes()) {
            promoCode_edt.setVisibility(View.VISIBLE);
            promoCode_edt
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same 15-character rule as validateFormData, so the dialog never
                            // opens for a short PIN.
                            if (airtimePin_edt.getText().length() != 15) {
                                CustomToast.toastNow(context, getResources().getString(R.string.invalid_pin_msg), true);
                                return;
                            }
                            // Recorded before the dialog opens, whether or not a code is later
                            // submitted or accepted.
                            selectedPinForPromo = airtimePin_edt.getText().toString();
                            // Passes the title, message, hint, input mode "ALPHA_NUMBER" and the
                            // cancel and submit labels; every other argument is null or false.
                            enterPromoCode.setCustomDialogFields(
                                    getResources().getString(R.string.alertTitlePromotionCode),
                                    getResources().getString(R.string.enterPromoCode),
                                    null,
                                    false,
                                    getResources().getString(R.string.promoCodeHint),
                                    null,
                                    "ALPHA_NUMBER",
                                    null,
                                    null,
                                    false,
                                    null,
                                    null,
                                    null,
                                    getResources().getString(R.string.cancel),
                                    getResources().getString(R.string.alertSubmit),
                                    null,
                                    null);
                            // The listener is set again on every tap, before the dialog is shown.
                            enterPromoCode.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener() {
                                @Override
                                public void onDialogLeftNegativeClick(DialogFragment dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onDialogRightPositiveClick(DialogFragment dialog) {
                                    // The code is read from the dialog's body EditText at the
                                    // moment Submit is pressed, looked up through the dialog that
                                    // is showing.
                                    dialogPromoCode = (EditText) enterPromoCode.getDialog().findViewById(R.id.custom_dialog_body_et);
                                    // An empty entry closes the dialog and clears the form field
                                    // instead of sending a request.
                                    if (!dialogPromoCode.getText().toString().isEmpty()) {
                                        validatePromo(dialogPromoCode.getText().toString());
                                    } else {
                                        dialog.dismiss();
                                        promoCode_edt.setText("");
                                    }
                                    // Marks this as the dialog path, so the promotion listener
                                    // fills in the form field rather than going on to the PIN
                                    // check.
                                    performNextFlag = false;
                                }
                            });
                            enterPromoCode.show(getSupportFragmentManager(), null);
                        }
                    });
        }
    }

    /*
            validate the PIN
         */
    private boolean validateFormData() {
        // Length counts every character, spaces included, so a PIN padded with spaces must still
        // total 15 even though the qualification request trims it. Example: a 14-digit entry shows
        // the invalid PIN toast and returns false.
        boolean valid = true;
        if (airtimePin_edt.getText().length() != 15) {
            CustomToast.toastNow(context, getResources().getString(R.string.invalid_pin_msg), true);
            valid = false;
        }
        return valid;
    }

    //Calls server for validating promo code
    private void validatePromo(String promoCode) {
        // The cart carries only the PIN card, taken untrimmed from the PIN field.
        RequestValidatePromotions.ValidatePromotionRequest.Cart cart = new RequestValidatePromotions.ValidatePromotionRequest.Cart();
        cart.setPinCard(airtimePin_edt.getText().toString());
        String transactionType = RequestValidatePromotions.PROMOTION_VALIDATION_TYPE_REDEMPTION;
        // Sent as a redemption for the handset serial from the data holder, with no MIN and no
        // amount.
        performPromotionCodeValidationRequest(activationRequestDataHolder.getActivationElectronicSerialNumber(), null, promoCode, transactionType, null, cart);
    }

    /*
     Checks the entered PIN against the SIM card and handset through the service qualification request
     */
    private void performValidatePinRequest() {
        tfLogger.add(getClass().toString(), "performValidatePinRequest", " ");
        // Started before the request and stopped by ValidatePinListener on both success and
        // failure.
        pd = new CustomProgressDialog(this, true);
        pd.startCustomProgressDialog();
        CommonRequestServiceQualification request = new CommonRequestServiceQualification();
        request.requestBuilderforServiceQualification(null, "SERVICE_COMPATIBILITY");

        // Built in a fixed order: a SIM card entry if a SIM serial is known, a handset entry if a
        // handset serial is known, then always the airtime card. Example: with only a handset
        // serial the list is HANDSET then AIRTIME_CARD.
        ArrayList<RelatedResources> relatedResourcesArrayList = new ArrayList<RelatedResources>();
        if (activationRequestDataHolder.getActivationSimCardSerialNumber() != null) {
            RelatedResources relatedResourcesObj = new RelatedResources();
            relatedResourcesObj.setSerialNumber(activationRequestDataHolder.getActivationSimCardSerialNumber());
            relatedResourcesObj.setName("serialNumber");
            relatedResourcesObj.setType("SIM_CARD");
            relatedResourcesArrayList.add(relatedResourcesObj);
        }
        if (activationRequestDataHolder.getActivationElectronicSerialNumber() != null) {
            RelatedResources relatedResourcesObj = new RelatedResources();
            relatedResourcesObj.setSerialNumber(activationRequestDataHolder.getActivationElectronicSerialNumber());

            relatedResourcesObj.setName("productSerialNumber");
            relatedResourcesObj.setType("HANDSET");
            relatedResourcesArrayList.add(relatedResourcesObj);
        }

        //pin
        RelatedResources relatedResourcesObj = new RelatedResources();
        // The PIN goes in as a product identifier with surrounding whitespace trimmed, while the
        // serial entries set a serial number and a name instead.
        relatedResourcesObj.setProductIdentifier(airtimePin_edt.getText().toString().trim());
        relatedResourcesObj.setType("AIRTIME_CARD");
        relatedResourcesArrayList.add(relatedResourcesObj);

        request.setRelatedResources(relatedResourcesArrayList);
        // Both server calls in this class use priority 50 and a null retry policy before being
        // executed.
        request.setPriority(50);

        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager()
                .execute(request, new ValidatePinListener());
    }

    /**
     * Only validatePromo calls this, always with a null min. The transactionAmount argument is
     * only logged; the request receives null in that position.
     */
    private void performPromotionCodeValidationRequest(String esn, String min, String promotionCode, String transactionType, String transactionAmount, RequestValidatePromotions.ValidatePromotionRequest.Cart cart) {
        tfLogger.add(getClass().toString(), "performPromotionCodeValidationRequest", " esn: " + esn + " min: " + min + " promotionCode: " + promotionCode + " transactionType: " + transactionType + " transactionAmount: " + transactionAmount + " cart: " + cart.toString());
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        ValidatePromotionsRequest request = new ValidatePromotionsRequest(esn, min, promotionCode, transactionType, null, cart);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new PromotionCodeValidationListener());
    }

    /**
     * Returns the updated holder under the same "DATA_HOLDER" key it arrived with, using result
     * code 51, then closes the screen.
     */
    private void returnPinResult(ActivationRequestDataHolder activationRequestDataHolder) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        setResult(51, resultIntent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves with result code 53 and no data intent, so the caller gets no updated
        // holder.
        setResult(53, null);
        this.finish();
    }

    /**
     * Handles the service qualification answer; RoboSpice delivers these callbacks on the main
     * thread, so they touch views and dialogs directly.
     */
    private class ValidatePinListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());

            // The inherited check turns the exception into a code. Only codes above -10 produce a
            // dialog here, and -1 is shown as 90015. Example: -1 becomes a 90015 dialog, while -10
            // or lower shows nothing from this listener.
            int responseCode = requestFailureExceptionCheck(spiceException);

            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;

                GenericErrorDialogFragment requestFailed =
                        new GenericErrorDialogFragment(
                                responseCode,
                                null,
                                null,
                                getResources().getString(R.string.ok));
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            // A null body goes to the inherited doNothingErrorDialog with 90014 rather than to a
            // dialog built here.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra server fields do not fail the
                // parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {

                    ResponseServiceQualification responseServiceProviderConfig = mapper.readValue(result, ResponseServiceQualification.class);

                    // Three outcomes show a dialog instead of returning a result: a non-success
                    // status, a qualification result other than "qualified", and an eligibility
                    // other than "true". The last two share code 90295.
                    if (responseServiceProviderConfig.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        if (responseServiceProviderConfig.getResponse().getQualificationResult().equals("qualified")) {
                            serviceQualificationResponse = responseServiceProviderConfig.getResponse();
                            // Called before the allowed capacity and eligibility getters are read
                            // below.
                            serviceQualificationResponse.setServiceCharacteristicsValues();
                            // Stores whatever the promotion field holds, which may be empty.
                            activationRequestDataHolder.setPromoCode(promoCode_edt.getText().toString());
                            activationRequestDataHolder.setAirTimePin(airtimePin_edt.getText().toString().trim());
                            // Both the available and total group line counts come from the same
                            // allowed capacity value. Example: "3" sets both to 3, while a
                            // non-numeric value throws NumberFormatException, which the catch
                            // below turns into a 90014 dialog.
                            activationRequestDataHolder.setGroupNumberOfAvailableLines(Integer.parseInt(serviceQualificationResponse.getAllowedCapacityLines()));
                            activationRequestDataHolder.setGroupNumberOfLines(Integer.parseInt(serviceQualificationResponse.getAllowedCapacityLines()));

                            // Compared as the exact string "true"; any other value, including
                            // "TRUE", shows the 90295 dialog.
                            if (serviceQualificationResponse.getActivationEligible().equals("true"))
                                returnPinResult(activationRequestDataHolder);
                            else {
                                GenericErrorDialogFragment errorDialog =
                                        new GenericErrorDialogFragment(
                                                90295,
                                                null,
                                                null,
                                                getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                            }
                        } else {
                            GenericErrorDialogFragment errorDialog =
                                    new GenericErrorDialogFragment(
                                            90295,
                                            null,
                                            null,
                                            getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    } else {
                        // Shows the server's own code and description; a code that is not an
                        // integer throws and falls into the catch.
                        GenericErrorDialogFragment errorDialog =
                                new GenericErrorDialogFragment(
                                        Integer.parseInt(responseServiceProviderConfig.getStatus().getResponseCode()),
                                        responseServiceProviderConfig.getStatus().getResponseDescription(),
                                        null,
                                        getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                } catch (Exception e) {
                    // Any exception in the block, whether from parsing, a missing status or
                    // response object, or a non-numeric number, ends here with a 90014 dialog.
                    GenericErrorDialogFragment errorDialog =
                            new GenericErrorDialogFragment(
                                    90014,
                                    null,
                                    null,
                                    getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    // The raw response body is reported with the exception after the dialog is
                    // committed.
                    writeToCrashlytics(result, e);
                }
            }
        }
    }

    /**
     * Handles the promotion validation answer for both the dialog path and the Continue path, told
     * apart by performNextFlag.
     */
    private class PromotionCodeValidationListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();

            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;

                // Unlike the PIN listener, this puts the OK label in the third constructor
                // argument and leaves the fourth null.
                GenericErrorDialogFragment requestFailed =
                        new GenericErrorDialogFragment(
                                responseCode,
                                null,
                                getResources().getString(R.string.ok),
                                null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");

            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();

            // A null body shows a 90014 dialog built here, with the OK label in the third
            // argument.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull =
                        new GenericErrorDialogFragment(
                                90014,
                                null,
                                getResources().getString(R.string.ok),
                                null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {

                    ResponseValidatePromotions responseValidatePromotions = mapper.readValue(result, ResponseValidatePromotions.class);
                    if (responseValidatePromotions.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Called on a successful status, before the flag decides what happens
                        // next.
                        responseValidatePromotions.validatePromo();
                        // Dialog path: close the shared dialog and fill the form field.
                        if (!performNextFlag) {
                            enterPromoCode.dismiss();
                            // This copies the code typed in the dialog into the form field. On
                            // the Continue path the form field already holds the validated code.
                            promoCode_edt.setText(dialogPromoCode.getText().toString());
                        }
                        // Continue path: the promotion passed, so the PIN check starts now and its
                        // listener finishes the flow.
                        if (performNextFlag) {
                            performValidatePinRequest();
                        }
                    } else {
                        // A code that is not an integer throws here and is handled by the catch
                        // below.
                        int responseCode = Integer.parseInt(responseValidatePromotions.getCommon().getResponseCode());
                        switch (responseCode) {
                            // Case 10100 and the default case put the OK label in the third
                            // argument, cases 12500 and 12501 put it in the fourth, and every case
                            // shows the server's description.
                            case 10100:
                                GenericErrorDialogFragment errorDialog =
                                        new GenericErrorDialogFragment(
                                                responseCode,
                                                responseValidatePromotions.getCommon().getResponseDescription(),
                                                getResources().getString(R.string.ok),
                                                null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            case 12500:
                                GenericErrorDialogFragment MaxPIN =
                                        new GenericErrorDialogFragment(
                                                responseCode,
                                                responseValidatePromotions.getCommon().getResponseDescription(),
                                                null,
                                                getResources().getString(R.string.ok));
                                MaxPIN.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(MaxPIN, "Error on Response");
                                break;
                            case 12501:
                                GenericErrorDialogFragment notInList =
                                        new GenericErrorDialogFragment(
                                                responseCode,
                                                responseValidatePromotions.getCommon().getResponseDescription(),
                                                null,
                                                getResources().getString(R.string.ok));
                                notInList.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(notInList, "Error on Response");
                                break;
                            default:
                                GenericErrorDialogFragment error =
                                        new GenericErrorDialogFragment(
                                                responseCode,
                                                responseValidatePromotions.getCommon().getResponseDescription(),
                                                getResources().getString(R.string.ok),
                                                null);
                                error.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(error, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    // Any parse or lookup exception shows 90014 with the OK label in the fourth
                    // argument, then reports the raw body.
                    GenericErrorDialogFragment error =
                            new GenericErrorDialogFragment(
                                    90014,
                                    null,
                                    null,
                                    getResources().getString(R.string.ok));
                    error.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(error, "Error on Response");
                    writeToCrashlytics(result, e);
                }

            }
        }
    }

    /**
     * Shows the message through the application context rather than the activity.
     */
    public void ToastMessage(String toastMessage) {
        CustomToast.toastNow(getApplicationContext(), toastMessage, true);
    }

    /**
     * Shared by every error dialog in this class: the left button does nothing and the right
     * button dismisses the dialog.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment
            .CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            //Nothing to do
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * Shows the group summary only when the brand matches the value checked here, the holder has a
     * non-empty group id, at least one add and more than one line. Example: a group with 2 adds
     * but only 1 line shows nothing.
     */
    public void displayGroupSummaryIfConditionsMet() {
        if (GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") && !activationRequestDataHolder.getGroupGroupId().isEmpty() && activationRequestDataHolder.getGroupNumberOfAdds() > 0 && activationRequestDataHolder.getGroupNumberOfLines() > 1) {
            Bundle bundle = new Bundle();
            // The fragment receives the same holder under the same "DATA_HOLDER" key.
            bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);
            GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
            groupSummaryFragment.setArguments(bundle);
            // The container is made visible only on this path, then filled with the fragment under
            // the tag "groupSummaryTAG".
            groupSummaryFrameLayout = (FrameLayout) this.findViewById(R.id.container);
            groupSummaryFrameLayout.setVisibility(View.VISIBLE);
            this.getSupportFragmentManager().beginTransaction().replace(R.id.container, groupSummaryFragment, "groupSummaryTAG").commit();
        }
    }

    /**
     * Each of these listener methods forwards to the matching inherited helper, so the fragment's
     * network handling uses this activity's dialogs, crash reporting, failure check and logger.
     */
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment dialog, String tag) {
        genericErrorDialogCommit(dialog, tag);
    }

    @Override
    public void handleWriteToCrashLytics(String result, Exception exception) {
        writeToCrashlytics(result, exception);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceExcpetion) {
        return requestFailureExceptionCheck(spiceExcpetion);
    }

    @Override
    public SelnoniaLogger getTfLogger() {
        return tfLogger;
    }
}
