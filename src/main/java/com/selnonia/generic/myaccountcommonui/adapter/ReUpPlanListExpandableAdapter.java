/*
 * Backs an expandable list of plans grouped under category headers: each header maps to its list
 * of plans, and group rows show only the category's friendly name. Each plan row shows a dollar
 * price, an optional promotion panel, descriptions, and either service days or unit benefits.
 * Child rows are filled by initializePlanListView. Its layout choices depend on the brand from the
 * library's global values and on the auto-refill enrollment flag, device status and purchase type
 * given to the constructor.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.ReUpPlansListActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountuilibrary.ui.TextViewCustomFont;

import java.util.HashMap;
import java.util.List;

public class ReUpPlanListExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflating rows and for reading string resources.
     */
    private Context context;
    private List<ReUpPlansListActivity.PlanCategoryHeader> pListHeaders;
    /**
     * Maps each header to its plans; every header in pListHeaders needs an entry, or getChild and
     * getChildrenCount throw NullPointerException.
     */
    private HashMap<ReUpPlansListActivity.PlanCategoryHeader, List<ResponsePlanList.PlanList.Plan>> pListItems;
    /**
     * When true, the main price shows the enrollment promotion price and the promotion panel shows
     * the regular price with a strike.
     */
    private boolean isAutoReUpEnrollment;
    /**
     * Passed to CommonUIUtilities.isEnrollManageActionAllowed to decide whether the promotion
     * panel may show.
     */
    private String deviceStatus;
    /**
     * Must not be null, because it is compared with equals against "PurchaseReUpGuest", and that
     * purchase type hides the promotion panel.
     */
    private String purchaseType;

    public ReUpPlanListExpandableAdapter(Context context, List<ReUpPlansListActivity.PlanCategoryHeader> listHeaders,
                 HashMap<ReUpPlansListActivity.PlanCategoryHeader, List<ResponsePlanList.PlanList.Plan>> listChildren,
                 boolean isAutoReUpEnrollment, String deviceStatus, String purchaseType)
    {
        this.context = context;
        this.pListHeaders = listHeaders;
        this.pListItems = listChildren;
        this.isAutoReUpEnrollment = isAutoReUpEnrollment;
        this.deviceStatus = deviceStatus;
        this.purchaseType = purchaseType;
    }

    @Override
    public ResponsePlanList.PlanList.Plan getChild(
            int groupPosition, int childPosition) {
        return this.pListItems.get(this.pListHeaders.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id occurs in every group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ResponsePlanList.PlanList.Plan childPlan = (ResponsePlanList.PlanList.Plan) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters on the item's root element are not
            // applied.
            convertView = infalInflater.inflate(R.layout.adapter_reup_planlist_item, null);
        }
        // Binds on every call, whether the view is new or recycled, so the row's contents come
        // from childPlan.
        initializePlanListView(convertView, childPlan, this.isAutoReUpEnrollment);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.pListItems.get(this.pListHeaders.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.pListHeaders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.pListHeaders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ReUpPlansListActivity.PlanCategoryHeader planCategoryHeader = (ReUpPlansListActivity.PlanCategoryHeader) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent without attaching it, so the parent's layout parameters
            // apply and the list attaches the view itself.
            convertView = inflater.inflate(R.layout.adapter_reup_planlist_header,
                    parent, false);
        }

        TextView planName = (TextView) convertView
                .findViewById(R.id.reupListItemTextView);
        planName.setText(planCategoryHeader.getCategoryFriendlyName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Binds one plan to a row in three steps: the promotion panel, the main price, then
     * brand-specific descriptions. The view must come from the plan item layout, since the found
     * views are cast to TextView, TextViewCustomFont and LinearLayout.
     */
    public void initializePlanListView(View view, ResponsePlanList.PlanList.Plan selectedPlan, boolean isAutoReUpEnrollment) {
        TextView simPlnPrice = (TextView) view.findViewById(R.id.reupcc_simplanprice);
        TextView simPlnDesc1 = (TextView) view.findViewById(R.id.reupcc_description1);
        TextView simPlnDesc2 = (TextView) view.findViewById(R.id.reupcc_description2);
        TextView simPlnDesc3 = (TextView) view.findViewById(R.id.reupcc_description3);
        TextView simPlnDesc4 = (TextView) view.findViewById(R.id.reupcc_description4);
        TextView simPlnDays = (TextView) view.findViewById(R.id.reupcc_days);

        //always reset to not visible
        simPlnDays.setVisibility(View.GONE);
        TextViewCustomFont simpromoPrice = (TextViewCustomFont) view.findViewById(R.id.reupcc_simpromoprice);
        TextView simpromoDesc = (TextView) view.findViewById(R.id.reupcc_simpromoDesc);
        LinearLayout linearLayout_down = (LinearLayout) view.findViewById(R.id.reupcc_linearLayout_down);
        // The panel shows only when all four conditions hold: the plan recurs, its promo savings
        // parse to more than zero, the device status allows enroll or manage actions, and the
        // purchase is not a guest one. Savings of "0.00" hide it, while "5" with the other three
        // conditions true shows it. Savings must parse as a number.
        if (selectedPlan.getPlanRecurring() && Double.parseDouble(selectedPlan.getPromoSavings()) > 0 &&
                CommonUIUtilities.isEnrollManageActionAllowed(deviceStatus) && !purchaseType.equals("PurchaseReUpGuest") ) {
            linearLayout_down.setVisibility(View.VISIBLE);
            // When enrolled, the panel shows the regular plan price with the strike flag set and
            // labels it as the price without auto refill.
            if (isAutoReUpEnrollment) {
                final String final_price = selectedPlan.getPlanPrice();
                simpromoPrice.setText("$" + final_price,
                        TextView.BufferType.SPANNABLE);
                Spannable price = (Spannable) simpromoPrice.getText();
                // The spans cover index 0 to 1, which is only the leading "$", raising it and
                // halving its size; "$30" shows a small raised dollar sign before a full-size 30.
                price.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                simpromoPrice.setText(price);
                simpromoPrice.addStrike = true;
                simpromoPrice.invalidate();
                simpromoDesc.setText(context.getResources().getString(R.string.without_auto_refill));
            } else {
                // When not enrolled, the panel shows the promotion price as what enrolling would
                // give; this branch needs getEnrollmentPromotion() to be non-null.
                final String final_price = selectedPlan.getEnrollmentPromotion().getPlanPromoPrice();
                simpromoPrice.setText("$" + final_price,
                        TextView.BufferType.SPANNABLE);
                Spannable price = (Spannable) simpromoPrice.getText();
                price.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                simpromoPrice.setText(price);
                simpromoDesc.setText(context.getResources().getString(R.string.by_enrolling_with_auto_refill));
            }
        } else {
            linearLayout_down.setVisibility(View.GONE);
        }

        String displayPrice = selectedPlan.getPlanPrice();
        // Enrolled plans that have a promotion show the promotion price, and all others show the
        // regular price. With promo "25" and price "30", an enrolled row shows "$25" and a
        // non-enrolled row "$30".
        if (isAutoReUpEnrollment && selectedPlan.getEnrollmentPromotion() != null) {
            displayPrice = selectedPlan.getEnrollmentPromotion().getPlanPromoPrice();
        }
        simPlnPrice.setText("$" + displayPrice, TextView.BufferType.SPANNABLE);
        Spannable price = (Spannable) simPlnPrice.getText();
        price.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        price.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        simPlnPrice.setText(price);
        // "SIMPLE_MOBILE" and "SELNONIA" each get their own layout; any other brand gets the
        // default layout in the final else.
        if("SIMPLE_MOBILE".equals(GlobalLibraryValues.getBrand())){
            String planDesc = selectedPlan.getPlanDescription();
            // A leading dash is stripped, so "-Unlimited talk" shows as "Unlimited talk"; for this
            // brand the first line shows description2 instead.
            if (planDesc.startsWith("-")) {
                simPlnDesc2.setText(planDesc.substring(1));
            } else {
                simPlnDesc2.setText(planDesc);
            }
            simPlnDesc1.setText(selectedPlan.getPlanDescription2());
            simPlnDesc3.setText(selectedPlan.getPlanDescription3());
            // Visibility is tested on the raw description, so a description of just "-" shows as
            // an empty but visible line.
            if(selectedPlan.getPlanDescription().isEmpty()){
                simPlnDesc2.setVisibility(View.GONE);
            }else{
                simPlnDesc2.setVisibility(View.VISIBLE);
            }
            if(selectedPlan.getPlanDescription3().isEmpty()){
                simPlnDesc3.setVisibility(View.GONE);
            }else{
                simPlnDesc3.setVisibility(View.VISIBLE);
            }
            // This brand does not use the fourth line.
            simPlnDesc4.setVisibility(View.GONE);
            if(selectedPlan.getPlanServiceDays().isEmpty()){
                simPlnDays.setVisibility(View.GONE);
            }else{
                String planDays = selectedPlan.getPlanServiceDays();
                // Only digits are kept: "30 Days" gives "30", while "1 to 2" gives "12". If
                // nothing is left, or the number is 0, the days view keeps the GONE set above, and
                // that is what clears it on recycled rows. More than ten digits throw
                // NumberFormatException.
                String numberOnly = planDays.replaceAll("[^0-9]", "");
                if(!numberOnly.isEmpty() && Integer.parseInt(numberOnly) > 0){
                    simPlnDays.setText(numberOnly + context.getResources().getString(R.string.days_text));
                    simPlnDays.setVisibility(View.VISIBLE);
                }
            }
        }else
        if ("SELNONIA".equals(GlobalLibraryValues.getBrand())) {
            // This brand shows unit benefits on the fourth line instead of days or a third
            // description.
            simPlnDays.setVisibility(View.GONE);
            simPlnDesc3.setVisibility(View.GONE);
            String voiceUnits = selectedPlan.getPlanVoiceUnits();
            String dataUnits = selectedPlan.getPlanDataUnits();
            String smsUnits = selectedPlan.getPlanSmsUnits();
            selectedPlan.getPlanServiceDays();
            String actualBenefits = "";
            boolean unitsAdded = false;
            // The block is built only if no unit is "N/A"; all three must then be integer
            // strings, or Integer.valueOf throws.
            if (!voiceUnits.equals("N/A") && !smsUnits.equals("N/A") && !dataUnits.equals("N/A")) {
                // The header line is added only when at least one count is positive.
                if (Integer.valueOf(voiceUnits).intValue() > 0 || Integer.valueOf(smsUnits).intValue() > 0
                        || Integer.valueOf(dataUnits).intValue() > 0) {
                    actualBenefits += context.getResources().getString(R.string.benefits) + "\n";
                }
                // The voice label depends on the combined length of the three unit strings: "100",
                // "50" and "2" total 6 characters and get voice_minutes, while "1000", "500" and
                // "5000" total 11 and get voice_mins.
                if (Integer.valueOf(voiceUnits).intValue() > 0) {
                    // short unit strings get the long voice label, longer ones the short label
                    if ((voiceUnits.length() + smsUnits.length() + dataUnits.length()) < 10) {
                        actualBenefits += voiceUnits + context.getResources().getString(R.string.voice_minutes);
                    }else{
                        actualBenefits += voiceUnits + context.getResources().getString(R.string.voice_mins);
                    }
                    unitsAdded = true;
                }
                if (Integer.valueOf(smsUnits).intValue() > 0) {
                    // unitsAdded decides whether a "- " separator comes first. The result reads:
                    // the header and a newline, then "100" with the voice label, "- 50" with the
                    // sms label, and "- 2" with the data label.
                    if (unitsAdded) {
                        actualBenefits += "- " + smsUnits + context.getResources().getString(R.string.sms_texts);
                    } else {
                        actualBenefits += smsUnits + context.getResources().getString(R.string.sms_texts);
                    }
                    unitsAdded = true;
                }
                // Data is the last item, so unitsAdded is not updated after it.
                if (Integer.valueOf(dataUnits).intValue() > 0) {
                    if (unitsAdded) {
                        actualBenefits += "- " + dataUnits + context.getResources().getString(R.string.data_units);
                    } else {
                        actualBenefits += dataUnits + context.getResources().getString(R.string.data_units);
                    }
                }
            }
            // Here the first line takes description and the second takes description2, the reverse
            // of the SIMPLE_MOBILE order.
            simPlnDesc1.setText(selectedPlan.getPlanDescription());
            simPlnDesc2.setText(selectedPlan.getPlanDescription2());
            simPlnDesc4.setText(actualBenefits);
            // The benefits line is set to 16 dip on every bind.
            simPlnDesc4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            // Visibility is based on the text as set, so an empty description2 hides the second
            // line.
            if(simPlnDesc2.getText().toString().isEmpty()){
                simPlnDesc2.setVisibility(View.GONE);
            }else{
                simPlnDesc2.setVisibility(View.VISIBLE);
            }
            // The benefits line is hidden when a unit is "N/A" or no count is positive.
            if(actualBenefits.isEmpty()){
                simPlnDesc4.setVisibility(View.GONE);
            }else{
                simPlnDesc4.setVisibility(View.VISIBLE);
            }

        } else {
            // For other brands, the three descriptions fill lines one to three in order, the
            // fourth line is hidden, and the days line follows the same digit rule as
            // SIMPLE_MOBILE.
            simPlnDesc1.setText(selectedPlan.getPlanDescription());
            simPlnDesc2.setText(selectedPlan.getPlanDescription2());
            simPlnDesc3.setText(selectedPlan.getPlanDescription3());
            if(selectedPlan.getPlanDescription2().isEmpty()){
                simPlnDesc2.setVisibility(View.GONE);
            }else{
                simPlnDesc2.setVisibility(View.VISIBLE);
            }
            if(selectedPlan.getPlanDescription3().isEmpty()){
                simPlnDesc3.setVisibility(View.GONE);
            }else{
                simPlnDesc3.setVisibility(View.VISIBLE);
            }
            simPlnDesc4.setVisibility(View.GONE);
            // getPlanServiceDays must return non-null here, as it must in the SIMPLE_MOBILE
            // branch.
            if(selectedPlan.getPlanServiceDays().isEmpty()){
                simPlnDays.setVisibility(View.GONE);
            }else{
                String planDays = selectedPlan.getPlanServiceDays();
                String numberOnly = planDays.replaceAll("[^0-9]", "");
                if(!numberOnly.isEmpty() && Integer.parseInt(numberOnly) > 0){
                    simPlnDays.setText(numberOnly + context.getResources().getString(R.string.days_text));
                    simPlnDays.setVisibility(View.VISIBLE);
                }
            }

        }
    }

}
