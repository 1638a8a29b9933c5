/*
 * Shows push inbox messages grouped under tag headers in an expandable list. titleTags fixes the
 * group order and pListItems maps each tag to its messages, so every tag in titleTags needs a list
 * in the map. A group with no messages still reports one child, which getChildView draws as an
 * empty placeholder row; otherwise each child shows a message's title, sent date and read marker.
 * Group headers show ten-digit tags as phone-style numbers, along with the count of unread
 * messages.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.urbanairship.richpush.RichPushMessage;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class NotificationHistoryExpandableAdapter extends BaseExpandableListAdapter{

    private Context context;
    private List<String> titleTags;
    private HashMap<String, List<RichPushMessage>> pListItems;


    public NotificationHistoryExpandableAdapter(Context context, List<String> listTitles,
                                         HashMap<String, List<RichPushMessage>> listItems) {
        this.context = context;
        this.titleTags = listTitles;
        this.pListItems = listItems;
    }

    @Override
    public int getGroupCount() {
        return this.titleTags.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reports at least one child per group so an empty group can expand to show the
        // placeholder. The placeholder has no message behind it, so getChild returns null for it.
        return  (this.pListItems.get(this.titleTags.get(groupPosition)).size() > 0) ? (this.pListItems.get(this.titleTags.get(groupPosition)).size()) :1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return this.titleTags.get(groupPosition);
    }

    @Override
    public RichPushMessage getChild(int groupPosition, int childPosition) {
        return  (this.pListItems.get(this.titleTags.get(groupPosition)).size() > 0) ? this.pListItems.get(this.titleTags.get(groupPosition)).get(childPosition) : null;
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
        // Group and child ids are positions, so they are declared unstable across data changes.
        return false;
    }



    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_notification_history_expandable, parent, false);
        }

        //initializing views
        initializeGroupView(groupPosition, convertView);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        // Inflates a new view on every call instead of reusing convertView. It picks the
        // placeholder layout when the group's list is empty, matching the single child counted for
        // that group.
        if (this.pListItems.get(this.titleTags.get(groupPosition)).size() == 0) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.custom_item_empty, null);
        } else {
            final RichPushMessage childMessage = getChild(groupPosition, childPosition);
              // Inflate the layout
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.notification_item, null);

            //initialize views
            initializeChildItemView(view, childMessage);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void initializeGroupView(int groupPosition, View view) {
        String tag = getGroup(groupPosition);

        TextView tagName = (TextView) view.findViewById(R.id.uaTagTextView);
        String regex = "[0-9]+";
        String temp = tag;
        // Only strings of exactly ten digits are reformatted, so "5551234567" becomes
        // "(555)123-4567"; other tags are shown unchanged.
        if (tag.matches(regex) && tag.length() == 10) {
            tag = "(" + temp.substring(0, 3) + ")" +  temp.substring(3, 6) + "-" +  temp.substring(6, 10);
        }
        tagName.setText(tag);

        ImageView iv_tag_msg_status = (ImageView) view.findViewById(R.id.tag_msg_status);
        TextView  tv_unreadCount = (TextView) view.findViewById(R.id.uaunreadCount);

        // Reset first because the header view may be recycled from a group that had unread
        // messages.
        iv_tag_msg_status.setVisibility(View.GONE);
        tv_unreadCount.setText("");

        //Check if unreadcount is > 0, if yes set the tv_unreadCount to ( unreadcount )  & visible the icon
        int unreadCount = 0;
        for(int i = 0;i < pListItems.get(titleTags.get(groupPosition)).size();i++) {
            if(!pListItems.get(titleTags.get(groupPosition)).get(i).isRead()){
                unreadCount++;
            }
        }

        if(unreadCount > 0){
            iv_tag_msg_status.setVisibility(View.VISIBLE);
            tv_unreadCount.setText("(" + unreadCount + ")");
        }
    }

    public void initializeChildItemView(View view, RichPushMessage selectedMessage){
        TextView tv_title = (TextView) view.findViewById(R.id.title_text);
        TextView tv_date = (TextView) view.findViewById(R.id.date_text);
        ImageView iv_msg_status = (ImageView) view.findViewById(R.id.msg_status);

        tv_title.setText(selectedMessage.getTitle());

        // Formats the sent date as month-day-year followed by 24-hour time, using the device's
        // default locale and time zone.
        SimpleDateFormat parseFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        tv_date.setText(parseFormat.format(selectedMessage.getSentDate()));


        if(selectedMessage.isRead()){
            iv_msg_status.setVisibility(View.GONE);
        }else{
            iv_msg_status.setVisibility(View.VISIBLE);
        }

    }

}
