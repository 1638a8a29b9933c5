/*
 * Checks that the user holds the device or SIM being ported before the activation flow continues.
 * onCreate reads the activation data holder from the intent. initializeVariables then shows the
 * number being ported, fills the brand name into the prompt and wires the continue button. On
 * continue, validateFormData requires at least four characters, and the entry is compared with the
 * last four characters of the stored ESN and SIM serial. A match opens
 * ActivationFlowControlActivity with the holder; a mismatch clears the field and shows an error
 * dialog.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class InternalPortActivity extends BaseUIActivity
{
	private String actionBarTitle;
	private Context context;
	private TextView phoneNumber;
	private TextView enterLasFourDigitsMessage;
	private EditText serialNumberOrEsn_edt;
	private Button continue_btn;
	/**
	 * Shared activation state from the previous screen. It supplies the number, brand and serials
	 * and is passed on unchanged.
	 */
	private ActivationRequestDataHolder activationRequestDataHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internal_port);
		actionBarTitle = getResources().getString(R.string.upgrade_title);
		this.setActionBarToolBar(actionBarTitle);
		context = InternalPortActivity.this;
		activationRequestDataHolder = getIntent().getExtras().getParcelable("DATA_HOLDER");
		initializeVariables();

	}

	private void initializeVariables()
	{

		phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		serialNumberOrEsn_edt = (EditText) findViewById(R.id.serialNumberOrEsn_edt);
		enterLasFourDigitsMessage = (TextView) findViewById(R.id.collestEsnSim_desc);
		// Replaces the #BRAND_NAME# placeholder in the prompt with the name CommonUIGlobalValues
		// returns for the holder's current brand.
		enterLasFourDigitsMessage.setText(getResources()
				.getString(R.string.collectSimEsn_Desc1)
				.replace(
						"#BRAND_NAME#",
						CommonUIGlobalValues.getCorrectBrandName(activationRequestDataHolder
								.getPortCurrentBrand())));
		continue_btn = (Button) findViewById(R.id.continue_btn);

		String phoneN = activationRequestDataHolder.getActivationCurrentMinNumber();
		// Only a ten-digit number is formatted, e.g. 5551234567 shows as (555) 123-4567; any other
		// length is shown as stored.
		if (phoneN.length() == 10)
		{
			phoneN = "(" + phoneN.substring(0, 3) + ") " + phoneN.substring(3, 6) + "-"
					+ phoneN.substring(6);
		}

		phoneNumber.setText(phoneN);

		continue_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (validateFormData())
				{
					// Each candidate stays empty when its serial is null or shorter than four
					// characters. Because validation demands four or more characters, an empty
					// candidate can never match.
					String lastFourESN = "", lastFourSIM = "";
					if ((activationRequestDataHolder.getPortFromElectronicSerialNumber() != null)
							&& (activationRequestDataHolder.getPortFromElectronicSerialNumber()
									.length() >= 4))
					{
						lastFourESN = activationRequestDataHolder.getPortFromElectronicSerialNumber()
								.substring(
										activationRequestDataHolder.getPortFromElectronicSerialNumber()
												.length() - 4);
					}
					if ((activationRequestDataHolder.getPortCurrentSimCardSerialNumber() != null)
							&& (activationRequestDataHolder.getPortCurrentSimCardSerialNumber()
									.length() >= 4))
					{
						lastFourSIM = activationRequestDataHolder.getPortCurrentSimCardSerialNumber()
								.substring(
										activationRequestDataHolder.getPortCurrentSimCardSerialNumber()
												.length() - 4);
					}
					// Exact, untrimmed comparison, so an entry longer than four characters never
					// matches either candidate.
					if (lastFourESN.equals(serialNumberOrEsn_edt.getText().toString())
							|| lastFourSIM.equals(serialNumberOrEsn_edt.getText().toString()))
					{
						Intent intent = new Intent(context, ActivationFlowControlActivity.class);
						intent.putExtra("Calling_Activity", "InternalPortActivity");
						intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
						startActivity(intent);
					}
					else
					{
						serialNumberOrEsn_edt.setText("");
						// Shows a GenericErrorDialogFragment built from a numeric code with an OK
						// button. errorRemainListener only dismisses it, leaving the user on this
						// screen to retry.
						final GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(
								90270, null, null, getResources().getString(R.string.ok));
						errorDialog.setCustomDialogFragmentListener(errorRemainListener);
						genericErrorDialogCommit(errorDialog, "Error on Response");
					}
				}
				else
				{
					// Reached when fewer than four characters were entered. validateFormData has
					// already shown its own toast, so this clears the field and adds a second
					// message.
					serialNumberOrEsn_edt.setText("");
					ToastMessage(getResources().getString(
							R.string.collectsimoresnupgrade_please_enter_esn));
				}

			}
		});

	}

	private CustomDialogFragment.CustomDialogFragmentListener errorRemainListener = new CustomDialogFragment.CustomDialogFragmentListener()
	{

		@Override
		public void onDialogRightPositiveClick(DialogFragment dialogFrag)
		{
			dialogFrag.dismiss();
		}

		@Override
		public void onDialogLeftNegativeClick(DialogFragment dialogFrag)
		{
			dialogFrag.dismiss();
		}
	};

	/**
	 * Accepts any entry of four or more characters; the content itself is checked in the continue
	 * handler.
	 */
	private boolean validateFormData()
	{
		if (serialNumberOrEsn_edt.getText().toString().length() < 4)
		{
			ToastMessage(getResources().getString(R.string.collectsimoresnupgrade_please_enter_last_four_esn));
			return false;
		}

		return true;
	}

	public void ToastMessage(String toastString)
	{
		CustomToast.toastNow(getApplicationContext(), toastString, true);
	}

}
