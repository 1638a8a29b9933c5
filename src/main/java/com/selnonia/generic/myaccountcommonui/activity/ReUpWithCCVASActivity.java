/*
 * Shows the value-added service plans offered for one device during a re-up purchase and passes
 * the user's choice on to the next checkout screen. onCreate reads the device, card and purchase
 * context from the launching intent, starts an asynchronous plan-list request, and sets up a view
 * pager with Skip and Add buttons. ValueAddedServicesListener fills the static vasPlansList and
 * the page-to-plan map planPositions, or moves straight on when no plans come back. Add reads both
 * of these to build the selection extras. Skip posts a counter event through
 * VASCounterIncrementListener before moving on. Each forward route chooses between the bill
 * breakdown and the retention matrix by brand and device group status, and copies the original
 * extras across.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.SimPln_Vas_SelectPagerAdapter;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAvailableVAS;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseVASCounter;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.VasPlans;
import com.selnonia.generic.myaccountlibrary.restrequest.VASCounterIncrementRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.VASPlanRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.WrapContentHeightViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * State lives in instance fields set up in onCreate, except the plan list and the saved page,
 * which are static and so outlive any single instance of the activity in the process.
 */
public class ReUpWithCCVASActivity extends BaseUIActivity {

    /**
     * MDN and ESN of the device, read from the "Min" and "Esn" extras. Both are sent with the
     * plan-list request and the counter request, and both feed the device label.
     */
    private String simMdn;
    private String esn;
    private ResponsePlanList.PlanList.Plan selectedPlan;
    /**
     * Static and public, so the latest plan list is shared by every instance in the process. It is
     * replaced by each successful plan-list response and by the saved-state copy in onCreate, and
     * it is indexed through the entries of planPositions.
     */
    public static ResponseAvailableVAS.VASList vasPlansList = new ResponseAvailableVAS.VASList();
    /**
     * Holds only the one VAS picked on Add. It is cleared and refilled on each tap and passed on
     * as the Parcelable "Selected_Value_Added_Service_List" extra.
     */
    private ResponseAvailableVAS.VASList selectedVasPlansList = new ResponseAvailableVAS.VASList();
    /**
     * When non-null, the guest card is shown in the card label instead of selectedCreditCard.
     */
    private PaymentMean guestCreditCard = null;

    /**
     * Original intent extras, kept so every forward route can copy them onto the next screen's
     * intent.
     */
    private Bundle extras;
    private SimPln_Vas_SelectPagerAdapter mSimMdnPagerAdapter;
    private WrapContentHeightViewPager mSimMdnViewPager;

    /**
     * Static pager page, stored as a string taken from planPositions, which onCreate restores as
     * the current page when it is non-null. Within this class it is reassigned only in onPause,
     * and only when it already holds a value.
     */
    private static String selectedVASID;
    /**
     * In onCreate this is the pager page to show. In the Add handler it is reused as the index
     * into vasPlansList.
     */
    private int currentVASID;

    /**
     * Maps a pager page number to the index of a plan in vasPlansList, stored as strings. For
     * example, entries "0" and "2" make page 1 stand for plan 2.
     */
    private ArrayList<String> planPositions = new ArrayList<>();

    /**
     * The most recently started progress dialog. Each listener stops whatever pd refers to when
     * its callback runs, and both perform methods assign it before they execute their request.
     */
    private CustomProgressDialog pd;

    /**
     * Saved card used for the label when no guest card is present, so it must be non-null in that
     * case.
     */
    private ResponseCreditCardList.CreditCardList.CreditCard selectedCreditCard;

    /**
     * Purchase type extra. In the Add handler and navigateToNextScreen, only the four values
     * tested there lead anywhere; any other value makes those routes do nothing. It must be
     * non-null when Add is tapped.
     */
    private String purchaseType;
    /**
     * Compared with "DEVICE_PASTDUE" and "GROUP_PASTDUE" to choose the bill breakdown over the
     * retention matrix.
     */
    private String deviceGroupStatus;
    /**
     * Amount by which the skip counter event is incremented.
     */
    private final int step = 1;
    /**
     * Request payload for the chosen plan (part number, plan id, quantity 1). It is sent as a
     * Serializable extra on the re-up routes only.
     */
    private List<VasPlans> selectedVasPlansListRequest = new ArrayList<VasPlans>();
    /**
     * Builds the screen from the intent extras and starts loading plans. The list request runs
     * asynchronously, so the plan-position scan below works on whatever vasPlansList holds at this
     * point: the saved copy, or a list left by an earlier instance. The listener later rebuilds
     * the positions from the fresh response.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reupcc_vas);

        // The anonymous click listeners and the request listeners use context to build their
        // intents.
        context = this;


        setActionBarToolBar(getResources().getString(R.string.value_added_service_title));
        //Extract the intent information to populate other instance variables
        extras = getIntent().getExtras();

        // The launching intent must carry extras. Otherwise extras is null and this line throws a
        // NullPointerException.
        purchaseType = extras.getString("PurchaseType");
        deviceGroupStatus = extras.getString("Device_Group_Status");
        extras.getString("PARENT_CLASS");
        String deviceNickName = extras.getString("Nickname");
        // Both cards are Parcelable extras, and at least one of them must be present for the label
        // code below.
        selectedCreditCard = extras.getParcelable("Selected_CreditCard");
        guestCreditCard = extras.getParcelable("Guest_CreditCard");
        simMdn = extras.getString("Min");
        esn =extras.getString("Esn");

        TextView nickName = (TextView) findViewById(R.id.reupcc_vas_devicename);
        nickName.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));

        // The request is started before the saved list is restored. Its response arrives later
        // through the listener and replaces vasPlansList, so the restored copy only serves until
        // then.
        performValueAddedServicesRequest(simMdn, esn);

        //Restore the plan list in case the activity was re-created
        if(savedInstanceState != null) {
            // Restores the Parcelable copy written in onSaveInstanceState. Because the field is
            // static, this overwrites the list for every instance.
            vasPlansList = savedInstanceState.getParcelable("Value_Added_Service_List");
        }


        mSimMdnPagerAdapter = new SimPln_Vas_SelectPagerAdapter(getSupportFragmentManager());
        mSimMdnViewPager = (WrapContentHeightViewPager) findViewById(R.id.reupcc_vas_plan_pager);
        mSimMdnViewPager.setAdapter(mSimMdnPagerAdapter);
        // Keeps that many pages on each side of the current one alive, so page fragments are not
        // destroyed while the user swipes.
        mSimMdnViewPager.setOffscreenPageLimit(mSimMdnPagerAdapter.getCount());

        //Fetch items to be used in the activity
        Button skipButton = (Button) findViewById(R.id.reupcc_vas_skipBtn);
        Button addButton = (Button) findViewById(R.id.reupcc_vas_addBtn);
        TextView creditcard = (TextView) findViewById(R.id.reupcc_vas_cc);

        // The label shows the card type, the ending-in text and the last four characters of the
        // number; for "1234567890123456" that gives "3456". The number must have at least four
        // characters, or substring throws StringIndexOutOfBoundsException. Guest cards also get
        // the "(GUEST)" suffix.
        if(guestCreditCard != null) {
            creditcard.setText(guestCreditCard.getCreditCard().getType() + getResources().getString(R.string.ending_in)
                    +guestCreditCard.getCreditCard().getAccountNumber().substring(guestCreditCard.getCreditCard().getAccountNumber().length() - 4)+"(GUEST)");
        }else {
            creditcard.setText(selectedCreditCard.getCcType() + getResources().getString(R.string.ending_in)
                    + selectedCreditCard.getCcPartialNumber().substring(selectedCreditCard.getCcPartialNumber().length() - 4));
        }

        // The plan scan and page restore run only when an account id is present. Otherwise the
        // pager stays on its default page.
        if(GlobalOauthValues.isAccountIdPresent()){
            // Only plans of type ILD_REUP get a page here. For example, plan types ILD_REUP,
            // other, ILD_REUP give positions "0" and "2".
            for(int i=0;i<vasPlansList.getVasPlan().size();i++){
                if(vasPlansList.getVasPlan().get(i).getVasPlanType().equals("ILD_REUP"))
                {
                    planPositions.add(String.valueOf(i));
                }
            }

            if (selectedVASID != null) {
                // selectedVASID holds a number produced by String.valueOf in planPositions, so
                // parsing succeeds. The value is then used as the pager page.
                currentVASID = Integer.valueOf(selectedVASID);
                mSimMdnViewPager.setCurrentItem(currentVASID);
            } else {
                currentVASID = 0;
                mSimMdnViewPager.setCurrentItem(currentVASID);
            }
            mSimMdnPagerAdapter.notifyDataSetChanged();

        }
        // Skip picks no plan. It posts a counter event, and VASCounterIncrementListener navigates
        // onward when that succeeds.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performVASCounterIncrementRequest(simMdn, esn, "ILD_10_WEB_UPSELL_POPUP", step);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Translates the visible page into a plan index. planPositions must have an entry
                // for the current page, otherwise get throws IndexOutOfBoundsException. Example:
                // page 1 with positions "0" and "2" selects plan 2.
                currentVASID = Integer.valueOf(planPositions.get(mSimMdnViewPager.getCurrentItem()));
                selectedVasPlansListRequest.clear();
                selectedVasPlansList.getVasPlan().clear();

                // Re-up purchases send both the request payload and the display list. Enrollment
                // and manage purchases, below, send only the display list.
                if(purchaseType.equals("PurchaseReUpCC") || purchaseType.equals("PurchaseReUpGuest")) {
                    VasPlans vasPlanForRequest = new VasPlans();
                    vasPlanForRequest.setPartNumber(vasPlansList.getVasPlan().get(currentVASID).getVasPartNumber());
                    vasPlanForRequest.setVasPlanId(vasPlansList.getVasPlan().get(currentVASID).getVasPlanId());
                    // One unit of the chosen plan.
                    vasPlanForRequest.setQuantity(1);
                    // Both selection lists are fields and are emptied at the start of every
                    // tap.
                    selectedVasPlansListRequest.add(vasPlanForRequest);
                    ResponseAvailableVAS.VASList.VAS selectedVas = vasPlansList.getVasPlan().get(currentVASID);
                    selectedVasPlansList.getVasPlan().add(selectedVas);
                    // SELNONIA or a past-due device or group goes to the bill breakdown, and
                    // everything else to the retention matrix. deviceGroupStatus is read only when
                    // the brand is not SELNONIA, and must then be non-null.
                    if (GlobalLibraryValues.getBrand().equals("SELNONIA") || deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")) {
                        Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                        intent.putExtra("Selected_Value_Added_Service_List_Request", (Serializable) selectedVasPlansListRequest);
                        intent.putExtra("Selected_Value_Added_Service_List", selectedVasPlansList);
                        intent.putExtra("REDEEMNOW", Boolean.TRUE);
                        // These are copied after the selection extras, so an original extra with
                        // the same key replaces the value just put.
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, RetentionMatrixActivity.class);
                        intent.putExtra("Selected_Value_Added_Service_List_Request", (Serializable) selectedVasPlansListRequest);
                        intent.putExtra("Selected_Value_Added_Service_List", selectedVasPlansList);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }

                }else if(purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUp")){
                    // No VasPlans payload is built on this branch, so the next screen receives
                    // only the display list.
                    ResponseAvailableVAS.VASList.VAS selectedVas = vasPlansList.getVasPlan().get(currentVASID);
                    selectedVasPlansList.getVasPlan().add(selectedVas);
                    if (GlobalLibraryValues.getBrand().equals("SELNONIA") || deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")) {
                        Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                        intent.putExtra("Selected_Value_Added_Service_List", selectedVasPlansList);
                        // Marks the bill breakdown as an enrollment flow, in place of the
                        // REDEEMNOW flag set on the re-up branch.
                        intent.putExtra("Enrollment_ServiceType", Boolean.TRUE);
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, RetentionMatrixActivity.class);
                        intent.putExtra("Selected_Value_Added_Service_List", selectedVasPlansList);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Handle the activity result; request code 1 is passed on to onActivityResultR02
     * @param requestCode - the request code of the activity
     * @param resultCode - the result code of the activity
     * @param data - the intent returned by the activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the super handling.
        if(requestCode == 1 ){
            onActivityResultR02(resultCode, data);
        }
    }

    /**
     * Navigate to the next screen (Retention Matrix or Bill Breakdown according to brand, device group status and purchase type)
     */
    private void navigateToNextScreen(){
        // Uses the same routing as the Add handler but sends no selection extras. Each branch
        // finishes this activity, so Back skips this screen. Other purchase types do nothing and
        // leave the activity open. The plan-list listener calls this on response code 13200.
        if(purchaseType.equals("PurchaseReUpCC") || purchaseType.equals("PurchaseReUpGuest")) {
            if (GlobalLibraryValues.getBrand().equals("SELNONIA") || deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")) {
                Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                intent.putExtra("REDEEMNOW", Boolean.TRUE);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(context, RetentionMatrixActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }
        }else if(purchaseType.equals("PurchaseEnrollReUp") ||purchaseType.equals("PurchaseManageReUp")) {
            if (GlobalLibraryValues.getBrand().equals("SELNONIA") || deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")) {
                Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                intent.putExtra("Enrollment_ServiceType", Boolean.TRUE);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(context, RetentionMatrixActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Save the list of plans
     * @param savedInstanceState - the bundle holding the variables for the instance
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);

        // The list is static, but putting it in the bundle lets a recreated process rebuild it in
        // onCreate.
        savedInstanceState.putParcelable("Value_Added_Service_List", vasPlansList);
    }

    /**
     * Handle when the activity is paused
     */
    @Override
    public void onPause(){
        super.onPause();
        // This only refreshes a value that is already set. While selectedVASID is still null, the
        // next onCreate opens page 0.
        if(selectedVASID != null){
            selectedVASID = planPositions.get(mSimMdnViewPager.getCurrentItem());
        }
    }

    /**
     * Perform the value added services request
     * @param min - the min of the subscriber
     * @param esn - the esn of the device
     */
    private void performValueAddedServicesRequest(final String min, final String esn){
        // Logs the MDN and ESN, shows the progress dialog, then queues the request. The listener
        // stops the dialog first on both failure and success.
        tfLogger.add(getClass().toString(), "performValueAddedServicesRequest", "min: " + min + " esn: " + esn);
        //Start the progress dialog
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        //Create and execute the request
        VASPlanRequest request = new VASPlanRequest(min, esn);
        request.setPriority(50);
        // A null retry policy makes RoboSpice try the request once, with no retries.
        request.setRetryPolicy(null);
        // Executed with a cache key, so a cached response within VAS_PLANS_CACHE_DURATION is
        // returned without a network call. The listener gets the same key so it can evict a bad
        // entry.
        MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), RestConstants.VAS_PLANS_CACHE_DURATION.intValue(), new ValueAddedServicesListener(request.createCacheKey()));
    }

    /**
     * Perform the VAS counter increment request
     */
    private void performVASCounterIncrementRequest(String min, String esn, String eventId, int step){
        tfLogger.add(getClass().toString(), "performVASCounterIncrementRequest", "min: " + min + " esn: " + esn + " eventId: " + eventId + " step: " + step);

        //Start the progress dialog
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        //Create and execute the request
        VASCounterIncrementRequest request = new VASCounterIncrementRequest(min, esn, eventId, step);
        request.setPriority(50);
        request.setRetryPolicy(null);
        // Executed without a cache key, so every Skip tap sends a fresh increment to the server.
        MyApplication.getInstance().getSpiceManager().execute(request, new VASCounterIncrementListener());
    }

    /**
     * Handle the starting of the activity
     */
    @Override
    protected void onStart(){
        super.onStart();
        //Report activity start to Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Handle the stopping of the activity
     */
    @Override
    protected void onStop(){
        super.onStop();
        //Report activity stop to Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * VASCounterIncrementListener is a private, inner class that implements the success and failure methods of a request for
     * {@link SpiceService}
     */

    private class VASCounterIncrementListener implements RequestListener<String> {

        /**
         * Handle the failure conditions
         * @param spiceException - the spiceException received
         */
        @Override
        public void onRequestFailure(SpiceException spiceException){
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            //Stop the progress dialog and check whether the exception was related to server connectivity
            pd.stopCustomProgressDialog();
            // Codes of -10 or below show no dialog, -1 is shown as 90015, and any other code above
            // -10 is shown as it is. For example, -1 gives a 90015 dialog and -12 gives none.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if(responseCode > -10){
                if(responseCode == -1){
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        /**
         * Handle the success scenario of the request
         * @param result - the result of the request
         */
        @Override
        public void onRequestSuccess(final String result){
            //Stop the progress dialog
            pd.stopCustomProgressDialog();

            // A null body counts as an invalid response and shows error 90014.
            if(result == null){
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");

                //Show Error screen
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }else{
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                //Configure the mapper to not fail on unknown properties
                ObjectMapper mapper = new ObjectMapper();
                // Ignoring unknown JSON fields lets the response gain new properties without
                // breaking parsing.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try{
                    ResponseVASCounter responseVASCounter = mapper.readValue(result, ResponseVASCounter.class);
                    // Any failure while parsing or reading the common block, including a null
                    // common object, lands in the catch below.
                    if (responseVASCounter.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        //Continue to Retention matrix, or to Bill breakdown if the brand is SelnoNia or the device/group is past due
                        responseVASCounter.validateVasCounter();
                        responseVASCounter.getResponse();
                        // Unlike the Add handler, this route sets REDEEMNOW for every purchase
                        // type and sends no selection extras.
                        if (GlobalLibraryValues.getBrand().equals("SELNONIA") || deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")) {
                            Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                            intent.putExtra("REDEEMNOW", Boolean.TRUE);
                            intent.putExtras(extras);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(context, RetentionMatrixActivity.class);
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                    } else {
                        // parseInt throws NumberFormatException for a non-numeric code, and the
                        // catch turns that into the 90014 dialog.
                        int errorResponseCode = Integer.parseInt(responseVASCounter.getCommon().getResponseCode());
                        switch(errorResponseCode) {
                            // 13300 passes the OK label as the fourth constructor argument instead
                            // of the third. The 10100 case and the default case build the same
                            // dialog as each other.
                            case 13300:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(errorResponseCode, responseVASCounter.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            case 10100:
                                GenericErrorDialogFragment errorDialog1 = new GenericErrorDialogFragment(errorResponseCode, responseVASCounter.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog1.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog1, "Error on Response");
                                break;
                            default://All other error response codes
                                GenericErrorDialogFragment errorDialog2 = new GenericErrorDialogFragment(errorResponseCode, responseVASCounter.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog2.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog2, "Error on Response");
                        }
                    }
                }catch(Exception e){
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());

                    //Show Invalid Response
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    //Get Response Received from JSON and report to Crashlytics
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // The raw response is encrypted with AESHelper before being logged to
                    // Crashlytics, together with the exception text and the exception itself.
                    String Enresult= AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);

                }
            }
        }
    }
    /**
     * ValueAddedServicesListener is a private, inner class that implements the success and failure methods of a request for
     * {@link SpiceService}
     */

    private class ValueAddedServicesListener implements RequestListener<String>{

        /**
         * Cache key of the request this listener was created for; it is used to evict that
         * request's entry.
         */
        private String cacheKey;

        public ValueAddedServicesListener(String cacheKey){
            //Set the cacheKey
            this.cacheKey = cacheKey;
        }

        /**
         * Handle the failure conditions
         * @param spiceException - the spiceException received
         */
        @Override
        public void onRequestFailure(SpiceException spiceException){
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());

            //Stop the progress dialog and check whether the exception was related to server connectivity
            pd.stopCustomProgressDialog();
            // Uses the same mapping as the counter listener: -1 shows 90015, and -10 or below
            // shows nothing. A transport failure leaves the cache untouched.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if(responseCode > -10){
                if(responseCode == -1){
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        /**
         * Handle the success scenario of the request
         * @param result - the result of the request
         */
        @Override
        public void onRequestSuccess(final String result){
            //Stop the progress dialog
            pd.stopCustomProgressDialog();

            if(result == null){
                //Invalidate the cache
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);

                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");

                //Show Error screen
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }else{
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                //Configure the mapper to not fail on unknown properties
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    ResponseAvailableVAS responseAvailableVAS = mapper.readValue(result, ResponseAvailableVAS.class);

                    if (responseAvailableVAS.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        //Successfully retrieved Plans list
                        //Show the plans, or continue to next screen when there are none

                        responseAvailableVAS.validateVasPlanList();
                        // Replaces the static list, so onSaveInstanceState and the Add handler use
                        // this response from now on.
                        vasPlansList = responseAvailableVAS.getResponse();
                        // An empty list skips the selection and finishes this activity, so Back
                        // does not return here.
                        if (vasPlansList.getVasPlan().size() == 0 || vasPlansList.getVasPlan().isEmpty()) {
                            if (GlobalLibraryValues.getBrand().equals("SELNONIA") || deviceGroupStatus.equals("DEVICE_PASTDUE") || deviceGroupStatus.equals("GROUP_PASTDUE")) {
                                Intent intent = new Intent(context, ReUpWithCCBillingBreakdownActivity.class);
                                intent.putExtra("REDEEMNOW", Boolean.TRUE);
                                intent.putExtras(extras);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(context, RetentionMatrixActivity.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                finish();
                            }
                        } else if (vasPlansList.getVasPlan().size() > 0) {
                                // Replaces any entries the onCreate scan already added.
                                planPositions.clear();
                                // Every plan gets a page here, with no ILD_REUP filter like the
                                // one in onCreate. Three plans give "0", "1" and "2".
                                for (int i = 0; i < vasPlansList.getVasPlan().size(); i++) {
                                    planPositions.add(String.valueOf(i));
                                }
                                // Tells the pager adapter to redraw its pages for the new list.
                                mSimMdnPagerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        //Get response code from common object
                        //Invalidate the cache
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        int errorResponseCode = Integer.parseInt(responseAvailableVAS.getCommon().getResponseCode());
                        switch(errorResponseCode){
                            case 13200:
                                // 13200 shows no dialog and goes straight to the next screen,
                                // finishing this one.
                                navigateToNextScreen();
                                break;
                            case 10100:
                                GenericErrorDialogFragment errorDialog1 = new GenericErrorDialogFragment(errorResponseCode, responseAvailableVAS.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog1.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog1, "Error on Response");
                                break;
                            default: //All other error response codes
                                GenericErrorDialogFragment errorDialog2 = new GenericErrorDialogFragment(errorResponseCode, responseAvailableVAS.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog2.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(errorDialog2, "Error on Response");
                        }

                    }
                }catch(Exception e){
                    //Invalidate the cache
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);

                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());

                    //Show Invalid Response
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    //Get Response Received from JSON and report to Crashlytics
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult= AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    //Dialog listener that goes to the home screen or dismisses the dialog
    private final CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            //Go to home activity
            Intent intent = new Intent(context, HomeActivity.class);
            // CLEAR_TOP removes the activities above an existing HomeActivity in the task instead
            // of stacking a new home screen over them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            // Only dismisses the dialog; the user stays on this screen and can tap Skip or Add
            // again.
            dialogFrag.dismiss();
        }
    };

    /**
     * Its left button goes home just like errorHomeListener's, but its right button finishes this
     * activity to return to the previous screen instead of only dismissing the dialog.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorPreviousListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            //Go to home activity
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            finish();
        }
    };
}
