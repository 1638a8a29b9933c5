/*
 * Lists a line's support tickets from the static TicketsHistoryActivity.ticketsHistory, shows the
 * line number and nickname from the arguments, and opens TicketDetailsFragment for a tapped row.
 * Three buttons each re-sort the shared ticket list by date, type or status, then rebuild the
 * adapter through updateTicketsHistoryList. A clicked row's position indexes that same shared
 * list, so the list's order must match what the adapter shows.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.TicketsHistoryActivity;
import com.selnonia.generic.myaccountcommonui.adapter.TicketsListAdapter;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseTicketsHistory;

public class TicketsHistoryActivityFragment extends Fragment {
    String[] ticketNumber;
    String[] status;
    String[] type;
    String[] device;
    ListView ticketsList;
    TicketsListAdapter ticketAdapter;
    private Button filter_button1, filter_button2, filter_button3;
    /**
     * One counter per sort button, so each key alternates on its own: 0 means the next click sorts
     * ascending, 1 descending, and 2 wraps back to 0.
     */
    private int toggle_date = 0, toggle_type = 0, toggle_status = 0;
    private LayoutInflater mInflater;
    private String min;
    private String deviceNickName;
    private TextView simMdnMinTextView;
    private TextView simMdnNickNameTextView;
    private ViewGroup container;

    private final String SIMPLETAG = getClass().getSimpleName();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        View rootView = inflater.inflate(R.layout.fragment_tickets_history, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.tickets_history_title));

        Bundle bundle = getArguments();

        // The arguments must contain "Min"; "Nickname" may be missing, which hides the nickname
        // text.
        min = bundle.getString("Min");
        deviceNickName = bundle.getString("Nickname");

        simMdnMinTextView = (TextView)rootView.findViewById(R.id.mdn_text);

        // Needs at least six characters: "1234567890" becomes "(123) 456-7890".
        String format_min = "("  + min.substring(0,3) + ")" + " " + min.substring(3,6) + "-" + min.substring(6);
        simMdnMinTextView.setText(format_min);

        simMdnNickNameTextView = (TextView)rootView.findViewById(R.id.sim_nickname_text);
        if(deviceNickName != null)
            simMdnNickNameTextView.setText(deviceNickName);
        else
            simMdnNickNameTextView.setVisibility(View.GONE);
        //Hide the phone icon
        ImageButton phnImgBtn = (ImageButton)rootView.findViewById(R.id.device_icon_button);
        phnImgBtn.setVisibility(View.GONE);

        ticketsList = (ListView)rootView.findViewById(R.id.TicketsList);

        filter_button1 = (Button) rootView.findViewById(R.id.ticket_filter_button1);
        filter_button2 = (Button) rootView.findViewById(R.id.ticket_filter_button2);
        filter_button3 = (Button) rootView.findViewById(R.id.ticket_filter_button3);


        // Filled once here before any sort; the buttons refill it after each sort.
        updateTicketsHistoryList();

        ticketsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Seven values in the order TicketDetailsFragment reads them: id, status, type,
                // creation time, description, title, device nickname.
                String[] arr = {String.valueOf(TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getId()), TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getStatus(),
                        TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getType(), TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getCreationDatetime(), TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getDescription(),
                        TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getTitle(), TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getDeviceNickname()};
                Bundle bundle = new Bundle();
                // Tracking is added only when present, so the details screen hides its tracking
                // row when the key is absent.
                if(TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getTrackingInformation() != null){
                    String[] arr1 = {TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getTrackingInformation().getTrackingId(),
                            TicketsHistoryActivity.ticketsHistory.getTicket().get(position).getTrackingInformation().getTrackingURL()};
                    bundle.putStringArray("Tracking", arr1);
                }
                bundle.putStringArray("Message", arr);

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment ticketDetailsFragment = new TicketDetailsFragment();
                ticketDetailsFragment.setArguments(bundle);
                // Replaces the content of R.id.container; adding to the back stack lets Back
                // return to this list.
                fragmentTransaction.replace(R.id.container, ticketDetailsFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        filter_button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting at 0, a click sorts ascending and leaves 1; the next sorts descending
                // and leaves 2; the one after resets to 0 and sorts ascending again.
                if(toggle_date == 2)
                    toggle_date = 0;
                if(toggle_date == 0)
                    TicketsHistoryActivity.ticketsHistory.sortedTicket("DATE-INC");
                else
                    TicketsHistoryActivity.ticketsHistory.sortedTicket("DATE-DEC");
                toggle_date = toggle_date + 1;
                updateTicketsHistoryList();
            }
        });

        filter_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ascending/descending cycle as the date button, keyed on type.
                if(toggle_type == 2)
                    toggle_type = 0;
                if(toggle_type == 0)
                    TicketsHistoryActivity.ticketsHistory.sortedTicket("TYPE-INC");
                else
                    TicketsHistoryActivity.ticketsHistory.sortedTicket("TYPE-DEC");
                toggle_type = toggle_type + 1;
                updateTicketsHistoryList();
            }
        });

        filter_button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cycle, keyed on status.
                if(toggle_status == 2)
                    toggle_status = 0;
                if(toggle_status == 0)
                    TicketsHistoryActivity.ticketsHistory.sortedTicket("STATUS-INC");
                else
                    TicketsHistoryActivity.ticketsHistory.sortedTicket("STATUS-DEC");
                toggle_status = toggle_status + 1;
                updateTicketsHistoryList();
            }
        });

        return rootView;
    }

    /**
     * A new adapter is built on each call and given only the line number; with no tickets the
     * ListView keeps whatever adapter it already had.
     */
    public void updateTicketsHistoryList() {
        int ticketslistSize = TicketsHistoryActivity.ticketsHistory.getTicket().size();
        if (ticketslistSize > 0) {
            ticketAdapter = new TicketsListAdapter(getActivity().getApplicationContext(), min);
            ticketsList.setAdapter(ticketAdapter);
            ticketAdapter.notifyDataSetChanged();
        }
    }

}
