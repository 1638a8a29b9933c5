/*
 * Fetches the ticket history for one line and shows it in TicketsHistoryActivityFragment. onCreate
 * reads the Min, Esn and Nickname extras and at once calls performTicketsListRequest, which shows
 * a progress dialog and queues a TicketsHistoryRequest on the application's SpiceManager.
 * TicketsListListener gets the raw JSON string and closes the progress dialog. It then either
 * parses and validates the response, stores it in the static ticketsHistory and puts the fragment
 * into R.id.container, or shows a GenericErrorDialogFragment. Every error dialog uses
 * errorListener: the left button starts HomeActivity and the right button only dismisses.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.fragment.TicketsHistoryActivityFragment;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTicketsHistory;
import com.selnonia.generic.myaccountlibrary.restrequest.TicketsHistoryRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.List;

/**
 * This class is responsible for sending a TicketsHistoryRequest and showing the result
 * in a TicketsHistoryActivityFragment.
 *
 */
public class TicketsHistoryActivity extends BaseUIActivity {
    /**
     * Replaced on each request; the listener callbacks stop whichever dialog the latest request
     * created.
     */
    private CustomProgressDialog pd;

    private String min;
    private String esn;
    private String deviceNickName;

    /**
     * Static, so the value belongs to the class rather than to one activity instance: each
     * successful response overwrites it, and it stays set after this activity is destroyed.
     */
    public static ResponseTicketsHistory.TicketsHistory ticketsHistory;
    public static List<String> ticketList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_toolbar);
        setActionBarToolBar(getResources().getString(R.string.tickets_history));

        Intent intent = getIntent();
        // If an extra is absent, getStringExtra returns null, and that null is passed unchanged
        // into the request and the fragment arguments.
        min = intent.getStringExtra("Min");
        esn = intent.getStringExtra("Esn");
        deviceNickName = intent.getStringExtra("Nickname");


        performTicketsListRequest(min, esn);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is routed to onActivityResultR02; any other code is handled by the
        // superclass alone.
        if (requestCode == 1) {
            onActivityResultR02(resultCode, data);
        }
    }

    public void performTicketsListRequest(String min, String esn) {
        tfLogger.add(getClass().toString(), "performTicketsListRequest", " Min: " + min + " Esn: " + esn);

        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        TicketsHistoryRequest request = new TicketsHistoryRequest(min, esn);
        request.setPriority(50);
        request.setRetryPolicy(null);

        // The request result type is String, so JSON parsing happens in TicketsListListener rather
        // than in the request.
        MyApplication.getInstance().getSpiceManager().execute(request, new TicketsListListener());
    }

    private class TicketsListListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();

            // Codes of -10 or below end with only the log entry and no dialog; -1 is shown as
            // 90015, while a code such as 500 is shown unchanged.
            int responseCode = requestFailureExceptionCheck(spiceException);

            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }

                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(
                        responseCode, null,
                        getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }

        }

        @Override
        public void onRequestSuccess(final String result) {
            pd.stopCustomProgressDialog();

            // A null body gets code 90014, the same code the catch block uses for a response that
            // cannot be read.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");

                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(
                        90014, null,
                        getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                // With this feature off, extra fields in the JSON do not fail the parse; a missing
                // common block makes getCommon() return null, and the resulting exception lands in
                // the catch block.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    ResponseTicketsHistory ticketsHistoryResponse = new ResponseTicketsHistory();
                    ticketsHistoryResponse = mapper.readValue(result, ResponseTicketsHistory.class);

                    // validateTicketsHistory runs before the response is stored; if it throws,
                    // ticketsHistory keeps its previous value and the invalid-response dialog
                    // appears.
                    if (ticketsHistoryResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        ticketsHistoryResponse.validateTicketsHistory();

                        ticketsHistory = ticketsHistoryResponse.getResponse();

                        // The fragment's arguments carry Min and Nickname but not Esn.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment trans = new TicketsHistoryActivityFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("Min", min);
                        bundle.putString("Nickname", deviceNickName);
                        trans.setArguments(bundle);
                        ft.replace(R.id.container,
                                trans).commit();
                    } else {
                        // A response code that is not numeric makes parseInt throw
                        // NumberFormatException, so it is reported as an invalid response with
                        // 90014.
                        int responseCode = Integer.parseInt(ticketsHistoryResponse.getCommon().getResponseCode());
                        // Whether the code is 10100, 13000 or anything else, the dialog shows the
                        // server's code and description with an OK button.
                        switch (responseCode) {
                            case 10100:
                            case 13000:
                                GenericErrorDialogFragment errorDialog =
                                        new GenericErrorDialogFragment(responseCode, ticketsHistoryResponse.getCommon().getResponseDescription(),
                                                getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            default:
                                GenericErrorDialogFragment error =
                                        new GenericErrorDialogFragment(responseCode, ticketsHistoryResponse.getCommon().getResponseDescription(),
                                                getResources().getString(R.string.ok), null);
                                error.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(error, "Error on Response");
                                break;
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());

                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(
                            90014, null,
                            getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
					// The raw response is encrypted before it reaches the crash log, so the log
					// holds only the encrypted form, followed by the exception itself.
					String Enresult = AESHelper.encrypt(result);
					MyAccountCrashlytics.log(Enresult);
					MyAccountCrashlytics.logException(e);
                }
            }
        }
    }//END - TicketsListListener

    /**
     * Shared by every error dialog in this activity; the left button starts HomeActivity without
     * finishing this one.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {

            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            // Dismissing after a failure leaves this activity showing R.id.container with no
            // fragment committed.
            dialogFrag.dismiss();
        }
    };
}//END - TicketsHistoryActivity
