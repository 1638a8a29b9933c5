package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

public class TechSupportAdapter extends BaseAdapter {

	private String[] values;
	private Context context;

	public TechSupportAdapter(Context context, String[] values) {
		this.values = values;
		this.context = context;
	}
	
	@Override
	public int getCount() {

		return values.length;
		
	}


	@Override
	public Object getItem(int position) {
		
		return values[position];
		
	}


	@Override
	public long getItemId(int position) {

		return 0;
		
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled view is reused only if it contains tollfree_Label; any other view, such as a
		// null_item returned earlier, is replaced by a fresh adapter_techsupport inflation.
		if(convertView == null || convertView.findViewById(R.id.tollfree_Label) == null) {
			convertView = inflater.inflate(R.layout.adapter_techsupport, parent, false);
			
		}
		
		// The lookups run before the brand check so that the else branch can fill them in.
		TextView textView = (TextView) convertView.findViewById(R.id.tollfree_Label);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.faq_image);
		ImageView imageView1 = (ImageView) convertView.findViewById(R.id.arrow_image);
		RelativeLayout layout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
		
		textView.setText(values[position]);
		String web = CommonUIGlobalValues.getWebsiteLink().replace("https://", "");
		// The hidden entries are chosen by index rather than by label, so for GO_SMART the order
		// of the values array decides which labels disappear.
		if(GlobalLibraryValues.getBrand().equals("GO_SMART") && (position ==1 || position ==3 || position == 4 || position ==5)){
			// The null_item view is returned instead of the row, so the text set above on the row
			// is discarded.
			View nullItem = inflater.inflate(R.layout.null_item, null);
			convertView = nullItem;
		}
		else{
			// Labels are matched exactly against the current resource strings. A label that
			// matches none of them leaves the images untouched, so a recycled row keeps the icons
			// it last showed.
			String assignedValue = values[position];
			if(assignedValue.equals(context.getResources().getString(R.string.faq_heading))){
				imageView.setImageResource(R.drawable.support_faq_selector);
				imageView1.setImageResource(R.drawable.support_arrow_selector);
			}
			else if(assignedValue.equals(context.getResources().getString(R.string.chat_heading))){
				imageView.setImageResource(R.drawable.support_chat_selector);
				imageView1.setImageResource(R.drawable.support_arrow_selector);
			}
			else if(assignedValue.equals(context.getResources().getString(R.string.apn_settings_heading))){
				imageView.setImageResource(R.drawable.support_apn_selector);
				imageView1.setImageResource(R.drawable.support_arrow_selector);
			}
			else if(assignedValue.equals(context.getResources().getString(R.string.international_heading))){
				imageView.setImageResource(R.drawable.support_international_selector);
				imageView1.setImageResource(R.drawable.support_arrow_selector);
			}
			else if(assignedValue.equals(context.getResources().getString(R.string.other_apps_heading))){
				imageView.setImageResource(R.drawable.support_otherapps_selector);
				imageView1.setImageResource(R.drawable.support_arrow_selector);
			}
			else if(assignedValue.equals(context.getResources().getString(R.string.feedback_heading))){
				imageView.setImageResource(R.drawable.support_feedback_selector);
				imageView1.setImageResource(R.drawable.support_arrow_selector);
			}
			else if(assignedValue.equals(context.getResources().getString(R.string.website_heading))){
				// The website row shows the heading, a line break, and then the link without its
				// scheme.
				textView.setText(context.getResources().getString(R.string.website_heading) +"\n" + web);
				imageView.setImageResource(R.drawable.support_website_selector);
				imageView1.setImageResource(R.drawable.support_arrow_selector);
			}
			else if(assignedValue.equals(context.getResources().getString(R.string.license_heading))){
				// The license and privacy-policy rows share the same agreement icon.
				imageView.setImageResource(R.drawable.support_agreement_selector);
				imageView1.setImageResource(R.drawable.support_arrow_selector);
			} else if(assignedValue.equals(context.getResources().getString(R.string.privacy_policy))){
				imageView.setImageResource(R.drawable.support_agreement_selector);
				imageView1.setImageResource(R.drawable.support_arrow_selector);
			}
		}
		return convertView;
	}
}
