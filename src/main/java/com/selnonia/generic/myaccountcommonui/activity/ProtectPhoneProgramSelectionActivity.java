/*
 * Lets the user choose a handset protection program and a stored credit card with its CVV, then
 * forwards those choices to the next purchase screen. onCreate reads the device extras and starts
 * two requests on the shared spice manager: one for payment sources and one for protection
 * programs. ProtectionPlanListener fills the plan list and PaymentSourcesListener fills the card
 * spinner through loadCreditCardData. With exactly one program, the card section is shown and that
 * program becomes the selection; with several, tapping a row opens a separate card selection
 * screen. The static selectedProgram, programsList and selectedPlanID outlive this instance and
 * can be read by other screens.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.ProtectPhoneListAdapter;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ProtectionsPlans;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseHandsetProtectionPrograms;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.HandsetProtectionProgramsRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.PaymentSourcesRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProtectPhoneProgramSelectionActivity extends BaseUIActivity {


    /**
     * Holds this activity so the anonymous listeners can build intents and adapters without
     * qualifying the outer class.
     */
    private Context context;
    private TextView nickName, helpHint;
    private Button learnmore, cvvhelp;
    /**
     * Copied from the launching intent in onCreate and passed on unchanged in every intent this
     * screen starts; type decides between the BYOP and billing breakdown paths.
     */
    private String parentClass, deviceNickName, simMdn, esn, type;
    private EditText creditcardPin;
    /**
     * Spinner labels built by loadCreditCardData, one per stored card plus a trailing "add new
     * card" entry, so index i matches creditCardList index i for every real card.
     */
    private String[] creditCardStrings;

    private ListView protect_listView;
    private List<ProtectionsPlans> planNamesList;
    private HashMap<ProtectionsPlans, List<ResponseHandsetProtectionPrograms.ProtectionPrograms>> planListItems;
    /**
     * The plan that Continue sends on; it stays an empty ProtectionsPlans unless the protection
     * response contains exactly one program.
     */
    private ProtectionsPlans plans = new ProtectionsPlans();
    /**
     * Static, so the last parsed program response stays visible after this activity ends; it is
     * replaced on each successful protection response.
     */
    public static ResponseHandsetProtectionPrograms.ProtectionPrograms programsList =
            new ResponseHandsetProtectionPrograms.ProtectionPrograms();
    /**
     * Static selection read by the "learn more" button; it is set to the only program offered, or
     * to the tapped row when there are several.
     */
    public static ResponseHandsetProtectionPrograms.ProtectionPrograms selectedProgram =
            new ResponseHandsetProtectionPrograms.ProtectionPrograms();
    /**
     * Static and reset to 0 in every onCreate, so a value left by an earlier instance does not
     * carry over.
     */
    protected static int selectedPlanID = 0;

    /**
     * pd covers the protection request and pd2 the payment sources request; each listener stops
     * only its own dialog.
     */
    private CustomProgressDialog pd, pd2;

    /**
     * Starts as an empty list so the watcher and loadCreditCardData can call size() before the
     * payment response arrives.
     */
    private ResponseCreditCardList.CreditCardList creditCardList = new ResponseCreditCardList.CreditCardList();

    private ResponseCreditCardList.CreditCardList.CreditCard selectedCreditCard;

    private CustomSpinnerAdapter creditCardAdapter;

    private Spinner creditListSpinner;

    /**
     * Length compared by CheckCVV; credicardPinMaxLength is the separate limit the text watcher
     * applies to the field.
     */
    private int pinMaxLength = 3;
    private LinearLayout credit_card_layout;
    private int credicardPinMaxLength = 3;
    private Button continueButton;
    /**
     * Index of the spinner row last handled; -1 means no row has been handled, so the first
     * selection event always passes the position check.
     */
    private int creditCardSelectedPosition = -1;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easyexchange_programselection);

        Bundle extras = getIntent().getExtras();
        // Assumes the launching intent carries extras; getExtras() returns null when it has none,
        // and the next line would then fail.
        deviceNickName = extras.getString("Nickname");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        parentClass = extras.getString("PARENT_CLASS");
        type = extras.getString("ProtectionDeviceType");
        // Cleared on every creation because the field is static and would otherwise keep a value
        // from a previous visit.
        selectedPlanID = 0;

        setActionBarToolBar(getResources().getString(R.string.protect_your_phone_title));

        //Set programselection nickname min esn
        nickName = (TextView) findViewById(R.id.programselection_devicename);
        // Shows a device label built from the nickname, MDN and ESN.
        nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));
        context = this;

        protect_listView = (ListView) findViewById(R.id.protectPhonePlanList);

        credit_card_layout = (LinearLayout) findViewById(R.id.credit_card_layout);
        continueButton = (Button) findViewById(R.id.reupcc_continue);
        cvvhelp = (Button) findViewById(R.id.reupcc_cvvhelp);
        helpHint = (TextView) findViewById(R.id.reupcc_hinttext);


        //Credit card items
        creditListSpinner = (Spinner) findViewById(R.id.reupcc_ccpayment_spinner);


        creditcardPin = (EditText) findViewById(R.id.reupcc_cvv);
        // Both requests start together and can finish in either order; the spinner and the plan
        // list are filled independently by their own listeners.
        performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
        // The protection programs are looked up by the SIM MDN, not by the ESN.
        performProtectionPlanRequest(simMdn);

        //Credit card CVV help button
        cvvhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Toggle the CVV hint text
                if (helpHint.getVisibility() == View.VISIBLE) {
                    helpHint.setVisibility(View.GONE);
                } else if (helpHint.getVisibility() == View.GONE) {
                    helpHint.setVisibility(View.VISIBLE);
                }

            }
        });

        learnmore = (Button) findViewById(R.id.reupcc_learnmore);
        learnmore.setVisibility(View.VISIBLE);
        learnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the application context, so this intent is started outside this activity's
                // own context.
                Intent intent = new Intent(context.getApplicationContext(), WebViewHTMLActivity.class);
                intent.putExtra("PARENT_CLASS", parentClass);
                // The program chosen in the list (or the only one offered).
                intent.putExtra("More_Info", selectedProgram.getProgramMoreInfo());
                intent.putExtra("Title", getResources().getString(R.string.protect_your_phone_title));
                startActivity(intent);
            }
        });

        creditListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The "add new card" label is checked first, so choosing that row launches the
                // card screen every time, even when it is already the recorded position.
                if (creditListSpinner.getSelectedItem().equals(getResources().getString(R.string.add_newcard))) {
                    // The position is recorded before the card screen opens; the PIN is cleared
                    // and disabled because the add row has no card and so no CVV.
                    creditCardSelectedPosition = position;
                    creditcardPin.setText("");
                    creditcardPin.setEnabled(false);
                    Intent creditCard = new Intent(context, CreditCardActivity.class);
                    creditCard.putExtra("PARENT_CLASS", parentClass);
                    creditCard.putExtra("Calling_Activity", "New_Card");
                    creditCard.putExtra("Nickname", deviceNickName);
                    creditCard.putExtra("Min", simMdn);
                    creditCard.putExtra("Esn", esn);
                    // Request code 8 is matched in onActivityResult, which reloads the card list
                    // when the card screen returns result 71.
                    startActivityForResult(creditCard, 8);

                } else if (position != creditCardSelectedPosition) {
                    if (creditListSpinner.getSelectedItem().equals(getResources().getString(R.string.no_cards))) {
                        creditCardSelectedPosition = position;
                        creditcardPin.setText("");
                        // The "no cards" row has no card behind it, so CVV entry stays disabled
                        // and CheckCVV will reject the empty field.
                        creditcardPin.setEnabled(false);
                    } else {
                        creditCardSelectedPosition = position;
                        creditcardPin.setText("");
                        // A real card was picked: any CVV typed for the previous card is cleared
                        // and entry is enabled again.
                        creditcardPin.setEnabled(true);
                    }

                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        creditcardPin.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Skips the trailing "add new card" row, whose index equals the list size, and the
                // case of no stored cards, so get() below always gets a real card index.
                if (creditCardSelectedPosition != creditCardList.getCreditCard().size() && creditCardList.getCreditCard().size() > 0) {
                    // Looks up the card by the spinner's current position, which lines up with
                    // creditCardList because loadCreditCardData builds labels in list order.
                    String lCardType = creditCardList
                            .getCreditCard()
                            .get(creditListSpinner.getSelectedItemPosition())
                            .getCcType();
                    String rAmex = getResources().getString(R.string.ccAMEX);
                    String rLongAmex = getResources().getString(R.string.ccLongAMEX);
                    // The filter is replaced before each edit, so an American Express card (by
                    // either label) allows 4 digits and any other card type allows 3.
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
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        //Continue button
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens on Continue unless CheckCVV accepts the field; it shows its own
                // toast when it does not.
                if (CheckCVV()) {

                    // Uses the recorded spinner position as an index into the card list, which
                    // relies on the label order matching the list order.
                    selectedCreditCard = creditCardList.getCreditCard().get(creditCardSelectedPosition);
                    // BYOP devices go to the BYOP screen; the rest go to the billing breakdown
                    // with purchase type PurchasePhoneProtection and the whole card object.
                    if (isBYOP()){
                        Intent intent = new Intent(context, ProtectPhoneBYOPActivity.class);
                        intent.putExtra("Min", simMdn);
                        intent.putExtra("Nickname", deviceNickName);
                        intent.putExtra("PARENT_CLASS", parentClass);
                        intent.putExtra("Enrollment_ServiceType", String.valueOf(true));
                        intent.putExtra("Esn", esn);
                        intent.putExtra("Is_BYOP", String.valueOf(isBYOP()));
                        // Program id, name and price come from plans, which is only filled when
                        // the response had exactly one program.
                        intent.putExtra("ProtectionProgramID", String.valueOf(plans.getProgramid()));
                        intent.putExtra("ProtectionPaymentSourceID", selectedCreditCard.getCcPaymentSourceId());
                        intent.putExtra("ProtectionProgramName", plans.getPlanName());
                        intent.putExtra("ProtectionPlanPrice", Double.toString(plans.getPlanPrice()));
                        intent.putExtra("CC_CVVNUMBER",  creditcardPin.getText().toString());
                        startActivity(intent);
                    }
                    else {
                    Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                    intent.putExtra("PurchaseType", "PurchasePhoneProtection");
                    intent.putExtra("PARENT_CLASS", parentClass);
                    intent.putExtra("Nickname", deviceNickName);
                    intent.putExtra("Min", simMdn);
                    intent.putExtra("Enrollment_ServiceType", String.valueOf(true));
                    intent.putExtra("Esn", esn);
                    intent.putExtra("Is_BYOP", String.valueOf(isBYOP()));
                    intent.putExtra("ProtectionProgramID", String.valueOf(plans.getProgramid()));
                    intent.putExtra("ProtectionPaymentSourceID", selectedCreditCard.getCcPaymentSourceId());
                    intent.putExtra("ProtectionProgramName", plans.getPlanName());
                    intent.putExtra("ProtectionPlanPrice", Double.toString(plans.getPlanPrice()));
                    // Only this branch passes the full card object; the BYOP branch passes just
                    // the payment source id and the CVV.
                    intent.putExtra("Selected_CreditCard", selectedCreditCard);
                    intent.putExtra("CC_CVVNUMBER", creditcardPin.getText().toString());
                    startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is handed to the inherited handler, which is left to handle result codes
        // of its own.
        if(requestCode == 1) {
            onActivityResultR01R02Mixed(resultCode, data);
        }

        if(requestCode == 8) {
            if(data != null) data.getExtras();
            // Only result 71 from the add-card screen triggers a reload; the current validity flag
            // decides whether the cached list may be used.
            if(resultCode == 71) {
                performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(),GlobalOauthValues.getAccountId());
            }
        }
    }

    /**
     * Shows the message through CustomToast with the application context, so it is not bound to
     * this activity's window.
     */
    public void ToastMessage(String toast_msg) {
        CustomToast.toastNow(getApplicationContext(), toast_msg, true);
    }

    /**
     * Returns false and shows the "enter CVV" toast when the field is empty, which covers the
     * disabled "no cards" and "add new card" rows, whose field is cleared.
     */
    public boolean CheckCVV() {
        boolean check = true;
        if (creditcardPin.getText().toString().isEmpty() && creditcardPin.getText().toString().length() != pinMaxLength) {
            ToastMessage(getResources().getString(R.string.msg_enter_CVV));
            check = false;
        }
        return check;
    }

    /**
     * Requires the ProtectionDeviceType extra: a missing extra leaves type null and equals would
     * throw; only the exact string "BYOP" returns true.
     */
    public boolean isBYOP() {
        if(type.equals("BYOP")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Rebuilds the spinner from creditCardList. For example, three cards give four labels, with
     * index 3 as "add new card"; no cards give exactly "no cards" and "add new card".
     */
    public void loadCreditCardData() {
        if (creditCardList.getCreditCard().size() > 0) {
            creditCardStrings = new String[creditCardList.getCreditCard().size() + 1];

            for (int i = 0; i <= creditCardList.getCreditCard().size(); i++) {

                // The extra last slot, where i equals the list size, is always the "add new card"
                // label, matching the index the text watcher skips.
                if (i == creditCardList.getCreditCard().size()) {
                    creditCardStrings[i] = getResources().getString(R.string.add_newcard);
                } else if (creditCardList.getCreditCard().get(i).getCcDefaultSource()) {
                    // Shows the card type and the last four characters of the partial number, so
                    // each partial number needs at least four characters or substring throws.
                    creditCardStrings[i] = creditCardList.getCreditCard().get(i).getCcType() + getResources().getString(R.string.ending_in)
                            + creditCardList.getCreditCard().get(i).getCcPartialNumber().substring(creditCardList.getCreditCard().get(i).getCcPartialNumber().length() - 4)
                            + getResources().getString(R.string.ccDefault);
                } else {
                    creditCardStrings[i] = creditCardList.getCreditCard().get(i).getCcType() + getResources().getString(R.string.ending_in)
                            + creditCardList.getCreditCard().get(i).getCcPartialNumber().substring(creditCardList.getCreditCard().get(i).getCcPartialNumber().length() - 4);
                }
            }
        } else {
            creditCardStrings = new String[2];
            creditCardStrings[0] = getResources().getString(R.string.no_cards);
            creditCardStrings[1] = getResources().getString(R.string.add_newcard);
        }

        // Masks the screen layout down to its size bucket so it can be compared with
        // SCREENLAYOUT_SIZE_SMALL.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;


        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            // Small screens use the adapter constructor with the extra Boolean.TRUE argument;
            // every other size uses the three-argument form.
            creditCardAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, creditCardStrings, Boolean.TRUE);
        } else {
            creditCardAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, creditCardStrings);
        }
        creditCardAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        creditCardAdapter.notifyDataSetChanged();
        // Setting a new adapter can fire onItemSelected again; a row whose position matches
        // creditCardSelectedPosition is ignored there, except the "add new card" row.
        creditListSpinner.setAdapter(creditCardAdapter);
    }

    /**
     * Shared by every error dialog on this screen: the negative button returns to HomeActivity,
     * clearing activities above it, and the positive button only dismisses the dialog.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new
            CustomDialogFragment.CustomDialogFragmentListener() {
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

    /**
     * Handles the protection program response; it keeps the cache key so a null, unsuccessful or
     * unparseable response can be evicted and the next request goes back to the server.
     */
    private class ProtectionPlanListener implements RequestListener<String> {

        private String cacheKey;

        public ProtectionPlanListener(String cacheKey) {

            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            // The progress dialog is stopped first, so it is closed whichever branch follows,
            // including when no error dialog is shown.
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Codes of -10 or below show no dialog; -1 is replaced by 90015 before the generic
            // error dialog is built.
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorFragment = new GenericErrorDialogFragment(
                        responseCode, null, getResources().getString(R.string.ok),
                        null);
                errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(errorFragment, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String dataString) {
            pd.stopCustomProgressDialog();
            String result = dataString;
            // A null body is treated as an error: the cache entry is removed and the generic 90014
            // dialog is shown.
            if (null == result) {
                MyApplication.getInstance().getSpiceManager()
                        .removeDataFromCache(String.class, cacheKey);
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");

                GenericErrorDialogFragment errorFragment = new GenericErrorDialogFragment(
                        90014, null, getResources().getString(R.string.ok),
                        null);
                errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(errorFragment, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                // Fields in the JSON that the response class does not declare are ignored instead
                // of failing the parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    ResponseHandsetProtectionPrograms responsePlanList = mapper.readValue(result, ResponseHandsetProtectionPrograms.class);

                    if (responsePlanList.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Called before the program list is read, so the response is checked
                        // before any plan is built from it.
                        responsePlanList.validateProtectionPrograms();
                        programsList = responsePlanList.getResponse();

                        List<ResponseHandsetProtectionPrograms.ProtectionPrograms> programs = programsList.getProtectionPrograms();

                        planNamesList = new ArrayList<>();

                        // Builds one ProtectionsPlans per program in response order, so row i in
                        // the list, planNamesList[i] and programs[i] all describe the same
                        // program.
                        for (int i = 0; i < programsList.getProtectionPrograms().size(); i++) {
                            ProtectionsPlans protectionsPlans = new ProtectionsPlans();
                            protectionsPlans.setHeadername(programsList.getProtectionPrograms().get(i).getProgramName());
                            protectionsPlans.setProgramid(programsList.getProtectionPrograms().get(i).getProgramId());
                            protectionsPlans.setPlanDesc(programsList.getProtectionPrograms().get(i).getProgramDescription());
                            protectionsPlans.setPlanName(programsList.getProtectionPrograms().get(i).getProgramName());
                            protectionsPlans.setPlanPrice(programsList.getProtectionPrograms().get(i).getProgramPrice());
                            protectionsPlans.setProtectionProgramLink(programsList.getProtectionPrograms().get(i).getProgramTermsLink());
                            planNamesList.add(protectionsPlans);
                        }

                        ProtectPhoneListAdapter protectPhoneListAdapter = new ProtectPhoneListAdapter(ProtectPhoneProgramSelectionActivity.this, planNamesList);
                        protect_listView.setAdapter(protectPhoneListAdapter);


                        // With exactly one program, the card section is shown and that program is
                        // selected directly; with none, nothing is selected and the list stays
                        // empty.
                        if (planNamesList.size() <= 1) {
                            if (planNamesList.size() == 1) {
                                credit_card_layout.setVisibility(View.VISIBLE);
                                plans = planNamesList.get(0);
                                selectedProgram = programs.get(0);
                            }
                        }

                        protect_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Row taps only act when there are several programs; with one
                                // program the user continues through this screen's card section
                                // instead.
                                if (planNamesList.size() > 1) {
                                    selectedProgram = programs.get(position);

                                    Intent intent = new Intent(ProtectPhoneProgramSelectionActivity.this,
                                            ProtectPhoneSelectionCreditCard.class);
                                    intent.putExtra("Nickname", deviceNickName);
                                    intent.putExtra("PARENT_CLASS", parentClass);
                                    intent.putExtra("Device_Type", type);
                                    intent.putExtra("Min", simMdn);
                                    intent.putExtra("Esn", esn);
                                    // The plan is cast to Parcelable to pass it as an extra; the
                                    // next screen handles card choice for that plan.
                                    intent.putExtra("PROTECTION", (Parcelable) planNamesList.get(position));
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        // An unsuccessful response is evicted so it is not served again from the
                        // cache; a response code that is not a number makes parseInt throw, which
                        // the catch below handles.
                        MyApplication.getInstance().getSpiceManager()
                                .removeDataFromCache(String.class, cacheKey);
                        int responseCode = Integer.parseInt(
                                responsePlanList.getCommon().getResponseCode());

                        GenericErrorDialogFragment errorFragment = null;
                        switch (responseCode) {
                            // 10100 and 13100 build the dialog with the OK label as the fourth
                            // argument; every other code passes it as the third.
                            case 10100:
                                errorFragment = new GenericErrorDialogFragment(responseCode,
                                        responsePlanList.getCommon().getResponseDescription(), null,
                                        getResources().getString(R.string.ok));
                                errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorFragment, "Error on Response");
                                break;
                            case 13100:
                                errorFragment = new GenericErrorDialogFragment(responseCode,
                                        responsePlanList.getCommon().getResponseDescription(), null,
                                        getResources().getString(R.string.ok));
                                errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorFragment, "Error on Response");
                                break;
                            default:
                                errorFragment = new GenericErrorDialogFragment(responseCode,
                                        responsePlanList.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorFragment, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any parse or processing error evicts the cache, shows the generic 90014
                    // dialog, and reports the raw body in encrypted form together with the
                    // exception.
                    MyApplication.getInstance().getSpiceManager()
                            .removeDataFromCache(String.class, cacheKey);
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment errorFragment = new GenericErrorDialogFragment(
                            90014, null, getResources().getString(R.string.ok),
                            null);
                    errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(errorFragment, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // The raw response is encrypted with AESHelper before it is written to the
                    // crash log.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Handles the payment sources response the same way as the protection listener, and also keeps
     * CommonUIGlobalValues' card-list flag current so the next request knows whether the cache can
     * be used.
     */
    private class PaymentSourcesListener implements RequestListener<String> {
        private String cacheKey;

        public PaymentSourcesListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd2.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Same failure handling as the protection listener: codes of -10 or below show nothing
            // and -1 becomes 90015. The card-list flag is not changed here.
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorFragment = new GenericErrorDialogFragment(
                        responseCode, null, getResources().getString(R.string.ok),
                        null);
                errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(errorFragment, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String dataString) {
            pd2.stopCustomProgressDialog();
            String result = dataString;
            if (null == result) {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                // Marking the list invalid makes the next performPaymentSourcesRequest ignore the
                // cache.
                CommonUIGlobalValues.setCreditCardListValid(false);

                GenericErrorDialogFragment errorFragment = new GenericErrorDialogFragment(
                        90014, null, getResources().getString(R.string.ok),
                        null);
                errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(errorFragment, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseCreditCardList responseCreditCardList = mapper.readValue(result, ResponseCreditCardList.class);

                    if (responseCreditCardList.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseCreditCardList.validateCreditCardList();
                        // The parsed list replaces the previous one before the spinner is rebuilt,
                        // so labels and indices come from the same list.
                        creditCardList = responseCreditCardList.getResponse();
                        loadCreditCardData();
                        CommonUIGlobalValues.setCreditCardListValid(true);
                    } else {
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        int responseCode = Integer.parseInt(responseCreditCardList.getCommon().getResponseCode());
                        GenericErrorDialogFragment errorFragment;
                        switch (responseCode) {
                            case 10201:
                                // For 10201 no dialog is shown; the spinner is rebuilt from
                                // whatever creditCardList already holds, which before any success
                                // is empty and yields "no cards" plus "add new card".
                                loadCreditCardData();
                                break;
                            case 10200:
                                errorFragment = new GenericErrorDialogFragment(responseCode, responseCreditCardList.getCommon().getResponseDescription(),
                                        null, getResources().getString(R.string.ok));
                                errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorFragment, "Error on Response");
                                // For 10200 it is the device list flag, not the card list flag,
                                // that is set invalid after the dialog is shown.
                                CommonUIGlobalValues.setDeviceListValid(false);
                                break;
                            default:
                                errorFragment = new GenericErrorDialogFragment(responseCode, responseCreditCardList.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorFragment, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    // An unparseable response also marks the card list invalid, so the cached copy
                    // is skipped next time as well as evicted here.
                    CommonUIGlobalValues.setCreditCardListValid(false);
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment errorFragment = new GenericErrorDialogFragment(
                            90014, null, getResources().getString(R.string.ok),
                            null);
                    errorFragment.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(errorFragment, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Opens the pd progress dialog, which stays up until ProtectionPlanListener stops it on
     * success or failure.
     */
    private void performProtectionPlanRequest(String min) {
        tfLogger.add(getClass().toString(), "performProtectionPlanRequest", " min: " + min);

        pd = new CustomProgressDialog(this,false);
        pd.startCustomProgressDialog();

        HandsetProtectionProgramsRequest request =
                new HandsetProtectionProgramsRequest(min);

        // Priority 50 with a null retry policy; the same cache key is given to execute and to the
        // listener, so the listener evicts exactly the entry this request used.
        request.setPriority(50);
        request.setRetryPolicy(null);
        // Results are cached for PROTECTION_PLANS_CACHE_DURATION, so an evicted entry forces a
        // server call on the next visit.
        MyApplication.getInstance().getSpiceManager()
                .execute(request, request.createCacheKey(), RestConstants.PROTECTION_PLANS_CACHE_DURATION.intValue(),
                        new ProtectionPlanListener(request.createCacheKey()));
    }

    /**
     * Opens pd2, which PaymentSourcesListener stops. Each call creates a new dialog, and the
     * reload after adding a card replaces the reference to the earlier one.
     */
    private void performPaymentSourcesRequest(final boolean creditCardListValid, final String accountId) {
        tfLogger.add(getClass().toString(), "performPaymentSourcesRequest",
                "creditCardListValid: " + creditCardListValid +
                        " accountId: " + accountId);

        pd2 = new CustomProgressDialog(this,false);
        pd2.startCustomProgressDialog();

        PaymentSourcesRequest request = new PaymentSourcesRequest(accountId);
        request.setPriority(50);
        request.setRetryPolicy(null);
        // A valid flag allows a cached answer up to PAYMENT_SOURCES_CACHE_DURATION old.
        if (creditCardListValid) {
            MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), RestConstants.PAYMENT_SOURCES_CACHE_DURATION.intValue(),
                    new PaymentSourcesListener(request.createCacheKey()));
        } else {//List not valid, fetch a fresh one from the server
            // Passing -1L as the cache duration keeps a cached copy from being returned in place
            // of a new request.
            MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), -1L,
                    new PaymentSourcesListener(request.createCacheKey()));
        }
    }



}
