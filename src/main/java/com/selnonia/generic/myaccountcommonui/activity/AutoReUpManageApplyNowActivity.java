/*
 * Shows the plan a device is enrolled in, loads the account's stored payment cards into a spinner,
 * and collects a card security code and an optional promotion code before handing off to a
 * purchase screen. onCreate reads the device and plan extras, renders the plan through
 * displayEnrolledData and starts the card-list request. PaymentSourcesListener later fills
 * creditCardList and calls loadCreditCardData, which builds the spinner rows. The spinner
 * listener, the PIN text watcher and the continue button all read the shared creditCardList and
 * creditCardSelectedPosition, where the row whose index equals the list size is the add-card
 * entry. The continue button then goes to a billing breakdown or to a retention matrix screen,
 * depending on brand and group status.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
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
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestRetentionMatrix;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCurrentEnrollmentPlan;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restrequest.PaymentSourcesRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidatePromotionsRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

/**
 * context, tfLogger, setActionBarToolBar, requestFailureExceptionCheck, genericErrorDialogCommit,
 * onActivityResultR01R02Mixed and logoff are used here without being declared in this class, so
 * they come from BaseUIActivity.
 */
public class AutoReUpManageApplyNowActivity extends BaseUIActivity {

    private String parentClass;
    private String deviceNickName;
    private String deviceGroupStatus;
    private String deviceType;
    /**
     * Static, so the plan read from the launching intent stays on the class rather than the
     * instance, and every later screen gets the same object through the intent extras.
     */
    private static ResponseCurrentEnrollmentPlan.CurrentEnrollmentPlan currentEnrollmentPlan;
    /**
     * Starts as an empty list so the size checks in the click, spinner and text-watcher code work
     * before the card response arrives. PaymentSourcesListener replaces it on a successful
     * response.
     */
    private ResponseCreditCardList.CreditCardList creditCardList = new ResponseCreditCardList.CreditCardList();
    private String simMdn;
    private String esn;
    private CustomProgressDialog pd;
    private String actionBarTitle;
    private TextView planPrice;
    private TextView planDescription1;
    private TextView planDescription2;
    private TextView planDescription3;
    private TextView planDescription4;
    private TextView planDays;
    private EditText cardPin;
    private Spinner creditCardListSpinner;
    private EditText promoCode;
    /**
     * A single dialog instance, reused on every tap of the promo field.
     * PromotionCodeValidationListener dismisses this same instance once a code is accepted.
     */
    private CustomDialogFragment enterPromoCode = new CustomDialogFragment();
    /**
     * Set from the open promo dialog's body field just before validation runs. The success handler
     * reads it again to copy the accepted code into promoCode.
     */
    private EditText dialogPromoCode;
    private TextView helphint;
    private TextView noContract;
    /**
     * Required length of the security code, 3 by default. The PIN text watcher raises it to 4 for
     * the card types it matches, and the continue button compares the typed length against it
     * exactly.
     */
    private int pinMaxLength = 3;
    /**
     * Spinner index of the last handled selection, -1 before any. An index equal to creditCardList
     * size means the trailing add-card row built by loadCreditCardData is selected.
     */
    private int creditCardSelectedPosition = -1;

    /**
     * Used for most error dialogs. Which method fires depends on the side the OK button is placed
     * on: a left OK returns to the home screen, and a right OK only closes the dialog.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {

            //go to home
            Intent intent = new Intent(context, HomeActivity.class);
            // CLEAR_TOP drops the activities above an existing home instance so back does not
            // return here after an error.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * Used only for the card-list response code that requires a new sign-in, where the dialog's OK
     * is placed on the right so it reaches the logoff method.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorLogoffListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {

            // Turned off before logoff so the saved credential is not offered again automatically
            // on the login screen.
            CommonUIGlobalValues.setSmartLockEnable(false); //Disable Smart Lock before logging off
            logoff();
        }
    };

    /**
     * Order matters here: the views must be looked up before displayEnrolledData writes to them.
     * The card request is started early, but its result is only delivered after the listeners
     * below have been attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_auto_reup_manage_apply_now);

        // All device fields come from the launching intent under these exact keys, and the same
        // keys are passed on to the next screens.
        Bundle extras = getIntent().getExtras();
        deviceNickName = extras.getString("Nickname");
        deviceGroupStatus = extras.getString("Device_Group_Status");
        deviceType = extras.getString("Device_Type");
        parentClass = extras.getString("PARENT_CLASS");
        // The screen depends on this plan being present; displayEnrolledData and the promo cart
        // both read its nested plan object.
        currentEnrollmentPlan = extras.getParcelable("Current Enrollment Plan");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        // An absent ESN becomes an empty string so the nickname formatting, the promo request and
        // the extras passed onward never get null.
        if (esn == null)
            esn = "";

        actionBarTitle = getResources().getString(R.string.autoreupmanage_activity_title);
        setActionBarToolBar(actionBarTitle);

        TextView nickName = (TextView)findViewById(R.id.managereup_nickname_text);
        // The label shown is produced by CommonUIUtilities from the nickname, MDN and ESN
        // together.
        nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));
        planPrice = (TextView)findViewById(R.id.managereup_banner_plan_amount);
        planDescription1 = (TextView)findViewById(R.id.managereup_description1);
        planDescription2 = (TextView)findViewById(R.id.managereup_description2);
        planDescription3 = (TextView)findViewById(R.id.managereup_description3);
        planDescription4 = (TextView)findViewById(R.id.managereup_description4);
        planDays = (TextView)findViewById(R.id.managereup_days);

        noContract = (TextView)findViewById(R.id.managereup_nocontract);

        Button continueButton = (Button)findViewById(R.id.reupcc_continue);
        Button pinHelpButton = (Button)findViewById(R.id.reupcc_cvvhelp);
        creditCardListSpinner = (Spinner)findViewById(R.id.reupcc_ccpayment_spinner);
        cardPin = (EditText)findViewById(R.id.reupcc_cvv);
        promoCode = (EditText)findViewById(R.id.reupcc_promocode);
        TextView promoCodeLabel = (TextView)findViewById(R.id.reupcc_promocode_label);

        helphint = (TextView) findViewById(R.id.reupcc_hinttext);

        // The cached card list is used only when the shared validity flag says it is current; see
        // performPaymentSourcesRequest.
        performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(),GlobalOauthValues.getAccountId());

        String promoPrice = "";
        // A plan without a promo object leaves promoPrice empty, so displayEnrolledData falls back
        // to the regular plan price.
        if(currentEnrollmentPlan.getPlan().getPromo() != null) {
            promoPrice = currentEnrollmentPlan.getPlan().getPromo().getPlanPromoPrice();
        }
        // The arguments are passed in the same order as displayEnrolledData declares them. Each
        // brand branch then maps the descriptions to the four text views in its own way.
        displayEnrolledData(currentEnrollmentPlan.getPlan().getPlanPrice(),
                promoPrice,
                currentEnrollmentPlan.getPlan().getPlanDescription(),
                currentEnrollmentPlan.getPlan().getPlanDescription2(),
                currentEnrollmentPlan.getPlan().getPlanDescription3(),
                currentEnrollmentPlan.getPlan().getPlanDescription4(),
               currentEnrollmentPlan.getPlan().getPlanServiceDays(),
                currentEnrollmentPlan.getPlan().getPlanVoiceUnits(),
                currentEnrollmentPlan.getPlan().getPlanSmsUnits(),
                currentEnrollmentPlan.getPlan().getPlanDataUnits());

       // Checks run in order: first there must be at least one stored card, then the add-card row
       // must not be selected, then the security code must have exactly pinMaxLength digits. Only
       // then does the click navigate.
       continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no stored cards the spinner shows only the no-cards and add-card rows, so
                // the user is told to add a card.
                if(creditCardList.getCreditCard().size() > 0) {

                    // The add-card row sits at index size, one past the last card. With it
                    // selected, the click takes no action.
                    if (AutoReUpManageApplyNowActivity.this.creditCardSelectedPosition == creditCardList.getCreditCard().size()) {

                    } else if (cardPin.getText().length() != pinMaxLength) {
                        // Example: a card matched as AMEX sets pinMaxLength to 4, so three typed
                        // digits are refused here, while any other card needs exactly three.
                        CustomToast.toastNow(context, getResources().getString(R.string.msg_enter_CVV), true);
                    } else if ((GlobalLibraryValues.getBrand().equals("SELNONIA")) ||
                            (deviceGroupStatus.equals("DEVICE_PASTDUE") ||
                                    (deviceGroupStatus.equals("GROUP_PASTDUE")))) {

                        //no retention matrix here, go straight to the payment breakdown
                        Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);

                        // These extras match the ones the retention matrix branch sends, so the
                        // downstream purchase screens get the same device, card code and promo
                        // data on either route.
                        intent.putExtra("PARENT_CLASS", parentClass);
                        intent.putExtra("Title", actionBarTitle);
                        intent.putExtra("PurchaseType", "PurchaseManageReUpApplyNow");
                        intent.putExtra("Nickname", deviceNickName);
                        intent.putExtra("Min", simMdn);
                        intent.putExtra("Esn", esn);
                        intent.putExtra("Device_Group_Status", deviceGroupStatus);
                        intent.putExtra("Device_Type", deviceType);
                        intent.putExtra("CC_CVVNUMBER", cardPin.getText().toString());
                        intent.putExtra("Promo Code", promoCode.getText().toString());

                        // Sent as the string "true", not as a boolean extra, so the receiver has
                        // to read it with getString.
                        intent.putExtra("Enrollment_ServiceType", String.valueOf(Boolean.TRUE));
                        intent.putExtra("Current Enrollment Plan", currentEnrollmentPlan);

                        startActivity(intent);

                    } else {
                        // Every other brand with a device and group not past due goes through the
                        // retention matrix first, with the apply-now context marking which flow
                        // started it.
                        Intent intent = new Intent(context, RetentionMatrixActivity.class);

                        intent.putExtra("PARENT_CLASS", parentClass);
                        intent.putExtra("Title", actionBarTitle);
                        intent.putExtra("PurchaseType", "PurchaseManageReUpApplyNow");
                        intent.putExtra("Nickname", deviceNickName);
                        intent.putExtra("Min", simMdn);
                        intent.putExtra("Esn", esn);
                        intent.putExtra("Device_Group_Status", deviceGroupStatus);
                        intent.putExtra("Device_Type", deviceType);
                        intent.putExtra("CC_CVVNUMBER", cardPin.getText().toString());
                        intent.putExtra("Promo Code", promoCode.getText().toString());

                        intent.putExtra("RETENTIONCONTEXT", RequestRetentionMatrix.RetentionMatrixSelection.RETENTION_CONTEXT_APPLY_NOW);
                        intent.putExtra("Current Enrollment Plan", currentEnrollmentPlan);

                        startActivity(intent);
                    }
                } else {
                    CustomToast.toastNow(context, getResources().getString(R.string.msg_add_creditcard), true);
                }
            }
        });

        // Toggles the security-code hint. onTouchEvent also hides it when the user taps elsewhere.
        pinHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show helphint
                if(helphint.getVisibility() == View.VISIBLE) {
                    helphint.setVisibility(View.GONE);
                } else if(helphint.getVisibility() == View.GONE) {
                    helphint.setVisibility(View.VISIBLE);
                }
            }
        });

        // Handles rows by their label text, not by index: the add-card label opens the card
        // screen, the no-cards label disables the PIN field, and any real card enables it.
        creditCardListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The add-card row runs even if it is selected again. The PIN is cleared and
                // disabled so no stale code goes with an unsaved card.
                if (creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.add_newcard))) {
                    creditCardSelectedPosition = position;
                    cardPin.setText("");
                    cardPin.setEnabled(false);

                    Intent creditCard = new Intent(context, CreditCardActivity.class);
                    creditCard.putExtra("PARENT_CLASS", parentClass);
                    creditCard.putExtra("Calling_Activity", "New_Card");
                    creditCard.putExtra("Nickname", deviceNickName);
                    creditCard.putExtra("Min", simMdn);
                    creditCard.putExtra("Esn", esn);
                    creditCard.putExtra("Device_Group_Status", deviceGroupStatus);
                    creditCard.putExtra("Device_Type", deviceType);
                    creditCard.putExtra("Current Enrollment Plan", currentEnrollmentPlan);

                    // Request code 8 is what onActivityResult checks to decide whether to reload
                    // the card list.
                    startActivityForResult(creditCard, 8);

                } else if (position != creditCardSelectedPosition ){
                    if (creditCardListSpinner.getSelectedItem().equals(getResources().getString(R.string.no_cards))) {
                        creditCardSelectedPosition = position;
                        cardPin.setText("");
                        cardPin.setEnabled(false);
                    } else {
                        creditCardSelectedPosition = position;
                        cardPin.setText("");
                        cardPin.setEnabled(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only beforeTextChanged does any work. It resets the length filter before each edit so
        // the limit follows whichever card is selected at that moment.
        cardPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                // Skipped when the add-card row is selected or the list is empty. Otherwise the
                // spinner position is used directly as the card index, since card rows come first
                // in the same order as creditCardList.
                if(AutoReUpManageApplyNowActivity.this.creditCardSelectedPosition != creditCardList.getCreditCard().size() && creditCardList.getCreditCard().size() > 0) {
                    String lCardType = creditCardList.getCreditCard().get(creditCardListSpinner.getSelectedItemPosition()).getCcType();
                    String rAmex = getResources().getString(R.string.ccAMEX);
                    String rLongAmex = getResources().getString(R.string.ccLongAMEX);
                    // The card type is compared without regard to case against both the short and
                    // long AMEX resource labels. A match allows a four-digit code, and anything
                    // else allows three.
                    if (lCardType.equalsIgnoreCase(rAmex) || lCardType.equalsIgnoreCase(rLongAmex)) {
                        pinMaxLength = 4;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(pinMaxLength);
                        // setFilters replaces every existing filter on the field with just this
                        // length filter.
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


        // The promo field and its label only appear when the global promo-code flag is on.
        // Otherwise they keep the visibility set in the layout.
        if(CommonUIGlobalValues.isPromoCodes()) {
            promoCodeLabel.setVisibility(View.VISIBLE);
            promoCode.setVisibility(View.VISIBLE);
            // The promo field opens an entry dialog when tapped. Its text is filled in only after
            // the server accepts a code.
            promoCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the dialog's title, message, hint, an alphanumeric input type, and
                    // cancel and submit labels. The nulls leave the other optional parts unset.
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
                            null
                    );

                    // A new listener is attached on each tap, which replaces whatever the earlier
                    // tap set on the shared dialog.
                    enterPromoCode.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener() {
                        @Override
                        public void onDialogLeftNegativeClick(android.support.v4.app.DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onDialogRightPositiveClick(android.support.v4.app.DialogFragment dialog) {

                            //get promo code
                            dialogPromoCode = (EditText) enterPromoCode.getDialog().findViewById(R.id.custom_dialog_body_et);

                            // An empty submission closes the dialog and clears any previously
                            // accepted code, so the continue button sends an empty promo string.
                            if(!dialogPromoCode.getText().toString().isEmpty()) {
                                com.selnonia.generic.myaccountlibrary.restpojos.RequestValidatePromotions.ValidatePromotionRequest.Cart cart = new com.selnonia.generic.myaccountlibrary.restpojos.RequestValidatePromotions.ValidatePromotionRequest.Cart();

                                // The cart holds only the enrolled plan's part number. The plan
                                // price is sent as the transaction amount, with the purchase
                                // validation type.
                                cart.setPartNumber(currentEnrollmentPlan.getPlan().getPlanPartNumber());
                                String transactionType = RequestValidatePromotions.PROMOTION_VALIDATION_TYPE_PURCHASE;
                                performPromotionCodeValidationRequest(esn, simMdn, dialogPromoCode.getText().toString(), transactionType, currentEnrollmentPlan.getPlan().getPlanPrice(), cart);
                            } else {
                                //if no promo code then cancel dialog
                                dialog.dismiss();
                                //and clear text from the view
                                promoCode.setText("");
                            }
                        }
                    });

                    // The dialog stays open while validation runs. It is closed only by the
                    // success path in PromotionCodeValidationListener.
                    enterPromoCode.show(getSupportFragmentManager(), null);

                }
            });
        }

    }

    /**
     * Runs the base class handling first, then the two request codes this screen uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for request code 1 are handed to the shared onActivityResultR01R02Mixed handler.
        if (requestCode == 1) {
            onActivityResultR01R02Mixed(resultCode, data);
        }
        
        // Request code 8 is the add-card screen started from the spinner.
        if (requestCode == 8) {


            if (data != null) {
                data.getExtras();
            }

            // Only result code 71 reloads the card list; any other result leaves the spinner as it
            // was.
            switch (resultCode) {

                case 71:
                    // The request uses the global validity flag as it stands when the result comes
                    // back, so a cached copy is used only if that flag is still set.
                    performPaymentSourcesRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());

                    break;
            }
        }
    }

    /**
     * Renders the price banner and plan text in one of three layouts, chosen by the brand string.
     * Every string argument except the promo price is dereferenced without a null check, so
     * callers must pass non-null values.
     */
    private void displayEnrolledData(String enrolledPlanPrice, String enrolledPromoPrice, String enrolledPlanDesc1, String enrolledPlanDesc2, String enrolledPlanDesc3, String enrolledPlanDesc4, String enrolledPlanDays, String voiceUnits, String smsUnits, String dataUnits){

        // The first brand shows the first description in the second text view, with any leading
        // dash removed. The second description goes in the first text view.
        if (GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")) {
            if ((enrolledPromoPrice !=null) && (!enrolledPromoPrice.isEmpty())) {
                // A promo price takes precedence. Example: "25" becomes "$25", and the two spans
                // cover only character 0, so the dollar sign is raised and drawn at half size.
                planPrice.setText("$" + enrolledPromoPrice, TextView.BufferType.SPANNABLE);
                Spannable price = (Spannable) planPrice.getText();
                price.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new RelativeSizeSpan(.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                planPrice.setText(price);
            } else {
                planPrice.setText("$" + enrolledPlanPrice, TextView.BufferType.SPANNABLE);
                Spannable price = (Spannable) planPrice.getText();
                price.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new RelativeSizeSpan(.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                planPrice.setText(price);
            }

            // Takes the first character only when the string is not empty, since substring(0, 1)
            // on an empty string would throw.
            String freeData = enrolledPlanDesc1.isEmpty() ? "" : enrolledPlanDesc1.substring(0, 1);

            if (freeData.equals("-")) {
                // Example: "-Free data" is shown as "Free data".
                planDescription2.setText(enrolledPlanDesc1.substring(1));
            }else {
                planDescription2.setText(enrolledPlanDesc1);
            }

            planDescription1.setText(enrolledPlanDesc2);
            planDescription3.setText(enrolledPlanDesc3);
            planDescription4.setText(enrolledPlanDesc4);

            if(enrolledPlanDesc1.isEmpty()) {
                planDescription2.setVisibility(View.GONE);
            } else {
                planDescription2.setVisibility(View.VISIBLE);
            }
            if(enrolledPlanDesc3.isEmpty()) {
                planDescription3.setVisibility(View.GONE);
            }else {
                planDescription3.setVisibility(View.VISIBLE);
            }
            if(enrolledPlanDesc4.isEmpty()) {
                // INVISIBLE rather than GONE keeps the fourth line's space in the layout even when
                // it is empty.
                planDescription4.setVisibility(View.INVISIBLE);
            }
            else {
                planDescription4.setVisibility(View.VISIBLE);
            }

            //eg: 225 DAYS
            if(!enrolledPlanDays.isEmpty() && !enrolledPlanDays.equals("")) {
                String input = enrolledPlanDays;
                String output = input.replaceAll("[^0-9]", "");

                if (!output.isEmpty()) {
                    int daysValue = Integer.parseInt(output);
                    if (daysValue > 0) {
                        planDays.setVisibility(View.VISIBLE);
                        planDays.setText(output + getResources().getString(R.string.days_text));
                    }
                }
            }
            else {
                planDays.setVisibility(View.GONE);
            }
        }

        else if (GlobalLibraryValues.getBrand().equals("SELNONIA")) {

            //hide no contract, days and 3rd description
            noContract.setVisibility(View.GONE);
            planDays.setVisibility(View.GONE);
            planDescription3.setVisibility(View.GONE);
            String actualBenefits = "";

            // The benefits summary is built only if no unit count is "N/A".
            if(!voiceUnits.equals("N/A") && !smsUnits.equals("N/A") && !dataUnits.equals("N/A")) {
                boolean unitsAdded = false;
                if (Integer.valueOf(voiceUnits) > 0 || Integer.valueOf(smsUnits) > 0 ||
                        Integer.valueOf(dataUnits) > 0) {
                    // The header line is added only if at least one count is positive, so all
                    // zeros give an empty summary.
                    actualBenefits = getResources().getString(R.string.benefits) + "\n";
                }

                if (Integer.valueOf(voiceUnits) > 0) {
                    // The combined digit count chooses between two voice labels. Example: "500",
                    // "1000", "5" give 3+4+1=8, under 10, so voice_minutes is used; "10000",
                    // "10000", "10" give 12, so voice_mins is used.
                    if ((voiceUnits.length() + smsUnits.length() + dataUnits.length()) < 10) {
                        actualBenefits = actualBenefits + voiceUnits + getResources().getString(R.string.voice_minutes);
                    } else {
                        actualBenefits = actualBenefits + voiceUnits + getResources().getString(R.string.voice_mins);
                    }
                    unitsAdded = true;
                }
                if (Integer.valueOf(smsUnits) > 0) {
                    // Each later unit is prefixed with "- " once an earlier unit has been written.
                    // Example: 500 voice and 1000 texts give the benefits header, a newline, then
                    // "500" and the voice label, "- 1000" and the texts label.
                    if (unitsAdded) {
                        actualBenefits = actualBenefits + "- " + smsUnits + getResources().getString(R.string.sms_texts);

                    } else {
                        actualBenefits = actualBenefits + smsUnits + getResources().getString(R.string.sms_texts);
                    }
                    unitsAdded = true;
                }
                if (Integer.valueOf(dataUnits) > 0) {
                    if (unitsAdded) {
                        actualBenefits = actualBenefits + "- " + dataUnits + getResources().getString(R.string.data_units);
                    } else {
                        actualBenefits = actualBenefits + dataUnits + getResources().getString(R.string.data_units);
                    }
                }
            }

            // The banner price is formatted the same way as in the other branches: the promo price
            // when present, and the dollar sign superscripted at half size.
            if ((enrolledPromoPrice !=null) && (!enrolledPromoPrice.isEmpty())) {
                planPrice.setText("$" + enrolledPromoPrice, TextView.BufferType.SPANNABLE);
                Spannable price = (Spannable) planPrice.getText();
                price.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new RelativeSizeSpan(.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                planPrice.setText(price);
            }
            else {
                planPrice.setText("$" + enrolledPlanPrice, TextView.BufferType.SPANNABLE);
                Spannable price = (Spannable) planPrice.getText();
                price.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new RelativeSizeSpan(.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                planPrice.setText(price);
            }

            planDescription1.setText(enrolledPlanDesc1);
            planDescription2.setText(enrolledPlanDesc2);
            planDescription4.setText(actualBenefits);

            //smaller font for the benefits summary
            planDescription4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            //hide second description if empty
            if(planDescription2.getText().toString().isEmpty()) {
                planDescription2.setVisibility(View.GONE);
            }
            else {
                planDescription2.setVisibility(View.VISIBLE);
            }

            if(actualBenefits.isEmpty()) {
                planDescription4.setVisibility(View.INVISIBLE);
            }
            else {
                planDescription4.setVisibility(View.VISIBLE);
            }
        }
        else {
            if ((enrolledPromoPrice !=null) && (!enrolledPromoPrice.isEmpty())) {
                planPrice.setText("$" + enrolledPromoPrice, TextView.BufferType.SPANNABLE);
                Spannable price = (Spannable) planPrice.getText();
                price.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new RelativeSizeSpan(.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                planPrice.setText(price);
            } else {
                planPrice.setText("$" + enrolledPlanPrice, TextView.BufferType.SPANNABLE);
                Spannable price = (Spannable) planPrice.getText();
                price.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new RelativeSizeSpan(.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                planPrice.setText(price);
            }

            planDescription1.setText(enrolledPlanDesc1);
            planDescription2.setText(enrolledPlanDesc2);
            planDescription3.setText(enrolledPlanDesc3);
            planDescription4.setText(enrolledPlanDesc4);

            if(enrolledPlanDesc2.isEmpty()) {
                planDescription2.setVisibility(View.GONE);
            } else {
                planDescription2.setVisibility(View.VISIBLE);
            }
            if(enrolledPlanDesc3.isEmpty()) {
                planDescription3.setVisibility(View.GONE);
            }else {
                planDescription3.setVisibility(View.VISIBLE);
            }
            if(enrolledPlanDesc4.isEmpty()) {
                planDescription4.setVisibility(View.INVISIBLE);
            }
            else {
                planDescription4.setVisibility(View.VISIBLE);
            }

            // Example: "30 Days" gives "30" plus the days suffix. A zero or digit-free value
            // leaves planDays as it was.
            if (!enrolledPlanDays.isEmpty() && !enrolledPlanDays.equals("")) {
                String input = enrolledPlanDays;
                String output = input.replaceAll("[^0-9]", "");
                if (!output.isEmpty()) {
                    int daysValue = Integer.parseInt(output);
                    if (daysValue > 0) {
                        planDays.setVisibility(View.VISIBLE);
                        planDays.setText(output + getResources().getString(R.string.days_text));
                    }
                }
            } else {
                planDays.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Touches that no child view consumes reach here and hide the security-code hint. Returning
     * true marks every such event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(helphint.getVisibility() == View.VISIBLE) {
            helphint.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Builds the spinner labels from creditCardList: one row per card in list order, then a final
     * add-card row. That order is what lets the position checks elsewhere treat index size as the
     * add-card row.
     */
    private void loadCreditCardData() {

        String[] creditCardStrings;

        //There is card found
        if(creditCardList.getCreditCard().size() > 0) {
            // One extra slot for the add-card row, so the loop below runs to size inclusive.
            creditCardStrings = new String[creditCardList.getCreditCard().size() + 1];
            for (int i = 0; i <= creditCardList.getCreditCard().size(); i++) {

                if (i == creditCardList.getCreditCard().size()) {
                    creditCardStrings[i] = getResources().getString(R.string.add_newcard);
                } else {
                    // The default card gets an extra suffix. Example: type "VISA" with partial
                    // number "XXXX1234" becomes "VISA", the ending-in text, "1234", then the
                    // default marker.
                    if (creditCardList.getCreditCard().get(i).getCcDefaultSource()) {
                        // substring(length - 4) keeps the last four characters, so a partial
                        // number shorter than four characters would throw.
                        creditCardStrings[i] = creditCardList.getCreditCard().get(i).getCcType() + getResources().getString(R.string.ending_in)
                                + creditCardList.getCreditCard().get(i).getCcPartialNumber().substring(creditCardList.getCreditCard().get(i).getCcPartialNumber().length() - 4)
                                + getResources().getString(R.string.ccDefault);
                    } else {
                        creditCardStrings[i] = creditCardList.getCreditCard().get(i).getCcType() + getResources().getString(R.string.ending_in)
                                + creditCardList.getCreditCard().get(i).getCcPartialNumber().substring(creditCardList.getCreditCard().get(i).getCcPartialNumber().length() - 4);
                    }
                }
            }
        } else {
            //no card found so only display no card and add new card to choice
            creditCardStrings = new String[2];
            // With no cards the spinner holds exactly two rows, so position 1 is the add-card row
            // while creditCardList size is 0.
            creditCardStrings[0] = getResources().getString(R.string.no_cards);
            creditCardStrings[1] = getResources().getString(R.string.add_newcard);
        }


        // Use the small-screen variant of the spinner adapter on small layouts
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        CustomSpinnerAdapter creditCardAdapter;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            creditCardAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, creditCardStrings, Boolean.TRUE);
        } else {
            creditCardAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, creditCardStrings);
        }
        creditCardAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        creditCardAdapter.notifyDataSetChanged();
        // A new adapter replaces the previous rows, and the item-selected listener then handles
        // whatever row becomes selected.
        creditCardListSpinner.setAdapter(creditCardAdapter);
    }


    /**
     * Fetches the stored cards for the account through the application's shared RoboSpice manager,
     * and shows a progress dialog that the listener stops on every outcome.
     */
    private void performPaymentSourcesRequest(boolean creditCardListValid, String accountId) {
        tfLogger.add(getClass().toString(), "performPaymentSourcesRequest", "creditCardListValid: " + creditCardListValid + " accountId: " + accountId);

        // pd is replaced on each call, so the listener stops whichever dialog was started most
        // recently.
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        PaymentSourcesRequest request = new PaymentSourcesRequest(accountId);
        // Retries are disabled by passing a null policy, so a single failure goes straight to
        // onRequestFailure.
        request.setPriority(50);
        request.setRetryPolicy(null);


        //check if cache is valid
        if (creditCardListValid) {

            MyApplication.getInstance().getSpiceManager().execute(request,
                    request.createCacheKey(), RestConstants.PAYMENT_SOURCES_CACHE_DURATION.intValue(), new PaymentSourcesListener(request.createCacheKey()));

        } else {
            MyApplication.getInstance().getSpiceManager().execute(request,
                    request.createCacheKey(), -1L, new PaymentSourcesListener(request.createCacheKey()));
        }

    }

    /**
     * Validates one promo code against the server. Unlike the card request, it is run without a
     * cache key, so every submission goes to the network.
     */
    private void performPromotionCodeValidationRequest(String esn, String min, String promotionCode, String transactionType, String transactionAmount, com.selnonia.generic.myaccountlibrary.restpojos.RequestValidatePromotions.ValidatePromotionRequest.Cart cart) {
        tfLogger.add(getClass().toString(), "performPromotionCodeValidationRequest", "min: " + min + " esn: " + esn + " promotionCode: " + promotionCode + " transactionType: " + transactionType + " transactionAmount: " + transactionAmount + " cart: " + cart.toString());

        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        // Declared final, though only the execute call below uses it.
        final ValidatePromotionsRequest request = new ValidatePromotionsRequest(esn, min, promotionCode, transactionType,transactionAmount, cart);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new PromotionCodeValidationListener());

    }

    //Receive response from REST call to retrieve stored credit card list.
    private class PaymentSourcesListener implements RequestListener<String> {
        private String cacheKey;

        public PaymentSourcesListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            // Codes at or below -10 show no dialog here. -1 is replaced by 90015 before the dialog
            // is built, and any other code is shown as it is.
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
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            // A null body is treated like a bad response: the cache entry is removed and the
            // global flag is cleared, so the next fetch goes to the network.
            if (result == null) {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                CommonUIGlobalValues.setCreditCardListValid(Boolean.FALSE);
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                // Unknown JSON fields are ignored, so extra server fields do not make parsing
                // fail.
                ObjectMapper mapper = new ObjectMapper();
                DeserializationFeature fail_on_unkown = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
                mapper.disable(fail_on_unkown);
                try {
                    ResponseCreditCardList responseCreditCardList;
                    responseCreditCardList = mapper.readValue(result, ResponseCreditCardList.class);
                    // The list is stored before loadCreditCardData runs because that method reads
                    // the field. The validity flag is set only after the spinner has been rebuilt.
                    if (responseCreditCardList.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseCreditCardList.validateCreditCardList();
                        creditCardList = responseCreditCardList.getResponse();
                        loadCreditCardData();
                        CommonUIGlobalValues.setCreditCardListValid(Boolean.TRUE);
                    } else {
                        // Invalidate cache data on error response
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        //display error response

                        int responseCode = Integer.parseInt(responseCreditCardList.getCommon().getResponseCode());
                        switch (responseCode) {
                            // OK is placed on the right, which routes the tap to
                            // errorLogoffListener's positive handler and logs the user off.
                            case 10200:
                                //Logoff and go back to login screen

                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseCreditCardList.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorLogoffListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;

                            // Rebuilds the spinner from the current list. With the initial empty
                            // list this gives the no-cards and add-card rows, with no error
                            // dialog.
                            case 10201:
                                //reload with add card option
                                loadCreditCardData();
                                break;

                            default:
                                GenericErrorDialogFragment errorDialog1 = new GenericErrorDialogFragment(responseCode, responseCreditCardList.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog1.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog1, "Error on Response");
                        }
                    }
                } catch (Exception e) {

                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    CommonUIGlobalValues.setCreditCardListValid(Boolean.FALSE);

                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());

                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());

                    String Enresult= AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);

                    MyAccountCrashlytics.logException(e);
                }
            }
        }

    }

    /**
     * Handles promo validation results. Unlike PaymentSourcesListener it has no cache key and
     * never touches the card validity flag.
     */
    private class PromotionCodeValidationListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            // Uses the same failure mapping as the card listener: codes at or below -10 are
            // ignored, -1 becomes 90015, and anything else is shown as it is.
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
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            if (result == null) {

                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                DeserializationFeature fail_on_unkown = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
                mapper.disable(fail_on_unkown);
                try {
                    ResponseValidatePromotions responseValidatePromotions;
                    responseValidatePromotions = mapper.readValue(result, ResponseValidatePromotions.class);
                    // On success the dialog is closed and its text is copied into promoCode.
                    // dialogPromoCode was set by the submit handler before this request started,
                    // so it is not null here.
                    if (responseValidatePromotions.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseValidatePromotions.validatePromo();
                        enterPromoCode.dismiss();
                        promoCode.setText(dialogPromoCode.getText().toString());
                    } else {
                        //display error response

                        int responseCode = Integer.parseInt(responseValidatePromotions.getCommon().getResponseCode());
                        switch (responseCode) {
                            // OK on the left sends the user to the home screen through
                            // errorHomeListener.
                            case 10100:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseValidatePromotions.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;

                            // OK is on the right, so the home listener only closes the error
                            // dialog. The promo dialog was never dismissed, so it stays open for
                            // another attempt.
                            case 12500:
                            case 12501:
                                //no logout no go to homescreen
                                //give another try to enter promotion code
                                GenericErrorDialogFragment errorDialog2 = new GenericErrorDialogFragment(responseCode, responseValidatePromotions.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog2.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog2, "Error on Response");
                                break;

                            default:
                                GenericErrorDialogFragment errorDialog1 = new GenericErrorDialogFragment(responseCode, responseValidatePromotions.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog1.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog1, "Error on Response");
                        }
                    }
                } catch (Exception e) {

                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");

                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                }
            }
        }
    }

    /**
     * Analytics start and stop reporting are paired with onStop so each visible period of this
     * screen is tracked.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Report activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
