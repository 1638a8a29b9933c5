package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Intent;
import android.os.Bundle;

import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPImeiMeidEntryActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;

/**
 * The quick way into activation (drawer "activate device", DeviceStatusActivity): it goes
 * straight to the IMEI/MEID entry, which asks for the terms on this path, with the caller's data
 * holder or a new one.
 */
public class ActivationFastTrackActivity extends BaseUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivationRequestDataHolder activationRequestDataHolder = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
        }
        if (activationRequestDataHolder == null) {
            activationRequestDataHolder = new ActivationRequestDataHolder();
        }

        Intent intent = new Intent(this, BYOPImeiMeidEntryActivity.class);
        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        intent.putExtra("Calling_Activity", "ActivationFastTrackActivity");
        startActivity(intent);
        finish();
    }
}
