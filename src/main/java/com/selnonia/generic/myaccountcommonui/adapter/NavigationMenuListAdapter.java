/*
 * Feeds navigation drawer rows from a list of NavigationViewHolder entries, each with a tag, a
 * title and an icon. getView reuses the row view or inflates a new one and stores the entry's tag
 * on it. On every bind it also reads the unread count from the push library's shared inbox, so the
 * count is current whenever rows are redrawn.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationViewHolder;
import com.selnonia.generic.myaccountcommonui.R;
import com.urbanairship.UAirship;

import java.util.ArrayList;

public class NavigationMenuListAdapter extends BaseAdapter {

    ArrayList<NavigationViewHolder> mNavigationDrawerList;
    private Context context;
    public NavigationMenuListAdapter(Context context,ArrayList<NavigationViewHolder> navigationDrawerList) {
        this.context = context;
        mNavigationDrawerList = navigationDrawerList;
    }

    @Override
    public int getCount() {
        return mNavigationDrawerList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; the tag set on the row view in getView is the only per-row data the
        // adapter exposes.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        if (null == convertView) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = infalInflater.inflate(R.layout.adapter_navigation_section, parent, false);
        }
        // Set on every bind, not only at inflation, because a recycled view may still hold another
        // entry's tag.
        newView.setTag(mNavigationDrawerList.get(position).getTag());
        TextView textView = (TextView) newView.findViewById(R.id.navig_body_section_item_title);
        ImageView imageView = (ImageView) newView.findViewById(R.id.navig_body_section_item_icon);
        int noti = UAirship.shared().getInbox().getUnreadCount();

        // item tag 13 shows the unread inbox count
        if (mNavigationDrawerList.get(position).getTag() == 13 && noti > 0) {
            imageView.setImageResource(R.drawable.menu_ic_notification_value_selector);
            textView.setText(mNavigationDrawerList.get(position).getDrawerItem() + "(" + noti + ")");
        } else {
            imageView.setImageResource(mNavigationDrawerList.get(position).getDrawerItemIcon());
            textView.setText(mNavigationDrawerList.get(position).getDrawerItem());
        }
        return newView;
    }
}
