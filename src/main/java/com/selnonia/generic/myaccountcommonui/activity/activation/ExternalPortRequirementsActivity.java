/*
 * Walks a user through the first screen of porting an outside phone number. The screen runs three
 * chained network requests, each behind a progress dialog held in the shared field pd. The carrier
 * list loads first, and only its results fill the phone-type and provider spinners. Pressing
 * Continue checks the form and then asks whether the zip code is covered for porting. If that
 * check says the user is eligible, the chosen zip, provider and port type are written into the
 * shared ActivationRequestDataHolder, and a carrier config request runs. Its flags go into
 * requiredFields, and the holder and those flags are handed to the account-contact screen.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RequiredFields;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePortCarrierConfig;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceQualification;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedResources;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Specifications;
import com.selnonia.generic.myaccountlibrary.restrequest.ActivationPortCarrierConfig;
import com.selnonia.generic.myaccountlibrary.restrequest.ActivationPortCarrierList;
import com.selnonia.generic.myaccountlibrary.restrequest.CommonRequestServiceQualification;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

public class ExternalPortRequirementsActivity extends BaseUIActivity {

    /**
     * Built from the runtime class name, so every log entry written by this screen and its inner
     * listeners carries the same tag.
     */
    private final String TAG = this.getClass().getName();

    private Context context;
    private String actionBarTitle;
    private Spinner phoneCarrierTypeSpinner;
    private Spinner currentProviderSpinner;
    private EditText zipCode_edt;
    private EditText currentServiceProvider_edt;

    private Button continue_btn;
    /**
     * Comes in through the "DATA_HOLDER" extra. The coverage listener fills in its zip, provider,
     * port type and carrier type, and it is then passed on in the next activity's intent.
     */
    private ActivationRequestDataHolder activationRequestDataHolder;
    /**
     * Replaced by each perform*Request method before it runs a request. The matching listener
     * stops whichever dialog is current, so only one request should be in flight at a time.
     */
    private CustomProgressDialog pd;
    private TextView externalporttermsConditions;
    private ArrayList<String> phoneTypeList;
    private ArrayList<String> currentProviderList;
    /**
     * Stays null until the carrier list request succeeds. It is the single source for both the
     * provider spinner contents and the later port-type lookup.
     */
    private ArrayList<Specifications> carriersList;

    /**
     * Created once and overwritten field by field when the config response arrives, so repeated
     * trips through the flow reuse the same object.
     */
    private RequiredFields requiredFields = new RequiredFields();
    private ResponsePortCarrierConfig.PortCarrierConfigResponse portCarrierConfigResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_externalport_requirements);
        context = this;
        actionBarTitle = getResources().getString(R.string.portability_requirements_title);
        setActionBarToolBar(actionBarTitle);
        // The launching intent must carry extras with a "DATA_HOLDER" parcelable, because
        // getExtras() and the holder are used without null checks here and in later requests.
        activationRequestDataHolder = getIntent().getExtras().getParcelable("DATA_HOLDER");
        initializeVariables();
        // Only the carrier list is fetched at startup. The phone-type spinner stays empty until
        // PortCarrierListListener fills it.
        performPortCarriersRequest();
    }

    private void initializeVariables() {
        //Spinners and service provider field
        phoneCarrierTypeSpinner = findViewById( R.id.externalport_phonetype_spinner );
        currentProviderSpinner = findViewById( R.id.externalport_serviceprovider_spinner );
        currentServiceProvider_edt = findViewById( R.id.externalport_serviceprovider_edt );

        //Edittext
        zipCode_edt = findViewById( R.id.externalport_zipcode_edt );

        //Button
        continue_btn = findViewById( R.id.externalport_continue_btn );

        externalporttermsConditions = findViewById( R.id.externalport_termsConditions );
        String myString = getResources().getString(R.string.ext_port_termsConditions);
        // The clickable span starts at the first capital P in the terms string.
        int termsStart = myString.indexOf("P");
        externalporttermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        externalporttermsConditions.setText(myString, TextView.BufferType.SPANNABLE);
        externalporttermsConditions.setTextColor(ContextCompat.getColor(context, R.color.color_SMWhite_STBlack_NTBlue_TRBlue_WFMDarkBlue_TWGreen_GSGreen));
        Spannable mySpannable = (Spannable) externalporttermsConditions.getText();
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ExternalPortRequirementsActivity.this, WebViewActivity.class);
                intent.putExtra("PARENT_CLASS", HomeActivity.class.getName());
                intent.putExtra("Title", getResources().getString(R.string.terms_conditions));
                intent.putExtra("web view url", CommonUIGlobalValues.getActivationTermsLink());
                intent.putExtra("WEBVIEW_ACTIONBAR", true);
                startActivity(intent);
            }
        };
        // The span runs from that P up to a fixed end index of 86. The localized string must
        // contain a P and be at least 86 characters long, or setSpan throws.
        mySpannable.setSpan(myClickableSpan, termsStart, 86, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The coverage request is only sent when every form check passes. A failed check
                // just shows a toast and leaves the form as it is.
                if(validateFormData())
                    performCheckPortCoverageRequest();
            }
        });

        // Each phone-type choice rebuilds the provider spinner from carriersList, filtered to that
        // type.
        phoneCarrierTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedPhoneType =  parent.getItemAtPosition(position).toString();
                // Picking the prompt entry at index 0 passes the prompt text itself. That text
                // filters the provider list against carrier descriptions like any other choice.
                loadCurrentProviderSpinnerData(selectedPhoneType);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void performPortCarriersRequest() {
        // The method name logged here differs from the Java method name.
        tfLogger.add(TAG, "performPortCarrierListRequest", " ");
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        ActivationPortCarrierList request = new ActivationPortCarrierList();
        request.setPriority(50);
        // RoboSpice does not retry a request whose retry policy is null, so one failure goes
        // straight to onRequestFailure.
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new PortCarrierListListener());
    }

    private void performPortInformationConfigRequest() {
        tfLogger.add(TAG, "performPortInformationConfigRequest", " ");
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        // Reads the provider and port type that CheckPortCoverageListener has just stored in the
        // holder, so this request must only run after those setters.
        ActivationPortCarrierConfig request = new ActivationPortCarrierConfig(activationRequestDataHolder.getPortServiceProvider(), activationRequestDataHolder.getPortType());
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new PortInformationConfigListener());
    }

    private void performCheckPortCoverageRequest() {
        tfLogger.add(TAG, "performCheckPortCoverageRequest", " ");
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        CommonRequestServiceQualification request = new CommonRequestServiceQualification();
        // The coverage check is keyed by the typed zip code and the fixed qualification type
        // "PORT_COVERAGE".
        request.requestBuilderforServiceQualification(zipCode_edt.getText().toString(), "PORT_COVERAGE");

        // Only identifiers already in the holder are sent: SIM serial, handset serial and current
        // line number, each with its own name and type. If all three are null, an empty list is
        // sent.
        ArrayList<RelatedResources> relatedResourcesArrayList = new ArrayList<RelatedResources>();
        if (activationRequestDataHolder.getActivationSimCardSerialNumber() != null) {
            RelatedResources relatedResourcesObj = new RelatedResources();
            relatedResourcesObj.setSerialNumber(activationRequestDataHolder.getActivationSimCardSerialNumber());
            relatedResourcesObj.setName("serialNumber");
            relatedResourcesObj.setType("SIM_CARD");
            relatedResourcesArrayList.add(relatedResourcesObj);
        }
        if (activationRequestDataHolder.getActivationElectronicSerialNumber() != null) {
            RelatedResources relatedResourcesObj = new RelatedResources();
            relatedResourcesObj.setSerialNumber(activationRequestDataHolder.getActivationElectronicSerialNumber());
            relatedResourcesObj.setName("productSerialNumber");
            relatedResourcesObj.setType("HANDSET");
            relatedResourcesArrayList.add(relatedResourcesObj);
        }
        if (activationRequestDataHolder.getActivationCurrentMinNumber() != null) {
            RelatedResources relatedResourcesObj = new RelatedResources();
            relatedResourcesObj.setSerialNumber(activationRequestDataHolder.getActivationCurrentMinNumber());
            relatedResourcesObj.setName("currentMin");
            relatedResourcesObj.setType("LINE");
            relatedResourcesArrayList.add(relatedResourcesObj);
        }
        request.setRelatedResources(relatedResourcesArrayList);

        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new CheckPortCoverageListener());
    }

    /**
     * Rebuilds the phone-type spinner with a prompt followed by the two fixed choices.
     */
    private void loadPhoneTypeSpinnerData(){
        CustomSpinnerAdapter dataAdapter = null;
        // Masking screenLayout gives only the size class. Small screens get the adapter built with
        // the extra Boolean.TRUE flag, and every other size gets the three-argument form.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        phoneTypeList = new ArrayList<String>();
        // Index 0 is the prompt text. validateFormData treats that same string as meaning nothing
        // has been chosen.
        phoneTypeList.add(	getResources().getString(R.string.ext_port_select_phone_type)   );
        phoneTypeList.add(	"Wireless"  );
        phoneTypeList.add(	"Landline"  );
        String [] strArray 	=   new String [phoneTypeList.size() ];
        for( int i  =   0;  i   <   phoneTypeList.size(); i++   ){
            strArray[i]         =   phoneTypeList.get( i );
        }
        if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            dataAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, strArray, Boolean.TRUE);
        } else{
            dataAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, strArray);
        }
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        dataAdapter.notifyDataSetChanged();
        phoneCarrierTypeSpinner.setAdapter(dataAdapter);
    }

    /**
     * Fills the provider spinner with a prompt followed by the values of carriers whose
     * description equals the chosen phone type and whose type is "External".
     */
    private void loadCurrentProviderSpinnerData(String selectedPhoneType){
        CustomSpinnerAdapter dataAdapter = null;
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        currentProviderList 	=   new ArrayList<String>();
        currentProviderList.add(	getResources().getString(R.string.ext_port_select_your_current_provider)    );

        // If the carrier list never arrived or came back empty, the spinner holds only the prompt,
        // and validation will then block Continue.
        if (carriersList != null && carriersList.size() > 0){
            for(int i = 0; i < carriersList.size(); i++) {
                // Example: with carriers {A, Wireless, External}, {B, Landline, External} and {C,
                // Wireless, Internal}, choosing "Wireless" gives [prompt, A]. getType() is
                // compared without a null check, and only a null description is skipped.
                if(carriersList.get(i).getDescription() != null && carriersList.get(i).getDescription().equals(selectedPhoneType) && carriersList.get(i).getType().equals("External")) {
                    currentProviderList.add(carriersList.get(i).getValue());
                }
            }
        }
        String [] strArray 	=   new String [currentProviderList.size() ];
        for( int i  =   0;  i   <   currentProviderList.size(); i++   ){
            strArray[i]         =   currentProviderList.get( i );
        }
        if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            dataAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, strArray, Boolean.TRUE);
        } else{
            dataAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_list, strArray);
        }
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        dataAdapter.notifyDataSetChanged();
        currentProviderSpinner.setAdapter(dataAdapter);
        // A fresh listener is attached on each rebuild and replaces the previous one.
        currentProviderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The free-text provider field appears only when the literal entry "OTHER" is
                // selected, and is hidden for every other entry, including the prompt.
                if(currentProviderSpinner.getSelectedItem().equals("OTHER")){
                    currentServiceProvider_edt.setVisibility(View.VISIBLE);
                } else{
                    currentServiceProvider_edt.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Checks run in a fixed order, and only the first failing one shows its toast. It returns true
     * only when all of them pass.
     */
    private boolean validateFormData(){
        boolean validData = false;
        // A null selection is tested only for the phone-type spinner. The provider spinner is
        // assumed to have an item once a phone type is chosen.
        if( 	phoneCarrierTypeSpinner.getSelectedItem() == null || phoneCarrierTypeSpinner.getSelectedItem().equals(   getResources().getString( R.string.ext_port_select_phone_type )    )    ) {
            ToastMessage(	getResources().getString(   R.string.ext_port_select_phone_type )   );
        }else if( 	currentProviderSpinner.getSelectedItem().equals(   getResources().getString( R.string.ext_port_select_your_current_provider )    )    ) {
            ToastMessage(   getResources().getString(   R.string.ext_port_select_your_current_provider )    );
        }else if(currentProviderSpinner.getSelectedItem().equals("OTHER")&&	currentServiceProvider_edt.getText().toString().isEmpty() ) {
            ToastMessage(	getResources().getString(   R.string.ext_port_please_enter_your_current_service_provider ) );
        }else if(	zipCode_edt.getText().toString().isEmpty()  ) {
            ToastMessage(	getResources().getString(   R.string.ext_port_please_enter_zip_code )   );
        }else if(	zipCode_edt.getText().toString().length() < 5  ) {
            ToastMessage(	getResources().getString(   R.string.ext_port_please_enter_a_5_digit_zip_code )  );
        }else{
            validData = true;
        }
        return validData;
    }

    /**
     * Shows the message through CustomToast with the application context, so the toast is not tied
     * to this activity's window.
     */
    public void ToastMessage(String message){
        CustomToast.toastNow(	getApplicationContext(), message, true  );
    }

    // Alert Dialog OnClick Listener: dismiss the dialog or go back to the home screen
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        // The right, positive button only closes the dialog and leaves the user on this form to
        // try again.
        public void onDialogRightPositiveClick( DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
        public void onDialogLeftNegativeClick( DialogFragment dialogFrag) {
            // Start home screen activity
            final Intent intent = new Intent( context, HomeActivity.class );
            // With CLEAR_TOP, if HomeActivity is already in the back stack, the activities above
            // it, this screen included, are finished rather than a new home screen being stacked.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( intent );
        }
    };

    /**
     * Handles the zip coverage response. Only a qualified, eligible result moves the flow on to
     * the carrier config request.
     */
    private class CheckPortCoverageListener implements RequestListener<String>
    {
        public void onRequestFailure( SpiceException e ) {
            pd.stopCustomProgressDialog();
            tfLogger.add( TAG,"onRequestFailure", e.toString() );
            // Codes of -10 or below show no dialog here. A result of -1 is replaced with code
            // 90015 before the dialog is built.
            int responseCode = requestFailureExceptionCheck( e );
            if( responseCode > -10 ) {
                if( responseCode == -1 ) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Request Failed");
            }
        }

        public void onRequestSuccess( final String result ) {
            //Stop the dialog box
            pd.stopCustomProgressDialog();
            //If no result returned so display error dialog
            if( result == null ) {
                tfLogger.add( getClass().toString(), "onRequestSuccess", "result = null" );
                // A null body uses the base class's doNothingErrorDialog with code 90014 rather
                // than a dialog wired to errorListener.
                doNothingErrorDialog( 90014 );
            }
            //Else result exists so continue
            else {
                tfLogger.add( getClass().toString(), "onRequestSuccess", "Result = " + result );
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra server fields don't make parsing
                // fail. Missing objects still cause a NullPointerException, and the catch below
                // handles it.
                mapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
                try{
                    final ResponseServiceQualification responseServiceProviderConfig = mapper.readValue( result, ResponseServiceQualification.class );
                    // Any null along getStatus(), getResponse() or the qualification fields throws
                    // inside the try. It ends in the catch block's 90014 dialog and a crash
                    // report.
                    if( responseServiceProviderConfig.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)    ) {

                        // Results other than "qualified" show code 90295. Qualified results with
                        // no service characteristics show code 90014.
                        if(responseServiceProviderConfig.getResponse().getQualificationResult().equals("qualified")){
                            if(responseServiceProviderConfig.getResponse().getServiceCharacteristics() != null && responseServiceProviderConfig.getResponse().getServiceCharacteristics().size() > 0) {
                                // Called on the response before getActivationEligible is read on
                                // the next line.
                                responseServiceProviderConfig.getResponse().setServiceCharacteristicsValues();
                                if (responseServiceProviderConfig.getResponse().getActivationEligible().equals("Y")) {
                                    activationRequestDataHolder.setActivationZipCode(zipCode_edt.getText().toString());
                                    String serviceProviderName = currentProviderSpinner.getSelectedItem().toString();
                                    // The "OTHER" entry is replaced by the user's typed provider
                                    // name, so the holder stores the real name and never the
                                    // placeholder.
                                    if (serviceProviderName.equals("OTHER")) {
                                        serviceProviderName = currentServiceProvider_edt.getText().toString();
                                    }
                                    activationRequestDataHolder.setPortServiceProvider(serviceProviderName);

                                    String portType = "";
                                    // Finds the first carrier whose value and description match
                                    // both spinner selections, and takes its type. If nothing
                                    // matches, for example a typed OTHER provider not in the list,
                                    // portType stays an empty string.
                                    for (int i = 0; i < carriersList.size(); i++) {
                                        if (currentProviderSpinner.getSelectedItem().toString().equals(carriersList.get(i).getValue()) && phoneCarrierTypeSpinner.getSelectedItem().toString().equals(carriersList.get(i).getDescription())) {
                                            portType = carriersList.get(i).getType();
                                            break;
                                        }
                                    }
                                    activationRequestDataHolder.setPortType(portType);
                                    activationRequestDataHolder.setPortCarrierType(phoneCarrierTypeSpinner.getSelectedItem().toString());

                                    // The holder now carries provider and port type, which
                                    // performPortInformationConfigRequest reads to build its
                                    // request.
                                    performPortInformationConfigRequest();
                                } else {
                                    // Covered but not activation-eligible ("Y" is the only
                                    // accepted value) shows code 90297.
                                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90297, null, null, getResources().getString(R.string.ok));
                                    errorDialog.setCustomDialogFragmentListener(errorListener);
                                    genericErrorDialogCommit(errorDialog, "Error on Response");
                                }
                            } else{
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                            }
                        } else{
                            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90295, null, null, getResources().getString(R.string.ok));
                            errorDialog.setCustomDialogFragmentListener(errorListener);
                            genericErrorDialogCommit(errorDialog, "Error on Response");
                        }
                    } else {
                        tfLogger.add( getClass().toString(), " performValidateDeviceRequest: onRequestSuccess", "Response Type: " + responseServiceProviderConfig.getStatus().getResponseType());
                        // The server's code and description are shown as they are. A response code
                        // that isn't numeric makes parseInt throw, and the catch turns that into
                        // the 90014 dialog.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment( Integer.parseInt(responseServiceProviderConfig.getStatus().getResponseCode()) , responseServiceProviderConfig.getStatus().getResponseDescription(), null,  getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                }catch( Exception e ){
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    // The raw response text is reported with the exception for later diagnosis.
                    writeToCrashlytics( result, e );
                }
            }
        }
    }

    /**
     * Handles the carrier config response by copying its requirement flags into requiredFields and
     * opening the account-contact screen.
     */
    private class PortInformationConfigListener implements RequestListener<String>
    {
        public void onRequestFailure( SpiceException e ) {
            pd.stopCustomProgressDialog();
            tfLogger.add( TAG,"onRequestFailure", e.toString() );
            int responseCode = requestFailureExceptionCheck( e );
            // Same failure mapping as the other listeners: -10 or below shows nothing, and -1
            // becomes 90015.
            if( responseCode > -10 ) {
                if( responseCode == -1 ) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorDialog = new  GenericErrorDialogFragment(responseCode, null, null,  getResources().getString(R.string.ok));
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Request Failed");
            }
        }

        public void onRequestSuccess ( final String result ){
            //Stop the dialog box
            pd.stopCustomProgressDialog();
            //If no result returned so display error dialog
            if( result == null ) {
                tfLogger.add( getClass().toString(), "onRequestSuccess", "result = null" );
                doNothingErrorDialog( 90014 );

            }
            //Else result exists so continue
            else {
                tfLogger.add( getClass().toString(), "onRequestSuccess", "Result = " + result );
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
                try{
                    final ResponsePortCarrierConfig responsePortCarrierConfig = mapper.readValue( result, ResponsePortCarrierConfig.class );
                    if( responsePortCarrierConfig.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)    ) {
                        portCarrierConfigResponse = responsePortCarrierConfig.getResponse();
                        // portCarrierConfigResponse and getResponse() are the same object, so
                        // setSpecValues runs on it before its public flag fields are copied below.
                        responsePortCarrierConfig.getResponse().setSpecValues();

                        // Each of the nine public flags is copied one-to-one into the
                        // Parcelable-style RequiredFields so that they can travel in the intent.
                        requiredFields.setIsAccountNumberRequired(portCarrierConfigResponse.isAccountNumberRequired);
                        requiredFields.setIsPhoneNumberRequired(portCarrierConfigResponse.isPhoneNumberRequired);
                        requiredFields.setIsVKeysRequired(portCarrierConfigResponse.isVKeysRequired);
                        requiredFields.setIsPasswordRequired(portCarrierConfigResponse.isPasswordRequired);
                        requiredFields.setIsFullNmRequired(portCarrierConfigResponse.isFullNmRequired);
                        requiredFields.setIsBillingAddrRequired(portCarrierConfigResponse.isBillingAddrRequired);
                        requiredFields.setIsLast4SsnRequired(portCarrierConfigResponse.isLast4SsnRequired);
                        requiredFields.setIsAccAlphaNumeric(portCarrierConfigResponse.isAccAlphaNumeric);
                        requiredFields.setIsPinAlphaNumer(portCarrierConfigResponse.isPinAlphaNumer);

                        Intent intent = new Intent(ExternalPortRequirementsActivity.this, ExternapPortAccountContactInfoActivity.class);
                        // The next screen receives the caller name, the "PORT_COVERAGE" type, the
                        // updated holder, and requiredFields under the key
                        // "portCarrierConfigResponse".
                        intent.putExtra("Calling_Activity", "ExternalPortRequirementsActivity");
                        intent.putExtra("ACTIVATION_TYPE", "PORT_COVERAGE");
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        intent.putExtra("portCarrierConfigResponse", requiredFields);
                        // This screen is not finished, so pressing Back on the next screen returns
                        // here with the form still filled in.
                        startActivity(intent);
                    }else{
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment( Integer.parseInt(responsePortCarrierConfig.getStatus().getResponseCode()), responsePortCarrierConfig.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                }catch( Exception e ){
                    GenericErrorDialogFragment errorDialog =  new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics( result, e );
                }
            }
        }
    }

    /**
     * Handles the initial carrier list, the only source of spinner data on this screen.
     */
    private class PortCarrierListListener implements RequestListener<String>
    {
        public void onRequestFailure( SpiceException e ) {
            pd.stopCustomProgressDialog();
            tfLogger.add( TAG,"onRequestFailure", e.toString() );
            int responseCode = requestFailureExceptionCheck( e );
            // A failure here leaves carriersList null, so the phone-type spinner is never filled
            // and the form cannot pass validation.
            if( responseCode > -10 ) {
                if( responseCode == -1 ) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                errorDialog.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(errorDialog, "Request Failed");
            }
        }

        public void onRequestSuccess ( final String result ){
            //Stop the dialog box
            pd.stopCustomProgressDialog();
            //If no result returned so display error dialog
            if( result == null ) {
                tfLogger.add( getClass().toString(), "onRequestSuccess", "result = null" );
                doNothingErrorDialog( 90014 );
            }

            //Else result exists so continue
            else {
                tfLogger.add( getClass().toString(), "onRequestSuccess", "Result = " + result );
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );

                try{
                    final ResponsePortCarrierConfig responsePortCarrierConfig = mapper.readValue( result, ResponsePortCarrierConfig.class );
                    if( responsePortCarrierConfig.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)    ) {
                        // The same ResponsePortCarrierConfig type is parsed as for the config
                        // request, but only its specifications list is kept. It is stored before
                        // loadPhoneTypeSpinnerData, which triggers the provider reload that reads
                        // carriersList.
                        carriersList = responsePortCarrierConfig.getResponse().getSpecifications();
                        loadPhoneTypeSpinnerData();
                    }else{
                        // A failed status shows the server's own code and description. A
                        // non-numeric code throws and falls to the 90014 dialog in the catch.
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment( Integer.parseInt(responsePortCarrierConfig.getStatus().getResponseCode()), responsePortCarrierConfig.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        errorDialog.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(errorDialog, "Error on Response");
                    }
                }catch( Exception e ){
                    GenericErrorDialogFragment errorDialog =  new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(errorDialog, "Error on Response");
                    writeToCrashlytics( result, e );
                }
            }
        }
    }
}
