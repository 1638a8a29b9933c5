/*
 * Shows the receipt screen after a purchase completes, filling a summary layout from one of two
 * response shapes passed in the fragment arguments: a transaction summary or, when that is absent,
 * dynamic transaction details. onCreateView reads the arguments, wires the done button, reveals
 * only the rows whose data is present, and branches on the purchase type to add dates, totals,
 * payment card and phone or device number. While doing so it builds a plain-text receipt in
 * emailMessage and records the plan name, id and price it then logs as a purchase event with
 * Answers. sendEmail hands that text to an email app, so it only has content after onCreateView
 * has run.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewHTMLActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseGuestPurchase;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionSummary;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;

/**
 * The lint suppression covers the SimpleDateFormat instances in formatDate and sendEmail, which
 * are built from a pattern alone and so use the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class CompletedTransactionSummaryFragment extends Fragment {

    /**
     * Summary response read from the "Transaction_Summary" argument; when it is non-null it drives
     * every row and the helpers, and dynamicTransactionDetails is never read.
     */
    private ResponseTransactionSummary.TransactionSummary transactionResponse;
    /**
     * Fallback response, read only when transactionResponse is null. Its totals and reserve count
     * arrive as strings and are parsed before use.
     */
    private ResponseGuestPurchase.DynamicTransactionDetails dynamicTransactionDetails;
    /**
     * Fully qualified activity class name from the "PARENT_CLASS" argument. The done button
     * resolves it by reflection, and it is forwarded to WebViewHTMLActivity so that screen can
     * return to the same place.
     */
    private String parentActivity;
    private LinearLayout layoutTotal, layoutCC, layoutTransactionId;
    private TextView txtTotal, txtCC1, txtCC2, txtTransactionId, txtDeviceNickName, nicknameHeading;
    /**
     * displayMinEsn holds the text formatPhoneNumber puts in txtDeviceNickName. The transPlan
     * fields feed the purchase event logged at the end of onCreateView; they are filled by the
     * switch cases or by the payment helpers, and otherwise stay null or 0.0.
     */
    private String displayMinEsn, transPlanName, transPlanId;
    private double transPlanPrice;
    /**
     * Plain-text receipt built by appending one "HEADING : value" block per visible row, in the
     * order the rows are filled; sendEmail sends it as the message body.
     */
    private String emailMessage = "";

    /**
     * Every branch assumes the "PurchaseType" argument is present, because the first equals call
     * is made on it. When neither response object is in the arguments, no row is filled and the
     * purchase event is still logged, with price 0 and null name and id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_complete_transaction_summary, container, false);

        // The dynamic details are read only when this is missing. A bundle carrying both still
        // uses the summary.
        transactionResponse = getArguments().getParcelable("Transaction_Summary");
        if (transactionResponse == null) {
            dynamicTransactionDetails = getArguments().getParcelable("DynamicTransactionDetails");
        }
        parentActivity = getArguments().getString("PARENT_CLASS");
        String purchaseType = getArguments().getString("PurchaseType");
        // Decides whether the enroll and manage cases also show totals, transaction ids and the
        // card. The other cases decide that by their purchase type alone.
        final boolean enrollmentServiceType = getArguments().getBoolean("Enrollment_ServiceType");
        String nickName = getArguments().getString("Nickname");
        String simMdn = getArguments().getString("Min");
        String esn = getArguments().getString("Esn");

        LinearLayout layoutServiceEndDate = rootView.findViewById(R.id.layoutServiceEndDate);
        LinearLayout layoutNextRefillDate = rootView.findViewById(R.id.layoutNextRefillDate);
        LinearLayout layoutPlan = rootView.findViewById(R.id.layoutPlan);
        LinearLayout layoutRewardPoints = rootView.findViewById(R.id.layoutRewardPoints);
        LinearLayout layoutValueAddedService = rootView.findViewById(R.id.layoutValueAddedService);
        LinearLayout layoutAccessNumber = rootView.findViewById(R.id.layoutAccessNumber);
        layoutTotal = rootView.findViewById(R.id.layoutTotal);
        layoutCC = rootView.findViewById(R.id.layoutCC);
        LinearLayout layoutReserve = rootView.findViewById(R.id.layoutReserve);
        LinearLayout layoutAutoRefill = rootView.findViewById(R.id.layoutAutoRefill);
        LinearLayout layoutDevice = rootView.findViewById(R.id.layoutDevice);
        layoutTransactionId = rootView.findViewById(R.id.layoutTransactionId);

        WebView confirmationMessage = rootView.findViewById(R.id.confirmationMessage);
        WebView transactionMessage = rootView.findViewById(R.id.transactionMessage);

        TextView txtMoreInfo = rootView.findViewById(R.id.moreInfo);
        TextView deviceNickNameTop = rootView.findViewById(R.id.sim_nickname_text);
        TextView txtServiceEndDate = rootView.findViewById(R.id.txtServiceEndDate);
        TextView txtNextRefillDate = rootView.findViewById(R.id.txtNextRefillDate);
        TextView txtPlanName = rootView.findViewById(R.id.txtPlanName);
        TextView txtRewardPoints = rootView.findViewById(R.id.txtRewardPoints);
        TextView txtValueAddedService = rootView.findViewById(R.id.txtValueAddedService);
        TextView txtAccessNumber = rootView.findViewById(R.id.txtAccessNumber);
        txtTotal = rootView.findViewById(R.id.txtTotal);
        txtCC1 = rootView.findViewById(R.id.txtCC1);
        txtCC2 = rootView.findViewById(R.id.txtCC2);
        TextView txtReserve = rootView.findViewById(R.id.txtReserve);
        TextView txtAutoRefill = rootView.findViewById(R.id.txtAutoRefill);
        nicknameHeading = rootView.findViewById(R.id.nicknameHeading);
        txtDeviceNickName = rootView.findViewById(R.id.txtDeviceNickName);
        txtTransactionId = rootView.findViewById(R.id.txtTransactionId);

        Button doneButton = rootView.findViewById(R.id.doneButton);
        // Phone-protection purchases always return to HomeActivity. Every other type goes back to
        // the activity named in PARENT_CLASS.
        if (purchaseType.equals("PurchasePhoneProtection")) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Context context = getActivity().getApplicationContext();
                    try {
                        // Class.forName throws rather than returning null for an unknown name. In
                        // that case the catch below swallows the exception and the button does
                        // nothing.
                        if (Class.forName(parentActivity) != null) {
                            // The widget class is not started as an activity. For it, the hosting
                            // activity is finished, which leaves this screen.
                            if (!parentActivity.equals("com.selnonia.generic.myaccountuilibrary.widget.MyAccountWidget")) {
                                Intent intent = new Intent(context, Class.forName(parentActivity));
                                // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the
                                // parent activity to the front and closes the activities stacked
                                // above it, this summary among them.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                getActivity().finish();
                            }
                        } else {
                            getActivity().finish();
                        }
                    } catch (ClassNotFoundException e) {
                    }
                }
            });
        }
        if (transactionResponse != null) {
            // Both messages are HTML from the response, rendered in WebViews instead of TextViews
            // so their markup is kept.
            confirmationMessage.loadData(transactionResponse.getConfirmationMessage(), "text/html", "utf-8");
            transactionMessage.loadData(transactionResponse.getTransactionMessage(), "text/html", "utf-8");
            deviceNickNameTop.setText(CommonUIUtilities.setDeviceNickName(nickName, simMdn, esn));
            // The "more info" link appears only when the response has extra HTML. Clicking it
            // opens WebViewHTMLActivity with that HTML, a title and the parent class name.
            if (!transactionResponse.getMoreInfo().isEmpty()) {
                txtMoreInfo.setVisibility(View.VISIBLE);
                String textString = getResources().getString(R.string.moreInfo);
                SpannableString spanString = new SpannableString(textString);
                // The underline spans the whole label, from 0 to its length, so the plain text
                // reads as a link.
                spanString.setSpan(new UnderlineSpan(), 0, textString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtMoreInfo.setText(spanString);
                txtMoreInfo.setMovementMethod(LinkMovementMethod.getInstance());
                txtMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), WebViewHTMLActivity.class);
                        intent.putExtra("PARENT_CLASS", parentActivity);
                        intent.putExtra("Title", getResources().getString(R.string.transaction_summary_title));
                        intent.putExtra("More_Info", transactionResponse.getMoreInfo());
                        startActivity(intent);
                    }
                });
            }
            // Phone-protection purchases show the plan name. All other types show the two
            // description lines joined by a newline. The text is computed even when the plan row
            // stays hidden.
            String transactionSummaryPlanName;
            if (purchaseType.equals("PurchasePhoneProtection")) {
                transactionSummaryPlanName = transactionResponse.getServicePlanDetail().getServicePlanName();
            } else {
                transactionSummaryPlanName = transactionResponse.getServicePlanDetail().getServicePlanDescription() +
                        "\n" + transactionResponse.getServicePlanDetail().getServicePlanDescription2();
            }
            // The plan row, and its receipt line, depend on a non-empty plan id, not on the name
            // built above.
            if (!transactionResponse.getServicePlanDetail().getServicePlanId().isEmpty()) {
                layoutPlan.setVisibility(View.VISIBLE);
                txtPlanName.setText(transactionSummaryPlanName);
                emailMessage = emailMessage + "\nPLAN : \n" + transactionSummaryPlanName + "\n";
            }
            // Zero reward points hide the row, and points are never added to the emailed receipt.
            if (transactionResponse.getServicePlanDetail().getRewardsPoints() != 0) {
                layoutRewardPoints.setVisibility(View.VISIBLE);
                txtRewardPoints.setText(String.valueOf(transactionResponse.getServicePlanDetail().getRewardsPoints()));
            }
            // The value-added service row is keyed on a non-empty VAS plan name, while the
            // access-number fallback below keys on the VAS plan id.
            if (!transactionResponse.getVasPlanTransactionDetail().getVasPlanDetail().getVasPlanName().isEmpty()) {
                layoutValueAddedService.setVisibility(View.VISIBLE);
                String vasPlan = transactionResponse.getVasPlanTransactionDetail().getVasPlanDetail().getVasPlanDescription() +
                        "\n" + transactionResponse.getVasPlanTransactionDetail().getVasPlanDetail().getVasPlanDescription2();
                txtValueAddedService.setText(vasPlan);
                emailMessage = emailMessage + "\nVALUE ADDED SERVICE : \n" + vasPlan + "\n";
            }
            //set the access number from either the service plan or the vas plan
            if (!transactionResponse.getServicePlanDetail().getServicePlanId().isEmpty() && !transactionResponse.getServicePlanDetail().getAccessNumber().isEmpty()) {
                // When the service plan has both an id and an access number, its number wins and
                // the VAS access number is not shown.
                layoutAccessNumber.setVisibility(View.VISIBLE);
                String access = transactionResponse.getServicePlanDetail().getAccessNumber();
                txtAccessNumber.setText(access);
                emailMessage = emailMessage + "\nACCESS NUMBER : \n" + access + "\n";
            } else if (!transactionResponse.getVasPlanTransactionDetail().getVasPlanDetail().getVasPlanId().isEmpty() && !transactionResponse.getVasPlanTransactionDetail().getVasPlanDetail().getAccessNumber().isEmpty()) {
                layoutAccessNumber.setVisibility(View.VISIBLE);
                String access = transactionResponse.getVasPlanTransactionDetail().getVasPlanDetail().getAccessNumber();
                txtAccessNumber.setText(access);
                emailMessage = emailMessage + "\nACCESS NUMBER : \n" + access + "\n";
            }

            // Only a positive reserve count is shown, and it is not added to the receipt.
            if (transactionResponse.getReserveCount() > 0) {
                layoutReserve.setVisibility(View.VISIBLE);
                txtReserve.setText(String.valueOf(transactionResponse.getReserveCount()));
            }

            String autoRefillEnabled;
            // The Yes/No string is built, but only "Yes" shows the row and adds a receipt line. A
            // "No" leaves both out.
            if (transactionResponse.isEnrolledInAutoRefill()) {
                autoRefillEnabled = "Yes";
            } else {
                autoRefillEnabled = "No";
            }

            if (autoRefillEnabled.equals("Yes")) {
                layoutAutoRefill.setVisibility(View.VISIBLE);
                txtAutoRefill.setText(autoRefillEnabled);
                emailMessage = emailMessage + "\nENROLLED IN AUTO REFILL: \n" + autoRefillEnabled + "\n";
            }

            // Each case shows either a service end date or a next refill date, then calls
            // formatPhoneNumber, which appends the phone or device line. Cases that show totals
            // call setTransactionAndPaymentDetails, which also overwrites the plan fields used for
            // the purchase event. A purchase type matching no case adds none of these rows.
            switch (purchaseType) {
                case "PurchasePinCard":
                    layoutServiceEndDate.setVisibility(View.VISIBLE);
                    txtServiceEndDate.setText(formatDate(transactionResponse.getServiceEndDate()));
                    // The receipt copies the text view rather than the raw value, so it gets the
                    // slash-formatted date. A date formatDate cannot parse becomes null, which the
                    // TextView shows as blank.
                    emailMessage = emailMessage + "\nSERVICE END DATE: \n" + txtServiceEndDate.getText() + "\n";
                    // PIN-card purchases show no total or card rows, so only the purchase-event
                    // fields are taken from the service plan here.
                    transPlanName = transactionResponse.getServicePlanDetail().getServicePlanName();
                    transPlanId = transactionResponse.getServicePlanDetail().getServicePlanId();
                    transPlanPrice = transactionResponse.getTransactionDetail().getTransactionTotal();
                    formatPhoneNumber();
                    break;

                case "PurchaseReUpCC":
                case "PurchaseActivation":
                    layoutServiceEndDate.setVisibility(View.VISIBLE);
                    txtServiceEndDate.setText(formatDate(transactionResponse.getServiceEndDate()));
                    emailMessage = emailMessage + "\nSERVICE END DATE: \n" + txtServiceEndDate.getText() + "\n";
                    setTransactionAndPaymentDetails();
                    formatPhoneNumber();
                    break;

                case "PurchaseReUpGuest":
                    layoutServiceEndDate.setVisibility(View.VISIBLE);
                    txtServiceEndDate.setText(formatDate(transactionResponse.getServiceEndDate()));
                    emailMessage = emailMessage + "\nSERVICE END DATE: \n" + txtServiceEndDate.getText() + "\n";
                    setTransactionAndPaymentDetails();
                    // The heading is set before formatPhoneNumber on purpose. If there is no
                    // ten-digit number, that call replaces it with the device-name heading.
                    nicknameHeading.setText(getResources().getText(R.string.phone_no));
                    formatPhoneNumber();
                    break;

                case "PurchaseReserve":
                    layoutServiceEndDate.setVisibility(View.VISIBLE);
                    txtServiceEndDate.setText(formatDate(transactionResponse.getServiceEndDate()));
                    emailMessage = emailMessage + "\nSERVICE END DATE: \n" + txtServiceEndDate.getText() + "\n";
                    formatPhoneNumber();
                    transPlanName = transactionResponse.getServicePlanDetail().getServicePlanName();
                    transPlanId = transactionResponse.getServicePlanDetail().getServicePlanId();
                    transPlanPrice = transactionResponse.getTransactionDetail().getTransactionTotal();
                    break;
                // The plan fields are set first. When enrollmentServiceType is true,
                // setTransactionAndPaymentDetails may replace them, picking the VAS plan if the
                // service plan id is empty.
                case "PurchaseEnrollReUp":
                case "PurchaseActivationEnroll":
                    layoutNextRefillDate.setVisibility(View.VISIBLE);
                    txtNextRefillDate.setText(formatDate(transactionResponse.getNextPaymentDate()));
                    emailMessage = emailMessage + "\nNEXT PAYMENT DATE: \n" + txtNextRefillDate.getText() + "\n";
                    formatPhoneNumber();
                    transPlanName = transactionResponse.getServicePlanDetail().getServicePlanName();
                    transPlanId = transactionResponse.getServicePlanDetail().getServicePlanId();
                    transPlanPrice = transactionResponse.getTransactionDetail().getTransactionTotal();
                    if (enrollmentServiceType) {
                        setTransactionAndPaymentDetails();
                    }
                    break;

                // Unlike the enroll cases, this case leaves the purchase-event fields unset unless
                // enrollmentServiceType is true, so otherwise the event carries price 0 and null
                // name and id.
                case "PurchaseManageReUp":
                    layoutNextRefillDate.setVisibility(View.VISIBLE);
                    txtNextRefillDate.setText(formatDate(transactionResponse.getNextPaymentDate()));
                    emailMessage = emailMessage + "\nNEXT PAYMENT DATE: \n" + txtNextRefillDate.getText() + "\n";
                    formatPhoneNumber();
                    if (enrollmentServiceType) {
                        setTransactionAndPaymentDetails();
                    }
                    break;

                case "PurchasePhoneProtection":
                    layoutServiceEndDate.setVisibility(View.VISIBLE);
                    txtServiceEndDate.setText(formatDate(transactionResponse.getServiceEndDate()));
                    emailMessage = emailMessage + "\nSERVICE END DATE: \n" + txtServiceEndDate.getText() + "\n";
                    setTransactionAndPaymentDetails();
                    formatPhoneNumber();
                    break;
            }

            // The nickname block appears only for a non-null, non-empty nickname. Each link of the
            // chain is null-checked before use.
            if(transactionResponse.getDeviceDetail()!=null && transactionResponse.getDeviceDetail().getDeviceNickName()!=null &&  !transactionResponse.getDeviceDetail().getDeviceNickName().isEmpty()){
                rootView.findViewById(R.id.nicknameinformation).setVisibility(View.VISIBLE);
                TextView tv = rootView.findViewById(R.id.device_nick_summary_text);
                tv.setText(transactionResponse.getDeviceDetail().getDeviceNickName());
            }

        } else if (dynamicTransactionDetails != null) {
            // Only the confirmation message is loaded on this path. The transaction-message
            // WebView is left as the layout defines it.
            confirmationMessage.loadData(dynamicTransactionDetails.getConfirmationMsg(), "text/html", "utf-8");

            deviceNickNameTop.setText(CommonUIUtilities.setDeviceNickName(nickName, simMdn, esn));
            String transactionSummaryPlanName;
            if (purchaseType.equals("PurchasePhoneProtection")) {
                transactionSummaryPlanName = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanName();
            } else {
                transactionSummaryPlanName = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanDescription() +
                        "\n" + dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanDescription2();
            }
            // As in the summary branch, the plan row depends on the plan id, and the
            // phone-protection choice between name and descriptions is made above.
            if (!dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanId().isEmpty()) {
                layoutPlan.setVisibility(View.VISIBLE);
                txtPlanName.setText(transactionSummaryPlanName);
                emailMessage = emailMessage + "\nPLAN : \n" + transactionSummaryPlanName + "\n";
            }
            if (!dynamicTransactionDetails.getVasPlanDetails().getPlanDetails().getPlanName().isEmpty()) {
                layoutValueAddedService.setVisibility(View.VISIBLE);
                String vasPlan = dynamicTransactionDetails.getVasPlanDetails().getPlanDetails().getPlanDescription() +
                        "\n" + dynamicTransactionDetails.getVasPlanDetails().getPlanDetails().getPlanDescription2();
                txtValueAddedService.setText(vasPlan);
                emailMessage = emailMessage + "\nVALUE ADDED SERVICE : \n" + vasPlan + "\n";
            }

            // Here the service-plan access number is also null-checked before isEmpty. The VAS
            // fallback that follows calls isEmpty on its number directly.
            if (!dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanId().isEmpty() && dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getAccessNumber() != null
                    && !dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getAccessNumber().isEmpty()) {
                layoutAccessNumber.setVisibility(View.VISIBLE);
                String access = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getAccessNumber();
                txtAccessNumber.setText(access);
                emailMessage = emailMessage + "\nACCESS NUMBER : \n" + access + "\n";
            } else if (!dynamicTransactionDetails.getVasPlanDetails().getPlanDetails().getPlanId().isEmpty() && !dynamicTransactionDetails.getVasPlanDetails().getPlanDetails().getAccessNumber().isEmpty()) {
                layoutAccessNumber.setVisibility(View.VISIBLE);
                String access = dynamicTransactionDetails.getVasPlanDetails().getPlanDetails().getAccessNumber();
                txtAccessNumber.setText(access);
                emailMessage = emailMessage + "\nACCESS NUMBER : \n" + access + "\n";
            }

            // The count arrives as a string. A non-numeric value makes parseInt throw
            // NumberFormatException, which ends view creation.
            int reserveCount = Integer.parseInt(dynamicTransactionDetails.getReserveCount());
            if (reserveCount > 0) {
                layoutReserve.setVisibility(View.VISIBLE);
                txtReserve.setText(String.valueOf(reserveCount));
            }

            String autoRefillEnabled;
            if (dynamicTransactionDetails.isEnrolledInAutoRefill()) {
                autoRefillEnabled = "Yes";
            } else {
                autoRefillEnabled = "No";
            }

            if (autoRefillEnabled.equals("Yes")) {
                layoutAutoRefill.setVisibility(View.VISIBLE);
                txtAutoRefill.setText(autoRefillEnabled);
                emailMessage = emailMessage + "\nENROLLED IN AUTO REFILL: \n" + autoRefillEnabled + "\n";
            }
            switch (purchaseType) {
                case "PurchasePinCard":
                    layoutServiceEndDate.setVisibility(View.VISIBLE);
                    txtServiceEndDate.setText(formatDate(dynamicTransactionDetails.getServiceEndDate()));
                    emailMessage = emailMessage + "\nSERVICE END DATE: \n" + txtServiceEndDate.getText() + "\n";
                    transPlanName = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanName();
                    transPlanId = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanId();
                    // The total arrives as a string and is parsed to a double for the purchase
                    // event. For example "19.99" gives 19.99, and non-numeric text throws
                    // NumberFormatException.
                    transPlanPrice = Double.parseDouble(dynamicTransactionDetails.getServicePlanDetails().getTrasactionInfo().getTransactionTotal());
                    formatPhoneNumber();
                    break;
                case "PurchaseReUpCC":
                case "PurchaseActivation":
                    layoutServiceEndDate.setVisibility(View.VISIBLE);
                    txtServiceEndDate.setText(formatDate(dynamicTransactionDetails.getServiceEndDate()));
                    emailMessage = emailMessage + "\nSERVICE END DATE: \n" + txtServiceEndDate.getText() + "\n";
                    setTransactionAndPaymentDetailsGuestPurchase();
                    formatPhoneNumber();
                    break;
                case "PurchaseReUpGuest":
                    layoutServiceEndDate.setVisibility(View.VISIBLE);
                    txtServiceEndDate.setText(formatDate(dynamicTransactionDetails.getServiceEndDate()));
                    emailMessage = emailMessage + "\nSERVICE END DATE: \n" + txtServiceEndDate.getText() + "\n";
                    setTransactionAndPaymentDetailsGuestPurchase();
                    nicknameHeading.setText(getResources().getText(R.string.phone_no));
                    formatPhoneNumber();
                    break;

                case "PurchaseReserve":
                    layoutServiceEndDate.setVisibility(View.VISIBLE);
                    txtServiceEndDate.setText(formatDate(dynamicTransactionDetails.getServiceEndDate()));
                    emailMessage = emailMessage + "\nSERVICE END DATE: \n" + txtServiceEndDate.getText() + "\n";
                    transPlanName = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanName();
                    transPlanId = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanId();
                    transPlanPrice = Double.parseDouble(dynamicTransactionDetails.getServicePlanDetails().getTrasactionInfo().getTransactionTotal());
                    formatPhoneNumber();
                    break;
                case "PurchaseEnrollReUp":
                case "PurchaseActivationEnroll":
                    layoutNextRefillDate.setVisibility(View.VISIBLE);
                    // On this path the receipt line takes txtNextRefillDate's current text, since
                    // no date is written into that view before the append.
                    emailMessage = emailMessage + "\nNEXT PAYMENT DATE: \n" + txtNextRefillDate.getText() + "\n";
                    formatPhoneNumber();
                    transPlanName = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanName();
                    transPlanId = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanId();
                    transPlanPrice = Double.parseDouble(dynamicTransactionDetails.getServicePlanDetails().getTrasactionInfo().getTransactionTotal());
                    if (enrollmentServiceType) {
                        setTransactionAndPaymentDetailsGuestPurchase();
                    }
                    break;

                case "PurchaseManageReUp":
                    layoutNextRefillDate.setVisibility(View.VISIBLE);
                    emailMessage = emailMessage + "\nNEXT PAYMENT DATE: \n" + txtNextRefillDate.getText() + "\n";
                    formatPhoneNumber();
                    transPlanName = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanName();
                    transPlanId = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanId();
                    transPlanPrice = Double.parseDouble(dynamicTransactionDetails.getServicePlanDetails().getTrasactionInfo().getTransactionTotal());
                    if (enrollmentServiceType) {
                        setTransactionAndPaymentDetailsGuestPurchase();
                    }
                    break;

                case "PurchasePhoneProtection":
                    layoutServiceEndDate.setVisibility(View.VISIBLE);
                    txtServiceEndDate.setText(formatDate(dynamicTransactionDetails.getServiceEndDate()));
                    emailMessage = emailMessage + "\nSERVICE END DATE: \n" + txtServiceEndDate.getText() + "\n";
                    setTransactionAndPaymentDetailsGuestPurchase();
                    formatPhoneNumber();
                    break;
            }

            // The nickname block follows the same null and empty checks as the summary branch,
            // against the dynamic device details.
            if(dynamicTransactionDetails.getDeviceDetails()!=null && dynamicTransactionDetails.getDeviceDetails().getDeviceNickname()!=null &&  !dynamicTransactionDetails.getDeviceDetails().getDeviceNickname().isEmpty()){
                rootView.findViewById(R.id.nicknameinformation).setVisibility(View.VISIBLE);
                TextView tv = rootView.findViewById(R.id.device_nick_summary_text);
                tv.setText(dynamicTransactionDetails.getDeviceDetails().getDeviceNickname());
            }
        }

        // The event is logged only after the branches, because they fill transPlanPrice,
        // transPlanName and transPlanId. The price goes through BigDecimal.valueOf, so 19.99 is
        // sent as 19.99 rather than as its binary expansion, and the currency is always US
        // dollars.
        Answers.getInstance().logPurchase(new PurchaseEvent().putItemPrice(BigDecimal.valueOf(transPlanPrice)).putCurrency(Currency.getInstance("USD")).putItemName(transPlanName).putItemType(purchaseType)
                .putItemId(transPlanId).putSuccess(true));
        return rootView;
    }

    /**
     * Reveals the total, card and transaction-id rows and fills them from the summary response,
     * then appends the matching receipt blocks. It reads transactionResponse and the view fields,
     * so it runs only from onCreateView after the views are bound.
     */
    private void setTransactionAndPaymentDetails() {
        layoutTotal.setVisibility(View.VISIBLE);
        layoutCC.setVisibility(View.VISIBLE);
        layoutTransactionId.setVisibility(View.VISIBLE);
        // Totals always get two decimals: 25 shows as "25.00" and 19.999 as "20.00", using
        // DecimalFormat's default half-even rounding.
        DecimalFormat df = new DecimalFormat("0.00");
        // When both a service plan and a VAS plan are present, totals and transaction ids appear
        // as two lines, service plan first, e.g. "$25.00\n$5.00". The purchase event still uses
        // only the service plan.
        if (!transactionResponse.getServicePlanDetail().getServicePlanId().isEmpty() && !transactionResponse.getVasPlanTransactionDetail().getVasPlanDetail().getVasPlanId().isEmpty()) {
            String total = "$" + df.format(transactionResponse.getTransactionDetail().getTransactionTotal()) + "\n" + "$" + df.format(transactionResponse.getVasPlanTransactionDetail().getVasTransactionDetail().getTransactionTotal());
            txtTotal.setText(total);
            transPlanName = transactionResponse.getServicePlanDetail().getServicePlanName();
            transPlanId = transactionResponse.getServicePlanDetail().getServicePlanId();
            transPlanPrice = transactionResponse.getTransactionDetail().getTransactionTotal();
            String transactionId = transactionResponse.getTransactionDetail().getTransactionId() + "\n" + transactionResponse.getVasPlanTransactionDetail().getVasTransactionDetail().getTransactionId();
            txtTransactionId.setText(transactionId);
        } else if (!transactionResponse.getServicePlanDetail().getServicePlanId().isEmpty()) {
            String totalAmount = "$" + df.format(transactionResponse.getTransactionDetail().getTransactionTotal());
            txtTotal.setText(totalAmount);
            transPlanName = transactionResponse.getServicePlanDetail().getServicePlanName();
            transPlanId = transactionResponse.getServicePlanDetail().getServicePlanId();
            transPlanPrice = transactionResponse.getTransactionDetail().getTransactionTotal();
            txtTransactionId.setText(transactionResponse.getTransactionDetail().getTransactionId());
        } else if (!transactionResponse.getVasPlanTransactionDetail().getVasPlanDetail().getVasPlanId().isEmpty()) {
            String total = "$" + df.format(transactionResponse.getVasPlanTransactionDetail().getVasTransactionDetail().getTransactionTotal());
            txtTotal.setText(total);
            transPlanName = transactionResponse.getVasPlanTransactionDetail().getVasPlanDetail().getVasPlanName();
            transPlanId = transactionResponse.getVasPlanTransactionDetail().getVasPlanDetail().getVasPlanId();
            transPlanPrice = transactionResponse.getVasPlanTransactionDetail().getVasTransactionDetail().getTransactionTotal();
            txtTransactionId.setText(transactionResponse.getVasPlanTransactionDetail().getVasTransactionDetail().getTransactionId());
        }
        // The receipt copies whatever the two views now show, so it matches the screen in every
        // branch above.
        emailMessage = emailMessage + "\nTRANSACTION TOTAL : \n" + txtTotal.getText() + "\n\nTRANSACTION ID : \n" + txtTransactionId.getText() + "\n";
        String ccPartialNumber = transactionResponse.getPaymentSourceDetail().getPaymentSourceNumberMask();
        txtCC1.setText(transactionResponse.getPaymentSourceDetail().getPaymentSourceNickName());
        // The masked card number must hold at least four characters, because only its last four
        // are kept. For a twelve-character mask ending in 1234, substring(8) yields "1234", and
        // the label becomes the card type, the "ending in" string, then those digits.
        String ccCardType = transactionResponse.getPaymentSourceDetail().getPaymentSourceType() + getResources().getString(R.string.ending_in) + ccPartialNumber.substring(ccPartialNumber.length() - 4);
        txtCC2.setText(ccCardType);
        emailMessage = emailMessage + "\nCREDIT CARD PAYMENT : \n" + txtCC1.getText() + "\n" + txtCC2.getText() + "\n";
    }

    /**
     * Does the same job as setTransactionAndPaymentDetails for the dynamic details. Totals arrive
     * as strings, and only the two-plan case parses and reformats them.
     */
    private void setTransactionAndPaymentDetailsGuestPurchase() {
        layoutTotal.setVisibility(View.VISIBLE);
        layoutCC.setVisibility(View.VISIBLE);
        layoutTransactionId.setVisibility(View.VISIBLE);

        DecimalFormat df = new DecimalFormat("0.00");
        if (!dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanId().isEmpty() && !dynamicTransactionDetails.getVasPlanDetails().getPlanDetails().getPlanId().isEmpty()) {
            String total = "$" + df.format(Double.parseDouble(dynamicTransactionDetails.getServicePlanDetails().getTrasactionInfo().getTransactionTotal())) + "\n" + "$" + df.format(Double.parseDouble(dynamicTransactionDetails.getVasPlanDetails().getTrasactionInfo().getTransactionTotal()));
            txtTotal.setText(total);
            String transactionId = dynamicTransactionDetails.getServicePlanDetails().getTrasactionInfo().getTransactionId() + "\n" + dynamicTransactionDetails.getVasPlanDetails().getTrasactionInfo().getTransactionId();
            txtTransactionId.setText(transactionId);
            transPlanName = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanName();
            transPlanId = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanId();
            transPlanPrice = Double.parseDouble(dynamicTransactionDetails.getServicePlanDetails().getTrasactionInfo().getTransactionTotal());
        } else if (!dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanId().isEmpty()) {
            // The single-plan total is shown as received, with a "$" prefix only. A total of "25"
            // shows as "$25", while the two-plan case above would show "$25.00".
            String totalAmount = "$" + dynamicTransactionDetails.getServicePlanDetails().getTrasactionInfo().getTransactionTotal();
            txtTotal.setText(totalAmount);
            txtTransactionId.setText(dynamicTransactionDetails.getServicePlanDetails().getTrasactionInfo().getTransactionId());
            transPlanName = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanName();
            transPlanId = dynamicTransactionDetails.getServicePlanDetails().getPlanDetails().getPlanId();
            transPlanPrice = Double.parseDouble(dynamicTransactionDetails.getServicePlanDetails().getTrasactionInfo().getTransactionTotal());
        } else if (!dynamicTransactionDetails.getVasPlanDetails().getTrasactionInfo().getTransactionId().isEmpty()) {
            String total = "$" + dynamicTransactionDetails.getVasPlanDetails().getTrasactionInfo().getTransactionTotal();
            txtTotal.setText(total);
            txtTransactionId.setText(dynamicTransactionDetails.getVasPlanDetails().getTrasactionInfo().getTransactionId());
            transPlanName = dynamicTransactionDetails.getVasPlanDetails().getPlanDetails().getPlanName();
            transPlanId = dynamicTransactionDetails.getVasPlanDetails().getPlanDetails().getPlanId();
            transPlanPrice = Double.parseDouble(dynamicTransactionDetails.getVasPlanDetails().getTrasactionInfo().getTransactionTotal());
        }
        emailMessage = emailMessage + "\nTRANSACTION TOTAL : \n" + txtTotal.getText() + "\n\nTRANSACTION ID : \n" + txtTransactionId.getText() + "\n";
        String ccPartialNumber = dynamicTransactionDetails.getPaymentSourceDetails().getMaskedCardNumber();
        // The same last-four rule applies: the masked number needs at least four characters. Here
        // only the card-type line is written, and txtCC1 is left as the layout set it.
        String ccCardType = dynamicTransactionDetails.getPaymentSourceDetails().getCardType() + getResources().getString(R.string.ending_in) + ccPartialNumber.substring(ccPartialNumber.length() - 4);
        txtCC2.setText(ccCardType);
        emailMessage = emailMessage + "\nCREDIT CARD PAYMENT : \n" + txtCC1.getText() + "\n" + txtCC2.getText() + "\n";
    }

    /**
     * Turns a date from month-day-year with dashes into the same order with slashes. Unparseable
     * input is caught, so the method returns null instead of throwing.
     */
    private String formatDate(String dateToBeFormatted) {

        // SimpleDateFormat is lenient by default, so out-of-range fields such as a month of 13
        // roll over into the next year instead of failing to parse.
        SimpleDateFormat F1 = new SimpleDateFormat("MM-dd-yyyy");
        SimpleDateFormat F2 = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = null;

        try {
            Date MyDate = F1.parse(dateToBeFormatted);
            formattedDate = F2.format(MyDate);

        } catch (ParseException e) {
        }

        return formattedDate;
    }

    /**
     * Writes the device line under the nickname heading and appends it to the receipt. It reads
     * whichever response onCreateView used, so callers in either branch get the matching device
     * details.
     */
    private void formatPhoneNumber() {

        // Resetting first means that if neither response is set, the view is cleared rather than
        // keeping old text.
        displayMinEsn = "";
        if (transactionResponse != null) {
            String mdn = transactionResponse.getDeviceDetail().getMin();
            String esn = transactionResponse.getDeviceDetail().getEsn();
            // Only a ten-character MIN is reformatted. For example "1234567890" becomes
            // "(123)456-7890" through the splits at indexes 3 and 6.
            if (!mdn.isEmpty() && mdn.length() == 10) {
                //create display min from mdn
                displayMinEsn = "(" + mdn.substring(0, 3) + ")" + mdn.substring(3, 6) + "-" + mdn.substring(6);
                emailMessage = emailMessage + "\nPHONE NUMBER : \n" + displayMinEsn + "\n";
            } else {
                //no usable min, show the esn instead
                nicknameHeading.setText(getResources().getString(R.string.device_name));
                displayMinEsn = esn;
                emailMessage = emailMessage + "\nDEVICE NUMBER : \n" + displayMinEsn + "\n";
            }
        } else if (dynamicTransactionDetails != null) {
            String mdn = dynamicTransactionDetails.getDeviceDetails().getMin();
            String esn = dynamicTransactionDetails.getDeviceDetails().getEsn();
            // The same ten-character rule and formatting as above, applied to the dynamic device
            // details.
            if (!mdn.isEmpty() && mdn.length() == 10) {
                //create display min from mdn
                displayMinEsn = "(" + mdn.substring(0, 3) + ")" + mdn.substring(3, 6) + "-" + mdn.substring(6);
                emailMessage = emailMessage + "\nPHONE NUMBER : \n" + displayMinEsn + "\n";
            } else {
                //no usable min, show the esn instead
                nicknameHeading.setText(getResources().getString(R.string.device_name));
                displayMinEsn = esn;
                emailMessage = emailMessage + "\nDEVICE NUMBER : \n" + displayMinEsn + "\n";
            }
        }
        txtDeviceNickName.setText(displayMinEsn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens an email app with the receipt built during onCreateView. The fragment must be
     * attached, because it reads resources and starts an activity.
     */
    public void sendEmail() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
        // The subject carries today's date in month-day-year with dashes, the same pattern
        // formatDate accepts as input.
        String currentDate = df.format(c.getTime());

        // ACTION_SENDTO with a URI built from the scheme in R.string.emailTo and an empty body
        // part limits the chooser to apps that handle that scheme. The recipient comes from
        // EXTRA_EMAIL.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(getResources().getString(R.string.emailTo), "", null));
        // The recipient is the stored temporary username from GlobalLibraryValues, passed as a
        // one-element array because EXTRA_EMAIL expects an array of addresses.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{GlobalLibraryValues.getTempUsername()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Summary Details on " + currentDate);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessage);
        startActivity(emailIntent);
    }

}
