/*
 * Fills a list with one billing breakdown row per plan detail model, showing seven charge and
 * discount amounts as dollar strings. Each row view is inflated once, and its text views are
 * cached in a holder kept as the view's tag, so recycled rows skip the lookups. Every amount is
 * held as a string and is parsed to a double before it is formatted.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.PurchaseBillingPlanDetailsModel;
import com.selnonia.generic.myaccountcommonui.R;

import java.text.DecimalFormat;
import java.util.List;

public class PurchaseBillingDetailsListAdapter extends BaseAdapter
{
    /**
     * Used only to get a layout inflater for new rows.
     */
    private Context context;
    /**
     * Kept by reference, so getCount and getView read the caller's current contents; it must not
     * be null.
     */
    private List<PurchaseBillingPlanDetailsModel> purchaseBillingPlanDetailsList;
    public PurchaseBillingDetailsListAdapter(Context context, List<PurchaseBillingPlanDetailsModel> purchaseBillingPlanDetailsList) {
        this.context = context;
        this.purchaseBillingPlanDetailsList = purchaseBillingPlanDetailsList;
    }

    @Override
    public int getCount() {
        return purchaseBillingPlanDetailsList.size();
    }

    @Override
    public Object getItem(int i) {
        return purchaseBillingPlanDetailsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        final ViewHolder holder;
        // A null view means no recycled row is available; storing the new holder as the tag lets
        // later calls for this view take the else branch.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.purchase_billing_details_include, parent, false);
            holder = new ViewHolder();
            holder.servicePlanValue = (TextView) view.findViewById(R.id.wfm_pbb_service_value);
            holder.multiLineDiscountValue = (TextView) view.findViewById(R.id.wfm_pbb_multiline_discount_value);
            holder.employeeMultiDiscountValue = (TextView) view.findViewById(R.id.wfm_pbb_employee_multiline_discount_value);
            holder.taxFeeValue = (TextView) view.findViewById(R.id.wfm_pbb_tax_value);
            holder.federalUniverseServiceFeeValue = (TextView) view.findViewById(R.id.wfm_pbb_federaluniversalservice_value);
            holder.emergencyChargeValue = (TextView) view.findViewById(R.id.wfm_pbb_emergency911fee_value);
            holder.regulatoryCostValue = (TextView) view.findViewById(R.id.wfm_pbb_regulatorycostrecovery_value);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        // The pattern "0.00" always gives two decimals: "12.5" shows as "$12.50" and "3" as
        // "$3.00", while "-5" shows as "$-5.00", with the sign after the dollar sign. The decimal
        // separator follows the default locale.
        DecimalFormat formatter = new DecimalFormat("0.00");
        String dollar = "$";
        // Each amount must be a parsable number: a non-numeric string throws NumberFormatException
        // and a null one throws NullPointerException, so the whole row fails.
        holder.servicePlanValue.setText(dollar + formatter.format(Double.parseDouble(purchaseBillingPlanDetailsList.get(position).getServicePlanValue())));
        holder.multiLineDiscountValue.setText(dollar + formatter.format(Double.parseDouble(purchaseBillingPlanDetailsList.get(position).getMultiLineDiscountValue())));
        holder.employeeMultiDiscountValue.setText(dollar + formatter.format(Double.parseDouble(purchaseBillingPlanDetailsList.get(position).getEmployeeMultiDiscountValue())));
        holder.taxFeeValue.setText(dollar + formatter.format(Double.parseDouble(purchaseBillingPlanDetailsList.get(position).getTaxFeeValue())));
        holder.federalUniverseServiceFeeValue.setText(dollar + formatter.format(Double.parseDouble(purchaseBillingPlanDetailsList.get(position).getFederalUniverseServiceFeeValue())));
        holder.emergencyChargeValue.setText(dollar + formatter.format(Double.parseDouble(purchaseBillingPlanDetailsList.get(position).getEmergencyChargeValue())));
        holder.regulatoryCostValue.setText(dollar + formatter.format(Double.parseDouble(purchaseBillingPlanDetailsList.get(position).getRegulatoryCostValue())));
        return view;
    }
    /**
     * Caches the seven value views of one row so that recycled rows avoid findViewById.
     */
    static class ViewHolder {
        private TextView servicePlanValue;
        private TextView multiLineDiscountValue;
        private TextView employeeMultiDiscountValue;
        private TextView taxFeeValue;
        private TextView federalUniverseServiceFeeValue;
        private TextView emergencyChargeValue;
        private TextView regulatoryCostValue;
    }

}
