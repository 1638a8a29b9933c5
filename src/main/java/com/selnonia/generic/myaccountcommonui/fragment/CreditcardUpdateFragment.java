/*
 * Edits one saved credit card inside CreditCardActivity: the nickname, the expiry month and year,
 * and the default-card flag, with the type and partial number shown read-only. onCreateView reads
 * the card from the "creditcard" argument, fills the fields, and builds both expiry spinners with
 * a prompt at position 0. Save checks that a real month and year are chosen, then asks the
 * activity to send the update. Delete opens a confirmation dialog whose positive button asks the
 * activity to delete the card. Cancel pops the back stack, returning to the screen that pushed
 * this one.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.CreditCardActivity;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCreditCardList;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.LibraryConstanstUiArrays;

import java.util.Calendar;

public class CreditcardUpdateFragment extends Fragment {

    private final String SIMPLETAG = getClass().getSimpleName();
    EditText cardName;
    TextView cardType;
    TextView cardNumber;
    Spinner ExpMonth;
    Spinner expYear;
    CheckBox defaultCheckbox_update;
    ResponseCreditCardList.CreditCardList.CreditCard creditCard;
    Button save;
    Button cancel;
    Button delete;
    Typeface font;
    /**
     * Created once with the fragment and reused by every deleteFunction call, which sets its
     * fields and listener again before each show.
     */
    CustomDialogFragment alertbox = new CustomDialogFragment();



    public static CreditcardUpdateFragment newInstance(ResponseCreditCardList.CreditCardList.CreditCard creditCard) {

        CreditcardUpdateFragment f = new CreditcardUpdateFragment();

        Bundle args = new Bundle();
        args.putParcelable("creditcard", creditCard);
        f.setArguments(args);
        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView;


        rootView = inflater.inflate(R.layout.fragment_creditcardupdate, container,false);

        ((CreditCardActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.edit_credit_card_title));

        container.setTag("CreditUpdate");

        // Requires the arguments set by newInstance, because the card is read straight from them
        // and used without a null check.
        creditCard = getArguments().getParcelable("creditcard");

        cardName = (EditText) rootView.findViewById(R.id.creditCardNickName_update);
        cardName.setText(creditCard.getCcNickName());

        cardType = (TextView) rootView.findViewById(R.id.creditCardType_update);
        cardType.setText(creditCard.getCcType());

        cardNumber = (TextView) rootView.findViewById(R.id.creditCardNumber_update);
        cardNumber.setText(creditCard.getCcPartialNumber());

        ExpMonth = (Spinner) rootView.findViewById(R.id.cardExpMonthInput_update);

        // Month labels are the map's keys; on save the map is looked up again to turn the chosen
        // label back into the value sent to the activity.
        String[] expMonthStrings = LibraryConstanstUiArrays.ReturnMonthsMap().keySet().toArray(
                new String[LibraryConstanstUiArrays.ReturnMonthsMap().size()]);
        // Placeholder entry first, then the months
        String[] expMonthFullStrings = new String[13];

        // Index 0 holds the prompt and indexes 1 to 12 take key i-1, so the map needs at least
        // twelve keys, and the spinner shows them in the map's key order.
        for (int i = 0; i < expMonthFullStrings.length; i++){
            if (i == 0){
                expMonthFullStrings[i] = "Exp. Month";
            }
            else {
                expMonthFullStrings[i] = expMonthStrings[i-1];
            }

        }

        CustomSpinnerAdapter monthAdapter = new CustomSpinnerAdapter(
                getActivity().getApplicationContext(),
                R.layout.spinner_list,
                expMonthFullStrings
        );

        monthAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        ExpMonth.setAdapter(monthAdapter);

        expYear = (Spinner) rootView.findViewById(R.id.cardExpYearInput_update);

        Calendar calender = Calendar.getInstance();
        // Twenty-one slots: the prompt followed by twenty years.
        String[] listOfYears = new String[21];
        for (int i = 0; i < listOfYears.length; i++){
            if (i == 0){
                listOfYears[i] = "Exp. Year";
            }
            else {
                // Adding i and then subtracting 1 makes index 1 the current year and index 20 the
                // current year plus 19.
                int year = calender.get(Calendar.YEAR) + i;
                listOfYears[i] = String.valueOf(year-1);
            }
        }

        CustomSpinnerAdapter yearAdapter = new CustomSpinnerAdapter(
                getActivity().getApplicationContext(),
                R.layout.spinner_list,
                listOfYears
        );

        yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        expYear.setAdapter(yearAdapter);

        defaultCheckbox_update = (CheckBox) rootView.findViewById(R.id.defaultCheckbox_update);

        // The font's asset path comes from a string resource, and only the checkbox uses the font.
        font = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),
                getResources().getString(R.string.customdialog_medium_font));
        defaultCheckbox_update.setTypeface(font);

        // The default flag is compared with the string "true"; any other value leaves the checkbox
        // as the layout sets it.
        if(creditCard.getCcDefaultSourceCheck().equals("true")){
            defaultCheckbox_update.setChecked(true);
        }

        save = (Button) rootView.findViewById(R.id.saveButtonUpdate);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 is the prompt in both spinners, so it counts as no selection. The
                // month is checked first, so a missing month is reported even when the year is
                // also missing. Only when both are set does the activity receive the update: the
                // payment source id, the mapped month value, the year text, the nickname, the
                // checkbox state, the account id from GlobalOauthValues and the card type text.
                if (ExpMonth.getSelectedItemPosition() == 0) {
                    CustomToast.toastNow(getActivity().getApplicationContext(), "Please select a Month", true);
                } else if (expYear.getSelectedItemPosition() == 0) {
                    CustomToast.toastNow(getActivity().getApplicationContext(), "Please select a Year", true);
                } else {
                    ((CreditCardActivity) getActivity())
                            .performUpdatePaymentSourceRequest(creditCard.getCcPaymentSourceId().toString(),
                                    LibraryConstanstUiArrays.ReturnMonthsMap().get(ExpMonth.getSelectedItem().toString()),
                                    expYear.getSelectedItem().toString(),
                                    cardName.getText().toString(),
                                    defaultCheckbox_update.isChecked(),
                                    GlobalOauthValues.getAccountId(),
                                    cardType.getText().toString()
                            );

                }
            }
        });

        cancel = (Button) rootView.findViewById(R.id.cancelButtonUpdate);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops synchronously, returning to whichever screen added this one to the back
                // stack, without sending any request.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        delete = (Button) rootView.findViewById(R.id.deleteCardButton);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFunction();

            }
        });

        return rootView;
    }

    /**
     * Fills the shared dialog with the delete title, the body text, and cancel and delete button
     * labels; the remaining fields are left null or false.
     */
    public void deleteFunction(){

        alertbox.setCustomDialogFields(
                getResources().getString(R.string.deleteCard),
                getResources().getString(R.string.cc_alertBodyContactHeading),
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.delete),
                null,
                null
        );

        alertbox.setCustomDialogFragmentListener(
                new CustomDialogFragment.CustomDialogFragmentListener() {
                    @Override
                    public void onDialogLeftNegativeClick(DialogFragment dialog) {
                        // Closing here sends no request, so the card stays unchanged.
                        alertbox.dismiss();
                    }

                    // Sends the delete request through the activity with the card's payment source
                    // id and the account id, then closes the dialog.
                    @Override
                    public void onDialogRightPositiveClick(DialogFragment dialog) {
                        ((CreditCardActivity) getActivity())
                                .performDeletePaymentSourceRequest(
                                        creditCard.getCcPaymentSourceId().toString(),
                                        GlobalOauthValues.getAccountId()
                                );
                        alertbox.dismiss();
                    }
                });

        // Shown through the child fragment manager, so the dialog is managed by this fragment
        // rather than by the activity.
        alertbox.show(getChildFragmentManager(), null);

    }

}
