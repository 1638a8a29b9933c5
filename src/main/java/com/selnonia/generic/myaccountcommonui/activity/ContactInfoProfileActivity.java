/*
 * Runs the profile screen. onCreate requests the customer profile for the account in
 * GlobalOauthValues, and ProfileRequestListener stores the parsed result in profileInfo and puts a
 * ProfileFragment into R.id.container. The public perform methods send contact or login edits.
 * When the reply has a SUCCESS status, their listeners fetch the profile again and, unless the
 * stored user name equals the default check value, request a new OAuth token with the submitted
 * password. performSecurityQuestionRequest goes through the spice cache and passes the list to the
 * EditLoginInfoFragment in the container. Failures are shown as GenericErrorDialogFragment
 * instances whose listener decides between going home, finishing, retrying the save or logging
 * off.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.fragment.EditContactInfoFragment;
import com.selnonia.generic.myaccountcommonui.fragment.EditLoginInfoFragment;
import com.selnonia.generic.myaccountcommonui.fragment.ProfileFragment;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCustomerProfile;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseSecurityQuestionList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.ContactInformationRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.LoginInformationRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.OauthTokenRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.ProfileRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.SecurityQuestionsRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class ContactInfoProfileActivity extends BaseUIActivity
        implements ExpandableListView.OnChildClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built from the runtime class, so a subclass instance logs under the subclass name; used by
     * the OAuth request and the Google API connection callbacks.
     */
    private final String TAG = getClass().getName();
    /**
     * These three tags are the strings that onBackPressed and errorPasswordInvalidListener match
     * against, so fragments must be added to the container under exactly these values for those
     * branches to fire.
     */
    public static final String EditContactInfoFragmentTAG = "EditContactInfoFragment";
    public static final String EditLoginInfoFragmentTAG = "EditLoginInfoFragment";
    /**
     * Used when ProfileRequestListener replaces the container contents, which is what lets
     * onBackPressed find the profile fragment later.
     */
    public static final String ProfileFragmentTAG = "ProfileFragment";

    /**
     * Filled by ProfileRequestListener on a successful reply, and written to and read back from
     * the instance state under "savedProfile". It is public, so code outside this class can read
     * it directly.
     */
    public ResponseCustomerProfile.ProfileInformation profileInfo;
    /**
     * onCreate sets this to a new empty list. SecurityQuestionsListener writes fetched questions
     * to the fragment's own field, not to this one.
     */
    public ResponseSecurityQuestionList.SecurityQuestionList securityQuestionList;
    /**
     * Each dialog serves one request kind: pd1 the profile fetch, pd2 the contact edit, pd3 the
     * login edit and pd4 the security questions. Each perform method starts a new dialog and
     * overwrites the field, and the matching listener stops whatever the field holds when it is
     * called back.
     */
    CustomProgressDialog pd1, pd2, pd3, pd4;

    String callingActivity;
    Bundle extras;
    String parentClass;
    /**
     * Stays null on API levels up to KitKat, because onCreate only builds it above that level;
     * deleteCredentials passes it to the credentials API.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Used for profile-load failures and for a successful credential delete. The left button
     * leaves for the home screen, and the right button only closes the dialog.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, HomeActivity.class);
            // With CLEAR_TOP, if HomeActivity already exists in the task, the activities above it
            // (this one included) are finished and that instance is brought forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * Used for failures of the edit requests and the security-question fetch. The left button
     * finishes this activity, and the right button only closes the dialog.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorProfileEditListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            finish();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * Attached only to response code 11001 from the two edit listeners, where the dialog's second
     * button reads "retry".
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorPasswordInvalidListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // Starts a new instance of this activity, whose onCreate requests the profile again
            // from scratch.
            Intent intent = new Intent(context, ContactInfoProfileActivity.class); //reload the page
                startActivity(intent);
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
             // Retry repeats the save through the fragment currently in the container, so the user
             // does not have to re-enter the form.
             FragmentManager fm = getSupportFragmentManager();
             Fragment fragment = fm.findFragmentById(R.id.container);
             // Any fragment whose tag is not EditContactInfoFragmentTAG is cast to
             // EditLoginInfoFragment. The dialog is therefore expected to appear only while one of
             // the two edit fragments is in the container.
             if(fragment.getTag().equals(EditContactInfoFragmentTAG))
                 ((EditContactInfoFragment)fragment).SaveFunction();
             else
                 ((EditLoginInfoFragment)fragment).SaveFunction();
            // The dialog is dismissed only after SaveFunction has returned.
            dialogFrag.dismiss();
        }
    };

    /**
     * Attached to response code 10200 from the edit and profile listeners.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorLogoffListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            // The smart-lock flag in CommonUIGlobalValues is cleared before logoff() runs, so the
            // flag is already false by the time logoff executes.
            CommonUIGlobalValues.setSmartLockEnable(false);
            logoff();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * Order matters here. The saved profile is restored first, then the layout and toolbar are
     * set, then the optional Google API client is built. A profile request is sent on every
     * creation, including after a restore, so a successful reply replaces the restored value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on a first launch and non-null when the system recreates the
        // activity, for example after rotation.
        if (savedInstanceState != null) {
            profileInfo = savedInstanceState.getParcelable("savedProfile");
        }

        setContentView(R.layout.activity_empty_toolbar);
        setActionBarToolBar(getResources().getString(R.string.profile));

        // KITKAT is API 19, so only API 20 and above get a client. Older devices keep
        // mGoogleApiClient null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // enableAutoManage(this, this) connects and disconnects the client with this
            // activity's lifecycle and sends unresolved connection failures to onConnectionFailed
            // below.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
        }

        securityQuestionList = new ResponseSecurityQuestionList.SecurityQuestionList();
        performProfileRequest(GlobalOauthValues.getAccountId());

    }

    /**
     * Only request code 1 is forwarded to onActivityResultR02, together with the result code and
     * data. Other codes only reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1)
            onActivityResultR02(resultCode,data);
    }

    /**
     * Public wrapper around setActionBarToolBar, so callers outside this class can change the
     * toolbar title.
     */
    public void setActionBarTitle(String title) {
        setActionBarToolBar(title);
    }

    /**
     * Edit fragments are popped off the back stack at once, and the profile fragment leads to
     * HomeActivity with CLEAR_TOP. If none of the three fragments is visible, for instance while
     * the first profile load is still running, back does nothing, because super.onBackPressed() is
     * never called.
     */
    @Override
    public void onBackPressed() {
        Fragment profileFragment = getSupportFragmentManager().findFragmentByTag(ProfileFragmentTAG);
        Fragment editContactInfoFragment = getSupportFragmentManager().findFragmentByTag(EditContactInfoFragmentTAG);
        Fragment editLoginInfoFragment = getSupportFragmentManager().findFragmentByTag(EditLoginInfoFragmentTAG);

        if (editContactInfoFragment != null && editContactInfoFragment.isVisible()) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if (editLoginInfoFragment != null && editLoginInfoFragment.isVisible()) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if (profileFragment != null && profileFragment.isVisible()) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Uses the same "savedProfile" key that onCreate reads. A null profileInfo is stored as
        // null and restored as null.
        savedInstanceState.putParcelable("savedProfile", profileInfo);
    }

    /**
     * The edit listeners call this after a successful save so the token matches the possibly
     * changed password. The user name is stored in GlobalLibraryValues before the request is sent,
     * and the request runs with a null listener, so nothing in this class handles its result.
     */
    public void performOauthRO1LoginRequest(String username, String password) {

        tfLogger.add(TAG, "performR01OAuthLoginRequest", "");

        GlobalLibraryValues.setTempUsername(username);
        OauthTokenRequest request = new OauthTokenRequest(username, password, OauthConstants.RO_TOKEN);
        request.setPriority(50);
        // All requests in this class are sent with priority 50 and a null retry policy, so a
        // failed call reaches onRequestFailure without an automatic retry.
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, null);
    }

    /**
     * Called from onCreate and again after each successful edit. pd1 is shown before the request
     * is sent and is stopped in both ProfileRequestListener callbacks.
     */
    private void performProfileRequest(String accountId) {

        tfLogger.add(this.getClass().toString(), "performProfileRequest", "accountId: " + accountId);
        pd1 = new CustomProgressDialog(this, false);
        pd1.startCustomProgressDialog();

        ProfileRequest request = new ProfileRequest(accountId);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new ProfileRequestListener());
    }

    /**
     * The three connection callbacks only log; none of them changes state or retries.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        tfLogger.add(this.getClass().toString(), TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        tfLogger.add(this.getClass().toString(), TAG, "onConnectionSuspended: " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        tfLogger.add(this.getClass().toString(), TAG, "onConnectionFailed: " + connectionResult);
    }

    /**
     * The password argument goes both into the request and into EditContactInformationListener,
     * which reuses it for the follow-up token request after a successful save.
     */
    public void performEditContactInformationRequest(String firstName, String password, String lastName, String dateOfBirth,
                                                     String contactPhonenumber, String address1, String address2, String city,
                                                     String state, String zipcode) {
        tfLogger.add(this.getClass().toString(), "performEditContactInformationRequest", null);
        pd2 = new CustomProgressDialog(this, false);
        pd2.startCustomProgressDialog();

        ContactInformationRequest request = new ContactInformationRequest(GlobalOauthValues.getAccountId(), firstName, password, lastName, dateOfBirth, contactPhonenumber, address1, address2, city, state, zipcode);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new EditContactInformationListener(password));
    }

    /**
     * The request carries both the current and the new password; securityQuestionId and
     * securityAnswer are sent as given.
     */
    public void performEditLoginInformationRequest(String email, String password, String newPassword, String securityPin, String securityQuestionId, String securityAnswer) {
        tfLogger.add(this.getClass().toString(), "performEditLoginInformationRequest", null);
        pd3 = new CustomProgressDialog(this, false);
        pd3.startCustomProgressDialog();

        LoginInformationRequest request = new LoginInformationRequest(GlobalOauthValues.getAccountId(), email, password, newPassword, securityPin, securityQuestionId, securityAnswer);
        request.setPriority(50);
        request.setRetryPolicy(null);
        // The listener receives newPassword when one is given, otherwise password, for the follow-up login.
        MyApplication.getInstance().getSpiceManager().execute(request, new EditLoginInformationListener(newPassword != null && !newPassword.isEmpty() ? newPassword : password));
    }

    /**
     * accountId only appears in the log line, because the request is built without it. The call
     * passes a cache key and RestConstants.SECURITY_QUESTION_CACHE_DURATION, so a cached reply
     * within that window can be served instead of a network call. The same key goes to the
     * listener so it can evict bad replies; this relies on createCacheKey returning the same value
     * on both calls.
     */
    public void performSecurityQuestionRequest(String accountId) {
        pd4 = new CustomProgressDialog(this, false);
        pd4.startCustomProgressDialog();
        tfLogger.add(this.getClass().toString(), "performSecurityQuestionRequest", "accountId: " + accountId);
        SecurityQuestionsRequest request = new SecurityQuestionsRequest();
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), RestConstants.SECURITY_QUESTION_CACHE_DURATION, new SecurityQuestionsListener(request.createCacheKey()));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Start and stop are reported as a pair in onStart and onStop, matching the visible
        // lifetime of the activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Handles the reply to the login-information edit. It keeps the password chosen in
     * performEditLoginInformationRequest (the new one when supplied) for the token request that
     * follows a successful save.
     */
    private class EditLoginInformationListener implements RequestListener<String> {
        private String password;

        public EditLoginInformationListener(String password) {
            this.password = password;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            // pd3 is stopped first on both paths, so the progress dialog never stays on screen
            // behind an error dialog.
            pd3.stopCustomProgressDialog();
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());

            // Codes above -10 show a dialog, and -1 is shown as 90015. For example, -1 becomes
            // 90015 and 404 is shown as 404, while -10 or -12 end here with no dialog.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if(responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;

                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorProfileEditListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }

        }

        @Override
        public void onRequestSuccess(String result) {
            pd3.stopCustomProgressDialog();

            // A null body is treated as an invalid reply and shown with code 90014, the same code
            // the catch block below uses.
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorProfileEditListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra fields added to the reply do not make
                // readValue throw.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    ResponseEmpty responseEmpty = mapper.readValue(result, ResponseEmpty.class);
                    // On SUCCESS the profile is fetched again, so the screen shows the saved
                    // values, and the token is renewed with the stored password.
                    if (responseEmpty.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        performProfileRequest(GlobalOauthValues.getAccountId());
                        // The token request is skipped when the stored user name equals
                        // CommonUIGlobalValues.getDefaultUserNameCheck().
                        if (!CommonUIGlobalValues.getUserName().equals(CommonUIGlobalValues.getDefaultUserNameCheck())) {
                            performOauthRO1LoginRequest(CommonUIGlobalValues.getUserName(), this.password);

                        }

                    } else {
                        // A non-numeric code, such as "abc", makes parseInt throw
                        // NumberFormatException, which the catch below turns into the 90014
                        // dialog.
                        int responseCode = Integer.parseInt(responseEmpty.getStatus().getResponseCode());

                        // Each case only chooses the dialog listener: 11000 and unlisted codes
                        // finish the activity, 11001 offers a retry of the save, and 10200 leads
                        // to logoff. All of them show the server's description text.
                        switch (responseCode) {
                            case 11000:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorProfileEditListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            case 11001:
                                GenericErrorDialogFragment retryErrorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(), getResources().getString(R.string.ok), getResources().getString(R.string.retry));
                                retryErrorDialog.setCustomDialogFragmentListener(errorPasswordInvalidListener);
                                genericErrorDialogCommit(retryErrorDialog, "Error on Response");
                                break;
                            case 10200:
                                GenericErrorDialogFragment logoffDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(), getResources().getString(R.string.ok), null);
                                logoffDialog.setCustomDialogFragmentListener(errorLogoffListener);
                                genericErrorDialogCommit(logoffDialog, "Error on Response");
                                break;
                            default:
                                GenericErrorDialogFragment defaultCase = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(), getResources().getString(R.string.ok), null);
                                defaultCase.setCustomDialogFragmentListener(errorProfileEditListener);
                                genericErrorDialogCommit(defaultCase, "Error on Response");
                        }
                    }
                } catch (Exception e) {
                    // Also reached when the status object is missing, because the chained getters
                    // then throw NullPointerException, and through the 90014 dialog the user sees
                    // the same result as a null body.
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorProfileEditListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");

                    // The exception text is attached to the crash report, and the raw reply is
                    // passed through AESHelper.encrypt before it is logged.
                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);

                }
            }
        }
    }

    /**
     * Handles the reply to the contact-information edit and follows the same path as
     * EditLoginInformationListener, but stops pd2 instead of pd3. It keeps the password given to
     * performEditContactInformationRequest for the follow-up token request.
     */
    private class EditContactInformationListener implements RequestListener<String> {
        private String password;

        public EditContactInformationListener(String password) {
            this.password = password;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            pd2.stopCustomProgressDialog();
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());

            int responseCode = requestFailureExceptionCheck(spiceException);
            // With the same mapping as the login listener, -1 is shown as 90015, and codes of -10
            // or lower show nothing.
            if(responseCode > -10) {

                if (responseCode == -1)
                    responseCode = 90015;

                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorProfileEditListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd2.stopCustomProgressDialog();

            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorProfileEditListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    ResponseEmpty responseEmpty = mapper.readValue(result, ResponseEmpty.class);
                    // On success the profile is reloaded, and the token is renewed unless the user
                    // name is the default check value.
                    if (responseEmpty.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        performProfileRequest(GlobalOauthValues.getAccountId());
                        if (!CommonUIGlobalValues.getUserName().equals(CommonUIGlobalValues.getDefaultUserNameCheck())) {
                            performOauthRO1LoginRequest(CommonUIGlobalValues.getUserName(), password);

                        }

                    } else {
                        int responseCode = Integer.parseInt(responseEmpty.getStatus().getResponseCode());

                        // Same code-to-listener mapping as the login edit: 11001 retries the save
                        // through errorPasswordInvalidListener, and 10200 leads to logoff.
                        switch (responseCode) {
                            case 11000:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorProfileEditListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            case 11001:
                                GenericErrorDialogFragment retryErrorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(), getResources().getString(R.string.ok), getResources().getString(R.string.retry));
                                retryErrorDialog.setCustomDialogFragmentListener(errorPasswordInvalidListener);
                                genericErrorDialogCommit(retryErrorDialog, "Error on Response");
                                break;
                            case 10200:
                                GenericErrorDialogFragment logoffDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(), getResources().getString(R.string.ok), null);
                                logoffDialog.setCustomDialogFragmentListener(errorLogoffListener);
                                genericErrorDialogCommit(logoffDialog, "Error on Response");
                                break;
                            default:
                                GenericErrorDialogFragment defaultCase = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(), getResources().getString(R.string.ok), null);
                                defaultCase.setCustomDialogFragmentListener(errorProfileEditListener);
                                genericErrorDialogCommit(defaultCase, "Error on Response");
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorProfileEditListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");

                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    // The raw reply is passed through AESHelper.encrypt before it reaches the
                    // crash log, as in the other listeners.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Handles the profile fetch. Unlike the edit listeners, its error dialogs use
     * errorHomeListener, so the left button returns to HomeActivity instead of finishing back to
     * whatever screen started this one.
     */
    private class ProfileRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            pd1.stopCustomProgressDialog();
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());

            int responseCode = requestFailureExceptionCheck(spiceException);
            // Here too, -1 becomes 90015, and any code of -10 or lower leaves the screen without a
            // dialog.
            if(responseCode > -10) {

                if (responseCode == -1)
                    responseCode = 90015;

                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd1.stopCustomProgressDialog();

            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorHomeListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    ResponseCustomerProfile responseProfileInfo = mapper.readValue(result, ResponseCustomerProfile.class);
                    // The reply's common block carries the status. validateCustomerProfile runs
                    // before profileInfo is assigned, so an exception from it leaves the previous
                    // profileInfo in place and goes to the catch block.
                    if (responseProfileInfo.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        responseProfileInfo.validateCustomerProfile();
                        profileInfo = responseProfileInfo.getResponse();
                        // replace rather than add, so a refetch after an edit swaps any fragment
                        // in the container, including an edit fragment, for a new ProfileFragment
                        // under ProfileFragmentTAG.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, new ProfileFragment(), ProfileFragmentTAG)
                                .commit();

                    } else {
                        // Any status other than SUCCESS must carry a numeric code; otherwise
                        // parseInt throws and the catch shows 90014.
                        int responseCode = Integer.parseInt(responseProfileInfo.getCommon().getResponseCode());

                        switch (responseCode) {
                            case 10200:
                                GenericErrorDialogFragment logoffDialog = new GenericErrorDialogFragment(responseCode, responseProfileInfo.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                logoffDialog.setCustomDialogFragmentListener(errorLogoffListener);
                                // Unlike the other branches, this dialog is shown directly with
                                // DialogFragment.show instead of through genericErrorDialogCommit.
                                logoffDialog.show(getSupportFragmentManager(), "Error on Response");
                                break;
                            default:
                                GenericErrorDialogFragment defaultCase = new GenericErrorDialogFragment(responseCode, responseProfileInfo.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                defaultCase.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(defaultCase, "Error on Response");
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorHomeListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");

                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);

                }
            }
        }
    }

    /**
     * Handles the security-question fetch. On every path other than success it evicts its cache
     * entry, so the next request goes back to the network instead of replaying a bad cached reply.
     */
    private class SecurityQuestionsListener implements RequestListener<String> {
        private String cacheKey;

        public SecurityQuestionsListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            pd4.stopCustomProgressDialog();
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());

            int responseCode = requestFailureExceptionCheck(spiceException);
            // Failures keep the cache entry, since only the success callback evicts. -1 becomes
            // 90015, and -10 or lower shows nothing.
            if(responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;

                GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
                requestFailed.setCustomDialogFragmentListener(errorProfileEditListener);
                genericErrorDialogCommit(requestFailed, "Request Failed");
            }

        }

        @Override
        public void onRequestSuccess(String result) {
            pd4.stopCustomProgressDialog();

            if (result == null) {
                // Eviction comes before the dialog, so a retry made from that dialog's outcome
                // already misses the cache.
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment resultNull = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                resultNull.setCustomDialogFragmentListener(errorProfileEditListener);
                genericErrorDialogCommit(resultNull, "Response Result null");
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    // The new instance is replaced at once by readValue's result; only the parsed
                    // object is used.
                    ResponseSecurityQuestionList responsesecurityquestion = new ResponseSecurityQuestionList();
                    responsesecurityquestion = mapper.readValue(result, ResponseSecurityQuestionList.class);
                    if (responsesecurityquestion.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        // Validation runs before the fragment is touched, so an exception from it
                        // goes to the catch, which evicts the cache and shows 90014.
                        responsesecurityquestion.validateSecurityQuestionsList();
                        FragmentManager manager = getSupportFragmentManager();
                        // The container is assumed to hold an EditLoginInfoFragment when the reply
                        // arrives. The list is written to that fragment's field, then setQuestions
                        // is called, so the field must be set first.
                        EditLoginInfoFragment fragment = (EditLoginInfoFragment) manager.findFragmentById(R.id.container);

                        fragment.securityQuestionList = responsesecurityquestion.getResponse();
                        fragment.setQuestions();


                    } else {
                        // A reply that is not SUCCESS is evicted from the cache before its code is
                        // parsed, so a non-numeric code still leaves no cached entry.
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        int responseCode = Integer.parseInt(responsesecurityquestion.getCommon().getResponseCode());

                        // 11300 and every other code lead to the same dialog and listener. The
                        // case is listed separately, but it behaves the same as default.
                        switch (responseCode) {
                            case 11300:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responsesecurityquestion.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCustomDialogFragmentListener(errorProfileEditListener);
                                genericErrorDialogCommit(errorDialog, "Error on Response");
                                break;
                            default:
                                GenericErrorDialogFragment defaultCase = new GenericErrorDialogFragment(responseCode, responsesecurityquestion.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                defaultCase.setCustomDialogFragmentListener(errorProfileEditListener);
                                genericErrorDialogCommit(defaultCase, "Error on Response");
                        }
                    }
                } catch (Exception e) {
                    // Parse or validation failures also evict the key, so the cached reply cannot
                    // cause the same exception again.
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment invalidResponse = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
                    invalidResponse.setCustomDialogFragmentListener(errorProfileEditListener);
                    genericErrorDialogCommit(invalidResponse, "Invalid Response");

                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);

                }
            }
        }
    }

    /**
     * Returning false tells the ExpandableListView that the child click was not handled here.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {

        return false;
    }

    /**
     * Builds a Credential from the stored credential string and asks the Google credentials API to
     * delete it through mGoogleApiClient.
     */
    public void deleteCredentials() {
        final Credential credential = getCredential();
        if (credential != null) {
            //Here we use previously retrieved Credential
            Auth.CredentialsApi.delete(mGoogleApiClient, credential).setResultCallback(
                    new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            // On success the user sees the dialog with code 90321, wired to
                            // errorHomeListener. On failure an analytics event with the credential
                            // id is sent and logged, and no dialog is shown.
                            Status status = result.getStatus();
                            if (status.isSuccess()) {
                                // Credentials deleted successfully.
                                tfLogger.add(this.getClass().toString(), "DeleteCredentials Success", credential.getId());
                                GenericErrorDialogFragment dialog = new GenericErrorDialogFragment(90321, null, getResources().getString(R.string.ok), null);
                                dialog.setCustomDialogFragmentListener(errorHomeListener);
                                genericErrorDialogCommit(dialog, "Delete Success");
                            } else {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Google SmartLock")
                                        .setAction("Delete")
                                        .setLabel(credential.getId())
                                        .build());
                                tfLogger.add(this.getClass().toString(), "DeleteCredentials Failure", credential.getId());
                            }
                        }
                    });
        }
    }

    /**
     * The stored string is split on single spaces: the first token becomes the credential id and
     * the second the password. For example, "user pass1" gives id "user" and password "pass1",
     * while "user pa ss" keeps only "pa" as the password. The value must contain at least one
     * space, or arr[1] throws ArrayIndexOutOfBoundsException.
     */
    public Credential getCredential() {
        ///get email and password credentials
        String[] arr = CommonUIGlobalValues.getCredentials().split(" ");

        Credential credential = new Credential.Builder(arr[0])
                .setPassword(arr[1])
                .build();
        return credential;
    }
}
