/*
 * Lists tickets from the static TicketsHistoryActivity.ticketsHistory, one row per ticket, showing
 * its id, creation date, type and status. The count, the items and every row read that static
 * field directly, so it must be loaded before the list is drawn or refreshed.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.TicketsHistoryActivity;

public class TicketsListAdapter extends BaseAdapter {
	private Context mContext;
	private String min;

	public TicketsListAdapter(Context mcontext, String min) {
		this.mContext = mcontext;
		this.min = min;
	}

	@Override
	public int getCount() {
		return TicketsHistoryActivity.ticketsHistory.getTicket().size();
	}

	@Override
	public Object getItem(int position) {
		return TicketsHistoryActivity.ticketsHistory.getTicket().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; all four text views are overwritten on each call, so no values
		// from an earlier row remain.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_tickets_item, parent, false);
		}

		TextView lineId = (TextView) convertView.findViewById(R.id.ticket_item_id);
		TextView lineDate = (TextView) convertView.findViewById(R.id.ticket_item_date);
		TextView lineType = (TextView) convertView.findViewById(R.id.ticket_item_one);
		TextView lineStatus = (TextView) convertView.findViewById(R.id.ticket_item_two);
		// An id of 123 shows as "TICKET #123".
		lineId.setText("TICKET #" + TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getId());
		// Keeps the leading ten characters of the creation datetime, so the string must begin with
		// a ten-character date; a shorter string makes substring throw
		// StringIndexOutOfBoundsException.
		lineDate.setText(TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getCreationDatetime().substring(0, 10));
		lineType.setText(TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getType());
		lineStatus.setText(TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getStatus());

		return convertView;
	}

}
