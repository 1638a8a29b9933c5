/*
 * Collects a new credit card, its billing address and a phone number, formats the card and phone
 * fields as the user types, checks the form, and hands the result to the hosting
 * CreditCardActivity. onCreateView does all setup: it reads the arguments to switch into guest
 * checkout, fills the type, country, month and year spinners with a placeholder at position 0,
 * prefills from a passed-in PaymentMean if there is one, and wires the listeners. The text
 * watchers and the card type listener rewrite the fields in place, keeping state between
 * keystrokes in the flag fields, keyDel and lastCardNumber. On save, checkForm decides whether
 * anything is submitted: guest mode builds a PaymentMean for the activity, and normal mode sends
 * an add-payment-source request. updateContactInfo copies address and phone data from the
 * activity's static contactInfo into the fields.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.CreditCardActivity;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.AccountHolderName;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.BillingAddress;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.CreditCard;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PaymentMean;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.LibraryConstanstUiArrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CreditcardNewGuestFragment extends Fragment {
    Button saveButton;
    EditText cardNumber, zipcode, zipcode1, cardNickName, address, aptRoomNumber, city, firstName, lastName, contact, contact1, editState;
    Spinner expMonth, expYear, cardType, State, country;
    CheckBox billAddress, defaultCheckBox;
    String[] stateStrings;
    /**
     * Last accepted card number text for non-AMEX cards, written back when a typed block grows
     * past four digits.
     */
    String lastCardNumber;
    /**
     * Set to 1 by the key listener when a delete key arrives, so the next text change skips the
     * automatic hyphen; reset to 0 after that one change.
     */
    int keyDel;
    Typeface font;
    boolean isRadioChecked;
    /**
     * One-shot gates for inserting a separator at a given length; both the card number watcher and
     * the phone watcher read and write these same fields.
     */
    private boolean flag1 = false, flag2 = false, flag3 = false;
    String paymentSourceType = "CREDITCARD";
    private final String SIMPLETAG = this.getClass().getSimpleName();
    /**
     * True only when the arguments carry the "GuestCheckout" key; this switches the title, the
     * button label, checkbox visibility and the save path.
     */
    private boolean guestCheckout = false;
    /**
     * Card passed in under "Guest_CreditCard" in guest mode, used to prefill the form; stays null
     * otherwise.
     */
    PaymentMean guestCCCard = null;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_newcreditcard, container, false);
        Bundle args = getArguments();

         ((CreditCardActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.new_credit_card_title));
        // The title is first set for a new card and replaced here only in guest mode; the
        // Guest_CreditCard key is read only when GuestCheckout is also present.
        if (args != null) {
            if (args.containsKey("GuestCheckout")) {
                ((CreditCardActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.guest_checkout_title));
                if (args.containsKey("Guest_CreditCard")) {
                    guestCCCard = args.getParcelable("Guest_CreditCard");
                }
                guestCheckout = true;
            }
        }

        saveButton = (Button) rootView.findViewById(R.id.saveButtonNew);
        if (guestCheckout){
            saveButton.setText("Continue");
        }
        cardNickName = (EditText) rootView.findViewById(R.id.creditCardNickName);
        cardNumber = (EditText) rootView.findViewById(R.id.creditCardNumber);
        // Reformats the card number on each change, with AMEX in 4-6-5 groups and every other type
        // in 4-4-4-4 groups; each setText inside re-enters this watcher.
        cardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The card type spinner is read on every keystroke, so changing the type alters
                // how later typing is grouped.
                if (cardType.getSelectedItem().equals(getResources().getString(R.string.ccAMEX))) {
                    // Below 17 characters the filter is reset to 17; once the field is full, no
                    // more separators are added.
                    if (cardNumber.getText().toString().length() < 17) { //original length 15 plus 2 hyphens
                        int maxLength = 17;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                        cardNumber.setFilters(FilterArray);
                        // Flags rearm only when the text is short enough to cross a separator
                        // point again, such as after the user deletes back to four characters or
                        // fewer.
                        if(cardNumber.length() <= 4)
                            flag1 = true;
                        if(cardNumber.length() <= 11)
                            flag2 = true;
                        // The hyphen goes before the character just typed. Example: typing a fifth
                        // digit gives "12345", which becomes "1234-5"; later, "1234-5678901" (12
                        // characters) becomes "1234-567890-1", so the hyphens sit at indexes 4 and
                        // 11.
                        if ((cardNumber.getText().length() == 5
                                && flag1)||
                                (cardNumber.getText().length() == 12
                                        && flag2) ) {
                            // The flag is cleared before setText so the nested watcher call, which
                            // sees the longer text, cannot insert a second hyphen.
                            if(cardNumber.getText().length() == 5)
                            {
                                flag1 = false;
                            }
                            if(cardNumber.getText().length() == 12)
                            {
                                flag2 = false;
                            }
                            cardNumber.setText(new StringBuilder(cardNumber.getText().toString()).insert
                                    (cardNumber.getText().length() - 1,
                                            "-").toString());
                            // Moves the cursor to the end, since the text was replaced as a whole.
                            cardNumber.setSelection(cardNumber.getText().length());
                        }
                    }
                } else {

                    if (cardNumber.getText().toString().length() < 19) { //original length 16 plus 3 hyphens
                        int maxLength = 19;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                        cardNumber.setFilters(FilterArray);
                        boolean proceed = true;
                        // Splits on existing hyphens to check that no group holds more than four
                        // characters, which can happen when the user edits the middle of the
                        // number.
                        String[] eachblock = cardNumber.getText().toString()
                                .split("-");
                        for (int i = 0; i < eachblock.length; i++) {
                            if (eachblock[i].length() > 4) {
                                proceed = false; //prevents from entering more than 4 numbers between hyphens
                            }
                        }
                        if (proceed) {
                            // A new key listener replaces the previous one on every change; it
                            // only records a delete and returns false, so the key is still handled
                            // as usual.
                            cardNumber.setOnKeyListener(new View.OnKeyListener() {

                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_DEL)
                                        keyDel = 1;
                                    return false;
                                }
                            });
                            if (keyDel == 0) {
                                // True at lengths 4, 9 and 14, which are the ends of the first
                                // three groups. Example: "1234" becomes "1234-", and
                                // "1234-5678-9012" becomes "1234-5678-9012-". The nested call at
                                // length 5, 10 or 15 does not match, so only one hyphen is added.
                                if (((cardNumber.getText().length() + 1) % 5) == 0) {
                                    // At most three groups may be present, so no hyphen is added
                                    // after the fourth group.
                                    if (cardNumber.getText().toString().split("-").length <= 3) {
                                        cardNumber.setText(cardNumber.getText() + "-");
                                        cardNumber.setSelection(cardNumber.getText().length());
                                    }
                                }
                                lastCardNumber = cardNumber.getText().toString();
                            } else {
                                lastCardNumber = cardNumber.getText().toString();
                                keyDel = 0;
                            }

                        } else {
                            // Restores the last accepted text when a group would exceed four
                            // characters, which also triggers this watcher again with that text.
                            cardNumber.setText(lastCardNumber); //prevents from entering more than 4 numbers between hyphens
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        firstName = (EditText) rootView.findViewById(R.id.FirstNameInput);
        lastName = (EditText) rootView.findViewById(R.id.LastNameInput);
        address = (EditText) rootView.findViewById(R.id.AddressInput);
        aptRoomNumber = (EditText) rootView.findViewById(R.id.AptRoomInput);
        city = (EditText) rootView.findViewById(R.id.cityInput);
        zipcode = (EditText) rootView.findViewById(R.id.ZipcodeInput);
        zipcode1 = (EditText) rootView.findViewById(R.id.ZipcodeInput1);
        contact = (EditText) rootView.findViewById(R.id.ContactInput);
        contact1 = (EditText) rootView.findViewById(R.id.ContactInput1);
        // Formats the US phone field as "(ddd)ddd-dddd", 13 characters with the separators, by
        // inserting each separator when the text reaches the length where it belongs.
        contact.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Arms the opening parenthesis when the field starts out empty, before the first
                // character is added.
                if (contact.length() == 0)
                    flag1 = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The 13-character limit is reapplied on every change.
                int maxLength = 13;
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                contact.setFilters(FilterArray);
                if (contact.length() == 0)
                    flag1 = true;
                if(contact.length() <= 4)
                    flag2 = true;
                if(contact.length() <= 8)
                    flag3 = true;
                // The first digit "5" becomes "(5"; the flag stops the nested call from adding
                // another parenthesis.
                if (contact.getText().length() == 1 && flag1) {
                    if (contact.getText().length() == 1) {
                        flag1 = false;
                    }
                    contact.setText(new StringBuilder(contact.getText().toString()).insert
                            (contact.getText().length() - 1,
                                    "(").toString());
                    contact.setSelection(contact.getText().length());

                }

                // With "(123" in place, typing 4 gives "(1234" (5 characters), which becomes
                // "(123)4".
                if (contact.getText().length() == 5 && flag2) {
                    if (contact.getText().length() == 5) {
                        flag2 = false;
                    }
                    contact.setText(new StringBuilder(contact.getText().toString()).insert
                            (contact.getText().length() - 1,
                                    ")").toString());
                    contact.setSelection(contact.getText().length());
                }
                // "(123)4567" (9 characters) becomes "(123)456-7"; filling the rest gives
                // "(123)456-7890".
                if (contact.getText().length() == 9 && flag3) {
                    if (contact.getText().length() == 9) {
                        flag3 = false;
                    }
                    contact.setText(new StringBuilder(contact.getText().toString()).insert
                            (contact.getText().length() - 1,
                                    "-").toString());
                    contact.setSelection(contact.getText().length());

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                }
        }
        );

        State = (Spinner) rootView.findViewById(R.id.stateInput);
        editState = (EditText) rootView.findViewById(R.id.stateInput1);
        // linearLayout holds the free-text state field and linearLayout1 holds the state spinner;
        // the country listener shows one and hides the other.
        final LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.editState);
        final LinearLayout linearLayout1 = (LinearLayout) rootView.findViewById(R.id.spinnerState);

        cardType = (Spinner) rootView.findViewById(R.id.cardtypeInput);
        // Card type labels come from the key set of the library's card type map; position 0 is
        // filled with a prompt and each key moves up one position.
        String[] cardTypeStrings = LibraryConstanstUiArrays.ReturncardTypesMap().keySet().toArray(new String[LibraryConstanstUiArrays.ReturncardTypesMap().size()]);
        // The array has five slots, so four map keys are read; the prefill switch below picks
        // positions 1 to 4 for the types it knows.
        String[] cardTypeFullStrings = new String[5];
        for (int i=0;i<5;i++)
        {
            if(i==0)
            {
                cardTypeFullStrings[i] = "Select credit card Type";
            }
            else
            cardTypeFullStrings[i] = cardTypeStrings[i-1];
        }
        CustomSpinnerAdapter cardAdapter = new CustomSpinnerAdapter
                (getActivity().getApplicationContext(), R.layout.spinner_list, cardTypeFullStrings);
        cardAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        cardType.setAdapter(cardAdapter);

        country = (Spinner)rootView.findViewById(R.id.CountryInput);
        // Sorts the country names, then adds them after a leading "USA", so "USA" is always
        // position 0; the prefill and the save logic rely on that.
        final List<String> countryStrings = Arrays.asList(LibraryConstanstUiArrays.ReturnCountriesMap().keySet().toArray(new String[LibraryConstanstUiArrays.ReturnCountriesMap().size()]));
        Collections.sort(countryStrings);
        final List<String> countryFullStrings = new ArrayList<String>();
        countryFullStrings.add("USA");

        for(int i=1;i<LibraryConstanstUiArrays.ReturnCountriesMap().size()+1;i++)
        {
            countryFullStrings.add(countryStrings.get(i-1));
        }
        CustomSpinnerAdapter countryAdapter = new CustomSpinnerAdapter
                (getActivity().getApplicationContext(), R.layout.spinner_list, countryFullStrings.toArray(new String[countryFullStrings.size()]));
        countryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        country.setAdapter(countryAdapter);
        expMonth = (Spinner) rootView.findViewById(R.id.cardExpMonthInput);
        // Position 0 holds the "Exp. Month" prompt and positions 1 to 12 hold the month map keys
        // in key-set order; the month code sent on save is looked up by the chosen label.
        String[] expMonthStrings = LibraryConstanstUiArrays.ReturnMonthsMap().keySet().toArray(new String[LibraryConstanstUiArrays.ReturnMonthsMap().size()]);
        String[] expMonthFullStrings = new String[13];
        for (int i=0;i<13;i++)
        {
            if(i==0)
            {
                expMonthFullStrings[i] = "Exp. Month";
            }
            else
            expMonthFullStrings[i] = expMonthStrings[i-1];
        }
        CustomSpinnerAdapter monthAdapter = new CustomSpinnerAdapter
                (getActivity().getApplicationContext(), R.layout.spinner_list, expMonthFullStrings);
        monthAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        expMonth.setAdapter(monthAdapter);
        expYear = (Spinner) rootView.findViewById(R.id.cardExpYearInput);
        // The same Calendar instance is used to build the year list and to map a prefilled year
        // back to its position, so the two stay consistent.
        Calendar calender = Calendar.getInstance();
        String listOfYears[] = new String[21];
        for (int i = 0; i < listOfYears.length; i++) {
            if (i==0)
            {
                listOfYears[i] = "Exp. Year";
            }
            else
            {
                // Entry i is current year + i - 1. With current year Y, position 1 is Y and
                // position 20 is Y + 19.
                listOfYears[i] = String.valueOf(calender.get(Calendar.YEAR) + (i)-1);
            }
        }
        CustomSpinnerAdapter yearAdapter = new CustomSpinnerAdapter
                (getActivity().getApplicationContext(), R.layout.spinner_list, listOfYears);
        yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        expYear.setAdapter(yearAdapter);


        // Prefill runs only when a guest card came in through the arguments.
        if (guestCCCard != null) {
            cardNickName.setText(guestCCCard.getNickname());
            if (guestCCCard.getCreditCard() != null) {
                String ccNumberFormatted = "";
                // Each known type string selects a fixed spinner position, and any other value
                // falls back to the placeholder at position 0.
                switch (guestCCCard.getCreditCard().getType()) {
                    case "VISA":
                        cardType.setSelection(1);
                        break;
                    case "MASTERCARD":
                        cardType.setSelection(2);
                        break;
                    case "AMEX":
                        cardType.setSelection(3);
                        String ccNumber = guestCCCard.getCreditCard().getAccountNumber();
                        if (!ccNumber.isEmpty()) {
                            // AMEX numbers are split 4-6-5, for example "123456789012345" gives
                            // "1234-567890-12345". This assumes at least 10 characters, because
                            // substring throws on shorter text.
                            ccNumberFormatted = ccNumber.substring(0, 4) + "-" + ccNumber.substring(4, 10) + "-" + ccNumber.substring(10);
                        }
                        break;
                    case "DISCOVER":
                        cardType.setSelection(4);
                        break;
                    default:
                        cardType.setSelection(0);
                }
                // Every type except a non-empty AMEX number is grouped 4-4-4-4, for example
                // "1234567812345678" gives "1234-5678-1234-5678"; this needs at least 12
                // characters.
                if (ccNumberFormatted.isEmpty()) {
                    String ccNumber = guestCCCard.getCreditCard().getAccountNumber();
                    if (!ccNumber.isEmpty()) {
                        ccNumberFormatted = ccNumber.substring(0, 4) + "-" + ccNumber.substring(4, 8) + "-" + ccNumber.substring(8, 12) + "-" + ccNumber.substring(12);
                    }
                }
                // setText here runs the card number watcher with the type already selected above.
                cardNumber.setText(ccNumberFormatted);
                // The month value is used directly as the spinner position, so "3" selects
                // position 3 and the prompt at 0 is skipped.
                int expMonthPos = Integer.parseInt(guestCCCard.getCreditCard().getMonth());
                expMonth.setSelection(expMonthPos);
                // This reverses the year list formula: with current year Y, a card year of Y + 2
                // gives position 3.
                int expYearPos = Integer.parseInt(guestCCCard.getCreditCard().getYear()) - calender.get(Calendar.YEAR) + 1;
                expYear.setSelection(expYearPos);
            }
            firstName.setText(guestCCCard.getFirstName());
            lastName.setText(guestCCCard.getLastName());
            // The billing address is read without a null check, so a prefilled card is expected to
            // carry one.
            address.setText(guestCCCard.getBillingAddress().getAddressLine1());
            aptRoomNumber.setText(guestCCCard.getBillingAddress().getAddressLine2());
            city.setText(guestCCCard.getBillingAddress().getCity());
            // Only a "USA" card selects position 0 and fills the five-digit zip field; any other
            // country leaves the country spinner unchanged and fills the free-text zip field.
            if(guestCCCard.getBillingAddress().getCountry().equals("USA"))
            {
                country.setSelection(0);
                zipcode.setText(guestCCCard.getBillingAddress().getzipcode());
            }
            else {
                zipcode1.setText(guestCCCard.getBillingAddress().getzipcode());
            }

        }

        // Switches the state and phone inputs between US form (state spinner and formatted phone)
        // and free-text form whenever the country changes.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (countryFullStrings.get(position) == "USA")
                    {
                        linearLayout.setVisibility(LinearLayout.GONE);
                        linearLayout1.setVisibility(LinearLayout.VISIBLE);
                        contact1.setVisibility(EditText.GONE);
                        contact.setVisibility(EditText.VISIBLE);
                        // The state list is rebuilt on every USA selection, with "Select State*"
                        // at 0 and the state map keys after it.
                        String[] stateStrings = LibraryConstanstUiArrays.ReturnStatesMap().keySet().toArray(new String[LibraryConstanstUiArrays.ReturnStatesMap().size()]);
                        String[] stateFullStrings = new String[LibraryConstanstUiArrays.ReturnStatesMap().size() + 1];
                        stateFullStrings[0] = "Select State*";
                        for (int i =1; i<stateFullStrings.length ; i++)
                        {
                            stateFullStrings[i] = stateStrings[i-1];
                        }
                        CustomSpinnerAdapter stateAdapter = new CustomSpinnerAdapter(getActivity().getApplicationContext()
                                , R.layout.spinner_list, stateFullStrings);
                        stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        State.setAdapter(stateAdapter);
                        State.setSelection(0);
                        if(guestCCCard!=null)
                        {
                            // The position map gives the state's index among the keys, and +1
                            // skips the placeholder. This lookup unboxes an Integer, so a state
                            // code missing from that map would throw.
                            State.setSelection((LibraryConstanstUiArrays.ReturnStatesPosMap().get(guestCCCard.getBillingAddress().getStateOrProvince()))+1);
                        }
                    }

                    else if (countryFullStrings.get(position) != "USA")
                    {
                        linearLayout.setVisibility(LinearLayout.VISIBLE);
                        linearLayout1.setVisibility(LinearLayout.GONE);
                        contact1.setVisibility(EditText.VISIBLE);
                        contact.setVisibility(EditText.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        // On a type change, the card number already entered is regrouped for the new type: hyphens
        // are stripped and then reinserted.
        cardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                if (cardType.getSelectedItem().equals(getResources().getString(R.string.ccAMEX))) {

                    if (cardNumber.getText().length() > 0) {
                        String[] backEachBlock = cardNumber.getText().toString().split("-");
                        String backNumber = "";
                        // Joining the groups split on "-" gives the bare digits.
                        for (int i = 0; i < backEachBlock.length; i++) {
                            backNumber += backEachBlock[i];
                        }

                        // AMEX holds 15 digits, so extra digits from a longer number are dropped.
                        if (backNumber.length() > 15) {
                            backNumber = backNumber.substring(0, 15);
                        }

                        StringBuffer backbuffer = new StringBuffer();
                        backbuffer.append(backNumber);

                        // The second insert is at 11 because the first hyphen already moved the
                        // digits one place. Example: "123456789012345" gives "1234-567890-12345".
                        if (backbuffer.length() > 4) {
                            backbuffer.insert(4, '-');
                        }
                        if (backbuffer.length() > 11) {
                            backbuffer.insert(11, '-');
                        }
                        String fullback = backbuffer.toString();
                        int maxLength = 17; //original length 15 plus 2 hyphens
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                        // The new length limit is set before setText, and setText then runs the
                        // text watcher again.
                        cardNumber.setFilters(FilterArray);
                        cardNumber.setText(fullback);
                    }

                } else {
                    if (cardNumber.getText().length() > 0) {
                        String[] backEachBlock = cardNumber.getText().toString().split("-");
                        String backNumber = "";
                        for (int i = 0; i < backEachBlock.length; i++) {
                            backNumber += backEachBlock[i];
                        }

                        StringBuffer backbuffer = new StringBuffer();
                        backbuffer.append(backNumber);

                        // The inserts at 4, 9 and 14 each allow for the hyphens added before them.
                        // Example: "123456789012345" gives "1234-5678-9012-345".
                        if (backbuffer.length() > 4) {
                            backbuffer.insert(4, '-');
                        }
                        if (backbuffer.length() > 9) {
                            backbuffer.insert(9, '-');
                        }
                        if (backbuffer.length() > 14) {
                            backbuffer.insert(14, '-');
                        }
                        String fullback = backbuffer.toString();
                        int maxLength = 19; //original length 16 plus 3 hyphens
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                        cardNumber.setFilters(FilterArray);
                        cardNumber.setText(fullback);
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        billAddress = (CheckBox) rootView.findViewById(R.id.newCardRadioCheck);
        // The same font asset is loaded again for the second checkbox below.
        font = Typeface.createFromAsset(getActivity().getApplicationContext()
                        .getAssets(),getResources().getString(R.string.customdialog_medium_font)
        );
        billAddress.setTypeface(font);
        // In guest mode both checkboxes are hidden with INVISIBLE, so they still take up their
        // layout space.
        if(guestCheckout){
            billAddress.setVisibility(View.INVISIBLE);
        }
        billAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box swaps the drawable and asks the activity for the profile of the
                // current account; unchecking only swaps the drawable back.
                if (isChecked) {
                    billAddress.setButtonDrawable(R.drawable.ic_selectcircle1_tap);
                    ((CreditCardActivity) getActivity()).performProfileRequest(GlobalOauthValues.getAccountId());

                } else {
                    billAddress.setButtonDrawable(R.drawable.ic_selectcircle);
                }
            }

        });

        defaultCheckBox = (CheckBox) rootView.findViewById(R.id.defaultCheckbox);
        font = Typeface.createFromAsset(getActivity().getApplicationContext()
                        .getAssets(),getResources().getString(R.string.customdialog_medium_font)
        );
        defaultCheckBox.setTypeface(font);
        if(guestCheckout){
            defaultCheckBox.setVisibility(View.INVISIBLE);
        }
        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    defaultCheckBox.setButtonDrawable(R.drawable.ic_chechmark_tap);
                else
                    defaultCheckBox.setButtonDrawable(R.drawable.ic_selectsqr);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State, zip and phone are taken from the US fields when position 0 ("USA") is
                // chosen and from the free-text fields otherwise; this happens before validation
                // runs.
                String state = "";
                if( countryFullStrings.get(country.getSelectedItemPosition()) == "USA")
                {state = LibraryConstanstUiArrays.ReturnStatesMap().get(State.getSelectedItem().toString());}
                else
                {state = editState.getText().toString();}
                String Zipcode = "";
                if( countryFullStrings.get(country.getSelectedItemPosition()) == "USA")
                {Zipcode = zipcode.getText().toString();}
                else
                {Zipcode = zipcode1.getText().toString();}
                String Contact = "";
                if( countryFullStrings.get(country.getSelectedItemPosition()) == "USA")
                {Contact = contact.getText().toString().replace("(","").replace(")","").replace("-","");}
                else
                {Contact = contact1.getText().toString();}
                // Nothing is built or sent unless checkForm passes; it shows its own toast on the
                // first failure.
                if (checkForm()) {
                    if (guestCheckout){
                        CreditCard creditCard = new CreditCard();
                        creditCard.setType(cardType.getSelectedItem().toString());
                        // Card numbers are always sent without hyphens, in both paths.
                        creditCard.setAccountNumber(cardNumber.getText().toString().replaceAll("-", ""));
                        // The month label on screen is mapped back to the code stored in the month
                        // map.
                        creditCard.setMonth(LibraryConstanstUiArrays.ReturnMonthsMap().get(expMonth.getSelectedItem().toString()));
                        creditCard.setYear(expYear.getSelectedItem().toString());
                        BillingAddress billingAddress = new BillingAddress();
                        billingAddress.setAddressLine1(address.getText().toString());
                        billingAddress.setAddressLine2(aptRoomNumber.getText().toString());
                        billingAddress.setCity(city.getText().toString());
                        billingAddress.setStateOrProvince(state);
                        billingAddress.setCountry(country.getSelectedItem().toString());
                        billingAddress.setzipcode(Zipcode);
                        AccountHolderName accountHolderName = new AccountHolderName();
                        accountHolderName.setFirstName(firstName.getText().toString());
                        accountHolderName.setLastName(lastName.getText().toString());

                        PaymentMean guestCreditCard = new PaymentMean();
                        guestCreditCard.setFirstName(firstName.getText().toString());
                        guestCreditCard.setLastName(lastName.getText().toString());
                        guestCreditCard.setNickname(cardNickName.getText().toString());
                        // A guest card is never marked as default or saved for later, and the
                        // phone number is not included in this object.
                        guestCreditCard.setIsDefault("false");
                        guestCreditCard.setSavePaymentInfo(false);
                        guestCreditCard.setPaymentType(paymentSourceType);
                        guestCreditCard.setCreditCard(creditCard);
                        guestCreditCard.setBillingAddress(billingAddress);
                        guestCreditCard.setAccountHolderName(accountHolderName);

                        ((CreditCardActivity) getActivity()).goToGuestCCReturnResult(guestCreditCard);
                    }
                    else {
                        ((CreditCardActivity) getActivity()).performAddPaymentSourceRequest(
                                GlobalOauthValues.getAccountId(),
                                cardNickName.getText().toString(),
                                cardType.getSelectedItem().toString(),
                                paymentSourceType.toString(),
                                cardNumber.getText().toString().replaceAll("-", ""),
                                LibraryConstanstUiArrays.ReturnMonthsMap().get(expMonth.getSelectedItem().toString()),
                                expYear.getSelectedItem().toString(),
                                firstName.getText().toString(),
                                lastName.getText().toString(),
                                address.getText().toString(),
                                aptRoomNumber.getText().toString(),
                                city.getText().toString(),
                                state,
                                Zipcode,
                                country.getSelectedItem().toString(),
                                Contact,
                                defaultCheckBox.isChecked());
                        }

                }
            }
        });


        return rootView;
    }

    /**
     * Fills the form from CreditCardActivity.contactInfo: it selects the matching state, sets the
     * address fields and the US zip field, and reformats a bare phone number.
     */
    public void updateContactInfo(){
        String state = CreditCardActivity.contactInfo.getState();
        stateStrings = LibraryConstanstUiArrays.ReturnStatesMap().keySet().toArray(new String[LibraryConstanstUiArrays.ReturnStatesMap().size()]);

        // Finds the first state key whose map value equals the contact's state code and selects
        // that index + 1 to skip the placeholder. If nothing matches, the selection is left as it
        // was.
        for (int i =0; i<stateStrings.length ; i++) {
            if(state.equals(LibraryConstanstUiArrays.ReturnStatesMap().get(stateStrings[i]))) {
                State.setSelection(i + 1);
                break;
            }
        }
        firstName.setText(CreditCardActivity.contactInfo.getFirstName());
        lastName.setText(CreditCardActivity.contactInfo.getLastName());
        aptRoomNumber.setText(CreditCardActivity.contactInfo.getAddress2());
        address.setText(CreditCardActivity.contactInfo.getAddress1());
        city.setText(CreditCardActivity.contactInfo.getCity());
        // The zip always goes into the US field.
        zipcode.setText(CreditCardActivity.contactInfo.getZipcode());
        contact.setText(CreditCardActivity.contactInfo.getContactPhoneNumber());
        // Only a non-empty phone with no hyphen is rebuilt, so a value already formatted is kept
        // as it is.
        if (contact.getText().length() != 0) {

            if (!contact.getText().toString().contains("-")) {
                // Builds "(ddd)ddd-dddd" by copying raw characters 0-2 to slots 1-3, 3-5 to 5-7
                // and 6-9 to 9-12. Example: "1234567890" gives "(123)456-7890". This assumes at
                // least 10 characters, because charAt throws on shorter text.
                char phoneNumber[] = new char[13];
                for (int i = 0; i < phoneNumber.length; i++) {
                    if (i == 0)
                    {
                        phoneNumber[i] = '(';
                    }
                    else if (i == 4)
                    {
                        phoneNumber[i] = ')';
                    }
                    else if (i == 8)
                    {
                        phoneNumber[i] = '-';
                    }
                    else
                    {
                        if (i <= 3) {
                            phoneNumber[i] = contact.getText().toString().charAt(i - 1);
                        }
                        if (i > 4 && i <= 7) {
                            phoneNumber[i] = contact.getText().toString().charAt(i - 2);
                        }
                        if (i >= 9) {
                            phoneNumber[i] = contact.getText().toString().charAt(i - 3);
                        }
                    }
                }
                contact.setText(String.valueOf(phoneNumber));
            }
        }
    }
   /**
    * Shows a toast built on the application context.
    */
   public void ToastMessage(String message) {
        CustomToast.toastNow(getActivity().getApplicationContext(), message, true);
    }

    /**
     * Checks fields in a fixed order, shows a toast for the first failure and returns false at
     * once; it returns true only when every check passes.
     */
    public boolean checkForm() {

        if (cardNickName.getText().toString().equals("")) {
            ToastMessage(getResources().getString(R.string.cccardNickName_toast));
            return false;
        } else if (cardType.getSelectedItemPosition() == 0 && cardType.getSelectedItem().toString().equals("Select credit card Type")) {
            ToastMessage(getResources().getString(R.string.please_select_credit_card_type));
            return false;
        } else if (expMonth.getSelectedItemPosition() == 0 && expMonth.getSelectedItem().toString().equals("Exp. Month")) {
            ToastMessage(getResources().getString(R.string.please_select_expiration_month));
            return false;
        } else if (expYear.getSelectedItemPosition() == 0 && expYear.getSelectedItem().toString().equals("Exp. Year")) {
            ToastMessage(getResources().getString(R.string.please_select_expiration_year));
            return false;
        } else if((Integer.parseInt(LibraryConstanstUiArrays.ReturnMonthsMap().get(expMonth.getSelectedItem().toString()))
                < (Calendar.getInstance().get(Calendar.MONTH)+1)) &&
                (Integer.parseInt(expYear.getSelectedItem().toString()) <= Calendar.getInstance().get(Calendar.YEAR)))
        {
            ToastMessage(getResources().getString(R.string.exp_month));
            return false;
        }
        else if (cardNumber.getText().toString().equals("")) {
            ToastMessage(getResources().getString(R.string.cccardNumber_toast));
            return false;
        } else if (cardType.getSelectedItem().toString().equals(getResources().getString(R.string.ccAMEX)) && cardNumber.length() != 17) {
            ToastMessage(getResources().getString(R.string.cccardNumber_toast));
            return false;
        } else if (!cardType.getSelectedItem().toString().equals(getResources().getString(R.string.ccAMEX)) && cardNumber.length() != 19) {
            ToastMessage(getResources().getString(R.string.cccardNumber_toast));
            return false;
        } else if (firstName.getText().toString().equals("")) {
            ToastMessage(getResources().getString(R.string.firstname_toast));
            return false;
        } else if (lastName.getText().toString().equals("")) {
            ToastMessage(getResources().getString(R.string.lastname_toast));
            return false;
        } else if (address.getText().toString().equals("")) {
            ToastMessage(getResources().getString(R.string.addressline1_toast));
            return false;
        } else if (city.getText().toString().equals("")) {
            ToastMessage(getResources().getString(R.string.city_toast));
            return false;
        }
        else if (contact.getText().toString().length() != 13) {
            ToastMessage(getResources().getString(R.string.contactno_toast));
            return false;
        }
       else if (country.getSelectedItem().toString().equals("USA")) {

       if (State.getSelectedItemPosition() == 0 && State.getSelectedItem().toString().equals("Select State*")) {
           ToastMessage(getResources().getString(R.string.select_state));
           return false;
       }else if (zipcode.getText().toString().length() != 5) {
            ToastMessage(getResources().getString(R.string.zipcode_toast));
            return false;
        }
        }

        return true;
    }
}
