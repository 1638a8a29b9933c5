/*
 * Shows one ticket's details from string arrays passed in the arguments: "Message" holds the
 * ticket fields and the optional "Tracking" holds a tracking id and URL. onCreateView reads the
 * arrays, calls init to look up the views, then fills them.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;

public class TicketDetailsFragment extends Fragment {
    private View rootView;
    private TextView ticketId, deviceName, ticketType, ticketStatus,
            ticketCreationDateTime,  ticketTrackingNumber, ticketDescription,trackingLabel;
    private View divider;
    private String[] ticket_details;
    /**
     * Stays null unless the arguments carry "Tracking"; null hides the tracking row.
     */
    private String[] tracking_info = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ticket_details, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.ticket_details_title));
        if(getArguments()!= null) {
            ticket_details = getArguments().getStringArray("Message");
            if(getArguments().containsKey("Tracking"))
                tracking_info = getArguments().getStringArray("Tracking");
        }

        //sets all the UI's values
        init();
        // The array must have exactly seven entries, in the order built by the tickets list: id,
        // status, type, creation time, HTML description, title, device nickname. Index 5 is not
        // shown, and any other length leaves the layout's own text.
        if (ticket_details.length == 7) {
            ticketId.setText(ticket_details[0]);
            deviceName.setText(ticket_details[6]);
            ticketType.setText(ticket_details[2]);
            ticketStatus.setText(ticket_details[1]);
            ticketCreationDateTime.setText(ticket_details[3]);
            ticketDescription.setText(Html.fromHtml(ticket_details[4]));
            if(tracking_info != null) {
                // Wraps the tracking id (index 0) in an anchor to the URL (index 1);
                // LinkMovementMethod below makes it clickable.
                String url = "<a href=" + tracking_info[1] + ">" +tracking_info[0]+ "</a>";
                ticketTrackingNumber.setText(Html.fromHtml(url));
                ticketTrackingNumber.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else{
                // Hides the number, its label and the divider together so no empty row remains.
                ticketTrackingNumber.setVisibility(View.GONE);
                trackingLabel.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

        }
        return rootView;

    }



    /**
     * Must run after rootView is inflated, since each lookup reads from it.
     */
    public void init(){
        //getting all the views from the xml file
        ticketId = (TextView) rootView.findViewById(R.id.tv_tnumber);
        deviceName=(TextView)rootView.findViewById(R.id.tv_device);
        ticketType = (TextView) rootView.findViewById(R.id.tv_type);
        ticketStatus = (TextView) rootView.findViewById(R.id.tv_status);
        ticketCreationDateTime = (TextView) rootView.findViewById(R.id.tv_date);
        ticketTrackingNumber = (TextView) rootView.findViewById(R.id.tv_trackNumber);
        ticketDescription = (TextView) rootView.findViewById(R.id.tv_desc);
        trackingLabel = (TextView) rootView.findViewById(R.id.tv_label_trackNumber);

        divider = rootView.findViewById(R.id.divider6);

    }


}
