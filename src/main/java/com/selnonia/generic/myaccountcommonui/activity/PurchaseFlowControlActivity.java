/*
 * Drives a multi-screen purchase by starting child activities for a result and routing on the
 * request and result codes they return. One RedemptionRequestDataHolder, read from the launching
 * intent, carries the order as it is built up. Each child's returned data is written into it, and
 * it is passed on to the next screen. The backStep field records the last stage that was
 * completed, so navigateToBackStep can decide where a back or cancel result leads. After billing
 * is confirmed, the order is built from the holder and sent through the application's
 * SpiceManager. On an error, the dialog's OK button also routes through navigateToBackStep.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseProductOrder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonProductOrderRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

/**
 * Shows no content of its own beyond the empty drawer layout; every visible step is a child
 * activity started with startActivityForResult.
 */
public class PurchaseFlowControlActivity extends BaseUIActivity  {
    private final String TAG = getClass().getName();
    private Context context = this;
    /**
     * Stage markers for backStep. They are only compared with one another in navigateToBackStep,
     * and BACK_STEP_INITIAL_ENTRY is also the field's starting value, so an unchanged backStep
     * means a back result finishes the activity.
     */
    private static final int BACK_STEP_INITIAL_ENTRY = 0;
    private static final int BACK_STEP_SELECT_PLAN = 23;
    private static final int BACK_STEP_SELECT_PAYMENT = 30;
    private static final int BACK_STEP_BILLING_BREAKDOWN = 40;

    private String actionBarTitle;
    Integer currentServicePlanId;
    String deviceNickName;
    String deviceGroupStatus;
    String mdn;
    String esn;
    String deviceType;
    Boolean autoRefill;
    Boolean isGroupOnlyPurchase;
    Boolean isIndividualOnlyPurchase;
    Integer numberOfUsedLines;
    /**
     * Shared order state taken from the DATA_HOLDER extra. Child screens are started with values
     * read from it, and their results are written back into it, so it must be non-null before any
     * navigate method runs.
     */
    private RedemptionRequestDataHolder redemptionRequestDataHolder;
    /**
     * Created fresh for each order submission; both listener callbacks stop it before doing
     * anything else.
     */
    private CustomProgressDialog pd;

    private int backStep = BACK_STEP_INITIAL_ENTRY;

    private String callingActivity;
    /**
     * Set only in onCreate, when the holder arrives without a selected plan. It decides whether
     * backing out of payment selection reopens plan selection or finishes the activity.
     */
    boolean isPlanSelectionRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty_navigation_drawer);

        actionBarTitle = this.getResources().getString(R.string.purchase_options_title);
        setActionBarToolBar(actionBarTitle);

        // The holder is dereferenced straight after these reads, so a missing DATA_HOLDER extra
        // fails here. Service_Plan_ID defaults to 0 and NUMBER_OF_GROUP_LINES_USED defaults to 1.
        Bundle extras = this.getIntent().getExtras();
        deviceNickName = extras.getString("Nickname");
        callingActivity = extras.getString("Calling_Activity");
        deviceGroupStatus = extras.getString("Device_Group_Status");
        currentServicePlanId = extras.getInt("Service_Plan_ID", 0);
        deviceType = extras.getString("Device_Type");
        autoRefill = extras.getBoolean("Auto_Refill");
        mdn=   extras.getString("Min");
        esn= extras.getString("Esn");
        isGroupOnlyPurchase= extras.getBoolean("IS_GROUP_PURCHASE",false);
        numberOfUsedLines= extras.getInt("NUMBER_OF_GROUP_LINES_USED",1);
        isIndividualOnlyPurchase= extras.getBoolean("IS_INDIVIDUAL_PURCHASE",false);
        redemptionRequestDataHolder=extras.getParcelable("DATA_HOLDER");
        // A holder that already has a plan skips plan selection and goes straight to payment,
        // leaving isPlanSelectionRequired false.
        if (redemptionRequestDataHolder.getSelectedPlan() == null) {
            isPlanSelectionRequired = true;
            navigateToPlanSelectionScreen();
        }
        else {
            navigateToPlanPurchaseScreen();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // login screen
        if (requestCode==1)
        {
            // Login result 11 resumes at payment selection, 81 reopens login, and 12 or 13 go back
            // according to whatever backStep is currently set to.
            switch (resultCode) {
                case 11:
                    navigateToPlanPurchaseScreen();
                    break;
                case 81:
                    navigateToLoginScreen();
                    break;
                case 12:
                    navigateToBackStep();
                    break;
                case 13 :
                    navigateToBackStep();
                    break;
            }

        }
        else if (requestCode==7) {
            switch (resultCode) {
                case 81:
                    navigateToLoginScreen();
                    break;
                case 82:
                    navigateToBackStep();
                    break;
                case 83:
                    navigateToBackStep();
                    break;
            }
        }
        // plan selection screen
        else
          if (requestCode == 2) {
            // Result 21 stores the returned Selected_Plan and moves on to payment, setting
            // SELECT_PLAN so that a later back from payment can return here. Results 22 and 23
            // reset backStep to initial entry, so navigateToBackStep finishes the activity.
            switch (resultCode) {
                case 21:
                    backStep = BACK_STEP_SELECT_PLAN;
                    redemptionRequestDataHolder.setSelectedPlan((ResponsePlanList.PlanList.Plan) data.getParcelableExtra("Selected_Plan"));
                    navigateToPlanPurchaseScreen();
                    break;
                case 22:
                    backStep = BACK_STEP_INITIAL_ENTRY;
                    navigateToBackStep();
                    break;
                case 23:
                    backStep = BACK_STEP_INITIAL_ENTRY;
                    navigateToBackStep();
                    break;
            }
        }
        // payment selection screen
        else if (requestCode == 3) {
            // Result 31 copies the CVV, promo code, stored card, guest card and purchase type from
            // the result intent into the holder before opening billing. Results 32 and 33 mark
            // SELECT_PLAN. For example, with entry through plan selection, a 21 followed by a 32
            // gives backStep 23, which clears the plan and reopens plan selection. Results 12 and
            // 13 leave backStep as it is.
            switch (resultCode) {
                case 31:
                    backStep = BACK_STEP_SELECT_PAYMENT;
                    redemptionRequestDataHolder.setStoredCreditCardCVV(data.getStringExtra("CC_CVVNUMBER"));
                    redemptionRequestDataHolder.setPromoCode(data.getStringExtra("Promo Code"));
                    redemptionRequestDataHolder.setStoredCreditCard((ResponseCreditCardList.CreditCardList.CreditCard) data.getParcelableExtra("Selected_CreditCard"));
                    redemptionRequestDataHolder.setGuestCreditCard((PaymentMean) data.getParcelableExtra("Guest_CreditCard"));
                    redemptionRequestDataHolder.setPurchaseType(data.getStringExtra("PurchaseType"));
                    navigateToBillingBreakDownActivity();
                    break;
                case 32:
                    backStep = BACK_STEP_SELECT_PLAN;
                    navigateToBackStep();
                    break;

                case 33:
                    backStep = BACK_STEP_SELECT_PLAN;
                    navigateToBackStep();
                    break;
                case 12:
                    navigateToBackStep();
                    break;
                case 13:
                    navigateToBackStep();
                    break;
            }
        // billing breakdown screen
        } else if (requestCode == 4) {
            // Result 41 marks BILLING_BREAKDOWN before submitting, so the OK button on a later
            // error dialog reopens billing breakdown. Results 42 and 43 mark SELECT_PAYMENT, so
            // going back clears the payment data and reopens payment selection.
            switch (resultCode) {
                case 41:
                    backStep = BACK_STEP_BILLING_BREAKDOWN;
                    performProcessTransactionPurchaseOrderRequest();
                    break;
                case 42:
                    backStep = BACK_STEP_SELECT_PAYMENT;
                    navigateToBackStep();
                    break;
                case 43:
                    backStep = BACK_STEP_SELECT_PAYMENT;
                    navigateToBackStep();
                    break;

                case 12:
                    navigateToBackStep();
                    break;

                case 13:
                    navigateToBackStep();
                    break;
            }
        }
    }

    /**
     * Acts on the stage last recorded by onActivityResult; each case either finishes the activity
     * or starts exactly one child screen.
     */
    private void navigateToBackStep() {
        switch (backStep) {
            case BACK_STEP_INITIAL_ENTRY:
                finish();
                break;
            case BACK_STEP_SELECT_PLAN:
                // Resetting to initial entry first means that a back result from the reopened plan
                // screen (22 or 23, which also set 0) finishes the activity rather than looping.
                backStep = BACK_STEP_INITIAL_ENTRY;
                if (isPlanSelectionRequired) {
                    // We will only return to the plan selection screen if the plan selection
                    // screen was our initial entry point.
                    // Backing up to the plan selection clears all the plan information
                    // in the redemption holder so that a plan can be reselected.

                    redemptionRequestDataHolder.clearSelectedPlanInfo();
                    navigateToPlanSelectionScreen();
                }
                else {
                    finish();
                }
                break;
            case BACK_STEP_SELECT_PAYMENT:
                // The payment fields are cleared before the payment screen is reopened, so the
                // screen starts from the plan choice alone. backStep stays SELECT_PAYMENT.
                redemptionRequestDataHolder.clearPaymentInfo();
                navigateToPlanPurchaseScreen();
                break;

            case BACK_STEP_BILLING_BREAKDOWN:
                navigateToBillingBreakDownActivity();
                break;
        }
    }

    /**
     * Uses request code 2. The ESN passed on comes from the holder's product serial number, not
     * from the esn field read in onCreate.
     */
    private void navigateToPlanSelectionScreen() {
        Intent intent = new Intent(this, ReUpPlansListActivity.class);
        intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
        intent.putExtra("Nickname", deviceNickName);
        intent.putExtra("Calling_Activity", "PurchaseOptionsActivty");
        intent.putExtra("Device_Group_Status", deviceGroupStatus);
        intent.putExtra("PurchaseType", redemptionRequestDataHolder.getPurchaseType());
        intent.putExtra("Service_Plan_ID", currentServicePlanId);
        intent.putExtra("Esn", redemptionRequestDataHolder.getProductSerialNumber());

        intent.putExtra("IS_GROUP_PURCHASE", isGroupOnlyPurchase);
        intent.putExtra("IS_INDIVIDUAL_PURCHASE", isIndividualOnlyPurchase);
        intent.putExtra("NUMBER_OF_GROUP_LINES_USED", numberOfUsedLines);
        intent.putExtra("Retrun_result", true);
        startActivityForResult(intent, 2);
    }


    /**
     * Uses request code 1. Retrun_result is sent with the same spelling as the other launchers
     * use.
     */
    private void navigateToLoginScreen() {

        Intent intent1 = new Intent(context, LoginPopupActivity.class);
        intent1.putExtra("Login_Full_Screen", false);
        intent1.putExtra("Create_Account_Short_Form", false);
        intent1.putExtra("Retrun_result", true);
        startActivityForResult(intent1, 1);
    }

    /**
     * Uses request code 4. Unlike the plan and payment launchers, the ESN passed here is the esn
     * field from the launching intent, and the whole holder travels as DATA_HOLDER.
     */
    private void navigateToBillingBreakDownActivity() {
        Intent intent = new Intent(this, PurchaseBillingBreakdownActivity.class);
        intent.putExtra("PARENT_CLASS",HomeActivity.class.getName());
        intent.putExtra("PurchaseType", redemptionRequestDataHolder.getPurchaseType());
        intent.putExtra("Nickname", "");
        intent.putExtra("Min", "");
        intent.putExtra("Esn", esn);
        intent.putExtra("DATA_HOLDER", redemptionRequestDataHolder);
        intent.putExtra("Retrun_result", true);
        startActivityForResult(intent, 4);
    }


    /**
     * Uses request code 3. Device status is fixed to DEVICE_ACTIVE and the group flag to false,
     * whatever the incoming extras said.
     */
    private void navigateToPlanPurchaseScreen() {
        Intent intent = new Intent(this, PurchasePaymentSelectionActivity.class);
        intent.putExtra("Calling_Activity", "PurchaseOptionsActivty");
        intent.putExtra("Nickname", "");
        intent.putExtra("Min","");
        intent.putExtra("Esn", redemptionRequestDataHolder.getProductSerialNumber());
        intent.putExtra("Selected_Plan", redemptionRequestDataHolder.getSelectedPlan());
        intent.putExtra("PurchaseType", redemptionRequestDataHolder.getPurchaseType());
        intent.putExtra("Device_Group_Status", "DEVICE_ACTIVE");
        intent.putExtra("IS_GROUP_PURCHASE", false);
        intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
        intent.putExtra("Create_Account_Short_Form", true);
        // When a guest card is present, clearSesitiveGuestCCData runs on the holder before the
        // card is attached, so the card sent back to the payment screen is the holder's modified
        // copy.
        if (redemptionRequestDataHolder.getGuestCreditCard() != null) {
            redemptionRequestDataHolder.clearSesitiveGuestCCData();
            intent.putExtra("Guest_CreditCard", redemptionRequestDataHolder.getGuestCreditCard());
        }
        intent.putExtra("DATA_HOLDER", redemptionRequestDataHolder);
        intent.putExtra("Retrun_result", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Marks the global device list invalid before sending, then shows a progress dialog that the
     * listener is responsible for stopping.
     */
    private void performProcessTransactionPurchaseOrderRequest() {
        tfLogger.add(this.getClass().toString(), "performProcessTransactionPurchaseOrderRequest", " ");
        CommonUIGlobalValues.setDeviceListValid(false);

        pd = new CustomProgressDialog(this, true);
        pd.startCustomProgressDialog();

        boolean isAutoRefill = false;
        String postURLType = "";

        // The purchase type must be non-null. PurchaseReUpCC and PurchaseReUpGuest map to
        // REDEMPTION without auto-refill. PurchaseEnrollReUp, PurchaseManageReUp and
        // PurchaseManageReUpApplyNow map to PURCHASE_ENROLL with auto-refill. Any other type
        // leaves an empty type and false.
        if (redemptionRequestDataHolder.getPurchaseType().equalsIgnoreCase("PurchaseReUpCC") ||
                (redemptionRequestDataHolder.getPurchaseType().equalsIgnoreCase("PurchaseReUpGuest"))) {
            isAutoRefill = false;
            postURLType = "REDEMPTION";
        } else if (redemptionRequestDataHolder.getPurchaseType().equalsIgnoreCase("PurchaseEnrollReUp") ) {

            postURLType = "PURCHASE_ENROLL";
            isAutoRefill=true;
        }else if (redemptionRequestDataHolder.getPurchaseType().equalsIgnoreCase("PurchaseManageReUp") ||
                redemptionRequestDataHolder.getPurchaseType().equalsIgnoreCase("PurchaseManageReUpApplyNow")) {

            postURLType = "PURCHASE_ENROLL";
            isAutoRefill=true;
        }

        CommonProductOrderRequest commonProductOrderRequest = new CommonProductOrderRequest();

        // The builder fills the request from the holder first, and the order items are then set
        // from a separate build that uses the URL type and auto-refill flag chosen above.
        commonProductOrderRequest.requestBuilderforProductOrderRedemption(redemptionRequestDataHolder, isAutoRefill);

        commonProductOrderRequest.setOrderItems(commonProductOrderRequest.buildOrderItemsRedemption(redemptionRequestDataHolder, postURLType, isAutoRefill));

        // These fields are fixed for every submission; only the order date changes, taken from the
        // current time.
        commonProductOrderRequest.setExternalID("12345667890");
        commonProductOrderRequest.setOrderDate(CommonUIUtilities.getCurrentDateandTime());
        commonProductOrderRequest.setType("REDEEM_LINE");
        commonProductOrderRequest.setPriority(50);
        commonProductOrderRequest.setRetryPolicy(null);

        SpiceManager spiceManager = MyApplication.getInstance().getSpiceManager();
        ProcessTransactionPurchaseOrderListener processTransactionPurchaseOrderListener = new ProcessTransactionPurchaseOrderListener();
        // Runs asynchronously, and the result arrives on the listener below. Nothing else in this
        // method depends on the outcome.
        spiceManager.execute(commonProductOrderRequest, processTransactionPurchaseOrderListener);

    }

    private class ProcessTransactionPurchaseOrderListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException ) {
            pd.stopCustomProgressDialog();
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());

            // The check is inherited from the base activity. A code of -10 or lower shows no
            // dialog, -1 is shown as 90015, and any other value above -10 is shown unchanged; for
            // example, -10 is silent and -1 becomes 90015.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            // An empty response is reported with code 90014, the same code used for unparseable
            // bodies.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Error on Response");

            }
            else {
                // A new mapper is made for each response; unknown JSON fields are ignored so that
                // extra server properties do not fail parsing.
                ObjectMapper mapper = new ObjectMapper();
                // to prevent exception when encountering unknown property:
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                ResponseProductOrder responseProductOrder ;
                try {
                    responseProductOrder = mapper.readValue(result, ResponseProductOrder.class);
                    // A SUCCESS status with order items present shows nothing and starts no
                    // screen. A SUCCESS status with null order items is treated as a malformed
                    // response.
                    if (responseProductOrder.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        if (responseProductOrder.getResponse().getOrderItems() == null) {
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    } else {
                        // The server's response code must parse as an int. A non-numeric code, or
                        // a missing status, throws and is handled by the catch below with code
                        // 90014.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(
                                Integer.parseInt(responseProductOrder.getStatus().getResponseCode()),
                                responseProductOrder.getStatus().getResponseDescription(), null,
                                getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }

                } catch (Exception ex) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    // The raw response body is logged alongside the exception, after the dialog
                    // has been committed.
                    writeToCrashlytics(result, ex);
                }
            }
        }
    }

/***************************************************************************************************
 *
 * Dialogs
 *
 **************************************************************************************************/

    /**********************
     * errorListener
     **********************/
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // The negative button only closes the dialog and leaves the user on the current state.
            dialogFrag.dismiss();
        }
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
            // The positive button continues the flow from whatever stage backStep records. After a
            // failed submission that is BILLING_BREAKDOWN, which reopens the billing breakdown
            // screen.
            navigateToBackStep();
        }
    };


}
