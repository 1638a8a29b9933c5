/*
 * Shows a purchase's billing breakdown. It reads a redemption data holder and device details from
 * the launching intent. Each fee label gets a tappable info icon that fills a shared description
 * view. It asks the server for an estimate order through the application's spice manager. If no
 * account id is present, a login popup runs first, and a returned result code of 11 starts the
 * estimate. Confirming returns the data holder to the caller with result 41, error dialogs close
 * the screen with result 42, and login results 12 and 13 are passed straight back to the caller.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEstimateOrder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonProductOrderRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class PurchaseBillingBreakdownActivity extends BaseUIActivity {

    /**
     * Read from the launching intent in onCreate; nickName, simMdn and esn together form the
     * device label at the top.
     */
    private String parentClass, nickName, simMdn, esn;
    /**
     * Fee-row labels that formatBBDesc decorates with an info icon, and the single description
     * view that every icon writes into.
     */
    private TextView wfm_pbb_multiline_discountamount, wfm_pbb_multiline_discountamount_value, wfm_pbb_employee_multiline_discountamount,
            wfm_pbb_employee_multiline_discountamount_value,
            wfm_pbb_emergency911fee, wfm_pbb_emergency911fee_value,
            wfm_pbb_federaluniversalservice, wfm_pbb_federaluniversalservice_value,
            wfm_pbb_regulatorycostrecovery, wfm_pbb_regulatorycostrecovery_value,
            wfm_pbb_tax, wfm_pbb_tax_value, wfm_pbb_subtotal_value,wfm_pbb_totalcharges_value,
            wfm_pbb_selectedValue_desc;
    private TextView paymentDetailsLink;
    /**
     * Progress dialog created and started in performEstimateOrderRequest and stopped by both
     * EstimateOrderListener callbacks, so it must exist before any callback runs.
     */
    private CustomProgressDialog pd;
    /**
     * Purchase state received as DATA_HOLDER; its purchase type decides whether and how the
     * estimate is sent, and the same object goes to the details screen and back to the caller on
     * confirm.
     */
    private RedemptionRequestDataHolder redemptionRequestDataHolder;
    private Bundle extras;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_billing_breakdown);
        context = this;
        forceRestart = true;
        setActionBarToolBar(getResources().getString(R.string.billingbreakdown_activity_title));
        //references to UI elements
        TextView sim_nickname_text = (TextView) findViewById(R.id.sim_nickname_text);

        wfm_pbb_subtotal_value = (TextView) findViewById(R.id.wfm_pbb_service_value);
        wfm_pbb_multiline_discountamount = (TextView) findViewById(R.id.wfm_pbb_multiline_discount);
        wfm_pbb_employee_multiline_discountamount = (TextView) findViewById(R.id.wfm_pbb_employee_multiline_discount);
        wfm_pbb_tax = (TextView) findViewById(R.id.wfm_pbb_tax);
        wfm_pbb_emergency911fee = (TextView) findViewById(R.id.wfm_pbb_emergency911fee);
        wfm_pbb_federaluniversalservice = (TextView) findViewById(R.id.wfm_pbb_federaluniversalservice);
        wfm_pbb_regulatorycostrecovery = (TextView) findViewById(R.id.wfm_pbb_regulatorycostrecovery);
        wfm_pbb_tax_value = (TextView) findViewById(R.id.wfm_pbb_tax_value);
        wfm_pbb_emergency911fee_value = (TextView) findViewById(R.id.wfm_pbb_emergency911fee_value);
        wfm_pbb_federaluniversalservice_value = (TextView) findViewById(R.id.wfm_pbb_federaluniversalservice_value);
        wfm_pbb_regulatorycostrecovery_value = (TextView) findViewById(R.id.wfm_pbb_regulatorycostrecovery_value);

        TextView wfm_pbb_totalcharges = (TextView) findViewById(R.id.wfm_pbb_totalcharges);
        wfm_pbb_totalcharges_value = (TextView) findViewById(R.id.wfm_pbb_totalcharges_value);
        wfm_pbb_selectedValue_desc = (TextView) findViewById(R.id.wfm_pbb_selectedValue_desc);
        TextView wfm_pbb_link_termsConditions = (TextView) findViewById(R.id.wfm_pbb_link_termsConditions);
        TextView billingService = (TextView) findViewById(R.id.wfm_pbb_service);
        billingService.setText(getResources().getString(R.string.wfm_pbb_service_subtotal));

        Button confirmPurchaseBtn = (Button) findViewById(R.id.confirmpurchaseBtn);
        TextView planHeader = (TextView) findViewById(R.id.wfm_pbb_plan_header);
        planHeader.setVisibility(View.GONE);
        paymentDetailsLink = (TextView) findViewById(R.id.wfm_pbb_totalcharges_details);
        final TextView autoEnrollDesc = (TextView) findViewById(R.id.wfm_pbb_autopayenroll_desc);
        SwitchCompat autoEnrollSwitch = (SwitchCompat) findViewById(R.id.wfm_pbb_autoenroll_switch);
        autoEnrollSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    autoEnrollDesc.setVisibility(View.VISIBLE);
                } else {
                    autoEnrollDesc.setVisibility(View.GONE);
                }
            }
        });

        // redemptionRequestDataHolder is read at click time, so the listener sees the value
        // assigned from the extras further down in onCreate.
        paymentDetailsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PurchaseBillingBreakdownDetailsActivity.class);
                intent.putExtra("PARENT_CLASS", context.getClass().getName());
                intent.putExtra("Title", getResources().getString(R.string.billingbreakdown_activity_title));
                intent.putExtra("DATA_HOLDER", redemptionRequestDataHolder);
                startActivity(intent);
            }
        });
        // Intent.getExtras returns null when the intent carries no extras, so this screen has to
        // be launched with at least DATA_HOLDER set.
        extras = getIntent().getExtras();
        redemptionRequestDataHolder = extras.getParcelable("DATA_HOLDER");

        nickName = extras.getString("Nickname");
        parentClass = extras.getString("PARENT_CLASS");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        // Bundle.getBoolean yields false when the key is absent, so the in-progress dialog below
        // only appears when the caller sets this flag.
        Boolean transactionWasInProgress = extras.getBoolean("Transaction_In_Progress");

        sim_nickname_text.setText(CommonUIUtilities.setDeviceNickName(nickName, simMdn, esn));

        wfm_pbb_link_termsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("PARENT_CLASS", context.getClass().getName());
                intent.putExtra("Title", getResources().getString(R.string.billingbreakdown_activity_title));
                intent.putExtra("web view url", CommonUIGlobalValues.getBillingBreakdownTermsLink());
                intent.putExtra("WEBVIEW_ACTIONBAR", true);
                startActivity(intent);
            }
        });

        // Check for account info
        formatBBDesc();
        // Fee labels are decorated before any network work starts. With an account id the estimate
        // runs at once. Otherwise LoginPopupActivity opens with request code 1, and
        // onActivityResult starts the estimate when it returns 11.
        if (GlobalOauthValues.isAccountIdPresent()) {
            performTaxCalculation();
        } else {
            Intent intent = new Intent(context, LoginPopupActivity.class);
            intent.putExtra("Login_Full_Screen", false);
            intent.putExtra("Retrun_result", true);
            startActivityForResult(intent, 1);
        }
        // Confirm hands the data holder back through returnBillingBreakDownResult whether or not
        // the estimate response has arrived.
        confirmPurchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnBillingBreakDownResult();
            }
        });


        // Shown after the rest of the setup. Its listener either dismisses it and keeps the
        // screen, or marks the device list invalid and closes with 42.
        if (transactionWasInProgress) {
            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90030, null,
                    getResources().getString(R.string.ok), null);
            errorDialog.setCustomDialogFragmentListener(errorDeviceListener);
            genericErrorDialogCommit(errorDialog, "Transaction in Progress");

        }

    }

    /**
     * Only these six purchase types, matched case-sensitively, send an estimate; any other type
     * leaves the screen without one. A null purchase type throws NullPointerException in the
     * string switch.
     */
    private void performTaxCalculation() {
        switch (redemptionRequestDataHolder.getPurchaseType()) {
            case "PurchaseReUpCC":
            case "PurchaseReUpGuest":
            case "PurchaseEnrollReUp":
            case "PurchaseManageReUp":
            case "PurchaseActivationEnroll":
            case "PurchaseManageReUpApplyNow":
                performEstimateOrderRequest(true);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 11) {
            performTaxCalculation();
        }
        if (resultCode == 12) {
            setResult(12, null);
            finish();
        }
        if (resultCode == 13) {
            setResult(13, null);
            finish();
        }

    }

    /**
     * Each fee label's string resource ends in a placeholder character. Both the icon and a
     * ClickableSpan cover that last character, so the icon is drawn in its place, and tapping it
     * writes the matching description into wfm_pbb_selectedValue_desc. For a label of length 10
     * the spans cover index 9 to 10. An empty resource would give a start of -1, and setSpan would
     * throw.
     */
    private void formatBBDesc() {

        // One ImageSpan object is attached to all four labels.
        ImageSpan infoImage = new ImageSpan(getBaseContext(), R.drawable.help_btn_popup, ImageSpan.ALIGN_BASELINE);

        //Tax
        String textString = getResources().getString(R.string.wfm_pbb_tax);
        SpannableString spanString = new SpannableString(textString);
        spanString.setSpan(infoImage, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan taxClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                wfm_pbb_selectedValue_desc.setText(getResources().getString(R.string.wfm_pbb_tax_desc));
            }
        };

        spanString.setSpan(taxClickSpan, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wfm_pbb_tax.setText(spanString);
        // LinkMovementMethod is what routes taps to the ClickableSpan, and the transparent
        // highlight keeps the tapped icon from being tinted.
        wfm_pbb_tax.setMovementMethod(LinkMovementMethod.getInstance());
        wfm_pbb_tax.setHighlightColor(Color.TRANSPARENT);

        //Emergency 911 Fee
        textString = getResources().getString(R.string.wfm_pbb_emergency911_charge);
        spanString = new SpannableString(textString);
        spanString.setSpan(infoImage, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan emergencyClickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                wfm_pbb_selectedValue_desc.setText(getResources().getString(R.string.wfm_pbb_emergency911_charge_desc));
            }
        };
        spanString.setSpan(emergencyClickSpan, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wfm_pbb_emergency911fee.setText(spanString);
        wfm_pbb_emergency911fee.setMovementMethod(LinkMovementMethod.getInstance());
        wfm_pbb_emergency911fee.setHighlightColor(Color.TRANSPARENT);

        //Federal Universal Service Fee
        textString = getResources().getString(R.string.wfm_pbb_federaluniversalservice);
        spanString = new SpannableString(textString);
        spanString.setSpan(infoImage, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan fusfClickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                wfm_pbb_selectedValue_desc.setText(getResources().getString(R.string.wfm_pbb_federaluniversalservice_desc));
            }
        };
        spanString.setSpan(fusfClickSpan, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wfm_pbb_federaluniversalservice.setText(spanString);
        wfm_pbb_federaluniversalservice.setMovementMethod(LinkMovementMethod.getInstance());
        wfm_pbb_federaluniversalservice.setHighlightColor(Color.TRANSPARENT);

        //Regulatory Cost Recovery Fee
        textString = getResources().getString(R.string.wfm_pbb_regulatorycostrecovery);
        spanString = new SpannableString(textString);
        spanString.setSpan(infoImage, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan rcrClickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                wfm_pbb_selectedValue_desc.setText(getResources().getString(R.string.wfm_pbb_regulatorycostrecovery_desc));
            }
        };
        spanString.setSpan(rcrClickSpan, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wfm_pbb_regulatorycostrecovery.setText(spanString);
        wfm_pbb_regulatorycostrecovery.setMovementMethod(LinkMovementMethod.getInstance());
        wfm_pbb_regulatorycostrecovery.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Builds an estimate-only product order from the data holder and runs it asynchronously. The
     * response arrives in EstimateOrderListener, which closes the progress dialog opened here. The
     * only caller passes true, so the order type sent is ACTIVATE_LINE.
     */
    private void performEstimateOrderRequest(boolean isCurrentCycleReuest) {
        tfLogger.add(getClass().toString(), "performPurchaseTaxCalculationRequest", "  ");
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        String ACTION_TYPE = "ESTIMATE";
        boolean isAutoRefill = false;
        String purchaseType = redemptionRequestDataHolder.getPurchaseType();
        // Case-insensitive match on the purchase type. PurchaseReUpCC and PurchaseReUpGuest
        // estimate without auto refill, and the three enroll or manage types estimate with it.
        // PurchaseActivationEnroll matches neither branch, so it keeps the default of false.
        if (purchaseType.equalsIgnoreCase("PurchaseReUpCC") || purchaseType.equalsIgnoreCase("PurchaseReUpGuest")) {
            isAutoRefill = false;
        } else if (purchaseType.equalsIgnoreCase("PurchaseEnrollReUp") || purchaseType.equalsIgnoreCase("PurchaseManageReUp") || purchaseType.equalsIgnoreCase("PurchaseManageReUpApplyNow")) {
            isAutoRefill = true;
        }
        CommonProductOrderRequest request = new CommonProductOrderRequest();
        request.requestBuilderforProductOrderRedemption(redemptionRequestDataHolder, isAutoRefill);
        // The order items are built with the same ESTIMATE action and auto-refill flag that were
        // used to build the request header.
        request.setOrderItems(request.buildOrderItemsRedemption(redemptionRequestDataHolder, ACTION_TYPE, isAutoRefill));
        request.setExternalID("12345667890");
        request.setOrderDate(CommonUIUtilities.getCurrentDateandTime());
        if (isCurrentCycleReuest)
            request.setType("ACTIVATE_LINE");
        else
            request.setType("ACTIVATE_BAN");
        request.setPriority(50);
        request.setRetryPolicy(null);

        // Runs on the application's shared spice manager. The inner listener is bound to this
        // activity instance, so its dialogs and results apply to this screen.
        MyApplication.getInstance().getSpiceManager().execute(request, new EstimateOrderListener());

    }

    /**
     * Handles the estimate response. Every error dialog it shows uses errorListener, so any
     * reported failure ends the screen with result 42.
     */
    private class EstimateOrderListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());

            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Codes at or below -10 show no dialog and leave the screen open, and -1 is replaced
            // by 90015 before the dialog is shown. For example, -1 shows 90015, 404 shows 404, and
            // -10 shows nothing.
            if (responseCode > -10) {

                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            // The progress dialog is stopped before the result is checked, so it closes on every
            // path.
            pd.stopCustomProgressDialog();
            // Check for null
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                // Unknown JSON properties are ignored, so extra response fields do not fail
                // parsing. A parse failure, or a response without a status object, ends in the
                // catch block.
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseEstimateOrder estimateOrderResponse = mapper.readValue(result, ResponseEstimateOrder.class);
                    // the status is forced to SUCCESS, so the error handling below is skipped
                    estimateOrderResponse.getStatus().setResponseType(ResponseStatus.SUCCESS);

                    if (!estimateOrderResponse.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        int responseCode = Integer.parseInt(estimateOrderResponse.getStatus().getResponseCode());
                        switch (responseCode) {
                            // For 10100 the OK label goes in the third constructor argument; for
                            // the other codes it goes in the fourth.
                            case 10100:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode,
                                        estimateOrderResponse.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");

                                break;
                            case 11800:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        estimateOrderResponse.getStatus().getResponseDescription(),
                                        null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        estimateOrderResponse.getStatus().getResponseDescription(),
                                        null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;

                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing or handling shows error 90014. It also sends the
                    // exception to crash logging, with the raw response passed through
                    // AESHelper.encrypt before it is logged.
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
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
        // Pairs with reportActivityStop in onStop, so analytics records the span while this screen
        // is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    public void onBackPressed() {
        // No result is set here, so the caller receives RESULT_CANCELED.
        finish();
    }

    /**
     * Result 41 with the data holder is the only result this screen sets when the purchase is
     * confirmed.
     */
    private void returnBillingBreakDownResult() {
        // Set up intent and send the data holder back to the caller
        Intent resultIntent = new Intent();
        resultIntent.putExtra("DATA_HOLDER", redemptionRequestDataHolder);
        setResult(41, resultIntent);
        finish();
    }

    // Dialog Listener for a request error.
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new
            CustomDialogFragment.CustomDialogFragmentListener() {
                // Both buttons close the screen with result 42, so the caller handles every
                // request error the same way.
                @Override
                public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
                    setResult(42, null);
                    finish();
                }

                @Override
                public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
                    setResult(42, null);
                    finish();
                }
            };
    // Dialog Listener for a transaction already in progress.
    private final CustomDialogFragment.CustomDialogFragmentListener errorDeviceListener = new
            CustomDialogFragment.CustomDialogFragmentListener() {
                // The left button marks the device list invalid and closes with 42. The right
                // button only dismisses the dialog, and the breakdown stays usable.
                @Override
                public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
                    CommonUIGlobalValues.setDeviceListValid(false);
                    setResult(42, null);
                    finish();
                }

                @Override
                public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
                    dialogFrag.dismiss();
                }
            };

}
