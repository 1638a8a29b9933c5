/*
 * Lists the transactions of the history object owned by the hosting TransactionActivity. Two
 * buttons re-sort that object by date or type, and tapping a row opens
 * TransactionHistoryDetailsFragment for that transaction. onCreateView wires the sort buttons,
 * fetches the history and sets the adapter; onViewCreated then chooses between the list, an error
 * text and nothing. Each sort calls sortedTicket on the shared history object and then rebuilds
 * the adapter from it, so list positions always follow its current order.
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
import com.selnonia.generic.myaccountcommonui.adapter.TransactionHistoryListAdapter;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionHistory;

public class TransactionHistoryListFragment extends Fragment {

    /**
     * Each click counter resets 2 to 0, sorts ascending at 0 and descending at 1, then increments.
     * Clicks therefore alternate ascending, descending, ascending, starting with ascending, and
     * date and type keep separate counters.
     */
    private int toggle_date = 0;
    private int toggle_type = 0;

    private ResponseTransactionHistory.TransactionHistory transactionHistory;
    private ListView transactionList;
    private final String SIMPLETAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_transactionlist, container, false);
        filterButtonsListener(rootView);

        // The host must be a TransactionActivity or this cast throws. The history may be null, and
        // the later steps check for that.
        transactionHistory = ((TransactionActivity) getActivity()).getTransactionList();

        transactionList = (ListView) rootView.findViewById(R.id.transcationsListView);
        updateTransactionHistoryList();

        //OnClickListener for ListView...
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position indexes straight into the list the adapter was built from,
                // so rows and transactions share one order.
                ResponseTransactionHistory.TransactionHistory.Transaction transactionHistoryList = transactionHistory
                        .getTransaction().get(position);

                Bundle bundle = new Bundle();
                // The key must match the one TransactionHistoryDetailsFragment reads from its
                // arguments.
                bundle.putParcelable("TransactionList", transactionHistoryList);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment transactionSummaryFragment = new TransactionHistoryDetailsFragment();
                transactionSummaryFragment.setArguments(bundle);
                transaction.replace(R.id.transactioncontainer, transactionSummaryFragment,
                        "TransactionHistoryDetailsFragment");
                // The back-stack entry lets Back remove the details fragment and show this list
                // again.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView errorText = (TextView) view.findViewById(R.id.trans_error_text);
        // With no history, both the error text and the sort buttons are hidden, leaving an empty
        // screen. An empty transaction list instead hides the sort buttons and shows the error
        // text.
        if(transactionHistory == null){
            errorText.setVisibility(View.GONE);
            View sortView = (View) view.findViewById(R.id.sort_buttons_transaction_history);
            sortView.setVisibility(View.GONE);
            return;
        }

        if(transactionHistory.getTransaction().size() <= 0){
            View sortView = (View) view.findViewById(R.id.sort_buttons_transaction_history);
            sortView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.GONE);
    }

    private void updateTransactionHistoryList(){
        if(transactionHistory == null)
            return;

        // An empty list leaves the ListView's adapter untouched. A non-empty list gets a fresh
        // adapter on every call, which is how a new sort order reaches the screen.
        int transactionListSize = transactionHistory.getTransaction().size();
        if(transactionListSize > 0){
            TransactionHistoryListAdapter transactionAdapter = new TransactionHistoryListAdapter
                    (getActivity().getApplicationContext(), transactionHistory);
            transactionList.setAdapter(transactionAdapter);
            transactionAdapter.notifyDataSetChanged();
        }
    }

    private void filterButtonsListener(View view){

        Button filter_button1 = (Button) view.findViewById(R.id.ticket_filter_button1);
        Button filter_button2 = (Button)  view.findViewById(R.id.ticket_filter_button2);
        Button filter_button3 = (Button) view.findViewById(R.id.ticket_filter_button3);
        // Only the date and type sorts are offered; the third button is hidden and gets no
        // listener.
        filter_button3.setVisibility(View.GONE);

        filter_button1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (transactionHistory != null){

                    if(toggle_date == 2)
                        toggle_date = 0;

                    if(toggle_date == 0)
                        transactionHistory.sortedTicket("DATE-INC");
                    else
                        transactionHistory.sortedTicket("DATE-DEC");

                    toggle_date++;
                    updateTransactionHistoryList();
                }
            }
        });


        filter_button2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (transactionHistory != null){

                    if(toggle_type == 2)
                        toggle_type = 0;
                    if(toggle_type == 0){
                        transactionHistory.sortedTicket("TYPE-INC");
                    }
                    else{
                        transactionHistory.sortedTicket("TYPE-DEC");
                    }

                    toggle_type++;
                    updateTransactionHistoryList();
                }
            }
        });

    }
}
