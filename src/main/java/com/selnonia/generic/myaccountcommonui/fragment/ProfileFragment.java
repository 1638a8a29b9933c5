/*
 * Shows the user's profile, read from the profileInfo field of the hosting
 * ContactInfoProfileActivity, and sends edits to other fragments. onCreateView fills the name,
 * birth date, email, security code and a multi-line address, and reformats a bare phone number. It
 * wires two edit icons that swap the container for EditContactInfoFragment or
 * EditLoginInfoFragment on the back stack, plus a button that asks the activity to delete saved
 * credentials. The host must be that activity, because the title and every value come through a
 * cast to it.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.ContactInfoProfileActivity;

public class ProfileFragment extends Fragment
{

    private Button bt_smartLockDisable;

    private TextView firstName, lastName, dateOfBirth, phoneNumber, cEmail, securityCode, address;
    private ImageView editInfo, editLoginInfo;

    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_profileview, container, false);

        ((ContactInfoProfileActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.profile));

        bt_smartLockDisable = (Button)rootView.findViewById(R.id.disable_smartlock_btn);
        // The smart lock button is hidden on devices below API level 21.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            bt_smartLockDisable.setVisibility(View.GONE);
        }

        firstName = (TextView) rootView.findViewById(R.id.Tv_FirstName);
        lastName = (TextView) rootView.findViewById(R.id.Tv_LastName);
        dateOfBirth = (TextView) rootView.findViewById(R.id.Tv_DOB);
        phoneNumber = (TextView) rootView.findViewById(R.id.Tv_Contactno);
        // The 13-character cap matches the width of the formatted "(XXX)XXX-XXXX" form.
        phoneNumber.setFilters(
                new InputFilter[] {new android.text.InputFilter.LengthFilter(13)});
        phoneNumber.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getContactPhoneNumber());

        // Only non-empty text without a dash is reformatted; text that already contains a dash is
        // taken as formatted and left alone.
        if(phoneNumber.getText().length()!=0 && !phoneNumber.getText().toString().contains("-")) {
            // Builds 13 characters with fixed punctuation at indexes 0, 4 and 8. Digits fill
            // indexes 1-3 from source 0-2, 5-7 from source 3-5, and 9-12 from source 6-9. For
            // example, "5551234567" becomes "(555)123-4567", with no space after ')'. The source
            // needs at least ten characters, and only the first ten are read.
            char c[] = new char[13];

            for (int i = 0; i < 13; i++) {
                if (i == 0)
                    c[i] = '(';
                else if (i == 4)
                    c[i] = ')';
                else if (i == 8)
                    c[i] = '-';
                else {
                    if (i <= 3) {
                        c[i] = phoneNumber.getText().toString().charAt(i - 1);
                    }
                    if (i > 4 && i <= 7) {
                        c[i] = phoneNumber.getText().toString().charAt(i - 2);
                    }
                    if (i >= 9) {
                        c[i] = phoneNumber.getText().toString().charAt(i - 3);
                    }

                }

            }
            phoneNumber.setText(String.valueOf(c));
        }
        address = (TextView) rootView.findViewById(R.id.Tv_address);
        cEmail = (TextView) rootView.findViewById(R.id.Tv_CurrentEmail);
        securityCode = (TextView) rootView.findViewById(R.id.Tv_CurrentSecurityPin);
        editInfo = (ImageView) rootView.findViewById(R.id.EditInfoButton);
        editLoginInfo = (ImageView) rootView.findViewById(R.id.EditLoginInfoButton);
        firstName.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getFirstName());
        lastName.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getLastName());
        dateOfBirth.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getDateOfBirth());
        cEmail.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getLoginInfo().getEmail());
        securityCode.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getSecurityCode());
        String state = ((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getState();
        // The address is address1 and a newline, then address2 and a newline only when it is not
        // the empty string, then "city state zip" on the last line.
        String fullAddress = "";
        String address1 = ((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getAddress1();
        fullAddress = fullAddress+address1+"\n";
        String address2 =((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getAddress2();
        if(!address2.equals("")) {
             fullAddress  = fullAddress + address2 + "\n";
        }
        String city = ((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getCity();
        String zip_code = ((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getZipcode();
        fullAddress  = fullAddress + city + " " + state + " " + zip_code;
        address.setText(fullAddress);

        editInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Replacing R.id.container and adding the change to the back stack lets Back
                // return to this profile view.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment editContactInfo = new EditContactInfoFragment();
                transaction.replace(R.id.container, editContactInfo, "EditContactInfoFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        editLoginInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment editLoginInfo = new EditLoginInfoFragment();
                transaction.replace(R.id.container, editLoginInfo, "EditLoginInfoFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Credential deletion is left entirely to the activity; this fragment changes nothing
        // itself.
        bt_smartLockDisable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((ContactInfoProfileActivity) getActivity()).deleteCredentials();
            }
        });
        return rootView;
    }
}
