/*
 * Shows APN setup instructions for a device: the activity reads a parcelled instructions object
 * and an optional model string from its launching intent, builds a two-column table of setting
 * names and values at runtime, and renders HTML instructions in a WebView. onCreate must run
 * first, because it binds the views and stores the data that loadAPNSettingsInstructionsData and
 * its helpers read. An info button toggles a hidden text panel, and any touch that reaches the
 * activity hides that panel again.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseSettingsInstructions;

public class APNSettingsInstructionsActivity extends BaseUIActivity {

    private TextView fieldColumn, settingsColumn;
    private Context context;
    private WebView instructionsWebView;
    private TableLayout settingsTbl;
    /**
     * Scratch references reused while building the table; every new row overwrites tr, fieldColumn
     * and settingsColumn, so after loading they point only at the last row's views.
     */
    private TableRow tr;
    private TextView infoText;
    /**
     * Parallel arrays: index i of settingName pairs with index i of settingValue, both filled from
     * the same settings list entry.
     */
    private String[] settingName;
    private String[] settingValue;
    private ResponseSettingsInstructions.SettingsInstructions settingInstructionData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apnsettings_instructions);
        String title = getResources().getString(R.string.apnsettings_activity_title);
        setActionBarToolBar(title);
        context = this;
        instructionsWebView = (WebView) findViewById(R.id.webView);
        settingsTbl = (TableLayout) findViewById(R.id.settingsTable);
        Button infoButton = (Button) findViewById(R.id.apnSettings_Info);
        infoText = (TextView) findViewById(R.id.apnSettings_InfoText);
        TextView phoneModelLabel = (TextView) findViewById(R.id.apnSettings_PhoneModelLabel);
        TextView phoneModelText = (TextView) findViewById(R.id.apnSettings_PhoneModelText);

        // Callers must pass extras holding the parcelable under this key; the loaders dereference
        // it without checks, while the model string is optional.
        Bundle b = getIntent().getExtras();
        settingInstructionData = b.getParcelable("APN Settings Instructions");
        String phoneModel = b.getString("Operating System Id");
        // The model label and text keep their layout visibility unless a model is passed; the
        // leading space separates the value from its label.
        if (phoneModel != null) {
            phoneModelLabel.setVisibility(View.VISIBLE);
            phoneModelText.setVisibility(View.VISIBLE);
            phoneModelText.setText(" " + phoneModel);
        }
        // Must run after settingInstructionData is assigned above, since every loader reads it.
        loadAPNSettingsInstructionsData();

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only VISIBLE and GONE are handled, so a panel left INVISIBLE elsewhere is not
                // changed by a click.
                if (infoText.getVisibility() == View.VISIBLE) {
                    infoText.setVisibility(View.GONE);
                } else if (infoText.getVisibility() == View.GONE) {
                    infoText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Receives only touches that no child view consumed; returning true always claims the event
     * after hiding the info panel.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (infoText.getVisibility() == View.VISIBLE) {
            infoText.setVisibility(View.GONE);
        }
        return true;
    }

    private void loadAPNSettingsInstructionsData() {
        // The table is built before the HTML is loaded, so a failure in the settings data stops
        // the page from loading too.
        loadAPNSettingsData();
        String htmlData = settingInstructionData.getApnSettings().getInstructions();
        // With a null base URL the HTML loads as about:blank, so relative links or resources in it
        // have nothing to resolve against.
        instructionsWebView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
    }

    private void loadAPNSettingsData() {
        // Both arrays take the list size; an empty list yields zero-length arrays, so addData adds
        // no rows and only the header row appears.
        settingName = new String[settingInstructionData.getApnSettings().getSettings().size()];
        settingValue = new String[settingInstructionData.getApnSettings().getSettings().size()];
        for (int setting = 0; setting < settingInstructionData.getApnSettings().getSettings().size(); setting++) {
            settingName[setting] = settingInstructionData.getApnSettings().getSettings().get(setting).getSettingName();
            settingValue[setting] = settingInstructionData.getApnSettings().getSettings().get(setting).getSettingValue();
        }
        // Headers are added first so the header row is the table's first child and data rows
        // follow beneath it.
        addHeaders();
        addData();
    }

    /**
     * This method is used to dynamically generate the table headers for the APN settings data.
     */
    private void addHeaders() {
        tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fieldColumn = new TextView(this);
        fieldColumn.setText("Field");
        fieldColumn.setTextColor(ContextCompat.getColor(context, R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
        fieldColumn.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fieldColumn.setPadding(5, 5, 5, 0);
        fieldColumn.setBackgroundResource(R.drawable.table_background);
        fieldColumn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The font path comes from a string resource and a new Typeface is created for every cell;
        // header cells are bold, data cells use the default style.
        fieldColumn.setTypeface(Typeface.createFromAsset(getAssets(), (getResources().getString(R.string.spinner_font))),
                Typeface.BOLD);
        fieldColumn.setGravity(Gravity.CENTER);
        tr.addView(fieldColumn);
        settingsColumn = new TextView(context);
        settingsColumn.setText("Settings");
        settingsColumn.setTextColor(ContextCompat.getColor(context, R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
        settingsColumn.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        settingsColumn.setPadding(5, 5, 5, 0);
        settingsColumn.setBackgroundResource(R.drawable.table_background);
        settingsColumn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        settingsColumn.setTypeface(Typeface.createFromAsset(getAssets(), (getResources().getString(R.string.spinner_font))),
                Typeface.BOLD);
        settingsColumn.setGravity(Gravity.CENTER);
        tr.addView(settingsColumn);
        settingsTbl.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * This method is used to dynamically generate the table rows from the APN settings data.
     */
    private void addData() {
        // settingName and settingValue always share a length here, since both were sized from the
        // same list, so indexing settingValue by this counter stays in range.
        for (int setting = 0; setting < settingName.length; setting++) {
            tr = new TableRow(this);
            tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fieldColumn = new TextView(this);
            fieldColumn.setText(settingName[setting]);
            fieldColumn.setTextColor(ContextCompat.getColor(context, R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
            // Unlike the value cell, the name cell asks for MATCH_PARENT height, so its background
            // can fill the row when the value text wraps taller.
            fieldColumn.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fieldColumn.setPadding(5, 5, 5, 5);
            fieldColumn.setBackgroundResource(R.drawable.table_background);
            fieldColumn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            fieldColumn.setTypeface(Typeface.createFromAsset(getAssets(), (getResources().getString(R.string.spinner_font))));
            fieldColumn.setGravity(Gravity.CENTER);
            tr.addView(fieldColumn);
            settingsColumn = new TextView(context);
            settingsColumn.setText(settingValue[setting]);
            settingsColumn.setTextColor(ContextCompat.getColor(context, R.color.color_SMWhite_STBlack_NTBlack_TRBlack_WFMBlack_DarkGray_TWBlack_GSBlack));
            settingsColumn.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            settingsColumn.setPadding(5, 5, 5, 5);
            settingsColumn.setBackgroundResource(R.drawable.table_background);
            settingsColumn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            settingsColumn.setTypeface(Typeface.createFromAsset(getAssets(), (getResources().getString(R.string.spinner_font))));
            settingsColumn.setGravity(Gravity.CENTER);
            tr.addView(settingsColumn);
            // Rows are appended in list order after the header, so on-screen order matches the
            // order of the settings list.
            settingsTbl.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
