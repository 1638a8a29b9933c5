/*
 * Lists protection plans for ProtectPhoneProgramSelectionActivity, one row per ProtectionsPlans
 * entry, each showing the plan's header name, price and description. getView reuses convertView
 * when one is supplied and otherwise inflates the item layout. A null entry leaves the row's texts
 * as they are.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.ProtectPhoneProgramSelectionActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ProtectionsPlans;

import java.text.DecimalFormat;
import java.util.List;

public class ProtectPhoneListAdapter   extends BaseAdapter {

    private ProtectPhoneProgramSelectionActivity context;

    private List<ProtectionsPlans> items;

    public ProtectPhoneListAdapter(ProtectPhoneProgramSelectionActivity containeritems,
                                   List<ProtectionsPlans> items) {

        this.items = items;
        context = containeritems;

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

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the item layout's root layout parameters are not
            // resolved against the list.
            convertView = inflater.inflate(
                    R.layout.adapter_phoneprotect_planlist_items, null);
        }
        ProtectionsPlans p = items.get(position);
        if (p != null) {
            TextView simPlnName = convertView.findViewById(
                    R.id.easyexchange_planname);
            TextView simPlanPrice = convertView
                    .findViewById(R.id.easyexchange_planprice);

            TextView simPlanDescription = convertView
                    .findViewById(R.id.easyexchange_description);
            simPlnName.setText(p.getHeadername());
            DecimalFormat df = new DecimalFormat(
                    "0.00");
            Double d = p.getPlanPrice();
            // Whole prices print without decimals and others with two, so 25.0 shows as "25" and
            // 9.5 as "9.50"; both forms follow the default locale.
            if (d % 1 == 0) {
                simPlanPrice.setText(String.format("%.0f", d));
            } else {
                simPlanPrice.setText(df.format(d));
            }
            simPlanDescription.setText(p.getPlanDesc());
        }
        return convertView;
    }

}
