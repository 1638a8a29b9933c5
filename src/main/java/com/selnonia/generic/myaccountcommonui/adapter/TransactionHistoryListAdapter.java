/*
 * Lists transactions from a TransactionHistory, one row per transaction, with its type and date.
 * The date is parsed from month-day-year with dashes and shown as month/day/year with slashes. If
 * parsing fails, the raw date string is shown unchanged.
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
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"SimpleDateFormat"})
public class TransactionHistoryListAdapter extends BaseAdapter {
	private Context mContext;
	private ResponseTransactionHistory.TransactionHistory tList;

	public TransactionHistoryListAdapter(Context mcontext, ResponseTransactionHistory.TransactionHistory c_tList) {
		this.mContext = mcontext;
		tList = c_tList;
	}

	@Override
	public int getCount() {
		return tList.getTransaction().size();
	}

	@Override
	public Object getItem(int position) {
		return tList.getTransaction().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; both text views are overwritten below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_transaction_history_list_item, parent, false);
		}
		
		TextView transactionTypeText = (TextView)convertView.findViewById(R.id.transcation_type_text);
		TextView transactionDateText = (TextView)convertView.findViewById(R.id.transaction_date_value_text);
		// Both formats are created on each call and stay local to it, so no SimpleDateFormat
		// instance is shared between rows.
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy");
		SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy");
		try {
			// Only text that matches the MM-dd-yyyy pattern parses; the same month, day and year
			// are then written with slashes.
			Date tDate = inputFormat.parse(tList.getTransaction().get(position).gettTransactionDate());
			transactionDateText.setText(outputFormat.format(tDate));
		} catch (ParseException e) {
			transactionDateText.setText(tList.getTransaction().get(position).gettTransactionDate());
		}		
		transactionTypeText.setText(tList.getTransaction().get(position).gettTransactionType());
		
		return convertView;
	}
	

}
