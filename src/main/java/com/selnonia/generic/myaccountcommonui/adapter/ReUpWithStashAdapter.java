/*
 * Builds one list row per stash entry from the list passed to the constructor. Each row shows a
 * price-and-description line and a second description line. On row 0 the add-now button is made
 * visible and the move-up arrow is hidden. Tapping the arrow asks the hosting
 * ReUpWithStashActivity to move that entry to the top. Tapping add-now opens
 * RetentionMatrixActivity for a reserve purchase. The arrow handler casts the context to
 * ReUpWithStashActivity, so the adapter must be built with that activity.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithStashActivity;
import com.selnonia.generic.myaccountcommonui.activity.RetentionMatrixActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestRetentionMatrix;

import java.util.List;

public class ReUpWithStashAdapter extends BaseAdapter {
	private Context context;

	private List<ReUpWithStashActivity.ReUpStashListModel> rowItems;

	public ReUpWithStashAdapter(Context context, List<ReUpWithStashActivity.ReUpStashListModel> rowItems) {
		this.context = context;
		this.rowItems = rowItems;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int rowPosition) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from the layout's default visibility and has no listeners attached yet.
		View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_reup_stash_item, parent, false);
		
		TextView stashDataPlanLine1 = (TextView) rootView.findViewById(R.id.reupstash_dataplan);
		TextView stashDataPlanLine2 = (TextView) rootView.findViewById(R.id.reupstash_dataplantext);
		ImageView arrowPic = (ImageView) rootView.findViewById(R.id.reupstash_moveup);
		final Button addNowBtn = (Button)rootView.findViewById(R.id.reupstash_addnow);
		
		// Only the first position changes visibility; every other row keeps what the layout
		// declares for the button and the arrow.
		if(position == 0){
			addNowBtn.setVisibility(View.VISIBLE);
			arrowPic.setVisibility(View.INVISIBLE);
		}
		
		// Odd positions use list_color_e and even positions use list_color_f, which gives
		// alternating stripes: rows 0 and 2 use f, and rows 1 and 3 use e.
		if(position % 2 == 1 ) {
			rootView.setBackgroundColor(ContextCompat.getColor(context,R.color.list_color_e));
		}
		else {
			rootView.setBackgroundColor(ContextCompat.getColor(context,R.color.list_color_f));
		}
		
		// Builds the text as "$", then the amount, a space, and desc2; for example, an amount of
		// 40 and desc2 "5GB" give "$40 5GB".
		stashDataPlanLine1.setText("$" + rowItems.get(position).getDataPlanAmount().toString()
				 + " " + rowItems.get(position).getDataPlanDesc2().toString());
		
		String planDesc = rowItems.get(position).getDataPlanDesc1().toString();
		int descPosition;
		// Keeps only the text after the first hyphen, so "Plan-Unlimited talk" shows "Unlimited
		// talk"; a description without a hyphen is shown whole.
		if (planDesc.contains("-")) {
			descPosition = planDesc.indexOf("-");
			stashDataPlanLine2.setText(planDesc.substring(descPosition + 1));
		} else {
			stashDataPlanLine2.setText(rowItems.get(position).getDataPlanDesc1().toString());
		}
		
		// The position parameter is final, so the click reports the row this view was built for.
		arrowPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ReUpWithStashActivity)context).performMoveReservePinCardToTopRequest(position);
				
			}
		});
		
		addNowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extras pass the parent class from ReUpWithStashActivity's static field, the
				// screen title, a reserve purchase type and the manage-reserve retention context.
				Intent startActivityIntent = new Intent(context,RetentionMatrixActivity.class);
				startActivityIntent.putExtra("PARENT_CLASS", ReUpWithStashActivity.parentClass);
				startActivityIntent.putExtra("Title", context.getResources().getString(R.string.reupwithstash_activity_title));
				startActivityIntent.putExtra("PurchaseType", "PurchaseReserve");
				startActivityIntent.putExtra("RETENTIONCONTEXT",RequestRetentionMatrix.RetentionMatrixSelection.RETENTION_CONTEXT_MANAGE_RESERVE);
				context.startActivity(startActivityIntent);
			}
		});
		
		return rootView;
	}

}
