/*
 * Shows a device's data plan usage. onCreate shows a progress dialog and starts
 * BalanceInquiryRetryService with the launching intent's Esn extra and a ResultReceiver, and the
 * service's reply drives everything after that. A result code of -1 shows an error dialog. Any
 * other code passes the result bundle to setDataUsageValues, which binds the views and fills in
 * plan size, used and remaining amounts, a progress bar and days left. The error dialog's left
 * button and a back press on the progress dialog both go to HomeActivity, and onStop removes the
 * progress dialog if it is still up.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountuilibrary.app.BalanceInquiryRetryService;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialogListener;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for showing the data usage details of a device
 */

public class DataManagerActivity extends BaseUIActivity
{

	private String dataUsed;
	private String dataBalance;
	private String dataRemaining = "";
	private int totalData;
	private TextView tv_dataUsed, tv_asOFLabel, tv_planDesc1, tv_planDesc2, tv_planDets1, tv_planDets2, tv_planDets3,
								tv_datalabel;
	private String planStartDate;
	private String planEndDate;
	private TextView tv_dataUsedLabel;
	private TextView tv_dataRemainingLabel;
	private int daysRemaining;
	private String lastUpdate;
	private TextView tv_dataRemaining;

	private CustomProgressDialog pDialog;

	/**
	 * The right button only closes the error dialog. The left button opens HomeActivity, and
	 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing HomeActivity in the task.
	 */
	private CustomDialogFragment.CustomDialogFragmentListener errorHomeListener = new CustomDialogFragment.CustomDialogFragmentListener()
	{
		@Override
		public void onDialogRightPositiveClick(DialogFragment dialogFrag)
		{
			dialogFrag.dismiss();
		}
		@Override
		public void onDialogLeftNegativeClick(DialogFragment dialogFrag)
		{
			Intent intent = new Intent(context, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_data_manager);
		setActionBarToolBar(getResources().getString(R.string.data_manager));

		// The progress dialog gets the back-press listener, so backing out while waiting for the
		// service goes to HomeActivity.
		pDialog = new CustomProgressDialog(this, true,new dialogBackPressedListener());
		pDialog.startCustomProgressDialog();

		Intent i = getIntent();

		Intent serviceIntent = new Intent(context, BalanceInquiryRetryService.class);
		serviceIntent.putExtra("isUsage", true);
		serviceIntent.putExtra("fromCache", false);
		serviceIntent.putExtra("saveResult", false);
		// The same Esn value from the launching intent is sent as both the device id and the
		// request label.
		serviceIntent.putExtra("esn", i.getStringExtra("Esn"));
		serviceIntent.putExtra("widgetCall", false);
		serviceIntent.putExtra("requestLabel",i.getStringExtra("Esn"));

		// The Handler is created in onCreate, so it is tied to the main thread's looper;
		// onReceiveResult therefore runs on the main thread and may touch views directly.
		serviceIntent.putExtra("MessageHandler", new ResultReceiver(new Handler())
		{
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData)
			{
				pDialog.stopCustomProgressDialog();
				try
				{
					if (resultCode == -1)
					{
						GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90121, null,
                getResources().getString(R.string.ok), null);
						errorDialog.setCustomDialogFragmentListener(errorHomeListener);
						// isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older devices
						// check isFinishing() alone. commitAllowingStateLoss lets the dialog be
						// added even after the activity state has been saved.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						{
							if (!isFinishing() && !isDestroyed())
							{
								getSupportFragmentManager().beginTransaction().add(errorDialog, "Invalid Data").commitAllowingStateLoss();
							}
						} else
						{
							if (!isFinishing())
							{
								getSupportFragmentManager().beginTransaction().add(errorDialog, "Invalid Data").commitAllowingStateLoss();
							}
						}
					} else
					{
						setDataUsageValues(resultData);
					}
				}catch (IllegalStateException ex){}
			}
		});

		// getting balance
		context.startService(serviceIntent);
	}

	/**
	 * This method used to populate views
	 *
	 * @param dataBundle
	 */
	protected void setDataUsageValues(Bundle dataBundle)
	{
		tv_datalabel = (TextView) findViewById(R.id.usage_label);
		tv_dataUsed = (TextView) findViewById(R.id.data_used);
		tv_dataRemaining = (TextView) findViewById(R.id.remaining_data);
		tv_planDets1 = (TextView) findViewById(R.id.plan_det1);
		tv_planDets2 = (TextView) findViewById(R.id.plan_det2);
		tv_planDets3 = (TextView) findViewById(R.id.plan_det3);
		tv_planDesc1 = (TextView) findViewById(R.id.data_type_label);
		tv_planDesc2 = (TextView) findViewById(R.id.data_type_label1);
		tv_asOFLabel = (TextView) findViewById(R.id.data_used_asof_label);
		tv_dataUsedLabel = (TextView) findViewById(R.id.data_used_label);
		tv_dataRemainingLabel = (TextView) findViewById(R.id.data_remaining_label);
		planStartDate = dataBundle.getString("serviceBeginDate");
		planEndDate = dataBundle.getString("serviceEndDate");
		dataUsed = dataBundle.getString("dataUsage");
		dataBalance = dataBundle.getString("dataUsageBalance");
		totalData = dataBundle.getInt("totaldata");
		lastUpdate = dataBundle.getString("lastUpdate");


		// Locale.US symbols keep '.' as the decimal separator, so Double.valueOf can parse the
		// formatted string back. The round trip rounds to two places and drops trailing zeros: for
		// example 1536 MB gives 1.5, then "1.50", then 1.5, shown as "1.5 GB".
		DecimalFormat decimalFormat = new DecimalFormat("####0.00", new DecimalFormatSymbols(Locale.US));

		if (totalData > 1024)
		{
			double totalDataInGB = ((double)totalData / (double)1024);
			totalDataInGB = Double.valueOf(decimalFormat.format(totalDataInGB));
			tv_planDesc2.setText(getResources().getString(R.string.PLAN_DESC2) + totalDataInGB + " GB");
		} else
		{
			tv_planDesc2.setText(getResources().getString(R.string.PLAN_DESC2) + totalData + " MB");
		}
		tv_planDesc1.setText(getResources().getString(R.string.PLAN_DESC1));
		tv_asOFLabel.setText(getResources().getString(R.string.as_of_text_small) + lastUpdate);
		float dataUsedMB = 0;
		float dataRemainingMB = 0;

		DecimalFormat mbFormat = new DecimalFormat("#.##");
		// With no usage string, remaining comes from the balance and used is derived as total
		// minus remaining; otherwise used comes from the usage string and remaining is derived.
		// The derived value is clamped at 0, so a total of 1000 with a balance of 1200 gives 0
		// used.
		if (dataUsed == null || dataUsed.isEmpty())
		{
			tv_datalabel.setText(getResources().getString(R.string.label_data_balance));
			dataRemainingMB = Float.parseFloat(dataBalance);
			dataUsedMB = totalData - dataRemainingMB;
			if (dataUsedMB < 0)
				dataUsedMB = 0;
		} else
		{
			tv_datalabel.setText(getResources().getString(R.string.label_data_usage));
			dataUsedMB = Float.parseFloat(dataUsed);
			dataRemainingMB = totalData - dataUsedMB;
			if (dataRemainingMB < 0)
				dataRemainingMB = 0;
		}

		// The cast applies to the product, and then integer division by totalData follows. For
		// example, 512.5 MB used of 2048 gives 51250 / 2048 = 25 percent.
		int progress = (int) (dataUsedMB * 100) / totalData;

		// Amounts over 1024 MB are shown in GB, using the two-place round trip and the GB label.
		// Smaller ones are shown in MB with mbFormat, which drops trailing zeros and uses the
		// default locale because its string is only displayed.
		if (dataUsedMB > 1024)
		{
			Double dataUsedInGB = Double.valueOf(dataUsedMB) / (double) 1024;
			dataUsedInGB = Double.valueOf(decimalFormat.format(dataUsedInGB));
			tv_dataUsed.setText(dataUsedInGB + "");
			tv_dataUsedLabel.setText(getResources().getString(R.string.label_gb_data_used));
		} else
		{
			tv_dataUsed.setText(String.valueOf(mbFormat.format(dataUsedMB)));
			tv_dataUsedLabel.setText(getResources().getString(R.string.label_mb_data_used));
		}

		if (dataRemainingMB > 1024)
		{
			Double dataRemainingInGB = Double.valueOf(dataRemainingMB) / (double) 1024;
			dataRemainingInGB = Double.valueOf(decimalFormat.format(dataRemainingInGB));
			tv_dataRemaining.setText(dataRemainingInGB + "");
			tv_dataRemainingLabel.setText(getResources().getString(R.string.label_gb_data_remaining));
		} else
		{
			tv_dataRemaining.setText(String.valueOf(mbFormat.format(dataRemainingMB)));
			tv_dataRemainingLabel.setText(getResources().getString(R.string.label_mb_data_remaining));
		}

		ProgressBar usageBar = (ProgressBar) findViewById(R.id.data_progress);
		usageBar.setProgress(progress);
		// The plan end date is read as MM/dd/yyyy. If it does not parse, date2 stays null and the
		// days line shows "--".
		SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date date2 = null;
		try
		{
			date2 = myFormat.parse(planEndDate);
		} catch (ParseException e){}

		if (date2 != null)
		{
			Date date1 = new Date();
			long diff = date2.getTime() - date1.getTime();

			// convert truncates toward zero, and the end date parses to midnight. On the end day
			// itself a diff of -10 hours becomes 0, then 1 day; a date 36 hours ahead gives 1 + 1
			// = 2. A result of 0 or less is shown as "0".
			long numDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
			if (numDays > 0)  // add one for current day.
			{
				tv_planDets3.setText(getResources().getString(R.string.DAYS_REMAINING) + (int) numDays);
			} else
			{
				tv_planDets3.setText(getResources().getString(R.string.DAYS_REMAINING) + "0");
			}
		} else
		{
			tv_planDets3.setText(getResources().getString(R.string.DAYS_REMAINING) + "--");
		}

		tv_planDets1.setText(getResources().getString(R.string.PLAN_START) + planStartDate);
		tv_planDets2.setText(getResources().getString(R.string.PLAN_END) + planEndDate);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Only a dialog that is still showing is dismissed, so leaving before the service answers
		// removes the spinner.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}
	/**
	 * Handles a back press on the progress dialog by going to HomeActivity the same way the error
	 * dialog's left button does.
	 */
	private class dialogBackPressedListener implements CustomProgressDialogListener
	{
		@Override
		public void OnDialogBackPressed()
		{
			Intent intent = new Intent(context, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

}
