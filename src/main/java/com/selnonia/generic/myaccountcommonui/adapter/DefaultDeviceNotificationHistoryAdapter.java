/*
 * Renders Urban Airship rich push messages as notification rows with a title, the send time and an
 * unread marker. Each call inflates a fresh row and ignores the recycled view passed in.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.urbanairship.richpush.RichPushMessage;

import java.text.SimpleDateFormat;
import java.util.List;

public class DefaultDeviceNotificationHistoryAdapter extends BaseAdapter {

    Context context;

    List<RichPushMessage> msgList;

    public DefaultDeviceNotificationHistoryAdapter(Context context, List<RichPushMessage> msgList) {
        this.context = context;
        this.msgList = msgList;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public RichPushMessage getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell messages apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getCount() == 0) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.custom_item_empty, null);
        } else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent without attaching it, so the list's layout params apply.
            view = inflater.inflate(R.layout.notification_item, parent, false);
            TextView tv_title = (TextView) view.findViewById(R.id.title_text);
            TextView tv_date = (TextView) view.findViewById(R.id.date_text);

            ImageView iv_msg_status = (ImageView) view.findViewById(R.id.msg_status);

            RichPushMessage selectedMessage = getItem(position);
            tv_title.setText(selectedMessage.getTitle());

            // Formats a month-first date with a 24-hour time. With no locale or zone given,
            // SimpleDateFormat uses the device defaults.
            SimpleDateFormat parseFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");

            tv_date.setText(parseFormat.format(selectedMessage.getSentDate()));

            // The status icon is visible only while the message is unread; both branches set it
            // even though the row is newly inflated.
            if (selectedMessage.isRead()) {
                iv_msg_status.setVisibility(View.GONE);
            } else {
                iv_msg_status.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }
}
