/*
 * Shows one payment transaction as a list of title and value rows. onCreateView inflates the
 * layout, keeps the list view and calls setUpPaymentDetailsList. That method reads the transaction
 * passed in the arguments under "PaymentTransaction" and builds two parallel string lists: titles
 * from a string array resource, and values appended in the same order. It wraps both lists in a
 * PaymentDetailsHandler and hands that to the list adapter. formatTransDate reads the same
 * paymentTransaction field, so it only works after setUpPaymentDetailsList has read the argument.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.paymentHistoryDetailsAdapter;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTransactionPaymentHistory;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PaymentHistoryDetailsFragment extends Fragment {

    private ListView paymentDetailsListView;
    private ResponseTransactionPaymentHistory.TransactionPaymentHistory.Transaction paymentTransaction;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_payment_details_example, container, false);
        // The list view has to be stored before setUpPaymentDetailsList runs, because that method
        // ends by setting the adapter on it.
        paymentDetailsListView = (ListView) rootView.findViewById(R.id.trans_payment_listview);
        setUpPaymentDetailsList();
        return rootView;
    }

    private void setUpPaymentDetailsList(){

        String [] strPaymentDetailsTitle = getResources().getStringArray(R.array.trans_payment_history_details_item_titles);
        // The arguments must hold a "PaymentTransaction" parcelable, as PaymentHistoryListFragment
        // puts there; if no arguments were set, getArguments() returns null and this line throws.
        paymentTransaction = getArguments().getParcelable("PaymentTransaction");
        List<String> paymentDetailsTitleList = new ArrayList<>();
        Collections.addAll(paymentDetailsTitleList, strPaymentDetailsTitle);

        List<String> paymentDetailsArray = new ArrayList<>();
        // Both amounts arrive as strings, and parseDouble throws on text that is not a number.
        double totalDoubleValue = Double.parseDouble(paymentTransaction.gettTransactionTotal());
        double discountDoubleValue = Double.parseDouble(paymentTransaction.gettDiscountTotal());
        // "#.00" always gives two decimals but drops a leading zero: 12.5 becomes "12.50" and 0.5
        // becomes ".50".
        paymentDetailsArray.add(String.valueOf(new DecimalFormat("#.00").format(totalDoubleValue)));
        paymentDetailsArray.add(String.valueOf(new DecimalFormat("#.00").format(discountDoubleValue)));
        // These nine values are added in a fixed order that has to match the order of titles in
        // the string array, because the two lists are only linked by position.
        paymentDetailsArray.add(formatTransDate());
        paymentDetailsArray.add(paymentTransaction.getpPaymentSource().getpPaymentSourceNickName());
        paymentDetailsArray.add(paymentTransaction.getpPaymentSource().getpPaymentSourceType());
        paymentDetailsArray.add(paymentTransaction.getpPaymentSource().getpPaymentSourceNumberMask());
        paymentDetailsArray.add(paymentTransaction.gettTransactionId());
        paymentDetailsArray.add(paymentTransaction.gettTransactionType());
        paymentDetailsArray.add(paymentTransaction.gettTransactionStatus());

        // The device nickname row is added only when the device info exists and its nickname is
        // non-null and non-empty. Its value and its title are added together so both lists keep
        // the same length.
        if (paymentTransaction.getDeviceInfo()!=null &&
                paymentTransaction.getDeviceInfo().getDevNickName()!=null &&
                !paymentTransaction.getDeviceInfo().getDevNickName().isEmpty()){
            paymentDetailsArray.add(paymentTransaction.getDeviceInfo().getDevNickName());
            paymentDetailsTitleList.add("DEVICE NICKNAME");
        }
        if (paymentTransaction.getGroupInfo()!=null &&
                paymentTransaction.getGroupInfo().getGroupName()!=null &&
                !paymentTransaction.getGroupInfo().getGroupName().isEmpty()){
            paymentDetailsArray.add(paymentTransaction.getGroupInfo().getGroupName());
            paymentDetailsTitleList.add("GROUP NAME");
        }
        String transactionMinNumber = paymentTransaction.getDeviceInfo() != null ? paymentTransaction.getDeviceInfo().getDevMin() : null;
        String devMinFormat;

        // The phone row is always added last. A missing or empty value shows the blank
        // placeholder, and a value starting with 'T' is shown as is. Exactly ten characters such
        // as "5551234567" become "(555) 123-4567", and any other length, such as eleven
        // characters, falls back to the placeholder.
        if (transactionMinNumber == null || transactionMinNumber.equals("")) {
            devMinFormat = getResources().getString(R.string.service_plan_blank);
        }
        else if (transactionMinNumber.charAt(0) == 'T') { // values starting with 'T' are shown unformatted
            devMinFormat = transactionMinNumber;
        }
        else if (transactionMinNumber.length() == 10) {
            devMinFormat = "(" +  transactionMinNumber.substring(0, 3) + ") " + transactionMinNumber.substring(3, 6) + "-" + transactionMinNumber.substring(6);
        }
        else {
            devMinFormat = getResources().getString(R.string.service_plan_blank);
        }
        paymentDetailsArray.add(devMinFormat);
        paymentDetailsTitleList.add("PHONE NUMBER");
        // The handler keeps references to these two lists, not copies.
        PaymentDetailsHandler paymentDetailsHandler = new PaymentDetailsHandler(paymentDetailsTitleList, paymentDetailsArray);
        paymentHistoryDetailsAdapter paymentListAdapter = new paymentHistoryDetailsAdapter(GlobalLibraryValues.getAppContext(), paymentDetailsHandler);
        paymentDetailsListView.setAdapter(paymentListAdapter);
    }

    /**
     * Pairs the title list with the value list for the adapter, so entry i of title labels entry i
     * of value.
     */
    public class PaymentDetailsHandler
    {
        private List<String> title;
        private List<String> value;

        PaymentDetailsHandler(List<String> title, List<String> value)
        {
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
     *
     * @return
     * This method is responsible for converting the service date format("MM-dd-yyyy") to display date format("MM/dd/yyyy")
     */
    private String formatTransDate() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy");
        String formatedDate;
        try{
            // When parsing fails, the raw service string is returned, so the date row is never
            // left empty. SimpleDateFormat is lenient by default, so out-of-range fields roll over
            // instead of failing.
            Date tDate = inputFormat.parse(paymentTransaction.gettTransactionDate());
            formatedDate = outputFormat.format(tDate);
        }
        catch(ParseException e)
        {
            formatedDate = paymentTransaction.gettTransactionDate();
        }
        return formatedDate;
    }
}
