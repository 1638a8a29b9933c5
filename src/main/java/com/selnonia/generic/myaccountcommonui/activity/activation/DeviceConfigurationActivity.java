/*
 * Shows the instructions for each ordered item in a list, then continues to
 * TransactionSummaryActivty. The calling-activity name, the activation data holder and the order
 * items are received as extras and forwarded to that screen unchanged. A back press ends this
 * screen and opens HomeActivity instead of returning to the previous step.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.adapter.DeviceInstructionsAdapter;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.OrderItemsResponse;

import java.util.ArrayList;

/**
 * This activity class implements the layout for Device Configuration and shows the device
 * instructions for the ordered items before continuing to the Transaction Summary screen
 *
 */
public class DeviceConfigurationActivity extends BaseUIActivity {
    private String actionBarTitle;
    private String callingActivity;
    private ActivationRequestDataHolder activationRequestDataHolder;
    private ArrayList<OrderItemsResponse> orderItemsArrayList;
    private ListView deviceInstructions_lv;
    private Button continue_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_configuration);
        actionBarTitle = getResources().getString(R.string.device_configuration_title);
        setActionBarToolBar(actionBarTitle);
        Bundle extras = getIntent().getExtras();
        // Extras are dereferenced without a null check, so this screen must be started with all
        // three.
        callingActivity = extras.getString("Calling_Activity");
        activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
        orderItemsArrayList = extras.getParcelableArrayList("ORDER_ITEMS_ARRAY_LIST");
        initializeVariables();
    }

    /**
     * This method is for initializing the variables
     */
    private void initializeVariables() {
        continue_btn = (Button) findViewById(R.id.continue_instructions_btn);
        deviceInstructions_lv = (ListView) findViewById(R.id.deviceInstructions_lv);
        // The adapter is given the same list that is later forwarded, so whatever it shows matches
        // what the summary screen receives.
        DeviceInstructionsAdapter deviceInstructionsAdapter = new DeviceInstructionsAdapter(this,orderItemsArrayList);
        deviceInstructions_lv.setAdapter(deviceInstructionsAdapter);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToTransactionSummaryScreen();
            }
        });
    }

    /**
     * Navigating to the Transaction Summary screen with the collected data
     *
     */
    private void navigateToTransactionSummaryScreen(){
        // This activity is not finished here, so Back from the summary screen returns to these
        // instructions.
        Intent transIntent = new Intent( this, TransactionSummaryActivty.class);
        transIntent.putExtra("Calling_Activity",callingActivity);
        transIntent.putExtra("DATA_HOLDER",activationRequestDataHolder);
        transIntent.putExtra("ORDER_ITEMS_ARRAY_LIST", orderItemsArrayList);
        startActivity(transIntent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first. Starting HomeActivity afterwards sends
        // the user home rather than to the earlier activation screens.
        super.onBackPressed();
        Intent appIntent = new Intent(this, HomeActivity.class);
        startActivity(appIntent);
    }
}
