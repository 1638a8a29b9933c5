/*
 * Lists the user's saved credit cards inside CreditCardActivity and leads to adding or editing
 * one. The card list arrives through the "creditcards" argument and is shown through
 * CreditCardListAdapter. EditCard opens CreditcardUpdateFragment for a single card. Both the add
 * path and the edit path replace the fragment in R.id.container and push the change onto the back
 * stack, so Back returns to this list.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.CreditCardActivity;
import com.selnonia.generic.myaccountcommonui.adapter.CreditCardListAdapter;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;

public class CreditcardListFragment extends Fragment {

    private final String SIMPLETAG = getClass().getSimpleName();

    ListView creditCardListView;
    CreditCardListAdapter creditAdapter;
    ResponseCreditCardList.CreditCardList creditCardList;
    Button addCreditCardButton;

    public CreditcardListFragment newInstance(ResponseCreditCardList.CreditCardList creditCardList) {

        CreditcardListFragment f = new CreditcardListFragment();

        Bundle args = new Bundle();
        args.putParcelable("creditcards", creditCardList);
        f.setArguments(args);
        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Requires arguments holding "creditcards"; the same object is handed to the adapter and
        // indexed by EditCard.
        creditCardList = getArguments().getParcelable("creditcards");
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_creditcardlist, container,false);
        ((CreditCardActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.manage_cc));

        // Tags the parent container with this screen's name; the update screen sets "CreditUpdate"
        // on its container in the same way.
        container.setTag("CreditList");

        addCreditCardButton = (Button) rootView.findViewById(R.id.AddCreditCardButton);
        addCreditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The add screen is created without arguments, unlike the edit screen, which
                // receives the chosen card.
                Fragment ccNewFragment = new CreditcardNewGuestFragment();
                transaction.replace(R.id.container, ccNewFragment, "CCNewFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        creditCardListView = (ListView) rootView.findViewById(R.id.CreditCardList);

        creditAdapter = new CreditCardListAdapter(getActivity().getApplicationContext(), creditCardList, this);

        creditCardListView.setAdapter(creditAdapter);

        return rootView;
    }

    /**
     * Opens the editor for the card at position in getCreditCard(). position must be a valid index
     * in that list, or the get call throws.
     */
    public void EditCard(int position){

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment ccUpdateFragment = CreditcardUpdateFragment.newInstance(creditCardList.getCreditCard().get(position));
        transaction.replace(R.id.container, ccUpdateFragment, "CCUpdateFragment");
        transaction.addToBackStack(null);
        transaction.commit();

    }

}
