/*
 * Collects extra address details (unit number, house number, street name, street direction and
 * street type) and hands them back to the hosting activity inside the request data holder.
 * newInstance stores the holder in the arguments, and onCreateView reads it back, binds the views,
 * fills both spinners and sets up the continue button. On a click, validateAdditionalFormData runs
 * first. Only when it passes are the field values copied into a MoreAddress, placeholder spinner
 * choices turned into empty strings, the MoreAddress attached to the holder and the holder
 * returned as the activity result before the activity finishes.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.MoreAddress;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;

public class MoreAddressFragment extends Fragment
{

    /**
     * View references are assigned in onCreateView; the click listener and
     * validateAdditionalFormData read them, so they must be bound before any click.
     */
    private Spinner streetDirectionSpinner, streetTypeSpinner;
    private Button addressInfoContinueBtn1;
    private EditText unitNumberEdt, houseNumberEdt, streetNameEdt;
    /**
     * Created only when null, so a fragment instance that rebuilds its view keeps filling the same
     * MoreAddress object.
     */
    private MoreAddress moreAddress;
    /**
     * Read from the arguments on every onCreateView, updated on a valid continue, and sent back in
     * the result intent.
     */
    private ActivationRequestDataHolder activationRequestDataHolder;

    /**
     * The platform needs a public no-argument constructor to re-create the fragment; callers
     * should build it with newInstance so the arguments bundle exists.
     */
    public MoreAddressFragment()
    {

    }



    /**
     * The "DATA_HOLDER" key used here must match the key onCreateView reads and the extra name in
     * the result intent.
     */
    public static MoreAddressFragment newInstance(ActivationRequestDataHolder requestDataHolder)
    {
        MoreAddressFragment fragment = new MoreAddressFragment();
        Bundle args = new Bundle();
        args.putParcelable("DATA_HOLDER", requestDataHolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Relies on newInstance having set the arguments; a fragment built through the bare
        // constructor has no arguments bundle to read from.
        activationRequestDataHolder = getArguments().getParcelable("DATA_HOLDER");

        View rootView = inflater.inflate(R.layout.fragment_moreaddressinfo, container, false);

        unitNumberEdt = (EditText) rootView.findViewById(R.id.unitNumber_edt);
        houseNumberEdt = (EditText) rootView.findViewById(R.id.houseNumber_edt);
        streetNameEdt = (EditText) rootView.findViewById(R.id.streetName_edt);

        streetDirectionSpinner = (Spinner) rootView.findViewById(R.id.streetDirection_spinner);
        streetTypeSpinner = (Spinner) rootView.findViewById(R.id.streetType_spinner);

        addressInfoContinueBtn1 = (Button) rootView.findViewById(R.id.addressinfo_continue_btn_1);

        // Both loaders call setAdapter on the spinners, so they must run after the findViewById
        // calls above.
        loadStreetDirectionSpinnerData();
        loadStreetTypeSpinnerData();

        // Instantiate more address object
        if(moreAddress == null)
            moreAddress = new MoreAddress();

        addressInfoContinueBtn1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // When validation fails it has already shown a toast, and nothing is copied or
                // returned.
                if(validateAdditionalFormData())
                {
                    moreAddress.setUnitNumber(unitNumberEdt.getText().toString());
                    moreAddress.setHouseNumber(houseNumberEdt.getText().toString());
                    moreAddress.setStreetName(streetNameEdt.getText().toString());
                    // The raw selection is stored first, then replaced with an empty string for
                    // the two non-direction entries; for example "Select Direction" becomes "" and
                    // "NE" stays "NE".
                    moreAddress.setStreetDirection(streetDirectionSpinner.getSelectedItem().toString());
                    if(streetDirectionSpinner.getSelectedItem().equals("Select Direction") || streetDirectionSpinner.getSelectedItem().equals("None")){
                        moreAddress.setStreetDirection("");
                    }
                    moreAddress.setStreetType(streetTypeSpinner.getSelectedItem().toString());
                    // "Street Type*" cannot reach this point because validation rejects it, so in
                    // practice only "None" is mapped to an empty string here.
                    if(streetTypeSpinner.getSelectedItem().equals("Street Type*") || streetTypeSpinner.getSelectedItem().equals("None")){
                        moreAddress.setStreetType("");
                    }

                    // The holder is changed in place and then sent back whole, so any fields it
                    // already held are returned unchanged.
                    activationRequestDataHolder.setPortValidateMoreAddress(moreAddress);

                    Intent intent = new Intent();
                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    // The caller has to check for result code 102 and read the holder from the
                    // "DATA_HOLDER" extra.
                    getActivity().setResult(102, intent);
                    getActivity().finish();
                }
            }
        });

        return rootView;
    }

    private void loadStreetDirectionSpinnerData()
    {
        // Masking screenLayout keeps only the screen-size bits; only the small size takes the
        // four-argument adapter constructor with Boolean.TRUE.
        int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

        // Index 0 is the placeholder and index 1 is "None"; the click handler compares against
        // these exact strings, so renaming either one changes what gets stored.
        String[] streetDirectionStrings = {"Select Direction", "None", "N", "S", "E",
                                            "W", "NE", "NW", "SE", "SW"};

        CustomSpinnerAdapter streetDirectionAdapter;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            streetDirectionAdapter = new CustomSpinnerAdapter(getActivity(), R.layout.spinner_list,
                    streetDirectionStrings, Boolean.TRUE);
        }
        else
        {
            streetDirectionAdapter = new CustomSpinnerAdapter(getActivity(), R.layout.spinner_list,
                    streetDirectionStrings);
        }
        streetDirectionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        streetDirectionAdapter.notifyDataSetChanged();
        streetDirectionSpinner.setAdapter(streetDirectionAdapter);
    }

    private void loadStreetTypeSpinnerData()
    {
        int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

        // The first entry, "Street Type*", is compared literally both in
        // validateAdditionalFormData and in the click handler, so its text must stay in step with
        // both places.
        String[] streetTypeStrings = {"Street Type*", "None", "AVE", "AVE CIR", "AVE CT", "AVE DR",
                                        "AVE PL", "AVE RD", "BLVD", "BES", "CT", "CIR", "CIR CT",
                                        "CIR DR", "CIR LN", "CIRPL", "CIR PL", "CIR TER", "CONC",
                                        "CSWY", "CT BLVD", "CT CIR", "CT RD", "DR", "DR CIR", "HWY",
                                        "HC", "IS", "IS RD", "LN", "LN CIR", "LN DR", "LN RD",
                                        "MILE", "PASS", "PATH", "PKWY", "PL", "PL CIR", "PL CT",
                                        "PL RD", "PL WAY", "PLZ", "PRADO", "PSGE", "PT", "PT DR",
                                        "RR", "RD", "RD DR", "RD PL", "ST", "ST CIR", "ST CSWY",
                                        "ST CT", "ST DR", "ST PL", "ST RD", "SQ", "TER", "TER CIR",
                                        "TER DR", "TER RD", "TER WAY", "TRL", "WAY"};
        CustomSpinnerAdapter streetTypeAdapter;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            streetTypeAdapter = new CustomSpinnerAdapter(getActivity(), R.layout.spinner_list,
                    streetTypeStrings, Boolean.TRUE);
        }
        else
        {
            streetTypeAdapter = new CustomSpinnerAdapter(getActivity(), R.layout.spinner_list,
                    streetTypeStrings);
        }
        streetTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        streetTypeAdapter.notifyDataSetChanged();
        streetTypeSpinner.setAdapter(streetTypeAdapter);
    }

    /**
     * Shows the message through the application context of the host activity, so it needs the
     * fragment to be attached.
     */
    public void ToastMessage(String msg)
    {
        CustomToast.toastNow(getActivity().getApplicationContext(), msg, true);
    }

    /**
     * The checks run in a fixed order and only the first failure is reported; for example, with
     * both house number and street name blank, only the house-number message shows. Unit number
     * and street direction are optional.
     */
    private boolean validateAdditionalFormData()
    {
        boolean isValid = false;
        if (houseNumberEdt.getText().toString().isEmpty())
        {
            ToastMessage(getResources().getString(R.string.addressinfo_please_enter_housenumber));
        }
        else if (streetNameEdt.getText().toString().isEmpty())
        {
            ToastMessage(getResources().getString(R.string.addressinfo_please_enter_streetname));
        }
        else if (streetTypeSpinner.getSelectedItem().equals("Street Type*"))
        {
            ToastMessage(getResources().getString(R.string.addressinfo_please_select_streetType));
        }
        else
        {
            isValid = true;
        }
        return isValid;
    }
}
