/*
 * Builds the login screen hosted by LoginPopupActivity: username and password entry, a Facebook
 * login button, keep-logged-in and fingerprint check boxes, and links to password reset, account
 * recovery and account creation. onCreateView reads the flags that newInstance puts in the
 * arguments, so the fragment must be created with those arguments before its view is built. It
 * then wires each control, and most actions call into the host activity, which is cast to
 * LoginPopupActivity without a check. Settings live in the static CommonUIGlobalValues and
 * GlobalLibraryValues: the check boxes write them, and onResume reads them to refill the username.
 * A Facebook login stores the token, fetches profile fields asynchronously into a bundle, and asks
 * the activity to check link status.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.AccountRecoveryNumberActivity;
import com.selnonia.generic.myaccountcommonui.activity.CreateNewAccountActivity;
import com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity;
import com.selnonia.generic.myaccountcommonui.activity.PasswordResetActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginSelectionPopupFragment extends Fragment {

    private EditText etUsername;
    private EditText etUserPassword;
    private View view;
    /**
     * Layout flags copied from the arguments in onCreateView. Full screen hides the cancel button.
     * Full screen or short form shows the create-account button instead of the text link.
     * Hide-create shows neither.
     */
    private boolean isFullScreen;
    private boolean isShortForm;
    private boolean isHideCreate;
    private Button exitLoginBtn;
    private Context context;
    /**
     * Passed unchanged to CreateNewAccountActivity in the short-form create flow.
     */
    private Bundle detBundle;
    private CheckBox saveLogin;
    private CheckBox showPwd;
    private CheckBox saveTouchId_chk;
    private String SIMPLETAG = getClass().getSimpleName();
    private LoginButton Login_Fb_Btn;
    /**
     * Profile fields gathered from the Graph response; replaced with a fresh bundle for each
     * response before being stored globally.
     */
    private Bundle prof_bundle = new Bundle();

    /**
     * Builds a new fragment rather than configuring this one. onCreateView reads these same keys
     * from getArguments(), so a fragment created without this method has no arguments to read.
     */
    public LoginSelectionPopupFragment newInstance(boolean isFullScreen, boolean isShortForm, boolean isHideCreate, Bundle detbundle) {
        LoginSelectionPopupFragment fragment = new LoginSelectionPopupFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_FULL_SCREEN", isFullScreen);
        args.putBoolean("IS_SHORT_FORM", isShortForm);
        args.putBoolean("IS_HIDE_CREATE", isHideCreate);
        args.putBundle("DETS_BUNDLE", detbundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        isFullScreen = args.getBoolean("IS_FULL_SCREEN");
        isShortForm = args.getBoolean("IS_SHORT_FORM");
        isHideCreate = args.getBoolean("IS_HIDE_CREATE");
        detBundle = args.getBundle("DETS_BUNDLE");

        context = getActivity();
        view = inflater.inflate(R.layout.fragment_loginselection_popup, container, false);
        etUsername = (EditText) view.findViewById(R.id.et_new_login_username);

        // Prefills the stored username only when it differs from the value of
        // getDefaultUserNameCheck; onResume repeats the same check.
        if (!CommonUIGlobalValues.getUserName().equals(CommonUIGlobalValues.getDefaultUserNameCheck()))
            etUsername.setText(CommonUIGlobalValues.getUserName());

        etUserPassword = (EditText) view.findViewById(R.id.et_new_login_password);

        ImageView fingerprint_icon = (ImageView) view.findViewById(R.id.fingerprint_icon);

        Button loginUsernameBtn = (Button) view.findViewById(R.id.login_username_btn);
        loginUsernameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Special credentials show the channel id and copy it to the clipboard
                if (etUsername.getText().toString().trim().equals("qa.user@login.example") && etUserPassword.getText().toString().trim().equals("123456")) {
                    // The dialog is built with the channel id and an OK label. The fields are
                    // cleared before it appears, and its positive button clears them again.
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90104, GlobalLibraryValues.getChannelId(), null, getResources().getString(R.string.ok));
                    ClipboardManager myClipboard;
                    myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip;
                    String text = GlobalLibraryValues.getChannelId();
                    myClip = ClipData.newPlainText("text", text);
                    myClipboard.setPrimaryClip(myClip);

                    etUsername.setText("");
                    etUserPassword.setText("");
                    errorDialog.setCustomDialogFragmentListener(ChannelIdDisplay);
                    errorDialog.show(getFragmentManager(), "OK");
                } else {
                    ((LoginPopupActivity) getActivity()).TFAccountLogin(etUsername.getText().toString().trim(), etUserPassword.getText().toString(), false);
                    etUserPassword.setText("");
                }
            }
        });

        exitLoginBtn = (Button) view.findViewById(R.id.cancel_login_btn);
        if (isFullScreen) {
            exitLoginBtn.setVisibility(View.GONE);
        }

        exitLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops pending fingerprint listening only when touch login is enabled and the
                // activity holds a cancellation signal. It then returns result code 13 with no
                // data to the caller and closes the activity.
                if (CommonUIGlobalValues.getIsTouchEnable())
                    if (((LoginPopupActivity) getActivity()).mCancellationSignal != null)
                        ((LoginPopupActivity) getActivity()).mCancellationSignal.cancel();

                getActivity().setResult(13, null);
                getActivity().finish();
            }
        });

        //add onClick for Password Reset
        TextView forgotPassword = (TextView) view.findViewById(R.id.et_forgot_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens password reset on top of this activity, passing the host class name as
                // PARENT_CLASS; the login activity stays open underneath.
                Intent intent = new Intent(getActivity().getApplicationContext(), PasswordResetActivity.class);
                intent.putExtra("PARENT_CLASS", getActivity().getClass().getName());
                startActivity(intent);
            }
        });

        //add onClick for Email forgot/Recover
        TextView forgotEmail = (TextView) view.findViewById(R.id.et_forgot_email);
        forgotEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike password reset, this flow finishes the login activity after starting
                // recovery, so pressing back does not return here.
                Intent intent = new Intent(getActivity().getApplicationContext(), AccountRecoveryNumberActivity.class);
                intent.putExtra("PARENT_CLASS", getActivity().getClass().getName());
                intent.putExtra("Title", getResources().getString(R.string.email_reset_title));
                startActivity(intent);
                getActivity().finish();
            }
        });


        // Create-account entry points appear only when not hidden, as a button layout in full
        // screen or short form and as a text link otherwise.
        if (!isHideCreate) {
            if (isFullScreen || isShortForm) {

                LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.create_account_button_layout);
                buttonLayout.setVisibility(View.VISIBLE);

                Button createAccountButton = (Button) view.findViewById(R.id.create_account_button);

                createAccountButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Short form starts account creation for a result through the activity
                        // with request code 7, so the result goes to the activity's
                        // onActivityResult, not this fragment. The details bundle is forwarded as
                        // given.
                        if (isShortForm) {
                            Intent intent = new Intent(context, CreateNewAccountActivity.class);
                            intent.putExtra("Details Bundle", detBundle);
                            intent.putExtra("Retrun_result", true);
                            intent.putExtra("Create_Account_Short_Form", true);
                            getActivity().startActivityForResult(intent, 7);
                        } else {
                            // Full screen without short form reuses the recovery screen with the
                            // create-account title, like the text link below.
                            Intent intent = new Intent(getActivity().getApplicationContext(), AccountRecoveryNumberActivity.class);
                            intent.putExtra("PARENT_CLASS", getActivity().getClass().getName());
                            intent.putExtra("Title", getResources().getString(R.string.create_account_title));
                            startActivity(intent);
                        }
                    }
                });

            } else {
                RelativeLayout createAccountTextLayout = (RelativeLayout) view.findViewById(R.id.create_account_text_layout);
                createAccountTextLayout.setVisibility(View.VISIBLE);

                TextView createAccountText = (TextView) view.findViewById(R.id.create_account_text);

                createAccountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), AccountRecoveryNumberActivity.class);
                        intent.putExtra("PARENT_CLASS", getActivity().getClass().getName());
                        intent.putExtra("Title", getResources().getString(R.string.create_account_title));
                        startActivity(intent);
                    }
                });
            }
        }

        saveLogin = (CheckBox) view.findViewById(R.id.login_save_chk);
        saveLogin.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),
                getResources().getString(R.string.customdialog_regular_font)));

        // The saved state is applied before the listener is attached, so restoring a checked box
        // does not open the warning dialog.
        if (CommonUIGlobalValues.isKeepLoggedIn())
            saveLogin.setChecked(true);

        saveLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking sets the flag at once and then asks for confirmation. The dialog's
                // cancel choice reverts both the flag and the box, and the unchecked event that
                // follows sets the flag false again.
                if (isChecked) {
                    CommonUIGlobalValues.setIsKeepLoggedIn(true);
                    showLoginWarningDialog();
                } else
                    CommonUIGlobalValues.setIsKeepLoggedIn(false);
            }
        });


        //Facebook Login
        Login_Fb_Btn = (LoginButton) view.findViewById(R.id.login_fb_button);
        // Only the email read permission is requested. The login result reaches callback only
        // through the activity's callbackManager, so the activity must forward its activity
        // results to it.
        Login_Fb_Btn.setReadPermissions(Arrays.asList("email"));
        Login_Fb_Btn.registerCallback(((LoginPopupActivity) getActivity()).callbackManager, callback);

        /*
        Toggle Password Text
         */
        showPwd = (CheckBox) view.findViewById(R.id.shw_pwd_chk);

        showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null transformation shows the password as plain text; unchecking restores
                // masking with a new PasswordTransformationMethod.
                if (isChecked)
                    etUserPassword.setTransformationMethod(null);
                else
                    etUserPassword.setTransformationMethod(new PasswordTransformationMethod());
            }
        });


        saveTouchId_chk = (CheckBox) view.findViewById(R.id.touchid_chk);

        // Made visible only when the activity reports fingerprint hardware; otherwise the box
        // keeps its layout visibility.
        if (((LoginPopupActivity) getActivity()).checkTouchHardware())
            saveTouchId_chk.setVisibility(View.VISIBLE);

        // The box label and the icon follow the stored touch setting. When it is off, any pending
        // fingerprint listening in the activity is cancelled.
        if (CommonUIGlobalValues.getIsTouchEnable()) {
            saveTouchId_chk.setText(getResources().getString(R.string.disable_touchid_upon_login));
            fingerprint_icon.setVisibility(View.VISIBLE);
        } else {
            if (((LoginPopupActivity) getActivity()).mCancellationSignal != null)
                ((LoginPopupActivity) getActivity()).mCancellationSignal.cancel();
            saveTouchId_chk.setText(getResources().getString(R.string.enable_touchid_upon_login));
            fingerprint_icon.setVisibility(View.GONE);
        }

        saveTouchId_chk.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),
                getResources().getString(R.string.customdialog_regular_font)));

        saveTouchId_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking acts; unchecking is ignored. The flag records the requested
                // direction: false to disable an enabled touch login, true to enable it. The toast
                // asks for a manual login to apply it. With no enrolled fingerprints the box is
                // unchecked again, which fires this listener with false and so does nothing.
                if (isChecked) {
                    if (CommonUIGlobalValues.getIsTouchEnable()) {
                        CommonUIGlobalValues.setcheckFingerprintEnableInitially(false);
                        CustomToast.toastNow(getActivity(), "Please Login manually to Disable TouchId", true);
                    } else {
                        if (((LoginPopupActivity) getActivity()).checkUserHasFingerprintsEnrolled()) {
                            CommonUIGlobalValues.setcheckFingerprintEnableInitially(true);
                            CustomToast.toastNow(getActivity(), "Please Login manually to Enable TouchId", true);
                        } else
                            saveTouchId_chk.setChecked(false);
                    }
                }
            }
        });


        //Hide the facebook button
        if (!CommonUIGlobalValues.isFacebook()) {
            // When Facebook login is off, both the button and its label are hidden, though the
            // callback above is still registered.
            Login_Fb_Btn.setVisibility(View.GONE);
            view.findViewById(R.id.login_fb_text).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Asks the user to confirm keep-logged-in; CheckBoxDialogListener applies the choice.
     */
    private void showLoginWarningDialog() {
        GenericErrorDialogFragment warningDialog = new GenericErrorDialogFragment(90100, null, getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok));
        warningDialog.setCustomDialogFragmentListener(CheckBoxDialogListener);
        warningDialog.show(getFragmentManager(), null);
        warningDialog.setCancelable(false); //does not allow user to hit back buttons to escape the dialog box
    }

    /**
     * The left button undoes the check by clearing the flag and unchecking the box; the right
     * button keeps both as they are.
     */
    private CustomDialogFragment.CustomDialogFragmentListener CheckBoxDialogListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog) {
            CommonUIGlobalValues.setIsKeepLoggedIn(false);
            dialog.dismiss();
            saveLogin.setChecked(false);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            CommonUIGlobalValues.setIsKeepLoggedIn(true);
            dialog.dismiss();
        }
    };

    /**
     * Both buttons dismiss the dialog; the right one also clears the credential fields, which the
     * click handler has already cleared once.
     */
    private CustomDialogFragment.CustomDialogFragmentListener ChannelIdDisplay = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            etUsername.setText("");
            etUserPassword.setText("");
            dialog.dismiss();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Order matters here. A temporary username is applied first and then reset, but a stored
        // username that differs from the default check overrides it. For example, temp "user1" and
        // stored "user2" leave "user2" in the field.
        if (!TextUtils.isEmpty(GlobalLibraryValues.getTempUsername()))
            etUsername.setText(GlobalLibraryValues.getTempUsername());
        GlobalLibraryValues.setTempUsername(""); //reset back to blank, so it doesn't appear every time.
        if (!CommonUIGlobalValues.getUserName().equals(CommonUIGlobalValues.getDefaultUserNameCheck()))
            etUsername.setText(CommonUIGlobalValues.getUserName());

    }

    /*
Facebook CallBack
 */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            AccessToken accessToken = loginResult.getAccessToken();
            // The token string is stored globally before the profile request, so it is kept even
            // if that request fails.
            GlobalOauthValues.setAuthTokenFB(accessToken.getToken().toString());

            // The Graph callback runs later, after onSuccess has returned. It reads the response's
            // JSON object, not the object argument.
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {

                    prof_bundle = new Bundle();
                    if (response != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = response.getJSONObject();
                            JSONArray nameArray = jsonObject.names();

                            // Values come back in the order of nameArray, so index i pairs each
                            // key with its value; for names [id, email] the loop sees id first,
                            // then email. An empty object has no names, and the failure that
                            // follows is caught like any other, leaving only the keys copied so
                            // far.
                            JSONArray valArray = jsonObject.toJSONArray(nameArray);

                            // Only six keys are copied; name, link, locale and age_range are
                            // requested but dropped. prof_bundle is rebuilt for each response, so a
                            // key missing from this response stays unset.
                            for (int i = 0; i < valArray.length(); i++) {

                                String key = nameArray.getString(i);
                                String value = valArray.getString(i);
                                if (key.equalsIgnoreCase("first_name")) {
                                    prof_bundle.putString("first_name", value);
                                } else if (key.equalsIgnoreCase("last_name")) {
                                    prof_bundle.putString("last_name", value);
                                } else if (key.equalsIgnoreCase("email")) {
                                    prof_bundle.putString("email", value);
                                } else if (key.equalsIgnoreCase("id")) {
                                    prof_bundle.putString("id", value);
                                } else if (key.equalsIgnoreCase("token_for_business")) {
                                    prof_bundle.putString("token_for_business", value);
                                } else if (key.equalsIgnoreCase("gender")) {
                                    prof_bundle.putString("gender", value);
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                    // Runs even when the response is null or parsing failed, so the stored bundle
                    // may be empty.
                    CommonUIGlobalValues.setProfileBundle(prof_bundle);
                }
            });
            Bundle parameters = new Bundle();
            // The requested field names are sent as one comma-separated string.
            parameters.putString("fields",
                    "id, token_for_business, name, first_name, last_name, link, gender, locale, age_range, email");
            request.setParameters(parameters);
            // executeAsync returns at once, so the link status check that follows starts before
            // the profile bundle is stored.
            request.executeAsync();

            ((LoginPopupActivity) getActivity()).performCheckLinkStatusRequest();
        }

        // Cancelling the Facebook login leaves the screen unchanged and stores nothing beyond what
        // earlier logins stored.
        @Override
        public void onCancel() {

        }

        // Facebook login errors are dropped without any message to the user.
        @Override
        public void onError(FacebookException error) {
        }
    };

}
