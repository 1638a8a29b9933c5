/*
 * Shows a list of nine support headings and opens a destination for whichever row is tapped.
 * onCreate builds the heading array from string resources and hands it to TechSupportAdapter to
 * fill the ListView. It then attaches a click listener that maps each row position to a target:
 * most rows open WebViewActivity with a title and a URL from CommonUIGlobalValues, row 2 opens
 * APNSettingsActivity, and rows 1 and 8 pass a link to whatever app handles ACTION_VIEW. onStart
 * and onStop report this screen's visibility to Google Analytics.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.TechSupportAdapter;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

/**
 * This class allows the user to view technical support information such as FAQs.
 *
 */
public class TechnicalSupportActivity extends BaseUIActivity
{
    /**
     * Headings in display order; each entry's index is the position the click listener checks, so
     * reordering this array without changing the listener sends taps to the wrong destination.
     */
    private String[] Tech;
    private ListView techSupportListView;
    private TechSupportAdapter techSupportAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technical_support);

        setActionBarToolBar(getResources().getString(R.string.technical_support));

        // The click listener later sends context.getClass().getName() as PARENT_CLASS, which with
        // this assignment is this activity's class name.
        context = this;

        // Nine entries, positions 0 through 8, with one listener branch per position; the strings
        // are looked up on each onCreate, so a recreated activity picks up the current locale.
        Tech = new String[] { getResources().getString(R.string.faq_heading), //Tech Support [0]
					getResources().getString(R.string.chat_heading),
                    getResources().getString(R.string.apn_settings_heading),
                    getResources().getString(R.string.international_heading),
                    getResources().getString(R.string.other_apps_heading),
                    getResources().getString(R.string.feedback_heading),
                    getResources().getString(R.string.website_heading),
                    getResources().getString(R.string.license_heading),
                    getResources().getString(R.string.privacy_policy)}; //Tech Support [8]

        techSupportListView = (ListView) findViewById(R.id.techSupportList);
        
        // Only one specific brand value gets 1-pixel dividers, and other brands keep the layout's
        // divider height; getBrand() must not be null, because equals is called on its result.
        if (GlobalLibraryValues.getBrand().equals("GO_SMART")) {
        	 techSupportListView.setDividerHeight(1);
        }
        // The adapter gets the same array whose order the listener relies on.
        techSupportAdapter = new TechSupportAdapter(context, Tech);
        techSupportListView.setAdapter(techSupportAdapter);
        techSupportAdapter.notifyDataSetChanged();

        techSupportListView.getOnItemClickListener();
        // Positions outside 0 to 8 match no branch, so such a click does nothing.
        techSupportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                    // Each web-view row sends the same four extras (PARENT_CLASS, Title, "web view
                    // url", WEBVIEW_ACTIONBAR); these key strings must match the ones
                    // WebViewActivity reads, or it gets no title or URL.
                    if(position == 0){
                        Intent browserIntent = new Intent(TechnicalSupportActivity.this, WebViewActivity.class);
                        browserIntent.putExtra("PARENT_CLASS", context.getClass().getName());
                        browserIntent.putExtra("Title", getResources().getString((R.string.faq_heading)));
                        browserIntent.putExtra("web view url", CommonUIGlobalValues.getFAQLink());
                        browserIntent.putExtra("WEBVIEW_ACTIONBAR", true);
                        startActivity(browserIntent);
                    }
                    else if(position == 1){
                        // Chat does not use the in-app web view: the parsed link goes out as an
                        // ACTION_VIEW intent, and the system picks the app that opens it.
                        Intent chatIntent = new Intent(
                                android.content.Intent.ACTION_VIEW, Uri
                                .parse(CommonUIGlobalValues.getChatLink()));
                        startActivity(chatIntent);
                    }
                    else if(position == 2){
                        // The APN row is the only one that opens a native screen, and it passes no
                        // extras.
                        Intent appIntent = new Intent(TechnicalSupportActivity.this, APNSettingsActivity.class);
                        startActivity(appIntent);
                    }
                    else if(position==3){
                        Intent longIntent = new Intent(TechnicalSupportActivity.this, WebViewActivity.class);
                        longIntent.putExtra("PARENT_CLASS", context.getClass().getName());
                        longIntent.putExtra("Title", getResources().getString(R.string.international_heading));
                        longIntent.putExtra("web view url", CommonUIGlobalValues.getILDSupportLink());
                        longIntent.putExtra("WEBVIEW_ACTIONBAR", true);
                        startActivity(longIntent);
                    }
                    else if(position == 4){

                        Intent appIntent = new Intent(TechnicalSupportActivity.this, WebViewActivity.class);
                        appIntent.putExtra("PARENT_CLASS", context.getClass().getName());
                        appIntent.putExtra("Title", getResources().getString(R.string.other_apps_heading));
                        appIntent.putExtra("web view url", CommonUIGlobalValues.getApplicationsLink());
                        appIntent.putExtra("WEBVIEW_ACTIONBAR", true);
                        startActivity(appIntent);
                    }
                    else if(position == 5){
                        Intent feedintent = new Intent(TechnicalSupportActivity.this, WebViewActivity.class);
                        feedintent.putExtra("PARENT_CLASS", context.getClass().getName());
                        feedintent.putExtra("Title", getResources().getString(R.string.feedback_heading));
                        feedintent.putExtra("web view url", CommonUIGlobalValues.getFeedbackLink());
                        feedintent.putExtra("WEBVIEW_ACTIONBAR", true);
                        startActivity(feedintent);
                    }
                    else if(position ==6){
                        Intent webintent = new Intent(TechnicalSupportActivity.this, WebViewActivity.class);
                        webintent.putExtra("PARENT_CLASS", context.getClass().getName());
                        webintent.putExtra("Title", getResources().getString(R.string.website_heading));
                        webintent.putExtra("web view url", CommonUIGlobalValues.getWebsiteLink());
                        webintent.putExtra("WEBVIEW_ACTIONBAR", true);
                        startActivity(webintent);
                    }
                    else if(position == 7){
                        Intent licIntent = new Intent(TechnicalSupportActivity.this, WebViewActivity.class);
                        licIntent.putExtra("PARENT_CLASS", context.getClass().getName());
                        licIntent.putExtra("Title", getResources().getString(R.string.license_heading));
                        licIntent.putExtra("web view url", CommonUIGlobalValues.getEndUserAgreementLink());
                        // The license row is the only web-view case that passes false for
                        // WEBVIEW_ACTIONBAR; the FAQ, international, other apps, feedback and
                        // website rows pass true.
                        licIntent.putExtra("WEBVIEW_ACTIONBAR", false);
                        startActivity(licIntent);
                    }
                    else if(position ==8){
                        // Like chat, the privacy policy leaves the app through ACTION_VIEW instead
                        // of WebViewActivity.
                        Intent licIntent = new Intent(
                                android.content.Intent.ACTION_VIEW, Uri
                                .parse(CommonUIGlobalValues.getPrivacyPolicyUrl()));

                        startActivity(licIntent);
                    }



            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics records the span during which
        // this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}//END - CLASS
