/*
 * Shows a two-tab screen of transaction history and payment history for one device, and fetches
 * both lists in parallel when an account id is present. onCreate starts two RoboSpice requests and
 * builds a ViewPager with one list fragment per tab. The two inner listeners parse each JSON
 * response into fields, and the fragments read those fields back through getTransactionList and
 * getPaymentList. The listeners share paired boolean flags, so a request-failure or empty-result
 * dialog appears only once both requests have hit the same condition. Back navigation pops a
 * visible detail fragment and otherwise returns to HomeActivity.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.TransactionAdapter;
import com.selnonia.generic.myaccountcommonui.fragment.PaymentHistoryListFragment;
import com.selnonia.generic.myaccountcommonui.fragment.TransactionHistoryListFragment;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionHistory;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionPaymentHistory;
import com.selnonia.generic.myaccountlibrary.restrequest.TransactionHistoryRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.TransactionPaymentHistoryRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class TransactionActivity extends BaseUIActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Progress dialog for the transaction request. pd1 belongs to the payment request, and each
     * listener stops only its own dialog, so the two spinners close independently.
     */
    private CustomProgressDialog pd;
    private CustomProgressDialog pd1;

    /**
     * Tags for the two list fragments, looked up in onBackPressed to decide whether back should
     * leave the screen.
     */
    public final String TransactionListFragmentTAG = "TransactionHistoryListFragment";
    public final String PaymentHistoryFragmentTAG = "PaymentHistoryListFragment";


    /**
     * Tags for the detail fragments. When either one is visible, back pops the fragment back stack
     * instead of going home.
     */
    public final static String TransactionSummaryFragmentTAG = "TransactionHistoryDetailsFragment";
    public final static String PaymentHistoryDetailsFragmentTAG = "PaymentHistoryDetailsFragment";

    /**
     * Null until the transaction request succeeds or a saved instance state restores it. The
     * fragments see that null through getTransactionList.
     */
    private ResponseTransactionHistory.TransactionHistory transactionHistory;
    /**
     * Set only by a successful payment response. It is not written to the saved instance state.
     */
    private ResponseTransactionPaymentHistory.TransactionPaymentHistory paymentHistory;

    private final String TAG = this.getClass().getName();

    /**
     * Each failure flag is set by its own listener and read by the other one. Example: the
     * transaction request fails first and sets isTransFailureFLAG with no dialog; the payment
     * request then fails, sees that flag, clears it and shows a single dialog.
     */
    private boolean isTransFailureFLAG=false;
    private boolean isPaymentFailureFLAG=false;
    /**
     * Paired flags for a success response with an empty list. The second listener to find an empty
     * list shows the dialog.
     */
    private boolean isTransNoListFLAG=false;
    private boolean isPaymentNoListFLAG=false;
    /**
     * Paired flags for the no-history response codes, 11900 for transactions and 11901 for
     * payments, handled in the same second-one-reports way.
     */
    private boolean isTransNoHistoryFLAG=false;
    private boolean ispaymentNoHistoryFLAG=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        context = this;
        Intent intent = getIntent();
        intent.getStringExtra("Min");
        // The device identifier sent with both requests.
        String esn = intent.getStringExtra("Esn");

        if (savedInstanceState != null) {
            // Restores the transaction list saved in onSaveInstanceState. A successful response
            // from the request below overwrites it.
            transactionHistory = savedInstanceState.getParcelable("TRANSACTIONHISTORY");
        }
        // Without an account id no request is sent, so no dialog appears and both lists keep their
        // restored or null data.
        if (GlobalOauthValues.isAccountIdPresent()) {
            performTransactionHistoryRequest(esn);
            performTransactionPaymentRequest(GlobalOauthValues.getAccountId(), esn);
        }

        setActionBarToolBar(getResources().getString(R.string.transaction_history_title));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // With only two pages, a limit of 1 keeps both fragments alive while the user swipes.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs are created from the adapter's pages here, so setUpCustomTabs must run
        // afterwards or getTabAt would return null.
        tabLayout.setupWithViewPager(viewPager);

        setUpCustomTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // Only request code 1 is forwarded to the inherited handler; every other result is left to
        // the superclass call above.
        if(requestCode == 1)
            onActivityResultR02(resultCode, data);
    }

    private void setUpCustomTabs() {

        // Replaces each tab's default view with an inflated TextView. Indexes 0 and 1 match the
        // order in which setupViewPager adds the fragments.
        TextView tab1 = (TextView) LayoutInflater.from(this).inflate(R.layout.include_custom_tab, null);
        tab1.setText(getResources().getString(R.string.tab_transaction_title));
        tabLayout.getTabAt(0).setCustomView(tab1);

        TextView tab2 = (TextView) LayoutInflater.from(this).inflate(R.layout.include_custom_tab, null);
        tab2.setText(getResources().getString(R.string.tab_payment_title));
        tabLayout.getTabAt(1).setCustomView(tab2);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Page order fixes the tab order: transactions first, then payments.
        TransactionAdapter adapter = new TransactionAdapter(getSupportFragmentManager());
        adapter.addFragment(new TransactionHistoryListFragment(), getResources().getString(R.string.tab_transaction_title));
        adapter.addFragment(new PaymentHistoryListFragment(), getResources().getString(R.string.tab_payment_title));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the transaction list is saved, under the key that onCreate reads back.
        outState.putParcelable("TRANSACTIONHISTORY", transactionHistory);
    }

    @Override
    public void onBackPressed() {
        // Looks up all four fragments by tag; any of them may be absent from the fragment manager.
        Fragment transactionFragmentList = getSupportFragmentManager().findFragmentByTag(TransactionListFragmentTAG);
        Fragment transactionListfrag = getSupportFragmentManager().findFragmentByTag(TransactionSummaryFragmentTAG);
        Fragment paymentHistoryFragmentList = getSupportFragmentManager().findFragmentByTag(PaymentHistoryFragmentTAG);
        Fragment paymentListfrag = getSupportFragmentManager().findFragmentByTag(PaymentHistoryDetailsFragmentTAG);

        // A visible detail fragment takes priority, and back just returns to its list.
        if ((transactionListfrag != null && transactionListfrag.isVisible())
                || (paymentListfrag != null && paymentListfrag.isVisible())) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if ((transactionFragmentList != null && transactionFragmentList.isVisible())
                || (transactionFragmentList == null && transactionListfrag == null)
                || (paymentHistoryFragmentList != null && paymentHistoryFragmentList.isVisible())
                || (paymentHistoryFragmentList == null && paymentListfrag == null)) {
            // Reached when a list is visible, or when a tab has neither its list nor its detail
            // fragment. CLEAR_TOP finishes any activities above an existing HomeActivity in the
            // task. If no branch matches, back does nothing, because super.onBackPressed is never
            // called.
            Intent i = new Intent(context, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Returns the field as it stands, so callers get null before the first successful response.
     */
    public ResponseTransactionHistory.TransactionHistory getTransactionList() {
        return transactionHistory;
    }

    public ResponseTransactionPaymentHistory.TransactionPaymentHistory getPaymentList() {
        return paymentHistory;
    }

    private void performTransactionHistoryRequest(String esn) {

        tfLogger.add(this.getClass().toString(), "performTransactionHistoryRequest", "esn : "+esn);
        // The progress dialog is created before the request starts so the listener can always stop
        // it.
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        TransactionHistoryRequest thr = new TransactionHistoryRequest(esn);
        // The payment request gets priority 50 and this one 0, so RoboSpice schedules the two
        // requests differently. The retry policy is set to null on both.
        thr.setPriority(0);
        thr.setRetryPolicy(null);
        // Runs asynchronously through the application-wide SpiceManager; the listener's callbacks
        // update this activity's fields.
        MyApplication.getInstance().getSpiceManager().execute(thr, new TransactionHistoryListener());
    }

    private void performTransactionPaymentRequest(String accountID, String esn) {

        tfLogger.add(this.getClass().toString(), "performTransactionPaymentRequest", "esn : "+esn+" accountID : "+accountID);
        pd1 = new CustomProgressDialog(this, false);
        pd1.startCustomProgressDialog();

        TransactionPaymentHistoryRequest tphr = new TransactionPaymentHistoryRequest(accountID, esn);
        tphr.setPriority(50);
        tphr.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(tphr, new TransactionPaymentListener());
    }

    /**
     * Handles the payment-history response. It mirrors TransactionHistoryListener but uses the
     * code 11901 and the payment-side flags.
     */
    private class TransactionPaymentListener  implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Stops the payment spinner and records the failure before deciding whether this
            // callback is the one that shows the dialog.
            pd1.stopCustomProgressDialog();
            isPaymentFailureFLAG = true;
            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());

            GenericErrorDialogFragment gedf;
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Codes of -10 and below produce no dialog. -1 is mapped to 90015 before the dialog is
            // built.
            if (responseCode > -10) {
                if(responseCode==-1)
                    responseCode = 90015;

                // Shows the dialog only if the transaction request already failed, and clears that
                // flag so the pair reports once. This callback's own flag stays set.
                if (isTransFailureFLAG) {
                    isTransFailureFLAG = false;
                    gedf = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                    gedf.setCustomDialogFragmentListener(logoffListener);
                    genericErrorDialogCommit(gedf, "Request Failed");
                }
            }
        }

        @Override
        public void onRequestSuccess(final String string) {
            GenericErrorDialogFragment gedf;
            pd1.stopCustomProgressDialog();

            // A null body is treated like an invalid response and sends the user home through the
            // dialog listener.
            if (string == null) {
                tfLogger.add(TAG, "onRequestSuccess", "result = null");
                gedf = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                genericErrorDialogCommit(gedf, "Response Result null");
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + string);

                ObjectMapper mapper = new ObjectMapper();
                // Lets the response carry JSON fields that the POJO does not declare without
                // failing the parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseTransactionPaymentHistory paymentHistoryListResponse = mapper.readValue(string, ResponseTransactionPaymentHistory.class);
                    // Any response type other than SUCCESS is routed by its numeric code below.
                    if (paymentHistoryListResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        paymentHistoryListResponse.validateTransactionHistory();                // always pass the list when you get it to validate !!!
                        paymentHistory = paymentHistoryListResponse.getResponse();
                        // Only a non-empty payment list refreshes the pager; an empty one goes
                        // through the paired empty-list check.
                        if (paymentHistory.getTransaction().size() > 0) {
                            viewPager.getAdapter().notifyDataSetChanged();
                        } else {
                            isPaymentNoListFLAG=true;
                            // If the transaction list was already found empty, this clears that
                            // flag and shows one dialog. It carries the server's description for
                            // both tabs.
                            if (isTransNoListFLAG) {
                                isTransNoListFLAG=false;
                                gedf = new GenericErrorDialogFragment(90014, paymentHistoryListResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                            }
                        }
                    } else {
                        // Integer.parseInt throws on a missing or non-numeric code, and the catch
                        // below turns that into the invalid-response dialog.
                        int responseCode = Integer.parseInt(paymentHistoryListResponse.getCommon().getResponseCode());
                        switch (responseCode) {
                            case 10100:
                                gedf = new GenericErrorDialogFragment(responseCode, paymentHistoryListResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                                break;

                            case 10200:
                                gedf = new GenericErrorDialogFragment(responseCode, paymentHistoryListResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                // Code 10200 is the only case here wired to logoffListener; the
                                // other cases use goHomeErrorListener.
                                gedf.setCustomDialogFragmentListener(logoffListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                                break;

                            case 11901:
                                // Records the payment no-history result and shows the dialog only
                                // if the transaction side already reported 11900.
                                ispaymentNoHistoryFLAG = true;
                                if (isTransNoHistoryFLAG) {
                                    isTransNoHistoryFLAG = false;
                                    gedf = new GenericErrorDialogFragment(responseCode, paymentHistoryListResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                    gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                                    genericErrorDialogCommit(gedf, "Error on Response");
                                }
                                break;

                            default:
                                gedf = new GenericErrorDialogFragment(responseCode, paymentHistoryListResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any parse, validation or null-field exception ends here. The user sees a
                    // generic dialog and the error goes to crash reporting.
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    gedf = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                    genericErrorDialogCommit(gedf, "Invalid Response");
                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    // Crash reports receive the raw payment response only after it is encrypted
                    // with AESHelper.
                    String Enresult = AESHelper.encrypt(string);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Handles the transaction-history response. It shares the structure and flags of
     * TransactionPaymentListener, with code 11900 for no history.
     */
    private class TransactionHistoryListener  implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Sets isTransFailureFLAG so that a later payment failure shows the combined dialog.
            pd.stopCustomProgressDialog();
            isTransFailureFLAG = true;
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());

            GenericErrorDialogFragment gedf;
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if(responseCode==-1)
                    responseCode = 90015;

                // Reports only when the payment request failed first, then clears that flag.
                if (isPaymentFailureFLAG) {
                    isPaymentFailureFLAG = false;
                    gedf = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                    gedf.setCustomDialogFragmentListener(logoffListener);
                    genericErrorDialogCommit(gedf, "Request Failed");
                }
            }
        }

        @Override
        public void onRequestSuccess(final String string) {
            GenericErrorDialogFragment gedf;
            // Stops the transaction spinner before any dialog is shown, on every success path.
            pd.stopCustomProgressDialog();

            if (string == null) {
                tfLogger.add(TAG, "onRequestSuccess", "result = null");
                gedf = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                genericErrorDialogCommit(gedf, "Response Result null");
            } else {
                tfLogger.add(TAG, "onRequestSuccess", "Result = " + string);

                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseTransactionHistory transactionHistoryListResponse = mapper.readValue(string, ResponseTransactionHistory.class);
                    if (transactionHistoryListResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        transactionHistoryListResponse.validateTransactionHistory();
                        transactionHistory = transactionHistoryListResponse.getResponse();
                        // Unlike the payment side, the pager is refreshed before the emptiness
                        // check, so an empty list still reaches the fragments.
                        viewPager.getAdapter().notifyDataSetChanged();
                        if (transactionHistory.getTransaction().size() <= 0) {
                            isTransNoListFLAG = true;               // set flag and wait to see if other has not list also.
                            // Shows the empty-list dialog only if the payment list was already
                            // empty, clearing that flag so only one dialog appears.
                            if(isPaymentNoListFLAG) {
                                isPaymentNoListFLAG=false;
                                gedf = new GenericErrorDialogFragment(90014, transactionHistoryListResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                            }
                        }
                    } else {
                        int responseCode = Integer.parseInt(transactionHistoryListResponse.getCommon().getResponseCode());
                        switch (responseCode) {
                            case 10100:
                                // Code 10100 also marks the shared device list as invalid before
                                // the user is sent home.
                                CommonUIGlobalValues.setDeviceListValid(false);
                                gedf = new GenericErrorDialogFragment(responseCode, transactionHistoryListResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                                break;

                            case 10200:
                                gedf = new GenericErrorDialogFragment(responseCode, transactionHistoryListResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                gedf.setCustomDialogFragmentListener(logoffListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                                break;

                            case 11900:
                                // Waits for the payment side's 11901 before showing one no-history
                                // dialog.
                                isTransNoHistoryFLAG = true;
                                if(ispaymentNoHistoryFLAG) {
                                    ispaymentNoHistoryFLAG=false;
                                    gedf = new GenericErrorDialogFragment(responseCode, transactionHistoryListResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                    gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                                    genericErrorDialogCommit(gedf, "Error on Response");
                                }
                                break;

                            default:
                                gedf = new GenericErrorDialogFragment(responseCode, transactionHistoryListResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                                genericErrorDialogCommit(gedf, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    gedf = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    gedf.setCustomDialogFragmentListener(goHomeErrorListener);
                    genericErrorDialogCommit(gedf, "Invalid Response");
                    // This catch records only the exception string; the raw response is not logged
                    // here.
                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                }
            }
        }
    }
}
