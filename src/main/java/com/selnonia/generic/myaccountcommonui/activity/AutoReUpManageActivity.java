/*
 * Shows a device's current auto-refill enrollment plan and offers apply-now, edit and delete
 * actions for it. onCreate reads the device details from the launching intent's extras and, when
 * an account id is present, sends a current-enrollment-plan request through the application's
 * spice manager. CurrentEnrollmentPlanListener parses the JSON reply with Jackson, stores the plan
 * in currentEnrollmentPlan and passes its fields to displayEnrolledData, which formats the price
 * and descriptions differently per brand. Edit and delete do nothing until that plan has been
 * stored, and all three buttons forward the original extras to the next activity. Most failures
 * show an error dialog wired to errorHomeListener.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCurrentEnrollmentPlan;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.CurrentEnrollmentPlanRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class AutoReUpManageActivity extends BaseUIActivity {

	/**
	 * Extras key under which the launching intent may carry a class name; onCreate copies it into
	 * parentClass.
	 */
	private final static String PARENT_CLASS = "PARENT_CLASS";

	/**
	 * Views filled in by CurrentEnrollmentPlanListener and displayEnrolledData once a response
	 * arrives; they are assigned in onCreate after the request has been started.
	 */
	private TextView planPrice, planDescription1, planDescription2,
			planDescription3, planDescription4, serviceRefillDate, noContract,
			planDays, visaending;

	private String actionBarTitle;

	private String deviceNickName;
	private String deviceGroupStatus;
	private String deviceType;
	private Boolean autoRefill;
	private String esn;
	private String simMdn;
	/**
	 * Stays null until a successful response is parsed; the edit and delete handlers test it
	 * before reading the plan.
	 */
	private ResponseCurrentEnrollmentPlan.CurrentEnrollmentPlan currentEnrollmentPlan;
	/**
	 * A new dialog is created for each request, and whichever listener callback runs stops it.
	 */
	private CustomProgressDialog pd;
    private int numberOfUsedLines;
	private Boolean isGroupOnlyPurchase;
	private Boolean isIndividualOnlyPurchase;
    private String parentClass;

    //error listener
    private final CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity to the front and finishes
            // the activities above it, this one included.
            Intent goHome = new Intent(context, HomeActivity.class);
            goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goHome);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_auto_reup_manage);
		// The launching intent must carry extras: they are read here without a null check and
		// later forwarded whole to every activity this screen starts.
		final Bundle extras = getIntent().getExtras();
		deviceNickName = extras.getString("Nickname");
		deviceGroupStatus = extras.getString("Device_Group_Status");
		deviceType = extras.getString("Device_Type");
		autoRefill = extras.getBoolean("Auto_Refill");
        parentClass = extras.getString(PARENT_CLASS);

		simMdn = extras.getString("Min");
		esn = extras.getString("Esn");
		// esn is defaulted to an empty string so the request and the nickname formatting get a
		// non-null value; simMdn gets no such default.
		if (esn == null) {
			esn = "";
		}
		// When absent, the purchase flags default to false and the used-line count defaults to 1.
		isGroupOnlyPurchase = extras.getBoolean("IS_GROUP_PURCHASE", false);
		numberOfUsedLines = extras.getInt("NUMBER_OF_GROUP_LINES_USED", 1);
		isIndividualOnlyPurchase = extras.getBoolean("IS_INDIVIDUAL_PURCHASE", false);
		actionBarTitle = getResources().getString(
				R.string.autoreupmanage_activity_title);
		setActionBarToolBar(actionBarTitle);

        // Without an account id no request is sent, so currentEnrollmentPlan stays null and the
        // edit and delete buttons stay inert. The request starts before the views below are looked
        // up, and the listener writes to those fields, so its callbacks must not run before
        // onCreate returns.
        if(GlobalOauthValues.isAccountIdPresent()) {
            performCurrentEnrollmentPlanRequest(simMdn, esn);
        }

		TextView nickName = findViewById(R.id.managereup_nickname_text);
		nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));
		planPrice = findViewById(R.id.managereup_banner_plan_amount);
		planDescription1 = findViewById(R.id.managereup_description1);
		planDescription2 = findViewById(R.id.managereup_description2);
		planDescription3 = findViewById(R.id.managereup_description3);
		planDescription4 = findViewById(R.id.managereup_description4);
		planDays = findViewById(R.id.managereup_days);
		noContract = findViewById(R.id.managereup_nocontract);
		serviceRefillDate = findViewById(R.id.managereup_service_refilldate);

		Button editButton = findViewById(R.id.managereup_edit_button);
		ImageView deleteButton = findViewById(R.id.managereup_delete_button);
		visaending = findViewById(R.id.visaending);

		Button applyNowBtn = findViewById(R.id.applyNowBtn);
		applyNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Apply-now does not wait for the plan: if no response has arrived yet, the extra
				// under "Current Enrollment Plan" holds null.
				Intent apply = new Intent(context,
						AutoReUpManageApplyNowActivity.class);
				apply.putExtra("Current Enrollment Plan",
						currentEnrollmentPlan);
				apply.putExtras(extras);
				startActivity(apply);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentEnrollmentPlan == null) {
					return;
				}
				Intent managereup = new Intent(context,
						ManageDeEnrollReasonActivity.class);
				// The program id is taken from the plan in the last successful response and sent
				// alongside the original extras.
				String programId = currentEnrollmentPlan.getPlan()
						.getPlanProgramId();
				managereup.putExtra("Program_ID", programId);
				managereup.putExtras(extras);
				startActivity(managereup);
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentEnrollmentPlan == null) {
					return;
				}
				// A plan id that is not a decimal integer makes the parseInt below throw inside
				// this click handler.
				Intent managereup = new Intent(AutoReUpManageActivity.this,
						ReUpPlansListActivity.class);
				managereup.putExtra("PurchaseType", "PurchaseManageReUp");
				// the plan list reads the id with getInt
				managereup.putExtra("Service_Plan_ID",
						Integer.parseInt(currentEnrollmentPlan.getPlan().getPlanId()));
				managereup.putExtras(extras);
				startActivity(managereup);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so that analytics sees when the activity starts
		// and stops being visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

    //ON_ACTIVITY_RESULTS
    // **************************************************************
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 is routed on to onActivityResultR01 with its result code and data;
		// every other code reaches only the superclass.
		if (requestCode == 1) {
			onActivityResultR01(resultCode, data);
		}
	}

    /**
     * Selects one of three layouts from GlobalLibraryValues.getBrand(): SIMPLE_MOBILE, SELNONIA,
     * or any other brand. Every branch writes "$" plus the promo price when it is non-empty,
     * otherwise "$" plus the plan price, then superscripts the first character and halves its
     * size. For example, a promo price of "25" shows "$25" with only the "$" raised. The
     * description and day arguments must be non-null, because they are dereferenced without
     * checks.
     */
    private void displayEnrolledData(String enrolledPlanPrice,
                                     String enrolledPromoPrice, String enrolledPlanDesc1,
                                     String enrolledPlanDesc2, String enrolledPlanDesc3,
                                     String enrolledPlanDesc4, String enrolledPlanDays,
                                     String voiceUnits, String smsUnits, String dataUnits) {
        // In this branch the first two descriptions swap places: the first description goes into
        // the second view and the second description into the first view.
        if (GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE")) {
            if (enrolledPromoPrice != null && !enrolledPromoPrice.isEmpty()) {
                planPrice.setText("$" + enrolledPromoPrice,
                        TextView.BufferType.SPANNABLE);
                Spannable spanTxt = (Spannable) planPrice.getText();
                spanTxt.setSpan(new SuperscriptSpan(), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanTxt.setSpan(new RelativeSizeSpan(0.5f), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                planPrice.setText(spanTxt);
            } else {
                planPrice
                        .setText("$" + enrolledPlanPrice,
                                TextView.BufferType.SPANNABLE);
                Spannable spanTxt = (Spannable) planPrice.getText();
                spanTxt.setSpan(new SuperscriptSpan(), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanTxt.setSpan(new RelativeSizeSpan(0.5f), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                planPrice.setText(spanTxt);
            }
            // Strips a single leading dash, so "-Unlimited talk" is shown as "Unlimited talk".
            if (enrolledPlanDesc1.startsWith("-")) {
                planDescription2.setText(enrolledPlanDesc1.substring(1));
            } else {
                planDescription2.setText(enrolledPlanDesc1);
            }
            planDescription1.setText(enrolledPlanDesc2);
            planDescription3.setText(enrolledPlanDesc3);

            if ( enrolledPlanDesc1.isEmpty() ) {
                planDescription2.setVisibility(View.GONE);
            } else {
                planDescription2.setVisibility(View.VISIBLE);
            }

            if ( enrolledPlanDesc3.isEmpty() ) {
                planDescription3.setVisibility(View.GONE);
            } else {
                planDescription3.setVisibility(View.VISIBLE);
            }

            // Only the digits of the day string are kept, so "30 Days" becomes "30" followed by
            // days_text. If no digits remain, or the number is 0, planDays keeps whatever
            // visibility and text it already had.
            if (enrolledPlanDays.isEmpty() || enrolledPlanDays.equals("")) {
                planDays.setVisibility(View.GONE);
            } else {
                enrolledPlanDays = enrolledPlanDays.replaceAll("[^0-9]", "");
                if ((!enrolledPlanDays.isEmpty())
                        && (Integer.parseInt(enrolledPlanDays) > 0)) {
                    planDays.setVisibility(View.VISIBLE);
                    planDays.setText(enrolledPlanDays
                            + getResources().getString(R.string.days_text));
                }
            }
		} else if (GlobalLibraryValues.getBrand().equals("SELNONIA")) {
			// SELNONIA shows no days, no third description and no no-contract line. Its benefits
			// are built from unit counts into the fourth description.
			noContract.setVisibility(View.GONE);
			planDays.setVisibility(View.GONE);
			planDescription3.setVisibility(View.GONE);
			String actualBenefits = "";
			boolean unitsAdded = false;

			// The benefits are built only if no unit is "N/A"; all three are then parsed with
			// Integer.valueOf. A non-numeric one throws and is handled by the caller's catch.
			if (!voiceUnits.equals("N/A") && !smsUnits.equals("N/A")
                    && !dataUnits.equals("N/A")) {
				// The "benefits" header and its newline are added only when at least one of the
				// three counts is positive.
				if (Integer.valueOf(voiceUnits) > 0
						|| Integer.valueOf(smsUnits) > 0
                        || Integer.valueOf(dataUnits) > 0) {
					actualBenefits = getResources().getString(R.string.benefits)
							+ "\n";
				}

				if (Integer.valueOf(voiceUnits) > 0) {
					// The combined length of the three count strings chooses the wording. For
					// "500", "100" and "2" the lengths total 7, which is under 10, so
					// voice_minutes is used. For "1000", "1000" and "10" they total 10, so the
					// shorter voice_mins is used.
					if ((voiceUnits.length() + smsUnits.length() + dataUnits
							.length()) < 10) {
						actualBenefits = actualBenefits + voiceUnits
								+ getString(R.string.voice_minutes);
					} else {
						actualBenefits = actualBenefits + voiceUnits
								+ getString(R.string.voice_mins);
					}
					unitsAdded = true;
				}

				// The "- " separator is placed only between units, never before the first unit
				// listed, which is why unitsAdded is tracked.
				if (Integer.valueOf(smsUnits) > 0) {
					if (unitsAdded) {
						actualBenefits = actualBenefits + "- " + smsUnits
								+ getString(R.string.sms_texts);
					} else {
						actualBenefits = actualBenefits + smsUnits
								+ getString(R.string.sms_texts);
					}
					unitsAdded = true;
				}

				// Data is the last unit, so unitsAdded is not updated after it.
				if (Integer.valueOf(dataUnits) > 0) {
					if (unitsAdded) {
						actualBenefits = actualBenefits + "- " + dataUnits
								+ getString(R.string.data_units);
					} else {
						actualBenefits = actualBenefits + dataUnits
								+ getString(R.string.data_units);
					}
				}
			}

			if (enrolledPromoPrice != null && !enrolledPromoPrice.isEmpty()) {
				planPrice.setText("$" + enrolledPromoPrice,
						TextView.BufferType.SPANNABLE);
				Spannable spanTxt = (Spannable) planPrice.getText();
				spanTxt.setSpan(new SuperscriptSpan(), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanTxt.setSpan(new RelativeSizeSpan(0.5f), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				planPrice.setText(spanTxt);
			} else {
				planPrice
						.setText("$" + enrolledPlanPrice,
								TextView.BufferType.SPANNABLE);
				Spannable spanTxt = (Spannable) planPrice.getText();
				spanTxt.setSpan(new SuperscriptSpan(), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanTxt.setSpan(new RelativeSizeSpan(0.5f), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				planPrice.setText(spanTxt);
			}
			planDescription1.setText(enrolledPlanDesc1);
			planDescription2.setText(enrolledPlanDesc2);
			planDescription4.setText(actualBenefits);
            // The benefits text is set to a fixed 16 dip, whatever size the layout defines.
            planDescription4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            // Visibility is decided from the text the view now holds, which is the second
            // description just set.
            if ( planDescription2.getText().toString().isEmpty() ) {
                planDescription2.setVisibility(View.GONE);
            } else {
                planDescription2.setVisibility(View.VISIBLE);
            }

            // INVISIBLE keeps the space of the benefits line even when it is empty, unlike the
            // GONE used for the other lines.
            if ( actualBenefits.isEmpty() ) {
                planDescription4.setVisibility(View.INVISIBLE);
            } else {
                planDescription4.setVisibility(View.VISIBLE);
            }
		} else {
			// Default brand: the descriptions go into their views in order. Only the second and
			// third views are hidden when empty, and the days are handled as in the SIMPLE_MOBILE
			// branch.
			if (enrolledPromoPrice != null && !enrolledPromoPrice.isEmpty()) {
				planPrice.setText("$" + enrolledPromoPrice,
						TextView.BufferType.SPANNABLE);
				Spannable spanTxt = (Spannable) planPrice.getText();
				spanTxt.setSpan(new SuperscriptSpan(), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanTxt.setSpan(new RelativeSizeSpan(0.5f), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				planPrice.setText(spanTxt);
			} else {
				planPrice
						.setText("$" + enrolledPlanPrice,
								TextView.BufferType.SPANNABLE);
				Spannable spanTxt = (Spannable) planPrice.getText();
				spanTxt.setSpan(new SuperscriptSpan(), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanTxt.setSpan(new RelativeSizeSpan(0.5f), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				planPrice.setText(spanTxt);
			}
			planDescription1.setText(enrolledPlanDesc1);
			planDescription2.setText(enrolledPlanDesc2);
			planDescription3.setText(enrolledPlanDesc3);

			if ( enrolledPlanDesc2.isEmpty() ) {
				planDescription2.setVisibility(View.GONE);
			} else {
				planDescription2.setVisibility(View.VISIBLE);
			}

			if ( enrolledPlanDesc3.isEmpty() ) {
				planDescription3.setVisibility(View.GONE);
			} else {
				planDescription3.setVisibility(View.VISIBLE);
			}

			if (enrolledPlanDays.isEmpty() || enrolledPlanDays.equals("")) {
				planDays.setVisibility(View.GONE);
			} else {
				enrolledPlanDays = enrolledPlanDays.replaceAll("[^0-9]", "");
				if ((!enrolledPlanDays.isEmpty())
						&& (Integer.parseInt(enrolledPlanDays) > 0)) {
					planDays.setVisibility(View.VISIBLE);
					planDays.setText(enrolledPlanDays
							+ getResources().getString(R.string.days_text));
				}
			}
		}
	}

	/**
	 * Logs the MIN and ESN, shows a progress dialog, and queues the request on the shared spice
	 * manager. The result comes back to a new CurrentEnrollmentPlanListener as a raw JSON string.
	 */
	private void performCurrentEnrollmentPlanRequest(String min, String esn) {
		tfLogger.add(getClass().toString(), "performCurrentEnrollmentPlanRequest", "min: " + min + " esn: " + esn );
		pd = new CustomProgressDialog(this,false);
		pd.startCustomProgressDialog();
		CurrentEnrollmentPlanRequest request = new CurrentEnrollmentPlanRequest(min, esn);
		request.setPriority(50);
		request.setRetryPolicy(null);

		MyApplication.getInstance().getSpiceManager().execute(request, new CurrentEnrollmentPlanListener());
	}

	private class CurrentEnrollmentPlanListener implements
			RequestListener<String> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			pd.stopCustomProgressDialog();
			tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());

			// requestFailureExceptionCheck maps the exception to a code. Codes of -10 or below end
			// here with no dialog, -1 is replaced as noted below, and any other code is shown as
			// it is.
			int errorCode = requestFailureExceptionCheck(spiceException);
			if (errorCode <= -10) {
				return;
			}

			// -1 is mapped to the generic request failure code
			if (errorCode == -1) {
				errorCode = 90015;
			}

			// The OK label and errorHomeListener are used for every error dialog on this screen.
			GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(errorCode, null,
					getResources().getString(R.string.ok), null);
			errorDialog.setCustomDialogFragmentListener(errorHomeListener);
			genericErrorDialogCommit(errorDialog, "Request Failed");
		}

		@Override
		public void onRequestSuccess(String result) {
			// The progress dialog is stopped first, so it closes on every path below, including
			// null results and parse errors.
			pd.stopCustomProgressDialog();

			// A null result is reported with the same code, 90014, that the catch block uses for a
			// response that cannot be read.
			if (result == null) {
				tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
				GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null,
						getResources().getString(R.string.ok), null);
				errorDialog.setCustomDialogFragmentListener(errorHomeListener);
				genericErrorDialogCommit(errorDialog, "Response Result null");
				return;
			}else{
				tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
			}

			ObjectMapper mapper = new ObjectMapper();
			// Unknown JSON properties are ignored, so extra fields in the reply do not make the
			// parse fail.
			mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			try{
				ResponseCurrentEnrollmentPlan currentEnrollmentPlanResponse = mapper.readValue(result, ResponseCurrentEnrollmentPlan.class);

				// validateCurrentEnrollmentPlan runs before any plan field is read. Any exception
				// it or the display code throws falls into the catch block below.
				if(currentEnrollmentPlanResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)){
					currentEnrollmentPlanResponse.validateCurrentEnrollmentPlan();

					// Storing the plan here is what activates the edit and delete buttons.
					currentEnrollmentPlan = currentEnrollmentPlanResponse.getResponse();

					serviceRefillDate.setText(getResources().getString(R.string.service_refilldate) + currentEnrollmentPlan.getNextChargeDate());
					// Only a mask longer than four characters is shown, as the nickname plus
					// ending_in plus the last four characters; "XXXXXXXX1234" shows "1234". A null
					// or shorter mask leaves visaending unchanged.
					if ((currentEnrollmentPlan.getPaymentSource().getPaymentSourceNumberMask() != null) && (currentEnrollmentPlan.getPaymentSource().getPaymentSourceNumberMask().length() > 4)) {
						visaending.setText(currentEnrollmentPlan.getPaymentSource().getPaymentSourceNickName() + getResources().getString(R.string.ending_in)
								+ currentEnrollmentPlan.getPaymentSource().getPaymentSourceNumberMask().substring(currentEnrollmentPlan.getPaymentSource().getPaymentSourceNumberMask().length() - 4));
					}

					// An empty promo price, from either no promo object or an empty price, makes
					// displayEnrolledData fall back to the regular plan price.
					String planPromotion = "";
					if(currentEnrollmentPlan.getPlan().getPromo() != null){
						planPromotion = currentEnrollmentPlan.getPlan().getPromo().getPlanPromoPrice();
					}

					displayEnrolledData(currentEnrollmentPlan.getPlan().getPlanPrice(), planPromotion, currentEnrollmentPlan.getPlan().getPlanDescription(),
							currentEnrollmentPlan.getPlan().getPlanDescription2(), currentEnrollmentPlan.getPlan().getPlanDescription3(),
							currentEnrollmentPlan.getPlan().getPlanDescription4(), currentEnrollmentPlan.getPlan().getPlanServiceDays(),
							currentEnrollmentPlan.getPlan().getPlanVoiceUnits(), currentEnrollmentPlan.getPlan().getPlanSmsUnits(), currentEnrollmentPlan.getPlan().getPlanDataUnits());
				} else {
					// The response code must be numeric, otherwise parseInt throws into the catch
					// block. All three switch branches build the same dialog, carrying the
					// server's description text.
					int errorCode = Integer.parseInt(currentEnrollmentPlanResponse.getCommon().getResponseCode());
					switch (errorCode) {
						case 10100:
							GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(errorCode, currentEnrollmentPlanResponse.getCommon().getResponseDescription(),
									getResources().getString(R.string.ok), null);
							errorDialog.setCustomDialogFragmentListener(errorHomeListener);
							genericErrorDialogCommit(errorDialog, "Failure");
							break;
						case 13403:
							GenericErrorDialogFragment errorDialog1 = new GenericErrorDialogFragment(errorCode, currentEnrollmentPlanResponse.getCommon().getResponseDescription(),
									getResources().getString(R.string.ok), null);
							errorDialog1.setCustomDialogFragmentListener(errorHomeListener);
							genericErrorDialogCommit(errorDialog1, "Failure");
							break;
						default:
							GenericErrorDialogFragment errorDialog2 = new GenericErrorDialogFragment(errorCode, currentEnrollmentPlanResponse.getCommon().getResponseDescription(),
									getResources().getString(R.string.ok), null);
							errorDialog2.setCustomDialogFragmentListener(errorHomeListener);
							genericErrorDialogCommit(errorDialog2, "Failure");
							break;
					}
				}
			} catch (Exception e) {
				// Reached for any exception from parsing, validation or display, including a
				// non-numeric unit count in displayEnrolledData. The user sees the 90014 dialog
				// and the details go to Crashlytics.
				tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
				GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null,
						getResources().getString(R.string.ok), null);
				errorDialog.setCustomDialogFragmentListener(errorHomeListener);
				genericErrorDialogCommit(errorDialog, "Invalid Response");

				// Crashlytics
				MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
				// The raw response is passed through AESHelper.encrypt before it is logged. Inside
				// this listener, this.getClass() above names the listener class, not the activity.
				MyAccountCrashlytics.log(AESHelper.encrypt(result));

				MyAccountCrashlytics.logException(e);
			}
		}
	}
}
