/*
 * Lets the user pick one of two email addresses passed in the arguments under "email" and
 * "tf_email". A shared checkbox listener keeps at most one box checked and records the chosen
 * address. Continue sends the account id, the chosen email and the "tf_pwd" argument to the
 * hosting LoginPopupActivity. If neither box is checked, it shows a toast instead.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;

public class LoggedInPickEmailPopupFragment extends Fragment {

	CheckBox cb_tf_email, cb_fb_email;
	/**
	 * This stays at the last checked box's address even after that box is unchecked. Continue only
	 * uses it while some box is checked.
	 */
	String selected_email="";
	Bundle profile_data;
	Button continueButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_loginfbpickemail_popup, container, false);

		cb_fb_email = (CheckBox)view.findViewById(R.id.cb_fb_email);
		cb_tf_email = (CheckBox)view.findViewById(R.id.cb_tf_email);
		continueButton = (Button)view.findViewById(R.id.continue_button);

		// Arguments are required; a null bundle would fail on the next lines.
		profile_data = getArguments();

		// The two leading spaces pad the text away from the checkbox mark.
		cb_fb_email.setText("  "+profile_data.getString("email"));
		cb_tf_email.setText("  "+profile_data.getString("tf_email"));

		cb_fb_email.setOnCheckedChangeListener(new PickEmailCB_ChangeListener());
		cb_tf_email.setOnCheckedChangeListener(new PickEmailCB_ChangeListener());


		continueButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				if(cb_fb_email.isChecked() || cb_tf_email.isChecked()){
					((LoginPopupActivity)getActivity()).performUpdateEmailRequest(GlobalOauthValues.getAccountId(),
							selected_email, profile_data.getString("tf_pwd"));
				}
				else{
					CustomToast.toastNow(getActivity(), "Please choose an email", true);
				}
			}
		});

		return view;
	}

	class PickEmailCB_ChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Unchecking is ignored. Calling setChecked(false) on the other box fires this
			// listener with false, so it does not loop.
			if(isChecked){
				if(buttonView == cb_fb_email){
					selected_email = profile_data.getString("email");
					cb_tf_email.setChecked(false);
				}
				if(buttonView == cb_tf_email){
					selected_email = profile_data.getString("tf_email");
					cb_fb_email.setChecked(false);
				}
			}
		}

	}
}
