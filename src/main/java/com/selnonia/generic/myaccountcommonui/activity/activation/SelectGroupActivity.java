/*
 * Fetches the account's details and, when launched in return-result mode, shows each of the
 * account's groups that still has free capacity in a swipeable pager for activation. onCreate
 * reads the return flag and the activation holder, seeds a placeholder device list, and sends an
 * account-details request through the application's SpiceManager. AccountDetailListener parses the
 * JSON reply and then does one of three things: fills the pager, shows an error dialog, or opens
 * the maintenance screen. Every error dialog uses errorExitListener, whose negative button closes
 * this screen with result 62. onActivityResult lets request code 1 reload the data or close this
 * screen.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.GroupDeviceList;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.MaintenanceActivity;
import com.selnonia.generic.myaccountcommonui.adapter.ActivationSelectGroupPagerAdapter;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.DeviceGroup;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccountDetails;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.AccountDetailsRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.WrapContentHeightViewPager;
import com.selnonia.generic.myaccountuilibrary.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class SelectGroupActivity extends BaseUIActivity {

	private final String TAG = getClass().getName();
	
	private Context context;
	private GroupDeviceList groupDeviceList;
	private ActivationRequestDataHolder activationRequestDataHolder;
	private ActivationSelectGroupPagerAdapter activationSelectGroupPagerAdapter;
	private WrapContentHeightViewPager groupsViewPager;
	private CirclePageIndicator mIndicator;
	private CustomProgressDialog pd;
	private String actionBarTitle;
	/**
	 * When false, a successful load builds no adapter, so the pager stays empty even though groups
	 * were found.
	 */
	private boolean isReturnResult = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_group);
		
		actionBarTitle = getResources().getString(R.string.select_group_title); 
		setActionBarToolBar(actionBarTitle);
		
		context = this;
		
		Bundle extras = getIntent().getExtras();
		// The key must match, character for character, the one the launching activity uses. If it
		// is absent, the flag defaults to false.
		isReturnResult = extras.getBoolean("Retrun_result", false);
		activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
		
		initializeVariables();
		
		//Simulate a group device list with no groups
		groupDeviceList = new GroupDeviceList();
		// Placeholder list with a single entry whose master device holds default values. It keeps
		// groupDeviceList non-null until a successful reply replaces it.
		groupDeviceList.getGroupOrDeviceList().clear();
		groupDeviceList.getGroupOrDeviceList().add(new GroupDeviceList.GroupOrDevice());
		groupDeviceList.getGroupOrDeviceList().get(0).setMasterDevice(new Device());
		groupDeviceList.getGroupOrDeviceList().get(0).getMasterDevice().setDeviceDefaults();
		
		//Call Account Details API using this account Id.
		performAccountDetailsRequest(GlobalOauthValues.getAccountId());
		
	}
	
	private void initializeVariables()
	{
		groupsViewPager = (WrapContentHeightViewPager) findViewById(R.id.group_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
	}
	
	public void performAccountDetailsRequest(String accountId) 
	{
		tfLogger.add(this.getClass().toString(), "performAccountDetailsRequest", "accountId: " + accountId);

		// Stored in a field so the listener can stop it on success or failure. Each call creates a
		// new dialog and overwrites the field, so a reload must not overlap a request still in
		// flight.
		pd = new CustomProgressDialog(this, false);
		pd.startCustomProgressDialog();

		AccountDetailsRequest accountDetailsRequest = new AccountDetailsRequest(accountId);
		accountDetailsRequest.setPriority(0);
		accountDetailsRequest.setRetryPolicy(null);

		MyApplication.getInstance().getSpiceManager().execute(accountDetailsRequest, new AccountDetailListener());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only request code 1 is handled. Result 11 re-runs the account-details request, while 12
		// and 13 close this screen and forward 62 and 63 to its own caller. Any other result is
		// ignored.
		if (requestCode == 1)
		{
			if (resultCode == 11) 
			{
				performAccountDetailsRequest(GlobalOauthValues.getAccountId());
			}
			if (resultCode == 12) 
			{
				setResult(62);
				finish();
			}
			if(resultCode == 13) 
			{
				setResult(63);
				finish();
			}
		}
	}

	/**
	 * The negative button closes the screen with 62, the same code sent on a forwarded 12. The
	 * positive button only dismisses the dialog and leaves this screen open, possibly with an
	 * empty pager.
	 */
	private CustomDialogFragment.CustomDialogFragmentListener errorExitListener = new CustomDialogFragment.CustomDialogFragmentListener(){
		@Override
		public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
			setResult(62);
            finish();
		}

		@Override
		public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
			dialogFrag.dismiss();
		}
	};
	
	private class AccountDetailListener implements RequestListener<String> 
	{
		public AccountDetailListener() 
		{
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) 
		{
			tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());

			pd.stopCustomProgressDialog();
			
			// Codes of -10 or below show no dialog here. A code of -1 is replaced by 90015 before
			// display. Examples: -1 shows 90015, -5 shows -5, -12 shows nothing.
			int responseCode = requestFailureExceptionCheck(spiceException);
			if(responseCode > -10) {
				if(responseCode == -1) {
					responseCode = 90015;
				}
				GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, null, getResources().getString(R.string.ok), null);
				errorDialog.setCustomDialogFragmentListener(errorExitListener);
				genericErrorDialogCommit(errorDialog, "Request Failed");
			}
		}

		@Override
		public void onRequestSuccess(final String result) 
		{
			pd.stopCustomProgressDialog();
			
			// A null body counts as an invalid response and shows error 90014.
			if (result == null) 
			{
				tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
				GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
				errorDialog.setCustomDialogFragmentListener(errorExitListener);
				genericErrorDialogCommit(errorDialog, "Response Result null");
			}
			else 
			{
				tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);

				//check/verify json string that came back is what we expected
				ObjectMapper mapper = new ObjectMapper();
				// Ignoring unknown JSON properties lets extra server fields parse without failing.
				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				try {

					//setup response object with json data
					ResponseAccountDetails accountDetailsResponse = mapper.readValue(result, ResponseAccountDetails.class);

					// If common, the response type, or any later dereference is null, the
					// resulting exception lands in the catch block below and shows 90014.
					if (accountDetailsResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS))
					{
						//do more validation on response data
						accountDetailsResponse.validateGroupDeviceList();

						//Check to see if valid devices are present
						if(accountDetailsResponse.getResponse().getDevices().size()>0) {

							// Reached only when at least one device is returned. With zero
							// devices, neither the pager nor an error dialog is shown.
							groupDeviceList = new GroupDeviceList(accountDetailsResponse.getResponse());

							// Collects each group with available capacity above 0, removing
							// duplicates by group id and keeping the first occurrence. For entries
							// A(capacity 2), B(capacity 0), A(capacity 2), the result is [A].
							ArrayList<DeviceGroup> groupArrayList = new ArrayList<DeviceGroup>();
							for (int i = 0; i < groupDeviceList.getGroupOrDeviceList().size(); i++) {
								if (groupDeviceList.getGroupOrDeviceList().get(i).isGroup() && groupDeviceList.getGroupOrDeviceList().get(i).getGroup().getAvailableCapacity() > 0) {
									boolean groupFound = false;
									//Check duplicate groups
									for (int j = 0; j < groupArrayList.size(); j++) {
										if (groupDeviceList.getGroupOrDeviceList().get(i).getGroup().getGroupId().equals(groupArrayList.get(j).getGroupId())) {
											groupFound = true;
											break;
										}
									}
									if (!groupFound) {
										if (groupDeviceList.getGroupOrDeviceList().get(i).getGroup() != null) {
											groupArrayList.add(groupDeviceList.getGroupOrDeviceList().get(i).getGroup());
										}
									}
								}

							}

							// If no group has free capacity, error 90290 is shown instead of the
							// pager.
							if (groupArrayList == null || groupArrayList.size() < 1) {
								//We're missing groups in the response...
								GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90290, null, getResources().getString(R.string.ok), null);
								errorDialog.setCustomDialogFragmentListener(errorExitListener);
								genericErrorDialogCommit(errorDialog, "Invalid Response");
							}
							else {
								if(isReturnResult) {
									// The adapter receives the unique groups, the full device list
									// from the response, and the activation holder passed to this
									// screen.
									activationSelectGroupPagerAdapter = new ActivationSelectGroupPagerAdapter(getSupportFragmentManager(), groupArrayList, accountDetailsResponse.getResponse().getDevices(), activationRequestDataHolder);
									groupsViewPager.setAdapter(activationSelectGroupPagerAdapter);
									// The indicator is bound after the adapter is set, so it
									// reflects the adapter's page count.
									mIndicator.setViewPager(groupsViewPager);
								}
							}
						}
					}
					else {
						//Response type error.
						CommonUIGlobalValues.setDeviceListValid(false);
						// The device list is marked invalid before branching. A non-numeric
						// response code makes parseInt throw, which the catch block turns into
						// error 90014.
						int responseCode = Integer.parseInt(accountDetailsResponse.getCommon().getResponseCode());
						switch(responseCode) {
                            // 10200 and the default branch both show the server's description in a
                            // dialog that cannot be cancelled. They differ only in the
                            // tag-independent order of setter calls.
                            case 10200:
                                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(responseCode, accountDetailsResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog.setCancelable(false);
                                errorDialog.setCustomDialogFragmentListener(errorExitListener);
                                genericErrorDialogCommit(errorDialog, "Failure");
                                break;
                            case 20200:
                                // Maintenance code 20200 opens MaintenanceActivity with the code
                                // as the "action" extra. It then closes this screen without
                                // setting a result.
                                Intent intenta = new Intent(context, MaintenanceActivity.class);
                                intenta.putExtra("action", responseCode);
                                startActivity(intenta);
                                finish();
                                break;
                            default:
                                GenericErrorDialogFragment errorDialog2 = new GenericErrorDialogFragment(responseCode, accountDetailsResponse.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                errorDialog2.setCustomDialogFragmentListener(errorExitListener);
                                errorDialog2.setCancelable(false);
                                genericErrorDialogCommit(errorDialog2, "Failure");
                                break;
                        }
					}
				}
				catch (Exception e) {
					// Any exception raised while parsing or handling the reply shows 90014. The
					// raw response is passed through AESHelper.encrypt before it is logged
					// alongside the exception.
					tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
					GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90014, null, getResources().getString(R.string.ok), null);
					errorDialog.setCustomDialogFragmentListener(errorExitListener);
					genericErrorDialogCommit(errorDialog, "Invalid Response");
					MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
					MyAccountCrashlytics.log(AESHelper.encrypt(result));
					MyAccountCrashlytics.logException(e);
				}
			}
		}
	}
}
