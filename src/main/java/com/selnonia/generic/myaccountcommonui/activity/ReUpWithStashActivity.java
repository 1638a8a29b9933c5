/*
 * Shows a device's reserved pin cards as a list, loads them from the server, and lets one card be
 * moved to the top of the reserve. onCreate copies the device identifiers from the launching
 * intent into static fields. When an account id is present it starts an asynchronous list request,
 * then draws the list at once from the cleared static list, which falls back to resource arrays.
 * ReservePinCardListener parses the JSON reply, replaces the static reservePinCardList and
 * redraws. A successful move-to-top does not redraw by itself but requests the list again, so that
 * redraw also comes from the list listener. Failures show a GenericErrorDialogFragment whose
 * buttons either return to HomeActivity or dismiss.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.ReUpWithStashAdapter;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseReservePinCardList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.ReservePinCardToTopRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ReservePinCardsRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * context, tfLogger, requestFailureExceptionCheck and genericErrorDialogCommit are not declared
 * here, so they come from BaseUIActivity; the request listeners use them from their callbacks.
 */
public class ReUpWithStashActivity extends BaseUIActivity
{
    /**
     * updateReservePincardList sets a new adapter on this view every time it runs, so the view
     * must be assigned before its first call.
     */
    private ListView reupstash_list_view;
    /**
     * Rebuilt from scratch on each redraw, because updateReservePincardList clears it before
     * adding rows.
     */
    private List<ReUpStashListModel> rowItems;
    /**
     * Both requests store their progress dialog in this one field, and each listener stops
     * whichever dialog the field holds when its response arrives. If a second request starts
     * before the first answers, its dialog replaces the stored reference.
     */
    private CustomProgressDialog pd = null;
    /**
     * These device identifiers are static, so every instance shares them. onCreate overwrites them
     * from the intent extras, and the request methods and the retry listener read them later.
     */
    protected static String deviceNickName = null;
    /**
     * Taken from the PARENT_CLASS extra on every onCreate.
     */
    public static String parentClass = null;
    /**
     * Sent together with simMdn in both the list request and the move-to-top request.
     */
    protected static String esn = null;
    protected static String deviceGroupStatus = null;
    protected static String simMdn = null;
    /**
     * Static, so the last card list loaded is shared by every instance and outlives this activity.
     * onCreate clears it before rendering, so only a response for the current device fills it.
     */
    protected static ResponseReservePinCardList.ReservePinCardList reservePinCardList = new ResponseReservePinCardList.ReservePinCardList();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_reup_with_stash);

        // Get activity parameters
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null for an intent without extras, so this activity must be started
        // with them; a missing key only leaves the matching static null.
        parentClass = extras.getString("PARENT_CLASS");
        deviceNickName = extras.getString("Nickname");
        deviceGroupStatus = extras.getString("Device_Group_Status");
        simMdn = extras.getString("Min");
        esn = extras.getString("Esn");
        reservePinCardList = new ResponseReservePinCardList.ReservePinCardList();


        if (GlobalOauthValues.isAccountIdPresent())
        {
            // The request runs asynchronously, and its listener calls updateReservePincardList.
            // That relies on reupstash_list_view being assigned further down in onCreate before
            // the response is delivered. With no account id, no request is sent, and the screen
            // keeps the cleared static list.
            performReservePinCardListRequest(simMdn, esn);
        }

        //pass actionbar title to the toolbar method.
        setActionBarToolBar(getResources().getString(R.string.reupwithstash_activity_title));

        // Do initial view data setup
        TextView sim_nickname_text = (TextView) findViewById(R.id.sim_nickname_text);
        reupstash_list_view = (ListView) findViewById(R.id.reupstash_list);
        Button goBackToHome = (Button) findViewById(R.id.reupstash_backhome);

        // The label is built from the nickname, MDN and ESN; how a null nickname is handled is
        // decided inside CommonUIUtilities.
        sim_nickname_text.setText(CommonUIUtilities.setDeviceNickName(deviceNickName, simMdn, esn));

        // Must exist before updateReservePincardList runs below, since that method begins by
        // clearing this list.
        rowItems = new ArrayList<ReUpStashListModel>();

        // This draws the list before the request from onCreate returns, so it shows whatever the
        // static reservePinCardList holds. It was cleared above, so these are the fallback
        // resource arrays. A successful response redraws the
        // list from ReservePinCardListener.
        updateReservePincardList();

        // Shares goToHome with onBackPressed, so the button and Back lead to the same place.
        goBackToHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
               goToHome();
            }
        });
    }

    /**
     * Only request code 1 gets extra handling here; any other code reaches only the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1:
                onActivityResultR01R02Mixed(resultCode, data);
                break;
        }
    }

    /**
     * Replaces the default finish, so Back always opens HomeActivity rather than simply returning
     * to the previous screen.
     */
    @Override
    public void onBackPressed()
    {
        goToHome();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the activities above
     * it, including this one, are finished and that instance is brought to the front.
     */
    private void goToHome()
    {
        Intent intent = null;

        intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * One list row, made of six display strings, with the price already turned into text. It is a
     * non-static inner class, so each row holds a reference to the activity.
     */
    public class ReUpStashListModel
    {

        String dataPlanDesc1;
        String dataPlanDesc2;
        String dataPlanDesc3;
        String dataPlanDesc4;
        String dataPlanDays;
        String dataPlanAmount;

        public ReUpStashListModel(String dataPlanDesc1, String dataPlanDesc2, String dataPlanDesc3, String dataPlanDesc4, String dataPlanDays, String dataPlanAmount)
        {
            this.dataPlanDesc1 = dataPlanDesc1;
            this.dataPlanDesc2 = dataPlanDesc2;
            this.dataPlanDesc3 = dataPlanDesc3;
            this.dataPlanDesc4 = dataPlanDesc4;
            this.dataPlanDays = dataPlanDays;
            this.dataPlanAmount = dataPlanAmount;
        }

        public String getDataPlanDesc1()
        {
            return dataPlanDesc1;
        }

        public void setDataPlanDesc1(String dataPlanDesc1)
        {
            this.dataPlanDesc1 = dataPlanDesc1;
        }

        public String getDataPlanDesc2()
        {
            return dataPlanDesc2;
        }

        public void setDataPlanDesc2(String dataPlanDesc2)
        {
            this.dataPlanDesc2 = dataPlanDesc2;
        }

        public String getDataPlanDesc3()
        {
            return dataPlanDesc3;
        }

        public void setDataPlanDesc3(String dataPlanDesc3)
        {
            this.dataPlanDesc3 = dataPlanDesc3;
        }

        public String getDataPlanDesc4()
        {
            return dataPlanDesc4;
        }

        public void setDataPlanDesc4(String dataPlanDesc4)
        {
            this.dataPlanDesc4 = dataPlanDesc4;
        }

        public String getDataPlanAmount()
        {
            return dataPlanAmount;
        }

        public void setDataPlanAmount(String dataPlanAmount)
        {
            this.dataPlanAmount = dataPlanAmount;
        }

        public String getDataPlanDays()
        {
            return dataPlanDays;
        }

        public void setDataPlanDays(String dataPlanDays)
        {
            this.dataPlanDays = dataPlanDays;
        }

        @Override
        public String toString()
        {
            return "ReUpStashListModel [dataPlanDesc1=" + dataPlanDesc1 + ", dataPlanDesc2=" + dataPlanDesc2
                    + ", dataPlanDesc3=" + dataPlanDesc3 + ", dataPlanDesc4=" + dataPlanDesc4 + ", dataPlanDays=" + dataPlanDays
                    + ", dataPlanAmount=" + dataPlanAmount + "]";
        }
    }

    /**
     * Turns the static reservePinCardList into rows and binds a fresh ReUpWithStashAdapter. With
     * cards present, it makes one row per card. With none, it builds the rows from resource
     * arrays. For example, a response with two cards yields two rows, while an empty list yields
     * as many rows as R.array.stashDataPlan has entries.
     */
    private void updateReservePincardList()
    {
        rowItems.clear();
        int reservePinCardlistSize = 0;
        String[] stashPlanDesc1;
        String[] stashPlanDesc2;
        String[] stashPlanDesc3;
        String[] stashPlanDesc4;
        String[] stashPlanDays;
        String[] stashDataPlanAmount;
        // Reads the static field, so any caller must assign the new list before calling this
        // method, as ReservePinCardListener does.
        reservePinCardlistSize = reservePinCardList.getReservePinCard().size();
        if (reservePinCardlistSize > 0)
        {
            stashPlanDesc1 = new String[reservePinCardlistSize];
            stashPlanDesc2 = new String[reservePinCardlistSize];
            stashPlanDesc3 = new String[reservePinCardlistSize];
            stashPlanDesc4 = new String[reservePinCardlistSize];
            stashPlanDays = new String[reservePinCardlistSize];
            stashDataPlanAmount = new String[reservePinCardlistSize];
            for (int i = 0; i < reservePinCardlistSize; i++)
            {
                stashPlanDesc1[i] = reservePinCardList.getReservePinCard().get(i).getRpServicePlanDesc();
                stashPlanDesc2[i] = reservePinCardList.getReservePinCard().get(i).getRpServicePlanDesc2();
                stashPlanDesc3[i] = reservePinCardList.getReservePinCard().get(i).getRpServicePlanDesc3();
                stashPlanDesc4[i] = reservePinCardList.getReservePinCard().get(i).getRpServicePlanDesc4();
                stashPlanDays[i] = reservePinCardList.getReservePinCard().get(i).getRpServiceDays();
                // The price is a double, so whole values gain a decimal: 25 becomes "25.0" and
                // 19.99 stays "19.99".
                stashDataPlanAmount[i] = Double.toString(reservePinCardList.getReservePinCard().get(i).getRpPrice());

            }
        }
        else
        {
            // In the fallback, the second to fourth descriptions and the days all come from the
            // same stashDataPlan array, so those columns show identical text.
            stashPlanDesc1 = getResources().getStringArray(R.array.stashDataPlanText);
            stashPlanDesc2 = getResources().getStringArray(R.array.stashDataPlan);
            stashPlanDesc3 = getResources().getStringArray(R.array.stashDataPlan);
            stashPlanDesc4 = getResources().getStringArray(R.array.stashDataPlan);
            stashPlanDays = getResources().getStringArray(R.array.stashDataPlan);
            stashDataPlanAmount = getResources().getStringArray(R.array.stashDataPlanAmount);
        }


        // The bound is taken from the second column. With a response it equals the card count. In
        // the fallback it is the length of stashDataPlan, so stashDataPlanText and
        // stashDataPlanAmount need at least that many entries.
        for (int i = 0; i < stashPlanDesc2.length; i++)
        {
            ReUpStashListModel item = new ReUpStashListModel(stashPlanDesc1[i], stashPlanDesc2[i], stashPlanDesc3[i], stashPlanDesc4[i], stashPlanDays[i], stashDataPlanAmount[i]);
            rowItems.add(item);
        }

        ReUpWithStashAdapter adapter = new ReUpWithStashAdapter(context, rowItems);
        adapter.notifyDataSetChanged();
        reupstash_list_view.setAdapter(adapter);

    }

    /**
     * Shows a dialog with a spinner and sends the list request; ReservePinCardListener stops the
     * dialog and redraws. It is called from onCreate, from the retry button, and after a
     * successful move-to-top.
     */
    private void performReservePinCardListRequest(String simMdn, String esn)
    {
        // The MDN and ESN are written to tfLogger as plain text.
        tfLogger.add(this.getClass().toString(), "performReservePinCardListRequest", " simMdn: " + simMdn + " esn: " + esn);

        boolean displayLoadingSpinner = true;

        pd = new CustomProgressDialog(this, displayLoadingSpinner);
        pd.startCustomProgressDialog();
        ReservePinCardsRequest loginRequest = new ReservePinCardsRequest(simMdn, esn);
        // Send the request
        loginRequest.setPriority(50);
        loginRequest.setRetryPolicy(null);
        // Fire off the request to the SpiceManager which will dispatch it asynchronously.
        MyApplication.getInstance().getSpiceManager().execute(loginRequest, new ReservePinCardListener());
    }

    /**
     * position must be a valid index into the loaded reservePinCardList, because rows line up with
     * cards one to one only when the list came from a response; the fallback rows have no card
     * behind them. Unlike the list request, this dialog shows no spinner.
     */
    public void performMoveReservePinCardToTopRequest(int position)
    {
        tfLogger.add(this.getClass().toString(), "performMoveReservePinCardToTopRequest", " position: " + position);

        boolean displayLoadingSpinner = false;

        pd = new CustomProgressDialog(this, displayLoadingSpinner);
        pd.startCustomProgressDialog();
        
        // Only the chosen card's pin is sent, together with the statics simMdn and esn.
        String pinCard = reservePinCardList.getReservePinCard().get(position).getRpPinCard();
        
        ReservePinCardToTopRequest moveReservePinCardToTopRequest = new ReservePinCardToTopRequest(simMdn, esn, pinCard);
        // Send the request
        moveReservePinCardToTopRequest.setPriority(50);
        moveReservePinCardToTopRequest.setRetryPolicy(null);
        // Fire off the request to the SpiceManager which will dispatch it asynchronously.
        MyApplication.getInstance().getSpiceManager().execute(moveReservePinCardToTopRequest, new ReservePinCardToTopListener());

    }

    // Use Generic dialog listener for dialog callbacks
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        // Used by every dialog except the 10800 one. The negative button leaves for HomeActivity,
        // and the positive button only dismisses, leaving the current list on screen.
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag)
        {
            goToHome();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag)
        {
            dialogFrag.dismiss();
        }
    };

    //Listener specifically for Retry dialog
    private final CustomDialogFragment.CustomDialogFragmentListener errorDialogListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag)
        {
            goToHome();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag)
        {
            dialogFrag.dismiss();
            //Retry loading the reserved pin card list
            performReservePinCardListRequest(simMdn, esn);
            // Retry reloads the list, not the move. This immediate redraw shows what the static
            // list holds now, and the response redraws the list again when it arrives.
            updateReservePincardList();
        }
    };

    /**
     * Handles the list reply. Only a SUCCESS response that passes validation replaces the static
     * list; every other outcome keeps the previous list and shows a dialog.
     */
    private class ReservePinCardListener implements RequestListener<String>
    {
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            // requestFailureExceptionCheck turns the exception into a code. Codes of -10 or below
            // show no dialog, and -1 is shown as 90015. For example, -1 gives a 90015 dialog,
            // while -12 gives none, though the spinner was already stopped above.
            if (responseCode > -10)
            {
                if (responseCode == -1)
                {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result)
        {
            // The spinner is stopped before any branch, so it is gone on every path, including the
            // ones that show an error dialog.
            pd.stopCustomProgressDialog();
            if (result == null)
            {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Response Result null");
            }
            else
            {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra server fields do not make parsing
                // fail.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try
                {
                    ResponseReservePinCardList reservePinCardListResponse = mapper.readValue(result, ResponseReservePinCardList.class);
                    //Validate the response
                    if (reservePinCardListResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS))
                    {
                        // Validation runs before the assignment, so a list that throws here never
                        // replaces the current one; the catch below shows 90014 instead.
                        reservePinCardListResponse.validateReservePinCardList();
                        reservePinCardList = reservePinCardListResponse.getResponse();
                        updateReservePincardList();
                    }
                    else
                    {
                        // A response code that is not numeric throws NumberFormatException, which
                        // the catch below also turns into a 90014 dialog.
                        int responseCode = Integer.parseInt(reservePinCardListResponse.getCommon().getResponseCode());
                        switch (responseCode)
                        {
                            // The 10100 and 10700 cases also clear the device-list-valid flag in
                            // CommonUIGlobalValues; the default case leaves it as it is.
                            case 10100:
                                GenericErrorDialogFragment errorDialog1 = new GenericErrorDialogFragment(responseCode,
                                        reservePinCardListResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog1.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog1, "Error on Response");
                                CommonUIGlobalValues.setDeviceListValid(false);
                                break;
                            case 10700:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode,
                                        reservePinCardListResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                // This case shows the dialog directly through
                                // getSupportFragmentManager, while the other cases go through
                                // genericErrorDialogCommit.
                                errorDialog.show(getSupportFragmentManager(), "Error on Response");
                                CommonUIGlobalValues.setDeviceListValid(false);
                                break;
                            default:
                                GenericErrorDialogFragment errorDialog2 = new GenericErrorDialogFragment(responseCode,
                                        reservePinCardListResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog2.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog2, "Error on Response");
                                break;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception from parsing, validation or reading the code ends here; the
                    // message goes to tfLogger and to the crash reporter.
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                }
            }
        }
    }

    /**
     * Handles the move-to-top reply. Success starts a new list request rather than reordering the
     * rows locally, so the screen changes only after the server returns the new order.
     */
    private class ReservePinCardToTopListener implements RequestListener<String>
    {
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10)
            {
                if (responseCode == -1)
                {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result)
        {
            pd.stopCustomProgressDialog();
            if (result == null)
            {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Response Result null");
            }
            else
            {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try
                {
                    // This reply is read into ResponseEmpty, whose status is under getStatus,
                    // unlike the list reply, which uses getCommon.
                    ResponseEmpty reservePinCardToTopResponse = mapper.readValue(result, ResponseEmpty.class);
                    //Validate the response
                    if (reservePinCardToTopResponse.getStatus().getResponseType().equals(ResponseStatus.SUCCESS))
                    {
                        //Refresh the reserved pin card list
                        performReservePinCardListRequest(simMdn, esn);
                    }
                    else
                    {
                        int responseCode = Integer.parseInt(reservePinCardToTopResponse.getStatus().getResponseCode());
                        switch (responseCode)
                        {
                            case 10100:
                                GenericErrorDialogFragment errorDialog1 = new GenericErrorDialogFragment(responseCode, reservePinCardToTopResponse.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                // In this listener the flag is cleared before the dialog is
                                // committed, whereas the list listener clears it afterwards; in
                                // both, the flag and the dialog happen together.
                                CommonUIGlobalValues.setDeviceListValid(false);
                                errorDialog1.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog1, "Error on Response");
                                break;
                            case 10700:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, reservePinCardToTopResponse.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                CommonUIGlobalValues.setDeviceListValid(false);
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            // This is the only code given a second, retry button, and it uses
                            // errorDialogListener, so a retry reloads the list.
                            case 10800:
                                //show the dialog with a retry button
                                GenericErrorDialogFragment errorDialog10800 = new GenericErrorDialogFragment(responseCode, reservePinCardToTopResponse.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), getResources().getString(R.string.retry));
                                errorDialog10800.setCustomDialogFragmentListener(errorDialogListener);
                                genericErrorDialogCommit(errorDialog10800, "Error on Response");
                                break;
                            default:
                                GenericErrorDialogFragment errorDialog2 = new GenericErrorDialogFragment(responseCode, reservePinCardToTopResponse.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                errorDialog2.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog2, "Error on Response");
                                break;
                        }
                    }
                }
                catch (Exception e)
                {
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Invalid Response");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    // The raw response body is passed through AESHelper.encrypt before it is
                    // logged, and the exception itself is then reported as well.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }

            }
        }
    }

    /**
     * Paired with onStop, so analytics records the time this screen is visible.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // start the google tracker
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // stop the google tracker
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
