/*
 * Shows a list of billing details. Tapping its go-back label opens the breakdown screen again with
 * the same data holder and calling-activity value it received.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;

public class PurchaseBillingBreakdownDetailsActivity extends BaseUIActivity {

    private RedemptionRequestDataHolder activationRequestDataHolder;
    private String callingActivity, actionBarTitle;
    private  TextView hideDetails_btn;
    private ListView purchaseBillingDetails_lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_billing_breakdown_details);

        // grab the title for the action bar
        actionBarTitle = getResources().getString(R.string.device_configuration_title);

        // call in the Action Bar Title
        setActionBarToolBar(actionBarTitle);

        // Both values are only kept to be forwarded on the way back. getExtras returns null if the
        // intent carries none.
        Bundle extras = getIntent().getExtras();
        callingActivity = extras.getString("Calling_Activity");
        activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");

        initializeVariables();

    }

    private void initializeVariables() {

        hideDetails_btn  = (TextView) findViewById(R.id.wfm_pbb_goback);
        purchaseBillingDetails_lv = (ListView) findViewById(R.id.purchase_billing_details_list);

        hideDetails_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                navigateBackToBillingBreakdownScreen();


            }
        });
    }

    /**
     * Starts a new PurchaseBillingBreakdownActivity instead of finishing. Its onCreate runs again
     * with only these two extras and repeats its login check and estimate request.
     */
    private void navigateBackToBillingBreakdownScreen() {
        Intent transIntent = new Intent(this, PurchaseBillingBreakdownActivity.class);
        transIntent.putExtra("Calling_Activity", callingActivity);
        transIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        startActivity(transIntent);

    }


}
