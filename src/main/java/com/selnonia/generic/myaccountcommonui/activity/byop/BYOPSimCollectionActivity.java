/*
 * Runs the SIM-number step of a BYOP activation. The screen either shows a form for typing a SIM,
 * or, when the caller passes IS_LAYOUT_REQUIRED false, validates the SIM already stored in the
 * ActivationRequestDataHolder straight away. With a layout, the COLLECT_SIM extra picks one of two
 * bodies: a carrier-specific entry form with a SIM help dialog, or an expandable list plus a link
 * to carrier selection. A typed or stored SIM goes to ValidateDeviceRequest;
 * ValidateDeviceListener parses the reply and stores the device, and goToActivationFlow then picks
 * the next activity from the device status, reserved line and type. A zip code entered in the help
 * dialog feeds BYOPCoverageRequest, whose listener recommends a carrier and can relaunch this
 * activity in carrier mode.
 */
package com.selnonia.generic.myaccountcommonui.activity.byop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationTypeActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectAndCheckMinActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectZipActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceTypeActivity;
import com.selnonia.generic.myaccountcommonui.adapter.BYOPSimCollectionActivityExpandableAdapter;
import com.selnonia.generic.myaccountcommonui.fragment.GroupSummaryFragment;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseByopCoverage;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatedDevice;
import com.selnonia.generic.myaccountlibrary.restrequest.BYOPCoverageRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateDeviceRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.EditTextCustomFont;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

public class BYOPSimCollectionActivity extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener{
/**
 * This class is to display the BYOP collect sim page
   */

    private TextView byopInfoBottom;
    /**
     * Title text built from byop_collect_sim_title with #BRAND_NAME# swapped for brand_name; it is
     * shown only in the list body's header_text.
     */
    private String brandName;
    /**
     * SIM number last typed or read from the holder; goToActivationFlow copies it into the holder,
     * so it must be set before a validation reply is handled.
     */
    private String simNumber;
    /**
     * Carrier from the SELECTED_CARRIER extra; read only in carrier mode, where the switch in
     * onCreate matches it against literal cases and also substitutes it into texts.
     */
    private String selectedCarrier;
    /**
     * Looked up only when the group summary is shown.
     */
    private FrameLayout groupSummaryFrameLayout;

    /**
     * Texts for the SIM help dialog, filled by the carrier switch in onCreate.
     * selectedCarrierFromList is set by the coverage reply and sent back into this activity as
     * SELECTED_CARRIER.
     */
    private String infoSimCard1, infoSimCard2,  dialogGSMQuestion, editTextHintGSM, btnHelpMeChoose, selectedCarrierFromList;
    /**
     * The top and bottom images come from the carrier switch and recommendedSimCardImage from the
     * coverage reply; a carrier matched in neither place leaves its image null or at its earlier
     * value.
     */
    private Drawable helpWithSimCardImageTop, helpWithSimCardImageBottom, recommendedSimCardImage;
    /**
     * The activity itself, kept so the anonymous listeners can build intents, drawables and
     * toasts.
     */
    private Context context;

    /**
     * Device parsed from the last successful validation; goToActivationFlow and the dialog
     * listeners that call it rely on ValidateDeviceListener having set it first.
     */
    private Device validatedDevice;

    /**
     * Lets onStart tell the first start after onCreate apart from later returns to this screen.
     */
    private Boolean isFirstExecution = true;
    /**
     * False means no form is shown and the stored SIM is validated at once.
     */
    private boolean isLayoutRequired;
    /**
     * From COLLECT_SIM, default false; true picks the carrier-specific entry form over the
     * expandable list.
     */
    private boolean collectSimLayoutPostCarrierSelection;

    /**
     * Shared activation state received as DATA_HOLDER; this screen fills in the SIM, ESN, carrier
     * and validated device and passes the same object to each next activity.
     */
    private ActivationRequestDataHolder activationRequestDataHolder;

    /**
     * Progress dialog shared by both requests; each perform method replaces it, and the listener
     * stops whatever it refers to when the reply arrives.
     */
    private CustomProgressDialog pd = null;

    private BYOPSimCollectionActivityExpandableAdapter byopSimCollectionActivityExpandableAdapter;
    private ExpandableListView expListView;
    /**
     * String resource ids used as the group headers of the expandable list.
     */
    private ArrayList<Integer> listDataHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Cleared here so that only the GSM case of the carrier switch gives the help dialog a
        // question, a zip hint and a help-me-choose label; other carriers pass null for those
        // arguments.
        dialogGSMQuestion = null;
        editTextHintGSM = null;
        btnHelpMeChoose = null;

        // get Brand name and insert into the string resource
        brandName = getResources().getString(R.string.byop_collect_sim_title)
                .replace("#BRAND_NAME#", getResources().getString(R.string.brand_name));

        // Check for data sent from other activities
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
            // A missing key means true, so a caller must pass false explicitly to get the
            // no-layout validation path.
            isLayoutRequired = extras.getBoolean("IS_LAYOUT_REQUIRED", true);
            collectSimLayoutPostCarrierSelection = extras.getBoolean("COLLECT_SIM", false);
            selectedCarrier = extras.getString("SELECTED_CARRIER");
        }

        // set content view and tool bar
        setContentView(R.layout.activity_byop_sim_collection);
        // Generic title first; each carrier case below calls setActionBarToolBar again with the
        // carrier name plus compatible_sim_title.
        setActionBarToolBar(getResources().getString(R.string.enter_sim_title));
        //show group summary
        displayGroupSummaryIfConditionsMet();

        if(isLayoutRequired) {

            // Carrier mode, reached for example when the coverage dialog relaunches this activity
            // with COLLECT_SIM true.
            if(collectSimLayoutPostCarrierSelection){
                ((LinearLayout)findViewById(R.id.sim_collection_body_post_selection)).setVisibility(View.VISIBLE);

                // populate BYOP collect sim body header info
                byopInfoBottom = (TextView) findViewById(R.id.byop_sim_info_bottom);
                TextView selectedProviderHeader = (TextView) findViewById(R.id.selected_provider);
                // Replaces #selected_carrier# with the raw extra, for example AT&T.
                selectedProviderHeader.setText(getResources().getString(R.string.byop_already_have_sim).replace("#selected_carrier#",selectedCarrier));

                ImageView selectedProviderImgHeader = (ImageView) findViewById(R.id.selected_provider_img);

                // A String switch compares with equals, so a value outside the three literal cases
                // sets no image, bottom text or help content, and the help fields stay null.
                switch (selectedCarrier){
                    case "AT&T":
                        selectedProviderImgHeader.setImageResource(R.drawable.ic_compatible_ic_sim_att);
                        setActionBarToolBar(getResources().getString(R.string.selected_carrier_ATT)+" " +getResources().getString(R.string.compatible_sim_title));
                        // The bottom info names the carrier through its display resource rather
                        // than the raw extra.
                        byopInfoBottom.setText(getResources().getString(R.string.byop_sim_collection_info_bottom).replace("#carrier_selected#", getResources().getString(R.string.selected_carrier_ATT)));
                        helpWithSimCardImageTop = ContextCompat.getDrawable(context, R.drawable.ic_att_compatible_dual_sim);
                        // Example: for AT&T, #selected_carrier# becomes AT&T and #simtype# becomes
                        // Dual here and Nano on the next line, giving one subtitle per help image.
                        infoSimCard1 = getResources().getString(R.string.sim_card_help_subtitle).replace("#selected_carrier#", selectedCarrier).replace("#simtype#","Dual");
                        infoSimCard2 = getResources().getString(R.string.sim_card_help_subtitle).replace("#selected_carrier#", selectedCarrier).replace("#simtype#","Nano");
                        helpWithSimCardImageBottom = ContextCompat.getDrawable(context, R.drawable.ic_att_compatible_nano_sim);
                        break;
                    case "T-Mobile":
                        selectedProviderImgHeader.setImageResource(R.drawable.ic_compatible_ic_sim_tmobile);
                        setActionBarToolBar(getResources().getString(R.string.selected_carrier_TMOBILE)+" " +getResources().getString(R.string.compatible_sim_title));
                        byopInfoBottom.setText(getResources().getString(R.string.byop_sim_collection_info_bottom).replace("#carrier_selected#", getResources().getString(R.string.selected_carrier_TMOBILE)));
                        helpWithSimCardImageTop = ContextCompat.getDrawable(context, R.drawable.ic_tmo_compatible_dual_sim);
                        infoSimCard1 = getResources().getString(R.string.sim_card_help_subtitle).replace("#selected_carrier#", selectedCarrier).replace("#simtype#","Dual");
                        infoSimCard2 = getResources().getString(R.string.sim_card_help_subtitle).replace("#selected_carrier#", selectedCarrier).replace("#simtype#","Nano");
                        helpWithSimCardImageBottom = ContextCompat.getDrawable(context, R.drawable.ic_tmo_compatible_nano_sim);
                        break;
                    case "GSM":
                        selectedProviderImgHeader.setImageResource(R.drawable.ic_compatible_ic_sim_gsm);
                        setActionBarToolBar(getResources().getString(R.string.selected_carrier_GSM_unlocked)+" " +getResources().getString(R.string.compatible_sim_title));
                        byopInfoBottom.setText(getResources().getString(R.string.byop_sim_collection_info_bottom).replace("#carrier_selected#", getResources().getString(R.string.selected_carrier_GSM_unlocked)));
                        helpWithSimCardImageTop = ContextCompat.getDrawable(context, R.drawable.ic_tmo_compatible_nano_sim);
                        // GSM has no single carrier, so the two subtitles name T-Mobile and AT&T
                        // instead and cut out the whole " #simtype# SIM" token with its leading
                        // space; the top image is the T-Mobile nano SIM and the bottom one the
                        // AT&T nano SIM.
                        infoSimCard1 = getResources().getString(R.string.sim_card_help_subtitle).replace("#selected_carrier#", getResources().getString(R.string.selected_carrier_TMOBILE)).replace(" #simtype# SIM","");;
                        infoSimCard2 = getResources().getString(R.string.sim_card_help_subtitle).replace("#selected_carrier#", getResources().getString(R.string.selected_carrier_ATT)).replace(" #simtype# SIM","");;
                        helpWithSimCardImageBottom = ContextCompat.getDrawable(context, R.drawable.ic_att_compatible_nano_sim);
                        // Only GSM sets these three, so only here does the help dialog receive a
                        // question, a zip hint and a help-me-choose label; helpBoxListener then
                        // reads the zip from the dialog.
                        dialogGSMQuestion = getResources().getString(R.string.dialog__for_gsm_header_help_to_pick_sim);
                        editTextHintGSM = getResources().getString(R.string.dialog_for_gsm_et_enter_zipcode);
                        btnHelpMeChoose = getResources().getString(R.string.dialog_for_gsm_btn_help_me_choose);

                        break;
                }

                //help with sim card on Click listener
                ImageView helpWithSimCard = (ImageView) findViewById(R.id.help_with_sim_card);
                helpWithSimCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog arguments are read at tap time, so they reflect whatever the
                        // carrier switch set.
                        CustomDialogFragment helpBox = new CustomDialogFragment(getResources().getString(R.string.sim_help_dialog_title),
                                null, null, false, null, null, null,dialogGSMQuestion , null, false, editTextHintGSM, null,
                                null, btnHelpMeChoose, getResources().getString(R.string.btn_dialog_exit), null,
                                null, helpWithSimCardImageTop, helpWithSimCardImageBottom, infoSimCard1, infoSimCard2);
                        helpBox.setCustomDialogFragmentListener(helpBoxListener);
                        helpBox.show(getSupportFragmentManager(), null);
                    }
                });

                // Final so the click listener below can read it.
                final EditText simNumberEntry = (EditText) findViewById(R.id.sim_number_entry_post_carrier_selected);

                Button continueBtn = (Button) findViewById(R.id.sim_entry_continue_post_carrier_selected);
                continueBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored in the field before sending so that goToActivationFlow later
                        // copies the same value into the holder; the text is sent as typed, even
                        // when empty.
                        simNumber = simNumberEntry.getText().toString();
                        performValidateDeviceRequest(simNumber);
                    }
                });

            }else {

                ((LinearLayout)findViewById(R.id.sim_collection_body)).setVisibility(View.VISIBLE);

                TextView txtListHeader = (TextView) findViewById(R.id.header_text);
                txtListHeader.setText(brandName);
                expListView = (ExpandableListView) findViewById(R.id.expandableListView);

                // Must run before the adapter is built, because the adapter receives
                // listDataHeader.
                preparelistData();
                byopSimCollectionActivityExpandableAdapter = new BYOPSimCollectionActivityExpandableAdapter(this, listDataHeader, this);

                expListView.setAdapter(byopSimCollectionActivityExpandableAdapter);

                expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    // Remembers the open group across calls; it starts at -1, so on the first
                    // expand there is no real group to collapse.
                    int previousGroup = -1;

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Collapses the previously open group when a different one opens, so at
                        // most one stays expanded; expanding the same group again skips the
                        // collapse.
                        if (groupPosition != previousGroup)
                            expListView.collapseGroup(previousGroup);
                        previousGroup = groupPosition;
                    }
                });


                // The name continueBtn is reused here for the need_a_sim_not_sure row, which opens
                // carrier selection.
                LinearLayout continueBtn = (LinearLayout) findViewById(R.id.need_a_sim_not_sure);
                continueBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirecttoBYOPServiceProviderActivity();
                    }
                });

            }

        }else {
            // No-layout path: validates the SIM already stored in the holder without user input;
            // onStart then closes this screen when the user comes back to it.
            simNumber = activationRequestDataHolder.getActivationSimCardSerialNumber();
            performValidateDeviceRequest(simNumber);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //without a layout, close this screen when it comes back to the foreground
        if(!isLayoutRequired && !isFirstExecution){
            // isFirstExecution is still true on the start that follows onCreate, so only later
            // returns, for example back from the next screen, finish here.
            finish();
        }
        isFirstExecution = false;
    }

    public void termsandConditionsUrl() {

        // Opens the activation terms in WebViewActivity, naming HomeActivity as its parent and
        // asking for an action bar.
        Intent termsAndCondsIntent = new Intent(this, WebViewActivity.class);
        termsAndCondsIntent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
        termsAndCondsIntent.putExtra("Title", getResources().getString(R.string.terms_conditions));
        termsAndCondsIntent.putExtra("web view url", CommonUIGlobalValues.getActivationTermsLink());
        termsAndCondsIntent.putExtra("WEBVIEW_ACTIONBAR", true);
        startActivity(termsAndCondsIntent);
    }

    /**
     * Preparing the list data
     Header: need a SIM or not sure which one?
     **/

    protected void preparelistData() {

        // Rebuilt on each call, so calling again drops any earlier headers.
        listDataHeader = new ArrayList<Integer>();

        // A single header, so the list holds one group.
        listDataHeader.add(R.string.byop_header_top);

    }

    public void redirecttoBYOPServiceProviderActivity()
    {
        // Starts carrier selection with the current holder; this activity is not finished and
        // stays in the back stack.
        Intent passIntent = new Intent(this, BYOPSelectServiceProviderActivity.class);
        passIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        startActivity(passIntent);
    }

    //////////////// REST REQUESTS ///////////////
    //Validate the device for the sim number the customer provided
     public void performValidateDeviceRequest(String simNumber){
        // Shown before the request and stopped in both callbacks of ValidateDeviceListener.
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        tfLogger.add(getClass().toString(), "performValidateDeviceRequest", "sim number: " + simNumber);
        ValidateDeviceRequest request = new ValidateDeviceRequest(simNumber);
        // Priority 50 in the spice manager queue; with retries off, a single failure goes straight
        // to onRequestFailure.
        request.setPriority(50);

        //Disable retry attempts
        request.setRetryPolicy(null);

        // The listener captures simNumber so the VZW branch uses the SIM this request was sent
        // with.
        MyApplication.getInstance().getSpiceManager().execute(request, new ValidateDeviceListener(simNumber));
    }

    //Redirect to the next activation screen based on the validated device
    private void goToActivationFlow(){
        // Copies the SIM, the device ESN and the SIM carrier into the holder before any branch, so
        // every next screen and the error path see them.
        activationRequestDataHolder.setActivationSimCardSerialNumber(simNumber);
        activationRequestDataHolder.setActivationElectronicSerialNumber(validatedDevice.getDeviceEsn());
        activationRequestDataHolder.setActivationCarrier(validatedDevice.getSim().getCarrier());


        // Group-add check: for TOTAL_WIRELESS or SIMPLE_MOBILE in the add-to-new-group flow, it
        // fails when the device already belongs to another account. That is either a VALID_ACCOUNT
        // with a different id, or a DUMMY_ACCOUNT of at most one device with a different id.
        // getValidatedESN returns the device stored in onRequestSuccess. Example: a DUMMY_ACCOUNT
        // with 1 device and an id that differs from the group id shows the error; the same account
        // with 2 devices falls through to the status checks.
        if((GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") || GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE"))
                && activationRequestDataHolder.getFlowScenarioAddToNewGroup() && ((activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equals("VALID_ACCOUNT")
                && !activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId().equals(activationRequestDataHolder.getGroupAccountId()))
                ||
                (activationRequestDataHolder.getValidatedESN().getValidatedDeviceAccountStatus().equals("DUMMY_ACCOUNT") &&
                        activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountDeviceCount() <= 1
                        && !activationRequestDataHolder.getValidatedESN().getValidateDeviceAccountId().equals(activationRequestDataHolder.getGroupAccountId())))
                ) {

            //display error dialog fragment if the above criteria was met.
            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90350,
                    null, null, getResources().getString(R.string.ok));
            errorDialog.setCustomDialogFragmentListener(errorListener);
            // errorListener finishes this activity when the dialog's right action fires.
            genericErrorDialogCommit(errorDialog, "Error on Response");

        }else if ((validatedDevice.getDeviceStatus().equals("DEVICE_USED") || validatedDevice.getDeviceStatus().equals("DEVICE_PASTDUE")) && validatedDevice.isReservedLine()) {
            /*Used or past due device with a reserved line: collect min without layout*/
            Intent passIntent = new Intent(this, CollectAndCheckMinActivity.class);
            // Reached only for DEVICE_USED or DEVICE_PASTDUE with a reserved line; MIN collection
            // runs without its form.
            passIntent.putExtra("Calling_Activity", "ByopSimCollectionActivity");
            passIntent.putExtra("IS_LAYOUT_REQUIRED", false);
            passIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
            startActivity(passIntent);


        } else if ((validatedDevice.getDeviceStatus().equals("DEVICE_NEW") || validatedDevice.getDeviceStatus().equals("DEVICE_REFURBISH")) && validatedDevice.isReservedLine()) {
            /*New or refurbished device with a reserved line: collect min with layout*/
            Intent passIntent = new Intent(this, CollectAndCheckMinActivity.class);
            // DEVICE_NEW or DEVICE_REFURBISH with a reserved line opens the same screen with its
            // form shown.
            passIntent.putExtra("Calling_Activity", "ByopSimCollectionActivity");
            passIntent.putExtra("IS_LAYOUT_REQUIRED", true);
            passIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
            startActivity(passIntent);
        }else {

            // Any status without a reserved line lands here. The listed device types go to
            // ActivationTypeActivity and any other type string goes to CollectZipActivity.
            if (validatedDevice.getDeviceType().equals("SMARTPHONE") || (validatedDevice.getDeviceType().equals("BYOP") || validatedDevice.getDeviceType().equals(
                    "FEATURE_PHONE") || validatedDevice.getDeviceType().equals("HOMEPHONE") || validatedDevice.getDeviceType().equals("HOME_CENTER"))) {
                Intent passIntent = new Intent(this, ActivationTypeActivity.class);
                passIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(passIntent);
            } else {
                Intent passIntent = new Intent(this, CollectZipActivity.class);
                passIntent.putExtra("Calling_Activity", "ByopSimCollectionActivity");
                passIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(passIntent);
            }
        }
    }

    /**
     * Asks which carriers cover the zip; called from helpBoxListener with device type BYOP and an
     * empty carrier.
     */
    private void performBYOPCoverageRequest(String zipcode, String deviceType, String carrier) {
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();

        tfLogger.add(getClass().toString(), "performByopCoverageRequest", "zipcode: "+zipcode+" device type: "+ deviceType+" carrier: "+carrier);
        BYOPCoverageRequest request = new BYOPCoverageRequest(zipcode, deviceType, carrier);
        request.setPriority(50);

        //Disable retry attempts
        request.setRetryPolicy(null);

        MyApplication.getInstance().getSpiceManager().execute(request, new BYOPCoverageListener());
    }

    /**
     * Handles the coverage reply and turns its first qualified carrier into a recommendation
     * dialog.
     */
    private class BYOPCoverageListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            //Based on the SpiceException that had occurred; do something with the request failure
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Codes of -10 or lower show no dialog; -1 is shown as 90015 and any other code above
            // -10 is shown as is. Example: 404 shows dialog 404, -1 shows 90015, and -10 shows
            // nothing.
            if(responseCode > -10){
                if(responseCode == -1){
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode,
                        null, null, getResources().getString(R.string.ok));
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            // A null body shows doNothingErrorDialog with 90014, which gets no errorListener here,
            // unlike the other error paths, which finish the screen.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper myObjectMapper = new ObjectMapper();
                // Unknown JSON fields are ignored instead of failing the parse.
                myObjectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseByopCoverage responseByopCoverage = myObjectMapper.readValue(result, ResponseByopCoverage.class);
                    if (responseByopCoverage.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {

                        //If success, show recommended carrier dialog
                        String preferredCarrier = responseByopCoverage.getResponse().getQualifiedCarriers().get(0);

                            // Only the first qualified carrier is used; an empty list throws
                            // inside the try and shows 90014. A carrier matching neither resource
                            // leaves selectedCarrierFromList and the image at their earlier
                            // values, which are null on first use.
                            if (preferredCarrier.equals(getResources().getString(R.string.dialog_byop_coverage_response_TMO))) {
                                selectedCarrierFromList = getResources().getString(R.string.selected_carrier_TMOBILE);
                                recommendedSimCardImage = ContextCompat.getDrawable(context, R.drawable.ic_tmo_compatible_nano_sim);
                            } else if (preferredCarrier.equals(getResources().getString(R.string.dialog_byop_coverage_response_ATT))) {
                                selectedCarrierFromList = getResources().getString(R.string.selected_carrier_ATT);
                                recommendedSimCardImage = ContextCompat.getDrawable(context, R.drawable.ic_att_compatible_nano_sim);
                            }

                        // The label passed to the dialog is the carrier display name followed by
                        // -compatible.
                        CustomDialogFragment recommendedCarrier = new CustomDialogFragment(getResources().getString(R.string.dialog_recommended_sim_title),
                                getResources().getString(R.string.dialog_recommended_sim_header), null, false, null, null, null,
                                null, null, false, null, null,
                                null, getResources().getString(R.string.continue_button), getResources().getString(R.string.btn_dialog_exit), null,
                                null, recommendedSimCardImage, null, null, selectedCarrierFromList + "-compatible");
                        recommendedCarrier.setCustomDialogFragmentListener(recommendedCarrierListener);
                        recommendedCarrier.show(getSupportFragmentManager(), null);


                    } else {
                        //Else display error dialog fragment with the response description
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(responseByopCoverage.getStatus().getResponseCode()),
                                responseByopCoverage.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        // Non-success replies show their own numeric code and description; a
                        // non-numeric code throws and lands in the catch below.
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                } catch (Exception e) {
                    // Any parse or access failure, including a missing status or response object,
                    // shows 90014 and passes the raw body and the exception to writeToCrashlytics.
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }
    }

    /**
     * Handles the device validation reply and chooses between the activation flow, IMEI/MEID entry
     * and a SIM error.
     */
    private class ValidateDeviceListener implements RequestListener<String> {

        /**
         * The SIM this request was sent with; it shadows the activity field of the same name.
         */
        private String simNumber;

        public ValidateDeviceListener(String simNumber){

            this.simNumber = simNumber;

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            //Based on the SpiceException that had occurred; do something with the request failure
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Same failure mapping as BYOPCoverageListener: -10 and below are silent, and -1
            // becomes 90015.
            if(responseCode > -10){
                if(responseCode == -1){
                    responseCode = 90015;
                }
                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode,
                        null, null, getResources().getString(R.string.ok));
                requestFailed.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");

                // A null body shows 90014, and the right action finishes the screen through
                // errorListener.
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014,
                        null, null, getResources().getString(R.string.ok));
                resultNull.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(getClass().toString(), " performValidateDeviceRequest: onRequestSuccess", "Result = " + result);
                ObjectMapper myObjectMapper = new ObjectMapper();

                /*Ignore properties in the response that the model does not know*/
                myObjectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseValidatedDevice validatedDeviceResponse = myObjectMapper.readValue(result, ResponseValidatedDevice.class);
                    //Check the response type of the request
                    if (validatedDeviceResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Runs the response model's own check before the device is read; anything
                        // it throws is caught below and shown as 90014.
                        validatedDeviceResponse.validateValidatedDevice();
                        validatedDevice = validatedDeviceResponse.getResponse();
                        //Save the validated ESN to the activation Request model to save the complete object for other calls
                        activationRequestDataHolder.setValidatedESN(validatedDevice);
                        // Known device: a non-empty ESN and one of DEVICE_NEW, DEVICE_USED,
                        // DEVICE_REFURBISH or DEVICE_PASTDUE. A flash message is shown first when
                        // present; otherwise the flow continues directly.
                        if (!validatedDevice.getDeviceEsn().isEmpty() && ((validatedDevice.getDeviceStatus().equals("DEVICE_NEW")) || (validatedDevice.getDeviceStatus().equals("DEVICE_USED")) || (validatedDevice.getDeviceStatus().equals("DEVICE_REFURBISH")) || (validatedDevice.getDeviceStatus().equals("DEVICE_PASTDUE")))) {
                            if (validatedDevice.getDeviceFlashMessage() != null) {
                                // Hot flash: the left action of hotFlashListener sends the user to
                                // DeviceTypeActivity and finishes this screen; the right action
                                // only dismisses.
                                if (validatedDevice.getDeviceFlashMessage().getFlashHot()) {
                                    CustomDialogFragment invalidResponse = new CustomDialogFragment(getResources().getString(R.string.important_information),
                                            validatedDevice.getDeviceFlashMessage().getFlashText(), null, false, null,
                                            null, null, null, null, false, null,
                                            null, null, getResources().getString(R.string.finish_button),
                                            null, null, null);
                                    invalidResponse.setCustomDialogFragmentListener(hotFlashListener);
                                    invalidResponse.show(getSupportFragmentManager(), "Success Response");
                                } else {
                                    // Cold flash: the left action of coldFlashListener continues
                                    // into goToActivationFlow; the right action only dismisses.
                                    CustomDialogFragment invalidResponse = new CustomDialogFragment(getResources().getString(R.string.important_information),
                                            validatedDevice.getDeviceFlashMessage().getFlashText(), null, false, null,
                                            null, null, null, null, false, null,
                                            null, null, getResources().getString(R.string.continue_button),
                                            null, null, null);
                                    invalidResponse.setCustomDialogFragmentListener(coldFlashListener);
                                    invalidResponse.show(getSupportFragmentManager(), "Success Response");
                                }
                            } else {
                                goToActivationFlow();
                            }
                        } else if (validatedDevice.getDeviceEsn().isEmpty() && validatedDevice.getSim().getStatus().equals("SIM NEW") && validatedDevice.getSim().getCarrier().equals("VZW")) {

                            //New VZW sim without an ESN: collect the IMEI/MEID
                            Intent passIntent = new Intent(context, BYOPImeiMeidEntryActivity.class);
                            // No ESN but a new VZW SIM, so the device id is collected on the next
                            // screen.
                            passIntent.putExtra("Calling_Activity", "ByopSimCollectionActivity");

                            // Uses the SIM captured by this listener, and the ESN copied here is
                            // the empty one from the reply. The holder fields are set before the
                            // holder is put in the intent.
                            activationRequestDataHolder.setActivationSimCardSerialNumber(simNumber);
                            activationRequestDataHolder.setActivationElectronicSerialNumber(validatedDeviceResponse.getResponse().getDeviceEsn());
                            activationRequestDataHolder.setActivationCarrier(validatedDevice.getSim().getCarrier());
                            passIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);

                            startActivity(passIntent);
                        } else {
                            // Any other combination, such as an ESN with another status or a
                            // non-VZW SIM without an ESN, shows 90200 with
                            // siMValidationErrorListener.
                            GenericErrorDialogFragment simValidationError = new GenericErrorDialogFragment(90200,
                                    null, getResources().getString(R.string.ok), null);

                            simValidationError.setCustomDialogFragmentListener(siMValidationErrorListener);
                            genericErrorDialogCommit(simValidationError, null);
                        }
                    } else {
                        tfLogger.add(getClass().toString(), " performValidateDeviceRequest: onRequestSuccess", "Response Type: " + validatedDeviceResponse.getCommon().getResponseType());

                        // Case 10100 falls into default, so every code is handled the same way; a
                        // non-numeric code throws NumberFormatException into the catch.
                        switch (Integer.parseInt(validatedDeviceResponse.getCommon().getResponseCode())) {
                            case 10100:
                            default:
                                //Otherwise the string response description from the response for display
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(Integer.parseInt(validatedDeviceResponse.getCommon().getResponseCode()),
                                        validatedDeviceResponse.getCommon().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");

                        }
                    }

                } catch (Exception e) {
                    // Parse failures and any exception above show 90014 and pass the raw body to
                    // writeToCrashlytics.
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics(result, e);
                }
            }
        }

    }
    ///////////CUSTOM DIALOG FRAGMENT LISTENERS/////////////

    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {

        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            // The right action on every error dialog that uses this listener closes this screen;
            // the left action does nothing.
            finish();
        }
    };

    private final CustomDialogFragment.CustomDialogFragmentListener hotFlashListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // Leaves the BYOP flow for device type selection, and finish keeps back navigation
            // from returning here.
            Intent deviceTypeIntent = new Intent(context, DeviceTypeActivity.class);
            deviceTypeIntent.putExtra("Calling_Activity", "ByopSimCollectionActivity");
            startActivity(deviceTypeIntent);
            finish();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    private final CustomDialogFragment.CustomDialogFragmentListener coldFlashListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // validatedDevice was set before this dialog was shown, so the flow can continue from
            // it.
            goToActivationFlow();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    private final CustomDialogFragment.CustomDialogFragmentListener helpBoxListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // Reads the zip typed into the help dialog's second body field.
            EditTextCustomFont zipcodeEditText = (EditTextCustomFont) dialogFrag.getDialog().findViewById(R.id.custom_dialog_body_et2);
            String zipcode = zipcodeEditText.getText().toString();
            // Only the length is checked: 1234 shows a toast and keeps the dialog open, while
            // 12345 sends the coverage request and dismisses the dialog.
            if (zipcode.length() != 5) {
                CustomToast.toastNow(context, getResources().getString(R.string.enter5digits_ZipCode), false);
            } else {
                performBYOPCoverageRequest(zipcode, "BYOP", "");
                dialogFrag.dismiss();
            }
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    private final CustomDialogFragment.CustomDialogFragmentListener recommendedCarrierListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // Relaunches this activity in carrier mode with the recommended carrier's display
            // name. IS_LAYOUT_REQUIRED is not passed, so it defaults to true, and this instance is
            // not finished.
            Intent byopSIMCollectionActivity = new Intent(context, BYOPSimCollectionActivity.class);
            byopSIMCollectionActivity.putExtra("Calling_Activity", "ByopSimCollectionActivity");
            byopSIMCollectionActivity.putExtra("DATA_HOLDER", activationRequestDataHolder);
            byopSIMCollectionActivity.putExtra("COLLECT_SIM", true);
            byopSIMCollectionActivity.putExtra("SELECTED_CARRIER", selectedCarrierFromList);
            startActivity(byopSIMCollectionActivity);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    private final CustomDialogFragment.CustomDialogFragmentListener siMValidationErrorListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // The left action restarts this screen with its form so a new SIM can be typed; the
            // right action continues with the device already validated.
            Intent BYOPSIMCollectionActivityIntent = new Intent(BYOPSimCollectionActivity.this, BYOPSimCollectionActivity.class);
            BYOPSIMCollectionActivityIntent.putExtra("Calling_Activity", "ByopSimCollectionActivity");
            BYOPSIMCollectionActivityIntent.putExtra("IS_LAYOUT_REQUIRED", true);
            BYOPSIMCollectionActivityIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
            startActivity(BYOPSIMCollectionActivityIntent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            goToActivationFlow();
        }
    };

    private final CustomDialogFragment.CustomDialogFragmentListener byopCoverageResponseTypeFailureListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    //Grouping Adds Section
    public void displayGroupSummaryIfConditionsMet(){
        // Shown only for TOTAL_WIRELESS when the holder has a group id, at least one add and more
        // than one line. Example: 1 add on 2 lines shows it; 1 add on 1 line does not.
        if(GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") && (!activationRequestDataHolder.getGroupGroupId().isEmpty()
                && activationRequestDataHolder.getGroupNumberOfAdds() > 0 && activationRequestDataHolder.getGroupNumberOfLines() > 1)){

            Bundle bundle = new Bundle();
            bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);
            GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
            groupSummaryFragment.setArguments(bundle);
            groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
            groupSummaryFrameLayout.setVisibility(View.VISIBLE);
            // replace leaves a single summary fragment in the container even if this runs again.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, groupSummaryFragment, "groupSummaryTAG").commit();
        }
    }

    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag) {
        // These overrides meet the GroupSummaryNetworkHandlingListener contract by delegating to
        // the base activity's error dialog, crash logging, failure-code mapping and logger.
        genericErrorDialogCommit(genericErrorDialogFragment, tag);
    }

    @Override
    public void handleWriteToCrashLytics(String result, Exception e) {
        writeToCrashlytics(result, e);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceExcpetion) {

        return requestFailureExceptionCheck(spiceExcpetion);
    }

    @Override
    public SelnoniaLogger getTfLogger() {
        return tfLogger;
    }
}
