/*
 * Collects a US address for a number-port activation, checks the form locally and sends it to an
 * address-validation service through a RoboSpice request. The service's verification level decides
 * the next step. A verified address moves on, multiple matches or an address that needs correction
 * open AddressPortActivity with request code 454, and anything else shows an error dialog.
 * onCreate reads the ActivationRequestDataHolder passed in under "DATA_HOLDER". The response
 * listener and onActivityResult both update that holder, the validated address and the snapshot of
 * typed fields. The holder is then forwarded to ActivationFlowControlActivity.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidateAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ParsedAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ReferenceAddress;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateAddressRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.LibraryConstanstUiArrays;

import java.util.ArrayList;

public class ExternalPortAddressInfoActivity extends BaseUIActivity {
    private final String TAG = getClass().getName();
    private EditText address1_edt, address2_edt, city_edt, zipCode_edt;
    private Spinner stateInputExternalport;

    private String actionBarTitle;
    private Context context;
    private Button continue_btn;

    private ActivationRequestDataHolder activationRequestDataHolder;
    /**
     * Starts as an empty ParsedAddress, so result 103 can fill it from the form even when no
     * server address was stored. The VERIFIED and INTERACTION_REQUIRED responses overwrite it with
     * the server's parsed address.
     */
    private ParsedAddress validatedParsedAddress = new ParsedAddress();
    /**
     * Holds the most recent progress dialog only; each request replaces it, and the listener
     * callbacks stop whichever one is current.
     */
    private CustomProgressDialog pd;
    /**
     * Snapshot of the trimmed form fields, filled only on MULTIPLE and INTERACTION_REQUIRED
     * responses and passed on as the "userEnteredaddress" extra.
     */
    private ParsedAddress userEnteredAddress = new ParsedAddress();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_externalport_addressinfo);
        actionBarTitle = getResources().getString(R.string.address_info_title);
        setActionBarToolBar(actionBarTitle);
        context = this;
        // The launching intent must carry extras with the holder under "DATA_HOLDER"; later steps
        // call methods on it without null checks.
        activationRequestDataHolder = getIntent().getExtras().getParcelable("DATA_HOLDER");
        initializeVariables();
    }

    private void initializeVariables() {
        address1_edt = (EditText) findViewById(R.id.address1_edt);
        address2_edt = (EditText) findViewById(R.id.address2_edt);
        stateInputExternalport = (Spinner) findViewById(R.id.stateInput_externalport);
        city_edt = (EditText) findViewById(R.id.city_edt);
        zipCode_edt = (EditText) findViewById(R.id.zipcode_edt);
        continue_btn = (Button) findViewById(R.id.addressinfo_continue_btn);
        // The spinner must have its adapter before the first click, because validation and the
        // request both read the selected item.
        loadStateAdapter();
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every local check passes; a failed check has
                // already shown its own toast.
                if (validateFormData()) {
                    performValidateAddressRequest();
                }
            }
        });
    }


    private void loadStateAdapter() {
        // Map keys become the state names shown and later sent as stateOrProvince, in the map's
        // own iteration order.
        String[] stateStrings = LibraryConstanstUiArrays.ReturnStatesMap().keySet().toArray(new String[LibraryConstanstUiArrays.ReturnStatesMap().size()]);
        // One extra slot puts the placeholder at index 0 and shifts each state up by one. For
        // example, three keys give [placeholder, k0, k1, k2], and position 2 maps to
        // stateStrings[1].
        String[] stateFullStrings = new String[LibraryConstanstUiArrays.ReturnStatesMap().size() + 1];
        stateFullStrings[0] = "Select State*";
        for (int i = 1; i < stateFullStrings.length; i++)
            stateFullStrings[i] = stateStrings[i - 1];
        CustomSpinnerAdapter stateAdapter = new CustomSpinnerAdapter(getApplicationContext(), R.layout.spinner_list, stateFullStrings);
        stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        stateInputExternalport.setAdapter(stateAdapter);
        stateInputExternalport.setSelection(0);
    }

    @SuppressWarnings("null")
    private boolean validateFormData() {

        boolean valid = false;

        if (address1_edt.getText().toString().isEmpty())
            ToastMessage(getResources().getString(R.string.addressinfo_please_enter_address1));
        else if (city_edt.getText().toString().isEmpty())
            ToastMessage(getResources().getString(R.string.addressinfo_please_enter_city));
        else if (stateInputExternalport.getSelectedItemPosition() == 0 && (stateInputExternalport.getSelectedItem().toString().equals("Select State*")))
            ToastMessage(getResources().getString(R.string.select_state));
        else if (zipCode_edt.getText().toString().isEmpty())
            ToastMessage(getResources().getString(R.string.addressinfo_please_enter_zipcode));

        else if (zipCode_edt.getText().toString().length() < 5)
            ToastMessage(getResources().getString(R.string.addressinfo_please_enter_5_digit_zipcode));
        else valid = true;
        return valid;
    }


    public void performValidateAddressRequest() {
        // The progress dialog is shown before the request is sent and is stopped by either
        // listener callback.
        tfLogger.add(this.getClass().toString(), "performValidateAddressRequest", " ");

        pd = new CustomProgressDialog(ExternalPortAddressInfoActivity.this, true);
        pd.startCustomProgressDialog();
        // Every text field is trimmed before it is sent, the state is the spinner's display text,
        // and the country is fixed to "USA".
        ValidateAddressRequest request = new ValidateAddressRequest().setAddrLine1(getTextFromVIew(address1_edt)).setAddrLine2(getTextFromVIew(address2_edt))
                .setCity(getTextFromVIew(city_edt)).setZipCode(getTextFromVIew(zipCode_edt)).setStateOrProvince(stateInputExternalport.getSelectedItem().toString()).setCountry("USA");
        request.setPriority(50);
        // Priority 50 with a null retry policy is set identically for the ID-based request below.
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new ValidateAddressListener());
    }

    /**
     * Re-runs validation with only the ID of the candidate address the user picked from the
     * multiple-match list (result 101), reusing the same listener.
     */
    public void performValidateAddressIDRequest(String id) {

        try {

            tfLogger.add(this.getClass().toString(), "performValidateAddressIDRequest", id + " ");

            pd = new CustomProgressDialog(ExternalPortAddressInfoActivity.this, true);
            pd.startCustomProgressDialog();
            ValidateAddressRequest request = new ValidateAddressRequest().setId(id);
            request.setPriority(50);
            request.setRetryPolicy(null);
            MyApplication.getInstance().getSpiceManager().execute(request, new ValidateAddressListener());

        } catch (Exception e) {
            // Any exception while building or sending is only logged at debug level; no dialog is
            // shown here.
            Log.d(TAG, "performValidateAddressIDRequest: ");
        }
    }

    /**
     * Receives the raw JSON body as a String and parses it itself, so both request variants share
     * one handling path.
     */
    private class ValidateAddressListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException e) {

            pd.stopCustomProgressDialog();
            tfLogger.add(TAG, "onRequestFailure", e.toString());
            // Codes of -10 or below show no dialog at all. A code of -1 is replaced with 90015, so
            // a -1 failure shows error 90015, while -12 shows nothing.
            int responseCode = requestFailureExceptionCheck(e);
            if (responseCode > -10) {
                if (responseCode == -1) responseCode = 90015;
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                // A null body shows error 90014 without attaching errorListener.
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Ignoring unknown properties lets the response carry extra fields without failing
                // the parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseValidateAddress responseValidateAddress = mapper.readValue(result, ResponseValidateAddress.class);
                    // Only a SUCCESS response type reaches the verification-level branches.
                    // Otherwise the else below parses the server's response code as an int; a
                    // non-numeric code or a null common section throws and falls into the catch,
                    // which shows 90014.
                    if (responseValidateAddress != null && responseValidateAddress.getCommon() != null && responseValidateAddress.getCommon().getResponseType() != null && responseValidateAddress.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        if (responseValidateAddress.getResponse() != null && responseValidateAddress.getResponse().getVerificationLevel() != null && responseValidateAddress.getResponse().getVerificationLevel().equals(ResponseValidateAddress.ValidateAddress.VERIFICATION_LEVEL_VERIFIED)) {
                            // A verified address is stored both here and in the holder before
                            // choosing the next screen.
                            validatedParsedAddress = responseValidateAddress.getResponse().getParsedAddress();
                            activationRequestDataHolder.setPortValidatedAddress(validatedParsedAddress);
                            // For the "AT&T" and "SPRINT" providers an extra address screen
                            // ("MoreAddress") is shown first; every other provider goes straight
                            // on. A null provider throws and ends in the 90014 dialog.
                            if ((activationRequestDataHolder.getPortServiceProvider().equals("AT&T") || activationRequestDataHolder.getPortServiceProvider().equals("SPRINT"))) {
                                showParseAddressView();
                            } else {
                                navigateToPurchaseOptions();
                            }
                        } else if (responseValidateAddress.getResponse() != null && responseValidateAddress.getResponse().getVerificationLevel() != null && responseValidateAddress.getResponse().getVerificationLevel().equals(ResponseValidateAddress.ValidateAddress.VERIFICATION_LEVEL_MULTIPLE)) {
                            // When the candidate list is null or empty, nothing happens: no screen
                            // and no dialog, leaving the user on the form.
                            if (responseValidateAddress.getResponse().getRef() != null && responseValidateAddress.getResponse().getRef().size() > 0) {
                                userEnteredAddress.setAddressLine1(getTextFromVIew(address1_edt));
                                userEnteredAddress.setAddressLine2(getTextFromVIew(address2_edt));
                                userEnteredAddress.setCity(getTextFromVIew(city_edt));
                                userEnteredAddress.setZipCode(getTextFromVIew(zipCode_edt));
                                userEnteredAddress.setStateOrProvince(stateInputExternalport.getSelectedItem().toString());
                                responseValidateAddress.getResponse().getRef();
                                if (responseValidateAddress.getResponse().getRef() != null && responseValidateAddress.getResponse().getRef().size() > 0) {
                                    ArrayList<ReferenceAddress> ref1 = responseValidateAddress.getResponse().getRef();
                                    Intent i = new Intent(ExternalPortAddressInfoActivity.this, AddressPortActivity.class);
                                    i.putExtra("FragmentTag", "AddressListFragment");
                                    i.putExtra("userEnteredaddress", userEnteredAddress);
                                    i.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                    i.putParcelableArrayListExtra("referenceAddress", ref1);
                                    // Request code 454 routes the picked candidate back through
                                    // onActivityResult, where result 101 supplies its ID.
                                    startActivityForResult(i, 454);
                                }
                            }
                        } else if (responseValidateAddress.getResponse() != null && responseValidateAddress.getResponse().getVerificationLevel() != null && responseValidateAddress.getResponse().getVerificationLevel().equals(ResponseValidateAddress.ValidateAddress.VERIFICATION_LEVEL_INTERACTION_REQUIRED)) {
                            // Both the typed fields and the server's suggested address are kept,
                            // so the correction screen can offer either one.
                            userEnteredAddress.setAddressLine1(getTextFromVIew(address1_edt));
                            userEnteredAddress.setAddressLine2(getTextFromVIew(address2_edt));
                            userEnteredAddress.setCity(getTextFromVIew(city_edt));
                            userEnteredAddress.setZipCode(getTextFromVIew(zipCode_edt));
                            userEnteredAddress.setStateOrProvince(stateInputExternalport.getSelectedItem().toString());
                            validatedParsedAddress = responseValidateAddress.getResponse().getParsedAddress();
                            activationRequestDataHolder.setPortValidatedAddress(validatedParsedAddress);
                            showCorrectAddressView();
                        } else {
                            // Any other verification level, including a missing response body,
                            // shows error 90330.
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90330, null, null, getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    } else {
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(responseValidateAddress.getCommon().getResponseCode()), responseValidateAddress.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                } catch (Exception e) {
                    // Parse errors and any runtime exception in the branches above end here,
                    // showing 90014 and logging the raw result with the exception.
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 454 is handled, and any result code other than 101 to 104 is ignored,
        // leaving the user on this form.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 454) {
            String ID;
            switch (resultCode) {
                case 101:
                    // Result 101 carries the ID of the candidate chosen from the list, which is
                    // then validated again by ID.
                    ID = data.getStringExtra("id_at_multiple_address");
                    performValidateAddressIDRequest(ID);
                    break;
                case 102:
                    // Result 102 replaces the whole holder with the one returned by
                    // AddressPortActivity before moving on.
                    activationRequestDataHolder = data.getParcelableExtra("DATA_HOLDER");
                    navigateToPurchaseOptions();
                    break;
                case 103:
                    // Result 103 keeps the user's own typed address: the form values overwrite
                    // whatever server address was stored, then the same provider branch as a
                    // verified response applies.
                    validatedParsedAddress.setAddressLine1(getTextFromVIew(address1_edt));
                    validatedParsedAddress.setAddressLine2(getTextFromVIew(address2_edt));
                    validatedParsedAddress.setCity(getTextFromVIew(city_edt));
                    validatedParsedAddress.setZipCode(getTextFromVIew(zipCode_edt));
                    validatedParsedAddress.setStateOrProvince(stateInputExternalport.getSelectedItem().toString());
                    activationRequestDataHolder.setPortValidatedAddress(validatedParsedAddress);
                    if ((activationRequestDataHolder.getPortServiceProvider().equals("AT&T") || activationRequestDataHolder.getPortServiceProvider().equals("SPRINT"))) {
                        showParseAddressView();
                    } else {
                        navigateToPurchaseOptions();
                    }
                    break;
                // Result 104 moves on with the address already stored in validatedParsedAddress
                // and the holder.
                case 104:
                    if ((activationRequestDataHolder.getPortServiceProvider().equals("AT&T") || activationRequestDataHolder.getPortServiceProvider().equals("SPRINT"))) {
                        showParseAddressView();
                    } else {
                        navigateToPurchaseOptions();
                    }
                    break;
            }
        }
    }


    private void navigateToPurchaseOptions() {
        // Writes this activity's validatedParsedAddress into the holder again, so the address last
        // stored here is the one carried forward, even after result 102 replaced the holder.
        activationRequestDataHolder.setPortValidatedAddress(validatedParsedAddress);
        activationRequestDataHolder.setFlowActionType("PORT");
        Intent intent = new Intent(this, ActivationFlowControlActivity.class);
        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        intent.putExtra("Calling_Activity", "ExternalPortAddressInfoActivity");
        // This activity is not finished, so it stays on the back stack behind the flow-control
        // screen.
        startActivity(intent);
    }

    /**
     * Opens the extra address screen for the AT&T and SPRINT providers; its outcome returns
     * through request code 454.
     */
    private void showParseAddressView() {
        Intent i = new Intent(this, AddressPortActivity.class);
        i.putExtra("FragmentTag", "MoreAddress");
        i.putExtra("DATA_HOLDER", activationRequestDataHolder);
        startActivityForResult(i, 454);
    }

    /**
     * Opens the correction screen with the typed address; the server's suggestion is already in
     * the holder.
     */
    private void showCorrectAddressView() {
        Intent i = new Intent(this, AddressPortActivity.class);
        i.putExtra("userEnteredaddress", userEnteredAddress);
        i.putExtra("FragmentTag", "InteractionRequired");
        i.putExtra("DATA_HOLDER", activationRequestDataHolder);
        startActivityForResult(i, 454);
    }

    /**
     * Both dialog buttons only dismiss the dialog, leaving the user on the form to edit and retry.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    public void ToastMessage(String message) {
        CustomToast.toastNow(getApplicationContext(), message, true);
    }

    /**
     * Returns the field's text with leading and trailing whitespace removed; all form values sent
     * or stored pass through here.
     */
    private String getTextFromVIew(EditText view) {
        String trimmedText = view.getText().toString().trim();
        return trimmedText;
    }

}
