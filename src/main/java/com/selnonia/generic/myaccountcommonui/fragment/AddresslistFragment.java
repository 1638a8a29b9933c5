/*
 * Shows the address the user typed next to a list of reference addresses to choose from. The host
 * passes both through the arguments: a serializable list under "referenceAddress" and a parcelable
 * parsed address under "userEnteredaddress". onCreateView fills the views for the entered address
 * and copies each reference address into a new list for AddressPortListAdapter. It also wires a
 * button that ends the host activity with result code 103 when the user keeps the address as
 * typed.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.AddressPortListAdapter;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ParsedAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ReferenceAddress;

import java.util.ArrayList;
import java.util.List;

public class AddresslistFragment extends Fragment {

    /**
     * Reference addresses as received in the arguments; refferenceAddressList holds the copies
     * that the list view shows.
     */
    private List<ReferenceAddress> addresses;
    private List<ReferenceAddress> refferenceAddressList;
    private ParsedAddress userEnteredaddress;
    AddressPortListAdapter addressPortListAdapter;

    public static AddresslistFragment newInstance() {

        AddresslistFragment f = new AddresslistFragment();
        new Bundle();
        return f;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View rootview= inflater.inflate(R.layout.fragment_addresslist, container, false);
        ListView addressportlistView = (ListView) rootview.findViewById(R.id.addressport_listView);
        Button useAdressAsEntered = (Button) rootview.findViewById(R.id.use_AdressAs_entered);
        TextView addressLine1AL = (TextView) rootview.findViewById(R.id.addressLine1_AL);
        TextView addressLine2AL = (TextView) rootview.findViewById(R.id.addressLine2_AL);
        TextView stateOrProvinceAL = (TextView) rootview.findViewById(R.id.stateOrProvince_AL);


        useAdressAsEntered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result intent carries no extras, so result code 103 is the only thing that
                // tells the caller which choice was made.
                Intent intent = new Intent();
                getActivity().setResult(103,intent);
                getActivity().finish();
            }
        });

        // Both values must be present, because the lines that follow read userEnteredaddress and
        // addresses without a null check.
        Bundle bundle = getArguments();
        if (bundle != null) {
            addresses = (ArrayList<ReferenceAddress>) bundle.getSerializable("referenceAddress");
            userEnteredaddress = (ParsedAddress) bundle.getParcelable("userEnteredaddress");

        }
        addressLine1AL.setText(userEnteredaddress.getAddressLine1());

        // A null second line hides its view entirely rather than leaving an empty row; any
        // non-null value, even an empty string, keeps the view visible.
        if(userEnteredaddress.getAddressLine2() != null){
            addressLine2AL.setVisibility(View.VISIBLE);
            addressLine2AL.setText(userEnteredaddress.getAddressLine2());
        }
        else {
            addressLine2AL.setVisibility(View.GONE);
        }
        // Joins city, state or province and zip code with ", "; for example "City", "ST" and
        // "12345" are shown as "City, ST, 12345".
        stateOrProvinceAL.setText(userEnteredaddress.getCity()+", "+userEnteredaddress.getStateOrProvince()+", "
        +userEnteredaddress.getZipCode());
        refferenceAddressList = new ArrayList<>();
        // Each copy gets only the id, the pick list and the multiple flag, so no other fields of
        // the source addresses reach the adapter's list.
        for(int j=0;j<addresses.size();j++){
        ReferenceAddress referrenceAddress = new ReferenceAddress();
        referrenceAddress.setId(addresses.get(j).getId());
        referrenceAddress.setPickList(addresses.get(j).getPickList());
        referrenceAddress.setMultiple(addresses.get(j).isMultiple());
        refferenceAddressList.add(referrenceAddress);
        }


        // The adapter receives the application context and, separately, the activity, along with
        // the copied list.
        addressPortListAdapter = new AddressPortListAdapter(getActivity().getApplicationContext(), refferenceAddressList,getActivity());
        addressportlistView.setAdapter(addressPortListAdapter);
        addressportlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) addressPortListAdapter.getItem(position);
            }
        });


        return rootview;
    }
}
