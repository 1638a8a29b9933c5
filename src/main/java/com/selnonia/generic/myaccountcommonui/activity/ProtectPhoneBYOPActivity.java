/*
 * Collects a device manufacturer, a model and a contact email for protection enrolment of a BYOP
 * device, then passes them to the billing breakdown screen. onCreate reads the device identifiers
 * and program details from the launching intent, starts an asynchronous request for the
 * manufacturer and model catalogue, and wires up the spinners and buttons. ManufactureListener
 * parses the JSON reply into models and fills the manufacturer spinner. Choosing a manufacturer
 * rebuilds the model spinner from the same list. Continue runs checkForm before it reads any
 * selection, and error dialogs share errorHomeListener, which either returns home or dismisses the
 * dialog.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseManufacturersAndModels;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.GetManufacturersAndModelsRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtectPhoneBYOPActivity extends BaseUIActivity {

    /**
     * Opened when the catalogue request starts; each listener callback closes it first, whatever
     * the outcome.
     */
    private CustomProgressDialog pd;
    private Spinner manufacturerList;
    private Spinner modelsList;
    private Button byopCancelButton, byopContinueButton;
    private TextView byop_nickName;
    private EditText byop_email;
    private String edittextProtectEmail;

    private String selectedManufacturer, selectedModel;
    private String deviceNickName, simMdn, esn;
    private String parentClass;


    /**
     * Manufacturer entries from the last successful response. Entry k sits at manufacturer spinner
     * position k+1, because position 0 holds the placeholder.
     */
    public List<ResponseManufacturersAndModels.ManufacturersModels.ManufacturersList> models = new ArrayList<>();
    /**
     * Manufacturer spinner labels: the "Select One" placeholder, then one name for each models
     * entry, in the same order.
     */
    List<String> manufac = new ArrayList<String>();
    /**
     * Model spinner labels, rebuilt as a new list on each manufacturer selection.
     */
    List<String> modelsList_String = new ArrayList<String>();


    CustomSpinnerAdapter manuAdapter, modelAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easyexchange_byop_program);

        // Relies on the launching intent carrying extras; getExtras returns null when there are
        // none, and the getString calls would then throw.
        Bundle extras = getIntent().getExtras();
        deviceNickName = extras.getString("Nickname");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");

        // Kept only so the cancel button can pass it back to the program selection screen.
        parentClass = extras.getString("PARENT_CLASS");
        setActionBarToolBar(getResources().getString(R.string.protect_your_phone_title));

        //HTTP request: manufacturers and models
        performManufactureAndModelsRequest();

        byop_nickName = (TextView) findViewById(R.id.byop_devicename);
        // Shows the label that CommonUIUtilities builds from the nickname, MDN and ESN read above.
        byop_nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));
        byop_email = (EditText) findViewById(R.id.et_byop_email);

        modelsList = (Spinner) findViewById(R.id.byop_phonemodel_spinner);
        manufacturerList = (Spinner) findViewById(R.id.byop_manufacturer_spinner);

        manufacturerList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder, so choosing it leaves the model spinner as it
                // was. Any other position i maps to models entry i-1; for example, the third label
                // (i=3) loads the model list of models.get(2).
                if (i != 0) {
                    // A fresh list each time, so the models of a previously chosen manufacturer do
                    // not pile up under the new one.
                    modelsList_String = new ArrayList<>();
                    modelsList_String.add("Select One");
                    for (int count = 0; count < models.get(i - 1).getModelsList().size(); count++) {
                        modelsList_String.add(models.get(i - 1).getModelsList().get(count));
                    }
                    modelAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, modelsList_String.toArray(new String[modelsList_String.size()]));
                    modelAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    modelsList.setAdapter(modelAdapter);
                    // Resets to the placeholder, so checkForm makes the user pick a model that
                    // belongs to the newly chosen manufacturer.
                    modelsList.setSelection(0);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        byopCancelButton = (Button) findViewById(R.id.byop_cancel);
        byopCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens program selection with the same identifiers, so that screen can rebuild
                // its state from the extras alone.
                Intent i = new Intent(context, ProtectPhoneProgramSelectionActivity.class);
                i.putExtra("PARENT_CLASS", parentClass);
                i.putExtra("Nickname", deviceNickName);
                i.putExtra("Min", simMdn);
                i.putExtra("Esn", esn);
                // only a BYOP device comes to this screen
                i.putExtra("ProtectionDeviceType", "BYOP");
                startActivity(i);
            }
        });


        byopContinueButton = (Button) findViewById(R.id.byop_continue);
        byopContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkForm shows a toast for the first field that fails and returns false.
                // Nothing is read or launched until every check passes.
                if (checkForm()) {
                    selectedModel = modelsList.getSelectedItem().toString();
                    selectedManufacturer = manufacturerList.getSelectedItem().toString();
                    edittextProtectEmail = byop_email.getText().toString();

                    // Forwards the device identifiers, the program details taken from this
                    // screen's own extras, and the three values collected here.
                    // Enrollment_ServiceType is sent as the string "true".
                    Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                    intent.putExtra("PurchaseType", "PurchasePhoneProtection");
                    intent.putExtra("Nickname", deviceNickName);
                    intent.putExtra("Min", simMdn);
                    intent.putExtra("Enrollment_ServiceType", String.valueOf(Boolean.TRUE));
                    intent.putExtra("Esn", esn);
                    intent.putExtra("Is_BYOP", extras.getString("Is_BYOP"));
                    intent.putExtra("ProtectionProgramID", extras.getString("ProtectionProgramID"));
                    intent.putExtra("ProtectionPaymentSourceID", extras.getString("ProtectionPaymentSourceID"));
                    intent.putExtra("ProtectionProgramName", extras.getString("ProtectionProgramName"));
                    intent.putExtra("ProtectionPlanPrice", extras.getString("ProtectionPlanPrice"));
                    intent.putExtra("Byop_Manufacturer", selectedManufacturer);
                    intent.putExtra("Byop_Model", selectedModel);
                    intent.putExtra("Byop_Email", edittextProtectEmail);
                    intent.putExtra("CC_CVVNUMBER", extras.getString("CC_CVVNUMBER"));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 go to onActivityResultR02; other codes get only the
        // handling in super.
        if (requestCode == 1) {
            onActivityResultR02(resultCode, data);
        }
    }


    //Http call to fetch manufacturers and models
    private void performManufactureAndModelsRequest() {
        pd = new CustomProgressDialog(ProtectPhoneBYOPActivity.this, false);
        pd.startCustomProgressDialog();
        GetManufacturersAndModelsRequest manufacturersAndModelsRequest = new GetManufacturersAndModelsRequest();
        manufacturersAndModelsRequest.setPriority(50);
        // A null retry policy lets a failure reach onRequestFailure once instead of being retried.
        manufacturersAndModelsRequest.setRetryPolicy(null);
        // A cached reply can be served for RestConstants.MANUFACTURER_MODELS_DURATION. The
        // listener receives the same cache key so it can evict a bad cached copy.
        MyApplication.getInstance().getSpiceManager().execute(manufacturersAndModelsRequest, manufacturersAndModelsRequest.createCacheKey(),
                RestConstants.MANUFACTURER_MODELS_DURATION, new ManufactureListener(manufacturersAndModelsRequest.createCacheKey()));
    }


    /**
     * Handles the catalogue reply. Every outcome except a successful, non-empty list evicts the
     * cached entry and shows an error dialog that uses errorHomeListener.
     */
    private class ManufactureListener implements RequestListener<String> {
        /**
         * Used to remove the cached response after a bad result, so the next request fetches again
         * instead of reusing it.
         */
        private String cacheKey;

        public ManufactureListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Codes of -10 or below are only logged, with no dialog. A code of -1 is shown as
            // 90015, so -1 leads to a 90015 dialog and -12 to a log entry alone.
            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(errorDialog, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            // A null body is handled like invalid data: evict, log, then show a dialog with code
            // 90014.
            if (result == null) {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                CommonUIGlobalValues.setCreditCardListValid(false);
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(errorDialog, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra server fields do not send parsing into
                // the catch block.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseManufacturersAndModels responseManufacturersAndModels;
                    responseManufacturersAndModels = mapper.readValue(result, ResponseManufacturersAndModels.class);
                    // Three outcomes follow. Success with a non-empty list fills the spinner.
                    // Success with an empty list evicts and shows 90014 with the server's
                    // description. Any other response type evicts and shows the server's own code.
                    if (responseManufacturersAndModels.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {

                        if(responseManufacturersAndModels.getResponse().getManufacturersList().size()>0) {

                            models = responseManufacturersAndModels.getResponse().getManufacturersList();

                            // The placeholder goes first so that spinner position equals the
                            // models index plus one, which the selection handler and checkForm
                            // depend on.
                            manufac.add("Select One");
                            for (int count = 0; count < models.size(); count++) {
                                manufac.add(models.get(count).getManufacturerName());
                            }

                            manuAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, manufac.toArray(new String[manufac.size()]));
                            manuAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                            manufacturerList.setAdapter(manuAdapter);
                            // Selecting position 0 reaches onItemSelected with i=0, which the
                            // handler ignores, so the model spinner stays unchanged until a real
                            // choice is made.
                            manufacturerList.setSelection(0);
                        }
                        else{
                            MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                            CommonUIGlobalValues.setCreditCardListValid(false);
                            tfLogger.add(getClass().toString(), "onRequestSuccess", "Invalid Data");
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014,responseManufacturersAndModels.getCommon().getResponseDescription() , getResources().getString(R.string.ok), null);
                            errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                            genericErrorDialogCommit(errorDialog, "Invalid Data");
                        }
                    }
                    else{
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        int responseCode;
                        // A non-numeric response code makes parseInt throw NumberFormatException,
                        // which the catch below reports as 90014.
                        responseCode = Integer.parseInt(responseManufacturersAndModels.getCommon().getResponseCode());
                        switch (responseCode) {
                            case 13101:
                                // For 13101 the OK label is the fourth constructor argument
                                // instead of the third. That placement is the only difference from
                                // the default branch.
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseManufacturersAndModels.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseManufacturersAndModels.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(errorDialog, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    boolean checkEmailCorrect(String Email) {
        String ePattern = "^.+@.+\\..+$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(Email);
        return m.matches();
    }

    /**
     * Handles displaying the Toast message
     */
    public void ToastMessage(String message) {
        CustomToast.toastNow(context, message, true);
    }

    /********************* Check if all the entered values are valid**********************/
    public boolean checkForm() {

        boolean valid = false;
        if (byop_email.getText().toString().isEmpty())
            ToastMessage(getResources().getString(R.string.protectPhoneBYOPEmailToast));

        else if (!checkEmailCorrect(byop_email.getText().toString()))
            ToastMessage(getResources().getString(R.string.emailverification_toast));

        else if (manufacturerList.getSelectedItemPosition() == 0 && manufacturerList.getSelectedItem().toString().equals("Select One"))
            ToastMessage(getResources().getString(R.string.protectPhoneBYOPManufacturerToast));

        else if (modelsList.getSelectedItemPosition() == 0 && modelsList.getSelectedItem().toString().equals("Select One"))
            ToastMessage(getResources().getString(R.string.protectPhoneBYOPModelsToast));

        else
            valid = true;

        return valid;
    }

    /**
     * Shared by every error dialog on this screen. The negative action opens HomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing HomeActivity in the
     * task. The positive action only dismisses the dialog and leaves the user here.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

}
