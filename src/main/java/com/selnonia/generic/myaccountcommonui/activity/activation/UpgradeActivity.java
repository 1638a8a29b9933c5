/*
 * Runs the phone-upgrade screen: it confirms that the line belongs to the customer, asks the
 * server whether the upgrade qualifies, then places the upgrade order. onCreate reads the
 * activation holder from the intent. A logged-in user goes through performAccountDetailsRequest,
 * whose listener starts performValidateUpgradeDataRequest once it finds the line's MIN on the
 * account. A guest must type the last four characters of the old ESN or SIM into the entry layout
 * instead. ValidateUpgradeDataListener then opens PIN collection (request 5), opens SIM collection
 * (request 10), or orders at once. onActivityResult resumes the order when those screens return an
 * updated holder, and all three requests share the single progress dialog in pd.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccountDetails;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceOrder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualification;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.OrderItemsResponse;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedResources;
import com.selnonia.generic.myaccountlibrary.restrequest.AccountDetailsRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonRequestServiceQualification;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonServiceOrderRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

/**
 * Every screen this activity starts gets the current holder under the "DATA_HOLDER" extra, so the
 * data gathered here travels along the whole upgrade flow.
 */
public class UpgradeActivity extends BaseUIActivity {
    /**
     * getClass() gives the runtime class, so a subclass would log under its own name rather than
     * this one.
     */
    private final String TAG = getClass().getName();
    private TextView phoneNumber, enterLasFourDigitsMessage;
    private Context context;
    private EditText serialNumberOrEsn_edt;
    private Button continue_btn;
    private LinearLayout esn_entry_layout;
    /**
     * Each perform* method replaces this with a new dialog, and each listener stops whatever
     * dialog pd holds when its callback runs, which is the one most recently started.
     */
    private CustomProgressDialog pd;
    /**
     * Read from the launching intent in onCreate and replaced whenever a child screen returns
     * result 51 or 101; every later request and navigation reads the current value.
     */
    private ActivationRequestDataHolder activationRequestDataHolder;
    private String actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        actionBarTitle = getResources().getString(R.string.upgrade_title);
        setActionBarToolBar(actionBarTitle);
        context = this;
        // Must run before initializeVariables, which reads the current MIN from the holder. The
        // launching intent has to carry extras with a "DATA_HOLDER" parcelable.
        activationRequestDataHolder = getIntent().getExtras().getParcelable("DATA_HOLDER");
        initializeVariables();
        // Logged-in users prove ownership through their account's device list; guests prove it by
        // entering digits from the old device, and only they get the entry layout shown.
        if (GlobalOauthValues.isLoggedIn()) {
            /** Initiate Account Details Request for the Account Id  AccountDetails      */
            performAccountDetailsRequest(GlobalOauthValues.getAccountId());
        } else {
            // For a guest, the brand of the validated MIN must equal the brand of the validated
            // new ESN. On a mismatch, error 90360 is shown with errorExitListener, so either
            // button leaves this screen.
            if(!activationRequestDataHolder.getValidatedFromMin().getBrand().equals(activationRequestDataHolder.getValidatedESN().getBrand()))
            {
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90360,
                        null, null,
                        getResources().getString(R.string.ok));
                errorDialog.setCustomDialogFragmentListener(errorExitListener);
                genericErrorDialogCommit(errorDialog, "Error on Response");
            }
            else {
                // Only the guest path makes this layout visible. onActivityResult later checks its
                // visibility to tell the two paths apart.
                esn_entry_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Initialize Variables of the Upgrade page
     */
    private void initializeVariables() {
        esn_entry_layout = (LinearLayout) findViewById(R.id.esn_entry_layout);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        serialNumberOrEsn_edt = (EditText) findViewById(R.id.serialNumberOrEsn_edt);
        enterLasFourDigitsMessage = (TextView) findViewById(R.id.collestEsnSim_desc);
        // Fills the #BRAND_NAME# placeholder in the prompt text with the brand_name string
        // resource.
        enterLasFourDigitsMessage.setText(getResources().getString(R.string.collectSimEsn_Desc1).replace("#BRAND_NAME#", getResources().getString(R.string.brand_name)));
        continue_btn = (Button) findViewById(R.id.continue_btn);
        String phoneNum = activationRequestDataHolder.getActivationCurrentMinNumber();
        // A 10-digit MIN is shown as a US-style number, e.g. "5551234567" becomes "(555)
        // 123-4567"; any other length is shown unchanged.
        if (phoneNum.length() == 10) {
            phoneNum = "(" + phoneNum.substring(0, 3) + ") " + phoneNum.substring(3, 6) + "-" + phoneNum.substring(6);
        }
        phoneNumber.setText(phoneNum);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateFormData rejects input shorter than four characters and raises its own
                // toast; this branch then adds the general enter-ESN prompt.
                if (validateFormData()) {
                    String lastFourESN = "";
                    String lastFourSIM = "";
                    // The expected digits are the last four of the old device's ESN, e.g.
                    // "...08842" gives "8842". A null or shorter serial leaves "", which input of
                    // four or more characters can never equal.
                    if (activationRequestDataHolder.getPortFromElectronicSerialNumber() != null && activationRequestDataHolder.getPortFromElectronicSerialNumber().length() >= 4) {
                        lastFourESN = activationRequestDataHolder.getPortFromElectronicSerialNumber().substring(activationRequestDataHolder.getPortFromElectronicSerialNumber().length() - 4);
                    }
                    // The same suffix is taken from the current SIM serial, so either the ESN or
                    // the SIM digits let the user through.
                    if (activationRequestDataHolder.getPortCurrentSimCardSerialNumber() != null && activationRequestDataHolder.getPortCurrentSimCardSerialNumber().length() >= 4) {
                        lastFourSIM = activationRequestDataHolder.getPortCurrentSimCardSerialNumber().substring(activationRequestDataHolder.getPortCurrentSimCardSerialNumber().length() - 4);
                    }
                    // An exact comparison, so a correct value with a fifth character, e.g.
                    // "88421", fails even though it passed the length check.
                    if (lastFourESN.equals(serialNumberOrEsn_edt.getText().toString()) || lastFourSIM.equals(serialNumberOrEsn_edt.getText().toString())) {
                        performValidateUpgradeDataRequest();
                    }
                    else {
                        // Clears the wrong entry and shows error 90270 with errorRemainListener,
                        // so the dialog only dismisses and the user can type again.
                        serialNumberOrEsn_edt.setText("");
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90270,
                                null, null,
                                getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorRemainListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                } else {
                    ToastMessage(getResources().getString(R.string.collectsimoresnupgrade_please_enter_esn));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 5 is CollectPinActivity. Result 51 brings back an updated holder, which replaces
        // the current one before the order is placed.
        if (requestCode == 5 && resultCode == 51) {
            activationRequestDataHolder = data.getParcelableExtra("DATA_HOLDER");
            performProcessTransactionUpgradeRequest();
        }
        // For results 52 and 53, the guest path (entry layout visible) stays on this screen. The
        // logged-in path goes to MIN collection without finishing this activity.
        if (requestCode == 5 && resultCode == 52) {
            if(esn_entry_layout.getVisibility()==View.VISIBLE) {
            }
            else {
                navigateToCollectMin();
            }
        }
        if (requestCode == 5 && resultCode == 53) {
            if(esn_entry_layout.getVisibility()==View.VISIBLE) {
            }
            else {
                navigateToCollectMin();
            }
        }
        // Request code 10 (CollectUpgradeSimcardActivity, started when the new phone still needs a
        // SIM) is handled the same way as 5, with results 101, 102 and 103 in place of 51, 52 and 53.
        if (requestCode == 10 && resultCode == 101) {
            // Same as result 51: the holder coming back from the SIM screen replaces the current
            // one, and the order is sent with it.
            activationRequestDataHolder = data.getParcelableExtra("DATA_HOLDER");
            performProcessTransactionUpgradeRequest();
        }
        // Mirrors result 52 of request 5: only the logged-in path, where the entry layout is
        // hidden, moves on to MIN collection.
        if (requestCode == 10 && resultCode == 102) {
            if(esn_entry_layout.getVisibility()==View.VISIBLE) {
            }
            else {
                navigateToCollectMin();
            }
        }
        // Mirrors result 53 of request 5, with the same visibility test.
        if (requestCode == 10 && resultCode == 103) {
            if(esn_entry_layout.getVisibility()==View.VISIBLE) {
            }
            else {
                navigateToCollectMin();
            }
        }
    }

    /**
     * Starts CollectAndCheckMinActivity with the current holder, a caller tag and a flag asking
     * for its layout. It does not finish this activity; errorExitListener calls finish itself
     * after calling this.
     */
    private void navigateToCollectMin() {
        Intent intent = new Intent(this, CollectAndCheckMinActivity.class);
        intent.putExtra("Calling_Activity", "UpgradeActivity");
        intent.putExtra("IS_LAYOUT_REQUIRED", true);
        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        startActivity(intent);
    }

    /**
     * Validate the fields in Upgrade Screen
     */

    private boolean validateFormData() {
        // Only the length is checked, so any four or more characters pass, digits or not; the
        // match against the real serials happens in the click handler.
        boolean flag = true;
        if (serialNumberOrEsn_edt.getText().toString().length() < 4) {
            flag = false;
            ToastMessage(getResources().getString(R.string.collectsimoresnupgrade_please_enter_last_four_esn));
        }
        return flag;
    }

    /**
     * Shows the message through CustomToast using the application context, so the toast does not
     * depend on this activity's window.
     */
    public void ToastMessage(String message) {
        CustomToast.toastNow(getApplicationContext(), message, true);
    }

    /**
     * Initiate the service qualification request for the phone upgrade
     */
    private void performValidateUpgradeDataRequest() {
        // Reached from the guest's digit check or from a MIN match in AccountDetailListener. It
        // asks whether the upgrade qualifies for the activation zip code under the "PHONE_UPGRADE"
        // scenario.
        tfLogger.add(getClass().toString(), "performValidateUpgradeDataRequest", " ");
        //Instantiate Loading DialogPopup
        pd = new CustomProgressDialog(this, true);
        pd.startCustomProgressDialog();
        CommonRequestServiceQualification request = new CommonRequestServiceQualification();
        request.requestBuilderforServiceQualification(activationRequestDataHolder.getActivationZipCode(), "PHONE_UPGRADE");
        // Each known identifier becomes one related resource, in the order SIM_CARD, HANDSET,
        // LINE. Null values are left out, so the list may hold anywhere from zero to three
        // entries.
        ArrayList<RelatedResources> relatedResourcesArrayList = new ArrayList<>();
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
        if (activationRequestDataHolder.getActivationCurrentMinNumber() != null) {
            RelatedResources relatedResourcesObj = new RelatedResources();
            relatedResourcesObj.setSerialNumber(activationRequestDataHolder.getActivationCurrentMinNumber());
            relatedResourcesObj.setName("currentMin");
            relatedResourcesObj.setType("LINE");
            relatedResourcesArrayList.add(relatedResourcesObj);
        }
        request.setRelatedResources(relatedResourcesArrayList);
        request.setPriority(50);
        request.setRetryPolicy(null);
        // The call runs asynchronously. ValidateUpgradeDataListener receives the raw response
        // string and stops the progress dialog started above.
        MyApplication.getInstance().getSpiceManager().execute(request, new UpgradeActivity.ValidateUpgradeDataListener());
    }

    /**
     * RequestListener to receive the service qualification call backs for the upgrade
     */
    private class ValidateUpgradeDataListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());

            // requestFailureExceptionCheck reduces the failure to a code. Values of -10 or less
            // show no dialog here, -1 becomes 90015, and any other code is shown as is. For
            // example, -1 shows 90015 and -12 shows nothing.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                // The buttons are labelled retry and log off, but errorExitListener handles them:
                // the left one restarts from MIN collection and the right one closes this screen.
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.retry),
                        getResources().getString(R.string.logoff_dialog_logoff_button));
                requestFailed.setCustomDialogFragmentListener(errorExitListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            ObjectMapper mapper;

            pd.stopCustomProgressDialog();
            // A null body is treated as a failed call and reported as 90014, with the same two
            // buttons as a request failure.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.retry),
                        getResources().getString(R.string.logoff_dialog_logoff_button));
                resultNull.setCustomDialogFragmentListener(errorExitListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                mapper = new ObjectMapper();
                // Ignoring unknown JSON fields lets the response carry more data than
                // ResponseServiceQualification maps without failing the parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseServiceQualification responseServiceProviderConfig = mapper.readValue(result, ResponseServiceQualification.class);
                    // Three checks apply in turn: status SUCCESS, a qualification result of
                    // "qualified", and a non-empty service-characteristics list. Failing them
                    // gives the server's code, 90295 or 90014 respectively.
                    if (responseServiceProviderConfig.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        if (responseServiceProviderConfig.getResponse().getQualificationResult().equals("qualified")) {
                            ResponseServiceQualification.ServiceQualificationResponse serviceQualificationResponse = responseServiceProviderConfig.getResponse();
                            if (serviceQualificationResponse.getServiceCharacteristics() != null && serviceQualificationResponse.getServiceCharacteristics().size() > 0) {
                                // Runs before getFlowScenario is read on the next line; keep that
                                // order when moving either call.
                                serviceQualificationResponse.setServiceCharacteristicsValues();
                                // When a PIN is required, CollectPinActivity gets request code 5.
                                // Its result codes 51, 52 and 53 are handled in onActivityResult.
                                if (serviceQualificationResponse.getFlowScenario().equals(ResponseServiceQualification.ServiceQualificationResponse.FLOW_SCENARIO_PIN_REQUIRED)) {
                                    Intent intent = new Intent(UpgradeActivity.this, CollectPinActivity.class);
                                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                    intent.putExtra("Calling_Activity", "UpgradeActivity");
                                    intent.putExtra("Retrun_result", true);
                                    startActivityForResult(intent, 5);
                                } else if ((activationRequestDataHolder.getActivationSimCardSerialNumber() == null || activationRequestDataHolder.getActivationSimCardSerialNumber().isEmpty())
                                        && activationRequestDataHolder.getValidatedESN() != null
                                        && activationRequestDataHolder.getValidatedESN().isSimRequired() && (activationRequestDataHolder.getValidatedESN().getSim() == null
                                        || (!activationRequestDataHolder.getValidatedESN().getSim().getStatus().equals("SIM RESERVED") && !activationRequestDataHolder.getValidatedESN().getSim().getStatus().equals("SIM NEW")))) {
                                    // The new phone still needs its SIM (the rule of the activation screens):
                                    // CollectUpgradeSimcardActivity answers 101 with the holder or 103
                                    // (request code 10 above).
                                    Intent intent = new Intent(UpgradeActivity.this, CollectUpgradeSimcardActivity.class);
                                    // The current holder goes to the SIM screen under request code
                                    // 10. Its results come back through onActivityResult.
                                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                                    startActivityForResult(intent, 10);
                                } else {
                                    // No PIN and no extra SIM are needed, so the order is placed
                                    // straight away with the current holder.
                                    performProcessTransactionUpgradeRequest();
                                }
                            } else {
                                // A qualified response with no service characteristics is reported
                                // as 90014 and closes the screen through errorExitListener.
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014,
                                        null, null,
                                        getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorExitListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                            }
                        } else {
                            // Any qualification result other than "qualified" is reported as
                            // 90295.
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90295,
                                    null, null,
                                    getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorExitListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");

                        }
                    } else {
                        // The server's response code string goes through Integer.parseInt. A
                        // non-numeric code throws, and the catch below then shows 90014 instead of
                        // the server's description.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(responseServiceProviderConfig.getStatus().getResponseCode()),
                                responseServiceProviderConfig.getStatus().getResponseDescription(),
                                null,
                                getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorExitListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }

                } catch (Exception e) {
                    // Any exception, whether from parsing, a null field in the response or the
                    // navigation above, ends here as 90014. The raw result and the exception are
                    // passed to writeToCrashlytics.
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014,
                            null, null,
                            getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorExitListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }
    }

    private void performProcessTransactionUpgradeRequest() {
        // Reached from ValidateUpgradeDataListener or from onActivityResult after a child screen
        // returns 51 or 101; in both cases the holder is already complete.
        tfLogger.add(getClass().toString(), "performProcessTransactionUpgradeRequest", " ");
        //Instantiate Loading DialogPopup
        pd = new CustomProgressDialog(this, true);
        pd.startCustomProgressDialog();
        CommonServiceOrderRequest request = new CommonServiceOrderRequest();
        request.requestBuilderforServiceOrder(activationRequestDataHolder);
        // Order items come from the holder under the "PHONE_UPGRADE" scenario. The false argument
        // is passed unchanged into buildOrderItems.
        request.setOrderItems(request.buildOrderItems(activationRequestDataHolder, "PHONE_UPGRADE", false));
        request.setExternalID("EXTERNALID");
        // The order is stamped with the device's current date and time from CommonUIUtilities,
        // together with a fixed external ID.
        request.setOrderDate(CommonUIUtilities.getCurrentDateandTime());
        request.setPriority(50);
        request.setRetryPolicy(null);
        // ProcessTransactionUpgradeListener receives the result and stops the progress dialog
        // started above.
        MyApplication.getInstance().getSpiceManager().execute(request, new ProcessTransactionUpgradeListener());
    }

    /**
     * RequestListener to receive the upgrade service order call backs
     */

    private class ProcessTransactionUpgradeListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());
            // Handled the same way as in ValidateUpgradeDataListener: codes of -10 or less show
            // nothing, and -1 is shown as 90015.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.retry),
                        getResources().getString(R.string.logoff_dialog_logoff_button));
                requestFailed.setCustomDialogFragmentListener(errorExitListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            ObjectMapper mapper;
            pd.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.retry),
                        getResources().getString(R.string.logoff_dialog_logoff_button));
                resultNull.setCustomDialogFragmentListener(errorExitListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseServiceOrder responseServiceOrder = mapper.readValue(result, ResponseServiceOrder.class);
                    // On SUCCESS, the returned order items, the holder and a caller tag are passed
                    // to DeviceConfigurationActivity. This activity is not finished, so it stays
                    // below that screen.
                    if (responseServiceOrder.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        ArrayList<OrderItemsResponse> orderItemsArrayList = responseServiceOrder.getResponse().getOrderItems();
                        Intent intent = new Intent(UpgradeActivity.this, DeviceConfigurationActivity.class);
                        intent.putExtra("Calling_Activity", "UpgradeActivity");
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        intent.putParcelableArrayListExtra("ORDER_ITEMS_ARRAY_LIST", orderItemsArrayList);
                        startActivity(intent);

                    } else {
                        // As in the qualification listener, a non-numeric server code throws and
                        // is reported as 90014 by the catch.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(responseServiceOrder.getStatus().getResponseCode()),
                                responseServiceOrder.getStatus().getResponseDescription(),
                                null,
                                getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorExitListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }

                } catch (Exception e) {
                    // Parse or navigation errors are reported as 90014 and close the screen when
                    // dismissed; the raw result and the exception are passed on for crash
                    // reporting.
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014,
                            null, null,
                            getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorExitListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(result, e);

                }
            }
        }
    }

    /**
     * Initiate AccountDetailsRequest for the account Id.
     *
     * @param accountId the account whose details are requested
     */
    public void performAccountDetailsRequest(String accountId) {
        // Only called from onCreate for a logged-in user, with the stored account id. The outcome
        // decides whether qualification starts.
        tfLogger.add(getClass().toString(), "performAccountDetailsRequest", "accountId: " + accountId);

        //Instantiate Loading DialogPopup
        pd = new CustomProgressDialog(this, false);

        //Show Loading DialogPopup
        pd.startCustomProgressDialog();

        // AccountDetailListener gets the result. Unlike the other two requests, this progress
        // dialog is created with false rather than true.
        AccountDetailsRequest request = new AccountDetailsRequest(accountId);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new AccountDetailListener());
    }


    /**
     * The Spice manager listens for an account details response
     */
    private class AccountDetailListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());

            pd.stopCustomProgressDialog();

            // Same failure mapping as the other listeners: codes of -10 or less show nothing, and
            // -1 becomes 90015.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }

                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.retry),
                        getResources().getString(R.string.logoff_dialog_logoff_button));
                requestFailed.setCustomDialogFragmentListener(errorExitListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            ObjectMapper mapper;

            pd.stopCustomProgressDialog();

            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");

                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.retry),
                        getResources().getString(R.string.logoff_dialog_logoff_button));
                resultNull.setCustomDialogFragmentListener(errorExitListener);
                genericErrorDialogCommit(resultNull, "Response Result null");

            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseAccountDetails accountDetailsResponse = mapper.readValue(result, ResponseAccountDetails.class);
                    if (accountDetailsResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // validateGroupDeviceList is called before the device list is read below;
                        // keep it ahead of the loop.
                        accountDetailsResponse.validateGroupDeviceList();
                        boolean matchFound = false;
                        // Looks for the device whose MIN equals the holder's current MIN. The
                        // first match starts qualification and stops the loop. An empty list, or
                        // no match, ends in error 90280.
                        if (accountDetailsResponse.getResponse().getDevices().size() > 0) {
                            for (int i = 0; i < accountDetailsResponse.getResponse().getDevices().size(); i++) {
                                // Each entry is cast to Device before its MIN is compared with
                                // equals, so a device with a null MIN would throw into the catch
                                // and show 90014.
                                if (((Device) accountDetailsResponse.getResponse().getDevices().get(i)).getDeviceMin().equals(activationRequestDataHolder.getActivationCurrentMinNumber())) {
                                    matchFound = true;
                                    performValidateUpgradeDataRequest();
                                    break;
                                }
                            }
                        }
                        if (!matchFound) {
                            // Uses errorRemainListener, so dismissing leaves the user on this
                            // screen. The entry layout stays hidden on the logged-in path, so no
                            // request follows unless the user leaves.
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90280,
                                    null, null,
                                    getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorRemainListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    } else {
                        // A non-SUCCESS status shows the server's own code and description. A code
                        // that is not a number falls into the catch and shows 90014 instead.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(accountDetailsResponse.getCommon().getResponseCode()),
                                accountDetailsResponse.getCommon().getResponseDescription(),
                                null,
                                getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorExitListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");

                    }

                } catch (Exception e) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014,
                            null, null,
                            getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorExitListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }
    }

    /**
     * Both buttons only dismiss, so the user stays on this screen with its state unchanged, for
     * example to re-enter the last four digits.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorRemainListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };
    /**
     * The left/negative button restarts from MIN collection and closes this activity. The
     * right/positive button dismisses the dialog and closes this activity.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorExitListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // The MIN screen is started before finish, so it opens in place of this activity,
            // which then leaves the back stack.
            navigateToCollectMin();
            finish();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            // Closing the dialog first and then the activity returns the user to whichever screen
            // opened the upgrade.
            dialogFrag.dismiss();
            finish();
        }
    };
}
