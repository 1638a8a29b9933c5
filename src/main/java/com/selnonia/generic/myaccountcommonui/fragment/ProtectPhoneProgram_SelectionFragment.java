/*
 * Shows one handset protection program, chosen by index, from the static programsList held by
 * ProtectPhoneProgramSelectionActivity. newInstance stores the index in the arguments.
 * onViewCreated reads it back, looks up the views, fills them through setItems and makes the terms
 * text open that program's terms link in WebViewActivity. Both setItems and the terms handler read
 * programsList, so it must be loaded before this fragment's view is created.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.ProtectPhoneProgramSelectionActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseHandsetProtectionPrograms;

import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ProtectPhoneProgram_SelectionFragment extends Fragment 
{

	private int position;
	private TextView simPlnName;
	private TextView simPlanDollar;
	private TextView simPlanPrice;
	private TextView simPlanDescription;
	private TextView termsConditions;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private View view;
	private Context context;

	/**
	 * Putting the index in the arguments keeps it when the system recreates the fragment, which a
	 * constructor parameter would not.
	 */
	public static ProtectPhoneProgram_SelectionFragment newInstance(int position)
	{
		ProtectPhoneProgram_SelectionFragment f = new ProtectPhoneProgram_SelectionFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.view = inflater.inflate(R.layout.fragment_sim_plan_programselection, container, false);
		return view;
	} 

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// context is set here, before any tap on the terms text can use it to build the intent.
		context = getActivity();
		position = getArguments().getInt("position");
		simPlnName = (TextView) view.findViewById(R.id.easyexchange_planname);
		simPlanDollar = (TextView) view.findViewById(R.id.easyexchange_dollarsign);
		simPlanPrice = (TextView) view.findViewById(R.id.easyexchange_planprice);
		simPlanDescription = (TextView) view.findViewById(R.id.easyexchange_description);
		termsConditions = (TextView) view.findViewById(R.id.easyexchange_terms_conditions);
		leftButton = (ImageButton) view.findViewById(R.id.easyexchange_planleft);
		rightButton = (ImageButton) view.findViewById(R.id.easyexchange_planright);
		setItems(); 

		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
			}				
		});

		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
			}	
		});

		termsConditions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The link is looked up with the same position that setItems displays, so it
				// belongs to the program on screen.
				String openlink = ProtectPhoneProgramSelectionActivity.programsList.getProtectionPrograms().get(position).getProgramTermsLink();
				Intent browserIntent = new Intent(context, WebViewActivity.class);
				browserIntent.putExtra("PARENT_CLASS", context.getClass().getName());
				browserIntent.putExtra("Title", getResources().getString(R.string.easyExchangeTermsConditionsLink));
				browserIntent.putExtra("web view url", openlink);
				browserIntent.putExtra("WEBVIEW_ACTIONBAR", true);
				startActivity(browserIntent);
			}
		});
		// The underline flag is added to the existing paint flags, so other flags are kept while
		// the text looks like a link.
		termsConditions.setPaintFlags(termsConditions.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
	}

	void setItems()
	{
		// The arrows are hidden at the ends: the first program hides left and the last hides
		// right, and with a single program both are hidden. INVISIBLE keeps their space, so the
		// layout does not shift.
		if(position == 0)
		{
			leftButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			leftButton.setVisibility(View.VISIBLE);
		}
		if(position == ProtectPhoneProgramSelectionActivity.programsList.getProtectionPrograms().size()-1)
		{
			rightButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			rightButton.setVisibility(View.VISIBLE);
		}
		List<ResponseHandsetProtectionPrograms.ProtectionPrograms> protectedPlans = ProtectPhoneProgramSelectionActivity.programsList.getProtectionPrograms();

		simPlnName.setText(protectedPlans.get(position).getProgramName());
		DecimalFormat df = new DecimalFormat("0.00");
		Double d = protectedPlans.get(position).getProgramPrice();
		// A whole-number price drops its decimals, so 10.0 shows "10", while 9.5 goes through
		// "0.00" and shows "9.50".
		if(d % 1 == 0)
		{
			// String.format here uses the default locale, which the class-level DefaultLocale lint
			// suppression covers.
			simPlanPrice.setText(String.format("%.0f", d));
		}
		else
		{
			simPlanPrice.setText(df.format(d));
		}
		simPlanDescription.setText(protectedPlans.get(position).getProgramDescription());
	}
}
