/*
 * Shows a read-only summary of a completed activation order. onCreate reads the activation data
 * holder and the order item list from the launching intent, and then initializeVariables fills the
 * screen from the first order item only. Each summary row (plan, service end date, minutes, SMS,
 * data, ticket number, phone number) is made visible only when a matching value is present. The
 * Done button opens the home screen.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.OrderItemExtension;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.OrderItemsResponse;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedServices;

import java.util.ArrayList;

public class TransactionSummaryActivty extends BaseUIActivity
{
    private ActivationRequestDataHolder activationRequestDataHolder;

    /**
     * Order items passed in under "ORDER_ITEMS_ARRAY_LIST"; only index 0 is ever read, so the list
     * must hold at least one item.
     */
    private ArrayList<OrderItemsResponse> orderItemsArrayList;

    private ArrayList<OrderItemExtension> orderItemExtensionArrayList;

    /**
     * Related services of the first order item's product; holds the plan description, validity end
     * date and the service specification entries.
     */
    private RelatedServices relatedServices;

    private String actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transaction_summary);
        actionBarTitle = getResources().getString(R.string.transaction_summary_title);
        setActionBarToolBar(actionBarTitle);

        final Bundle extras = getIntent().getExtras();
        activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");

        // Must be read before initializeVariables runs, because that method takes the first
        // element of this list straight away.
        orderItemsArrayList = extras.getParcelableArrayList("ORDER_ITEMS_ARRAY_LIST");

        initializeVariables();
    }

    private void initializeVariables()
    {
        LinearLayout layoutServiceEndDate = findViewById(R.id.layoutServiceEndDate);
        LinearLayout layoutMinutes = findViewById(R.id.layoutMinutes);
        LinearLayout layoutPlan = findViewById(R.id.layoutPlan);
        LinearLayout layoutSms = findViewById(R.id.layoutSms);
        LinearLayout layoutData = findViewById(R.id.layoutData);
        LinearLayout layoutAccessNumber = findViewById(R.id.layoutAccessNumber);
        LinearLayout layoutDevice = findViewById(R.id.layoutDevice);
        LinearLayout layoutPhNumber = findViewById(R.id.layoutPhNumber);
        LinearLayout layoutTicketNumber = findViewById(R.id.layoutTicketNumber);

        TextView txtServiceEndDate = findViewById(R.id.txtServiceEndDate);
        TextView txtMinutes = findViewById(R.id.txtMinutes);
        TextView txtSms = findViewById(R.id.txtSms);
        TextView txtPlan = findViewById(R.id.txtPlanName);
        TextView txtData = findViewById(R.id.txtData);
        TextView txtAccessNumber = findViewById(R.id.txtAccessNumber);
        TextView txtDeviceNumber = findViewById(R.id.txtDeviceNumber);
        TextView txtPhNumber = findViewById(R.id.txtPhNumber);
        TextView txtTicketNumber = findViewById(R.id.txtTicketNumber);

        Button doneButton = findViewById(R.id.doneButton);

        // Every row below comes from this single object or from the same first order item; any
        // further items in the list are not shown.
        relatedServices = orderItemsArrayList.get(0).getProduct().getRelatedServices();

        // The plan row is shown only for a non-null, non-empty description; otherwise the row
        // keeps the visibility it has in the layout.
        if (relatedServices.getDescription() != null)
        {
            if (!relatedServices.getDescription().isEmpty()) {

                layoutPlan.setVisibility(View.VISIBLE);
                txtPlan.setText(relatedServices.getDescription());
            }
        }

        // The end date string is shown exactly as received, with no date parsing or formatting.
        if (relatedServices.getValidFor().getEndDatetime() != null) {
            if (!relatedServices.getValidFor().getEndDatetime().isEmpty()) {

                layoutServiceEndDate.setVisibility(View.VISIBLE);
                txtServiceEndDate.setText(relatedServices.getValidFor().getEndDatetime());
            }
        }

        if(relatedServices.getServiceSpecification()!=null)
        {
            for(int i=0; i<relatedServices.getServiceSpecification().size(); i++)
            {
                // Each entry is checked against all three value types. If two entries share a
                // type, the later one's value overwrites the text; for example, MB entries "500"
                // then "1000" leave "1000" shown.
                if(relatedServices.getServiceSpecification().get(i).getValueType().equals("MINUTES"))
                {
                    layoutMinutes.setVisibility(View.VISIBLE);
                    txtMinutes.setText(relatedServices.getServiceSpecification().get(i).getValue());
                }

                if(relatedServices.getServiceSpecification().get(i).getValueType().equals("UNITS"))
                {
                    layoutSms.setVisibility(View.VISIBLE);
                    txtSms.setText(relatedServices.getServiceSpecification().get(i).getValue());
                }

                if(relatedServices.getServiceSpecification().get(i).getValueType().equals("MB"))
                {
                    layoutData.setVisibility(View.VISIBLE);
                    txtData.setText(relatedServices.getServiceSpecification().get(i).getValue());
                }
            }
        }

        // Extensions are name/value pairs. Only the names "ticket" and "currentMIN" are shown, and
        // any other names are ignored.
        if(orderItemsArrayList.get(0).getOrderItemExtension()!=null)
        {
            orderItemExtensionArrayList = orderItemsArrayList.get(0).getOrderItemExtension();
            for(int i=0; i<orderItemExtensionArrayList.size(); i++)
            {
                if(orderItemExtensionArrayList.get(i).getName().equals("ticket"))
                {
                    layoutTicketNumber.setVisibility(View.VISIBLE);
                    txtTicketNumber.setText(orderItemExtensionArrayList.get(i).getValue());
                }

                if(orderItemExtensionArrayList.get(i).getName().equals("currentMIN"))
                {
                    layoutPhNumber.setVisibility(View.VISIBLE);
                    txtPhNumber.setText(orderItemExtensionArrayList.get(i).getValue());
                }

            }
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the home screen without finishing this activity, so this summary screen
                // stays on the back stack.
                Intent homeActiivtyIntent = new Intent(TransactionSummaryActivty.this, HomeActivity.class);
                startActivity(homeActiivtyIntent);

            }
        });
    }

}
