package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpPlansListActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCBillingBreakdownActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseProductOrder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceOrder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualification;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.OrderItemExtension;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.OrderItemsResponse;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonProductOrderRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonServiceOrderRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.DeleteDeviceActivationRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

/**
 *
 * This class will be called after a successful ESN entry.
 * This class determines the next step in the user experience
 * and calls the respective Activity for the step.
 * It also holds all of the data that is needed to complete this flow.
 * data is  entered in the previous activity
 * and passed to this activity via parcel.  Then this
 * activity passes it to the subsequent activity. Data is
 * collected in each subsequent activity and passed
 * back to this activity.  This activity does not display a
 * a view it just handles the processing of the activation flow.
 *
 *
 */
public class ActivationFlowControlActivity extends BaseUIActivity {

    private final String TAG = getClass().getName();

    private Context context = ActivationFlowControlActivity.this;

    private String actionBarTitle;
    private String callingActivity; // PurchaseOptionActivity or DeviceType Activity

    //custom Progress Dialog
    private CustomProgressDialog pd;

    // define  steps in the flow so that the user can navigate back
    private int backStep = 0;

    private static final int BACK_STEP_INITIAL_ENTRY = 0;
    private static final int BACK_STEP_PURCHASE_OPTION_SELECTION = 10;
    private static final int BACK_STEP_ENTER_PIN = 21;
    private static final int BACK_STEP_SELECT_GROUP = 22;
    private static final int BACK_STEP_SELECT_PLAN = 23;
    private static final int BACK_STEP_ADD_DEVICE_TO_GROUP = 31;
    private static final int BACK_STEP_SELECT_PAYMENT = 30;
    private static final int BACK_STEP_BILLING_BREAKDOWN = 40;

    // Holds the data needed to activate a Device or Service
    private ActivationRequestDataHolder activationRequestDataHolder;

    // Closes the error dialog; the positive button also goes back one step in the flow
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
            // The positive button goes back according to the current backStep.
            // DeleteDeviceListener sets it to initial entry first, so its errors end the flow. The
            // other listeners leave it where the last screen result put it.
            navigateToBackStep();
        }
    };

    /*
    *
    * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_navigation_drawer);

        // set the action. Bar title
        actionBarTitle = getResources().getString(R.string.purchase_options_title);
        setActionBarToolBar(actionBarTitle);

        Bundle extras = getIntent().getExtras();
        // The extras and the "DATA_HOLDER" parcelable must be present. The holder's purchase type,
        // flow action type and PIN scenario are used with equals below, so they must be non-null
        // on the branch that reads them.
        activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
        // This defaults to "" when absent, so the comparison below falls to the flow-action
        // routing.
        callingActivity = extras.getString("Calling_Activity", "");

        // When DeviceTypeActivity starts this activity again for another group member, the
        // purchase type chosen earlier decides the step without showing the options again.
        if (callingActivity.equals("DeviceTypeActivity")) {
            if (activationRequestDataHolder.getPurchaseType().equals("PurchaseActivation") ||
                    (activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationEnroll"))) {
                navigateToPlanPurchaseScreen();
            } else if (activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationPinCard")) {
                performProcessTransactionServiceOrderRequest();
            } else {  // Skip choice was made
                performProcessTransactionServiceOrderRequest();
            }
        } else {
            // route based on the flow action type
            if (activationRequestDataHolder.getFlowActionType().equals("PHONE_UPGRADE")) {
                navigateToCheckOutOrLoop();
            } else {
                // Device is activating
                // If a PIN is required or optional, add to the new group or show the purchase options; if not, add to the new group or check out
                if (activationRequestDataHolder.getFlowScenarioPinRequired().equals(ResponseServiceQualification.ServiceQualificationResponse.FLOW_SCENARIO_PIN_REQUIRED)
                        || activationRequestDataHolder.getFlowScenarioPinRequired().equals(ResponseServiceQualification.ServiceQualificationResponse.FLOW_SCENARIO_PIN_OPTIONAL)) {
                    if (activationRequestDataHolder.getFlowScenarioAddToNewGroup()) {
                        performAddEsnToGroupRequest();
                    } else {
                        navigateToPurchaseOptionScreen();
                    }
                } else { // PIN is not required
                    if (activationRequestDataHolder.getFlowScenarioAddToNewGroup()) {
                        performAddEsnToGroupRequest();
                    } else {
                        navigateToCheckOutOrLoop();
                    }
                }
            }
        }
    }


    /*
    *
    * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         * This section handles returns from the login screen
         * (LoginPopupActivity)
         */
        if (requestCode == 1) {
            // The request codes follow a pattern: N1 is success, N2 failure and N3 cancel for
            // request code N. 12 and 13 are extra failure and cancel codes that several screens
            // also return. Each block uses plain ifs, because a result code matches at most one
            // branch.
            if (resultCode == 11) { // Logged in - go to check out
                navigateToCheckOutOrLoop();
            }
            if (resultCode == 81) {  // Not logged in go to login screen
                navigateToLoginScreen();
            }
            if (resultCode == 12) {  // Calling activity has failed
                navigateToBackStep();
            }
            if (resultCode == 13) {  // Cancelled by user
                navigateToBackStep();
            }
        }

        /*
         * This section handles processing returns from the login screens
         */
        if (requestCode == 7) {
            if (resultCode == 81) {
                navigateToLoginScreen();
            }
            if (resultCode == 82) {
                navigateToBackStep();
            }
            if (resultCode == 83) {
                navigateToBackStep();
            }
        }


        /*
        * This section handles returns when the user makes a  choice from the purchase options list
        * (PurchaseOptionActivity)
        */
        if (requestCode == 9) {
            if (resultCode == 91) {  // User made a purchase option choice
                backStep = BACK_STEP_PURCHASE_OPTION_SELECTION;
                // The returned holder replaces the current one, so everything the options screen
                // set, including the purchase type, comes from it.
                activationRequestDataHolder = data.getParcelableExtra("DATA_HOLDER");
                // get the PIN
                if (activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationPinCard")) {
                    navigateToPinEntryScreen();
                } else if (activationRequestDataHolder.getPurchaseType().equals("PurchaseActivation")) {
                    // get a Plan (using PIN Data Holder)
                    navigateToPlanSelectionScreen();
                } else if (activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationSkip")) {
                    // Data Holder is complete, clean  up and  go to the  right post purchase loop
                    if (activationRequestDataHolder.getValidatedESN().getGroup() != null) {
                        activationRequestDataHolder.setGroupGroupId(activationRequestDataHolder.getValidatedESN().getGroup().getGroupId());
                        activationRequestDataHolder.setGroupNumberOfAvailableLines(activationRequestDataHolder.getValidatedESN().getGroup().getAvailableCapacity());
                        activationRequestDataHolder.setGroupNumberOfLines(activationRequestDataHolder.getValidatedESN().getGroup().getNumberOfLines());
                    }
                    checkoutPinSkipPrepFlow();
                } else {
                    //  Get the group information
                    navigateToGroupSelectionScreen();
                }
            }
            if (resultCode == 92) {  // Activity has failed
                // A failure or cancel on the options screen ends the whole flow with the holder's
                // sensitive data cleared.
                backStep = BACK_STEP_INITIAL_ENTRY;
                navigateToBackStep();
            }
            if (resultCode == 93) {  // Cancelled by user
                backStep = BACK_STEP_INITIAL_ENTRY;
                navigateToBackStep();
            }
        }



        /*
        * This section Handles the results when enter PIN Activity  is called.
        * (CollectPinActivity)
        */
        if (requestCode == 5) {
            if (resultCode == 51) {  // User got the PIN
                // Data Holder is complete, clean  up and  go to the  right post purchase loop
                backStep = BACK_STEP_ENTER_PIN;
                activationRequestDataHolder = data.getParcelableExtra("DATA_HOLDER");
                checkoutPinSkipPrepFlow();
            }
            if (resultCode == 52) {  // Activity has failed
                backStep = BACK_STEP_PURCHASE_OPTION_SELECTION;
                navigateToBackStep();
            }
            if (resultCode == 53) {  // Cancelled by user
                backStep = BACK_STEP_PURCHASE_OPTION_SELECTION;
                navigateToBackStep();
            }
        }

        /*
        * This section Handles the results when the Select Plan Activity  is called.
        * (ReUpPlansListActivity)
        */
        if (requestCode == 2) {
            if (resultCode == 21) {  // User got the Plan
                // update the activation Data Holder
                // Then go to the next step in the flow
                backStep = BACK_STEP_SELECT_PLAN;
                // The plan's line count sets both the total and the available lines. For example,
                // a 4-line plan gives 4 available before any add, and each group add takes one
                // away.
                activationRequestDataHolder.setSelectedPlan((ResponsePlanList.PlanList.Plan) data.getParcelableExtra("Selected_Plan"));
                activationRequestDataHolder.setGroupNumberOfAvailableLines(((ResponsePlanList.PlanList.Plan) data.getParcelableExtra(("Selected_Plan"))).getNumberOfLines());
                activationRequestDataHolder.setGroupNumberOfLines(((ResponsePlanList.PlanList.Plan) data.getParcelableExtra(("Selected_Plan"))).getNumberOfLines());

                checkoutPrepFlow();
            }
            if (resultCode == 22) {  // Activity has failed
                backStep = BACK_STEP_PURCHASE_OPTION_SELECTION;
                navigateToBackStep();
            }
            if (resultCode == 23) {  // Cancelled by user
                backStep = BACK_STEP_PURCHASE_OPTION_SELECTION;
                navigateToBackStep();
            }
        }

        /*
        * This section Handles the results when the Add to group Activity  is called.
        *  (SelectGroupActivity)
        */
        if (requestCode == 6) {
            if (resultCode == 61) {  // User chose, selected, or created a group. Update data holder
                // Then go through the next step in the flow
                backStep = BACK_STEP_ADD_DEVICE_TO_GROUP;
                activationRequestDataHolder = data.getParcelableExtra("DATA_HOLDER");
                checkoutPrepFlow();
            }
            if (resultCode == 62) {  // Activity has failed
                backStep = BACK_STEP_PURCHASE_OPTION_SELECTION;
                navigateToBackStep();
            }
            if (resultCode == 63) {  // Cancelled by user
                backStep = BACK_STEP_PURCHASE_OPTION_SELECTION;
                navigateToBackStep();
            }
            if (resultCode == 12) {  // Activity has failed
                navigateToBackStep();
            }
            if (resultCode == 13) {  // Cancelled by user
                navigateToBackStep();
            }
        }

        /*
         * This section results when the Pick Payment Type Activity is called.
         * (ReUpWithCCActivity)
         */
        if (requestCode == 3) {
            if (resultCode == 31) { // User has selected the payment
                backStep = BACK_STEP_SELECT_PAYMENT;
                // These extras carry back what navigateToBillingBreakDownActivty sends forward.
                // The purchase type may be changed by the payment screen.
                activationRequestDataHolder.setStoredCreditCardCVV(data.getStringExtra("CC_CVVNUMBER"));
                activationRequestDataHolder.setPromoCode(data.getStringExtra("Promo Code"));
                activationRequestDataHolder.setStoredCreditCard((ResponseCreditCardList.CreditCardList.CreditCard) data.getParcelableExtra("Selected_CreditCard"));
                activationRequestDataHolder.setGuestCreditCard((PaymentMean) data.getParcelableExtra("Guest_CreditCard"));
                activationRequestDataHolder.setPurchaseType(data.getStringExtra("PurchaseType"));
                // A billing Break Down is  checked out (ReUpWithCCBillingBreakdownActivity)
                navigateToBillingBreakDownActivty();
            }
            if (resultCode == 32) { // Activity has failed
                backStep = BACK_STEP_SELECT_PLAN;
                navigateToBackStep();
            }
            if (resultCode == 33) { // Cancelled by user
                backStep = BACK_STEP_SELECT_PLAN;
                navigateToBackStep();
            }
            if (resultCode == 12) { // Activity has failed
                navigateToBackStep();
            }
            if (resultCode == 13) { // Cancelled by user
                navigateToBackStep();
            }
        }

        /*
        * Results when the Billing BreakDown  Activity is called.
        * (ReUpWithCCBillingBreakdownActivity)
        */
        if (requestCode == 4) {
            if (resultCode == 41) { // Billing breakdown confirmed
                backStep = BACK_STEP_BILLING_BREAKDOWN;
                // Only purchase and enroll send a product order, and only PIN card sends a service
                // order. Any other type confirmed here sends nothing.
                if (activationRequestDataHolder.getPurchaseType().equals("PurchaseActivation") || activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationEnroll")) {
                    // get the payment info from the data holder
                    performProcessTransactionPurchaseOrderRequest();
                } else if (activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationPinCard")) {
                    // get the Pin from the data holder
                    performProcessTransactionServiceOrderRequest();
                }
            }
            if (resultCode == 42) {  // Activity has failed
                backStep = BACK_STEP_SELECT_PAYMENT;
                navigateToBackStep();
            }
            if (resultCode == 43) {  // Cancelled by user
                backStep = BACK_STEP_SELECT_PAYMENT;
                navigateToBackStep();
            }
            // Any failure or cancel on the billing screen returns to payment selection, which
            // clears the card data.
            if (resultCode == 12) {  // Activity has failed
                backStep = BACK_STEP_SELECT_PAYMENT;
                navigateToBackStep();
            }
            if (resultCode == 13) {  // Cancelled by user
                backStep = BACK_STEP_SELECT_PAYMENT;
                navigateToBackStep();
            }
        }
    }


    /**
     * This method determines the next step based on if the user is logged in and if there is a device list
     */
    private void checkoutPrepFlow() {
        // Status strings are compared ignoring case. Any status other than VALID_ACCOUNT or
        // DUMMY_ACCOUNT is treated as unknown, and checkout requires a login.
        if (activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equalsIgnoreCase("VALID_ACCOUNT")) {
            // go to checkout
            navigateToCheckOutOrLoop();
        } else {
            // check to see if is DUMMY ACCOUNT and if it has 1 device attached. Then delete the device and the dummy account
            if (activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equalsIgnoreCase("DUMMY_ACCOUNT")) {
                // Only a dummy account holding exactly this one device is deleted before checkout.
                // With more devices it goes straight on. The delete listener picks up the flow on
                // success.
                if (activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountDeviceCount() == 1) {
                    performDeleteDeviceActivationRequest(activationRequestDataHolder.getActivationElectronicSerialNumber(), activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId(), false);
                } else {
                    navigateToCheckOutOrLoop();
                }

            } else { // the account status must be unknown  so get the user to log in
                if (GlobalOauthValues.isLoggedIn()) {
                    navigateToCheckOutOrLoop();
                } else {
                    navigateToLoginScreen();
                }
            }
        }
    }


    /**
     * This method gets the next step and checks to see if the user is logged in
     */
    private void checkoutPinSkipPrepFlow() {

        // A valid account skips the brand group add and sends the service order directly.
        if (activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equalsIgnoreCase("VALID_ACCOUNT")) {
            // go to checkout
            // need to get the order Items array for this case.
            performProcessTransactionServiceOrderRequest();
        } else {
            // check to see if is DUMMY ACCOUNT and if it has 1 device attached. Then delete the device and the dummy account
            if (activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equalsIgnoreCase("DUMMY_ACCOUNT")) {
                if (activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountDeviceCount() == 1) {
                    // true makes DeleteDeviceListener continue into the PIN skip loop instead of
                    // the paid checkout.
                    performDeleteDeviceActivationRequest(activationRequestDataHolder.getActivationElectronicSerialNumber(), activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId(), true);
                } else {
                    // User with more than one device
                    navigateToPinSkipLoop();
                }
            } else { // the account status must be unknown  so get the user to log in
                // need to get the order Items array for this case.
                if (GlobalOauthValues.isLoggedIn()) {
                    navigateToPinSkipLoop();
                } else {
                    navigateToLoginScreen();
                }
            }
        }
    }


    /**
     * Performs a ServiceOrder that adds the device to a group
     */
    private void performAddEsnToGroupRequest() {
        tfLogger.add(getClass().toString(), "performAddEsnToGroupRequest", " ");

        // Each request replaces pd. Its listener stops whichever dialog pd holds when the callback
        // arrives.
        pd = new CustomProgressDialog(ActivationFlowControlActivity.this, true);
        pd.startCustomProgressDialog();

        CommonServiceOrderRequest request = new CommonServiceOrderRequest();
        request.requestBuilderforServiceOrder(activationRequestDataHolder);
        request.setOrderItems(request.buildOrderItems(activationRequestDataHolder, activationRequestDataHolder.getFlowActionType(), activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationEnroll")));
        // The same external id, priority 50 and null retry policy are set on every order and
        // delete request in this class.
        request.setExternalID("12345667890");
        request.setOrderDate(CommonUIUtilities.getCurrentDateandTime());
        request.setPriority(50);
        request.setRetryPolicy(null);

        MyApplication.getInstance().getSpiceManager().execute(request,
                new AddEsnToGroupListener());
    }


    /**
     * Performs a ServiceOrder for the processTransaction case
     */
    private void performProcessTransactionServiceOrderRequest() {
        tfLogger.add(getClass().toString(), "performProcessTransactionServiceOrderRequest", " ");

        pd = new CustomProgressDialog(ActivationFlowControlActivity.this, true);
        pd.startCustomProgressDialog();

        CommonServiceOrderRequest request = new CommonServiceOrderRequest();
        request.requestBuilderforServiceOrder(activationRequestDataHolder);
        //if there is no groupId that means it does not belong to a group so use the action type
        if (activationRequestDataHolder.getGroupGroupId().isEmpty()) {
            request.setOrderItems(request.buildOrderItems(activationRequestDataHolder, activationRequestDataHolder.getFlowActionType(), activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationEnroll")));
        }
        else {
            request.setOrderItems(request.buildOrderItems(activationRequestDataHolder, "PROCESS", activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationEnroll")));
        }


        request.setExternalID("12345667890");
        request.setOrderDate(CommonUIUtilities.getCurrentDateandTime());
        request.setPriority(50);
        request.setRetryPolicy(null);

        MyApplication.getInstance().getSpiceManager().execute(request,
                new ProcessTransactionServiceOrderListener());
    }


    /**
     * Performs a PurchaseOrder for the processTransaction case
     */
    private void performProcessTransactionPurchaseOrderRequest() {
        tfLogger.add(getClass().toString(), "performProcessTransactionPurchaseOrderRequest", " ");
        // The cached device list is invalidated before the order is sent, so it is invalid even if
        // the purchase fails.
        CommonUIGlobalValues.setDeviceListValid(false);


        pd = new CustomProgressDialog(ActivationFlowControlActivity.this, true);
        pd.startCustomProgressDialog();

        CommonProductOrderRequest request = new CommonProductOrderRequest();
        request.requestBuilderforProductOrder(activationRequestDataHolder);
        // Only "PurchaseActivationEnroll" builds the order items as auto refill.
        boolean isAutoRefill = false;
        if ((activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationEnroll"))) {
            isAutoRefill = true;
        }
        if ((activationRequestDataHolder.getGroupGroupId().isEmpty())) {
            request.setOrderItems(request.buildOrderItems(activationRequestDataHolder, activationRequestDataHolder.getFlowActionType(), isAutoRefill));
        }
        else {
            request.setOrderItems(request.buildOrderItems(activationRequestDataHolder, "PROCESS", isAutoRefill));
        }

        request.setExternalID("12345667890");
        request.setOrderDate(CommonUIUtilities.getCurrentDateandTime());
        request.setPriority(50);
        request.setRetryPolicy(null);

        MyApplication.getInstance().getSpiceManager().execute(request,
                new ProcessTransactionPurchaseOrderListener());
    }


    /**
     * Performs a delete device from account request
     */
    public void performDeleteDeviceActivationRequest(String esn, String accountId, boolean isServiceOrder) {

        tfLogger.add(getClass().toString(), "performDeleteDeviceActivationRequest", "esn: " + esn + " account id: " + accountId);

        pd = new CustomProgressDialog(ActivationFlowControlActivity.this, false);
        pd.startCustomProgressDialog();

        DeleteDeviceActivationRequest request = new DeleteDeviceActivationRequest(esn, accountId);
        request.setPriority(50);
        request.setRetryPolicy(null);

        MyApplication.getInstance().getSpiceManager().execute(request,
                new DeleteDeviceListener(isServiceOrder));
    }


    /**
     * Navigate back to the for the next back step in the flow
     * by the user
     */
    private void navigateToBackStep() {

        // backStep is set by onActivityResult and the listeners before this runs. Every constant
        // has a case, so each one leads somewhere. Steps 10 through 31 all fall back to the
        // purchase options screen.
        switch (backStep) {
            case BACK_STEP_INITIAL_ENTRY:
                // This is the only exit that ends the flow without completing it. Sensitive and
                // transaction data are cleared before finishing.
                activationRequestDataHolder.clearSensitiveAndTransactionData();
                finish();
                break;

            case BACK_STEP_PURCHASE_OPTION_SELECTION:
            case BACK_STEP_ENTER_PIN:
            case BACK_STEP_SELECT_GROUP:
            case BACK_STEP_SELECT_PLAN:
            case BACK_STEP_ADD_DEVICE_TO_GROUP:
                // The steps are collapsed to purchase-option selection, so a second back from that
                // screen's failure or cancel (92/93) resets to the initial entry.
                backStep = BACK_STEP_PURCHASE_OPTION_SELECTION;
                activationRequestDataHolder.clearPurchaseType();
                activationRequestDataHolder.clearSelectedPlanInfo();
                navigateToPurchaseOptionScreen();
                break;

            case BACK_STEP_SELECT_PAYMENT:
                // Going back from payment selection drops the card data, so ReUpWithCCActivity
                // starts again without the earlier choice.
                activationRequestDataHolder.clearPaymentInfo();
                activationRequestDataHolder.clearSesitiveGuestCCData();
                navigateToPlanPurchaseScreen();
                break;

            case BACK_STEP_BILLING_BREAKDOWN:
                navigateToBillingBreakDownActivty();
                break;
        }
    }


    /*
           * This section describes navigation
           */


    /**
     * Navigate to the  Collect Pin Activity
     */
    private void navigateToPinEntryScreen() {
        Intent intent = new Intent(ActivationFlowControlActivity.this, CollectPinActivity.class);
        // The child screens are told the caller is "PurchaseOptionsActivty", spelled as they
        // expect, and "Retrun_result" asks them to return a result code.
        intent.putExtra("Calling_Activity", "PurchaseOptionsActivty");
        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        intent.putExtra("Retrun_result", true);
        startActivityForResult(intent, 5);
    }


    /**
     * Navigate to the  Select  or Create Group Activity
     */
    private void navigateToGroupSelectionScreen() {
        Intent intent = new Intent(ActivationFlowControlActivity.this, SelectGroupActivity.class);
        intent.putExtra("Calling_Activity", "PurchaseOptionsActivty");
        intent.putExtra("Retrun_result", true);
        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);

        startActivityForResult(intent, 6);
    }


    /**
     * Navigate to the select Plan screen
     */
    private void navigateToPlanSelectionScreen() {
        final Intent intent = new Intent(context, ReUpPlansListActivity.class);
        String className = getClass().getName();
        // Every screen started from here uses HomeActivity as its parent class.
        intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
        intent.putExtra("Nickname", "");
        intent.putExtra("Calling_Activity", "PurchaseOptionsActivty");
        intent.putExtra("Device_Group_Status", "DEVICE_ACTIVE");
        intent.putExtra("PurchaseType", activationRequestDataHolder.getPurchaseType());
        // -1 and the zero and false values that follow describe a device with no current plan,
        // group or prior purchase.
        intent.putExtra("Service_Plan_ID", -1);
        intent.putExtra("Esn", activationRequestDataHolder.getActivationElectronicSerialNumber());
        intent.putExtra("IS_GROUP_PURCHASE", false);
        intent.putExtra("IS_INDIVIDUAL_PURCHASE", false);
        intent.putExtra("NUMBER_OF_GROUP_LINES_USED", 0);
        intent.putExtra("Retrun_result", true);
        startActivityForResult(intent, 2);

    }


    /**
     * Navigate to DeviceTypeActivity to add the next device to the group
     */
    private void navigateToDeviceTypeActivity() {
        final Intent intent = new Intent(this, DeviceTypeActivity.class);
        intent.putExtra("Calling_Activity", "PurchaseOptionsActivty");
        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        // This is started without a result, so no result code for it reaches onActivityResult.
        startActivity(intent);
    }


    /**
     * Navigate to purchaseOptionsactivitty
     */
    private void navigateToPurchaseOptionScreen() {
        final Intent intent = new Intent(this, PurchaseOptionActivity.class);
        intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        startActivityForResult(intent, 9);
    }


    /**
     * Navigate to the check out, or add the device to a group first for Simple Mobile and Total Wireless
     */
    private void navigateToCheckOutOrLoop() {
        // If the brand is Simple Mobile or Total Wireless, add the device to the group
        if ((!GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")) && (!GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS"))) {
            navigateToCheckOut();
        }
        else {
            // For SIMPLE_MOBILE and TOTAL_WIRELESS the device goes into a group first.
            // AddEsnToGroupListener then either loops to the next device or calls
            // navigateToCheckOut.
            performAddEsnToGroupRequest();
        }
    }


    /**
     * Navigate to the plan purchase screen or process a service order, based on the purchase type
     */
    private void navigateToCheckOut() {
        // go to either purchase or service order based on purchase type
        //  need check purchase type to determine the right post purchase  loop
        if (activationRequestDataHolder.getPurchaseType().equals("PurchaseActivation") || activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationEnroll")) {
            navigateToPlanPurchaseScreen();
        } else {
            if (activationRequestDataHolder.getPurchaseType().equals("PurchaseActivationPinCard")) {
                performProcessTransactionServiceOrderRequest();
            } else { // Skip Purchase Type:  process a service order without the pin
                performProcessTransactionServiceOrderRequest();
            }
        }
    }


    /**
     * Process the service order, or add the device to a group first for Simple Mobile and Total Wireless,
     * for the Pin Skip Case
     */
    private void navigateToPinSkipLoop() {
        // If the brand is Simple Mobile or Total Wireless, add the device to the group
        if ((!GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")) && (!GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS"))) {

            performProcessTransactionServiceOrderRequest();

        } else {
            // The group add comes first for these brands. Its listener goes on to
            // navigateToCheckOut, which for the skip and PIN card types sends the service order.
            performAddEsnToGroupRequest();
        }
    }


    /**
     * Navigate to the  Login Activity for either a login or a create account
     */
    private void navigateToLoginScreen() {
        Intent intent = new Intent(context, LoginPopupActivity.class);
        Bundle detsBundle = new Bundle();
        detsBundle.putInt("accountID", 0);
        detsBundle.putString("Esn", activationRequestDataHolder.getActivationElectronicSerialNumber());
        // Only Get simcard if Device is not "New"
        if (!activationRequestDataHolder.getValidatedESN().getDeviceStatus().equals("DEVICE_NEW")) {
            detsBundle.putString("Sim", activationRequestDataHolder.getActivationSimCardSerialNumber());
        }
        //If the zip code is null or empty; populate with a default zip code.
        if (activationRequestDataHolder.getActivationZipCode() != null && !activationRequestDataHolder.getActivationZipCode().isEmpty()) {
            detsBundle.putString("Zipcode", activationRequestDataHolder.getActivationZipCode());
        } else {
            detsBundle.putString("Zipcode", "33178");
        }
        intent.putExtra("Details Bundle", detsBundle);
        intent.putExtra("Login_Full_Screen", false);
        intent.putExtra("Create_Account_Short_Form", true);
        intent.putExtra("Retrun_result", true);

        // Results come back under request code 1. A successful login (11) resumes at
        // navigateToCheckOutOrLoop, not at the step that asked for the login.
        startActivityForResult(intent, 1);
    }


    /**
     * Navigate to ReUpWithCCBillingBreakdownActivty for a check out if the user has to pay
     */
    private void navigateToBillingBreakDownActivty() {
        final Intent intent = new Intent(this, ReUpWithCCBillingBreakdownActivity.class);
        intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
        intent.putExtra("PurchaseType", activationRequestDataHolder.getPurchaseType());
        intent.putExtra("Nickname", "");
        intent.putExtra("Min", "");
        intent.putExtra("Esn", activationRequestDataHolder.getActivationElectronicSerialNumber());
        intent.putExtra("CC_CVVNUMBER", activationRequestDataHolder.getStoredCreditCardCVV());
        intent.putExtra("Promo Code", activationRequestDataHolder.getPromoCode());
        intent.putExtra("Selected_CreditCard", activationRequestDataHolder.getStoredCreditCard());
        intent.putExtra("Guest_CreditCard", activationRequestDataHolder.getGuestCreditCard());
        intent.putExtra("PurchaseType", activationRequestDataHolder.getPurchaseType());
        intent.putExtra("Enrollment_ServiceType", String.valueOf(true));
        intent.putExtra("Selected_Plan", activationRequestDataHolder.getSelectedPlan());
        intent.putExtra("Retrun_result", true);

        startActivityForResult(intent, 4);
    }


    /**
     * Navigate to Device Configuration Activty
     */
    private void navigateToDeviceConfigurationScreen(ArrayList<OrderItemsResponse> orderItemsArrayList) {
        Intent intent = new Intent(this, DeviceConfigurationActivity.class);
        intent.putExtra("Calling_Activity", "PurchaseOptionsActivty");
        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        intent.putParcelableArrayListExtra("ORDER_ITEMS_ARRAY_LIST", orderItemsArrayList);
        startActivity(intent);
        // The flow ends here once order items exist. The holder and items pass on to device
        // configuration, and this activity is removed.
        finish();
    }


    /**
     * Navigate to plan purchase screen
     */
    private void navigateToPlanPurchaseScreen() {
        Intent intent = new Intent(this, ReUpWithCCActivity.class);
        intent.putExtra("Calling_Activity", "PurchaseOptionsActivty");
        intent.putExtra("Nickname", "");
        intent.putExtra("Min", "");
        intent.putExtra("Esn", activationRequestDataHolder.getActivationElectronicSerialNumber());
        intent.putExtra("Selected_Plan", activationRequestDataHolder.getSelectedPlan());
        intent.putExtra("PurchaseType", activationRequestDataHolder.getPurchaseType());
        intent.putExtra("Device_Group_Status", "DEVICE_ACTIVE");
        intent.putExtra("IS_GROUP_PURCHASE", false);
        intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
        intent.putExtra("Create_Account_Short_Form", true);
        // pass in a guest Credit card if returning from billing breakdown
        if (activationRequestDataHolder.getGuestCreditCard() != null) {
            activationRequestDataHolder.clearSesitiveGuestCCData();
            intent.putExtra("Guest_CreditCard", activationRequestDataHolder.getGuestCreditCard());
        }
        // The whole holder also travels with the intent, next to the single extras above.
        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        intent.putExtra("Retrun_result", true);
        startActivityForResult(intent, 3);
    }


    /**
     * This  method handles the data  returned from the delete device call
     */
    private class DeleteDeviceListener implements RequestListener<String> {
        boolean isServiceOrder;

        public DeleteDeviceListener(boolean isServiceOrder) {
            this.isServiceOrder = isServiceOrder;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            backStep = BACK_STEP_INITIAL_ENTRY;
            // Inside an inner listener getClass() is the listener class, so these log entries
            // carry the inner class name rather than TAG.
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();

            int responseCode;
            responseCode = requestFailureExceptionCheck(spiceException);
            // requestFailureExceptionCheck returns the code to show. Values of -10 or lower
            // produce no dialog here. -1 is replaced by 90015.
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                errorFrag.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorFrag, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            if (result == null) {
                backStep = BACK_STEP_INITIAL_ENTRY;
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                // A null body on a delete ends the flow through the error dialog, because backStep
                // is reset first.
                GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                errorFrag.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorFrag, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Fields in the response that the POJO does not declare are ignored instead of
                // failing the parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseEmpty response = mapper.readValue(result, ResponseEmpty.class);
                    if (response.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Device was deleted from the Dummy account.  Go to the check  out Loop
                        if (GlobalOauthValues.isLoggedIn()) {
                            // This picks the continuation that checkoutPinSkipPrepFlow or
                            // checkoutPrepFlow would have taken had no delete been needed.
                            if (isServiceOrder) {
                                navigateToPinSkipLoop();
                            } else {
                                navigateToCheckOutOrLoop();
                            }
                        } else {
                            // The user may still be logged out after the delete. In that case they
                            // log in first, and result 11 from the login screen resumes at
                            // navigateToCheckOutOrLoop.
                            navigateToLoginScreen();
                        }
                    } else {
                        backStep = BACK_STEP_INITIAL_ENTRY;
                        // A non-numeric response code throws NumberFormatException. The catch
                        // below then shows the 90014 dialog and logs the raw result.
                        int responseCode = Integer.parseInt(response.getStatus().getResponseCode());
                        GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(responseCode, response.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorFrag.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorFrag, "Failure");
                    }
                } catch (Exception e) {
                    backStep = BACK_STEP_INITIAL_ENTRY;
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorFrag.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorFrag, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }
    }


    /**
     * this class handles the return from the Purchase Order Call
     */
    private class ProcessTransactionPurchaseOrderListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());
            int responseCode;
            responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                errorFrag.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorFrag, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();

            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                errorFrag.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorFrag, "Error on Response");
            } else {

                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseProductOrder response = mapper.readValue(result, ResponseProductOrder.class);
                    if (response.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // A SUCCESS status without order items is still treated as an error,
                        // because device configuration needs them.
                        if (response.getResponse().getOrderItems() != null) {
                            navigateToDeviceConfigurationScreen(response.getResponse().getOrderItems());
                        } else {
                            GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                            errorFrag.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorFrag, "Error on Response");
                        }
                    } else {
                        GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(Integer.parseInt(response.getStatus().getResponseCode()), response.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorFrag.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorFrag, "Error on Response");
                    }
                } catch (Exception e) {
                    GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorFrag.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorFrag, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }
    }


    /**
     * this class handles the return from the Service Order Call
     */
    private class ProcessTransactionServiceOrderListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());
            int responseCode;
            responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                errorFrag.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorFrag, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {

            pd.stopCustomProgressDialog();
            // The device list is invalidated on any success callback, even when the body is null
            // or reports a failure.
            CommonUIGlobalValues.setDeviceListValid(false);

            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                errorFrag.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorFrag, "Error on Response");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseServiceOrder response = mapper.readValue(result, ResponseServiceOrder.class);
                    if (response.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Success - navigate to the device configuration screen
                        if (response.getResponse().getOrderItems() != null) {
                            navigateToDeviceConfigurationScreen(response.getResponse().getOrderItems());
                        } else {
                            GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                            errorFrag.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorFrag, "Error on Response");
                        }
                    } else {
                        GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(Integer.parseInt(response.getStatus().getResponseCode()), response.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorFrag.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorFrag, "Error on Response");
                    }
                } catch (Exception e) {
                    GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorFrag.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorFrag, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }
    }


    /**
     * this class handles the return from the add device to group Call
     *
     */
    private class AddEsnToGroupListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());
            int responseCode;
            responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                errorFrag.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorFrag, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            CommonUIGlobalValues.setDeviceListValid(false);

            // assume the add was successful and modify the DataHolder for the next step
            activationRequestDataHolder.setGroupNumberOfAdds(activationRequestDataHolder.getGroupNumberOfAdds() + 1);
            activationRequestDataHolder.setGroupNumberOfAvailableLines(activationRequestDataHolder.getGroupNumberOfAvailableLines() - 1);

            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                errorFrag.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorFrag, "Error on Response");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseServiceOrder response = mapper.readValue(result, ResponseServiceOrder.class);
                    if (response.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Fill in the activationRequestDataHolder GroupID from the response
                        java.util.ArrayList<OrderItemExtension> orderItemExtensions = response.getResponse().getOrderItems().get(0).getOrderItemExtension();
                        // This stays empty when no extension is named "groupIdentifier". That
                        // blocks the add loop below and makes later orders use the flow action
                        // type instead of "PROCESS".
                        String groupIdentifier = "";
                        for (int i = 0; i < orderItemExtensions.size(); i++) {
                            if (orderItemExtensions.get(i).getName().equals("groupIdentifier")) {
                                groupIdentifier = orderItemExtensions.get(i).getValue();
                                break;
                            }
                        }
                        activationRequestDataHolder.setGroupGroupId(groupIdentifier);

                        // Fill in the activationRequestDataHolder accountID if the device is not added to a new group
                        if (!activationRequestDataHolder.getFlowScenarioAddToNewGroup()) { // not new group
                            if (GlobalOauthValues.isLoggedIn()) {
                                // For a device joining an existing group, the account comes from
                                // the logged-in user. Otherwise it comes from the account found
                                // when the ESN was validated.
                                activationRequestDataHolder.setGroupAccountId(GlobalOauthValues.getAccountId());
                            } else {
                                activationRequestDataHolder.setGroupAccountId(activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId());
                            }
                        }

                        //  if still has group capacity and more adds were requested, add the next device
                        if (!activationRequestDataHolder.getGroupGroupId().isEmpty() && activationRequestDataHolder.getGroupNumberOfAvailableLines() > 0 && (activationRequestDataHolder.getGroupNumberOfAddsRequested() > activationRequestDataHolder.getGroupNumberOfAdds())) {
                            // clean up data holder and get add  the next group member
                            activationRequestDataHolder.clearDeviceData();
                            // Every later device in the loop is treated as joining the group just
                            // created or found. That sends the next pass of this activity straight
                            // to performAddEsnToGroupRequest.
                            activationRequestDataHolder.setFlowScenarioAddToNewGroup(true);
                            // The next device is collected in a new run of the flow. This activity
                            // is started without a result and does not finish here, so it stays
                            // underneath.
                            navigateToDeviceTypeActivity();

                        } else {
                            // This calls navigateToCheckOut rather than navigateToCheckOutOrLoop.
                            // For the two group brands, calling the latter would start another add
                            // request for the same device.
                            navigateToCheckOut();
                        }
                    } else {
                        GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(Integer.parseInt(response.getStatus().getResponseCode()), response.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorFrag.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorFrag, "Error on Response");

                    }
                } catch (Exception e) {
                    GenericErrorDialogFragment errorFrag = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorFrag.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorFrag, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }
    }
}
