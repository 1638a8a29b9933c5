/*
 * Drives an expandable list where each group header shows a string resource named by an Integer id
 * and each group has exactly one child holding a SIM entry form. The form's continue button checks
 * the typed SIM number and the terms checkbox, then hands the number to the owning
 * BYOPSimCollectionActivity for validation. Tapping the terms text asks the same activity to open
 * its terms. Results leave the adapter only through that activity reference, and the last number
 * read is kept in a field shared by all child rows.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPSimCollectionActivity;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;

import java.util.ArrayList;

public class BYOPSimCollectionActivityExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Each entry is a string resource id used as a header title, not literal text.
     */
    private ArrayList<Integer> listDataHeader;
    /**
     * Holds the number read on the latest continue press; each press overwrites it, and every
     * child row writes to this one field.
     */
    private String simNumber;

    private BYOPSimCollectionActivity byopSimCollectionActivity;

    public BYOPSimCollectionActivityExpandableAdapter(Context context, ArrayList<Integer> listDataHeader, BYOPSimCollectionActivity byopSimCollectionActivity) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.byopSimCollectionActivity = byopSimCollectionActivity;
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has a single child, the entry form, so getChild has no data object to
        // return.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Unboxes the Integer header; TextView.setText(int) below treats it as a string resource
        // id, so a value that is not a valid id throws Resources.NotFoundException.
        int headerTitle = (int) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.byop_sim_collection_activity_header, null);
        }

        TextView txtListHeader = (TextView) convertView
                .findViewById(R.id.byopSimCollectionListHeader);
        txtListHeader.setText(headerTitle);
        ImageView imgExpAndCollapse = (ImageView) convertView.findViewById(R.id.byopEnterSimExpCollapse);
        // The arrow points down while the group is open and right while it is closed; it is set on
        // each bind because header views are reused.
        if (isExpanded) {
            imgExpAndCollapse.setImageResource(R.drawable.arrow_ic_down);
        } else {
            imgExpAndCollapse.setImageResource(R.drawable.arrow_ic_right);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView_Child, ViewGroup parent) {


        if (convertView_Child == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView_Child = infalInflater.inflate(R.layout.byop_sim_collection_activity_child, null);
        }
        TextView terms_conditions_text = (TextView) convertView_Child.findViewById(R.id.terms_conditions_text);
        final EditText simNumberEntry = (EditText) convertView_Child.findViewById(R.id.sim_number_entry);
        Button continueBtn = (Button) convertView_Child.findViewById(R.id.sim_entry_continue);
        final CheckBox terms_conditions_ckbox = (CheckBox) convertView_Child.findViewById(R.id.terms_conditions_ckbox);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: empty input, unchecked terms, then length. For example, a
                // 21-character number with terms accepted passes the first two checks and is still
                // rejected, while a 20-character number goes on to the request.
                simNumber = simNumberEntry.getText().toString();
                if (simNumber.isEmpty()) {
                    CustomToast.toastNow(context,
                            context.getResources().getString(R.string.enter_valid_sim_number),
                            false);
                } else {
                    if (!terms_conditions_ckbox.isChecked()) {
                        CustomToast.toastNow(context, "Please Accept the Terms and Conditions", true);
                    } else {

                        if(simNumber.length() > 20) {
                            CustomToast.toastNow(context,
                                    context.getResources().getString(R.string.enter_valid_sim_number),
                                    false);
                        } else{
                            // This is the only way out of the form: the activity performs the
                            // device validation with the entered number.
                            byopSimCollectionActivity.performValidateDeviceRequest(simNumber);
                        }

                    }
                }

            }
        });

        terms_conditions_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byopSimCollectionActivity.termsandConditionsUrl();
            }
        });
        return convertView_Child;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable, so input is handled by the views inside the form rather
        // than by row clicks.
        return false;
    }
}
