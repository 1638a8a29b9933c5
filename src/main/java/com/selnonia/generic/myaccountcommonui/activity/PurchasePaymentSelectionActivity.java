/*
 * Lets the user choose a payment card and its security code for a plan purchase or an auto-refill
 * enrollment, then returns that choice to the calling activity as a result. onCreate reads the
 * plan, device and guest-card extras, wires the views, and fills the card spinner either from a
 * payment-sources request (when an account id exists) or straight from loadCreditCardData.
 * Choosing a spinner row either opens CreditCardActivity or the login popup for a result, or
 * enables the CVV field; onActivityResult then reloads the list. The continue button checks that
 * cards exist, that one is selected and that the CVV length fits the card type, optionally
 * validates a promo code through a second request, and finishes through returnResult. Fields such
 * as cc_entry_count, creditCardSelectedPosition, guestCCSelected, pinMaxLength and performNextFlag
 * carry state between these callbacks, so the order in which they are set matters.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.fragment.GroupSummaryFragment;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restrequest.PaymentSourcesRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidatePromotionsRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the GroupSummaryFragment network-handling listener by passing each handler straight
 * to the matching base-activity helper, so that fragment reuses this activity's error dialogs,
 * logger and failure-code check.
 */
public class PurchasePaymentSelectionActivity extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener {


    /**
     * Overwritten in onCreate by the Selected_Plan extra and again by saved state on recreation;
     * its part number and price feed promo validation, and it is forwarded to CreditCardActivity.
     */
    private ResponsePlanList.PlanList.Plan selectedPlan = new ResponsePlanList.PlanList.Plan();
    /**
     * Set only in returnResult: null when the guest row at position 0 is chosen, otherwise the
     * saved card at creditCardSelectedPosition.
     */
    private ResponseCreditCardList.CreditCardList.CreditCard selectedCreditCard;
    /**
     * One progress dialog field shared by both network requests; each request replaces it with a
     * new dialog, and whichever listener answers stops the current one.
     */
    private CustomProgressDialog pd2;

    /**
     * Replaced by the parsed response after a successful payment-sources call; spinner positions
     * are used directly as indexes into its card list.
     */
    private ResponseCreditCardList.CreditCardList creditCardList = new ResponseCreditCardList.CreditCardList();
    /**
     * Card entered through guest checkout, taken from the launching intent or from a
     * CreditCardActivity result; when guestCCSelected is true it is shown as the first spinner
     * row.
     */
    private PaymentMean guestCreditCard = null;
    private EditText cardPin;

    private View view;
    private String purchaseType;
    private String parentClass;
    private String deviceNickName;
    private String actionBarTitle;
    private Spinner creditCardListSpinner;
    private String simMdn;
    private String esn;
    /**
     * Required CVV length: 4 for AMEX types, 3 for every other type; set in the CVV TextWatcher
     * and compared exactly on continue, and 0 until that watcher has run.
     */
    private int pinMaxLength;
    private RedemptionRequestDataHolder activationRequestDataHolder;
    private String deviceGroupStatus;
    private Boolean autoRefill;
    private Boolean isGroupOnlyPurchase;
    private EditText promoCode;
    private CustomDialogFragment enterPromoCode = new CustomDialogFragment();
    private EditText dialogPromoCode;
    /**
     * True while the guest card is listed first and is the active choice; combined with spinner
     * position 0 to tell the guest card apart from a saved card.
     */
    private boolean guestCCSelected = false;
    private String originalPurchaseType;
    private boolean isCreateAccountShortForm = false;
    private String deviceType;
    /**
     * Never changed here, so the guest checkout row is always appended last to the spinner.
     */
    private boolean showGuestCheckout = true;
    /**
     * Stays -1 until a card row is chosen; continue refuses to proceed while it is negative.
     */
    private int creditCardSelectedPosition = -1;
    /**
     * Marks that a promo validation was started by the continue button, so a successful validation
     * goes on to returnResult; the promo dialog's submit path clears it so validation from the
     * dialog only fills the field.
     */
    private boolean performNextFlag = false;
    private TextView helphint;
    /**
     * Number of real card rows (guest plus saved) in the spinner, rebuilt by loadCreditCardData;
     * zero makes continue show the add-card message and makes the CVV watcher do nothing.
     */
    private int cc_entry_count = 0;


    /**
     * Left button leaves the screen with result 32; right button only closes the dialog and keeps
     * the user here.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            setResult(32, null);
            finish();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * Used only for response code 10200 of the payment-sources call; the right button turns off
     * smart lock before logging off.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorLogoffListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            CommonUIGlobalValues.setSmartLockEnable(false);
            logoff();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static context is used by the anonymous listeners below for toasts and intents, so
        // it must point at this activity before any of them run.
        BaseUIActivity.context = this;
        view = this.findViewById(android.R.id.content);

        // The extras bundle is dereferenced without a null check, and PurchaseType must be present
        // because equals is called on it; other missing string keys simply leave fields null.
        Bundle extras = getIntent().getExtras();
        parentClass = extras.getString("PARENT_CLASS");
        deviceNickName = extras.getString("Nickname");
        deviceGroupStatus = extras.getString("Device_Group_Status");
        // getBoolean gives false when the key is absent, so purchases without these flags are
        // treated as non-group and without auto refill.
        isGroupOnlyPurchase = extras.getBoolean("IS_GROUP_PURCHASE");
        isCreateAccountShortForm = extras.getBoolean("Create_Account_Short_Form", false);
        deviceType = extras.getString("Device_Type");
        autoRefill = extras.getBoolean("Auto_Refill");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        activationRequestDataHolder = extras
                .getParcelable("DATA_HOLDER");

        // A guest card parcel without an inner credit card leaves guestCCSelected false, so no
        // guest row is shown.
        if (extras.containsKey("Guest_CreditCard")) {
            guestCreditCard = extras.getParcelable("Guest_CreditCard");
            if (guestCreditCard != null && guestCreditCard.getCreditCard() != null) {
                guestCCSelected = true;
            } else {
                guestCCSelected = false;
            }
        }

        // Normalized so the nickname builder and the promo request receive an empty value instead
        // of null.
        if (esn == null) {
            esn = "";
        }
        purchaseType = extras.getString("PurchaseType");
        selectedPlan = extras.getParcelable("Selected_Plan");
        setContentView(R.layout.activity_payment_selection);

        actionBarTitle = getResources().getString(
                R.string.reupwithcc_activity_title);
        setActionBarToolBar(actionBarTitle);


        // On recreation the saved plan wins over the intent extra read above.
        if (savedInstanceState != null) {
            selectedPlan = savedInstanceState.getParcelable("Selected_Plan");
        }


        //----------------- Credit Card Layout Views ----------------
        cardPin = (EditText) findViewById(R.id.reupcc_cvv);
        // The CVV stays disabled until a card row is selected or a guest card row is built.
        cardPin.setEnabled(false);
        creditCardListSpinner = (Spinner) findViewById(R.id.reupcc_ccpayment_spinner);
        Button continueButton = (Button) findViewById(R.id.reupcc_continue);

        // Only PurchaseReUpCC and the two enrollment types change the button text and fill a
        // device name view; other purchase types keep the layout defaults.
        if (purchaseType.equals("PurchaseReUpCC")) {
            continueButton.setText(getResources().getString(R.string.cc_continue));
            //----------- TextViews --------
            TextView nickName = (TextView) findViewById(R.id.reupcc_devicename);
            nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));
        }

        if (purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUp")) {
            TextView nickName = (TextView) findViewById(R.id.enroll_autoreup_devicename);
            nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));
            continueButton.setText(getResources().getString(R.string.confirmEnroll));
        }

        Button pinHelpButton = (Button) findViewById(R.id.reupcc_cvvhelp);
        promoCode = (EditText) findViewById(R.id.reupcc_promocode);
        TextView promoCodeLabel = (TextView) findViewById(R.id.reupcc_promocode_label);
        helphint = (TextView) findViewById(R.id.reupcc_hinttext);

        // With an account id, saved cards are fetched first and the spinner is built in the
        // success callback; without one, the spinner is built at once with guest and login rows.
        if (GlobalOauthValues.isAccountIdPresent()) {
            performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
        } else {
            //Load dropdown with GUEST choice
            loadCreditCardData();
        }

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: cards exist, a row is selected, CVV length equals
                // pinMaxLength, then promo. Example: a Visa row selected and CVV "12" gives length
                // 2 against 3, so only the CVV toast appears.
                if (cc_entry_count > 0) {
                    if (creditCardSelectedPosition >= 0) {
                        if (cardPin.getText().length() != pinMaxLength) {
                            CustomToast.toastNow(context, getResources().getString(R.string.msg_enter_CVV), true);
                        } else if (promoCode.getVisibility() == View.VISIBLE
                                && !promoCode.getText().toString().isEmpty()
                                && CommonUIGlobalValues.isPromoCodes()) {
                            // Validation is asynchronous; the listener runs after this handler
                            // returns, so the flag set next is already true when the response
                            // arrives and triggers returnResult.
                            validatePromo(promoCode.getText().toString());
                            performNextFlag = true;
                        } else {
                            // The typed CVV is stored inside the guest card parcel, since that
                            // parcel is what the caller receives for a guest payment.
                            if (guestCCSelected) {
                                guestCreditCard.getCreditCard().setCvv(cardPin.getText().toString());
                            }
                            returnResult();
                        }
                    } else {
                        CustomToast.toastNow(context, "Please select a credit card", true);
                    }
                } else {
                    CustomToast.toastNow(context, getResources().getString(R.string.msg_add_creditcard), true);
                }
            }
        });

        pinHelpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles only between VISIBLE and GONE; an INVISIBLE hint is left unchanged.
                if (helphint.getVisibility() == View.VISIBLE) {
                    helphint.setVisibility(View.GONE);
                } else if (helphint.getVisibility() == View.GONE) {
                    helphint.setVisibility(View.VISIBLE);
                }
            }
        });

        creditCardListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Rows are recognised by their displayed text against string resources; both the
                // add-new-card and guest-checkout rows open CreditCardActivity with request code
                // 8, and Calling_Activity tells them apart.
                if (creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.add_newcard)) || creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.guest_checkout))) {
                    Intent creditCard = new Intent(context, CreditCardActivity.class);
                    creditCard.putExtra("PARENT_CLASS", context.getClass().getName());
                    creditCard.putExtra("Nickname", deviceNickName);
                    creditCard.putExtra("Min", simMdn);
                    creditCard.putExtra("Esn", esn);
                    creditCard.putExtra("Device_Group_Status", deviceGroupStatus);
                    creditCard.putExtra("Device_Type", deviceType);
                    creditCard.putExtra("Selected_Plan", selectedPlan);
                    creditCard.putExtra("PurchaseType", purchaseType);

                    if (creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.guest_checkout))) {

                        creditCard.putExtra("Calling_Activity", "GuestCheckout");
                        // An existing guest card is passed along so the card screen receives it;
                        // otherwise the extra is omitted.
                        if (guestCreditCard != null) {
                            creditCard.putExtra("Guest_CreditCard", guestCreditCard);
                        }
                        startActivityForResult(creditCard, 8);
                    } else {
                        creditCard.putExtra("Calling_Activity", "New_Card");
                        startActivityForResult(creditCard, 8);
                    }
                } else if (creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.login_notice))) {
                    // The login row disables the CVV, opens the login popup with request code 1,
                    // and moves the selection back to the first row so the login row does not stay
                    // selected.
                    cardPin.setEnabled(false);
                    navigateToLoginScreen();
                    creditCardListSpinner.setSelection(0);
                } else if (creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.no_cards))) {
                    // The no-cards placeholder clears and locks the CVV;
                    // creditCardSelectedPosition keeps whatever value it had before.
                    cardPin.setText("");
                    cardPin.setEnabled(false);
                } else {

                    // Any remaining row is treated as a card: its position is stored and the CVV
                    // is cleared and enabled. Position 0 with a guest card keeps guest mode, any
                    // other row leaves it. The SELECT OPTION placeholder also lands here, but
                    // continue still refuses while cc_entry_count is zero.
                    if (creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
                        creditCardSelectedPosition = position;
                        cardPin.setText("");
                        cardPin.setEnabled(true);
                        guestCCSelected = true;
                    } else {
                        creditCardSelectedPosition = position;
                        cardPin.setText("");
                        cardPin.setEnabled(true);
                        guestCCSelected = false;
                    }

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                //nothing selected
            }

        });

        // Only beforeTextChanged does work: before each edit it recomputes pinMaxLength from the
        // selected card type and installs a matching length filter.
        cardPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (cc_entry_count > 0) {
                    String lCardType;
                    // The guest card's type comes from its parcel; otherwise the spinner position
                    // indexes the saved card list.
                    if (creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
                        lCardType = guestCreditCard.getCreditCard().getType();
                    } else {
                        lCardType = creditCardList.getCreditCard().get(creditCardListSpinner.getSelectedItemPosition()).getCcType();
                    }
                    String rAmex = getResources().getString(R.string.ccAMEX);
                    String rLongAmex = getResources().getString(R.string.ccLongAMEX);
                    // A card without a type cannot size the CVV, so the field is locked after a
                    // toast.
                    if (lCardType == null) {
                        CustomToast.toastNow(context, "Something went wrong", true);
                        cardPin.setEnabled(false);
                    } else if (lCardType.equalsIgnoreCase(rAmex) || lCardType.equalsIgnoreCase(rLongAmex)) {
                        // Example: type "AMEX" or the long AMEX name, compared ignoring case,
                        // gives a 4-character filter; "VISA" gives 3.
                        pinMaxLength = 4;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(pinMaxLength);
                        cardPin.setFilters(FilterArray);
                    } else {
                        pinMaxLength = 3;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(pinMaxLength);
                        cardPin.setFilters(FilterArray);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The promo field and label appear only when promo codes are enabled; tapping the field
        // opens an input dialog whose text reaches the field only after validation succeeds.
        if (CommonUIGlobalValues.isPromoCodes()) {
            promoCodeLabel.setVisibility(View.VISIBLE);
            promoCode.setVisibility(View.VISIBLE);
            promoCode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    enterPromoCode.setCustomDialogFields(getResources().getString(R.string.alertTitlePromotionCode),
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
                    enterPromoCode.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener() {
                        @Override
                        public void onDialogLeftNegativeClick(DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onDialogRightPositiveClick(DialogFragment dialog) {
                            // The dialog's text is read from its body EditText; an empty submit
                            // closes the dialog and clears the promo field without any request.
                            dialogPromoCode = (EditText) enterPromoCode.getDialog().findViewById(R.id.custom_dialog_body_et);
                            if (!dialogPromoCode.getText().toString().isEmpty()) {
                                validatePromo(dialogPromoCode.getText().toString());
                            } else {
                                dialog.dismiss();
                                promoCode.setText("");
                            }
                            // Cleared after the request is started but before its asynchronous
                            // answer, so a successful check from this dialog fills the field
                            // without finishing the screen.
                            performNextFlag = false;
                        }
                    });
                    enterPromoCode.show(getSupportFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Opens the login popup in non-full-screen mode with request code 1; its results come back
     * through onActivityResult.
     */
    private void navigateToLoginScreen() {
        Intent intent = new Intent(context,
                LoginPopupActivity.class);
        intent.putExtra("Create_Account_Short_Form", false);
        intent.putExtra("Login_Full_Screen", false);
        startActivityForResult(intent, 1);
    }

    /**
     * Builds a one-item cart from the plan part number; the enrollment and manage types validate
     * as promo enrollment, all others as purchase, with the plan price as the amount.
     */
    private void validatePromo(String PromoCode) {
        RequestValidatePromotions.ValidatePromotionRequest.Cart cart = new RequestValidatePromotions.ValidatePromotionRequest.Cart();
        cart.setPartNumber(selectedPlan.getPlanPartNumber());

        String transactionType;
        if (purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUp")) {
            transactionType = RequestValidatePromotions.PROMOTION_VALIDATION_TYPE_PROMO_ENROLLMENT;
        } else {
            transactionType = RequestValidatePromotions.PROMOTION_VALIDATION_TYPE_PURCHASE;
        }
        performPromotionCodeValidationRequest(esn, simMdn, PromoCode, transactionType, selectedPlan.getPlanPrice(), cart);
    }

    /**
     * Sends result 31 with the promo text, CVV, purchase type and the chosen card. A guest choice
     * nulls selectedCreditCard and a saved-card choice clears guestCreditCard, so the caller gets
     * only one of them.
     */
    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("Promo Code", promoCode.getText().toString());
        if (creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
            selectedCreditCard = null;
        } else {
            selectedCreditCard = creditCardList.getCreditCard().get(creditCardSelectedPosition);
            guestCreditCard = null;
        }
        resultIntent.putExtra("Selected_CreditCard", selectedCreditCard);
        resultIntent.putExtra("CC_CVVNUMBER", cardPin.getText().toString());
        resultIntent.putExtra("Guest_CreditCard", guestCreditCard);
        resultIntent.putExtra("PurchaseType", purchaseType);
        setResult(31, resultIntent);
        finish();
    }

    /**
     * Only the plan is saved; every other field is read again from the intent on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("Selected_Plan", selectedPlan);
    }

    /**
     * callback method for when another activity comes back with a result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the login popup: result 11 refetches the card list and forwards the result
        // to the fragment tagged groupSummaryTAG if present; result 81 reopens the login popup.
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 1) {
            if (resultCode == 11) {
                performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
                if (getSupportFragmentManager().findFragmentByTag("groupSummaryTAG") != null) {
                    getSupportFragmentManager().findFragmentByTag("groupSummaryTAG").onActivityResult(requestCode, resultCode, data);
                }
            }
            if (resultCode == 81) {
                navigateToLoginScreen();
            }
        }

        // Request 8 is CreditCardActivity; data may be null, so extras are read only when it
        // exists.
        if (requestCode == 8) {
            Bundle extras = null;
            if (data != null) {
                extras = data.getExtras();
            }
            if (resultCode == 71) {
                // Result 71 with a guest card stores it and rebuilds the spinner locally with the
                // guest row first; result 71 without one refetches the saved cards instead.
                if (extras != null && extras.containsKey("Guest_CreditCard")) {
                    guestCreditCard = extras.getParcelable("Guest_CreditCard");
                    guestCCSelected = true;
                    loadCreditCardData();
                } else {
                    performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
                }
            }
            // Result 73 moves the selection back to the first row.
            if (resultCode == 73) {
                creditCardListSpinner.setSelection(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation finishes with result 33 and no data, distinct from the 31 of a completed
        // choice.
        setResult(33, null);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch not consumed by a child view hides the CVV hint; the event is always reported
        // as handled.
        if (helphint.getVisibility() == View.VISIBLE) {
            helphint.setVisibility(View.GONE);
        }
        return true;

    }

    /**
     * Rebuilds the spinner rows in a fixed order: guest card, then (when logged in) each saved
     * card or the no-cards row followed by add-new-card, or (when logged out) SELECT OPTION
     * without a guest card plus the login notice, and finally guest checkout. Example: logged in
     * with a guest card and two saved cards gives five rows and cc_entry_count 3.
     */
    private void loadCreditCardData() {

        cc_entry_count = 0;
        List<String> spinnerEntries = new ArrayList<String>();
        if (guestCCSelected && guestCreditCard != null) {
            // Shows type, the ending-in text, the last four digits and "(GUEST)"; substring(length
            // - 4) needs at least four characters in the account number.
            spinnerEntries.add(guestCreditCard.getCreditCard().getType() + getResources().getString(R.string.ending_in) + guestCreditCard.getCreditCard().getAccountNumber().substring(guestCreditCard.getCreditCard().getAccountNumber().length() - 4) + "(GUEST)");
            cardPin.setEnabled(true);
            cc_entry_count++;
        }
        if (GlobalOauthValues.isLoggedIn()) {
            if (creditCardList.getCreditCard().size() > 0) {

                // Saved cards add to the guest count instead of replacing it, so the count covers
                // every selectable card row.
                cc_entry_count = cc_entry_count + (creditCardList.getCreditCard().size());
                for (int i = 0; i < creditCardList.getCreditCard().size(); i++) {
                    // The default source gets the ccDefault suffix appended after its last four
                    // digits.
                    if (creditCardList.getCreditCard().get(i).getCcDefaultSource()) {
                        spinnerEntries.add(creditCardList.getCreditCard().get(i).getCcType() + getResources().getString(R.string.ending_in) + creditCardList.getCreditCard().get(i).getCcPartialNumber().substring(creditCardList.getCreditCard().get(i).getCcPartialNumber().length() - 4) + getResources().getString(R.string.ccDefault));
                    } else {
                        spinnerEntries.add(creditCardList.getCreditCard().get(i).getCcType() + getResources().getString(R.string.ending_in) + creditCardList.getCreditCard().get(i).getCcPartialNumber().substring(creditCardList.getCreditCard().get(i).getCcPartialNumber().length() - 4));
                    }
                }

            } else {
                spinnerEntries.add(getResources().getString(R.string.no_cards));
            }
            spinnerEntries.add(getResources().getString(R.string.add_newcard));
        } else {
            if (!guestCCSelected) {
                spinnerEntries.add("SELECT OPTION");

            }
            spinnerEntries.add(getResources().getString(R.string.login_notice));
        }

        if (showGuestCheckout) {
            spinnerEntries.add(getResources().getString(R.string.guest_checkout));
        }

        String[] creditCardStrings = new String[spinnerEntries.size()];
        spinnerEntries.toArray(creditCardStrings);

        //CreditCard spinner- setting up custom adapter
        CustomSpinnerAdapter creditCardAdapter;
        // Small screens use the adapter constructor with the extra Boolean flag; all other sizes
        // use the plain one.
        int screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            //small
            creditCardAdapter = new CustomSpinnerAdapter(
                    context, R.layout.spinner_list, creditCardStrings, Boolean.TRUE);
        } else {
            creditCardAdapter = new CustomSpinnerAdapter(
                    context, R.layout.spinner_list, creditCardStrings);
        }

        creditCardAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);
        creditCardAdapter.notifyDataSetChanged();
        creditCardListSpinner.setAdapter(creditCardAdapter);
    }

    /**
     * This method should only be called if the user is logged in. The request requires a valid accountId
     */
    private void performPaymentSourcesRequest(boolean creditCardListValid, String accountId) {
        // Logs the cache flag and account id before the request starts.
        tfLogger.add(this.getClass().toString(), "performPaymentSourcesRequest", "creditCardListValid: " + creditCardListValid + " accountId: " + accountId);
        pd2 = new CustomProgressDialog(this, false);
        pd2.startCustomProgressDialog();

        PaymentSourcesRequest request = new PaymentSourcesRequest(accountId);
        request.setPriority(50);
        request.setRetryPolicy(null);

        // When the global list is still valid, a cached response within
        // PAYMENT_SOURCES_CACHE_DURATION may be used; otherwise -1L is passed as the cache
        // duration under the same key.
        if (creditCardListValid) {
            MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), RestConstants.PAYMENT_SOURCES_CACHE_DURATION.intValue(), new PaymentSourcesListener(request.createCacheKey()));
        } else {
            MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), -1L, new PaymentSourcesListener(request.createCacheKey()));
        }
    }

    /**
     * Keeps the request's cache key so a null, failed or unparsable response can be evicted and
     * not reused by the next cached fetch.
     */
    private class PaymentSourcesListener implements RequestListener<String> {

        private String cacheKey;

        public PaymentSourcesListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            pd2.stopCustomProgressDialog();
            // Codes at or below -10 show no dialog here; -1 is mapped to 90015. Example: -1 shows
            // a 90015 dialog, -12 shows nothing.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(final String result) {
            pd2.stopCustomProgressDialog();
            // A null body is evicted and the global list marked invalid, so the next fetch uses
            // -1L instead of the cache.
            if (result == null) {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                CommonUIGlobalValues.setCreditCardListValid(false);
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra server fields do not fail parsing.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseCreditCardList responseCreditCardList = mapper.readValue(result, ResponseCreditCardList.class);
                    // Only a success response replaces creditCardList, rebuilds the spinner and
                    // marks the list valid, which lets later fetches use the cache.
                    if (responseCreditCardList.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseCreditCardList.validateCreditCardList();
                        creditCardList = responseCreditCardList.getResponse();
                        loadCreditCardData();
                        CommonUIGlobalValues.setCreditCardListValid(true);
                    } else {
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        // A non-numeric response code throws here and is handled by the catch
                        // block below.
                        int responseCode = Integer.parseInt(responseCreditCardList.getCommon().getResponseCode());
                        switch (responseCode) {
                            // 10201 rebuilds the spinner from the current list without a dialog;
                            // 10200 uses the logoff listener with OK as the fourth argument; any
                            // other code uses the home listener with OK as the third.
                            case 10201:
                                loadCreditCardData();
                                break;
                            case 10200:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseCreditCardList.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorLogoffListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;

                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseCreditCardList.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any parsing or processing error evicts the cache, invalidates the list,
                    // shows a 90014 dialog and reports to Crashlytics.
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    CommonUIGlobalValues.setCreditCardListValid(false);
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    // The raw response body is encrypted with AESHelper before it is sent to the
                    // Crashlytics log.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Executed without a cache key or duration, unlike the payment-sources request, with the same
     * priority and retry settings.
     */
    private void performPromotionCodeValidationRequest(String esn, String min, String promotionCode, String transactionType, String transactionAmount, RequestValidatePromotions.ValidatePromotionRequest.Cart cart) {
        tfLogger.add(this.getClass().toString(), "performPromotionCodeValidationRequest", " esn: " + esn + " min: " + min + " promotionCode: " + promotionCode + " transactionType: " + transactionType + " transactionAmount: " + transactionAmount + " cart: " + cart.toString());
        pd2 = new CustomProgressDialog(this, false);
        pd2.startCustomProgressDialog();

        ValidatePromotionsRequest request = new ValidatePromotionsRequest(esn, min, promotionCode, transactionType, transactionAmount, cart);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new PromotionCodeValidationListener());
    }

    private class PromotionCodeValidationListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            pd2.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Same failure mapping as the payment-sources listener: codes at or below -10 are
            // silent and -1 becomes 90015.
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(final String result) {
            pd2.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseValidatePromotions responseValidatePromotions = mapper.readValue(result, ResponseValidatePromotions.class);
                    // On success the promo dialog is dismissed, its text copied into the promo
                    // field, and the screen finishes only when continue started this validation.
                    if (responseValidatePromotions.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseValidatePromotions.validatePromo();
                        enterPromoCode.dismiss();
                        promoCode.setText(dialogPromoCode.getText().toString());
                        if (performNextFlag) {
                            returnResult();
                        }
                    } else {
                        int responseCode = Integer.parseInt(responseValidatePromotions.getCommon().getResponseCode());
                        // 12500 and 12501 pass OK as the fourth constructor argument, while 10100
                        // and the default pass it as the third; every case uses the home listener.
                        switch (responseCode) {
                            case 10100: // Invalid parameters
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseValidatePromotions.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            case 12500: // Promotion does not exist
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseValidatePromotions.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            case 12501: // No active promotion found
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseValidatePromotions.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseValidatePromotions.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    // No cache entry exists for this request, so unlike the payment-sources catch
                    // nothing is evicted; the error dialog and encrypted Crashlytics logging match
                    // it.
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees matched start and stop events
        // for this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag) {
        // Lets GroupSummaryFragment show error dialogs through this activity's commit helper.
        genericErrorDialogCommit(genericErrorDialogFragment, tag);
    }

    @Override
    public void handleWriteToCrashLytics(String result, Exception e) {
        writeToCrashlytics(result, e);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceExcpetion) {
        // Gives the fragment the same failure-code mapping used by this activity's own listeners.
        return requestFailureExceptionCheck(spiceExcpetion);
    }

    @Override
    public SelnoniaLogger getTfLogger() {
        // Shares this activity's logger so fragment and activity log entries go to the same place.
        return tfLogger;
    }
}
