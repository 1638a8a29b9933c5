/*
 * Shows one transaction as a list of title and value rows. setUpTransactionDetailsList reads the
 * transaction from the fragment arguments and builds a title list, seeded from a string-array
 * resource, next to a parallel value list. It then adds optional nickname and group rows and a
 * formatted phone row, and wraps both lists in a TransactionDetailsHandler for
 * TransactionHistoryDetailsAdapter. The date and service-plan helpers read the transactionHistory
 * field, so they give valid results only after the setup method has assigned it.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.TransactionHistoryDetailsAdapter;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TransactionHistoryDetailsFragment extends Fragment {

    private ListView transactionSummaryListView;
    private ResponseTransactionHistory.TransactionHistory.Transaction transactionHistory;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transaction_summary_example, container, false);
        transactionSummaryListView = (ListView) rootView.findViewById(R.id.trans_summary_listview);
        // Runs after the ListView lookup because the setup method ends by assigning the list's
        // adapter.
        setUpTransactionDetailsList();
        return rootView;
    }

    private void setUpTransactionDetailsList(){

        String[] strTransactionSummaryTitle = getResources()
                .getStringArray(R.array.trans_history_summary_details_item_titles);


        // The arguments must hold the transaction under "TransactionList", the key
        // TransactionHistoryListFragment uses. Without arguments getArguments() returns null and
        // this line throws.
        transactionHistory = getArguments().getParcelable("TransactionList");

        List<String> transactionSummaryTitleList = new ArrayList<>();
        Collections.addAll(transactionSummaryTitleList, strTransactionSummaryTitle);

        // The first four values have no matching title added here, so their order pairs with the
        // titles from the resource array. Each optional row after them adds its value and its
        // title together, which keeps both lists the same length.
        List<String> transactionSummaryArray = new ArrayList<>();

        transactionSummaryArray.add(transactionHistory.gettTransactionType());
        transactionSummaryArray.add(transactionHistory.gettTransactionId());
        transactionSummaryArray.add(formatTransDate());
        transactionSummaryArray.add(getTransactionServicePlan());

        // The nickname row is added only when device info exists and the nickname is neither null
        // nor empty. Otherwise neither the value nor its title is added.
        if(transactionHistory.getDeviceInfo() != null &&
                transactionHistory.getDeviceInfo().getDevNickName() != null &&
                !transactionHistory.getDeviceInfo().getDevNickName().isEmpty()) {
            transactionSummaryArray.add(transactionHistory.getDeviceInfo().getDevNickName());
            transactionSummaryTitleList.add("DEVICE NICKNAME");
        }

        if(transactionHistory.getGroupInfo() != null) {
            if (transactionHistory.getGroupInfo().getGroupName() != null &&
                    !transactionHistory.getGroupInfo().getGroupName().isEmpty()) {
                transactionSummaryArray.add(transactionHistory.getGroupInfo().getGroupName());
                transactionSummaryTitleList.add("GROUP NAME");
            }
        }

        // appending device phone number to array
        String devMinFormat;
        // The phone row is always added. Missing device info or an empty number gives the
        // blank-plan string, and a value starting with 'T' is shown unchanged. Exactly ten
        // characters are split as "1234567890" -> "(123) 456-7890", and any other length also
        // gives the blank-plan string.
        String transactionMinNumber = transactionHistory.getDeviceInfo() == null
                ? "" : transactionHistory.getDeviceInfo().getDevMin();
        if(transactionMinNumber == null || transactionMinNumber.equals("")){
            devMinFormat = getResources().getString(R.string.service_plan_blank);
        }
        else if(transactionMinNumber.charAt(0) == 'T'){
            devMinFormat = transactionMinNumber;
        }
        else{
            if(transactionMinNumber.length() == 10){
                devMinFormat = "(" + transactionMinNumber.substring(0,3) + ") "
                        + transactionMinNumber.substring(3,6)
                        + "-"
                        + transactionMinNumber.substring(6);
            }
            else {
                devMinFormat = getResources().getString(R.string.service_plan_blank);
            }
        }
        transactionSummaryArray.add(devMinFormat);
        transactionSummaryTitleList.add("PHONE NUMBER");


        TransactionDetailsHandler paymentDetailsHandler = new TransactionDetailsHandler(transactionSummaryTitleList, transactionSummaryArray);
        TransactionHistoryDetailsAdapter transSummaryListAdapter = new TransactionHistoryDetailsAdapter(
                GlobalLibraryValues.getAppContext(), paymentDetailsHandler);

        transactionSummaryListView.setAdapter(transSummaryListAdapter);
    }

    /**
     * Holds the title and value lists by reference; the constructor and setters store the given
     * lists without copying them.
     */
    public class TransactionDetailsHandler{

        private List<String> title;
        private List<String> value;

        TransactionDetailsHandler(List<String> title, List<String> value){
            this.title = title;
            this.value = value;
        }


        public List<String> getTitle() {
            return title;
        }

        public void setTitle(List<String> title) {
            this.title = title;
        }

        public List<String> getValue() {
            return value;
        }

        public void setValue(List<String> value) {
            this.value = value;
        }

    }

    /**
     * Reparses the dash-separated month-day-year date and prints it with slashes in the same field
     * order. If parsing throws ParseException, the raw date string is returned as is.
     */
    private String formatTransDate(){

        String formatedDate;
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy");

        try {
            Date tDate = inputFormat.parse(transactionHistory.gettTransactionDate());
            formatedDate = outputFormat.format(tDate);
        }catch (ParseException pe){
            formatedDate = transactionHistory.gettTransactionDate();
        }

        return formatedDate;
    }

    /**
     * Joins the three plan descriptions with single spaces. All three parts become empty when the
     * first description is null, so the result is then two spaces.
     */
    private String getTransactionServicePlan(){

        String servicePlan1, servicePlan2, servicePlan3;
        servicePlan1 = transactionHistory.gettServicePlanDescription() == null ? "" : transactionHistory.gettServicePlanDescription();
        servicePlan2 = transactionHistory.gettServicePlanDescription() == null ? "" : transactionHistory.gettServicePlanDescription2();
        servicePlan3 = transactionHistory.gettServicePlanDescription() == null ? "" : transactionHistory.gettServicePlanDescription3();
        String transactionServicePlanStr;

        // The brand checked here puts the second description first; every other brand keeps the
        // order first, second, third.
        if (GlobalLibraryValues.getBrand().equals("SIMPLE_MOBILE"))
            transactionServicePlanStr = servicePlan2 + " " + servicePlan1 + " " + servicePlan3;
        else
            transactionServicePlanStr = servicePlan1 + " " + servicePlan2 + " " + servicePlan3;

        return transactionServicePlanStr;

    }
}
