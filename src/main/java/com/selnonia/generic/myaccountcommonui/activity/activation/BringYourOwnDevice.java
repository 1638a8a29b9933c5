/*
 * Asks whether the user is bringing their own device and fills the description with a readable
 * carrier name and the brand name. Both answers go to the device type screen. Yes and No start the
 * same activity with the same caller tag and data holder, differing only in IS_EXPANDED. The data
 * holder must be read before initializeVariables runs, because the description uses its activation
 * carrier.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;

/**
 * Activation screen asking the user about bringing their own device, then moving on to the device type screen.
 */
public class BringYourOwnDevice extends BaseUIActivity {

    ActivationRequestDataHolder activationRequestDataHolder;
    /* UI Components */
    private Button byopYes, byopNo;
    private TextView testDescriptionByop;
    private String actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bring_your_own_device);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");

        }
        actionBarTitle = getResources().getString(R.string.byop_title);
        setActionBarToolBar(actionBarTitle);

        initializeVariables();
    }

    /**
     * this will initialize the UI components
     */
    private void initializeVariables() {

        byopYes = (Button) findViewById(R.id.byop_yes);
        byopNo = (Button) findViewById(R.id.byop_no);

        testDescriptionByop = (TextView) findViewById(R.id.testDescription_byop);
        // Two placeholders in the description resource are swapped: #carrier# for the carrier
        // display name and #BRAND_NAME# for the brand name resource. If the string lacks a
        // placeholder, replace finds nothing and leaves the text as it is.
        testDescriptionByop.setText(getResources().getString(R.string.byop_Desc).replace("#carrier#", carrierNameFinder(activationRequestDataHolder.getActivationCarrier())).
                replace("#BRAND_NAME#", getResources().getString(R.string.brand_name)));


        byopYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BringYourOwnDevice.this, DeviceTypeActivity.class);
                intent.putExtra("Calling_Activity", "BringOwnDeviceActivity");
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                // Yes sends IS_EXPANDED as true and No sends false; that is the only difference
                // between the two clicks.
                intent.putExtra("IS_EXPANDED", true);
                startActivity(intent);


            }
        });

        byopNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BringYourOwnDevice.this, DeviceTypeActivity.class);
                intent.putExtra("Calling_Activity", "BringOwnDeviceActivity");
                intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                intent.putExtra("IS_EXPANDED", false);
                startActivity(intent);

            }
        });

    }

    /**
     * Maps a carrier code to the text shown in the description. A switch on a String calls
     * hashCode, so a null code throws NullPointerException. Codes not listed fall through
     * unchanged, so XYZ returns XYZ. Two of the listed codes also map to themselves.
     */
    private String carrierNameFinder(String carrier) {
        switch (carrier) {
            case "TMO":
                carrier = "T-Mobile ";
                break;

            case "ATT":
                carrier = "AT & T ";
                break;

            case "VZW":
                carrier = "Verizon";
                break;

            case "SPT":
                carrier = "Sprint";
                break;

            case "CLA":
                carrier = "CLA";
                break;

            case "USC":
                carrier = "USC";
                break;
        }
        return carrier;
    }
}
