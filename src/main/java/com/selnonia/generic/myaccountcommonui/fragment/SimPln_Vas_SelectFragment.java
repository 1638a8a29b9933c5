/*
 * Shows one value-added-service plan card, chosen by the index passed to newInstance, and reads
 * its plan data from the static ReUpWithCCVASActivity.vasPlansList. newInstance stores the index
 * in the arguments. onCreateView inflates the card and builds planPositions, which onViewCreated
 * and displayPlanBanner both use to turn the index into a plan. onViewCreated wires the optional
 * rates and dialer links, then displayPlanBanner fills the price and descriptions. The plan list
 * must therefore be loaded before the view is created.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCVASActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAvailableVAS;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import java.util.ArrayList;

public class SimPln_Vas_SelectFragment extends Fragment {


    /**
     * Index of the plan this card shows, read back from the "position" argument in onViewCreated.
     */
    private int position;
    private TextView simPlnPrice, simPlnDesc1, simPlnDesc2, simPlnDesc4, simPlnDesc3, noContract, simPlnDays;

    private Context context;
    /**
     * String copies of each plan index, "0" up to size minus one; looking up a position and
     * parsing the entry gives the same number back, so position p selects plan p.
     */
    private ArrayList<String> planPositions = new ArrayList<>();

    public static SimPln_Vas_SelectFragment newInstance(int index) {
        SimPln_Vas_SelectFragment f = new SimPln_Vas_SelectFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        // Kept in the arguments rather than only in a field so the index survives when the system
        // recreates the fragment; onViewCreated reads it under the same key.
        args.putInt("position", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_plan_reup_card, container, false);
        // Runs on each view creation; with three plans the list becomes "0","1","2". Because the
        // list is a field, a second call appends another run, but the first entries keep their
        // values, so the lookup for any valid position does not change.
        for (int i = 0; i < ReUpWithCCVASActivity.vasPlansList.getVasPlan().size(); i++) {
            planPositions.add(String.valueOf(i));
        }


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // Must be set before the link listeners and displayPlanBanner run, since all of them index
        // the plan list with it.
        position = getArguments().getInt("position");

        simPlnPrice = (TextView) view.findViewById(R.id.reupcc_simplanprice);
        simPlnDesc1 = (TextView) view.findViewById(R.id.reupcc_description1);
        simPlnDesc2 = (TextView) view.findViewById(R.id.reupcc_description2);
        simPlnDesc3 = (TextView) view.findViewById(R.id.reupcc_description3);
        simPlnDesc4 = (TextView) view.findViewById(R.id.reupcc_description4);
        simPlnDays = (TextView) view.findViewById(R.id.reupcc_days);
        TextView htmlLink = (TextView) view.findViewById(R.id.reupcc_htmlLink);
        final TextView htmlLink_Check = (TextView) view.findViewById(R.id.reupcc_htmlLink_check);
        // Both links appear only when the plan has an international rates link; otherwise both are
        // hidden together.
        if (ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(position))).getIldRatesLink() != null) {
            htmlLink_Check.setVisibility(View.VISIBLE);
            htmlLink_Check.setPaintFlags(htmlLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            htmlLink_Check.setText(Html.fromHtml(getResources().getString(R.string.ratesLink)));
            htmlLink_Check.setOnClickListener(new View.OnClickListener() {
                public void onClick(View rootView) {
                    // Opens the rates page in WebViewActivity, passing the host class name, the
                    // link text as title, the plan's rates URL and a flag to show the action bar.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("PARENT_CLASS", context.getClass().getName());
                    intent.putExtra("Title", getResources().getString(R.string.ratesLink));
                    intent.putExtra("web view url", ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(position))).getIldRatesLink());
                    intent.putExtra("WEBVIEW_ACTIONBAR", true);
                    startActivity(intent);
                }
            });
            htmlLink.setVisibility(View.VISIBLE);
            htmlLink.setPaintFlags(htmlLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            htmlLink.setText(Html.fromHtml(getResources().getString(R.string.dialerAppLink)));
            htmlLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View rootView) {
                    Intent bootintent = new Intent();
                    bootintent.setAction(Intent.ACTION_VIEW);
                    // Builds a market: URI from the dialer app id so that the store app handles
                    // the request.
                    bootintent.setData(Uri.parse("market://details?id=" + CommonUIGlobalValues.getDialerAppLink()));
                    bootintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(bootintent);
                }
            });
        } else {
            htmlLink_Check.setVisibility(View.GONE);
            htmlLink.setVisibility(View.GONE);
        }
        // Runs last, after every TextView field has been looked up, because it writes to them.
        displayPlanBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.value_added_service_title);
    }

    private void displayPlanBanner() {
        simPlnDays.setVisibility(View.GONE);
        String planPrice = ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(this.position))).getVasPlanPrice();
        // The SPANNABLE buffer type makes getText return a Spannable, which the next line casts
        // to.
        simPlnPrice.setText("$" + planPrice, TextView.BufferType.SPANNABLE);
        Spannable wordToSpan = (Spannable) simPlnPrice.getText();
        // The range 0 to 1 covers only the dollar sign: for a price of 30 the text is "$30", with
        // a raised, half-size "$" and full-size digits.
        wordToSpan.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // superscript
        wordToSpan.setSpan(new RelativeSizeSpan((float) .5), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // half size
        simPlnPrice.setText(wordToSpan);
        // For this brand the first two descriptions swap places: description2 goes in the first
        // field and description in the second.
        if ("SIMPLE_MOBILE".equals(GlobalLibraryValues.getBrand())) {
            simPlnDesc2.setText(ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(this.position))).getVasPlanDescription());
            simPlnDesc1.setText(ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(this.position))).getVasPlanDescription2());
        } else {
            simPlnDesc1.setText(ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(this.position))).getVasPlanDescription());
            simPlnDesc2.setText(ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(this.position))).getVasPlanDescription2());
        }
        simPlnDesc3.setText(ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(this.position))).getVasPlanDescription3());
        simPlnDesc4.setText(ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(this.position))).getVasPlanDescription4());
        // Empty descriptions 2 and 3 use GONE so the card closes the gap; description 4 uses
        // INVISIBLE below so it keeps its space in the layout.
        if (ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(this.position))).getVasPlanDescription2().isEmpty()) {
            simPlnDesc2.setVisibility(View.GONE);
        } else {
            simPlnDesc2.setVisibility(View.VISIBLE);
        }
        if (ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(this.position))).getVasPlanDescription3().isEmpty()) {
            simPlnDesc3.setVisibility(View.GONE);
        } else {
            simPlnDesc3.setVisibility(View.VISIBLE);
        }
        if (ReUpWithCCVASActivity.vasPlansList.getVasPlan().get(Integer.valueOf(planPositions.get(this.position))).getVasPlanDescription4().isEmpty()) {
            simPlnDesc4.setVisibility(View.INVISIBLE);
        } else {
            simPlnDesc4.setVisibility(View.VISIBLE);
        }
    }
}
