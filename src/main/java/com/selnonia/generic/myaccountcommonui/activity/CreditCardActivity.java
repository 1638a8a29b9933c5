/*
 * Hosts the credit-card management screens in a single container and runs the payment-source REST
 * calls behind them. onCreate reads the "Calling_Activity" extra and either shows the add-card
 * fragment or starts a list fetch. The public perform*Request methods each open the shared
 * progress dialog and hand a RoboSpice request to the application's SpiceManager. Each listener
 * stops that dialog, parses a non-null JSON reply with Jackson, and then swaps fragments, chains a
 * list refresh, or shows an error dialog, often wired to one of four dialog listeners. Add, update
 * and delete clear the global list-valid flag before sending, so the list fetch after their
 * success skips the cache duration, while a successful list fetch sets the flag again.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.fragment.CreditcardListFragment;
import com.selnonia.generic.myaccountcommonui.fragment.CreditcardNewGuestFragment;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAddPaymentSource;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCustomerProfile;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountlibrary.restrequest.AddPaymentSourceRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.DeletePaymentSourceRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.PaymentSourcesRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ProfileRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.UpdatePaymentSourceRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

/**
 * The logger (tfLogger), error-dialog helpers, failure-code check, logoff and toolbar setter used
 * below are inherited from BaseUIActivity or its ancestors, not declared here.
 */
public class CreditCardActivity extends BaseUIActivity {

    /**
     * This tag and the list tag below are the keys onBackPressed uses with findFragmentByTag, so
     * any transaction that adds these fragments must reuse the same strings.
     */
    public final static String CCNewFragmentTAG = "CCNewFragment";
    public final static String CCListFragmentTAG = "CCListFragment";
    /**
     * No transaction in this class adds a fragment with this tag; onBackPressed only looks it up,
     * and pops the back stack when that fragment is visible.
     */
    public static final String CCUpdateFragmentTAG = "CCUpdateFragment";
    /**
     * Holds the body of the last successful list reply, or the copy restored from saved state. The
     * error listeners rebuild the list fragment from it without a new fetch, so it can be stale or
     * null if no list has loaded yet.
     */
    private ResponseCreditCardList.CreditCardList creditCardList;
    /**
     * Read once in onCreate with no null check, so the starting intent must carry extras.
     */
    Bundle extras;

    /**
     * One progress dialog reference shared by every request. Each perform call replaces it with a
     * new dialog, and each listener stops whichever dialog the field holds when its callback runs.
     */
    private CustomProgressDialog pd;
    /**
     * Expected to be "New_Card", "GuestCheckout" or "Credit CardList". It chooses the first
     * fragment, what back does on the add form, and whether a successful list fetch finishes the
     * activity.
     */
    String callingActivity;
    String parentClass;
    /**
     * Set to the current instance in onCreate, and used by the listeners for HomeActivity intents
     * and for colour lookups.
     */
    static Context context;

    /**
     * Filled by a successful profile reply just before the add-card fragment is told to refresh
     * its contact details, so it holds the latest profile contact data when updateContactInfo
     * runs.
     */
    public static ResponseCustomerProfile.ProfileInformation.ContactInformation contactInfo;

    /**
     * These fields are assigned only when an add-card reply flags a field error. They are kept in
     * fields so the focus listeners can reset the text colour later.
     */
    EditText firstName;
    EditText lastName;
    EditText cardAddress;
    EditText aptNumber;
    EditText city;
    EditText cardPhoneNumber;
    EditText cardNumber;
    EditText expMonth;
    EditText expYear;
    EditText country;

    /**
     * Picks the starting screen from the calling extra. "New_Card" and "GuestCheckout" go straight
     * to the add form, and "Credit CardList" fetches the list, whose listener then chooses the
     * fragment. With any other value nothing is added to the container.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_toolbar);
        context = this;
        setActionBarTitle(getResources().getString(R.string.manage_cc));
        extras = getIntent().getExtras();
        // callingActivity must be present, because the equals calls below are made on it with no
        // null check.
        callingActivity = extras.getString("Calling_Activity");
        parentClass = extras.getString("PARENT_CLASS");
        if (savedInstanceState != null) {
            // Restores the last list so the error listeners can rebuild the list fragment after
            // the activity is recreated.
            creditCardList = savedInstanceState.getParcelable("CREDITCARDLIST");
        }
        // Plain add form with no arguments. A later successful list fetch in this mode ends the
        // activity with result 71 instead of showing the list.
        if (callingActivity.equals("New_Card")) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new CreditcardNewGuestFragment(), CCNewFragmentTAG).commit();
        } else if (callingActivity.equals("GuestCheckout")) {
            CreditcardNewGuestFragment frag = new CreditcardNewGuestFragment();
            Bundle args = new Bundle();
            // A guest card passed in by the caller is forwarded to the form only when present, so
            // the form may start empty.
            if (extras.containsKey("Guest_CreditCard")) {
                args.putParcelable("Guest_CreditCard", extras.getParcelable("Guest_CreditCard"));
            }

            // The fragment receives the guest flag as the string "true", not as a boolean.
            args.putString("GuestCheckout", "true");
            frag.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, frag, CCNewFragmentTAG).commit();
        } else if (callingActivity.equals("Credit CardList")) {
            // The global valid flag decides whether a cached list reply may be reused; the
            // listener then shows the list fragment, or the add form when there are no cards.
            performCreditCardListRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
        }
    }

    /**
     * Only request code 1 is handled, by passing the result code and data to the inherited
     * onActivityResultR01R02Mixed; other codes are ignored after the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onActivityResultR01R02Mixed(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Thin wrapper so callers can set the toolbar title through this name.
     */
    public void setActionBarTitle(String title) {
        setActionBarToolBar(title);
    }

    /**
     * Saves the current list under "CREDITCARDLIST", the key onCreate reads back; a null list is
     * saved as null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("CREDITCARDLIST", creditCardList);
    }

    /**
     * Checks fragments in a fixed order: update, then add, then list. For example, with the add
     * form on top of the list in list mode, back pops to the list, and a second back opens
     * HomeActivity with CLEAR_TOP. If none of the branches match, such as a list fragment that
     * exists but is not visible with no add form, back does nothing.
     */
    @Override
    public void onBackPressed() {
        Fragment ccListFragment = getSupportFragmentManager().findFragmentByTag(CCListFragmentTAG);
        Fragment ccNewFragment = getSupportFragmentManager().findFragmentByTag(CCNewFragmentTAG);
        Fragment ccUpdateFragment = getSupportFragmentManager().findFragmentByTag(CCUpdateFragmentTAG);

        // An open update screen is popped first, whatever the calling mode.
        if (ccUpdateFragment != null && ccUpdateFragment.isVisible()) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if (ccNewFragment != null && ccNewFragment.isVisible()) {
            // In "New_Card" mode the add form is popped and the caller gets cancel code 73.
            if (callingActivity.equals("New_Card")) {
                getSupportFragmentManager().popBackStackImmediate();
                goToReturnResultCancel();
            } else if (callingActivity.equals("GuestCheckout")) {
                // Guest checkout returns cancel code 73 without popping, because finish() closes
                // the activity anyway.
                goToReturnResultCancel();
            } else if (ccListFragment == null) {
                Intent i = new Intent(context, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                getSupportFragmentManager().popBackStackImmediate();
            }
        } else if ((ccListFragment != null && ccListFragment.isVisible()) || (ccListFragment == null && ccNewFragment == null )) {
            Intent i = new Intent(context, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Result 71 with no data tells the caller a card was added; it is reached from the list
     * listener once the refresh after an add succeeds in "New_Card" mode.
     */
    public void goToNewCCResultReturn() {
        CreditCardActivity.this.setResult(71, null);
        CreditCardActivity.this.finish();
    }

    /**
     * Same result code 71 as a normal add, but the guest card travels back in the
     * "Guest_CreditCard" extra, the same key onCreate reads.
     */
    public void goToGuestCCReturnResult(PaymentMean guestCreditCard) {
        Intent doneIntent = new Intent();
        doneIntent.putExtra("Guest_CreditCard", guestCreditCard);
        CreditCardActivity.this.setResult(71, doneIntent);
        CreditCardActivity.this.finish();
    }

    /**
     * Result 73 with no data is the cancel path used by back in "New_Card" and guest modes.
     */
    public void goToReturnResultCancel() {
        CreditCardActivity.this.setResult(73, null);
        CreditCardActivity.this.finish();
    }

    //Network requests Start

    private CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        // Default dialog listener for request failures and unexpected replies. Left opens
        // HomeActivity without CLEAR_TOP, unlike onBackPressed, and right only dismisses.
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, HomeActivity.class);
            CreditCardActivity.this.startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * Used for response code 10200. Right clears the smart-lock flag before logoff runs, so the
     * flag is already off when logoff executes. Left only dismisses.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorLogoffListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            CommonUIGlobalValues.setSmartLockEnable(false);
            logoff();
        }
    };

    /**
     * Left replaces the container with a list fragment built from the cached creditCardList, with
     * no network call, so it shows whatever list was last loaded.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorListListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new CreditcardListFragment().newInstance(creditCardList), CCListFragmentTAG).commit();
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * Like the list listener, but it also starts a fresh list fetch after showing the cached list.
     * The old data stays visible until the new reply replaces the fragment.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorSourceIdListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new CreditcardListFragment().newInstance(creditCardList), CCListFragmentTAG).commit();
            performCreditCardListRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * The flag is passed in by callers, which all read the global value. After add, update or
     * delete it is false, because those methods clear it before sending.
     */
    public void performCreditCardListRequest(boolean creditCardListValid, String accountID) {
        tfLogger.add(getClass().toString(), "performCreditCardListRequest", " accountId: " + accountID);
        // Replaces the shared dialog reference, so the listener created below stops this dialog.
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        PaymentSourcesRequest request = new PaymentSourcesRequest(accountID);
        request.setPriority(50);
        // A null retry policy means the request is not retried, and a failure reaches
        // onRequestFailure directly.
        request.setRetryPolicy(null);

        // When the list is marked valid, a cached reply within PAYMENT_SOURCES_CACHE_DURATION can
        // be served. Otherwise -1 is passed instead of that duration. Both calls use the same
        // cache key.
        if (creditCardListValid) {
            MyApplication.getInstance().getSpiceManager().execute(
                    request,
                    request.createCacheKey(),
                    RestConstants.PAYMENT_SOURCES_CACHE_DURATION.intValue(),
                    new CreditCardListListener(request.createCacheKey()));

        } else {
            MyApplication.getInstance().getSpiceManager().execute(
                    request,
                    request.createCacheKey(),
                    -1L,
                    new CreditCardListListener(request.createCacheKey()));
        }
    }

    /**
     * Handles list replies. Success with validation picks the next screen, and every other outcome
     * evicts the cached entry for the key it was built with.
     */
    private class CreditCardListListener implements RequestListener<String> {
        private String cacheKey;

        public CreditCardListListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Codes at or below -10 from the inherited check show no dialog; -1 becomes 90015, and
            // other values are shown as they are. For example, -1 shows 90015, -5 shows -5, and
            // -12 shows nothing.
            tfLogger.add(getClass().toString(), "onRequestFailure", (spiceException.toString()));
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(final String result) {
            // The dialog is stopped before any branching, so it closes on success, error and parse
            // failure alike.
            pd.stopCustomProgressDialog();
            if (result != null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", ("Result = " + result));

                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra fields the server adds do not
                // break parsing; missing or mistyped fields can still throw into the catch below.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseCreditCardList response = null;
                    response = new ResponseCreditCardList();
                    // The throwaway instance only supplies the target class for readValue.
                    ResponseCreditCardList creditCardListResponse = mapper.readValue(result, response.getClass());
                    // A missing common block or response type throws a NullPointerException here,
                    // which the catch below turns into the 90014 dialog and a cache eviction.
                    if (creditCardListResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        //Pass response via method to validate - may throw exception
                        creditCardListResponse.validateCreditCardList();
                        // The body is stored before navigation, so the error listeners and
                        // onSaveInstanceState see the fresh list.
                        creditCardList = creditCardListResponse.getResponse();
                        // Marks the list valid, so the next list fetch may be answered from the
                        // cache until an add, update or delete clears the flag.
                        CommonUIGlobalValues.setCreditCardListValid(true);
                        // In "New_Card" mode a successful refresh ends the flow with result 71
                        // rather than showing the list.
                        if (callingActivity.equals("New_Card")) {
                            goToNewCCResultReturn();
                        } else if (creditCardList.getCreditCard().size() > 0) {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, new CreditcardListFragment().newInstance(creditCardList), CCListFragmentTAG).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, new CreditcardNewGuestFragment(), CCNewFragmentTAG).commit();
                        }

                    } else {
                        // A non-success reply is evicted and the flag cleared, so the next fetch
                        // goes out again instead of reusing this error body.
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        CommonUIGlobalValues.setCreditCardListValid(false);
                        // A non-numeric response code throws NumberFormatException, which lands in
                        // the catch and shows 90014.
                        int responseCode = Integer.parseInt(creditCardListResponse.getCommon().getResponseCode());
                        switch (responseCode) {
                            // 10200 shows the server description with the logoff listener, with OK
                            // passed as the last button argument.
                            case 10200:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode,
                                        creditCardListResponse.getCommon().getResponseDescription(), null,
                                        getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorLogoffListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            // 10201 shows no dialog and opens the add form instead.
                            case 10201:
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, new CreditcardNewGuestFragment(), CCNewFragmentTAG).commit();
                                break;
                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        creditCardListResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                        }

                    }
                } catch (Exception e) {
                    // On a parse or validation failure the cached reply is evicted before the
                    // 90014 dialog, so a retry fetches anew.
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    tfLogger.add(getClass().toString(), "onRequestSuccess", (e.toString()));
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    // The exception text is attached to the crash report, the raw reply is passed
                    // through AESHelper.encrypt before it is logged, and then the exception itself
                    // is recorded.
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            } else {
                // A null body is also evicted from the cache and reported with code 90014.
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(getClass().toString(), "onRequestSuccess", ("result = null"));
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
        }
    }

    /**
     * Arguments are forwarded in the same order to AddPaymentSourceRequest. On success the
     * listener chains a list refresh, which then returns 71 in "New_Card" mode or redraws the
     * list.
     */
    public void performAddPaymentSourceRequest(String accountId, String c_CcNickName, String c_Type, String c_PaymentSourceType,
                                               String c_Number, String c_expirationMonth, String c_expirationYear, String c_firstName,
                                               String c_lastName, String c_addressLine1, String c_addressLine2, String c_city,
                                               String c_state, String c_zip_Code, String c_country, String
                                                       c_ContactNumber, boolean c_isDefault) {
        // The card number is deliberately left out of the log
        tfLogger.add(getClass().toString(), "performAddPaymentSourceRequest", " accountId: " + accountId + "c_NickName: " + c_CcNickName
                + " c_Type: " + c_Type + " paymentSourceType: " + c_PaymentSourceType
                + " c_expirationMonth: " + c_expirationMonth
                + " c_expirationYear: " + c_expirationYear + " c_firstName: " + c_firstName
                + " c_lastName: " + c_lastName + " c_addressLine1: " + c_addressLine1 + " c_addressLine2: " + c_addressLine2
                + " c_city: " + c_city + " c_state: " + c_state
                + " c_zip_Code: " + c_zip_Code + " c_country: " + c_country + " c_contact_number: " + c_ContactNumber
                + " c_isDefault: " + c_isDefault);

        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        // Clearing the flag before sending means the list refresh after a successful add passes -1
        // instead of the cache duration.
        CommonUIGlobalValues.setCreditCardListValid(false);
        AddPaymentSourceRequest request = new AddPaymentSourceRequest(accountId, c_CcNickName, c_Type, c_PaymentSourceType,
                c_Number, c_expirationMonth, c_expirationYear, c_firstName, c_lastName,
                c_addressLine1, c_addressLine2, c_city, c_state, c_zip_Code, c_country, c_ContactNumber, c_isDefault);
        request.setPriority(50);
        request.setRetryPolicy(null);
        // Run without a cache key, so add replies are never cached and the listener has nothing to
        // evict.
        MyApplication.getInstance().getSpiceManager().execute(request, new AddPaymentSourceListener());
    }

    /**
     * Handles add replies. Field-level error codes recolour the matching inputs on the form
     * currently attached, and other codes show dialogs.
     */
    private class AddPaymentSourceListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", (spiceException.toString()));
            // Same failure mapping as the list listener: codes at or below -10 are silent, and -1
            // becomes 90015.
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(final String result) {
            pd.stopCustomProgressDialog();
            if (result != null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", ("Result = " + result));

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseAddPaymentSource response = null;
                    response = new ResponseAddPaymentSource();
                    ResponseAddPaymentSource responseAddCreditCard = mapper.readValue(result, response.getClass());
                    // The reply must both report success and pass validateAddPaymentSource before
                    // the list is refreshed; a validation exception goes to the catch.
                    if (responseAddCreditCard.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseAddCreditCard.validateAddPaymentSource();
                        // Reads the flag this method's caller cleared, so the refresh uses -1
                        // instead of the cache duration unless something set the flag in between.
                        performCreditCardListRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
                    } else {
                        // Clearing the flag again on error keeps the next list fetch from reusing
                        // a cached reply.
                        CommonUIGlobalValues.setCreditCardListValid(false);
                        int responseCode = Integer.parseInt(responseAddCreditCard.getCommon().getResponseCode());
                        GenericErrorDialogFragment errorDialog;
                        switch (responseCode) {
                            case 10200:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseAddCreditCard.getCommon().getResponseDescription(), null,
                                        getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorLogoffListener);
                                // Unlike the other branches, this dialog is shown with show()
                                // directly rather than through genericErrorDialogCommit.
                                errorDialog.show(getSupportFragmentManager(), "Error on Response");
                                break;
                            // 11100 and 11102 use the list listener, which can take the user back
                            // to the last loaded list.
                            case 11100:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseAddCreditCard.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            // The inputs are found through the activity, so the add form's views
                            // must be attached. The focus listener resets the colour on any focus
                            // change, gaining or losing, because hasFocus is not checked.
                            case 11101:
                                doNothingErrorDialog(responseCode, responseAddCreditCard.getCommon().getResponseDescription());
                                cardNumber = (EditText) findViewById(R.id.creditCardNumber);
                                cardNumber.setTextColor(ContextCompat.getColor(context,R.color.color_Error));
                                cardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        cardNumber.setTextColor(ContextCompat.getColor(context, R.color.Focus_Color));
                                    }
                                });
                                break;
                            case 11102:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseAddCreditCard.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            case 11103:
                                doNothingErrorDialog(responseCode, responseAddCreditCard.getCommon().getResponseDescription());
                                // 11103 marks both name fields in the error colour; each field
                                // resets on its own next focus change.
                                firstName = (EditText) findViewById(R.id.FirstNameInput);
                                lastName = (EditText) findViewById(R.id.LastNameInput);
                                firstName.setTextColor(ContextCompat.getColor(context,R.color.color_Error));
                                lastName.setTextColor(ContextCompat.getColor(context,R.color.color_Error));
                                firstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        firstName.setTextColor(ContextCompat.getColor(context, R.color.Focus_Color));
                                    }
                                });
                                lastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        lastName.setTextColor(ContextCompat.getColor(context, R.color.Focus_Color));
                                    }
                                });
                                break;
                            case 11104:
                                doNothingErrorDialog(responseCode, responseAddCreditCard.getCommon().getResponseDescription());
                                // 11104 marks the street, apartment and city inputs in the error
                                // colour, each with its own reset-on-focus listener.
                                cardAddress = (EditText) findViewById(R.id.AddressInput);
                                aptNumber = (EditText) findViewById(R.id.AptRoomInput);
                                city = (EditText) findViewById(R.id.cityInput);
                                cardAddress.setTextColor(ContextCompat.getColor(context, R.color.color_Error));
                                aptNumber.setTextColor(ContextCompat.getColor(context, R.color.color_Error));
                                city.setTextColor(ContextCompat.getColor(context, R.color.color_Error));
                                cardAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        cardAddress.setTextColor(ContextCompat.getColor(context, R.color.Focus_Color));
                                    }
                                });
                                aptNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        aptNumber.setTextColor(ContextCompat.getColor(context, R.color.Focus_Color));
                                    }
                                });
                                city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        city.setTextColor(ContextCompat.getColor(context, R.color.Focus_Color));
                                    }
                                });
                                break;
                            // 11105, 11107 and any unlisted code only show the description dialog,
                            // with no field highlighting and no listener.
                            case 11105:
                                doNothingErrorDialog(responseCode, responseAddCreditCard.getCommon().getResponseDescription());
                                break;
                            case 11106:
                                doNothingErrorDialog(responseCode, responseAddCreditCard.getCommon().getResponseDescription());
                                // 11106 marks only the contact phone input in the error colour.
                                cardPhoneNumber = (EditText) findViewById(R.id.ContactInput);
                                cardPhoneNumber.setTextColor(ContextCompat.getColor(context, R.color.color_Error));
                                cardPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        cardPhoneNumber.setTextColor(ContextCompat.getColor(context, R.color.Focus_Color));
                                    }
                                });
                                break;
                            case 11107:
                                doNothingErrorDialog(responseCode, responseAddCreditCard.getCommon().getResponseDescription());
                                break;
                            default:
                                doNothingErrorDialog(responseCode, responseAddCreditCard.getCommon().getResponseDescription());
                                break;
                        }
                    }
                } catch (Exception e) {
                    // A parse failure here shows 90014 through doNothingErrorDialog with no
                    // listener, unlike the list listener, and there is no cache entry to evict.
                    tfLogger.add(getClass().toString(), "onRequestSuccess", (e.toString()));
                    doNothingErrorDialog(90014);
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            } else {
                // A null body still uses errorListener, so it offers the HomeActivity button,
                // unlike the parse-failure path above.
                tfLogger.add(getClass().toString(), "onRequestSuccess", ("result = null"));
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
        }
    }

    /**
     * Unlike the other perform methods, this one neither sets a null retry policy nor clears the
     * list flag, and the reply is not cached.
     */
    public void performProfileRequest(String accountId) {
        tfLogger.add(getClass().toString(), "performProfileRequest", ("accountId: " + accountId));
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        ProfileRequest request = new ProfileRequest(accountId);
        request.setPriority(50);
        MyApplication.getInstance().getSpiceManager().execute(request, new ProfileRequestListener());
    }

    /**
     * Handles profile replies. On success it pushes the contact info into the add-card fragment.
     */
    private class ProfileRequestListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", (spiceException.toString()));
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(final String result) {
            // Handle results
            pd.stopCustomProgressDialog();
            if (result != null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", ("Result = " + result));

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseCustomerProfile response = null;
                    response = new ResponseCustomerProfile();
                    ResponseCustomerProfile responseProfileInfo = mapper.readValue(result, response.getClass());
                    if (responseProfileInfo.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        //Pass response via method to validate - may throw exception
                        responseProfileInfo.validateCustomerProfile();
                        // contactInfo is assigned before the fragment is told to update, so
                        // updateContactInfo sees the new value.
                        contactInfo = responseProfileInfo.getResponse().getContactInfo();
                        //Update the fragment with contact info
                        CreditcardNewGuestFragment addCreditCard = (CreditcardNewGuestFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                        addCreditCard.updateContactInfo();

                    } else {
                        // Errors leave the list flag alone. 10200 uses the logoff listener, and
                        // every other code uses the default listener.
                        int responseCode = Integer.parseInt(responseProfileInfo.getCommon().getResponseCode());
                        GenericErrorDialogFragment errorDialog;
                        switch (responseCode) {
                            case 10200:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseProfileInfo.getCommon().getResponseDescription(), null,
                                        getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorLogoffListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            default:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseProfileInfo.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", (e.toString()));
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", ("result = null"));
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
        }
    }

    /**
     * The log line covers every argument except paymentSourceId. The flag is cleared first, so the
     * refresh after a successful update passes -1 instead of the cache duration.
     */
    public void performUpdatePaymentSourceRequest(String paymentSourceId, String ucExpirationMonth, String ucExpirationYear,
                                                  String ucPaymentSourceNickName, boolean ucDefaultPaymentSource, String ucAccountId, String ucCreditCardType) {
        tfLogger.add(getClass().toString(), "performUpdatePaymentSourceRequest",
                "ucExpirationMonth: " + ucExpirationMonth +
                        " ucExpirationYear: " + ucExpirationYear +
                        " ucPaymentSourceNickName: " + ucPaymentSourceNickName +
                        " ucDefaultPaymentSource: " + ucDefaultPaymentSource +
                        " ucAccountId: " + ucAccountId +
                        " ucCreditCardType: " + ucCreditCardType);


        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        CommonUIGlobalValues.setCreditCardListValid(false);
        UpdatePaymentSourceRequest request = new UpdatePaymentSourceRequest(paymentSourceId, ucExpirationMonth,
                ucExpirationYear, ucPaymentSourceNickName, ucDefaultPaymentSource, ucAccountId, ucCreditCardType);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new UpdatePaymentSourceListener());
    }

    /**
     * Handles update replies. Success chains a list refresh, and the error codes choose between
     * the source-id listener, the list listener and a plain dialog.
     */
    private class UpdatePaymentSourceListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", (spiceException.toString()));
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(final String result) {
            pd.stopCustomProgressDialog();
            if (result != null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", ("Result = " + result));

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseEmpty response = null;
                    response = new ResponseEmpty();
                    // Update replies parse into ResponseEmpty, whose status is read with
                    // getStatus() rather than getCommon(), and no validation call runs before the
                    // refresh.
                    ResponseEmpty responseUpdatePaymentSource = mapper.readValue(result, response.getClass());
                    if (responseUpdatePaymentSource.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        performCreditCardListRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
                    } else {
                        CommonUIGlobalValues.setCreditCardListValid(false);
                        int responseCode = Integer.parseInt(responseUpdatePaymentSource.getStatus().getResponseCode());
                        GenericErrorDialogFragment errorDialog;
                        switch (responseCode) {
                            // 11200 uses the source-id listener, which shows the cached list and
                            // then fetches it again; 11201 only shows the cached list.
                            case 11200:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseUpdatePaymentSource.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorSourceIdListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            case 11201:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseUpdatePaymentSource.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            default:
                                // Any other code shows the description without a listener.
                                doNothingErrorDialog(responseCode, responseUpdatePaymentSource.getStatus().getResponseDescription());
                                break;
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", (e.toString()));
                    // As in the add listener, parse failures show 90014 without a listener and log
                    // the encrypted reply.
                    doNothingErrorDialog(90014);
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", ("result = null"));
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
        }
    }

    /**
     * Same pattern as update: the flag is cleared, the request is run without caching, and success
     * refreshes the list.
     */
    public void performDeletePaymentSourceRequest(String paymentSourceId, String accountId) {
        tfLogger.add(getClass().toString(), "performDeletePaymentSourceRequest", "paymentSourceId: " + paymentSourceId + " accountId: " + accountId);
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        CommonUIGlobalValues.setCreditCardListValid(false);
        DeletePaymentSourceRequest request = new DeletePaymentSourceRequest(paymentSourceId, accountId);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new DeletePaymentSourceListener());
    }

    /**
     * Handles delete replies. The status is read from ResponseEmpty, and error codes pick the
     * dialog listener.
     */
    private class DeletePaymentSourceListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", (spiceException.toString()));
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Same mapping as the other failure handlers: at or below -10 is silent, and -1
            // becomes 90015.
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null,
                        getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");

            }
        }

        @Override
        public void onRequestSuccess(final String result) {
            pd.stopCustomProgressDialog();
            if (result != null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", ("Result = " + result));

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseEmpty response = null;
                    response = new ResponseEmpty();
                    ResponseEmpty responseDeletePaymentSource = mapper.readValue(result, response.getClass());
                    if (responseDeletePaymentSource.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // A successful delete refreshes the list; the flag cleared before sending
                        // makes the refresh pass -1 instead of the cache duration.
                        performCreditCardListRequest(CommonUIGlobalValues.getCreditCardListValid(), GlobalOauthValues.getAccountId());
                    } else {
                        CommonUIGlobalValues.setCreditCardListValid(false);
                        int responseCode = Integer.parseInt(responseDeletePaymentSource.getStatus().getResponseCode());
                        GenericErrorDialogFragment errorDialog;
                        switch (responseCode) {
                            // 11250 and 11251 fall through to the same dialog, wired to the list
                            // listener.
                            case 11250:
                            case 11251:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseDeletePaymentSource.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            // 11200 is handled as in the update listener: it shows the cached
                            // list, then fetches it again.
                            case 11200:
                                errorDialog = new GenericErrorDialogFragment(responseCode,
                                        responseDeletePaymentSource.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorSourceIdListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            default:
                                // Unlisted codes show only the server description.
                                doNothingErrorDialog(responseCode, responseDeletePaymentSource.getStatus().getResponseDescription());
                                break;
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", (e.toString()));
                    // A parse failure shows 90014 with no listener; the raw reply is encrypted
                    // before it is logged.
                    doNothingErrorDialog(90014);
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", ("result = null"));
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            }
        }
    }

    /**
     * Analytics start and stop reports are paired with onStart and onStop, so each visible period
     * of the activity is reported once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


//Network requests End

}
