/*
 * Lists order items with instruction text pulled from each product's related service extensions.
 * Extensions named generalInstruction, productInstruction and serviceInstruction fill their
 * matching text views as HTML. The product serial number is shown only when an item has more than
 * one extension.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.OrderItemsResponse;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ServiceExtension;

import java.util.ArrayList;

public class DeviceInstructionsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OrderItemsResponse> orderItemsArrayList;

    public DeviceInstructionsAdapter(Context context, ArrayList<OrderItemsResponse> orderItemsArrayList) {
        this.context = context;
        this.orderItemsArrayList = orderItemsArrayList;
    }

    @Override
    public int getCount() {
        return orderItemsArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return orderItemsArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_device_instructions_item, parent, false);
        }
        TextView generalInstructions_tv = (TextView) convertView.findViewById(R.id.generalInstructions_tv);
        TextView productInstructions_tv = (TextView) convertView.findViewById(R.id.productInstructions_tv);
        TextView serviceInstructions_tv = (TextView) convertView.findViewById(R.id.serviceInstructions_tv);
        TextView deviceEsnDisplay = (TextView) convertView.findViewById(R.id.device_esnDisplay);
        // All four views are cleared first because a recycled row would otherwise keep text or
        // visibility from the item it showed before.
        deviceEsnDisplay.setVisibility(View.GONE);
        deviceEsnDisplay.setText("");
        generalInstructions_tv.setText("");
        productInstructions_tv.setText("");
        serviceInstructions_tv.setText("");

        // The empty list is replaced right away by the item's own extension list, which may be
        // null.
        ArrayList<ServiceExtension> serviceExtensionArrayList = new ArrayList<>();
        serviceExtensionArrayList = orderItemsArrayList.get(position).getProduct().getRelatedServices().getServiceExtension();
        if (serviceExtensionArrayList != null) {
            for (int i = 0; i < serviceExtensionArrayList.size(); i++) {
                // This check sits inside the loop but depends only on the list size: two or more
                // extensions show the serial row, and with one extension it stays hidden.
                if (serviceExtensionArrayList.size() > 1) {
                    deviceEsnDisplay.setVisibility(View.VISIBLE);
                    // A null serial number leaves the row visible with empty text.
                    if (orderItemsArrayList.get(position).getProduct().getProductSerialNumber() != null)
                        deviceEsnDisplay.setText("Serial Number   " + orderItemsArrayList.get(position).getProduct().getProductSerialNumber());
                }
                // Names are matched exactly and case-sensitively; if a name occurs twice the later
                // value wins, and other names are ignored.
                if (serviceExtensionArrayList.get(i).getName().equals("generalInstruction")) {
                    // Html.fromHtml turns the markup in the value into styled text.
                    generalInstructions_tv.setText(Html.fromHtml(serviceExtensionArrayList.get(i).getValue()));
                }
                if (serviceExtensionArrayList.get(i).getName().equals("productInstruction")) {
                    productInstructions_tv.setText(Html.fromHtml(serviceExtensionArrayList.get(i).getValue()));
                }
                if (serviceExtensionArrayList.get(i).getName().equals("serviceInstruction")) {
                    serviceInstructions_tv.setText(Html.fromHtml(serviceExtensionArrayList.get(i).getValue()));
                }
            }
        }
        return convertView;
    }

}
