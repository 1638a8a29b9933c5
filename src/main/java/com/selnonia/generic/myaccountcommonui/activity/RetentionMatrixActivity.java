/*
 * Shows a retention choice screen between choosing an airtime purchase and paying or redeeming for
 * it. onCreate reads the purchase details from the launching intent, picks a service plan id or a
 * PIN according to PurchaseType, and sends a retention matrix request. RetentionMatrixListener
 * either puts the server's plan actions on two buttons under an HTML warning, or, when no warning
 * is to be shown, clears displayRetention and navigates at once. navigateToBilling and
 * skipRetentionNavigateToBilling then open the billing breakdown screen or send a redemption
 * request, whose listeners open the completed transaction screen or show an error dialog. Each
 * request replaces pd, and its listener stops whatever pd holds when the reply arrives.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCurrentEnrollmentPlan;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseReservePinCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseRetentionMatrix;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceOrder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionSummary;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedServices;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonServiceOrderRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.RedeemPinCardFromReserveRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.RedeemPinCardRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.RetentionMatrixRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

public class RetentionMatrixActivity extends BaseUIActivity {

    /**
     * Progress dialog of the most recent request. Every perform method builds a new one, and the
     * matching listener stops it on failure or success.
     */
    private CustomProgressDialog pd;
    /**
     * Starts true. RetentionMatrixListener sets it false when the server says no warning needs
     * showing. While it is false, the navigation methods finish this activity after starting the
     * next screen, so the unused retention screen is not left on the back stack.
     */
    private boolean displayRetention = Boolean.TRUE;
    /**
     * Action codes bound to the two buttons and read at click time. RetentionMatrixListener sets
     * them from the server's action list. When the server gives only one action, the left one
     * holds the localized cancel text instead.
     */
    private String retentionPlanActionRight, retentionPlanActionLeft;
    private Button retentionRightBtn, retentionLeftBtn;
    /**
     * Device and purchase details used by the requests. For PurchaseReserve, nickName, simMdn and
     * esn are overwritten from ReUpWithStashActivity's static fields after being read from the
     * extras.
     */
    private String esn, simMdn, pinCard, enteredPromoCode, purchaseType, parentClass, nickName, deviceGroupStatus;
    /**
     * Bundle of the launching intent. It is forwarded whole to the billing screen, and
     * skipRetentionNavigateToBilling writes Enrollment_ServiceType into it.
     */
    private Bundle extras;
    private WebView warningMessage;
    private ResponsePlanList.PlanList.Plan selectedPlan;
    /**
     * Set only for plan purchase types and PurchaseReserve. A non-empty value sends both
     * navigation methods into their plan branch. PurchasePinCard leaves it null, so the pinCard
     * branch runs instead.
     */
    private String servicePlanId;
    private ResponseCurrentEnrollmentPlan.CurrentEnrollmentPlan currentEnrollmentPlan;
    /**
     * Holds "true" or "false" as text, chosen from the enrollment action and passed as the
     * Enrollment_ServiceType extra.
     */
    private String enrollmentServiceType;
    /**
     * Parcel from the REDEEM_DATA_HOLDER extra. Only the service-order request reads it.
     */
    private RedemptionRequestDataHolder redemptionRequestDataHolder;
    /**
     * Set from the chosen action before a redemption or billing call. An action matching none of
     * the compared codes leaves the previous value, which is false the first time.
     */
    private boolean redeemNow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is an inherited field. Intents and the dialog listeners below use it, so it must
        // be set before any request is sent.
        context = this;
        setContentView(R.layout.activity_retention_matrix);
        warningMessage = (WebView) findViewById(R.id.warningWebView);
        TextView deviceNickName = (TextView) findViewById(R.id.sim_nickname_text);
        retentionLeftBtn = (Button) findViewById(R.id.retentionLeftBtn);
        retentionRightBtn = (Button) findViewById(R.id.retentionRightBtn);

        // getExtras must return a bundle, and PurchaseType must be present, because a switch on a
        // null String throws NullPointerException.
        extras = getIntent().getExtras();
        parentClass = extras.getString("PARENT_CLASS");
        String actionBarTitle = extras.getString("Title");
        purchaseType = extras.getString("PurchaseType");
        selectedPlan = extras.getParcelable("Selected_Plan");
        currentEnrollmentPlan = extras.getParcelable("Current Enrollment Plan");
        redemptionRequestDataHolder = extras.getParcelable("REDEEM_DATA_HOLDER");
        nickName = extras.getString("Nickname");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        String retentionContext = extras.getString("RETENTIONCONTEXT");

        setActionBarToolBar(actionBarTitle);

        // Chooses what identifies the purchase in the retention request: a plan id for credit card
        // and enrollment flows, or a PIN for PIN and reserve flows.
        switch (purchaseType) {
            case "PurchaseReserve":
                // These static fields must already be filled by ReUpWithStashActivity. Only the
                // first reserve PIN card of its list is used, so an empty list throws here.
                nickName = ReUpWithStashActivity.deviceNickName;
                simMdn = ReUpWithStashActivity.simMdn;
                esn = ReUpWithStashActivity.esn;
                deviceGroupStatus = ReUpWithStashActivity.deviceGroupStatus;
                ResponseReservePinCardList.ReservePinCardList.ReservePinCard selectedReservePin = ReUpWithStashActivity.reservePinCardList.getReservePinCard().get(0);
                // Setting servicePlanId for the reserve flow sends later navigation into the plan
                // branch, which redeems from reserve rather than opening billing.
                servicePlanId = String.valueOf(selectedReservePin.getRpServicePlanId());

                // A past-due device or group skips the retention screen and redeems from reserve
                // at once with redeemNow true. transactionSummaryScreen finishes the activity
                // afterwards for these two statuses.
                if (deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")) {
                    performRedeemPincardFromReserveRequest(simMdn, esn, Boolean.TRUE);
                } else {
                    // Otherwise the retention request is keyed by the reserve PIN card, with no
                    // plan id.
                    performRetentionMatrixRequest(simMdn, esn, retentionContext, null, selectedReservePin.getRpPinCard());
                }
                break;
            case "PurchasePinCard":
                // The PIN and promo code are kept in fields because performRedeemPinCardRequest
                // needs them after the user picks an action.
                pinCard = extras.getString("Pin");
                enteredPromoCode = extras.getString("Promo Code");
                performRetentionMatrixRequest(simMdn, esn, retentionContext, null, pinCard);
                break;
            case "PurchaseReUpCC":
            case "PurchaseReUpGuest":
            case "PurchaseEnrollReUp":
            case "PurchaseManageReUp":
                // These four types need the Selected_Plan parcel. Without it, selectedPlan is null
                // and this call throws.
                servicePlanId = selectedPlan.getPlanId();
                performRetentionMatrixRequest(simMdn, esn, retentionContext, servicePlanId, null);
                break;
            case "PurchaseManageReUpApplyNow":
                // Apply-now uses the plan of the current enrollment rather than a newly selected
                // plan.
                servicePlanId = currentEnrollmentPlan.getPlan().getPlanId();
                performRetentionMatrixRequest(simMdn, esn, retentionContext, servicePlanId, null);
                break;
            // No request is sent for any other purchase type, so the button actions stay null.
            default:
                break;
        }
        // Runs after the switch so that the reserve flow shows the values copied from
        // ReUpWithStashActivity.
        deviceNickName.setText(CommonUIUtilities.setDeviceNickName(nickName, simMdn, esn));

        // Both handlers read the action fields when clicked, so they use the values the latest
        // retention reply stored.
        retentionRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToBilling(retentionPlanActionRight);
            }
        });
        retentionLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToBilling(retentionPlanActionLeft);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, by the inherited onActivityResultR01R02Mixed.
        if (requestCode == 1) {
            onActivityResultR01R02Mixed(resultCode, data);
        }
    }

    /**
     * Acts on a chosen action in three steps: the cancel text closes the screen, a non-empty
     * servicePlanId routes by purchase type, and otherwise a PIN purchase is redeemed. For
     * example, PurchaseReUpCC with ADD_TO_RESERVE opens billing with REDEEMNOW false, while
     * PurchaseReserve with ADD_NOW sends a reserve redemption with redeemNow true.
     */
    private void navigateToBilling(String action) {
        // Compared with the localized cancel string because RetentionMatrixListener stores that
        // text as the left action when the server gives only one action.
        if (action.equals(getResources().getString(R.string.cancel))) {
            finish();
        }
        else if (servicePlanId != null && !servicePlanId.isEmpty()) {
            // The three purchase-type checks below are separate ifs, not else-ifs, but each
            // compares a different type, so at most one runs.
            if (purchaseType.equals("PurchaseReUpCC") || purchaseType.equals("PurchaseReUpGuest")) {

                if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ADD_NOW)) {
                    redeemNow = Boolean.TRUE;
                } else if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ADD_TO_RESERVE)){
                    redeemNow = Boolean.FALSE;
                }
                Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);

                // putExtras is applied after this put, so a REDEEMNOW key inside extras would
                // replace this value.
                intent.putExtra("REDEEMNOW", redeemNow);
                intent.putExtras(extras);
                startActivity(intent);

                // Finishes only when the retention screen was skipped. Otherwise this screen stays
                // so the user can come back to it.
                if (!displayRetention){
                    finish();
                }
            }
            if (purchaseType.equals("PurchaseManageReUp") || purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUpApplyNow")) {

                // Enroll now and apply now map to "true" and enroll on due date to "false". Any
                // other action keeps the previous value, which is null until one of these is
                // chosen.
                if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ENROLL_NOW) || action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_APPLY_NOW)) {
                    enrollmentServiceType = String.valueOf(Boolean.TRUE);
                }
                else if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ENROLL_ON_DUE_DATE)) {
                    enrollmentServiceType = String.valueOf(Boolean.FALSE);
                }

                Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                intent.putExtra("Enrollment_ServiceType", enrollmentServiceType);
                intent.putExtras(extras);
                startActivity(intent);

                if (!displayRetention){
                    finish();
                }
            }
            // The reserve flow opens no billing screen. It redeems the reserved PIN directly, and
            // RedeemPinCardFromReserveListener continues from there.
            if (purchaseType.equals("PurchaseReserve")) {

                if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ADD_NOW) || action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_APPLY_NOW)) {
                    redeemNow = Boolean.TRUE;
                } else if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ADD_TO_RESERVE)){
                    redeemNow = Boolean.FALSE;
                }
                performRedeemPincardFromReserveRequest(simMdn, esn, redeemNow);
            }
        } else if (pinCard != null && !pinCard.isEmpty() && purchaseType.equals("PurchasePinCard")) {
            // When the global perform-order flag is set, the chosen action is ignored and a
            // service order is sent, whose related service always asks for immediate redemption.
            if (GlobalLibraryValues.isPerformOrder()) {
                performServiceOrderPinRedemptionRequest();
            } else {
                if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ADD_NOW)) {
                    redeemNow = Boolean.TRUE;
                } else if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ADD_TO_RESERVE)){
                    redeemNow = Boolean.FALSE;
                }
                // The argument order here is esn before min, unlike the retention and reserve
                // requests.
                performRedeemPinCardRequest(esn, simMdn, pinCard, enteredPromoCode, redeemNow);
            }
        }
    }

    /**
     * Used when the server sends two actions and no warning. It always takes the immediate option:
     * REDEEMNOW true, Enrollment_ServiceType "true", reserve redemption now, or PIN redemption
     * now. The branch order matches navigateToBilling.
     */
    private void skipRetentionNavigateToBilling() {
        if (servicePlanId != null && !servicePlanId.isEmpty()) {
            if (purchaseType.equals("PurchaseReUpCC") || purchaseType.equals("PurchaseReUpGuest")) {

                Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                intent.putExtra("REDEEMNOW", Boolean.TRUE);
                intent.putExtras(extras);
                startActivity(intent);

                if (!displayRetention){
                    finish();
                }
            }
            if (purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUp") || purchaseType.equals("PurchaseManageReUpApplyNow")) {

                Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                // Unlike navigateToBilling, the enrollment flag is written into the extras field
                // itself, so it stays there for any later forwarding of that bundle.
                extras.putString("Enrollment_ServiceType", String.valueOf(Boolean.TRUE));
                intent.putExtras(extras);
                startActivity(intent);

                if (!displayRetention){
                    finish();
                }
            }
            if (purchaseType.equals("PurchaseReserve")) {
                // The past-due reserve case in onCreate also ends here, through the same request
                // with redeemNow true.
                performRedeemPincardFromReserveRequest(simMdn, esn, Boolean.TRUE);
            }
        } else if (pinCard != null && !pinCard.isEmpty() && purchaseType.equals("PurchasePinCard")) {
            if (GlobalLibraryValues.isPerformOrder()) {
                performServiceOrderPinRedemptionRequest();
            } else {
                performRedeemPinCardRequest(esn, simMdn, pinCard, enteredPromoCode, Boolean.TRUE);
            }
        }
    }

    /**
     * Opens CompletedTransactionActivity for the two redemption flows. It takes Nickname, Min and
     * Esn from the launch extras, not from the fields that the reserve case overwrote. Any other
     * purchase type opens nothing.
     */
    private void transactionSummaryScreen(ResponseTransactionSummary.TransactionSummary transactionSummaryResponse) {
        Intent transIntent;
        Bundle bundle = new Bundle();
        if (purchaseType.equals("PurchaseReserve")) {
            transIntent = new Intent(context, CompletedTransactionActivity.class);
            transIntent.putExtra("PARENT_CLASS", parentClass);
            transIntent.putExtra("PurchaseType", "PurchaseReserve");
            transIntent.putExtra("Nickname", extras.getString("Nickname"));
            transIntent.putExtra("Min", extras.getString("Min"));
            transIntent.putExtra("Esn", extras.getString("Esn"));

            // The summary parcel goes into a separate bundle that is then merged into the intent's
            // extras.
            bundle.putParcelable("Transaction_Summary", transactionSummaryResponse);
            transIntent.putExtras(bundle);
            startActivity(transIntent);

            // A past-due reserve redemption also finishes this activity, because in that case the
            // retention choice was never offered.
            if (!displayRetention || deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")){
                finish();
            }

        } else if (purchaseType.equals("PurchasePinCard")) {
            transIntent = new Intent(context, CompletedTransactionActivity.class);
            transIntent.putExtra("PARENT_CLASS", parentClass);
            transIntent.putExtra("PurchaseType", "PurchasePinCard");
            transIntent.putExtra("Nickname", extras.getString("Nickname"));
            transIntent.putExtra("Min", extras.getString("Min"));
            transIntent.putExtra("Esn", extras.getString("Esn"));

            bundle.putParcelable("Transaction_Summary", transactionSummaryResponse);
            transIntent.putExtras(bundle);
            startActivity(transIntent);

            if (!displayRetention){
                finish();
            }
        }
    }

    /**
     * Turns a server action code into button text. An unknown code returns the empty string, so
     * the button shows no label.
     */
    private String replaceAppropriateNameForAction(String action) {
            String name = "";   // name of the action to be entered.
        if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ADD_NOW)) {
            name = getResources().getString(R.string.retentionActionAddNowDesc);
        } else if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ADD_TO_RESERVE)) {
            name = getResources().getString(R.string.retentionActionAddToReserveDesc);
        } else if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ENROLL_NOW)) {
            name = getResources().getString(R.string.retentionActionEnrollNowDesc);
        } else if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_ENROLL_ON_DUE_DATE)) {
            name = getResources().getString(R.string.retentionActionEnrollOnDueDateDesc);
        } else if (action.equals(ResponseRetentionMatrix.PlanActionList.RETENTION_ACTION_APPLY_NOW)) {
            name = getResources().getString(R.string.retentionActionApplyNowDesc);
        }
        return name;

    }

    /**
     * Exactly one of servicePlanId and pin is non-null in every call from onCreate. The reply is
     * handled by RetentionMatrixListener, which fills the buttons or navigates.
     */
    private void performRetentionMatrixRequest(String min, String esn, String retentionContext, String servicePlanId, String pin) {
        tfLogger.add(getClass().toString(), "performRetentionMatrixRequest", "esn: " + esn + " min: " + min + " retentionContext: " + retentionContext + " servicePlanId " + servicePlanId);
        // Replaces any earlier dialog in pd. The listener stops only this latest one.
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        RetentionMatrixRequest request = new RetentionMatrixRequest(min, esn, retentionContext, servicePlanId, pin);
        request.setPriority(50);
        // With a null retry policy, RoboSpice does not retry, so a failure goes straight to
        // onRequestFailure.
        request.setRetryPolicy(null);
        // The request runs through the application-wide SpiceManager, and the listener callbacks
        // update this activity's views and fields.
        MyApplication.getInstance().
                getSpiceManager().execute(request, new RetentionMatrixListener());
    }

    /**
     * Redeems the entered PIN, with redeemNow choosing between adding the airtime now and adding
     * it to reserve. RedeemPinCardListener handles the reply.
     */
    private void performRedeemPinCardRequest(String esn, String min, String pin, String promoCode, boolean redeemNow) {
        tfLogger.add(getClass().toString(), "performRedeemPinCardRequest", "esn: " + esn + " min: " + min + " promoCode: " + promoCode + " redeemNow: " + redeemNow);
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        RedeemPinCardRequest request = new RedeemPinCardRequest(esn, min, pin, promoCode, redeemNow);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().
                getSpiceManager().execute(request, new RedeemPinCardListener());
    }

    /**
     * Builds a service-order redemption from redemptionRequestDataHolder: header fields,
     * REDEMPTION order items, a fixed external id, the current date and one related service with
     * redeemNow true. ProcessServiceOrderListener handles the reply.
     */
    private void performServiceOrderPinRedemptionRequest() {
        tfLogger.add(getClass().toString(), "performServiceOrderPinRedemptionRequest", " ");
        pd = new CustomProgressDialog(this, true);
        pd.startCustomProgressDialog();
        CommonServiceOrderRequest request = new CommonServiceOrderRequest();
        request.requestBuilderforServiceOrderPinRedemption(redemptionRequestDataHolder);
        request.setOrderItems(request.buildOrderItemsPinRedemption(redemptionRequestDataHolder, "REDEMPTION"));
        request.setExternalID("12345667890");
        request.setOrderDate(CommonUIUtilities.getCurrentDateandTime());
        request.setPriority(50);

        ArrayList<RelatedServices> relatedServicesArrayList = new ArrayList<>();
        RelatedServices relatedServicesObj = new RelatedServices();
        relatedServicesObj.setRedeemNow(true);
        relatedServicesArrayList.add(relatedServicesObj);
        request.setRelatedServices(relatedServicesArrayList);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new ProcessServiceOrderListener());
    }

    /**
     * Redeems the reserved PIN of this line and device. Called from onCreate for past-due status
     * and from both navigation methods for PurchaseReserve.
     */
    public void performRedeemPincardFromReserveRequest(String min, String esn, boolean redeemNow) {
        tfLogger.add(getClass().toString(), "performRedeemPincardFromReserveRequest", " min: " + min + " esn: " + esn + " redeemNow: " + redeemNow);
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        RedeemPinCardFromReserveRequest request = new RedeemPinCardFromReserveRequest(min, esn, redeemNow);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().
                getSpiceManager().execute(request, new RedeemPinCardFromReserveListener());
    }

    //Retention Matrix Listener
    private class RetentionMatrixListener implements RequestListener<String> {
        /**
         * requestFailureExceptionCheck turns the exception into a code. Codes of -10 or lower show
         * no dialog, and -1 is shown as 90015. For example, -1 gives a dialog with 90015, while
         * -10 leaves the screen unchanged.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                // errorListenerReload handles the dialog's buttons: one goes to HomeActivity, the
                // other finishes this screen.
                requestFailed.setCustomDialogFragmentListener(errorListenerReload);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        /**
         * Parses the JSON reply into ResponseRetentionMatrix and acts on it. Any exception from
         * parsing, validation or the list lookups below is caught and shown as error 90014.
         */
        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            int responseCode;
            if (result != null) {

                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Extra JSON fields that the POJO lacks are ignored instead of failing the parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseRetentionMatrix retentionMatrix = mapper.readValue(result, ResponseRetentionMatrix.class);
                    if (retentionMatrix.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {

                        // validateRetentionMatrix runs before the nested getters below are used.
                        // Anything it throws goes to the catch block.
                        retentionMatrix.validateRetentionMatrix();

                        // Boolean.parseBoolean gives true only for "true" in any letter case. A
                        // null or any other string counts as false, which takes the skip path.
                        boolean displayWarningMessage = Boolean.parseBoolean(retentionMatrix.getResponse().getPlanActions().getPlanDisplayWarning());
                        int planActionSize = retentionMatrix.getResponse().getPlanActions().getPlanActionAction().size();

                        if (displayWarningMessage) {

                            String actionWarningMessage = retentionMatrix.getResponse().getPlanActions().getPlanActionWarning();
                            warningMessage.loadDataWithBaseURL(null, actionWarningMessage, "text/html", "utf-8", null);
                            // Buttons are set only if the reply names a non-zero plan id or a
                            // non-empty PIN card. Otherwise only the warning is shown and the
                            // buttons keep their layout state.
                            if (retentionMatrix.getResponse().getPlanActions().getPlanActionPlanID() != 0 || !retentionMatrix.getResponse().getPlanActions().getPlanActionPinCard().isEmpty()) {
                                // One action goes on the right button, with cancel on the left. An
                                // empty list reaches get(0), which throws
                                // IndexOutOfBoundsException and ends in the 90014 dialog.
                                if (planActionSize < 2) {
                                    retentionPlanActionRight = retentionMatrix.getResponse().getPlanActions().getPlanActionAction().get(0);
                                    retentionRightBtn.setText(replaceAppropriateNameForAction(retentionPlanActionRight));
                                    retentionLeftBtn.setVisibility(View.VISIBLE);
                                    retentionRightBtn.setVisibility(View.VISIBLE);
                                    retentionPlanActionLeft = getResources().getString(R.string.cancel);
                                    retentionLeftBtn.setText(retentionPlanActionLeft);

                                } else if (planActionSize == 2) {
                                    retentionPlanActionRight = retentionMatrix.getResponse().getPlanActions().getPlanActionAction().get(0);
                                    retentionRightBtn.setText(replaceAppropriateNameForAction(retentionPlanActionRight));
                                    retentionLeftBtn.setVisibility(View.VISIBLE);
                                    retentionRightBtn.setVisibility(View.VISIBLE);
                                    retentionPlanActionLeft = retentionMatrix.getResponse().getPlanActions().getPlanActionAction().get(1);
                                    retentionLeftBtn.setText(replaceAppropriateNameForAction(retentionPlanActionLeft));
                                }
                            }
                        } else {
                            // With no warning, no choice is shown. One action is carried out
                            // directly, two actions take the immediate options, and longer lists
                            // do nothing. Clearing the flag first makes the next screen finish
                            // this one.
                            displayRetention = Boolean.FALSE;
                            if (planActionSize < 2) {
                                retentionPlanActionRight = retentionMatrix.getResponse().getPlanActions().getPlanActionAction().get(0);
                                navigateToBilling(retentionPlanActionRight);
                            } else if (planActionSize == 2){
                                skipRetentionNavigateToBilling();
                            }
                        }
                    } else {
                        // A non-numeric response code throws NumberFormatException, which the
                        // catch turns into the 90014 dialog.
                        responseCode = Integer.parseInt(retentionMatrix.getCommon().getResponseCode());
                        // Every case, including the default, shows the server's description with
                        // the code and errorListenerReload. The cases differ only in the code
                        // matched.
                        switch (responseCode) {

                            case 10100:
                                GenericErrorDialogFragment softDownResponseError = new GenericErrorDialogFragment(responseCode,
                                        retentionMatrix.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                softDownResponseError.setCustomDialogFragmentListener(errorListenerReload);
                                genericErrorDialogCommit(softDownResponseError, "Error on Response");
                                break;

                            case 10600:
                                GenericErrorDialogFragment esnMismatchResponseError = new GenericErrorDialogFragment(responseCode,
                                        retentionMatrix.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                esnMismatchResponseError.setCustomDialogFragmentListener(errorListenerReload);
                                genericErrorDialogCommit(esnMismatchResponseError, "Error on Response");
                                break;
                            case 10602:
                                GenericErrorDialogFragment noValidPlanResponseError = new GenericErrorDialogFragment(responseCode,
                                        retentionMatrix.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                noValidPlanResponseError.setCustomDialogFragmentListener(errorListenerReload);
                                genericErrorDialogCommit(noValidPlanResponseError, "Error on Response");
                                break;
                            case 12700:
                                GenericErrorDialogFragment planResponseError = new GenericErrorDialogFragment(responseCode,
                                        retentionMatrix.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                planResponseError.setCustomDialogFragmentListener(errorListenerReload);
                                genericErrorDialogCommit(planResponseError, "Error on Response");
                                break;

                            default:
                                GenericErrorDialogFragment errorResponse = new GenericErrorDialogFragment(responseCode,
                                        retentionMatrix.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorResponse.setCustomDialogFragmentListener(errorListenerReload);
                                genericErrorDialogCommit(errorResponse, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Logs the failure, shows error 90014, and records the exception and the
                    // reply, passed through AESHelper.encrypt, with MyAccountCrashlytics.
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListenerReload);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            } else {
                // A null reply is shown as error 90014 with the same reload listener.
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListenerReload);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
        }
    }


    //Redeem Pin Card Listener
    private class RedeemPinCardListener implements RequestListener<String> {
        /**
         * Same failure handling as RetentionMatrixListener: codes of -10 or lower are silent, and
         * -1 is shown as 90015.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListenerReload);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        /**
         * Parses the redemption reply into ResponseTransactionSummary. On success it opens the
         * completed transaction screen, and otherwise it shows an error.
         */
        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            if (result != null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    int responseCode;
                    ResponseTransactionSummary transactionResponse = mapper.readValue(result, ResponseTransactionSummary.class);
                    if (transactionResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Marks both cached device values invalid so that screens reading them
                        // later reload them after the balance change.
                        CommonUIGlobalValues.setDeviceListValid(false);
                        CommonUIGlobalValues.setValidatedDeviceValid(false);

                        //check for null reference errors in response
                        transactionResponse.validateTransactionSummaryRedemption();

                        // transactionSummaryScreen chooses the PIN or reserve variant from
                        // purchaseType and may finish this activity.
                        transactionSummaryScreen(transactionResponse.getResponse());

                        // Sends an analytics event only after a successful redemption.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Add AirTime")
                                .setAction("Category2")
                                .build());

                    } else {
                        //Display errors from response object
                        responseCode = Integer.parseInt(transactionResponse.getCommon().getResponseCode());
                        // The listed codes and 10100 get a dialog with errorListenerReload. Any
                        // other code is passed to the inherited doNothingErrorDialog.
                        switch (responseCode) {
                            case 10600:
                            case 10601:
                            case 10602:
                            case 10603:
                            case 10604:
                            case 10605:
                            case 10606:
                            case 10607:
                                GenericErrorDialogFragment errorResponse = new GenericErrorDialogFragment(responseCode,
                                        transactionResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorResponse.setCustomDialogFragmentListener(errorListenerReload);
                                genericErrorDialogCommit(errorResponse, "Error on Response");
                                break;
                            case 10100:
                                GenericErrorDialogFragment softDownResponseError = new GenericErrorDialogFragment(responseCode,
                                        transactionResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                softDownResponseError.setCustomDialogFragmentListener(errorListenerReload);
                                genericErrorDialogCommit(softDownResponseError, "Error on Response");
                                break;
                            default:
                                doNothingErrorDialog(responseCode, transactionResponse.getCommon().getResponseDescription());
                                break;
                        }
                    }

                } catch (Exception e) {
                    // Same handling as the other parse failures: dialog 90014, then the exception
                    // and the encrypted reply are recorded.
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListenerReload);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            } else {
                // A null reply is shown as error 90014.
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListenerReload);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
        }
    }

    /**
     * Handles the response of the service order request
     */
    private class ProcessServiceOrderListener implements RequestListener<String> {
        /**
         * Same code mapping as the other listeners, but the OK text is the last constructor
         * argument instead of the third, and errorListener only dismisses the dialog, so the user
         * stays on this screen.
         */
        @Override
        public void onRequestFailure(SpiceException e) {
            pd.stopCustomProgressDialog();
            tfLogger.add(this.getClass().getName(), "onRequestFailure", e.toString());
            int responseCode = requestFailureExceptionCheck(e);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, null,
                        getResources().getString(R.string.ok));
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            // The device list is marked invalid for every reply, even a null or failed one, since
            // the order may have been processed.
            CommonUIGlobalValues.setDeviceListValid(false);
            if (result != null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseServiceOrder responseServiceOrder = mapper.readValue(result, ResponseServiceOrder.class);
                    // The service order reply carries its status in getStatus rather than
                    // getCommon.
                    if (responseServiceOrder.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // A successful reply without order items is shown as error 90014. A reply
                        // with order items opens no dialog here.
                        if (responseServiceOrder.getResponse().getOrderItems() == null) {
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null,
                                    getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    } else {
                        // A non-success reply shows the server's code and description. A
                        // non-numeric code throws and falls to the catch.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(responseServiceOrder.getStatus().getResponseCode()),
                                responseServiceOrder.getStatus().getResponseDescription(),
                                null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                } catch (Exception e) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null,
                            getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    // writeToCrashlytics records the raw reply and exception. Here it runs after
                    // the dialog is committed.
                    writeToCrashlytics(result, e);
                }

            } else {
                // A null reply is shown as error 90014 with the dismiss-only listener.
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null,
                        getResources().getString(R.string.ok));
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Error on Response");
            }
        }
    }

    //Redeem Pin Card from Reserve Listener
    private class RedeemPinCardFromReserveListener implements RequestListener<String> {
        /**
         * Same failure mapping as the other listeners, with the reload dialog.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListenerReload);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        /**
         * Handles the reply to the reserve redemption the same way as RedeemPinCardListener,
         * without the analytics event.
         */
        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            if (result != null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    int responseCode;
                    ResponseTransactionSummary transactionResponse = mapper.readValue(result, ResponseTransactionSummary.class);
                    if (transactionResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        CommonUIGlobalValues.setDeviceListValid(false);
                        CommonUIGlobalValues.setValidatedDeviceValid(false);

                        //check for null reference errors in response
                        transactionResponse.validateTransactionSummaryRedemption();

                        // For past-due status, transactionSummaryScreen finishes this activity
                        // after opening the completed screen, since the retention screen was never
                        // shown.
                        transactionSummaryScreen(transactionResponse.getResponse());
                    } else {
                        //Display errors from response object
                        responseCode = Integer.parseInt(transactionResponse.getCommon().getResponseCode());
                        // The listed codes and the default all show the same reload dialog. 10100
                        // also shows one but calls DialogFragment.show directly instead of
                        // genericErrorDialogCommit, then marks the device list invalid.
                        switch (responseCode) {
                            case 10604:
                            case 10700:
                            case 10702:
                                GenericErrorDialogFragment errorResponse = new GenericErrorDialogFragment(responseCode,
                                        transactionResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorResponse.setCustomDialogFragmentListener(errorListenerReload);
                                genericErrorDialogCommit(errorResponse, "Error on Response");
                                break;
                            case 10100:
                                GenericErrorDialogFragment softDownResponseError = new GenericErrorDialogFragment(responseCode,
                                        transactionResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                softDownResponseError.setCustomDialogFragmentListener(errorListenerReload);
                                softDownResponseError.show(getSupportFragmentManager(), "Error on Response");
                                CommonUIGlobalValues.setDeviceListValid(false);
                                break;
                            default:
                                GenericErrorDialogFragment defaultResponseError = new GenericErrorDialogFragment(responseCode,
                                        transactionResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                defaultResponseError.setCustomDialogFragmentListener(errorListenerReload);
                                genericErrorDialogCommit(defaultResponseError, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Parse or validation failures show error 90014 and record the exception and
                    // the encrypted reply.
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListenerReload);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            } else {
                // A null reply is shown as error 90014.
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListenerReload);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
        }
    }
    /**
     * Dialog listener that only dismisses. The service-order listener uses it, so its errors leave
     * the user on this screen.
     */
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

    /**
     * Dialog listener used by the retention and redemption flows. The negative button marks the
     * device list invalid and returns to HomeActivity. FLAG_ACTIVITY_CLEAR_TOP removes any
     * activities above an existing HomeActivity in the task.
     */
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
            // The positive button closes only this screen, returning to whichever activity
            // launched it.
            finish();
        }
    };

}
