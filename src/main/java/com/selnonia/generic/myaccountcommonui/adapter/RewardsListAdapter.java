/*
 * Lists the benefits inside an upgrade-plans response, one text row per benefit, showing its value
 * followed by " Upgrade Points". The count and the items are read again through
 * response.getResponse().getBenefits() on every call, so the response and its benefit list must be
 * non-null whenever the list is drawn.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseUpgradePlans;

@SuppressLint({"SimpleDateFormat"})
public class RewardsListAdapter extends BaseAdapter {
	private Context mContext;
	private ResponseUpgradePlans response;

	public RewardsListAdapter(Context mcontext, ResponseUpgradePlans response) {
		this.mContext = mcontext;
		this.response = response;
	}

	@Override
	public int getCount() {
		return response.getResponse().getBenefits().size();
	}

	@Override
	public Object getItem(int position) {
		return response.getResponse().getBenefits().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, because each row sets only its single text view and
		// nothing stale can remain.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_rewards_list, parent, false);
		}

		TextView tv_reward = (TextView) convertView.findViewById(R.id.reward_text_1);
		// A benefit value of 500 shows as "500 Upgrade Points".
		tv_reward.setText(response.getResponse().getBenefits().get(position).getBenefitValue() + " Upgrade Points");
		return convertView;
	}

}
