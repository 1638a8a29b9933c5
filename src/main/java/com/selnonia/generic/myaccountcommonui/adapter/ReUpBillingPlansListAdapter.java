/*
 * Lists billing plans one row per plan, showing the plan name and a dollar price, and reuses
 * inflated rows through a holder stored as the view tag.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.BillingPlansModel;
import com.selnonia.generic.myaccountcommonui.R;

import java.text.DecimalFormat;
import java.util.List;

// Displays billing plans
public class ReUpBillingPlansListAdapter extends BaseAdapter
{
    private Context context;
    private List<BillingPlansModel> billingPlans;

    /**
     * The list is kept by reference and must be non-null, since getCount reads its size.
     */
    public ReUpBillingPlansListAdapter(Context context,  List<BillingPlansModel> billingPlans) {
        this.context = context;
        this.billingPlans = billingPlans;
    }

    @Override
    public int getCount() {
        return billingPlans.size();
    }

    @Override
    public Object getItem(int i) {
        return billingPlans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        final ViewHolder holder;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_billingplans_item, parent, false);
            holder = new ViewHolder();
            holder.planName = (TextView) view.findViewById(R.id.bb_planName);
            holder.planPrice = (TextView) view.findViewById(R.id.bb_planPrice);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        DecimalFormat formatter = new DecimalFormat("0.00");
        String dollar = "$";
        // The plan name is parsed as HTML, so markup such as <b> renders as styling rather than as
        // literal text.
        holder.planName.setText(Html.fromHtml(billingPlans.get(position).getPlanName()));
        // The price string is parsed and then formatted to two decimals, so "25" shows as
        // "$25.00"; a non-numeric price throws NumberFormatException.
        holder.planPrice.setText(dollar + formatter.format(Double.parseDouble(billingPlans.get(position).getPlanPrice())));
        return view;
    }
    static class ViewHolder {
        private TextView planName;
        private TextView planPrice;
    }
}
