/*
 * Login popup screen. It pre-fills the username from global values and forwards the typed
 * credentials to the hosting LoginPopupActivity. It also routes the user to password reset or to
 * account recovery. The "forgot email" and "create account" actions share createAccount and differ
 * only in the title they pass. The fragment must be hosted by LoginPopupActivity, because the
 * login handler casts getActivity() to that type.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.AccountRecoveryNumberActivity;
import com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity;
import com.selnonia.generic.myaccountcommonui.activity.PasswordResetActivity;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

public class LoggedInFacebookPopupFragment extends Fragment {

	private EditText etUsername, etUserPassword ;
	protected static final String TAG = "LoggedInFacebook";
	private Button tr_login_button;
	private TextView forgotEmail;
	private TextView forgotPassword;
	private Button create_acct_button;
	/**
	 * Only the forgot-email handler sets this flag, and nothing clears it. createAccount finishes
	 * the host right after reading it.
	 */
	private boolean emailReset = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_loggedinfacebook_popup, container, false);

		create_acct_button = (Button) rootView.findViewById(R.id.create_acct_button);
		forgotEmail = (TextView) rootView.findViewById(R.id.et_forgot_email);
		forgotPassword = (TextView) rootView.findViewById(R.id.et_forgot_password);
		etUsername = ((EditText)rootView.findViewById(R.id.et_new_login_username));
		// The stored name is shown only when it differs from the default-check value, which marks
		// "no name stored". getUserName() must not return null here.
		if(!CommonUIGlobalValues.getUserName().equals(CommonUIGlobalValues.getDefaultUserNameCheck())){
			etUsername.setText(CommonUIGlobalValues.getUserName());
		}
		etUserPassword = ((EditText) rootView.findViewById(R.id.et_new_login_password));
		tr_login_button = (Button) rootView.findViewById(R.id.login_username_btn);


		forgotPassword.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent passwordReset = new Intent(LoggedInFacebookPopupFragment.this.getActivity().getApplicationContext(),PasswordResetActivity.class);
				// PARENT_CLASS passes the host activity's class name to the started activity.
				passwordReset.putExtra("PARENT_CLASS", LoggedInFacebookPopupFragment.this.getActivity().getClass().getName());
				startActivity(passwordReset);
			}
		});

		forgotEmail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				emailReset = true;
				createAccount();
			}
		});


		create_acct_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createAccount();
			}
		});

		// The username is trimmed but the password is passed exactly as typed. The third argument
		// is always true from this screen.
		tr_login_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LoginPopupActivity) getActivity()).TFAccountLogin(etUsername.getText().toString().trim(), etUserPassword.getText().toString(), true);
			}
		});

		return rootView;
	}

	/**
	 * The opened screen receives the host class name and a title chosen by emailReset. The title
	 * is the email-reset one after "forgot email" and the create-account one otherwise. The host
	 * activity then finishes, so this popup does not stay on the back stack.
	 */
	private void createAccount(){
		Intent intent = new Intent(LoggedInFacebookPopupFragment.this.getActivity().getApplicationContext(), AccountRecoveryNumberActivity.class);
		intent.putExtra("PARENT_CLASS", LoggedInFacebookPopupFragment.this.getActivity().getClass().getName());
		if(emailReset) {
			intent.putExtra("Title", getResources().getString(R.string.email_reset_title));
		} else {
			intent.putExtra("Title", getResources().getString(R.string.create_account_title));
		}
		startActivity(intent);
		getActivity().finish();
	}
}
