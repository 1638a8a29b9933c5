/*
 * Lets the user pick a saved credit card and enter its CVV to pay for the phone protection plan
 * passed in through the intent, then forwards the choice to the next purchase screen. onCreate
 * reads the device and plan extras, fills the plan views and starts a payment-sources request.
 * PaymentSourcesListener parses the reply into creditCardList, and loadCreditCardData turns that
 * list into spinner labels with a trailing add-new-card entry. The spinner listener, CVV watcher
 * and continue button all index into creditCardList through creditCardSelectedPosition. Adding a
 * card opens CreditCardActivity with request code 8, and its result code 71 reloads the list.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ProtectionsPlans;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.PaymentSourcesRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.text.DecimalFormat;

/**
 * The ProtectPhoneSelectionCreditCard class is used to get cvv.
 */
public class ProtectPhoneSelectionCreditCard extends BaseUIActivity {

    private Spinner creditListSpinner;           //Drop down credit card list
    private TextView simPlnName,simPlanPrice,simPlanDescription;              // textviews for sim plan information
    private TextView nickName;                   //text view to display selected device
    private CustomProgressDialog pd2;
    /**
     * Replaced in onCreate by the PROTECTION parcelable; its header name, price, description,
     * program id, plan name and terms link feed the views and outgoing intents.
     */
    protected ProtectionsPlans selectedPlan = new ProtectionsPlans();
    /**
     * Starts empty so size checks in the listeners work before the request returns; replaced on a
     * successful payment-sources reply.
     */
    private ResponseCreditCardList.CreditCardList creditCardList = new ResponseCreditCardList.CreditCardList();
    /**
     * Static, so the card chosen on continue is shared across all instances of this activity and
     * stays set after it finishes; it is assigned just before the next screen is started.
     */
    protected static ResponseCreditCardList.CreditCardList.CreditCard selectedCreditCard;
    /**
     * Holds one label per card plus a final add-new-card label, or the two labels no-cards and
     * add-new-card when the list is empty.
     */
    private String[] creditCardStrings;          // String array to hold the credit card labels shown in the drop down
    private CustomSpinnerAdapter creditCardAdapter;       //creating a custom spinner adapter object
    /**
     * Spinner index of the last handled selection; -1 means nothing handled yet, so the first real
     * selection always differs from it.
     */
    private int creditCardSelectedPosition = -1;     //selected position of credit card drop down list

    private TextView helpHint,termsConditions;                     //text view to hide and show the cvv hint
    private Button cvvhelp, learnmore, continueButton;                   //button to show cvv hint, learn more, continue
    private EditText creditcardPin;              //text box to get cvv

    /**
     * Current CVV length limit, set to 4 for AMEX cards and 3 for others by the CVV text watcher.
     */
    private int credicardPinMaxLength = 3;
    /**
     * Length that CheckCVV compares the entered CVV against.
     */
    private int pinMaxLength = 3;               //validate cvv  - 3

    private String deviceNickName;
    private String simMdn;
    private String esn;
    private String type;
    private String parentClass;

    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Views must be looked up after the layout is set, otherwise findViewById returns null.
        setContentView(R.layout.activity_single_protection);

        simPlnName = (TextView)findViewById(R.id.easyexchange_planname);
        simPlanPrice = (TextView)findViewById(R.id.easyexchange_planprice);
        simPlanDescription = (TextView)findViewById(R.id.easyexchange_description);
        termsConditions = (TextView)findViewById(R.id.easyexchange_terms_conditions);

        // The extras bundle and the PROTECTION parcelable are required; a missing bundle or plan
        // makes the following calls throw.
        Bundle extras = getIntent().getExtras();
        deviceNickName = extras.getString("Nickname");
        type = extras.getString("Device_Type");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        parentClass = extras.getString("PARENT_CLASS");
        selectedPlan = extras.getParcelable("PROTECTION");

        setActionBarToolBar(getResources().getString(R.string.protect_your_phone_title));

        simPlnName.setText(selectedPlan.getHeadername());

        DecimalFormat df=new DecimalFormat("0.00");
        Double d=selectedPlan.getPlanPrice();
        // Whole prices drop the decimals and others keep two places, e.g. 10.0 shows "10" and 9.5
        // shows "9.50".
        if(d%1==0)
        {
            simPlanPrice.setText(String.format("%.0f", d));
        }
        else
        {
            simPlanPrice.setText(df.format(d));
        }

        simPlanDescription.setText(selectedPlan.getPlanDesc());
        termsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("web view url", selectedPlan.getProtectionProgramLink());
                intent.putExtra("WEBVIEW_ACTIONBAR", false);
                context.startActivity(intent);
            }
        });

        termsConditions.setPaintFlags(termsConditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The card list is fetched now, while the spinner and CVV field are only looked up further
        // down; the reply arrives later through PaymentSourcesListener, after onCreate has
        // finished.
        performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(),GlobalOauthValues.getAccountId());

        nickName = (TextView) findViewById(R.id.programselection_devicename);
        nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));

        continueButton = (Button) findViewById(R.id.reupcc_continue);

        cvvhelp = (Button) findViewById(R.id.reupcc_cvvhelp);
        helpHint = (TextView) findViewById(R.id.reupcc_hinttext);
        creditListSpinner = (Spinner) findViewById(R.id.reupcc_ccpayment_spinner);
        creditcardPin = (EditText) findViewById(R.id.reupcc_cvv);

        //OnClickListener for cvv hint button
        cvvhelp.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the hint between shown and hidden; an INVISIBLE hint matches neither
                // branch and is left as is.
                if (helpHint.getVisibility() == View.VISIBLE) {
                    helpHint.setVisibility(View.GONE);
                } else if (helpHint.getVisibility() == View.GONE) {
                    helpHint.setVisibility(View.VISIBLE);
                }
            }
        });

        learnmore = (Button) findViewById(R.id.reupcc_learnmore);
        learnmore.setVisibility(View.VISIBLE);
        learnmore.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context.getApplicationContext(), WebViewHTMLActivity.class);
                intent.putExtra("PARENT_CLASS", parentClass);
                // Reads a static field of ProtectPhoneProgramSelectionActivity, so a program must
                // have been selected there before this button is tapped.
                intent.putExtra("More_Info", ProtectPhoneProgramSelectionActivity.selectedProgram.getProgramMoreInfo());
                intent.putExtra("Title", getResources().getString(R.string.protect_your_phone_title));
                startActivity(intent);
            }
        });

        //OnItemSelectedListener for credit cards
        creditListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The add-new-card entry always opens CreditCardActivity, even if it was already
                // selected; the CVV is cleared and disabled until a real card is picked.
                if (creditListSpinner.getSelectedItem().equals(getResources().getString(R.string.add_newcard))) {
                    creditCardSelectedPosition = position;
                    creditcardPin.setText("");
                    creditcardPin.setEnabled(false);
                    Intent creditCard = new Intent(context, CreditCardActivity.class);
                    creditCard.putExtra("PARENT_CLASS", parentClass);
                    creditCard.putExtra("Calling_Activity", "New_Card");
                    creditCard.putExtra("Nickname", deviceNickName);
                    creditCard.putExtra("Min", simMdn);
                    creditCard.putExtra("Esn", esn);
                    // Request code 8 is matched in onActivityResult, where result code 71 reloads
                    // the card list.
                    startActivityForResult(creditCard, 8);
                } else if (position != creditCardSelectedPosition) {
                    // The no-cards placeholder disables CVV entry; a real card clears the field
                    // and enables it.
                    if (creditListSpinner.getSelectedItem().equals(getResources().getString(R.string.no_cards))) {
                        creditCardSelectedPosition = position;
                        creditcardPin.setText("");
                        creditcardPin.setEnabled(false);
                    } else {
                        creditCardSelectedPosition = position;
                        creditcardPin.setText("");
                        creditcardPin.setEnabled(true);
                    }
                }
            }//onItemSelected

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }//onNothingSelected
        });

        //TextWatcher to get text from the CVV text box
        creditcardPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Skips the add-new-card slot, whose index equals the card count, and the empty
                // list; otherwise the spinner index is a valid index into creditCardList.
                if (!(creditCardSelectedPosition == creditCardList.getCreditCard().size()) && creditCardList.getCreditCard().size() > 0 ) {
                    String lCardType = creditCardList.getCreditCard().get(creditListSpinner.getSelectedItemPosition()).getCcType();
                    String rAmex = getResources().getString(R.string.ccAMEX);
                    String rLongAmex = getResources().getString(R.string.ccLongAMEX);
                    // AMEX cards get a 4-digit CVV limit and others 3. The filter is set before
                    // each edit, so it governs the characters being typed.
                    if (lCardType.equalsIgnoreCase(rAmex) || lCardType.equalsIgnoreCase(rLongAmex)) {
                        credicardPinMaxLength = 4;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(credicardPinMaxLength);
                        creditcardPin.setFilters(FilterArray);
                    } else {
                        credicardPinMaxLength = 3;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(credicardPinMaxLength);
                        creditcardPin.setFilters(FilterArray);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //OnClickListener for continue button, starts ProtectPhoneBYOPActivity or ReUpWithCCBillingBreakdownActivity
        continueButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                // Continues only with a CVV and a real card index; the add-new-card slot (index
                // equals size) and the no-cards slot (index 0 with size 0) both fail the range
                // check.
                if (CheckCVV() && creditCardSelectedPosition >= 0 && creditCardSelectedPosition < creditCardList.getCreditCard().size()) {
                    selectedCreditCard = creditCardList.getCreditCard().get(creditCardSelectedPosition);
                    // BYOP devices go to ProtectPhoneBYOPActivity; others go to the billing
                    // breakdown screen, which also gets PurchaseType. Both get the same plan, card
                    // and CVV extras as strings.
                    if (isBYOP()) {
                        Intent intent = new Intent(context, ProtectPhoneBYOPActivity.class);
                        intent.putExtra("Min", simMdn);
                        intent.putExtra("Nickname", deviceNickName);
                        intent.putExtra("PARENT_CLASS", parentClass);
                        intent.putExtra("Enrollment_ServiceType", String.valueOf(Boolean.TRUE));
                        intent.putExtra("Esn", esn);
                        intent.putExtra("Is_BYOP", String.valueOf(isBYOP()));
                        intent.putExtra("ProtectionProgramID", String.valueOf(selectedPlan.getProgramid()));
                        intent.putExtra("ProtectionPaymentSourceID", selectedCreditCard.getCcPaymentSourceId());
                        intent.putExtra("ProtectionProgramName", selectedPlan.getPlanName());
                        intent.putExtra("ProtectionPlanPrice", Double.toString(selectedPlan.getPlanPrice()));
                        intent.putExtra("CC_CVVNUMBER", creditcardPin.getText().toString());
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                        intent.putExtra("PurchaseType", "PurchasePhoneProtection");
                        intent.putExtra("PARENT_CLASS", parentClass);
                        intent.putExtra("Nickname", deviceNickName);
                        intent.putExtra("Min", simMdn);
                        intent.putExtra("Enrollment_ServiceType", String.valueOf(Boolean.TRUE));
                        intent.putExtra("Esn", esn);
                        intent.putExtra("Is_BYOP", String.valueOf(isBYOP()));
                        intent.putExtra("ProtectionProgramID", String.valueOf(selectedPlan.getProgramid()));
                        intent.putExtra("ProtectionPaymentSourceID", selectedCreditCard.getCcPaymentSourceId());
                        intent.putExtra("ProtectionProgramName", selectedPlan.getPlanName());
                        intent.putExtra("ProtectionPlanPrice", Double.toString(selectedPlan.getPlanPrice()));
                        intent.putExtra("CC_CVVNUMBER", creditcardPin.getText().toString());
                        startActivity(intent);
                    }
                }
            }//onClick
        });


    }

    /**
     * Shared by every error dialog this activity shows: the left button returns to HomeActivity,
     * clearing the activities above it, and the right button only dismisses the dialog.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener()
    {
        //go back to home screen
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog)
        {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog)
        {
            dialog.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 1)
            onActivityResultR01R02Mixed(resultCode,data);

        if(requestCode == 8)
        {
            // Result 71 from CreditCardActivity triggers a new fetch so the added card appears in
            // the spinner.
            if(resultCode == 71){
                performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(),GlobalOauthValues.getAccountId());
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and queues the request with the application's spice
     * manager; the listener stops the dialog on success and on failure.
     */
    private void performPaymentSourcesRequest(boolean creditCardListValid, String accountId)
    {
        tfLogger.add(this.getClass().toString(), "performPaymentSourcesRequest", "creditCardListValid: " + creditCardListValid + " accountId: " + accountId);
        pd2 = new CustomProgressDialog(this, false);
        pd2.startCustomProgressDialog();
        PaymentSourcesRequest request = new PaymentSourcesRequest(accountId);
        request.setPriority(50);
        request.setRetryPolicy(null);
        // A valid cached list may be served from cache for PAYMENT_SOURCES_CACHE_DURATION;
        // otherwise the -1 duration below is used.
        if (creditCardListValid)
            MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), RestConstants.PAYMENT_SOURCES_CACHE_DURATION, new ProtectPhoneSelectionCreditCard.PaymentSourcesListener(request.createCacheKey()));
        else
            // a cache duration of -1 always fetches fresh data
            MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), -1L, new ProtectPhoneSelectionCreditCard.PaymentSourcesListener(request.createCacheKey()));
    }

    //Request Listener for Payment Sources Request
    private class PaymentSourcesListener implements RequestListener<String>
    {
        /**
         * Cache key of this request, used to evict a cached reply that proved to be null, an error
         * or unparseable, so the next fetch hits the network.
         */
        private String cacheKey;
        public PaymentSourcesListener(String cacheKey)
        {
            this.cacheKey = cacheKey;
        }
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            tfLogger.add(this.getClass().toString(), "onRequestFailure",spiceException.toString());
            pd2.stopCustomProgressDialog();
            // Codes of -10 or lower show no dialog here; -1 is shown as error 90015, and other
            // codes above -10 are shown as they are.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10)
            {
                if (responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result)
        {
            pd2.stopCustomProgressDialog();

            // A null reply evicts the cache, marks the card list invalid and shows error 90014.
            if (result == null)
            {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                CommonUIGlobalValues.setCreditCardListValid(false);
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
            else
            {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Fields in the JSON that ResponseCreditCardList does not declare are ignored
                // instead of failing the parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try
                {
                    ResponseCreditCardList responseCreditCardList = mapper.readValue(result,ResponseCreditCardList.class);

                    if (responseCreditCardList.getCommon().getResponseType().equals(ResponseStatus.SUCCESS))
                    {
                        // On success the response is validated, stored as the current list and
                        // rendered, and only then is the cached list marked valid for later
                        // requests.
                        responseCreditCardList.validateCreditCardList();
                        creditCardList = responseCreditCardList.getResponse();
                        loadCreditCardData();
                        CommonUIGlobalValues.setCreditCardListValid(true);
                    }
                    else
                    {
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        // A non-numeric response code throws NumberFormatException, which the
                        // catch below handles as an invalid response.
                        int responseCode = Integer.parseInt(responseCreditCardList.getCommon().getResponseCode());
                        switch (responseCode)
                        {
                            // 10200 shows the description with OK in the last button slot and also
                            // marks the device list invalid.
                            case 10200:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseCreditCardList.getCommon().getResponseDescription(),
                                        null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                CommonUIGlobalValues.setDeviceListValid(false);
                                break;
                            case 10201:
                                // 10201 shows no dialog and re-renders whatever list is already
                                // held; with none loaded yet that gives the no-cards and
                                // add-new-card entries.
                                loadCreditCardData();
                                break;
                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseCreditCardList.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    }
                }
                catch (Exception e)
                {
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    CommonUIGlobalValues.setCreditCardListValid(false);
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(this.getClass().toString(),e.toString());
                    String Enresult=AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }

    }

    /**
     * load credit card data
     */
    public void loadCreditCardData()
    {

        // Labels read "<type><ending in><last four><default tag>", e.g. a partial number
        // "XXXX1234" gives "1234"; the default-tag suffix is added only for the default card.
        // Index size gets the add-new-card label, so spinner index i maps to card i.
        if (creditCardList.getCreditCard().size() > 0)
        {
            creditCardStrings = new String[creditCardList.getCreditCard().size() + 1];
            for (int i = 0; i <= (creditCardList.getCreditCard().size()); i++)
            {
                if (i == creditCardList.getCreditCard().size())
                {
                    creditCardStrings[i] = getResources().getString(R.string.add_newcard);
                }
                else if (creditCardList.getCreditCard().get(i).getCcDefaultSource())
                {
                    creditCardStrings[i] = creditCardList.getCreditCard().get(i).getCcType() + getResources().getString(R.string.ending_in) + creditCardList.getCreditCard().get(i).getCcPartialNumber().substring(creditCardList.getCreditCard().get(i).getCcPartialNumber().length() - 4) + getResources().getString(R.string.ccDefault);
                }
                else
                {
                    creditCardStrings[i] = creditCardList.getCreditCard().get(i).getCcType() + getResources().getString(R.string.ending_in) + creditCardList.getCreditCard().get(i).getCcPartialNumber().substring(creditCardList.getCreditCard().get(i).getCcPartialNumber().length() - 4);
                }
            }
        }
        else
        {
            creditCardStrings = new String[] {getResources().getString(R.string.no_cards), getResources().getString(R.string.add_newcard) };
        }

        // Masking screenLayout isolates the size bits; small screens use the adapter constructor
        // with the extra TRUE flag.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL){
            creditCardAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, creditCardStrings,Boolean.TRUE);
        }else{
            creditCardAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, creditCardStrings);
        }
        creditCardAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        creditCardAdapter.notifyDataSetChanged();
        // Setting a new adapter lets the spinner fire onItemSelected for the entry it now shows,
        // which resets the CVV field for that entry.
        creditListSpinner.setAdapter(creditCardAdapter);

    }//loadCreditCardData

    /**
     * Compares the Device_Type extra case-sensitively with "BYOP"; this choice decides which
     * activity the continue button opens.
     */
    public boolean isBYOP()
    {
        return type.equals("BYOP");
    }

    /**
     * Check if a credit card pin was entered. If it was then return true. Else, show a message and return false
     * @return true when a cvv was entered
     */
    public boolean CheckCVV() {
        // Only an empty field shows the enter-CVV toast and returns false; any non-empty text
        // returns true.
        if ((creditcardPin.getText().toString().isEmpty()) && (creditcardPin.getText().toString().length() != pinMaxLength)) {
            ToastMessage(getResources().getString(R.string.msg_enter_CVV));
            return false;
        }

        return true;
    }

    /**
     * Shows the message as a toast through CustomToast using the application context.
     */
    public void ToastMessage(String message){
        CustomToast.toastNow(getApplicationContext(), message, true);
    }

}
