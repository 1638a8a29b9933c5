/*
 * Shows a device's reward points and, when the device has benefits, fetches and lists its upgrade
 * vouchers; tapping a voucher fetches a token and opens its redemption URL. onCreate reads the
 * number, nickname and reward Bundle from the launching Intent, fills the header and progress bar,
 * and sends the upgrade-plans request only when hasBenefits is true. UpgradePlansListener parses
 * the JSON reply and, on success, fills the voucher map and id list before it builds the list
 * adapter. The row click handler then reads those two collections by position. Both requests share
 * the pd progress dialog field and the errorListener for their error dialogs. Failures show an
 * error dialog, except response code 12900 and failure codes at or below -10.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.RewardsListAdapter;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseUpgradePlans;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseVoucherToken;
import com.selnonia.generic.myaccountlibrary.restrequest.UpgradePlansRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.VoucherTokenRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UpgradePlansActivity extends BaseUIActivity
{
    /**
     * Progress dialog shared by both requests: each perform method replaces it with a new one, and
     * each listener stops whichever one the field holds when the reply arrives.
     */
    private CustomProgressDialog pd;
    TextView tv_totalPoints;
    TextView tv_pointsEarned;
    private String deviceMin;
    private TextView simMdnMinTextView;
    private TextView simMdnNickNameTextView;
    private TextView termsTextView;
    private String deviceNickName;
    private TextView dateLine1, dateLine2;
    private Button moreInfoBtn;
    ListView rewardsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_plans);
        setActionBarToolBar(getResources().getString(R.string.upgrade_plans));

        //1. Get the device number and nickname
        Intent intent = getIntent();
        // Phone number passed by the launching screen; it is also the key sent with the
        // upgrade-plans request.
        deviceMin = intent.getStringExtra("Min");
        // Needs at least six characters, or substring throws; for example 5551234567 becomes
        // "(555) 123-4567".
        String format_min = "(" + deviceMin.substring(0, 3) + ") " + deviceMin.substring(3, 6) + "-" + deviceMin.substring(6);
        deviceNickName = intent.getStringExtra("Nickname");

        //2. Look up the views
        rewardsList = (ListView)findViewById(R.id.rewardList);
        moreInfoBtn = (Button) findViewById(R.id.btn_more_info);
        tv_pointsEarned = (TextView) findViewById(R.id.points_earned);
        tv_totalPoints =  (TextView) findViewById(R.id.trail_3);
        dateLine1 = (TextView) findViewById(R.id.points_accrued_label);
        dateLine2 = (TextView) findViewById(R.id.points_accrued_date);
        // The "points accrued as of" label and date stay hidden until a successful upgrade-plans
        // reply makes parseResponse show them with today's date.
        dateLine1.setVisibility(View.INVISIBLE);
        dateLine2.setVisibility(View.INVISIBLE);

        // When this Bundle is absent, the points views keep their layout defaults and no request
        // is made.
        Bundle reward_dets = intent.getBundleExtra("DeviceRewards");

        simMdnMinTextView = (TextView)findViewById(R.id.mdn_text);
        simMdnMinTextView.setText(format_min);
        simMdnNickNameTextView = (TextView)findViewById(R.id.sim_nickname_text);
        simMdnNickNameTextView.setText(deviceNickName);

        termsTextView = (TextView)findViewById(R.id.bot_line_3);
        termsTextView.setText(R.string.terms_conditions);
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("PARENT_CLASS", context.getClass().getName());
                intent.putExtra("Title", getResources().getString(R.string.easyExchangeTermsConditionsLink));
                intent.putExtra("web view url", CommonUIGlobalValues.getRewardsTermsConditions());
                intent.putExtra("WEBVIEW_ACTIONBAR", true);
                startActivity(intent);
            }
        });

        // Both collections must exist before performUpgradePlansRequest runs, because
        // setVoucherDetails appends to them when the reply arrives.
        voucher = new HashMap<String, String>();
        voucherId = new ArrayList<String>();

        if(reward_dets != null) {
            // pointsAccrued and totalPoints arrive as strings; a missing or non-numeric value
            // throws here and stops onCreate.
            Double pointsEarnedDouble = Double.parseDouble(reward_dets.getString("pointsAccrued"));
            // Keeps at most one decimal place and drops a trailing zero, so 12.34 shows as "12.3"
            // and 12.0 as "12".
            DecimalFormat df = new DecimalFormat("#.#");
            tv_pointsEarned.setText(df.format(pointsEarnedDouble)+" "+getResources().getString(R.string.current_points));
            tv_totalPoints.setText(reward_dets.getString("totalPoints"));
            int totalPoints = Integer.parseInt(reward_dets.getString("totalPoints"));
            double accruedPoints = Double.parseDouble(reward_dets.getString("pointsAccrued"));
            // Percentage of total reached, truncated by the cast below: 37.5 accrued of 150 gives
            // 3750 / 150 = 25.0, so the bar is set to 25. A total of 0 divides as double, giving
            // Infinity (cast to Integer.MAX_VALUE) or NaN (cast to 0).
            double progress1 = (100 * accruedPoints )/ totalPoints ;
            int progressPercent = (int)progress1;
            ProgressBar pointsBar = (ProgressBar) findViewById(R.id.points_progress);
            pointsBar.setProgress(progressPercent);

            // The voucher list is only fetched for devices flagged with benefits; otherwise the
            // rewards layout is never shown.
            if(reward_dets.getBoolean("hasBenefits")) {
                performUpgradePlansRequest(deviceMin);
            }
        }

        rewardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes voucherId, which holds the benefit owner values in
                // the order the response listed them, and the map then supplies that benefit's
                // type.
                String subscriberId = voucherId.get(position);
                String benefitType = voucher.get(subscriberId);
                performVoucherTokenRequest(subscriberId, benefitType);
            }
        });

        moreInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appIntent = new Intent(context, WebViewActivity.class);
                appIntent.putExtra("PARENT_CLASS", context.getClass().getName());
                appIntent.putExtra("Title", getResources().getString(R.string.rewardPoints));
                appIntent.putExtra("web view url", CommonUIGlobalValues.getRewardsMoreInfo());
                appIntent.putExtra("WEBVIEW_ACTIONBAR", true);
                startActivity(appIntent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is forwarded to onActivityResultR02; other codes only reach the
        // superclass.
        switch(requestCode)
        {
            case 1:
                onActivityResultR02(resultCode, data);
                break;
        }
    }

    /**
     * Starts a blocking progress dialog and queues the upgrade-plans call on the application's
     * shared SpiceManager; UpgradePlansListener stops the dialog and handles the result.
     */
    private void performUpgradePlansRequest(String deviceMin)
    {
        tfLogger.add(getClass().toString(), "performUpgradePointstRequest", " Min: " + deviceMin);
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        UpgradePlansRequest request = new UpgradePlansRequest(deviceMin);
        request.setPriority(50);
        // No retry policy is set, so a failed call is reported to onRequestFailure as it is.
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request,new UpgradePlansActivity.UpgradePlansListener());
    }

    /**
     * Runs only after a SUCCESS reply has passed validateUpgradePlans. The voucher collections are
     * filled before the list is built, so a row click always finds its id.
     */
    private void parseResponse(ResponseUpgradePlans response){

        // Store the voucher details, show today's date and fill the rewards list
        setVoucherDetails(response);
        // The date shown is the device's current date, not one from the response; for example
        // "03/07/2024" for March 7.
        DateFormat dateFormat =  new SimpleDateFormat("MM/dd/yyyy");
        dateLine1.setVisibility(View.VISIBLE);
        dateLine2.setVisibility(View.VISIBLE);
        dateLine2.setText(dateFormat.format(new Date()));
        updateRewardsList(response);

    }
    /**
     * Shared by every error dialog in this screen: the right button only dismisses the dialog, and
     * the left button opens HomeActivity.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Handles the upgrade-plans reply, which arrives as a raw JSON string and is parsed here with
     * Jackson.
     */
    private class UpgradePlansListener implements RequestListener<String>
    {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            // requestFailureExceptionCheck turns the exception into a code. Codes at or below -10
            // show nothing; -1 is shown as 90015, and any other code is shown as returned.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) responseCode = 90015;
                GenericErrorDialogFragment gedf = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                gedf.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(gedf, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();

            // A success callback with no body is treated as an invalid response and shown as code
            // 90014.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment gedf = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok),null);
                gedf.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(gedf, "Response Result null");
            }
            else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Fields in the JSON that ResponseUpgradePlans does not declare are ignored
                // instead of failing the parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseUpgradePlans response = new ResponseUpgradePlans();
                    response = mapper.readValue(result, ResponseUpgradePlans.class);

                    // A missing common block, a failed validateUpgradePlans, or a non-numeric
                    // response code below all throw and end in the catch block, which shows the
                    // 90014 dialog.
                    if (response.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        response.validateUpgradePlans();
                        //set the data to the views
                        parseResponse(response);
                    } else {
                        GenericErrorDialogFragment gedf;
                        int responseCode = Integer.parseInt(response.getCommon().getResponseCode());
                        switch (responseCode) {
                            case 10100:
                                gedf = new GenericErrorDialogFragment(responseCode, response.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                gedf.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                                break;
                            // A 12900 reply shows nothing and leaves the rewards layout and date
                            // hidden.
                            case 12900: // no error dialog for this code
                                break;
                            default:
                                gedf = new GenericErrorDialogFragment(responseCode, response.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                gedf.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                                break;
                        } // end switch
                    } //end else
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment gedf = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    gedf.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(gedf, "Invalid Response");
                    // Records the exception and the AES-encrypted raw reply with the crash
                    // reporter, so the failing payload is kept without storing it as plain text.
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            } //end else
        } // end onRequestSuccess
    } // end private class UpgradePlansListener implements RequestListener<String>

    RewardsListAdapter rewardsAdapter;
    private LinearLayout rewardsLayout;
    /**
     * Maps each benefit owner value to its benefit type; a repeated owner value keeps the type
     * listed last.
     */
    private HashMap<String, String> voucher;
    /**
     * Benefit owner values in response order; row positions index into it, and a repeated value
     * appears once per benefit.
     */
    private ArrayList<String> voucherId;

    /**
     * Appends without clearing, so the collections reflect one reply only because the
     * upgrade-plans request is sent at most once, from onCreate.
     */
    public void setVoucherDetails(ResponseUpgradePlans _responseobject){
        int benefitsListSize = _responseobject.getResponse().getBenefits().size();
        for(int i=0;i<benefitsListSize;i++){
            voucher.put(_responseobject.getResponse().getBenefits().get(i).getBenefitOwnerValue(),
                    _responseobject.getResponse().getBenefits().get(i).getBenefitType());
            voucherId.add(_responseobject.getResponse().getBenefits().get(i).getBenefitOwnerValue());
        }
    } //end of setVoucherDetails

    public void updateRewardsList(ResponseUpgradePlans _responseObject){
        int benefitsListSize = _responseObject.getResponse().getBenefits().size();
        // An empty benefits list leaves the rewards layout hidden and the list without an adapter.
        if(benefitsListSize > 0){
            rewardsLayout = (LinearLayout)findViewById(R.id.rewards_layout);
            rewardsLayout.setVisibility(View.VISIBLE);
            rewardsAdapter = new RewardsListAdapter(context,_responseObject);
            rewardsList.setAdapter(rewardsAdapter);
            rewardsAdapter.notifyDataSetChanged();
        }


    }
    /**
     * Same pattern as performUpgradePlansRequest, for the voucher picked in the list;
     * VoucherTokenListener handles the reply.
     */
    private void performVoucherTokenRequest(String subscriberId, String benefitType)
    {
        tfLogger.add(getClass().toString(), "performVoucherTokenRequest", " SubscriberId: " + subscriberId);
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        VoucherTokenRequest request = new VoucherTokenRequest(subscriberId, benefitType);//subscriberId,benefits TYPE
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request,new VoucherTokenListener());
    }

    /**
     * Handles the voucher token reply: on success it opens the redirect URL with the token
     * substituted in; otherwise it shows an error dialog through errorListener.
     */
    private class VoucherTokenListener implements RequestListener<String>
    {
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Same code mapping as for the upgrade-plans failure: at or below -10 shows nothing,
            // and -1 shows as 90015.
            if(responseCode > -10) {
                if(responseCode == -1) responseCode = 90015;
                GenericErrorDialogFragment gedf = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                gedf.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(gedf, "Request Failed");
            }
        }
        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();

            if(result == null){
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment gedf = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok),null);
                gedf.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(gedf, "Response Result null");
            }
            else {
                // The response carries the voucher access token, so only its length is logged
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result length = " + result.length());
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseVoucherToken response = new ResponseVoucherToken();
                    response = mapper.readValue(result, ResponseVoucherToken.class);
                    // A missing common block, a failed validateVoucherToken, or a null URL or
                    // token throws and ends in the catch block.
                    if (response.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        response.validateVoucherToken();
                        String url = response.getResponse().getRedirectURL();
                        String accessToken = response.getResponse().getVoucherAccessToken();
                        // Replaces every occurrence of the text voucherAccessToken in the URL, so
                        // "…?t=voucherAccessToken" with token abc becomes "…?t=abc". replaceAll
                        // reads the token as a replacement pattern, so a '$' or '\' in it has
                        // special meaning.
                        String final_url = url.replaceAll("voucherAccessToken", accessToken);
                        // An ACTION_VIEW intent hands the URL to whichever app on the device
                        // handles it, usually a browser.
                        Intent appIntent = new Intent("android.intent.action.VIEW", Uri.parse(final_url));
                        startActivity(appIntent);
                    } else {
                        GenericErrorDialogFragment gedf;
                        int responseCode = Integer.parseInt(response.getCommon().getResponseCode());
                        switch (responseCode) {
                            // 10100, 12950 and every other code all show the same dialog with the
                            // server's description.
                            case 10100:
                            case 12950:
                                gedf = new GenericErrorDialogFragment(responseCode, response.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                gedf.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                                break;
                            default:
                                gedf = new GenericErrorDialogFragment(responseCode, response.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                gedf.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                                break;
                        } // end switch
                    } //end else
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment gedf = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    gedf.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(gedf, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // Same crash-reporter logging as for the upgrade-plans reply, with the raw
                    // token reply encrypted before it is logged.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            } //end else
        } // end onRequestSuccess
    } // end private class VoucherTokenListener implements RequestListener
}
