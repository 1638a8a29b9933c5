/*
 * Lists saved credit cards from a ResponseCreditCardList.CreditCardList, each row showing the
 * nickname, a brand logo, the last four digits and a marker on the default card. Tapping a card
 * calls back into the owning CreditcardListFragment with the row position, so the fragment
 * receives the index into this same card list.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.fragment.CreditcardListFragment;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;

public class CreditCardListAdapter extends BaseAdapter {
    private Context mContext;
    private ResponseCreditCardList.CreditCardList creditCardList;

    /**
     * Although named like an activity, this holds the fragment that owns the list and handles card
     * edits.
     */
    private CreditcardListFragment mActivity;

    public CreditCardListAdapter(Context mcontext, ResponseCreditCardList.CreditCardList creditCardList, CreditcardListFragment activity) {
        super();
        mContext = mcontext;
        this.mActivity = activity;
        this.creditCardList = creditCardList;
    }

    @Override
    public int getCount() {
        // A null card list yields an empty list, so no rows are built before data arrives.
        return (creditCardList == null) ? 0 : creditCardList.getCreditCard().size();
    }

    @Override
    public Object getItem(int position) {
        return creditCardList.getCreditCard().get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_creditcard_item, parent, false);
        }
        CardView creditCard = (android.support.v7.widget.CardView) convertView.findViewById(R.id.credit_card);
        ImageView cardTypeImage = (ImageView) convertView.findViewById(R.id.card_type_image);
        ImageView default_card = (ImageView) convertView.findViewById(R.id.favouite_card_button_default);
        TextView leftTop = (TextView) convertView.findViewById(R.id.card_item_textUp);
        final TextView leftBottom = (TextView) convertView.findViewById(R.id.card_item_textBottom);

        // The listener is rebound each time so that a reused row reports its current position to
        // EditCard.
        creditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.EditCard(position);
            }
        });

        // The default marker is set in both branches because a recycled row may still show it from
        // an earlier card.
        if (creditCardList.getCreditCard().get(position).getCcDefaultSource()) {
            default_card.setVisibility(View.VISIBLE);
        } else {
            default_card.setVisibility(View.GONE);
        }

        String cardType = creditCardList.getCreditCard().get(position).getCcType();
        // The logo is cleared first so an unmatched brand shows no logo instead of a reused row's
        // old one. VISA, DISCOVER and AMEX must match exactly, while any type containing MASTER in
        // any case, e.g. "MasterCard", gets the Mastercard logo.
        cardTypeImage.setImageDrawable(null);
        if (cardType.equals("VISA")) {
            cardTypeImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.creditcards_ic_visa));
        } else if (cardType.equals("DISCOVER")) {
            cardTypeImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.creditcards_ic_discover));
        } else if (cardType.equals("AMEX")) {
            cardTypeImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.creditcards_ic_americanexpress));
        } else if (cardType.toUpperCase().contains("MASTER")) {
            cardTypeImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.creditcards_ic_mastercard));
        }

        leftTop.setText(creditCardList.getCreditCard().get(position).getCcNickName());
        String cardMask = "ending in - ";
        if (cardType.equals("AMEX")) {
            cardMask = "ending in - ";
        }
        // Takes the final four characters of the partial number, e.g. "XXXXXXXXXXXX1234" shows
        // "ending in - 1234"; the partial number must be at least four characters long.
        leftBottom.setText(cardMask + creditCardList.getCreditCard().get(position).getCcPartialNumber().substring(creditCardList.getCreditCard().get(position).getCcPartialNumber().length() - 4));

        return convertView;
    }
}
