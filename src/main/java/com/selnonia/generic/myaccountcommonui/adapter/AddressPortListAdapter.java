/*
 * Lists reference addresses, each row showing its pick-list text and a select button. Pressing the
 * button hands the chosen address id back to the host activity as its result and closes that
 * activity, so the adapter serves a pick-one screen.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ReferenceAddress;

import java.util.List;

public class AddressPortListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ReferenceAddress> items;
    String IdAtmultipleAddress;
    private Activity activity;

    /**
     * The activity is kept so a row click can set its result and finish it; the context is used
     * only for inflating rows.
     */
    public AddressPortListAdapter(Context mcontext, List<ReferenceAddress> items, Activity activity) {
        super();
        mContext = mcontext;
        this.items = items;
        this.activity=activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The inflater is fetched on every bind, but a row is inflated only when no recycled view
        // is offered.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_addresslist_items, parent,false);
        }

        final TextView addressPickListItem;
        addressPickListItem = (TextView) convertView.findViewById(R.id.addressPickListItem);
        Button selectFromList;
        selectFromList = (Button) convertView.findViewById(R.id.selectFromList);
        final ReferenceAddress multipleAddress = items.get(position);
        addressPickListItem.setText(multipleAddress.getPickList());
        IdAtmultipleAddress = items.get(position).getPickList();
        // A new listener replaces the old one on each bind, so a recycled row reports the address
        // at its current position.
        selectFromList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String id = items.get(position).getId();
                Intent intent = new Intent();
                // The caller reads the address id back under this extra key, with result code 101,
                // before the activity finishes.
                intent.putExtra("id_at_multiple_address",id);
                activity.setResult(101, intent);
                activity.finish();
            }
        });

        return convertView;
    }
}
