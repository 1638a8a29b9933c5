/*
 * Chooses the notice from the int extra "action". 20200 shows the maintenance text. 99999 shows an
 * improvement notice in which characters 14 to 22 form an underlined link to this app's store
 * listing. Any other value leaves the layout's own text. Back is routed to finishActivity, and
 * onStart/onStop report the activity to Google Analytics.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selnonia.generic.myaccountcommonui.R;

/**
 * Shows a maintenance notice, or a new version notice with a link to the store listing.
 */
public class MaintenanceActivity extends BaseUIActivity
{

	private int action;
	private TextView termsConditions;
	private TextView announceText;
	private SpannableString spanString;
	private String appPackageName;
	private String textString;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_maintenance);
		setActionBarToolBar(getResources().getString(R.string.maintenance_activity_title));
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);

		Bundle extras = getIntent().getExtras();
		action = extras.getInt("action");
		announceText = (TextView) findViewById(R.id.announce_text);
		termsConditions = (TextView) findViewById(R.id.terms_conditions);

		if (action == 20200)
		{
			announceText.setText(getResources().getString(R.string.maintenanceUndergoing));
			termsConditions.setText(getResources().getString(R.string.maintenanceUndergoingDesc));
		} else if (action == 99999)
		{
			announceText.setText(getResources().getString(R.string.maintenanceImprovement));
			textString = getResources().getString(R.string.maintenanceImprovementDesc);
			spanString = new SpannableString(textString);
			// The range 14 to 23 has an exclusive end, and the click span at the same range covers
			// the same characters. Both assume the description string is at least 23 characters
			// long.
			spanString.setSpan(new UnderlineSpan(), 14, 23, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ClickableSpan textClickSpan = new ClickableSpan()
			{
				@Override
				public void onClick(View widget)
				{
					appPackageName = getPackageName();
					Intent bootintent = new Intent();
					bootintent.setAction(Intent.ACTION_VIEW);
					// The market URI opens the store listing for this app's own package. If no app
					// can handle it, the exception is caught and the tap does nothing.
					bootintent.setData(Uri.parse("market://details?id="+appPackageName));
					bootintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try
					{
						startActivity(bootintent);
					} catch (ActivityNotFoundException e)
					{
						// No app on the device can open the store listing.
					}
				}

				@Override
				public void updateDrawState(TextPaint ds)
				{
					ds.setUnderlineText(true);
				}
			};
			spanString.setSpan(textClickSpan, 14, 23, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			termsConditions.setText(spanString);
			// A transparent highlight hides the tap highlight. LinkMovementMethod is what delivers
			// taps to the ClickableSpan; without it the link would not respond.
			termsConditions.setHighlightColor(Color.TRANSPARENT);
			termsConditions.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	public void onBackPressed()
	{
		finishActivity();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The start report here is paired with the stop report in onStop, so analytics sees each
		// visible period of this screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
