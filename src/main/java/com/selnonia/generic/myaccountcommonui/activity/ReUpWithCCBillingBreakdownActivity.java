/*
 * Shows the cost breakdown for a plan purchase, an auto-refill enrollment or change, or a handset
 * protection enrollment, chosen by the PurchaseType extra, and sends that transaction when the
 * user confirms. onCreate copies the intent extras into fields. processData turns them into line
 * items for the list adapter. performTaxCalculation then sends one of two tax requests, and their
 * listeners fill the subtotal, discount, tax, fee and total rows through updateTaxCharges. If no
 * account id is stored while a saved card was passed, a login popup runs first and the tax request
 * waits for its result. The confirm button either hands a result code back to the caller or sends
 * a purchase, guest purchase, enroll or manage request, whose listener opens
 * CompletedTransactionActivity or an error dialog; every request method replaces the shared
 * progress dialog field, and the transaction requests also raise the inherited
 * transactionInProgress flag, which their listeners lower.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.BillingPlansModel;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.ReUpBillingPlansListAdapter;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestEnrollManageAutoRefill;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestPurchaseTax;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAutoRefillEnrollTax;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAvailableVAS;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCurrentEnrollmentPlan;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseGuestPurchase;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseHandsetProtectionPrograms;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePurchaseTax;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionSummary;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.VasPlans;
import com.selnonia.generic.myaccountlibrary.restrequest.AutoRefillEnrollTaxCalculationRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.BalanceInquiryRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ConfirmPurchaseRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.EnrollAutoRefillRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.FetchBalanceInquiryRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.GuestPurchaseRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ManageAutoRefillRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.PurchaseTaxCalculationRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReUpWithCCBillingBreakdownActivity extends BaseUIActivity {

	private final String SIMPLETAG = this.getClass().getSimpleName();

	/**
	 * Every switch in the activity branches on this value. onCreate reads it from the PurchaseType
	 * extra, and a missing extra throws NullPointerException at the first switch, because
	 * switching on a null String does.
	 */
	private String purchaseType;
	private String nickName;
	private String simMdn;
	private String esn;
	private String parentClass;
	private String enteredPromoCode;
	/**
	 * Passed unchanged to the purchase, enroll and manage requests; none of the log strings built
	 * here include it.
	 */
	private String cc_CVVNumber;
	/**
	 * Parsed with Boolean.valueOf from the Enrollment_ServiceType string extra, so "true" in any
	 * letter case gives true and any other text or a missing extra gives false. False switches the
	 * total label to the due-date wording and is sent as enrollNow.
	 */
	private Boolean enrollmentServiceType = false;
	/**
	 * Set only for PurchasePhoneProtection, where they take the place of the plan program id and
	 * saved-card id in that type's tax and enroll requests.
	 */
	private String protectionProgramID, protectionCreditCardID;
	private ResponseHandsetProtectionPrograms.ProtectionPrograms protectionProgram;


	/**
	 * Kept after onCreate because confirm, the summary screens and the error retry path read more
	 * keys from it, and the retry path forwards the whole bundle to ReUpWithCCActivity.
	 */
	private Bundle extras;

	/**
	 * Read only for the plan purchase types and passed through to the confirm and guest purchase
	 * requests.
	 */
	private Boolean redeemNow = false;
	/**
	 * When true, this screen acts as a sub-step: confirm returns 41, back returns 43 and the error
	 * exits return 42, all without sending a transaction or going home.
	 */
	private boolean isReturnResult = false;
	/**
	 * PurchaseManageReUpApplyNow and PurchasePhoneProtection read no plan extra, so this initial
	 * object stays and later supplies the analytics label after a successful enrollment.
	 */
	private ResponsePlanList.PlanList.Plan selectedPlan = new ResponsePlanList.PlanList.Plan();
	private ResponseCurrentEnrollmentPlan.CurrentEnrollmentPlan currentEnrollmentPlan = new ResponseCurrentEnrollmentPlan.CurrentEnrollmentPlan();
	/**
	 * The matching extras overwrite these initial objects with whatever getParcelable returns,
	 * including null. A null selectedCreditCard is how the guest path is recognised, both in
	 * performTaxCalculation and on confirm.
	 */
	private ResponseCreditCardList.CreditCardList.CreditCard selectedCreditCard = new ResponseCreditCardList.CreditCardList.CreditCard();
	/**
	 * Supplies the billing zip for the tax request and the whole payment mean for the guest
	 * purchase when no saved card was passed.
	 */
	private PaymentMean guestCreditCard = null;
	/**
	 * This display list feeds both the line items and the tax cart.
	 */
	private ResponseAvailableVAS.VASList selectedVasPlansList = new ResponseAvailableVAS.VASList();
	/**
	 * Filled once by processData before the adapter is created in onCreate; the adapter is given
	 * this same list instance.
	 */
	private List<BillingPlansModel> billingPlans = new ArrayList<>();
	/**
	 * Only the confirm and guest purchase requests receive this list, and it is read from extras
	 * only for the plan purchase types.
	 */
	private List<VasPlans> selectedVasPlansListRequest = new ArrayList<>();
	/**
	 * processData sets this only for the plan purchase and guest types; it stays null otherwise.
	 * Only the PurchaseReUpCC and PurchaseReUpGuest confirm branches read it, and they unbox it
	 * into a boolean parameter, so processData must have set it first.
	 */
	private Boolean ildVasFlag;

	/**
	 * Each request method replaces this with a new dialog, and the listener callbacks stop
	 * whichever dialog the field holds when the response arrives.
	 */
	private CustomProgressDialog pd;

	// UI Elements
	private TextView bb_selectedValue_desc, bb_discountamount, bb_discountamount_value, bb_tax, bb_emergency911fee, bb_federaluniversalservicefee, bb_regulatorycostrecovery, bb_tax_value,
	bb_emergency911fee_value, bb_federaluniversalservicefee_value, bb_regulatorycostrecovery_value, bb_subtotal_value, bb_totalcharges_value;
	private View tealeafView;

	/**
	 * Order matters here. Extras are read before processData so that the line items exist when the
	 * adapter is built. The tax request starts only after the list, spans and click listeners are
	 * in place, or after a login popup when no account id is stored but a saved card was passed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reupwithcc_billingbreakdown);
		// The click listeners and dialog listeners build their intents from the inherited context
		// field, so it must be set before any of them can run.
		context = this;

		tealeafView = findViewById(android.R.id.content).getRootView();

		forceRestart = true;
		setActionBarToolBar(getResources().getString(R.string.billingbreakdown_activity_title));

		TextView sim_nickname_text = (TextView) findViewById(R.id.sim_nickname_text);
		TextView bb_totalcharges, bb_link_termsConditions;
		ListView billingPlansList;
		Button confirmPurchaseBtn;

		// UI Elements
		bb_subtotal_value = (TextView) findViewById(R.id.bb_subtotal_value);
		bb_discountamount = (TextView) findViewById(R.id.bb_discountamount);
		bb_discountamount_value = (TextView) findViewById(R.id.bb_discountamount_value);
		bb_tax = (TextView) findViewById(R.id.bb_tax);
		bb_emergency911fee = (TextView) findViewById(R.id.bb_emergency911fee);
		bb_federaluniversalservicefee = (TextView) findViewById(R.id.bb_federaluniversalservicefee);
		bb_regulatorycostrecovery = (TextView) findViewById(R.id.bb_regulatorycostrecovery);
		bb_tax_value = (TextView) findViewById(R.id.bb_tax_value);
		bb_emergency911fee_value = (TextView) findViewById(R.id.bb_emergency911fee_value);
		bb_federaluniversalservicefee_value = (TextView) findViewById(R.id.bb_federaluniversalservicefee_value);
		bb_regulatorycostrecovery_value = (TextView) findViewById(R.id.bb_regulatorycostrecovery_value);
		bb_totalcharges = (TextView) findViewById(R.id.bb_totalcharges);
		bb_totalcharges_value = (TextView) findViewById(R.id.bb_totalcharges_value);
		bb_selectedValue_desc = (TextView) findViewById(R.id.bb_selectedValue_desc);
		bb_link_termsConditions = (TextView) findViewById(R.id.bb_link_termsConditions);
		billingPlansList = (ListView) findViewById(R.id.billingPlansList);
		confirmPurchaseBtn = (Button) findViewById(R.id.confirmpurchaseBtn);
		// Removing the divider and its height makes the line items stack without separators.
		billingPlansList.setDivider(null);
		billingPlansList.setDividerHeight(0);

		// getExtras returns null when the intent carries no extras, so every read that follows
		// assumes the launching intent has them.
		extras =  getIntent().getExtras();
		// Defaults to false, which makes confirm send the transaction; true makes confirm return
		// result code 41 instead.
		isReturnResult = extras.getBoolean("Retrun_result",false);
		purchaseType = extras.getString("PurchaseType");
		nickName = extras.getString("Nickname");
		// PARENT_CLASS is passed on to the summary screen and to the protection program screen on
		// retry.
		parentClass = extras.getString("PARENT_CLASS");
		// simMdn and esn both label the device header, and both are later used as keys for
		// clearing cached balance data after a successful transaction.
		simMdn = extras.getString("Min");
		esn = extras.getString("Esn");
		cc_CVVNumber = extras.getString("CC_CVVNUMBER");

		// Each group reads only the extras its flow needs, and fields that a type does not read
		// keep their initial values. A PurchaseType not listed here reads nothing more, and the
		// later switches skip it as well.
		switch (purchaseType) {
			case "PurchaseReUpCC":
			case "PurchaseReUpGuest":
			case "PurchaseActivation":
				selectedPlan = extras.getParcelable("Selected_Plan");
				selectedCreditCard = extras.getParcelable("Selected_CreditCard");
				guestCreditCard = extras.getParcelable("Guest_CreditCard");
				// getBoolean returns false when REDEEMNOW is missing.
				redeemNow = extras.getBoolean("REDEEMNOW");
				enteredPromoCode = extras.getString("Promo Code");
				// Only these three types read the VAS request list; the enroll and manage requests
				// take no VAS list.
				selectedVasPlansListRequest = extras.getParcelableArrayList("Selected_Value_Added_Service_List_Request");
				selectedVasPlansList = extras.getParcelable("Selected_Value_Added_Service_List");
				break;
			case "PurchaseEnrollReUp":
			case "PurchaseManageReUp":
			case "PurchaseActivationEnroll":
				selectedPlan = extras.getParcelable("Selected_Plan");
				selectedCreditCard = extras.getParcelable("Selected_CreditCard");
				guestCreditCard = extras.getParcelable("Guest_CreditCard");
				enrollmentServiceType = Boolean.valueOf(extras.getString("Enrollment_ServiceType"));
				enteredPromoCode = extras.getString("Promo Code");
				selectedVasPlansList = extras.getParcelable("Selected_Value_Added_Service_List");
				// When enrollment is not immediate, the total row label switches to the due-date
				// wording before any amounts arrive.
				if(!enrollmentServiceType) {
					bb_totalcharges.setText(getResources().getString(R.string.bb_totalchargesonduedate));
				}
				break;
			case "PurchaseManageReUpApplyNow":
				// Apply-now reads the current enrollment instead of a selected plan or card. Its
				// plan and payment source later feed the tax request, the single line item and the
				// manage request.
				currentEnrollmentPlan = (ResponseCurrentEnrollmentPlan.CurrentEnrollmentPlan) extras.getParcelable("Current Enrollment Plan");
				enrollmentServiceType = Boolean.valueOf(extras.getString("Enrollment_ServiceType"));
				enteredPromoCode = extras.getString("Promo Code");
				if(!enrollmentServiceType) {
					bb_totalcharges.setText(getResources().getString(R.string.bb_totalchargesonduedate));
				}
				break;
			case "PurchasePhoneProtection":
				// Program id, card id and the enrollment flag come from extras here; processData
				// separately reads the program name and price.
				protectionProgramID = extras.getString("ProtectionProgramID");
				selectedCreditCard = extras.getParcelable("Selected_CreditCard");
				guestCreditCard = extras.getParcelable("Guest_CreditCard");
				protectionCreditCardID = extras.getString("ProtectionPaymentSourceID");
				enrollmentServiceType = Boolean.valueOf(extras.getString("Enrollment_ServiceType"));
				break;
		}

		// Must run before the adapter is created below, because the adapter is given billingPlans
		// as it stands at that point.
		processData();

		// getBoolean returns false when the key is missing, so the in-progress warning appears
		// only when the caller set it.
		Boolean transactionWasInProgress = extras.getBoolean("Transaction_In_Progress");

		// Set the nickname
		sim_nickname_text.setText(CommonUIUtilities.setDeviceNickName(nickName, simMdn, esn));

		// Opens WebViewActivity on the terms link from CommonUIGlobalValues, with this activity's
		// class name as PARENT_CLASS and the breakdown title.
		bb_link_termsConditions.setOnClickListener(new View.OnClickListener() {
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

		// Attaches the info icons and tap handlers to the four fee labels before any amounts are
		// filled in.
		formatBBDesc();

		ReUpBillingPlansListAdapter billingPlansListAdapter  = new ReUpBillingPlansListAdapter(context,billingPlans);
		billingPlansList.setAdapter(billingPlansListAdapter);

		// Login is requested only when no account id is stored and a saved card was passed. A
		// guest card leaves selectedCreditCard null and goes straight to the tax request. With the
		// popup, tax calculation waits for onActivityResult with request code 1.
		if (!GlobalOauthValues.isAccountIdPresent() && selectedCreditCard != null) {
			Intent intent = new Intent(context, LoginPopupActivity.class);
			intent.putExtra("Login_Full_Screen", false);
			intent.putExtra("Retrun_result",true);
			startActivityForResult(intent, 1);
		} else {
			performTaxCalculation();
		}

		confirmPurchaseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In return-result mode no request is sent; the caller receives code 41 and
				// handles the breakdown itself.
				if(isReturnResult){
					returnBillingBreakDownResult();
				}
				else{
					switch (purchaseType) {
						case "PurchaseReUpCC":
						case "PurchaseReUpGuest":
							// A null saved card selects the guest path: the guest payment mean and
							// the VAS request list go to the guest purchase request, which carries
							// no account id.
							if(selectedCreditCard == null) {
								performGuestPurchaseRequest(selectedPlan.getPlanPartNumber(), esn,simMdn, guestCreditCard, selectedVasPlansListRequest, redeemNow, selectedPlan.getPlanId(), ildVasFlag, enteredPromoCode);
							}
							else {
								// The saved-card path sends the card's payment source id, the
								// stored account id and the CVV with the plan.
								performConfirmPurchaseRequest(selectedPlan.getPlanPartNumber(), selectedCreditCard.getCcPaymentSourceId(), simMdn, esn, GlobalOauthValues.getAccountId(), cc_CVVNumber, redeemNow, selectedPlan.getPlanId(), ildVasFlag, enteredPromoCode, selectedVasPlansListRequest);
							}
							break;

						case "PurchaseEnrollReUp":
							// The enroll request gets the plan program id and a null handset
							// protection block; only the phone protection branch fills that block.
							performEnrollAutoRefillRequest(simMdn, esn, selectedPlan.getPlanProgramId(), selectedCreditCard.getCcPaymentSourceId(), GlobalOauthValues.getAccountId(), cc_CVVNumber, enrollmentServiceType, selectedPlan.getPlanId(), null);
							break;

						case "PurchaseManageReUp":
							// Changes an existing enrollment using the selected plan and the
							// selected saved card, so both must be present for this type.
							performManageAutoRefillRequest(simMdn, esn, selectedPlan.getPlanProgramId(), selectedCreditCard.getCcPaymentSourceId(), GlobalOauthValues.getAccountId(), cc_CVVNumber, enrollmentServiceType, selectedPlan.getPlanId());
							break;

						case "PurchaseManageReUpApplyNow":
							// Apply-now reuses the current enrollment's program, payment source
							// and plan id, so nothing selected on earlier screens is needed.
							performManageAutoRefillRequest(simMdn, esn, currentEnrollmentPlan.getPlan().getPlanProgramId(), currentEnrollmentPlan.getPaymentSource().getPaymentSourceId(), GlobalOauthValues.getAccountId(), cc_CVVNumber, enrollmentServiceType, currentEnrollmentPlan.getPlan().getPlanId());
							break;

						case "PurchasePhoneProtection":

							RequestEnrollManageAutoRefill.EnrollManageAutoRequest.HandsetProtection handsetProtection = new RequestEnrollManageAutoRefill.EnrollManageAutoRequest.HandsetProtection();

							handsetProtection.setHandsetProtectionProgram(true);

							// Is_BYOP must be present for this type, since equalsIgnoreCase on a
							// null extra throws. "true" in any letter case fills the device
							// details from the Byop extras, and anything else sends empty strings.
							if (extras.getString("Is_BYOP").equalsIgnoreCase("True")) {
								handsetProtection.setDeviceModel(extras.getString("Byop_Model"));
								handsetProtection.setDeviceManufacturer(extras.getString("Byop_Manufacturer"));
								handsetProtection.setEmail(extras.getString("Byop_Email"));
							}
							else{
								handsetProtection.setDeviceModel("");
								handsetProtection.setDeviceManufacturer("");
								handsetProtection.setEmail("");
							}

							// Phone protection goes through the same enroll request as
							// auto-refill, with the protection program id and card id in place of
							// plan values and -1 as the plan id.
							performEnrollAutoRefillRequest(simMdn, esn, protectionProgramID, protectionCreditCardID, GlobalOauthValues.getAccountId(), cc_CVVNumber, enrollmentServiceType, "-1", handsetProtection);
							break;
					}
				}
			}
		});

		// The warning appears after the tax request or login popup has already started. Its left
		// action marks the device list stale and leaves the screen.
		if (transactionWasInProgress) {
			GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90030, null, getResources().getString(R.string.ok), null);
			errorDialog.setCustomDialogFragmentListener(errorListener);
			genericErrorDialogCommit(errorDialog, "Transaction in Progress");
		}
	}

	/**
	 * Picks the tax request by purchase type. Plan purchases send a cart to the purchase tax
	 * service, while enrollment, apply-now and phone protection send a program id to the enroll
	 * tax service. Both responses reach updateTaxCharges through their listeners.
	 */
	private void performTaxCalculation(){
		switch (purchaseType) {
			case "PurchaseReUpCC":
			case "PurchaseReUpGuest":
			case "PurchaseActivation":
				// The cart holds the plan plus at most the first selected value-added plan, each
				// with quantity 1. With two VAS plans selected, the cart has two entries: the plan
				// and VAS index 0.
				List<RequestPurchaseTax.TaxPurchaseRequest.Cart> cartList = new ArrayList<>();
				RequestPurchaseTax.TaxPurchaseRequest.Cart cart = new RequestPurchaseTax.TaxPurchaseRequest.Cart();
				cart.setPartNumber(selectedPlan.getPlanPartNumber());
				cart.setQuantity(1);
				cartList.add(cart);
				if(selectedVasPlansList != null && !selectedVasPlansList.getVasPlan().isEmpty()) {
					RequestPurchaseTax.TaxPurchaseRequest.Cart ccCart = new RequestPurchaseTax.TaxPurchaseRequest.Cart();
					ccCart.setPartNumber(selectedVasPlansList.getVasPlan().get(0).getVasPartNumber());
					ccCart.setQuantity(1);
					cartList.add(ccCart);
				}
				// A saved card supplies both its payment source id and its billing zip. A guest
				// card supplies only the zip and the id stays null, so guestCreditCard must be
				// non-null whenever selectedCreditCard is null.
				String paymentSourceID = null;
				String billingZipcode;
				if(selectedCreditCard != null) {
					paymentSourceID = selectedCreditCard.getCcPaymentSourceId();
					billingZipcode = selectedCreditCard.getCcBillingZipCode();
				}
				else{
					billingZipcode = guestCreditCard.getBillingAddress().getzipcode();
				}
				performPurchaseTaxCalculationRequest(paymentSourceID, enteredPromoCode, GlobalOauthValues.getAccountId(), esn, simMdn, billingZipcode, cartList);
				break;

			case "PurchaseEnrollReUp":
			case "PurchaseManageReUp":
			case "PurchaseActivationEnroll":
				// Guest cards are not read here; without a saved card the enroll tax request gets
				// a null payment source id.
				String enrollPaymentSourceId = null;
				if(selectedCreditCard != null) {
					enrollPaymentSourceId = selectedCreditCard.getCcPaymentSourceId();
				}
				performEnrollTaxCalculationRequest(enrollPaymentSourceId, selectedPlan.getPlanProgramId(), enteredPromoCode, GlobalOauthValues.getAccountId(), esn);
				break;

			case "PurchaseManageReUpApplyNow":
				performEnrollTaxCalculationRequest(currentEnrollmentPlan.getPaymentSource().getPaymentSourceId(), currentEnrollmentPlan.getPlan().getPlanProgramId(), enteredPromoCode, GlobalOauthValues.getAccountId(), esn);
				break;

			case "PurchasePhoneProtection":
				// Phone protection sends no promotion code.
				performEnrollTaxCalculationRequest(protectionCreditCardID, protectionProgramID, null, GlobalOauthValues.getAccountId(), esn);
				break;
		}
	}

	/**
	 * Only request code 1, the login popup started in onCreate, is handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// In return-result mode, code 11 starts the tax calculation that was held back, and
			// codes 12 and 13 are passed back to this activity's caller before finishing. Other
			// codes leave the screen as it is. Outside that mode, the result goes to the inherited
			// onActivityResultR01.
			if(isReturnResult){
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
			}else
				onActivityResultR01(resultCode, data);
		}
	}

	/**
	 * Builds one BillingPlansModel per displayed row: the plan first, then one row per selected
	 * value-added plan in list order. Apply-now and phone protection each give a single row. For
	 * example, a plan with two VAS plans yields three rows. The description text comes from
	 * getPlanDescription2 when the brand from GlobalLibraryValues equals the constant checked
	 * here, and from getPlanDescription otherwise.
	 */
	private void processData(){
		switch (purchaseType) {
			case "PurchaseReUpCC":
			case "PurchaseActivation":
				// Copies the selected plan's flag so that the confirm branches can pass it to the
				// purchase requests.
				if (selectedPlan.isIldVasFlag()) {
					ildVasFlag = true;
				} else {
					ildVasFlag = false;
				}

				BillingPlansModel plan;
				if(GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")){
					plan = new BillingPlansModel(selectedPlan.getPlanDescription2(), selectedPlan.getPlanPrice());
				}else{
					plan = new BillingPlansModel(selectedPlan.getPlanDescription(), selectedPlan.getPlanPrice());
				}

				billingPlans.add(plan);
				if(selectedVasPlansList != null) {
					for (int i = 0; i < selectedVasPlansList.getVasPlan().size(); i++) {
						BillingPlansModel vasBillingPlan;
						if(GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")){
							vasBillingPlan = new BillingPlansModel(selectedVasPlansList.getVasPlan().get(i).getVasPlanDescription2(), selectedVasPlansList.getVasPlan().get(i).getVasPlanPrice());
						}else{
							vasBillingPlan = new BillingPlansModel(selectedVasPlansList.getVasPlan().get(i).getVasPlanDescription(), selectedVasPlansList.getVasPlan().get(i).getVasPlanPrice());
						}
						billingPlans.add(vasBillingPlan);
					}
				}
				break;

			// Guest purchases build the same rows as the saved-card case.
			case "PurchaseReUpGuest":
				if (selectedPlan.isIldVasFlag()) {
					ildVasFlag = true;
				} else {
					ildVasFlag = false;
				}

				BillingPlansModel plan1;
				if(GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")){
					plan1 = new BillingPlansModel(selectedPlan.getPlanDescription2(), selectedPlan.getPlanPrice());
				}else{
					plan1 = new BillingPlansModel(selectedPlan.getPlanDescription(), selectedPlan.getPlanPrice());
				}

				billingPlans.add(plan1);
				if(selectedVasPlansList != null) {
					for (int i = 0; i < selectedVasPlansList.getVasPlan().size(); i++) {
						BillingPlansModel vasBillingPlan;
						if(GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")){
							vasBillingPlan = new BillingPlansModel(selectedVasPlansList.getVasPlan().get(i).getVasPlanDescription2(), selectedVasPlansList.getVasPlan().get(i).getVasPlanPrice());
						}else{
							vasBillingPlan = new BillingPlansModel(selectedVasPlansList.getVasPlan().get(i).getVasPlanDescription(), selectedVasPlansList.getVasPlan().get(i).getVasPlanPrice());
						}
						billingPlans.add(vasBillingPlan);
					}
				}
				break;

			case "PurchaseEnrollReUp":
			case "PurchaseActivationEnroll":
				String servicePlanPrice = selectedPlan.getPlanPrice();
				String promoPrice = null;
				// The enrollment promotion is read only when getEnrollmentPromotion is not null.
				if (selectedPlan.getEnrollmentPromotion() != null) {
					promoPrice = selectedPlan.getEnrollmentPromotion().getPlanPromoPrice();
				}
				String planPrice = promoPrice == null ? servicePlanPrice : servicePlanPrice;

				BillingPlansModel plan2;
				if(GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")){
					plan2 = new BillingPlansModel(selectedPlan.getPlanDescription2(), planPrice);
				}else{
					plan2 = new BillingPlansModel(selectedPlan.getPlanDescription(), planPrice);
				}

				billingPlans.add(plan2);
				if(selectedVasPlansList != null) {
					for (int i = 0; i < selectedVasPlansList.getVasPlan().size(); i++) {
						BillingPlansModel vasBillingPlan;
						if(GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")){
							vasBillingPlan = new BillingPlansModel(selectedVasPlansList.getVasPlan().get(i).getVasPlanDescription2(), selectedVasPlansList.getVasPlan().get(i).getVasPlanPrice());
						}else{
							vasBillingPlan = new BillingPlansModel(selectedVasPlansList.getVasPlan().get(i).getVasPlanDescription(), selectedVasPlansList.getVasPlan().get(i).getVasPlanPrice());
						}
						billingPlans.add(vasBillingPlan);
					}
				}
				break;

			case "PurchaseManageReUp":
				String servicePlanPrice1 = selectedPlan.getPlanPrice();
				String promoPrice1 = null;
				if (selectedPlan.getEnrollmentPromotion() != null) {
					promoPrice1 = selectedPlan.getEnrollmentPromotion().getPlanPromoPrice();
				}
				String planPrice1 = promoPrice1 == null ? servicePlanPrice1 : servicePlanPrice1;

				BillingPlansModel plan3;
				if(GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")){
					plan3 = new BillingPlansModel(selectedPlan.getPlanDescription2(), planPrice1);
				}else{
					plan3 = new BillingPlansModel(selectedPlan.getPlanDescription(), planPrice1);
				}

				billingPlans.add(plan3);
				if(selectedVasPlansList != null) {
					for (int i = 0; i < selectedVasPlansList.getVasPlan().size(); i++) {
						BillingPlansModel vasBillingPlan;
						if(GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")){
							vasBillingPlan = new BillingPlansModel(selectedVasPlansList.getVasPlan().get(i).getVasPlanDescription2(), selectedVasPlansList.getVasPlan().get(i).getVasPlanPrice());
						}else{
							vasBillingPlan = new BillingPlansModel(selectedVasPlansList.getVasPlan().get(i).getVasPlanDescription(), selectedVasPlansList.getVasPlan().get(i).getVasPlanPrice());
						}
						billingPlans.add(vasBillingPlan);
					}
				}
				break;

			// Apply-now shows only the enrolled plan; no VAS rows are added because this type
			// reads no VAS list.
			case "PurchaseManageReUpApplyNow":
				String servicePlanPrice2 = currentEnrollmentPlan.getPlan().getPlanPrice();
				String promoPrice2 = null;
				if (currentEnrollmentPlan.getPlan().getPromo() != null) {
					promoPrice2 = currentEnrollmentPlan.getPlan().getPromo().getPlanPromoPrice();
				}
				String planPrice2 = promoPrice2 == null ? servicePlanPrice2 : servicePlanPrice2;

				BillingPlansModel plan4;
				if(GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")){
					plan4 = new BillingPlansModel(currentEnrollmentPlan.getPlan().getPlanDescription2(), planPrice2);
				}else{
					plan4 = new BillingPlansModel(currentEnrollmentPlan.getPlan().getPlanDescription(), planPrice2);
				}

				billingPlans.add(plan4);
				break;

			// The name and price strings come straight from extras; a missing key passes null to
			// BillingPlansModel.
			case "PurchasePhoneProtection":
				BillingPlansModel plan5 = new BillingPlansModel(extras.getString("ProtectionProgramName"), extras.getString("ProtectionPlanPrice"));
				billingPlans.add(plan5);
				break;
		}
	}

	/**
	 * Formats each amount with DecimalFormat "0.00" and a dollar prefix, so 9.5 shows as $9.50 and
	 * 12 as $12.00. The discount comparison and the formatting both need non-null values. Both tax
	 * listeners call this inside their try block, so a null amount lands in their invalid-response
	 * dialog.
	 */
	private void updateTaxCharges(Double subTotalAmount, Double discountAmount, Double taxAmount,
								  Double emergencyTaxAmount, Double federalTaxAmount, Double regulatoryTaxAmount, Double totalCharges) {
		DecimalFormat df = new DecimalFormat("0.00");
		String dollarSign = "$";
		bb_subtotal_value.setText(dollarSign + df.format(subTotalAmount)); //PTC Amount SubTotal
		// The discount row is made visible only for a positive discount. Zero or a negative value
		// leaves both discount views as the layout set them.
		if (discountAmount > 0) {
			bb_discountamount.setVisibility(View.VISIBLE);
			bb_discountamount_value.setVisibility(View.VISIBLE);
			bb_discountamount_value.setText(dollarSign + df.format(discountAmount)); //Discount Value
		}
		bb_tax_value.setText(dollarSign + df.format(taxAmount)); //Purchase Tax Sales Tax
		bb_emergency911fee_value.setText(dollarSign + df.format(emergencyTaxAmount)); // Purchase Tax E911
		bb_federaluniversalservicefee_value.setText(dollarSign + df.format(federalTaxAmount)); // Purchase Tax USF
		bb_regulatorycostrecovery_value.setText(dollarSign + df.format(regulatoryTaxAmount)); // Purchase Tax RCRF
		bb_totalcharges_value.setText(dollarSign + df.format(totalCharges)); // Purchase Total charges
	}

	/**
	 * For each of the four fee labels, the last character of the label string is covered by the
	 * info icon and by a ClickableSpan. Tapping the icon then shows that fee's description in
	 * bb_selectedValue_desc. For a label of length 10, both spans cover index 9 to 10. An empty
	 * label string would give a start index of -1, and setSpan would throw.
	 */
	private void formatBBDesc(){
		// This one ImageSpan instance is set on all four SpannableStrings.
		ImageSpan info = new ImageSpan(getBaseContext(), R.drawable.icon_info2, ImageSpan.ALIGN_BASELINE);

		String textString = getResources().getString(R.string.bb_tax);
		SpannableString spanString = new SpannableString(textString);
		spanString.setSpan(info, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan bb_Tax_ClickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				bb_selectedValue_desc.setText(getResources().getString(R.string.bb_tax_desc));
			}
		};
		spanString.setSpan(bb_Tax_ClickSpan, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bb_tax.setText(spanString);
		// LinkMovementMethod routes taps to the ClickableSpan; without it the icon would not
		// respond. The transparent highlight hides the selection colour on tap.
		bb_tax.setMovementMethod(LinkMovementMethod.getInstance());
		bb_tax.setHighlightColor(Color.TRANSPARENT);

		textString = getResources().getString(R.string.bb_emergency911fee);
		spanString = new SpannableString(textString);
		spanString.setSpan(info, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan bb_Emergency_ClickSpan= new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				bb_selectedValue_desc.setText(getResources().getString(R.string.bb_emergency911fee_desc));
			}
		};
		spanString.setSpan(bb_Emergency_ClickSpan, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bb_emergency911fee.setText(spanString);
		bb_emergency911fee.setMovementMethod(LinkMovementMethod.getInstance());
		bb_emergency911fee.setHighlightColor(Color.TRANSPARENT);

		textString = getResources().getString(R.string.bb_federaluniversalservicefee);
		spanString = new SpannableString(textString);
		spanString.setSpan(info, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan bb_Fusf_ClickSpan= new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				bb_selectedValue_desc.setText(getResources().getString(R.string.bb_federaluniversalservicefee_desc));
			}
		};
		spanString.setSpan(bb_Fusf_ClickSpan, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bb_federaluniversalservicefee.setText(spanString);
		bb_federaluniversalservicefee.setMovementMethod(LinkMovementMethod.getInstance());
		bb_federaluniversalservicefee.setHighlightColor(Color.TRANSPARENT);

		textString = getResources().getString(R.string.bb_regulatorycostrecovery);
		spanString = new SpannableString(textString);
		spanString.setSpan(info, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan bb_Rcr_ClickSpan= new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				bb_selectedValue_desc.setText(getResources().getString(R.string.bb_regulatorycostrecovery_desc));
			}
		};
		spanString.setSpan(bb_Rcr_ClickSpan, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bb_regulatorycostrecovery.setText(spanString);
		bb_regulatorycostrecovery.setMovementMethod(LinkMovementMethod.getInstance());
		bb_regulatorycostrecovery.setHighlightColor(Color.TRANSPARENT);
	}

	/**
	 * Redirect user after a transaction is complete
	 */
	private void transactionSummaryScreen(ResponseTransactionSummary.TransactionSummary transactionSummaryResponse) {
		// Called by the saved-card purchase listener and the enroll/manage listener. The two
		// transactionSummaryScreen overloads differ only in the type of the parcelable they attach
		// and the key it goes under.
		Bundle bundle = new Bundle();
		//Start Transaction screen
		Intent transIntent = new Intent(context, CompletedTransactionActivity.class);

		//Return proper class to previous activity
		transIntent.putExtra("PARENT_CLASS", parentClass);

		// Only these enrollment types pass Enrollment_ServiceType. PurchasePhoneProtection also
		// goes through the enroll request but is not in this list.
		switch (purchaseType) {
			case "PurchaseEnrollReUp":
			case "PurchaseManageReUp":
			case "PurchaseManageReUpApplyNow":
			case "PurchaseActivationEnroll":
				transIntent.putExtra("Enrollment_ServiceType", enrollmentServiceType.booleanValue());
				break;
		}

		//Pass Transaction Summary data to next activity
		transIntent.putExtra("PurchaseType", purchaseType);
		// These re-read the original extras, so they carry the same values as the nickName, simMdn
		// and esn fields.
		transIntent.putExtra("Nickname", extras.getString("Nickname"));
		transIntent.putExtra("Min", extras.getString("Min"));
		transIntent.putExtra("Esn", extras.getString("Esn"));
		//Pass Transaction Summary Response
		bundle.putParcelable("Transaction_Summary", transactionSummaryResponse);
		transIntent.putExtras(bundle);
		startActivity(transIntent);
		// finish removes this screen, so back from the summary does not return to the breakdown.
		// The caller's remaining statements still run after this returns.
		finish();
	}

	/**
	 * Redirect user after a transaction is complete
	 */
	private void transactionSummaryScreen(ResponseGuestPurchase.DynamicTransactionDetails guestPurchaseResponse) {
		// Same flow as the overload above, for the DynamicTransactionDetails that the guest
		// purchase listener passes in.
		Bundle bundle = new Bundle();
		//Start Transaction screen
		Intent transIntent = new Intent(context, CompletedTransactionActivity.class);

		//Return proper class to previous activity
		transIntent.putExtra("PARENT_CLASS", parentClass);

		switch (purchaseType) {
			case "PurchaseEnrollReUp":
			case "PurchaseManageReUp":
			case "PurchaseManageReUpApplyNow":
			case "PurchaseActivationEnroll":
				transIntent.putExtra("Enrollment_ServiceType", enrollmentServiceType.booleanValue());
				break;
		}

		//Pass Transaction Summary data to next activity
		transIntent.putExtra("PurchaseType", purchaseType);
		transIntent.putExtra("Nickname", extras.getString("Nickname"));
		transIntent.putExtra("Min", extras.getString("Min"));
		transIntent.putExtra("Esn", extras.getString("Esn"));
		//Pass Transaction Summary Response
		bundle.putParcelable("DynamicTransactionDetails", guestPurchaseResponse);
		transIntent.putExtras(bundle);
		startActivity(transIntent);
		finish();
	}

	/**
	 * Starts a progress dialog, then queues the request on the application's SpiceManager at
	 * priority 50. PurchaseTaxCalculationListener receives the response and stops the dialog.
	 * Unlike the transaction methods, this leaves transactionInProgress unchanged.
	 */
	private void performPurchaseTaxCalculationRequest(String paymentSourceId, String promotionCode, String accountId,
													  String esn, String min, String billingZipCode,
													  List<RequestPurchaseTax.TaxPurchaseRequest.Cart> cart) {
		tfLogger.add(this.getClass().toString(), "performPurchaseTaxCalculationRequest", "paymentSourceId: " + paymentSourceId + " promotionCode: " + promotionCode + " accountId: " + accountId + " min: " + min + " esn: " + esn + " billingZipCode: " + billingZipCode + " cart: " + cart.toString());
		pd = new CustomProgressDialog(this, false);
		pd.startCustomProgressDialog();
		PurchaseTaxCalculationRequest request = new PurchaseTaxCalculationRequest(paymentSourceId, promotionCode, accountId, esn, min, billingZipCode, cart);
		request.setPriority(50);
		request.setRetryPolicy(null); // Use 1 attempt and no retries
		MyApplication.getInstance().getSpiceManager().execute(request, new PurchaseTaxCalculationListener());
	}

	/**
	 * Same pattern as the purchase tax request, keyed by program id instead of a cart, with
	 * AutoRefillEnrollTaxCalculationListener handling the response.
	 */
	private void performEnrollTaxCalculationRequest(String paymentSourceId, String programId, String promotionCode, String accountId, String esn) {
		tfLogger.add(this.getClass().toString(), "performEnrollTaxCalculationRequest", "paymentSourceId: " + paymentSourceId + " programId: " + programId + " promotionCode: " + promotionCode + " accountId: " + accountId + " esn: " + esn);
		pd = new CustomProgressDialog(this, false);
		pd.startCustomProgressDialog();
		AutoRefillEnrollTaxCalculationRequest request = new AutoRefillEnrollTaxCalculationRequest(paymentSourceId, programId, promotionCode, accountId, esn);
		request.setPriority(50);
		request.setRetryPolicy(null); // Use 1 attempt and no retries
		MyApplication.getInstance().getSpiceManager().execute(request, new AutoRefillEnrollTaxCalculationListener());
	}

	/**
	 * Raises the inherited transactionInProgress flag before sending, and
	 * EnrollManageAutoRefillListener lowers it on success or failure. The listener keeps min so
	 * that it can clear cached balance data after success.
	 */
	private void performEnrollAutoRefillRequest(String min, String esn, String servicePlanProgramId, String paymentSourceId, String accountId, String cvvNumber,
												boolean enrollNow, String servicePlanId, RequestEnrollManageAutoRefill.EnrollManageAutoRequest.HandsetProtection handsetProtection) {
		tfLogger.add(this.getClass().toString(), "performEnrollAutoRefillRequest", "min: " + min + " servicePlanProgramId: " + servicePlanProgramId + " paymentSourceId: " + paymentSourceId + " accountId: " + accountId + " enrollNow: " + enrollNow + " servicePlanId: " + servicePlanId);
		pd = new CustomProgressDialog(this, false);
		pd.startCustomProgressDialog();
		transactionInProgress = true;
		EnrollAutoRefillRequest request = new EnrollAutoRefillRequest(min, esn, servicePlanProgramId, paymentSourceId, accountId, cvvNumber, enrollNow, servicePlanId,  handsetProtection);
		request.setPriority(50);
		request.setRetryPolicy(null); // Use 1 attempt and no retries
		MyApplication.getInstance().getSpiceManager().execute(request, new EnrollManageAutoRefillListener(min));
	}

	/**
	 * Shares EnrollManageAutoRefillListener with the enroll request, so both get the same error
	 * codes and success path.
	 */
	private void performManageAutoRefillRequest(String min, String esn, String servicePlanProgramId, String paymentSourceId, String accountId, String cvvNumber,
	                                            boolean enrollNow, String servicePlanId	) {
		tfLogger.add(this.getClass().toString(), "performManageAutoRefillRequest", "min: " + min + " servicePlanProgramId: " + servicePlanProgramId + " paymentSourceId: " + paymentSourceId + " accountId: " + accountId + " enrollNow: " + enrollNow + " servicePlanId: " + servicePlanId);
		pd = new CustomProgressDialog(this, false);
		pd.startCustomProgressDialog();
		transactionInProgress = true;
		ManageAutoRefillRequest request = new ManageAutoRefillRequest(min, esn, servicePlanProgramId, paymentSourceId, accountId, cvvNumber, enrollNow, servicePlanId);
		request.setPriority(50);
		request.setRetryPolicy(null); // Use 1 attempt and no retries
		MyApplication.getInstance().getSpiceManager().execute(request, new EnrollManageAutoRefillListener(min));
	}

	/**
	 * The request itself carries neither min nor account id; simMdn goes only to the listener, for
	 * cache clearing. ildVasFlag here is a primitive, so the caller's Boolean field is unboxed at
	 * the call site.
	 */
	private void performGuestPurchaseRequest(String partNumber, String esn, String simMdn, PaymentMean guestCreditCard, List<VasPlans> vasPlansList,
											 boolean redeemNow, String servicePlanId, boolean ildVasFlag, String promoCode) {
		tfLogger.add(this.getClass().toString(), "performGuestPurchaseRequest", " esn " + esn + " redeemNow: " + redeemNow + " servicePlanId: " + servicePlanId + " vasPlansList: " + vasPlansList + " promoCode: " + promoCode);

		pd = new CustomProgressDialog(this, false);
		pd.startCustomProgressDialog();
		transactionInProgress = true;
		GuestPurchaseRequest request = new GuestPurchaseRequest(partNumber, esn, guestCreditCard, redeemNow, servicePlanId, ildVasFlag, promoCode, vasPlansList);
		request.setPriority(50);
		request.setRetryPolicy(null); // Use 1 attempt and no retries
		MyApplication.getInstance().getSpiceManager().execute(request, new PurchaseGuestConfirmationListener(simMdn));
	}

	/**
	 * Sends the saved-card purchase with the payment source id, account id and CVV;
	 * PurchaseConfirmationListener keeps min for cache clearing after success.
	 */
	private void performConfirmPurchaseRequest(String partNumber, String paymentSourceId, String min, String esn, String accountId, String cvvNumber, boolean redeemNow, String servicePlanId, boolean ildVasFlag, String promoCode, List<VasPlans> vasPlansList) {
		tfLogger.add(this.getClass().toString(), "performConfirmPurchaseRequest", "partNumber: " + partNumber + " paymentSourceId: " + paymentSourceId + " min: " + min + " esn: " + esn + " accountId: " + accountId + " redeemNow: " + redeemNow + " servicePlanId: " + servicePlanId + " vasPlansList: " + vasPlansList + " promoCode: " + promoCode);
		pd = new CustomProgressDialog(this, false);
		pd.startCustomProgressDialog();
		transactionInProgress = true;
		ConfirmPurchaseRequest request = new ConfirmPurchaseRequest(partNumber, paymentSourceId, min, esn, accountId, cvvNumber, redeemNow, servicePlanId, ildVasFlag, promoCode, vasPlansList);
		request.setPriority(50);
		request.setRetryPolicy(null); // Use 1 attempt and no retries
		MyApplication.getInstance().getSpiceManager().execute(request, new PurchaseConfirmationListener(min));
	}

	/**
	 * Paired with reportActivityStop in onStop so that Google Analytics sees when this screen
	 * becomes visible and when it stops.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		//Send Google Analytics Data
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		//Send Google Analytics Data
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Back does not call the superclass; it finishes directly. It returns code 43 only in
	 * return-result mode and sets no explicit result otherwise.
	 */
	@Override
	public void onBackPressed() {
		if(isReturnResult){
			setResult(43, null);
		}
		finish();
	}

	/**
	 * Handles the enroll tax response for enrollment, apply-now and phone protection. A success
	 * fills the charges from the todayCharges block. A non-success code shows the service's
	 * description. A null, unparsable or invalid response shows error 90014 and records the
	 * encrypted raw body in Crashlytics.
	 */
	private class AutoRefillEnrollTaxCalculationListener implements RequestListener<String> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());

			pd.stopCustomProgressDialog();

			// requestFailureExceptionCheck turns the exception into a code. Values of -10 or below
			// show no dialog here, -1 is shown as 90015, and anything else above -10 is shown as
			// it is. For example, -1 shows 90015 and -12 shows nothing.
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
				tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");

				GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
				resultNull.setCustomDialogFragmentListener(errorHomeListener);
				genericErrorDialogCommit(resultNull, "Response Result null");
			} else {
				tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);

				// Unknown JSON properties are ignored, so extra fields in the response do not make
				// parsing fail.
				ObjectMapper mapper = new ObjectMapper();
				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				try {
					ResponseAutoRefillEnrollTax taxAutoRefillResponse = mapper.readValue(result, ResponseAutoRefillEnrollTax.class);

					if (taxAutoRefillResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
						// Validation runs before any view is updated. If it throws, the catch
						// below shows the invalid-response dialog and no amounts are written.
						taxAutoRefillResponse.validateAutoRefillEnrollTax();
						updateTaxCharges(taxAutoRefillResponse.getResponse().getTodayCharges().getTcAmount(),
								taxAutoRefillResponse.getResponse().getTodayCharges().getTcDiscountAmount(),
								taxAutoRefillResponse.getResponse().getTodayCharges().getTcSalesTax(),
								taxAutoRefillResponse.getResponse().getTodayCharges().getTcE911Tax(),
								taxAutoRefillResponse.getResponse().getTodayCharges().getTcUsfTax(),
								taxAutoRefillResponse.getResponse().getTodayCharges().getTcRcrfTax(),
								taxAutoRefillResponse.getResponse().getTodayCharges().getTcTotalCharges());
					}

					else {
						// Integer.parseInt throws on a non-numeric code, and the catch below turns
						// that into error 90014.
						int responseCode = Integer.parseInt(taxAutoRefillResponse.getCommon().getResponseCode());

						// 11800 and every other code get the same dialog: the service description,
						// the OK label as the fourth argument, and errorPaymentListener.
						switch (responseCode) {
							case 11800:
								GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode,	taxAutoRefillResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
								errorDialog.setCustomDialogFragmentListener(errorPaymentListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;
							default:
								errorDialog = new GenericErrorDialogFragment(responseCode, taxAutoRefillResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
								errorDialog.setCustomDialogFragmentListener(errorPaymentListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;
						}

					}
				} catch (Exception e) {
					tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());

					GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
					invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
					genericErrorDialogCommit(invalidResponse, "Invalid Response");
					// The raw response is passed through AESHelper.encrypt before it is logged to
					// Crashlytics.
					MyAccountCrashlytics.setString(getClass().toString(),e.toString());
					MyAccountCrashlytics.log(AESHelper.encrypt(result));
					MyAccountCrashlytics.logException(e);
				}
			}
		}
	}

	/**
	 * Same structure as the enroll tax listener, for the cart-based purchase tax response, which
	 * carries its amounts directly under getResponse.
	 */
	private class PurchaseTaxCalculationListener implements RequestListener<String> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());

			pd.stopCustomProgressDialog();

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
				tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");

				GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
				resultNull.setCustomDialogFragmentListener(errorHomeListener);
				genericErrorDialogCommit(resultNull, "Response Result null");
			} else {
				tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);

				ObjectMapper mapper = new ObjectMapper();
				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				try {
					ResponsePurchaseTax taxPurchaseResponse = mapper.readValue(result, ResponsePurchaseTax.class);

					if (taxPurchaseResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
						taxPurchaseResponse.validatePurchaseTax();
						updateTaxCharges(taxPurchaseResponse.getResponse().getPtAmount(),
								taxPurchaseResponse.getResponse().getPtDiscountAmount(),
								taxPurchaseResponse.getResponse().getPtSalesTax(),
								taxPurchaseResponse.getResponse().getPtE911Tax(),
								taxPurchaseResponse.getResponse().getPtUsfTax(),
								taxPurchaseResponse.getResponse().getPtRcrfTax(),
								taxPurchaseResponse.getResponse().getPtTotalCharges());
					}
					else {
						int responseCode = Integer.parseInt(taxPurchaseResponse.getCommon().getResponseCode());

						switch (responseCode) {
							// 10100 alone gets the OK label as the third argument and
							// errorHomeListener. 11800 and every other code use the fourth
							// argument and errorPaymentListener.
							case 10100:
								GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, taxPurchaseResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
								errorDialog.setCustomDialogFragmentListener(errorHomeListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;

							case 11800:
								errorDialog = new GenericErrorDialogFragment(responseCode, taxPurchaseResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
								errorDialog.setCustomDialogFragmentListener(errorPaymentListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;

							default:
								errorDialog = new GenericErrorDialogFragment(responseCode, taxPurchaseResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
								errorDialog.setCustomDialogFragmentListener(errorPaymentListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;

						}
					}

				} catch (Exception e) {
					tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());

					GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
					invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
					genericErrorDialogCommit(invalidResponse, "Invalid Response");
					MyAccountCrashlytics.setString(getClass().toString(),e.toString());
					MyAccountCrashlytics.log(AESHelper.encrypt(result));
					MyAccountCrashlytics.logException(e);
				}
			}
		}
	}

	/**
	 * Handles the saved-card purchase response. min is captured when the request is sent and is
	 * used to clear cached balance entries after success.
	 */
	private class PurchaseConfirmationListener implements RequestListener<String> {

		private String min;

		public PurchaseConfirmationListener(String min) {
			super();
			this.min = min;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
			pd.stopCustomProgressDialog();
			// The flag is lowered before any dialog appears, so the in-progress state ends whether
			// or not a dialog follows.
			transactionInProgress = false;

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
			transactionInProgress = false;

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
					ResponseTransactionSummary transactionResponse = mapper.readValue(result, ResponseTransactionSummary.class);

					if (transactionResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
						// A success type whose data fails validateTransactionSummaryPurchase shows
						// 90014 with the service description instead of the summary.
						if (transactionResponse.validateTransactionSummaryPurchase()) {
							// transactionSummaryScreen has already called finish, but the
							// statements after it still run, so the caches are cleared and the
							// event is sent while the activity is finishing.
							transactionSummaryScreen(transactionResponse.getResponse());

							CommonUIGlobalValues.setDeviceListValid(false); // force reload of device list
							CommonUIGlobalValues.setValidatedDeviceValid(false); // force balance to reload
							//Invalidate Current BalanceInquiry when purchase or enroll is completed
							if (!min.isEmpty()) {
								// A null min would throw at the isEmpty check, and an empty one
								// skips clearing. Otherwise, both the min and esn keys are removed
								// for both balance request types, four cache entries in all.
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, BalanceInquiryRequest.getCacheKey(min));
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, BalanceInquiryRequest.getCacheKey(esn));
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, FetchBalanceInquiryRequest.getCacheKey(min));
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, FetchBalanceInquiryRequest.getCacheKey(esn));
							}
							// The event uses the purchase type as category, "Action1" as action
							// and the selected plan id as label.
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory(purchaseType)
									.setAction("Action1")
									.setLabel(selectedPlan.getPlanId())
									.build());
						} else {
							tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Invalid Data");

							GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, transactionResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
							errorDialog.setCustomDialogFragmentListener(errorHomeListener);
							genericErrorDialogCommit(errorDialog, "Invalid Data");
						}
					}
					else {
						int responseCode = Integer.parseInt(transactionResponse.getCommon().getResponseCode());

						// Six codes get a dialog with only the OK label, 10900 and 10901 add a
						// retry label, and any other code goes to the inherited
						// doNothingErrorDialog. Both dialogs built here use errorPaymentListener.
						switch (responseCode) {
							case 10100:
							case 10200:
							case 10902:
							case 10903:
							case 10904:
							case 12500:
								GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, transactionResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
								errorDialog.setCustomDialogFragmentListener(errorPaymentListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;

							case 10900:
							case 10901:
								errorDialog = new GenericErrorDialogFragment(responseCode, transactionResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), getResources().getString(R.string.retry));
								errorDialog.setCustomDialogFragmentListener(errorPaymentListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;

							default:
								doNothingErrorDialog(responseCode, transactionResponse.getCommon().getResponseDescription());
								break;
						}
					}
				} catch (Exception e) {
					tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());

					// Unlike the tax listeners, a parse failure here uses errorPaymentListener
					// with OK as the fourth argument, and records only the exception text, not the
					// response body.
					GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
					invalidResponse.setCustomDialogFragmentListener(errorPaymentListener);
					genericErrorDialogCommit(invalidResponse, "Invalid Response");
					MyAccountCrashlytics.setString(this.getClass().toString(),e.toString());
				}
			}
		}
	}

	/**
	 * Mirrors PurchaseConfirmationListener for the guest purchase response. On success,
	 * getResponse().getDynamicTransactionDetails() goes to the guest overload of
	 * transactionSummaryScreen, with no validation method called first.
	 */
	private class PurchaseGuestConfirmationListener implements RequestListener<String> {

		private String simMdn;

		public PurchaseGuestConfirmationListener(String simMdn) {
			super();
			this.simMdn = simMdn;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
			pd.stopCustomProgressDialog();
			transactionInProgress = false;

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
			transactionInProgress = false;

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
					ResponseGuestPurchase guestPurchase = mapper.readValue(result, ResponseGuestPurchase.class);

					if (guestPurchase.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
						if (guestPurchase != null) {
							Log.d("", "onRequestSuccess: " + guestPurchase);
							transactionSummaryScreen(guestPurchase.getResponse().getDynamicTransactionDetails());

							CommonUIGlobalValues.setDeviceListValid(false); // force reload of device list
							CommonUIGlobalValues.setValidatedDeviceValid(false); // force balance to reload
							//Invalidate Current BalanceInquiry when purchase or enroll is completed
							if (!simMdn.isEmpty()) {
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, BalanceInquiryRequest.getCacheKey(simMdn));
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, BalanceInquiryRequest.getCacheKey(esn));
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, FetchBalanceInquiryRequest.getCacheKey(simMdn));
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, FetchBalanceInquiryRequest.getCacheKey(esn));
							}
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory(purchaseType)
									.setAction("Action1")
									.setLabel(selectedPlan.getPlanId())
									.build());
						} else {
							tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Invalid Data");

							GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, guestPurchase.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
							errorDialog.setCustomDialogFragmentListener(errorHomeListener);
							genericErrorDialogCommit(errorDialog, "Invalid Data");
						}
					}
					else {
						// Non-success codes follow the same grouping as the saved-card purchase
						// listener.
						int responseCode = Integer.parseInt(guestPurchase.getCommon().getResponseCode());

						switch (responseCode) {
							case 10100:
							case 10200:
							case 10902:
							case 10903:
							case 10904:
							case 12500:
								GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, guestPurchase.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
								errorDialog.setCustomDialogFragmentListener(errorPaymentListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;

							case 10900:
							case 10901:
								errorDialog = new GenericErrorDialogFragment(responseCode, guestPurchase.getCommon().getResponseDescription(), getResources().getString(R.string.ok), getResources().getString(R.string.retry));
								errorDialog.setCustomDialogFragmentListener(errorPaymentListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;

							default:
								doNothingErrorDialog(responseCode, guestPurchase.getCommon().getResponseDescription());
								break;
						}
					}
				} catch (Exception e) {
					tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());

					GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
					invalidResponse.setCustomDialogFragmentListener(errorPaymentListener);
					genericErrorDialogCommit(invalidResponse, "Invalid Response");
					MyAccountCrashlytics.setString(this.getClass().toString(),e.toString());
				}
			}
		}
	}

	/**
	 * Shared by the enroll and manage requests, phone protection included. Success requires
	 * validateTransactionSummaryEnrollment to return true.
	 */
	private class EnrollManageAutoRefillListener implements RequestListener<String> {

		private String min;


		public EnrollManageAutoRefillListener(String min) {
			super();
			this.min = min;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
			pd.stopCustomProgressDialog();
			transactionInProgress = false;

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
			transactionInProgress = false;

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
					ResponseTransactionSummary transactionResponse = mapper.readValue(result, ResponseTransactionSummary.class);

					if (transactionResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
						if (transactionResponse.validateTransactionSummaryEnrollment()) {
							transactionSummaryScreen(transactionResponse.getResponse());

							CommonUIGlobalValues.setDeviceListValid(false); // force reload of device list
							CommonUIGlobalValues.setValidatedDeviceValid(false); // force balance to reload
							//Invalidate Current BalanceInquiry when purchase or enroll is completed
							if (!min.isEmpty()) {
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, BalanceInquiryRequest.getCacheKey(min));
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, BalanceInquiryRequest.getCacheKey(esn));
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, FetchBalanceInquiryRequest.getCacheKey(min));
								MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, FetchBalanceInquiryRequest.getCacheKey(esn));
							}
							// For apply-now and phone protection, selectedPlan is still the object
							// from the field initializer, so the label comes from that object's
							// plan id.
							mTracker.send(new HitBuilders.EventBuilder()
									.setCategory(purchaseType)
									.setAction("Action1")
									.setLabel(selectedPlan.getPlanId())
									.build());
						} else {
							tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Invalid Data");

							GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, transactionResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
							errorDialog.setCustomDialogFragmentListener(errorHomeListener);
							genericErrorDialogCommit(errorDialog, "Invalid Data");
						}

					}
					else {
						int responseCode = Integer.parseInt(transactionResponse.getCommon().getResponseCode());

						// Unlike the purchase listeners, 10100, 12100 and 12500 all offer a retry
						// label.
						switch (responseCode) {
							case 10100:
							case 12100:
							case 12500:
								GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, transactionResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), getResources().getString(R.string.retry));
								errorDialog.setCustomDialogFragmentListener(errorPaymentListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;

							case 10701:
							case 11200:
								// 10701 and 11200 also mark the credit card list invalid in
								// CommonUIGlobalValues before the dialog is shown.
								CommonUIGlobalValues.setCreditCardListValid(false);
								errorDialog = new GenericErrorDialogFragment(responseCode, transactionResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), getResources().getString(R.string.retry));
								errorDialog.setCustomDialogFragmentListener(errorPaymentListener);
								genericErrorDialogCommit(errorDialog, "Error on Response");
								break;

							default:
								doNothingErrorDialog(responseCode, transactionResponse.getCommon().getResponseDescription());
								break;
						}
					}
				} catch (Exception e) {
					tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());

					GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
					invalidResponse.setCustomDialogFragmentListener(errorPaymentListener);
					genericErrorDialogCommit(invalidResponse, "Invalid Response");
					MyAccountCrashlytics.setString(this.getClass().toString(),e.toString());
				}
			}
		}
	}

	/**
	 * Returns code 41 with an empty intent, so the caller gets no data back beyond the code
	 * itself.
	 */
	private void returnBillingBreakDownResult(){
		Intent resultIntent = new Intent();
		setResult(41, resultIntent);
		finish();
	}

    /* dialog listeners */
	private final CustomDialogFragment.CustomDialogFragmentListener errorPaymentListener = new CustomDialogFragment.CustomDialogFragmentListener() {

		// The left action leaves the flow: it returns 42 in return-result mode, or otherwise
		// clears the stack back to HomeActivity. The right action depends on the purchase type.
		@Override
		public void onDialogLeftNegativeClick(DialogFragment dialog) {
			if(isReturnResult){
				setResult(42, null);
				finish();
			}else{
				Intent intent = new Intent(context, HomeActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task is brought
				// forward and the activities above it, this one included, are finished.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

		@Override
		public void onDialogRightPositiveClick(DialogFragment dialog) {
			// PurchaseEnrollReUp, PurchaseManageReUp and any unlisted type have no case here, so
			// the right action does nothing for them.
			switch (purchaseType) {

				case "PurchaseActivation":
				case "PurchaseActivationEnroll":
					setResult(42, null);
					finish();
					break;
				case "PurchaseReUpCC":
				case "PurchaseReUpGuest":
					// Goes back to ReUpWithCCActivity with this screen's original extras, clearing
					// whatever sits above it in the task.
					Intent intent = new Intent(context, ReUpWithCCActivity.class);
					intent.putExtras(extras);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;

				case "PurchaseManageReUpApplyNow":
					intent = new Intent(context, HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;

				case "PurchasePhoneProtection":
					// Goes back to program selection with the device identifiers and the parent
					// class this screen received.
					intent = new Intent(context, ProtectPhoneProgramSelectionActivity.class);
					intent.putExtra("PARENT_CLASS", parentClass);
					intent.putExtra("Nickname", nickName);
					intent.putExtra("Min", simMdn);
					intent.putExtra("Esn", esn);
					// program selection asks whether the device is BYOP; only that is known here
					intent.putExtra("ProtectionDeviceType", extras.getString("Is_BYOP").equalsIgnoreCase("True") ? "BYOP" : "");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
			}
		}
	};

	private final CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {

		// The left action leaves the flow the same way errorPaymentListener does; the right action
		// only dismisses the dialog and keeps the user on the breakdown.
		@Override
		public void onDialogLeftNegativeClick(DialogFragment dialog) {
			if(isReturnResult){
				setResult(42, null);
				finish();
			}
			else {
				Intent intent = new Intent(context, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

		@Override
		public void onDialogRightPositiveClick(DialogFragment dialog) {
			dialog.dismiss();
		}

	};

	private final CustomDialogFragment.CustomDialogFragmentListener errorLogoffListener = new CustomDialogFragment.CustomDialogFragmentListener() {

			// The left action dismisses. The right action ends the session: return-result mode
			// finishes with 42, and otherwise smart lock is turned off in CommonUIGlobalValues
			// before the inherited logoff runs.
			@Override
			public void onDialogLeftNegativeClick(DialogFragment dialog) {
				dialog.dismiss();
			}

			@Override
			public void onDialogRightPositiveClick(DialogFragment dialog) {
				if(isReturnResult){
					setResult(42, null);
					finish();
				}else{
					CommonUIGlobalValues.setSmartLockEnable(false);
					logoff();
				}
			}

	};

	private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {

		// Attached to the transaction-in-progress warning from onCreate. Its left action marks the
		// device list stale, then leaves like errorHomeListener.
		@Override
		public void onDialogLeftNegativeClick(DialogFragment dialog) {
			CommonUIGlobalValues.setDeviceListValid(false);
			if(isReturnResult){
				setResult(42, null);
				finish();
			}else{
				Intent intent = new Intent(context, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

		@Override
		public void onDialogRightPositiveClick(DialogFragment dialog) {
			dialog.dismiss();
		}

	};
}
