/*
 * Screen for topping up a device with a 15-character pin card and an optional promo code, reached
 * from the home, guest re-up or login screens with the device's numbers in the intent extras.
 * onCreate fills the header and number rows and wires the confirm button and the promo field.
 * Confirm either validates a changed promo code first or goes straight to one of three paths: a
 * service order, a direct pin redemption, or a hand-off to RetentionMatrixActivity. Each network
 * call stores a fresh progress dialog in pd, which its RoboSpice listener closes before parsing
 * the JSON reply with Jackson. A successful redemption opens the completed-transaction screen;
 * failures show error dialogs whose listeners pick where to go next.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestRetentionMatrix;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceOrder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionSummary;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatePromotions;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedServices;
import com.selnonia.generic.myaccountlibrary.restrequest.BalanceInquiryRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonServiceOrderRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.FetchBalanceInquiryRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.RedeemPinCardRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidatePromotionsRequest;
import com.selnonia.generic.myaccountuilibrary.LocalNotification.LocalNotificationUtil;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

public class ReUpWithPinActivity extends BaseUIActivity {

    /**
     * Either number can be "" after onCreate and is turned to null just before a request, so later
     * code sees "", null or a real value.
     */
    private String serialNumber;
    private String phoneNumber;
    /**
     * Copies of the pin and promo fields taken when confirm is pressed, read by
     * initRedemptionDataHolderValues.
     */
    private String pinNumber;
    private String promoCodeNumber;
    private String callingActivity;
    private String deviceNickName;
    private String deviceGroupStatus;
    private EditText enterPin;
    /**
     * Filled by initRedemptionDataHolderValues on each confirm press, then sent to
     * RetentionMatrixActivity or turned into a service order.
     */
    private RedemptionRequestDataHolder redemptionRequestDataHolder;
    private EditText promoCode;
    private EditText dialogPromoCode;
    private String actionBarTitle;
    private String parentClass;
    /**
     * Replaced by each perform*Request call; the matching listener stops whichever dialog is
     * stored here when it answers.
     */
    private CustomProgressDialog pd;
    /**
     * One dialog instance, reused each time the promo field is tapped and dismissed by the
     * validation listener on success.
     */
    private CustomDialogFragment enterPromoCode = new CustomDialogFragment();
    /**
     * True when the confirm button started the promo check, so a valid code goes on to the
     * redemption; the dialog path clears it so a valid code is only filled in. Both assignments
     * run before the asynchronous reply arrives.
     */
    private boolean performNextFlag = false;
    /**
     * Static, so it is shared by every instance of this activity; it holds the pin that was
     * entered when the promo dialog was last opened, and confirm revalidates the promo when the
     * pin has changed since.
     */
    private static String selectedPinForPromo;
    /**
     * Kept so transactionSummaryScreen can pass on the Nickname, Min and Esn extras exactly as
     * received, before any "" to null change.
     */
    Bundle extras = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reup_with_pin);
        context = this;
        TextView promoCodeLabel;
        actionBarTitle = getResources().getString(R.string.reup_with_pin_title);
        setActionBarToolBar(actionBarTitle);
        extras = getIntent().getExtras();

        // The extras and this value are dereferenced with no null check, so every caller must
        // supply Calling_Activity.
        callingActivity = extras.getString("Calling_Activity");

        redemptionRequestDataHolder = new RedemptionRequestDataHolder();

        deviceNickName = extras.getString("Nickname");
        deviceGroupStatus = extras.getString("Device_Group_Status");
        extras.getString("Device_Type");

        parentClass = extras.getString("PARENT_CLASS");

        //obtain entered min from Re‐Up Guest class and place it in the et_reup_phone_number field
        phoneNumber = extras.getString("Min");
        // A missing number becomes "" so the header and formatPhoneNumber get a string; "" formats
        // to "" because its length is not 10.
        if (phoneNumber == null) {
            phoneNumber = "";
        }

        serialNumber = extras.getString("Esn");
        if (serialNumber == null) {
            serialNumber = "";
        }

        String guestEnteredMinOrEsn = extras.getString("Entered MIN or ESN");

        // The header text is built from the nickname and both numbers by a shared helper.
        TextView reupHeader = (TextView) findViewById(R.id.reup_devicename);
        reupHeader.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, phoneNumber, serialNumber));

        TextView phoneNumberText = (TextView) findViewById(R.id.tv_phone_no);
        TextView enterPhoneNumber = (TextView) findViewById(R.id.et_reup_phone_number);
        TextView serialNumberText = (TextView) findViewById(R.id.tv_serial_no);
        TextView enterSerialNumber = (TextView) findViewById(R.id.et_reup_serial_number);
        promoCodeLabel = (TextView) findViewById(R.id.reup_promocode_label);
        promoCode = (EditText) findViewById(R.id.reup_promocode);
        enterPhoneNumber.setText(formatPhoneNumber(phoneNumber));
        enterSerialNumber.setText(serialNumber);

        // A launch from a local notification carries the action launchedExternally plus the
        // Local_Notif_call extra; in that case the notification is cancelled so it does not stay
        // in the tray.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("launchedExternally") && getIntent().hasExtra("Local_Notif_call")) {
                //local notification call
                LocalNotificationUtil.cancelSelfNotification(this);
            }
        }
        // From the home screen the device is already known, so both number rows are hidden and
        // only the header names it.
        if (callingActivity.equals("Home_Activity")) {
            phoneNumberText.setVisibility(View.GONE);
            enterPhoneNumber.setVisibility(View.GONE);
            serialNumberText.setVisibility(View.GONE);
            enterSerialNumber.setVisibility(View.GONE);
        }
        // A guest or login launch shows only the number the user typed: Esn hides the phone row,
        // Min hides the serial row, and any other value leaves both shown.
        if (callingActivity.equals("ReUp_Guest_Activity") || callingActivity.equals("Login_Activity")) {
            if (guestEnteredMinOrEsn.equals("Esn")) {
                phoneNumberText.setVisibility(View.GONE);
                enterPhoneNumber.setVisibility(View.GONE);
            } else if (guestEnteredMinOrEsn.equals("Min")) {
                serialNumberText.setVisibility(View.GONE);
                enterSerialNumber.setVisibility(View.GONE);
            }
        }
        enterPin = (EditText) findViewById(R.id.et_reup_pin_number);
        Button pinConfirmBtn = (Button) findViewById(R.id.active_reup_pin_button);
        pinConfirmBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The data holder is filled before the length check, so it holds whatever the
                // fields contain even when the pin is then rejected.
                pinNumber = enterPin.getText().toString();
                promoCodeNumber = promoCode.getText().toString();
                initRedemptionDataHolderValues();
                // The pin must be exactly 15 characters; a 14 or 16 character entry only shows the
                // invalid-pin toast and sends nothing.
                if (enterPin.getText().length() != 15) {
                    CustomToast.toastNow(context, getResources().getString(R.string.invalid_pin_msg), true);
                }
                else if (promoCode.getVisibility() == View.VISIBLE && CommonUIGlobalValues.isPromoCodes() && !promoCode.getText().toString().isEmpty() && (!selectedPinForPromo.equals(enterPin.getText().toString()))) {
                    validatePromo(promoCode.getText().toString());
                    performNextFlag = true;
                }
                else {
                    // Requests get null rather than "" for a number the caller did not give; the
                    // data holder was filled above, so it keeps the value as it stood before this
                    // change.
                    if (phoneNumber.equals(""))
                        phoneNumber = null;
                    if (serialNumber.equals(""))
                        serialNumber = null;
                    // The service-order mode takes priority. After that, the SELNONIA brand or a
                    // past-due device or group redeems directly, and every other case goes through
                    // the retention matrix first.
                    if (GlobalLibraryValues.isPerformOrder())
                        performServiceOrderPinRedemptionRequest();
                    else if (GlobalLibraryValues.getBrand().equals("SELNONIA") || deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")) {
                        // Direct redemption with redeemNow true; the phone number is also handed
                        // to the listener, which uses it to decide whether to clear cached
                        // balances.
                        performRedeemPinCardRequest(serialNumber, phoneNumber, enterPin.getText().toString(), promoCode.getText().toString(),
                                true);
                    }
                    else {//retention matrix
                        // Every other case goes to RetentionMatrixActivity with the pin, promo and
                        // data holder in the extras, and this screen stays open behind it.
                        Intent intent = new Intent(context, RetentionMatrixActivity.class);
                        //pass the title
                        intent.putExtra("Title", actionBarTitle);
                        intent.putExtra("PARENT_CLASS", parentClass);
                        intent.putExtra("PurchaseType", "PurchasePinCard");
                        intent.putExtra("Nickname", deviceNickName);
                        intent.putExtra("Min", phoneNumber);
                        intent.putExtra("Esn", serialNumber);
                        intent.putExtra("Pin", enterPin.getText().toString());
                        intent.putExtra("Promo Code", promoCode.getText().toString());
                        intent.putExtra("REDEEM_DATA_HOLDER", redemptionRequestDataHolder);
                        intent.putExtra("RETENTIONCONTEXT", RequestRetentionMatrix.RetentionMatrixSelection.RETENTION_CONTEXT_REDEMPTION);
                        startActivity(intent);
                    }
                }
            }
        });
        // The promo label and field stay hidden unless promo codes are turned on, which also keeps
        // the promo branch of the confirm button from firing.
        if (CommonUIGlobalValues.isPromoCodes()) {
            promoCodeLabel.setVisibility(View.VISIBLE);
            promoCode.setVisibility(View.VISIBLE);
            promoCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A promo code can only be entered once a 15-character pin is in place,
                    // because the validation request carries that pin in its cart.
                    if(enterPin.getText().length() != 15) {
                    CustomToast.toastNow(context, getResources().getString(R.string.invalid_pin_msg), true);
                    }
                    else {
                        // Record the pin the promo is being checked against, so confirm can tell
                        // later if the pin was edited.
                        selectedPinForPromo = enterPin.getText().toString();
                        // The dialog asks for an alphanumeric code, with a cancel button on the
                        // left and a submit button on the right.
                        enterPromoCode.setCustomDialogFields(getResources().getString(R.string.alertTitlePromotionCode), getResources().getString(R.string.enterPromoCode),
                                null, false, getResources().getString(R.string.promoCodeHint),
                                null, "ALPHA_NUMBER", null, null, false, null, null, null, getResources().getString(R.string.cancel),
                                getResources().getString(R.string.alertSubmit), null, null);
                        enterPromoCode.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener() {
                            @Override
                            public void onDialogLeftNegativeClick(DialogFragment dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onDialogRightPositiveClick(DialogFragment dialog) {
                                // The code is read from the dialog's own edit text; the validation
                                // listener later copies it into the main promo field.
                                dialogPromoCode = (EditText) enterPromoCode.getDialog().findViewById(R.id.custom_dialog_body_et);
                                // A non-empty code starts validation and leaves the dialog open
                                // until the reply; an empty one closes the dialog and clears any
                                // earlier code.
                                if (!dialogPromoCode.getText().toString().isEmpty())
                                    validatePromo(dialogPromoCode.getText().toString());
                                else {
                                    dialog.dismiss();
                                    promoCode.setText("");
                                }
                                // Runs before the asynchronous reply, so a valid code from this
                                // dialog is only filled in and no redemption starts.
                                performNextFlag = false;
                            }
                        });
                        enterPromoCode.show(getSupportFragmentManager(), null);
                    }
                }
            });
        }
    }

    /**
     * Builds the redemption data from the current pin, serial and promo fields plus the billing
     * and account IDs held in the global values; the service order and the retention matrix screen
     * both depend on this having run first.
     */
    public void initRedemptionDataHolderValues() {
        redemptionRequestDataHolder.setAirTimeCardSerialNumber(pinNumber);
        redemptionRequestDataHolder.setBillingAccountId(CommonUIGlobalValues.getWfmBillingAccountId());
        redemptionRequestDataHolder.setProductSerialNumber(serialNumber);
        redemptionRequestDataHolder.setPromoCode(promoCodeNumber);
        redemptionRequestDataHolder.setIndividualAccountId(GlobalOauthValues.getAccountId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled here; its result is passed on to onActivityResultR02 from
        // the base class.
        if (requestCode == 1) {
            onActivityResultR02(resultCode, data);
        }
    }

    /**
     * The cart holds the pin currently in the field, so the promo is validated against that exact
     * pin card as a redemption.
     */
    private void validatePromo(String promoCode) {
        RequestValidatePromotions.ValidatePromotionRequest.Cart cart = new RequestValidatePromotions.ValidatePromotionRequest.Cart();
        cart.setPinCard(enterPin.getText().toString());
        String transactionType = RequestValidatePromotions.PROMOTION_VALIDATION_TYPE_REDEMPTION;
        performPromotionCodeValidationRequest(serialNumber, phoneNumber, promoCode, transactionType, null, cart);
    }

    //Passing phone number to display it in standard format
    private String formatPhoneNumber(String min) {
        String formattedMin = "";
        if (min.length() == 10) {
            formattedMin = "(" + min.substring(0, 3) + ")" + min.substring(3, 6)
                    + "-" + min.substring(6);
        }
        return formattedMin;
    }

    /**
     * Handles the reply to a direct pin redemption; min is the phone number the request was built
     * with.
     */
    private class RedeemPinCardListener implements RequestListener<String> {

        private String min;

        public RedeemPinCardListener(String min) {
            this.min = min;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Errors here use errorListenerReload, whose buttons lead home or close this screen
            // rather than back to the pin form.
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            // The base-class check maps the failure to a code; -10 or below shows no dialog here,
            // and -1 is shown as 90015.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                dialogFragment.setCustomDialogFragmentListener(errorListenerReload);
                genericErrorDialogCommit(dialogFragment, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {

            pd.stopCustomProgressDialog();
            // A null body is reported as code 90014, the same code used for an unreadable response
            // below.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                dialogFragment.setCustomDialogFragmentListener(errorListenerReload);
                genericErrorDialogCommit(dialogFragment, "Response Result null");
            }
            else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored so extra fields in the reply do not fail the
                // parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseTransactionSummary transactionSummaryResponse = mapper.readValue(result,
                            ResponseTransactionSummary.class);

                    // On success the cached device lists are marked stale so other screens fetch
                    // them again after the balance change.
                    if (transactionSummaryResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        CommonUIGlobalValues.setDeviceListValid(false);
                        CommonUIGlobalValues.setValidatedDeviceValid(false);

                        // Both balance cache entries are keyed by serial number, but they are only
                        // cleared when the phone number passed in is non-empty.
                        if (!this.min.isEmpty()) {
                            MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class,
                                    BalanceInquiryRequest.getCacheKey(serialNumber));
                            MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class,
                                    FetchBalanceInquiryRequest.getCacheKey(serialNumber));
                        }
                        // Validation runs before the summary screen opens; any exception it throws
                        // lands in the catch below and shows the 90014 dialog.
                        transactionSummaryResponse.validateTransactionSummaryRedemption();
                        transactionSummaryScreen(transactionSummaryResponse.getResponse());

                        //Report Google Analytics
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Add AirTime")
                                .setAction("Category1")
                                .build());
                    }
                    else {
                        // The response code is read as an integer; a non-numeric code throws and
                        // also lands in the catch below.
                        int responseCode = Integer.parseInt(transactionSummaryResponse.getCommon().getResponseCode());
                        switch (responseCode) {
                            // Code 10100 and 10600 to 10607 show the server's description with
                            // errorListenerReload; all other codes go to the base class's
                            // doNothingErrorDialog.
                            case 10100:
                            case 10600:
                            case 10601:
                            case 10602:
                            case 10603:
                            case 10604:
                            case 10605:
                            case 10606:
                            case 10607:
                                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(responseCode, transactionSummaryResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                dialogFragment.setCustomDialogFragmentListener(errorListenerReload);
                                genericErrorDialogCommit(dialogFragment, "Error on Response");
                                break;
                            default:
                                doNothingErrorDialog(responseCode, transactionSummaryResponse.getCommon().getResponseDescription());
                                break;
                        }
                    }
                }
                catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    dialogFragment.setCustomDialogFragmentListener(errorListenerReload);
                    genericErrorDialogCommit(dialogFragment, "Invalid Response");
                    //Report to Crashlytics
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // The raw response is encrypted with AESHelper before it is written to the
                    // crash log, and the exception is recorded with it.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Handles the reply to a promo check; every error dialog here uses errorHomeListener, whose
     * left button leaves this screen.
     */
    private class PromotionCodeValidationListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException e) {

            tfLogger.add(getClass().toString(), "onRequestFailure", e.toString());
            pd.stopCustomProgressDialog();

            // Same failure mapping as the redemption listener: -1 becomes 90015 and values of -10
            // or below show nothing.
            int responseCode = requestFailureExceptionCheck(e);
            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                dialogFragment.setCustomDialogFragmentListener(errorHomeListener);

                genericErrorDialogCommit(dialogFragment, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String s) {

            pd.stopCustomProgressDialog();
            if (s == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                dialogFragment.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(dialogFragment, "Response Result null");
            }
            else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + s);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseValidatePromotions promotionsValidationResponse = mapper.readValue(s, ResponseValidatePromotions.class);

                    if (promotionsValidationResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // The validation step runs before the dialog closes; if it throws, the
                        // catch shows 90014 and the dialog and field are left as they were.
                        promotionsValidationResponse.validatePromo();
                        enterPromoCode.dismiss();
                        // The main promo field takes the code last typed in the dialog, which is
                        // what the redemption or retention step below then sends.
                        promoCode.setText(dialogPromoCode.getText().toString());
                        // Continues the redemption only when the check was started from the
                        // confirm button; a check from the dialog ends here.
                        if (performNextFlag) {
                            if (phoneNumber.equals(""))
                                phoneNumber = null;
                            if (serialNumber.equals(""))
                                serialNumber = null;
                            // Same choice as the confirm button, except that only the brand
                            // decides on direct redemption here and the device group status is not
                            // checked.
                            if (GlobalLibraryValues.isPerformOrder())
                                performServiceOrderPinRedemptionRequest();
                            else if (GlobalLibraryValues.getBrand().equals("SELNONIA")) {
                                performRedeemPinCardRequest(serialNumber, phoneNumber, enterPin.getText().toString(), promoCode.getText().toString(),
                                        true);
                                //Report Google Analytics
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Add AirTime")
                                        .setAction("Category3")
                                        .build());

                            }
                            else {//retention matrix
                                Intent intent = new Intent(context, RetentionMatrixActivity.class);
                                intent.putExtra("Title", actionBarTitle);
                                intent.putExtra("PARENT_CLASS", parentClass);
                                intent.putExtra("PurchaseType", "PurchasePinCard");
                                intent.putExtra("Nickname", deviceNickName);
                                intent.putExtra("Min", phoneNumber);
                                intent.putExtra("Esn", serialNumber);
                                intent.putExtra("Pin", enterPin.getText().toString());
                                intent.putExtra("Promo Code", promoCode.getText().toString());
                                intent.putExtra("REDEEM_DATA_HOLDER", redemptionRequestDataHolder);
                                intent.putExtra("RETENTIONCONTEXT", RequestRetentionMatrix.RetentionMatrixSelection.RETENTION_CONTEXT_REDEMPTION);
                                startActivity(intent);

                            }
                        }
                    }
                    else {
                        int responseCode = Integer.parseInt(promotionsValidationResponse.getCommon().getResponseCode());
                        // 10100 and any unlisted code put the OK label third; 12500 and 12501 put
                        // it fourth. All four show the server's description.
                        switch (responseCode) {
                            case 10100:
                            {
                                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(responseCode,
                                        promotionsValidationResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                dialogFragment.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(dialogFragment, "Error on Response");
                            }
                            break;
                            case 12500:
                            {
                                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(responseCode,
                                        promotionsValidationResponse.getCommon().getResponseDescription(), null,
                                        getResources().getString(R.string.ok));
                                dialogFragment.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(dialogFragment, "Error on Response");
                            }
                            break;
                            case 12501:
                            {
                                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(responseCode,
                                        promotionsValidationResponse.getCommon().getResponseDescription(), null,
                                        getResources().getString(R.string.ok));
                                dialogFragment.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(dialogFragment, "Error on Response");
                            }
                            break;
                            default:
                            {
                                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(responseCode,
                                        promotionsValidationResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                dialogFragment.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(dialogFragment, "Error on Response");
                            }
                        }
                    }
                }
                catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    dialogFragment.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(dialogFragment, "Invalid Response");
                    //Report to Crashlytics
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // As in the redemption listener, the response is encrypted before being logged
                    // to the crash report.
                    String Enresult = AESHelper.encrypt(s);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    //Transaction summary screen (will be seen when pin is successfully reloaded/applied)
    private void transactionSummaryScreen(ResponseTransactionSummary.TransactionSummary transactionSummaryResponse) {
        // Numbers come from the original extras rather than the fields, so the next screen gets
        // them as received and not as the nulls set before the request.
        Bundle bundle = new Bundle();
        Intent transIntent = new Intent(context, CompletedTransactionActivity.class);
        transIntent.putExtra("PARENT_CLASS", parentClass);
        transIntent.putExtra("PurchaseType", "PurchasePinCard");
        transIntent.putExtra("Nickname", extras.getString("Nickname"));
        transIntent.putExtra("Min", extras.getString("Min"));
        transIntent.putExtra("Esn", extras.getString("Esn"));
        bundle.putParcelable("Transaction_Summary", transactionSummaryResponse);
        transIntent.putExtras(bundle);
        startActivity(transIntent);
        // Finishing removes the pin form from the back stack, so back from the summary does not
        // return to a spent pin.
        finish();
    }

    /**
     * Validates a promotion code.
     *
     * @param esn                   - Product Serial Number/ESN
     * @param min                   - Phone Number
     * @param promotionCode         - Promo Code
     * @param transactionType       - Promotion validation type
     * @param transactionAmount     - Only logged; the request is sent without an amount
     * @param cart                  - Cart holding the pin card
     */
    private void performPromotionCodeValidationRequest(String esn, String min, String promotionCode, String transactionType,
                                                       String transactionAmount, RequestValidatePromotions.ValidatePromotionRequest.Cart cart) {
        // transactionAmount is only logged; the request below is built with null in its place.
        tfLogger.add(getClass().toString(), "performPromotionCodeValidationRequest", " esn: " + esn + " min: " + min +
                " promotionCode: " + promotionCode + " transactionType: " + transactionType + " transactionAmount: " + transactionAmount +
                " cart: " + cart.toString());

        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        ValidatePromotionsRequest request = new ValidatePromotionsRequest(esn, min, promotionCode, transactionType, null, cart);

        request.setPriority(50);
        // No retry policy is attached, so a failed validation is reported once to the listener.
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new PromotionCodeValidationListener());
    }

    /**
     * The pin is masked as **** in the log, and the listener gets min so it can decide on clearing
     * the balance cache.
     */
    private void performRedeemPinCardRequest(String esn, String min, String pin, String promoCode, boolean redeemNow) {
        tfLogger.add(getClass().toString(), "performRedeemPinCardRequest", "esn: " + esn + " min: "
                + min + " pin: " + (pin == null ? null : "****") + " promoCode: " + promoCode + " redeemNow: " + redeemNow);

        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        RedeemPinCardRequest request = new RedeemPinCardRequest(esn, min, pin, promoCode, redeemNow);

        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new RedeemPinCardListener(min));
    }

    //DialogFragment Listener(onError event)
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    //DialogFragment Listener(onError event)
    private final CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            if (callingActivity.equals("Home_Activity")) {
                Intent intent = new Intent(context, HomeActivity.class);
                // CLEAR_TOP brings back the HomeActivity already in the task and closes the
                // activities opened above it, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else
                finish();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    //DialogFragment Listener(onError event)
    private final CustomDialogFragment.CustomDialogFragmentListener errorListenerReload = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            CommonUIGlobalValues.setDeviceListValid(false);
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            finish();
        }
    };

    //Service Order Purchase Pin
    private void performServiceOrderPinRedemptionRequest() {
        // Relies on initRedemptionDataHolderValues having run, since the order and its items are
        // built from redemptionRequestDataHolder.
        tfLogger.add(getClass().toString(), "performServiceOrderPinRedemptionRequest", " ");
        pd = new CustomProgressDialog(this, true);
        pd.startCustomProgressDialog();

        CommonServiceOrderRequest request = new CommonServiceOrderRequest();
        request.requestBuilderforServiceOrderPinRedemption(redemptionRequestDataHolder);
        request.setOrderItems(request.buildOrderItemsPinRedemption(redemptionRequestDataHolder, "REDEMPTION"));
        request.setExternalID("12345667890");
        request.setOrderDate(CommonUIUtilities.getCurrentDateandTime());
        request.setPriority(50);
        // A single related-service entry with redeemNow true is attached, matching the redeemNow
        // flag used for direct redemptions.
        ArrayList<RelatedServices> relatedServicesArrayList = new ArrayList<>();
        RelatedServices relatedServicesObj = new RelatedServices();
        relatedServicesObj.setRedeemNow(true);
        relatedServicesArrayList.add(relatedServicesObj);

        request.setRelatedServices(relatedServicesArrayList);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new ProcessServiceOrderListener());

    }

    /**
     * Handles the reply to a service-order redemption; its error dialogs use errorListener and put
     * the OK label in the fourth argument.
     */
    private class ProcessServiceOrderListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException e) {
            pd.stopCustomProgressDialog();
            tfLogger.add(getClass().getName(), "onRequestFailure", e.toString());

            // Same failure mapping as the other listeners: -1 becomes 90015 and values of -10 or
            // below show nothing.
            int responseCode = requestFailureExceptionCheck(e);
            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                dialogFragment.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(dialogFragment, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String s) {

            pd.stopCustomProgressDialog();
            // The device list is marked stale on every reply, including errors, before the body is
            // examined.
            CommonUIGlobalValues.setDeviceListValid(false);
            if (s == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");

                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                dialogFragment.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(dialogFragment, "Error on Response");
            }
            else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + s);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseServiceOrder serviceOrderResponse = mapper.readValue(s, ResponseServiceOrder.class);
                    // A successful order with order items present shows no dialog and opens no
                    // other screen; a successful order with no items is reported as 90014.
                    if (serviceOrderResponse.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        if (serviceOrderResponse.getResponse().getOrderItems() == null) {
                            GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                            dialogFragment.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(dialogFragment, "Error on Response");
                        }
                    }
                    else {//Error Screen
                        // The server's own code and description are shown; a non-numeric code
                        // throws and is reported as 90014 by the catch.
                        GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(Integer.parseInt(serviceOrderResponse.getStatus().getResponseCode()), serviceOrderResponse.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        dialogFragment.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(dialogFragment, "Error on Response");
                    }
                }
                catch (Exception e) {
                    GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    dialogFragment.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(dialogFragment, "Error on Response");
                    //Report to Crashlytics
                    writeToCrashlytics(s, e);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reporting are paired so Google Analytics tracks the time this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
