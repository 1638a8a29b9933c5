/*
 * Fetches the supported service providers with a RoboSpice request as soon as the screen is
 * created, and shows a progress dialog until a callback arrives. The listener parses the JSON
 * reply with Jackson. On a SUCCESS status it stores the response and builds a ListView of carrier
 * entries; otherwise it shows an error dialog whose positive button finishes the activity. Each
 * entry carries a numeric id from 1 to 6, and clicking one sets the carrier code in the shared
 * ActivationRequestDataHolder (except id 5) and starts the screen for that id, passing the holder
 * under DATA_HOLDER. serviceProviderResponse is written by the listener before the list is built
 * and is read by both list building and the click handler.
 */
package com.selnonia.generic.myaccountcommonui.activity.byop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.adapter.CarrierDisplayAdapter;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseServiceProviders;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.Specifications;
import com.selnonia.generic.myaccountlibrary.restrequest.ActivationServiceProviderRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

public class BYOPSelectServiceProviderActivity extends BaseUIActivity {
    /**
     * Assigned in onCreate and used as the Intent context inside the item-click listener.
     */
    Context context;
    ActivationRequestDataHolder activationRequestDataHolder;
    /**
     * Set only after a reply parses with a SUCCESS status; read by getCarrierListForBrand and
     * passed whole to BYOPUnknownCarrierActivity for id 6.
     */
    private ResponseServiceProviders.ServiceProviderResponse serviceProviderResponse;
    /**
     * A new dialog is made for each request, and both listener callbacks stop it before anything
     * else.
     */
    private CustomProgressDialog pd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_byop_select_service_provider);

        setActionBarToolBar(getResources().getString(R.string.select_carrier_title));

        context = this;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
        }

        // The list stays empty until this request succeeds, because initializeCarrierList is
        // called only from the success path.
        performActivationServiceProviderRequest();

    }


    @SuppressWarnings("rawtypes")
    private void initializeCarrierList() {
        ListView carrierListView = (ListView) findViewById(R.id.carrier_list);


        // Kept final so the click listener can index the same list that the adapter displays,
        // which makes adapter positions match list indices.
        final ArrayList<CarrierDisplayAdapter.CarrierInfo> carrierListForBrand = getCarrierListForBrand();

        CarrierDisplayAdapter cda = new CarrierDisplayAdapter(this, carrierListForBrand);
        carrierListView.setAdapter(cda);

        carrierListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                //Get the id of the clicked item
                int carrier_id = carrierListForBrand.get(position).getId();

                // Ids 1, 2 and 5 go to SIM collection with COLLECT_SIM true and a display string
                // for the chosen carrier, id 3 goes straight to IMEI/MEID entry, id 4 goes to
                // device-type selection, and id 6 goes to the unknown-carrier screen. Any other id
                // does nothing.
                switch (carrier_id) {
                    case 1:
                        activationRequestDataHolder.setActivationCarrier("ATT");
                        intent = new Intent(context, BYOPSimCollectionActivity.class);
                        intent.putExtra("Calling_Activity", "ByopSelectServiceProviderActivity");
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        intent.putExtra("COLLECT_SIM",true);
                        intent.putExtra("SELECTED_CARRIER", getResources().getString(R.string.selected_carrier_ATT));
                        startActivity(intent);
                        break;

                    case 2:
                        activationRequestDataHolder.setActivationCarrier("TMO");
                        intent = new Intent(context, BYOPSimCollectionActivity.class);
                        intent.putExtra("Calling_Activity", "ByopSelectServiceProviderActivity");
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        intent.putExtra("COLLECT_SIM",true);
                        intent.putExtra("SELECTED_CARRIER", getResources().getString(R.string.selected_carrier_TMOBILE));
                        startActivity(intent);
                        break;

                    case 3:
                        intent = new Intent(context, BYOPImeiMeidEntryActivity.class);
                        activationRequestDataHolder.setActivationCarrier("VZW");
                        intent.putExtra("Calling_Activity", "ByopSelectServiceProviderActivity");
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        startActivity(intent);
                        break;

                    case 4:
                        intent = new Intent(context, BYOPSelectDeviceTypeActivity.class);
                        activationRequestDataHolder.setActivationCarrier("SPT");
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        startActivity(intent);
                        break;
                    // Unlike the other cases, this one does not call setActivationCarrier, so the
                    // holder keeps whatever carrier value it already had.
                    case 5:
                        intent = new Intent(context, BYOPSimCollectionActivity.class);
                        intent.putExtra("Calling_Activity", "ByopSelectServiceProviderActivity");
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        intent.putExtra("COLLECT_SIM",true);
                        intent.putExtra("SELECTED_CARRIER", getResources().getString(R.string.selected_carrier_GSM_unlocked));
                        startActivity(intent);
                        break;

                    case 6://Other Carrier

                        intent = new Intent(context, BYOPUnknownCarrierActivity.class);
                        // The full provider response goes along so the unknown-carrier screen has
                        // the same list this screen received.
                        intent.putExtra("carrier_list", serviceProviderResponse);
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        startActivity(intent);
                        break;

                }
            }
        });

    }


    /**
     * Builds entries in a fixed display order of ids 1, 3, 2 and 4, then 5 unless the brand is
     * TOTAL_WIRELESS, then 6. Each of the first four is added at most once, only if a
     * specification with its exact value exists. A reply matching only the id 3 and id 4 values
     * yields ids 3, 4, 5, 6, or 3, 4, 6 under TOTAL_WIRELESS.
     */
    private ArrayList<CarrierDisplayAdapter.CarrierInfo> getCarrierListForBrand() {

        ArrayList<CarrierDisplayAdapter.CarrierInfo> CarrierInfoList = new ArrayList<>();

        ArrayList<Specifications> carriersList = serviceProviderResponse.getSpecifications();
        int i;

        for(i=0;i<carriersList.size();i++) {
            // The match is exact and case-sensitive, and the break stops after the first hit so
            // duplicates in the reply add one entry.
            if(carriersList.get(i).getValue().equals("AT&T"))   {
                CarrierInfoList.add(new CarrierDisplayAdapter.CarrierInfo(R.drawable.carrier_btn_att, getResources().getString(R.string.carrier_att), 1));
                break;
            }
        }

        for(i=0;i<carriersList.size();i++) {
            if(carriersList.get(i).getValue().equals("Verizon")) {
                CarrierInfoList.add(new CarrierDisplayAdapter.CarrierInfo(R.drawable.carrier_btn_verizon, getResources().getString(R.string.carrier_verizon), 3));
                break;
            }
        }

        for(i=0;i<carriersList.size();i++) {
            if(carriersList.get(i).getValue().equals("T-Mobile")) {
                CarrierInfoList.add(new CarrierDisplayAdapter.CarrierInfo(R.drawable.carrier_btn_tmobile, getResources().getString(R.string.carrier_tmobile), 2));
                break;
            }
        }

        for(i=0;i<carriersList.size();i++) {
            if(carriersList.get(i).getValue().equals("Sprint")) {
                CarrierInfoList.add(new CarrierDisplayAdapter.CarrierInfo(R.drawable.carrier_btn_sprint, getResources().getString(R.string.carrier_sprint), 4));
                break;
            }
        }

        // The unlocked GSM option is not offered for Total Wireless
        if(!GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")) {
            CarrierInfoList.add(new CarrierDisplayAdapter.CarrierInfo(R.drawable.carrier_btn_unlockedphone, getResources().getString(R.string.carrier_gsm_locked), 5));
        }

        // The fallback option is always added last, so the list has at least one entry even when
        // no provider values match.
        CarrierInfoList.add(new CarrierDisplayAdapter.CarrierInfo(R.drawable.carrier_btn_other, getResources().getString(R.string.carrier_dont_know), 6));

        return CarrierInfoList;
    }


    private class ActivationServiceProviderListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(),
                    "onRequestFailure", spiceException.toString());

            // Codes of -10 or lower show no dialog here. A code of -1 is shown as 90015, and any
            // other code above -10 is shown as is. For example, -1 displays 90015 and -10 displays
            // nothing.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if(responseCode > -10) {
                if(responseCode == -1) responseCode = 90015;
                GenericErrorDialogFragment cdf = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                cdf.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(cdf, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            GenericErrorDialogFragment cdf;
            pd.stopCustomProgressDialog();

            // A null body is treated like a parse failure and shows code 90014.
            if (result == null) {
                tfLogger.add(getClass().toString(),
                        "onRequestSuccess", "result = null");
                cdf = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                cdf.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(cdf,"Response Result null");
            }
            else {
                tfLogger.add(getClass().toString(),
                        "performServiceProviderRequest: onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                // Fields in the reply that ResponseServiceProviders does not declare are ignored
                // instead of failing the parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    ResponseServiceProviders responseServiceProviders = mapper.readValue
                            (result, ResponseServiceProviders.class);

                    // Only this branch builds the list; every other outcome ends in an error
                    // dialog whose positive button finishes the screen.
                    if (responseServiceProviders.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        serviceProviderResponse = responseServiceProviders.getResponse();
                        initializeCarrierList();
                    } else {

                        // The status code is parsed as an int. A non-numeric code throws, which is
                        // caught below and shown as 90014.
                        int errorNum = Integer.parseInt(responseServiceProviders.getStatus().getResponseCode());
                        cdf = new GenericErrorDialogFragment(errorNum, responseServiceProviders.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                        cdf.setCustomDialogFragmentListener(errorListener);
                        genericErrorDialogCommit(cdf,"Error on Response");
                    }
                } catch (Exception e) {
                    // Some major error, so finish activity
                    cdf = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    cdf.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(cdf,"Error on Response");
                    // The raw reply text is passed along with the exception to the base activity's
                    // crash-report helper.
                    writeToCrashlytics(result, e);
                }

            }
        }
    }


    /**
     * Shows the progress dialog, then hands the request to the application's shared SpiceManager.
     * ActivationServiceProviderListener receives the result and stops the dialog.
     */
    private void performActivationServiceProviderRequest()
    {
        pd = new CustomProgressDialog(this, false);
        pd.startCustomProgressDialog();
        tfLogger.add(getClass().toString(), "performServiceProviderRequest", null);

        ActivationServiceProviderRequest r = new ActivationServiceProviderRequest();
        r.setPriority(50);
        // Clears the request's retry policy before it is executed.
        r.setRetryPolicy(null);

        MyApplication app = MyApplication.getInstance();
        app.getSpiceManager().execute(r, new ActivationServiceProviderListener());
    }

    /**
     * Shared by every error dialog on this screen: the positive button ends the activity, since no
     * list can be shown without a successful reply.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @SuppressWarnings("unused")
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // NOP
        }

        @SuppressWarnings("unused")
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            BYOPSelectServiceProviderActivity.this.finish();
        }

    };

}
