/*
 * Shows two versions of an address side by side and lets the user pick one. The IR views show the
 * holder's port-validated address and the AE views show the address the user typed. Both come from
 * the fragment arguments. Each confirm button returns its own result code to the host activity and
 * then closes it, so the caller learns which address was chosen from the result code alone.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ParsedAddress;

public class InteractionRequiredFragment extends android.app.Fragment {
	private ParsedAddress userEnteredAddress;
	private TextView addressLine1AE;
	private TextView addressLine2AE;
	private TextView addressLine1IR;
	private TextView addressLine2IR;
	private TextView stateCityZipIR;
	private TextView stateCityZipAE;
	private Button confirmAddressIE;
	private Button confirmAddressAE;
	private ActivationRequestDataHolder activationRequestDataHolder;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_interactionrequired, container, false);
		addressLine1IR = (TextView) rootView.findViewById(R.id.addressLine1_IR);
		stateCityZipIR = (TextView) rootView.findViewById(R.id.stateOrProvince_IR);
		confirmAddressIE = (Button) rootView.findViewById(R.id.confirmAddress_IR);
		addressLine1AE = (TextView) rootView.findViewById(R.id.addressLine1_AE);
		stateCityZipAE = (TextView) rootView.findViewById(R.id.stateOrProvince_AE);
		confirmAddressAE = (Button) rootView.findViewById(R.id.confirmAddress_AE);
		addressLine2AE= (TextView) rootView.findViewById(R.id.addressLine2_AE);
		addressLine2IR = (TextView) rootView.findViewById(R.id.addressLine2_IR);

		// Both parcelables must be present, because the lines below dereference them without
		// further checks.
		Bundle bundle = getArguments();

		if (bundle != null) {
			activationRequestDataHolder = bundle.getParcelable("DATA_HOLDER");
			userEnteredAddress = bundle.getParcelable("userEnteredaddress");

		}
		addressLine1IR.setText(activationRequestDataHolder.getPortValidatedAddress().getAddressLine1());
		// A null second line hides its view entirely. An empty string still leaves the view
		// visible, showing blank text.
		if (activationRequestDataHolder.getPortValidatedAddress().getAddressLine2() != null){
			addressLine2IR.setVisibility(View.VISIBLE);
			addressLine2IR.setText(activationRequestDataHolder.getPortValidatedAddress().getAddressLine2());
		}else {
			addressLine2IR.setVisibility(View.GONE);
		}
		// For example, city "Austin", state "TX" and zip "78701" are joined as "Austin, TX,
		// 78701". The order is city, state, then zip.
		stateCityZipIR.setText(activationRequestDataHolder.getPortValidatedAddress().getCity() + ", " +
				activationRequestDataHolder.getPortValidatedAddress().getStateOrProvince() + ", " +
				activationRequestDataHolder.getPortValidatedAddress().getZipCode());

		// This fills the same three-row layout as the validated address above, this time from the
		// user-entered address.
		addressLine1AE.setText(userEnteredAddress.getAddressLine1());
		if (userEnteredAddress.getAddressLine2() != null){
			addressLine2AE.setVisibility(View.VISIBLE);
			addressLine2AE.setText(userEnteredAddress.getAddressLine2());
		}else {
			addressLine2AE.setVisibility(View.GONE);
		}
		stateCityZipAE.setText(userEnteredAddress.getCity() + ", " +
				userEnteredAddress.getStateOrProvince() + ", " +
				userEnteredAddress.getZipCode());

		// Choosing the validated address returns result code 104. The intent is empty, so the code
		// is the only information passed back.
		confirmAddressIE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create intent to deliver some kind of result data
				Intent intent = new Intent();
				getActivity().setResult(104, intent);
				getActivity().finish();
			}
		});

		// Choosing the user-entered address returns result code 103, which lets the caller tell
		// the two choices apart.
		confirmAddressAE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Create intent to deliver some kind of result data
				Intent intent = new Intent();
				getActivity().setResult(103, intent);
				getActivity().finish();
			}
		});

		return rootView;
	}
}
