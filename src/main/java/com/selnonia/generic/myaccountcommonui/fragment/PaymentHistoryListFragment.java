/*
 * Lists the payment transactions held by TransactionActivity and lets the user sort them or open
 * one. onCreateView wires the sort buttons, fills the list through updatePaymentHistoryList, and
 * sets a click handler that passes the tapped transaction to PaymentHistoryDetailsFragment.
 * onViewCreated then uses the paymentHistory field set there to decide whether the error text
 * shows. Each sort button steps through ascending and descending with its own counter, calls
 * sortedTicket on paymentHistory and rebuilds the list.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.TransactionActivity;
import com.selnonia.generic.myaccountcommonui.adapter.PaymentHistoryListAdapter;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionPaymentHistory;

public class PaymentHistoryListFragment extends Fragment{

    private ResponseTransactionPaymentHistory.TransactionPaymentHistory paymentHistory;
    private ListView paymentHistoryList;
    /**
     * These counters belong to the date and status buttons. A value of 0 means the next press
     * sorts ascending and 1 means descending; when a counter reaches 2 it wraps back to 0.
     */
    private int toggle_date=0;
    private int toggle_status=0;
    private final String SIMPLETAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_history, container, false);
        paymentHistoryList = (ListView) view.findViewById(R.id.payment_history_list_view);
        filterButtonsListener(view);
        updatePaymentHistoryList();

        paymentHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes getTransaction() directly, so the adapter must show
                // transactions in the same order as that list, including after a sort.
                ResponseTransactionPaymentHistory.TransactionPaymentHistory.Transaction paymentTransaction = paymentHistory.getTransaction().get(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("PaymentTransaction",paymentTransaction);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment PaymentDetailsFragment = new PaymentHistoryDetailsFragment();
                PaymentDetailsFragment.setArguments(bundle);
                // Replacing the content of paymentcontainer and adding the change to the back
                // stack lets Back return to this list.
                transaction.replace(R.id.paymentcontainer,PaymentDetailsFragment, "PaymentHistoryDetailsFragment");
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView errorText = (TextView) view.findViewById(R.id.payment_error_text);
        // With no history object, the error text shows and the sort buttons are hidden. With an
        // empty list, the error shows but the sort buttons stay. With one or more transactions,
        // the error is hidden.
        if(paymentHistory==null){
            errorText.setVisibility(View.VISIBLE);
            View sortView = view.findViewById(R.id.sort_buttons_payment_history);
            sortView.setVisibility(View.GONE);
        }else if(paymentHistory.getTransaction().size()>0){
            errorText.setVisibility(View.GONE);
        }else{
            errorText.setVisibility(View.VISIBLE);
        }
    }

    private void updatePaymentHistoryList() {
       // The host must be TransactionActivity. The field is re-read on every call, so the sort and
       // click handlers use whatever object the activity returns now.
       paymentHistory = ((TransactionActivity)getActivity()).getPaymentList();
        if(paymentHistory!=null) {
            int listSize = paymentHistory.getTransaction().size();
            // An empty list sets no adapter, leaving the list view as it was.
            if (listSize > 0) {
                // A new adapter is built on each call so the list redraws in the order
                // sortedTicket just produced.
                PaymentHistoryListAdapter paymentHistoryListAdapter = new PaymentHistoryListAdapter(getActivity().getApplicationContext(), paymentHistory);
                paymentHistoryList.setAdapter(paymentHistoryListAdapter);
                paymentHistoryListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void filterButtonsListener(View view)
    {
        Button filter_button1 = (Button) view.findViewById(R.id.ticket_filter_button1);
        Button filter_button2 = (Button) view.findViewById(R.id.ticket_filter_button2);
        Button filter_button3 = (Button) view.findViewById(R.id.ticket_filter_button3);
        // Only the first and third buttons are used, for date and status; the second is hidden.
        filter_button2.setVisibility(View.GONE);

        filter_button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(paymentHistory != null)
                {
                    // Trace: a press at 0 sorts ascending and moves to 1, a press at 1 sorts
                    // descending and moves to 2, and the next press resets 2 to 0 and sorts
                    // ascending again.
                    if(toggle_date==2)
                    {
                        toggle_date=0;
                    }
                    if(toggle_date==0)
                    {
                        paymentHistory.sortedTicket("DATE-INC");
                    }
                    else
                    {
                        paymentHistory.sortedTicket("DATE-DEC");
                    }
                    toggle_date++;
                    updatePaymentHistoryList();
                }

            }

        });
        filter_button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(paymentHistory != null)
                {
                    if(toggle_status==2)
                    {
                        toggle_status=0;
                    }
                    // The status button follows the same cycle, with a counter separate from the
                    // date counter.
                    if(toggle_status==0){
                        paymentHistory.sortedTicket("STATUS-INC");
                    }else{
                        paymentHistory.sortedTicket("STATUS-DEC");
                    }
                    toggle_status++;
                    updatePaymentHistoryList();
                }

            }
        });

    }
}
