/*
 * Lists one row per TagDetails entry, each with a label and a switch for its notification
 * preference. The label is the nickname, else the min, else the esn, and ten-digit values are
 * shown as phone-style numbers. The switch's starting state comes from the shared preference list
 * in CommonUIGlobalValues at the same position. Toggling a switch sends its position and new state
 * to NotificationPreferenceActivity, so the context passed in must be that activity.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.NotificationPreferenceActivity;
import com.selnonia.generic.myaccountlibrary.TagDetails;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import java.util.List;

public class NotificationPreferenceAdapter extends BaseAdapter {

    Context context;
    List<TagDetails> tagDetails;
    /**
     * Scratch holder for the current row's label, overwritten on every getView call.
     */
    String str="";


    public NotificationPreferenceAdapter(Context context, List<TagDetails> tagDetails) {
        this.context = context;
        this.tagDetails = tagDetails;
    }

    @Override
    public int getCount() {
        return tagDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return tagDetails.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // between rows.
        View rowView = inflater.inflate(R.layout.adapter_notification_preference, viewGroup, false);

        TextView tv_ua_tag = (TextView)rowView.findViewById(R.id.ua_tag);
        Switch sv_pref = (Switch)rowView.findViewById(R.id.pref_switch);

        if(tagDetails.get(position).getNickName() != null && !tagDetails.get(position).getNickName().isEmpty()) {
            str = tagDetails.get(position).getNickName();
        }  else if(tagDetails.get(position).getMin() != null && !tagDetails.get(position).getMin().isEmpty()) {
            str = tagDetails.get(position).getMin();
        }
        else {
            // The esn is used when both nickname and min are null or empty; the digit check below
            // needs it to be non-null.
            str = tagDetails.get(position).getEsn();
        }

        String regex = "[0-9]+";
        String temp = str;
        if(str.matches(regex) && str.length()==10){
            str = "("+temp.substring(0,3)+")"+temp.substring(3,6)+"-"+(temp.substring(6,10));
        }
        tv_ua_tag.setText(str);

        // The shared preference list must have an entry at every position of tagDetails.
        if(CommonUIGlobalValues.getPrefMap().get(position).getPreference()){
            sv_pref.setChecked(true);
        } else {
            sv_pref.setChecked(false);
        }

        //Pass switch changes on to the activity
        sv_pref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                   ((NotificationPreferenceActivity)context).setNotificationPreference(position, true);
                } else {
                    ((NotificationPreferenceActivity)context).setNotificationPreference(position, false);
                }
            }
        });
        return rowView;
    }
}
