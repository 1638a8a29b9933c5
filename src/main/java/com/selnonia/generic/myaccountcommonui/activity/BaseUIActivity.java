/*
 * A base activity that the app's screens extend to share an idle-session timeout, analytics start
 * and stop reporting, a common toolbar and options menu, error dialogs, and logoff navigation.
 * Each user interaction stores the time in CommonUIGlobalValues and re-arms a ten-minute callback
 * on a static handler. When the callback fires on a visible screen, it either clears tokens and
 * goes to HomeActivity or does a full logoff; in the background it only clears login state.
 * onResume also compares the stored last-input time with the clock, so a return after ten idle
 * minutes lands on HomeActivity. The static context fields hold whichever instance was most
 * recently created, resumed or touched, and the timeout acts on that screen.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selnonia.generic.myaccountcommonui.DataStacsUtilities;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.showcaseView.IShowcaseListener;
import com.selnonia.generic.myaccountuilibrary.showcaseView.MaterialShowcaseView;
import com.selnonia.generic.myaccountuilibrary.showcaseView.ShowCaseViewDetails;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.Queue;

import roboguice.util.temp.Ln;

public class BaseUIActivity extends AppCompatActivity{

	protected SelnoniaLogger tfLogger;
    public View tealeafView;
    /**
     * Static and shared by every subclass; overwritten in each onCreate, so it refers to the most
     * recently created screen. It is read by the toolbar colour lookups and by
     * goHomeErrorListener.
     */
    static Context context;
    /**
     * Set in onResume and onUserInteraction; the disconnect callback launches HomeActivity from
     * this context or logs off with it.
     */
    static Context onclick_context;
    protected boolean transactionInProgress;
    /**
     * When true, onRestart finishes this activity and relaunches its own intent, carrying
     * transactionInProgress as an extra.
     */
    protected boolean forceRestart = false;
    Tracker mTracker;
    /**
     * Used only as a queue for the delayed disconnectCallback; handleMessage does nothing. The
     * no-argument constructor binds it to the looper of the thread that initializes this class.
     */
    private static Handler disconnectHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Runs 600000 ms (ten minutes) after the latest resetDisconnectTimer call, because each reset
     * removes the pending run before posting a new one.
     */
    private static Runnable disconnectCallback = new Runnable() {
        public void run() {
        	// Session has been idle for the timeout period
        	timeout_flag = true;
        	
        	if(CommonUIGlobalValues.ismIsInForegroundMode()) {
            // Keep-logged-in users only lose their current token and are sent to HomeActivity;
            // everyone else goes through the full static logOff.
            if(CommonUIGlobalValues.isKeepLoggedIn()){
                GlobalOauthValues.clearTokenROorCCP();
                // The simple-name check stops HomeActivity from launching a second copy of itself
                // on top of itself.
                if(!onclick_context.getClass().getSimpleName().equals("HomeActivity")){
                    Intent intent = new Intent(onclick_context, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    onclick_context.startActivity(intent);
                }
            } else{
                BaseUIActivity.logOff(onclick_context);    
            }
            // Cleared only on the foreground path. In the background branch the flag stays true,
            // so the next onResume sees it and routes to HomeActivity.
            timeout_flag = false;            

        	} else {
		        // No screen is visible here, so login state is cleared without navigating; the
		        // navigation waits for onResume.
		        if(!CommonUIGlobalValues.isKeepLoggedIn()){
		            MyApplication.isLoginRefreshRequired(true);
		            GlobalOauthValues.logoff();
		    		CommonUIGlobalValues.clearWfmBillingAccountId();

		    	}
        	}
        		
        }
    };
    
    /**
     * Set by disconnectCallback and cleared in onResume or once foreground handling finishes.
     */
    protected static boolean timeout_flag = false;
    

    /**
     * The full class name, used as the tag for requestFailureExceptionCheck logging.
     */
    private String TAG = getClass().getName();
    public final String SIMPLETAG = getClass().getSimpleName();

	/**
	 * Only stored and read through the accessors below.
	 */
	private boolean mExternalActivityCall = false; 

    private Context genericErrorDialog_context;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        genericErrorDialog_context = this;

        // Limits roboguice Ln output to errors.
        Ln.getConfig().setLoggingLevel(Log.ERROR);
        tfLogger = new SelnoniaLogger("MyAccount.txt");
        context = this;
        tealeafView = this.findViewById(android.R.id.content).getRootView(); //Gives Access to the root

        // Obtain the shared Tracker instance.
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);

        // Keep the soft keyboard hidden when the activity opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        transactionInProgress = false;

        // Starts or stops the data collection library according to the global flag on every screen
        // creation.
        if(CommonUIGlobalValues.isCrowdX()){
            DataStacsUtilities.DataInitLib(context);
         } else{
             DataStacsUtilities.DataLibStop(context);
         }
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        // Start the tracker when the Activity becomes visible
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if(forceRestart){
          Intent intent = getIntent();
          // putExtra returns the same intent, so the relaunch carries the current
          // transactionInProgress value.
          intent = intent.putExtra("Transaction_In_Progress", transactionInProgress);
          finish();
          startActivity(intent);	
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read by disconnectCallback to choose between navigating and only clearing state.
        CommonUIGlobalValues.setmIsInForegroundMode(true);
        onclick_context = this;
        // elapsedRealtime keeps counting through device sleep. For example, a last input at
        // 1,000,000 ms and a resume at 1,700,000 ms give 700,000 ms idle, which is at least
        // 600000, so the user is sent to HomeActivity.
        long app_idle_time  = SystemClock.elapsedRealtime() - CommonUIGlobalValues.getLastUserInputTime();
        // A stored time of zero means no input has been recorded yet, so the idle comparison is
        // skipped unless the callback already set timeout_flag.
        if (timeout_flag || (CommonUIGlobalValues.getLastUserInputTime() != 0 && app_idle_time >= 600000L  )) {
            	if (!getClass().getSimpleName().equals("HomeActivity")){
            		Intent intent = new Intent(this, HomeActivity.class);
            		startActivity(intent);
            	}
            	timeout_flag = false;
        }
    }

    @Override
    protected void onPause() {
    	// Cleared before super.onPause, so a callback that fires while the screen is leaving takes
    	// the background branch.
    	CommonUIGlobalValues.setmIsInForegroundMode(false);
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stored at stop so that time spent in the background counts toward the idle check in the
        // next onResume.
        CommonUIGlobalValues.setLastUserInputTime(SystemClock.elapsedRealtime());
        // Stop the tracker when it is no longer needed.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
    public void onDestroy() {
        tfLogger.close();
        super.onDestroy();
        CommonUIGlobalValues.setLastUserInputTime(SystemClock.elapsedRealtime());
    }    

    /**
     * Removing first keeps at most one pending disconnectCallback on the handler.
     */
    public void resetDisconnectTimer(){
        disconnectHandler.removeCallbacks(disconnectCallback);
        disconnectHandler.postDelayed(disconnectCallback, 600000L);
    }

    public void stopDisconnectTimer(){
        disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }           
    /**
     * Needs a layout with my_toolbar and toolbar_title, so call it after setContentView. The
     * typeface is loaded from the asset path named in a string resource, and the status bar colour
     * is set only on API 21 and above.
     */
    public void setActionBarToolBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        TextView actionBarTitle = (TextView) findViewById(R.id.toolbar_title);
        actionBarTitle.setText(title);
        actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        actionBarTitle.setTextColor(ContextCompat.getColor(context, R.color.actionbartextcolor));
        actionBarTitle.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.actionbar_font)));
        actionBarTitle.setGravity(Gravity.CENTER);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.button_nav_back);
        if(Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.actionbardarkbackgroundcolor));
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Result code 11 restarts with the returned intent, or with this activity's own intent if none
     * came back; 12 logs off; 13 finishes. The checks are separate ifs, but a single code can
     * match only one of them.
     */
    public void onActivityResultR01(int resultCode, Intent intent) {

        if (resultCode == 11){
            if(intent == null){
                startActivity(getIntent());
            } else{
                startActivity(intent);
            }
        }

        if (resultCode == 12){
            logoff();
        }
        
        if (resultCode == 13){
            finish();
        }

    }

    /**
     * Same as onActivityResultR01 except that code 13 also logs off instead of finishing.
     */
    public void onActivityResultR02(int resultCode, Intent intent) {

        if (resultCode == 11){
            if(intent == null){
                startActivity(getIntent());
            } else{
                startActivity(intent);
            }
        }

        if (resultCode == 12){
            logoff();
        }
        
        if (resultCode == 13){
            logoff();
        }

    }

    /**
     * Handles codes 11, 12 and 13 the same way as onActivityResultR01.
     */
    public void onActivityResultR01R02Mixed(int resultCode, Intent intent) {

        if (resultCode == 11){
            if(intent == null){
                startActivity(getIntent());
            } else{
                startActivity(intent);
            }
        }

        if (resultCode == 12){
            logoff();
        }
        
        if (resultCode == 13){
            finish();
        }

    }

    public void finishActivity(){
        if(Build.VERSION.SDK_INT > 10){
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity.
            ActivityCompat.finishAffinity(this);
        } else{
            finish();
        }
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key event marks this screen as the timeout target, records the time, and
        // restarts the ten-minute countdown.
        onclick_context = this;
        CommonUIGlobalValues.setLastUserInputTime(SystemClock.elapsedRealtime());
        resetDisconnectTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_common, menu);
        // Hides the chat action for the GO_SMART brand; for other brands it stays as inflated.
        if(GlobalLibraryValues.getBrand().equals("GO_SMART")){
        	menu.findItem(R.id.chat_actionbar).setVisible(false);
        }
        return true;
    }

    /**
     * Shows an error dialog for the response code with a single OK button whose click only
     * dismisses it.
     */
    public void doNothingErrorDialog(int responseCode){
        GenericErrorDialogFragment oauthDialog =
                new GenericErrorDialogFragment(responseCode,
                        null,
                        getResources().getString(R.string.ok),
                        null);
        oauthDialog.setCustomDialogFragmentListener(doNothingErrorListener);
        genericErrorDialogCommit(oauthDialog, null);
    }

    public void doNothingErrorDialog(int responseCode, String errorMessage){
        GenericErrorDialogFragment oauthDialog =
                new GenericErrorDialogFragment(responseCode,
                        errorMessage,
                        getResources().getString(R.string.ok),
                        null);
        oauthDialog.setCustomDialogFragmentListener(doNothingErrorListener);
        genericErrorDialogCommit(oauthDialog, null);
    }

    /**
     * commitAllowingStateLoss avoids an exception when the dialog is added after the state has
     * been saved. isDestroyed exists only from API 17, so older versions check isFinishing alone.
     */
    public void genericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag){
        if(Build.VERSION.SDK_INT >= 17 ){
            if (!this.isFinishing() && !this.isDestroyed()){
                getSupportFragmentManager().beginTransaction()
                        .add(genericErrorDialogFragment, tag)
                        .commitAllowingStateLoss();
            }
        } else{
            if (!this.isFinishing()){
                getSupportFragmentManager().beginTransaction()
                        .add(genericErrorDialogFragment, tag)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * dismiss throws IllegalStateException once state is saved; the fallback removes the fragment
     * with a commit that allows state loss.
     */
    private CustomDialogFragment.CustomDialogFragmentListener doNothingErrorListener =
            new CustomDialogFragment.CustomDialogFragmentListener() {
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            try {
                dialogFrag.dismiss();
            }catch (IllegalStateException e){
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(dialogFrag)
                        .commitAllowingStateLoss();
            }
        }

        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            try {
                dialogFrag.dismiss();
            }catch (IllegalStateException e){
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(dialogFrag)
                        .commitAllowingStateLoss();
            }
        }

    };

    /**
     * Writes the exception to the file logger and Crashlytics, and encrypts the result string with
     * AESHelper before logging it.
     */
    public void writeToCrashlytics(String result, Exception e) {
        tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
        MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
        String Enresult = AESHelper.encrypt(result);
        MyAccountCrashlytics.log(Enresult);
        MyAccountCrashlytics.logException(e);
    }

    /**
     * Non-cancelable dialog for code 5000 whose buttons log off. It uses show directly, so unlike
     * genericErrorDialogCommit it does not check whether the activity is finishing.
     */
    public void fatalLoginFailure(){
        GenericErrorDialogFragment errorDialog =
                new GenericErrorDialogFragment(5000, null,
                        null,
                        getResources().getString(R.string.ok));
        errorDialog.setCustomDialogFragmentListener(logoffListener);
        errorDialog.setCancelable(false);
        errorDialog.show(getSupportFragmentManager(), "CommonError");
    }


    /**
     * A NoNetworkException in the exception string wins and gives 90013. Otherwise the cause
     * string is checked: SSL handshake, key, peer or protocol errors give 90060, and token failure
     * messages start LoginPopupActivity with request code 1 and give -10. The token check runs
     * second, so -10 overrides 90060 if both match. Anything else returns -1.
     */
    public int requestFailureExceptionCheck(SpiceException spiceExcpetion){
        int responseCode = -1;
        Throwable cause = spiceExcpetion.getCause();
        String exceptionString = spiceExcpetion.toString();
        tfLogger.add(TAG, "requestFailureExceptionCheck", "exception string: " + exceptionString);
        tfLogger.add(TAG, "requestFailureExceptionCheck", "exception cause: " + cause);
        if(exceptionString.contains("NoNetworkException")) {
            responseCode = 90013;
        }else if(cause != null) {
            String excep = cause.toString();
            if (excep.contains("SSLHandshakeException") || excep.contains("SSLKeyException") ||
                    excep.contains("SSLPeerUnverifiedException") || excep.contains("SSLProtocolException")) {
                responseCode = 90060;
            }
            if (excep.contains("RO Token Request Failed") || excep.contains("RONS Token Request Failed") ||
                    excep.contains("ROLimited Token Request Failed") ||
                    excep.contains("R0 Refresh Token Expired-Failure 5000") ||
                    excep.contains("RONS Refresh Token Expired-Failure 5000") ||
                    excep.contains("ROLimited Refresh Token Expired-Failure 5000") ||
                    excep.contains("RO Refresh Token Expired-Failure ") ||
                    excep.contains("RONS Refresh Token Expired-Failure ") ||
                    excep.contains("ROLimited Refresh Token Expired-Failure ") ||
                    excep.contains("No RO CCP Auth Token") ||
                    excep.contains("No RONS Token Available") ||
                    excep.contains("No RO Limited Token Available") ||
                    excep.contains("No RO Refresh Token Available") ||
                    excep.contains("No RONS Refresh Token Available") ||
                    excep.contains("No RO Limited Refresh Token Available")) {
                Intent intent = new Intent(getApplicationContext(), LoginPopupActivity.class);
                startActivityForResult(intent, 1);
                responseCode = -10;
            }
        }
        return responseCode;
    }

    /**
     * Static form of logoff for callers without an activity instance; it does not finish anything.
     */
    public static void logOff(Context context){
        MyApplication.isLoginRefreshRequired(true);
        GlobalOauthValues.logoff();
		CommonUIGlobalValues.clearWfmBillingAccountId();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Clears tokens and the billing account, returns to HomeActivity with CLEAR_TOP, and finishes
     * this screen.
     */
    public void logoff(){
        MyApplication.isLoginRefreshRequired(true);
        GlobalOauthValues.logoff();
		CommonUIGlobalValues.clearWfmBillingAccountId();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    public CustomDialogFragment.CustomDialogFragmentListener logoffListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            logoff();
            dialogFrag.dismiss();
        }

        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            logoff();
            dialogFrag.dismiss();
        }
    };

    /**
     * Both buttons open HomeActivity from the static context; the dialog is not dismissed and this
     * activity is not finished.
     */
    public CustomDialogFragment.CustomDialogFragmentListener goHomeErrorListener =
            new CustomDialogFragment.CustomDialogFragmentListener() {

        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
        }

        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        // Handle item selection
        int itemId = item.getItemId();
		// For the up button, HomeActivity keeps the default behaviour and WebViewActivity just
		// finishes. Other screens reopen the class named in the PARENT_CLASS extra with CLEAR_TOP
		// and NEW_TASK, falling back to the default when the extra is absent.
		if (itemId == android.R.id.home) {
			if (this.getClass().getName().equals("com.selnonia.generic.myaccountcommonui.activity.HomeActivity")) {
				result = super.onOptionsItemSelected(item);
			} else if (this.getClass().getName().equals("com.selnonia.generic.myaccountcommonui.activity.WebViewActivity")) {
				finish();
			} else {
				String className = getIntent().getStringExtra("PARENT_CLASS");
				if (className != null) {
					Intent parentIntent = null;
					try {
						parentIntent = new Intent(this, Class.forName(className));
						if (className.equals("com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity")) {
							// A LoginPopupActivity parent is reopened in full-screen mode.
							parentIntent.putExtra("Login_Full_Screen", true);
						}
						parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					} catch (ClassNotFoundException e) {

					}
					startActivity(parentIntent);
					finish();
				} else {
					result = super.onOptionsItemSelected(item);
				}		
			}
		} else if (itemId == R.id.chat_actionbar) {
			// Opens the configured chat link with whatever app handles ACTION_VIEW for it.
			Intent chatIntent = new Intent(Intent.ACTION_VIEW);
			chatIntent.setData(Uri.parse(CommonUIGlobalValues.getChatLink()));
			startActivity(chatIntent);
			result = super.onOptionsItemSelected(item);
		} else {
			result = super.onOptionsItemSelected(item);
		}

        return result;
    }

    public static void checkOnMainThread() {
    }

	public boolean isExternalActivityCall() {
		return mExternalActivityCall;
	}

	public void setExternalActivityCall(boolean mExternalActivityCall) {
		this.mExternalActivityCall = mExternalActivityCall;
	}

	
	/**
	 * Shows queued showcase items one at a time. Each dismissal recurses into the next item, and
	 * the queue is consumed as it goes.
	 */
	public void ShowCaseViewSequence(final Queue<ShowCaseViewDetails> mShowCaseViewList){
		ShowCaseViewDetails mShowCaseViewDetails = null;
		
		if(mShowCaseViewList.size() > 0 )
		mShowCaseViewDetails = mShowCaseViewList.remove();


		  new MaterialShowcaseView.Builder(BaseUIActivity.this)
			.setTarget(mShowCaseViewDetails.x,mShowCaseViewDetails.y,mShowCaseViewDetails.w,mShowCaseViewDetails.h)
		    .setTitleText(mShowCaseViewDetails.iconText)
		    .setDismissText(mShowCaseViewDetails.navigation)
		    .setContentText(mShowCaseViewDetails.displayText)
		    .setDelay(1)
		    .setListener(new IShowcaseListener() {
				@Override
				public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {					
				}
				@Override
				public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
					// Show the next showcase unless the user dismissed the sequence
					if(showcaseView.isDismissed())
					mShowCaseViewList.clear();
					if(mShowCaseViewList.size() > 0 )
					ShowCaseViewSequence(mShowCaseViewList);
				}
		    })
		    .show();
		
	}
}
