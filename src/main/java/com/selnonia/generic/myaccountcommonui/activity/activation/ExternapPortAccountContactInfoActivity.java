/*
 * Collects the contact and current-carrier account details needed to port a number in from another
 * carrier, then forwards them to the address step. onCreate reads the shared activation data
 * holder and a RequiredFields config from the intent extras. initializeVariables binds the views,
 * lets showViewsRequired reveal and restrict fields from that config, and wires the help icon, the
 * phone formatter and the continue button. On continue, validateFormData checks the same config
 * flags; the entries are then copied into a PortAccountDetails, attached to the holder and passed
 * on by intent.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RequiredFields;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.PortAccountDetails;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;

public class ExternapPortAccountContactInfoActivity extends BaseUIActivity
{
	private final String TAG = this.getClass().getName();

	private String actionBarTitle;
	private Context context;
	private ActivationRequestDataHolder activationRequestDataHolder;
	private Button continueBtn;
	private CustomProgressDialog pd;
	private ImageView contactInfo;
	private TextView descInfo;

	private EditText firstNameEdt;
	private EditText lastNameEdt;
	private EditText accountNumberEdt;
	private EditText ssnEdt;
	private EditText accountPasswordEdt;
	private EditText accountVkeyEdt;
	private EditText contactNumberEdt;
	/**
	 * Digits-only contact number. It is refilled from the formatted field on each continue click,
	 * before validateFormData reads it.
	 */
	private String phoneNumber;

	/**
	 * Carrier config from the previous screen. Its string flags decide both which field layouts
	 * are shown and which fields validation insists on, so the two uses must stay in step.
	 */
	private RequiredFields requiredFields;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_externalport_account_contactinfo);
		context = this;
		actionBarTitle = getResources().getString(R.string.accountinfo);
		setActionBarToolBar(actionBarTitle);

		// The launching screen must supply DATA_HOLDER and portCarrierConfigResponse, because
		// requiredFields is read by showViewsRequired during initializeVariables.
		Bundle extras = getIntent().getExtras();
		activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
		requiredFields = (RequiredFields) extras.get("portCarrierConfigResponse");

		initializeVariables();
	}

	private void initializeVariables()
	{
		accountNumberEdt = (EditText) findViewById(R.id.accountnumber_edt);
		accountPasswordEdt = (EditText) findViewById(R.id.accountPassword_edt);
		accountVkeyEdt = (EditText) findViewById(R.id.accountVkey_edt);
		firstNameEdt = (EditText) findViewById(R.id.firstName_edt);
		lastNameEdt = (EditText) findViewById(R.id.lastName_edt);
		ssnEdt = (EditText) findViewById(R.id.lastFourSSN_edt);
		contactNumberEdt = (EditText) findViewById(R.id.contactNumber_edt);

		continueBtn = (Button) findViewById(R.id.contactinfo_continue_btn);
		continueBtn.setVisibility(View.VISIBLE);

		descInfo = (TextView) findViewById(R.id.desc_info);
		descInfo.setVisibility(View.VISIBLE);
		contactInfo = (ImageView) findViewById(R.id.help_need_contact_info);

		// Must run after the EditTexts are bound, because it installs key listeners on the account
		// number, password and VKey fields.
		showViewsRequired();

		contactInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Help dialog built from string resources with a close button; helpBoxListener
				// only dismisses it.
				CustomDialogFragment helpBox = new CustomDialogFragment(getResources().getString(R.string.contactInfo),
						getResources().getString(R.string.externalport_help),
						getResources().getString(R.string.accurate_info), false, null, null, null,
						getResources().getString(R.string.contactNo_underline),
						getResources().getString(R.string.contactPhoneNumber), false, null, null, null,
						getResources().getString(R.string.close_button), null, null, null);
				helpBox.setCustomDialogFragmentListener(helpBoxListener);
				helpBox.show(getSupportFragmentManager(), null);
			}
		});

		// Formats the contact number as (XXX)XXX-XXXX while the user types
		contactNumberEdt.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Thirteen characters fit ten digits plus the three inserted symbols, e.g.
				// (555)123-4567.
				final int maxLength = 13;

				contactNumberEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				// Checks run on the text after each change. Typing 5 gives length 1, so it becomes
				// (5. Typing on to (5551 gives length 5 with 1 at index 4, so ) is inserted to
				// give (555)1. At length 9, (555)1234 becomes (555)123-4. Each setText re-enters
				// this watcher, but the new lengths 2, 6 and 10 match no branch, so it does not
				// loop. The character checks also stop a second insert when deleting back to these
				// lengths, e.g. (555) is left as is.
				String curr_min = contactNumberEdt.getText().toString();
				int curr_length = contactNumberEdt.getText().length();
				if (curr_length == 1)
				{
					if (curr_min.charAt(0) != '(')
					{
						curr_min = "(" + curr_min;
						contactNumberEdt.setText(curr_min);
						// Puts the cursor at the end so typing continues after the inserted
						// symbol.
						contactNumberEdt.setSelection(contactNumberEdt.getText().length());
					}

				}
				if (curr_length == 5)
				{
					if (curr_min.charAt(4) != ')')
					{
						curr_min = curr_min.substring(0, 4) + ")" + curr_min.substring(4);
						contactNumberEdt.setText(curr_min);
						contactNumberEdt.setSelection(contactNumberEdt.getText().length());
					}
				}
				if (curr_length == 9)
				{
					if (curr_min.charAt(8) != '-')
					{
						curr_min = curr_min.substring(0, 8) + "-" + curr_min.substring(8);
						contactNumberEdt.setText(curr_min);
						contactNumberEdt.setSelection(contactNumberEdt.getText().length());
					}

				}

			}
		});

		continueBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Strips the symbols the formatter inserts, so (555)123-4567 becomes 5551234567.
				// This must happen before validateFormData, which checks the stripped length.
				phoneNumber = contactNumberEdt.getText().toString();
				phoneNumber = phoneNumber.replace("(", "").replace(")", "").replace("-", "");
				if (validateFormData())
				{
					// Values go through getTextFromVIew, so they are trimmed. Fields left hidden
					// by showViewsRequired are still read and stored with whatever they hold.
					PortAccountDetails portAccountDetails = new PortAccountDetails();
					portAccountDetails.setCurrentAccountNumber(getTextFromVIew(accountNumberEdt));
					// The full name is the first and last names joined by a single space.
					portAccountDetails.setCurrentFullName(getTextFromVIew(firstNameEdt) + " "
							+ getTextFromVIew(lastNameEdt));
					portAccountDetails.setSsnLast4Digits(getTextFromVIew(ssnEdt));
					portAccountDetails.setCurrentPin(getTextFromVIew(accountPasswordEdt));
					portAccountDetails.setCurrentVKey(getTextFromVIew(accountVkeyEdt));
					portAccountDetails.setContactPhone(phoneNumber);
					activationRequestDataHolder.setPortPortAccountDetails(portAccountDetails);
					Intent intent = new Intent(ExternapPortAccountContactInfoActivity.this,
							ExternalPortAddressInfoActivity.class);
					// Passes the same holder on, now carrying the port account details, so the
					// next screen can add to it.
					intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
					intent.putExtra("Calling_Activity", "ExternapPortAccountContactInfoActivity");
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Makes a layout visible only when its flag equals RequiredFields.VALUE_TRUE; the full-name
	 * flag reveals both the first-name and last-name layouts.
	 */
	private void showViewsRequired()
	{
		if (requiredFields.isAccountNumberRequired.equals(RequiredFields.VALUE_TRUE))
		{
			findViewById(R.id.accountNumber_layout).setVisibility(View.VISIBLE);
		}
		if (requiredFields.isPasswordRequired.equals(RequiredFields.VALUE_TRUE))
		{
			findViewById(R.id.accountPassword_layout).setVisibility(View.VISIBLE);
		}
		if (requiredFields.isVKeysRequired.equals(RequiredFields.VALUE_TRUE))
		{
			findViewById(R.id.accountVkey_layout).setVisibility(View.VISIBLE);
		}
		if (requiredFields.isFullNmRequired.equals(RequiredFields.VALUE_TRUE))
		{
			findViewById(R.id.firstName_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.lastName_layout).setVisibility(View.VISIBLE);
		}
		if (requiredFields.isLast4SsnRequired.equals(RequiredFields.VALUE_TRUE))
		{
			findViewById(R.id.lastFourSSN_layout).setVisibility(View.VISIBLE);
		}

		// Key listeners restrict which characters can be typed: letters and digits when the flag
		// is true, digits only otherwise. The password and VKey fields share one flag.
		if (requiredFields.isAccAlphaNumeric.equals(RequiredFields.VALUE_TRUE))
		{
			accountNumberEdt.setKeyListener(DigitsKeyListener
					.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890"));
		}
		else
		{
			accountNumberEdt.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
		}
		if (requiredFields.isPinAlphaNumer.equals(RequiredFields.VALUE_TRUE))
		{
			accountPasswordEdt.setKeyListener(DigitsKeyListener
					.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890"));
			accountVkeyEdt.setKeyListener(DigitsKeyListener
					.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890"));

		}
		else
		{
			accountPasswordEdt.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
			accountVkeyEdt.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows one toast. Each field check
	 * applies only when its config flag is true, while the contact number is checked in every
	 * case.
	 */
	private boolean validateFormData()
	{
		if (requiredFields.isAccountNumberRequired.equals(RequiredFields.VALUE_TRUE)
				&& accountNumberEdt.getText().toString().isEmpty())
		{
			ToastMessage(getResources().getString(R.string.accountinfo_please_enter_accountnumber));
			return false;

		}
		else if (requiredFields.isPasswordRequired.equals(RequiredFields.VALUE_TRUE)
				&& accountPasswordEdt.getText().toString().isEmpty())
		{
			ToastMessage(getResources().getString(R.string.accountinfo_please_enter_accountpassword));
			return false;

		}
		else if (requiredFields.isVKeysRequired.equals(RequiredFields.VALUE_TRUE)
				&& accountVkeyEdt.getText().toString().isEmpty())
		{
			ToastMessage(getResources().getString(R.string.accountinfo_please_enter_accountVkey));
			return false;

		}
		else if (requiredFields.isFullNmRequired.equals(RequiredFields.VALUE_TRUE)
				&& firstNameEdt.getText().toString().isEmpty())
		{
			ToastMessage(getResources().getString(R.string.accountinfo_please_enter_firstname));
			return false;

		}
		else if (requiredFields.isFullNmRequired.equals(RequiredFields.VALUE_TRUE)
				&& lastNameEdt.getText().toString().isEmpty())
		{
			ToastMessage(getResources().getString(R.string.accountinfo_please_enter_lastname));
			return false;

		}
		else if (requiredFields.isLast4SsnRequired.equals(RequiredFields.VALUE_TRUE)
				&& ssnEdt.getText().toString().isEmpty())
		{
			ToastMessage(getResources().getString(R.string.accountinfo_please_enter_ssn));
			return false;

		}
		else if (requiredFields.isLast4SsnRequired.equals(RequiredFields.VALUE_TRUE)
				&& ssnEdt.getText().toString().length() < 4)
		{
			ToastMessage(getResources().getString(R.string.accountinfo_please_enter_ssn));
			return false;
		}
		else if (phoneNumber.toString().length() < 10 || phoneNumber.isEmpty())
		{
			ToastMessage(getResources().getString(R.string.accountinfo_please_enter_10_digit_contactnumber));
			return false;
		}
		return true;
	}

	/**
	 * Shows the message through CustomToast using the application context.
	 */
	public void ToastMessage(String toastString)
	{
		CustomToast.toastNow(getApplicationContext(), toastString, true);
	}

	/**
	 * Trims surrounding spaces before a value is stored.
	 */
	private String getTextFromVIew(EditText textVIew)
	{
		return textVIew.getText().toString().trim();
	}

	/**
	 * Both buttons only dismiss the help dialog.
	 */
	private final CustomDialogFragment.CustomDialogFragmentListener helpBoxListener = new CustomDialogFragment.CustomDialogFragmentListener()
	{

		public void onDialogRightPositiveClick(DialogFragment dialog)
		{
			dialog.dismiss();

		}

		public void onDialogLeftNegativeClick(DialogFragment dialogFrag)
		{
			dialogFrag.dismiss();
		}
	};

	/**
	 * Dismisses the dialog; the positive button also closes this activity.
	 */
	private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener()
	{
		@Override
		public void onDialogLeftNegativeClick(DialogFragment dialogFrag)
		{
			dialogFrag.dismiss();
		}

		@Override
		public void onDialogRightPositiveClick(DialogFragment dialogFrag)
		{
			dialogFrag.dismiss();
			finish();
		}
	};
}
