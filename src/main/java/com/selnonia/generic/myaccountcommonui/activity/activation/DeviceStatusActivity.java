/*
 * Shows the Device Status screen with two buttons. The new-device button opens
 * ActivationFastTrackActivity and tags the intent with this screen's name under
 * "Calling_Activity". No activation data holder is passed on.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;

/**
 * This activity class implements the layout for Device Status and it allows the user to
 * select the different Activation Types
 *
 */
public class DeviceStatusActivity extends BaseUIActivity {
    private String actionBarTitle;
    private Button activateDeviceBtn;
    private Button newDeviceBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_status);
        actionBarTitle = getResources().getString(R.string.device_status);
        setActionBarToolBar(actionBarTitle);
        getIntent().getExtras();
        initializeVariables();

    }

    /**
     * This method is for initializing the variables
     *
     */
    private void initializeVariables() {
        activateDeviceBtn = (Button) findViewById(R.id.activateDevice_btn);
        activateDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        newDeviceBtn = (Button)findViewById(R.id.newDevice_btn);
        newDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished, so Back from the fast-track screen returns here.
                Intent intent =  new Intent(DeviceStatusActivity.this, ActivationFastTrackActivity.class);
                // The fast-track screen receives only this caller name and none of the activation
                // data.
                intent.putExtra("Calling_Activity", "DeviceStatusActivity");
                startActivity(intent);
            }
        });
    }


}
