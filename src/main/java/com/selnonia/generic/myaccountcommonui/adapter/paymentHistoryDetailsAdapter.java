/*
 * Shows title and value pairs from a PaymentDetailsHandler, one row per index, using two parallel
 * lists. A ViewHolder caches the row's text views and the value view's original colors. A value
 * equal to the declined_status string is drawn red. Every other value uses the saved colors, so a
 * red color left on a recycled row is cleared.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.fragment.PaymentHistoryDetailsFragment;

public class paymentHistoryDetailsAdapter extends BaseAdapter {
	
private PaymentHistoryDetailsFragment.PaymentDetailsHandler paymentDetailsHandler;
private Context context;

public paymentHistoryDetailsAdapter(Context context, PaymentHistoryDetailsFragment.PaymentDetailsHandler paymentDetailsHandler) {
	this.paymentDetailsHandler = paymentDetailsHandler;
	this.context = context;
}

	@Override
	public int getCount() {

		return paymentDetailsHandler.getValue().size();
	}

	@Override
	public Object getItem(int position) {

		return paymentDetailsHandler.getValue().get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater infalInflater;
		ViewHolder holder;

		if (convertView == null) {
			infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = infalInflater.inflate(R.layout.adapter_trans_payment_details, parent, false);
			// The holder is created once for each inflated row and stored as its tag. Recycled
			// rows read it back, so every convertView must come from this adapter.
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.trans_payment_details_text);
			holder.titleValue = (TextView) convertView.findViewById(R.id.trans_payment_details_value_text);
			// The colors are captured right after inflation, before any red is applied, so they
			// are the layout's defaults.
			holder.defaultValueColors = holder.titleValue.getTextColors();
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}

		// A null or empty value shows the service_plan_blank placeholder, and the title is always
		// set.
		if (paymentDetailsHandler.getValue().get(position) != null
				&& !paymentDetailsHandler.getValue().get(position).equals("")) {

			holder.title.setText(paymentDetailsHandler.getTitle().get(position));
			holder.titleValue.setText(paymentDetailsHandler.getValue().get(position));

		} else {
			holder.title.setText(paymentDetailsHandler.getTitle().get(position));
			holder.titleValue.setText(R.string.service_plan_blank);
		}

		// The check runs after the text is set, so placeholder rows are tested too. A match turns
		// the value red; anything else gets the saved colors back.
		if(holder.titleValue.getText().equals(convertView.getResources().getString(R.string.declined_status))){
			holder.titleValue.setTextColor(ContextCompat.getColor(context, R.color.color_SMRed_STRed_NTRed_TRRed_WFMRed_TWRed_GSRed));
		} else {
			holder.titleValue.setTextColor(holder.defaultValueColors);
		}
		return convertView;

	}
	
	/**
	 * Holds the two text views and the value view's default ColorStateList for one row.
	 */
	static class ViewHolder{
		private TextView title;
		private TextView titleValue;
		private ColorStateList defaultValueColors;
	}
}
