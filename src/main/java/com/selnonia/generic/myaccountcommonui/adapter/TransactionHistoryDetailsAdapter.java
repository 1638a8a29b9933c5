/*
 * Shows title and value pairs from a TransactionDetailsHandler, one row per index. Titles and
 * values are parallel lists that share positions. The count comes from the value list, so the
 * title list must be at least as long. A null or empty value is replaced by a placeholder string.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.fragment.TransactionHistoryDetailsFragment;

public class TransactionHistoryDetailsAdapter extends BaseAdapter {

	/**
	 * The handler is held by reference and read on every call, so changes to its lists show up
	 * after notifyDataSetChanged.
	 */
	private TransactionHistoryDetailsFragment.TransactionDetailsHandler transactionSummaryHandler;
	private Context context;

	public TransactionHistoryDetailsAdapter(Context context, TransactionHistoryDetailsFragment.TransactionDetailsHandler transactionSummaryHandler) {
		this.transactionSummaryHandler = transactionSummaryHandler;
		this.context = context;
	}

	@Override
	public int getCount() {

		return transactionSummaryHandler.getValue().size();
	}

	@Override
	public Object getItem(int position) {

		return transactionSummaryHandler.getValue().get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater infalInflater;
		TextView title;
		TextView titleValue;

		// The inflater is fetched only when a new row is needed; a recycled row already has both
		// text views.
		if (convertView == null) {
			infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = infalInflater.inflate(R.layout.adapter_trans_summary, parent, false);

		}

		title = (TextView) convertView.findViewById(R.id.trans_summary_text);
		titleValue = (TextView) convertView.findViewById(R.id.trans_summary_value_text);

		// The title is always shown. A null or "" value shows the service_plan_blank resource, so
		// a row with the title "Fee" and an empty value shows "Fee" beside the placeholder.
		if (transactionSummaryHandler.getValue().get(position) != null
				&& !transactionSummaryHandler.getValue().get(position).equals("")) {

			title.setText(transactionSummaryHandler.getTitle().get(position));
			titleValue.setText(transactionSummaryHandler.getValue().get(position));

		} else {
			title.setText(transactionSummaryHandler.getTitle().get(position));
			titleValue.setText(R.string.service_plan_blank);
		}

		return convertView;

	}
}
