/*
 * Routes an incoming deep-link URI to the matching app screen. onCreate reads the URI path into an
 * action code and optional plan fields, then openDeepLink sends the user on. Screens that need an
 * account first open LoginPopupActivity for a result, and onActivityResult resumes the same
 * routing. Device-bound actions fetch account details through the application's spice manager, and
 * AccountDetailListener checks the stored device id before goHome hands the action, device id and
 * plan fields to HomeActivity as extras. The deepLink* fields are the shared state that onCreate
 * and openDeepLink fill and goHome reads.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.mapping.MappingStoreMapActivity;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccountDetails;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.AccountDetailsRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.List;

public class UADeepLinkActivity extends BaseUIActivity {


    public Uri link;

    /**
     * Holds only "" or one of the literal constants returned by mapDeepLinkAction. Every
     * comparison in this class uses ==, which matches only because those literals are interned, so
     * any new assignment must also use one of those same literals.
     */
    private String deepLinkAction = "";
    /**
     * Filled from the third path segment when the second is "planDetailId"; otherwise it stays ""
     * and is still sent to HomeActivity by goHome.
     */
    private String deepLinkPlanId = "";
    /**
     * Copied from CommonUIGlobalValues in openDeepLink, so it is the stored device id at routing
     * time, not a value taken from the URI.
     */
    private String deepLinkDeviceId = "";
    /**
     * Set the same way as deepLinkPlanId, but only when the second path segment is
     * "planDetailType".
     */
    private String deepLinkPlanType = "";

    /**
     * Used only with requestPermissions and onRequestPermissionsResult; its value 1 matches the
     * login request code in onActivityResult, but the two arrive through different callbacks and
     * cannot collide.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    /**
     * Created fresh for each account-details request and stopped in both listener callbacks, so a
     * request must be started before either callback can use it.
     */
    private CustomProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Without URI data there is nothing to route, so the activity closes before any field is
        // set.
        if(intent == null || intent.getData() == null){
            finish();
            return;
        }

        link = intent.getData();

        // The first path segment chooses the action, and for enroll and purchase the next two
        // segments form a key/value pair. For example, /purchaseFlow/planDetailId/123 gives the
        // purchase action and deepLinkPlanId "123".
        List<String> listValues = link.getPathSegments();


        if(listValues != null && !listValues.isEmpty()) {
            deepLinkAction = mapDeepLinkAction(listValues.get(0));
            // The size check of more than 2 guarantees that indexes 1 and 2 exist. A link with
            // only one or two segments keeps both plan fields at "".
            if ((deepLinkAction == "deep_link_action_enroll" || deepLinkAction == "deep_link_action_purchase") && listValues.size() > 2) {
                if (listValues.get(1).equals("planDetailId")) {
                    deepLinkPlanId = listValues.get(2);
                }
                if (listValues.get(1).equals("planDetailType")) {
                    deepLinkPlanType = listValues.get(2);
                }
            }
        }
        else {
            // Here deepLinkAction stays "", so the openDeepLink call below matches no branch and
            // starts no screen.
            tfLogger.add(getClass().toString(),"DeepLink Failure:","empty url");
            finish();
        }

        openDeepLink();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Reached only after openDeepLink asked for location access for the store-locator
            // action.
            case PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tfLogger.add(getClass().toString(), "DeepLink Success: Permission Granted", "Store Locator");
                    Intent dealerIntent = new Intent(context, MappingStoreMapActivity.class);
                    // Unlike the already-granted path in openDeepLink, this one passes this
                    // activity's class name as PARENT_CLASS rather than HomeActivity.
                    dealerIntent.putExtra("PARENT_CLASS",getClass().getName());
                    dealerIntent.putExtra("Calling_Activity", "MappingStoreMapActivity");
                    startActivity(dealerIntent);
                }
                else {
                    tfLogger.add(getClass().toString(), "DeepLink Failure:Permission Not granted", "Store Locator");
                    finish();
                }

            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1 is the login popup started by openDeepLink for actions that need a
            // signed-in user.
            case 1:
                // Result 11 repeats the signed-in routing from openDeepLink: credit cards or
                // profile open directly, and the device-bound actions fetch account details or
                // fall back to goHome when no device id is stored.
                if (resultCode == 11) {
                    if(deepLinkAction == "deep_link_action_manage_cc"){
                        tfLogger.add(getClass().toString(),"DeepLink Success:","Manage Credit Cards");
                        Intent profileIntent = new Intent(this, CreditCardActivity.class);
                        profileIntent.putExtra("Calling_Activity","Credit CardList");
                        profileIntent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
                        startActivity(profileIntent);
                    }
                    else if(deepLinkAction == "deep_link_action_profile"){
                        tfLogger.add(getClass().toString(),"DeepLink Success:","Profile");
                        Intent profileIntent = new Intent(this, ContactInfoProfileActivity.class);
                        profileIntent.putExtra("Calling_Activity","ContactInfoProfileActivity");
                        profileIntent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
                        startActivity(profileIntent);
                    }
                    else if(deepLinkAction == "deep_link_action_enroll" || deepLinkAction == "deep_link_action_purchase"
                            || deepLinkAction == "deep_link_action_data_manager" || deepLinkAction == "deep_link_action_add_airtime"){
                        if(!CommonUIGlobalValues.getUaDeviceId().isEmpty()) {
                            performAccountDetailsRequest(GlobalOauthValues.getAccountId());
                        }
                        else {
                            goHome();
                        }
                    }
                }
                // Result 12 shows a non-cancelable error dialog whose left button runs goHome and
                // whose right button logs off, through errorListenerWithLogoff.
                if (resultCode == 12){
                    GenericErrorDialogFragment dialogFrag = new GenericErrorDialogFragment(90100, null, getResources().getString(R.string.retry),getResources().getString(R.string.logoff_dialog_logoff_button));
                    dialogFrag.setCustomDialogFragmentListener(errorListenerWithLogoff);
                    dialogFrag.setCancelable(false);
                    genericErrorDialogCommit(dialogFrag, "Failure");
                }
                // Result 13 goes straight to HomeActivity with whatever deep-link extras were
                // parsed.
                if (resultCode == 13)
                    goHome();
                break;
        }
    }

    private void openDeepLink(){

        // Read before branching so that the guest add-airtime check and goHome both see the same
        // stored device id.
        deepLinkDeviceId =  CommonUIGlobalValues.getUaDeviceId();

        if(deepLinkAction == "deep_link_action_store_locator") {
            // Only fine location is checked. When it is missing, the map opens later from
            // onRequestPermissionsResult instead of here.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION};

                ActivityCompat.requestPermissions(this,permissions,PERMISSIONS_REQUEST);

            }
            else{
                tfLogger.add(getClass().toString(),"DeepLink Success:","Store Locator");
                Intent dealerIntent = new Intent(context, MappingStoreMapActivity.class);
                dealerIntent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
                dealerIntent.putExtra("Calling_Activity", "MappingStoreMapActivity");
                startActivity(dealerIntent);
            }

        }
        else if(deepLinkAction == "deep_link_action_support_more"){
            tfLogger.add(getClass().toString(),"DeepLink Success:","Support & More");
            Intent tsIntent = new Intent(this, TechnicalSupportActivity.class);
            tsIntent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
            tsIntent.putExtra("Calling_Activity","Login_Activity");
            startActivity(tsIntent);
        }
        else if(deepLinkAction == "deep_link_action_add_airtime" && deepLinkDeviceId.isEmpty()){
            tfLogger.add(getClass().toString(),"DeepLink Success:","Add Air Time Guest");
            Intent intent = new Intent(this, ReUpGuestActivity.class);
            intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
            intent.putExtra("Nickname",getResources().getString(R.string.reup_guest_name));
            intent.putExtra("Calling_Activity","DeepLinkActivity");
            startActivity(intent);
        }
        else if(deepLinkAction == "deep_link_action_enroll" || deepLinkAction == "deep_link_action_purchase"
                || deepLinkAction == "deep_link_action_data_manager" || deepLinkAction == "deep_link_action_add_airtime"
                || deepLinkAction == "deep_link_action_manage_cc" || deepLinkAction == "deep_link_action_profile"){

            // Credit cards and profile need only a login. The other four actions also need a
            // stored device id so the account lookup can check it against the account's devices.
            if(GlobalOauthValues.isLoggedIn()){
                if(deepLinkAction == "deep_link_action_manage_cc"){
                    tfLogger.add(getClass().toString(),"DeepLink Success:","Manage Credit Cards");
                    Intent profileIntent = new Intent(this, CreditCardActivity.class);
                    profileIntent.putExtra("Calling_Activity","Credit CardList");
                    profileIntent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
                    startActivity(profileIntent);
                }
                else if(deepLinkAction == "deep_link_action_profile"){
                    tfLogger.add(getClass().toString(),"DeepLink Success:","Profile");
                    Intent profileIntent = new Intent(this, ContactInfoProfileActivity.class);
                    profileIntent.putExtra("Calling_Activity","ContactInfoProfileActivity");
                    profileIntent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
                    startActivity(profileIntent);
                }
                else {

                    if(!CommonUIGlobalValues.getUaDeviceId().isEmpty()) {
                        performAccountDetailsRequest(GlobalOauthValues.getAccountId());
                    }
                    else {
                        goHome();
                    }
                }
            }
            else {
                // The login result comes back through onActivityResult with request code 1, which
                // then continues the routing.
                Intent loginIntent = new Intent(getApplicationContext(), LoginPopupActivity.class);
                startActivityForResult(loginIntent, 1);
            }

        }
    }

    /**
     * Converts the first path segment to the internal action constant. The match is exact and
     * case-sensitive, and any unknown segment gives "", which no branch in openDeepLink handles.
     */
    public String mapDeepLinkAction(String input){

        String mappedValue = "";
        switch (input){
            case "storeLocator":
                mappedValue = "deep_link_action_store_locator";
                break;
            case "supportAndMore":
                mappedValue  = "deep_link_action_support_more";
                break;
            case "addAirtime":
                mappedValue  = "deep_link_action_add_airtime";
                break;
            case "enrolAutoRefill":
                mappedValue  = "deep_link_action_enroll";
                break;
            case "purchaseFlow":
                mappedValue  = "deep_link_action_purchase";
                break;
            case "dataManager":
                mappedValue  = "deep_link_action_data_manager";
                break;
            case "manageCreditCards":
                mappedValue  = "deep_link_action_manage_cc";
                break;
            case "profile":
                mappedValue  = "deep_link_action_profile";
                break;
            default:
                mappedValue  = "";
                break;
        }

        return mappedValue;
    }

    /**
     * Passes all four deep-link fields to HomeActivity, which performs the final action. finish()
     * keeps this routing activity out of the back stack.
     */
    public void goHome() {
        Intent home = new Intent(this, HomeActivity.class);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        home.putExtra("deep_link_action", deepLinkAction);
        home.putExtra("deep_link_deviceid", deepLinkDeviceId);
        home.putExtra("deep_link_planID", deepLinkPlanId);
        home.putExtra("deep_link_plan_category", deepLinkPlanType);
        startActivity(home);
        finish();
    }


    /**
     * Shows a blocking progress dialog and queues an AccountDetailsRequest on the shared spice
     * manager. The cache key is handed to the listener so that a failed or unusable response can
     * be removed from the cache.
     */
    public void performAccountDetailsRequest(String acctId) {
        tfLogger.add(getClass().toString(),"performAccountDetailsRequest---","accountId: " + acctId);

        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        AccountDetailsRequest request = new AccountDetailsRequest(acctId);
        request.setPriority(0);
        request.setRetryPolicy(null);
        String mCacheKey = request.createCacheKey();
        MyApplication.getInstance().getSpiceManager().execute(request, mCacheKey, -1L, new AccountDetailListener(mCacheKey));
    }

    /**
     * Handles the account-details response. Every outcome stops the progress dialog first, then
     * either calls goHome, shows an error dialog, or opens MaintenanceActivity.
     */
    private class AccountDetailListener implements RequestListener<String> {

        private String cacheKey;

        public AccountDetailListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(),"onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            int respCode = requestFailureExceptionCheck(spiceException);
            // Only codes above -10 produce a dialog. A code of -1 is shown as error 90015, and
            // lower codes show nothing.
            if (respCode > -10){
                if (respCode == -1){
                    respCode = 90015;
                }
                GenericErrorDialogFragment dialogFrag = new GenericErrorDialogFragment(respCode, null, getResources().getString(R.string.ok),null);
                dialogFrag.setCustomDialogFragmentListener(mLoginListener);
                genericErrorDialogCommit(dialogFrag, "Request Failed");
            }
        }
        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            // A null body is treated like an invalid response: it is dropped from the cache so the
            // next request does not reuse it, and error 90014 is shown.
            if(result == null){
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(getClass().toString(),"onRequestSuccess","result = null");
                GenericErrorDialogFragment dialogFrag = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok),null);
                dialogFrag.setCustomDialogFragmentListener(mLoginListener);
                genericErrorDialogCommit(dialogFrag, "Response Result null");
            }
            else {
                tfLogger.add(getClass().toString(),"onRequestSuccess","Result = " + result);
                ObjectMapper objectMapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra server properties do not make parsing
                // fail.
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                ResponseAccountDetails response = null;

                try {
                    response = objectMapper.readValue(result, ResponseAccountDetails.class);
                    if (response.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        response.validateGroupDeviceList();
                        // With an empty device list none of the branches below runs, so the
                        // progress dialog closes and no navigation or dialog follows.
                        if(response.getResponse().getDevices().size() >0) {
                            if (validateDeviceId(response)) {
                                // Only the enroll action checks the auto-refill state. A device
                                // that is already enrolled gets error 90300 instead of going home,
                                // while every other action goes home once the device is found.
                                if(deepLinkAction == "deep_link_action_enroll"){
                                    if(checkAutoRefillStatus(response)){
                                        GenericErrorDialogFragment dialog = new GenericErrorDialogFragment(90300, null, getResources().getString(R.string.ok),null);
                                        dialog.setCustomDialogFragmentListener(mLoginListener);
                                        genericErrorDialogCommit(dialog, "You are already enrolled");
                                    }
                                    else {
                                        goHome();
                                    }
                                }
                                else {
                                    goHome();
                                }
                            } else {
                                GenericErrorDialogFragment dialog = new GenericErrorDialogFragment(90300, null, getResources().getString(R.string.ok),null);
                                dialog.setCustomDialogFragmentListener(mLoginListener);
                                genericErrorDialogCommit(dialog, "Invalid Device ID");
                            }

                        }
                    }
                    else {
                        // On any non-success status the cached response is removed and the device
                        // list is marked invalid before the code is handled. parseInt throws on a
                        // non-numeric code, which lands in the catch block below.
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        CommonUIGlobalValues.setDeviceListValid(false);
                        int responseCode = Integer.parseInt(response.getCommon().getResponseCode());
                        switch (responseCode){
                            case 10200:
                                GenericErrorDialogFragment dialogFrag = new GenericErrorDialogFragment(responseCode, response.getCommon().getResponseDescription(), getResources().getString(R.string.ok),null);
                                dialogFrag.setCancelable(false);
                                dialogFrag.setCustomDialogFragmentListener(mLoginListener);
                                genericErrorDialogCommit(dialogFrag, "Failure");
                                break;
                            case 20200:
                                // Code 20200 opens MaintenanceActivity with the code as its action
                                // extra and closes this activity instead of showing a dialog.
                                Intent invalidtokenIntent = new Intent(context, MaintenanceActivity.class);
                                invalidtokenIntent.putExtra("action", responseCode);
                                startActivity(invalidtokenIntent);
                                finish();
                                break;
                            default:
                                GenericErrorDialogFragment failureDialog = new GenericErrorDialogFragment(responseCode, response.getCommon().getResponseDescription(), getResources().getString(R.string.ok),null);
                                failureDialog.setCustomDialogFragmentListener(mLoginListener);
                                failureDialog.setCancelable(false);
                                genericErrorDialogCommit(failureDialog, "Failure");
                                break;
                        }
                    }
                } catch (Exception e) {
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    tfLogger.add(getClass().toString(),"onRequestSuccess",e.toString());
                    GenericErrorDialogFragment dialogFragInv = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok),null);
                    dialogFragInv.setCustomDialogFragmentListener(mLoginListener);
                    genericErrorDialogCommit(dialogFragInv, "Invalid Response");
                    Crashlytics.setString(getClass().toString(),e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    Crashlytics.log(Enresult);
                    Crashlytics.logException(e);
                }
            }
        }
    }
    /**
     * True when the stored device id equals the MIN or the ESN of any returned device. The loop
     * stops at the first match.
     */
    private boolean validateDeviceId(ResponseAccountDetails accountDetails){
        boolean validDeviceId = false;
        for (Device device : accountDetails.getResponse().getDevices()) {
            if (CommonUIGlobalValues.getUaDeviceId().equals(device.getDeviceMin()) || CommonUIGlobalValues.getUaDeviceId().equals(device.getDeviceEsn())) {
                validDeviceId = true;
                break;
            }
        }
        return validDeviceId;
    }

    /**
     * Returns the auto-refill flag of the first device whose MIN or ESN equals the stored device
     * id, or false when no device matches.
     */
    private boolean checkAutoRefillStatus(ResponseAccountDetails accountDetails){
        boolean autoRefillEnabled = false;
        for (Device device : accountDetails.getResponse().getDevices()) {
            if (CommonUIGlobalValues.getUaDeviceId().equals(device.getDeviceMin()) || CommonUIGlobalValues.getUaDeviceId().equals(device.getDeviceEsn())) {
                autoRefillEnabled = device.getAutoRefill();
                break;
            }
        }
        return autoRefillEnabled;
    }

    private CustomDialogFragment.CustomDialogFragmentListener doNothingErrorListener = new CustomDialogFragment.CustomDialogFragmentListener(){
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

    /**
     * The left button dismisses the dialog and opens HomeActivity with CLEAR_TOP and NEW_TASK but
     * without the deep-link extras, so the requested action is dropped. The right button has an
     * empty body and does not dismiss the dialog.
     */
    private CustomDialogFragment.CustomDialogFragmentListener mLoginListener = new CustomDialogFragment.CustomDialogFragmentListener(){
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
            try{

                Intent homeIntent = new Intent(context,HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);

            }
            catch(Exception e){
            }
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
        }
    };

    /**
     * Used only for the result-12 dialog after login. The left button goes home with the deep-link
     * extras, and the right button turns smart lock off before logging off.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorListenerWithLogoff = new CustomDialogFragment.CustomDialogFragmentListener(){
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog) {
            goHome();
        }
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            CommonUIGlobalValues.setSmartLockEnable(false);
            logoff();
        }
    };
    @Override
    public void logoff(){
        MyApplication.isLoginRefreshRequired(true);
        GlobalOauthValues.logoff();
        CommonUIGlobalValues.clearWfmBillingAccountId();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
