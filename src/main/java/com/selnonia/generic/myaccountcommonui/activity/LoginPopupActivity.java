/*
 * Runs the sign-in screen, either full screen with a navigation drawer or as a popup sized to the
 * display, and hosts LoginSelectionPopupFragment and the Facebook follow-up fragments in one
 * container. Credentials arrive from the fragments through TFAccountLogin, from a fingerprint
 * match that reads a stored password, or from Google Smart Lock. Each path ends in OAuth token
 * requests run on the shared RoboSpice manager, and the RO and RONS requests can chain into each
 * other through flags. Each request replaces the single progress dialog in pDialog, and global
 * flags in CommonUIGlobalValues decide whether fingerprint login or Smart Lock runs. A successful
 * login either opens HomeActivity or returns result 11 to the caller, and then finishes.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.fragment.LoggedInFacebookPopupFragment;
import com.selnonia.generic.myaccountcommonui.fragment.LoggedInPickEmailPopupFragment;
import com.selnonia.generic.myaccountcommonui.fragment.LoginSelectionPopupFragment;
import com.selnonia.generic.myaccountcommonui.fragment.NavigationDrawerFragment;
import com.selnonia.generic.myaccountcommonui.mapping.MappingStoreMapActivity;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.KeyStoreStorage;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseCheckLinkStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.CheckLinkStatusRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.LinkAccountRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.LoginInformationRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.OauthTokenRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Implements the Google API client callbacks so that, once the auto-managed client connects,
 * onConnected can start a Smart Lock credential read.
 */
public class LoginPopupActivity extends BaseUIActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The runtime class name, used as a log tag and sent as the PARENT_CLASS extra when
     * MaintenanceActivity is opened.
     */
    private final String TAG = getClass().getName();
    /**
     * Keystore alias shared by createKey, which generates the key, and initCipher, which loads it;
     * the two must use the same alias or initCipher finds no key.
     */
    private static final String KEY_NAME = "my_key";
    /**
     * Tag used to add the first fragment and to find it again in mDialogGoToLoginClickListener, so
     * one existing instance can be reused.
     */
    private final static String LOGIN_SELECTION_FRAG_TAG = "LOGIN_SELECTION_FRAG_TAG";
    private final static String LOGIN_IN_FB_FRAG_TAG = "LOGIN_IN_FB_FRAG_TAG";
    private final static String LOGIN_IN_FB_PICK_FRAG_TAG = "LOGIN_IN_FB_PICK_FRAG_TAG";

    /**
     * Request codes passed to startResolutionForResult and matched in onActivityResult; any code
     * that is not matched there is forwarded to the Facebook callback manager.
     */
    private static final int RC_SAVE = 1;
    private static final int RC_READ = 2;

    /**
     * Receives every activity result that onActivityResult does not handle itself.
     */
    public CallbackManager callbackManager;

    /**
     * One progress dialog reused by all requests: each perform method replaces it, and each
     * listener stops whichever dialog is current when its response arrives.
     */
    private CustomProgressDialog pDialog;
    /**
     * Copied from the launch extras and forwarded unchanged to HomeActivity by goToHome.
     */
    private String nextActionUponLogin;
    /**
     * Chooses the toolbar-and-drawer layout in onCreate, and in saveCredential chooses between
     * going home and returning a result.
     */
    private boolean isFullScreen = false;
    private boolean isCreateAccountShortForm = false;
    /**
     * When true, a finished login returns result 11 to the caller; when false it opens
     * HomeActivity instead. Defaults to true when no extras are supplied.
     */
    private boolean isReturnResult = true;
    private boolean isHideCreate = false;
    /**
     * Filled from CommonUIGlobalValues when an account link succeeds, then extended and handed to
     * the pick-email fragment.
     */
    private Bundle profileBundle = null;
    /**
     * Extra bundle from the launch intent, passed on to every new LoginSelectionPopupFragment.
     */
    private Bundle detbundle = null;
    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Built only on API levels above 19, so it stays null on older devices.
     */
    private GoogleApiClient mGoogleApiClient;

    private Cipher cipher;
    private KeyStore keyStore;
    /**
     * Public so it can be cancelled from outside; it is cancelled in onDestroy and when a RONS
     * login turns fingerprint login off.
     */
    public CancellationSignal mCancellationSignal;
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintManager mFingerprintManager;
    private KeyguardManager mKeyguardManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs the base activity setup before this activity's own fields and views are set.
        super.onCreate(savedInstanceState);

        // Set first because later code casts BaseUIActivity.context to Activity to check
        // isFinishing, and uses it to build intents.
        BaseUIActivity.context = this;

        // Extras are optional; with no bundle every flag keeps its field default and
        // nextActionUponLogin stays unset.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFullScreen = bundle.getBoolean("Login_Full_Screen", false); //default is false
            // The flag is read under this key exactly as spelled, so callers must use the same key
            // to set it.
            isReturnResult = bundle.getBoolean("Retrun_result", true);   // Return result or take go to home based on flag default is true
            isHideCreate = bundle.getBoolean("is_hide_create",false);

            isCreateAccountShortForm = bundle.getBoolean("Create_Account_Short_Form", false); //default is false
            nextActionUponLogin = bundle.getString("Next_Action_Upon_Login", "");
            detbundle = bundle.getBundle("Details Bundle");
        }
        // The Facebook SDK is initialised before the CallbackManager is created and before
        // isLoggedIn reads its access token.
        FacebookSdk.sdkInitialize(BaseUIActivity.context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_loginpopup);

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // failures to onConnectionFailed; a successful connection triggers onConnected.
        if (Build.VERSION.SDK_INT > 19) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
        }
        // The full-screen mode shows the toolbar with the drawer and no up arrow; popup mode hides
        // the toolbar and resizes the window.
        if (isFullScreen) {
            setActionBarToolBar(getResources().getString(R.string.login_activity_title));
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            setUpDrawer();
        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
            toolbar.setVisibility(View.GONE);
            // Size the popup relative to the screen
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The popup takes 95% of the width and 80% of the height; on a 1080x1920 display the
            // window becomes 1026 by 1536 pixels, with the casts truncating any fractions.
            int dialogWindowWidth = (int) (width * 0.95);
            int dialogWindowHeight = (int) (height * 0.8);
            getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
        }

        GlobalLibraryValues.setAppContext(getApplicationContext());

        // The first fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LoginSelectionPopupFragment().newInstance(isFullScreen, isCreateAccountShortForm, isHideCreate, detbundle), LOGIN_SELECTION_FRAG_TAG)
                    .commit();
        }

        // Any current Facebook session is logged out so the screen starts without a Facebook
        // token; onResume repeats this each time the activity returns.
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut();
        }


        // The fingerprint and keyguard managers exist only from API 23; on older devices the
        // fields stay null, which is why checkTouchHardware tests the SDK level before using them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            mFingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        }
        // With fingerprint login enabled, a fresh key is generated and the sensor starts listening
        // at once; createKey must run first so that initCipher finds a key.
        if (CommonUIGlobalValues.getIsTouchEnable()) {
            createKey();
            touchIDLoginInit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start to Google Analytics; onStop reports the matching stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void onPause() {
        // The progress dialog is dismissed before pausing so that it is not left attached to a
        // window that is going away.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy() {
        // Dismissed here even if it is not showing, so that no dialog outlives the activity.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // Stops any fingerprint listening that touchIDLoginInit started, so the sensor callback
        // cannot run after the activity is gone.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Returns result 13 with no data and closes the activity. Because super is not called,
        // Back closes the screen instead of popping fragments that were added to the back stack.
        this.setResult(13, null);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 7 passes result 81 up to this activity's caller and finishes; any other result
        // for request 7 is ignored.
        if (requestCode == 7) {
            if (resultCode == 81) {
                setResult(81, null);
                finish();
            }
        } else if (requestCode == RC_READ) {
            if (resultCode == RESULT_OK) {
                // A successful RC_READ resolution carries the chosen credential in the intent
                // under Credential.EXTRA_KEY, which then follows the same path as a direct Smart
                // Lock read.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                processRetrievedCredential(credential);
            } else {
                tfLogger.add(getClass().toString(), TAG, "Credential Read: NOT OK");
            }
        } else if (requestCode == RC_SAVE) {
            if (resultCode == RESULT_OK) {
                tfLogger.add(getClass().toString(), TAG, "Credential Save: OK");
            } else {
                tfLogger.add(getClass().toString(), TAG, "Credential Save Failed");

            }

        } else {

            // Unmatched results are handed to the Facebook SDK so that its login flow can finish.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Generates a new AES key under KEY_NAME each time it is called, replacing any earlier one.
     * The key requires user authentication, so the cipher built on it can be used only after a
     * fingerprint match, and its CBC mode with PKCS7 padding must match the transformation in
     * initCipher.
     */
    public void createKey() {
        try {
            // Generate the AES key used for fingerprint login in the Android keystore
            String DEFAULT_KEY_NAME = KEY_NAME;
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded, with no input stream, before it can be used.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder;
            builder = new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | KeyStoreException | CertificateException | IOException | IllegalStateException exc) {
            tfLogger.add(getClass().toString(), "createKey", exc.toString());
            CustomToast.toastNow(this, "Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint", false);
        }
    }

    /**
     * Returns true only when the key can be loaded and an AES/CBC/PKCS7 cipher can be set up for
     * encryption with it; any exception, such as a missing key, is logged and gives false.
     */
    private boolean initCipher() {
        boolean initStatus = true;
        try {
            // Reloads keyStore, which createKey set; if createKey never ran, the field is null and
            // the call throws into the catch below.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            tfLogger.add(getClass().toString(), "initCipher", e.toString());
            initStatus = false;
        }
        return initStatus;
    }

    /**
     * Returns true only when the fingerprint permission is granted, the device is on API 23 or
     * later, and fingerprint hardware is present. The SDK check comes before the manager is used
     * because mFingerprintManager is null below API 23.
     */
    public boolean checkTouchHardware() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < 23) {
                return false;
            }

            return mFingerprintManager.isHardwareDetected();
        }
        return false;
    }


    /**
     * Returns true only when the permission is granted, the lock screen is secure and at least one
     * fingerprint is enrolled. Each failed setup step shows a toast, except a missing permission,
     * which just returns false.
     */
    public boolean checkUserHasFingerprintsEnrolled() {

        boolean b = false;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {

            if (mKeyguardManager.isKeyguardSecure()) {
                if (!mFingerprintManager.hasEnrolledFingerprints()) {
                    CustomToast.toastNow(this, "Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint", false);
                } else {
                    b = true;
                }
            } else {
                CustomToast.toastNow(this, "Secure lock screen hasn't set up.\n Go to Settings -> Security -> Fingerprint' to set up a lock screen", false);
            }
        }
        return b;
    }

    //Method will be called if TouchID is Supported and Enabled
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    /**
     * Prepares a cipher, wraps it in a CryptoObject and starts one fingerprint listen with a new
     * cancellation signal. If initCipher fails, nothing is started, and any exception is only
     * logged.
     */
    public void touchIDLoginInit() {

        try {
            if (initCipher()) {
                setCryptoObject(new FingerprintManager.CryptoObject(cipher));
                mCancellationSignal = new CancellationSignal();

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                    // Flags are 0 and the handler is null, so the FingerprintManager delivers the
                    // callbacks on the main thread.
                    mFingerprintManager.authenticate(mCryptoObject, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            // Reads the password that an earlier successful RONS login stored with
                            // KeyStoreStorage, then passes it with the saved user name through the
                            // normal TFAccountLogin checks and dispatch.
                            String password = KeyStoreStorage.retrieveData(LoginPopupActivity.this);

                            TFAccountLogin(CommonUIGlobalValues.getUserName(), password, false);
                            tfLogger.add(getClass().toString(), "AuthenticationSucceeded", "AuthenticationSucceeded");

                        }

                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            // Errors and failed matches are only logged. A new listen starts only
                            // when a login request fails and its listener calls createKey and
                            // touchIDLoginInit again.
                            tfLogger.add(getClass().toString(), "AuthenticationError", "AuthenticationError");

                        }

                        @Override
                        public void onAuthenticationFailed() {
                            tfLogger.add(getClass().toString(), "AuthenticationFailed", "AuthenticationFailed");
                        }
                    }, null);
                }
            }
        } catch (Exception exc) {
            tfLogger.add(getClass().toString(), "touchIDLoginInit", exc.toString());
        }
    }

    /**
     * Checks whether the signed-in account is linked, showing the progress dialog unless the
     * activity is already finishing. The request runs at priority 50 with no retry policy, and
     * CheckLinkStatusListener handles the reply.
     */
    public void performCheckLinkStatusRequest() {
        tfLogger.add(getClass().toString(), "performCheckLinkStatusRequest", "");

        pDialog = new CustomProgressDialog(this, false);
        if (!((Activity) BaseUIActivity.context).isFinishing())
            pDialog.startCustomProgressDialog();

        CheckLinkStatusRequest request = new CheckLinkStatusRequest();
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new CheckLinkStatusListener());
    }

    private class CheckLinkStatusListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(final SpiceException spiceException) {

            pDialog.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            // requestFailureExceptionCheck turns the exception into a response code; -1 becomes
            // 90015 before the error dialog is shown, and any other code is shown as it is.
            int responseCode = requestFailureExceptionCheck(spiceException);

            if (responseCode == -1)
                responseCode = 90015;
            doNothingErrorDialog(responseCode);
        }

        @Override
        public void onRequestSuccess(final String result) {

            pDialog.stopCustomProgressDialog();

            // A null body is reported with the fixed code 90014.
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {

                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                //******************Parse the result JSON **************************************************
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);    // ignore properties the POJO does not define

                try {
                    ResponseCheckLinkStatus responseCheckLinkStatus;
                    responseCheckLinkStatus = objectMapper.readValue(result, ResponseCheckLinkStatus.class);
                    // The response code arrives as a string; a non-numeric value throws here and
                    // ends in the catch block below.
                    int responseCode = Integer.parseInt(responseCheckLinkStatus.getCommon().getResponseCode());
                    // On a FAILURE reply, code 20200 opens MaintenanceActivity and closes this
                    // screen; any other code shows the server's own description.
                    if (responseCheckLinkStatus.getCommon().getResponseType().equals(ResponseStatus.FAILURE)) {
                        switch (responseCode) {
                            case 20200:
                                // Pass the response code on so the maintenance screen can handle it
                                Intent intenta = new Intent(BaseUIActivity.context, MaintenanceActivity.class);
                                intenta.putExtra("PARENT_CLASS", TAG);
                                intenta.putExtra("action", responseCode);
                                startActivity(intenta);
                                finish();
                                break;
                            default:
                                doNothingErrorDialog(responseCode, responseCheckLinkStatus.getCommon().getResponseDescription());
                                break;
                        }
                    } else {
                        switch (responseCode) {
                            case 0:
                                // Code 0 with valid data replaces the RO-or-CCP token and its
                                // expiry with the returned values, clears the RONS token, stores
                                // the account id when one is present and goes home. Invalid data
                                // or any other code shows the Facebook follow-up fragment.
                                if (responseCheckLinkStatus.validateCheckLinkStatusData())
                                {
                                    GlobalOauthValues.clearTokenROorCCP();
                                    GlobalOauthValues.setAuthTokenROorCCP(responseCheckLinkStatus.getResponse().getAccess_token());
                                    GlobalOauthValues.setExpiryROorCCP(Integer.parseInt(responseCheckLinkStatus.getResponse().getExpires_in()));
                                    GlobalOauthValues.clearTokenRONS();

                                    if (responseCheckLinkStatus.getResponse().getAccount_id() != null) {
                                        String accid = responseCheckLinkStatus.getResponse().getAccount_id();
                                        GlobalOauthValues.setAccountId(accid);
                                    }
                                    goToHome();
                                }
                                else{
                                    showLoggedInFBFragment();
                                }

                                break;
                            default:
                                showLoggedInFBFragment();
                                break;
                        }
                    }
                }
                 catch (Exception e) {
                    // A parsing or handling error shows code 90014 and sends the exception and the
                    // raw body, run through AESHelper.encrypt, to Crashlytics.
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    doNothingErrorDialog(90014);
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        tfLogger.add(getClass().toString(), TAG, "onConnected");
        // Credentials are read only when the Smart Lock flag is set; that flag is turned on after
        // a successful RO login on API levels above 19.
        if (CommonUIGlobalValues.isSmartLockEnable()) {
            requestCredentials();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        tfLogger.add(getClass().toString(), TAG, "onConnectionSuspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // An unresolvable error has occurred and Credentials can not be retrieved
        tfLogger.add(getClass().toString(), TAG, "onConnectionFailed: " + result);
    }

    /**
     * Asks Smart Lock for a saved password credential. Success logs the user in directly;
     * RESOLUTION_REQUIRED starts a picker whose result returns through onActivityResult with
     * RC_READ; SIGN_IN_REQUIRED and other codes are only logged.
     */
    private void requestCredentials() {
        CredentialRequest request = new CredentialRequest.Builder().setSupportsPasswordLogin(true).build();

        Auth.CredentialsApi.request(mGoogleApiClient, request).setResultCallback(new ResultCallback<CredentialRequestResult>() {
            @Override
            public void onResult(CredentialRequestResult credentialRequestResult) {

                Status status = credentialRequestResult.getStatus();
                if (credentialRequestResult.getStatus().isSuccess()) {
                    Credential credential = credentialRequestResult.getCredential();
                    processRetrievedCredential(credential);
                } else {
                    if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        // Try to resolve the read request; the user may be prompted to pick a credential
                        tfLogger.add(getClass().toString(), TAG, "Resolution required");
                        resolveResult(status, RC_READ);
                    } else if (status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                        tfLogger.add(getClass().toString(), TAG, "Sign in required");

                    } else {
                        tfLogger.add(getClass().toString(), TAG, "Unrecognized status code: " + status.getStatusCode());
                    }
                }
            }
        });
    }

    /**
     * Stores the id and password joined by one space, then starts a RONS login with makeR0Request
     * true, so an RO login follows it and completes the navigation.
     */
    private void processRetrievedCredential(Credential credential){
        //set users credential in GlobalValues
        CommonUIGlobalValues.setCredentials(credential.getId() +" "+ credential.getPassword());
        performOauthRONSLoginRequest(credential.getId(), credential.getPassword(), true, true);
    }
    /**
     * Stores the credential in global values and asks Smart Lock to save it. Whether the save
     * succeeds or fails, the callback goes home in full-screen mode or returns result 11
     * otherwise, then finishes.
     */
    protected void saveCredential(String uname, String pwd) {
        //Save user credential with SmartLock, then leave the login screen
        Credential credential = new Credential.Builder(uname).setPassword(pwd).build();
        CommonUIGlobalValues.setCredentials(uname +" "+ pwd);

        Auth.CredentialsApi.save(mGoogleApiClient, credential).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    tfLogger.add(getClass().toString(), TAG, "Credential saved");
                    if(isFullScreen) {
                        goToHome();
                    }else {
                        setResult(11, null);
                    }
                    finish();
                } else {
                    tfLogger.add(getClass().toString(), TAG, "Attempt to save credential failed " +
                            status.getStatusMessage() + " " +  status.getStatusCode());

                    // The resolution is started before finish, and its result comes back to
                    // onActivityResult with RC_SAVE only if this activity is still there to
                    // receive it.
                    resolveResult(status, RC_SAVE);
                    if(isFullScreen) {
                        goToHome();
                    }else {
                        setResult(11, null);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Attempt to resolve a non-successful Status from an asynchronous request.
     **/
    private void resolveResult(Status status, int requestCode) {
        // Only a status that has a resolution can open a system screen; the chosen request code
        // decides which onActivityResult branch handles the reply.
        tfLogger.add(getClass().toString(), TAG, "Resolving: " + status);
        if (status.hasResolution()) {

            tfLogger.add(getClass().toString(), TAG, "STATUS: RESOLVING");
            try {
                status.startResolutionForResult(this, requestCode);
            } catch (IntentSender.SendIntentException e) {
                tfLogger.add(getClass().toString(), "STATUS: Failed to send resolution.", e.toString());
            }
        } else {
            // The user must create an account or sign in manually.
           tfLogger.add(getClass().toString(), TAG, "STATUS: FAIL");
        }
    }




    /**
     * Links the account just signed in with the current Facebook login. Unlike the other requests,
     * it starts the progress dialog without checking whether the activity is finishing.
     */
    public void performLinkAccountRequest(String username, String password) {

        pDialog = new CustomProgressDialog(this, false);
        pDialog.startCustomProgressDialog();

        tfLogger.add(getClass().toString(), "performLinkAccountRequest", username);

        LinkAccountRequest request = new LinkAccountRequest();
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new LinkAccountListener(username, password));
    }

    /**
     * Keeps the user name and password from the request so that a successful link can pass them to
     * the pick-email fragment.
     */
    private class LinkAccountListener implements RequestListener<String> {
        private String username;
        private String password;

        public LinkAccountListener(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            pDialog.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            int responseCode = requestFailureExceptionCheck(spiceException);
            // Codes of -10 or lower end quietly with no dialog; -1 becomes 90015, and any other
            // code above -10 is shown as it is.
            if (responseCode > -10) {

                if (responseCode == -1)
                    responseCode = 90015;
                doNothingErrorDialog(responseCode);
            }
        }

        @Override
        public void onRequestSuccess(final String result) {

            pDialog.stopCustomProgressDialog();
            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                //******************Parse the result JSON******************************************
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);    // ignore properties the POJO does not define

                try {
                    ResponseEmpty responseEmpty = objectMapper.readValue(result, ResponseEmpty.class);
                    // Any response type other than FAILURE counts as a successful link.
                    if (!responseEmpty.getStatus().getResponseType().equals(ResponseStatus.FAILURE)) {
                        profileBundle = CommonUIGlobalValues.getProfileBundle();
                        // When the Facebook profile has an email that differs from the user name
                        // typed here, both values go into the bundle as tf_email and tf_pwd, and
                        // the pick-email fragment lets the user choose between them; otherwise the
                        // flow goes straight home.
                        if (profileBundle.containsKey("email") && !profileBundle.getString("email").equals(username)) {
                            profileBundle.putString("tf_email", username);
                            profileBundle.putString("tf_pwd", password);
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            Fragment trans = new LoggedInPickEmailPopupFragment();

                            trans.setArguments(profileBundle);
                            transaction.replace(R.id.container, trans, LOGIN_IN_FB_PICK_FRAG_TAG);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                        else {
                            //account linked sucessfully
                            goToHome();
                        }

                    } else {
                        // On failure, 20200 opens MaintenanceActivity; the five listed codes show
                        // a dialog with that code; any other code shows 90014. Every dialog here
                        // only dismisses itself.
                        int responseCode = Integer.parseInt(responseEmpty.getStatus().getResponseCode());
                        switch (responseCode) {
                            case 20200:
                                // Pass the response code on so the maintenance screen can handle it
                                Intent intenta = new Intent(BaseUIActivity.context, MaintenanceActivity.class);
                                intenta.putExtra("PARENT_CLASS", TAG);
                                intenta.putExtra("action", responseCode);
                                startActivity(intenta);
                                finish();
                                break;
                            case 20400:
                            case 20500:
                            case 20600:
                            case 20700:
                            case 20900:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(mDialogUpdateFragmentClickListener);
                                genericErrorDialogCommit(errorDialog, "RequestLoginError");
                                break;
                            default:
                                errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(mDialogUpdateFragmentClickListener);
                                genericErrorDialogCommit(errorDialog, "RequestLoginError");

                                break;
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    // Any exception while handling the reply shows code 90014 and sends the
                    // exception and the run-through-AESHelper body to Crashlytics.
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, null, getResources().getString(R.string.ok));
                    errorDialog.setCustomDialogFragmentListener(mDialogUpdateFragmentClickListener);
                    genericErrorDialogCommit(errorDialog, "RequestLoginError");
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }


    /**
     * Sends the account id, email and password as a login-information update, leaving the other
     * request fields null.
     */
    public void performUpdateEmailRequest(String accountId, String email, String tf_pwd) {
        tfLogger.add(getClass().toString(), "performUpdateEmailRequest", "accountId:" + accountId + " email:" + email);
        pDialog = new CustomProgressDialog(this, false);
        if (!((Activity) BaseUIActivity.context).isFinishing())
            pDialog.startCustomProgressDialog();


        // The three null-free arguments are the only values this update sets; the remaining four
        // are passed as null.
        LoginInformationRequest request = new LoginInformationRequest(accountId, email, tf_pwd, null, null, null, null);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new EditLoginInformationListener());
    }


    private class EditLoginInformationListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            pDialog.stopCustomProgressDialog();
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1)
                    responseCode = 90015;
                doNothingErrorDialog(responseCode);
            }
        }

        @Override
        public void onRequestSuccess(final String result) {
            pDialog.stopCustomProgressDialog();

            if (result == null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                doNothingErrorDialog(90014);
            } else {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                //******************Parse the result JSON******************************************
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);    // ignore properties the POJO does not define

                try {
                    ResponseEmpty responseEmpty = objectMapper.readValue(result, ResponseEmpty.class);
                    // Only an explicit SUCCESS goes home; any other type is treated as a failure
                    // and routed by its code.
                    if (responseEmpty.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        goToHome();
                    } else {
                        int responseCode = Integer.parseInt(responseEmpty.getStatus().getResponseCode());
                        switch (responseCode) {
                            case 20200:
                                // Pass the response code on so the maintenance screen can handle it
                                Intent intenta = new Intent(BaseUIActivity.context, MaintenanceActivity.class);
                                intenta.putExtra("PARENT_CLASS", TAG);
                                intenta.putExtra("action", responseCode);
                                startActivity(intenta);
                                finish();
                                break;

                            // These three codes show the server's description, and pressing OK
                            // returns the user to the login selection fragment.
                            case 10200:
                            case 11000:
                            case 11001:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, responseEmpty.getStatus().getResponseDescription(), null, getResources().getString(R.string.ok));
                                errorDialog.setCustomDialogFragmentListener(mDialogGoToLoginClickListener);
                                genericErrorDialogCommit(errorDialog, "RequestError");
                                break;
                            default:
                                doNothingErrorDialog(90014);
                                break;
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", e.toString());
                    doNothingErrorDialog(90014);
                    MyAccountCrashlytics.setString(getClass().toString(), e.toString());
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * On OK, returns the container to the login selection fragment, reusing the one found by tag
     * when it exists and otherwise making a new one with the launch flags. The change is added to
     * the back stack.
     */
    private CustomDialogFragment.CustomDialogFragmentListener mDialogGoToLoginClickListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
            LoginSelectionPopupFragment fragment = (LoginSelectionPopupFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_SELECTION_FRAG_TAG);
            FragmentTransaction transaction;
            transaction = getSupportFragmentManager().beginTransaction();
            if(fragment == null) {
                transaction.replace(R.id.container, new LoginSelectionPopupFragment().newInstance(isFullScreen, isCreateAccountShortForm, isHideCreate, detbundle), LOGIN_SELECTION_FRAG_TAG);
            }
            else {
                transaction.replace(R.id.container, fragment, LOGIN_SELECTION_FRAG_TAG);
            }
            transaction.addToBackStack(null);
            transaction.commit();
            }
    };

    /**
     * OK only dismisses the dialog and leaves the current fragment where it is.
     */
    private CustomDialogFragment.CustomDialogFragmentListener mDialogUpdateFragmentClickListener = new CustomDialogFragment.CustomDialogFragmentListener() {
    @Override
    public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
    }

    @Override
    public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
        dialogFrag.dismiss();
    }
};

    /**
     * Requests an RO token. makeR02Request chains a RONS request after success, isFbLink routes
     * success to account linking, and showProgress decides whether a new progress dialog replaces
     * pDialog.
     */
    public void performOauthROLoginRequest(String username, String password, boolean makeR02Request, boolean showProgress, boolean isFbLink) {

        if (showProgress) {
            pDialog = new CustomProgressDialog(this, false);
            if (!((Activity) BaseUIActivity.context).isFinishing())
                pDialog.startCustomProgressDialog();
        }

        tfLogger.add(TAG, "performR0OAuthLoginRequest", "");

        // The user name is stored globally before the request is sent.
        GlobalLibraryValues.setTempUsername(username);
        OauthTokenRequest request = new OauthTokenRequest(username, password, OauthConstants.RO_TOKEN);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new OAuthLoginROListener(username, password, makeR02Request, isFbLink));
    }

    /**
     * Requests the ROLIMITED token; the listener is built with both chaining and linking off, so
     * success goes straight to the finishing branches.
     */
    public void performOauthROLimitedLoginRequest(String username, String password, boolean showProgress) {
        if (showProgress) {
            pDialog = new CustomProgressDialog(this, false);
            if (!((Activity) BaseUIActivity.context).isFinishing())
                pDialog.startCustomProgressDialog();

        }

        tfLogger.add(TAG, "performR0LimitedAuthLoginRequest", "");

        GlobalLibraryValues.setTempUsername(username);
        OauthTokenRequest request = new OauthTokenRequest(username, password, OauthConstants.ROLIMITED_TOKEN);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new OAuthLoginROListener(username, password, false, false));
    }

    /**
     * Handles replies for both RO and ROLIMITED requests, keeping the credentials and follow-up
     * flags that were given when the request started.
     */
    private class OAuthLoginROListener implements RequestListener<String> {
        private String tf_username;
        private String tf_password;
        private boolean makeRO2Request;
        private boolean isFbLink;

        public OAuthLoginROListener(String tf_username, String tf_password, boolean makeRONSRequest, boolean isFbLink) {
            this.tf_username = tf_username;
            this.tf_password = tf_password;
            // The constructor argument named makeRONSRequest is stored here as makeRO2Request; it
            // decides whether a RONS request follows.
            this.makeRO2Request = makeRONSRequest;
            this.isFbLink = isFbLink;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(TAG, " performOAuthROLoginRequest: onRequestFailure", spiceException.toString());
            pDialog.stopCustomProgressDialog();

            int responseCode = requestFailureExceptionCheck(spiceException);

            // -1 becomes 90050; any other code is shown as it is. After the dialog, fingerprint
            // listening is rearmed with a fresh key when it is enabled, and the password field is
            // cleared.
            if (responseCode == -1)
                responseCode = 90050;

            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
            errorDialog.setCustomDialogFragmentListener(loginDialogClickListener);

            genericErrorDialogCommit(errorDialog, "RequestLoginError");
            if (CommonUIGlobalValues.getIsTouchEnable()) {
                createKey();
                touchIDLoginInit();
            }
            updateLoginET();
        }

        @Override
        public void onRequestSuccess(final String result) {
            pDialog.stopCustomProgressDialog();

            // A null body is only logged: the dialog has already stopped and no navigation
            // follows.
            if (result == null) {
                tfLogger.add(TAG, " performOAuthROLoginRequest: onRequestSuccess", "result = null");
            } else {

                tfLogger.add(TAG, " performOAuthROLoginRequest: onRequestSuccess", "Result received");

                CommonUIGlobalValues.setUserName(tf_username);
                // The chained RONS call passes makeR0Request false so it does not start another RO
                // request, and showProgress false so no new dialog appears.
                if (makeRO2Request) {
                    performOauthRONSLoginRequest(tf_username, tf_password, false, false);
                }
                if (isFbLink) { //LOGIN FB
                    performLinkAccountRequest(tf_username, tf_password);
                } else {
                    // With fingerprint login on, the screen returns a result or goes home at once.
                    // On API levels above 19, Smart Lock is turned on and saveCredential finishes
                    // the screen from its callback. Older devices return a result or go home
                    // directly.
                    if (CommonUIGlobalValues.getIsTouchEnable()) {
                        if (isReturnResult) {
                            setResult(11, null);
                        } else {
                            goToHome();
                        }
                        finish();
                    } else if (Build.VERSION.SDK_INT > 19) {
                        CommonUIGlobalValues.setSmartLockEnable(true);
                        //Save credentials for SmartLock & goToHome
                        try {
                            saveCredential(tf_username, tf_password);
                        } catch (Exception e) {
                            tfLogger.add(TAG, "SmartLock - Save Credential", "Exception :" + e);
                        }

                    } else {
                        if (isReturnResult) {
                            setResult(11, null);
                        } else {
                            goToHome();
                        }
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Requests a RONS token. makeR0Request chains an RO request after success. Unlike the RO path,
     * this does not set the temporary user name.
     */
    public void performOauthRONSLoginRequest(String username, String password, boolean makeR0Request, boolean showProgress) {

        if (showProgress) {
            pDialog = new CustomProgressDialog(this, false);
            if (!((Activity) BaseUIActivity.context).isFinishing())
                pDialog.startCustomProgressDialog();
        }

        tfLogger.add(TAG, "performOAuthRONSRequest", "");
        OauthTokenRequest request = new OauthTokenRequest(username, password, OauthConstants.RONS_TOKEN);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new OAuthRONSListener(username, password, makeR0Request));
    }

    /**
     * Handles RONS replies. A typical email login traces as TFAccountLogin, then RONS with
     * makeRORequest true, then RO with all flags false, whose listener finishes the screen.
     */
    private class OAuthRONSListener implements RequestListener<String> {
        private String tf_username;
        private String tf_password;
        private boolean makeRORequest;

        public OAuthRONSListener(String tf_username, String tf_password, boolean makeRORequest) {
            this.tf_username = tf_username;
            this.tf_password = tf_password;
            this.makeRORequest = makeRORequest;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(TAG, " performOAuthRONSRequest: onRequestFailure", spiceException.toString());
            pDialog.stopCustomProgressDialog();
            int responseCode = requestFailureExceptionCheck(spiceException);

            // As in the RO listener, -1 becomes 90050, and then fingerprint listening is rearmed
            // and the password field cleared.
            if (responseCode == -1)
                responseCode = 90050;

            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, null, getResources().getString(R.string.ok));
            errorDialog.setCustomDialogFragmentListener(loginDialogClickListener);
            genericErrorDialogCommit(errorDialog, "RequestLoginError");
            if (CommonUIGlobalValues.getIsTouchEnable()) {
                createKey();

                touchIDLoginInit();
            }
            updateLoginET();
        }

        @Override
        public void onRequestSuccess(final String result) {
            pDialog.stopCustomProgressDialog();

            if (result == null) {
                tfLogger.add(TAG, " performOAuthRONSRequest: onRequestSuccess", "result = null");
            } else {
                tfLogger.add(TAG, " performOAuthRONSRequest: onRequestSuccess", "Result received");

                // Marks that the login data must be refreshed, and records the user name that
                // fingerprint login later reads.
                MyApplication.isLoginRefreshRequired(true);

                CommonUIGlobalValues.setUserName(tf_username);
                // When fingerprint login was asked for up front, it is enabled and the password is
                // stored in KeyStoreStorage for onAuthenticationSucceeded to read back. Otherwise,
                // any active listen is cancelled and fingerprint login is turned off.
                if (CommonUIGlobalValues.getcheckFingerprintEnableInitially()) {
                    CommonUIGlobalValues.setIsTouchEnable(true);
                    KeyStoreStorage.createKeyforStorage(LoginPopupActivity.this);
                    KeyStoreStorage.storeData(LoginPopupActivity.this, tf_password);
                } else {
                    if (CommonUIGlobalValues.getIsTouchEnable() && mCancellationSignal != null) {
                        mCancellationSignal.cancel();
                    }
                    CommonUIGlobalValues.setIsTouchEnable(false);
                }
                // The chained RO request has all three flags false: no further RONS request, no
                // progress dialog and no account link.
                if (makeRORequest) {
                    performOauthROLoginRequest(tf_username, tf_password, false, false, false);
                }
            }
        }
    }

    /**
     * Clears the password field if the current fragment's layout contains it; it does nothing when
     * the view is missing.
     */
    public void updateLoginET() {
        EditText etUserPassword = (EditText) findViewById(R.id.et_new_login_password);
        if (etUserPassword != null) {
            etUserPassword.setText("");
        }
    }

    /**
     * OK closes the dialog and then the whole activity.
     */
    private CustomDialogFragment.CustomDialogFragmentListener exceptionSSLClickListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
            finish();
        }
    };

    /**
     * Used by the token-request error dialogs; OK only dismisses the dialog, leaving the user on
     * the login form.
     */
    private CustomDialogFragment.CustomDialogFragmentListener loginDialogClickListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * True when the Facebook SDK holds a current access token, whether or not that token is still
     * valid.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Resets the saved position preferences to -1 and an empty value, using commit so the write
     * finishes before HomeActivity starts. The flags reuse an existing HomeActivity and clear the
     * activities above it.
     */
    public void goToHome() {

        // Reset the saved device position before going home
        SharedPreferences appwidePrefs = GlobalLibraryValues.getAppContext().getSharedPreferences("APPWIDEPREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appwidePrefs.edit();
        editor.putInt("SAVED_POSITION", -1);
        editor.putString("SAVE_POSITION_ESN", "");
        editor.commit();
        Intent intent = new Intent(BaseUIActivity.context, HomeActivity.class);
        intent.putExtra("Next_Action_Upon_Login", nextActionUponLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        LoginPopupActivity.this.finish();
    }

    /**
     * Replaces the container with the Facebook follow-up fragment. commitAllowingStateLoss is used
     * because this runs from a network callback that may arrive after the activity state has been
     * saved, where a plain commit would throw.
     */
    public void showLoggedInFBFragment() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment trans = new LoggedInFacebookPopupFragment();
        transaction.replace(R.id.container, trans, LOGIN_IN_FB_FRAG_TAG);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Checks the input and chooses a token flow. Only the user name is trimmed, so a password made
     * only of spaces passes the blank check.
     */
    public void TFAccountLogin(String username, String userPassword, boolean isFacbookLogin) {
        final String email = username.trim();

        // The blank checks run in order, so both fields empty shows the combined message and not
        // the email-only one.
        if (userPassword.isEmpty() && email.isEmpty())
            CustomToast.toastNow(this, getResources().getString(R.string.blank_email_password), true);
        else if (email.isEmpty())
            CustomToast.toastNow(this, getResources().getString(R.string.blank_email), true);
        else if (userPassword.isEmpty())
            CustomToast.toastNow(this, getResources().getString(R.string.blank_password), true);
        else if ((!isValidEmail(email)) && ((!isValidPhoneNumber(email) || (!GlobalLibraryValues.getBrand().equals("WFM")))))
            CustomToast.toastNow(this, getResources().getString(R.string.email_invalid), true);
        else {
            if (isFacbookLogin) {
                performOauthROLoginRequest(email, userPassword, true, true, true);
            } else if ((!isValidEmail(email)) && (userPassword.length() == 4) && (GlobalLibraryValues.getBrand().equals("WFM"))) {
                performOauthROLimitedLoginRequest(email, userPassword, true);
            } else {
                performOauthRONSLoginRequest(email, userPassword, true, true);
            }
        }
    }

    /**
     * Empty or null input gives false before the pattern is tried; otherwise the whole string must
     * match the platform's email pattern.
     */
    private final static boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Requires exactly ten ASCII digits, so 5551234567 passes while 555-123-4567 and nine-digit
     * numbers fail.
     */
    private final static boolean isValidPhoneNumber(String target) {
        return (target.matches("[0-9]+") && target.length() == 10);
    }

    /**
     * Used only in full-screen mode; the drawer fragment must already be in the inflated layout,
     * because it is looked up by id and not created here.
     */
    private void setUpDrawer() {
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

    }

    /**
     * Opens the store map at once when fine location is already granted. Otherwise it asks for
     * fine and coarse location with request code 0, which onRequestPermissionsResult handles.
     */
    public void checkPermissionForMaps() {
        if (ActivityCompat.checkSelfPermission(BaseUIActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            Intent dealerIntent = new Intent(BaseUIActivity.context, MappingStoreMapActivity.class);
            dealerIntent.putExtra("PARENT_CLASS", getClass().getName());
            dealerIntent.putExtra("Calling_Activity", "MappingStoreMapActivity");
            startActivity(dealerIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only the first result, for fine location, decides whether the map opens; a
                // denied or cancelled request shows a toast instead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent dealerIntent = new Intent(BaseUIActivity.context, MappingStoreMapActivity.class);
                    dealerIntent.putExtra("PARENT_CLASS", getClass().getName());
                    dealerIntent.putExtra("Calling_Activity", "MappingStoreMapActivity");
                    startActivity(dealerIntent);
                } else {
                    CustomToast.toastNow(LoginPopupActivity.this, "" + "Permission Denied ! Enable Permission in the Settings to view the Store Retailer", true);
                }

                break;
            default:
                // Other request codes are passed to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
