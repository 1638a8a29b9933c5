/*
 * Lists payment transactions, one row per entry in the transaction list, each showing an amount, a
 * date and a status. Rows are recycled through a ViewHolder, and getView rebinds all three texts
 * and the status color on every call. Dates that arrive as MM-dd-yyyy are shown as MM/dd/yyyy,
 * amounts are shown with two decimals, and a status equal to the declined_status string is drawn
 * in red.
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
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionPaymentHistory;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PaymentHistoryListAdapter extends BaseAdapter {

    private Context mContext;
    private ResponseTransactionPaymentHistory.TransactionPaymentHistory transactionPaymentList;


    public PaymentHistoryListAdapter(Context mcontext, ResponseTransactionPaymentHistory.TransactionPaymentHistory transactionPaymentList) {
        mContext = mcontext;
        this.transactionPaymentList = transactionPaymentList;
    }

    @Override
    public int getCount() {
        return transactionPaymentList.getTransaction().size();
    }

    @Override
    public Object getItem(int position) {
        return transactionPaymentList.getTransaction().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflate the layout
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_transaction_payment_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.paymentAmountText = (TextView)convertView.findViewById(R.id.payment_amount_value_text);
            viewHolder.paymentDateText = (TextView)convertView.findViewById(R.id.payment_amount_date_value_text);
            viewHolder.paymentStatusText = (TextView)convertView.findViewById(R.id.payment_status_value_text);
            // Saves the layout's own status colors at inflation, so a recycled row can get them
            // back after a declined row turned its status red.
            viewHolder.defaultStatusColors = viewHolder.paymentStatusText.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // New formatters are built on each call, so no SimpleDateFormat instance is shared between
        // rows.
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            Date tDate = inputFormat.parse(transactionPaymentList.getTransaction().get(position).gettTransactionDate());
            viewHolder.paymentDateText.setText(outputFormat.format(tDate));
        } catch (ParseException e) {
            viewHolder.paymentDateText.setText(transactionPaymentList.getTransaction().get(position).gettTransactionDate());
        }

        // The total must be numeric text, because Double.parseDouble throws on anything else.
        double totalDoubleValue = Double.parseDouble(transactionPaymentList.getTransaction().get(position).gettTransactionTotal());
        // The pattern always prints two decimals, so 12.5 shows as "12.50" and 100 as "100.00".
        viewHolder.paymentAmountText.setText(String.valueOf(new DecimalFormat("#.00").format(totalDoubleValue)));
        viewHolder.paymentStatusText.setText(transactionPaymentList.getTransaction().get(position).gettTransactionStatus());

        // Compares the exact text, case-sensitively, with the declined_status resource string.
        if(viewHolder.paymentStatusText.getText().toString().equals(convertView.getResources().getString(R.string.declined_status))){
            viewHolder.paymentStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.color_SMRed_STRed_NTRed_TRRed_WFMRed_TWRed_GSRed));
        } else {
            // Restores the default colors so a recycled row does not stay red from a declined
            // transaction.
            viewHolder.paymentStatusText.setTextColor(viewHolder.defaultStatusColors);
        }

        return convertView;
    }

    // our viewholder
    static class ViewHolder {
        private TextView paymentAmountText;
        private TextView paymentDateText;
        private TextView paymentStatusText;
        private ColorStateList defaultStatusColors;
    }
}
