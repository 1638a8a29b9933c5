/*
 * Shows a form for changing login details: email, password, PIN and a security question with its
 * answer, each new value typed twice. While the user types, text watchers colour each pair
 * white-or-black or error-red depending on whether the two entries match. Save runs checkForm, and
 * only if every rule passes does it open a dialog that asks for the current password. Confirming
 * the dialog turns blank fields into nulls and hands everything to the hosting
 * ContactInfoProfileActivity's edit request. The question spinner and securityQuestionList must
 * stay in the same order, because the spinner's position is used as an index into that list.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.ContactInfoProfileActivity;
import com.selnonia.generic.myaccountcommonui.activity.PasswordResetActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseSecurityQuestionList;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.EditTextCustomFont;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the views found in onCreateView, and one dialog instance that every save attempt reuses.
 */
public class EditLoginInfoFragment extends Fragment{

	/**
	 * Is public and filled from outside. Both setQuestions and a save with a non-empty answer read
	 * it, so it must be set before either runs.
	 */
	public ResponseSecurityQuestionList.SecurityQuestionList securityQuestionList;
	private final String SIMPLETAG = getClass().getSimpleName();
	/**
	 * Is created once per fragment instance. SaveFunction reattaches both of its listeners every
	 * time it shows the dialog.
	 */
	private CustomDialogFragment alertbox = new CustomDialogFragment();
	private EditTextCustomFont password;
	private EditText newEmail;
	private EditText newEmail_confirm;
	private EditText newPassword;
	private EditText newPassword_confirm;
	private EditText newPin;
	private EditText newPin_confirm;
	private EditText securityAnswer;
	private Spinner securityQues_spinner;
	private Button SaveButton;



	/**
	 * Copies each question's text into an array in list order, so spinner position i matches list
	 * index i; for example, the third entry shown maps to getSecurityQuestions().get(2). With an
	 * empty list, the spinner keeps whatever adapter it had.
	 */
	public void setQuestions() {
		if (securityQuestionList.getSecurityQuestions().size() > 0) {
					String[] queStrings = new String[securityQuestionList.getSecurityQuestions().size()];
					for (int i = 0; i < securityQuestionList.getSecurityQuestions().size(); i++){
						queStrings[i] = securityQuestionList.getSecurityQuestions().get(i).getSecurityQuestionText();
					}
					CustomSpinnerAdapter spinnerAdapter_Ques = new CustomSpinnerAdapter(getActivity().getApplicationContext(),
							R.layout.spinner_list, queStrings);
					spinnerAdapter_Ques.setDropDownViewResource(R.layout.spinner_dropdown_item);
					securityQues_spinner.setAdapter(spinnerAdapter_Ques);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {



		// The layout is inflated without attaching it, because the fragment manager adds the
		// returned view. The host must be a ContactInfoProfileActivity, or the casts below throw a
		// ClassCastException. The security-question request for the current account is also
		// started here.
		View rootView = inflater.inflate(R.layout.fragment_logininfoedit,
				container, false);

		((ContactInfoProfileActivity) getActivity())
				.setActionBarTitle(getResources().getString(R.string.login_info_Heading));
		((ContactInfoProfileActivity) getActivity())
				.performSecurityQuestionRequest(GlobalOauthValues.getAccountId());

		newEmail = (EditText) rootView
				.findViewById(R.id.et_profilelogin_newemail);
		newEmail_confirm = (EditText) rootView
				.findViewById(R.id.et_profilelogin_newemail_confirm);
		newPassword = (EditText) rootView
				.findViewById(R.id.et_profilelogin_newpassword);
		newPassword_confirm = (EditText) rootView
				.findViewById(R.id.et_profilelogin_newpassword_confirm);
		newPin = (EditText) rootView
				.findViewById(R.id.et_profilelogin_newpin);
		newPin_confirm = (EditText) rootView
				.findViewById(R.id.et_profilelogin_newpin_confirm);
		securityAnswer = (EditText) rootView
				.findViewById(R.id.et_profilelogin_answer);
		securityQues_spinner = (Spinner) rootView.findViewById(R.id.et_profilelogin_security_spinner);



		// Fires whenever the confirmation field changes and compares it with the first field. The
		// pair turns red on any difference, including an empty confirmation while the first field
		// has text.
		newEmail_confirm.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				if (newEmail.getText().toString().equals(newEmail_confirm.getText().toString())) {
					newEmail.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
					newEmail_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
				} else {
					newEmail.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
					newEmail_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
				}
			}
		});

		newEmail.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				if (newEmail_confirm.getText().toString().length() > 0) {
					if (newEmail.getText().toString().equals(newEmail_confirm.getText().toString())) {
						newEmail.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
						newEmail_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
					} else {
						newEmail.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
						newEmail_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
					}
				}
			}
		});



		// Uses the same paired-watcher scheme as the email fields, applied to the new password and
		// its confirmation.
		newPassword_confirm.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				if (newPassword.getText().toString().equals(newPassword_confirm.getText().toString())) {
					newPassword.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
					newPassword_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
				} else {
					newPassword.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
					newPassword_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
				}
			}
		});

		newPassword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				if (newPassword_confirm.getText().toString().length() > 0) {
					if (newPassword.getText().toString().equals(newPassword_confirm.getText().toString())) {
						newPassword.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
						newPassword_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
					} else {
						newPassword.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
						newPassword_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
					}
				}
			}
		});


		// Uses the same paired-watcher scheme again for the PIN. The watchers only change colours;
		// checkForm is what actually blocks a save.
		newPin_confirm.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (newPin.getText().toString().equals(newPin_confirm.getText().toString())) {
					newPin.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
					newPin_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
				} else {
					newPin.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
					newPin_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
				}
			}
		});

		newPin.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				if (newPin_confirm.getText().toString().length() > 0) {
					if (newPin.getText().toString().equals(newPin_confirm.getText().toString())) {
						newPin.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
						newPin_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
					} else {
						newPin.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
						newPin_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
					}
				}
			}
		});

		SaveButton = (Button) rootView
				.findViewById(R.id.EditLoginInfoSaveButton);
		// Any click goes through SaveFunction, so validation always runs before the password
		// dialog can appear.
		SaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SaveFunction();

			}
		});

		return rootView;
	}	

	/**
	 * Nothing is sent unless checkForm returns true. When it fails, checkForm has already shown
	 * the toast, and no dialog opens.
	 */
	public void SaveFunction() {
		
		if (checkForm()) {

			// Fills the reused dialog with string resources for its title, body, input hint and
			// button labels. The body shows an input field where the current password is typed.
			alertbox.setCustomDialogFields(getResources().getString(R.string.alertTitle),
					getResources().getString(R.string.alertBodyLoginHeading), null, true, getResources().getString(R.string.alertEditTextHint),
					null, null, null, null, false, null, null,
					null, getResources().getString(R.string.alertCancel), getResources().getString(R.string.alertSave),
					getResources().getString(R.string.alertForgotPassword), null);
			// Sets the bottom link listener: its right action only dismisses the dialog, and its
			// left action starts the forgot-password screen.
			alertbox.setCustomDialogFragmentBottomLinkListener(new CustomDialogFragment.CustomDialogFragmentListener() {
				@Override
				public void onDialogRightPositiveClick(DialogFragment dialog) {

					dialog.dismiss();
				}


				@Override
				public void onDialogLeftNegativeClick(DialogFragment dialog) {

					EditLoginInfoFragment.this.forgotPassword();
				}
			});
			alertbox.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener() {
				@Override
				public void onDialogRightPositiveClick(DialogFragment dialog) {

					// The input is looked up on every click, because the dialog's view exists only
					// while it is shown.
					password = (EditTextCustomFont) alertbox.getDialog()
							.findViewById(R.id.custom_dialog_body_et);

					if (!password.getText().toString().equals("")
							&& password.getText().toString() != null) {
						// Requires at least 6 characters in the current password. A shorter entry
						// shows a toast and leaves the dialog open for another try.
						if (password.getText().toString().length() < 6) {
							CustomToast.toastNow(
									GlobalLibraryValues.getAppContext(),
									getResources().getString(
											R.string.passwordEditTextAlertMinLength),
									true);
						} else {

							// Each optional field sent as an empty string becomes null, so an
							// untouched field is passed as null. The current login password is
							// always passed as typed.
							String email = newEmail.getText().toString();
							if (email.isEmpty()) {
								email = null;
							}
							String loginpassword = password.getText()
									.toString();
							String lnewpassword = newPassword.getText()
									.toString();
							if (lnewpassword.isEmpty()) {
								lnewpassword = null;
							}
							String lsecuritypin = newPin.getText()
									.toString();
							if (lsecuritypin.isEmpty()) {
								lsecuritypin = null;
							}
							// A question id is chosen only when an answer was typed. It is taken
							// from the list at the spinner's selected position, which relies on
							// setQuestions having built the adapter in list order.
							String lsecurityquesid = securityAnswer.getText().toString().isEmpty() ? null
									: securityQuestionList.getSecurityQuestions().get(securityQues_spinner.getSelectedItemPosition()).getSecurityQuestionId();
							String lsecurityans = securityAnswer.getText()
									.toString();
							// Without an answer, both the answer and the question id are sent as
							// null.
							if (lsecurityans.isEmpty()) {
								lsecurityans = null;
								lsecurityquesid =null;

							}

							((ContactInfoProfileActivity) getActivity()).performEditLoginInformationRequest(email, loginpassword, lnewpassword, lsecuritypin, lsecurityquesid, lsecurityans);

							// The dialog closes only after the request has been handed to the
							// activity; both failure paths above keep it open.
							alertbox.dismiss();

						}

					} else {
						CustomToast.toastNow(
								GlobalLibraryValues.getAppContext(),
								getResources().getString(
										R.string.passwordEditTextAlertBoxEmpty),
								true);
					}
				}
				@Override
				public void onDialogLeftNegativeClick(DialogFragment dialog) {

					// The dialog's left action simply closes it, and nothing is sent.
					alertbox.dismiss();
				}
			});

			// Showing the dialog through the child fragment manager ties its lifecycle to this
			// fragment.
			alertbox.show(getChildFragmentManager(), null);
		}
	}

	/**
	 * Opens the password reset screen and passes the host activity's class name under
	 * "PARENT_CLASS".
	 */
	private void forgotPassword() {

		Intent intent = new Intent(getActivity().getApplicationContext(),
				PasswordResetActivity.class);
		intent.putExtra("PARENT_CLASS", getActivity().getClass().getName());
		startActivity(intent);

	}

	boolean checkEmailCorrect(String Email) {

		String pttn = "^.+@.+\\..+$";
		Pattern p = Pattern.compile(pttn);
		Matcher m = p.matcher(Email);
		return m.matches();
	}

	public void ToastMessage(String message) {
		CustomToast.toastNow(getActivity().getApplicationContext(),
				message, true);
	}

	public boolean checkForm() { // Validation of Form Before Saving
		boolean validated = false;
		// A blank new email is allowed, because it means "leave unchanged"; only non-blank text is
		// format-checked.
		if ((!newEmail.getText().toString().isEmpty())
				&& (!checkEmailCorrect(newEmail.getText().toString()))) {
			ToastMessage(getResources().getString(
					R.string.emailverification_toast));
		} else if (!newEmail.getText().toString().equals(newEmail_confirm.getText().toString())
				&& !newEmail.getText().toString().isEmpty()) {
			ToastMessage(getResources().getString(
					R.string.emailnotequalconfirm_toast));

		} else if (!newEmail_confirm.getText().toString().isEmpty()
				&& newEmail.getText().toString().isEmpty()) {
			ToastMessage(getResources().getString(
					R.string.email_password_pin_validation_toast));
		} else if (!newPassword.getText().toString().equals(newPassword_confirm.getText().toString())
				&& !newPassword.getText().toString().isEmpty()) {
			ToastMessage(getResources().getString(R.string.pwdnotequalconfirm_toast));

		} else if (!newPassword.getText().toString().isEmpty()
				&& newPassword.getText().toString().trim().length() < 6) {
			newPassword.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
			ToastMessage(getResources().getString(R.string.newpwd_fulllength));
		} else if (!newPassword_confirm.getText().toString().isEmpty()
				&& newPassword_confirm.getText().toString().trim().length() < 6) {
			newPassword_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
			ToastMessage(getResources().getString(R.string.newpwd_fulllength));
		} else if (!newPassword_confirm.getText().toString().isEmpty()
				&& newPassword.getText().toString().isEmpty()) {
			ToastMessage(getResources().getString(
					R.string.email_password_pin_validation_toast));
		} else if (!newPin.getText().toString().equals(newPin_confirm.getText().toString())
				&& !newPin.getText().toString().isEmpty()) {
			ToastMessage(getResources().getString(R.string.pinnotequalconfirm_toast));

		} else if (!newPin.getText().toString().isEmpty()
				&& newPin.getText().toString().trim().length() < 4) {
			newPin.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
			ToastMessage(getResources().getString(R.string.newpin_fulllength));
		} else if (!newPin_confirm.getText().toString().isEmpty()
				&& newPin_confirm.getText().toString().trim().length() < 4) {
			newPin_confirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_Error));
			ToastMessage(getResources().getString(R.string.newpin_fulllength));
		}  else if (!newPin_confirm.getText().toString().isEmpty()
				&& newPin.getText().toString().isEmpty()) {
			ToastMessage(getResources().getString(
					R.string.email_password_pin_validation_toast));
		} else if (newEmail.getText().toString().isEmpty()
				&& newEmail_confirm.getText().toString().isEmpty()
				&& newPassword.getText().toString().isEmpty()
				&& newPassword_confirm.getText().toString().isEmpty()
				&& newPin.getText().toString().isEmpty()
				&& newPin_confirm.getText().toString().isEmpty()
				&& securityAnswer.getText().toString().isEmpty()) {
			ToastMessage(getResources().getString(R.string.allempty_toast));
		} else {
			validated = true;
		}

		return validated;
	}
}
