/*
 * Shows the details of the handset protection program a device is enrolled in, fetched from a
 * server by MDN and ESN. onCreate reads the device identifiers from the launching intent, binds
 * the views, turns the service phone number into a tappable link, wires the claim button to a web
 * view, and only then starts the request. The inner listener stops the progress dialog and either
 * fills the text views from the parsed JSON or shows an error dialog that uses the shared home
 * listener. Tapping the number goes through a runtime CALL_PHONE permission check, and the
 * permission callback either places the call or shows a toast.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseHandsetProtectionEnrolledProgram;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.GetHandsetProtectionEnrolledProgramRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.text.DecimalFormat;

public class ProtectPhoneProgramEnrolledActivity extends BaseUIActivity {
    /**
     * Restored in onCreate from the "savedProfile" entry and written back in onSaveInstanceState;
     * the request listener fills the views directly from the response and does not read this
     * field.
     */
    public ResponseHandsetProtectionEnrolledProgram.EnrolledProtectionProgram enrolledProgramInfo;
    private String deviceNickName;
    private String simMdn;
    private String esn;
    private String serviceNumber;

    private TextView contractNumber;
    private TextView protectionPlan;
    private TextView enrollmentData;
    private TextView nextChargeDate;
    private TextView deductible;
    private TextView serviceLink;
    private Button claimButton;

    /**
     * Created by performEnrolledProtectionProgram and stopped by both listener callbacks, so the
     * request must be started through that method for the callbacks to find it set.
     */
    CustomProgressDialog pd;

    /**
     * Shared by every error dialog on this screen. The left/negative action opens HomeActivity
     * with FLAG_ACTIVITY_CLEAR_TOP, which, when HomeActivity is already in the back stack, removes
     * the activities above it, including this one; the right/positive action only dismisses the
     * dialog.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent goHome = new Intent(BaseUIActivity.context, HomeActivity.class);
            goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goHome);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on a first launch, so the field is only restored when the
        // activity is recreated.
        if (savedInstanceState != null) {
            enrolledProgramInfo = (ResponseHandsetProtectionEnrolledProgram.EnrolledProtectionProgram) savedInstanceState.getParcelable("savedProfile");
        }
        setContentView(R.layout.activity_easyexchange_enrolled_info);
        setActionBarToolBar(getResources().getString(R.string.protect_your_phone_enrolled_title));

        // The launching intent must carry extras; getExtras() returns null otherwise and the next
        // line would throw. The keys "Nickname", "Min" and "Esn" are matched case-sensitively.
        Bundle extras = getIntent().getExtras();
        deviceNickName = extras.getString("Nickname");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        contractNumber = (TextView) findViewById(R.id.tv_contractNumber);
        protectionPlan = (TextView)findViewById(R.id.tv_protectionPlan);
        enrollmentData = (TextView)findViewById(R.id.tv_enrollmentData);
        nextChargeDate = (TextView)findViewById(R.id.tv_nextChangeDate);
        deductible = (TextView)findViewById(R.id.tv_deductible);
        serviceLink = (TextView)findViewById(R.id.tv_enrolledprogram_servicelink);


        // Read once here and reused later by makePhoneCall to build the tel: URI, so both the link
        // text and the dialed number come from the same value.
        serviceNumber = CommonUIGlobalValues.getMyServicePlanPhoneNumber();
        // Html.fromHtml turns the <u> tag into an UnderlineSpan, which the loop below looks for.
        // For example, if the prefix resource were "Call" and the number "611", the text "Call
        // <u>611</u>." becomes "Call 611." with an underline over characters 5 to 8.
        String text = getResources().getString(R.string.enrolledPhoneProtectionServiceLink) + " <u>" + serviceNumber + "</u>.";
        Spanned htmlText= Html.fromHtml(text);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlText);
        UnderlineSpan[] underlines = strBuilder.getSpans(0, htmlText.length(), UnderlineSpan.class);
        // Each underline gets a ClickableSpan over the same range and with the same flags, so only
        // the underlined number responds to taps. Any <u> tag inside the resource string itself
        // would also become clickable.
        for(UnderlineSpan span : underlines)
        {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);

            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    //Perform phone call from here
                    checkPermissionForPhone();

                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
        }
        // LinkMovementMethod is what routes touch events to ClickableSpan; without it, onClick on
        // the span never fires.
        serviceLink.setText(strBuilder);
        serviceLink.setLinksClickable(true);
        serviceLink.setMovementMethod(LinkMovementMethod.getInstance());

        claimButton = (Button)findViewById(R.id.closeButton);
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys are literal strings, one of them containing spaces ("web view
                // url"), and must be spelled exactly as written here. PARENT_CLASS carries the
                // class name of the object held in the base class's context field.
                Intent goWebViewPage = new Intent(context, WebViewActivity.class);
                goWebViewPage.putExtra("PARENT_CLASS", context.getClass().getName());
                goWebViewPage.putExtra("Title", getResources().getString(R.string.protect_your_phone_enrolled_title));
                goWebViewPage.putExtra("web view url", CommonUIGlobalValues.getMyServicePlanLink());
                goWebViewPage.putExtra("WEBVIEW_ACTIONBAR", true);
                startActivity(goWebViewPage);


            }
        });

        // Started last because the listener writes into the text views bound above.
        performEnrolledProtectionProgram(simMdn, esn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is forwarded to onActivityResultR02; every result still passes
        // through super first.
        if (requestCode==1){
            onActivityResultR02(resultCode, data);
        }
    }

    /**
     * Request code for the CALL_PHONE permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0;

    /**
     * Checks the permission again before starting ACTION_CALL, which places the call without a
     * dialer confirmation and needs CALL_PHONE; when the permission is missing, nothing happens
     * and no message is shown.
     */
    private void makePhoneCall(){
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + serviceNumber));
        int permssionCheck = ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.CALL_PHONE);

        if (permssionCheck == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    /**
     * When the permission is missing, it asks for it, and the answer arrives asynchronously in
     * onRequestPermissionsResult, which then places the call; when it is already granted, it calls
     * makePhoneCall at once.
     */
    public void checkPermissionForPhone() {

        if (ActivityCompat.checkSelfPermission(this.context,
                android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS = {android.Manifest.permission.CALL_PHONE};

            ActivityCompat.requestPermissions(this, PERMISSIONS,
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        }
        else{
            makePhoneCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Permission Granted");
                    makePhoneCall();

                } else {
                    Log.e("Permission", "Permission Denied");
                    CustomToast.toastNow(this, "Permission Denied ! Enable Permission in the Settings to make the Phone Call", true);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * putParcelable accepts null, so if enrolledProgramInfo was never set, the restore in onCreate
     * simply yields null again.
     */
    @Override
    public void onSaveInstanceState( Bundle savedInstanceState ) {
        super.onSaveInstanceState( savedInstanceState );
        savedInstanceState.putParcelable( "savedProfile", enrolledProgramInfo );
    }

    /**
     * Logs both identifiers through tfLogger, shows a progress dialog, and queues the request at
     * priority 50 with a null retry policy, so no retry policy is attached to it.
     */
    private void performEnrolledProtectionProgram(String mdn, String esn) {
        tfLogger.add(getClass().toString(), "performEnrolledProtectionProgram", "esn: " + esn+" min: "+mdn);
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        GetHandsetProtectionEnrolledProgramRequest request = new GetHandsetProtectionEnrolledProgramRequest(mdn, esn);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new EnrolledProtectionProgramListener());
    }
    /**
     * Typed to String: the service returns the raw body, and the JSON is parsed here rather than
     * by the request.
     */
    private class EnrolledProtectionProgramListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            // requestFailureExceptionCheck maps the exception to a code. Codes of -10 or lower
            // show no dialog, -1 is replaced by 90015, and any other code is shown as is; for
            // example, -1 gives a 90015 dialog, -5 a -5 dialog, and -10 nothing.
            int errorCode = requestFailureExceptionCheck(spiceException);
            if (errorCode > -10) {
                if (errorCode == -1)
                    errorCode = 90015;
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(errorCode, null,
                        getResources().getString(R.string.ok), null);
                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(errorDialog, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String content) {
            pd.stopCustomProgressDialog();
            // A null body shows the 90014 dialog and also marks the global credit card list as not
            // valid.
            if (content == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                CommonUIGlobalValues.setCreditCardListValid(false);
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(errorDialog, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + content);
                ObjectMapper mapper = new ObjectMapper();
                // With unknown properties allowed, extra fields sent by the server are ignored
                // instead of making readValue throw.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseHandsetProtectionEnrolledProgram responseEnrolledProtectionProgram = mapper.readValue(content, ResponseHandsetProtectionEnrolledProgram.class);
                    // A null common block or response type throws here, and the exception is
                    // handled by the catch below.
                    if (responseEnrolledProtectionProgram.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseEnrolledProtectionProgram.validateEnrolledProgramInfo();
                        contractNumber.setText(responseEnrolledProtectionProgram.getResponse().getContractNumber());
                        protectionPlan.setText(responseEnrolledProtectionProgram.getResponse().getProgramName());
                        enrollmentData.setText(responseEnrolledProtectionProgram.getResponse().getEnrollmentDate());
                        nextChargeDate.setText(responseEnrolledProtectionProgram.getResponse().getNextChargeDate());
                        // The whole next-charge row is hidden when the date is empty. A null date
                        // throws instead, which reaches the catch after the earlier text views
                        // have already been filled.
                        if(responseEnrolledProtectionProgram.getResponse().getNextChargeDate().equals("") || responseEnrolledProtectionProgram.getResponse().getNextChargeDate().isEmpty()){
                            LinearLayout nextChangeDateLayout = (LinearLayout)findViewById(R.id.nextChargeDateLayout);
                            nextChangeDateLayout.setVisibility(View.GONE);
                        }
                        // "0.00" always prints two decimals and at least one integer digit: 25
                        // becomes "25.00", 0.5 becomes "0.50" and 99.999 becomes "100.00".
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        deductible.setText(decimalFormat.format(responseEnrolledProtectionProgram.getResponse().getDeductibleAmount()));
                    } else {
                        // A non-numeric response code makes parseInt throw NumberFormatException,
                        // which is handled by the catch below.
                        int responseCode = Integer.parseInt(responseEnrolledProtectionProgram.getCommon().getResponseCode());
                        switch (responseCode) {
                            // Codes 10100 and 13102 are handled the same way: the server
                            // description is shown and the OK label goes in the fourth constructor
                            // argument with a null third, the reverse of the default branch and
                            // the failure dialogs.
                            case 10100: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseEnrolledProtectionProgram.getCommon().getResponseDescription(), null,
                                        getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            }
                            case 13102: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseEnrolledProtectionProgram.getCommon().getResponseDescription(), null,
                                        getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            }
                            // Any other code shows the server description, with the OK label in
                            // the third argument as in the failure dialogs.
                            default: {
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseEnrolledProtectionProgram.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception from parsing or filling the views ends here: the 90014
                    // "Invalid Response" dialog is shown, then the exception text, the output of
                    // AESHelper.encrypt for the body rather than the body itself, and the
                    // exception are passed to MyAccountCrashlytics.
                    tfLogger.add(getClass().toString(), "onRequestSuccess", ex.toString());
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(errorDialog, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), ex.toString());
                    String Enresult = AESHelper.encrypt(content);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(ex);
                }
            }
        }
    }
}
