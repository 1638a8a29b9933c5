/*
 * Collects the payment details for a plan purchase or auto-refill enrollment (a card picked from a
 * spinner, its CVV and an optional promo code), then routes to the next screen or hands the choice
 * back to the caller. onCreate reads the intent extras, picks a layout from the purchase type,
 * renders the plan and fills the spinner through a payment-sources request or directly. The
 * spinner listener, CVV watcher and continue button share state: guestCCListed shifts spinner
 * positions past a guest card, creditCardSelectedPosition indexes the saved list and
 * cc_entry_count counts real cards. Promo validation and the VAS counter run asynchronously, and
 * their listeners finish the navigation the button started.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestRetentionMatrix.RetentionMatrixSelection;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseVASCounter;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restrequest.PaymentSourcesRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.VASCounterRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidatePromotionsRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.TextViewCustomFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the group summary listener so the embedded GroupSummaryFragment can reuse this
 * screen's error dialog, crash logging, failure-code mapping and logger. Each of those callbacks
 * simply forwards to the inherited base-activity method of the same purpose.
 */
public class ReUpWithCCActivity extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener
{
    /**
     * Starts as an empty plan, is replaced by the "Selected_Plan" extra in onCreate and again by
     * the saved copy after a configuration change. Every outgoing intent forwards it, and
     * validatePromo reads its part number and price.
     */
    private ResponsePlanList.PlanList.Plan selectedPlan = new ResponsePlanList.PlanList.Plan();
    /**
     * Empty until a successful payment-sources response replaces it. Spinner positions map onto
     * this list's indexes after subtracting one when a guest card occupies the first entry.
     */
    private ResponseCreditCardList.CreditCardList creditCardList = new ResponseCreditCardList.CreditCardList();
    /**
     * Resolved only just before leaving the screen. It is left null when the guest card is chosen,
     * so the next screen can tell which of the two card extras carries the payment.
     */
    private ResponseCreditCardList.CreditCardList.CreditCard selectedCreditCard;
    private EditText cardPin, promoCode;
    private Spinner creditCardListSpinner;
    /**
     * Set to 4 or 3 by the CVV watcher from the selected card's type. The continue button accepts
     * the CVV only when its length equals this value exactly.
     */
    private int pinMaxLength;
    /**
     * purchaseType can be switched by the auto-refill checkbox between its original value and an
     * enrollment variant. originalPurchaseType keeps the value seen when the plan view was built,
     * so unchecking can restore it.
     */
    private String deviceNickName, actionBarTitle, purchaseType, simMdn, deviceType, esn, originalPurchaseType, deviceGroupStatus;
    private View view;
    private EditText dialogPromoCode;
    private TextView helphint;
    /**
     * Read from the "Auto_Refill" extra. When the checkbox switches to an enrollment flow, true
     * selects the manage flow and false the enroll flow.
     */
    private Boolean autoRefill;
    /**
     * Card details from the guest checkout screen, held outside the saved list. Navigation clears
     * it to null whenever a saved card is chosen instead.
     */
    private PaymentMean guestCreditCard = null;
    /**
     * A single dialog instance, reused each time the promo field is tapped. The promo listener
     * dismisses it after a successful validation that came from the dialog.
     */
    private CustomDialogFragment enterPromoCode = new CustomDialogFragment();
    private String parentClass;
    /**
     * guestCCSelected records that the guest card is the current choice; guestCCListed records
     * that loadCreditCardData put it at spinner position 0. The position arithmetic depends on
     * guestCCListed, while the navigation methods check guestCCSelected.
     */
    private boolean guestCCSelected = false;
    private boolean guestCCListed = false;
    private boolean isCreateAccountShortForm = false;
    /**
     * Decides whether loadCreditCardData appends the guest checkout entry. The enrollment layouts
     * and a checked auto-refill box turn it off.
     */
    private boolean showGuestCheckout = true;
    private ActivationRequestDataHolder activationRequestDataHolder;
    /**
     * One progress dialog reference shared by all three requests. Each request replaces it, and
     * each listener stops whichever dialog it currently points to on success or failure.
     */
    private CustomProgressDialog pd2;
    /**
     * True when the caller wants the card choice returned instead of navigating onward. It also
     * selects the result codes used by back, the login result and the error dialogs.
     */
    private Boolean isReturnResult = false;
    /**
     * -1 until the spinner reports a real card. For a saved card it already has the guest offset
     * removed, so it can index creditCardList directly.
     */
    private int creditCardSelectedPosition = -1;
    /**
     * Tells the promo listener where validation began. True means the continue button, so a valid
     * code continues the purchase; false means the promo dialog, so a valid code only fills the
     * promo field.
     */
    private boolean performNextFlag = false;
    /**
     * Counts the guest card plus saved cards; placeholder entries such as "add new card" are not
     * counted. Zero makes the continue button ask the user to add a card.
     */
    private int cc_entry_count = 0;
    /**
     * Unboxed by the continue button and the promo listener. It is always set here because
     * getBoolean returns false when the key is absent.
     */
    private Boolean isGroupOnlyPurchase;
    private FrameLayout groupSummaryFrameLayout;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The content frame found below is the parent that setContentView fills.
        // initializePlanView searches beneath it only after a layout has been chosen.
        super.onCreate(savedInstanceState);
        context = ReUpWithCCActivity.this;
        view = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        // The key is read exactly as spelled here, so callers must use the same spelling for the
        // flag to be seen.
        isReturnResult = extras.getBoolean("Retrun_result",false);
        parentClass = extras.getString("PARENT_CLASS");
        deviceNickName = extras.getString("Nickname");
        deviceGroupStatus = extras.getString("Device_Group_Status");
        isGroupOnlyPurchase = extras.getBoolean("IS_GROUP_PURCHASE");
        isCreateAccountShortForm = extras.getBoolean("Create_Account_Short_Form",false);
        deviceType = extras.getString("Device_Type");
        autoRefill = extras.getBoolean("Auto_Refill");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        // Needed only by the short-form login path and the group summary check. Both of those read
        // it without a null check, so callers on those paths must supply it.
        activationRequestDataHolder  = extras.getParcelable("DATA_HOLDER");
        // A guest card counts as selected only when the parcel exists and has card details, so an
        // empty parcel still leaves the spinner without a guest entry.
        if(extras.containsKey("Guest_CreditCard")) {
            guestCreditCard = extras.getParcelable("Guest_CreditCard");
            if(guestCreditCard != null && guestCreditCard.getCreditCard()!=null) {
                guestCCSelected = true;
            }
            else {
                guestCCSelected = false;
            }
        }

        // An empty string keeps the device-name helper, the logs and the outgoing intents free of
        // a null serial number.
        if(esn == null)
            esn = "";

        purchaseType = extras.getString("PurchaseType");
        selectedPlan = extras.getParcelable("Selected_Plan");

        // A switch on a String needs the "PurchaseType" extra to be present. Both enrollment types
        // share one layout and hide guest checkout; both activation types share the guest layout
        // and the checkout title.
        switch(purchaseType){

            case "PurchaseReUpCC":
                setContentView(R.layout.activity_reup_with_cc);
                actionBarTitle = getResources().getString(R.string.reupwithcc_activity_title);
                break;

            case "PurchaseReUpGuest":
                setContentView(R.layout.activity_reup_with_cc_guest);
                actionBarTitle = getResources().getString(R.string.reupwithcc_guest_title);
                break;

            case "PurchaseEnrollReUp":
                setContentView(R.layout.activity_auto_reup_enroll);
                showGuestCheckout = false;
                actionBarTitle = getResources().getString(R.string.autoreupenroll_activity_title);
                break;

            case "PurchaseManageReUp":
                setContentView(R.layout.activity_auto_reup_enroll);
                showGuestCheckout = false;
                actionBarTitle = getResources().getString(R.string.autoreupmanage_activity_title);
                break;

            case "PurchaseActivation":
            case "PurchaseActivationEnroll":
                setContentView(R.layout.activity_reup_with_cc_guest);
                actionBarTitle = getResources().getString(R.string.checkout_title);
                break;
        }

        // Runs after setContentView because displayGroupSummaryIfConditionsMet looks up its
        // container view inside the chosen layout.
        setActionBarToolBar(actionBarTitle);

        displayGroupSummaryIfConditionsMet();

        // After a configuration change the saved plan overrides the extra, so the plan rendered
        // below matches onSaveInstanceState.
        if(savedInstanceState != null) {
            selectedPlan = savedInstanceState.getParcelable("Selected_Plan");
        }

        // The third argument marks the enrollment layouts. It makes the plan panel show the
        // enrollment promo price and a struck-through regular price instead of the auto-refill
        // checkbox.
        if(!purchaseType.equals("PurchaseEnrollReUp") && !purchaseType.equals("PurchaseManageReUp"))
            initializePlanView(view, selectedPlan, false);
        else
            initializePlanView(view, selectedPlan, true);

        cardPin = (EditText) findViewById(R.id.reupcc_cvv);
        // Stays disabled until the spinner reports a selectable card, so no CVV can be typed while
        // a placeholder entry is showing.
        cardPin.setEnabled(false);
        creditCardListSpinner = (Spinner) findViewById(R.id.reupcc_ccpayment_spinner);
        Button continueButton = (Button) findViewById(R.id.reupcc_continue);
        if(purchaseType.equals("PurchaseReUpCC")) {
            continueButton.setText(getResources().getString(R.string.cc_continue));
            TextView nickName = (TextView) findViewById(R.id.reupcc_devicename);
            nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));
        }
        if (purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUp")) {
            TextView nickName= (TextView) findViewById(R.id.enroll_autoreup_devicename);
            nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName,simMdn,esn));
            continueButton.setText(getResources().getString(R.string.confirmEnroll));
        }

        Button pinHelpButton = (Button) findViewById(R.id.reupcc_cvvhelp);
        promoCode = (EditText) findViewById(R.id.reupcc_promocode);
        TextView promoCodeLabel = (TextView) findViewById(R.id.reupcc_promocode_label);
        helphint = (TextView) findViewById(R.id.reupcc_hinttext);

        // With an account id the saved cards are fetched first, and that response rebuilds the
        // spinner. Without one the spinner is built straight away from the guest card and the
        // logged-out options.
        if(GlobalOauthValues.isAccountIdPresent()) {
            performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
        } else {
            loadCreditCardData();
        }

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Checks run in order: at least one real card, a card selected, a CVV of exactly
                // pinMaxLength digits, then the optional promo validation. Only when all pass does
                // the flow move on.
                if(cc_entry_count > 0)
                {
                    if (creditCardSelectedPosition >= 0)
                    {
                        if(cardPin.getText().length() != pinMaxLength)
                            CustomToast.toastNow(context, getResources().getString(R.string.msg_enter_CVV), true);
                        else if (promoCode.getVisibility() == View.VISIBLE && !promoCode.getText().toString().isEmpty() && CommonUIGlobalValues.isPromoCodes())
                        {
                            validatePromo(promoCode.getText().toString());
                            performNextFlag = true;
                        }
                        else
                        {
                            // The guest card carries its CVV inside its own parcel, while saved
                            // cards pass the CVV as a separate extra.
                            if(guestCCSelected)
                                guestCreditCard.getCreditCard().setCvv(cardPin.getText().toString());
                            // Routing order: a caller expecting a result wins, then any enrollment
                            // type goes to the auto-refill path, and everything else is a
                            // purchase. The promo listener repeats this order after a successful
                            // validation.
                            if(isReturnResult)
                                returnResult();

                            else if (purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUp") || purchaseType.equals("PurchaseActivationEnroll")) {
                                navigateOnNextAutorefill();
                            }
                            else {
                                // Group-only purchases, activations and the brand compared below
                                // skip the VAS counter. Other purchases query it first, and
                                // VASCounterListener then calls navigateOnNextPurchase with
                                // whether to offer the VAS screen.
                                if (!isGroupOnlyPurchase)
                                {
                                    if (purchaseType.equals("PurchaseActivation") || (GlobalLibraryValues.getBrand()).equals("WFM"))
                                    {
                                        navigateOnNextPurchase(false);
                                    }
                                    else
                                    {
                                        performVASCounterRequest(simMdn, esn, "ILD_10_WEB_UPSELL_POPUP");
                                    }
                                }
                                else
                                {
                                    navigateOnNextPurchase(false);
                                }
                            }
                        }
                    }
                    else
                        CustomToast.toastNow(context, "Please select a credit card", true);
                }
                else
                    CustomToast.toastNow(context, getResources().getString(R.string.msg_add_creditcard), true);
            }
        });

        // Toggles the CVV hint. onTouchEvent also hides it when the user touches the screen
        // outside any view that consumes the touch.
        pinHelpButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (helphint.getVisibility() == View.VISIBLE) {
                    helphint.setVisibility(View.GONE);
                } else if (helphint.getVisibility() == View.GONE) {
                    helphint.setVisibility(View.VISIBLE);
                }
            }
        });

        // Entries are recognised by their display text, so the special rows must keep the exact
        // resource strings that loadCreditCardData inserts.
        creditCardListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Both "add new card" and "guest checkout" open CreditCardActivity with request
                // code 8. onActivityResult then either stores a guest card or refetches the saved
                // list.
                if (creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.add_newcard)) || creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.guest_checkout)))
                {
                    Intent creditCard = new Intent(context, CreditCardActivity.class);
                    creditCard.putExtra("PARENT_CLASS", parentClass);
                    creditCard.putExtra("Nickname", deviceNickName);
                    creditCard.putExtra("Min",simMdn);
                    creditCard.putExtra("Esn",esn);
                    creditCard.putExtra("Device_Group_Status",deviceGroupStatus);
                    creditCard.putExtra("Device_Type", deviceType);
                    creditCard.putExtra("Selected_Plan",selectedPlan);
                    creditCard.putExtra("PurchaseType",purchaseType);
                    if (creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.guest_checkout)))
                    {
                        creditCard.putExtra("Calling_Activity", "GuestCheckout");
                        // An existing guest card is forwarded so the card screen receives the
                        // current guest details.
                        if(guestCreditCard != null)
                            creditCard.putExtra("Guest_CreditCard", guestCreditCard);
                        startActivityForResult(creditCard, 8);
                    }
                    else {
                        creditCard.putExtra("Calling_Activity","New_Card");
                        startActivityForResult(creditCard, 8);
                    }

                }
                else if (creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.login_notice)))
                {
                    cardPin.setEnabled(false);
                    navigateToLoginScreen();
                    creditCardListSpinner.setSelection(0);
                }
                else if (creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.no_cards)))
                {
                    cardPin.setText("");
                    cardPin.setEnabled(false);
                }
                else if(creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCListed)
                {
                    creditCardSelectedPosition = position;
                    cardPin.setText("");
                    cardPin.setEnabled(true);
                    guestCCSelected = true;
                }
                else
                {
                    // Removes the guest row from the index. For example, with a guest card listed,
                    // spinner position 2 gives index 1, the second saved card.
                    creditCardSelectedPosition = position - (guestCCListed ? 1 : 0);
                    cardPin.setText("");
                    cardPin.setEnabled(true);
                    guestCCSelected = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        cardPin.addTextChangedListener(new TextWatcher()
        {
            // setText on selection also passes through this watcher, so the length limit follows
            // the newly chosen card before any digit is typed.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if(cc_entry_count>0) {
                    String lCardType;

                    // When a guest card is present, loadCreditCardData always adds it first, so
                    // position 0 together with guestCCListed means the guest card. Any other
                    // position is read from the saved card list, shifted past the guest entry.
                    if (creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCListed)
                        lCardType = guestCreditCard.getCreditCard().getType();
                    else
                        lCardType = creditCardList.getCreditCard().get(creditCardListSpinner.getSelectedItemPosition() - (guestCCListed ? 1 : 0)).getCcType();

                    String rAmex = getResources().getString(R.string.ccAMEX);
                    String rLongAmex = getResources().getString(R.string.ccLongAMEX);

                    // A card without a type cannot set a limit. The field is disabled, and
                    // pinMaxLength keeps its previous value.
                    if(lCardType == null) {
                        CustomToast.toastNow(context, "Something went wrong", true);
                        cardPin.setEnabled(false);
                    }
                    else {
                        // A type matching either the ccAMEX or ccLongAMEX string, compared without
                        // regard to case, allows 4 digits; any other type allows 3. The same
                        // number drives the input filter and the continue-button length check.
                        if (lCardType.equalsIgnoreCase(rAmex) || lCardType.equalsIgnoreCase(rLongAmex)) {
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
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Promo entry exists only when the global promo flag is on. The field itself is a tap
        // target that opens a dialog for typing the code.
        if(CommonUIGlobalValues.isPromoCodes()) {
            promoCodeLabel.setVisibility(View.VISIBLE);
            promoCode.setVisibility(View.VISIBLE);
            promoCode.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // The dialog body is an alphanumeric text field with cancel on the left and
                    // submit on the right. Its EditText is later read by the id
                    // custom_dialog_body_et.
                    enterPromoCode.setCustomDialogFields(getResources().getString(R.string.alertTitlePromotionCode), getResources().getString(R.string.enterPromoCode),
                            null, false, getResources().getString(R.string.promoCodeHint), null, "ALPHA_NUMBER", null, null, false, null, null, null,
                            getResources().getString(R.string.cancel), getResources().getString(R.string.alertSubmit), null, null);
                    enterPromoCode.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener()
                    {
                        public void onDialogLeftNegativeClick(DialogFragment dialog)
                        {
                            dialog.dismiss();
                        }

                        public void onDialogRightPositiveClick(DialogFragment dialog)
                        {
                            // The dialog's EditText is kept in a field because
                            // PromotionCodeValidationListener copies its text into the promo field
                            // once the code is accepted.
                            dialogPromoCode = (EditText) enterPromoCode.getDialog().findViewById(R.id.custom_dialog_body_et);
                            if (!dialogPromoCode.getText().toString().isEmpty()) {
                                validatePromo(dialogPromoCode.getText().toString());
                            } else {
                                // Submitting an empty code closes the dialog and clears any
                                // previously accepted code, so no stale code is sent onward.
                                dialog.dismiss();
                                promoCode.setText("");
                            }
                            // Set after the request is queued but before its response arrives, so
                            // a success from the dialog only fills the field and does not continue
                            // the purchase.
                            performNextFlag = false;
                        }
                    });
                    enterPromoCode.show(getSupportFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Request code 1 routes the login result to onActivityResult. In the short form the login
     * screen receives the activation data bundle instead of opening full screen.
     */
    private void navigateToLoginScreen() {
        Intent intent = new Intent(context, LoginPopupActivity.class);
        if(isCreateAccountShortForm) {
            Bundle detsBundle = new Bundle();
            detsBundle.putInt("accountID", 0);
            detsBundle.putString("Esn", activationRequestDataHolder.getActivationElectronicSerialNumber());
            // The SIM serial is sent only when the validated device status is not "DEVICE_NEW".
            if(!activationRequestDataHolder.getValidatedESN().getDeviceStatus().equals("DEVICE_NEW")) {
                    detsBundle.putString("Sim", activationRequestDataHolder.getActivationSimCardSerialNumber());
            }
            // A missing or empty activation zip code is replaced by a fixed zip value, so the
            // bundle always carries "Zipcode".
            if(activationRequestDataHolder.getActivationZipCode() != null && !activationRequestDataHolder.getActivationZipCode().isEmpty())
                detsBundle.putString("Zipcode", activationRequestDataHolder.getActivationZipCode());
            else
                detsBundle.putString("Zipcode", "33178");
            intent.putExtra("Details Bundle", detsBundle);
            intent.putExtra("Create_Account_Short_Form", true);
            intent.putExtra("Login_Full_Screen", false);
        }
        else {
            intent.putExtra("Create_Account_Short_Form",false);
            intent.putExtra("Login_Full_Screen",false);
        }

        startActivityForResult(intent, 1);
    }

    /**
     * Sends the plan's part number as a one-item cart and its price as the transaction amount.
     * Enrollment purchase types validate as a promo enrollment and every other type as a purchase.
     */
    private void validatePromo(String enteredPromoCode)
    {
        RequestValidatePromotions.ValidatePromotionRequest.Cart cart = new RequestValidatePromotions.ValidatePromotionRequest.Cart();
        cart.setPartNumber(selectedPlan.getPlanPartNumber());
        String transactionType;
        if (purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUp"))
            transactionType = RequestValidatePromotions.PROMOTION_VALIDATION_TYPE_PROMO_ENROLLMENT;
        else
            transactionType = RequestValidatePromotions.PROMOTION_VALIDATION_TYPE_PURCHASE;
        performPromotionCodeValidationRequest(esn, simMdn, enteredPromoCode, transactionType, selectedPlan.getPlanPrice(), cart);
    }

    /**
     * Returns result code 31 with the promo code, CVV, purchase type and exactly one usable card:
     * the guest card with a null saved card, or the saved card with a null guest card. finish()
     * then closes the screen.
     */
    private void returnResult()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("Promo Code", promoCode.getText().toString());
        // Guest choice is recognised by position 0 together with guestCCSelected. A saved card
        // uses creditCardSelectedPosition, which already has the guest offset removed.
        if(creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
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
     * Goes to the retention matrix only when the plan is not an ILD VAS plan, the brand is not
     * SELNONIA, and neither the device nor the group is past due. Otherwise it goes to the billing
     * breakdown. ActivationEnroll returns to the caller instead.
     */
    private void navigateOnNextAutorefill()
    {
        if (purchaseType.equals("PurchaseEnrollReUp"))
        {
            // The brand string and deviceGroupStatus are compared directly, so the
            // "Device_Group_Status" extra must be present on this path.
            if (!selectedPlan.isIldVasFlag() && !GlobalLibraryValues.getBrand().equals("SELNONIA") && !(deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")))  {
                final Intent intent = new Intent(context, RetentionMatrixActivity.class);
                intent.putExtra("PARENT_CLASS",parentClass);
                intent.putExtra("Title", actionBarTitle);
                intent.putExtra("Nickname", deviceNickName);
                intent.putExtra("Min",simMdn);
                intent.putExtra("Esn",esn);
                intent.putExtra("Device_Group_Status",deviceGroupStatus);
                intent.putExtra("Device_Type",deviceType);
                intent.putExtra("CC_CVVNUMBER", cardPin.getText().toString());
                intent.putExtra("Promo Code", promoCode.getText().toString());
                intent.putExtra("PurchaseType",purchaseType);

                // Same card resolution as returnResult: exactly one of the two card extras ends up
                // non-null.
                if(creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
                    selectedCreditCard = null;
                } else {
                    selectedCreditCard = creditCardList.getCreditCard().get(creditCardSelectedPosition);
                    guestCreditCard = null;
                }
                intent.putExtra("Selected_CreditCard", selectedCreditCard);
                intent.putExtra("Guest_CreditCard", guestCreditCard);
                intent.putExtra("Selected_Plan", selectedPlan);
                // The retention context tells RetentionMatrixActivity which offer set to show for
                // enrollment, chosen by brand.
                if((GlobalLibraryValues.getBrand()).equals("SELNONIA"))
                    intent.putExtra("RETENTIONCONTEXT",RetentionMatrixSelection.RETENTION_CONTEXT_VALUE_PLAN_ENROLLMENT);
                else
                    intent.putExtra("RETENTIONCONTEXT",RetentionMatrixSelection.RETENTION_CONTEXT_ENROLL_IN_AUTO_REFILL);
                startActivity(intent);
            }
            else {
                final Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                intent.putExtra("PARENT_CLASS",parentClass);
                intent.putExtra("Title", actionBarTitle);
                intent.putExtra("Nickname", deviceNickName);
                intent.putExtra("Min",simMdn);
                intent.putExtra("Esn",esn);
                intent.putExtra("Device_Group_Status",deviceGroupStatus);
                intent.putExtra("Device_Type",deviceType);
                intent.putExtra("CC_CVVNUMBER", cardPin.getText().toString());
                intent.putExtra("Promo Code", promoCode.getText().toString());
                intent.putExtra("PurchaseType",purchaseType);
                // Passed as the text "true" instead of a boolean extra, so the billing screen must
                // read it as a string.
                intent.putExtra("Enrollment_ServiceType", String.valueOf(Boolean.TRUE));

                if(creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
                    selectedCreditCard = null;
                } else {
                    selectedCreditCard = creditCardList.getCreditCard().get(creditCardSelectedPosition);
                    guestCreditCard = null;
                }

                intent.putExtra("Selected_CreditCard", selectedCreditCard);
                intent.putExtra("Guest_CreditCard", guestCreditCard);

                intent.putExtra("Selected_Plan", selectedPlan);
                startActivity(intent);
            }
        }
        else if (purchaseType.equals("PurchaseActivationEnroll"))
            returnResult();

        else if (purchaseType.equals("PurchaseManageReUp"))
        {
            if (!selectedPlan.isIldVasFlag() && !GlobalLibraryValues.getBrand().equals("SELNONIA") && !(deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")))  {
                final Intent intent = new Intent(context, RetentionMatrixActivity.class);
                intent.putExtra("PARENT_CLASS",parentClass);
                intent.putExtra("Title", actionBarTitle);
                intent.putExtra("Nickname", deviceNickName);
                intent.putExtra("Min",simMdn);
                intent.putExtra("Esn",esn);
                intent.putExtra("Device_Group_Status",deviceGroupStatus);
                intent.putExtra("Device_Type",deviceType);
                intent.putExtra("CC_CVVNUMBER", cardPin.getText().toString());
                intent.putExtra("Promo Code", promoCode.getText().toString());
                intent.putExtra("PurchaseType",purchaseType);

                if(creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
                    selectedCreditCard = null;
                } else {
                    selectedCreditCard = creditCardList.getCreditCard().get(creditCardSelectedPosition);
                    guestCreditCard = null;
                }
                intent.putExtra("Selected_CreditCard", selectedCreditCard);
                intent.putExtra("Guest_CreditCard", guestCreditCard);

                intent.putExtra("Selected_Plan", selectedPlan);
                if((GlobalLibraryValues.getBrand()).equals("SELNONIA"))
                    intent.putExtra("RETENTIONCONTEXT",RetentionMatrixSelection.RETENTION_CONTEXT_CHANGE_VALUE_PLAN);
                else
                    intent.putExtra("RETENTIONCONTEXT",RetentionMatrixSelection.RETENTION_CONTEXT_SWITCH_PLAN);
                startActivity(intent);
            }
            else {
                final Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                intent.putExtra("PARENT_CLASS",parentClass);
                intent.putExtra("Title", actionBarTitle);
                intent.putExtra("Nickname", deviceNickName);
                intent.putExtra("Min",simMdn);
                intent.putExtra("Esn",esn);
                intent.putExtra("Device_Group_Status",deviceGroupStatus);
                intent.putExtra("Device_Type",deviceType);
                intent.putExtra("CC_CVVNUMBER", cardPin.getText().toString());
                intent.putExtra("Promo Code", promoCode.getText().toString());
                intent.putExtra("PurchaseType",purchaseType);
                intent.putExtra("Enrollment_ServiceType", String.valueOf(Boolean.TRUE));

                if(creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
                    selectedCreditCard = null;
                } else {
                    selectedCreditCard = creditCardList.getCreditCard().get(creditCardSelectedPosition);
                    guestCreditCard = null;
                }
                intent.putExtra("Selected_CreditCard", selectedCreditCard);
                intent.putExtra("Guest_CreditCard", guestCreditCard);

                intent.putExtra("Selected_Plan", selectedPlan);
                startActivity(intent);
            }
        }
    }

    /**
     * Activation hands back; an offer flag on a non-ILD-VAS plan opens the VAS upsell; otherwise
     * the retention matrix or the billing breakdown. For example, a VAS event count of 2 gives
     * isOfferVas true, so a plan without the ILD VAS flag goes to ReUpWithCCVASActivity.
     */
    private void navigateOnNextPurchase(boolean isOfferVas)
    {
        if (purchaseType.equals("PurchaseActivation"))
        {
            returnResult();
        }
        else if(isOfferVas && !selectedPlan.isIldVasFlag())
        {
            final Intent intent = new Intent(context, ReUpWithCCVASActivity.class);
            intent.putExtra("PARENT_CLASS",parentClass);
            intent.putExtra("Title", actionBarTitle);
            intent.putExtra("Device_Group_Status",deviceGroupStatus);
            intent.putExtra("Device_Type", deviceType);
            intent.putExtra("Nickname", deviceNickName);
            intent.putExtra("Min",simMdn);
            intent.putExtra("Esn",esn);
            intent.putExtra("CC_CVVNUMBER", cardPin.getText().toString());
            intent.putExtra("Promo Code", promoCode.getText().toString());
            intent.putExtra("PurchaseType", purchaseType);
            if (creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
                selectedCreditCard = null;
            } else {
                selectedCreditCard = creditCardList.getCreditCard().get(creditCardSelectedPosition);
                guestCreditCard = null;
            }
            intent.putExtra("Selected_CreditCard", selectedCreditCard);
            intent.putExtra("Guest_CreditCard", guestCreditCard);

            intent.putExtra("Selected_Plan", selectedPlan);
            intent.putExtra("RETENTIONCONTEXT",RetentionMatrixSelection.RETENTION_CONTEXT_PURCHASE);
            startActivity(intent);
        }
        else if(!selectedPlan.isIldVasFlag() && !GlobalLibraryValues.getBrand().equals("SELNONIA") && !(deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")))
        {
            final Intent intent = new Intent(context, RetentionMatrixActivity.class);
            intent.putExtra("Title", actionBarTitle);
            intent.putExtra("PARENT_CLASS",parentClass);
            intent.putExtra("Nickname", deviceNickName);
            intent.putExtra("Device_Group_Status",deviceGroupStatus);
            intent.putExtra("Device_Type",deviceType);
            intent.putExtra("Min",simMdn);
            intent.putExtra("Esn",esn);
            intent.putExtra("CC_CVVNUMBER", cardPin.getText().toString());
            intent.putExtra("Promo Code", promoCode.getText().toString());
            intent.putExtra("PurchaseType",purchaseType);
            if(creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
                selectedCreditCard = null;
            } else {
                selectedCreditCard = creditCardList.getCreditCard().get(creditCardSelectedPosition);
                guestCreditCard = null;
            }
            intent.putExtra("Selected_CreditCard", selectedCreditCard);
            intent.putExtra("Guest_CreditCard", guestCreditCard);
            intent.putExtra("Selected_Plan", selectedPlan);
            intent.putExtra("RETENTIONCONTEXT",RetentionMatrixSelection.RETENTION_CONTEXT_PURCHASE);
            startActivity(intent);
        }
        else {
            final Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
            intent.putExtra("Title", actionBarTitle);
            intent.putExtra("PARENT_CLASS",parentClass);
            intent.putExtra("Nickname", deviceNickName);
            intent.putExtra("Device_Group_Status",deviceGroupStatus);
            intent.putExtra("Device_Type",deviceType);
            intent.putExtra("Min",simMdn);
            intent.putExtra("Esn",esn);
            intent.putExtra("CC_CVVNUMBER", cardPin.getText().toString());
            intent.putExtra("Promo Code", promoCode.getText().toString());
            intent.putExtra("PurchaseType",purchaseType);
            // REDEEMNOW is set only on this direct-to-billing purchase path, not on the enrollment
            // paths above.
            intent.putExtra("REDEEMNOW",Boolean.TRUE);
            if(creditCardListSpinner.getSelectedItemPosition() == 0 && guestCCSelected) {
                selectedCreditCard = null;
            } else {
                selectedCreditCard = creditCardList.getCreditCard().get(creditCardSelectedPosition);
                guestCreditCard = null;
            }
            intent.putExtra("Selected_CreditCard", selectedCreditCard);
            intent.putExtra("Guest_CreditCard", guestCreditCard);
            intent.putExtra("Selected_Plan", selectedPlan);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Only the plan is saved. Everything else is rebuilt from the intent extras and a fresh
        // card request when onCreate runs again.
        savedInstanceState.putParcelable("Selected_Plan", selectedPlan);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login screen. In the return-result flow, code 11 refetches the
        // cards and forwards the result to the group summary fragment if it is attached, and code
        // 81 reopens login. Other flows defer to the base class handler.
        if(requestCode == 1)
        {
            if(isReturnResult)
            {
                if(resultCode == 11)
                {
                    performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
                    if(getSupportFragmentManager().findFragmentByTag("groupSummaryTAG") != null) {
                        getSupportFragmentManager().findFragmentByTag("groupSummaryTAG").onActivityResult(requestCode, resultCode, data);
                    }
                }
                if(resultCode == 81) {
                    navigateToLoginScreen();
                }
            }
            else
                onActivityResultR01R02Mixed(resultCode, data);
        }
        // Request code 8 is CreditCardActivity. Code 71 with a guest card stores it and rebuilds
        // the spinner locally; code 71 without one refetches the saved list; code 73 moves the
        // spinner back to its first entry.
        if(requestCode == 8) {
            Bundle resultExtras = null;
            if(data != null)
            {
                resultExtras = data.getExtras();
            }

            if(resultCode == 71)
            {
                if(resultExtras!= null && resultExtras.containsKey("Guest_CreditCard")) {
                    guestCreditCard = resultExtras.getParcelable("Guest_CreditCard");
                    guestCCSelected = true;
                    // Only the guest entry changes here. creditCardList keeps the saved cards from
                    // the last response, so the rebuilt spinner still lists them.
                    loadCreditCardData();
                }
                else {
                    performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
                }
            }
            if(resultCode == 73)
            {
                creditCardListSpinner.setSelection(0);
            }
        }
    }

    /**
     * Result code 33 tells a caller waiting for a result that the user backed out. The screen then
     * finishes without calling the superclass handler.
     */
    public void onBackPressed()
    {
        if(isReturnResult)
            setResult(33, null);
        finish();
    }

    /**
     * Any touch that reaches the activity hides an open CVV hint. It always returns true, so the
     * touch is reported as handled.
     */
    public boolean onTouchEvent(MotionEvent e)
    {
        if(helphint.getVisibility() == View.VISIBLE ) 
        {
            helphint.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Rebuilds the spinner in a fixed order: guest card, then saved cards or "no cards" and "add
     * new card" when logged in, or "SELECT OPTION" and the login notice when not; guest checkout
     * is appended last unless hidden. For example, a guest card plus two saved cards gives five
     * rows and a count of 3.
     */
    private void loadCreditCardData()
    {
        cc_entry_count = 0;
        guestCCListed = false;
        List<String> spinnerEntries = new ArrayList<String>();

        if(guestCCSelected && guestCreditCard != null) {
            // Shows the last four digits via substring(length - 4), so the account number needs at
            // least four characters.
            spinnerEntries.add(guestCreditCard.getCreditCard().getType() + getResources().getString(R.string.ending_in) +
                    guestCreditCard.getCreditCard().getAccountNumber().substring(guestCreditCard.getCreditCard().getAccountNumber().length() - 4) + "(GUEST)");
            cardPin.setEnabled(true);
            guestCCListed = true;
            cc_entry_count++;
        }

        if(GlobalOauthValues.isLoggedIn())
        {
            if(creditCardList.getCreditCard().size() > 0)
            {
                // Every saved card counts toward cc_entry_count, and none of the placeholder rows
                // do.
                cc_entry_count = cc_entry_count + creditCardList.getCreditCard().size();
                for(int i = 0; i < creditCardList.getCreditCard().size(); i++)
                {
                    if(creditCardList.getCreditCard().get(i).getCcDefaultSource())
                    {
                        spinnerEntries.add(creditCardList.getCreditCard().get(i).getCcType() + getResources().getString(R.string.ending_in) +
                                creditCardList.getCreditCard().get(i).getCcPartialNumber().substring(creditCardList.getCreditCard().get(i).getCcPartialNumber().length() - 4) +
                                getResources().getString(R.string.ccDefault));
                    }
                    else
                    {
                        spinnerEntries.add(creditCardList.getCreditCard().get(i).getCcType() + getResources().getString(R.string.ending_in) +
                                creditCardList.getCreditCard().get(i).getCcPartialNumber().substring(creditCardList.getCreditCard().get(i).getCcPartialNumber().length() - 4));
                    }
                }
            }
            else
                spinnerEntries.add(getResources().getString(R.string.no_cards));

            spinnerEntries.add(getResources().getString(R.string.add_newcard));

        }
        else
        {
            // "SELECT OPTION" is omitted when a guest card already fills the first row.
            if(!guestCCSelected)
                spinnerEntries.add("SELECT OPTION");
            spinnerEntries.add(getResources().getString(R.string.login_notice));
        }
        // Guest checkout is offered only when showGuestCheckout allows it and the brand is not the
        // one compared here.
        if(showGuestCheckout && !(GlobalLibraryValues.getBrand()).equals("GO_SMART"))
            spinnerEntries.add(getResources().getString(R.string.guest_checkout));

        String[] creditCardStrings = new String[spinnerEntries.size()];
        spinnerEntries.toArray(creditCardStrings);

        // Masks the screen layout down to its size class. Only the small size uses the adapter
        // constructor with the extra TRUE argument.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        CustomSpinnerAdapter creditCardAdapter;

        if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
            creditCardAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, creditCardStrings, Boolean.TRUE);
        else
            creditCardAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, creditCardStrings);

        creditCardAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        creditCardAdapter.notifyDataSetChanged();
        // Setting a new adapter makes the spinner report its first row again, which reruns the
        // selection listener and resets the CVV field.
        creditCardListSpinner.setAdapter(creditCardAdapter);
    }

    /**
     * When the global list is marked valid a cached response may satisfy the request for the
     * library's cache duration; otherwise an expiry of -1 is passed. The listener sets the valid
     * flag to true on success and false on a null or unreadable response.
     */
    private void performPaymentSourcesRequest(boolean creditCardListValid, String accountId)
    {
        tfLogger.add(getClass().toString(), "performPaymentSourcesRequest", "creditCardListValid: " + creditCardListValid + " accountId: " + accountId);
        pd2 = new CustomProgressDialog(this, false);
        pd2.startCustomProgressDialog();
        PaymentSourcesRequest request = new PaymentSourcesRequest(accountId);
        request.setPriority(50);
        // Clearing the retry policy means a failure reaches the listener at once instead of being
        // retried.
        request.setRetryPolicy(null);
        if(creditCardListValid)
            MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), RestConstants.PAYMENT_SOURCES_CACHE_DURATION, new PaymentSourcesListener(request.createCacheKey()));
        else
            MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), -1L, new PaymentSourcesListener(request.createCacheKey()));
    }

    /**
     * Runs without a cache key, so every submission reaches the server. The listener continues or
     * stops depending on performNextFlag.
     */
    private void performPromotionCodeValidationRequest(String esn, String min, String promotionCode, String transactionType, String transactionAmount, RequestValidatePromotions.ValidatePromotionRequest.Cart cart)
    {
        tfLogger.add(getClass().toString(), "performPromotionCodeValidationRequest", " esn: " + esn + " min: " + min + " promotionCode: " + promotionCode + " transactionType: " + transactionType
                + " transactionAmount: " + transactionAmount + " cart: " + cart.toString());
        pd2 = new CustomProgressDialog(this, false);
        pd2.startCustomProgressDialog();
        ValidatePromotionsRequest request = new ValidatePromotionsRequest(esn, min, promotionCode, transactionType, transactionAmount, cart);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new PromotionCodeValidationListener());
    }

    /**
     * The event id names the upsell counter being read. VASCounterListener compares the returned
     * count against 4 to decide whether to offer the VAS screen.
     */
    private void performVASCounterRequest(String min, String esn, String eventId)
    {
        tfLogger.add(getClass().toString(), "performVASCounterRequest", "min: " + min + " esn: " + esn + " eventId: " + eventId);
        pd2 = new CustomProgressDialog(this, false);
        pd2.startCustomProgressDialog();
        VASCounterRequest request = new VASCounterRequest(min, esn, eventId);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new VASCounterListener());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Start and stop reports are paired in onStart and onStop so analytics tracks the time
        // this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Renders the plan panel: price, auto-refill discount row, ILD links and descriptions chosen
     * by brand. It also wires the auto-refill checkbox that switches purchaseType and rebuilds the
     * card spinner.
     */
    public void initializePlanView(final View view, final ResponsePlanList.PlanList.Plan selectedPlan, boolean isAutoReUpEnrollment)
    {
        TextView simPlnPrice = (TextView) view.findViewById(R.id.reupcc_simplanprice);
        TextView simPlnDesc1 = (TextView) view.findViewById(R.id.reupcc_description1);
        TextView simPlnDesc2 = (TextView) view.findViewById(R.id.reupcc_description2);
        TextView simPlnDesc3 = (TextView) view.findViewById(R.id.reupcc_description3);
        TextView simPlnDesc4 = (TextView) view.findViewById(R.id.reupcc_description4);
        TextView simPlnDays = (TextView) view.findViewById(R.id.reupcc_days);
        final TextView htmlLink = (TextView) view.findViewById(R.id.reupcc_htmlLink);
        final TextView htmlLink_Check  = (TextView) view.findViewById(R.id.reupcc_htmlLink_check);
        LinearLayout linearLayout_down = (LinearLayout) view.findViewById(R.id.linearLayout_autorefil);
        TextViewCustomFont simpromoPrice = (TextViewCustomFont) view.findViewById(R.id.reupcc_promoprice);
        TextView simpromoDesc = (TextView) view.findViewById(R.id.reupcc_promoDesc);
        final CheckBox promoPriceCheckbox = (CheckBox) view.findViewById(R.id.reupcc_checkbox);

        originalPurchaseType = purchaseType;

        // Checking the box moves the purchase into an enrollment flow: activation becomes
        // activation-enroll, otherwise autoRefill picks manage or enroll. Unchecking restores
        // originalPurchaseType and the guest checkout entry.
        promoPriceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked)
                {
                    showGuestCheckout = false;
                    promoPriceCheckbox.setButtonDrawable(R.drawable.plan_ic_chechmark_tap);
                    loadCreditCardData();

                    // The price is animated only for a recurring plan with positive promo savings
                    // where enrollment is allowed and the purchase is not a guest purchase.
                    // getPromoSavings must parse as a double.
                    if(selectedPlan.getPlanRecurring() && Double.parseDouble(selectedPlan.getPromoSavings()) > 0 && CommonUIUtilities.isEnrollManageActionAllowed(deviceGroupStatus) &&
                            !purchaseType.equals("PurchaseReUpGuest"))
                    {
                        // The first animation fades from opaque to clear over 500 ms. Its end
                        // listener swaps in the promo price and then plays the clear-to-opaque
                        // animation, so the text changes while it is invisible.
                        final AlphaAnimation fadeIn = new AlphaAnimation(1.0f, 0.0f);
                        fadeIn.setDuration(500);
                        simPlnPrice.startAnimation(fadeIn);
                        simPlnDays.startAnimation(fadeIn);

                        final AlphaAnimation fadeOut = new AlphaAnimation(0.0f , 1.0f);
                        fadeOut.setDuration(500);

                        fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(animation == fadeIn) {
                                    String price_plan = selectedPlan.getEnrollmentPromotion().getPlanPromoPrice();
                                    // The span range 0..1 covers only the leading "$". For
                                    // example, "$" + "35" gives "$35", with the dollar sign raised
                                    // and drawn at half size.
                                    simPlnPrice.setText("$" + price_plan, TextView.BufferType.SPANNABLE);
                                    Spannable price = (Spannable) simPlnPrice.getText();
                                    price.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    price.setSpan(new RelativeSizeSpan(0.50f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    simPlnPrice.setText(price);
                                    simPlnPrice.startAnimation(fadeOut);
                                    simPlnDays.startAnimation(fadeOut);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // This mapping runs whether or not the price was animated, so checking the
                        // box always changes the purchase type.
                        if(purchaseType.equals("PurchaseActivation"))
                            purchaseType = "PurchaseActivationEnroll";
                        else if(autoRefill)
                            purchaseType = "PurchaseManageReUp";
                        else
                            purchaseType = "PurchaseEnrollReUp";
                    }
                    else if(purchaseType.equals("PurchaseActivation"))
                        purchaseType = "PurchaseActivationEnroll";
                    else if(autoRefill)
                        purchaseType = "PurchaseManageReUp";
                    else
                        purchaseType = "PurchaseEnrollReUp";
                }
                else
                {
                    promoPriceCheckbox.setButtonDrawable(R.drawable.plan_ic_chechmark);
                    // Restored before loadCreditCardData rebuilds the spinner, so the guest
                    // checkout row comes back with the original flow.
                    purchaseType = originalPurchaseType;
                    showGuestCheckout = true;
                    loadCreditCardData();

                    if(selectedPlan.getPlanRecurring() && Double.parseDouble(selectedPlan.getPromoSavings()) > 0 && CommonUIUtilities.isEnrollManageActionAllowed(deviceGroupStatus) &&
                            !purchaseType.equals("PurchaseReUpGuest"))
                    {
                        final AlphaAnimation fadeIn = new AlphaAnimation(1.0f, 0.0f);
                        fadeIn.setDuration(500);
                        simPlnPrice.startAnimation(fadeIn);
                        simPlnDays.startAnimation(fadeIn);

                        final AlphaAnimation fadeOut = new AlphaAnimation(0.0f , 1.0f);
                        fadeOut.setDuration(500);

                        fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(animation == fadeIn) {
                                    // The regular price replaces the promo price while the text is
                                    // faded out.
                                    String price_plan = selectedPlan.getPlanPrice();
                                    simPlnPrice.setText("$" + price_plan, TextView.BufferType.SPANNABLE);
                                    Spannable price = (Spannable) simPlnPrice.getText();
                                    price.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    price.setSpan(new RelativeSizeSpan(0.50f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    simPlnPrice.setText(price);
                                    simPlnPrice.startAnimation(fadeOut);
                                    simPlnDays.startAnimation(fadeOut);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                        });
                    }
                }
            }
        } );

        // The discount row needs the same four conditions as the checkbox animation. Enrollment
        // layouts hide the checkbox and show the regular price struck through; other layouts show
        // the savings amount beside the checkbox.
        if(selectedPlan.getPlanRecurring() && Double.parseDouble(selectedPlan.getPromoSavings()) > 0 && CommonUIUtilities.isEnrollManageActionAllowed(deviceGroupStatus)
                && !purchaseType.equals("PurchaseReUpGuest"))
        {
            linearLayout_down.setVisibility(View.VISIBLE);
            if(isAutoReUpEnrollment) {
                promoPriceCheckbox.setVisibility(View.GONE);
                String final_price = selectedPlan.getPlanPrice();
                simpromoPrice.setText("$" + final_price, TextView.BufferType.SPANNABLE);
                Spannable price = (Spannable) simpromoPrice.getText();
                price.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new RelativeSizeSpan(0.50f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                simpromoPrice.setText(price);
                // addStrike is a field of the custom TextView; invalidate() forces a redraw so the
                // strike appears.
                simpromoPrice.addStrike=true;
                simpromoPrice.invalidate();
                simpromoDesc.setText(context.getResources().getString(R.string.without_auto_refill));
            }
            else {
                promoPriceCheckbox.setVisibility(View.VISIBLE);
                String final_price = selectedPlan.getPromoSavings();
                simpromoPrice.setText("$" + final_price, TextView.BufferType.SPANNABLE);
                Spannable price = (Spannable) simpromoPrice.getText();
                price.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new RelativeSizeSpan(0.50f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                simpromoPrice.setText(price);
                simpromoDesc.setText(getResources().getString(R.string.auto_refill_discount));
            }
        }
        else  if(deviceGroupStatus.equals("DEVICE_ACTIVE") || deviceGroupStatus.equals("GROUP_ACTIVE"))
        {
            linearLayout_down.setVisibility(View.GONE);
            if(selectedPlan.getPlanRecurring()) {
                if(!isAutoReUpEnrollment) {
                    linearLayout_down.setVisibility(View.VISIBLE);
                    simpromoPrice.setVisibility(View.GONE);
                    simpromoDesc.setText(context.getResources().getString(R.string.enroll_in_autorefill));
                }
            }
        }
        else
        {
            linearLayout_down.setVisibility(View.GONE);
        }

        // ILD plans get a rates link only when a rates URL exists, and a dialer-app store link
        // unless the brand is the one compared below.
        if(selectedPlan.isIldVasFlag() || selectedPlan.isIldSupportedFlag())
        {
            if(selectedPlan.getIldRatesLink() != null && !selectedPlan.getIldRatesLink().isEmpty()) {
                htmlLink_Check.setVisibility(View.VISIBLE);
                htmlLink_Check.setPaintFlags(htmlLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                htmlLink_Check.setText(Html.fromHtml(getResources().getString(R.string.ratesLink)));
            }
            else {
                htmlLink_Check.setVisibility(View.GONE);
            }
            htmlLink_Check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    // The rates page opens in WebViewActivity using the plan's ILD rates URL and
                    // its own action bar.
                    final Intent intent = new Intent(context, WebViewActivity.class);

                    intent.putExtra("PARENT_CLASS", context.getClass().getName());
                    intent.putExtra("Title", getResources().getString(R.string.ratesLink));
                    intent.putExtra("web view url",selectedPlan.getIldRatesLink());
                    intent.putExtra("WEBVIEW_ACTIONBAR", true);
                    startActivity(intent);
                }
            });
            if((GlobalLibraryValues.getBrand()).equals("GO_SMART"))
                htmlLink.setVisibility(View.GONE);
            else {
                htmlLink.setVisibility(View.VISIBLE);
                htmlLink.setPaintFlags(htmlLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                htmlLink.setText(Html.fromHtml(getResources().getString(R.string.dialerAppLink)));
                htmlLink.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent bootintent = new Intent();
                        bootintent.setAction(Intent.ACTION_VIEW);
                        // Builds a store details URI from the configured dialer app id. If no
                        // installed app can open it, ActivityNotFoundException is caught and the
                        // tap does nothing.
                        bootintent.setData(Uri.parse("market://details?id=" + CommonUIGlobalValues.getDialerAppLink()));
                        bootintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            startActivity(bootintent);
                        } catch (ActivityNotFoundException e)
                        {
                            // No app on the device can open the store listing.
                        }
                    }
                });
            }
        }
        else
        {
            htmlLink_Check.setVisibility(View.GONE);
            htmlLink.setVisibility(View.GONE);
        }
        // Enrollment layouts show the promo price when the plan has an enrollment promotion,
        // otherwise the regular price.
        String displayPrice = selectedPlan.getPlanPrice();
        if(isAutoReUpEnrollment && selectedPlan.getEnrollmentPromotion()!=null) {
            displayPrice = selectedPlan.getEnrollmentPromotion().getPlanPromoPrice();
        }
        simPlnPrice.setText("$" + displayPrice, TextView.BufferType.SPANNABLE);
        Spannable price = (Spannable) simPlnPrice.getText();
        price.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        price.setSpan(new RelativeSizeSpan(0.50f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        simPlnPrice.setText(price);

        if("SIMPLE_MOBILE".equals(GlobalLibraryValues.getBrand()))
        {
            // For this brand the main description moves to the second slot without a leading "-",
            // and the second description takes the first slot.
            String planDesc = selectedPlan.getPlanDescription();
            if(planDesc.substring(0,1).equals("-"))
                simPlnDesc2.setText(planDesc.substring(1));
            else
                simPlnDesc2.setText(planDesc);
            simPlnDesc1.setText(selectedPlan.getPlanDescription2());
            simPlnDesc3.setText(selectedPlan.getPlanDescription3());
            simPlnDesc4.setText(selectedPlan.getPlanDescription4());

            if(selectedPlan.getPlanDescription().isEmpty())
                simPlnDesc2.setVisibility(View.GONE);
            else
                simPlnDesc2.setVisibility(View.VISIBLE);

            if(selectedPlan.getPlanDescription3().isEmpty())
                simPlnDesc3.setVisibility(View.GONE);
            else
                simPlnDesc3.setVisibility(View.VISIBLE);

            if(selectedPlan.getPlanDescription4().isEmpty())
                simPlnDesc4.setVisibility(View.GONE);
            else
                simPlnDesc4.setVisibility(View.VISIBLE);

            if(selectedPlan.getPlanServiceDays().isEmpty())
                simPlnDays.setVisibility(View.GONE);

            else {
                // Non-digits are stripped before parsing. For example, "30 Days" becomes "30" and
                // is shown with the days suffix; a value with no digits leaves the day label as
                // the layout set it.
                String planDays = selectedPlan.getPlanServiceDays();
                planDays = planDays.replaceAll("[^0-9]", "");
                if(!planDays.isEmpty() && Integer.parseInt(planDays) > 0) {
                    simPlnDays.setText(planDays + getResources().getString(R.string.days_text));
                    simPlnDays.setVisibility(View.VISIBLE);
                }
            }
        }
        else if("SELNONIA".equals(GlobalLibraryValues.getBrand()))
        {
            simPlnDays.setVisibility(View.GONE);
            simPlnDesc3.setVisibility(View.GONE);
            String actualBenefits = "";
            boolean unitsAdded = false;
            String voiceUnits = selectedPlan.getPlanVoiceUnits();
            String dataUnits = selectedPlan.getPlanDataUnits();
            String smsUnits = selectedPlan.getPlanSmsUnits();
            selectedPlan.getPlanServiceDays();

            // The benefits are built only if no unit value is "N/A"; each one must then parse as
            // an integer.
            if(voiceUnits.equals("N/A") || smsUnits.equals("N/A") || dataUnits.equals("N/A")) {
                actualBenefits = "";
            } else {
                if(Integer.valueOf(voiceUnits) > 0 || Integer.valueOf(smsUnits) > 0 || Integer.valueOf(dataUnits) > 0)
                    actualBenefits =  getResources().getString(R.string.benefits) + "\n";
                if(Integer.valueOf(voiceUnits) > 0) {
                    // The longer voice label is used while the three unit strings total fewer than
                    // 10 characters. For example, "500", "1000" and "2" total 8 and get
                    // voice_minutes; "1000", "1000" and "10" total 10 and get voice_mins.
                    if((voiceUnits.length()+smsUnits.length()+dataUnits.length()) < 10) {
                        actualBenefits = actualBenefits + voiceUnits + getResources().getString(R.string.voice_minutes);
                    } else {
                        actualBenefits = actualBenefits + voiceUnits + getResources().getString(R.string.voice_mins);
                    }
                    unitsAdded = true;
                }
                if(Integer.valueOf(smsUnits) > 0) {
                    // After the first listed unit, each further one is prefixed with "- ".
                    if(unitsAdded)
                        actualBenefits = actualBenefits + "- " + smsUnits + getResources().getString(R.string.sms_texts);
                    else
                        actualBenefits = actualBenefits + smsUnits + getResources().getString(R.string.sms_texts);
                    unitsAdded = true;
                }
                if(Integer.valueOf(dataUnits) > 0) {
                    if(unitsAdded)
                        actualBenefits = actualBenefits + "- " + dataUnits + getResources().getString(R.string.data_units);
                    else
                        actualBenefits = actualBenefits + dataUnits + getResources().getString(R.string.data_units);
                }
            }
            simPlnDesc1.setText(selectedPlan.getPlanDescription());
            simPlnDesc2.setText(selectedPlan.getPlanDescription2());
            simPlnDesc4.setText(actualBenefits);
            simPlnDesc4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            if(simPlnDesc2.getText().toString().isEmpty())
                simPlnDesc2.setVisibility(View.GONE);
            else
                simPlnDesc2.setVisibility(View.VISIBLE);

            // An empty list, whether from "N/A" or all zero units, hides the benefits line.
            if(actualBenefits.isEmpty())
                simPlnDesc4.setVisibility(View.GONE);
            else
                simPlnDesc4.setVisibility(View.VISIBLE);
        }
        else
        {
            // Other brands show the four descriptions in order and hide any that are empty.
            simPlnDesc1.setText(selectedPlan.getPlanDescription());
            simPlnDesc2.setText(selectedPlan.getPlanDescription2());
            simPlnDesc3.setText(selectedPlan.getPlanDescription3());
            simPlnDesc4.setText(selectedPlan.getPlanDescription4());

            if(selectedPlan.getPlanDescription2().isEmpty())
                simPlnDesc2.setVisibility(View.GONE);
            else
                simPlnDesc2.setVisibility(View.VISIBLE);

            if(selectedPlan.getPlanDescription3().isEmpty())
                simPlnDesc3.setVisibility(View.GONE);
            else
                simPlnDesc3.setVisibility(View.VISIBLE);

            if(selectedPlan.getPlanDescription4().isEmpty())
                simPlnDesc4.setVisibility(View.GONE);
            else
                simPlnDesc4.setVisibility(View.VISIBLE);

            if(selectedPlan.getPlanServiceDays().isEmpty())
                simPlnDays.setVisibility(View.GONE);

            else {
                String planDays = selectedPlan.getPlanServiceDays();
                planDays = planDays.replaceAll("[^0-9]", "");
                if(!planDays.isEmpty() && Integer.parseInt(planDays) > 0) {
                    simPlnDays.setText(planDays + getResources().getString(R.string.days_text));
                    simPlnDays.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shown only for activation purchases of the brand compared here, with a non-empty group id,
     * at least one line being added and more than one line in the group. The fragment is added
     * under the tag "groupSummaryTAG", which onActivityResult uses to forward login results to it.
     */
    public void displayGroupSummaryIfConditionsMet() {

        if((purchaseType.equals(("PurchaseActivation")) || purchaseType.equals(("PurchaseActivationEnroll"))) && GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")
                && !activationRequestDataHolder.getGroupGroupId().isEmpty() && activationRequestDataHolder.getGroupNumberOfAdds() > 0
                && activationRequestDataHolder.getGroupNumberOfLines() > 1) {

            Bundle bundle = new Bundle();
            bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);

            GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
            groupSummaryFragment.setArguments(bundle);
            groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
            groupSummaryFrameLayout.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, groupSummaryFragment, "groupSummaryTAG").commit();
        }
    }

    //Communication with GroupSummaryFragment Interface

    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag) {
        genericErrorDialogCommit(genericErrorDialogFragment, tag);
    }
    @Override
    public void handleWriteToCrashLytics(String result, Exception e) {
        writeToCrashlytics(result, e);
    }
    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceExcpetion) {
        return requestFailureExceptionCheck(spiceExcpetion);
    }
    @Override
    public  SelnoniaLogger getTfLogger() {
        return tfLogger;
    }

    /**
     * Holds the cache key of its request so every failed or unusable response can be evicted,
     * keeping the next request from being served that cached data.
     */
    private class PaymentSourcesListener implements RequestListener<String>
    {
        private String cacheKey;
        public PaymentSourcesListener(String cacheKey)
        {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd2.stopCustomProgressDialog();
            // Codes of -10 or below show no dialog. A -1 is shown as error 90015, and any other
            // code from -9 upward is shown as is.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10)
            {
                if(responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result)
        {
            pd2.stopCustomProgressDialog();
            // A null body is evicted, marks the card list invalid so the next request uses the -1
            // expiry, and shows error 90014.
            if (result == null)
            {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                CommonUIGlobalValues.setCreditCardListValid(false);
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
            else
            {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Fields the response classes do not declare are ignored instead of failing the
                // parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try
                {
                    //Create POJO from json string
                    ResponseCreditCardList responseCreditCardList = mapper.readValue(result, ResponseCreditCardList.class);
                    if (responseCreditCardList.getCommon().getResponseType().equals(ResponseStatus.SUCCESS))
                    {
                        // Validation runs before the list is stored. If it throws, the catch block
                        // below handles it like an unreadable response.
                        responseCreditCardList.validateCreditCardList();
                        creditCardList = responseCreditCardList.getResponse();
                        loadCreditCardData();
                        CommonUIGlobalValues.setCreditCardListValid(true);
                    }
                    else
                    {
                        //Handle Business Exception
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        int responseCode = Integer.parseInt(responseCreditCardList.getCommon().getResponseCode());
                        switch (responseCode)
                        {
                            // Code 10200 uses errorLogoffListener, whose positive button disables
                            // smart lock and logs off. Code 10201 shows no dialog and rebuilds the
                            // spinner from the list already held. Other codes use
                            // errorHomeListener.
                            case 10200:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseCreditCardList.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorLogoffListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;

                            case 10201:
                                loadCreditCardData();
                                break;

                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseCreditCardList.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                        }
                    }
                }
                catch (Exception e)
                {
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    CommonUIGlobalValues.setCreditCardListValid(false);
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // The raw response is encrypted before it goes to the crash log.
                    String Enresult=AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    private class PromotionCodeValidationListener implements RequestListener<String>
    {
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd2.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10)
            {
                if(responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result)
        {
            pd2.stopCustomProgressDialog();
            if (result == null)
            {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
            else
            {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try
                {
                    //Create POJO from json string
                    ResponseValidatePromotions responseValidatePromotions = mapper.readValue(result, ResponseValidatePromotions.class);

                    if (responseValidatePromotions.getCommon().getResponseType().equals(ResponseStatus.SUCCESS))
                    {
                        // After validation, a code entered through the dialog is copied into the
                        // promo field and the dialog closed. A code from the continue button
                        // resumes the same routing the button uses.
                        responseValidatePromotions.validatePromo();
                        if (!performNextFlag) {
                            enterPromoCode.dismiss();
                            promoCode.setText(dialogPromoCode.getText().toString());
                        }
                        if (performNextFlag)
                        {
                            if(isReturnResult)
                                returnResult();
                            else if (purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUp") || purchaseType.equals("PurchaseActivationEnroll"))
                                navigateOnNextAutorefill();
                            else {
                                if(!isGroupOnlyPurchase) {
                                    if(purchaseType.equals("PurchaseActivation") || (GlobalLibraryValues.getBrand()).equals("WFM"))
                                        navigateOnNextPurchase(false);

                                    else
                                        performVASCounterRequest(simMdn, esn, "ILD_10_WEB_UPSELL_POPUP");
                                }
                                else {
                                    navigateOnNextPurchase(false);
                                }
                            }
                        }
                    }
                    else
                    {
                        int responseCode = Integer.parseInt(responseValidatePromotions.getCommon().getResponseCode());
                        switch (responseCode)
                        {
                            // Codes 12500 and 12501 build the same dialog with OK in the fourth
                            // argument; other codes put OK in the third. All of them use
                            // errorHomeListener.
                            case 12500:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseValidatePromotions.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;

                            case 12501:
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
                }
                catch (Exception e)
                {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult=AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    private class VASCounterListener implements RequestListener<String>
    {
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd2.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10)
            {
                if(responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result)
        {
            pd2.stopCustomProgressDialog();
            if (result == null)
            {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
            else
            {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try
                {
                    //Create POJO from json string
                    ResponseVASCounter responseVASCounter = mapper.readValue(result, ResponseVASCounter.class);

                    if (responseVASCounter.getCommon().getResponseType().equals(ResponseStatus.SUCCESS))
                    {
                        responseVASCounter.validateVasCounter();
                        ResponseVASCounter.VASCounter counter = responseVASCounter.getResponse();
                        // Fewer than 4 recorded events means the upsell is still offered. For
                        // example, a count of 3 passes true and 4 passes false, sending the
                        // purchase to retention or billing.
                        navigateOnNextPurchase(counter.getEventCount() < 4);
                    }
                    else
                    {
                        int responseCode = Integer.parseInt(responseVASCounter.getCommon().getResponseCode());
                        switch (responseCode)
                        {
                            // Codes 13300 and 10100 and the default case all raise a response
                            // error dialog with errorHomeListener.
                            case 13300:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseVASCounter.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;

                            case 10100:
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseVASCounter.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;

                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode, responseVASCounter.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                        }
                    }
                }
                catch (Exception e)
                {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult=AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Shared by most error dialogs. Negative closes the screen with result code 32 when a caller
     * waits for a result, otherwise returns to HomeActivity with CLEAR_TOP. Positive only
     * dismisses.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener()
    {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag)
        {
            //Handle Business Cancel
            if(isReturnResult) {
                setResult(32,null);
                finish();
            }
            else {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag)
        {
            //Handle Business Continue
            dialogFrag.dismiss();
        }
    };

    /**
     * Used only for payment-sources code 10200. Negative dismisses; positive disables smart lock
     * before calling logoff().
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorLogoffListener = new CustomDialogFragment.CustomDialogFragmentListener()
    {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag)
        {
            //Handle Business Cancel
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag)
        {
            //Handle Business Continue
            CommonUIGlobalValues.setSmartLockEnable(false);
            logoff();
        }
    };
}
